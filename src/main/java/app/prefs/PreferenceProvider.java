package app.prefs;

import android.content.Context;

/**
 * Opens the SDK's "AccountPrefs" preferences, the file LoginActivity also reads directly.
 */
public class PreferenceProvider {

    public static PreferenceEditor get(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new PreferenceEditor(appContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE));
    }
}
