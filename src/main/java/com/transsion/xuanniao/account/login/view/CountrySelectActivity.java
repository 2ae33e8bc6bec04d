/*
 * Lets the user pick a country from a list that can be searched. onCreate links a CountryPresenter
 * to this view and asks its repository to load CountryData. Results come back through
 * showCountries, which builds the list adapter on the first call and afterwards only replaces its
 * data. On each text change, the search box in the action bar filters the presenter's full list
 * and pushes the result into the same adapter. onDestroy clears the presenter's view reference.
 */
package com.transsion.xuanniao.account.login.view;

import app.login.ui.CountryAdapter;
import app.login.ui.CountryItemClickListener;
import app.login.ui.CountrySelectListener;
import app.data.DataLoader;
import app.data.repo.CountryRepository;

import app.login.presenter.CountryLoader;
import app.login.presenter.CountryPresenter;
import app.login.presenter.CountryView;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

/**
 * Country selection activity.
 */
public class CountrySelectActivity extends BaseActivity implements CountryView {
    /**
     * Null until the first showCountries call. Until then, the search watcher skips filtering.
     */
    public CountryAdapter countryAdapter;
    /**
     * Its getCountries list is the full, unfiltered source that every search filters again from
     * scratch.
     */
    public CountryPresenter presenter;

    /**
     * Set up the presenter, load the countries and init the search bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_country_select);
        CountryPresenter countryPresenter = new CountryPresenter();
        presenter = countryPresenter;
        // The presenter gets this view first. Then loading starts through its repository, which is
        // cast to CountryRepository, with a CountryLoader that parses into CountryData.
        countryPresenter.view = this;
        DataLoader loader = countryPresenter.countryRepo;
        CountrySelectActivity activity = countryPresenter.getActivity();
        CountryLoader callback = new CountryLoader(countryPresenter, countryPresenter.getActivity(), CountryData.class);
        ((CountryRepository) loader).load(activity, callback);
        // The search bar is ready before data arrives, but typing then changes only the clear
        // button, because the adapter is still null.
        initSearchBar();
    }

    /**
     * Finish when the home button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Show the countries in the list, or update the existing adapter.
     */
    @Override
    public void showCountries(ArrayList<CountryData.Country> countries) {
        // Builds the adapter only on the first call; later calls replace its list and keep the
        // listeners and scroll setup.
        if (countryAdapter == null) {
            ListView listView = findViewById(R.id.listView);
            countryAdapter = new CountryAdapter(this, countries);
            // The "notShowCode" extra hides codes in the list and also switches the search hint in
            // initSearchBar.
            countryAdapter.hideCode = getIntent().getBooleanExtra("notShowCode", false);
            countryAdapter.selectCountry(getIntent().getStringExtra("countryCode"), getIntent().getStringExtra("countryName"));
            listView.setAdapter(countryAdapter);
            ///find the setSelected point.
            int selectIndex = 0;
            for (int i = 0; i < countryAdapter.countries.size(); i++) {
                if (countryAdapter.countries.get(i).isSelected) {
                    selectIndex = i;
                    break;
                }
            }
            listView.setSelection(selectIndex);
            listView.setOnItemClickListener(new CountryItemClickListener(this));
            countryAdapter.listener = new CountrySelectListener(this);
            // Bounce effect when over-scrolling.
            OverScrollDecorHelper.setUpOverScroll(listView);
        } else {
            countryAdapter.setCountries(countries);
        }
    }

    /**
     * Detach the view from the presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.view = null;
        }
    }

    /**
     * To init search AutoCompleteTextView and regist onclick event.
     */
    public final void initSearchBar() {
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                , ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setCustomView(R.layout.os_actionbar_title_search_layout);
        AutoCompleteTextView searchText = getActionBar().getCustomView().findViewById(R.id.text_search);
        final ImageView clearButton = getActionBar().getCustomView().findViewById(R.id.img_delete_all);
        if (getIntent().getBooleanExtra("notShowCode", false)) {
            searchText.setHint(getString(R.string.xn_country_region_hint));
        } else {
            searchText.setHint(getString(R.string.xn_country_hint));
        }
        searchText.setEllipsize(TextUtils.TruncateAt.END);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only when the text has non-whitespace content, so typing
                // "  " keeps it hidden.
                if (count >= 0 && s.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                if (countryAdapter != null) {
                    String searchKeyword = s.toString();
                    ArrayList<CountryData.Country> filterList = null;
                    // With no loaded list, null goes to the adapter. An empty keyword restores the
                    // full list; this check does not trim, so spaces still filter. Otherwise an
                    // entry matches when its displayName, country or code contains the keyword,
                    // ignoring case; "AN" keeps every entry with "an" in any of the three.
                    if (presenter.getCountries() == null) {
                        filterList = null;
                    } else if (TextUtils.isEmpty(searchKeyword)) {
                        filterList = presenter.getCountries();
                    } else {
                        filterList = new ArrayList<>();
                        for (CountryData.Country country : presenter.getCountries()) {
                            if (country.displayName.toLowerCase().contains(searchKeyword.toLowerCase())
                                    || country.country.toLowerCase().contains(searchKeyword.toLowerCase())
                                    || country.code.toLowerCase().contains(searchKeyword.toLowerCase())) {
                                filterList.add(country);
                            }
                        }
                    }
                    countryAdapter.setCountries(filterList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing the text runs onTextChanged with an empty string, which hides the button and
        // restores the full list.
        clearButton.setOnClickListener(v -> searchText.setText(""));
    }
}
