/*
 * Warns that the chosen image is too big and forwards the two buttons to the caller's listener,
 * using the base class's default size and tap-outside behaviour.
 */
package com.bridavia.photorepair.views.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridavia.photorepair.R;

/**
 * 所选图片过大的提示：重新选择回调 onConfirm，取消回调 onCancel。
 */
public class ImgTooBigDialog extends BaseDialogFragment {

    private OnClickListener onClickListener;

    public ImgTooBigDialog() {
    }

    /**
     * The listener is kept only in a field, so an instance made without newInstance has buttons
     * that do nothing.
     */
    public static ImgTooBigDialog newInstance(OnClickListener onClickListener) {
        ImgTooBigDialog fragment = new ImgTooBigDialog();
        fragment.onClickListener = onClickListener;
        return fragment;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_img_too_big, container, false);
        // The dialog_img_too_big layout must provide tv_agree and tv_refuse for bindButtons to
        // find.
        bindButtons(view, onClickListener);
        return view;
    }
}
