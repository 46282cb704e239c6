/*
 * Sends order and membership requests to the backend and reports each outcome through a
 * CallBackListener. Each request is built inside a Runnable handed to ThreadHelper. There the
 * argument is serialized with Gson and posted as a JSON body through the shared OKHttpManager
 * client. The call is enqueued, so the reply arrives on an OkHttp callback thread rather than on
 * the caller's thread. Replies are parsed with org.json, and a missing key or unparsable body ends
 * in onFail with the exception message. updateOrder chains into getVipStatus after a zero code,
 * and getVipStatus writes the membership flags into UserCache before calling onSuccess.
 */
package com.bridavia.photorepair.module;

import android.util.Log;

import com.bridavia.photorepair.bean.PhotoOrderEntity;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.utils.ACache;
import com.bridavia.photorepair.utils.ThreadHelper;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static request methods with no fields of its own; the only shared state touched is the
 * UserCache singleton and the ACache entry written by getVipStatus.
 */
public class VipModule {
    private static final String TAG = "VipModule";

    /**
     * 微信创建订单
     */
    public static void addWXOrder(final PhotoOrderEntity photoOrderEntity, final CallBackListener callBackListener) {
        // Work is deferred to ThreadHelper, so the method returns at once and the listener may be
        // called much later from another thread.
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The whole entity is serialized by Gson field names, so renaming a field in
                // PhotoOrderEntity changes the request body the server receives.
                String json = new Gson().toJson(photoOrderEntity);
                Log.d(TAG, "addOrder json: " + json);
                // The same JSONMediaType from OKHttpManager sets the content type for every
                // request in this class.
                RequestBody listener = RequestBody.create(OKHttpManager.JSONMediaType, json);
                Request request = new Request.Builder()
                        .url("https://service.backend.example:8082//photo/order/unifiedorder")
                        .post(listener)
                        .build();

                // enqueue runs the call asynchronously; onFailure covers only transport errors,
                // while an HTTP error status still arrives in onResponse.
                Call newCall = OKHttpManager.getClient().newCall(request);
                newCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "onFailure: " + e.getMessage());
                        // The exception message is passed on as is and can be null when the
                        // exception carries none.
                        callBackListener.onFail(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        /*
                        HTTP1.x
                        status-line=http-version space status-code space reason-phrase crlf
                        status-code = 3digit 状态码
                         */
                        Log.d(TAG, response.protocol() + " " + response.code() + " " + response.message());
                        // string() reads and closes the body and can be consumed only once, so the
                        // text is kept in a local for both logging and parsing.
                        String strResponse = response.body().string();
                        Log.d(TAG, "onResponse: " + strResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            // getJSONObject and getString throw JSONException when a key is
                            // absent, so a reply missing any one of the five fields goes to the
                            // catch block and no partial success is reported.
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            String orderId = jsonData.getString("orderId");
                            String prepayId = jsonData.getString("prepayId");
                            String nonceStr = jsonData.getString("nonce");
                            String timestamp = jsonData.getString("timestamp");
                            String sign = jsonData.getString("sign");
                            // The five values are passed by position, so the listener's parameters
                            // must follow the order orderId, prepayId, nonce, timestamp, sign.
                            callBackListener.onSuccess(orderId, prepayId, nonceStr, timestamp, sign);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBackListener.onFail(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 支付宝创建订单
     */
    public static void addAliOrder(final PhotoOrderEntity photoOrderEntity, final CallBackListener callBackListener) {
        // Follows the same flow as addWXOrder and differs only in which reply fields are read.
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String json = new Gson().toJson(photoOrderEntity);
                Log.d(TAG, "addOrder json: " + json);
                RequestBody listener = RequestBody.create(OKHttpManager.JSONMediaType, json);
                Request request = new Request.Builder()
                        .url("https://service.backend.example:8082//photo/order/unifiedorder")
                        .post(listener)
                        .build();

                Call newCall = OKHttpManager.getClient().newCall(request);
                newCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "onFailure: " + e.getMessage());
                        callBackListener.onFail(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        /*
                        HTTP1.x
                        status-line=http-version space status-code space reason-phrase crlf
                        status-code = 3digit 状态码
                         */
                        Log.d(TAG, response.protocol() + " " + response.code() + " " + response.message());
                        String strResponse = response.body().string();
                        Log.d(TAG, "onResponse: " + strResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            String orderId = jsonData.getString("orderId");
                            String orderInfo = jsonData.getString("orderInfo");
                            // Uses the two-argument onSuccess, passing the order string on
                            // unchanged.
                            callBackListener.onSuccess(orderId, orderInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBackListener.onFail(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Entry point for callers: the first attempt is marked as not a retry, so one transport
     * failure triggers a single repeat.
     */
    public static void updateOrder(final PhotoOrderEntity photoOrderEntity, final CallBackListener callBackListener) {
        updateOrder(photoOrderEntity, callBackListener, false);
    }

    /**
     * isSecond limits retries. When it is false, a failed transport call is resent once with it
     * set to true, and a second failure is reported. For example, two dropped connections in a row
     * produce exactly two requests and one onFail.
     */
    public static void updateOrder(final PhotoOrderEntity photoOrderEntity, final CallBackListener callBackListener, final boolean isSecond) {
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String json = new Gson().toJson(photoOrderEntity);
                Log.d("updateOrder", "json: " + json);
                RequestBody listener = RequestBody.create(OKHttpManager.JSONMediaType, json);
                Request request = new Request.Builder()
                        .url("https://service.backend.example:8082//photo/order/updateorder")
                        .post(listener)
                        .build();

                Call newCall = OKHttpManager.getClient().newCall(request);
                newCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: " + e.getMessage());
                        // Only network failures are retried; a reply with a non-zero code or bad
                        // JSON is reported at once without a second attempt.
                        if (!isSecond) {
                            //重试，保存服务端
                            updateOrder(photoOrderEntity, callBackListener, true);
                        } else {
                            callBackListener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, response.protocol() + " " + response.code() + " " + response.message());
                        String strResponse = response.body().string();
                        Log.d(TAG, "onResponse: " + strResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            // A reply whose code is 0 counts as saved, and any other code passes
                            // the server's msg field to onFail. A missing code or msg throws into
                            // the catch block.
                            if (jsonObject.getInt("code") != 0) {
                                callBackListener.onFail(jsonObject.getString("msg"));
                            } else {
                                // The same listener is forwarded, so its onSuccess is called only
                                // after getVipStatus has refreshed the cached membership, and a
                                // failure there reaches the caller as onFail.
                                getVipStatus(photoOrderEntity.getPhotoId(), callBackListener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBackListener.onFail(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the membership record for photoId and mirrors its status into UserCache; updateOrder
     * relies on this finishing before its listener's onSuccess.
     */
    public static void getVipStatus(final String photoId, final CallBackListener callBackListener) {
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Gson turns a plain String into a quoted JSON string, so a photoId of abc is sent
                // as "abc" with the quotes, not as an object.
                String json = new Gson().toJson(photoId);
                Log.d("getVipStatus", "json: " + json);
                RequestBody listener = RequestBody.create(OKHttpManager.JSONMediaType, json);
                Request request = new Request.Builder()
                        .url("https://service.backend.example:8082//photo/user/getvip")
                        .post(listener)
                        .build();

                Call newCall = OKHttpManager.getClient().newCall(request);
                newCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: " + e.getMessage());
                        callBackListener.onFail(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, response.protocol() + " " + response.code() + " " + response.message());
                        String strResponse = response.body().string();
                        Log.d(TAG, "onResponse: " + strResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject vipEntity = data.getJSONObject("vipEntity");
                            int status = vipEntity.getInt("status");
                            // Status 1 sets vip to true and lifelong to false, 11 sets both to
                            // true, and any other value clears both, so an unrecognised status is
                            // treated as no membership.
                            switch (status) {
                                case 1:
                                    UserCache.getInstance().setVip(true);
                                    UserCache.getInstance().setLifelongVip(false);
                                    break;
                                case 11:
                                    //永久会员
                                    UserCache.getInstance().setVip(true);
                                    UserCache.getInstance().setLifelongVip(true);
                                    break;
                                default:
                                    UserCache.getInstance().setVip(false);
                                    UserCache.getInstance().setLifelongVip(false);

                                    Log.d(TAG, "getVipStatus: Vip已经失效" + status);
                                    break;
                            }
                            // onSuccess fires for every parsed status, including the default
                            // branch, so success means the flags were refreshed, not that the user
                            // is a member.
                            callBackListener.onSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse failure only the ACache isVip entry is set to false; the
                            // UserCache flags keep their previous values.
                            ACache.staticPut("isVip", false);
                            callBackListener.onFail(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    //两个唯一标识符绑定
    public static void localIdBindClient(final String photoId, final String localId, final CallBackListener callBackListener) {
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The body is built from a small holder so that Gson emits an object keyed localId
                // and photoId; a null argument leaves its key out, because Gson skips null fields
                // by default.
                BindClient bindClient = new BindClient();
                bindClient.localId = localId;
                bindClient.photoId = photoId;
                String json = new Gson().toJson(bindClient);
                Log.d("localIdBindClient", "json: " + json);
                RequestBody listener = RequestBody.create(OKHttpManager.JSONMediaType, json);
                Request request = new Request.Builder()
                        .url("https://service.backend.example:8082//photo/user/bindphoto")
                        .post(listener)
                        .build();

                Call newCall = OKHttpManager.getClient().newCall(request);
                newCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: " + e.getMessage());
                        callBackListener.onFail(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, response.protocol() + " " + response.code() + " " + response.message());
                        String strResponse = response.body().string();
                        Log.d(TAG, "onResponse: " + strResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            // Code 0 is the only success; any other code calls onFail with null,
                            // so listeners must accept a null message.
                            if (jsonObject.getInt("code") == 0) {
                                //绑定成功
                                callBackListener.onSuccess();
                            } else {
                                //绑定失败
                                callBackListener.onFail(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBackListener.onFail(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Used only for serialization; its field names become the JSON keys of the bind request.
     */
    private static class BindClient{
        String localId;
        String photoId;
    }
}
