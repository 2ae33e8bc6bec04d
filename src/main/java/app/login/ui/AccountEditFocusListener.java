package app.login.ui;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Focus listener of the account input; it only keeps the login activity, whose presenter gets the
 * time of the focus change.
 */
public class AccountEditFocusListener implements AccountInput.EditFocusListener {
    public final LoginActivity activity;

    public AccountEditFocusListener(LoginActivity activity) {
        this.activity = activity;
    }
}
