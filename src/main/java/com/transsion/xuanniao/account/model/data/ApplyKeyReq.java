/*
 * Fields of a key upload request: public key, key id and device id.
 */
package com.transsion.xuanniao.account.model.data;

public class ApplyKeyReq {
    public String publicKey1061;
    public String keyId;
    public String deviceId;
}
