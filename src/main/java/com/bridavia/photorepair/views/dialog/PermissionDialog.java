/*
 * Shows the storage permission explanation as a dialog fragment and passes its view and the
 * listener from newInstance to the base class's bindButtons. It overrides only the outside-touch
 * setting.
 */
package com.bridavia.photorepair.views.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridavia.photorepair.R;

/**
 * 申请存储权限前的说明：允许回调 onConfirm，拒绝回调 onCancel。
 */
public class PermissionDialog extends BaseDialogFragment {

    private OnClickListener onClickListener;

    public PermissionDialog() {
    }

    public static PermissionDialog newInstance(OnClickListener onClickListener) {
        PermissionDialog fragment = new PermissionDialog();
        fragment.onClickListener = onClickListener;
        return fragment;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_permission, container, false);
        bindButtons(view, onClickListener);
        return view;
    }

    /**
     * This override is the only cancel setting the class changes; unlike PrivacyDialog it never
     * calls setCancelable(false).
     */
    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }
}
