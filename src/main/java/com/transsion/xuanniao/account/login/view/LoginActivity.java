/*
 * Runs the SMS-code login screen: it builds the form, restores timers and saved state, and hands
 * user actions to a LoginPresenter that calls back through the LoginView methods. In onCreate the
 * activity attaches itself to the presenter, may request cloud config and a session key when a
 * network is up, and restarts countdowns from times stored in the "AccountPrefs" preferences. Text
 * watchers and verify callbacks call updateGetCodeState and updateLoginButton, which gate the two
 * buttons on account format, code length and captcha or behavior-verify state. When the page was
 * opened for an auth request, a successful login returns tokens and profile data to that request
 * before the activity finishes.
 */
package com.transsion.xuanniao.account.login.view;

import app.net.NetworkProxy;
import a.a.a.a.b.network.BrandHelper;
import a.a.a.a.b.session.SessionManager;
import a.a.a.a.b.ui.CountdownController;
import a.a.a.a.b.ui.DebouncedClickListener;
import a.a.a.a.b.ui.LinkSpan;
import a.a.a.a.b.ui.LinkTouchMethod;
import account.sdk.core.internal.data.model.CloudConfigModel;
import app.data.repo.CountryRepository;
import app.login.presenter.CloudConfigCallback;
import app.login.presenter.CountryListCallback;
import app.login.presenter.LimitCallback;
import app.login.presenter.LoginPresenter;
import app.login.presenter.LoginView;
import app.login.ui.AccountEditFocusListener;
import app.login.ui.AccountInputListener;
import app.login.ui.AgreementCheckListener;
import app.login.ui.BehaviorDialogHolder;
import app.login.ui.CaptchaListener;
import app.login.ui.CloseClickListener;
import app.login.ui.LoginHereClickListener;
import app.login.ui.PrivacyClickListener;
import app.login.ui.RefreshClickListener;
import app.login.ui.SlideListener;
import app.login.ui.SmsCodeListener;
import app.login.ui.SmsEditFocusListener;
import app.login.ui.UserAgreementClickListener;
import app.login.ui.VerifyImageClickListener;
import app.login.ui.VerifyListener;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.transsion.athenacust.AthenaCust;
import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.BehaviorImageView;
import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;
import com.transsion.xuanniao.account.comm.widget.BehaviorVerifyInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.ConfigReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.IllegalFormatConversionException;
import java.util.UnknownFormatConversionException;

import org.json.JSONObject;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.utils.CommonUtils;

/** Login page */
public class LoginActivity extends BaseActivity implements LoginView {
  /**
   * Not read anywhere in this class.
   */
  public static int countryIndex;
  public LoginPresenter presenter;
  /**
   * Request code matched in onActivityResult to recognise the country picker's result.
   */
  public int countryRequestCode = 1101;
  public AccountInput accountInput;
  public CaptchaCodeInput captchaInput;
  public SmsCodeInput codeInput;
  public ErrorView errorView;
  public Button loginButton;
  public ScrollView scrollView;
  public BehaviorVerifyInput verifyInput;
  public CheckBox agreementCheck;
  /**
   * Set once the layout is inflated and cleared on login success, so onResume and the save/restore
   * handlers only touch views while the form is live.
   */
  public boolean contentReady = false;
  public ViewGroup privacyLayout;
  /**
   * Pending external auth request, or null; it is either completed in onLoginSuccess or cancelled
   * on back and home, and nulled after completion so it is not cancelled too.
   */
  public PalmAuthRequest authRequest;
  /**
   * Holds the behavior-verify dialog and its views; it must be assigned before showBehaviorVerify
   * is called with requestData true.
   */
  public BehaviorDialogHolder behaviorHolder;
  /**
   * Passed with behavior-verify tracking events and to presenter.requestBehavior when a new
   * challenge is needed.
   */
  public String behaviorType = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The presenter reaches this activity through its view field, so that field is set before any
    // presenter call below, including isViewAttached and getActivity.
    this.presenter = new LoginPresenter();
    this.presenter.view = this;
    try {
      // The "isFinish" extra decides whether a successful login sets RESULT_OK and fills the auth
      // request; it defaults to false when the extra cannot be read.
      this.presenter.finishWithResult = getIntent().getBooleanExtra("isFinish", false);
    } catch (Exception e) {
      this.presenter.finishWithResult = false;
    }
    // Cloud config is fetched only when CloudConfigRes reports it is due and the presenter still
    // has a view.
    if (CloudConfigRes.needRefresh(this) && this.presenter.isViewAttached()) {
      // Only request the cloud config when a network is connected
      boolean connected = false;
      Context context = this.presenter.getActivity();
      if (context != null) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
          try {
            // On API 23 and later the active network counts as connected only if it uses Wi-Fi,
            // cellular, VPN or Ethernet; older releases fall back to NetworkInfo.isConnected, and
            // any exception leaves connected false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              Network network = manager.getActiveNetwork();
              if (network != null) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities != null) {
                  connected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                          || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                          || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                          || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
              }
            } else {
              NetworkInfo info = manager.getActiveNetworkInfo();
              connected = info != null && info.isConnected();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      if (connected) {
        // The config model is created lazily and kept on the presenter, so one instance serves
        // later refreshes.
        if (this.presenter.configModel == null) {
          this.presenter.configModel = new CloudConfigModel();
        }
        LoginActivity activity = this.presenter.getActivity();
        CloudConfigCallback configCallback = new CloudConfigCallback(this.presenter,
                this.presenter.getActivity(), CloudConfigRes.class);
        ConfigReq configReq = ConfigReq.generateReq(activity);
        // The response goes to CloudConfigCallback, which is bound to the presenter and this
        // activity.
        new NetworkProxy(activity).postAsync("/app/cloud/config", configReq, configCallback);
      }
    }

