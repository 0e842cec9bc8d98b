/*
 * Runnable that resets the BehaviorSlideView through BehaviorSlideView.resetState, but only if the
 * view is still marked as dragging when it runs.
 */
package app.widgets;

import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;

public class SlideViewRunnable implements Runnable {
    public final BehaviorSlideView slideView;

    public SlideViewRunnable(BehaviorSlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public void run() {
        if (slideView.dragging) {
            BehaviorSlideView.resetState(slideView);
        }
    }
}
