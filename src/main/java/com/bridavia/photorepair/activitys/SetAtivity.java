/*
 * Settings screen with three actions: open the permission settings page, log out locally, and
 * cancel the account on the server after a confirmation dialog. The logged-in button group mBtnCl
 * is shown or hidden from UserCache on every onStart, and hidden again after logout or a
 * successful cancellation. All clicks go through one OnMultiClickListener that dispatches on the
 * view id.
 */
package com.bridavia.photorepair.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.bean.PhotoEntity;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.module.CallBackListener;
import com.bridavia.photorepair.module.LoginModule;
import com.bridavia.photorepair.views.OnMultiClickListener;
import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.HintDialog;

public class SetAtivity extends BaseActivity {

	private static final String TAG = "SetAtivity";

	private ConstraintLayout mBtnCl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		AppCompatTextView top_title = findViewById(R.id.top_title);
		top_title.setText("设置");

		findViewById(R.id.top_back).setOnClickListener(onMultiClickListener);

		findViewById(R.id.setting_logoff_btn).setOnClickListener(onMultiClickListener);
        findViewById(R.id.setting_logout_btn).setOnClickListener(onMultiClickListener);

		findViewById(R.id.permission_set_cl).setOnClickListener(onMultiClickListener);

		mBtnCl = findViewById(R.id.set_btn_cl);
	}

	/**
	 * Read again on each start rather than once in onCreate, so coming back from a screen where
	 * the login state changed shows the right buttons.
	 */
	protected void onStart() {
		super.onStart();
        if (UserCache.getInstance().isLogin()) {
            mBtnCl.setVisibility(View.VISIBLE);
        } else {
            mBtnCl.setVisibility(View.GONE);
        }
    }

	private OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
		@Override
		protected void onMultiClick(View v) {
			switch (v.getId()) {
				case R.id.setting_logoff_btn:
					showHintDialog();
					break;
                case R.id.setting_logout_btn:
                    // Logout only clears the local cache; unlike logoff, no server call is made.
                    UserCache.getInstance().logout();
                    mBtnCl.setVisibility(View.GONE);
                    break;
				case R.id.permission_set_cl:
					startActivity(new Intent(SetAtivity.this, PermissionSetActivity.class));
					break;
				case R.id.top_back:
					onBackPressed();
					break;
				default:
					break;
			}
		}
	};

    /**
     * Sends the cached photo id to LoginModule.photoLogoff; the callbacks post their UI work
     * through runOnUiThread since they may arrive off the main thread. Only success clears the
     * local login; on failure the user stays logged in and the buttons stay visible.
     */
    private void logoff() {
        PhotoEntity photoEntity = new PhotoEntity();
        photoEntity.setId(UserCache.getInstance().getPhotoId());
        LoginModule.photoLogoff(photoEntity, new CallBackListener() {
            @Override
            public void onSuccess(String... result) {
                UserCache.getInstance().logout();
                runOnUiThread(() -> {
                    Toast.makeText(SetAtivity.this, "注销成功，期待您重新加入我们会员", Toast.LENGTH_LONG).show();
                    mBtnCl.setVisibility(View.GONE);
                });
            }

            @Override
            public void onFail(String msg) {
                Log.e(TAG, "logoff onFail" + msg);
                runOnUiThread(() -> Toast.makeText(SetAtivity.this, "注销失败，请稍后重试", Toast.LENGTH_LONG).show());
            }

            @Override
            public void onProcess(String msg) {

            }
        });
    }

    private HintDialog hintDialog;

    private void showHintDialog(){
        // Tapping the cancel-account button again while the dialog shows does nothing, so no
        // second dialog stacks on top.
        if(hintDialog != null && hintDialog.isVisible()){
            return;
        }
        hintDialog = HintDialog.newInstance(new BaseDialogFragment.OnClickListener() {
            @Override
            public void onConfirm() {
                // logoff returns before the server answers, so the dialog closes at once and the
                // outcome appears later as a toast.
                logoff();
                dismissHintDialog();
            }

            @Override
            public void onCancel() {
                dismissHintDialog();
            }
        }, "注销提示！", "您的账号信息包括会员信息都将被删除，请仔细确认！！！");
        hintDialog.show(getSupportFragmentManager(), "HintDialog");
    }

    private void dismissHintDialog(){
        if(hintDialog != null){
            hintDialog.dismiss();
        }
    }
}
