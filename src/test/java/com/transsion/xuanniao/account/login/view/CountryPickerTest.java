/*
 * Robolectric tests of the country picker. LoginActivity starts CountrySelectActivity for a
 * result, and the picker loads the country list from the local AccountServer and caches it in the
 * "AccountPrefs" preferences. The tests also cover search filtering, returning the chosen dial
 * code to the login page, CountryAdapter keeping one selected row, and how CountryData picks a
 * default dial code and an English name. Each test gets a fresh server from setUp, which tearDown
 * stops. Host.count on the server shows whether the list was fetched.
 */
package com.transsion.xuanniao.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData;

import accountserver.AccountServer;
import app.data.repo.CountryRepository;
import app.login.ui.CountryAdapter;
import app.net.HttpClientHolder;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {
    /**
     * Server path whose request count tells whether the picker fetched the list or used the cache.
     */
    private static final String LIST = "/app/country/list";
    private AccountServer server;
    /**
     * The same preference file the app reads and writes; the tests inspect the cached list under
     * "key_country_data" and the saved choice under "country_code".
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        prefs = Host.app().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only Germany has a display name that differs from its English name, which lets the tests
     * tell a display-name match from an English-name match.
     */
    private static CountryData.Country country(String code, String en, String shown) {
        CountryData.Country c = new CountryData.Country();
        c.code = code;
        c.country = en;
        c.displayName = shown;
        return c;
    }

    /**
     * Builds new objects on every call, so a selection flag set on one list never appears in the
     * next; the test at setCountries depends on this.
     */
    private static ArrayList<CountryData.Country> list() {
        ArrayList<CountryData.Country> list = new ArrayList<>();
        list.add(country("234", "Nigeria", "Nigeria"));
        list.add(country("49", "Germany", "Deutschland"));
        list.add(country("254", "Kenya", "Kenya"));
        list.add(country("1", "United States", "United States"));
        return list;
    }

    /**
     * Returns the code of the selected row, or null if none is selected; finding a second selected
     * row fails the test, so this also checks that at most one row is selected.
     */
    private static String selected(CountryAdapter adapter) {
        String code = null;
        for (CountryData.Country c : adapter.countries) {
            if (c.isSelected) {
                assertNull("more than one row selected", code);
                code = c.code;
            }
        }
        return code;
    }

    /**
     * Display names in adapter order, which reflects the current search filter.
     */
    private static ArrayList<String> shown(CountrySelectActivity picker) {
        ArrayList<String> names = new ArrayList<>();
        for (CountryData.Country c : picker.countryAdapter.countries) {
            names.add(c.displayName);
        }
        return names;
    }

    /**
     * The assertions run right after this call, so typing here must re-filter the adapter without
     * any idling.
     */
    private static void search(CountrySelectActivity picker, String text) {
        ((TextView) picker.getActionBar().getCustomView().findViewById(R.id.text_search)).setText(text);
    }

    @Test
    public void pickerFetchesCachesFiltersAndReturnsDialCodeToLoginPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The cc button is debounced by elapsed time since boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login.accountInput.ccText.performClick();
        // Starting the picker for a result is what lets the answer be handed back to the login
        // page further down.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CountrySelectActivity.class.getName(), request.intent.getComponent().getClassName());

        // Built from the request intent, so the picker sees whatever extras the login page sent.
        CountrySelectActivity picker = Robolectric.buildActivity(CountrySelectActivity.class, request.intent)
                .setup().get();
        // The list loads in the background, so poll until the adapter exists before counting
        // requests.
        Host.waitUntil(() -> picker.countryAdapter != null);
        assertEquals(1, Host.count(server, LIST));
        ListView listView = picker.findViewById(R.id.listView);
        // The server supplies 11 countries, unlike the four in the local list().
        assertEquals(11, listView.getAdapter().getCount());
        // The cache is the Gson JSON of CountryData; a positive baseTime and validity are what the
        // freshness check in the last test relies on.
        CountryData cached = new com.google.gson.Gson().fromJson(prefs.getString("key_country_data", null),
                CountryData.class);
        assertEquals(11, cached.countries.size());
        assertTrue(cached.baseTime > 0 && cached.validity > 0);

        // "IND" matches "India" and "Indonesia", so matching ignores case. "234" matches only by
        // dial code, so search covers codes as well as names.
        search(picker, "IND");
        assertEquals("[India, Indonesia]", shown(picker).toString());
        search(picker, "234");
        assertEquals("[Nigeria]", shown(picker).toString());
        View row = listView.getAdapter().getView(0, null, listView);
        listView.performItemClick(row, 0, 0);

        // Clicking a row sets RESULT_OK with the dial code and the English name, then finishes the
        // picker.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("234", result.getStringExtra("key_cc"));
        assertEquals("Nigeria", result.getStringExtra("key_name_en"));
        assertTrue(picker.isFinishing());

        // Once the result arrives, the login page shows "+234" and stores the code under
        // "country_code", the first source that getCountryCode checks.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertTrue(login.accountInput.getCc(), login.accountInput.getCc().contains("+234"));
        assertEquals("234", prefs.getString("country_code", null));
    }

    @Test
    public void adapterSelectsExactlyOneKeepsItAcrossListsAndHidesCode() {
        CountryAdapter adapter = new CountryAdapter(Host.app(), list());
        // A name wins over a code when both are given: "254" with "Deutschland" selects 49. Null
        // for both leaves the previous selection in place.
        adapter.selectCountry("254", null);
        assertEquals("254", selected(adapter));
        adapter.selectCountry("254", "Deutschland");
        assertEquals("name wins over code", "49", selected(adapter));
        adapter.selectCountry(null, "Nigeria");
        assertEquals("234", selected(adapter));
        adapter.selectCountry(null, null);
        assertEquals("234", selected(adapter));

        // "Germany" is the English name, so the name lookup also matches English names. The
        // selection then survives setCountries with new, unflagged objects.
        adapter.selectCountry(null, "Germany");
        adapter.setCountries(list());
        assertEquals("selection kept on a new list", "49", selected(adapter));

        // Row 0 is Nigeria. hideCode makes the code view INVISIBLE, so it keeps its space in the
        // row.
        TextView code = adapter.getView(0, null, null).findViewById(R.id.code);
        assertTrue(code.getText().toString().contains("+234"));
        adapter.hideCode = true;
        code = adapter.getView(0, null, null).findViewById(R.id.code);
        assertEquals(View.INVISIBLE, code.getVisibility());
    }

    @Test
    public void countryCodeFromSavedChoiceThenSimNetworkLocaleAndEnglishName() {
        Context app = Host.app();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // commit() writes synchronously, so getCountryCode reads the new value at once.
        prefs.edit().putString("country_code", "254").commit();
        shadowOf(tm).setSimCountryIso("ng");
        // The order of sources is: the saved code if it is in the list, then SIM ISO, then network
        // ISO, then locale. Here "254" is in the list and beats SIM "ng".
        assertEquals("saved code in the list wins", "254", CountryData.getCountryCode(app, list()));

        // "999" is not in the list, so the lookup falls through to the SIM country, and "ng" maps
        // to Nigeria's 234.
        prefs.edit().putString("country_code", "999").commit();
        assertEquals("SIM country", "234", CountryData.getCountryCode(app, list()));
        shadowOf(tm).setSimCountryIso("");
        shadowOf(tm).setNetworkCountryIso("de");
        assertEquals("network country", "49", CountryData.getCountryCode(app, list()));
        shadowOf(tm).setNetworkCountryIso("");
        // With SIM and network ISO both empty, Robolectric's default en-US locale gives the US
        // code "1".
        assertEquals("locale country (en-US)", "1", CountryData.getCountryCode(app, list()));

        // getEnName maps a display name to its English name and returns an unknown name unchanged.
        assertEquals("Germany", CountryData.getEnName(app, "Deutschland", list()));
        assertEquals("Kenya", CountryData.getEnName(app, "Kenya", list()));
        assertEquals("Atlantis", CountryData.getEnName(app, "Atlantis", list()));
    }

    @Test
    public void staleCacheIsRefreshedFreshOneIsNot() {
        CountryData data = new CountryData();
        data.countries = list();
        // 24 h in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        data.validity = 24 * 3600 * 1000L;
        data.baseTime = System.currentTimeMillis();
        new CountryRepository().saveCountries(Host.app(), data);

        // A cache written just now is still within its validity, so the picker shows the four
        // cached rows without a request.
        CountrySelectActivity fresh = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        Host.waitUntil(() -> fresh.countryAdapter != null);
        assertEquals(4, fresh.countryAdapter.getCount());
        // Searching matches the English name too.
        search(fresh, "germ");
        assertEquals("[Deutschland]", shown(fresh).toString());
        // No call is running on the HTTP client's dispatcher and none reached the server, so the
        // fresh cache was not refreshed in the background either.
        assertEquals(0, HttpClientHolder.getClient(Host.app()).dispatcher().runningCallsCount());
        assertEquals(0, Host.count(server, LIST));

        // baseTime is set two validity periods (48 h) back, which makes the cache stale.
        data.baseTime = System.currentTimeMillis() - 2 * data.validity;
        new CountryRepository().saveCountries(Host.app(), data);
        CountrySelectActivity stale = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        // The stale cache is replaced by the server's 11 rows, and the saved cache no longer
        // contains the local "Deutschland" entry.
        Host.waitUntil(() -> stale.countryAdapter != null && stale.countryAdapter.getCount() == 11);
        assertEquals(1, Host.count(server, LIST));
        assertFalse(prefs.getString("key_country_data", "").contains("Deutschland"));
    }
}
