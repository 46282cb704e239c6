/*
 * Shows a two-button dialog with an optional hint line, and passes the buttons to the onCancel and
 * onConfirm methods of a caller-supplied listener. A factory sets the listener and the hint before
 * the view exists, so initView can read them when the base class asks for the view. onStart then
 * sizes the window from the screen width. The back key is handed to the hosting activity instead
 * of closing the dialog.
 */
package com.bridavia.photorepair.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.utils.DisplayUtil;

import java.util.Objects;

public class SaveBackDialog extends BaseDialogFragment {

    /**
     * Null is allowed: each click handler checks it and does nothing when it is unset.
     */
    private OnClickListener onClickListener;
    private TextView mHint;
    private TextView mRefuse;
    private TextView mAgree;
    /**
     * Read only once, in initView, so it must be set before the view is created; later changes are
     * not shown.
     */
    private String mHintStr;

    public SaveBackDialog() {
    }

    public static SaveBackDialog newInstance(OnClickListener onClickListener) {
        SaveBackDialog fragment = new SaveBackDialog();
        fragment.setOnClickListener(onClickListener);
        return fragment;
    }

    public static SaveBackDialog newInstance(OnClickListener onClickListener, String hint) {
        SaveBackDialog fragment = new SaveBackDialog();
        fragment.setOnClickListener(onClickListener);
        fragment.setHintStr( hint);
        return fragment;
    }
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setHintStr(String hintStr) {
        this.mHintStr = hintStr;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_saveback, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mHint = view.findViewById(R.id.privacy_hint);
        // A null or empty hint keeps the text that the layout defines.
        if (!TextUtils.isEmpty(mHintStr)) {
            mHint.setText(mHintStr);
        }

        mRefuse = view.findViewById(R.id.tv_refuse);
        mRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null ) {
                    onClickListener.onCancel();
                }
            }
        });
        mAgree = view.findViewById(R.id.tv_agree);
        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onClickListener != null ) {
                    onClickListener.onConfirm();
                }
            }
        });
        // Needs getDialog() to be non-null, so this view must be built after the dialog exists.
        // Back-key events are consumed and passed to the activity's back handling, and other keys
        // fall through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // getDialog() can be null when the fragment is not shown as a dialog, and sizing is
        // skipped then.
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


            // The width is 80% of the screen, and the height is the width divided by 1.516. For
            // example, 1080 px gives a window of 864 by 569.
            int screenWidth = (int) (dm.widthPixels / 1.25);
            dialog.getWindow().setLayout(screenWidth, (int) (screenWidth/1.516));

        }
    }

    /**
     * Both sizes convert fixed dp values through DisplayUtil, and both throw if the fragment is
     * not attached to an activity.
     */
    @Override
    protected int getDialogHeight() {
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        return DisplayUtil.dip2px(activity, 200);
    }

    @Override
    protected int getDialogWidth() {
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        return DisplayUtil.dip2px(activity, 250);
    }

    /**
     * Reports to the base class that touches outside the dialog do not cancel it.
     */
    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

}