    // The auth request id comes from the intent first and falls back to the id stored by
    // onSaveInstanceState, so a recreated activity still finds its pending request; getAuthRequest
    // may still return null.
    String authId = getIntent().getStringExtra("auth_request");
    if (savedInstanceState != null && TextUtils.isEmpty(authId)) {
      authId = savedInstanceState.getString("auth_request", null);
    }
    this.authRequest = PalmAuthManager.getInstance(this).getAuthRequest(authId);

    setContentView(R.layout.xn_activity_login);
    this.contentReady = true;
    ActionBar actionBar = getActionBar();
    // Only the custom view is shown; the title and home icon flags are in the mask, so both are
    // turned off.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
        ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
    actionBar.setCustomView(R.layout.xn_action_bar);
    actionBar.setDisplayHomeAsUpEnabled(true);
    TextView center = actionBar.getCustomView().findViewById(R.id.title);
    center.setText("");

    String appName = getString(R.string.sdk_lite_customize_app);
    String title = BrandHelper.replaceBrand(getString(R.string.sdk_text_login, appName), "Nimbus");
    ((TextView) findViewById(R.id.noteTitle)).setText(title);
    ((TextView)findViewById(R.id.tvLoginTips)).setText(getString(R.string.sdk_lite_customize_have_account,
            appName));
    scrollView = findViewById(R.id.scrollView);
    loginButton = findViewById(R.id.loginOrRegister);
    if (loginButton != null) {
      loginButton.setOnClickListener(new LoginClickListener());
    }
    agreementCheck = findViewById(R.id.agreementCheck);
    agreementCheck.setOnCheckedChangeListener(new AgreementCheckListener(this));

    findViewById(R.id.tvLoginHere).setOnClickListener(new LoginHereClickListener(this));

