/*
 * Builds a loading dialog with no title bar, a transparent window background and an optional
 * message line. Settings are collected on the Builder and applied only when create runs, so
 * Builder calls made after create do not change a dialog already built.
 */
package com.bridavia.photorepair.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridavia.photorepair.R;

/**
 * 加载等待弹窗，由 Builder 创建：new MMLoading.Builder(context).setMessage(..).create()。
 */
public class MMLoading extends Dialog {

    /**
     * The constructor is private, so the nested Builder is the only way to obtain an instance.
     */
    private MMLoading(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Both cancel flags default to true, so without setters the back key and outside touches
         * close the dialog.
         */
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public MMLoading create() {
            MMLoading dialog = new MMLoading(context);
            // Android needs window features requested before content is set, so this must stay
            // ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            TextView msg = dialog.findViewById(R.id.mm_loading_tv);
            // 没有文字时只显示进度圈
            if (TextUtils.isEmpty(message)) {
                // A null or empty message hides the text view; for example, setMessage("") leaves
                // only the spinner.
                msg.setVisibility(View.GONE);
            } else {
                msg.setText(message);
            }
            // The transparent background keeps the default dialog frame from showing around the
            // layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
