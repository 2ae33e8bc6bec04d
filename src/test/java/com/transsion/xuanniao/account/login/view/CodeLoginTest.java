/*
 * Robolectric tests of LoginActivity's code login against a local AccountServer. setUp saves a
 * one-country list with a stored country code and registers an auth request. The page therefore
 * opens with a dial code and, on success, writes its result into that request and finishes. The
 * tests first pass the image captcha, then request a code. They check the countdown, the monthly
 * and daily limit dialogs, the key upload that precedes login, the wrong-code error, and the
 * presenter's verify types, dial code and countdown rules.
 */
package com.transsion.xuanniao.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData;

import a.a.a.a.b.session.SessionManager;
import a.a.a.a.b.ui.CountdownController;
import accountserver.AccountServer;
import app.data.repo.CountryRepository;
import app.login.presenter.LoginPresenter;
import testutil.Host;

/** Getting the code and logging in with it, and the presenter rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {
    /**
     * A national number; with dial code 234 it forms the account "234-8012345678" under which the
     * server keeps the sent code.
     */
    private static final String PHONE = "8012345678";
    private static final String ACCOUNT = "234-" + PHONE;
    private static final String APPLY_KEY = "/sdk/config/apply-key";
    private static final String LOGIN = "/sdk/login/login-by-verificationcode";
    private AccountServer server;
    private PalmAuthRequest request;
    private LoginActivity page;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        CountryData.Country nigeria = new CountryData.Country();
        nigeria.code = "234";
        nigeria.country = "Nigeria";
        nigeria.displayName = "Nigeria";
        CountryData data = new CountryData();
        data.countries = new ArrayList<>();
        data.countries.add(nigeria);
        // Saved before the page starts, so its presenter loads this one-country list and selects
        // code 234.
        new CountryRepository().saveCountries(Host.app(), data);
        Host.app().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit()
                .putString("country_code", "234").commit();
        request = new PalmAuthRequest("a1", "app");
        PalmAuthManager.getInstance(Host.app()).addAuthRequest(request);
        Intent intent = new Intent(Host.app(), LoginActivity.class)
                .putExtra("auth_request", "a1").putExtra("isFinish", true);
        page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Waits until the presenter has its country list, which the dial code shown in the account
        // input depends on.
        Host.waitUntil(() -> page.presenter.countryData != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getCodeSendsItAndCountsDown() {
        assertEquals("+234", page.accountInput.getCc());
        passImageCaptcha();
        requestCode();

        assertNotNull(server.getCode(ACCOUNT));
        assertEquals(page.getString(R.string.xn_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(page.codeInput.getCodeView.isEnabled());
        assertEquals(page.getString(R.string.xn_resend_after, 60L), page.codeInput.getCodeView.getText().toString());
        // key_login_count holds the time the code was sent, so it must lie within ten seconds of
        // now.
        long sent = Host.app().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getLong("key_login_count", 0);
        assertTrue(System.currentTimeMillis() - sent < 10000);

        // After 61 s of looper time the 60 s countdown has ended, and the button is enabled with
        // its normal text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(page.codeInput.counting);
        assertEquals(page.getString(R.string.xn_get_code), page.codeInput.getCodeView.getText().toString());
        assertTrue(page.codeInput.getCodeView.isEnabled());
    }

    @Test
    public void codeLimitsShowMonthAndDayDialogs() {
        // A monthly limit of 0 makes the first code request fail with the month dialog.
        server.monthlyLimit = 0;
        passImageCaptcha();
        page.accountInput.setText(PHONE);
        // The ticket is kept so the test can wait for the new one the page fetches after the
        // failure.
        String used = page.presenter.captchaTicket;
        tap(page.codeInput.getCodeView);
        assertLimitDialog(R.string.xn_limit_month);

        server.monthlyLimit = 10;
        // With the month limit lifted, a daily limit of 0 brings the day dialog; no code is stored
        // and no countdown starts.
        server.dailyLimit = 0;
        Host.waitUntil(() -> !used.equals(page.presenter.captchaTicket));
        page.captchaInput.setText(server.getCaptchaText(page.presenter.captchaTicket));
        tap(page.codeInput.getCodeView);
        assertLimitDialog(R.string.xn_limit_day);
        assertNull(server.getCode(ACCOUNT));
        assertFalse(page.codeInput.counting);
    }

    @Test
    public void loginUploadsKeyFirstReportsWrongCodeAndReturnsTheResult() throws Exception {
        SessionManager session = SessionManager.SingletonHolder.instance;
        // Waits for the key upload made at start, then clears the flag so login must upload again.
        // That makes two apply-key calls in all.
        Host.waitUntil(session::isKeyUploaded);
        session.setKeyUploaded(false);
        passImageCaptcha();
        requestCode();
        String code = server.getCode(ACCOUNT);
        page.agreementCheck.setChecked(true);

        // Picks a six-digit code that cannot equal the real one.
        page.codeInput.setText(code.equals("000000") ? "111111" : "000000");
        assertTrue(page.loginButton.isEnabled());
        tap(page.loginButton);
        Host.waitUntil(() -> page.errorView.getVisibility() == View.VISIBLE);
        assertEquals(2, Host.count(server, APPLY_KEY));
        // The second upload comes before the failing login call in the server log.
        assertTrue(server.log.lastIndexOf("POST " + APPLY_KEY + " -> 200")
                < server.log.indexOf("POST " + LOGIN + " -> 400"));
        assertEquals(page.getString(R.string.xn_code_error), page.errorView.errorText.getText().toString());
        // A wrong code turns the code input's line red, and the page stays open with no result
        // set.
        assertEquals(page.getColor(R.color.os_red_basic_color),
                ((ColorDrawable) page.codeInput.findViewById(R.id.line).getBackground()).getColor());
        assertFalse(page.isFinishing());
        assertNull(request.getResult());

        page.codeInput.setText(code);
        tap(page.loginButton);
        Host.waitUntil(page::isFinishing);
        // The flag stays set after the second upload, so the successful login adds no third one.
        assertEquals(2, Host.count(server, APPLY_KEY));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // token_info is a JSON string inside the result bundle.
        JSONObject token = new JSONObject(request.getResult().getString("token_info"));
        assertTrue(token.getString("access_token").startsWith("at-"));
        assertFalse(token.getString("open_id").isEmpty());
    }

    @Test
    public void presenterRules() {
        LoginPresenter presenter = page.presenter;
        page.accountInput.setText(PHONE);
        // codeLogin and whether the input reads as a phone or an email pick the type; a two-digit
        // input gives IP.
        assertEquals("PV", presenter.getVerifyType());
        page.accountInput.setText("ada@example.com");
        assertEquals("EV", presenter.getVerifyType());
        presenter.codeLogin = false;
        assertEquals("EP", presenter.getVerifyType());
        page.accountInput.setText(PHONE);
        assertEquals("PP", presenter.getVerifyType());
        page.accountInput.setText("12");
        assertEquals("IP", presenter.getVerifyType());

        // With no country code the dial code comes from the loaded list. With no list either, it
        // is empty.
        presenter.countryCode = "";
        assertEquals("+234", presenter.getDialCode());
        presenter.countryCode = "";
        presenter.countryData = null;
        assertEquals("", presenter.getDialCode());

        // An end time in the past starts nothing and does not stop a countdown that is already
        // running.
        presenter.startCountdown(System.currentTimeMillis() - 1000);
        assertFalse(presenter.isTimerRunning());
        presenter.startCountdown(System.currentTimeMillis() + 60000);
        CountdownController running = presenter.lockTimer;
        presenter.startCountdown(System.currentTimeMillis() - 1000);
        assertSame(running, presenter.lockTimer);
        assertTrue(presenter.isTimerRunning());

        // Starting a running countdown again restarts it: one chain, one finish.
        int[] finishes = {0};
        CountdownController timer = new CountdownController(new CountdownController.Listener() {
            @Override
            public void onFinish() {
                finishes[0]++;
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        });
        // A 3000 ms countdown restarted at 1500 ms ends at 4500 ms. It has not finished by 3500 ms
        // and has finished exactly once by 5500 ms.
        timer.durationMillis = 3000;
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, finishes[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, finishes[0]);
    }

    /** Behaviour checks over their limit, so the page shows the image captcha; its text is typed. */
    private void passImageCaptcha() {
        server.verifyMaxCount = 1;
        tap(page.verifyInput.findViewById(R.id.tvBehavior));
        Host.waitUntil(() -> page.captchaInput.getVisibility() == View.VISIBLE);
        // The server gives the text of the captcha for the ticket the presenter holds.
        page.captchaInput.setText(server.getCaptchaText(page.presenter.captchaTicket));
    }

    private void requestCode() {
        page.accountInput.setText(PHONE);
        assertTrue(page.codeInput.getCodeView.isEnabled());
        tap(page.codeInput.getCodeView);
        // Waits for the countdown, which starts only after the code request is answered.
        Host.waitUntil(() -> page.codeInput.counting);
    }

    private void assertLimitDialog(int message) {
        // The dialog appears after the server answers, so the wait checks the latest dialog, its
        // showing state and its message together.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && page.getString(message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof PromptDialog);
        assertEquals(page.getString(R.string.xn_frequent_operation), shadowOf(dialog).getTitle().toString());
        // Dismissed so that a later limit dialog becomes the latest one.
        dialog.dismiss();
    }

    /** Clicks as a user would, past the debounce interval of the page's listeners. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }
}
