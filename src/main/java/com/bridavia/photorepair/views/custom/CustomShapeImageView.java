package com.bridavia.photorepair.views.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bridavia.photorepair.R;

public class CustomShapeImageView extends BaseImageView {

    /**
     * No attributes are read here, so every field keeps the BaseImageView default.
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
        // Attributes are read by raw index, so each number must match its position in
        // R.styleable.CustomShapeImageView. The shape defaults to 1.
        mShape = a.getInt(8, 1);
        borderColor = a.getColor(0, 0);
        borderWidth = a.getDimensionPixelSize(1, 0);
        roundRadius = a.getDimensionPixelSize(7, 0);
        // -1 means unset, so the corner falls back to roundRadius. An explicit 0 keeps that corner
        // square.
        leftTopRadius = a.getDimensionPixelSize(3, -1);
        leftTopRadius = leftTopRadius == -1 ? roundRadius : leftTopRadius;
        rightTopRadius = a.getDimensionPixelSize(6, -1);
        rightTopRadius = rightTopRadius == -1 ? roundRadius : rightTopRadius;
        rightBottomRadius = a.getDimensionPixelSize(5, -1);
        rightBottomRadius = rightBottomRadius == -1 ? roundRadius : rightBottomRadius;
        leftBottomRadius = a.getDimensionPixelSize(2, -1);
        leftBottomRadius = leftBottomRadius == -1 ? roundRadius : leftBottomRadius;
        onlyDrawBorder = a.getBoolean(4, false);
        a.recycle();
    }
}
