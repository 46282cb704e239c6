/*
 * Shows one saved history record, passed in as a serialized HistoryBean, and offers deletion and
 * sharing. The record's function name decides how it is shown: the two animated-photo names play
 * the target file as video, and every other name shows the source and target images side by side.
 * The same name test picks the share MIME type, and the target path is the file that gets shared.
 */
package com.bridavia.photorepair.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.db.HistoryBean;
import com.bridavia.photorepair.db.HistorySaveUtils;
import com.bridavia.photorepair.utils.BitmapUtils;
import com.bridavia.photorepair.views.BeforeAfterBitmapView;
import com.bridavia.photorepair.views.EasyVideoPlay;
import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.HintDialog;

import java.io.File;

/**
 *  浏览界面
 */
public class HistoryDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put the HistoryBean. onCreate uses the bean straight
     * away, so callers must supply it.
     */
    public static final String DETAILS_BEAN="detail_bean";
    private final String TAG= HistoryDetailActivity.class.getSimpleName();
    private EasyVideoPlay easyVideoPlay;
    private AppCompatTextView mTitleName;
    private BeforeAfterBitmapView beforeAfterBitmapView;
    private HistoryBean historyBean;
    private HintDialog hintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        historyBean = (HistoryBean)getIntent().getSerializableExtra(DETAILS_BEAN);

        ((AppCompatTextView)findViewById(R.id.top_title)).setText("详情");
        beforeAfterBitmapView=findViewById(R.id.detail_comparison);
        easyVideoPlay=findViewById(R.id.detail_videoview);

        // These two names are matched exactly, and share repeats the same pair, so any new
        // video-type name has to be added in both places.
        if(historyBean.getFunName().equals("动态老照片") || historyBean.getFunName().equals("老照片配音")){
            beforeAfterBitmapView.setVisibility(View.GONE);
            easyVideoPlay.setVisibility(View.VISIBLE);
            ConstraintLayout scrollview_cl=findViewById(R.id.scrollview_cl);
            // The video URL waits for the container's first layout so its width can be passed. The
            // listener removes itself so this runs once.
            scrollview_cl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollview_cl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    easyVideoPlay.setVideoUrl(historyBean.getTarPath(),scrollview_cl.getWidth(),true);
                }
            });

        }else{
            beforeAfterBitmapView.setVisibility(View.VISIBLE);
            easyVideoPlay.setVisibility(View.GONE);
            //设置图片
            Bitmap srcBitmap = BitmapUtils.loadBitmap(historyBean.getSrcPath(),1080,1920);
            Bitmap tarBitmap = BitmapUtils.loadBitmap(historyBean.getTarPath(),1080,1920);
            beforeAfterBitmapView.setBitmap(srcBitmap,tarBitmap);
        }

        findViewById(R.id.top_back).setOnClickListener(view -> {
            onBackPressed();
        });
        findViewById(R.id.del_btn).setOnClickListener(view -> {
            showHintDialog();
        });

        findViewById(R.id.share_btn).setOnClickListener(view -> {
                    share();
                });

        mTitleName = findViewById(R.id.details_name_tv);
        mTitleName.setText(historyBean.getFunName());
    }

    /**
     *  创建提示弹窗
     */
    private void showHintDialog(){
        // A dialog that is already visible is left alone, so repeated taps on delete do not stack
        // dialogs.
        if(hintDialog != null && hintDialog.isVisible())
            return;
        hintDialog = HintDialog.newInstance(new BaseDialogFragment.OnClickListener(){
            @Override
            public void onConfirm() {
                // Confirm deletes the record through HistorySaveUtils, then closes the dialog and
                // leaves the screen, since the shown record no longer exists.
                HistorySaveUtils.delBean(historyBean);
                dismissHintDialog();
                onBackPressed();
            }

            @Override
            public void onCancel() {
                dismissHintDialog();
            }
        },"确认删除","删除后无法恢复，确定需要继续删除吗？");
        hintDialog.show(getSupportFragmentManager(),"HintDialog");
    }

    /**
     * 取消删除弹窗
     */
    private void dismissHintDialog(){
        if(hintDialog != null)
            hintDialog.dismiss();
    }

    /**
     *  分享
     */
    private void share(){
        File file = new File(historyBean.getTarPath());
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        //设置分享内容的类型
        if(historyBean.getFunName().equals("动态老照片") || historyBean.getFunName().equals("老照片配音"))
            shareIntent.setType( "video/*");
         else
            shareIntent.setType( "image/*");
        //设置分享内容的主题
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享给朋友");
        // From Android 7.0 a file URI cannot be handed to other apps, so the file goes through
        // FileProvider with the package name plus ".fileprovider" as authority and a read grant.
        // Older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0
            Uri contentUri = FileProvider.getUriForFile(this, BaseApplication.getContext().getPackageName() + ".fileprovider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            //7.0以下
            Uri uri = Uri.fromFile(file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        }
        // The chooser is started for a result under request code 6666.
        startActivityForResult(Intent.createChooser(shareIntent,"share"),6666);
    }
}
