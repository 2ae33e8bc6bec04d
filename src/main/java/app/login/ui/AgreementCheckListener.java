package app.login.ui;

import android.widget.CompoundButton;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Listener of the agreement box on the login page.
 */
public class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginActivity activity;

    public AgreementCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Like the text fields, the box reruns both button checks; the agreement itself is checked
        // when a button is tapped.
        activity.updateGetCodeState();
        activity.updateLoginButton();
    }
}
