/*
 * Lists saved processing history in a vertical RecyclerView and offers share and delete for one
 * entry at a time. The list is loaded from HistorySaveUtils when the view is built, and
 * notifyRunnable refreshes the adapter and the empty-state views each time the fragment resumes,
 * is unhidden, or an entry is deleted. A local "More" broadcast carrying a HistoryBean stores it
 * in mHistoryBean and opens a bottom popup; its share button sends that entry's target file, and
 * its delete button goes through a confirmation dialog before removing the entry and reloading the
 * list.
 */
package com.bridavia.photorepair.activitys.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.activitys.MainActivity;
import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.db.HistoryBean;
import com.bridavia.photorepair.db.HistoryList;
import com.bridavia.photorepair.db.HistorySaveUtils;
import com.bridavia.photorepair.views.adapter.HistoryAdapter;
import com.bridavia.photorepair.views.dialog.BaseDialogFragment;
import com.bridavia.photorepair.views.dialog.HintDialog;

import java.io.File;
import java.util.Objects;

public class HistoryFragment extends BaseFragment {

    private AppCompatTextView mPopupBg;
    private PopupWindow mPopupWindow;
    private AppCompatTextView mNullTv;
    private AppCompatImageView mNullIv;
    private AppCompatTextView mTitleTv;
    private RecyclerView mHistoryRv;
    private MoreBroadcast moreBroadcast;
    private HistoryList mListData;
    private HistoryAdapter mHistoryAdapter;
    private HistoryBean mHistoryBean;
    private HintDialog hintDialog;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_history, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mPopupBg = view.findViewById(R.id.history_popup_bg);
        mPopupBg.setVisibility(View.GONE);
        mTitleTv = view.findViewById(R.id.history_title_tv);
        mNullTv = view.findViewById(R.id.history_null_tv);
        mNullIv = view.findViewById(R.id.history_null_iv);
        mHistoryRv = view.findViewById(R.id.history_main_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mHistoryRv.setLayoutManager(linearLayoutManager);
        mListData = HistorySaveUtils.getHistoryBeans();
        // With an empty list the placeholder text and image show and the title hides; with one or
        // more entries it is the reverse. notifyRunnable repeats this rule after every refresh.
        mNullTv.setVisibility(mListData.size() > 0 ? View.GONE : View.VISIBLE);
        mNullIv.setVisibility(mListData.size() > 0 ? View.GONE : View.VISIBLE);
        mTitleTv.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.GONE);
        mHistoryAdapter = new HistoryAdapter(mListData, getContext());
        mHistoryRv.setAdapter(mHistoryAdapter);
        moreBroadcast = new MoreBroadcast();
        // The receiver is registered here and again whenever the fragment is unhidden, and
        // unregistered when it is hidden or its view is destroyed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(moreBroadcast, new IntentFilter("More"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any refresh still pending is dropped first, so repeated resumes queue at most one, run
        // 16 ms later.
        mHistoryRv.removeCallbacks(notifyRunnable);
        mHistoryRv.postDelayed(notifyRunnable, 16);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden history page thus ignores More broadcasts, so its popup cannot open while
        // another page is showing.
        if (!hidden) {
            mHistoryRv.removeCallbacks(notifyRunnable);
            mHistoryRv.postDelayed(notifyRunnable, 16);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(moreBroadcast, new IntentFilter("More"));
        } else {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(moreBroadcast);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(moreBroadcast);
    }

    private void showHintDialog() {
        // A dialog already showing is kept, so repeated delete taps do not stack dialogs.
        if (hintDialog != null && hintDialog.isVisible()) {
            return;
        }
        hintDialog = HintDialog.newInstance(new BaseDialogFragment.OnClickListener() {
            @Override
            public void onConfirm() {
                // Deletes the entry last delivered by the More broadcast, closes both popup and
                // dialog, reloads mListData so the empty-state check in notifyRunnable sees the
                // new count, and queues a refresh.
                HistorySaveUtils.delBean(mHistoryBean);
                dismissSetPopupWindow();
                dismissHintDialog();
                mListData = HistorySaveUtils.getHistoryBeans();
                mHistoryRv.postDelayed(notifyRunnable, 16);
            }

            @Override
            public void onCancel() {
                dismissSetPopupWindow();
                dismissHintDialog();
            }
        }, "确认删除", "删除后无法恢复，确定需要继续删除吗？");
        hintDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "HintDialog");
    }

    private void dismissHintDialog() {
        if (hintDialog != null)
            hintDialog.dismiss();
    }

    private void showSetPopupWindow() {
        // The popup is built lazily and reused while this field holds it. dismissSetPopupWindow
        // clears the field, so after a cancel or confirm it is rebuilt on the next show; a popup
        // closed by touching outside only runs onDismiss and is reused next time.
        if (mPopupWindow == null) {
            View setSvPopupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_popup_more, null);
            setSvPopupView.findViewById(R.id.more_exit).setOnClickListener((view) -> dismissSetPopupWindow());
            setSvPopupView.findViewById(R.id.more_btn_share).setOnClickListener((view) -> {
                File imgFile = new File(mHistoryBean.getTarPath());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // These two function names are shared with a video MIME type, every other entry as
                // an image.
                if (mHistoryBean.getFunName().equals("动态老照片") || mHistoryBean.getFunName().equals("老照片配音")) {
                    intent.setType("video/*");
                } else {
                    intent.setType("image/*");
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享给朋友");
                // From Android N a plain file URI cannot be handed to another app, so the file
                // goes through the FileProvider with authority package name plus ".fileprovider",
                // and the read grant lets the receiving app open it; older versions use the file
                // URI directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), BaseApplication.getContext().getPackageName() + ".fileprovider", imgFile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile));
                }
                startActivityForResult(Intent.createChooser(intent, "share"), 6666);
            });
            setSvPopupView.findViewById(R.id.more_btn_del).setOnClickListener((view) -> showHintDialog());
            mPopupWindow = new PopupWindow(setSvPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Whichever way the popup closes, the backdrop view made visible in
                    // showSetPopupWindow is hidden again.
                    mPopupBg.setVisibility(View.GONE);
                }
            });
            mPopupWindow.setAnimationStyle(R.style.popup_anim_style);
        }
        // The host activity must be a MainActivity, whose main view anchors the popup at the
        // bottom edge.
        mPopupWindow.showAtLocation(((MainActivity) getActivity()).getMainView(), Gravity.BOTTOM, 0, 0);
        mPopupBg.setVisibility(View.VISIBLE);
    }

    private void dismissSetPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private class MoreBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The HistoryBean under "detail_bean" becomes the shared target for share and delete
            // until the next broadcast replaces it; the popup is shown on the UI thread, and
            // requireNonNull throws if the fragment is no longer attached.
            if (intent.getAction().equals("More")) {
                mHistoryBean = (HistoryBean) intent.getSerializableExtra("detail_bean");
                Objects.requireNonNull(getActivity()).runOnUiThread(() -> showSetPopupWindow());
            }
        }
    }

    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            // The adapter is told to refresh before the empty-state views are recomputed from
            // mListData's current size.
            mHistoryAdapter.notifyData();
            mNullTv.setVisibility(mListData.size() > 0 ? View.GONE : View.VISIBLE);
            mNullIv.setVisibility(mListData.size() > 0 ? View.GONE : View.VISIBLE);
            mTitleTv.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.GONE);
        }
    };
}
