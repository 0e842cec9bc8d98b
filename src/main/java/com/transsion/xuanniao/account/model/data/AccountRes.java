package com.transsion.xuanniao.account.model.data;

/**
 * Account answer handed to LoginView.onAccountLoaded.
 */
public class AccountRes {
}
