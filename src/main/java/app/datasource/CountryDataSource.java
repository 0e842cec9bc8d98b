package app.datasource;

import android.content.Context;

import app.net.ApiCallback;
import com.transsion.xuanniao.account.model.data.CountryData;

/**
 * Where the country list is kept between fetches.
 */
public interface CountryDataSource {
    /**
     * Answers through the callback instead of returning, so the result may arrive later.
     */
    void loadCountryDataAsync(Context context, ApiCallback<CountryData> callback);

    void saveCountryDataAsync(Context context, CountryData data);
}
