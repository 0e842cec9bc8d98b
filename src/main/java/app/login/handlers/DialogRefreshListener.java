/*
 * Handles the refresh button of the captcha dialog. It spins the refresh icon, shows the verify
 * container and asks the presenter for a new challenge of the same type, then logs a refresh
 * event.
 */
package app.login.handlers;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class DialogRefreshListener implements View.OnClickListener {

    public final BehaviorDialogHolder holder;

    public DialogRefreshListener(BehaviorDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Makes one anticlockwise turn over 500 ms; the icon ends at -360 degrees, which looks the
        // same as its starting angle.
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.rotateImage, "rotation", 0F, -360F);
        animator.setDuration(500);
        animator.start();
        holder.verifyContainer.setVisibility(View.VISIBLE);
        // The callback is set only in BehaviorVerifyListener, as a SubmitCallbackAdapter; that is
        // why the cast holds and how the activity is reached.
        if (holder.callback != null) {
            BehaviorVerifyListener.SubmitCallbackAdapter callback = (BehaviorVerifyListener.SubmitCallbackAdapter) holder.callback;
            LoginActivity activity = callback.verifyListener.activity;
            activity.presenter.requestBehaviorCaptcha(activity.verificationType, false);
            Bundle bundle = new Bundle();
            bundle.putString("ti_s_type", callback.verifyListener.activity.verificationType);
            AthenaImpl.getInstance(callback.verifyListener.activity).
                    trackAccountEvent("login_behavior_verify_refresh_cl", bundle);
        }
    }
}
