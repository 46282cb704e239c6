/*
 * Feeds a looping home-screen carousel of four fixed banners, each linked to an activity named by
 * its class string. getItemCount reports Integer.MAX_VALUE so the pager can keep scrolling, and
 * onBindViewHolder folds any position back onto the four entries. A tap resolves the class by name
 * and starts it. The subscription banner instead shows a toast when the user is already a lifelong
 * VIP.
 */
package com.bridavia.photorepair.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.views.OnMultiClickListener;

import java.util.ArrayList;
import java.util.List;

public class MainBannerAdapter extends RecyclerView.Adapter<MainBannerAdapter.ViewPagerViewHolder> {
    private List<BannerBean> bannerBeanList;
    private Context context;

    public MainBannerAdapter(Context context) {
        this.context = context;
        // List order sets what each position shows, and two entries point at the same subscription
        // activity.
        bannerBeanList = new ArrayList<>();
        bannerBeanList.add(new BannerBean(R.drawable.banner_repair1, "com.bridavia.photorepair.activitys.OldExampleActivity"));
        bannerBeanList.add(new BannerBean(R.drawable.banner_repair3, "com.bridavia.photorepair.activitys.SubscriptionActivity"));
        bannerBeanList.add(new BannerBean(R.drawable.banner_repair2, "com.bridavia.photorepair.activitys.MotionExampleActivity"));
        bannerBeanList.add(new BannerBean(R.drawable.banner_repair4, "com.bridavia.photorepair.activitys.SubscriptionActivity"));
    }

    @Override
    public ViewPagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewPagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewPagerViewHolder holder, int position) {
        // The offset of one shifts the cycle; with four banners position 0 shows index 1, position
        // 2 shows index 3, and position 3 wraps to index 0.
        final int index = (position + 1) % bannerBeanList.size();
        BannerBean bannerBean = bannerBeanList.get(index);
        holder.bannerImageview.setImageResource(bannerBean.imageResource);
        holder.bannerImageview.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
                try {
                    // The VIP check applies only to subscription banners; every other banner
                    // always navigates.
                    if (bannerBean.className.equals("com.bridavia.photorepair.activitys.SubscriptionActivity") && UserCache.getInstance().isLifelongVip()) {
                        // 是永久会员 不跳转
                        Toast.makeText(MainBannerAdapter.this.context, "您已经是永久VIP了，敬请使用吧", Toast.LENGTH_LONG).show();
                    } else {
                        // The activity is looked up from its string at tap time, so a renamed
                        // class raises ClassNotFoundException, which is caught below and only
                        // logged.
                        Intent intent = new Intent(MainBannerAdapter.this.context, Class.forName(bannerBean.className));
                        MainBannerAdapter.this.context.startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gives the real banner count, since getItemCount reports an effectively endless length.
     */
    public int getBannerCount() {
        return bannerBeanList.size();
    }

    @Override
    public int getItemCount() {
        // This fake length lets the pager scroll without end; position plus one stays within int
        // range because the largest position is one less than this value.
        return Integer.MAX_VALUE;
    }

    class ViewPagerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImageview;

        public ViewPagerViewHolder(View itemView) {
            super(itemView);
            bannerImageview = itemView.findViewById(R.id.item_banner_image);
        }
    }

    private class BannerBean {
        int imageResource;
        String className;

        BannerBean(int imageResource, String className) {
            this.imageResource = imageResource;
            this.className = className;
        }
    }
}
