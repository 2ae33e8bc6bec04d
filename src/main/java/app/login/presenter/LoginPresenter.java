/*
 * Drives the login screen's network flows: it checks connectivity, fetches behaviour and image
 * verification, asks for an SMS or email code, logs in with that code and fetches policy text.
 * Each step is an asynchronous request, and most of its callbacks re-check that the view is still
 * attached before touching it. The steps feed each other through shared fields: a passed behaviour
 * check or a fetched captcha stores captchaTicket and verifyType, which requestSmsCode then sends
 * with the code request. login() first uploads a signing key when the session needs it, and the
 * apply-key callback re-enters login() when its tag is "login". Send and failure counters kept
 * here are reported to the AthenaImpl tracker, and lockTimer drives the lock countdown shown on
 * the view.
 */
package app.login.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.BehaviorReq;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;

import tech.palm.lib.athena.AthenaImpl;

import app.net.CryptoUtils;
import app.net.HttpClientHolder;
import app.net.NetworkProxy;
import app.net.ResponseCallback;
import app.net.UrlBuilder;
import a.a.a.a.b.network.BrandHelper;
import a.a.a.a.b.network.NetworkDialog;
import app.prefs.PreferenceEditor;
import app.prefs.PreferenceProvider;
import a.a.a.a.b.session.SessionManager;
import a.a.a.a.b.ui.CountdownController;
import app.config.ClientConfig;
import app.account.sdk.internal.data.api.AnalyticsEvent;
import app.account.sdk.internal.data.api.EventTracker;
import app.account.sdk.internal.data.api.SceneTracker;
import account.sdk.core.internal.data.model.CloudConfigModel;

/**
 * 登录页面的 Presenter：验证码登录、图片验证、行为验证及政策获取。
 */
public class LoginPresenter extends BasePresenter<LoginView> {

    public SceneTracker sceneTracker = new SceneTracker("LOGIN");
    /**
     * Cached country code, filled lazily from countryData by getCountryCode or getDialCode
     * whenever it is empty. It is joined with a hyphen to phone numbers in requests.
     */
    public String countryCode;
    public String countryName;
    public CountryData countryData;
    /**
     * Ticket from the latest passed behaviour check or fetched captcha. requestSmsCode sends it
     * with the code request.
     */
    public String captchaTicket;
    /**
     * Sent as verificationType in the code request. It becomes "IMAGE" once a captcha is fetched
     * and returns to "BEHAVIOR" after a passed behaviour check.
     */
    public String verifyType = "BEHAVIOR";
    public EventTracker eventTracker = new EventTracker();
    /**
     * Selects the PV/EV labels rather than PP/EP/IP in getVerifyType. login() only sends a request
     * while this is true.
     */
    public boolean codeLogin = true;
    public boolean finishWithResult;
    /**
     * Only cancelled here, in cancelTimers. isTimerRunning ignores it.
     */
    public CountdownController pwdLimitTimer;
    /**
     * Lock countdown built by startCountdown. isTimerRunning reads its running flag.
     */
    public CountdownController lockTimer;
    public AnalyticsEvent analyticsEvent;
    public CloudConfigModel configModel;
    /**
     * Set once a captcha is fetched, or the 400407 error is seen, during code login. While it is
     * set, captcha results no longer reset captchaFailCount.
     */
    public boolean captchaForced;
    /**
     * Rises on every requestSmsCode call, including calls that stop at the network check.
     * emailSentCount rises only for email sends, so loginByCode reports the difference as the
     * phone count.
     */
    public int smsSentCount = 0;
    /**
     * Reset to zero by captcha results while captchaForced is false. It is passed as the failure
     * count to loginStart.
     */
    public int captchaFailCount = 0;
    public int emailSentCount = 0;
    public int loginAttempts = 0;
    /**
     * loginEnd gets the login duration as the current time minus this value, in milliseconds.
     */
    public long startTime;

