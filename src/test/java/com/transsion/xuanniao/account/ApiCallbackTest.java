/*
 * Robolectric tests of how account requests made through LoginPresenter are sent and answered.
 * setUp starts the account server and opens the login screen, then waits for its start-up calls to
 * end. It then points the account host at a MockWebServer, so each test can queue responses in
 * order and read back the requests. The tests check the request headers, token refresh after a
 * 401, key upload and clock-offset handling for two refusal codes, failed recovery calls, and
 * which errors reach the user as toasts.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.Collections;

import accountserver.AccountServer;
import app.identity.AppIdentity;
import app.login2.LoginPresenter;
import app.net.HttpClientHolder;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import seltalio.account.SeltaLioAccount;

/**
 * Robolectric runs the activity and shadows toasts on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {
    /**
     * Started by Host.start in setUp and stopped in tearDown.
     */
    AccountServer server;
    /**
     * Receives every request made after setUp and replies with what answer queued, in order.
     */
    MockWebServer mock = new MockWebServer();
    LoginActivity activity;
    LoginPresenter presenter;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        // "a1" and "r1" are the tokens the tests expect in the Authorization header and in the
        // refresh body.
        SeltaLioAccount.SeltaLioInstanceHolder.instance.saveTokens("a1", "r1");
        activity = Host.openLogin(Host.authRequest()).get();
        presenter = activity.presenter;
        // Let the screen's own start-up requests end at the stand-in, then script the answers
        assertTrue(Host.idleUntil(() -> SeltaLioAccount.SeltaLioInstanceHolder.instance.isKeyUploaded() && idle()));
        // Clears toasts from start-up so that toast() only sees those of the test.
        ShadowToast.reset();
        mock.start();
        // From here on requests go to the mock, which is what take relies on.
        System.setProperty("account.host", mock.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        server.stop();
        mock.shutdown();
        // Resets the shared identity, because a test changes its clientId.
        AppIdentity.Holder.instance = new AppIdentity();
    }

    /**
     * True when the activity's shared OkHttp client has no call running.
     */
    boolean idle() {
        return HttpClientHolder.getClient(activity).dispatcher().runningCallsCount() == 0;
    }

    void answer(int status, String body) {
        mock.enqueue(new MockResponse().setResponseCode(status).setBody(body));
    }

    /**
     * A LoginCallback whose onAnswer does nothing, so every refusal takes the default path.
     */
    LoginPresenter.LoginCallback<PolicyRes> callback() {
        return presenter.new LoginCallback<PolicyRes>(PolicyRes.class) {
            @Override
            public void onAnswer(PolicyRes data) {
            }
        };
    }

    RecordedRequest take() throws InterruptedException {
        // Waits up to 10 seconds; a request that never arrives fails the test instead of blocking
        // it.
        RecordedRequest request = mock.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        return request;
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void requestsCarryHostIdTokenAndSignedClientData() throws Exception {
        // Set before the call, so the Client-ID header should carry this value.
        AppIdentity.Holder.instance.clientId = "host-client-id";
        answer(200, "{}");
        presenter.requestPolicy("usage");
        RecordedRequest request = take();
        assertEquals("host-client-id", request.getHeader("Client-ID"));
        assertEquals("Bearer a1", request.getHeader("Authorization"));
        // Client-Data is a Base64 JSON object whose "pkgSign" is compared below.
        JsonObject data = JsonParser.parseString(new String(Base64.decode(request.getHeader("Client-Data"), 0))).getAsJsonObject();
        StringJoiner sign = new StringJoiner(":");
        // Hashes the host certificate with SHA-1 and joins the bytes as uppercase hex pairs, in
        // the form "AB:01:…", which must match pkgSign.
        for (byte b : MessageDigest.getInstance("SHA1").digest(getClass().getResourceAsStream("/host-cert.der").readAllBytes())) {
            sign.add(String.format("%02X", b));
        }
        assertEquals(sign.toString(), data.get("pkgSign").getAsString());
    }

    @Test
    public void unauthorizedRefreshesAndSavesTheTokenPair() throws Exception {
        // The 401 answers the policy request and the 200 answers the refresh call that it
        // triggers.
        answer(401, "{}");
        answer(200, "{\"accessToken\":\"a2\",\"refreshToken\":\"r2\"}");
        presenter.requestPolicy("usage");
        assertEquals("/app/policy/url", take().getPath());
        RecordedRequest refresh = take();
        assertEquals("/sdk/login/refresh-token", refresh.getPath());
        // The refresh body must carry the refresh token saved in setUp.
        assertEquals("r1", JsonParser.parseString(refresh.getBody().readUtf8()).getAsJsonObject().get("refreshToken").getAsString());
        // The new pair is saved asynchronously, so this polls until the access token becomes "a2".
        assertTrue(Host.idleUntil(() -> "a2".equals(SeltaLioAccount.SeltaLioInstanceHolder.instance.getConfig().token)));
        assertEquals("r2", SeltaLioAccount.SeltaLioInstanceHolder.instance.getConfig().refreshToken);
    }

    @Test
    public void keyAndClockRefusalsAreRecovered() throws Exception {
        // The 400301 refusal should be followed by an apply-key call, which the queued 200
        // answers.
        answer(400, "{\"code\":400301}");
        answer(200, "{\"code\":0}");
        presenter.requestPolicy("usage");
        // The first request taken is the policy call itself.
        take();
        RecordedRequest apply = take();
        assertEquals("/sdk/config/apply-key", apply.getPath());
        assertTrue(apply.getBody().readUtf8().contains("\"keyId\""));

        // The clock offset is stored; only the second 400302 in a row on one callback fails
        long serverTime = System.currentTimeMillis() + AccountServer.DAY;
        String clock = "{\"code\":400302,\"errorExtend\":{\"currentTime\":" + serverTime + "}}";
        LoginPresenter.LoginCallback<PolicyRes> cb = callback();
        // Sends twice with the same callback, so the second refusal is the second one in a row.
        for (int i = 0; i < 2; i++) {
            answer(400, clock);
            presenter.post("/app/policy/url", Collections.emptyMap(), cb);
            assertTrue(Host.idleUntil(this::idle));
            long diff = activity.getSharedPreferences("AccountPrefs", 0).getLong("key_time_diff", 0);
            // The saved offset may differ from one day by less than a minute, to allow for elapsed
            // time.
            assertTrue(Math.abs(diff - AccountServer.DAY) < AccountServer.MINUTE);
            if (i == 0) {
                assertNull(toast());
            }
        }
        // After the second refusal the user sees the "net unavailable" text.
        assertEquals(activity.getString(R.string.xn_net_unavailable), toast());
    }

    @Test
    public void failedRefreshOrKeyUploadEndsTheRequest() throws Exception {
        String failed = activity.getString(R.string.xn_net_unavailable);
        // The 500 answers the refresh call, so the refresh fails.
        answer(401, "{}");
        answer(500, "");
        presenter.requestPolicy("usage");
        assertTrue(Host.idleUntil(() -> failed.equals(toast())));
        // A failed recovery still clears requesting.
        assertFalse(presenter.requesting);

        ShadowToast.reset();
        // The 503 answers the apply-key call, so the key upload fails.
        answer(400, "{\"code\":400301}");
        answer(503, "");
        presenter.requestPolicy("usage");
        assertTrue(Host.idleUntil(() -> failed.equals(toast())));
        assertFalse(presenter.requesting);
    }

    @Test
    public void errorsReachTheUserUnlessTheScreenIsFinished() throws Exception {
        // A code with no special handling shows the server's message as a toast.
        answer(400, "{\"code\":400999,\"message\":\"Not now\"}");
        presenter.requestPolicy("usage");
        assertTrue(Host.idleUntil(() -> "Not now".equals(toast())));

        Request request = new Request.Builder().url(mock.url("/app/policy/url")).build();
        // Calls onFailure directly with a timeout; the user should see the "request timeout" text.
        callback().onFailure(HttpClientHolder.getClient(activity).newCall(request), new SocketTimeoutException());
        assertTrue(Host.idleUntil(() -> activity.getString(R.string.xn_request_timeout).equals(toast())));

        // A lost connection (a fresh one: the server drops it at once)
        for (int i = 0; i < 5; i++) {
            mock.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        // Closing the pooled connections makes the next call open a new one, which the server then
        // drops.
        HttpClientHolder.getClient(activity).connectionPool().evictAll();
        presenter.requestPolicy("usage");
        assertTrue(Host.idleUntil(() -> activity.getString(R.string.xn_net_unavailable).equals(toast())));

        // A finished screen is told nothing
        int shown = ShadowToast.shownToastCount();
        // Once the screen is finished, a failed request must add no toast.
        activity.finish();
        presenter.requestPolicy("usage");
        assertTrue(Host.idleUntil(this::idle));
        // The toast count must not change after the screen is finished.
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
