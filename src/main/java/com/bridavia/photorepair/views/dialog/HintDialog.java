/*
 * Shows a confirmation dialog whose title and message come from newInstance, with the buttons
 * passed on to the caller's listener. It cannot be dismissed by tapping outside it.
 */
package com.bridavia.photorepair.views.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridavia.photorepair.R;

/**
 * 通用确认弹窗：标题和内容由调用方传入，确定回调 onConfirm，取消回调 onCancel。
 */
public class HintDialog extends BaseDialogFragment {

    /**
     * These fields are set only by newInstance; an instance created through the empty constructor
     * shows empty text and buttons that do nothing.
     */
    private OnClickListener onClickListener;
    private String mTitle;
    private String mMsg;

    /**
     * The fragment framework needs a public no-argument constructor to re-create the fragment.
     */
    public HintDialog() {
    }

    public static HintDialog newInstance(OnClickListener onClickListener, String title, String msg) {
        HintDialog fragment = new HintDialog();
        fragment.onClickListener = onClickListener;
        fragment.mTitle = title;
        fragment.mMsg = msg;
        return fragment;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_hint, container, false);
        ((TextView) view.findViewById(R.id.hint_title_tv)).setText(mTitle);
        ((TextView) view.findViewById(R.id.hint_msg_tv)).setText(mMsg);
        bindButtons(view, onClickListener);
        return view;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        // The user must pick one of the two buttons.
        return false;
    }
}
