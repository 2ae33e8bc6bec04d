/*
 * Routes a tap on a country row to the adapter's onItemChosen, so row taps and radio taps share
 * one selection and pick-listener path.
 */
package app.login.ui;

import android.view.View;
import android.widget.AdapterView;

import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

public class CountryItemClickListener implements AdapterView.OnItemClickListener {
    public final CountrySelectActivity activity;

    public CountryItemClickListener(CountrySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.countryAdapter.onItemChosen(position);
    }

}
