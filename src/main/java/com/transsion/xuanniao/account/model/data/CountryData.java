package com.transsion.xuanniao.account.model.data;

import android.content.Context;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

/**
 * Calling codes of one language; baseTime is when they were fetched and validity how long they
 * stay fresh, in milliseconds.
 */
public class CountryData {
    public ArrayList<Country> countries;
    public long baseTime;
    public long validity;

    public static class Country {
        /** Name shown in the list, in the list's language. */
        public String name;
        public String enName;
        /** Calling code without "+". */
        public String cc;
        public String language;
        public boolean isSelected;
    }

    /**
     * The built-in list from xn_country_list ("code|English name" items); its baseTime of 0 makes
     * it stale, so the country screen fetches the server's list.
     */
    public static CountryData makeCountryData(Context context) {
        CountryData data = new CountryData();
        data.countries = new ArrayList<>();
        String language = context.getResources().getString(R.string.xn_language);
        for (String item : context.getResources().getStringArray(R.array.xn_country_list)) {
            // split takes a regex, so "|" is escaped; an item without it throws at parts[1].
            String[] parts = item.split("\\|");
            Country country = new Country();
            // E.g. "44|United Kingdom" gives cc "44" with name and enName "United Kingdom".
            country.cc = parts[0];
            country.name = parts[1];
            country.enName = parts[1];
            country.language = language;
            data.countries.add(country);
        }
        return data;
    }

    /**
     * The English name of the country shown as name; the name itself when none matches.
     */
    public static String getEnName(Context context, String name, ArrayList<Country> countries) {
        // A null list, or no match, returns name unchanged; the first match wins.
        if (countries != null) {
            for (Country country : countries) {
                if (country.name != null && country.name.equals(name)) {
                    return country.enName;
                }
            }
        }
        return name;
    }
}
