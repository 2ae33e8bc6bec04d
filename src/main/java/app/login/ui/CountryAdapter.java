/*
 * List adapter for the country picker that renders each country's name, dialling code and radio
 * button. Selection is tracked through each country's isSelected flag. Radio taps and onItemChosen
 * update the flags, redraw and notify the pick listener. setCountries replaces the data while
 * carrying the previous selection over by English name.
 */
package app.login.ui;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<CountryData.Country> countries;
    public BidiFormatter bidiFormatter;
    public boolean hideCode = false;

    public CountryAdapter(Context context, ArrayList<CountryData.Country> countries) {
        this.context = context;
        this.countries = countries;
        this.bidiFormatter = BidiFormatter.getInstance();

    }

    /**
     * The old selection is found by English name before the list is swapped, then reapplied. For
     * example, if Kenya was selected and the new list contains Kenya, it stays selected.
     */
    public void setCountries(ArrayList<CountryData.Country> countries) {
        String selectedCountry = null;
        if (this.countries != null) {
            for (int i = 0; i < this.countries.size(); i++) {
                if (this.countries.get(i).isSelected) {
                    selectedCountry = this.countries.get(i).country;
                    break;
                }
            }
        }
        // Copied into a new list, so later additions or removals in the caller's list do not reach
        // the adapter.
        this.countries = new ArrayList<>();
        this.countries.addAll(countries);
        // With no earlier selection both arguments are empty, and selectCountry returns without
        // touching any flag.
        selectCountry(null, selectedCountry);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries != null ? countries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return countries != null ? countries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_country, null, false);
            CountryRowHolder holder = new CountryRowHolder();
            holder.nameView = convertView.findViewById(R.id.name);
            holder.codeView = convertView.findViewById(R.id.code);
            holder.radioView = convertView.findViewById(R.id.radio);
            convertView.setTag(holder);
        }

        CountryRowHolder holder = (CountryRowHolder) convertView.getTag();
        CountryData.Country country = countries.get(position);
        holder.nameView.setText(country.displayName);
        if (hideCode) {
            holder.codeView.setVisibility(View.INVISIBLE);
        } else {
            // Wrapping as left-to-right keeps the plus sign before the digits in right-to-left
            // locales, as in +254.
            holder.codeView.setText(bidiFormatter.unicodeWrap("+" + country.code, TextDirectionHeuristics.LTR));
            holder.codeView.setVisibility(View.VISIBLE);
        }
        holder.radioView.setChecked(country.isSelected);
        holder.radioView.setTag(position);
        // The click listener is reset on every bind, so a recycled radio button acts for its
        // current position.
        holder.radioView.setOnClickListener(v -> onItemChosen(position));
        return convertView;
    }

    /**
     * An already-selected row skips the redraw but still notifies the listener, so picking the
     * current country reports it too.
     */
    public void onItemChosen(int position) {
        if (!countries.get(position).isSelected) {
            for (int i = 0; i < countries.size(); i++) {
                countries.get(i).isSelected = position == i;
            }
            notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onCountryPick(getItem(position));
        }
    }

    public void selectCountry(String code, String name) {
        // The code is matched only when name is empty; a non-empty name takes priority.
        if (TextUtils.isEmpty(code) && TextUtils.isEmpty(name)) return;
        if (TextUtils.isEmpty(name)) {
            for (int i = 0; i < countries.size(); i++) {
                countries.get(i).isSelected = code.equals(countries.get(i).code);
            }
        } else {
            // The name is first passed through CountryData.getEnName, falling back to the name
            // itself when that returns empty. The result is then compared with each country's
            // country field, and no match clears every flag.
            String enName = CountryData.getEnName(context, name, countries);
            if (TextUtils.isEmpty(enName)) {
                enName = name;
            }
            for (int i = 0; i < countries.size(); i++) {
                countries.get(i).isSelected = enName.equals(countries.get(i).country);
            }
        }
    }

    public class CountryRowHolder {
        public TextView nameView;
        public TextView codeView;
        public RadioButton radioView;
    }

    public interface CountryPickListener {
        void onCountryPick(Object object);
    }

    public CountryPickListener listener;
}
