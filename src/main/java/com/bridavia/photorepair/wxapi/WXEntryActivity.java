/*
 * Receives WeChat SDK callback intents and passes them to the app's shared WX API, which
 * dispatches them to onReq or onResp. Sign-in responses are rebroadcast locally under the action
 * "WXEntry", and the activity then finishes.
 */
package com.bridavia.photorepair.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridavia.photorepair.base.BaseApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录回调：把授权结果以本地广播 "WXEntry"（errCode, code）转交给界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the SDK does not handle the intent, no callback will come, so the empty activity
        // closes at once.
        if (!BaseApplication.getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        if (!BaseApplication.getWxApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The type check guards the cast to SendAuth.Resp below; other responses send nothing.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Intent intent = new Intent("WXEntry");
            intent.putExtra("errCode", baseResp.errCode);
            intent.putExtra("code", ((SendAuth.Resp) baseResp).code);
            // The local broadcast stays inside the app process, so a receiver must be registered
            // for "WXEntry" while the sign-in runs.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
