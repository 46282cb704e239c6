/*
 * Shows a before-and-after comparison of two bitmaps split by a draggable line. The old bitmap
 * fills the part before the split and the new bitmap fills the rest. Each frame is composited into
 * an offscreen bitmap that onLayout sizes, then copied onto the view's canvas, so both bitmaps and
 * a layout pass are needed before anything appears. splitRatio is the shared state: touch drags,
 * startAnim and setBitmap write it, and onDraw reads it to place the clip path, the divider, its
 * button and the cropped labels. onMeasure makes the height follow the old bitmap's aspect ratio.
 */
package com.bridavia.photorepair.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.utils.BitmapUtils;

/**
 *  一张图分割为两部分 左边展示 原图  右边展示 结果图
 */
public class BeforeAfterBitmapView extends View {
    /**
     * Divider line path, rebuilt on every draw at the split position.
     */
    private Path splitLinePath;
    //分割线画笔
    private Paint splitLinePaint;
    //分割线颜色
    private int splitLineColor = Color.WHITE;
    //背景区域路径
    private Path mImageSplitPath;

    /**
     * View size in pixels, taken in onLayout.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Length along the split axis and across it. For horizontal splitting these are the width and
     * the height; otherwise they are swapped.
     */
    private int mSplitAreaWidth;
    private int mSplitAreaHeight;

    /**
     * Result image, shown after the split.
     */
    private Bitmap newBitmap;
    /**
     * Source image, shown before the split; its aspect ratio also sets the measured height.
     */
    private Bitmap oldBitmap;


    //是否是横向分割
    private boolean isHorizontal = true;
    /**
     * Half-extent of the touch box around the button along the split axis, replaced by the
     * button's width in init; the next field is the same across the axis.
     */
    private int mSplitClickWidth = 10;
    private int mSplitClickHeight = 10;
    //分割线按钮图标
    private Bitmap splitBtnBitmap;
    //分割线按钮画笔
    private Paint mSplitBtnPaint;

    /**
     * These two paints composite over the filled split path in this order. SRC_IN keeps the old
     * image only where the path was painted. DST_ATOP then keeps those pixels and fills the
     * transparent rest with the new image.
     */
    private Paint mOldBitmapPaint;
    private Paint mNewBitmapPaint;

    /**
     * Offscreen target for every draw step, recreated in each layout pass at the view's size.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;

    /**
     * These matrices scale each source to the view size, and are reset to identity when the sizes
     * already match.
     */
    private Matrix mOldMatrix = new Matrix();
    private Matrix mNewMatrix = new Matrix();

    private Paint mImageSplitPaint;
    /**
     * Split position as a fraction of mSplitAreaWidth; touch clamps it to 0..1, and 0.5 centers
     * it.
     */
    private float splitRatio = 0.5f;
    /**
     * True from an ACTION_DOWN on the button until ACTION_UP or ACTION_CANCEL; only then do moves
     * drag the split.
     */
    private boolean isMoveStage = false;

    /**
     * Whether the labels are drawn, and which label pair to load.
     */
    private boolean isBeforeAfterImg = true;
    private int beforeAfterImgType = 1;
    private Paint mTextBitmapPaint;

    private Rect mBespreadRect;
    /**
     * Destination and source rects of the two labels; onDraw edits their edges each frame to crop
     * the labels at the split.
     */
    private Rect mBRect;
    private Rect mARect;
    private Rect mBSrcRect;
    private Rect mASrcRect;
    /**
     * Label images, decoded lazily in onDraw.
     */
    private Bitmap mATextBitmap;
    private Bitmap mBTextBitmap;


    /**
     * When true, touches keep the grandparent view from intercepting; see onTouchEvent.
     */
    private boolean isInScrollView = true;

    public BeforeAfterBitmapView(Context context) {
        this(context, null);
    }

    public BeforeAfterBitmapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeforeAfterBitmapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setBeforeAfterImgType(int imgType) {
        this.beforeAfterImgType = imgType;
        // The labels and their rects are made again for the new type on the next draw.
        mBTextBitmap = null;
        mBRect = mARect = null;
    }

    public void setBitmap(Bitmap oldBitmap, Bitmap newBitmap) {
        // Both bitmaps are needed; if either is null, nothing changes. The split goes back to the
        // center.
        if (oldBitmap != null && newBitmap != null) {
            this.oldBitmap = oldBitmap;
            this.newBitmap = newBitmap;
            splitRatio = 0.5f;
            postInvalidate();
        }
    }

