package com.transsion.xuanniao.account.model.data;

import java.nio.charset.StandardCharsets;

import app.login.CryptoUtils;

/**
 * A signed answer: the payload, its Base64 signature and the Base64 key that verifies it.
 */
public class EncryptRes {
    public String data;
    public String sign;
    public String publicKey;

    public boolean checkSign() {
        // A missing part counts as a failed check rather than an error.
        if (data == null || sign == null || publicKey == null) {
            return false;
        }
        // Checked over the UTF-8 bytes of data exactly as received.
        return CryptoUtils.verifySignature(data.getBytes(StandardCharsets.UTF_8), sign, publicKey);
    }

    /**
     * The payload JSON, or the given fallback when there is none.
     */
    public String dataJson(String fallback) {
        // Does not check the signature.
        return data != null ? data : fallback;
    }
}
