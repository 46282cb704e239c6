/*
 * Demonstrates super-resolution with three bundled before/after image pairs and starts the real
 * flow from a gallery pick. onCreate decodes the first pair into the bitmap fields, then
 * selectExample swaps pairs on each SelectFrameView tap, recycling whichever pair the fields held,
 * and onDestroy recycles the last one. The comparison animation starts once, after the first
 * layout. A picked PNG or JPEG comes back through onActivityResult under request code 4, is
 * checked for existence, type and pixel count, and its path is handed to MagniftSelectActivity.
 */
package com.bridavia.photorepair.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.utils.BitmapUtils;
import com.bridavia.photorepair.utils.MiscUtil;
import com.bridavia.photorepair.views.BeforeAfterBitmapView;
import com.bridavia.photorepair.views.SelectFrameView;

import java.io.File;

/**
 * 无损放大 示例图片比较
 */

public class SuperResolutionExampleActivity extends BaseExampleActivity implements View.OnClickListener {
    private static final String TAG = "SuperResolutionExampleActivity";
    private BeforeAfterBitmapView mComparisonView;
    private Bitmap mOldBitmap;
    private Bitmap mNewBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superresolution_example);
        mComparisonView = findViewById(R.id.superresolution_comparison_view);
        findViewById(R.id.example_btn_next).setOnClickListener(this);
        findViewById(R.id.top_back).setOnClickListener(this);
        ((SelectFrameView) findViewById(R.id.constraintLayout)).setOnClickListener((view, exampleIndex) -> selectExample(exampleIndex));

        ((AppCompatTextView) findViewById(R.id.top_title)).setText("无损放大");
        // These fields must be non-null before selectExample runs, because it recycles them
        // without a null check; selectExample(1) below decodes the same pair again and recycles
        // these copies.
        mOldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.super_big_old1);
        mNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.super_big_new1);
        mComparisonView.setBeforeAfterImg(true, 4);
        selectExample(1);
        mComparisonView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this one-shot, so later layout passes do not
                // restart the animation.
                mComparisonView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mComparisonView.startAnim();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOldBitmap != null) {
            mOldBitmap.recycle();
            mOldBitmap = null;
        }
        if (mNewBitmap != null) {
            mNewBitmap.recycle();
            mNewBitmap = null;
        }
    }

    /**
     * Index 1 and 2 pick their own pairs, and any other value, such as 3 or 0, falls to the third
     * pair. The new pair goes to the view before the previous pair is recycled, so if the view
     * keeps what it is given it never holds a recycled bitmap.
     */
    private void selectExample(int exampleIndex) {
        Bitmap oldBitmap, newBitmap;
        if (exampleIndex == 1) {
            oldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.super_big_old1);
            newBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.super_big_new1);
        } else if (exampleIndex == 2) {
            oldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.super_big_old2);
            newBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.super_big_new2);
        } else {
            oldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.super_big_old3);
            newBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.super_big_new3);
        }
        mComparisonView.setBitmap(oldBitmap, newBitmap);
        mOldBitmap.recycle();
        mOldBitmap = oldBitmap;
        mNewBitmap.recycle();
        mNewBitmap = newBitmap;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.example_btn_next) {
            Intent intentSystem = new Intent(Intent.ACTION_PICK, null);
            intentSystem.setType("image/*");
            intentSystem.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});
            // Request code 4 must match the check in onActivityResult.
            startActivityForResult(intentSystem, 4);
        } else if (id == R.id.top_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and any other non-OK result are ignored before the request code is even
        // checked.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 4) {
            if (data == null) {
                return;
            }
            String filePath = MiscUtil.getFileAbsolutePath(this, data.getData());
            if (!new File(filePath).exists()) {
                showToast(this, "所选图片文件不存在。");
                return;
            }
            if (checkIsImage(filePath)) {
                // The bitmap is decoded only to measure it and is recycled on both paths. The
                // limit 2073600 equals 1080 × 1920, the figures passed to loadBitmap; the test is
                // >=, so a 1080×1920 result is refused while 1080×1919 (2072520 pixels) is
                // accepted.
                Bitmap bitmap = BitmapUtils.loadBitmap(filePath, 1080, 1920);
                if (bitmap.getWidth() * bitmap.getHeight() >= 2073600) {
                    bitmap.recycle();
                    showToast(this, "所选图片太大！");
                    return;
                }
                bitmap.recycle();
                Intent intent = new Intent(this, MagniftSelectActivity.class);
                intent.putExtra("FilePath", filePath);
                // Only the file path and the type value travel in the intent; no bitmap is passed
                // to the next activity.
                intent.putExtra("AI_TYPE", 4);
                startActivity(intent);
            } else {
                showToast(this, "不支持的文件");
            }
        }
    }
}
