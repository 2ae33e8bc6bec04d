/*
 * View contract for the country picker; the presenter hands it each country list to display.
 */
package app.login.presenter;

import app.context.ContextProvider;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

public interface CountryView extends ContextProvider {
    void showCountries(ArrayList<CountryData.Country> countries);
}
