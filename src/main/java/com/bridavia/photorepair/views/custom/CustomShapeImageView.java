/*
 * Reads the shape, border and corner-radius attributes from XML into the shape image view's
 * inherited fields. Each corner radius falls back to the shared round radius unless that corner is
 * set on its own.
 */
package com.bridavia.photorepair.views.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bridavia.photorepair.R;

public class CustomShapeImageView extends BaseImageView {

    /**
     * This constructor skips sharedConstructor, so the fields keep whatever values BaseImageView
     * gives them.
     */
    public CustomShapeImageView(Context context) {
        super(context);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        sharedConstructor(context, attrs);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        sharedConstructor(context, attrs);
    }

    private void sharedConstructor(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView);
        // The shape defaults to 1.
        mShape = a.getInt(R.styleable.CustomShapeImageView_shape, 1);
        // When the attributes are absent, the border color and width both default to 0.
        borderColor = a.getColor(R.styleable.CustomShapeImageView_borderColor, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_borderWidth, 0);
        roundRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_roundRadius, 0);
        // -1 marks an unset corner; for example, with roundRadius 8px and no leftTopRadius the
        // corner becomes 8px, while an explicit leftTopRadius of 0 stays 0.
        leftTopRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_leftTopRadius, -1);
        leftTopRadius = leftTopRadius == -1 ? roundRadius : leftTopRadius;
        rightTopRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_rightTopRadius, -1);
        rightTopRadius = rightTopRadius == -1 ? roundRadius : rightTopRadius;
        rightBottomRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_rightBottomRadius, -1);
        rightBottomRadius = rightBottomRadius == -1 ? roundRadius : rightBottomRadius;
        leftBottomRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_leftBottomRadius, -1);
        leftBottomRadius = leftBottomRadius == -1 ? roundRadius : leftBottomRadius;
        onlyDrawBorder = a.getBoolean(R.styleable.CustomShapeImageView_onlyDrawBorder, false);
        // The TypedArray must be recycled after its last read so the framework can reuse it.
        a.recycle();
    }
}
