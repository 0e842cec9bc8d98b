// Stand-in for the key store library's TranStoreManagerLite (string store); not the real library.
package com.transsion.security.api.hap;

import android.content.Context;
import android.content.SharedPreferences;

import hyperion.hap.IStoreManager;

public class TranStoreManagerLite implements IStoreManager {

    public static final Companion Companion = new Companion();

    private static final String PREFS = "tran_store_manager_lite";

    private final SharedPreferences prefs;

    private TranStoreManagerLite(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    @Override
    public String loadString(String key) {
        return prefs.getString(key, null);
    }

    public static final class Companion {

        private Companion() {
        }

        /** A store bound to the given context's application context (new each call). */
        public TranStoreManagerLite getInstance(Context ctx) {
            return new TranStoreManagerLite(ctx);
        }
    }
}
