/*
 * A click listener that drops repeat clicks on the same view arriving less than 500 ms after the
 * last accepted one, and passes every other click to onMultiClick.
 */
package com.bridavia.photorepair.views;

import android.view.View;

/**
 * description: 点击监听的工具
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    //两次点击的最小间隔(毫秒)
    private static final int MIN_CLICK_DELAY_TIME = 500;
    //上一次点击的View id
    private int mViewId = View.NO_ID;
    //最后一次点击的时间
    private long mLastClickTime;

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        int id = view.getId();
        /*
         * 再次点击同一个View时，与上次点击时间比较间隔；点击不同View时，直接记录最新的值
         */
        if (mViewId == id) {
            // Dropped clicks leave mLastClickTime unchanged: after a click accepted at 1000 ms,
            // one at 1300 is dropped and one at 1500 passes.
            if ((currentTime - mLastClickTime) >= MIN_CLICK_DELAY_TIME) {
                mLastClickTime = currentTime;
                onMultiClick(view);
            } //抛弃本次的等效点击
        } else {
            mViewId = id;
            mLastClickTime = currentTime;
            onMultiClick(view);
        }
    }

    /**
     * 监听View点击事件
     *
     * @param view
     */
    protected abstract void onMultiClick(View view);
}
