package app.login.presenter;

import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import app.context.ContextProvider;

/**
 * Login screen actions the presenter drives; implementers supply their context through
 * ContextProvider.
 */
public interface LoginView extends ContextProvider {
    void refreshCountryView();

    void showPolicy(PolicyRes policyRes, String ccode);

    void showLoginError(String errCode, String errMsg);

    boolean isAgreementChecked();

    void showKeyboard();

    void hideKeyboard();

    void stopCountdown();

    void setCountdown(boolean isCountingDown, long countdown);

    void startCountdown();

    void onLoginResult(String type, LoginRes loginRes);

    void showLoading();

    void hideLoading();

    void onBackPressed();

    int getRetryCount();

    String getVerifyCode();

    String getPhoneNumber();

    String getCountryCode();

    void onAccountResult(AccountRes accountRes);

    /**
     * LimitCallback passes true and the remaining time on each tick, then false and 0 when the
     * countdown ends.
     */
    void onVerifyStatus(boolean showCountdown, long countdown);

    void showBehaviorVerify();

    void showBehaviorImage(BehaviorRes behavior, boolean reset);

    void onBehaviorVerifyResult(BehaviorVerifyRes res, int index);
}
