/*
 * Lets the user crop a photo and then sends the cropped bitmap to a processing service chosen by
 * the AI_TYPE extra, opening ShowEnhancedActivity with the result. The top "next" button has two
 * stages: the first press crops through CropBitmapView.clip() and sets isClip, and the second
 * shows the loading overlay and calls start(). Users who are not VIP, outside audit mode, must
 * pass through TovipDialog and SubscriptionActivity, whose result comes back under request code
 * 555. invocationInterface runs the request on a ThreadHelper worker, and results come back
 * through callBackListener or solneroRequestCallback, which switch to the UI thread before
 * touching views. For type 6 the user also picks a soundtrack in a popup, and the returned video
 * is mixed with that raw audio through FFmpegUtils before it is shown.
 */
package com.bridavia.photorepair.activitys;

import VideoHandle.OnEditorListener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.module.BaiduModule;
import com.bridavia.photorepair.module.CallBackListener;
import com.bridavia.photorepair.module.SolneroModule;
import com.bridavia.photorepair.module.OKHttpManager;
import com.bridavia.photorepair.module.ParameterModule;
import com.bridavia.photorepair.utils.BitmapUtils;
import com.bridavia.photorepair.utils.FFmpegUtils;
import com.bridavia.photorepair.utils.ThreadHelper;
import com.bridavia.photorepair.views.CropBitmapView;
import com.bridavia.photorepair.views.adapter.AudioSelectAdapter;
import com.bridavia.photorepair.views.adapter.BaseRecyclerAdapter;
import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.TovipDialog;
import com.solnero.iecore.callback.RequestCallback;
import com.solnero.iecore.service.DynamicType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  自定义裁剪
 * */
public class ClipActivity extends BaseActivity {

    /**
     * Log tag used by solneroRequestCallback.
     */
    private static final String TAG = ClipActivity.class.getSimpleName();

    /**
     * Processing mode read from the AI_TYPE extra, defaulting to 1; invocationInterface starts a
     * request only for 1, 2, 3, 5, 6 and 8.
     */
    private int mAIType = 1;

    /**
     * Loading overlay, shown when processing starts and hidden on failure or when the VIP dialog
     * is dismissed.
     */
    private ConstraintLayout mLoadingCl;

    private LottieAnimationView mLoadingLottie;
    /**
     * Shows the cropped result in the preview stage; its visibility is swapped with cropImageView
     * whenever isClip changes.
     */
    private AppCompatImageView cropedImageView;

    private AppCompatTextView mTitleTv;

    /**
     * Full photo decoded from the FilePath extra; it is recycled in onDestroy.
     */
    private Bitmap mMainBitmap;
    /**
     * Cropped bitmap; it is the input to every processing call and is passed to
     * ShowEnhancedActivity through its static setters.
     */
    private Bitmap mCropBitmap;
    private CropBitmapView cropImageView;
    /**
     * False while the crop editor is shown, true in the cropped preview; the next button,
     * onBackPressed and the dialog cancel all branch on or reset it.
     */
    private boolean isClip = false;
    private TovipDialog tovipDialog;