    public void setOldBitmap(Bitmap oldBitmap) {
        if (oldBitmap != null) {
            // Unlike setBitmap, this keeps the current split position.
            this.oldBitmap = oldBitmap;
            postInvalidate();
        }
    }

    public void setNewBitmap(Bitmap newBitmap) {
        if (newBitmap != null) {
            // No invalidate here, so the new image shows at the next draw triggered elsewhere.
            this.newBitmap = newBitmap;
        }
    }

    /**
     * @param toShow        是否显示before after图
     * @param beforeAfterImgType 显示图片类型 1 默认 2 色彩 4 放大 5 降噪
     */
    public void setBeforeAfterImg(boolean toShow, int beforeAfterImgType) {
        setBeforeAfterImgType(beforeAfterImgType);
        isBeforeAfterImg = toShow;
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The button recycled at the last detach is loaded again.
        if (splitBtnBitmap == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.def_split);
            splitBtnBitmap = isHorizontal ? bitmap : BitmapUtils.rotateBitmap(bitmap, 90);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the button's pixels while the view is off screen.
        if (splitBtnBitmap != null) {
            splitBtnBitmap.recycle();
            splitBtnBitmap = null;
        }
    }

    /**
     * Runs once from the constructor. It loads the button image, whose size sets the touch box,
     * and builds the paints.
     */
    private void init(Context context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.def_split);
        if (isHorizontal) {
            splitBtnBitmap = bitmap;
        } else {
            splitBtnBitmap = BitmapUtils.rotateBitmap(bitmap, 90);
        }
        mSplitClickWidth = splitBtnBitmap.getWidth();
        mSplitClickHeight = splitBtnBitmap.getHeight();

        splitLinePaint = new Paint();
        splitLinePaint.setColor(splitLineColor);
        splitLinePaint.setStyle(Paint.Style.STROKE);
        splitLinePaint.setStrokeWidth(2f);

        mSplitBtnPaint = new Paint();
        mSplitBtnPaint.setColor(Color.WHITE);
        mSplitBtnPaint.setStyle(Paint.Style.FILL);

        mImageSplitPaint = new Paint();
        mImageSplitPaint.setColor(Color.parseColor("#E3DBCD"));
        mImageSplitPaint.setStyle(Paint.Style.FILL);


