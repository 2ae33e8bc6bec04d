/*
 * Presenter for the country picker that holds the current country data and refreshes it from the
 * server. loadCountries posts a list request carrying the app id and the language string from
 * resources. Its callback accepts only a non-empty list while the view is attached, stamps
 * baseTime, saves the data through the repository and shows it. CountryLoader compares that
 * baseTime with validity to decide when to call loadCountries again.
 */
package app.login.presenter;

import android.content.Context;

import app.config.AppConfig;
import app.data.DataLoader;
import app.data.repo.CountryRepository;
import app.net.NetworkProxy;
import app.net.ResponseCallback;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.CountryListReq;

import java.util.ArrayList;

public class CountryPresenter extends BasePresenter<CountryView> {
    /**
     * Declared as DataLoader but cast to CountryRepository when saving, so it must remain a
     * CountryRepository.
     */
    public DataLoader countryRepo = new CountryRepository();
    public CountryData countryData;

    public void loadCountries() {
        Context context = getActivity();
        ResponseCallback callback = new ResponseCallback(getActivity(), CountryData.class) {
            @Override
            public void onResult(int errCode, Object response, String errMsg) {
                CountryData data = (CountryData) response;
                // An empty or missing list leaves the previous countryData and the screen as they
                // were.
                if (isViewAttached() && data != null && data.countries != null && data.countries.size() > 0) {
                    countryData = data;
                    countryData.baseTime = System.currentTimeMillis();
                    ((CountryRepository) countryRepo).saveCountries(getActivity(), countryData);
                    view.showCountries(countryData.countries);
                }
            }

            @Override
            public void onRetry() {
            }
        };
        NetworkProxy proxy = new NetworkProxy(context);
        CountryListReq req = new CountryListReq();
        req.appId = AppConfig.Holder.instance.appId;
        req.language = context.getResources().getString(R.string.xn_language);
        proxy.postAsync("/app/country/list", req, callback);
    }

    public ArrayList<CountryData.Country> getCountries() {
        return countryData == null ? null : countryData.countries;
    }

    /**
     * The cast holds only while the view's context is a CountrySelectActivity.
     */
    public final CountrySelectActivity getActivity() {
        return (CountrySelectActivity) view.getContext();
    }
}