    private ConstraintLayout mClipMainCl;
    private AppCompatTextView mSelectNameTv;
    private AppCompatImageView audioPlayIv;
    /**
     * Created only when mAIType is 6, so it stays null for the other types.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Lazily built audio picker; dismissSetPopupWindow nulls it so the next show rebuilds it with
     * the current mAudioBean preselected.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCropBitmap is not recycled here because ShowEnhancedActivity may still hold it through
        // setBitmap or setOldBitmap.
        if (mMainBitmap != null) {
            mMainBitmap.recycle();
            mMainBitmap = null;
        }

        // Null unless mAIType is 6, hence the check.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);

        mClipMainCl = findViewById(R.id.clip_main_cl);

        // Expects a FilePath extra naming an image file, and an optional AI_TYPE extra.
        String filePath = getIntent().getStringExtra("FilePath");
        mAIType = getIntent().getIntExtra("AI_TYPE", 1);

        // Decodes with 1080 by 1920 passed as the size bounds, which keeps large photos from being
        // loaded at full size.
        mMainBitmap = BitmapUtils.loadBitmap(filePath, 1080, 1920);

        findViewById(R.id.top_back).setOnClickListener(v -> onBackPressed());

        cropedImageView = findViewById(R.id.croped_iamge);

        mLoadingCl = findViewById(R.id.loading_cl);
        mLoadingLottie = findViewById(R.id.loading_lottie);

        mTitleTv = findViewById(R.id.top_title);
        mTitleTv.setText("裁剪");

        // Type 6 is the only mode that shows the audio row, uses the "photo settings" title and
        // creates a MediaPlayer.
        if (mAIType == 6) {
            mTitleTv.setText("照片设置");
            View view = findViewById(R.id.clip_audio_cl);
            view.setVisibility(View.VISIBLE);

            mediaPlayer = new MediaPlayer();
        }

        cropImageView = findViewById(R.id.crop_view);
        cropImageView.setBitMap(mMainBitmap);

        AppCompatTextView view = findViewById(R.id.top_next);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(v -> {

            // Second press: the crop already exists, so processing begins.
            if (isClip) {
                // call interface
                mLoadingCl.setVisibility(View.VISIBLE);

                // Non-VIP users outside audit mode see the overlay for 3000 ms and then the VIP
                // dialog; processing then starts only from onActivityResult if they have become
                // VIP. Everyone else starts at once.
                if (!ParameterModule.isAudit() && !UserCache.getInstance().isVip()) {
                    view.postDelayed(() -> showTovipDialog(), 3000);
                } else {
                    start();
                }

            } else {

                // First press: take the crop, replace the editor with the cropped preview and
                // enter the preview stage.
                mCropBitmap = cropImageView.clip();
                cropedImageView.setImageBitmap(mCropBitmap);

                cropedImageView.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.INVISIBLE);

                isClip = true;

                mTitleTv.setText("已裁剪");
            }

        });

        mSelectNameTv = findViewById(R.id.clip_select_audio_tv);
        audioPlayIv = findViewById(R.id.clip_select_audio_iv);
        // Acts as a play/stop toggle; reset both stops playback and clears the source, so each
        // play reloads mAudioBean.audioPath and prepares it synchronously on the UI thread.
        audioPlayIv.setOnClickListener(v -> {

            if (mediaPlayer != null) {

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                    audioPlayIv.setImageResource(R.drawable.audio_selected);
                } else {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(ClipActivity.this, Uri.parse(mAudioBean.audioPath));
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        audioPlayIv.setImageResource(R.drawable.cli_audio_playing);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        });

        View clipAudioLayout = findViewById(R.id.clip_select_audio_cl);
        clipAudioLayout.setOnClickListener(v -> {
            showSetPopupWindow();
        });

        // mAudioBean has a field initializer that runs at construction, so its default name is
        // available here even though the field is declared further down.
        mSelectNameTv.setText(mAudioBean.name);
    }

    @Override
    public void onBackPressed() {
        // In the preview stage, back returns to the crop editor instead of closing; onFail and
        // onTaskProcessFailure call onBackPressed for exactly this, to restore the editor after an
        // error.
        if (isClip) {
            isClip = false;

            cropedImageView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);

            mTitleTv.setText("裁剪");
            if (mAIType == 6) {
                mTitleTv.setText("照片设置");
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared result sink for the BaiduModule requests and for the result of
     * OKHttpManager.saveVideoToFile; its methods wrap view work in runOnUiThread because they can
     * be called from worker threads.
     */
    private CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onProcess(String s) {

        }

