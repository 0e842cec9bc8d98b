/*
 * Shared Handler bound to the main looper; runnables posted to it run on the UI thread.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class Holder {
        public static MainHandler instance = new MainHandler();
    }
}
