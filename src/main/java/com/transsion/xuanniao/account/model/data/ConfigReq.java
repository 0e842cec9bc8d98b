/*
 * Body of a config request; generateReq takes the app id from AppIdentity's client id and the
 * language from LanguageUtils for the given context.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;

import app.identity.AppIdentity;
import app.login.LanguageUtils;

public class ConfigReq {
    public String appId;
    public String language;

    public static ConfigReq generateReq(Context context) {
        ConfigReq req = new ConfigReq();
        req.appId = AppIdentity.Holder.instance.clientId;
        req.language = LanguageUtils.getAppLanguage(context);
        return req;
    }
}
