package app.login.ui;

import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Listener of the captcha input; it only keeps the login activity, which a tap on the image
 * reaches through it.
 */
public class CaptchaListener implements CaptchaCodeInput.CaptchaListener {
    public final LoginActivity activity;

    public CaptchaListener(LoginActivity activity) {
        this.activity = activity;
    }
}
