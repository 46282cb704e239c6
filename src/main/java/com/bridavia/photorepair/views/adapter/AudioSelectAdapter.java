/*
 * Lists three bundled raw audio tracks for single selection, with the first track selected by
 * default, and shows an icon next to the selected row. Every instance binds to the same static
 * list, and selection is tracked by position in the base adapter.
 */
package com.bridavia.photorepair.views.adapter;

import android.view.View;

import com.bridavia.photorepair.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 配音选择列表：内置的三段音频，单选，选中项显示选中图标。
 */
public class AudioSelectAdapter extends BaseRecyclerAdapter<AudioSelectAdapter.AudioRecyclerBean> {

    /**
     * Followed by a raw resource id, this forms a playable android.resource Uri for each track.
     */
    private static final String RES_URI = "android.resource://com.bridavia.photorepair/";
    /**
     * Static, so every adapter and every caller of getmData sees the same list object.
     */
    private static final List<AudioRecyclerBean> mData = new ArrayList<>();

    static {
        mData.add(new AudioRecyclerBean("Only You", RES_URI + R.raw.audio2_only_you, R.raw.audio2_only_you));
        mData.add(new AudioRecyclerBean("English Rap", RES_URI + R.raw.audio3_en_rap, R.raw.audio3_en_rap));
        mData.add(new AudioRecyclerBean("Ants", RES_URI + R.raw.audio4, R.raw.audio4));
    }

    public AudioSelectAdapter() {
        super(mData, R.layout.item_audio_select);
        // Selecting position 0 up front keeps getSelectBean valid before the user has clicked
        // anything.
        setSelectedPosition(0);
    }

    public static List<AudioRecyclerBean> getmData() {
        return mData;
    }

    /**
     * 按音频资源 id 选中对应条目，找不到时保持原选中项。
     */
    public void setItemSelected(AudioRecyclerBean bean) {
        for (int i = 0; i < mData.size(); i++) {
            // Matches on the resource id, so a different bean object for the same track is still
            // found.
            if (mData.get(i).audioRsId == bean.audioRsId) {
                setSelectedPosition(i);
                return;
            }
        }
    }

    public AudioRecyclerBean getSelectBean() {
        return mData.get(getSelectedPosition());
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, AudioRecyclerBean bean) {
        holder.setText(R.id.item_audio_name, bean.name);
        // A reference comparison works here because bound beans and the selected bean both come
        // from mData.
        holder.getViewById(R.id.item_audio_icon).setVisibility(bean == getSelectBean() ? View.VISIBLE : View.INVISIBLE);
    }

    public static class AudioRecyclerBean {
        public String name;
        public String audioPath;
        public int audioRsId;

        public AudioRecyclerBean(String name, String audioPath, int audioRsId) {
            this.name = name;
            this.audioPath = audioPath;
            this.audioRsId = audioRsId;
        }
    }
}
