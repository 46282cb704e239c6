/*
 * Example screen for animated old photos. After the first layout pass, EasyVideoPlay plays the
 * default clip, sized to the scroll container's width. SelectFrameView switches between three
 * other clips. Playback pauses and resumes with the activity's lifecycle. The next button opens
 * the base class's permission-checked photo picker with request code 3.
 */
package com.bridavia.photorepair.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.views.EasyVideoPlay;
import com.bridavia.photorepair.views.SelectFrameView;

public class MotionExampleActivity extends BaseExampleActivity implements View.OnClickListener {
    private static final String TAG=MotionExampleActivity.class.getSimpleName();
    private EasyVideoPlay mEasyVideoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_example);
        mEasyVideoView = findViewById(R.id.colourize_comparison_view);
        findViewById(R.id.example_btn_next).setOnClickListener(this);
        findViewById(R.id.top_back).setOnClickListener(this);

        ((SelectFrameView) findViewById(R.id.constraintLayout)).setOnClickListener((view, which) -> {
            selectExample(which);
        });
        ((AppCompatTextView) findViewById(R.id.top_title)).setText("动态老照片");
        ConstraintLayout scrollView=(ConstraintLayout) findViewById(R.id.scrollview_cl);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes this run only once. Waiting for layout means
                // getWidth returns the real width instead of 0.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mEasyVideoView.setVideoUrl("android.resource://com.bridavia.photorepair/" + R.raw.motion_example, scrollView.getWidth());
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so playback runs only while the screen is in the foreground.
        mEasyVideoView.setPause(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEasyVideoView.setPause(false);
    }

    private void selectExample(int select) {
        // 1 and 2 pick clips 1 and 2; any other value, for example 0, picks clip 3.
        String videoUrl=select==1? "android.resource://com.bridavia.photorepair/" + R.raw.motion_example1 :
                (select == 2? "android.resource://com.bridavia.photorepair/" + R.raw.motion_example2 :
                        "android.resource://com.bridavia.photorepair/" + R.raw.motion_example3);
        // This overload passes no width, unlike the first call in onCreate.
        mEasyVideoView.setVideoUrl(videoUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.example_btn_next:
                // Request code 3 identifies this screen to the shared photo picker flow.
                BaseExampleActivityPermissionsDispatcher.toPhotoWithPermissionCheck(this, 3);
                break;
            case R.id.top_back:
                onBackPressed();
                break;
            default:

                break;
        }
    }
}
