/*
 * Displays a fixed-text dialog whose two buttons call onCancel and onConfirm on an optional
 * listener. The layout is inflated and wired in one pass. The window is sized in onStart relative
 * to the screen, and the back key is redirected to the activity.
 */
package com.bridavia.photorepair.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridavia.photorepair.R;

public class SaveSucDialog extends BaseDialogFragment {

    private OnClickListener onClickListener;
    private TextView mHint;
    private TextView mRefuse;
    private TextView mAgree;

    public SaveSucDialog() {
    }

    public static SaveSucDialog newInstance(OnClickListener onClickListener) {
        SaveSucDialog fragment = new SaveSucDialog();
        fragment.setOnClickListener(onClickListener);
        return fragment;
    }
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_savesuc, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mHint = view.findViewById(R.id.privacy_hint);
        mRefuse = view.findViewById(R.id.tv_refuse);
        mRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either button does nothing when no listener was supplied.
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

        // Requires the dialog to exist already while the view is built. Back-key events are
        // consumed and sent to the activity's back handling, and other keys are left to the
        // dialog.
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
        // Sizing is skipped when no dialog is attached to the fragment.
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The width is 80% of the screen, and the height is the width divided by 1.405, a
            // little taller than SaveBackDialog. For example, 1080 px gives 864 by 614.
            int screenWidth = (int) (dm.widthPixels / 1.25);
            dialog.getWindow().setLayout(screenWidth, (int) (screenWidth/1.405));
        }
    }

    /**
     * Touches outside the dialog are reported as not cancelling it.
     */
    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }


}
