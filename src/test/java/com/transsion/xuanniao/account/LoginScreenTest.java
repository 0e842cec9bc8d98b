/*
 * Tests of the login screen's setup and its widgets, each against a fresh AccountServer and a new
 * auth request. They cover: the first opening fetching the cloud config and uploading the key
 * once, a fresh saved config skipping the fetch, the agreement check recording policy versions
 * through Athena log lines, back and up cancelling the auth request, typed state surviving
 * recreation, and how PhoneInput parses its value and SmsCodeInput reads its hint. Saved values
 * are read from the "AccountPrefs" preferences, and server request counts are compared after the
 * looper has settled.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.transsion.core.CoreUtil;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;
import seltalio.account.SeltaLioAccount;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    AccountServer server;
    PalmAuthRequest request;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        request = Host.authRequest();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        server.stop();
    }

    /**
     * Uses the application context so the preferences file is the same one the module writes.
     */
    SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    }

    /** The text ClickableSpans of the agreement line cover. */
    static String linkText(TextView view, int i) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[i];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void openingShowsTheScreenSavesTheConfigAndUploadsTheKeyOnce() throws Exception {
        LoginActivity activity = Host.openLogin(request).get();
        assertTrue(((TextView) activity.findViewById(R.id.noteTitle)).getText().toString().equals("Log in to Infinix ID"));
        TextView agreement = activity.findViewById(R.id.agreement);
        assertEquals("User Agreement", linkText(agreement, 0));
        assertEquals("Privacy Policy", linkText(agreement, 1));
        assertFalse(activity.smsCodeInput.getCodeView.isEnabled());
        assertFalse(activity.loginButton.isEnabled());
        assertTrue(Host.idleUntil(() -> activity.accountInput.getCc().contains("+86")));

        SharedPreferences prefs = prefs(activity);
        // All three must hold together: config saved, exactly one key upload, and the account
        // instance marking the key as uploaded.
        assertTrue(Host.idleUntil(() -> prefs.contains("key_cloud_config") && server.count("/sdk/config/apply-key") == 1
                && SeltaLioAccount.SeltaLioInstanceHolder.instance.isKeyUploaded()));
        assertEquals("2.0", prefs.getString("privacy_version", null));
        assertEquals("2.0", prefs.getString("user_agreement_version", null));
        assertEquals(0L, prefs.getLong("key_time_diff", -1));
        assertEquals(1, server.count("/app/cloud/config"));
        assertEquals(1, server.count("/sdk/config/apply-key"));

        // A second opening: the config is fresh and the key is marked uploaded, so nothing is sent
        LoginActivity again = Host.openLogin(Host.authRequest()).get();
        // A non-null countryData shows the second screen finished its startup loading. The 300 ms
        // sleep gives any late request time to reach the server before the counts are checked.
        assertTrue(Host.idleUntil(() -> again.presenter.countryData != null));
        Thread.sleep(300);
        assertEquals(1, server.count("/app/cloud/config"));
        assertEquals(1, server.count("/sdk/config/apply-key"));
    }

    @Test
    public void freshSavedConfigIsNotFetched() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A timestamp of now with a validPeriod of 3600000 ms (one hour) makes the saved config
        // fresh. The key upload below still happens, which shows that startup ran.
        prefs(ctx).edit().putString("key_cloud_config",
                "{\"timeStamp\":" + System.currentTimeMillis() + ",\"validPeriod\":3600000}").commit();
        Host.openLogin(request);
        assertTrue(Host.idleUntil(() -> server.count("/sdk/config/apply-key") == 1));
        Thread.sleep(300);
        assertEquals(0, server.count("/app/cloud/config"));
    }

    @Test
    public void acceptingTheAgreementRecordsThePolicyVersions() throws Exception {
        // Server versions that differ from the bundled strings show in the logs which source was
        // recorded.
        server.privacyVersion = "3.1";
        server.userAgreementVersion = "3.2";
        LoginActivity activity = Host.openLogin(request).get();
        SharedPreferences prefs = prefs(activity);
        assertTrue(Host.idleUntil(() -> prefs.contains("privacy_version")));

        // Login tapped with the agreement unchecked: a toast, no login
        activity.accountInput.setText("13800000000");
        // Setting the state to 1 skips the check, so the button can be enabled while the agreement
        // is unchecked.
        activity.behaviorVerifyInput.setState(1);
        activity.smsCodeInput.setText("123456");
        assertTrue(activity.loginButton.isEnabled());
        Host.tap(activity.loginButton);
        assertEquals(activity.getString(R.string.xn_read_agreement), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("/sdk/login/login-by-verificationcode"));

        // The log is cleared so that only the lines from checking the box are read.
        ShadowLog.clear();
        activity.agreementCheck.setChecked(true);
        String logs = athenaLogs();
        assertTrue(logs, logs.contains("enableAthena [true]"));
        assertTrue(logs, logs.contains("authorizeCl [3.1, 3.2, "));

        // Without saved versions the bundled ones are recorded
        prefs.edit().remove("privacy_version").remove("user_agreement_version").commit();
        activity.agreementCheck.setChecked(false);
        ShadowLog.clear();
        activity.agreementCheck.setChecked(true);
        assertTrue(athenaLogs().contains("authorizeCl [" + activity.getString(R.string.xn_privacy_version)
                + ", " + activity.getString(R.string.xn_user_agreement_version) + ", "));
    }

    /**
     * Joins the messages logged under the AthenaImpl tag, one per line.
     */
    static String athenaLogs() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AthenaImpl")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void loginHereWithoutCustomIntentDoesNothing() {
        LoginActivity activity = Host.openLogin(request).get();
        // The custom-intent string is empty, and the tap is then expected to start nothing, cancel
        // nothing and leave the screen open.
        assertEquals("", activity.getString(R.string.sdk_lite_customize_intent));
        Host.tap(activity.findViewById(R.id.tvLoginHere));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(request.isCancelled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAndUpCancelTheAuthRequest() {
        LoginActivity activity = Host.openLogin(request).get();
        activity.onBackPressed();
        assertTrue(request.isCancelled());
        assertTrue(activity.isFinishing());

        PalmAuthRequest second = Host.authRequest();
        LoginActivity other = Host.openLogin(second).get();
        // The up button arrives as a menu item with android.R.id.home.
        other.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(second.isCancelled());
        assertTrue(other.isFinishing());
    }

    @Test
    public void typedStateSurvivesRecreation() throws Exception {
        ActivityController<LoginActivity> controller = Host.openLogin(request);
        LoginActivity activity = controller.get();
        activity.accountInput.setText("13800000000");
        activity.smsCodeInput.setText("654321");
        activity.behaviorVerifyInput.setState(1);
        // Requesting the image captcha directly shows the captcha row without going through a
        // failed ticket.
        activity.presenter.requestImageCaptcha(null, false);
        assertTrue(Host.idleUntil(() -> activity.captchaCodeInput.getVisibility() == View.VISIBLE));
        activity.captchaCodeInput.setText("AB12");
        activity.agreementCheck.setChecked(true);

        // recreate destroys the activity and builds a new one from its saved instance state.
        controller.recreate();
        LoginActivity restored = controller.get();
        assertEquals("13800000000", restored.accountInput.getText());
        assertEquals("654321", restored.smsCodeInput.getText());
        assertEquals(1, restored.behaviorVerifyInput.getState());
        assertEquals(View.VISIBLE, restored.captchaCodeInput.getVisibility());
        assertEquals("AB12", restored.captchaCodeInput.getText());
        assertEquals(activity.captchaCodeInput.imageData, restored.captchaCodeInput.imageData);
        assertTrue(restored.agreementCheck.isChecked());
        assertTrue(restored.loginButton.isEnabled());
        assertEquals(request.getAuthRequestId(), restored.authRequest.getAuthRequestId());
    }

    @Test
    public void phoneInputShowsCodeAndNumberOnlyForOneDash() {
        LoginActivity activity = Host.openLogin(request).get();
        CoreUtil.init(activity);
        PhoneInput input = new PhoneInput(activity, Robolectric.buildAttributeSet().build());
        // A value with exactly one dash is split into the code +86 and the number.
        input.setPhoneAndCC("86-13800000000");
        assertTrue(input.getCc().contains("+86"));
        assertEquals("13800000000", input.getText());

        // A value with no dash and one with two dashes are both ignored, so the earlier +86 and
        // number remain.
        input.setPhoneAndCC("4413900000000");
        input.setPhoneAndCC("44-139-00000000");
        assertTrue(input.getCc().contains("+86"));
        assertEquals("13800000000", input.getText());
    }

    @Test
    public void smsCodeInputShowsTheHintOfItsLayout() {
        LoginActivity activity = Host.openLogin(request).get();
        // The hint comes only from the hint_resource attribute given here.
        SmsCodeInput input = new SmsCodeInput(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hint_resource, "@string/xn_sms_code").build());
        assertEquals(activity.getString(R.string.xn_sms_code), input.getEdit().getHint().toString());
    }
}
