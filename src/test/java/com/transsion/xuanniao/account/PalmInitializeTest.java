/*
 * Tests the provider that XNManager returns once the PalmInitialize class is loaded. applyKey must
 * set the server mode in both PalmConstants and BaseModeApp, store the client id in AppIdentity,
 * and upload a public key to /sdk/config/apply-key only once. The second test takes the network
 * away and checks that the client id is still stored while no key is sent. setUp and tearDown
 * reset the shared static mode and identity, so each test starts from mode 1 and a fresh
 * AppIdentity.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.account.XNManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accountserver.AccountServer;
import app.identity.AppIdentity;
import app.net.HttpClientHolder;
import seltalio.account.SeltaLioAccount;
import tech.palm.lib.net.BaseModeApp;

@RunWith(RobolectricTestRunner.class)
public class PalmInitializeTest {
    AccountServer server;
    Application app;
    XNManager.AccountProvider provider;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        // Both mode fields are static and outlive a test, so they are set to 1 here and again in
        // tearDown.
        PalmConstants.SERVER_MODE = BaseModeApp.MODE = 1;
        // The host loads the class; the static initializer may already have run in this sandbox
        Class.forName("com.transsion.xuanniao.account.api.PalmInitialize");
        // The assertNotNull fails the test if loading the class did not leave a provider
        // registered with XNManager.
        provider = XNManager.getInstance().getAccountProvider();
        assertNotNull(provider);
    }

    @After
    public void tearDown() {
        PalmConstants.SERVER_MODE = BaseModeApp.MODE = 1;
        AppIdentity.Holder.instance = new AppIdentity();
        server.stop();
    }

    /**
     * True when no shared HTTP client exists yet or its dispatcher has no calls running. The tests
     * wait for this before counting requests, so an upload still in flight is not missed.
     */
    boolean idle() {
        return HttpClientHolder.INSTANCE == null
                || HttpClientHolder.INSTANCE.client.dispatcher().runningCallsCount() == 0;
    }

    @Test
    public void applyKeySetsModeAndClientIdAndUploadsTheKeyOnce() throws Exception {
        provider.applyKey(app, "host-client-id", 2);
        assertEquals(2, PalmConstants.SERVER_MODE);
        assertEquals(2, BaseModeApp.MODE);
        assertEquals("host-client-id", AppIdentity.Holder.instance.clientId);
        // The upload finishes after applyKey returns, so the test waits for the uploaded flag
        // before reading the server's request log.
        assertTrue(Host.idleUntil(() -> SeltaLioAccount.SeltaLioInstanceHolder.instance.isKeyUploaded()));
        assertEquals(1, server.count("/sdk/config/apply-key"));
        JsonObject body = server.lastBody("/sdk/config/apply-key");
        // keyId must equal the lowercase hex SHA-256 of the decoded publicKey1061 bytes; the
        // server applies the same check before it accepts the key.
        assertEquals(AccountServer.sha256Hex(java.util.Base64.getDecoder().decode(
                body.get("publicKey1061").getAsString())), body.get("keyId").getAsString());
        assertTrue(body.get("deviceId").getAsString().length() >= 4);

        // Uploaded: a later call sets the mode but sends nothing; an unknown type leaves the mode
        provider.applyKey(app, "host-client-id", 3);
        assertEquals(3, PalmConstants.SERVER_MODE);
        assertEquals(3, BaseModeApp.MODE);
        provider.applyKey(app, "host-client-id", 7);
        assertEquals(3, PalmConstants.SERVER_MODE);
        assertEquals(3, BaseModeApp.MODE);
        // Waiting for idle first means any upload the two later calls started has finished, so a
        // count still at 1 shows they sent nothing.
        assertTrue(Host.idleUntil(this::idle));
        assertEquals(1, server.count("/sdk/config/apply-key"));
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The next assertion confirms that getActiveNetwork() is null once the default network is
        // inactive, before applyKey runs.
        shadowOf(cm).setDefaultNetworkActive(false);
        assertNull(cm.getActiveNetwork());
        provider.applyKey(app, "host-client-id", 1);
        assertEquals("host-client-id", AppIdentity.Holder.instance.clientId);
        assertTrue(Host.idleUntil(this::idle));
        assertEquals(0, server.count("/sdk/config/apply-key"));
        assertFalse(SeltaLioAccount.SeltaLioInstanceHolder.instance.isKeyUploaded());
    }
}
