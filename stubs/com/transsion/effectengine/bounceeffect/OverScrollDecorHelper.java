// Stand-in for the effect engine's bounce effect (OverScrollDecorHelper); not the real library.
package com.transsion.effectengine.bounceeffect;

import android.view.View;
import android.widget.ScrollView;

public class OverScrollDecorHelper {

    public static void setUpOverScroll(ScrollView view) {
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
