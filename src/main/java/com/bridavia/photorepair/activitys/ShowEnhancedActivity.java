/*
 * Shows the result of one AI operation, chosen by the AI_TYPE extra, and lets the user save or
 * share it. Image results come from the static bitmap pair the caller sets through setBitmap
 * before starting this screen; video results come from the file named by the FilePath extra. Save
 * and share write copies on a ThreadHelper worker while holding this activity's lock, and
 * onDestroy takes the same lock before recycling the bitmaps and deleting the video, so cleanup
 * waits for any write in progress. Back goes through a confirmation dialog, and a finished save
 * opens a success dialog.
 */
package com.bridavia.photorepair.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.base.Constant;
import com.bridavia.photorepair.db.HistorySaveUtils;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.utils.FileUtils;
import com.bridavia.photorepair.utils.MiscUtil;
import com.bridavia.photorepair.utils.ThreadHelper;
import com.bridavia.photorepair.utils.VideoUtils;
import com.bridavia.photorepair.views.BeforeAfterBitmapView;
import com.bridavia.photorepair.views.EasyVideoPlay;
import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.SaveBackDialog;
import com.bridavia.photorepair.views.dialog.SaveSucDialog;

import java.io.File;

public class ShowEnhancedActivity extends BaseActivity {

    /**
     * Static so a bitmap pair can be handed over before the activity exists; they are shared by
     * every instance and are recycled but not cleared in onDestroy, so each launch needs a fresh
     * pair set first.
     */
    private static Bitmap mOldBitmap;
    private static Bitmap mNewBitmap;

    public static void setOldBitmap(Bitmap oldBitmap) {
        mOldBitmap = oldBitmap;
    }

    public static void setBitmap(Bitmap oldBitmap, Bitmap newBitmap) {
        mOldBitmap = oldBitmap;
        mNewBitmap = newBitmap;
    }

    private BeforeAfterBitmapView mBeforeAfterBitmapView;
    private EasyVideoPlay mShowVideoview;

