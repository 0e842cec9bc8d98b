/*
 * A screen that lists calling codes and returns the one the user picks. onCreate attaches a
 * CountrySelectPresenter, then asks the presenter's country source to load the list with a
 * CountrySelectCallback, and shows a loading dialog. showCountries then fills the adapter and
 * ticks the country whose code came in the "countryCode" extra. When a row is tapped,
 * CountryItemClickListener reaches the adapter's selectItem, which sets the result extras and
 * closes the screen. onDestroy detaches the view from the presenter.
 */
package com.transsion.xuanniao.account.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

import app.login.handlers.CountryItemClickListener;
import app.login2.CountrySelectCallback;
import app.login2.CountrySelectPresenter;
import app.login2.CountrySelectView;

/**
 * Lists the calling codes and returns the tapped one as "key_cc" and "key_name".
 */
public class CountrySelectActivity extends BaseActivity implements CountrySelectView {

    /**
     * Its view is set in onCreate and cleared in onDestroy.
     */
    public CountrySelectPresenter presenter;
    public CountryAdapter adapter;
    /**
     * The code passed in by the caller, used only to mark the current country in the list.
     */
    public String countryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_country_select);
        getActionBar().setTitle(getString(R.string.xn_select_country));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // May be null, and then no country is marked.
        countryCode = getIntent().getStringExtra("countryCode");

        presenter = new CountrySelectPresenter();
        presenter.view = this;
        adapter = new CountryAdapter();
        ListView listView = findViewById(R.id.countryList);
        listView.setAdapter(adapter);
        // Taps are handled by CountryItemClickListener, which is given this activity.
        listView.setOnItemClickListener(new CountryItemClickListener(this));

        // This stays up until showCountries dismisses it.
        showLoadingDialog(getString(R.string.xn_loading));
        // The list comes back through CountrySelectCallback, which is built with the presenter,
        // this screen and CountryData.class.
        presenter.countrySource.loadCountryDataAsync(this, new CountrySelectCallback(presenter, this, CountryData.class));
    }

    @Override
    public void showCountries(ArrayList<CountryData.Country> countries) {
        dismissLoadingDialog();
        for (CountryData.Country country : countries) {
            // A country with a null cc is never marked; e.g. with the extra "44", only the entry
            // with cc "44" is ticked.
            country.isSelected = country.cc != null && country.cc.equals(countryCode);
        }
        // The adapter takes the given list itself, so later selections change these same objects.
        adapter.countries = countries;
        adapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without a result; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the view after super.onDestroy.
        presenter.view = null;
    }

    /**
     * An adapter over the list from showCountries, which starts empty until the list loads.
     */
    public class CountryAdapter extends BaseAdapter {
        public ArrayList<CountryData.Country> countries = new ArrayList<>();

        /**
         * Marks the country at position, returns it to the caller and closes the screen.
         */
        public CountryData.Country selectItem(int position) {
            // The position must lie within the list, or get throws.
            CountryData.Country selected = countries.get(position);
            for (CountryData.Country country : countries) {
                // Compares by identity, so only the tapped entry stays marked even if two entries
                // share a code.
                country.isSelected = country == selected;
            }
            Intent data = new Intent();
            data.putExtra("key_cc", selected.cc);
            data.putExtra("key_name", selected.name);
            // The caller reads "key_cc" (no plus sign) and "key_name" with RESULT_OK; this screen
            // closes right after.
            setResult(Activity.RESULT_OK, data);
            finish();
            return selected;
        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change if the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one and otherwise inflates xn_item_country.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.xn_item_country, parent, false);
            CountryData.Country country = countries.get(position);
            ((TextView) row.findViewById(R.id.countryName)).setText(country.name);
            ((TextView) row.findViewById(R.id.countryCode)).setText("+" + country.cc);
            // Set on every bind, so a recycled row does not keep the tick of its previous country.
            row.findViewById(R.id.countrySelected).setVisibility(country.isSelected ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
