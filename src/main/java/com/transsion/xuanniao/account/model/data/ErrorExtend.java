package com.transsion.xuanniao.account.model.data;

public class ErrorExtend {
    /** Server time, sent with 400302. */
    public long currentTime;
    /** Time until which code requests are refused, sent with "too frequent". */
    public long limitTime;
}
