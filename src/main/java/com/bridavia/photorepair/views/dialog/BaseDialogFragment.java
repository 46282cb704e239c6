/*
 * Gives each dialog the shared window setup: no title, a transparent window background and a size
 * chosen by overridable getters. The content comes from the subclass's createDialogView. Window
 * settings are applied in onStart, once the dialog and its window exist. bindButtons connects the
 * layout's confirm and cancel views to an OnClickListener.
 */
package com.bridavia.photorepair.views.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bridavia.photorepair.R;

/**
 * 弹窗基类：无标题、透明窗口背景，内容由 createDialogView 提供；
 * 窗口大小取 getDialogWidth / getDialogHeight（默认屏宽 80%、高度自适应）。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public interface OnClickListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called in onCreate, before the dialog is created, for the no-title style to
        // apply.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 此时 getDialog() 已创建，子类可在 createDialogView 中使用
        return createDialogView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
            Window window = dialog.getWindow();
            // A transparent background lets the layout's own shape and corners show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(getDialogWidth(), getDialogHeight());
        }
    }

    protected abstract View createDialogView(LayoutInflater inflater, ViewGroup container);

    protected int getDialogWidth() {
        // For example, a screen 1080px wide gives a dialog 864px wide.
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * tv_agree 回调 onConfirm，tv_refuse 回调 onCancel；listener 为空时不处理，弹窗也不自行关闭。
     */
    protected void bindButtons(View view, OnClickListener listener) {
        view.findViewById(R.id.tv_agree).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        view.findViewById(R.id.tv_refuse).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }
}
