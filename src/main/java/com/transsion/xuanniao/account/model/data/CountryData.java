package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import app.prefs.PreferenceProvider;

/**
 * The country list (dial codes) with the time it was fetched and how long it stays valid.
 */
public class CountryData implements Serializable {

    public ArrayList<Country> countries;

    //获取时间
    public long baseTime;

    //有效期（毫秒）
    public long validity;

    public static class Country implements Serializable {

        //国际区号，不含 "+"，如 "234"
        public String code;

        //英文名
        public String country;

        //显示名
        public String displayName;

        public boolean isSelected;

    }

    /**
     * The country code saved under "country_code" when the list holds it; otherwise the code of
     * the country of the SIM, then of the network, then of the locale, found by its English name.
     * "" when none matches.
     */
    public static String getCountryCode(Context context, ArrayList<Country> countries) {
        if (context == null || countries == null) {
            return "";
        }
        String saved = PreferenceProvider.get(context).preferences.getString("country_code", "");
        if (!TextUtils.isEmpty(saved)) {
            for (Country c : countries) {
                if (c != null && saved.equals(c.code)) {
                    return saved;
                }
            }
        }
        String simIso = null;
        String networkIso = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                simIso = tm.getSimCountryIso();
                networkIso = tm.getNetworkCountryIso();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Locale locale = context.getResources().getConfiguration().locale;
        String localeIso = locale != null ? locale.getCountry() : Locale.getDefault().getCountry();
        for (String iso : new String[]{simIso, networkIso, localeIso}) {
            if (TextUtils.isEmpty(iso)) {
                continue;
            }
            // For example "ng" gives "Nigeria".
            String enName = new Locale("", iso.toUpperCase(Locale.ROOT)).getDisplayCountry(Locale.ENGLISH);
            for (Country c : countries) {
                if (c != null && enName.equalsIgnoreCase(c.country)) {
                    return c.code;
                }
            }
        }
        return "";
    }

    /**
     * The English name of the entry whose display name or English name equals name; name itself
     * when none does.
     */
    public static String getEnName(Context context, String name, ArrayList<Country> countries) {
        if (TextUtils.isEmpty(name) || countries == null) {
            return name;
        }
        for (Country c : countries) {
            if (c != null && (name.equals(c.displayName) || name.equals(c.country))) {
                return c.country;
            }
        }
        return name;
    }
}
