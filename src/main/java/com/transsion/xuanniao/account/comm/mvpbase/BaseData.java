package com.transsion.xuanniao.account.comm.mvpbase;

import com.transsion.xuanniao.account.model.data.ErrorExtend;

/**
 * The server's status answer: code, message and, for some codes, extra data.
 */
public class BaseData {
    public int code;
    public String message;
    /**
     * Null for most codes; requestSmsCode checks it before reading limitTime.
     */
    public ErrorExtend errorExtend;
}
