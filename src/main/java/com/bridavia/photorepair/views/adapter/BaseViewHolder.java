/*
 * Caches child views by id so each row looks up a given child only once, and offers helpers to set
 * text and click listeners on them.
 */
package com.bridavia.photorepair.views.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用 ViewHolder，按 id 缓存子 View。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getViewById(int id) {
        View view = mViews.get(id);
        // A lookup that finds nothing stores null, so that id is searched again on each call.
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    /**
     * The view with this id must be a TextView, or the cast throws.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) getViewById(id)).setText(text);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getViewById(id).setOnClickListener(listener);
    }
}
