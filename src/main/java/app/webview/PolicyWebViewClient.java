/*
 * WebView client for the policy pages. It sets the action bar title from the URL being loaded,
 * keeps every link navigation inside the same WebView, and cancels loading on any SSL error.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class PolicyWebViewClient extends WebViewClient {
    public final WebViewActivity activity;

    public PolicyWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!TextUtils.isEmpty(url)) {
            // policy.html is tested first, so a URL containing both names gets the privacy policy
            // title; any other URL keeps the current title.
            if (url.contains("policy.html")) {
                activity.getActionBar().setTitle(activity.getString(R.string.xn_privacy_policy));
            } else if (url.contains("terms.html")) {
                activity.getActionBar().setTitle(activity.getString(R.string.xn_user_agreement));
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Loading the URL here and returning true keeps the navigation in this WebView instead of
        // letting the system handle it.
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("com.palm.id.log", "onReceivedSslError");
        // cancel stops the page load rather than proceeding past the certificate error.
        handler.cancel();
    }
}
