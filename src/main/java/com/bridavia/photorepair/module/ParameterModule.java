/*
 * Holds two fixed membership prices and an audit flag fetched from the backend. getIsAudit posts
 * the app's version code and, on a reply whose code is 0, sets the flag from data.audit. Any other
 * outcome leaves the flag as it was, including a network failure, a non-zero code or malformed
 * JSON. Because the request is asynchronous, isAudit() keeps returning false until a successful
 * reply has arrived.
 */
package com.bridavia.photorepair.module;

import android.util.Log;

import com.bridavia.photorepair.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 价格（单位：分）与应用市场审核开关
 */
public class ParameterModule {
    private static final String TAG = "ParameterModule";

    //永久会员
    private static final int LIFELONG = 9800;
    //月度会员
    private static final int MONTH = 2800;

    /**
     * volatile because OkHttp's worker thread writes the flag while other threads read it; a
     * single boolean write needs no lock.
     */
    private static volatile boolean isAudit = false;

    public static int getLIFELONG() {
        return LIFELONG;
    }

    public static int getMONTH() {
        return MONTH;
    }

    public static boolean isAudit() {
        return isAudit;
    }

    /**
     * 向服务端查询当前版本是否处于审核中，结果保存在 isAudit，失败时保持原值
     */
    public static void getIsAudit() {
        JSONObject body = new JSONObject();
        try {
            body.put("versionCode", BaseApplication.packageCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url("https://service.backend.example:8082//photo/param/audit")
                .post(RequestBody.create(OKHttpManager.JSONMediaType, body.toString()))
                .build();
        OKHttpManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, and the previous value stays.
                Log.e(TAG, "getIsAudit onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                Log.d(TAG, "getIsAudit: " + strResponse);
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // getJSONObject and getBoolean throw when data or audit is missing, and the
                    // catch below keeps the old value in that case too.
                    if (jsonObject.getInt("code") == 0) {
                        isAudit = jsonObject.getJSONObject("data").getBoolean("audit");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
