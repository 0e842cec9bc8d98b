/*
 * Body of a login-by-code request; LoginPresenter fills phone, country code, SMS code and account
 * type before each send, and clientId is set through setClientId.
 */
package com.transsion.xuanniao.account.model.data;

public class LoginByCodeReq {
    public String clientId;
    public String phone;
    public String countryCode;
    public String verificationCode;
    public int accountType;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * 3 = phone, 2 = email, 1 = other, as AccountInput.getType tells.
     */
    public int getAccountType() {
        return accountType;
    }
}
