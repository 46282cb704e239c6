/*
 * Shows two fixed review images in a finite list, binding each position directly to its drawable.
 * Unlike the banner adapters, nothing loops, so getItemCount and getBannerCount both return the
 * real size of two.
 */
package com.bridavia.photorepair.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavia.photorepair.R;

import java.util.ArrayList;
import java.util.List;

public class SubEvaluateAdapter extends RecyclerView.Adapter<SubEvaluateAdapter.ViewPagerViewHolder> {
    private List<Integer> beanList;
    private Context context;

    public SubEvaluateAdapter(Context context) {
        this.context = context;
        beanList = new ArrayList<>();
        beanList.add(R.drawable.evaluate1);
        beanList.add(R.drawable.evaluate2);
    }

    @Override
    public ViewPagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewPagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluate, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewPagerViewHolder holder, int position) {
        // Positions run from 0 to 1 here, so no wrap-around is needed.
        holder.imageview.setImageResource(beanList.get(position));
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public int getBannerCount() {
        return beanList.size();
    }

    class ViewPagerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageview;

        public ViewPagerViewHolder(View itemView) {
            super(itemView);
            imageview = itemView.findViewById(R.id.item_image);
        }
    }
}
