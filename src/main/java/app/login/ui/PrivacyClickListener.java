package app.login.ui;

import android.view.View;

import androidx.annotation.NonNull;

import a.a.a.a.b.ui.LinkSpan;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Privacy policy link: asks for the policy addresses with the tag "privacy"; openPolicy opens the
 * privacy policy for every tag other than "usage".
 */
public class PrivacyClickListener implements LinkSpan.LinkClickListener {
    public final LoginActivity activity;

    public PrivacyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        activity.presenter.requestPolicy("privacy");
    }
}
