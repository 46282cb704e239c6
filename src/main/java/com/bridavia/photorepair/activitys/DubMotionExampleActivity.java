/*
 * Plays a sample clip for the animated old-photo dubbing feature and links to the base class's
 * permission-checked photo step with code 6. The clip is chosen from the "example" extra. Its URL
 * is set only after the first layout, when the player's width is known. Pausing and resuming the
 * activity pause and resume the player.
 */
package com.bridavia.photorepair.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.views.EasyVideoPlay;

/**
 *  动态老照片配音
 */
public class DubMotionExampleActivity extends BaseExampleActivity implements View.OnClickListener {

    private static final String TAG = DubMotionExampleActivity.class.getSimpleName();

    private EasyVideoPlay mEasyVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubmotion_example);
        // A missing extra reads as 0, which selects motion_example3; every other value selects
        // motion_example2.
        int example = getIntent().getIntExtra("example",0);

        findViewById(R.id.example_btn_next).setOnClickListener(this);
        findViewById(R.id.top_back).setOnClickListener(this);
        ((AppCompatTextView)findViewById(R.id.top_title)).setText("动态老照片配音");

        mEasyVideoView = findViewById(R.id.dub_videoview);
        mEasyVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the URL is set only once. The android.resource
                // URL names this package and the raw resource id.
                mEasyVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(example == 0)
                    mEasyVideoView.setVideoUrl("android.resource://com.bridavia.photorepair/" + R.raw.motion_example3,mEasyVideoView.getWidth());
                else
                    mEasyVideoView.setVideoUrl("android.resource://com.bridavia.photorepair/" + R.raw.motion_example2,mEasyVideoView.getWidth());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // setPause(true) here and setPause(false) in onResume tie the player to the activity's
        // visible period.
        mEasyVideoView.setPause(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEasyVideoView.setPause(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.example_btn_next:
                BaseExampleActivityPermissionsDispatcher.toPhotoWithPermissionCheck(DubMotionExampleActivity.this,6);
                break;
            case R.id.top_back:
                onBackPressed();
                break;
        }
    }
}
