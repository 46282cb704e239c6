/*
 * Adapts a list to RecyclerView rows that all use one layout, and leaves filling each row to the
 * subclass's bindViewHolder. Clicks go through a listener attached when the holder is created. In
 * single-choice mode, a click first moves the selected position and then calls the item-click
 * listener. The selected position drives itemView's selected state on each bind.
 */
package com.bridavia.photorepair.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 通用列表适配器：一种条目布局，子类在 bindViewHolder 中填数据。
 * choiceMode() 为 CHOICE_SINGLE（默认）时点击条目会把它设为选中项（itemView.isSelected），
 * 为 CHOICE_NONE 时不记录选中。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected static final int CHOICE_NONE = 0;
    protected static final int CHOICE_SINGLE = 1;

    protected List<T> mList;
    private final int mLayoutId;
    /**
     * -1 means nothing is selected.
     */
    private int mSelectedPosition = -1;
    private OnItemClickListener<T> mOnItemClickListener;

    public BaseRecyclerAdapter(List<T> list, int layoutId) {
        this.mList = list;
        this.mLayoutId = layoutId;
    }

    protected abstract void bindViewHolder(BaseViewHolder holder, T t);

    protected int choiceMode() {
        return CHOICE_SINGLE;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    protected int getSelectedPosition() {
        return mSelectedPosition;
    }

    protected void setSelectedPosition(int position) {
        int old = mSelectedPosition;
        mSelectedPosition = position;
        if (old >= 0) {
            // Both the old and the new rows are rebound so the highlight moves without refreshing
            // the whole list.
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time because the holder may have been recycled to
            // another row since it was created.
            int position = holder.getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or the adapter is changing, so
            // such clicks are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (choiceMode() == CHOICE_SINGLE) {
                setSelectedPosition(position);
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Set on every bind because recycled views may still carry a previous row's selected
        // state.
        holder.itemView.setSelected(choiceMode() == CHOICE_SINGLE && position == mSelectedPosition);
        bindViewHolder(holder, mList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mList == null ? 0 : mList.size();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseRecyclerAdapter<T> adapter, View v, int position);
    }
}
