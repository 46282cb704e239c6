/*
 * Shows before-and-after pairs for black-and-white photo colourizing. One pair of bitmaps at a
 * time is decoded from drawables and handed to the comparison view, and the selector frame swaps
 * in another pair by index. The current pair is kept in two fields so it can be recycled on every
 * swap and in onDestroy. After the first layout the comparison view is animated once, and the next
 * button leads to the base class's permission-checked photo step.
 */
package com.bridavia.photorepair.activitys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.views.BeforeAfterBitmapView;
import com.bridavia.photorepair.views.SelectFrameView;

/**
 * 黑白图片修复案例浏览
 */
public class ColourizeExampleActivity extends BaseExampleActivity implements View.OnClickListener {

    private static final String TAG = ColourizeExampleActivity.class.getSimpleName();

    private BeforeAfterBitmapView mComparisonView;

    /**
     * Hold the pair last handed to the comparison view, so the next swap or onDestroy can recycle
     * it.
     */
    private Bitmap mOldBitmap;
    private Bitmap mNewBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colourize_example);
        mComparisonView = findViewById(R.id.colourize_comparison_view);

        findViewById(R.id.example_btn_next).setOnClickListener(this);
        findViewById(R.id.top_back).setOnClickListener(this);
        ((SelectFrameView)findViewById(R.id.constraintLayout)).setOnClickListener((view, exampleIndex) -> selectExample(exampleIndex));

        ((AppCompatTextView)findViewById(R.id.top_title)).setText("黑白照修复");


        // Pair 1 is decoded here ahead of selectExample(1). That call decodes pair 1 again and
        // recycles these copies, so without them it would have nothing to recycle.
        mOldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colourize_big_old1);
        mNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colourize_big_new1);
        mComparisonView.setBeforeAfterImg(true,2);
        selectExample(1);
        // The animation waits for the first global layout, when the view has its size. Removing
        // the listener first keeps the animation from restarting on later layouts.
        mComparisonView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mComparisonView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mComparisonView.startAnim();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks and resets let a field that was never filled, or a second pass, skip the
        // recycle.
        if(mOldBitmap != null){
            mOldBitmap.recycle();
            mOldBitmap = null;
        }
        if(mNewBitmap != null){
            mNewBitmap.recycle();
            mNewBitmap = null;
        }
    }

    /**
     * Indices 1 and 2 pick their own pair, and any other index falls through to the third pair. Both
     * fields must be non-null on entry because they are recycled without a check.
     */
    private void selectExample(int exampleIndex){
        Bitmap tempOldBitmap = null;
        Bitmap tempNewBitmap = null;
        if(exampleIndex == 1){
            tempOldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colourize_big_old1);
            tempNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colourize_big_new1);
        }else if(exampleIndex == 2){
            tempOldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colourize_big_old2);
            tempNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colourize_big_new2);
        }else {
            tempOldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colourize_big_old3);
            tempNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colourize_big_new3);
        }
        // The view gets the new pair before the old pair is recycled, so the fields are swapped
        // only after the view has moved off the old bitmaps.
        mComparisonView.setBitmap(tempOldBitmap,tempNewBitmap);
        mOldBitmap.recycle();
        mOldBitmap = tempOldBitmap;
        mNewBitmap.recycle();
        mNewBitmap = tempNewBitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.example_btn_next:
                // Hands off to the base class's photo step through the permission dispatcher,
                // passing 2.
                BaseExampleActivityPermissionsDispatcher.toPhotoWithPermissionCheck(ColourizeExampleActivity.this,2);
                break;
            case R.id.top_back:
                onBackPressed();
                break;
        }
    }
}
