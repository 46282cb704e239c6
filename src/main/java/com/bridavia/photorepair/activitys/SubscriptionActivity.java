/*
 * Runs a subscription purchase screen with an auto-advancing banner carousel, a two-page review
 * pager, two plan cards and a WeChat or Alipay payment choice. A tap on the pay area, or the pay
 * button in the retention dialog, goes to startPay, which creates an order through VipModule. The
 * order callback then launches the chosen payment SDK. Payment and WeChat login results all come
 * back as local broadcasts to one receiver that is registered between onStart and onStop. That
 * receiver confirms the order through queryOrder and, when no user is logged in, drives login and
 * device binding, with mLastOrderEntity as the state shared across these asynchronous steps.
 */
package com.bridavia.photorepair.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.alipay.sdk.app.PayTask;
import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.bean.PayResult;
import com.bridavia.photorepair.bean.PhotoOrderEntity;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.module.CallBackListener;
import com.bridavia.photorepair.module.LoginModule;
import com.bridavia.photorepair.module.ParameterModule;
import com.bridavia.photorepair.module.VipModule;
import com.bridavia.photorepair.utils.UUIDUtil;
import com.bridavia.photorepair.views.adapter.SubBannerAdapter;
import com.bridavia.photorepair.views.adapter.SubEvaluateAdapter;
import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.SubDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

/**
 * Acts as the click listener for both plan cards and the pay area, and onClick dispatches them by
 * view id.
 */
