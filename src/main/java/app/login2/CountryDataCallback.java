/*
 * Receives the country list for the login presenter. While the view is attached it stores the
 * result on the presenter, even when it is null, but it notifies the view through
 * onCountriesUpdated only for a non-null result.
 */
package app.login2;

import android.content.Context;

import app.net.ApiCallback;
import com.transsion.xuanniao.account.model.data.CountryData;

public class CountryDataCallback extends ApiCallback {
    public final LoginPresenter presenter;

    public CountryDataCallback(LoginPresenter presenter, Context context, Class dataClass) {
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
            if (countryData != null) {
                presenter.view.onCountriesUpdated();
            }
        }
    }
}
