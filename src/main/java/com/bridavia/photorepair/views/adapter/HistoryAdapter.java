/*
 * Shows the history screen as a list of dates, each row holding its own two-column grid of that
 * day's records. The outer adapter binds one Date per row. It then asks the shared HistoryList for
 * that date's beans and hands them to a fresh HistoryImageAdapter on the row's nested
 * RecyclerView. Call notifyData after history changes so the timeline is rebuilt before the rows
 * redraw.
 */
package com.bridavia.photorepair.views.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.db.HistoryBean;
import com.bridavia.photorepair.db.HistoryList;
import com.bridavia.photorepair.utils.DisplayUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseRecyclerAdapter<Date> {

    /**
     * Row titles use this year-month-day pattern with literal characters between the fields.
     */
    DateFormat titleDate = new SimpleDateFormat("yyyy年MM月dd日");
    private Context mContext;

    /**
     * One decoration instance is built once and shared by every nested grid, so bindViewHolder
     * must remove it before adding it again.
     */
    private GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(2, DisplayUtil.dipToPx(65.0F), false);
    private HistoryList historyList;

    public HistoryAdapter(HistoryList historyList, Context context) {
        super(historyList.getHistoryTimeline(), R.layout.item_history_date);
        this.historyList = historyList;
        this.mContext = context;
    }

    /**
     * 刷新数据
     */
    public void notifyData() {
        // The timeline is refreshed first so that the redraw triggered on the next line reads the
        // updated dates and records.
        historyList.updateTimeline();
        notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, Date date) {
        holder.setText(R.id.item_time_title, titleDate.format(date));
        RecyclerView recyclerView = (RecyclerView) holder.getViewById(R.id.itme_history_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        // Recycled rows already carry this decoration; removing it first keeps the spacing from
        // being applied twice or more.
        recyclerView.removeItemDecoration(gridSpacingItemDecoration);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
        List<HistoryBean> historyBeans = historyList.getHistoryByDate(date);
        HistoryImageAdapter adapter = new HistoryImageAdapter(historyBeans, mContext);
        recyclerView.setAdapter(adapter);
    }

}
