// Stand-in for the host SDK's XNManager (account provider registry); not the real library.
package com.transsion.palmsdk.account;

import android.app.Activity;
import android.content.Context;

import com.transsion.palmsdk.PalmID;

public class XNManager {

    private static final XNManager INSTANCE = new XNManager();

    private AccountProvider accountProvider;

    public static XNManager getInstance() {
        return INSTANCE;
    }

    public void setAccountProvider(AccountProvider p) {
        accountProvider = p;
    }

    /** Host side: the provider the module registered. */
    public AccountProvider getAccountProvider() {
        return accountProvider;
    }

    public interface AccountProvider {
        void setToken(Context context, String seltaLio, String token);

        boolean isLogged(Context context);

        String getToken();

        void applyKey(Context context, String seltaLio, int serverType);

        boolean refreshToken(Context context, String oldToken, PalmID.IPalmApiListener<String> listener);

        void getLoginRecord(Context context, int type, PalmID.IPalmApiListener<String> listener);

        void showBindPhoneDialog(Activity activity);

        String getAccountInfo(Context context);

        void silentLogin(Context context, String accountInfo);

        void silentLogout(Context context, boolean needReset);

        long getTokenExpiredTs(Context context);
    }
}
