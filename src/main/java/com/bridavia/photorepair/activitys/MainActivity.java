/*
 * Main screen: hosts three tab fragments and drives the subscription purchase. A radio group
 * switches between the home, history and my fragments. Users without lifelong VIP see SubDialog on
 * launch. Choosing a channel calls startPay, which fills mLastOrderEntity and asks VipModule for a
 * WeChat or Alipay order. addOraderCallback then either sends a WeChat pay request or runs Alipay
 * and rebroadcasts its result as "AliPay". LocalBroadcast, registered between onStart and onStop,
 * turns a successful "WXPay" or "AliPay" result into queryOrder, which records the order. If the
 * user is not logged in, queryOrder waits for a "WXEntry" login code and binds the account to the
 * device through loginBindCallBackListener.
 */
package com.bridavia.photorepair.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.bridavia.photorepair.R;
import com.bridavia.photorepair.activitys.fragment.HistoryFragment;
import com.bridavia.photorepair.activitys.fragment.MainFragment;
import com.bridavia.photorepair.activitys.fragment.MyFragment;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.bean.PayResult;
import com.bridavia.photorepair.bean.PhotoOrderEntity;
import com.bridavia.photorepair.db.HistoryDBHelper;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.module.CallBackListener;
import com.bridavia.photorepair.module.LoginModule;
import com.bridavia.photorepair.module.VipModule;
import com.bridavia.photorepair.utils.UUIDUtil;
import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.SubDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

public class MainActivity extends BaseExampleActivity implements RadioGroup.OnCheckedChangeListener {
    static final String TAG = MainActivity.class.getSimpleName();

    private int showFragmentInt = 1;

    /**
     * A new receiver is registered in each onStart and removed in onStop, so payment results are
     * handled only while the activity is visible.
     */
    private LocalBroadcast localBroadcast;

    private FragmentManager fragmentManager;
    /**
     * Each fragment is created on its first selection and afterwards only shown or hidden, so its
     * state survives tab switches.
     */
    private MainFragment mainFragment;
    private HistoryFragment historyFragment;
    private MyFragment myFragment;


    private ConstraintLayout mMainCl;

    private boolean isShowDialog = false;

    /**
     * Non-null only between showSucDialog and dismissSucDialog.
     */
    private SubDialog subDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //透明通知栏
        setStatusBarColor(R.color.transparent);
        // Lets the layout draw behind the transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        mMainCl = findViewById(R.id.main_cl);

        fragmentManager = getSupportFragmentManager();
        showFragment(1);
        RadioGroup radioGroup = findViewById(R.id.main_fragment_radiogroup);
        // The check happens before the listener is attached, so it does not trigger a second
        // showFragment(1) on top of the call above.
        radioGroup.check(R.id.main_fragment_main);
        radioGroup.setOnCheckedChangeListener(this);
        // Paired with HistoryDBHelper.destroy in onDestroy.
        HistoryDBHelper.create(this, null);

        // All three callbacks are empty, so this activity does not act on the reply itself.
        VipModule.getVipStatus(UserCache.getInstance().getPhotoId(), new CallBackListener() {
            @Override
            public void onSuccess(String... values) {

            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onProcess(String message) {

            }
        });

        showFragmentInt = 1;

        // Runs on every creation of the activity, including recreation, for users without lifelong
        // VIP.
        if(!UserCache.getInstance().isLifelongVip()) {
            showSucDialog();
        }

    }

