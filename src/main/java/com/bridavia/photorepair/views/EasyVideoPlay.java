/*
 * Plays one video inside an inflated layout that has a loading overlay, a pause icon and a seek
 * bar. setVideoUrl resizes the view to the video's proportions and hands the source to the
 * VideoView. Once the video is prepared, playback starts and progressUpdater begins copying the
 * position to the seek bar, while the first rendered frame hides the loading overlay. The isPause
 * flag is shared by the click toggle, setPause, completion and the seek bar, and it decides
 * whether a drag pauses and then resumes playback.
 */
package com.bridavia.photorepair.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.utils.VideoUtils;

public class EasyVideoPlay extends ConstraintLayout implements View.OnClickListener {

    private static final String TAG = "EasyVideoPlay";

    private VideoView mVideoView;
    private AppCompatImageView mPauseImageView;
    private AppCompatSeekBar mProgressBar;
    private ConstraintLayout mLoadingCl;
    private RotaryLine mLoadingView;
    private ConstraintLayout mVideoviewCl;

    private OnClickListener mOnClickListener;
    /**
     * True while playback is stopped by the user or by reaching the end; it starts false and is
     * set back to false when rendering starts.
     */
    private boolean isPause = false;

    /**
     * Copies the playback position to the seek bar every 16 ms and reposts itself until
     * removeCallbacks(progressUpdater). Every start path removes it before posting, so only one loop runs.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            mProgressBar.setProgress(mVideoView.getCurrentPosition());
            EasyVideoPlay.this.postDelayed(this, 16);
        }
    };


    public EasyVideoPlay(@NonNull Context context) {
        this(context, null);
    }

    public EasyVideoPlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyVideoPlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initview(context);
    }

    public void setVideoUrl(String s) {
        float scale = VideoUtils.getScale(Uri.parse(s));
        //动态设置自身的view的长宽比例
        int h = (int) (getWidth() / scale);
        setViewLayoutParams(getWidth(), h);

        mVideoView.setVideoURI(Uri.parse(s));
    }

    public void setVideoUrl(String s, int w) {
        float scale = VideoUtils.getScale(Uri.parse(s));
        //动态设置自身的view的长宽比例
        int h = (int) (w / scale);
        // Works like the one-argument form but uses a width given by the caller, so it does not
        // depend on this view's current width.
        setViewLayoutParams(w, h);
        mVideoView.setVideoURI(Uri.parse(s));
    }

    public void setVideoUrl(String s, int w, boolean isPath) {
        // Treats the string as a file path, both for the scale lookup and for setVideoPath,
        // instead of parsing it as a URI.
        float scale = VideoUtils.getScale(s);
        //动态设置自身的view的长宽比例
        int h = (int) (w / scale);
        setViewLayoutParams(w, h);
        mVideoView.setVideoPath(s);
    }

    public void setViewLayoutParams(int width, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // setLayoutParams requests a new layout, so it is called only when the width or height
        // actually changes.
        if (layoutParams.height != height || layoutParams.width != width) {
            layoutParams.width = width;
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        }
    }


    private void initview(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_easy_videoplay, this);
        mVideoviewCl = findViewById(R.id.videoview_cl);
        // Clips the video container's children to its outline, which by default comes from its
        // background.
        mVideoviewCl.setClipToOutline(true);
        mProgressBar = findViewById(R.id.easy_progressbar);
        mVideoView = findViewById(R.id.easy_videoview);
        mVideoView.setOnClickListener(this);
        mPauseImageView = findViewById(R.id.easy_pause);
        mPauseImageView.setOnClickListener(this);
        mLoadingCl = findViewById(R.id.video_loading_cl);
        // The loading overlay is visible and animating from construction until the first frame
        // renders.
        mLoadingCl.setVisibility(View.VISIBLE);
        mLoadingView = findViewById(R.id.video_loading_view);
        mLoadingView.startAnimate();

        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The overlay is hidden 50 ms after rendering starts rather than at once;
                    // returning true reports the info event as handled.
                    mVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.stopAnimate();
                            mLoadingCl.setVisibility(View.GONE);
                            isPause = false;
                            mPauseImageView.setVisibility(View.GONE);
                        }
                    }, 50);
                    return true;
                }
                return false;
            }
        });
        mVideoView.setOnPreparedListener(mp -> {
            // The seek bar's range is the duration in milliseconds, so its progress values are
            // playback positions.
            mProgressBar.setMax(mVideoView.getDuration());
            mVideoView.start();
            //开始刷新进度
            EasyVideoPlay.this.post(progressUpdater);
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion stops the progress loop and rewinds to the start, leaving the view
                // paused so the next tap plays from the beginning.
                removeCallbacks(progressUpdater);
                mPauseImageView.setVisibility(View.VISIBLE);
                mVideoView.seekTo(0);
                isPause = true;
            }
        });


        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // setProgress from progressUpdater also triggers onProgressChanged. Only the user's own changes
            // while dragging seek, otherwise every tick would seek to the lagging position.
            boolean isTouch = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isTouch || !fromUser) {
                    return;
                }
                mVideoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouch = true;
                // A drag pauses playback only if it was playing, and isPause is left unchanged so
                // the stop handler can restore the earlier state.
                if (!isPause) {
                    mVideoView.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouch = false;
                if (!isPause) {
                    mVideoView.start();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The pause icon and the video surface both toggle playback, and the outside listener
        // hears about the click before the state changes.
        switch (v.getId()) {
            case R.id.easy_pause:
            case R.id.easy_videoview:
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
                if (isPause) {
                    mVideoView.start();
                    mPauseImageView.setVisibility(View.GONE);
                    removeCallbacks(progressUpdater);
                    EasyVideoPlay.this.post(progressUpdater);
                } else {
                    mVideoView.pause();
                    mPauseImageView.setVisibility(View.VISIBLE);
                    removeCallbacks(progressUpdater);
                }

                // Flipped after the branch, so the branch above acted on the state from before the
                // click.
                isPause = !isPause;
                break;
        }
    }


    /**
     * Sets the state directly instead of toggling, so a second call with the same value has the
     * same effect as the first; unlike a click, it does not notify the click listener.
     */
    public void setPause(boolean pause) {
        if (pause) {
            mVideoView.pause();
            mPauseImageView.setVisibility(View.VISIBLE);
            removeCallbacks(progressUpdater);
            isPause = true;
        } else {
            mVideoView.start();
            mPauseImageView.setVisibility(View.GONE);
            removeCallbacks(progressUpdater);
            EasyVideoPlay.this.post(progressUpdater);
            isPause = false;
        }
    }

    //设置点击监听
    public void setLeftOnClickListener(@Nullable OnClickListener onClickListener) {
        // Replaces any earlier listener; null is allowed because onClick checks for it before
        // calling.
        mOnClickListener = onClickListener;
    }
}
