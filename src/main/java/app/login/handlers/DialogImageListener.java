/*
 * Links a BehaviorImageView click listener to the captcha dialog holder; the class stores only
 * that holder.
 */
package app.login.handlers;

import com.transsion.xuanniao.account.comm.widget.BehaviorImageView;

public class DialogImageListener implements BehaviorImageView.ClickListener {

    public final BehaviorDialogHolder holder;

    public DialogImageListener(BehaviorDialogHolder holder) {
        this.holder = holder;
    }

}
