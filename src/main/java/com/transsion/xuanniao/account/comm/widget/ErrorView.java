/*
 * A TextView for error messages; setErrorText replaces the current text with the given one.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the error text it is given.
 */
public class ErrorView extends TextView {

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setErrorText(String text) {
        setText(text);
    }
}
