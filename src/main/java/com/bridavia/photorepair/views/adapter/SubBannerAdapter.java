/*
 * Supplies a looping carousel of four fixed subscription banner images with no click handling. The
 * item count is reported as Integer.MAX_VALUE, and each position is mapped back onto the four
 * drawables by modulo. getBannerCount exposes the real count.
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

public class SubBannerAdapter extends RecyclerView.Adapter<SubBannerAdapter.ViewPagerViewHolder> {
    private List<Integer> bannerBeanList;
    private Context context;

    public SubBannerAdapter(Context context) {
        this.context = context;
        bannerBeanList = new ArrayList<>();
        bannerBeanList.add(R.drawable.sub_banner_1);
        bannerBeanList.add(R.drawable.sub_banner_2);
        bannerBeanList.add(R.drawable.sub_banner_3);
        bannerBeanList.add(R.drawable.sub_banner_4);
    }

    @Override
    public ViewPagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewPagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewPagerViewHolder holder, int position) {
        // With four images, position 0 shows the second drawable and position 3 wraps to the
        // first.
        final int index = (position + 1) % bannerBeanList.size();
        holder.bannerImageview.setImageResource(bannerBeanList.get(index));
    }

    public int getBannerCount() {
        return bannerBeanList.size();
    }

    @Override
    public int getItemCount() {
        // The reported length is effectively endless; use getBannerCount for the real number of
        // images.
        return Integer.MAX_VALUE;
    }

    class ViewPagerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImageview;

        public ViewPagerViewHolder(View itemView) {
            super(itemView);
            bannerImageview = itemView.findViewById(R.id.item_banner_image);
        }
    }
}
