/*
 * Follows the same flow as the privacy policy link, but for the user agreement. It logs the click,
 * looks up the agreement URL for the current language and opens it in the web view after
 * BrandUtils rewrites its path.
 */
package app.login.handlers;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.login.BrandUtils;
import app.widgets.DebouncedClickableSpan;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import tech.palm.lib.athena.AthenaImpl;

public class UserAgreementListener implements DebouncedClickableSpan.SpanClickListener {

    public final LoginActivity activity;

    public UserAgreementListener(LoginActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(@NonNull View view) {
        AthenaImpl.getInstance(activity).userAgreementCl();
        // An empty locale is passed on unchanged when resources are null.
        String locale = "";
        Resources resources = activity.getResources();
        if (resources != null) {
            locale = resources.getString(R.string.xn_language);
        }
        String url = PrivacyAgreementMap.getAgreementUrl(locale);
        if (!TextUtils.isEmpty(url)) {
            WebViewActivity.launchWebView(activity, R.string.xn_user_agreement, BrandUtils.replaceLegalAgreementPath(url));
        }else {
            // With no URL for the language, the presenter is asked for the usage document instead
            // of a page being opened.
            activity.presenter.requestPolicy("usage");
        }
    }
}
