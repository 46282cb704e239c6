/*
 * Shows a prompt dialog whose title and message depend on an integer type chosen at creation. Two
 * buttons are forwarded to an optional listener, and the back key is passed to the activity. The
 * type is stored on the fragment before the view is built, and initView picks the text from it.
 * The window width is derived from the screen width.
 */
package com.bridavia.photorepair.views.dialog;

import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridavia.photorepair.R;

public class TovipDialog extends BaseDialogFragment {

    private OnClickListener onClickListener;
    /**
     * Stays 1 when the one-argument factory is used.
     */
    private int type=1;
    public TovipDialog() {
    }

    public static TovipDialog newInstance(OnClickListener onClickListener) {
        TovipDialog fragment = new TovipDialog();
        fragment.setOnClickListener(onClickListener);
        return fragment;
    }
    public static TovipDialog newInstance(OnClickListener onClickListener,int type) {
        TovipDialog fragment = new TovipDialog();
        // Set on the field before the fragment is returned, so initView sees it when the view is
        // created.
        fragment.type=type;
        fragment.setOnClickListener(onClickListener);
        return fragment;
    }
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_to_vip, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        AppCompatTextView titleText =view.findViewById(R.id.AppCompatTextView11);
        AppCompatTextView consentText =view.findViewById(R.id.AppCompatTextView12);
        // Types 1, 5 and 8 share one text pair, type 2 has its own, and types 3 and 6 share a
        // third. Any other value keeps the layout's text.
        switch (type){
            case 1:
            case 5:
            case 8:
                titleText.setText("修复成功！");
                consentText.setText("请购买VIP会员查看修复结果");
                break;
            case 2:
                titleText.setText("上色成功！");
                consentText.setText("请购买VIP会员查看上色结果");
                break;
            case 3:
            case 6:
                titleText.setText("生成成功！");
                consentText.setText("请购买VIP会员查看生成结果");
                break;
        }
        view.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null ) {
                    onClickListener.onCancel();
                }
            }
        });
        view.findViewById(R.id.tv_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null ) {
                    onClickListener.onConfirm();
                }
            }
        });


        // getDialog() must be non-null while the view is built. Back-key events are consumed and
        // sent to the activity, and other keys pass through.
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

    }

    @Override
       protected int getDialogWidth() {
        // The width is the screen width divided by 1.35, about 74%. For example, 1080 px gives
        // 800.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.widthPixels / 1.35);
    }

    /**
     * Touches outside the dialog are reported as not cancelling it.
     */
    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }


}
