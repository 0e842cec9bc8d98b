/*
 * Opens the login screen for an auth request under Robolectric and waits for two things: the cloud
 * config request has reached AccountServer, and the country code field shows a '+' code. It then
 * prints the title, the agreement text, the country, the phone hint and the check row. It also
 * prints whether get-code and login are enabled, whether the captcha input is visible, and how
 * many requests the server logged. Nothing is asserted; the output is only printed.
 */
package com.transsion.xuanniao.account;

import android.view.View;
import android.widget.TextView;

import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;

/**
 * The start: the host opens the login screen with an auth request, and this prints what it shows.
 * Run with: mvn -B test -Dtest=LoginStart
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStart {

    @Test
    public void openLoginScreen() throws Exception {
        AccountServer server = Host.start();
        PalmAuthRequest request = Host.authRequest();
        LoginActivity activity = Host.openLogin(request).get();
        // The '+' check makes sure the Country line is read only after a country code has been
        // filled in, and the count check makes sure the config answer has been requested.
        Host.idleUntil(() -> server.count("/app/cloud/config") > 0 && activity.accountInput.getCc().contains("+"));

        System.out.println("=== Login screen ===");
        System.out.println("Title:      " + ((TextView) activity.findViewById(R.id.noteTitle)).getText());
        System.out.println("Agreement:  " + ((TextView) activity.findViewById(R.id.agreement)).getText());
        System.out.println("Country:    " + activity.accountInput.getCc());
        System.out.println("Phone hint: " + activity.accountInput.getEdit().getHint());
        System.out.println("Check row:  " + ((TextView) activity.findViewById(R.id.tvBehavior)).getText());
        // Nothing has been typed into any field, so the enabled states printed here are the
        // screen's starting ones.
        System.out.println("Get code:   " + (activity.smsCodeInput.getCodeView.isEnabled() ? "enabled" : "disabled"));
        System.out.println("Login:      " + (activity.loginButton.isEnabled() ? "enabled" : "disabled"));
        System.out.println("Captcha:    " + (activity.captchaCodeInput.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("Requests:   " + server.requests.size() + " to the account stand-in at " + server.url());
        // Stops the HTTP server with no delay so its loopback port is released before another test
        // starts one.
        server.stop();
    }
}
