package app.login.ui;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Focus listener of the code input; it only keeps the login activity, whose presenter gets the
 * time of the focus change.
 */
public class SmsEditFocusListener implements SmsCodeInput.EditFocusListener {
    public final LoginActivity activity;

    public SmsEditFocusListener(LoginActivity activity) {
        this.activity = activity;
    }
}