        @Override
        public void onSuccess(String... result) {
            // For type 6, result[0] is a temporary video path. The chosen raw audio is first
            // copied to a real file, because FFmpegUtils.music takes paths, and the mixed output
            // goes to a new mp4 in filesDir whose timestamp keeps names unique.
            if (mAIType == 6) {

                String fileName = BaseApplication.getContext().getFilesDir() + File.separator + "video" + System.currentTimeMillis() + ".mp4";
                String tempVideoPath = result[0];

                FFmpegUtils.music(tempVideoPath, copyMp3ToLocal(mAudioBean.audioRsId),
                        fileName, 0f, 1.0f, new OnEditorListener() {
                            @Override
                            public void onSuccess() {

                                // The FFmpeg listener is not guaranteed to run on the UI thread,
                                // so the toast and navigation are posted to it.
                                runOnUiThread(() -> {

                                    showToast(ClipActivity.this, "生成成功！");

                                    Intent intent = new Intent(ClipActivity.this, ShowEnhancedActivity.class);
                                    ShowEnhancedActivity.setOldBitmap(mCropBitmap);
                                    intent.putExtra("AI_TYPE", mAIType);
                                    intent.putExtra("FilePath", fileName);

                                    finish();
                                    startActivity(intent);
                                });

                            }

                            @Override
                            public void onFailure() {
                                // Sends an FFmpeg failure down the same route as a service
                                // failure: a toast, the overlay hidden, and a return to the crop
                                // editor.
                                callBackListener.onFail("FFmpeg失败");
                            }

                            @Override
                            public void onProgress(float v) {

                            }
                        });

                // Keeps type 6 out of the image-result branch below.
                return;
            }

            // Image types decode result[0] from base64 and pass it to ShowEnhancedActivity with
            // the crop as the before/after pair; for type 3, result[0] is a file path passed as
            // the FilePath extra.
            runOnUiThread(() -> {
                Intent intent = null;

                // Types 1, 5 and 8 share the same display path and differ only in the request
                // sent.
                if (mAIType == 1 || mAIType == 5 || mAIType == 8) {

                    showToast(ClipActivity.this, "修复成功！");

                    ShowEnhancedActivity.setBitmap(mCropBitmap, BitmapUtils.base64ToBitmap(result[0]));

                    intent = new Intent(ClipActivity.this, ShowEnhancedActivity.class);
                    intent.putExtra("AI_TYPE", mAIType);

                } else if (mAIType == 2) {

                    showToast(ClipActivity.this, "上色成功！");

                    ShowEnhancedActivity.setBitmap(mCropBitmap, BitmapUtils.base64ToBitmap(result[0]));

                    intent = new Intent(ClipActivity.this, ShowEnhancedActivity.class);
                    intent.putExtra("AI_TYPE", mAIType);

                } else if (mAIType == 3) {

                    showToast(ClipActivity.this, "生成成功！");

                    intent = new Intent(ClipActivity.this, ShowEnhancedActivity.class);
                    ShowEnhancedActivity.setOldBitmap(mCropBitmap);
                    intent.putExtra("AI_TYPE", mAIType);
                    intent.putExtra("FilePath", result[0]);
                }

                finish();
                startActivity(intent);

            });
        }

