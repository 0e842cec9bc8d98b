// Stand-in for the platform lib's AthenaImpl analytics; logs events instead of sending them. Not the real library.
package tech.palm.lib.athena;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class AthenaImpl {

    private static final String TAG = "AthenaImpl";
    private static final AthenaImpl INSTANCE = new AthenaImpl();

    public static AthenaImpl getInstance(Context ctx) {
        return INSTANCE;
    }

    private static void log(String event, Object... args) {
        Log.d(TAG, event + " " + Arrays.deepToString(args));
    }

    public void enableAthena(boolean enable) {
        log("enableAthena", enable);
    }

    public void authorizeCl(String a, String b, String c, String d, String e) {
        log("authorizeCl", a, b, c, d, e);
    }

    @SuppressWarnings("deprecation")
    public void trackAccountEvent(String name, Bundle bundle) {
        StringBuilder sb = new StringBuilder("{");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
            }
        }
        log("trackAccountEvent", name, bundle == null ? "null" : sb.append('}').toString());
    }

    public void privacyPolicyCl() {
        log("privacyPolicyCl");
    }

    public void userAgreementCl() {
        log("userAgreementCl");
    }

    public void remoteConfigReceived(String config) {
        log("remoteConfigReceived", config);
    }

    public void hcNetworkInvalidShow() {
        log("hcNetworkInvalidShow");
    }

    public void pcNetworkInvalidShow() {
        log("pcNetworkInvalidShow");
    }

    public void modifyMccCl(String mcc) {
        log("modifyMccCl", mcc);
    }

    public void modifyMccShow() {
        log("modifyMccShow");
    }

    public void accountFillCl(String type, int value) {
        log("accountFillCl", type, value);
    }

    public void picVerifyCl() {
        log("picVerifyCl");
    }

    public void picVerifyShow() {
        log("picVerifyShow");
    }

    public void smsFillEnd(String type, String scene) {
        log("smsFillEnd", type, scene);
    }

    public void selectMccCl(String mcc) {
        log("selectMccCl", mcc);
    }

    public void loginShow(String a, String b) {
        log("loginShow", a, b);
    }

    public void loginCl(String type) {
        log("loginCl", type);
    }

    public void loginSuccess(String a, String b, String c, String d, String e) {
        log("loginSuccess", a, b, c, d, e);
    }
}
