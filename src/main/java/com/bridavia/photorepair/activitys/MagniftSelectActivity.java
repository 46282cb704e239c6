/*
 * Shows a photo and lets the user pick an upscale factor of 2, 3 or 4, then runs the upscale. The
 * photo path comes from the "FilePath" extra, and the decoded bitmap is used both for the preview
 * and as the input to the upscale. Pressing next shows a loading overlay. VIP users go straight to
 * invocationInterface, which calls SolneroModule on a worker thread. Other users get the
 * subscription dialog after 3 seconds, and returning from SubscriptionActivity re-checks VIP
 * status. The result comes back through zoomCallback: on success it opens ShowEnhancedActivity,
 * and on failure it leaves the screen.
 */
package com.bridavia.photorepair.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.module.SolneroModule;
import com.bridavia.photorepair.utils.BitmapUtils;
import com.bridavia.photorepair.utils.ThreadHelper;
import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.TovipDialog;
import com.solnero.iecore.callback.RequestCallback;

public class MagniftSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MagniftSelectActivity";
    private Bitmap mMainBitmap;
    private ConstraintLayout mLoadingCl;
    private LottieAnimationView mLoadingLottie;
    /**
     * Factor passed to the upscale call. It stays 2 until the radio group reports a change, and
     * any checked id other than the 2x and 3x buttons maps to 4.
     */
    private int zoomScale=2;
    /**
     * Non-null only while the subscription dialog is up; dismissTovipDialog clears it.
     */
    private TovipDialog tovipDialog;

    public interface BitmapCallBackListener {
        void onProcess(String message);
        void onSuccess(Bitmap bitmap);
        void onFail(String message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnify);
        String filename=getIntent().getStringExtra("FilePath");
        // This one bitmap is shown in the preview, sent to the upscale call, and later handed to
        // ShowEnhancedActivity next to the result.
        mMainBitmap = BitmapUtils.loadBitmap(filename,1080,1920);
        findViewById(R.id.top_back).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.magnify_view)).setImageBitmap(mMainBitmap);
        ((AppCompatTextView) findViewById(R.id.top_title)).setText("照片参数");
        mLoadingCl = findViewById(R.id.loading_cl);
        mLoadingLottie = findViewById(R.id.loading_lottie);
        findViewById(R.id.magnify_btn_next).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.magnify_select_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Example: checking magnify_select3 sets 3, so the next upscale call triples the
                // size.
                if (i == R.id.magnify_select2) {
                    zoomScale = 2;
                } else if (i == R.id.magnify_select3) {
                    zoomScale = 3;
                } else {
                    zoomScale = 4;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.magnify_btn_next:
                // The overlay is shown in both branches. For non-VIP users it stays up through the
                // 3-second wait and is hidden only when the dialog is dismissed.
                mLoadingCl.setVisibility(View.VISIBLE);
                if (UserCache.getInstance().isVip()) {
                    invocationInterface();
                } else {
                    // The runnable is posted on the overlay view, so it runs on the UI thread 3000
                    // ms later.
                    mLoadingCl.postDelayed(() -> showTovipDialog(), 3*1000);
                }
                break;
            case R.id.top_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5555 matches the request code used in showTovipDialog. The result code is ignored; only
        // the VIP flag re-read from UserCache decides whether the upscale starts.
        if (requestCode == 5555 && UserCache.getInstance().isVip()) {
            invocationInterface();
        }
    }

    /**
     * Only the base64 and failure methods act. They may be called off the main thread, so their UI
     * work goes through runOnUiThread.
     */
    private RequestCallback zoomCallback=new RequestCallback() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onTaskProcessSucceed(String resultFile) {
        }

        @Override
        public void onTaskProcessSucceedBase64(String base64code) {
            runOnUiThread(() -> {
                showToast(MagniftSelectActivity.this, "放大成功！");
                // Both bitmaps go through a static setter before the activity starts, because the
                // Intent carries only AI_TYPE.
                ShowEnhancedActivity.setBitmap(mMainBitmap, BitmapUtils.base64ToBitmap(base64code));
                Intent intent = new Intent(MagniftSelectActivity.this, ShowEnhancedActivity.class);
                intent.putExtra("AI_TYPE", 4);
                // Finishing first keeps this screen off the back stack once the result screen
                // opens.
                finish();
                startActivity(intent);
            });
        }

        @Override
        public void onTaskProcessFailure(String error) {
            runOnUiThread(() -> {
                showToast(MagniftSelectActivity.this, "放大失败！" + error);
                mLoadingCl.setVisibility(View.GONE);
                // After a failure the user is sent back rather than left on a disabled next
                // button.
                onBackPressed();
            });
        }
    };

    private void invocationInterface() {
        // Disabling the button blocks a second concurrent request; nothing in this class enables
        // it again.
        findViewById(R.id.magnify_btn_next).setEnabled(false);
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // zoomScale is read when the worker runs, not when the button was pressed.
                SolneroModule.getInstance().losslessZoomSolnero(mMainBitmap, zoomScale, zoomCallback);
            }
        });
    }

    // 显示支付Dialog
    private void showTovipDialog() {
        // Confirm opens the subscription screen with request code 5555, which onActivityResult
        // checks; both buttons dismiss the dialog.
        tovipDialog = TovipDialog.newInstance(new BaseDialogFragment.OnClickListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(MagniftSelectActivity.this, SubscriptionActivity.class);
                startActivityForResult(intent, 5555);
                dismissTovipDialog();
            }

            @Override
            public void onCancel() {
                dismissTovipDialog();
            }
        });
        tovipDialog.show(getSupportFragmentManager(), "TovipDialog");
    }

    private void dismissTovipDialog() {
        // Hides the overlay that onClick left visible, whichever button closed the dialog.
        mLoadingCl.setVisibility(View.GONE);
        if (tovipDialog != null) {
            tovipDialog.dismiss();
            tovipDialog = null;
        }
    }
}
