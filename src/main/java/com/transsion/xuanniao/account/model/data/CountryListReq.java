/*
 * Body of a country list request: app id and language.
 */
package com.transsion.xuanniao.account.model.data;

public class CountryListReq {
    public String appId;
    public String language;
}
