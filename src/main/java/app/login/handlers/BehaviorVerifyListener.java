/*
 * Starts the behavior captcha from the login screen and forwards the user's answer to the
 * presenter, logging both steps with AthenaImpl. showVerifyPopup fixes the challenge type once and
 * builds the dialog holder lazily. SubmitCallbackAdapter then reuses that stored type when
 * submitting.
 */
package app.login.handlers;

import android.os.Bundle;

import com.transsion.xuanniao.account.comm.widget.BehaviorVerifyInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class BehaviorVerifyListener implements BehaviorVerifyInput.VerifyListener {

    public final LoginActivity activity;

    public BehaviorVerifyListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showVerifyPopup() {
        // The type is chosen once per activity from the parity of the current time, so later
        // popups and refreshes keep the same type.
        if (activity.verificationType == null) {
            activity.verificationType = System.currentTimeMillis() % 2 == 0
                    ? "SINGLE_CLICK"
                    : "SLIDE";
        }
        if (activity.verifyDialog == null) {
            activity.verifyDialog = new BehaviorDialogHolder();
            // The holder's callback points back to this listener, which is how
            // DialogRefreshListener reaches the activity.
            activity.verifyDialog.callback = new SubmitCallbackAdapter(this);
        }
        activity.presenter.requestBehaviorCaptcha(activity.verificationType, true);
        Bundle bundle = new Bundle();
        bundle.putString("ti_s_type", activity.verificationType);
        AthenaImpl.getInstance(activity).
                trackAccountEvent("login_behavior_verify_touch_cl", bundle);
    }

    public static class SubmitCallbackAdapter implements BehaviorDialogHolder.SubmitCallback {

        public final BehaviorVerifyListener verifyListener;

        public SubmitCallbackAdapter(BehaviorVerifyListener verifyListener) {
            this.verifyListener = verifyListener;
        }

        /**
         * Sends the activity's stored type together with the verifyType argument, then logs a pop
         * event tagged with the stored type.
         */
        public void submitVerify(String verificationId, String verifyType, String result) {
            LoginActivity activity = verifyListener.activity;
            activity.presenter.verifyBehavior(activity.verificationType, verificationId, verifyType, result);
            Bundle bundle = new Bundle();
            bundle.putString("ti_s_type", verifyListener.activity.verificationType);
            AthenaImpl.getInstance(verifyListener.activity).
                    trackAccountEvent("login_behavior_verify_pop_cl", bundle);
        }
    }

}
