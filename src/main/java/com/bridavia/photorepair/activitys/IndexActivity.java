/*
 * Splash screen that waits one second and then replaces itself with MainActivity, but only once
 * the privacy policy has been accepted. Acceptance is stored in ACache under "isPrivacy". Without
 * it a dialog is shown: confirm stores true and starts the same delay, and cancel exits the app.
 * The delay runs through a static handler that holds only a weak reference to the activity.
 */
package com.bridavia.photorepair.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.utils.ACache;
import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.PrivacyDialog;

import java.lang.ref.WeakReference;

/**
 *  启动界面
 */
public class IndexActivity extends BaseActivity {

    private static final String TAG = IndexActivity.class.getSimpleName();

    // 欢迎倒计时计时器
    private static WelcomeHandler mWelcomeHandler;
    private static final int WELCOME_WHAT = 1;
    /**
     * 1 * 1000 ms, so the welcome screen stays for one second.
     */
    private final long WELCOME_TIME = 1 * 1000l;
    private ConstraintLayout mWelcomeLayout;

    private PrivacyDialog privacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        mWelcomeLayout = findViewById(R.id.rl_welcome);
        mWelcomeHandler = new WelcomeHandler(this);

        // 尚未同意隐私政策时显示隐私弹窗
        boolean isPrivacy=(boolean) ACache.staticGet("isPrivacy",false);

        if (isPrivacy) {
            // 设置欢迎倒计时,时间过后,跳转界面
            mWelcomeHandler.sendEmptyMessageDelayed(WELCOME_WHAT,
                    WELCOME_TIME);
        } else {
            showPrivacyDialog();
        }

    }

    /**
     * 显示隐私弹窗
     */
    private void showPrivacyDialog(){
        privacyDialog= PrivacyDialog.newInstance(new BaseDialogFragment.OnClickListener(){
            @Override
            public void onConfirm() {
                ACache.staticPut("isPrivacy",true);
                privacyDialog.dismiss();
                privacyDialog=null;
                // 设置欢迎倒计时,时间过后,跳转界面
                mWelcomeHandler.sendEmptyMessageDelayed(WELCOME_WHAT,
                        WELCOME_TIME);
            }

            @Override
            public void onCancel() {
                // Cancel stores false, so the dialog comes back on the next launch.
                BaseApplication.getInstance().exitApp();
                ACache.staticPut("isPrivacy",false);
            }
        });
        privacyDialog.show(getSupportFragmentManager(),"PrivacyDialog");
    }

    /**
     * Static with a weak reference so a delayed message does not keep a finished activity alive.
     * If the activity is gone when the message arrives, the message is ignored.
     */
    private static class WelcomeHandler extends Handler {
        WeakReference<IndexActivity> mActivityReference;

        public WelcomeHandler(IndexActivity activity) {
            this.mActivityReference = new WeakReference<IndexActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IndexActivity activity = mActivityReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case WELCOME_WHAT:
                    // 欢迎结束，进入主界面
                    activity.finish();
                    activity.startActivity(new Intent(activity,
                            MainActivity.class));
                    activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                    break;
            }
        }
    }


}