    /**
     * 1 old-photo repair, 2 colorizing, 3 animated old photo, 4 upscaling, 5 portrait denoising, 6
     * animated photo with voice, 8 overexposure repair; a missing extra gives 1. Types 3 and 6 are
     * video results, and every other value takes the image paths in save and share.
     */
    private int mAIType = 1;
    /**
     * Set only for types 3 and 6; onDestroy deletes this file, so save and share copy it elsewhere
     * instead of handing it out.
     */
    private String mVideoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_enhanced);
        mAIType = getIntent().getIntExtra("AI_TYPE", 1);
        mBeforeAfterBitmapView = findViewById(R.id.show_comparison);
        mShowVideoview = findViewById(R.id.show_videoview);
        mShowVideoview.setVisibility(View.GONE);
        // A type not listed, such as 7, leaves the title and the comparison view untouched here.
        if (mAIType == 1) {
            ((AppCompatTextView) findViewById(R.id.top_title)).setText("老照片修复");
            mBeforeAfterBitmapView.setBitmap(mOldBitmap, mNewBitmap);
        } else if (mAIType == 2) {
            ((AppCompatTextView) findViewById(R.id.top_title)).setText("黑白照上色");
            mBeforeAfterBitmapView.setBitmap(mOldBitmap, mNewBitmap);
        } else if (mAIType == 3) {
            ((AppCompatTextView) findViewById(R.id.top_title)).setText("动态老照片");
            mVideoPath = getIntent().getStringExtra("FilePath");
            mShowVideoview.setVisibility(View.VISIBLE);
            mBeforeAfterBitmapView.setVisibility(View.GONE);
        } else if (mAIType == 4) {
            ((AppCompatTextView) findViewById(R.id.top_title)).setText("无损放大");
            mBeforeAfterBitmapView.setBitmap(mOldBitmap, mNewBitmap);
            // Type 4 also shows both sizes as width*height, so a 640 by 480 original reads
            // 原图分辨率：640*480; both bitmaps must be non-null here.
            findViewById(R.id.super_resolution_cl).setVisibility(View.VISIBLE);
            ((AppCompatTextView) findViewById(R.id.super_old_resolution_tv)).setText("原图分辨率：" + mOldBitmap.getWidth() + "*" + mOldBitmap.getHeight());
            ((AppCompatTextView) findViewById(R.id.super_new_resolution_tv)).setText("修复后分辨率：" + mNewBitmap.getWidth() + "*" + mNewBitmap.getHeight());
        } else if (mAIType == 5) {
            ((AppCompatTextView) findViewById(R.id.top_title)).setText("人像去噪");
            mBeforeAfterBitmapView.setBitmap(mOldBitmap, mNewBitmap);
        } else if (mAIType == 6) {
            ((AppCompatTextView) findViewById(R.id.top_title)).setText("动态老照片配音");
            mVideoPath = getIntent().getStringExtra("FilePath");
            mShowVideoview.setVisibility(View.VISIBLE);
            mBeforeAfterBitmapView.setVisibility(View.GONE);
        } else if (mAIType == 8) {
            ((AppCompatTextView) findViewById(R.id.top_title)).setText("过曝修复");
            mBeforeAfterBitmapView.setBitmap(mOldBitmap, mNewBitmap);
        }

        // Set for every type, including the video types whose comparison view is hidden.
        mBeforeAfterBitmapView.setBeforeAfterImgType(mAIType);
        findViewById(R.id.top_back).setOnClickListener(v -> onBackPressed());
        // Saving runs on a ThreadHelper worker; the gallery broadcast and the dialog are posted
        // back to the main thread once the file exists.
        findViewById(R.id.save_btn).setOnClickListener(v -> {
            ThreadHelper.getInstance().execute(() -> {
                String filePath;
                // onDestroy waits for this lock before it recycles the bitmaps and deletes the
                // video.
                synchronized (ShowEnhancedActivity.this) {
                    if (mAIType == 3 || mAIType == 6) {
                        filePath = Constant.VIDEO_FILE_PATH + File.separator + VideoUtils.getCurrentVideoName();
                        FileUtils.copyFile(mVideoPath, filePath);
                        // History records the copy rather than mVideoPath, since mVideoPath is
                        // deleted when this screen is destroyed.
                        HistorySaveUtils.saveVideos(mOldBitmap, filePath, mAIType);
                    } else {
                        //保存文件路径
                        filePath = MiscUtil.saveBitmap(mNewBitmap, Constant.PHOTO_FILE_PATH, MiscUtil.getCurrentPhotoName());
                        //将当前修图记录保存为历史纪录
                        HistorySaveUtils.savePictures(mOldBitmap, mNewBitmap, mAIType);
                    }
                }

                runOnUiThread(() -> {
                    //让手机系统立即更新相册
                    Uri uri = Uri.fromFile(new File(filePath));
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(intent);
                    // A screen left while saving shows no dialog.
                    if (!getSupportFragmentManager().isStateSaved()) {
                        showSaveSucDialog();
                    }
                });
            });
        });
        findViewById(R.id.share_btn).setOnClickListener(v -> share());

        // The player width comes from scrollview_cl, whose width is 0 until the first layout, so
        // setVideoUrl waits for the first global layout, and the listener removes itself so it
        // runs once.
        if (mAIType == 3 || mAIType == 6) {
            ConstraintLayout scrollview_cl = findViewById(R.id.scrollview_cl);
            scrollview_cl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollview_cl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mShowVideoview.setVideoUrl(mVideoPath, scrollview_cl.getWidth(), true);
                }
            });
        } else {
            mBeforeAfterBitmapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mBeforeAfterBitmapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mBeforeAfterBitmapView.startAnim();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // With the success dialog up, back only closes it; otherwise back never leaves directly
        // but asks for confirmation first.
        if (saveSucDialog != null && saveSucDialog.isVisible()) {
            dismissSaveSucDialog();
            return;
        }
        showSaveBackDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A save or share still writing its files finishes first.
        synchronized (this) {
            if (mOldBitmap != null) {
                mOldBitmap.recycle();
            }
            if (mNewBitmap != null) {
                mNewBitmap.recycle();
            }
            // The video is deleted whether or not it was saved; saving kept only the copy under
            // VIDEO_FILE_PATH.
            if (!TextUtils.isEmpty(mVideoPath)) {
                File file = new File(mVideoPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private SaveBackDialog saveBackDialog;

    private void showSaveBackDialog() {
        // A second back press while the dialog is up does nothing, so dialogs do not stack.
        if (saveBackDialog != null && saveBackDialog.isVisible()) {
            return;
        }

        String hintStr = "";
        // Types 1 and 8 share the repair wording; types not listed get an empty message.
        if (mAIType == 1 || mAIType == 8) {
            hintStr = "您修复的照片将会丢失，确定需要返回吗？";
        } else if (mAIType == 2) {
            hintStr = "您上色的照片将会丢失，确定需要返回吗？";
        } else if (mAIType == 3 || mAIType == 6) {
            hintStr = "您生成的视频将会丢失，确定需要返回吗？";
        } else if (mAIType == 4) {
            hintStr = "您放大的照片将会丢失，确定需要返回吗？";
        } else if (mAIType == 5) {
            hintStr = "您去噪的照片将会丢失，确定需要返回吗？";
        }

        saveBackDialog = SaveBackDialog.newInstance(new BaseDialogFragment.OnClickListener() {
            @Override
            public void onConfirm() {
                // Confirming leaves without saving; onDestroy then discards the bitmaps and the
                // video.
                finish();
            }

            @Override
            public void onCancel() {
                dismissSaveBackDialog();
            }
        }, hintStr);
        saveBackDialog.show(getSupportFragmentManager(), "SaveBackDialog");
    }

    private void dismissSaveBackDialog() {
        if (saveBackDialog != null) {
            saveBackDialog.dismiss();
        }
    }

    private SaveSucDialog saveSucDialog;

    private void showSaveSucDialog() {
        if (saveSucDialog != null && saveSucDialog.isVisible()) {
            return;
        }
        // Confirm opens MainActivity and keeps this screen in the back stack; cancel closes this
        // screen.
        saveSucDialog = SaveSucDialog.newInstance(new BaseDialogFragment.OnClickListener() {
            @Override
            public void onConfirm() {
                dismissSaveSucDialog();
                startActivity(new Intent(ShowEnhancedActivity.this, MainActivity.class));
            }

            @Override
            public void onCancel() {
                dismissSaveSucDialog();
                finish();
            }
        });
        saveSucDialog.show(getSupportFragmentManager(), "SaveSucDialog");
    }

    private void dismissSaveSucDialog() {
        if (saveSucDialog != null) {
            saveSucDialog.dismiss();
        }
    }

    private void share() {
        //判断用户是否是会员
        if (!UserCache.getInstance().isVip()) {
            startActivity(new Intent(this, SubscriptionActivity.class));
        } else {
            //输入用于分享的图片，视频
            ThreadHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String filePath;
                    // Each share writes a new copy, as save does, under the same lock so onDestroy
                    // cannot recycle mNewBitmap or delete the video mid-write; the copy is what
                    // gets shared, and unlike save nothing is added to history.
                    synchronized (ShowEnhancedActivity.this) {
                        if (mAIType == 3 || mAIType == 6) {
                            filePath = Constant.VIDEO_FILE_PATH + File.separator + VideoUtils.getCurrentVideoName();
                            FileUtils.copyFile(mVideoPath, filePath);
                        } else {
                            //保存分享用的图片
                            filePath = MiscUtil.saveBitmap(mNewBitmap, Constant.PHOTO_FILE_PATH, MiscUtil.getCurrentPhotoName());
                        }
                    }

                    File mShareFile = new File(filePath);

                    //弹出分享界面
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);

                            if (mAIType == 3 || mAIType == 6) {
                                intent.setType("video/*");
                            } else {
                                intent.setType("image/*");
                            }

                            intent.putExtra(Intent.EXTRA_SUBJECT, "分享给朋友");

                            // From Android 7.0 (API 24) a file URI sent to another app throws
                            // FileUriExposedException, so a FileProvider content URI under the
                            // authority packageName + .fileprovider is sent with a read grant;
                            // older versions use the file URI directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // 由文件得到uri
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShowEnhancedActivity.this, BaseApplication.getContext().getPackageName() + ".fileprovider", mShareFile));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mShareFile));
                            }

                            Intent chooser = Intent.createChooser(intent, "share");
                            startActivityForResult(chooser, 6666);
                        }
                    });
                }
            });
        }
    }
}
