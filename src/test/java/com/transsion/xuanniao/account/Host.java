package com.transsion.xuanniao.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import app.net.HttpClientHolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import seltalio.account.SeltaLioAccount;

/**
 * Does the host's part, as the SDK that loads this module would: starts the account stand-in and
 * points the module at it, gives PalmID the context and the package a signing certificate.
 */
public class Host {

    public static AccountServer start() throws Exception {
        // A key upload that an earlier test's screen started ends before the module is re-pointed
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins with a 10 s limit. A thread still running after that is left running and setup
            // goes on.
            if ("apply-key".equals(thread.getName())) {
                thread.join(10_000);
            }
        }
        AccountServer server = new AccountServer();
        // Set before the module's singletons are rebuilt below.
        System.setProperty("account.host", server.url());
        Application app = RuntimeEnvironment.getApplication();
        PalmID.setContext(app);
        // The signature comes from a test resource. A missing resource gives a null stream and
        // fails at readAllBytes.
        try (InputStream in = Host.class.getResourceAsStream("/host-cert.der")) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(in.readAllBytes())};
        }
        // Singletons of the module outlive a test in Robolectric; the host starts a fresh process
        SeltaLioAccount.SeltaLioInstanceHolder.instance = new SeltaLioAccount();
        HttpClientHolder.INSTANCE = null;
        return server;
    }

    public static PalmAuthRequest authRequest() {
        return PalmAuthManager.getInstance(RuntimeEnvironment.getApplication()).createAuthRequest("demo-app");
    }

    public static ActivityController<LoginActivity> openLogin(PalmAuthRequest request) {
        // isFinish is passed as true on every opening made through this helper.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("auth_request", request.getAuthRequestId())
                .putExtra("isFinish", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /** Taps a view as a user would: the module's click throttle lets a tap through 1 s after the last. */
    public static void tap(View view) {
        // 1100 ms clears the 1 s throttle with a 100 ms margin. Idling also runs work already
        // posted to the main thread before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    /** Runs the main looper until the condition holds or 10 s pass; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Uses a wall-clock deadline because server answers arrive on real threads. Idling alone
        // would not wait for them.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background threads time to post their results to the main looper.
            Thread.sleep(20);
        }
        // One more idle runs work posted just as the loop ended. The condition is then checked
        // again, so one met at the deadline still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