public class SubscriptionActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = SubscriptionActivity.class.getSimpleName();
    private ViewPager2 mBannerPager;
    private SubBannerAdapter mBannerAdapter;
    private RadioGroup mBannerIndicator;
    private ViewPager2 mEvaluatePager;
    private SubEvaluateAdapter mEvaluateAdapter;
    private RadioGroup mSubEvaluateRadio;
    private AppCompatImageView mEvaluateRadio1;
    private AppCompatImageView mEvaluateRadio2;
    private ConstraintLayout mSku1Cl;
    private ConstraintLayout mSku3Cl;

    private AppCompatTextView mSku1Title;
    private AppCompatTextView mSku1Total;
    private AppCompatTextView mSku1Price;
    private AppCompatTextView mSku3Title;
    private AppCompatTextView mSku3Total;
    private AppCompatTextView mSku3Price;
    private AppCompatTextView mPaybtnTV;
    private AppCompatTextView mDiscountsBtnTv;

    private RadioGroup mSubPaytypeRadio;

    /**
     * Moves the banner forward one page every 2000 ms and reposts itself, so it keeps running
     * until onPause removes it; onResume posts it again.
     */
    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            int cur_item = mBannerPager.getCurrentItem();
            mBannerPager.setCurrentItem(++cur_item);
            mBannerPager.postDelayed(this, 2000);
        }
    };

    private ViewPager2.OnPageChangeCallback mEvaluateChangeCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Only page 0 maps to the first radio button, and every other position selects the
            // second; checking a button fires the group listener set in initView, which swaps the
            // indicator images.
            if( position == 0){
                mSubEvaluateRadio.check(R.id.sub_evaluate_radiobtn1);
            }else{
                mSubEvaluateRadio.check(R.id.sub_evaluate_radiobtn2);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    private ViewPager2.OnPageChangeCallback mBannerChangeCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Reduces the virtual pager position to a banner index. For example, with 4 banners,
            // position 1073741821 gives 1 and checks indicator_2. Indices above 3 check nothing.
            int i = position % mBannerAdapter.getBannerCount();
            if( i == 0){
                mBannerIndicator.check(R.id.indicator_1);
            }else if (i == 1){
                mBannerIndicator.check(R.id.indicator_2);
            }else if (i==2){
                mBannerIndicator.check(R.id.indicator_3);
            }else if (i==3){
                mBannerIndicator.check(R.id.indicator_4);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        initView();
    }

    private void initView() {
        findViewById(R.id.sub_cancel).setOnClickListener((v)->{onBackPressed();});
        findViewById(R.id.sub_cancel_tv).setOnClickListener((v)->{onBackPressed();});
        mBannerPager = findViewById(R.id.sub_banner);
        mBannerAdapter = new SubBannerAdapter(this);
        mBannerPager.setAdapter(mBannerAdapter);
        // start in the middle, aligned to the first banner, so the pager can scroll both ways
        int cur = Integer.MAX_VALUE/2;
        // Rounds down to a multiple of the banner count so that the first page shown is banner 0.
        // With 4 banners, 1073741823 % 4 is 3, which gives 1073741820.
        cur = cur - cur%mBannerAdapter.getBannerCount();
        mBannerPager.setCurrentItem(cur);

        mBannerIndicator = findViewById(R.id.sub_banner_indicator);
        // The indicator buttons are disabled so that taps cannot change them; only
        // mBannerChangeCallback checks them.
        for(int i = 0; i<mBannerIndicator.getChildCount(); ++i){
            mBannerIndicator.getChildAt(i).setEnabled(false);
        }
        mEvaluatePager = findViewById(R.id.sub_evaluate_viewpager);
        mEvaluateAdapter = new SubEvaluateAdapter(this);
        mEvaluatePager.setAdapter(mEvaluateAdapter);

        mSubEvaluateRadio = findViewById(R.id.sub_evaluate_radiogroup);
        mEvaluateRadio1 = findViewById(R.id.sub_evaluate_radiogroup_img1);
        mEvaluateRadio2 = findViewById(R.id.sub_evaluate_radiogroup_img2);

        // Shows the image under the checked button and moves the review pager to match, so tapping
        // either button keeps the pager and the indicator in step.
        mSubEvaluateRadio.setOnCheckedChangeListener((radioGroup, i) -> {if(i == R.id.sub_evaluate_radiobtn1)
            {mEvaluateRadio1.setVisibility(View.VISIBLE);
                mEvaluateRadio2.setVisibility(View.INVISIBLE);
                mEvaluatePager.setCurrentItem(0);}
        else
            {mEvaluateRadio1.setVisibility(View.INVISIBLE);
                mEvaluateRadio2.setVisibility(View.VISIBLE);
                mEvaluatePager.setCurrentItem(1);
            }
        });

        mSku1Cl = findViewById(R.id.sku1_cl);
        mSku1Cl.setOnClickListener(this);
        mSku3Cl = findViewById(R.id.sku3_cl);
        mSku3Cl.setOnClickListener(this);

        mSku1Title = findViewById(R.id.sku1_title);
        mSku1Total = findViewById(R.id.sku1_total_tv);
        mSku1Price = findViewById(R.id.sku1_price);
        mSku3Title = findViewById(R.id.sku3_title);
        mSku3Total = findViewById(R.id.sku3_total_tv);
        mSku3Price = findViewById(R.id.sku3_price);

        mSubPaytypeRadio = findViewById(R.id.pay_type_radio);
        // WeChat is the default channel; onClick reads this group when paying to choose between wx
        // and ali.
        mSubPaytypeRadio.check(R.id.radio_wx);

        Spannable spannable = new SpannableString(mSku1Price.getText());
        // Sets characters 1 through 4 of the layout's price text to 24dp and bold, since the end
        // index 5 is exclusive. The text needs at least 5 characters, or setSpan throws.
        spannable.setSpan(new AbsoluteSizeSpan(24,true), 1, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 1, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mSku1Price.setText(spannable);

        spannable = new SpannableString(mSku3Price.getText());
        // Applies the same styling at 19dp to characters 1 and 2 of the second plan's price.
        spannable.setSpan(new AbsoluteSizeSpan(19,true), 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mSku3Price.setText(spannable);

        mPaybtnTV = findViewById(R.id.pay_btn_tv);
        spannableStringTv(mPaybtnTV);

        mDiscountsBtnTv = findViewById(R.id.sku_discounts_tv);

        findViewById(R.id.pay_cl).setOnClickListener(this);
        // The first card's tag holds the fee to charge, so the lifelong plan is selected before
        // any click; onClick casts this tag to int when paying.
        mSku1Cl.setTag(ParameterModule.getLIFELONG());
    }

    @Override
    public void onStart(){
        super.onStart();
        mBannerPager.registerOnPageChangeCallback(mBannerChangeCallback);
        mEvaluatePager.registerOnPageChangeCallback(mEvaluateChangeCallback);

        // Creates a new receiver on every start and unregisters it in onStop, so results are only
        // heard while the screen is visible. All three actions reach LocalBroadcast.onReceive.
        localBroadcast = new LocalBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AliPay");
        intentFilter.addAction("WXPay");
        intentFilter.addAction("WXEntry");
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcast, intentFilter);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops the banner auto-advance while paused; onResume posts it again.
        mBannerPager.removeCallbacks(bannerRunnable);
    }

    @Override
    public void onResume(){
        super.onResume();

        mBannerPager.postDelayed(bannerRunnable, 2000);
    }

    @Override
    public void onStop(){
        super.onStop();
        mBannerPager.unregisterOnPageChangeCallback(mBannerChangeCallback);
        mEvaluatePager.unregisterOnPageChangeCallback(mEvaluateChangeCallback);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcast);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
    /**
     * Becomes true once the retention dialog has been shown, or when a flow wants the next
     * onBackPressed to close the screen.
     */
    boolean  isShowDialog = false;
    @Override
    public void onBackPressed() {
        // Back first closes a visible SubDialog. Otherwise the first press shows the dialog
        // instead of leaving, and only a later press finishes the screen. The payment and login
        // flows set isShowDialog before calling this so that it exits directly.
        if(subDialog!=null && subDialog.isVisible()){
            dismissSucDialog();
            return;
        }

        if(isShowDialog) {
            super.onBackPressed();
        }else{
            isShowDialog = true;
            showSucDialog();
        }
    }

    private SubDialog subDialog;
    private void showSucDialog(){
        // Avoids stacking a second dialog over one that is already visible.
        if(subDialog != null && subDialog.isVisible()){
            return;
        }
        // The dialog's pay button joins the same startPay path as the on-screen pay area, with the
        // channel and fee chosen in the dialog.
        subDialog = SubDialog.newInstance(new SubDialog.OnClickListener() {
            @Override
            public void onPayBtn(String channel,int totalfee) {
                startPay(channel,totalfee);
            }
        });
        subDialog.show(getSupportFragmentManager(), "SubDialog");
    }
    final void dismissSucDialog(){
        if(subDialog != null){
            subDialog.dismiss();
        }
    }

    private void spannableStringTv(AppCompatTextView spTextView){
        Spannable spannable = new SpannableString(spTextView.getText());
        // Enlarges and bolds characters 5 through 8. In "每月仅需 0.01 元" these are "0.01", and in
        // "每天仅需 0.93 元" they are "0.93". The spans are rebuilt from the plain text each time
        // onClick resets it.
        spannable.setSpan(new AbsoluteSizeSpan(23,true), 5, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 5, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spTextView.setText(spannable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sku1_cl:
                // Selecting a card stores its fee in mSku1Cl's tag, highlights that card's
                // background and texts, dims the other card, and rewrites the discount and
                // pay-button texts.
                mSku1Cl.setTag(ParameterModule.getLIFELONG());
                mSku1Cl.setBackgroundResource(R.drawable.sku_cl_bg_click);
                mSku3Cl.setBackgroundResource(R.drawable.sku_cl_bg_noclick);

                mSku1Title.setTextColor(getResources().getColor(R.color.sku_text_maincolor));
                mSku3Title.setTextColor(getResources().getColor(R.color.main_title));

                mSku1Total.setTextColor(getResources().getColor(R.color.sku_text_maincolor));
                mSku3Total.setTextColor(getResources().getColor(R.color.main_title));

                mSku1Price.setTextColor(getResources().getColor(R.color.sku_checked_color));
                mSku3Price.setTextColor(getResources().getColor(R.color.main_title));

                mDiscountsBtnTv.setText("已减200元");
                mPaybtnTV.setText("每月仅需 0.01 元");
                spannableStringTv(mPaybtnTV);
                break;
            case R.id.sku3_cl:
                // the selected fee is always kept in mSku1Cl's tag
                mSku1Cl.setTag(ParameterModule.getMONTH());
                mSku3Cl.setBackgroundResource(R.drawable.sku_cl_bg_click);
                mSku1Cl.setBackgroundResource(R.drawable.sku_cl_bg_noclick);

                mSku3Title.setTextColor(getResources().getColor(R.color.sku_text_maincolor));
                mSku1Title.setTextColor(getResources().getColor(R.color.main_title));

                mSku3Total.setTextColor(getResources().getColor(R.color.sku_text_maincolor));
                mSku1Total.setTextColor(getResources().getColor(R.color.main_title));

                mSku3Price.setTextColor(getResources().getColor(R.color.sku_checked_color));
                mSku1Price.setTextColor(getResources().getColor(R.color.main_title));

                mDiscountsBtnTv.setText("已减40元");
                mPaybtnTV.setText("每天仅需 0.93 元");
                spannableStringTv(mPaybtnTV);
                break;
            case R.id.pay_cl:
                // Any checked id other than radio_wx, including no selection, means Alipay.
                String string =
                        mSubPaytypeRadio.getCheckedRadioButtonId() == R.id.radio_wx ?
                                "wx" : "ali";
                startPay(string, (int)mSku1Cl.getTag());
                break;
            default:
                break;
        }
    }

    PhotoOrderEntity mLastOrderEntity = null;
    private void startPay(String channel,int totalfee){
        // Each payment starts a new order entity that replaces the previous one. The order
        // callback and queryOrder read this field, so only the most recent order gets its id and
        // status updated.
        mLastOrderEntity = new PhotoOrderEntity();
        mLastOrderEntity.setPhotoId( UserCache.getInstance().getPhotoId());
        mLastOrderEntity.setChannel(channel);
        mLastOrderEntity.setTotalFee(totalfee);
        // Only the exact string wx takes the WeChat order path; any other channel goes to Alipay.
        if("wx".equals(channel)) {
            VipModule.addWXOrder(mLastOrderEntity, addOraderCallback);
        }else{
            VipModule.addAliOrder(mLastOrderEntity, addOraderCallback);
        }
    }

    private CallBackListener addOraderCallback = new CallBackListener() {
        @Override
        public void onFail(String resultString) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SubscriptionActivity.this, "失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
        @Override
        public void onSuccess(String... params) {
            // params[0] is taken as the order id. For WeChat, params[1] to params[4] fill the pay
            // request; for Alipay, params[1] is the order string passed to payV2.
            mLastOrderEntity.setOrderId(params[0]);
            if("wx".equals(mLastOrderEntity.getChannel())) {
                PayReq req = new PayReq();
                req.appId = "YOUR_WX_APP_ID";
                req.partnerId = "YOUR_WX_PARTNER_ID";// 微信支付分配的商户号
                req.prepayId = params[1];// 微信返回的支付交易会话ID
                req.packageValue = "Sign=WXPay";// 固定值Sign=WXPay
                req.nonceStr = params[2];// 随机字符串
                req.timeStamp = params[3];// 时间戳
                req.sign = params[4];// 签名
                // The WeChat result does not return here; it arrives later as a WXPay broadcast
                // handled by LocalBroadcast.
                BaseApplication.getWxApi().sendReq(req);
            }else{
                PayTask alipay = new PayTask(SubscriptionActivity.this);
                // payV2 runs the Alipay flow synchronously and returns its result map; false turns
                // off the SDK's own loading indicator.
                Map<String, String> result = alipay.payV2(params[1], false);
                PayResult payResult = new PayResult(result);
                // Re-sends the Alipay result as an AliPay broadcast so that both channels finish
                // in the same receiver code.
                Intent broadcastIntent = new Intent("AliPay");
                Log.i(TAG, "addAliOrder :" + payResult.toString());
                broadcastIntent.putExtra("errCode", payResult.getResultStatus());
                broadcastIntent.putExtra("result", payResult.getResult());
                // LocalBroadcast 只能在本程序内流动
                LocalBroadcastManager.getInstance(SubscriptionActivity.this).sendBroadcast(broadcastIntent);
            }
        }
        @Override
        public void onProcess(String resultString) {
        }
    };

    /**
     * Receives the result of LoginModule.getWXLoginOpenid. On success, the cached photo id is
     * bound to this device's Android ID; any failure logs the user out and leaves the screen.
     */
    protected CallBackListener loginBindCallBackListener= new CallBackListener() {
        @Override
        public void onFail(String resultString) {
            runOnUiThread(()->{
                dismissLoading();
                Toast.makeText(SubscriptionActivity.this,
                        "绑定失败，请稍后重试", Toast.LENGTH_SHORT).show();
                UserCache.getInstance().logout();
                // isShowDialog is set first so that onBackPressed finishes instead of reopening
                // the retention dialog.
                isShowDialog = true;
                onBackPressed();
            });
        }
        @Override
        public void onSuccess(String... params) {
            Log.i(TAG, "登录成功 "+ params[0]);
            // Binding runs only after login succeeds. Its success tells the user the upgrade is
            // done and exits, and its failure undoes the login just like the outer onFail.
            VipModule.localIdBindClient(UserCache.getInstance().getPhotoId(),
                    UUIDUtil.getAndroidId(BaseApplication.getInstance()), new CallBackListener() {
                @Override
                public void onFail(String resultString) {
                    runOnUiThread(()->{
                        dismissLoading();
                        Toast.makeText(SubscriptionActivity.this,
                                "绑定失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        UserCache.getInstance().logout();
                        isShowDialog = true;
                        onBackPressed();});
                }
                @Override
                public void onProcess(String resultString) {

                }

                @Override
                public void onSuccess(String... params) {

                    runOnUiThread(()->{dismissLoading();
                        Toast.makeText(SubscriptionActivity.this,
                                "您已经是专业用户", Toast.LENGTH_SHORT).show();
                        isShowDialog = true;
                        onBackPressed();});
                }
            });
        }
        @Override
        public void onProcess(String resultString) {

        }
    };



    private void queryOrder(){
        // Marks the order with status 1 before sending it through updateOrder. On failure, the
        // order id is logged and a toast is shown, and the screen stays open.
        mLastOrderEntity.setStatus(1);
        VipModule.updateOrder(mLastOrderEntity, new CallBackListener() {
            @Override
            public void onFail(String resultString) {
                runOnUiThread(()->{dismissLoading();
                    Log.e(TAG, "支付成功却未更新订单成功，订单id："+mLastOrderEntity.getOrderId());
                Toast.makeText(SubscriptionActivity.this, "验证失败", Toast.LENGTH_SHORT).show();});
            }
            @Override
            public void onProcess(String resultString) {
            }
            @Override
            public void onSuccess(String... params) {
                runOnUiThread(()->{
                    dismissLoading();
                    // A logged-in user is finished: the dialog is dismissed and the screen exits.
                    // Otherwise the login dialog appears, where cancelling leaves the screen and
                    // onConfirm does nothing here.
                    if(UserCache.getInstance().isLogin()){
                        Toast.makeText(SubscriptionActivity.this, "您已经是专业用户", Toast.LENGTH_SHORT).show();
                        dismissSucDialog();
                        isShowDialog = true;
                        onBackPressed();
                    }else{
                        showLoginDialog(new BaseDialogFragment.OnClickListener() {
                            @Override
                            public void onCancel() {
                                isShowDialog = true;
                                onBackPressed();
                            }
                            @Override
                            public void onConfirm() {

                            }
                        });
                    }
                 });
            }
        });
    }

    private LocalBroadcast localBroadcast;

    /**
     * Routes the three actions registered in onStart. WXPay and AliPay end in queryOrder or a
     * dismissed loading state, and WXEntry starts the WeChat login.
     */
    private class LocalBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("WXPay")) {
                // A missing errCode defaults to 1 and counts as failure, so only 0 continues to
                // queryOrder.
                int errCode = intent.getIntExtra("errCode", 1);
                if (errCode != 0) {
                    runOnUiThread(()-> dismissLoading());
                    return;
                }
                queryOrder();
            }else if (intent.getAction().equals("AliPay")) {
                String info = intent.getStringExtra("result");
                String resultStatus = intent.getStringExtra("errCode");

                // Any other status, including a missing extra, which TextUtils.equals compares as
                // null, shows the failure toast.
                if (TextUtils.equals(resultStatus, "9000")) { // 支付成功
                    queryOrder();
                } else {
                    runOnUiThread(()-> {dismissLoading();Toast.makeText(SubscriptionActivity.this, "支付失败", Toast.LENGTH_SHORT).show();});
                }
            }else if (intent.getAction().equals("WXEntry")) {
                // Here a missing errCode defaults to 0, so an intent without it is treated as
                // success and its code extra is passed to LoginModule.
                int errCode = intent.getIntExtra("errCode", 0);
                if (errCode != 0) {
                    runOnUiThread(()-> dismissLoading());
                    return;
                }
                String code = intent.getStringExtra("code");
                LoginModule.getWXLoginOpenid(code, loginBindCallBackListener);
            }
        }
    }


}
