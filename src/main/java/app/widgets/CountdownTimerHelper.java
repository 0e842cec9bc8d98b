/*
 * Wraps an Android CountDownTimer that counts down five minutes in one-second ticks. It tracks
 * whether the countdown is running and forwards ticks and completion to an optional listener.
 */
package app.widgets;

import android.os.CountDownTimer;

public class CountdownTimerHelper {
    public CountDownTimer timer;
    /**
     * Read only when start first builds the timer, so changing it afterwards does not alter the
     * existing timer's length.
     */
    public long timeoutMillis = 300_000;
    /**
     * Set true by start and false when the countdown finishes; nothing else here clears it.
     */
    public boolean running = false;
    public CountdownListener listener;

    public CountdownTimerHelper(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (timer == null) {
            timer = new CountDownTimer(timeoutMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    running = false;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            };
        }
        // Restarting an existing CountDownTimer cancels its running ticks and begins again from
        // the full timeout.
        running = true;
        timer.cancel();
        timer.start();
    }

    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
