/*
 * Holds the login activity for an AccountInput focus listener; the class declares only that field
 * and its constructor.
 */
package app.login.handlers;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class AccountFocusListener implements AccountInput.EditFocusListener {

    public final LoginActivity activity;

    public AccountFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

}
