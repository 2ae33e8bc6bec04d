package com.transsion.xuanniao.account.comm.widget;

import a.a.a.a.b.ui.DebouncedClickListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Verification code entry row: a text field plus a get-code button that asks for a code by SMS or
 * e-mail and then counts down until another may be requested.
 */
public class SmsCodeInput extends FrameLayout {

    public EditText editText;

    public TextView getCodeView;

    public SmsCodeListener smsCodeListener;

    public EditFocusListener editFocusListener;

    /**
     * Length of one full countdown: a new code may be requested 60 s after the last one was sent.
     */
    public long countDownMillis = 60000;

    /**
     * Length of the next countdown; LoginActivity shortens it to resume a countdown after
     * recreation, and each start puts it back to countDownMillis.
     */
    public long millisInFuture = countDownMillis;

    /**
     * True from startCountDown until the countdown finishes or is cancelled; LoginActivity keeps
     * the button off while it is set.
     */
    public boolean counting;

    public CountDownTimer timer;

    public interface SmsCodeListener {

    }

    public interface EditFocusListener {

    }

    /**
     * This constructor skips inflation, so editText and getCodeView stay null.
     */
    public SmsCodeInput(Context context) {
        super(context);
    }

    public SmsCodeInput(Context context, AttributeSet set) {
        super(context, set);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_sms_code_input, this, true);
        final TypedArray array = context.obtainStyledAttributes(set, R.styleable.InputView);
        applyAttributes(array);
        initView();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String txt) {
        editText.setText(txt);
    }

    public EditText getEdit() {
        return editText;
    }

    public void setSmsCodeListener(SmsCodeListener smsCodeListener) {
        this.smsCodeListener = smsCodeListener;
    }

    public void setEditFocus(EditFocusListener l) {
        this.editFocusListener = l;
    }

    public void setError(boolean error) {
        View line = findViewById(R.id.line);
        if(error){
            line.setBackgroundColor(getContext().getColor(R.color.os_red_basic_color));
        }else{
            line.setBackgroundColor(getContext().getColor(R.color.os_gray_secondary_color));
        }
    }

    public void setGetCodeEnable(boolean enable) {
        getCodeView.setEnabled(enable);
    }

    /**
     * Sets the length of the next countdown only; a running one keeps its own.
     */
    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    /**
     * Counts down from millisInFuture, showing the seconds left on the button each second. The
     * caller turns the button off. At the end the button shows its text again and the activity
     * rechecks whether it may be turned on.
     */
    public void startCountDown() {
        counting = true;
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so 59001 ms left shows 60 and the last second shows 1.
                long seconds = (millisUntilFinished + 999) / 1000;
                getCodeView.setText(getContext().getString(R.string.xn_resend_after, seconds));
            }

            @Override
            public void onFinish() {
                counting = false;
                timer = null;
                getCodeView.setText(R.string.xn_get_code);
                if (smsCodeListener != null) {
                    ((app.login.ui.SmsCodeListener) smsCodeListener).activity.updateGetCodeState();
                }
            }
        };
        // Only the first countdown after setMillisInFuture is shortened.
        millisInFuture = countDownMillis;
        timer.start();
    }

    /**
     * Stops a running countdown and shows the get-code text again; the button's state is left to
     * the caller.
     */
    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        counting = false;
        getCodeView.setText(R.string.xn_get_code);
    }

    /**
     * The hint is applied only when it is present and not empty. The TypedArray is recycled here.
     */
    public final void applyAttributes(TypedArray array) {
        String hint = array.getString(R.styleable.InputView_hint_resource);
        boolean lineVisible = array.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.line);
        line.setVisibility(lineVisible ? VISIBLE : INVISIBLE);
        if (hint != null && !hint.isEmpty()) {
            EditText edit = findViewById(R.id.edit);
            edit.setHint(hint);
        }
        array.recycle();
    }

    public final void initView() {
        editText = findViewById(R.id.edit);

        getCodeView = findViewById(R.id.getCode);
        getCodeView.setOnClickListener(new ClickListener());

        editText.setOnFocusChangeListener(new FocusListener());
    }

    public class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(R.id.line);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color));
            if (editFocusListener != null) {
                // Records the time of the focus change, as the account field does
                ((app.login.ui.SmsEditFocusListener) editFocusListener).activity.presenter.startTime = System.currentTimeMillis();
            }
        }
    }

    public class ClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            // The listener must be an app.login.ui.SmsCodeListener. The button is only on once the
            // picture code is typed or behaviour verification has passed, so the code is requested
            // at once, with the ticket that verification left.
            if (v.getId() == R.id.getCode && smsCodeListener != null) {
                LoginActivity activity = ((app.login.ui.SmsCodeListener) smsCodeListener).activity;
                // true shows the loading dialog until the answer comes.
                activity.presenter.requestSmsCode(true);
            }
        }
    }

}
