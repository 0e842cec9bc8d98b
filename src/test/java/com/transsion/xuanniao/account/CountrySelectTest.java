/*
 * Robolectric tests of the country picker, run against a local AccountServer that each test starts
 * through Host.start and stops afterwards. The first test follows one round trip: the login screen
 * starts the picker for a result, a row is chosen, and the code goes back to the login screen and
 * into the preferences. The second test checks that a list fetched once is written to the cache
 * and shown again without a second request. openCountries builds the picker and runs the main
 * looper until its adapter holds the expected number of rows.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectTest {
    AccountServer server;

    @Before
    public void setUp() throws Exception {
        // Each test needs a new server, with the module pointed at it and its singletons reset,
        // before any screen opens.
        server = Host.start();
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance, so it is torn down after each test along with the
        // server.
        Glide.tearDown();
        server.stop();
    }

    /** Opens the country screen and waits until it lists the given number of countries. */
    static CountrySelectActivity openCountries(Intent intent, int count) throws Exception {
        CountrySelectActivity countries = Robolectric.buildActivity(CountrySelectActivity.class, intent).setup().get();
        // The list loads off the main thread. idleUntil gives up after 10 s and returns false,
        // which fails the assertion.
        assertTrue(Host.idleUntil(() -> countries.adapter.getCount() == count));
        return countries;
    }

    @Test
    public void chosenCountryCodeReturnsToTheLoginScreenAndIsSaved() throws Exception {
        LoginActivity login = Host.openLogin(Host.authRequest()).get();
        // The default code +86 appears only after the login screen's startup loading has run.
        assertTrue(Host.idleUntil(() -> login.accountInput.getCc().contains("+86")));
        // Host.tap first advances the clock 1.1 s so that the module's click throttle lets this
        // tap through.
        Host.tap(login.accountInput.ccView);
        // The tap has to start the picker for a result with the login screen's own request code
        // and the current code "86", or the result would not be routed back.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CountrySelectActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(login.requestCode, started.requestCode);
        assertEquals("86", started.intent.getStringExtra("countryCode"));
        assertTrue(started.intent.hasExtra("countryName"));

        // The built-in list is stale, so the server's list (AccountServer.COUNTRIES) replaces it
        CountrySelectActivity countries = openCountries(started.intent, AccountServer.COUNTRIES.length);
        // Exactly one request to the list endpoint shows that the stale built-in list was replaced
        // by a single fetch.
        assertEquals(1, server.count("/app/country/list"));
        ListView list = countries.findViewById(R.id.countryList);
        // Position 2, the third row, is expected to be United Kingdom (+44) in the order of
        // AccountServer.COUNTRIES.
        list.performItemClick(countries.adapter.getView(2, null, list), 2, 2);
        assertTrue(countries.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        Intent data = shadowOf(countries).getResultIntent();
        assertEquals("44", data.getStringExtra("key_cc"));
        assertEquals("United Kingdom", data.getStringExtra("key_name"));

        // This delivers the picker's result intent to the login screen. The screen must then show
        // +44 and save "44" under country_code.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertTrue(login.accountInput.getCc().contains("+44"));
        assertEquals("44", login.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getString("country_code", null));
    }

    @Test
    public void fetchedListIsCachedAndShownOnTheNextOpening() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountrySelectActivity.class);
        CountrySelectActivity first = openCountries(intent, AccountServer.COUNTRIES.length);
        // The fetched list is expected in en.txt under the picker's cache directory.
        File cache = new File(first.getCacheDir(), "en.txt");
        // The file is written asynchronously, so the test polls until it is non-empty before
        // reading it.
        assertTrue(Host.idleUntil(() -> cache.length() > 0));
        assertTrue(new String(Files.readAllBytes(cache.toPath())).contains("France"));

        CountrySelectActivity second = openCountries(intent, AccountServer.COUNTRIES.length);
        // France, the last row, comes from the cached list. The request count still being 1 shows
        // that the second opening did not fetch again.
        assertEquals("France", ((CountryData.Country) second.adapter.getItem(AccountServer.COUNTRIES.length - 1)).name);
        assertEquals(1, server.count("/app/country/list"));
    }
}
