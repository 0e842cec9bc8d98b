package com.transsion.xuanniao.account.model.data;

import java.util.HashMap;

import app.net.AccountUrl;

/**
 * Legal pages of the languages that have their own; "" for the others, so that the page URL is
 * asked from the server.
 */
public class PrivacyAgreementMap {
    public static final HashMap<String, String> PAGE_LANGUAGES = new HashMap<>();

    static {
        PAGE_LANGUAGES.put("en", "en");
        PAGE_LANGUAGES.put("fr", "fr");
    }

    public static String getPrivacyUrl(String lang) {
        return getPageUrl(lang, "policy.html");
    }

    public static String getAgreementUrl(String lang) {
        return getPageUrl(lang, "terms.html");
    }

    public static String getPageUrl(String lang, String page) {
        String folder = PAGE_LANGUAGES.get(lang);
        if (folder == null) {
            return "";
        }
        return AccountUrl.getAccountUrl("/legal-agreement/" + folder + "/" + page);
    }
}
