/*
 * Robolectric tests of LoginActivity against a local AccountServer started fresh for each test.
 * They cover the page opening and fetching its cloud config, restoring the code countdown and
 * captcha lock from preferences, the no-network dialog, keeping form and presenter state across
 * recreation, and the rules that enable the get-code and login buttons. They also check how
 * AccountInput tells phone numbers, emails and user names apart. Most tests open the page through
 * open(), so background answers are in before assertions about button state run. The helpers
 * getCodeOn and loginOn set inputs, then ask the page to recompute one button.
 */
package com.transsion.xuanniao.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.AccountInput;

import a.a.a.a.b.session.SessionManager;
import accountserver.AccountServer;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The preference file the page reads its saved timers and config from.
     */
    private static SharedPreferences prefs() {
        return Host.app().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    }

    /** Opens the page online and waits until its cloud config and key upload are answered. */
    private static ActivityController<LoginActivity> open() {
        // setup() runs the page through create, start and resume. The config and the key upload
        // arrive in the background afterwards, so the wait below is needed.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Host.waitUntil(() -> prefs().contains("key_cloud_config")
                && SessionManager.SingletonHolder.instance.isKeyUploaded());
        return controller;
    }

    @Test
    public void opensWithTitleAgreementAndFetchesCloudConfig() {
        // Waits only for the cloud config, since this test doesn't depend on the key upload.
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SharedPreferences prefs = Host.app().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        Host.waitUntil(() -> prefs.contains("key_cloud_config"));

        assertEquals("Log in to Vertex ID", ((TextView) page.findViewById(R.id.noteTitle)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.agreement)).getText().toString().contains("Privacy Policy"));
        // The server's privacy version is stored in preferences once the config is answered.
        assertEquals(server.privacyVersion, prefs.getString("privacy_version", null));
        // The form starts empty, so login is disabled.
        assertFalse(page.loginButton.isEnabled());
    }

    @Test
    public void restoresCodeCountdownAndCaptchaLockOnOpen() {
        long now = System.currentTimeMillis();
        // Fakes a code request sent 20 s ago, and a captcha lock that ends 120 s from now.
        prefs().edit().putLong("key_login_count", now - 20000)
                .putLong("key_captcha_limit_login", now + 120000).commit();
        LoginActivity page = open().get();
        TextView getCode = page.codeInput.getCodeView;
        assertTrue(page.codeInput.counting);
        assertTrue(page.presenter.isTimerRunning());
        // Keeps only the digits of the button text. With 20 s already gone, the remaining seconds
        // must fall in (30, 40].
        int left = Integer.parseInt(getCode.getText().toString().replaceAll("\\D", ""));
        assertTrue("countdown shows " + left, left > 30 && left <= 40);
        // A valid account and a verified row leave only the timers able to keep get-code disabled.
        page.accountInput.setText("8012345678");
        page.verifyInput.setState(1);
        page.updateGetCodeState();
        assertFalse(getCode.isEnabled());

        // After 41 s the code countdown has ended and the button text is back. The presenter's
        // timer still runs, though, and that alone keeps the button off until cancelTimers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertFalse(page.codeInput.counting);
        assertEquals(page.getString(R.string.xn_get_code), getCode.getText().toString());
        assertTrue(page.presenter.isTimerRunning());
        assertFalse(getCode.isEnabled());
        page.presenter.cancelTimers();
        page.updateGetCodeState();
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void offlineLoginShowsNoNetworkDialogLeadingToWifiSettings() {
        // Takes the device offline before the page opens.
        Host.online(false);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        page.accountInput.setText("8012345678");
        page.codeInput.setText("123456");
        page.agreementCheck.setChecked(true);
        // Idling 2 s gets past the click debounce, so performClick is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.loginButton.performClick();

        // With no network, the login click shows a PromptDialog titled with the no-network text
        // instead of sending a request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PromptDialog);
        assertTrue(dialog.isShowing());
        assertEquals(page.getString(R.string.xn_no_net), shadowOf(dialog).getTitle().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click handling the button posted, which starts Wi-Fi settings.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        // No login request reached the server.
        assertEquals(0, Host.count(server, "/sdk/login/login-by-verificationcode"));
    }

    @Test
    public void formStateSurvivesRecreation() {
        ActivityController<LoginActivity> controller = open();
        LoginActivity page = controller.get();
        page.accountInput.setText("8012345678");
        page.codeInput.setText("4321");
        page.verifyInput.setState(1);
        page.agreementCheck.setChecked(true);
        // Presenter captcha fields are set directly so recreation can be checked to restore them
        // along with the views.
        page.presenter.captchaTicket = "ticket-1";
        page.presenter.verifyType = "IMAGE";
        page.presenter.captchaForced = true;

        LoginActivity again = controller.recreate().get();
        assertNotSame(page, again);
        assertEquals("8012345678", again.accountInput.getText());
        assertEquals("4321", again.codeInput.getText());
        assertTrue(again.agreementCheck.isChecked());
        assertEquals(1, again.verifyInput.getState());
        assertEquals("ticket-1", again.presenter.captchaTicket);
        assertEquals("IMAGE", again.presenter.verifyType);
        assertTrue(again.presenter.captchaForced);
        // The restored state is complete and valid, so both buttons are enabled after recreation
        // with no further input.
        assertTrue(again.loginButton.isEnabled());
        assertTrue(again.codeInput.getCodeView.isEnabled());
    }

    /**
     * Sets only the account; the verify and captcha state already on the page stays as it is.
     */
    private static boolean getCodeOn(LoginActivity page, String account) {
        page.accountInput.setText(account);
        page.updateGetCodeState();
        return page.codeInput.getCodeView.isEnabled();
    }

    @Test
    public void getCodeButtonNeedsValidAccountAndVerificationAndNoTimer() {
        LoginActivity page = open().get();
        page.verifyInput.setState(1);
        assertFalse(getCodeOn(page, "12345"));
        assertTrue(getCodeOn(page, "123456"));
        assertTrue(getCodeOn(page, "123456789012345"));
        assertTrue(getCodeOn(page, "user.name@mail.example.com"));
        assertFalse(getCodeOn(page, "user@mail"));
        assertFalse(getCodeOn(page, "user@mail.c"));

        // State 0 means not verified, which blocks get-code. A visible captcha input with 4
        // characters can stand in for verification, but 3 characters can't.
        page.verifyInput.setState(0);
        assertFalse(getCodeOn(page, "8012345678"));
        page.captchaInput.setVisibility(View.VISIBLE);
        page.captchaInput.setText("abc");
        assertFalse(getCodeOn(page, "8012345678"));
        page.captchaInput.setText("abcd");
        assertTrue(getCodeOn(page, "8012345678"));

        // Either countdown blocks get-code, the code input's own or the presenter's.
        page.codeInput.startCountDown();
        assertFalse(getCodeOn(page, "8012345678"));
        page.codeInput.cancelCountDown();
        page.presenter.startCountdown(System.currentTimeMillis() + 60000);
        assertFalse(getCodeOn(page, "8012345678"));
        page.presenter.cancelTimers();
        assertTrue(getCodeOn(page, "8012345678"));
    }

    /**
     * Recomputes only the login button, from the account and code entered here.
     */
    private static boolean loginOn(LoginActivity page, String account, String code) {
        page.accountInput.setText(account);
        page.codeInput.setText(code);
        page.updateLoginButton();
        return page.loginButton.isEnabled();
    }

    @Test
    public void loginButtonNeedsAccountCodeAndVerificationAndNoForcedCaptchaLock() {
        LoginActivity page = open().get();
        page.verifyInput.setState(1);
        assertTrue(loginOn(page, "8012345678", "1234"));
        // A 3-digit code or a 5-digit account keeps login off; an email account with a 4-digit
        // code is enough.
        assertFalse(loginOn(page, "8012345678", "123"));
        assertFalse(loginOn(page, "12345", "1234"));
        assertTrue(loginOn(page, "user@mail.com", "1234"));
        // State 2 counts as not verified, just like 0. The 4-character captcha check from get-code
        // applies here too.
        page.verifyInput.setState(2);
        assertFalse(loginOn(page, "8012345678", "1234"));
        page.captchaInput.setVisibility(View.VISIBLE);
        page.captchaInput.setText("abc");
        assertFalse(loginOn(page, "8012345678", "1234"));
        page.captchaInput.setText("abcd");
        assertTrue(loginOn(page, "8012345678", "1234"));

        // A running presenter countdown alone does not block login; it blocks only while
        // captchaForced is also set.
        page.presenter.startCountdown(System.currentTimeMillis() + 60000);
        assertTrue(loginOn(page, "8012345678", "1234"));
        page.presenter.captchaForced = true;
        assertFalse(loginOn(page, "8012345678", "1234"));
        page.presenter.cancelTimers();
        assertTrue(loginOn(page, "8012345678", "1234"));

        // With codeLogin off, the account and code checks are skipped ("12" and an empty code
        // pass), but verification is still required through the captcha text.
        page.presenter.codeLogin = false;
        assertTrue(loginOn(page, "12", ""));
        page.captchaInput.setText("");
        assertFalse(loginOn(page, "12", ""));
    }

    @Test
    public void accountInputTellsPhoneFromEmailAndPhoneOnlyModeKeepsPhoneStyle() {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Built directly, apart from the page's own input, so its type rules are checked on their
        // own.
        AccountInput input = new AccountInput(page, Robolectric.buildAttributeSet().build());
        // A phone number here is at least 3 digits, with no leading plus.
        assertFalse(input.isPhoneNumber("12"));
        assertTrue(input.isPhoneNumber("123"));
        assertFalse(input.isPhoneNumber("+1234"));
        input.setText("12");
        assertEquals(1, input.getType());
        // Input is cut to its first 15 characters. Type 3 shows leftLayout and hides logoView;
        // type 2 ("name") does the opposite.
        input.setText("1234567890123456789");
        assertEquals("123456789012345", input.getText());
        assertEquals(3, input.getType());
        assertEquals(View.VISIBLE, input.leftLayout.getVisibility());
        assertEquals(View.GONE, input.logoView.getVisibility());
        input.setText("name");
        assertEquals(2, input.getType());
        assertEquals(View.GONE, input.leftLayout.getVisibility());
        assertEquals(View.VISIBLE, input.logoView.getVisibility());

        // With user names supported, "name" becomes type 1, while an email stays type 2.
        input.setSupportUserName(true);
        assertEquals(1, input.getType());
        input.setText("name@mail.com");
        assertEquals(2, input.getType());

        // Phone-only mode sets the phone hint and keeps the phone-style layout even for letters.
        input.setOnlyPhoneNum();
        assertEquals(page.getString(R.string.xn_phone_num), input.editText.getHint().toString());
        input.setText("name");
        assertEquals(View.VISIBLE, input.leftLayout.getVisibility());
        assertEquals(View.GONE, input.logoView.getVisibility());
    }
}
