/*
 * Presents a purchase dialog with a payment-method radio group and a daily discount countdown.
 * When the view is built, a stored start time is reset to now if it is not from today, then saved,
 * and the end time is set 24 hours after it. A runnable that reposts itself redraws hours,
 * minutes, seconds and milliseconds while the dialog shows; onResume starts it and onPause removes
 * it. Any of three pay views reports the chosen method and a product id to the listener.
 */
package com.bridavia.photorepair.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.module.ParameterModule;
import com.bridavia.photorepair.utils.ACache;

import java.util.Calendar;
import java.util.Objects;

public class SubDialog extends BaseDialogFragment {

    private SubDialog.OnClickListener onClickListener;
    /**
     * Milliseconds at which the countdown ends. The 24-hour initial value is replaced in initView.
     */
    private long endTime =86400000L;
    private RadioGroup mSubPaytypeRadio;
    private AppCompatTextView mTime0;
    private AppCompatTextView mTime1;
    private AppCompatTextView mTime2;
    private AppCompatTextView mTime3;

    public SubDialog() {
    }

    public static SubDialog newInstance(SubDialog.OnClickListener onClickListener) {
        SubDialog fragment = new SubDialog();
        fragment.setOnClickListener(onClickListener);
        return fragment;
    }
    public void setOnClickListener(SubDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_subscription, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The discount countdown restarts once a new day has begun
        Long time = (Long) ACache.staticGet("discountTime", System.currentTimeMillis());
        // A start time from an earlier calendar day is replaced by now, so the 24-hour window
        // starts again. The result is stored back even when it is unchanged.
        if (!isSameDay( time)){
            time=System.currentTimeMillis();
        }
        ACache.staticPut("discountTime",time );
        endTime =time+86400000L;

        mTime0 = view.findViewById(R.id.sub_time_1);
        mTime1 = view.findViewById(R.id.sub_time_2);
        mTime2 = view.findViewById(R.id.sub_time_3);
        mTime3 = view.findViewById(R.id.sub_time_4);

        mSubPaytypeRadio=view.findViewById(R.id.pay_type_radio);
        // Preselects radio_wx so that the pay handlers find a checked id.
        mSubPaytypeRadio.check(R.id.radio_wx);

        view.findViewById(R.id.subdialog_paybtn).setOnClickListener(v -> {
            if (onClickListener!=null){
                // Any checked id other than radio_wx maps to "ali". The same call is bound to all
                // three pay views.
                onClickListener.onPayBtn( mSubPaytypeRadio.getCheckedRadioButtonId()==R.id.radio_wx?"wx":"ali",ParameterModule.getLIFELONG());
            }
        });
        view.findViewById(R.id.subdialog_payiv).setOnClickListener(v -> {
            if (onClickListener!=null){
                onClickListener.onPayBtn( mSubPaytypeRadio.getCheckedRadioButtonId()==R.id.radio_wx?"wx":"ali",ParameterModule.getLIFELONG());
            }
        });
        view.findViewById(R.id.subdialog_paytv).setOnClickListener(v -> {
            if (onClickListener!=null){
                onClickListener.onPayBtn( mSubPaytypeRadio.getCheckedRadioButtonId()==R.id.radio_wx?"wx":"ali",ParameterModule.getLIFELONG());
            }
        });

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
    /**
     * Compares year, month and day of month using the default calendar's time zone.
     */
    private boolean isSameDay(long comparedTime) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(System.currentTimeMillis());
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(comparedTime);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
    }

    private void tvTimeUpdate() {
        // Splits the remaining milliseconds by repeated subtraction. For example, 3,723,456 ms
        // left gives hour 1, minutes 2, second 3 and 456 ms, shown as 01, 02, 03 and 456.
        long countdown = endTime - System.currentTimeMillis();
        int hour = (int) (countdown / (1000 * 60 * 60));
        countdown -= hour * 1000L * 60 * 60;
        int minutes = (int) (countdown / (1000 * 60));
        countdown -= minutes * 1000L * 60;
        int second = (int) (countdown / (1000));
        countdown -= second * (1000L);
        mTime0.setText(String.format("%02d", hour));
        mTime1.setText(String.format("%02d", minutes));
        mTime2.setText(String.format("%02d", second));
        mTime3.setText(String.format("%03d", (int) countdown));
    }

    private Runnable timeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            tvTimeUpdate();
            Dialog dialog = getDialog();
            Objects.requireNonNull(dialog);
            // Reposting only while the dialog is showing ends the loop once it is hidden.
            // requireNonNull throws if the fragment has lost its dialog.
            if (dialog.isShowing()){
                mTime3.post(this);
            }

        }
    };
    @Override
    public void onPause() {
        super.onPause();
        // Drops pending redraws while paused; onResume posts a fresh one.
        mTime3.removeCallbacks(timeUpdateRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTime3.post(timeUpdateRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected int getDialogWidth() {
        // The width is the screen width divided by 1.184, about 84%. For example, 1080 px gives
        // 912.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.widthPixels / 1.184);
    }

    /**
     * Unlike the other dialogs here, touches outside are reported as cancelling it.
     */
    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }


    public interface OnClickListener {
        /**
         * payType is "wx" or "ali", and productId comes from ParameterModule.getLIFELONG().
         */
        void onPayBtn(String payType, int productId);

    }
}
