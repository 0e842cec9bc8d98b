package com.transsion.xuanniao.account.model.data;

/**
 * A slide or tap challenge: background URL, Base64 piece, piece height in percent, Base64 RSA
 * public key for the answer and the ticket that a pass makes valid.
 */
public class BehaviorRes {
    public String verificationType;
    /**
     * A percentage, so multiply by the shown background height to get pixels.
     */
    public float ypos;
    public String slide;
    public String bg;
    public String ticket;
    public String publicKey;
}
