/*
 * Shows a bitmap scaled to fit and centred in the view, with a crop frame the user can drag or
 * resize by its edges and corners. The frame is kept in bitmap pixels in mFrame, and mScale plus
 * mImageRect map it to view pixels (mViewFrame) whenever it is drawn or hit-tested. On a touch
 * down, hitTest picks a mode; moves then either offset or resize mFrame, always clamped to the
 * bitmap. clip copies the framed pixels into a new bitmap.
 */
package com.bridavia.photorepair.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪控件：位图居中显示，上面有一个可拖动、可拉伸（拖边或角）的裁剪框，clip() 返回框内的部分。
 * 裁剪框按位图坐标保存，所以未布局时 clip() 也返回整张图。
 */
public class CropBitmapView extends View {

    /**
     * These are bit flags, so a corner is two of them combined, e.g. LEFT|TOP = 3; MOVE is never
     * combined with the others.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap mBitmap;
    // 裁剪框（位图坐标）
    private final RectF mFrame = new RectF();
    // 位图在控件中的显示区域
    private final RectF mImageRect = new RectF();
    /**
     * The crop frame in view coordinates, recomputed from mFrame before each draw and hit test.
     */
    private final RectF mViewFrame = new RectF();
    /**
     * View pixels per bitmap pixel; it is 0 while there is no bitmap or no size, which disables
     * drawing and touch.
     */
    private float mScale;
    private int mTouchMode;
    private float mLastX, mLastY;
    /**
     * 24dp: how close a touch must be to an edge to grab it, and also the maximum length of the
     * corner marks.
     */
    private final float mTouchSlop;
    /**
     * 48dp: the smallest frame side in view pixels; resize converts it to bitmap pixels.
     */
    private final float mMinFrame;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropBitmapView(Context context) {
        this(context, null);
    }

