// Stand-in for the maker's key/value store (hyperion.hap.StoreManagerLite, reached Kotlin-style
// through StoreManagerLite.Companion.getInstance(context)): strings kept in the application's
// "hap_store" shared preferences, so they last across instances and restarts.
package hyperion.hap;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreManagerLite implements IStoreManager {

    public static final Companion Companion = new Companion();

    private static StoreManagerLite sInstance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private StoreManagerLite(Context appContext) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences("hap_store", Context.MODE_PRIVATE);
    }

    @Override
    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public String loadString(String key) {
        return preferences.getString(key, null);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * One store per application.
         */
        public StoreManagerLite getInstance(Context context) {
            Context app = context.getApplicationContext();
            synchronized (StoreManagerLite.class) {
                if (sInstance == null || sInstance.appContext != app) {
                    sInstance = new StoreManagerLite(app);
                }
                return sInstance;
            }
        }
    }
}
