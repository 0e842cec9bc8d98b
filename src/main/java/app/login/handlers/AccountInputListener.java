/*
 * Binds an AccountInput input listener to the login activity it was built with; the class declares
 * only that reference.
 */
package app.login.handlers;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class AccountInputListener implements AccountInput.InputListener {

    public final LoginActivity activity;

    public AccountInputListener(LoginActivity activity) {
        this.activity = activity;
    }

}
