/*
 * Ties a CaptchaCodeInput listener to the login activity passed in; the class holds only that
 * reference.
 */
package app.login.handlers;

import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class CaptchaListener implements CaptchaCodeInput.CaptchaListener {

    public final LoginActivity activity;

    public CaptchaListener(LoginActivity activity) {
        this.activity = activity;
    }

}
