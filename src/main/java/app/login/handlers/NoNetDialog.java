/*
 * Shared state for a prompt dialog: the host activity and a callback, plus a promptDialog field
 * that this class never assigns. UrlClickListener and UrlLongClickListener use its activity to
 * start intents and copy links.
 */
package app.login.handlers;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

public class NoNetDialog {

    public PromptDialog promptDialog;
    public BaseActivity activity;
    public AgreementDialogCallback callback;

    public NoNetDialog(BaseActivity activity, AgreementDialogCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public interface AgreementDialogCallback {
    }
}
