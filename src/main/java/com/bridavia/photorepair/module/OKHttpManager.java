/*
 * Owns the single shared OkHttpClient that the modules use, plus a helper that downloads a file.
 * Every request passes through an interceptor. For the backend or image-processing host, it can
 * swap in another scheme, host and port read from system properties, keeping the path and query.
 * saveVideoToFile streams a response body into a new file in the app cache directory and reports
 * that file's path.
 */
package com.bridavia.photorepair.module;

import android.util.Log;

import com.bridavia.photorepair.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpManager {
    private static final String TAG = "OKHttpManager";

    public static final MediaType JSONMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Matched exactly against the request URL's host; requests to any other host pass through
     * unchanged.
     */
    private static final String BACKEND_HOST = "service.backend.example";
    private static final String BAIDU_HOST = "aip.baidubce.example";

    private static OkHttpClient client;

    /**
     * Built lazily under a lock so that only one client exists, with a 15 s connect timeout and a
     * 60 s read timeout.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                    .build();
        }
        return client;
    }

    /**
     * 系统属性 photorepair.backend.url / photorepair.baidu.url（如 http://127.0.0.1:8080）把对应主机的请求
     * 改发到该地址，路径不变；未设置时地址不变。每次请求时读取。
     */
    private static Request redirect(Request request) {
        String host = request.url().host();
        // The property is read on every request, so setting or clearing it at runtime affects the
        // requests that follow.
        String target = BACKEND_HOST.equals(host) ? System.getProperty("photorepair.backend.url")
                : BAIDU_HOST.equals(host) ? System.getProperty("photorepair.baidu.url") : null;
        // HttpUrl.parse returns null for text it cannot parse as an http or https URL, which
        // leaves the request unchanged, just like an unset property.
        HttpUrl base = target == null ? null : HttpUrl.parse(target);
        if (base == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }

    /**
     * 下载结果视频到应用缓存目录，成功回调 onSuccess(本地路径)
     */
    public static void saveVideoToFile(String url, final CallBackListener callBackListener) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for text it cannot parse; that
            // failure is reported at once on the caller's thread.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callBackListener.onFail(e.getMessage());
            return;
        }
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "saveVideoToFile onFailure: " + e.getMessage());
                callBackListener.onFail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // Closing the unsuccessful response releases its connection; the listener then
                    // gets a message such as "HTTP 404".
                    response.close();
                    callBackListener.onFail("HTTP " + response.code());
                    return;
                }
                // The name is "video" plus the current millisecond time plus ".mp4" in the app
                // cache directory.
                File file = new File(BaseApplication.getContext().getCacheDir(), "video" + System.currentTimeMillis() + ".mp4");
                // Try-with-resources closes both streams even on error, and closing the body
                // stream releases the response.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    // Removes the partly written file before reporting the error.
                    file.delete();
                    callBackListener.onFail(e.getMessage());
                    return;
                }
                callBackListener.onSuccess(file.getAbsolutePath());
            }
        });
    }
}
