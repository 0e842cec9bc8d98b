/*
 * Receives SmsCodeInput code events for the login activity it holds; only that reference and the
 * constructor are declared.
 */
package app.login.handlers;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class LoginSmsCallback implements SmsCodeInput.SmsCodeListener {

    public final LoginActivity activity;

    public LoginSmsCallback(LoginActivity activity) {
        this.activity = activity;
    }

}