        @Override
        public void onFail(String s) {
            runOnUiThread(() -> {

                // One failure toast per type; the overlay is then hidden, and onBackPressed, with
                // isClip still true, returns to the crop editor rather than leaving.
                if (mAIType == 1) {
                    showToast(ClipActivity.this, "修复失败！");
                } else if (mAIType == 2) {
                    showToast(ClipActivity.this, "上色失败！");
                } else if (mAIType == 3) {
                    showToast(ClipActivity.this, "生成失败！");
                } else if (mAIType == 5) {
                    showToast(ClipActivity.this, "去噪失败！");
                } else if (mAIType == 6) {
                    showToast(ClipActivity.this, "生成失败！");
                }  else if (mAIType == 8) {
                    showToast(ClipActivity.this, "修复失败！");
                }

                mLoadingCl.setVisibility(View.GONE);

                onBackPressed();
            });
        }
    };

    /**
     * Callback for the SolneroModule requests (types 3, 6 and 8); a base64 success is handled
     * directly, and a plain success is routed through OKHttpManager into callBackListener.
     */
    private RequestCallback solneroRequestCallback = new RequestCallback() {
        @Override
        public void onTaskProcessSucceedBase64(String s) {
            Log.e(TAG, "onTaskProcessSucceedBase64: " + s);

            runOnUiThread(() -> {

                Intent intent = null;

                // Of the types that use this callback, only type 8 gets its image back as base64.
                if (mAIType == 8) {

                    showToast(ClipActivity.this, "修复成功！");

                    ShowEnhancedActivity.setBitmap(mCropBitmap, BitmapUtils.base64ToBitmap(s));

                    intent = new Intent(ClipActivity.this, ShowEnhancedActivity.class);
                    intent.putExtra("AI_TYPE", mAIType);
                }

                finish();
                startActivity(intent);
            });
        }

        @Override
        public void onTaskProcessSucceed(String s) {
            Log.e(TAG, "onTaskProcessSucceed: " + s);

            // Hands the returned string to OKHttpManager, which reports through callBackListener;
            // its onSuccess then branches on type 3 or 6.
            OKHttpManager.saveVideoToFile(s, callBackListener);
        }

        @Override
        public void onTaskProcessFailure(String s) {
            // Same recovery as callBackListener.onFail, but with a single generic message for
            // every type.
            runOnUiThread(() -> {
                showToast(ClipActivity.this, "生成失败！");
                mLoadingCl.setVisibility(View.GONE);

                onBackPressed();
            });
            Log.e(TAG, "onTaskProcessFailure: " + s);
        }

        @Override
        public void onProgress(int i) {
            Log.e(TAG, "onProgress: " + i);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 555 is the request code used when the VIP dialog opens SubscriptionActivity; the request
        // is sent only if the user is now VIP, and otherwise they stay in the preview stage.
        if (requestCode == 555) {

            if (UserCache.getInstance().isVip()) {
                start();
            }
        }
    }

    /**
     * Single entry point used both by the next button and by onActivityResult.
     */
    private void start() {
        invocationInterface();
    }

    private void invocationInterface() {

        // The service calls run off the UI thread; their results return asynchronously through the
        // two callback objects.
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (mAIType == 1) {

                    BaiduModule.getInstance().baiduOldEnhance(mCropBitmap, callBackListener);
                } else if (mAIType == 2) {

                    BaiduModule.getInstance().baiduColourize2Image(mCropBitmap, callBackListener);
                } else if (mAIType == 3) {

                    SolneroModule.getInstance().dynamicPhotoSolnero(mCropBitmap, solneroRequestCallback);
                } else if (mAIType == 5) {

                    BaiduModule.getInstance().baiduDefinitionImage(mCropBitmap, callBackListener);
                } else if (mAIType == 6) {
                    // For type 6, the chosen soundtrack also picks the animation: the Only You
                    // track maps to DynamicType.OnlyYou, audio4 to DynamicType.Ants, and any other
                    // track uses the overload with no DynamicType.
                    if (mAudioBean.audioRsId == R.raw.audio2_only_you) {
                        SolneroModule.getInstance().antsPhotoSolnero(mCropBitmap, solneroRequestCallback, DynamicType.OnlyYou);
                    } else if (mAudioBean.audioRsId == R.raw.audio3_en_rap) {
                        SolneroModule.getInstance().antsPhotoSolnero(mCropBitmap, solneroRequestCallback);
                    } else if (mAudioBean.audioRsId == R.raw.audio4) {
                        SolneroModule.getInstance().antsPhotoSolnero(mCropBitmap, solneroRequestCallback, DynamicType.Ants);
                    } else {
                        SolneroModule.getInstance().antsPhotoSolnero(mCropBitmap, solneroRequestCallback);
                    }

                } else if (mAIType == 8) {
                    SolneroModule.getInstance().overexposureEnhance(mCropBitmap, solneroRequestCallback);
                }

            }
        });

    }

    /**
     * Confirm opens SubscriptionActivity for result 555; cancel returns to the crop editor by
     * resetting isClip and the views, leaving the title unchanged.
     */
    private void showTovipDialog() {
        tovipDialog = TovipDialog.newInstance(new BaseDialogFragment.OnClickListener() {
            @Override
            public void onConfirm() {

                Intent intent = new Intent(ClipActivity.this, SubscriptionActivity.class);
                startActivityForResult(intent, 555);
                dismissTovipDialog();
            }

            @Override
            public void onCancel() {
                isClip = false;
                cropedImageView.setVisibility(View.GONE);
                cropImageView.setVisibility(View.VISIBLE);
                dismissTovipDialog();
            }

        });
        tovipDialog.show(getSupportFragmentManager(), "TovipDialog");
    }

    /**
     * Also hides the loading overlay, since the dialog appears only while the overlay is showing.
     */
    private void dismissTovipDialog() {
        mLoadingCl.setVisibility(View.GONE);
        if (tovipDialog != null) {
            tovipDialog.dismiss();
            tovipDialog = null;
        }
    }

    /**
     * Default soundtrack: audioPath is an android.resource URI for MediaPlayer, and audioRsId is
     * used by copyMp3ToLocal and by the DynamicType choice. The popup's confirm button replaces
     * it.
     */
    private AudioSelectAdapter.AudioRecyclerBean mAudioBean =
            new AudioSelectAdapter.AudioRecyclerBean("Only You", "android.resource://com.bridavia.photorepair/" + R.raw.audio2_only_you, R.raw.audio2_only_you);

    private void showSetPopupWindow() {

        // A popup dismissed by an outside touch keeps its instance and is reused; only cancel and
        // confirm null it and force a rebuild.
        if (mPopupWindow == null) {
            View inflate = LayoutInflater.from(ClipActivity.this).inflate(R.layout.layout_popup_select_audio, null);

            RecyclerView recyclerAudio = inflate.findViewById(R.id.recycler_audio);
            // With HORIZONTAL orientation, the span count of 4 gives four rows that scroll
            // sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4, RecyclerView.HORIZONTAL, false);
            recyclerAudio.setLayoutManager(layoutManager);

            AudioSelectAdapter audioSelectAdapter = new AudioSelectAdapter();
            audioSelectAdapter.setItemSelected(mAudioBean);
            audioSelectAdapter.setOnItemClickListener(new OnAudioItemClickListener());
            recyclerAudio.setAdapter(audioSelectAdapter);

            inflate.findViewById(R.id.popup_cancel).setOnClickListener(v -> {
                dismissSetPopupWindow();
            });

            // Confirm commits the adapter's selection; cancel leaves mAudioBean unchanged even if
            // another track was previewed.
            inflate.findViewById(R.id.popup_confirm).setOnClickListener(v -> {

                mAudioBean = audioSelectAdapter.getSelectBean();
                mSelectNameTv.setText(mAudioBean.name);

                dismissSetPopupWindow();
            });

            // Focusable together with a transparent background lets an outside touch or back press
            // dismiss the popup.
            mPopupWindow = new PopupWindow(inflate, ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景透明
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);

            // 设置动画
            mPopupWindow.setAnimationStyle(R.style.popup_anim_style);

            // Runs on every dismissal, whatever its cause, so any preview stops and the play icon
            // returns to its idle image.
            mPopupWindow.setOnDismissListener(() -> {

                mediaPlayer.reset();

                audioPlayIv.setImageResource(R.drawable.audio_selected);
            });
        }

        mPopupWindow.showAtLocation(mClipMainCl,
                Gravity.BOTTOM, 0, 0);
    }

    private void dismissSetPopupWindow() {
        if (mPopupWindow != null) {

            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Tapping an item previews that track at once; which item counts as selected is tracked by the
     * adapter.
     */
    private class OnAudioItemClickListener implements BaseRecyclerAdapter.OnItemClickListener<AudioSelectAdapter.AudioRecyclerBean> {

        @Override
        public void onItemClick(BaseRecyclerAdapter<AudioSelectAdapter.AudioRecyclerBean> adapter, View v, int position) {

            // Reads the item from the adapter's static data list, using the clicked position.
            AudioSelectAdapter.AudioRecyclerBean audioRecyclerBean = AudioSelectAdapter.getmData().get(position);

            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(ClipActivity.this, Uri.parse(audioRecyclerBean.audioPath));
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();

                showToast(ClipActivity.this, "播放失败");
            }

        }
    }

    /**
     * Copies a raw resource into a timestamped file in filesDir and returns its absolute path, or
     * null if an IOException occurs. With a 2048-byte buffer, a 5000-byte file is read as 2048,
     * 2048 and 904 bytes, and then read returns -1.
     */
    private String copyMp3ToLocal(int resId) {

        // 打开mp3文件
        InputStream inputStream = BaseApplication.getContext().getResources().openRawResource(resId);
        try {
            // 创建本地文件（存储在应用私有目录）
            File localFile = new File(BaseApplication.getContext().getFilesDir(), "mp3_" + System.currentTimeMillis() + ".mp3");
            OutputStream outputStream = new FileOutputStream(localFile);

            byte[] buffer = new byte[2048];
            int length;

            // 读取mp3文件内容并写入本地文件
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

            // 获取本地文件的路径
            return localFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
