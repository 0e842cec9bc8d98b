/*
 * Closes the behavior captcha dialog on click through the holder, which does nothing if the dialog
 * is absent or already hidden.
 */
package app.login.handlers;

import android.view.View;

public class DialogCloseListener implements View.OnClickListener {

    public final BehaviorDialogHolder holder;

    public DialogCloseListener(BehaviorDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.dismissDialog();
    }
}
