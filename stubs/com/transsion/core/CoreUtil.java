// Stand-in for the core library's CoreUtil; not the real library.
package com.transsion.core;

import android.content.Context;

public class CoreUtil {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
