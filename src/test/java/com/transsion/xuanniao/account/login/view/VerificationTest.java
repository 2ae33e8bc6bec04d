/*
 * Robolectric tests of the login page's verify row: behaviour challenges (a slider or a tap on a
 * picture) and the image captcha that replaces them. The local server reveals each ticket's answer
 * through getAnswer as percentages of the picture (0 to 100), so the tests turn these into view
 * pixels to touch the right spot or, with an offset, a wrong one. As the tests use it,
 * verifyInput's state is 0 before a check, 1 after passing and 2 after failing.
 * server.verifyMaxCount controls when the page gives up on behaviour challenges and shows the
 * image captcha instead. A new server and a fully set-up page are built for each test.
 */
package com.transsion.xuanniao.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.BehaviorImageView;
import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;

import accountserver.AccountServer;
import testutil.Host;

/** Behaviour verification (slide and click) and the image captcha on the login page. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    private static final String BEHAVIOR_GET = "/sdk/verification/behavior/get";
    private static final String CAPTCHA = "/sdk/verification/acquire-captcha";
    private AccountServer server;
    private LoginActivity page;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Each test gets a fresh LoginActivity that has already gone through setup().
        page = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void slideToTheHoleVerifies() {
        touchVerify("SLIDE");
        BehaviorSlideView slider = page.behaviorHolder.slideView;
        assertEquals(View.VISIBLE, slider.getVisibility());
        // answer[0] is the hole's position as a percent of the slider width. For example, 40 on a
        // 300 px slider gives a block left of 120.
        float[] answer = server.getAnswer(page.behaviorHolder.behaviorData.ticket);
        drag(slider, Math.round(answer[0] / 100f * slider.getWidth()));
        Host.waitUntil(() -> page.verifyInput.getState() != 0);

        assertVerified();
    }

    @Test
    public void tapOnTheMarkVerifies() {
        touchVerify("SINGLE_CLICK");
        // The tap kind hides the slider, leaving only the picture.
        assertEquals(View.GONE, page.behaviorHolder.slideView.getVisibility());
        tapImage(server.getAnswer(page.behaviorHolder.behaviorData.ticket), 0);
        Host.waitUntil(() -> page.verifyInput.getState() != 0);

        assertVerified();
    }

    @Test
    public void wrongAnswerRetriesThenOverLimitSwitchesToImageCaptcha() {
        // Allows two attempts. The first wrong tap fetches a new challenge and keeps the dialog
        // open; the second switches to the image captcha.
        server.verifyMaxCount = 2;
        touchVerify("SINGLE_CLICK");
        String first = page.behaviorHolder.behaviorData.ticket;
        // An offset of 50 moves each axis half the picture away, wrapping at 100. For example,
        // (30, 70) becomes (80, 20), so the tap is always wrong.
        tapImage(server.getAnswer(first), 50);
        // A new ticket means the failed attempt was answered and a fresh challenge was loaded.
        Host.waitUntil(() -> !first.equals(page.behaviorHolder.behaviorData.ticket));

        assertEquals(2, page.verifyInput.getState());
        assertEquals(2, Host.count(server, BEHAVIOR_GET));
        assertTrue(page.behaviorHolder.dialog.isShowing());
        assertNull(page.presenter.captchaTicket);

        tapImage(server.getAnswer(page.behaviorHolder.behaviorData.ticket), 50);
        Host.waitUntil(() -> page.captchaInput.getVisibility() == View.VISIBLE);

        assertEquals(page.getString(R.string.xn_behavior_over_limit), ShadowToast.getTextOfLatestToast());
        assertFalse(page.behaviorHolder.dialog.isShowing());
        assertEquals(View.GONE, page.verifyInput.getVisibility());
        assertEquals("IMAGE", page.presenter.verifyType);
    }

    @Test
    public void failedCheckRequestShowsAnErrorAndMarksTheRowFailed() {
        touchVerify("SINGLE_CLICK");
        // The verify request is made to fail with HTTP 400. The page shows the network-unavailable
        // text and marks the row failed without a ticket.
        server.failNext("/sdk/verification/behavior/verify", 400, "{\"code\":400100}");
        tapImage(server.getAnswer(page.behaviorHolder.behaviorData.ticket), 0);
        Host.waitUntil(() -> page.verifyInput.getState() != 0);

        assertEquals(2, page.verifyInput.getState());
        assertEquals(page.getString(R.string.xn_net_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(page.presenter.captchaTicket);
    }

    @Test
    public void imageCaptchaShownRefreshedAndWrongTextReported() {
        // With a limit of 1 and no kind set, touching the row goes straight to the image captcha,
        // and no behaviour dialog is ever created.
        server.verifyMaxCount = 1;
        touchVerify(null);
        Host.waitUntil(() -> page.captchaInput.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.verifyInput.getVisibility());
        assertNull(page.behaviorHolder.dialog);
        String image = page.captchaInput.imageData;
        assertNotNull(page.captchaInput.captchaImage.getDrawable());

        // Tapping the captcha image fetches a new one, which makes the second acquire-captcha
        // request.
        tap(page.captchaInput.findViewById(R.id.captcha));
        Host.waitUntil(() -> !image.equals(page.captchaInput.imageData));
        assertEquals(2, Host.count(server, CAPTCHA));
        assertNotNull(server.getCaptchaText(page.presenter.captchaTicket));

        page.accountInput.setText("8012345678");
        // Four characters are enough to enable get-code; the server then rejects the text.
        page.captchaInput.setText("####");
        assertTrue(page.codeInput.getCodeView.isEnabled());
        tap(page.codeInput.getCodeView);
        Host.waitUntil(() -> page.errorView.getVisibility() == View.VISIBLE);

        // A rejected captcha shows the captcha error, turns the input's underline red, and does
        // not start the code countdown.
        assertEquals(page.getString(R.string.xn_captcha_error), page.errorView.errorText.getText().toString());
        assertEquals(page.getColor(R.color.os_red_basic_color),
                ((ColorDrawable) page.captchaInput.findViewById(R.id.line).getBackground()).getColor());
        assertFalse(page.codeInput.counting);
    }

    /**
     * A pass leaves the row at state 1, closes the dialog and keeps a ticket marked as behaviour
     * verification.
     */
    private void assertVerified() {
        assertEquals(1, page.verifyInput.getState());
        assertFalse(page.behaviorHolder.dialog.isShowing());
        assertNotNull(page.presenter.captchaTicket);
        assertEquals("BEHAVIOR", page.presenter.verifyType);
    }

    /** Chooses the kind, touches the verify row and waits for the challenge's picture. */
    private void touchVerify(String kind) {
        page.behaviorType = kind;
        tap(page.verifyInput.findViewById(R.id.tvBehavior));
        // A null kind leads to the image captcha path, where no challenge picture or dialog
        // appears.
        if (kind != null) {
            Host.waitUntil(() -> page.behaviorHolder.behaviorData != null);
            assertTrue(page.behaviorHolder.dialog.isShowing());
        }
    }

    /** Clicks as a user would, past the debounce interval of the page's listeners. */
    private static void tap(View view) {
        // Idles 1.1 s of main-looper time before each click so the listeners do not drop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    /** Drags the slide block from its start until its left edge is at left, then lets go. */
    private static void drag(BehaviorSlideView slider, int left) {
        View block = slider.slideBlock;
        // Presses at the centre of the slide block.
        int x = block.getLeft() + block.getWidth() / 2;
        int y = block.getTop() + block.getHeight() / 2;
        int dx = left - block.getLeft();
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four even moves, 20 ms apart, then a lift at 100 ms. The final check confirms the block
        // follows the finger exactly to the target left edge.
        for (int i = 1; i <= 4; i++) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        assertEquals(left, block.getLeft());
    }

    /** Lifts a finger on the picture at the answer point shifted by offset percent (wrapping). */
    private void tapImage(float[] answer, float offset) {
        BehaviorImageView image = page.behaviorHolder.imageView;
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        // The offset is added, then wrapped with % 100 and scaled to pixels; an offset of 0 hits
        // the exact answer.
        float x = (answer[0] + offset) % 100 / 100f * image.getWidth();
        float y = (answer[1] + offset) % 100 / 100f * image.getHeight();
        // Sends only an ACTION_UP, because the view takes the lift alone as the user's tap.
        image.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
