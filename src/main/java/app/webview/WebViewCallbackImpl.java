/*
 * Agreement dialog callback for NoNetDialog; its constructor takes a WebViewActivity but keeps no
 * reference to it.
 */
package app.webview;

import app.login.handlers.NoNetDialog;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class WebViewCallbackImpl implements NoNetDialog.AgreementDialogCallback {
    public WebViewCallbackImpl(WebViewActivity activity) {
    }
}
