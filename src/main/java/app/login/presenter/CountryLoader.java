/*
 * Handles cached country data for the country picker. A null result starts a network load, while
 * cached data is shown at once and refetched if it has expired. Nothing happens once the view is
 * detached.
 */
package app.login.presenter;

import android.content.Context;

import app.net.ResponseCallback;
import com.transsion.xuanniao.account.model.data.CountryData;

public class CountryLoader extends ResponseCallback {
    public final CountryPresenter presenter;

    public CountryLoader(CountryPresenter presenter, Context context, Class voClass) {
        super(context, voClass);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int errCode, Object response, String errMsg) {
        CountryData countryData = (CountryData) response;
        if (presenter.isViewAttached()) {
            presenter.countryData = countryData;
            if (countryData == null) {
                // Nothing is shown yet; the list appears only if loadCountries later gets a
                // non-empty result.
                presenter.loadCountries();
                return;
            } else {
                presenter.view.showCountries(presenter.countryData.countries);
            }

            // Cached data older than its validity is reloaded
            if (Math.abs(System.currentTimeMillis() - presenter.countryData.baseTime) > presenter.countryData.validity) {
                // For example, with baseTime 1000, validity 500 and now 2000, the difference of
                // 1000 exceeds 500, so a refetch starts while the stale list stays on screen.
                presenter.loadCountries();
            }
        }
    }

    @Override
    public void onRetry() {
    }
}