    public CropBitmapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropBitmapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = 24 * density;
        mMinFrame = 48 * density;
        mShadePaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(5 * density);
    }

    public void setBitMap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            // A new bitmap starts with the frame covering the whole image.
            mFrame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        updateImageRect();
        invalidate();
    }

    /**
     * 返回裁剪框内的部分，总是一张新的位图（原图回收后仍可用）。
     */
    public Bitmap clip() {
        if (mBitmap == null) {
            return null;
        }
        Rect r = new Rect();
        mFrame.round(r);
        // If the rounded frame lies outside the bitmap or has zero size, the whole bitmap is
        // returned instead.
        if (!r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || r.isEmpty()) {
            r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        Bitmap out = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        // Drawing into a new ARGB_8888 bitmap makes the result independent of mBitmap.
        new Canvas(out).drawBitmap(mBitmap, r, new Rect(0, 0, r.width(), r.height()), mBitmapPaint);
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit scale depends on the view size, so it is recomputed on every size change.
        updateImageRect();
    }

    private void updateImageRect() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            mScale = 0;
            return;
        }
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // A 2000x1000 bitmap in a 1080x1920 view gives scale min(0.54, 1.92) = 0.54, shown as
        // 1080x540 with top = (1920 - 540) / 2 = 690.
        mScale = Math.min(getWidth() / (float) bw, getHeight() / (float) bh);
        float left = (getWidth() - bw * mScale) / 2;
        float top = (getHeight() - bh * mScale) / 2;
        mImageRect.set(left, top, left + bw * mScale, top + bh * mScale);
    }

    private void updateViewFrame() {
        mViewFrame.set(mImageRect.left + mFrame.left * mScale, mImageRect.top + mFrame.top * mScale,
                mImageRect.left + mFrame.right * mScale, mImageRect.top + mFrame.bottom * mScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mScale <= 0) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
        // Recomputed at draw time so that frame changes from touch events are reflected.
        updateViewFrame();
        RectF f = mViewFrame;
        // 框外变暗
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, f.top, mShadePaint);
        canvas.drawRect(mImageRect.left, f.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
        canvas.drawRect(mImageRect.left, f.top, f.left, f.bottom, mShadePaint);
        canvas.drawRect(f.right, f.top, mImageRect.right, f.bottom, mShadePaint);
        canvas.drawRect(f, mFramePaint);
        // Corner marks are up to one touch slop long but no more than half the shorter frame side,
        // so they never overlap on a small frame.
        float c = Math.min(mTouchSlop, Math.min(f.width(), f.height()) / 2);
        // Each group of four values is a corner x, corner y, and the x and y directions in which
        // its two marks extend inward.
        float[] corners = {f.left, f.top, 1, 1, f.right, f.top, -1, 1, f.left, f.bottom, 1, -1, f.right, f.bottom, -1, -1};
        for (int i = 0; i < corners.length; i += 4) {
            canvas.drawLine(corners[i], corners[i + 1], corners[i] + c * corners[i + 2], corners[i + 1], mCornerPaint);
            canvas.drawLine(corners[i], corners[i + 1], corners[i], corners[i + 1] + c * corners[i + 3], mCornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mScale <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = hitTest(x, y);
                mLastX = x;
                mLastY = y;
                if (mTouchMode != 0) {
                    // Stops a scrolling parent from taking the gesture once the frame has been
                    // grabbed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch away from the frame returns false, so the rest of the gesture goes to
                // other views.
                return mTouchMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == MOVE) {
                    // The move is converted to bitmap pixels and clamped so the frame stays inside
                    // the bitmap; with left = 10, a drag of -30 bitmap pixels moves it only -10.
                    float dx = clamp((x - mLastX) / mScale, -mFrame.left, mBitmap.getWidth() - mFrame.right);
                    float dy = clamp((y - mLastY) / mScale, -mFrame.top, mBitmap.getHeight() - mFrame.bottom);
                    mFrame.offset(dx, dy);
                } else if (mTouchMode != 0) {
                    // The finger position is converted to bitmap coordinates; resize then moves
                    // only the edges named in mTouchMode.
                    resize((x - mImageRect.left) / mScale, (y - mImageRect.top) / mScale);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = 0;
                return true;
        }
        return true;
    }

    /**
     * 按下点靠近框的边/角时拉伸对应的边，在框内时整体移动，其他位置不处理。
     */
    private int hitTest(float x, float y) {
        updateViewFrame();
        RectF f = mViewFrame;
        // Touches more than one slop outside the frame on any side do nothing.
        if (x < f.left - mTouchSlop || x > f.right + mTouchSlop || y < f.top - mTouchSlop || y > f.bottom + mTouchSlop) {
            return 0;
        }
        int mode = 0;
        // Left is tested before right, so on a frame narrower than two slops, a touch near both
        // edges grabs the left one.
        if (Math.abs(x - f.left) < mTouchSlop) {
            mode |= LEFT;
        } else if (Math.abs(x - f.right) < mTouchSlop) {
            mode |= RIGHT;
        }
        if (Math.abs(y - f.top) < mTouchSlop) {
            mode |= TOP;
        } else if (Math.abs(y - f.bottom) < mTouchSlop) {
            mode |= BOTTOM;
        }
        // Moving the whole frame needs a touch inside it and clear of every edge.
        if (mode == 0 && f.contains(x, y)) {
            mode = MOVE;
        }
        return mode;
    }

    private void resize(float bx, float by) {
        // The minimum size is capped at the bitmap size, so the clamps below still work when the
        // bitmap is smaller than 48dp on screen.
        float minW = Math.min(mMinFrame / mScale, mBitmap.getWidth());
        float minH = Math.min(mMinFrame / mScale, mBitmap.getHeight());
        if ((mTouchMode & LEFT) != 0) {
            // Each edge is clamped against the opposite edge's current position, so the frame can
            // never invert or shrink below the minimum.
            mFrame.left = clamp(bx, 0, mFrame.right - minW);
        }
        if ((mTouchMode & RIGHT) != 0) {
            mFrame.right = clamp(bx, mFrame.left + minW, mBitmap.getWidth());
        }
        if ((mTouchMode & TOP) != 0) {
            mFrame.top = clamp(by, 0, mFrame.bottom - minH);
        }
        if ((mTouchMode & BOTTOM) != 0) {
            mFrame.bottom = clamp(by, mFrame.top + minH, mBitmap.getHeight());
        }
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
