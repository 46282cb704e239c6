/*
 * Shows before-and-after pairs for portrait denoising and lets the user pick a photo of their own
 * to process. Example pairs are decoded from drawables, kept in two fields, and recycled on every
 * swap and in onDestroy. The next button opens the system image picker. The chosen file is
 * resolved to a path and checked for existence, type and pixel count. Only then is it passed by
 * path to ClipActivity with AI_TYPE 5.
 */
package com.bridavia.photorepair.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.utils.BitmapUtils;
import com.bridavia.photorepair.utils.MiscUtil;
import com.bridavia.photorepair.views.BeforeAfterBitmapView;
import com.bridavia.photorepair.views.SelectFrameView;

import java.io.File;

/**
 * 人像去噪案例浏览
 */
public class DenoisingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DenoisingActivity.class.getSimpleName();

    private BeforeAfterBitmapView mComparisonView;

    private Bitmap mOldBitmap;
    private Bitmap mNewBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_denoising_example);
        mComparisonView = findViewById(R.id.denoising_comparison_view);

        findViewById(R.id.example_btn_next).setOnClickListener(this);
        findViewById(R.id.top_back).setOnClickListener(this);
        ((SelectFrameView)findViewById(R.id.constraintLayout)).setOnClickListener((view, exampleIndex) -> selectExample(exampleIndex));

        ((AppCompatTextView)findViewById(R.id.top_title)).setText("人像去噪");


        // Pair 1 is decoded before selectExample(1) so that call has bitmaps to recycle. It then
        // replaces them with a fresh decode of the same pair.
        mOldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.denoising_big_old1);
        mNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.denoising_big_new1);
        mComparisonView.setBeforeAfterImgType(5);
        selectExample(1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
            tempOldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.denoising_big_old1);
            tempNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.denoising_big_new1);
        }else if(exampleIndex == 2){
            tempOldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.denoising_big_old2);
            tempNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.denoising_big_new2);
        }else {
            tempOldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.denoising_big_old3);
            tempNewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.denoising_big_new3);
        }
        // The view is given the new pair before the old fields are recycled and replaced.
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
                // The picker is limited to PNG and JPEG by EXTRA_MIME_TYPES. The result returns
                // under request code 4101.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/png", "image/jpeg"});
                startActivityForResult(intent,4101);
                break;
            case R.id.top_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped before the request code is looked at.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 4101:
                if(data == null)
                    return;
                // The content URI from the picker is turned into a file path, because the checks
                // below and ClipActivity all work on a path.
                String path = MiscUtil.getFileAbsolutePath(this, data.getData());
                File file = new File(path);
                if(!file.exists()){
                    showToast(this,"所选图片文件不存在。");
                    return;
                }
                // checkIsImage comes from the base activity, and a path it rejects gets the
                // unsupported-file toast.
                if(checkIsImage(path)){
                    //判断是否太大
                    Bitmap tempSelectImgBitmap = BitmapUtils.loadBitmap(path, 1080, 1920);
                    // The bitmap is loaded with 1080 and 1920 passed as bounds. It is rejected
                    // once its pixel count reaches 1920*1080 = 2,073,600, so a 1080x1920 result is
                    // refused while 1079x1920 (2,071,680) passes.
                    if(tempSelectImgBitmap.getWidth()*tempSelectImgBitmap.getHeight() >= 1920*1080){
                        tempSelectImgBitmap.recycle();
                        showToast(this,"所选图片太大！");
                        return;
                    }
                    // Only the size was needed, so the bitmap is recycled on both branches and
                    // ClipActivity receives the path rather than pixels.
                    tempSelectImgBitmap.recycle();

                    Intent intent = new Intent(this, ClipActivity.class);
                    intent.putExtra("FilePath", path);
                    //图片选取修复算法识别检测
                    intent.putExtra("AI_TYPE", 5);
                    startActivity(intent);
                }else{
                    showToast(this,"不支持的文件");
                }
                break;
        }
    }
}
