/*
 * Persists session data through StoreManagerLite, keyed on the application context: the token pair
 * inside a JSON config, a key-uploaded flag, and a linked brand. It also exposes a signing key
 * held by CryptoManagerLite, either as a SHA-256 hex digest or as Base64. The store is set once,
 * in the constructor, and only when PalmID.getContext() is non-null. A singleton created before
 * that context exists keeps no store, so its methods skip writes and return null, "" or false.
 * Every store access casts store to AppContextStore.
 */
package a.a.a.a.b.session;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.palmsdk.PalmID;
import com.transsion.xuanniao.account.model.data.Config;

import hyperion.hap.CryptoManagerLite;
import hyperion.hap.StoreManagerLite;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SessionManager {

    public SessionStore store;
    public boolean ready = false;  //PalmID.getContext() 为空时为false
    public boolean useCrypt;

    public static class SingletonHolder {
        public static SessionManager instance = new SessionManager();
    }

    public SessionManager() {
        Context context = PalmID.getContext();
        if (context != null) {
            store = new AppContextStore(context);
            ready = true;
        }
    }

    /**
     * Loads the existing config first so that fields other than the two tokens are kept. Without a
     * store the config is built but nothing is written.
     */
    public void saveConfig(String token, String refreshToken) {
        Config config = getConfig();
        if (config == null) {
            config = new Config();
        }
        config.token = token;
        config.refreshToken = refreshToken;
        if (store != null) {
            Gson gson = new Gson();
            String configStr = gson.toJson(config);
            StoreManagerLite.Companion.getInstance(((AppContextStore) store).appContext.getApplicationContext()).saveString("config", configStr);
        }
    }

    public void setKeyUploaded(boolean uploaded) {
        if (store != null) {
            // Stored as the string "true" or "false" under its own key, separate from the config
            // JSON.
            StoreManagerLite.Companion.getInstance(((AppContextStore) store).appContext.getApplicationContext()).saveString("isKeyUploaded", uploaded ? "true" : "false");
        }
    }

    public Config getConfig() {
        if (store != null) {
            String configStr = StoreManagerLite.Companion.getInstance(((AppContextStore) store).appContext.getApplicationContext()).loadString("config");
            if (!TextUtils.isEmpty(configStr)) {
                Gson gson = new Gson();
                return gson.fromJson(configStr, Config.class);
            }
        }
        return null;
    }

    public boolean isKeyUploaded() {
        Config config = getConfig();
        if (config != null) {
            // True if either the config field or the separate key says so. A non-null config means
            // store is set, so this cast never sees a null store.
            return config.isKeyUploaded || "true".equals(StoreManagerLite.Companion.getInstance(((AppContextStore) store).appContext.getApplicationContext()).loadString("isKeyUploaded"));
        }
        if (store != null) {
            return "true".equals(StoreManagerLite.Companion.getInstance(((AppContextStore) store).appContext.getApplicationContext()).loadString("isKeyUploaded"));
        }
        return false;
    }

    public String getLinkedBd() {
        return store != null ? StoreManagerLite.Companion.getInstance(((AppContextStore) store).appContext.getApplicationContext()).loadString("linked_bd") : null;
    }

    public String getSignatureHash(Context context) {
        if (store != null) {
            // The key is exported before the alias check. If the alias is missing, a key is
            // generated with parameter 1061 and exported again.
            byte[] key = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).exportKey("signatureAlias");
            List<String> aliases = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).aliases();
            if (aliases == null || !aliases.contains("signatureAlias")) {
                CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).generateKey("signatureAlias", 1061);
                Log.d("com.palm.id.log", "generateSignatureKey");
                key = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).exportKey("signatureAlias");
            }

            StringBuilder stringBuilder = new StringBuilder();
            if (key != null) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    messageDigest.update(key);
                    byte[] signatureHash = messageDigest.digest();

                    // Each byte is masked to an unsigned value and padded to two hex digits. Byte
                    // -1 gives "ff" and 10 gives "0a", so the 32-byte digest yields 64 lowercase
                    // characters.
                    for (int i = 0; i < signatureHash.length; ++i) {
                        String hexString = Integer.toHexString(signatureHash[i] & 255);
                        if (hexString.length() == 1) {
                            stringBuilder.append("0");
                        }

                        stringBuilder.append(hexString);
                    }
                    return stringBuilder.toString();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }

            // Returned when no key could be exported or SHA-256 is unavailable.
            return "";
        }
        return "";
    }

    public String getSignatureBase64(Context context) {
        if (store != null) {
            byte[] keyBuffer = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).exportKey("signatureAlias");
            List<String> aliases = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).aliases();
            if (aliases == null || !aliases.contains("signatureAlias")) {
                CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).generateKey("signatureAlias", 1061);
                Log.d("com.palm.id.log", "generateSignatureKey");
                keyBuffer = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).exportKey("signatureAlias");
            }

            // NO_WRAP keeps the output on one line. This method returns "" without a key but null
            // without a store, while getSignatureHash returns "" in both cases.
            return keyBuffer != null ? Base64.encodeToString(keyBuffer, Base64.NO_WRAP) : "";
        }
        return null;
    }
}
