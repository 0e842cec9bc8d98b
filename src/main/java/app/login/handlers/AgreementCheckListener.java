/*
 * Reacts to the agreement checkbox. When it becomes checked, it turns AthenaImpl on and reports
 * the privacy and user agreement versions to it.
 */
package app.login.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final LoginActivity activity;

    public AgreementCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing here, so a later uncheck neither disables AthenaImpl nor
        // withdraws the versions already reported.
        if (isChecked) {
            AthenaImpl.getInstance(activity).enableAthena(true);
            SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            // Each version is read from the private AccountPrefs store and falls back to its
            // string resource when that key is absent.
            AthenaImpl.getInstance(activity).authorizeCl(
                    preferences.getString("privacy_version", activity.getApplicationContext().getString(R.string.xn_privacy_version)),
                    preferences.getString("user_agreement_version", activity.getApplicationContext().getString(R.string.xn_user_agreement_version)),
                    "", "",
                    ""
                   );
        }
    }
}
