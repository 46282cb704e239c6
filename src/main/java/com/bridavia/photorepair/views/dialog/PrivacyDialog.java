/*
 * Shows the privacy policy as a dialog fragment that wires its buttons through bindButtons.
 * newInstance makes the fragment non-cancelable and the override turns off outside touches.
 */
package com.bridavia.photorepair.views.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridavia.photorepair.R;

/**
 * 隐私政策弹窗：同意回调 onConfirm，不同意回调 onCancel；必须二选一，返回键和点外部都不能关闭。
 */
public class PrivacyDialog extends BaseDialogFragment {

    private OnClickListener onClickListener;

    public PrivacyDialog() {
    }

    public static PrivacyDialog newInstance(OnClickListener onClickListener) {
        PrivacyDialog fragment = new PrivacyDialog();
        fragment.onClickListener = onClickListener;
        // Set before the fragment is shown, so the DialogFragment creates a non-cancelable dialog
        // and the back key cannot dismiss it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_privacy, container, false);
        bindButtons(view, onClickListener);
        return view;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }
}
