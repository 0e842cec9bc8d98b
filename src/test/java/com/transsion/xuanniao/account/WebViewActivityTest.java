/*
 * Checks how web pages are opened. The login screen's two agreement links start WebViewActivity
 * with a fixed URL on the server's address and a title string. Other page types come from the
 * presenter's requestPolicy, which uses the /app/policy/url answer. WebViewActivity itself loads
 * the URL when online and retitles the action bar from the page URL. Offline, it shows a
 * no-network page and a link dialog until a retry finds a network. assertOpens and open check and
 * build the intent with the "url" and "title" extras.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @After
    public void tearDown() {
        // Glide keeps one instance for the whole process; tearing it down keeps image loading
        // state from one test out of the next.
        Glide.tearDown();
        server.stop();
    }

    /**
     * Checks the target class, the url extra and the title extra, a string resource id; -1 means
     * the title extra was missing.
     */
    static void assertOpens(Intent intent, String url, int title) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getIntExtra("title", -1));
    }

    /**
     * Builds the intent with the same extras the module sends and runs the activity through
     * Robolectric's setup(), which takes it through create, start and resume.
     */
    static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", R.string.xn_user_agreement);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    static ConnectivityManager cm() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void agreementLinksOpenTheMappedBrandPages() {
        LoginActivity activity = Host.openLogin(Host.authRequest()).get();
        TextView agreement = activity.findViewById(R.id.agreement);
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two spans are expected; a third would fall into the else branch and fail its
        // assertEquals against the privacy policy text.
        assertEquals(2, spans.length);
        String base = server.url() + "/infinix-id/legal-agreement/en/";
        for (ClickableSpan span : spans) {
            // Each span is matched to its link by the text it covers, since getSpans does not
            // promise an order.
            String link = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            span.onClick(agreement);
            // getNextStartedActivity also removes the intent from the queue, so each click is
            // checked against its own launch.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (link.equals(activity.getString(R.string.xn_user_agreement))) {
                assertOpens(intent, base + "terms.html", R.string.xn_user_agreement);
            } else {
                assertEquals(activity.getString(R.string.xn_privacy_policy), link);
                assertOpens(intent, base + "policy.html", R.string.xn_privacy_policy);
            }
        }
    }

    @Test
    public void unmappedPagesAreAskedFromTheServer() throws Exception {
        LoginActivity activity = Host.openLogin(Host.authRequest()).get();
        String base = server.url() + "/legal-agreement/en/";
        // A lower-case "usage" must give terms.html with the agreement title, and a capitalised
        // "Policy" must give policy.html with the privacy title, both under the
        // /legal-agreement/en/ path of the server's answer.
        activity.presenter.requestPolicy("usage");
        // The URL arrives only after a server round trip, so the test waits until a started
        // activity is queued; peek leaves it for getNextStartedActivity to take.
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertOpens(shadowOf(activity).getNextStartedActivity(), base + "terms.html", R.string.xn_user_agreement);
        activity.presenter.requestPolicy("Policy");
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertOpens(shadowOf(activity).getNextStartedActivity(), base + "policy.html", R.string.xn_privacy_policy);
    }

    @Test
    public void onlineLoadsThePageTitlesItAndUpFinishes() {
        String url = server.url() + "/legal-agreement/en/policy.html";
        WebViewActivity activity = open(url);
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        // With Robolectric's default network present, no offline page is created.
        assertNull(activity.noWifiPage);
        // The client's onPageStarted is called directly. The title follows the page name even at a
        // different path: policy.html gives the privacy title and terms.html the agreement title.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, url, null);
        assertEquals(activity.getString(R.string.xn_privacy_policy), activity.getActionBar().getTitle());
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, server.url() + "/terms.html", null);
        assertEquals(activity.getString(R.string.xn_user_agreement), activity.getActionBar().getTitle());

        // android.R.id.home is the action bar's up button; selecting it must finish the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheNoWifiPageAndTheLinkDialogUntilRetryFindsANetwork() {
        // Offline: Robolectric's getActiveNetwork() is null only with no active info and the default network inactive
        NetworkInfo info = cm().getActiveNetworkInfo();
        // The info read just above is kept so the network can be brought back later in the test.
        shadowOf(cm()).setActiveNetworkInfo(null);
        shadowOf(cm()).setDefaultNetworkActive(false);
        assertNull(cm().getActiveNetwork());
        String url = server.url() + "/legal-agreement/en/terms.html";
        WebViewActivity activity = open(url);
        // Offline, the page must be attached to the content view and showing, and the dialog must
        // be open with the requested URL.
        assertTrue(activity.noWifiPage.showing);
        assertSame(activity.findViewById(android.R.id.content), activity.noWifiPage.getParent());
        assertTrue(activity.noNetDialog.promptDialog.isShowing());

        TextView urlView = activity.noNetDialog.promptDialog.findViewById(R.id.urlTextView);
        assertEquals(url, urlView.getText().toString());
        // A click passes the URL to another app as an ACTION_VIEW intent; a long click must be
        // consumed, copy the URL to the clipboard and show the xn_link_copy toast.
        urlView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue(urlView.performLongClick());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.xn_link_copy), ShadowToast.getTextOfLatestToast());

        // Loading about:blank sets a known last URL, so the check below can show that a retry with
        // no network loads nothing.
        activity.webView.loadUrl("about:blank");
        Host.tap(activity.noWifiPage.findViewById(R.id.reLoading));
        assertTrue(activity.noWifiPage.showing);
        assertSame(activity.findViewById(android.R.id.content), activity.noWifiPage.getParent());
        assertEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());

        // Restoring both the saved info and the default network makes getActiveNetwork() non-null
        // again. The next retry then must hide the page, detach it and reload the requested URL.
        shadowOf(cm()).setActiveNetworkInfo(info);
        shadowOf(cm()).setDefaultNetworkActive(true);
        assertNotNull(cm().getActiveNetwork());
        Host.tap(activity.noWifiPage.findViewById(R.id.reLoading));
        assertFalse(activity.noWifiPage.showing);
        assertNull(activity.noWifiPage.getParent());
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
    }
}
