/*
 * Result of a slide or tap check; true means it passed.
 */
package com.transsion.xuanniao.account.model.data;

public class BehaviorVerifyRes {
    public boolean result;
}
