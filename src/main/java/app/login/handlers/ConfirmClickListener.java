/*
 * A dialog button listener tied to a NoNetDialog; its onClick body is empty, so pressing the
 * button runs no code here.
 */
package app.login.handlers;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final NoNetDialog holder;

    public ConfirmClickListener(NoNetDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
