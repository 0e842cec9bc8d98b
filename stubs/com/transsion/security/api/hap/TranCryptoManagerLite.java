// Stand-in for the key store library's TranCryptoManagerLite (key pairs per alias); not the real library.
package com.transsion.security.api.hap;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import hyperion.hap.ICryptoManager;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TranCryptoManagerLite implements ICryptoManager {

    public static final Companion Companion = new Companion();

    private static final String PREFS = "tran_crypto_manager_lite";
    private static final String PUBLIC = ".public";
    private static final String PRIVATE = ".private";
    private static final String TYPE = ".type";

    private final SharedPreferences prefs;

    private TranCryptoManagerLite(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public byte[] exportKey(String alias) {
        String encoded = prefs.getString(alias + PUBLIC, null);
        return encoded == null ? null : Base64.decode(encoded, Base64.NO_WRAP);
    }

    @Override
    public List<String> aliases() {
        List<String> result = new ArrayList<>();
        for (String key : prefs.getAll().keySet()) {
            if (key.endsWith(PUBLIC)) {
                result.add(key.substring(0, key.length() - PUBLIC.length()));
            }
        }
        Collections.sort(result);
        return result;
    }

    /** Makes an RSA 2048 key pair for the alias; the type is kept only as information. */
    @Override
    public void generateKey(String alias, int type) {
        KeyPair pair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            pair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot generate key for " + alias, e);
        }
        prefs.edit()
                .putString(alias + PUBLIC, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                .putString(alias + PRIVATE, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                .putInt(alias + TYPE, type)
                .commit();
    }

    public static final class Companion {

        private Companion() {
        }

        /** A manager bound to the given context's application context (new each call). */
        public TranCryptoManagerLite getInstance(Context ctx) {
            return new TranCryptoManagerLite(ctx);
        }
    }
}
