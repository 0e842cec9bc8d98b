// Stand-in for the core library's ScreenUtil; not the real library.
package com.transsion.core.utils;

import android.content.Context;
import android.content.res.Resources;

import com.transsion.core.CoreUtil;

public class ScreenUtil {

    public static int dip2px(float dp) {
        Context ctx = CoreUtil.getContext();
        Resources res = ctx != null ? ctx.getResources() : Resources.getSystem();
        return Math.round(dp * res.getDisplayMetrics().density);
    }
}
