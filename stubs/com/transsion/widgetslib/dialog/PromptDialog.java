// Stand-in for the OS widget library's PromptDialog; not the real library.
package com.transsion.widgetslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog extends Dialog {

    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Context context;
        private final int themeResId;
        private String title;
        private String message;
        private int viewResId;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setView(int layoutResId) {
            this.viewResId = layoutResId;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener l) {
            this.positiveText = text;
            this.positiveListener = l;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener l) {
            this.negativeText = text;
            this.negativeListener = l;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public PromptDialog create() {
            PromptDialog dialog = new PromptDialog(context, themeResId);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Context ctx = dialog.getContext();
            LinearLayout root = new LinearLayout(ctx);
            root.setOrientation(LinearLayout.VERTICAL);
            if (title != null) {
                TextView titleView = new TextView(ctx);
                titleView.setText(title);
                root.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(ctx);
                messageView.setText(message);
                root.addView(messageView);
            }
            if (viewResId != 0) {
                View custom = LayoutInflater.from(ctx).inflate(viewResId, root, false);
                root.addView(custom);
            }
            LinearLayout buttons = new LinearLayout(ctx);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (negativeText != null) {
                buttons.addView(makeButton(ctx, dialog, negativeText, negativeListener,
                        DialogInterface.BUTTON_NEGATIVE));
            }
            if (positiveText != null) {
                buttons.addView(makeButton(ctx, dialog, positiveText, positiveListener,
                        DialogInterface.BUTTON_POSITIVE));
            }
            root.addView(buttons);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        public PromptDialog show() {
            PromptDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private static Button makeButton(Context ctx, PromptDialog dialog, String text,
                DialogInterface.OnClickListener listener, int which) {
            Button button = new Button(ctx);
            button.setText(text);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
            return button;
        }
    }
}
