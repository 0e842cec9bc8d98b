// Stand-in for the OS widget library's Utils; not the real library.
package com.transsion.widgetslib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class Utils {

    private static final int FALLBACK_COLOR = Color.parseColor("#1A73E8");

    public static void setAppTheme(Activity activity, int theme, int xosTheme, int defaultTheme) {
        activity.setTheme(theme);
    }

    public static int getOsPlatformBasicColor(Context ctx) {
        TypedValue value = new TypedValue();
        if (ctx != null && ctx.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return FALLBACK_COLOR;
    }
}
