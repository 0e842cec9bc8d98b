/*
 * Preference store named AccountPrefs; create binds it to the application context so the store is
 * not tied to a single Activity.
 */
package prefs;

import android.content.Context;

public class AccountPrefs extends PrefsEditor {

    public Context context;

    public AccountPrefs(Context context, String name) {
        super(context, name);
        this.context = context;
    }

    public static AccountPrefs create(Context ctx) {
        return new AccountPrefs(ctx.getApplicationContext(), "AccountPrefs");
    }

}
