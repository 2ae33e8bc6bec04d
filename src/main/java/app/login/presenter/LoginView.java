/*
 * Callbacks the login presenter uses to drive the login screen and to read its inputs. They cover
 * captcha and behaviour checks, code sending and its limits, password limits, policy pages and
 * login success. Within these files, CountryListCallback calls reportLoginShow and LimitCallback
 * calls onPwdLimitChanged.
 */
package app.login.presenter;

import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import app.context.ContextProvider;

public interface LoginView extends ContextProvider {
    void reportLoginShow();

    void openPolicy(PolicyRes policyRes, String type);

    void showCaptcha(String ticket, String captcha);

    boolean isCaptchaShown();

    void showCodeError();

    void showCaptchaError();

    void onLimitCleared();

    void onCodeLimitChanged(boolean over, long millsInFuture);

    void onCodeSent();

    void onLoginSuccess(String account, LoginRes loginRes);

    void showDailyLimit();

    void showMonthLimit();

    void onVerifyBack();

    int getAccountType();

    String getSmsCode();

    String getAccount();

    String getCaptchaText();

    void onAccountInfo(AccountRes accountInfo);

    /**
     * over true means the limit is active with limitMills remaining; false with 0 clears it, which
     * is what LimitCallback sends on finish.
     */
    void onPwdLimitChanged(boolean over, long limitMills);

    void resetCaptchaImage();

    void showBehaviorVerify(BehaviorRes verifyInfo, boolean requestData);

    void onBehaviorVerifyResult(BehaviorVerifyRes res, int errCode);
}
