/*
 * Returns the xn_language string resource for the context's current configuration, or an empty
 * string when the context has no resources.
 */
package app.login;

import android.content.Context;
import android.content.res.Resources;

import com.transsion.xuanniao.account.R;

public class LanguageUtils {

    public static String getAppLanguage(Context context) {
        String language = "";
        Resources resources = context.getResources();
        if (resources != null) {
            language = resources.getString(R.string.xn_language);
        }
        return language;
    }
}
