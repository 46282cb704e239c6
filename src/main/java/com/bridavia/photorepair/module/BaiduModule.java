/*
 * Sends a bitmap to one of three image-processing endpoints and reports the returned base64 image
 * through a CallBackListener. Each public method only chooses the path segment appended to the
 * fixed URL, and process does the work. It JPEG-encodes the bitmap, posts it as base64 text
 * through the shared OkHttp client, then parses the JSON reply asynchronously. The listener runs
 * on OkHttp's callback thread, and onProcess is not called.
 */
package com.bridavia.photorepair.module;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图像处理接口：图片以 base64 表单字段 image 上传，返回 {"image": base64} 或 {"error_code", "error_msg"}
 */
public class BaiduModule {
    private static final String TAG = "BaiduModule";
    private static final String URL = "https://aip.baidubce.example/rest/2.0/image-process/v1/";

    private static BaiduModule mInstance;

    /**
     * Lazy singleton; synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized BaiduModule getInstance() {
        if (mInstance == null) {
            mInstance = new BaiduModule();
        }
        return mInstance;
    }

    //老照片修复：对比度增强
    public void baiduOldEnhance(Bitmap bitmap, CallBackListener callBackListener) {
        process("contrast_enhance", bitmap, callBackListener);
    }

    //黑白图像上色
    public void baiduColourize2Image(Bitmap bitmap, CallBackListener callBackListener) {
        process("colourize", bitmap, callBackListener);
    }

    //人像去噪：清晰度增强
    public void baiduDefinitionImage(Bitmap bitmap, CallBackListener callBackListener) {
        process("image_definition_enhance", bitmap, callBackListener);
    }

    private void process(String api, Bitmap bitmap, final CallBackListener callBackListener) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole bitmap is encoded at quality 100, so the request body grows with the bitmap's
        // size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        FormBody body = new FormBody.Builder()
                .add("image", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP))
                .build();
        // The endpoint is the base URL plus the api name; for example, "colourize" gives the v1
        // path ending in /colourize.
        Request request = new Request.Builder().url(URL + api).post(body).build();
        OKHttpManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, api + " onFailure: " + e.getMessage());
                callBackListener.onFail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status, so an error reply with a JSON body is
                // still parsed for its message.
                String strResponse = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // An "image" key alone marks success. Otherwise the failure text is error_msg
                    // or, if that key is missing, "HTTP " plus the status code, for example "HTTP
                    // 500".
                    if (jsonObject.has("image")) {
                        callBackListener.onSuccess(jsonObject.getString("image"));
                    } else {
                        Log.e(TAG, api + " error: " + strResponse);
                        callBackListener.onFail(jsonObject.optString("error_msg", "HTTP " + response.code()));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is reported with the parser's message.
                    callBackListener.onFail(e.getMessage());
                }
            }
        });
    }
}
