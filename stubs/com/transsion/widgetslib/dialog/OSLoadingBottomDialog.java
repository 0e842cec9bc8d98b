// Stand-in for the OS widget library's OSLoadingBottomDialog; not the real library.
package com.transsion.widgetslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OSLoadingBottomDialog {

    private final Context context;
    private String message;

    public OSLoadingBottomDialog(Context context) {
        this.context = context;
    }

    public OSLoadingBottomDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public Dialog create() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context ctx = dialog.getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar progress = new ProgressBar(ctx);
        progress.setIndeterminate(true);
        root.addView(progress);
        TextView text = new TextView(ctx);
        text.setText(message);
        root.addView(text);
        dialog.setContentView(root);
        return dialog;
    }
}
