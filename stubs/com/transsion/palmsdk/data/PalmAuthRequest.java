// Stand-in for the host SDK's PalmAuthRequest (an auth request the host hands the module); not the real library.
package com.transsion.palmsdk.data;

import android.os.Bundle;

public class PalmAuthRequest {

    private final String authRequestId;
    private final AuthParam authParam;
    private volatile boolean cancelled;
    private volatile Bundle result;

    public PalmAuthRequest(String authRequestId, String appId) {
        this.authRequestId = authRequestId;
        this.authParam = new AuthParam(appId);
    }

    public String getAuthRequestId() {
        return authRequestId;
    }

    public AuthParam getAuthParam() {
        return authParam;
    }

    public void onCancel() {
        cancelled = true;
    }

    public void setResult(Bundle bundle) {
        result = bundle;
    }

    /** Host side: the bundle the module set, or null. */
    public Bundle getResult() {
        return result;
    }

    /** Host side: whether the module cancelled the request. */
    public boolean isCancelled() {
        return cancelled;
    }

    public static class AuthParam {

        private final String appid;

        public AuthParam(String appid) {
            this.appid = appid;
        }

        public String getAppid() {
            return appid;
        }
    }
}
