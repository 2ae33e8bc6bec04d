package app.data.repo;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.CountryData;

import app.data.DataLoader;
import app.net.ResponseCallback;
import app.prefs.PreferenceEditor;
import app.prefs.PreferenceProvider;

/**
 * The country list cached as JSON under "key_country_data" in "AccountPrefs".
 */
public class CountryRepository implements DataLoader {

    /**
     * Delivers the cached list, or null when none is cached or it cannot be read, on the main
     * thread like a network result.
     */
    @Override
    public void load(Context context, ResponseCallback callback) {
        CountryData data = null;
        String json = PreferenceProvider.get(context).preferences.getString("key_country_data", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                data = new Gson().fromJson(json, CountryData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.deliverResult(data);
    }

    public void saveCountries(Context context, CountryData data) {
        PreferenceEditor prefs = PreferenceProvider.get(context);
        prefs.edit();
        prefs.editor.putString("key_country_data", new Gson().toJson(data));
        prefs.apply();
    }
}
