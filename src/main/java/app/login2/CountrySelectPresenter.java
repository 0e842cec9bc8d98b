/*
 * Drives the country picker screen. fetchCountryList posts a JSON request with the client id and
 * the UI language to the country list endpoint through the shared HTTP client. Its callback keeps
 * only non-empty results, timestamps them, saves them through the CountryDataSource and shows
 * them. getCountries exposes the current list, and getActivity requires the view's context to be a
 * CountrySelectActivity.
 */
package app.login2;

import android.util.Log;

import app.account.CountryDataRepository;
import app.datasource.CountryDataSource;
import app.identity.AppIdentity;
import app.login.NetworkDialogHelper;
import app.net.ApiCallback;
import app.net.HttpClientHolder;
import app.net.AccountUrl;
import app.net.UrlBuilder;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.CountryListReq;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.RequestBody;

public class CountrySelectPresenter extends BasePresenter<CountrySelectView> {
    /**
     * Repository that persists fetched country data; it is created in the constructor.
     */
    public CountryDataSource countrySource;
    /**
     * Latest country data, set by this presenter's fetch callback or by CountrySelectCallback; it
     * stays null until one of them delivers.
     */
    public CountryData countryData;

    public CountrySelectPresenter() {
        countrySource = new CountryDataRepository();
    }

    public void fetchCountryList() {
        CountrySelectActivity activity = getActivity();
        ApiCallback callback = new ApiCallback(getActivity(), CountryData.class) {
            @Override
            public void onFinished() {
            }

            @Override
            public void onResult(int code, Object data, String tag) {
                CountryData countryData = (CountryData) data;
                // A null, missing or empty list leaves the current data and the screen unchanged.
                if (CountrySelectPresenter.this.isViewAttached() && countryData != null && countryData.countries != null && countryData.countries.size() > 0) {
                    CountrySelectPresenter.this.countryData = countryData;
                    // baseTime is set to the local receive time so that CountrySelectCallback can
                    // later judge the data's age against validity.
                    CountrySelectPresenter.this.countryData.baseTime = System.currentTimeMillis();
                    // 保存
                    countrySource.saveCountryDataAsync(CountrySelectPresenter.this.getActivity(), CountrySelectPresenter.this.countryData);
                    // 展示
                    CountrySelectPresenter.this.view.showCountries(CountrySelectPresenter.this.countryData.countries);
                }
            }
        };
        CountryListReq req = new CountryListReq();
        req.appId = AppIdentity.Holder.instance.clientId;
        // The language comes from the xn_language string resource, so it follows the locale the
        // resources resolve to.
        req.language = activity.getResources().getString(R.string.xn_language);
        NetworkDialogHelper networkHelper = NetworkDialogHelper.NetworkHelperInstanceHolder.instance;
        // Without a network the request is never sent and the callback is not called; instead the
        // loading dialog is dismissed and the no-network dialog is shown.
        if (networkHelper.isNetworkAvailable(activity)) {
            String url = AccountUrl.getAccountUrl("/app/country/list");
            try {
                Request.Builder builder = new Request.Builder().url(url);
                String body = new Gson().toJson(req);
                builder.post(RequestBody.create(UrlBuilder.JSON_MEDIA_TYPE, body));
                HttpClientHolder.getClient(activity).newCall(builder.build()).enqueue(callback);
            } catch (Exception e) {
                // Report the failure through the callback as a network error
                BaseData errorData = new BaseData();
                errorData.code = 1;
                errorData.message = activity.getString(R.string.xn_net_unavailable);
                callback.postFailure(errorData);
                Log.e("NetWorkProxy", Log.getStackTraceString(e));
            }
        } else {
            activity.dismissLoadingDialog();
            networkHelper.showNoNetworkDialog(activity);
        }
    }

    public ArrayList<CountryData.Country> getCountries() {
        if (countryData == null) {
            // Returns null, not an empty list, until country data exists.
            return null;
        }
        return countryData.countries;
    }

    public final CountrySelectActivity getActivity() {
        // The cast throws ClassCastException if the view's context is not a CountrySelectActivity.
        return (CountrySelectActivity) view.getContext();
    }
}
