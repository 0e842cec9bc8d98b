/*
 * Sends a login-by-verification-code request to the account service. It stamps the request with
 * the app client id, checks connectivity, then posts the request as JSON through the shared HTTP
 * client, and the callback handles the asynchronous response. If building or queueing the call
 * throws, the callback gets a failure carrying a network-unavailable message. Without a network,
 * no request is made and the callback is never invoked; only the UI is updated.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.identity.AppIdentity;
import app.login.NetworkDialogHelper;
import app.net.AccountUrl;
import app.net.ApiCallback;
import app.net.HttpClientHolder;
import app.net.UrlBuilder;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;

import okhttp3.Request;
import okhttp3.RequestBody;

public class LoginByCodeApi {
    public <T> void loginByCode(Context context, LoginByCodeReq loginByCodeReq, ApiCallback<T> apiCallback) throws Exception {
        // The client id is written into the caller's request object, so the same object changes
        // after the call.
        loginByCodeReq.setClientId(AppIdentity.Holder.instance.clientId);
        String path = "/sdk/login/login-by-verificationcode";
        NetworkDialogHelper networkDialogHelper = NetworkDialogHelper.NetworkHelperInstanceHolder.instance;
        if (networkDialogHelper.isNetworkAvailable(context)) {
            String requestBodyUrl = AccountUrl.getAccountUrl(path);
            try {
                Request.Builder builder = new Request.Builder()
                        .url(requestBodyUrl);
                builder.post(RequestBody.create(UrlBuilder.JSON_MEDIA_TYPE, new Gson().toJson(loginByCodeReq)));
                // enqueue returns at once; the callback gets the response later on the HTTP
                // client's thread.
                HttpClientHolder.getClient(context).newCall(builder.build()).enqueue(apiCallback);
            } catch (Exception exception) {
                BaseData data = new BaseData();
                // Code 1 together with the localized message marks a local failure, which is
                // distinct from a server reply.
                data.code = 1;
                data.message = context.getString(R.string.xn_net_unavailable);
                apiCallback.postFailure(data);
                Log.e("NetWorkProxy", Log.getStackTraceString(exception));
            }
        } else {
            // A loading dialog shown by a BaseActivity caller is closed here, since no callback
            // will arrive to close it.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).dismissLoadingDialog();
            }
            if (context instanceof Activity) {
                // The dialog needs an Activity context, so non-Activity callers get no feedback.
                networkDialogHelper.showNoNetworkDialog(context);
            }
        }
    }
}
