/*
 * Posts JSON to the backend's user endpoints and turns each reply into listener callbacks. Both
 * public methods go through post, which counts a reply as success only when its "code" field is 0.
 * Each wraps the caller's listener in its own listener, which pulls values out of the raw reply or
 * drops them. getWXLoginOpenid stores the returned user in UserCache before it tells the caller,
 * and photoLogoff reports success with no values. Callbacks arrive on OkHttp's worker thread, and
 * onProcess is never forwarded.
 */
package com.bridavia.photorepair.module;

import android.util.Log;

import com.bridavia.photorepair.bean.PhotoEntity;
import com.bridavia.photorepair.db.UserCache;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginModule {
    private static final String TAG = "LoginModule";

    /**
     * 微信授权 code 换取用户，成功后先写入 UserCache 再回调 onSuccess(photoId, photoName)
     */
    public static void getWXLoginOpenid(final String code, final CallBackListener callBackListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // post hands this wrapper the raw response text as values[0].
        post("https://service.backend.example:8082//photo/user/wxlogin", body.toString(), new CallBackListener() {
            @Override
            public void onSuccess(String... values) {
                try {
                    // The reply must hold a data object with photoId and photoName strings; if any
                    // of them is missing, the code lands in the catch and the caller gets onFail.
                    JSONObject data = new JSONObject(values[0]).getJSONObject("data");
                    String photoId = data.getString("photoId");
                    String photoName = data.getString("photoName");
                    // The cache is written before the callback, so the caller's onSuccess already
                    // finds the user logged in.
                    UserCache.getInstance().Login(photoId, photoName);
                    callBackListener.onSuccess(photoId, photoName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBackListener.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String message) {
                callBackListener.onFail(message);
            }

            @Override
            public void onProcess(String message) {
            }
        });
    }

    /**
     * 注销账号，服务端删除用户及会员信息
     */
    public static void photoLogoff(PhotoEntity photoEntity, final CallBackListener callBackListener) {
        // Gson writes the entity as {"id":"..."}. The reply text is discarded, and the caller's
        // onSuccess gets no values.
        post("https://service.backend.example:8082//photo/user/logoff", new Gson().toJson(photoEntity), new CallBackListener() {
            @Override
            public void onSuccess(String... values) {
                callBackListener.onSuccess();
            }

            @Override
            public void onFail(String message) {
                callBackListener.onFail(message);
            }

            @Override
            public void onProcess(String message) {
            }
        });
    }

    /**
     * code 为 0 时回调 onSuccess(响应原文)，否则 onFail(msg)
     */
    private static void post(String url, String json, final CallBackListener callBackListener) {
        Log.d(TAG, url + " json: " + json);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(OKHttpManager.JSONMediaType, json))
                .build();
        OKHttpManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e.getMessage());
                callBackListener.onFail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status; only the JSON "code" decides the
                // outcome.
                String strResponse = response.body().string();
                Log.d(TAG, "onResponse: " + strResponse);
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // getInt throws when "code" is missing or not numeric, so such a reply fails
                    // with the parser's message. For example, {"code":1,"msg":"x"} gives
                    // onFail("x"), and {"code":0} gives onSuccess with the raw text.
                    if (jsonObject.getInt("code") != 0) {
                        // optString gives an empty string when "msg" is absent.
                        callBackListener.onFail(jsonObject.optString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBackListener.onFail(e.getMessage());
                    return;
                }
                // Success is reported outside the try, so an exception thrown by the listener is
                // not mistaken for a parse failure and turned into an onFail.
                callBackListener.onSuccess(strResponse);
            }
        });
    }
}
