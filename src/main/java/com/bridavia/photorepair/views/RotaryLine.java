/*
 * Draws a loading indicator: a faint full ring with a white quarter arc on top. The arc's start
 * angle comes from mAngle, which a repeating ValueAnimator sweeps from 0 to 360 once per second,
 * redrawing on each update. The animator runs only between startAnimate and stopAnimate or
 * detachment.
 */
package com.bridavia.photorepair.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载指示：一段弧线沿淡色圆环不停旋转。startAnimate 开始，stopAnimate 停止。
 */
public class RotaryLine extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * The current rotation in degrees, written by the animator and read in onDraw.
     */
    private float mAngle;
    private ValueAnimator mAnimator;

    public RotaryLine(Context context) {
        this(context, null);
    }

    public RotaryLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotaryLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float width = 3 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(width);
        mTrackPaint.setColor(0x4DFFFFFF);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(width);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setColor(Color.WHITE);
    }

    public void startAnimate() {
        // Cancels any running animator first so repeated calls never leave two animators driving
        // the view.
        stopAnimate();
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(1000);
        // With infinite repeats and a linear interpolator, the arc turns at a steady one
        // revolution per second.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopAnimate() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator when the view leaves the window so it does not keep
        // invalidating a detached view.
        stopAnimate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the stroke lies fully inside the square, e.g. a
        // 3px stroke gives a 1.5px inset.
        float half = mLinePaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(mOval, mTrackPaint);
        // Canvas angles start at 3 o'clock, so at mAngle 0 the 90-degree arc runs from 12 o'clock
        // to 3 o'clock.
        canvas.drawArc(mOval, mAngle - 90, 90, false, mLinePaint);
    }
}
