/*
 * Links a BehaviorSlideView slide listener to the captcha dialog holder; the class keeps just that
 * holder.
 */
package app.login.handlers;

import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;

public class DialogSlideListener implements BehaviorSlideView.SlideListener {

    public final BehaviorDialogHolder holder;

    public DialogSlideListener(BehaviorDialogHolder holder) {
        this.holder = holder;
    }

}
