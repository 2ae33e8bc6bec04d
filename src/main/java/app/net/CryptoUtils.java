package app.net;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;

import app.prefs.PreferenceEditor;
import app.prefs.PreferenceProvider;
import tech.palm.lib.utils.CommonUtils;

/**
 * Server address, RSA helpers and device facts used by the requests.
 */
public class CryptoUtils {

    /**
     * The account server's address; every request path is appended to it. Set it, or the
     * "account.server" system property before this class loads, to point the SDK elsewhere.
     */
    public static String serverUrl = System.getProperty("account.server", "http://localhost:8480");

    public static String getApiUrl(String path) {
        return serverUrl + path;
    }

    public static String encryptUrl(String path) {
        return serverUrl + path;
    }

    /**
     * Encrypts data with an RSA public key (X.509, Base64) using RSA/ECB/PKCS1Padding. Data longer
     * than one block is cut into blocks of key size - 11 bytes whose cipher blocks are joined.
     * The result is Base64 without line breaks.
     */
    public static String encrypt(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int blockSize = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8 - 11;
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < plain.length; offset += blockSize) {
            out.write(cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Checks an SHA256withRSA signature (Base64) made over hash with the key's private half;
     * false on any failure.
     */
    public static boolean verify(byte[] hash, String sign, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(hash);
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * ANDROID_ID; when the device has none, a random id made once and kept in "AccountPrefs".
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        PreferenceEditor prefs = PreferenceProvider.get(context);
        id = prefs.preferences.getString("key_device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit();
            prefs.editor.putString("key_device_id", id);
            prefs.commit();
        }
        return id;
    }

    /**
     * A system property read as a flag: "true" or "1" is true, any other value false, and an
     * unset property gives defaultValue.
     */
    public static boolean getFlag(Context context, String property, boolean defaultValue) {
        String value = CommonUtils.SystemPropertiesGet(property);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        value = value.trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * The language of the context's locale, with "-" and the country when it has one, e.g.
     * "en-US".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? language : language + "-" + country;
    }
}