    public View getMainView() {
        return mMainCl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HistoryDBHelper.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        localBroadcast = new LocalBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AliPay");
        intentFilter.addAction("WXPay");
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcast, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcast);
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
    }

    @Override
    public void showLoading(String msg) {
        super.showLoading(msg);
    }

    /**
     * Hides every fragment created so far, then shows or adds the requested one, all in one
     * transaction. Example: the first time 2 is passed, the home fragment is hidden and a new
     * HistoryFragment is added to main_fragment. Any value other than 1 to 3 hides everything and
     * shows nothing.
     */
    private void showFragment(int i) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 主要用于隐藏任何一个之前显示的Fragment
        hideFragments(transaction);
        // 根据点击Tab的位置显示不同的Fragment
        switch (i) {
            case 1:
                if (mainFragment != null) {
                    transaction.show(mainFragment);
                } else {
                    mainFragment = new MainFragment();
                    transaction.add(R.id.main_fragment, mainFragment);
                }
                showFragmentInt = 1;
                break;
            case 2:
                if (historyFragment != null) {
                    transaction.show(historyFragment);
                } else {
                    historyFragment = new HistoryFragment();
                    transaction.add(R.id.main_fragment, historyFragment);
                }
                showFragmentInt = 1;
                break;
            case 3:
                if (myFragment != null) {
                    transaction.show(myFragment);
                } else {
                    myFragment = new MyFragment();
                    transaction.add(R.id.main_fragment, myFragment);
                }
                showFragmentInt = 1;
                break;

        }
        transaction.commit();
    }

    /**
     * The null checks are needed because a fragment exists only after its tab has been selected
     * once.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (historyFragment != null) {
            transaction.hide(historyFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.main_fragment_main:
                showFragment(1);
                break;
            case R.id.main_fragment_history:
                showFragment(2);
                break;
            case R.id.main_fragment_my:
                showFragment(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the subscription dialog first; only a second press leaves the activity.
        if (subDialog != null && subDialog.isVisible()) {
            dismissSucDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 跳转到选择图片
     */
    public void openPhoto() {
        // Request code 8 goes to the base class's permission-checked photo picker.
        BaseExampleActivityPermissionsDispatcher.toPhotoWithPermissionCheck(this, 8);
    }

    // 弹出订阅弹出框
    private void showSucDialog() {
        // Prevents stacking a second dialog over one that is still visible.
        if(subDialog != null && subDialog.isVisible()) {
            return;
        }
        subDialog = SubDialog.newInstance(new SubDialog.OnClickListener() {
            @Override
            public void onPayBtn(String channel, int position) {
                // Only the channel changes the order type; position is passed through to startPay.
                startPay(channel, position);
            }
        });
        subDialog.show(getSupportFragmentManager(), "SubDialog");
    }

    final void dismissSucDialog() {
        if (subDialog != null) {
            subDialog.dismiss();
            // Clearing the reference lets showSucDialog and onBackPressed see that no dialog is
            // open.
            subDialog = null;
        }
    }

    private void startPay(String channel, int position) {
        // Each purchase replaces the shared entity. addOraderCallback, queryOrder and the failure
        // log all read it afterwards.
        mLastOrderEntity = new PhotoOrderEntity();
        mLastOrderEntity.setPhotoId(UserCache.getInstance().getPhotoId());
        mLastOrderEntity.setChannel(channel);
        mLastOrderEntity.setTotalFee(1);
        // Exactly "wx" selects a WeChat order; any other channel, including null, goes to Alipay.
        if ("wx".equals(channel)) {
            VipModule.addWXOrder(mLastOrderEntity, addOraderCallback);
        } else {
            VipModule.addAliOrder(mLastOrderEntity, addOraderCallback);
        }
    }



    /**
     * Runs after a WeChat login during the purchase flow. It binds the photo id to this device's
     * Android id. If either the login or the bind fails, the user cache is logged out.
     */
    protected CallBackListener loginBindCallBackListener = new CallBackListener() {
        @Override
        public void onSuccess(String... values) {
            Log.i(TAG, "登录成功 " + values[0]);
            VipModule.localIdBindClient(UserCache.getInstance().getPhotoId(), UUIDUtil.getAndroidId(BaseApplication.getInstance()), new CallBackListener() {
                @Override
                public void onSuccess(String... values) {
                    runOnUiThread(() -> {
                        dismissLoading();
                        Toast.makeText(MainActivity.this, "您已经是专业用户", Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onFail(String message) {
                    runOnUiThread(() -> {
                        dismissLoading();
                        Toast.makeText(MainActivity.this, "绑定失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        UserCache.getInstance().logout();
                    });
                }

                @Override
                public void onProcess(String message) {

                }
            });
        }

        @Override
        public void onFail(String message) {
            runOnUiThread(() -> {
                dismissLoading();
                Toast.makeText(MainActivity.this, "绑定失败，请稍后重试", Toast.LENGTH_SHORT).show();
                UserCache.getInstance().logout();
            });
        }

        @Override
        public void onProcess(String message) {

        }
    };

    private CallBackListener addOraderCallback = new CallBackListener() {
        @Override
        public void onSuccess(String... params) {
            // params[0] is always the order id. For WeChat, params[1] to params[4] are the prepay
            // id, nonce, timestamp and signature. For Alipay, params[1] is the order string.
            mLastOrderEntity.setOrderId(params[0]);
            if ("wx".equals(mLastOrderEntity.getChannel())) {
                PayReq request = new PayReq(); //订单数据
                request.appId = "YOUR_WX_APP_ID";
                request.partnerId = "YOUR_WX_PARTNER_ID";
                request.prepayId = params[1];
                request.packageValue = "Sign=WXPay";
                request.nonceStr = params[2];
                request.timeStamp = params[3];
                request.sign = params[4];
                //微信支付过程
                BaseApplication.getWxApi().sendReq(request);
            } else {
                PayTask alipay = new PayTask(MainActivity.this);
                // payV2 blocks until Alipay returns; false asks it not to show its own loading
                // view.
                Map<String, String> result = alipay.payV2(params[1], false);
                PayResult payResult = new PayResult(result);
                // Both channels report through LocalBroadcast this way, but here the status is a
                // string under "errCode", while WXPay sends an int.
                Intent intent = new Intent("AliPay");
                Log.i(TAG, "addAliOrder :" + payResult.toString());
                intent.putExtra("errCode", payResult.getResultStatus());
                intent.putExtra("result", payResult.getResult());
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }
        }

        @Override
        public void onProcess(String message) {


        }

        @Override
        public void onFail(String message) {
            // Toast is posted to the UI thread because this callback may arrive off the main
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    WXEntryBroadcast wxEntryBroadcast;
    /**
     * Null until the first startPay. queryOrder dereferences it, so a payment broadcast must
     * follow a startPay.
     */
    PhotoOrderEntity mLastOrderEntity = null;

    private void queryOrder() {
        // The status is set to 1 before the update is sent, so the server receives the changed
        // entity.
        mLastOrderEntity.setStatus(1);
        VipModule.updateOrder(mLastOrderEntity, new CallBackListener() {
            @Override
            public void onSuccess(String... values) {
                runOnUiThread(() -> {
                    dismissLoading();
                    // A logged-in user is done. Otherwise a WeChat login is needed to bind the
                    // purchase: the "WXEntry" receiver is registered before the login dialog
                    // opens, and cancelling unregisters it.
                    if (UserCache.getInstance().isLogin()) {
                        Toast.makeText(MainActivity.this, "您已经是专业用户", Toast.LENGTH_SHORT).show();
                        dismissSucDialog();
                    } else {
                        wxEntryBroadcast = new WXEntryBroadcast();
                        IntentFilter filter = new IntentFilter("WXEntry");
                        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(wxEntryBroadcast, filter);
                        showLoginDialog(new BaseDialogFragment.OnClickListener() {
                            @Override
                            public void onConfirm() {

                            }
                            @Override
                            public void onCancel() {
                                if (wxEntryBroadcast != null) {
                                    LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(wxEntryBroadcast);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(String message) {
                runOnUiThread(() -> {
                    dismissLoading();
                    // Logs the order id so that a paid order that failed to update can be traced.
                    Log.e(TAG, "支付成功却未更新订单成功，订单id：" + mLastOrderEntity.getOrderId());
                    Toast.makeText(MainActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onProcess(String message) {

            }
        });
    }

    /**
     * Handles the WeChat login reply. A nonzero errCode ends the flow and unregisters. Otherwise
     * the code is sent to LoginModule, and loginBindCallBackListener continues the flow.
     */
    class WXEntryBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("WXEntry")) {
                // Default 0 means a reply without errCode is treated as success, unlike WXPay,
                // whose default is 1.
                int errCode = intent.getIntExtra("errCode", 0);
                if (errCode != 0) {
                    runOnUiThread(() -> dismissLoading());
                    LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(this);
                    return;
                }
                String code = intent.getStringExtra("code");
                LoginModule.getWXLoginOpenid(code, loginBindCallBackListener);
                if (wxEntryBroadcast != null) {
                    LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(wxEntryBroadcast);
                }
            }

        }
    }

    private class LocalBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("WXPay")) {
                // Default 1 makes a missing errCode count as failure.
                int errCode = intent.getIntExtra("errCode", 1);
                if (errCode != 0) {
                    runOnUiThread(() -> dismissLoading());
                    return;
                }
                queryOrder();
            } else if (intent.getAction().equals("AliPay")) {
                String result = intent.getStringExtra("result");
                String resultStatus = intent.getStringExtra("errCode");
                // queryOrder runs only when the status equals "9000". Any other value, including
                // null, shows the failure toast.
                if (TextUtils.equals(resultStatus, "9000") && !TextUtils.equals(resultStatus, "8000") && !TextUtils.equals(resultStatus, "6004")) {
                    queryOrder();
                } else {
                    runOnUiThread(() -> {
                        dismissLoading();
                        Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        }
    }

}
