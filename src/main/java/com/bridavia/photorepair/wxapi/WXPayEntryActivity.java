/*
 * Receives WeChat SDK callback intents and passes them to the shared WX API for dispatch. A
 * payment response is rebroadcast locally as "WXPay" carrying only errCode, and the activity
 * finishes after any response.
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
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调：把支付结果以本地广播 "WXPay"（errCode：0 成功，-1 错误，-2 取消）转交给界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SDK does not handle the intent, no callback follows, so the activity finishes.
        if (!BaseApplication.getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent.
        setIntent(intent);
        if (!BaseApplication.getWxApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are ignored apart from closing.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are forwarded; for example, a sign-in response reaching here just
        // finishes.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("WXPay");
            intent.putExtra("errCode", baseResp.errCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
