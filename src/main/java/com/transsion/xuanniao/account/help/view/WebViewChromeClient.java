/*
 * Sends page-load progress to the activity's progress bar, hiding the bar at 100 percent and
 * showing it with the current value otherwise. Logs only LOG-level JavaScript console messages and
 * defers to the default handling for each message.
 */
package com.transsion.xuanniao.account.help.view;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewChromeClient extends WebChromeClient {
    public final WebViewActivity activity;

    public WebViewChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // Any progress below 100 makes the bar visible again, so it reappears when another page
        // starts loading.
        if (progress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(progress);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only messages at the LOG level are logged; warnings, errors and other levels are not
        // logged.
        switch (consoleMessage.messageLevel()) {
            case LOG:
                Log.d("com.palm.id.log", "webview==" + consoleMessage.message() + " level=" + consoleMessage.messageLevel());
                break;

        }

        return super.onConsoleMessage(consoleMessage);
    }
}
