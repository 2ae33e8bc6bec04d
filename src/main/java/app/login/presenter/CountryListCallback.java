/*
 * Receives the country list for the login screen. While the view is attached it stores the result
 * on the presenter, even a null one, and asks the view to report the login screen as shown only
 * when data arrived; a retry does nothing.
 */
package app.login.presenter;

import android.content.Context;

import app.net.ResponseCallback;
import com.transsion.xuanniao.account.model.data.CountryData;

public class CountryListCallback extends ResponseCallback {
    public final LoginPresenter presenter;

    public CountryListCallback(LoginPresenter presenter, Context context, Class voClass) {
        super(context, voClass);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int errCode, Object response, String errMsg) {
        CountryData resData = (CountryData) response;
        if (presenter.isViewAttached()) {
            presenter.countryData = resData;
            if (presenter.countryData != null) {
                presenter.view.reportLoginShow();
            }
        }
    }

    @Override
    public void onRetry() {

    }
}
