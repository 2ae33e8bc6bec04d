// Stand-in for the maker's key manager (hyperion.hap.CryptoManagerLite, reached Kotlin-style
// through CryptoManagerLite.Companion.getInstance(context)): makes a real key pair per alias with
// java.security and keeps it in memory for the process. Key type 1061 is made as an EC key on the
// P-256 curve (secp256r1); exportKey gives its public key X.509-encoded.
package hyperion.hap;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CryptoManagerLite {

    public static final Companion Companion = new Companion();

    private static CryptoManagerLite sInstance;

    private final Context appContext;
    private final Map<String, KeyPair> keys = new LinkedHashMap<>();

    private CryptoManagerLite(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Makes a new key pair under alias, replacing any it had. Only type 1061 (EC P-256) is known.
     */
    public synchronized void generateKey(String alias, int type) {
        if (type != 1061) {
            throw new IllegalArgumentException("Unknown key type " + type);
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            keys.put(alias, generator.generateKeyPair());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("EC P-256 key generation failed", e);
        }
    }

    /**
     * The aliases that have a key, oldest first.
     */
    public synchronized List<String> aliases() {
        return new ArrayList<>(keys.keySet());
    }

    /**
     * The public key of alias, encoded (X.509 SubjectPublicKeyInfo); null when alias has no key.
     */
    public synchronized byte[] exportKey(String alias) {
        KeyPair pair = keys.get(alias);
        return pair != null ? pair.getPublic().getEncoded() : null;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * One key manager per application.
         */
        public CryptoManagerLite getInstance(Context context) {
            Context app = context.getApplicationContext();
            synchronized (CryptoManagerLite.class) {
                if (sInstance == null || sInstance.appContext != app) {
                    sInstance = new CryptoManagerLite(app);
                }
                return sInstance;
            }
        }
    }
}
