/*
 * A focus listener for an SmsCodeInput field that holds the login activity; the class declares no
 * focus callback body.
 */
package app.login.handlers;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class LoginEditCallback implements SmsCodeInput.EditFocusListener {

    public final LoginActivity activity;

    public LoginEditCallback(LoginActivity activity) {
        this.activity = activity;
    }

}
