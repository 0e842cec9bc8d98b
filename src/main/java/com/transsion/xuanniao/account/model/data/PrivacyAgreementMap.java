package com.transsion.xuanniao.account.model.data;

import java.util.Arrays;
import java.util.HashSet;

import app.net.AccountUrl;

/**
 * Legal pages of the languages that have their own; "" for the others, so that the page URL is
 * asked from the server.
 */
public class PrivacyAgreementMap {
    public static final HashSet<String> PAGE_LANGUAGES = new HashSet<>(Arrays.asList("en", "fr"));

    public static String getPrivacyUrl(String lang) {
        return getPageUrl(lang, "policy.html");
    }

    public static String getAgreementUrl(String lang) {
        return getPageUrl(lang, "terms.html");
    }

    public static String getPageUrl(String lang, String page) {
        // Exact, case-sensitive match: "fr" gives the account URL of
        // /legal-agreement/fr/terms.html for the agreement, while "de" or "EN" give "".
        if (!PAGE_LANGUAGES.contains(lang)) {
            return "";
        }
        return AccountUrl.getAccountUrl("/legal-agreement/" + lang + "/" + page);
    }
}
