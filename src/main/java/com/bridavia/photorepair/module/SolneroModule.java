/*
 * Runs image jobs through the PhotoAnimationFactory library: animated photos, overexposure repair
 * and lossless zoom. Each job first writes the bitmap to a new JPEG in the cache directory through
 * toFile. If that write fails, the callback gets onTaskProcessFailure and the library is not
 * called. The library is initialised in the private constructor, so the first getInstance call
 * sets it up. Lossless zoom adds one more step: it downloads the library's result URL with the
 * shared OkHttp client and hands it back as base64 on the main thread.
 */
package com.bridavia.photorepair.module;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.bridavia.photorepair.BuildConfig;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.utils.UUIDUtil;
import com.solnero.iecore.PhotoAnimationFactory;
import com.solnero.iecore.callback.RequestCallback;
import com.solnero.iecore.service.DynamicType;
import com.solnero.iecore.util.BitmapUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 动图、过曝修复、无损放大：图片先写入缓存文件，再交给 PhotoAnimationFactory
 */
public class SolneroModule {

    private static SolneroModule mInstance;

    /**
     * Used to move download results off OkHttp's worker threads onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SolneroModule() {
        // The library is initialised with the device's Android id, 0L, and the string
        // "<applicationId>_<versionName>".
        PhotoAnimationFactory.INSTANCE.init(UUIDUtil.getAndroidId(BaseApplication.getContext()), 0L,
                BuildConfig.APPLICATION_ID + "_" + BuildConfig.VERSION_NAME);
    }

    /**
     * Lazy singleton; synchronized so that the library is initialised only once.
     */
    public static synchronized SolneroModule getInstance() {
        if (mInstance == null) {
            mInstance = new SolneroModule();
        }
        return mInstance;
    }

    //动态照片
    public void dynamicPhotoSolnero(Bitmap bitmap, RequestCallback callback) {
        // This method and the Ants variant differ only in the DynamicType they pass on.
        antsPhotoSolnero(bitmap, callback, DynamicType.DynamicPhoto);
    }

    //配乐动图
    public void antsPhotoSolnero(Bitmap bitmap, RequestCallback callback) {
        antsPhotoSolnero(bitmap, callback, DynamicType.Ants);
    }

    public void antsPhotoSolnero(Bitmap bitmap, RequestCallback callback, DynamicType dynamicType) {
        File file = toFile(bitmap, callback);
        if (file != null) {
            PhotoAnimationFactory.INSTANCE.dynamicPhoto(file, dynamicType, callback);
        }
    }

    //过曝修复，结果为 base64
    public void overexposureEnhance(Bitmap bitmap, RequestCallback callback) {
        File file = toFile(bitmap, callback);
        if (file != null) {
            PhotoAnimationFactory.INSTANCE.overexposureRepair(file, callback);
        }
    }

    /**
     * 无损放大的结果是图片 url，这里下载后以 base64 在主线程交给 onTaskProcessSucceedBase64
     */
    public void losslessZoomSolnero(Bitmap bitmap, int scale, final RequestCallback callback) {
        File file = toFile(bitmap, callback);
        if (file == null) {
            return;
        }
        // The wrapper forwards progress, failures and base64 results unchanged, and diverts only
        // the URL result into a download.
        PhotoAnimationFactory.INSTANCE.losslessZoom(file, scale, new RequestCallback() {
            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onTaskProcessSucceed(String url) {
                // The caller's onTaskProcessSucceed is never called on this path; the image
                // reaches the caller through onTaskProcessSucceedBase64.
                downloadBase64(url, callback);
            }

            @Override
            public void onTaskProcessFailure(String message) {
                callback.onTaskProcessFailure(message);
            }

            @Override
            public void onTaskProcessSucceedBase64(String base64) {
                callback.onTaskProcessSucceedBase64(base64);
            }
        });
    }

    private void downloadBase64(String url, final RequestCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // A URL that cannot be parsed is reported at once on the thread that delivered the
            // library's result, without going through the handler.
            callback.onTaskProcessFailure("无效的结果地址：" + url);
            return;
        }
        OKHttpManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Posting to the main thread lets the callback update views directly.
                mainHandler.post(() -> callback.onTaskProcessFailure("下载失败：" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closing the unsuccessful response releases its connection before the failure
                    // is posted.
                    response.close();
                    mainHandler.post(() -> callback.onTaskProcessFailure("下载失败：HTTP " + response.code()));
                    return;
                }
                // The whole image is read into memory and encoded without line breaks, and
                // BitmapUtils.base64ToBitmap can decode text in that form.
                String base64 = Base64.encodeToString(response.body().bytes(), Base64.NO_WRAP);
                mainHandler.post(() -> callback.onTaskProcessSucceedBase64(base64));
            }
        });
    }

    /**
     * Writes the bitmap as "solnero_" plus the millisecond time plus ".jpg" in the cache
     * directory. On a null result it reports the failure itself, so callers only need to check for
     * null and return.
     */
    private File toFile(Bitmap bitmap, RequestCallback callback) {
        File file = BitmapUtil.INSTANCE.bitmapToFile(bitmap, BaseApplication.getContext().getCacheDir().getAbsolutePath(),
                "solnero_" + System.currentTimeMillis() + ".jpg");
        if (file == null) {
            callback.onTaskProcessFailure("图片保存失败");
        }
        return file;
    }
}
