/*
 * The login answer: the token pair, which LoginPresenter saves, and the account's profile fields.
 */
package com.transsion.xuanniao.account.model.data;

public class LoginRes {
    public SdkToken token;
    public Account account;

    public static class SdkToken {
        public String accessToken;
        public String refreshToken;
    }

    public static class Account {
        public String nickname;
        public String username;
        public String avatarUrl;
        public String xuanniaoId;
        public String openId;
    }
}
