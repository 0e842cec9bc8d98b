package app.webview;

import app.dialog.NoNetDialog;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

/**
 * The activity argument is ignored and no callback method is overridden.
 */
public class WebViewCallbackImpl implements NoNetDialog.Callback {
    public WebViewCallbackImpl(WebViewActivity activity) {
    }
}
