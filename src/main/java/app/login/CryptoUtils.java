/*
 * Base64 and RSA helpers for public keys given as Base64 X.509 data: one encrypts text, one checks
 * a signature and one decodes Base64.
 */
package app.login;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtils {
    /**
     * Encrypts the UTF-8 bytes of content as a single RSA block with PKCS#1 padding and returns
     * the result as unwrapped Base64. The content must fit in one block, which is at most the key
     * size in bytes minus 11, for example 245 bytes with a 2048-bit key; otherwise doFinal throws.
     */
    public static String rsaEncrypt(String content, String base64Key) throws Exception {
        byte[] keyBytes = Base64.decode(base64Key.getBytes(), Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Any decoding, key or verification exception is printed and yields false, the same result as
     * a signature that does not match.
     */
    public static boolean verifySignature(byte[] content, String cipher, String base64Key) {
        try {
            byte[] key = Base64.decode(base64Key.getBytes(), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));

            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initVerify(publicKey);
            signature.update(content);

            boolean ret = signature.verify(Base64.decode(cipher.getBytes(), Base64.DEFAULT));
            Log.e("palm id", "checkSignature:"+ ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] base64Decode(String value) throws IOException {
        return Base64.decode(value.getBytes(), Base64.DEFAULT);
    }
}
