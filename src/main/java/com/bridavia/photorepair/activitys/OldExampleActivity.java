/*
 * Shows the old-photo repair examples as a before/after comparison and lets the user switch among
 * three example pairs. onCreate decodes a first pair into the fields, then selectExample swaps in
 * the pair for the chosen index and recycles the previous one; onDestroy recycles whatever pair is
 * current. The comparison animation starts once, after the first layout pass, and the next button
 * goes through a permission check before moving on to picking a photo.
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
 * 此类功能为“老照片修复”功能
 */

public class OldExampleActivity extends BaseExampleActivity implements View.OnClickListener {

	private final static String TAG = "OldExampleActivity";

	/**
	 * Current pair shown by the comparison view; selectExample recycles both without a null check,
	 * so they must be non-null before its first call, which is why onCreate decodes a pair before
	 * calling it.
	 */
	private Bitmap mOldBitmap;
	private Bitmap mNewBitmap;

	private BeforeAfterBitmapView mComparisonView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_example);
		mComparisonView = findViewById(R.id.oldexample_comparison_view);

		findViewById(R.id.example_btn_next).setOnClickListener(this);
		findViewById(R.id.top_back).setOnClickListener(this);

		SelectFrameView selectFrameView = findViewById(R.id.constraintLayout);
		selectFrameView.setOnClickListener((view, exampleIndex) -> {
			selectExample(exampleIndex);
		});

		AppCompatTextView top_title = findViewById(R.id.top_title);
		top_title.setText("老照片修复");

		mOldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oldexample_big_old1);
		mNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oldexample_big_new1);

		selectExample(1);

		// The listener removes itself before starting the animation, so the animation runs only on
		// the first layout pass and not on every later relayout.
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
		if(mOldBitmap != null) {
			mOldBitmap.recycle();
			mOldBitmap = null;
		}
		if(mNewBitmap != null) {
			mNewBitmap.recycle();
			mNewBitmap = null;
		}
	}

	private void selectExample(int exampleIndex){
		Bitmap oldBitmap = null;
		Bitmap newBitmap = null;

		// Indexes 1 and 2 pick their own pair; any other value, including 0 or a negative number,
		// falls through to the third pair.
		if(exampleIndex == 1){
			oldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oldexample_big_old1);
			newBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oldexample_big_new1);
		}else if(exampleIndex == 2){
			oldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oldexample_big_old2);
			newBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oldexample_big_new2);
		}else {
			oldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oldexample_big_old3);
			newBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oldexample_big_new3);
		}

		mComparisonView.setBitmap(oldBitmap, newBitmap);

		mOldBitmap.recycle();
		mOldBitmap = oldBitmap;
		mNewBitmap.recycle();
		mNewBitmap = newBitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.top_back:
				onBackPressed();
				break;
			case R.id.example_btn_next:
				BaseExampleActivityPermissionsDispatcher.toPhotoWithPermissionCheck(this, 1);
				break;
			default:
				break;
		}
	}
}
