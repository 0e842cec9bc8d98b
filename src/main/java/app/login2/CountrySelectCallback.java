/*
 * Handles country data for the country picker. While the view is attached, a null result triggers
 * a network fetch; otherwise the countries are shown at once and fetched again from the network
 * when the data has expired.
 */
package app.login2;

import android.content.Context;

import app.net.ApiCallback;
import com.transsion.xuanniao.account.model.data.CountryData;

public class CountrySelectCallback extends ApiCallback {
    public final CountrySelectPresenter presenter;
    public CountrySelectCallback(CountrySelectPresenter presenter, Context context, Class dataClass) {
        super(context, dataClass);
        this.presenter = presenter;
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onResult(int code, Object data, String tag) {
        CountryData countryData = (CountryData) data;
        if (presenter.isViewAttached()) {
            presenter.countryData = countryData;
            if (countryData == null) {
                presenter.fetchCountryList();
            } else {
                presenter.view.showCountries(presenter.countryData.countries);
                // 数据失效主动拉取一次
                if (Math.abs(System.currentTimeMillis() - presenter.countryData.baseTime) > presenter.countryData.validity) {
                    presenter.fetchCountryList();
                }
            }
        }
    }
}
