/*
 * Ends the country picker when a country is chosen. It returns the dialling code, display name and
 * English name as extras under key_cc, key_name and key_name_en with RESULT_OK, then finishes the
 * activity.
 */
package app.login.ui;

import android.app.Activity;
import android.content.Intent;

import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

public class CountrySelectListener implements CountryAdapter.CountryPickListener {
    public final CountrySelectActivity activity;

    public CountrySelectListener(CountrySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountryPick(Object selection) {
        // The adapter passes the item from getItem, which this cast relies on being a
        // CountryData.Country.
        CountryData.Country country = (CountryData.Country) selection;
        Intent intent = new Intent();
        intent.putExtra("key_cc", country.code);
        intent.putExtra("key_name", country.displayName);
        intent.putExtra("key_name_en", country.country);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
