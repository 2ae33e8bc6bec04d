package app.login.ui;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Listener of the code input; it only keeps the login activity, which the get-code button and the
 * end of the countdown reach through it.
 */
public class SmsCodeListener implements SmsCodeInput.SmsCodeListener {
    public final LoginActivity activity;

    public SmsCodeListener(LoginActivity activity) {
        this.activity = activity;
    }
}
