/*
 * End-to-end tests of the SMS login flow against a local AccountServer: the behaviour check (slide
 * or tap), the SMS code request, the image-captcha fallback, send limits, and a login that hands a
 * token to the PalmAuthRequest. Before each test a fresh server is started, an auth request is
 * created and LoginActivity is opened. The helpers openCheck, slideTo, passCheck and getCode drive
 * the screen step by step, and each one waits on the main looper for the asynchronous answer.
 * server.challenge(ticket) reveals a challenge's answer in percent of the image, and the helpers
 * scale that to pixels by giving the views fixed sizes.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.comm.widget.BehaviorSlideDragCallback;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * The server keys recorded codes and send times by "86-" plus this number.
     */
    static final String PHONE = "13800000000";
    AccountServer server;
    PalmAuthRequest request;
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        request = Host.authRequest();
        activity = Host.openLogin(request).get();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        server.stop();
    }

    /** Opens the check dialog of the given type and waits until its background is bound. */
    void openCheck(String type) throws Exception {
        // The type is set before the tap so that the dialog opened is the wanted kind of check.
        activity.verificationType = type;
        Host.tap(activity.findViewById(R.id.tvBehavior));
        // currentRes is set once a challenge is bound, and its ticket is what server.challenge
        // needs to look up the answer.
        assertTrue(Host.idleUntil(() -> activity.verifyDialog != null && activity.verifyDialog.currentRes != null));
    }

    /** Slides the block to the given percent of the bar and lets go. */
    void slideTo(float percent) throws Exception {
        // The bar is laid out 1000 px wide, so percent times 10 is the block's left edge. For
        // example, 37.5 puts the block at 375 to 475.
        activity.verifyDialog.slideView.layout(0, 0, 1000, 100);
        activity.verifyDialog.slideView.slideBlock.layout((int) (percent * 10), 0, (int) (percent * 10) + 100, 100);
        // Calling onViewReleased directly does what the drag helper does when a finger lifts: the
        // callback reads the block's position and submits it.
        new BehaviorSlideDragCallback(activity.verifyDialog.slideView).onViewReleased(activity.verifyDialog.slideView.slideBlock, 0, 0);
    }

    void passCheck() throws Exception {
        activity.accountInput.setText(PHONE);
        openCheck("SLIDE");
        slideTo(server.challenge(activity.verifyDialog.currentRes.ticket).x);
        // These tests treat state 1 as passed, 2 as failed and 0 as reset.
        assertTrue(Host.idleUntil(() -> activity.behaviorVerifyInput.getState() == 1));
    }

    /** Taps "get code" and waits for the stand-in's answer to reach the screen. */
    void getCode() throws Exception {
        // The wait needs a request newer than this count to reach the server and the presenter to
        // clear its requesting flag. Callers assert the outcome themselves.
        int before = server.requests.size();
        Host.tap(activity.smsCodeInput.getCodeView);
        Host.idleUntil(() -> server.requests.size() > before && !activity.presenter.requesting);
    }

    @Test
    public void slideCheckCodeAndLoginHandTheResultToTheHost() throws Exception {
        activity.accountInput.setText(PHONE);
        openCheck("SLIDE");
        AccountServer.Challenge challenge = server.challenge(activity.verifyDialog.currentRes.ticket);
        slideTo(challenge.x);
        assertTrue(Host.idleUntil(() -> activity.behaviorVerifyInput.getState() == 1));
        assertTrue(activity.smsCodeInput.getCodeView.isEnabled());

        Host.tap(activity.smsCodeInput.getCodeView);
        // The wait needs both the code recorded by the server and a toast, because the toast is
        // checked next.
        assertTrue(Host.idleUntil(() -> server.smsCode("86", PHONE) != null && ShadowToast.getTextOfLatestToast() != null));
        assertEquals(activity.getString(R.string.xn_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.smsCodeInput.counting);

        activity.smsCodeInput.setText(server.smsCode("86", PHONE));
        activity.agreementCheck.setChecked(true);
        assertTrue(activity.loginButton.isEnabled());
        Host.tap(activity.loginButton);
        // getResult becomes non-null only when the screen hands the login result to the auth
        // request.
        assertTrue(Host.idleUntil(() -> request.getResult() != null));
        JSONObject token = new JSONObject(request.getResult().getString("token_info"));
        assertNotNull(token.getString("access_token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapCheckPassesOnTheSpot() throws Exception {
        openCheck("SINGLE_CLICK");
        AccountServer.Challenge challenge = server.challenge(activity.verifyDialog.currentRes.ticket);
        // Laying the image out at 1000 by 500 maps percent x to x*10 and percent y to y*5. For
        // example, x 20 and y 40 become the point (200, 200).
        activity.verifyDialog.behaviorImage.layout(0, 0, 1000, 500);
        long now = SystemClock.uptimeMillis();
        activity.verifyDialog.behaviorImage.dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, challenge.x * 10, challenge.y * 5, 0));
        assertTrue(Host.idleUntil(() -> activity.behaviorVerifyInput.getState() == 1));
    }

    @Test
    public void failedSlideMarksTheRowAndBringsANewChallenge() throws Exception {
        openCheck("SLIDE");
        String first = activity.verifyDialog.currentRes.ticket;
        float answer = server.challenge(first).x;
        // The slide is off by 30 percent, on whichever side keeps it inside the bar. An answer of
        // 70 slides to 40, and an answer of 20 slides to 50.
        slideTo(answer > 50 ? answer - 30 : answer + 30);
        assertTrue(Host.idleUntil(() -> activity.behaviorVerifyInput.getState() == 2
                && !first.equals(activity.verifyDialog.currentRes.ticket)));
        assertTrue(activity.verifyDialog.dialog.isShowing());

        // Tapping the image fetches a new challenge. That makes the third behaviour-captcha
        // request after the first opening and the one that followed the failure.
        Host.tap(activity.verifyDialog.rotateImage);
        assertTrue(Host.idleUntil(() -> server.count("/sdk/verification/behavior-captcha") == 3));
        Host.tap(activity.verifyDialog.dialog.findViewById(R.id.ivClose));
        assertFalse(activity.verifyDialog.dialog.isShowing());

        // With behaviorFailures set to 5 on the server, even the right answer is expected to end
        // in the over-limit toast and close the dialog.
        server.behaviorFailures = 5;
        // performClick is called directly, without Host.tap, so no throttle delay is added here.
        activity.findViewById(R.id.ivRefresh).performClick();
        assertTrue(Host.idleUntil(() -> activity.verifyDialog.dialog.isShowing()));
        slideTo(answer);
        assertTrue(Host.idleUntil(() -> activity.getString(R.string.xn_behavior_over_limit).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.verifyDialog.dialog.isShowing());
    }

    @Test
    public void usedTicketAsksForTheImageCaptchaWhoseTextGetsTheCode() throws Exception {
        passCheck();
        getCode();
        assertNotNull(server.smsCode("86", PHONE));
        // Clearing this number's send history stops the next request from being refused by a send
        // limit, so the reused ticket is what decides the outcome.
        server.sends.get("86-" + PHONE).clear();
        getCode();
        assertEquals(View.VISIBLE, activity.captchaCodeInput.getVisibility());
        assertEquals(View.GONE, activity.behaviorVerifyInput.getVisibility());
        assertNotNull(activity.captchaCodeInput.imageData);

        // Tapping the captcha image fetches a second one.
        Host.tap(activity.captchaCodeInput.captchaView);
        assertTrue(Host.idleUntil(() -> server.count("/sdk/verification/captcha") == 2));

        // "0000" is taken as a wrong answer. After it the server has a captcha text for this
        // number, which the next step types in.
        activity.captchaCodeInput.setText("0000");
        getCode();
        assertEquals(activity.getString(R.string.xn_captcha_error), activity.errorView.getText().toString());
        assertTrue(Host.idleUntil(() -> server.captchaText("86", PHONE) != null));

        // Codes are cleared so that the non-null check below proves a new code was sent.
        server.smsCodes.clear();
        activity.captchaCodeInput.setText(server.captchaText("86", PHONE));
        getCode();
        assertNotNull(server.smsCode("86", PHONE));
    }

    @Test
    public void limitsShowTheirDialogsAndTheCountdown() throws Exception {
        passCheck();
        long now = System.currentTimeMillis();
        List<Long> sends = server.sends.computeIfAbsent("86-" + PHONE, k -> new ArrayList<>());
        // Ten sends half a day old are meant to hit the daily limit dialog.
        for (int i = 0; i < 10; i++) {
            sends.add(now - AccountServer.DAY / 2);
        }
        getCode();
        assertTrue(dialogText().contains(activity.getString(R.string.xn_limit_day)));

        // Twenty more sends three days old make 30 inside the month, meant to hit the monthly
        // limit.
        for (int i = 0; i < 20; i++) {
            sends.add(now - 3 * AccountServer.DAY);
        }
        getCode();
        assertTrue(dialogText().contains(activity.getString(R.string.xn_limit_month)));

        sends.clear();
        // Three sends 10 s ago are meant to trigger the frequency limit. The stored end time is
        // then expected within 1 s of now plus 50 s.
        for (int i = 0; i < 3; i++) {
            sends.add(now - 10_000);
        }
        getCode();
        assertTrue(Host.idleUntil(() -> activity.errorView.getText().toString().startsWith("Too frequent. Try again in 00:")));
        assertTrue(activity.presenter.isCountingDown());
        assertFalse(activity.smsCodeInput.getCodeView.isEnabled());
        long until = activity.getSharedPreferences("AccountPrefs", 0).getLong("key_captcha_limit_login", 0);
        assertEquals(now + 50_000, until, 1000);
    }

    /**
     * Fails unless the latest dialog is showing, then dismisses it and returns the text of all its
     * TextViews, one per line, so the next limit check starts with no dialog open.
     */
    String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Walks the view tree depth-first, appending each TextView's text and skipping views that are
     * neither text nor groups.
     */
    static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void invalidTicketResetsTheRowAndWrongCodeShowsTheCodeError() throws Exception {
        passCheck();
        // The server does not know this ticket, and the row is expected to fall back to state 0.
        activity.presenter.ticket = "unknown";
        getCode();
        assertEquals(0, activity.behaviorVerifyInput.getState());

        passCheck();
        getCode();
        // The typed code always differs from the real one: 111111 when the real code is 999999,
        // otherwise 999999.
        activity.smsCodeInput.setText("999999".equals(server.smsCode("86", PHONE)) ? "111111" : "999999");
        activity.agreementCheck.setChecked(true);
        Host.tap(activity.loginButton);
        assertTrue(Host.idleUntil(() -> activity.errorView.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.xn_code_error), activity.errorView.getText().toString());
        assertNull(request.getResult());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reopenedScreenResumesTheCodeCountdown() throws Exception {
        passCheck();
        getCode();
        assertTrue(activity.smsCodeInput.counting);
        // A new screen with a new auth request must still show the running countdown and a
        // disabled get-code view.
        LoginActivity reopened = Host.openLogin(Host.authRequest()).get();
        assertTrue(reopened.smsCodeInput.counting);
        assertFalse(reopened.smsCodeInput.getCodeView.isEnabled());
    }
}
