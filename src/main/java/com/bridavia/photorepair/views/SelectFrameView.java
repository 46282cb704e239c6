/*
 * Shows three selectable options inflated from a layout, each with a background frame, a marker
 * image, a label and an example image taken from XML attributes. Tapping an option first reports
 * its position, 1 to 3, to the listener set through setOnClickListener. It then restyles all three
 * options so that only the tapped one shows the selected frame, marker and label colour.
 */
package com.bridavia.photorepair.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bridavia.photorepair.R;

public class SelectFrameView extends ConstraintLayout {

    private OnClickListener onClickListener;

    /**
     * Each option uses the same index in every group: mTri1, mTvColor1, mBg1 and mExample1 all
     * belong to option 1.
     */
    private AppCompatImageView mTri1, mTri2, mTri3,mExample1,mExample2,mExample3;
    private AppCompatTextView mTvColor1, mTvColor2, mTvColor3;
    private ConstraintLayout mBg1, mBg2, mBg3;

    public SelectFrameView(Context context) {
        this(context, null);
    }

    public SelectFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Takes the nested two-argument interface, so this overloads View's setOnClickListener rather
     * than overriding it; a single listener is kept, and null is allowed because each click checks
     * for it.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_frame, this);
        mTri1 = view.findViewById(R.id.selectframe_iv1);
        mTri2 = view.findViewById(R.id.selectframe_iv2);
        mTri3 = view.findViewById(R.id.selectframe_iv3);
        mBg1 = view.findViewById(R.id.selectframe_cl1);
        mBg2 = view.findViewById(R.id.selectframe_cl2);
        mBg3 = view.findViewById(R.id.selectframe_cl3);
        // Clips each option's inner container to its outline, which by default follows the
        // background shape.
        view.findViewById(R.id.selectframe_cl11).setClipToOutline(true);
        view.findViewById(R.id.selectframe_cl22).setClipToOutline(true);
        view.findViewById(R.id.selectframe_cl33).setClipToOutline(true);
        mExample1 = view.findViewById(R.id.selectframe_img1);
        mExample2 = view.findViewById(R.id.selectframe_img2);
        mExample3 = view.findViewById(R.id.selectframe_img3);
        mTvColor1 = view.findViewById(R.id.selectframe_tv1);
        mTvColor2 = view.findViewById(R.id.selectframe_tv2);
        mTvColor3 = view.findViewById(R.id.selectframe_tv3);
        // An attribute not set yields a null drawable. recycle must come after the last read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectFrameView);
        mExample1.setImageDrawable(typedArray.getDrawable(R.styleable.SelectFrameView_example1));
        mExample2.setImageDrawable(typedArray.getDrawable(R.styleable.SelectFrameView_example2));
        mExample3.setImageDrawable(typedArray.getDrawable(R.styleable.SelectFrameView_example3));
        typedArray.recycle();

        // The listener runs before select, so during the callback the previously chosen option
        // still looks selected.
        mBg1.setOnClickListener(v -> {
            if(onClickListener!=null){
                onClickListener.onClick(v,1);
            }
            select(1);
        });

        mBg2.setOnClickListener(v -> {
            if(onClickListener!=null){
                onClickListener.onClick(v,2);
            }
            select(2);
        });

        mBg3.setOnClickListener(v -> {
            if(onClickListener!=null){
                onClickListener.onClick(v,3);
            }
            select(3);
        });

    }

    /**
     * Resets all three options to the unselected look, then applies the selected look to pos; a
     * value outside 1 to 3 leaves all three unselected. For example, select(2) shows only mTri2,
     * colours mTvColor2 with main_title and gives mBg2 the selectframe_frame background.
     */
    private void select(int pos) {
        mTri1.setVisibility(INVISIBLE);
        mTri2.setVisibility(INVISIBLE);
        mTri3.setVisibility(INVISIBLE);
        mTvColor1.setTextColor(ContextCompat.getColor(getContext(), R.color.selectframe_tvcolor_2));
        mTvColor2.setTextColor(ContextCompat.getColor(getContext(), R.color.selectframe_tvcolor_2));
        mTvColor3.setTextColor(ContextCompat.getColor(getContext(), R.color.selectframe_tvcolor_2));

        mBg1.setBackgroundResource(R.drawable.selectframe_frame2);
        mBg2.setBackgroundResource(R.drawable.selectframe_frame2);
        mBg3.setBackgroundResource(R.drawable.selectframe_frame2);

        if (pos == 1) {
            mTri1.setVisibility(VISIBLE);
            mTvColor1.setTextColor(ContextCompat.getColor(getContext(), R.color.main_title));
            mBg1.setBackgroundResource(R.drawable.selectframe_frame);
        } else if (pos == 2) {
            mTri2.setVisibility(VISIBLE);
            mTvColor2.setTextColor(ContextCompat.getColor(getContext(), R.color.main_title));
            mBg2.setBackgroundResource(R.drawable.selectframe_frame);
        } else if (pos == 3) {
            mTri3.setVisibility(VISIBLE);
            mTvColor3.setTextColor(ContextCompat.getColor(getContext(), R.color.main_title));
            mBg3.setBackgroundResource(R.drawable.selectframe_frame);
        }
    }

    /**
     * Receives the tapped option's view and its position, 1, 2 or 3, matching mBg1 to mBg3.
     */
    public interface OnClickListener {
        void onClick(View view, int position);
    }

}