    // 判断当前是否有可用网络（WiFi、蜂窝、VPN 或以太网）
    private static boolean isNetworkAvailable(Context context) {
        // A null context, a missing service, no active network or absent capabilities all count as
        // offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            // On API 23 and up, only WiFi, cellular, VPN or ethernet transports count; an active
            // network with any other transport reports false.
            if (Build.VERSION.SDK_INT >= 23) {
                Network network = manager.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    return false;
                }
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            // Older releases fall back to the connected flag of the active NetworkInfo.
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Code login gives "PV" for account type 3 and "EV" otherwise. Password mode gives "PP" for 3,
     * "EP" for 2 and "IP" for any other type. The result labels loginStart and loginEnd reports.
     */
    public final String getVerifyType() {
        if (codeLogin) {
            return view.getAccountType() == 3 ? "PV" : "EV";
        } else {
            if (view.getAccountType() == 3) {
                return "PP";
            } else if (view.getAccountType() == 2) {
                return "EP";
            } else {
                return "IP";
            }
        }
    }

    public final void loginByCode() {
        if (!isViewAttached()) {
            return;
        }
        // Offline, it shows the no-network dialog and reports it, and no start event or request
        // follows.
        if (!isNetworkAvailable(getActivity())) {
            NetworkDialog.SingletonHolder.instance.showNoNetworkDialog(getActivity());
            AthenaImpl.getInstance(getActivity()).networkInvalidShow();
            return;
        }
        // 向athena上报短信验证码发送次数、验证启动次数、邮箱验证码发送次数
        int pvCl = smsSentCount - emailSentCount;
        AthenaImpl.getInstance(getActivity()).loginStart(getVerifyType(), captchaFailCount, pvCl, emailSentCount);
        getActivity().showLoading(getActivity().getString(R.string.xn_loading_verify_account));
        LoginByCodeReq request = new LoginByCodeReq();
        request.setExtraInfo(1);
        String account;
        // Type 3 sends country code, a hyphen and the number, so code 44 with number 700 gives
        // "44-700". A null country code is concatenated as the text "null". Every other type goes
        // out as email.
        if (view.getAccountType() == 3) {
            account = getCountryCode() + "-" + view.getAccount();
            request.setPhone(account);
        } else {
            account = view.getAccount();
            request.setEmail(account);
        }
        request.setVerificationCode(view.getSmsCode());
        try {
            Log.d("com.palm.id.log", "loginByVerificationCode");
            // The activity is captured once for the proxy, while the callbacks call getActivity()
            // again each time they run.
            LoginActivity activity = getActivity();
            ResponseCallback callback = new ResponseCallback(getActivity(), LoginRes.class) {

                @Override
                public void onResult(int code, Object result, String tag) {
                    LoginRes data = (LoginRes) result;
                    if (!LoginPresenter.this.isViewAttached()) {
                        return;
                    }
                    getActivity().dismissLoading();
                    //向athena上报成功登录次数、单次登录耗时
                    AthenaImpl.getInstance(getActivity()).loginEnd(getVerifyType(), 1, "", System.currentTimeMillis() - startTime);
                    // Success needs both a response and its account. The account string is saved
                    // as JSON under "last_login_req", with lt and ct set to 0, before the view
                    // hears of the login.
                    if (data != null && data.account != null) {
                        PreferenceEditor preferences = PreferenceProvider.get(getActivity());
                        String lastLogin = "";
                        try {
                            lastLogin = new JSONObject().put("lt", 0).put("ac", account).put("ct", 0).toString();
                        } catch (Exception ignored) {
                        }
                        // The write goes through edit(), then the editor field, then commit(), in
                        // that order.
                        preferences.edit();
                        preferences.editor.putString("last_login_req", lastLogin);
                        preferences.commit();
                        view.onAccountInfo(data.account);
                        view.onLoginSuccess(data.token.eventType, data);
                    } else {
                        getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
                    }
                }

                @Override
                public void showError(BaseData errorData, String tag) {
                    if (!LoginPresenter.this.isViewAttached()) {
                        return;
                    }
                    // A failure is reported with result 0 and the server code as the reason, next
                    // to the same duration measure used on success.
                    AthenaImpl.getInstance(getActivity()).loginEnd(getVerifyType(), 0, String.valueOf(errorData.code), System.currentTimeMillis() - startTime);
                    getActivity().dismissLoading();
                    view.onVerifyBack();
                    // Both 400100 and 400410 mark the code field as wrong; 400410 also calls
                    // onLimitCleared. Any other code falls back to the base error handling.
                    if (errorData.code == 400100) {
                        view.showCodeError();
                    } else if (errorData.code == 400410) {
                        view.showCodeError();
                        view.onLimitCleared();
                    } else {
                        super.showError(errorData, tag);
                    }
                }

                @Override
                public void onRetry() {
                    if (!LoginPresenter.this.isViewAttached()) {
                        return;
                    }
                    // Retry reruns the whole flow, including the network check and a fresh
                    // loginStart report.
                    loginByCode();
                }
            };
            // clientId is set after the callback is built but before posting, so the request still
            // carries it.
            request.setClientId(ClientConfig.instance.clientId);
            new NetworkProxy(activity).postAsync("/sdk/login/login-by-verificationcode", request, callback);
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            getActivity().dismissLoading();
        }
    }

    public final LoginActivity getActivity() {
        // A view whose context is not a LoginActivity makes this cast throw ClassCastException.
        return (LoginActivity) view.getContext();
    }

    /**
     * Uploads the signature and its hash together with the device id. Success marks the key
     * uploaded, so later login() calls skip this step, and tag "login" continues straight into
     * login().
     */
    public void applyKey(String tag) {
        if (!isViewAttached()) {
            return;
        }
        ApplyKeyReq request = new ApplyKeyReq();
        request.publicKey1061 = SessionManager.SingletonHolder.instance.getSignatureBase64(getActivity());
        request.keyId = SessionManager.SingletonHolder.instance.getSignatureHash(getActivity());
        LoginActivity activity = getActivity();
        ResponseCallback callback = new ResponseCallback(getActivity(), tag, BaseData.class) {

            @Override
            public void onResult(int code, Object result, String tag) {
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                SessionManager.SingletonHolder.instance.setKeyUploaded(true);
                if ("login".equals(tag)) {
                    login();
                }
            }

            // Retry does nothing, so after a failed upload the key stays marked not uploaded and
            // the next login() tries the upload again.
            @Override
            public void onRetry() {
            }
        };
        request.deviceId = CryptoUtils.getDeviceId(activity);
        new NetworkProxy(activity).postAsync("/sdk/config/apply-key", request, callback);
    }

    /**
     * fromTouch means the user tapped the verify row: it shows loading and allows escalation to an
     * image captcha. verificationType is used for the request and the tracker reports.
     */
    public void requestBehavior(final String verificationType, final boolean fromTouch) {
        BehaviorReq request = new BehaviorReq();
        request.verificationType = verificationType;
        if (fromTouch) {
            getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        }
        LoginActivity activity = getActivity();
        ResponseCallback callback = new ResponseCallback(getActivity(), BehaviorRes.class) {
            @Override
            public void showError(BaseData errorData, String tag) {
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                getActivity().dismissLoading();
                // Code 400407 skips the base error display. Every error is still reported, with
                // result 1 and the code as the reason.
                if (errorData.code != 400407) {
                    super.showError(errorData, tag);
                }
                // athena上报行为验证请求、行为验证请求结果
                Bundle bundle = new Bundle();
                bundle.putString("type", verificationType);
                bundle.putInt("result", 1);
                bundle.putString("reason", String.valueOf(errorData.code));
                AthenaImpl.getInstance(getActivity()).trackAccountEvent("login_behavior_verify_req", bundle);
            }

            @Override
            public void onResult(int code, Object result, String tag) {
                BehaviorRes data = (BehaviorRes) result;
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                if (data != null) {
                    // When the request came from touching the verify row and the server count has
                    // reached its maximum, the behaviour check is skipped and an image captcha is
                    // forced.
                    // The loading dialog stays up because requestCaptcha's callbacks dismiss it.
                    if (fromTouch && data.verifyCount >= data.verifyMaxCount) {
                        // Example: verifyCount 3 with verifyMaxCount 3 forces the captcha, while 2
                        // of 3 shows the behaviour view instead.
                        requestCaptcha(null, true);
                    } else {
                        getActivity().dismissLoading();
                        view.showBehaviorVerify(data, fromTouch);
                        // athena上报行为验证请求、行为验证请求结果
                        Bundle bundle = new Bundle();
                        bundle.putString("type", verificationType);
                        // This success report uses result 0, while the error branch above uses 1.
                        bundle.putInt("result", 0);
                        AthenaImpl.getInstance(getActivity()).trackAccountEvent("login_behavior_verify_req", bundle);
                    }
                }
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                requestBehavior(verificationType, fromTouch);
            }
        };
        new NetworkProxy(activity).postAsync("/sdk/verification/behavior/get", request, callback);
    }

    /**
     * Posts the user's behaviour answer with its ticket. verificationType and bgId go only into
     * the tracker reports.
     */
    public void verifyBehavior(final String verificationType, final String data, final String ticket, final String bgId) {
        BehaviorReq request = new BehaviorReq();
        request.data = data;
        request.ticket = ticket;
        LoginActivity activity = getActivity();
        ResponseCallback callback = new ResponseCallback(getActivity(), BehaviorVerifyRes.class) {
            @Override
            public void showError(BaseData errorData, String tag) {
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                // Error 400102 switches to a forced image captcha. The view gets null data with
                // the error code for every error, and shows it.
                if (errorData.code == 400102) {
                    // 改为显示图片验证
                    requestCaptcha(null, true);
                }
                view.onBehaviorVerifyResult(null, errorData.code);
                // athena上报行为验证结果、行为验证结果
                Bundle bundle = new Bundle();
                bundle.putString("type", verificationType);
                // Every error is reported with result 0 and the server code as the reason.
                bundle.putInt("result", 0);
                bundle.putString("reason", String.valueOf(errorData.code));
                AthenaImpl.getInstance(getActivity()).trackAccountEvent("login_behavior_verify_result", bundle);
            }

            @Override
            public void onResult(int code, Object result, String tag) {
                BehaviorVerifyRes data = (BehaviorVerifyRes) result;
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                if (data != null) {
                    if (data.result) {
                        // Only a passed check replaces the ticket and switches back to BEHAVIOR,
                        // so the next code request carries this ticket.
                        captchaTicket = data.captchaTicket;
                        verifyType = "BEHAVIOR";
                    }
                    // The view gets the response whether the check passed or not; code 0 here
                    // means no server error.
                    view.onBehaviorVerifyResult(data, 0);
                    // athena上报行为验证结果、行为验证结果
                    Bundle bundle = new Bundle();
                    bundle.putString("type", verificationType);
                    bundle.putInt("result", data.result ? 1 : 0);
                    // On failure the reason is the bgId string passed in by the caller, not a
                    // server code.
                    bundle.putString("reason", data.result ? "" : bgId);
                    AthenaImpl.getInstance(getActivity()).trackAccountEvent("login_behavior_verify_result", bundle);
                }
            }

            @Override
            public void onRetry() {
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                // Retry resends the same answer and ticket.
                verifyBehavior(verificationType, data, ticket, bgId);
            }
        };
        new NetworkProxy(activity).postAsync("/sdk/verification/behavior/verify", request, callback);
    }

    /**
     * Fetches an image captcha for the LOGIN scene, sending fromBehavior as forceShow. Tag
     * "getCode" chains into a code request once the captcha arrives.
     */
    public void requestCaptcha(final String tag, final boolean fromBehavior) {
        if (!isViewAttached()) {
            return;
        }
        LoginActivity activity = getActivity();
        ResponseCallback callback = new ResponseCallback(getActivity(), tag, CaptchaRes.class) {

            @Override
            public void onResult(int code, Object result, String tag) {
                CaptchaRes data = (CaptchaRes) result;
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                // The captcha ticket replaces any behaviour ticket, and verifyType becomes IMAGE,
                // so the next code request is checked against the image answer.
                captchaTicket = data.getCaptchaTicket();
                verifyType = "IMAGE";
                if (codeLogin) {
                    captchaForced = true;
                }
                // 如果是获取验证码引起的图片验证，在显示图片验证码之后调用requestSmsCode
                if ("getCode".equals(tag) && codeLogin) {
                    // requestSmsCode(false) opens no second loading dialog; the code request's own
                    // callbacks dismiss the one already showing.
                    requestSmsCode(false);
                } else {
                    getActivity().dismissLoading();
                }
                // During code login captchaForced was just set, so this reset only happens in
                // password mode while nothing has forced a captcha yet.
                if (!captchaForced) {
                    captchaFailCount = 0;
                }
                // 显示图片验证码
                view.showCaptcha(data.getCaptchaCode(), data.getCaptchaBase64());
            }

            @Override
            public void showError(BaseData errorData, String tag) {
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                getActivity().dismissLoading();
                if (!captchaForced) {
                    captchaFailCount = 0;
                }
                // For 400407 with an errorExtend, the end time is saved under
                // key_captcha_limit_login and a lock countdown starts. Without errorExtend, only
                // the image reset below follows.
                if (errorData.code == 400407) {
                    if (codeLogin) {
                        captchaForced = true;
                    }
                    if (errorData.errorExtend != null) {
                        PreferenceEditor preferences = PreferenceProvider.get(getActivity());
                        long endTime = errorData.errorExtend.getEndTime();
                        preferences.edit();
                        preferences.editor.putLong("key_captcha_limit_login", endTime);
                        preferences.commit();
                        startCountdown(errorData.errorExtend.getEndTime());
                    }
                } else {
                    super.showError(errorData, tag);
                }
                // The captcha image is reset after every error, whatever the code.
                view.resetCaptchaImage();
            }

            @Override
            public void onRetry() {
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                requestCaptcha(tag, fromBehavior);
            }
        };
        // Sent as a map: sceneCode LOGIN, the clientId and the forceShow flag.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sceneCode", "LOGIN");
        params.put("clientId", ClientConfig.instance.clientId);
        params.put("forceShow", fromBehavior);
        new NetworkProxy(activity).postAsync("/sdk/verification/acquire-captcha", params, callback);
    }

    /**
     * Requests an SMS or email code. It sends the captcha answer only when a captcha is shown,
     * together with the current captchaTicket and verifyType.
     */
    public void requestSmsCode(boolean withLoading) {
        if (!isViewAttached()) {
            return;
        }
        // 匹配athena次数，短信验证码发送次数
        boolean isPhone = view.getAccountType() == 3;
        // The count rises and is reported before the network check, so offline attempts are
        // counted too.
        smsSentCount++;
        AthenaImpl.getInstance(getActivity()).getSmsCl(isPhone ? "Phone" : "Mail", smsSentCount);
        if (!isNetworkAvailable(getActivity())) {
            NetworkDialog.SingletonHolder.instance.showNoNetworkDialog(getActivity());
            return;
        }
        if (withLoading) {
            getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        }
        AcquireCodeReq request = new AcquireCodeReq();
        if (view.isCaptchaShown()) {
            request.setCaptchaCode(view.getCaptchaText());
        } else {
            // With no visible captcha the code is set to null, so text left in a hidden captcha
            // field is not sent.
            request.setCaptchaCode(null);
        }
        request.setCaptchaTicket(captchaTicket);
        if (isPhone) {
            request.setPhone(getCountryCode() + "-" + view.getAccount());
        } else {
            request.setEmail(view.getAccount());
            // emailSentCount rises only for email sends, and only after the network check has
            // passed.
            emailSentCount++;
        }
        request.verificationType = verifyType;
        LoginActivity activity = getActivity();
        ResponseCallback callback = new ResponseCallback(getActivity(), AcquireCodeRes.class) {

            @Override
            public void onResult(int code, Object result, String tag) {
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                getActivity().dismissLoading();
                // 匹配athena次数，短信验证码发送
                AthenaImpl.getInstance(getActivity()).smsSentShow(isPhone ? "Phone" : "Mail");
                // 匹配athena，发送短信结果
                AthenaImpl.getInstance(getActivity()).getSmsResult(1, "", isPhone ? "Phone" : "Mail", smsSentCount);
                view.onCodeSent();
            }

            @Override
            public void showError(BaseData errorData, String tag) {
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                // 匹配athena，发送短信失败原因
                AthenaImpl.getInstance(getActivity()).getSmsResult(0, String.valueOf(errorData.code), isPhone ? "Phone" : "Mail", smsSentCount);
                getActivity().dismissLoading();
                view.onVerifyBack();
                // 400408 and 400409 both report an exceeded send, then show the daily or the
                // monthly limit. 400100 reports and shows a wrong image captcha. Any other code
                // uses the base handling.
                if (errorData.code == 400408) {
                    AthenaImpl.getInstance(getActivity()).smsExceedShow(isPhone ? "Phone" : "Mail");
                    view.showDailyLimit();
                } else if (errorData.code == 400409) {
                    AthenaImpl.getInstance(getActivity()).smsExceedShow(isPhone ? "Phone" : "Mail");
                    view.showMonthLimit();
                } else if (errorData.code == 400100) {
                    // 图片验证码错误
                    // 匹配athena，图片验证码错误
                    AthenaImpl.getInstance(getActivity()).picVerifyWrongShow();
                    view.showCaptchaError();
                } else {
                    super.showError(errorData, tag);
                }
            }

            @Override
            public void onRetry() {
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                // Retry sends without a loading dialog and counts as another send.
                requestSmsCode(false);
            }
        };
        request.setSceneCode("LOGIN");
        request.setClientId(ClientConfig.instance.clientId);
        new NetworkProxy(activity).postAsync("/sdk/verification/acquire-code", request, callback);
    }

    /**
     * Starts a countdown only when endTime is in the future. For example, an end time 90000 ms
     * ahead gives a 90-second lock whose ticks report the limit as on, and the finish turns it
     * off. A past end time leaves the existing timers untouched.
     */
    public void startCountdown(long endTime) {
        long duration = endTime - System.currentTimeMillis();
        if (duration > 0) {
            // Both timers are cancelled first, so only one lock countdown runs at a time.
            cancelTimers();
            lockTimer = new CountdownController(new CountdownController.Listener() {

                @Override
                public void onTick(long time) {
                    if (!LoginPresenter.this.isViewAttached()) {
                        return;
                    }
                    view.onCodeLimitChanged(true, time);
                }

                @Override
                public void onFinish() {
                    if (!LoginPresenter.this.isViewAttached()) {
                        return;
                    }
                    view.onCodeLimitChanged(false, 0);
                }
            });
            // The duration must be set before start() is called.
            lockTimer.durationMillis = duration;
            lockTimer.start();
        }
    }

    /**
     * For each controller, cancels its underlying timer, clears it and marks it stopped. Null
     * controllers are skipped, and repeated calls change nothing further.
     */
    public void cancelTimers() {
        if (pwdLimitTimer != null) {
            if (pwdLimitTimer.timer != null) {
                pwdLimitTimer.timer.cancel();
                pwdLimitTimer.timer = null;
            }
            pwdLimitTimer.running = false;
        }
        if (lockTimer != null) {
            if (lockTimer.timer != null) {
                lockTimer.timer.cancel();
                lockTimer.timer = null;
            }
            lockTimer.running = false;
        }
    }

    /**
     * A request in flight keeps the loading dialog up, so its showing is the running state.
     */
    public boolean isRequesting() {
        Dialog loading = getActivity().loadingDialog;
        // A dialog that was never created counts as not requesting.
        return loading != null && loading.isShowing();
    }

    /**
     * Only the lock timer counts here. The password-limit timer is ignored.
     */
    public boolean isTimerRunning() {
        return lockTimer != null && lockTimer.running;
    }

    public void login() {
        if (!isViewAttached()) {
            return;
        }
        loginAttempts++;
        // Uploading the key comes first when the session is ready, the key is not yet uploaded and
        // a network is present. Otherwise a code login is made only while codeLogin is true,
        // and when it is false this call does nothing besides counting the attempt.
        if (SessionManager.SingletonHolder.instance.ready && !SessionManager.SingletonHolder.instance.isKeyUploaded() && isNetworkAvailable(getActivity())) {
            applyKey("login");
        } else if (codeLogin) {
            loginByCode();
        }
    }

    /**
     * Fetches policy text for the current language and passes it, with the tag, to
     * view.openPolicy. The type is palmId for one specific host package name and sdk for any
     * other.
     */
    public void requestPolicy(final String tag) {
        if (!isViewAttached()) {
            return;
        }
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        LoginActivity activity = getActivity();
        String language = CryptoUtils.getLanguage(getActivity());
        String type = TextUtils.equals(getActivity().getPackageName(), "tech.palm.id") ? "palmId" : "sdk";
        ResponseCallback responseCallback = new ResponseCallback(getActivity(), tag, PolicyRes.class) {

            @Override
            public void onResult(int code, Object result, String tag) {
                PolicyRes data = (PolicyRes) result;
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                getActivity().dismissLoading();
                view.openPolicy(data, tag);
            }

            @Override
            public void onRetry() {
                if (!LoginPresenter.this.isViewAttached()) {
                    return;
                }
                requestPolicy(tag);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        // Plus signs in the language become hyphens, so "en+US" is sent as "en-US".
        params.put("language", language.replaceAll("\\+", "-"));
        params.put("brand", BrandHelper.getIdPrefix());
        String path = "/app/policy/get";
        // Policy requests skip NetworkProxy and go out as an OkHttp call on a built URL. Any
        // exception while building it is passed to deliverError with code 1.
        if (isNetworkAvailable(activity)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            String url = CryptoUtils.getApiUrl(path);
            try {
                Request.Builder builder = new Request.Builder().url(urlBuilder.appendParams(url, params));
                // The ResponseCallback is handed directly to OkHttp as the call's callback.
                HttpClientHolder.getClient(activity).newCall(builder.build()).enqueue(responseCallback);
            } catch (Exception e) {
                BaseData data = new BaseData();
                data.code = 1;
                data.message = activity.getString(R.string.xn_net_unavailable);
                responseCallback.deliverError(data);
                Log.e("NetWorkProxy", Log.getStackTraceString(e));
            }
        } else {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).dismissLoading();
            }
            if (activity instanceof Activity) {
                NetworkDialog.SingletonHolder.instance.showNoNetworkDialog(activity);
            }
        }
    }

    /**
     * Fills the code lazily the first time it is empty, also reading country_name from
     * preferences. It returns an empty or null code unchanged when countryData or its country list
     * is missing.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode) && countryData != null && countryData.countries != null) {
            countryCode = CountryData.getCountryCode(view.getContext(), countryData.countries);
            countryName = PreferenceProvider.get(getActivity()).preferences.getString("country_name", "");
        }
        return countryCode;
    }

    /**
     * Uses the same lazy fill but leaves countryName alone. An empty or null code is returned as
     * it is; otherwise a plus is prefixed, so 44 gives "+44".
     */
    public String getDialCode() {
        if (TextUtils.isEmpty(countryCode) && countryData != null && countryData.countries != null) {
            countryCode = CountryData.getCountryCode(view.getContext(), countryData.countries);
        }
        return TextUtils.isEmpty(countryCode) ? countryCode : "+" + countryCode;
    }
}