    privacyLayout = findViewById(R.id.privacyL);
    TextView agreementText = findViewById(R.id.agreement);
    int linkStart;
    int linkEnd;
    String userAgreement = getString(R.string.xn_user_agreement);
    String privacyPolicy = getString(R.string.xn_privacy_policy);
    // The consent sentence is built from resources; if either link phrase cannot be found in it,
    // ignoring case, a fixed English sentence and phrases replace it so the spans below have
    // something to mark.
    String textAgreement = getString(R.string.xn_agreement_privacy) + userAgreement + " "
            + getString(R.string.xn_and) + " " + privacyPolicy;
    if (textAgreement.toLowerCase().indexOf(userAgreement.toLowerCase()) == -1
            || textAgreement.toLowerCase().indexOf(privacyPolicy.toLowerCase()) == -1) {
      textAgreement = "I have read and agreed to the Vertex ID User Agreement and Privacy Policy";
      userAgreement = "User Agreement";
      privacyPolicy = "Privacy Policy";
    }
    textAgreement = BrandHelper.replaceBrand(textAgreement, "Nimbus");
    SpannableString ss = new SpannableString(textAgreement + " ");
    // Both spans are placed by case-insensitive search; if a search returns -1, setSpan throws,
    // the catch logs it, and the text is shown without that link.
    try {
      linkStart = textAgreement.toLowerCase().indexOf(userAgreement.toLowerCase());
      linkEnd = linkStart + userAgreement.length();
      LinkSpan span = new LinkSpan(this, new UserAgreementClickListener(this));
      ss.setSpan(span, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      linkStart = textAgreement.toLowerCase().indexOf(privacyPolicy.toLowerCase());
      linkEnd = linkStart + privacyPolicy.length();
      LinkSpan span2 = new LinkSpan(this, new PrivacyClickListener(this));
      ss.setSpan(span2, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } catch (Exception e) {
      Log.d("com.palm.id.log", Log.getStackTraceString(e));
    }
    if (agreementText != null) {
      agreementText.setText(ss);
      // One LinkTouchMethod is created lazily and shared through its static instance field.
      if (LinkTouchMethod.instance == null) {
        LinkTouchMethod.instance = new LinkTouchMethod();
      }
      agreementText.setMovementMethod(LinkTouchMethod.instance);
    }
    OverScrollDecorHelper.setUpOverScroll(scrollView);

    accountInput = findViewById(R.id.accountInput);
    captchaInput = findViewById(R.id.captchaInput);
    codeInput = findViewById(R.id.codeInput);
    errorView = findViewById(R.id.loginByCodeError);

    // Account entry is limited to phone numbers, and every input reruns the error and button
    // checks on each edit.
    accountInput.setOnlyPhoneNum();
    accountInput.editText.addTextChangedListener(new InputErrorWatcher());
    captchaInput.input.addTextChangedListener(new InputErrorWatcher());
    codeInput.editText.addTextChangedListener(new InputErrorWatcher());
    codeInput.setSmsCodeListener(new SmsCodeListener(this));
    codeInput.setEditFocus(new SmsEditFocusListener(this));
    accountInput.setInputListener(new AccountInputListener(this));
    captchaInput.setCaptchaListener(new CaptchaListener(this));
    accountInput.setEditFocus(new AccountEditFocusListener(this));
    // key_login_count holds the time the last SMS code was sent (written in onCodeSent). If 20 s
    // have passed and countDownMillis is 60000, 40000 ms are left, so the countdown resumes with
    // 40000 ms and the get-code button stays off.
    long lastSendTime = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).
            getLong("key_login_count", 0);
    if (lastSendTime + codeInput.countDownMillis > System.currentTimeMillis()) {
      codeInput.setMillisInFuture(lastSendTime + codeInput.countDownMillis - System.currentTimeMillis());
      codeInput.setGetCodeEnable(false);
      codeInput.startCountDown();
    }

    verifyInput = findViewById(R.id.verifyInput);
    verifyInput.setVerifyListener(new VerifyListener(this));

    SessionManager sessionManager = SessionManager.SingletonHolder.instance;
    // A session key is requested only when the SessionManager singleton is ready, no key has been
    // uploaded yet, and a network is connected, tested the same way as above.
    if (sessionManager.ready && !sessionManager.isKeyUploaded()) {
      // Only apply for a key when a network is connected
      boolean connected = false;
      ConnectivityManager manager = (ConnectivityManager) getApplicationContext()
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (manager != null) {
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = manager.getActiveNetwork();
            if (network != null) {
              NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
              if (capabilities != null) {
                connected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
              }
            }
          } else {
            NetworkInfo info = manager.getActiveNetworkInfo();
            connected = info != null && info.isConnected();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (connected) {
        this.presenter.applyKey("");
      }
    }

    // key_login_pwd_limit stores the end time of a limit; if it is still in the future, existing
    // presenter timers are cancelled and a new CountdownController with LimitCallback runs for the
    // remaining milliseconds.
    long limitEndTime = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).
            getLong("key_login_pwd_limit", 0);
    if (limitEndTime > 0) {
      long remaining = limitEndTime - System.currentTimeMillis();
      if (remaining > 0) {
        this.presenter.cancelTimers();
        CountdownController limitTimer = new CountdownController(new LimitCallback(this.presenter));
        this.presenter.pwdLimitTimer = limitTimer;
        limitTimer.durationMillis = remaining;
        limitTimer.start();
      }
    }
    // The stored captcha limit value for login is handed to presenter.startCountdown whenever it
    // is positive.
    limitEndTime = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).
            getLong("key_captcha_limit_login", 0);
    if (limitEndTime > 0) {
      this.presenter.startCountdown(limitEndTime);
    }
    // The country list loads last; CountryListCallback delivers it to the presenter.
    new CountryRepository().load(this.presenter.getActivity(),
            new CountryListCallback(this.presenter, this.presenter.getActivity(), CountryData.class));
  }

  @Override
  public boolean isTouchOutsideEditText(View v, MotionEvent event) {
    boolean touchOutside = true;
    if(isTouchInView(agreementCheck, event)
        || (captchaInput != null && isTouchInView(captchaInput.getEdit(), event))
        || (accountInput != null && isTouchInView(accountInput.getEdit(), event))
        || (codeInput != null && isTouchInView(codeInput.getEdit(), event))
        || isTouchInView(privacyLayout, event)){
      touchOutside = false;
    }

    return touchOutside;
  }

  @Override
  public void onResume() {
    // Runs only while the form is live and the account field has focus.
    if (this.contentReady && accountInput != null) {
      if (accountInput.getEdit().hasFocus()) {
        accountInput.getType();
      }
    }
    super.onResume();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a RESULT_OK from the country picker is handled; the picker's "key_cc" becomes the
    // presenter's country, and the name is resolved only once country data has loaded.
    if (requestCode == this.countryRequestCode && resultCode
        == Activity.RESULT_OK) {
      this.presenter.countryCode = data.getStringExtra("key_cc");
      if (this.presenter.countryData != null) {
        this.presenter.countryName = CountryData.getEnName(this,
                data.getStringExtra("key_name"), this.presenter.countryData.countries);
      }
      // The new country is reported to AthenaImpl, the dial code shown in the account field, and
      // the choice saved so it is reused later.
      AthenaImpl.getInstance(this).selectMccCl(this.presenter.getCountryCode());
      accountInput.setCc(this.presenter.getDialCode());
      SharedPreferences sp = getApplicationContext().getSharedPreferences("AccountPrefs",
              Context.MODE_PRIVATE);
      sp.edit().putString("country_code", this.presenter.getCountryCode()).putString("country_name",
              this.presenter.countryName).apply();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Leaving through the home button cancels any pending auth request before the activity
      // finishes.
      if (this.authRequest != null) {
        this.authRequest.onCancel();
      }
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    // Timers are cancelled and the presenter's view reference is cleared so the presenter stops
    // reaching this destroyed activity, and the SMS countdown is stopped.
    super.onDestroy();
    if (this.presenter != null) {
      this.presenter.cancelTimers();
      this.presenter.view = null;
    }
    if (this.codeInput != null) {
      this.codeInput.cancelCountDown();
    }
  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public void showCaptcha(String ticket, String captcha) {
    // The captcha image is always updated; the captcha input is shown only when the ticket is
    // empty, and behavior verify is always hidden, then both buttons are rechecked.
    this.captchaInput.setImageBitmap(captcha);
    if (TextUtils.isEmpty(ticket)) {
      this.captchaInput.setVisibility(View.VISIBLE);
    } else {
      this.captchaInput.setVisibility(View.GONE);
    }
    this.verifyInput.setVisibility(View.GONE);
    if (this.presenter.captchaForced) {
      AthenaImpl.getInstance(this).picVerifyShow();
    }
    updateGetCodeState();
    updateLoginButton();
  }

  @Override
  public void resetCaptchaImage() {
    this.captchaInput.setImageResource(R.drawable.xn_reduction);
  }

  @Override
  public String getAccount() {
    return this.accountInput.getText();
  }

  @Override
  public String getCaptchaText() {
    return this.captchaInput.getText();
  }

  @Override
  public String getSmsCode() {
    return this.codeInput.getText();
  }

  @Override
  public int getAccountType() {
    return this.accountInput.getType();
  }

  /**
   * After a code is sent the countdown restarts from full, the button is disabled, and the send
   * time is stored under key_login_count so onCreate can resume the countdown after recreation.
   */
  @Override
  public void onCodeSent() {
    showToast(getString(R.string.xn_sent));
    this.codeInput.cancelCountDown();
    this.codeInput.startCountDown();
    this.codeInput.setGetCodeEnable(false);
    SharedPreferences preferences = getApplicationContext().getSharedPreferences(
            "AccountPrefs", Context.MODE_PRIVATE);
    long time = System.currentTimeMillis();
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong("key_login_count", time);
    if (editor != null) {
      editor.apply();
    }
  }

  @Override
  public void onVerifyBack() {
    // With behavior verify on screen, its state resets to 0 (not passed) and the login button is
    // rechecked; otherwise a new captcha is requested.
    if (this.verifyInput.getVisibility() == View.VISIBLE) {
      this.verifyInput.setState(0);
      updateLoginButton();
    } else {
      this.presenter.requestCaptcha(null, true);
    }
  }

  @Override
  public void showBehaviorVerify(final BehaviorRes verifyInfo, boolean requestData) {
    // requestData true shows the dialog: the first time it is built and wired, later times its
    // result text is hidden, image data cleared, slider moved back to its start and hidden, and
    // the dialog reshown if needed.
    if (requestData) {
      BehaviorDialogHolder holder = this.behaviorHolder;
      if (holder.dialog == null) {
        holder.dialog = new AlertDialog.Builder(this, R.style.dialog_soft_input_center)
                .setView(R.layout.xn_behavior_verify_dialog).create();
        holder.dialog.setCanceledOnTouchOutside(false);
        holder.dialog.show();
        holder.dialog.findViewById(R.id.ivClose).setOnClickListener(new CloseClickListener(holder));
        holder.refreshView = (ImageView) holder.dialog.findViewById(R.id.ivRefresh);
        holder.refreshView.setOnClickListener(new RefreshClickListener(holder));
        holder.loadingView = holder.dialog.findViewById(R.id.viewLoading);
        holder.titleView = (TextView) holder.dialog.findViewById(R.id.tvTips);
        holder.tipView = (TextView) holder.dialog.findViewById(R.id.tvResult);
        holder.imageView = (BehaviorImageView) holder.dialog.findViewById(R.id.verifyImage);
        holder.imageView.setClickListener(new VerifyImageClickListener(holder));
        holder.slideView = (BehaviorSlideView) holder.dialog.findViewById(R.id.slideView);
        holder.slideView.setSlideListener(new SlideListener(holder));
      } else {
        holder.tipView.setVisibility(View.GONE);
        if (holder.imageView != null) {
          holder.imageView.setData(-1, 0.0F, null, null);
        }
        BehaviorSlideView slideView = holder.slideView;
        if (slideView != null) {
          ViewDragHelper dragHelper = slideView.dragHelper;
          if (dragHelper != null) {
            // move the slider back to its start
            dragHelper.smoothSlideViewTo(slideView.slideBlock, slideView.getPaddingStart(), 0);
            slideView.invalidate();
          }
          holder.slideView.setVisibility(View.GONE);
        }
        if (!holder.dialog.isShowing()) {
          holder.dialog.show();
        }
      }
      // A "login_behavior_verify_pop_show" event with behaviorType is sent each time the dialog is
      // shown.
      Bundle bundle = new Bundle();
      bundle.putString("ti_s_type", this.behaviorType);
      AthenaImpl.getInstance(this).trackAccountEvent("login_behavior_verify_pop_show", bundle);
    }
    // The background image is always loaded with Glide, and the challenge data is applied to
    // behaviorHolder only once the bitmap is ready.
    Glide.with(getApplicationContext()).asBitmap().load(verifyInfo.bg).into(new SimpleTarget<Bitmap>() {
      @Override
      public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        behaviorHolder.setBehaviorData(verifyInfo, resource);
      }
    });
  }

  @Override
  public void onBehaviorVerifyResult(BehaviorVerifyRes verifyRes, int errCode) {
    // errCode 0 with a passing result sets state 1, which both button checks require, and closes
    // the dialog; a failing result sets state 2 and requests a new challenge with requestData
    // false, so only the image is reloaded.
    if (errCode == 0) {
      if (verifyRes.result) {
        this.verifyInput.setState(1);
        this.behaviorHolder.dismissDialog();
        updateLoginButton();
      } else {
        this.verifyInput.setState(2);
        this.behaviorHolder.showFailure();
        this.presenter.requestBehavior(this.behaviorType, false);
      }
    } else if (errCode == 400102) {
      showToast(getString(R.string.xn_behavior_over_limit));
      this.behaviorHolder.dismissDialog();
    } else {
      showToast(getString(R.string.xn_net_unavailable));
      this.verifyInput.setState(2);
      this.behaviorHolder.showFailure();
    }
    // The get-code button is rechecked only when the presenter has codeLogin set.
    if (this.presenter.codeLogin) {
      updateGetCodeState();
    }
  }

  @Override
  public void onLoginSuccess(String account, LoginRes loginRes) {
    // Clearing contentReady stops onResume and the save/restore handlers from touching the form
    // once login has succeeded.
    this.contentReady = false;
    // The auth result is built only when the page was opened with "isFinish" true and an auth
    // request is pending.
    if (this.presenter.finishWithResult) {
      setResult(Activity.RESULT_OK);
      if (this.authRequest != null) {
        Bundle data = new Bundle();
        try {
          if (loginRes.account != null) {
            data.putString("user_info", new JSONObject().put("nickName", loginRes.account.nickname)
                    .put("userName", loginRes.account.username)
                    .put("avatarUrl", loginRes.account.avatarUrl).toString());
            // linked_id is the hash code of the account id as text, not the id itself.
            data.putString("linked_id", String.valueOf(loginRes.account.xuanniaoId.hashCode()));
            data.putString("linked_pkg", getPackageName());
            String osType = CommonUtils.SystemPropertiesGet("ro.tranos.type");
            String brandShow;
            // The label comes from the "ro.tranos.type" property: when it is empty, Build.BRAND is
            // used if it is one of three known brands plus " ID", otherwise a default label; when
            // it is set, it is mapped by case-insensitive match.
            if (TextUtils.isEmpty(osType)) {
              String brand = Build.BRAND;
              if ("Nimbus".equals(brand) || "Orbit".equals(brand) || "Vertex".equals(brand)) {
                brandShow = brand + " ID";
              } else {
                brandShow = "Vertex ID";
              }
            } else if ("xos".equalsIgnoreCase(osType)) {
              brandShow = "Nimbus ID";
            } else if ("Orbit".equalsIgnoreCase(osType)) {
              brandShow = "Orbit ID";
            } else {
              brandShow = "Vertex ID";
            }
            data.putString("linked_bd", brandShow);
          }
          // token_info is added even without account details, with an empty open_id in that case;
          // a JSON exception is logged and leaves the bundle with whatever was added before it.
          data.putString("token_info",
                  new JSONObject().put("access_token", loginRes.token.accessToken)
                          .put("refresh_token", loginRes.token.refreshToken)
                          .put("open_id", loginRes.account != null ? loginRes.account.openId : "").toString());
        } catch (Exception e) {
          Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }

        Bundle bundle = new Bundle();
        bundle.putString("appid", this.authRequest.getAuthParam().getAppid());
        bundle.putString("version", "1.2.0.01");
        bundle.putString("result", "success");
        new AthenaCust("sdk_auth_result", 7710).trackCommon(bundle, null).submit();

        // Clearing authRequest after setResult keeps onBackPressed and the home button from
        // cancelling a request that already completed.
        this.authRequest.setResult(data);
        this.authRequest = null;
      }

    }
    // After finish, the country choice is saved, brand consent is recorded unless
    // BrandHelper.noClientId is set, and login success is reported with policy versions from
    // preferences, falling back to bundled resource strings.
    finish();
    SharedPreferences preferences = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    preferences.edit().putString("country_code", this.presenter.getCountryCode()).putString("country_name", this.presenter.countryName).apply();
    if(!BrandHelper.noClientId) {
      preferences.edit().putBoolean("have_agree_brand", true).apply();
    }

    SharedPreferences pkgPreferences = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
    String privacyEx = pkgPreferences.getString("ext_privacy_policy_version", "");
    String useEx = pkgPreferences.getString("ext_user_agreement_version", "");
    String devEx = pkgPreferences.getString("ext_developer_policy_version", "");
    AthenaImpl.getInstance(this).loginSuccess(preferences.getString("privacy_version", getApplicationContext().getString(R.string.xn_privacy_version)),
            preferences.getString("user_agreement_version", getApplicationContext().getString(R.string.xn_user_agreement_version)), privacyEx, useEx, devEx);
  }

  @Override
  public void onAccountInfo(AccountRes accountInfo) {
  }

  @Override
  public void onBackPressed() {
    // The auth request is cancelled after the default back handling.
    super.onBackPressed();
    if (this.authRequest != null) {
      this.authRequest.onCancel();
    }
  }

  public void onNewIntent(Intent intent) {
  }

  @SuppressLint("StringFormatInvalid")
  @Override
  public void onPwdLimitChanged(boolean over, long limitMills) {
    // Only reaching the limit rechecks the login button; the remaining time is not shown here.
    if (over) {
      updateLoginButton();
    }
  }

  @Override
  public void showDailyLimit() {
    new PromptDialog.Builder(this, R.style.dialog_soft_input)
        .setTitle(getString(R.string.xn_frequent_operation))
        .setMessage(getString(R.string.xn_limit_day))
        .setPositiveButton(getString(R.string.xn_confirm), null)
        .show();
  }

  @Override
  public void showMonthLimit() {
    new PromptDialog.Builder(this, R.style.dialog_soft_input)
        .setTitle(getString(R.string.xn_frequent_operation))
        .setMessage(getString(R.string.xn_limit_month))
        .setPositiveButton(getString(R.string.xn_confirm), null)
        .show();
  }

  @Override
  public void showCodeError() {
    // The error text appears only when the presenter has codeLogin set, and exactly one of
    // the two inputs is marked as in error.
    if (this.errorView != null && this.presenter.codeLogin) {
      this.errorView.setVisibility(View.VISIBLE);
      this.errorView.setErrorText(getString(R.string.xn_code_error));
    }
    this.codeInput.setError(true);
    this.captchaInput.setError(false);
  }

  @Override
  public void showCaptchaError() {
    // Same as showCodeError but marks the captcha input instead of the code input.
    if (this.errorView != null && this.presenter.codeLogin) {
      this.errorView.setVisibility(View.VISIBLE);
      this.errorView.setErrorText(getString(R.string.xn_captcha_error));
    }
    this.codeInput.setError(false);
    this.captchaInput.setError(true);
  }

  @Override
  public boolean isCaptchaShown() {
    // True only while the captcha input is VISIBLE; GONE and INVISIBLE both count as hidden.
    return this.captchaInput.getVisibility() == View.VISIBLE;
  }

  @SuppressLint("StringFormatInvalid")
  @Override
  public void onCodeLimitChanged(boolean over, long millsInFuture) {
    // At the limit, and only when codeLogin and captchaForced are both set, the remaining
    // time is shown in the error view; below the limit the error view is cleared and hidden.
    if (over) {
      if (this.presenter.codeLogin && this.presenter.captchaForced) {
        if (this.errorView != null) {
          int resid = R.string.xn_frequent_count;
          String time = "";
          if (millsInFuture > 0) {
            // Remaining time is shown as mm:ss with zero padding; 125000 ms gives 125 s, 2 min and
            // 5 s, shown as "02:05". With no time left the string stays empty.
            long totalSecs = millsInFuture / 1000;
            long min = totalSecs / 60;
            long secs = totalSecs % 60;
            StringBuilder builder = new StringBuilder();
            if (min < 10) {
              builder.append("0");
            }
            builder.append(min).append(":");
            if (secs < 10) {
              builder.append("0");
            }
            builder.append(secs);
            time = builder.toString();
          }

          String content = "";
          if (resid != -1) {
            // A format exception from the resource string is logged and leaves the message empty.
            try {
              content = getString(resid, time);
            } catch (IllegalFormatConversionException e) {
              e.printStackTrace();
            } catch (UnknownFormatConversionException e) {
              e.printStackTrace();
            }
          }

          this.errorView.setErrorText(content);
          this.errorView.setVisibility(View.VISIBLE);
        }
      }
    } else {
      if (this.errorView != null) {
        this.errorView.setErrorText("");
        this.errorView.setVisibility(View.GONE);
      }
    }
    updateGetCodeState();
  }

  @Override
  public void onLimitCleared() {
  }

  @Override
  public void reportLoginShow() {
    // The dial code is shown first; the saved last login request may then replace both country and
    // number.
    accountInput.setCc(presenter.getDialCode());
    int loginType = -1;
    int ct = 0;
    String account = "";
    try {
      // last_login_req is JSON with "lt" (login type) and, when lt is 0, "ac" (account) and "ct".
      String lastReq = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
              .getString("last_login_req", "");
      if (lastReq.length() > 0) {
        JSONObject jsonObject = new JSONObject(lastReq);
        loginType = jsonObject.getInt("lt");
        if (loginType == 0) {
          account = jsonObject.getString("ac");
          ct = jsonObject.getInt("ct");
        }
        String eventName = "";
        try {
          eventName = getIntent().getStringExtra("source");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(eventName)) {
          eventName = "ExternalCall";
        }
        String accountType = "";
        // Account type codes: with ct nonzero, "@" gives EP, "-" gives PP and anything else IP;
        // with ct 0, "@" gives EV, "-" gives PV and anything else is empty.
        if (loginType == 0) {
          if (ct != 0) {
            if (account.contains("@")) {
              accountType = "EP";
            } else if (account.contains("-")) {
              accountType = "PP";
            } else {
              accountType = "IP";
            }
          } else {
            if (account.contains("@")) {
              accountType = "EV";
            } else if (account.contains("-")) {
              accountType = "PV";
            }
          }
        }
        AthenaImpl.getInstance(this).loginShow(eventName, accountType);
      } else {
        String eventName = "";
        try {
          eventName = getIntent().getStringExtra("source");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(eventName)) {
          eventName = "ExternalCall";
        }
        AthenaImpl.getInstance(this).loginShow(eventName, null);
      }
    } catch (Exception e) {
      return;
    }
    // A phone account is stored as country code and number joined by "-"; "44-7700900123" sets cc
    // to "44" and fills the field with "7700900123".
    if (loginType == 0 && account.length() > 0 && account.contains("-") && !account.contains("@")) {
      String[] acs = account.split("-");
      presenter.countryCode = acs[0];
      accountInput.setCc(presenter.getDialCode());
      accountInput.setText(acs[1]);
    }
  }

  @Override
  public void openPolicy(PolicyRes policyRes, String type) {
    // "usage" opens the user agreement; every other type opens the privacy policy.
    if ("usage".equals(type)) {
      WebViewActivity.startWebView(this, R.string.xn_user_agreement, policyRes.usageUrl);
    } else {
      WebViewActivity.startWebView(this, R.string.xn_privacy_policy, policyRes.privacyUrl);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // State is saved only while the form is live; captcha text and image are written only when
    // non-empty, so restore keeps the current values when they were absent.
    if (this.contentReady) {
      bundle.putString("account", this.accountInput.getText());
      bundle.putString("verificationCode", this.codeInput.getText());
      bundle.putString("lp_ticket", this.presenter.captchaTicket);
      bundle.putString("lp_verify_type", this.presenter.verifyType);
      bundle.putBoolean("lp_login_code", this.presenter.codeLogin);
      bundle.putBoolean("lp_code_captcha", this.presenter.captchaForced);
      bundle.putInt("bv_state", this.verifyInput.state);
      bundle.putInt("bv_visibility", this.verifyInput.getVisibility());
      if (!TextUtils.isEmpty(this.captchaInput.getText())) {
        bundle.putString("cc_text", this.captchaInput.getText());
      }
      if (!TextUtils.isEmpty(this.captchaInput.imageData)) {
        bundle.putString("cc_captcha", this.captchaInput.imageData);
      }
      bundle.putInt("cc_visibility", this.captchaInput.getVisibility());
      bundle.putBoolean("isChecked", this.agreementCheck.isChecked());
      if (this.authRequest != null) {
        // Saving the auth request id lets onCreate find the pending request again after
        // recreation.
        bundle.putString("auth_request", this.authRequest.getAuthRequestId());
      }
    }
  }

  @Override
  public void onRestoreInstanceState(@NonNull Bundle bundle) {
    super.onRestoreInstanceState(bundle);
    // Each presenter and input field is restored only if its key exists; the checkbox defaults to
    // unchecked when the key is missing.
    if (this.contentReady) {
      this.accountInput.setText(bundle.getString("account"));
      this.codeInput.setText(bundle.getString("verificationCode"));
      if (bundle.containsKey("lp_ticket")) {
        this.presenter.captchaTicket = bundle.getString("lp_ticket");
      }
      if (bundle.containsKey("lp_verify_type")) {
        this.presenter.verifyType = bundle.getString("lp_verify_type");
      }
      if (bundle.containsKey("lp_login_code")) {
        this.presenter.codeLogin = bundle.getBoolean("lp_login_code");
      }
      if (bundle.containsKey("lp_code_captcha")) {
        this.presenter.captchaForced = bundle.getBoolean("lp_code_captcha");
      }
      if (bundle.containsKey("bv_state")) {
        this.verifyInput.setState(bundle.getInt("bv_state"));
      }
      if (bundle.containsKey("bv_visibility")) {
        this.verifyInput.setVisibility(bundle.getInt("bv_visibility"));
      }
      if (bundle.containsKey("cc_text")) {
        this.captchaInput.setText(bundle.getString("cc_text"));
      }
      if (bundle.containsKey("cc_captcha")) {
        this.captchaInput.setImageBitmap(bundle.getString("cc_captcha"));
      }
      if (bundle.containsKey("cc_visibility")) {
        this.captchaInput.setVisibility(bundle.getInt("cc_visibility"));
      }
      this.agreementCheck.setChecked(bundle.getBoolean("isChecked"));
      // The texts were set before the verify and captcha state, so the buttons are checked again.
      updateGetCodeState();
      updateLoginButton();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Compares the visible window height with the full decor height. With 2400 px total and 1500
    // visible, the ratio 0.625 is below 0.7 and focus is kept; at 0.7 or above, the scroll view's
    // focus is cleared.
    Rect rect = new Rect();
    View decorView = getWindow().getDecorView();
    decorView.getWindowVisibleDisplayFrame(rect);
    int visibleHeight = rect.bottom - rect.top;
    int totalHeight = decorView.getHeight();
    boolean mostlyCovered = ((double) visibleHeight / totalHeight) < 0.7d;
    if (!mostlyCovered) {
      if (scrollView != null) {
        scrollView.clearFocus();
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (this.accountInput != null) {
      // The account input may show its popup only while the window has focus.
      this.accountInput.setCanShowPopView(hasFocus);
    }
  }

  public final void updateGetCodeState() {
    // While the SMS countdown or a presenter timer is running, the get-code button stays off
    // whatever the input.
    if (codeInput.counting || presenter.isTimerRunning()) {
      codeInput.setGetCodeEnable(false);
      return;
    }
    String account = accountInput.getText();
    // type 3 is a phone number, otherwise an e-mail address
    boolean accountPass = accountInput.getType() == 3
            ? !TextUtils.isEmpty(account) && account.matches("^[0-9]{6,15}$") :
            account.matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$");
    boolean enable;
    // A visible captcha must hold at least 4 characters; otherwise behavior verify must be in
    // state 1 (passed).
    if (captchaInput.getVisibility() == View.VISIBLE) {
      enable = captchaInput.getText().length() >= 4 && accountPass;
    } else {
      enable = accountPass && verifyInput.getState() == 1;
    }
    codeInput.setGetCodeEnable(enable);
  }

  public final void updateLoginButton() {
    // With codeLogin false, enable starts true and only the captcha or behavior-verify check
    // below decides it.
    boolean enable = true;
    if (presenter.codeLogin) {
      String account = accountInput.getText();
      enable = (accountInput.getType() == 3
              ? !TextUtils.isEmpty(account) && account.matches("^[0-9]{6,15}$") :
              account.matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$"))
              && codeInput.getText().length() >= 4;
      // While a forced captcha limit timer runs, login stays off even if the inputs are valid.
      if (presenter.captchaForced && presenter.isTimerRunning()) {
        enable = false;
      }
    }
    // Unlike the checks above, this check applies whether or not codeLogin is set.
    if (captchaInput.getVisibility() == View.VISIBLE) {
      enable = enable && captchaInput.getText().length() >= 4;
    } else
      enable = enable && verifyInput.getState() == 1;
    if (loginButton != null) {
      loginButton.setEnabled(enable);
    }
  }

  /**
   * Shared watcher for all three inputs: after each edit it updates the error view and then both
   * buttons.
   */
  public class InputErrorWatcher implements TextWatcher {

    public final LoginActivity activity;

    public InputErrorWatcher() {
      this.activity = LoginActivity.this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      if (activity.presenter.codeLogin && activity.errorView != null) {
        boolean hasError = false;
        // The error stays visible while the captcha or code text still equals the tag stored on
        // errorView under that input's id, or while a forced limit timer is running; a missing tag
        // never matches.
        if (activity.captchaInput.getText()
            .equals(activity.errorView.getTag(R.id.captchaInput)) || activity.codeInput.getText()
            .equals(activity.errorView.getTag(R.id.codeInput)) || (activity.presenter.captchaForced
            && activity.presenter.isTimerRunning())) {
          hasError = true;
        }
        activity.errorView.setVisibility(hasError ? View.VISIBLE : View.GONE);
      }
      activity.updateGetCodeState();
      activity.updateLoginButton();
    }
  }

  /**
   * Handles the login button through DebouncedClickListener; clicks routed to onFastClick are
   * ignored.
   */
  public class LoginClickListener extends DebouncedClickListener {

    public final LoginActivity activity;

    public LoginClickListener() {
      super();
      this.activity = LoginActivity.this;
    }

    @Override
    public void onDebouncedClick(View v) {
      if (v.getId() == R.id.loginOrRegister) {
        // The Phone or Mail event is sent only when codeLogin is set, and it is sent before
        // the agreement check, so it fires even if login is then blocked.
        if (this.activity.presenter.codeLogin) {
          AthenaImpl.getInstance(this.activity).loginCl(
              activity.accountInput.isPhoneNumber(activity.accountInput.getText()) ? "Phone" : "Mail");
        }
        if (checkAgreement(this.activity)) {
          this.activity.presenter.login();
        }
      }
    }

    @Override
    public void onFastClick(View v) {
    }
  }

  /**
   * Returns false and shows a toast when the agreement box is unchecked; login proceeds only when
   * this returns true.
   */
  public static boolean checkAgreement(LoginActivity activity) {
    if (!activity.agreementCheck.isChecked()) {
      activity.showToast(activity.getString(R.string.xn_read_agreement));
      return false;
    }
    return true;
  }

}