        mOldBitmapPaint = new Paint();
        mOldBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mNewBitmapPaint = new Paint();
        mNewBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));


        mTextBitmapPaint = new Paint();
        mTextBitmapPaint.setColor(Color.WHITE);
        mTextBitmapPaint.setStyle(Paint.Style.FILL);


        splitLinePath = new Path();
        mImageSplitPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height is replaced only when there is an old bitmap. The width stays as
        // given and the height keeps the image's aspect. For a 2000 x 1500 image and a width of
        // 1080, h = 1080 * 1500 / 2000 = 810, with integer division rounding down.
        if (oldBitmap != null) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = w * oldBitmap.getHeight() / oldBitmap.getWidth();
            Log.i("onMeasure", "w " + w + "  h " + h);
            setMeasuredDimension(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = right - left;
        mHeight = bottom - top;

        mBespreadRect = new Rect(0, 0, mWidth, mHeight);

        mSplitAreaWidth = isHorizontal ? mWidth : mHeight;
        mSplitAreaHeight = isHorizontal ? mHeight : mWidth;

        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        // Smooths edges and filters scaled bitmaps drawn on the offscreen canvas.
        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
    }

    public void startAnim() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setDuration(2000)
                .setRepeatCount(0);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) valueAnimator.getAnimatedValue();
                // The animated value runs from 0 to 1 over two seconds. Up to 0.5, the split moves
                // from 0.5 to 1. After that, 1.7 - 1.4v brings it back from 1 at v = 0.5 to 0.3 at
                // v = 1; for example, v = 0.75 gives 0.65. It ends at 0.3, not at the center.
                if (value <= 0.5f) {
                    splitRatio = 0.5f + value;
                } else {
                    splitRatio = (1.7f - value * 1.4f);
                }
                postInvalidate();
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isBeforeAfterImg) {
            // The label bitmaps and the rects below are built on the first draw, and again after
            // beforeAfterImgType is set.
            if (mBTextBitmap == null || mATextBitmap == null) {
                // Types 1 and 8 share the default labels; 2, 4 and 5 each have their own pair.
                if (beforeAfterImgType == 1 || beforeAfterImgType == 8) {
                    mBTextBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.before_view);
                    mATextBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.after_view);
                } else if (beforeAfterImgType == 2) {
                    mBTextBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.before_color_view);
                    mATextBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.after_color_view);
                } else if (beforeAfterImgType == 4) {
                    mBTextBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.before_big_view);
                    mATextBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.after_big_view);
                }else if (beforeAfterImgType == 5) {
                    mBTextBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.before_denoising_view);
                    mATextBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.after_denoising_view);
                }
            }
            // Both labels sit 30 px below the top. The before label is flush with the left edge
            // and the after label flush with the far end of the split axis.
            if (mBRect == null) {
                mBRect = new Rect(0, 30, mATextBitmap.getWidth(), mATextBitmap.getHeight() + 30);
                mBSrcRect = new Rect(0, 0, mATextBitmap.getWidth(), mATextBitmap.getHeight());
            }
            if (mARect == null) {
                mARect = new Rect(mSplitAreaWidth - mATextBitmap.getWidth(), 30, mSplitAreaWidth, mBTextBitmap.getHeight() + 30);
                mASrcRect = new Rect(0, 0, mATextBitmap.getWidth(), mATextBitmap.getHeight());
            }
        }

        splitLinePath.rewind();
        mImageSplitPath.rewind();

        // Clears the last frame's composite, since the steps below only draw over it.
        mBitmap.eraseColor(Color.TRANSPARENT);
        // With either image missing, the method returns before drawing anything to the view.
        if (oldBitmap == null || newBitmap == null) {
            return;
        }

        // The scale matrices stretch each image to the full view. For example, a 2000 px wide
        // image in a 1000 px view gets 0.5. Images of the view's size are drawn unscaled.
        if (mWidth != oldBitmap.getWidth() || mWidth != newBitmap.getWidth()
                || mHeight != oldBitmap.getHeight() || mHeight != newBitmap.getHeight()) {
            mOldMatrix.setScale(mWidth / (float) oldBitmap.getWidth(), mHeight / (float) oldBitmap.getHeight());
            mNewMatrix.setScale(mWidth / (float) newBitmap.getWidth(), mHeight / (float) newBitmap.getHeight());
        } else {
            mOldMatrix.reset();
            mNewMatrix.reset();
        }

        if (isHorizontal) {
            // The region before the split is filled first; the SRC_IN draw of the old image is cut
            // to it.
            mImageSplitPath.moveTo(0, 0);
            mImageSplitPath.lineTo(mSplitAreaWidth * splitRatio, 0);
            mImageSplitPath.lineTo(mSplitAreaWidth * splitRatio, mSplitAreaHeight);
            mImageSplitPath.lineTo(0, mSplitAreaHeight);
            mImageSplitPath.close();

            mCanvas.drawPath(mImageSplitPath, mImageSplitPaint);
            // Type 4 draws the old image into a centered rect spanning 20% to 80% of each side
            // instead of scaling it to the view, e.g. (200, 160, 800, 640) in a 1000 x 800 view.
            if (beforeAfterImgType == 4) {
                mCanvas.drawBitmap(oldBitmap, new Rect(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight()), new Rect((int) (mWidth * 0.2), (int) (mHeight * 0.2), (int) (mWidth * 0.8), (int) (mHeight * 0.8)), mOldBitmapPaint);
            } else {
                mCanvas.drawBitmap(oldBitmap, mOldMatrix, mOldBitmapPaint);
            }
            mCanvas.drawBitmap(newBitmap, mNewMatrix, mNewBitmapPaint);


            if (isBeforeAfterImg) {
                int boundX = (int) (mSplitAreaWidth * splitRatio);
                // The before label is cropped at the split, not scaled, because its source and
                // destination right edges move together. With a 200 px label and the split at 120,
                // only its left 120 px show.
                mBSrcRect.right = Math.min(boundX, mBTextBitmap.getWidth());
                mBRect.right = Math.min(boundX, mBTextBitmap.getWidth());
                mCanvas.drawBitmap(mBTextBitmap, mBSrcRect, mBRect, mTextBitmapPaint);

                // The after label shows only the part right of the split. With a 1000 px area, a
                // 200 px label and the split at 900, the source starts at 200 - 100 = 100 and the
                // destination at 900, so only its right 100 px show. With the split at or left of
                // 800, the label is whole.
                mASrcRect.left = boundX > (mSplitAreaWidth - mATextBitmap.getWidth()) ? mATextBitmap.getWidth() - (mSplitAreaWidth - boundX) : 0;
                mARect.left = Math.max(boundX, mSplitAreaWidth - mATextBitmap.getWidth());
                mCanvas.drawBitmap(mATextBitmap, mASrcRect, mARect, mTextBitmapPaint);
            }

            splitLinePath.moveTo(mSplitAreaWidth * splitRatio, 0);
            splitLinePath.lineTo(mSplitAreaWidth * splitRatio, mSplitAreaHeight);
            mCanvas.drawPath(splitLinePath, splitLinePaint);
            // The button is centered on the split line and vertically centered in the view.
            mCanvas.drawBitmap(splitBtnBitmap, mSplitAreaWidth * splitRatio - splitBtnBitmap.getWidth() / 2, (mHeight - splitBtnBitmap.getHeight()) / 2, mSplitBtnPaint);
        } else {
            // Vertical mode swaps the axes, so the split is measured along y and the divider runs
            // across the width.
            mImageSplitPath.moveTo(0, 0);
            mImageSplitPath.lineTo(mSplitAreaHeight, 0);
            mImageSplitPath.lineTo(mSplitAreaHeight, mSplitAreaWidth * splitRatio);
            mImageSplitPath.lineTo(0, mSplitAreaHeight);
            mImageSplitPath.close();

            mCanvas.drawPath(mImageSplitPath, mImageSplitPaint);
            mCanvas.drawBitmap(oldBitmap, mOldMatrix, mOldBitmapPaint);
            mCanvas.drawBitmap(newBitmap, mNewMatrix, mNewBitmapPaint);

            splitLinePath.moveTo(0, mSplitAreaWidth * splitRatio);
            splitLinePath.lineTo(mSplitAreaHeight, mSplitAreaWidth * splitRatio);
            mCanvas.drawPath(splitLinePath, splitLinePaint);
            mCanvas.drawBitmap(splitBtnBitmap, (mWidth - splitBtnBitmap.getWidth()) / 2, mSplitAreaHeight * splitRatio - splitBtnBitmap.getHeight() / 2, mSplitBtnPaint);
        }

        // The finished composite is copied at the origin without scaling.
        canvas.drawBitmap(mBitmap, 0, 0, null);

    }

    public void setInScrollView(boolean inScrollView) {
        isInScrollView = inScrollView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the finger is down, the grandparent is asked not to intercept, so a scrolling
        // container does not steal the drag. This is released on ACTION_UP or ACTION_CANCEL. It
        // expects the view to sit two levels below that container.
        if (isInScrollView) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                getParent().getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (isMoveStage && event.getAction() == MotionEvent.ACTION_MOVE) {

            // During a drag, the split follows the finger. With a 1000 px split axis, x = 250
            // gives 0.25, and positions past either edge clamp to 0 or 1.
            splitRatio = (isHorizontal ? event.getX() : event.getY()) / mSplitAreaWidth;
            if (splitRatio < 0) {
                splitRatio = 0;
            } else if (splitRatio > 1) {
                splitRatio = 1;
            }
            postInvalidate();
            return true;
        }

        // A drag starts only when ACTION_DOWN lands in the button's touch box, and both axis
        // checks must pass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isClickBtn(event, false)) {
                if (isClickBtn(event, true)) {
                    isMoveStage = true;
                    return true;
                }
            }
        } else if (isMoveStage && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            isMoveStage = false;
        }
        // Every event is consumed, so the view keeps receiving the gesture even when no drag
        // starts.
        return true;
    }

    /**
     * Tests one axis of the touch box around the button. With isWidth, the split-axis coordinate
     * must lie within mSplitClickWidth of the split; otherwise, the cross coordinate must lie
     * within mSplitClickHeight of the middle. With a 60 x 60 button, the split at 500 and an 800
     * px tall area, a touch is accepted for x in 440..560 and y in 340..460.
     */
    private boolean isClickBtn(MotionEvent event, boolean isWidth) {
        boolean isClick = false;
        if (isWidth) {
            float x = isHorizontal ? event.getX() : event.getY();
            float splitWidth = mSplitAreaWidth * splitRatio;
            isClick = (x >= splitWidth - mSplitClickWidth
                    && x <= splitWidth + mSplitClickWidth
            );
        } else {
            float y = isHorizontal ?  event.getY():  event.getX();
            float pointY = mSplitAreaHeight * 0.5f;
            isClick =(y >= pointY - mSplitClickHeight && y <= pointY + mSplitClickHeight);

        }
        return isClick;
    }

}
