/*
 * A VideoView that every constructor makes unable to take focus, in both normal and touch mode, so
 * it stays out of focus handling.
 */
package com.bridavia.photorepair.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import androidx.annotation.RequiresApi;

public class NoFocusableVideoView extends VideoView {
    public NoFocusableVideoView(Context context) {
        super(context);
        initView();
    }

    public NoFocusableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoFocusableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NoFocusableVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    /**
     * Called after the superclass constructor; clearFocus gives up focus in case the view already
     * holds it.
     */
    private void initView(){
        setFocusable(false);
        setFocusableInTouchMode(false);
        clearFocus();
    }

}
