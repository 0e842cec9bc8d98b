/*
 * Keeps account data in the store from TranStoreManagerLite and manages a signing key through
 * TranCryptoManagerLite. Tokens go into a Config object saved as JSON under config, while
 * isKeyUploaded and linked_bd are plain string entries. The shared instance is created once, when
 * SeltaLioInstanceHolder is first used. It gets a context holder only if PalmID.getContext returns
 * a context at that moment. Without one, every method skips storage and returns null, false, an
 * empty string or nothing.
 */
package seltalio.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.palmsdk.PalmID;
import com.transsion.security.api.hap.TranCryptoManagerLite;
import com.transsion.security.api.hap.TranStoreManagerLite;
import com.transsion.xuanniao.account.model.data.Config;

import hyperion.hap.IStoreManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SeltaLioAccount {

    /**
     * Becomes true once the constructor has wrapped a context in contextHolder.
     */
    public boolean available = false;
    /**
     * Methods cast this to ContextHolderImpl to reach the context, so it must be that type; null
     * turns storage off.
     */
    public ContextHolder contextHolder;

    public SeltaLioAccount() {
        Context context = PalmID.getContext();
        if (null != context) {
            contextHolder = new ContextHolderImpl(context);
            available = true;
        }
    }

    //Singleton
    public static class SeltaLioInstanceHolder {
        /**
         * Built on first access of this holder class. A context that appears later is not picked
         * up, because the instance is never recreated.
         */
        public static SeltaLioAccount instance = new SeltaLioAccount();
    }

    /**
     * Loads the current Config first so its other fields are kept, then overwrites both tokens and
     * saves the whole object as JSON. When there is no holder, the new values are set on a local
     * object and dropped.
     */
    public void saveTokens(String accessToken, String refreshToken) {
        Config config = getConfig();
        if (config == null) {
            config = new Config();
        }
        config.token = accessToken;
        config.refreshToken = refreshToken;
        if (contextHolder != null) {
            String configString = new Gson().toJson(config);

            Context context = ((ContextHolderImpl)contextHolder).context;
            IStoreManager manager = TranStoreManagerLite.Companion.getInstance(context.getApplicationContext());
            manager.saveString("config", configString);
        }
    }

    /**
     * Stores the flag as the string true or false under its own key, separate from
     * Config.isKeyUploaded.
     */
    public void setKeyUploaded(boolean isUploaded) {
        if (contextHolder != null) {
            String isKeyUpload = isUploaded?"true":"false";

            Context context = ((ContextHolderImpl)contextHolder).context;
            IStoreManager manager = TranStoreManagerLite.Companion.getInstance(context.getApplicationContext());
            manager.saveString("isKeyUploaded", isKeyUpload);
        }
    }

    /**
     * Returns null when there is no holder or the stored JSON is empty; otherwise Gson rebuilds
     * the Config from that JSON.
     */
    public Config getConfig() {
        if (contextHolder != null) {
            Context context = ((ContextHolderImpl)contextHolder).context;

            IStoreManager manager = TranStoreManagerLite.Companion.getInstance(context.getApplicationContext());
            String configString = manager.loadString("config");

            if (!TextUtils.isEmpty(configString)) {
                return new Gson().fromJson(configString, Config.class);
            }
        }
        return null;
    }

    /**
     * A true Config.isKeyUploaded wins. Otherwise, whether or not a Config exists, the separate
     * isKeyUploaded entry decides, and only the exact string true counts. No holder gives false.
     */
    public boolean isKeyUploaded() {
        Config config = getConfig();
        if (config != null ) {
            if (config.isKeyUploaded) {
                return true;
            } else {
                if (contextHolder != null) {
                    Context context = ((ContextHolderImpl)contextHolder).context;
                    IStoreManager manager = TranStoreManagerLite.Companion.getInstance(context.getApplicationContext());
                    String isKeyUpload = manager.loadString("isKeyUploaded");
                    return "true".equals(isKeyUpload);
                }
            }
        } else {
            if (contextHolder != null) {
                Context context = ((ContextHolderImpl)contextHolder).context;
                IStoreManager manager = TranStoreManagerLite.Companion.getInstance(context.getApplicationContext());
                String isKeyUpload = manager.loadString("isKeyUploaded");
                return "true".equals(isKeyUpload);
            }
        }
        return false;
    }


    /**
     * Returns the stored linked_bd value, which BrandUtils compares against names such as itel ID,
     * or null when there is no holder.
     */
    public String getLinkedBrand(){
        if (contextHolder != null) {
            Context context = ((ContextHolderImpl)contextHolder).context;

            IStoreManager manager = TranStoreManagerLite.Companion.getInstance(context.getApplicationContext());
            return manager.loadString("linked_bd");
        }
        return null;
    }

    /**
     * Exports the key under signatureAlias. When the alias list is null or lacks that alias, it
     * generates the key with the fixed argument 1061 and exports again, so for a missing key the
     * first export result is discarded. It returns the SHA-256 of the exported bytes as lowercase
     * hex. The result is empty when no key bytes come back, when SHA-256 is unavailable, or when
     * there is no holder. The context argument, not the stored one, drives the crypto calls.
     */
    public String getSignatureKeyHash(Context context) {
        if (contextHolder != null) {
            byte[] signatureKey = TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())
                    .exportKey("signatureAlias");

            /**generate a new key if the alias is missing **/
            List<?> aliases = TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())
                    .aliases();
            if (aliases == null || !aliases.contains("signatureAlias")) {
                TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())
                        .generateKey("signatureAlias", 1061);
                Log.d("com.palm.id.log", "generateSignatureKey");

                signatureKey = TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())
                        .exportKey("signatureAlias");
            }

            String keyHash = "";
            if (signatureKey != null) {
                try {
                    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                    sha256.update(signatureKey);
                    byte[] digest = sha256.digest();
                    StringBuffer hexString = new StringBuffer();
                    for (int i = 0; i < digest.length; i++) {
                        // Masking with 0xFF keeps negative bytes positive, so byte -1 gives ff and
                        // not ffffffff.
                        String hex = Integer.toHexString((digest[i] & 0xFF));
                        // Pads single-digit bytes, so 0x0a becomes 0a and a 32-byte digest always
                        // gives 64 characters.
                        if (hex.length() == 1) {
                            hexString.append("0");
                        }
                        hexString.append(hex);
                    }
                    keyHash = hexString.toString();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            return keyHash;
        } else {
            return "";
        }
    }

    /**
     * Uses the same key lookup and generation as getSignatureKeyHash, but returns the raw key
     * bytes as unwrapped Base64. No key bytes give an empty string while no holder gives null, so
     * callers must handle both.
     */
    public String getSignatureKeyBase64(Context context) {
        if (contextHolder != null) {
            byte[] signatureKey = TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())
                    .exportKey("signatureAlias");

            /**generate a new key if the alias is missing **/
            List<?> aliases = TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())
                    .aliases();
            if (aliases == null || !aliases.contains("signatureAlias")) {
                TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())
                        .generateKey("signatureAlias", 1061);
                Log.d("com.palm.id.log", "generateSignatureKey");

                signatureKey = TranCryptoManagerLite.Companion.getInstance(context.getApplicationContext())
                        .exportKey("signatureAlias");
            }

            String keyBase64 = "";
            if (signatureKey != null) {
                keyBase64 = Base64.encodeToString(signatureKey, Base64.NO_WRAP);
            }

            return keyBase64;
        } else {
            return null;
        }
    }

}
