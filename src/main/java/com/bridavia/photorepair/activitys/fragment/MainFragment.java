/*
 * Builds the home screen: an endlessly looping banner pager whose radio-group indicator and title
 * image follow the current page, three muted looping example videos, and tiles that open the
 * feature screens. initView wires all views and click handlers once, when the view is created.
 * onStart and onStop attach and detach the page callback that syncs the indicator and title.
 * onResume and onPause start and stop a runnable that reposts itself to advance the banner every
 * two seconds. Every tap goes through the single onClick switch.
 */
package com.bridavia.photorepair.activitys.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.activitys.ColourizeExampleActivity;
import com.bridavia.photorepair.activitys.DenoisingActivity;
import com.bridavia.photorepair.activitys.DubMotionExampleActivity;
import com.bridavia.photorepair.activitys.MainActivity;
import com.bridavia.photorepair.activitys.MotionExampleActivity;
import com.bridavia.photorepair.activitys.OldExampleActivity;
import com.bridavia.photorepair.activitys.SubscriptionActivity;
import com.bridavia.photorepair.activitys.SuperResolutionExampleActivity;
import com.bridavia.photorepair.db.UserCache;
import com.bridavia.photorepair.views.NoFocusableVideoView;
import com.bridavia.photorepair.views.adapter.MainBannerAdapter;

public class MainFragment extends BaseFragment implements View.OnClickListener{
    private NoFocusableVideoView mVideoDynamic;
    private NoFocusableVideoView mVideoDubbing1;
    private NoFocusableVideoView mVideoDubbing2;
    private ViewPager2 mBannerPager;
    /**
     * The indicator is checked only from onPageSelected, because its buttons are disabled in
     * initView.
     */
    private RadioGroup mBannerIndicator;
    private MainBannerAdapter mBannerAdapter;

    private ScrollView scrollView;

