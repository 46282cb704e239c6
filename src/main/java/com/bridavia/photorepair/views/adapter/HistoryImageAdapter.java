/*
 * Binds one history record into a grid cell, showing either a muted looping video or a
 * before/after image pair. The function name chooses the media. Taps on the card or title open the
 * detail screen with the record attached. A tap on the more button sends a local broadcast
 * carrying the same record, so whichever receiver listens for that action can respond.
 */
package com.bridavia.photorepair.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.activitys.HistoryDetailActivity;
import com.bridavia.photorepair.db.HistoryBean;
import com.bridavia.photorepair.utils.BitmapUtils;
import com.bridavia.photorepair.views.EasyBeforeAfterBitmapView;

import java.util.List;

public class HistoryImageAdapter extends BaseRecyclerAdapter<HistoryBean> {

    private Context mContext;

    public HistoryImageAdapter(List<HistoryBean> list, Context context) {
        super(list, R.layout.item_history_image);
        this.mContext = context;
    }

    @Override
    protected int choiceMode() {
        // Overrides the base adapter's choice mode with CHOICE_NONE.
        return CHOICE_NONE;
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, HistoryBean historyBean) {
        // The height is reset on every bind so a recycled cell sizes itself to the new content.
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.setText(R.id.item_history_title, historyBean.getFunName());
        VideoView videoView = (VideoView) holder.getViewById(R.id.item_history_video);
        EasyBeforeAfterBitmapView imageView = (EasyBeforeAfterBitmapView) holder.getViewById(R.id.item_history_img);
        // Only these two exact function names count as video; any other name, including null,
        // takes the image branch.
        if ("动态老照片".equals(historyBean.getFunName()) || "老照片配音".equals(historyBean.getFunName())) {
            // 是视频
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(historyBean.getTarPath());
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The preview is silent and repeats; these settings take effect only once the
                    // player is prepared, while start below is requested right away.
                    mp.setVolume(0f, 0f);
                    mp.setLooping(true);
                }
            });
            videoView.start();
        } else {
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);

            // 不是视频
            imageView.setBitmap(BitmapUtils.loadBitmap(historyBean.getSrcPath(), 1080, 1920), BitmapUtils.loadBitmap(historyBean.getTarPath(), 1080, 1920));
        }
        holder.setOnClickListener(R.id.cardview01, v -> {
            // 跳转详情
            Intent intent = new Intent(mContext, HistoryDetailActivity.class);
            // The bean travels as an extra under "detail_bean", so HistoryBean must be storable in
            // an Intent.
            intent.putExtra("detail_bean", historyBean);
            mContext.startActivity(intent);
        });
        holder.setOnClickListener(R.id.item_history_title, v -> {
            // 跳转详情
            Intent intent = new Intent(mContext, HistoryDetailActivity.class);
            intent.putExtra("detail_bean", historyBean);
            mContext.startActivity(intent);
        });
        holder.setOnClickListener(R.id.item_history_more, v -> {
            // The action string "More" must match the filter of the local receiver that handles
            // this menu.
            Intent intent = new Intent("More");
            intent.putExtra("detail_bean", historyBean);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        });
    }
}
