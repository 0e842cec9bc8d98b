// Stand-in for the host SDK's PalmID (the host program that loads this module); not the real library.
package com.transsion.palmsdk;

import android.content.Context;

public class PalmID {

    private static Context context;

    /** Host side: keeps the context the host gives it. */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public interface IPalmApiListener<T> {
    }
}
