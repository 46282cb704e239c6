/*
 * Shows the profile tab: the user's name, a masked id, a VIP badge and a VIP banner, plus entries
 * for contact, about, settings and login. Tapping the user card while logged out shows a loading
 * dialog on MainActivity and sends an authorization request through the API held by
 * BaseApplication. A local receiver for action WXEntry is registered only while the fragment is
 * started and visible. A nonzero errCode dismisses the dialog; otherwise the code goes to
 * LoginModule. LoginModule's callback then either refreshes the views from UserCache or logs the
 * user out.
 */
package com.bridavia.photorepair.activitys.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.activitys.AboutActivity;
import com.bridavia.photorepair.activitys.MainActivity;
import com.bridavia.photorepair.activitys.SetAtivity;
import com.bridavia.photorepair.activitys.SubscriptionActivity;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.module.CallBackListener;
import com.bridavia.photorepair.module.LoginModule;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class MyFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "MyFragment";
    private ConstraintLayout contactUsCl;
    private ConstraintLayout aboutUsCl;
    private ConstraintLayout settingCl;
    private ConstraintLayout myUserCl;
    private AppCompatTextView mUserPhone;
    private AppCompatTextView mUserId;
    private AppCompatImageView mUserVipIcon;

    /**
     * Shows lifelong, renew or open-VIP artwork, chosen in onStart; tapping it opens subscription
     * unless the user is already a lifelong VIP.
     */
    private AppCompatImageView mMyVipBanner;
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_my, null);
        initView(view);
        return view;

    }

    private void initView(View view) {
        contactUsCl = view.findViewById(R.id.contact_us_cl);
        contactUsCl.setOnClickListener(this);
        aboutUsCl = view.findViewById(R.id.about_us_cl);
        aboutUsCl.setOnClickListener(this);
        settingCl =  view.findViewById(R.id.setting_cl);
        settingCl.setOnClickListener(this);
        myUserCl = view.findViewById(R.id.my_user_cl);
        myUserCl.setOnClickListener(this);
        mUserPhone = view.findViewById(R.id.my_user_phone);
        mUserId = view.findViewById(R.id.my_user_id);
        mUserVipIcon = view.findViewById(R.id.my_uservip_icon);

        // The name is set only when non-empty, so an empty cached name keeps the layout's own
        // text.
        if(!TextUtils.isEmpty(UserCache.getInstance().getPhotoName())){
            mUserPhone.setText(UserCache.getInstance().getPhotoName());
        }
        String userId = UserCache.getInstance().getPhotoId();
        // Masks the id to its first two and last six characters, so "ab12345678" becomes
        // "ab****345678". The id must have at least six characters for the substring bounds to
        // hold.
        mUserId.setText(String.format("%s****%s",userId.substring(0,2),userId.substring(userId.length()-6,userId.length())));
        // This badge state is set again in onStart before the fragment is shown.
        mUserVipIcon.setVisibility(UserCache.getInstance().isVip()?View.VISIBLE:View.GONE);

        mMyVipBanner = view.findViewById(R.id.my_vip_banner);
        mMyVipBanner.setOnClickListener(this);

        // The receiver is only created here; onStart or onHiddenChanged registers it.
        loginBroadcast = new LocalBroadcast();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG,"onStart");

        // Lifelong VIP is checked before ordinary VIP, so a user who is both gets the lifelong
        // banner; the badge shows for either.
        if(UserCache.getInstance().isLifelongVip()){
            mMyVipBanner.setImageResource(R.drawable.my_life_vip);
            mUserVipIcon.setVisibility(View.VISIBLE);
        }else if(UserCache.getInstance().isVip()){
            mMyVipBanner.setImageResource(R.drawable.my_renew_vip);
            mUserVipIcon.setVisibility(View.VISIBLE);
        }else{
            mMyVipBanner.setImageResource(R.drawable.my_openvip);
            mUserVipIcon.setVisibility(View.GONE);
        }
        // Results arrive only while the fragment is started and shown; onStop unregisters the
        // receiver, and a hidden fragment registers it once it is shown.
        if(!isHidden()){
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginBroadcast,new IntentFilter("WXEntry"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG,"onStop");
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginBroadcast);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG,"onHiddenChanged");
        // Showing the fragment registers the receiver and hiding it removes it, so a started but
        // hidden fragment ignores login broadcasts.
        if(!hidden){
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginBroadcast,new IntentFilter("WXEntry"));

        }else{
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginBroadcast);

        }
    }

    private class LocalBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // getIntExtra defaults to 0, so a broadcast without errCode is treated as success and
            // its code extra is passed on.
            if (action.equals("WXEntry")) {
                int errCode = intent.getIntExtra("errCode",0);
                if (errCode != 0) {
                    // Posted to the UI thread because dismissLoading works on views; it closes the
                    // dialog opened in onClick.
                    getActivity().runOnUiThread(()->{
                        ((MainActivity)getActivity()).dismissLoading();
                    });
                }else{
                    final String code = intent.getStringExtra("code");
                    // LoginModule reports back through loginCallBackListener, which finishes the
                    // flow started by onClick.
                    LoginModule.getWXLoginOpenid(code,loginCallBackListener);
                }
            }
        }
    }

    /**
     * Set once in initView; the same instance is registered and unregistered, so the manager can
     * match it.
     */
    private BroadcastReceiver loginBroadcast;

    private void contactUs(){
        Uri uri = Uri.parse("mailto:feedback@mail.example");
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(Intent.createChooser(it, "请选择邮箱应用"));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.about_us_cl:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.contact_us_cl:
                contactUs();
                break;
            case R.id.setting_cl:
                startActivity(new Intent(getActivity(), SetAtivity.class));
                break;
            case R.id.my_user_cl:
                // A logged-in user gets only a toast. Otherwise the loading dialog stays up until
                // the receiver or the login callback dismisses it.
                if(UserCache.getInstance().isLogin()){
                    Toast.makeText(getContext(),"您已登录",Toast.LENGTH_SHORT).show();
                }else{
                    ((MainActivity)getActivity()).showLoading("登录中");
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    BaseApplication.getWxApi().sendReq(req);
                }

                break;
            case R.id.my_vip_banner:
                if(UserCache.getInstance().isLifelongVip()){
                    Toast.makeText(getContext(), "您已经是永久VIP了，敬请使用吧",Toast.LENGTH_LONG).show();
                }else{
                    startActivity(new Intent(getActivity(),SubscriptionActivity.class));
                }
                break;
        }
    }

    /**
     * Each outcome posts its dialog and view work with runOnUiThread.
     */
    protected CallBackListener loginCallBackListener = new CallBackListener() {
        @Override
        public void onFail(final String msg) {
            getActivity().runOnUiThread(()->{
                ((MainActivity)getActivity()).dismissLoading();
                Log.i(TAG,"登录失败 "+msg);
                Toast.makeText(getContext(),"登录失败，请稍后重试",Toast.LENGTH_SHORT).show();
                // After the dialog is dismissed, logout clears the cached user, so a failed
                // attempt leaves no partial login behind.
                UserCache.getInstance().logout();
            });
        }

        @Override
        public void onSuccess(final String... message) {
            // Only the first message element is logged; the views are refreshed from UserCache,
            // not from the message.
            Log.i(TAG,"登录成功 "+message[0]);

            getActivity().runOnUiThread(()->{
                ((MainActivity)getActivity()).dismissLoading();
                mUserVipIcon.setVisibility(UserCache.getInstance().isVip()?View.VISIBLE:View.GONE);
                mUserPhone.setText(UserCache.getInstance().getPhotoName());
                String userId = UserCache.getInstance().getPhotoId();
                // Uses the same two-plus-six masking as initView, applied to the newly cached id.
                mUserId.setText(String.format("%s****%s",userId.substring(0,2),userId.substring(userId.length()-6,userId.length())));
                Toast.makeText(getContext(),"登录成功",Toast.LENGTH_SHORT).show();
            });
        }

        @Override
        public void onProcess(String msg) {
        }
    };


}
