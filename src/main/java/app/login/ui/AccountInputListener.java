package app.login.ui;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Listener of the account input; it only keeps the login activity, which a tap on the dial code
 * reaches through it.
 */
public class AccountInputListener implements AccountInput.InputListener {
    public final LoginActivity activity;

    public AccountInputListener(LoginActivity activity) {
        this.activity = activity;
    }
}
