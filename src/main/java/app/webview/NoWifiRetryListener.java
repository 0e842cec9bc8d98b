/*
 * Reload listener for the NoWifiPage that keeps a reference to the WebViewActivity it was built
 * with.
 */
package app.webview;

import com.transsion.xuanniao.account.comm.widget.NoWifiPage;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class NoWifiRetryListener implements NoWifiPage.ReloadListener {
    public final WebViewActivity activity;
    public NoWifiRetryListener(WebViewActivity activity) {
        this.activity = activity;
    }
}
