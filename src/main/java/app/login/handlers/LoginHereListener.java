/*
 * Opens a screen named by a string resource in place of the built-in login, then cancels the
 * current auth with true.
 */
package app.login.handlers;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class LoginHereListener implements View.OnClickListener {

    public final LoginActivity activity;

    public LoginHereListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try{
            String customizeIntent = activity.getString(R.string.sdk_lite_customize_intent);
            // An empty resource means no target is set, so the click does nothing.
            if(!TextUtils.isEmpty(customizeIntent)){
                Intent intent = new Intent();
                // A value with a slash is read as package/class, for example a.b/a.b.Main;
                // otherwise the whole value is used as an intent action.
                if(customizeIntent.contains("/")){
                    String[] par = customizeIntent.split("/");
                    intent.setClassName(par[0],par[1]);
                } else {
                    intent.setAction(customizeIntent);
                }
                activity.startActivity(intent);
                activity.cancelAuth(true);
            }
        } catch (Exception e) {
            // Any failure, such as no matching activity, is only logged, and cancelAuth is then
            // skipped.
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }
}
