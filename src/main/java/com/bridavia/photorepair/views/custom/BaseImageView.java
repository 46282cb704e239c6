/*
 * Clips an ImageView's drawing to a rounded rectangle with per-corner radii, or to a circle, and
 * can stroke a border along the same shape. shapePath builds the outline into one reused Path for
 * the clip and again, inset by half the border width, for the stroke. The shape, radii and border
 * values are protected fields read at draw time. roundRadius is not read by the code shown.
 */
package com.bridavia.photorepair.views.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 按形状裁剪的 ImageView：mShape 1 为矩形（四个角各自的圆角），2 为圆形。
 * onlyDrawBorder 时图片不裁剪，只画边框；borderWidth 为 0 时不画边框。
 */
public class BaseImageView extends AppCompatImageView {

    private static final int SHAPE_RECTANGLE = 1;
    private static final int SHAPE_CIRCLE = 2;

    protected int mShape = SHAPE_RECTANGLE;
    protected int borderColor;
    protected int borderWidth;
    protected int roundRadius;
    protected int leftTopRadius;
    protected int rightTopRadius;
    protected int rightBottomRadius;
    protected int leftBottomRadius;
    protected boolean onlyDrawBorder;

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both calls in one draw reuse mPath; the clip has already been applied before the border call
     * rebuilds it.
     */
    private Path shapePath(float inset) {
        mPath.rewind();
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (mShape == SHAPE_CIRCLE) {
            mPath.addCircle(mRect.centerX(), mRect.centerY(), Math.min(mRect.width(), mRect.height()) / 2, Path.Direction.CW);
        } else {
            // addRoundRect takes x and y radii per corner in clockwise order from top-left, so
            // each radius is repeated to make circular corners.
            mPath.addRoundRect(mRect, new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                    rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius}, Path.Direction.CW);
        }
        return mPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (onlyDrawBorder) {
            super.onDraw(canvas);
        } else {
            // Restoring to the saved count keeps the clip from affecting the border or anything
            // drawn later.
            int save = canvas.save();
            canvas.clipPath(shapePath(0));
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        }
        if (borderWidth > 0) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(borderWidth);
            mBorderPaint.setColor(borderColor);
            // A 4px border is drawn on a path inset by 2px, so the whole stroke stays inside the
            // view bounds.
            canvas.drawPath(shapePath(borderWidth / 2f), mBorderPaint);
        }
    }
}
