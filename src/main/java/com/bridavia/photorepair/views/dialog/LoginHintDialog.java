/*
 * Shows the login hint layout as a dialog fragment and passes the inflated view and the listener
 * from newInstance to the base class's bindButtons.
 */
package com.bridavia.photorepair.views.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridavia.photorepair.R;

/**
 * 登录提示：去登录回调 onConfirm，取消回调 onCancel。
 */
public class LoginHintDialog extends BaseDialogFragment {

    private OnClickListener onClickListener;

    public LoginHintDialog() {
    }

    /**
     * The listener lives in a plain private field, so newInstance is the only place in this class
     * that sets it.
     */
    public static LoginHintDialog newInstance(OnClickListener onClickListener) {
        LoginHintDialog fragment = new LoginHintDialog();
        fragment.onClickListener = onClickListener;
        return fragment;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_login_hint, container, false);
        bindButtons(view, onClickListener);
        return view;
    }
}
