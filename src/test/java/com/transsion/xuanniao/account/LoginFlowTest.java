package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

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
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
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
        activity.tiType = type;
        Host.tap(activity.findViewById(R.id.tvBehavior));
        assertTrue(Host.idleUntil(() -> activity.verifyDialog != null && activity.verifyDialog.currentRes != null));
    }

    /** Slides the block to the given percent of the bar and lets go. */
    void slideTo(float percent) throws Exception {
        activity.verifyDialog.slideView.layout(0, 0, 1000, 100);
        activity.verifyDialog.slideView.slideBlock.layout((int) (percent * 10), 0, (int) (percent * 10) + 100, 100);
        new BehaviorSlideDragCallback(activity.verifyDialog.slideView).onViewReleased(activity.verifyDialog.slideView.slideBlock, 0, 0);
    }

    @Test
    public void slideCheckCodeAndLoginHandTheResultToTheHost() throws Exception {
        activity.accountInput.setText("13800000000");
        openCheck("SLIDE");
        AccountServer.Challenge challenge = server.challenge(activity.verifyDialog.currentRes.ticket);
        slideTo(challenge.x);
        assertTrue(Host.idleUntil(() -> activity.behaviorVerifyInput.getState() == 1));
        assertTrue(activity.smsCodeInput.getCodeView.isEnabled());

        Host.tap(activity.smsCodeInput.getCodeView);
        assertTrue(Host.idleUntil(() -> server.smsCode("86", "13800000000") != null && ShadowToast.getTextOfLatestToast() != null));
        assertEquals(activity.getString(R.string.xn_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.smsCodeInput.counting);

        activity.smsCodeInput.setText(server.smsCode("86", "13800000000"));
        activity.agreementCheck.setChecked(true);
        assertTrue(activity.loginButton.isEnabled());
        Host.tap(activity.loginButton);
        assertTrue(Host.idleUntil(() -> request.getResult() != null));
        JSONObject token = new JSONObject(request.getResult().getString("token_info"));
        assertNotNull(token.getString("access_token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapCheckPassesOnTheSpot() throws Exception {
        openCheck("SINGLE_CLICK");
        AccountServer.Challenge challenge = server.challenge(activity.verifyDialog.currentRes.ticket);
        activity.verifyDialog.behaviorImage.layout(0, 0, 1000, 500);
        long now = SystemClock.uptimeMillis();
        activity.verifyDialog.behaviorImage.dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, challenge.x * 10, challenge.y * 5, 0));
        assertTrue(Host.idleUntil(() -> activity.behaviorVerifyInput.getState() == 1));
    }
}
