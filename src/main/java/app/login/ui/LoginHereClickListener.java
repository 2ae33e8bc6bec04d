package app.login.ui;

import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * "Log in here" link: leaves the login page the way the home button does.
 */
public class LoginHereClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginHereClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The pending auth request is cancelled before the activity finishes.
        if (activity.authRequest != null) {
            activity.authRequest.onCancel();
        }
        activity.finish();
    }
}