    /**
     * Switches between two logo drawables as the banner page changes.
     */
    private AppCompatImageView mTopTitleIv;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so the root's XML layout attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_main, null);
        initView(view);
        return view;
    }


    private void initView(View view) {
        mBannerPager = view.findViewById(R.id.main_banner);
        mBannerAdapter = new MainBannerAdapter(getContext());
        mBannerPager.setAdapter(mBannerAdapter);
        // start in the middle of the range, aligned to the first banner, so it can loop both ways
        int base = Integer.MAX_VALUE/2;
        // With a banner count of 4, base is 1073741823 and base%4 is 3, so the pager starts at
        // 1073741820. onPageSelected maps that position to banner 0.
        int current = base - base%mBannerAdapter.getBannerCount();
        mBannerPager.setCurrentItem(current);
        view.findViewById(R.id.main_oldrepair_cl).setOnClickListener(this);
        mBannerIndicator = view.findViewById(R.id.main_banner_indicator);
        // Disabling each indicator button stops taps from checking it, so only the page callback
        // moves the checked state.
        for(int i=0;i<mBannerIndicator.getChildCount();i++){
            mBannerIndicator.getChildAt(i).setEnabled(false);
        }

        mVideoDynamic = view.findViewById(R.id.main_dynamic_vv);
{   //6个功能按钮
    // 全部功能的点击事件
        view.findViewById(R.id.main_bw_img).setOnClickListener(this);
        view.findViewById(R.id.main_dynamic_img).setOnClickListener(this);
        view.findViewById(R.id.text44).setOnClickListener(this);
        view.findViewById(R.id.text4).setOnClickListener(this);
        view.findViewById(R.id.main_dynamic_img).setOnClickListener(this);
        view.findViewById(R.id.text55).setOnClickListener(this);
        view.findViewById(R.id.text5).setOnClickListener(this);

    view.findViewById(R.id.main_vip_iv).setOnClickListener(this);

        view.findViewById(R.id.main_magnify_img).setOnClickListener(this);
        view.findViewById(R.id.main_denoise_img).setOnClickListener(this);
        view.findViewById(R.id.main_overexposure_img).setOnClickListener(this);
}
        mVideoDubbing1 = view.findViewById(R.id.main_dubbing_vv1);
        mVideoDubbing2 = view.findViewById(R.id.main_dubbing_vv2);
{   //配音
        ConstraintLayout cardView1 =  view.findViewById(R.id.CardView1);
        cardView1.setClipToOutline(true);        //圆角
        cardView1.setOnClickListener(this);

        ConstraintLayout cardView2 =  view.findViewById(R.id.CardView2);
        cardView2.setClipToOutline(true);
        cardView2.setOnClickListener(this);

}

{

    // Clips the video container to its outline, as is done for the two cards above.
    view.findViewById(R.id.video_cl).setClipToOutline(true);

}

        mTopTitleIv = view.findViewById(R.id.maintop_title_iv);

        // One listener is shared by all three videos. Once a player is prepared, it sets both
        // channel volumes to 0 and turns looping on, so the clip replays silently.
        MediaPlayer.OnPreparedListener listener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0,0);
                mp.setLooping(true);
            }
        };
        // The android.resource URI is the package name plus the raw resource id, which points the
        // view at the bundled clip.
        mVideoDynamic.setVideoURI(Uri.parse("android.resource://com.bridavia.photorepair/" + R.raw.motion_example));
        mVideoDynamic.setOnPreparedListener(listener);
        mVideoDubbing1.setVideoURI(Uri.parse("android.resource://com.bridavia.photorepair/" + R.raw.motion_example1));
        mVideoDubbing1.setOnPreparedListener(listener);
        mVideoDubbing2.setVideoURI(Uri.parse("android.resource://com.bridavia.photorepair/" + R.raw.motion_example2));
        mVideoDubbing2.setOnPreparedListener(listener);
        // ScrollView置顶
        scrollView = view.findViewById(R.id.scrollview);
        scrollView.fullScroll(ScrollView.FOCUS_UP);


    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so the indicator and title update only while the
        // fragment is started.
        mBannerPager.registerOnPageChangeCallback(mBannerChangeCallback);
        // Playback starts on each onStart; the prepared listener makes each clip loop muted.
        mVideoDynamic.start();
        mVideoDubbing1.start();
        mVideoDubbing2.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The runnable must be removed here because it reposts itself after each step. Without
        // this, auto-advance would keep running while paused, and the new post in onResume would
        // double the rate.
        mBannerPager.removeCallbacks(bannerRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first advance comes 2000 ms after resuming; the runnable chains the later ones
        // itself.
        mBannerPager.postDelayed(bannerRunnable,2000);
    }

    @Override
    public void onStop() {
        super.onStop();
        mBannerPager.unregisterOnPageChangeCallback(mBannerChangeCallback);
    }

    /**
     * Moves the banner forward one page and reschedules itself every 2000 ms. Starting near
     * Integer.MAX_VALUE/2 leaves about a billion steps before the item index runs out.
     */
    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            int current = mBannerPager.getCurrentItem();
            mBannerPager.setCurrentItem(current+1);
            mBannerPager.postDelayed(this,2000);
        }
    };

    private ViewPager2.OnPageChangeCallback mBannerChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Maps the virtual position back to a banner index. For example, position 1073741821
            // with 4 banners gives 1. Indices 0 and 2 show maintop_logo1, and 1 and 3 show
            // maintop_logo. Any other index leaves the indicator and title unchanged.
            int realPosition = position%mBannerAdapter.getBannerCount();
            if(realPosition==0){
                mBannerIndicator.check(R.id.indicator_1);
                mTopTitleIv.setImageResource(R.drawable.maintop_logo1);
            }else if(realPosition==1){
                mBannerIndicator.check(R.id.indicator_2);
                mTopTitleIv.setImageResource(R.drawable.maintop_logo);
            }else if(realPosition==2){
                mBannerIndicator.check(R.id.indicator_3);
                mTopTitleIv.setImageResource(R.drawable.maintop_logo1);
            }else if(realPosition==3){
                mBannerIndicator.check(R.id.indicator_4);
                mTopTitleIv.setImageResource(R.drawable.maintop_logo);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    @Override
    public void onClick(View v) {

        // Several ids share one target: each image and its two text labels open the same example
        // screen.
        switch (v.getId()){
            case R.id.main_oldrepair_cl:
                startActivity(new Intent(getContext(), OldExampleActivity.class));
                break;
            case R.id.main_bw_img:  //彩色化
            case R.id.text44:   //上下都是
            case R.id.text4:
                startActivity(new Intent(getContext(), ColourizeExampleActivity.class));
                break;
            case R.id.main_dynamic_img:     //动起来
            case R.id.text5:
            case R.id.text55:
                startActivity(new Intent(getContext(), MotionExampleActivity.class));
                break;
            case R.id.main_smear_img:   //涂抹消除
                Toast.makeText(getContext(), "暂未完成", Toast.LENGTH_SHORT).show();
                break;
            case R.id.main_magnify_img: //模糊变清晰
                startActivity(new Intent(getContext(), SuperResolutionExampleActivity.class));
                break;
            case R.id.main_denoise_img: //降噪
                startActivity(new Intent(getContext(), DenoisingActivity.class));
                break;
            case R.id.main_overexposure_img:    //曝光
                ((MainActivity)getActivity()).openPhoto();
                break;
            case R.id.CardView1:
                // The example extra tells the dubbing screen which card was tapped: 0 for the
                // first, 1 for the second.
                startActivity(new Intent(getContext(), DubMotionExampleActivity.class).putExtra("example", 0));
                break;
            case R.id.CardView2:
                startActivity(new Intent(getContext(), DubMotionExampleActivity.class).putExtra("example", 1));
                break;
            case R.id.main_vip_iv:
                // A lifelong VIP gets only a toast; everyone else is sent to the subscription
                // screen.
                boolean vip = UserCache.getInstance().isLifelongVip();
                if(vip){
                            Toast.makeText(getContext(), "您已经是永久VIP了，敬请使用吧",Toast.LENGTH_LONG).show();
                }else{
                    startActivity(new Intent(getContext(), SubscriptionActivity.class));
                }
                break;
                default:break;
        }
    }


}
