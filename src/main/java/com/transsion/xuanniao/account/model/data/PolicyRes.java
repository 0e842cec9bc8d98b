/*
 * Usage and privacy page URLs, as requestPolicy receives them.
 */
package com.transsion.xuanniao.account.model.data;

public class PolicyRes {
    public String usageUrl;
    public String privacyUrl;
}
