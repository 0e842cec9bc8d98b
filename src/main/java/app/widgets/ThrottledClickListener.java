/*
 * Click listener that passes a click to onValidClick only when more than intervalMillis have
 * passed since the last accepted click, measured with elapsedRealtime. Faster clicks go to
 * onFastClick.
 */
package app.widgets;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    public Long lastClickTime = 0L;
    public Long intervalMillis = 1000L;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = SystemClock.elapsedRealtime();
        if (currentTimeMillis - lastClickTime > intervalMillis) {
            this.onValidClick(v);
            // Only accepted clicks move lastClickTime, so steady fast tapping still gets one click
            // through per interval.
            lastClickTime = currentTimeMillis;
        } else {
            this.onFastClick(v);
        }
    }

    public abstract void onValidClick(View v);

    public void onFastClick(View v) {
        Log.d("CustomClickListener", "onFastClick");
    }
}
