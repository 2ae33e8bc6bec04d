package app.login.ui;

import android.view.View;

import androidx.annotation.NonNull;

import a.a.a.a.b.ui.LinkSpan;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * User agreement link: asks for the policy addresses with the tag "usage", which openPolicy turns
 * into the user agreement page.
 */
public class UserAgreementClickListener implements LinkSpan.LinkClickListener {
    public final LoginActivity activity;

    public UserAgreementClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        activity.presenter.requestPolicy("usage");
    }
}
