/*
 * Base OkHttp callback for account API calls. It parses replies with Gson and recovers from some
 * server errors by requesting a key, storing a clock offset or refreshing tokens, then posts
 * outcomes to the main thread. onResponse sorts each reply by HTTP status. Successful bodies on a
 * listed path go through signature checking when the account instance's available flag is set;
 * other successes are parsed into responseType and passed to onResult. The recovery helpers send a
 * synchronous POST through executePost on the thread running onResponse and, when done, post
 * onFinished. Every post first checks isAlive, so nothing is delivered to a finishing
 * BaseActivity.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.data.ErrorExtend;
import com.transsion.xuanniao.account.model.data.LoginRes;

import seltalio.account.SeltaLioAccount;
import app.login.NetworkDialogHelper;
import prefs.AccountPrefs;
import prefs.PrefsEditor;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Subclasses supply onResult and onFinished. The retry counters are instance fields, so reusing
 * one callback across calls carries its counts over.
 */
public abstract class ApiCallback<T> implements Callback {
    private static final String TAG = "com.example.id.log";

    public Class<T> responseType;
    public String tag;
    public Context context;

    /**
     * Attempts made by refreshToken, applyKey and the 400302 handling for this callback. The first
     * two stop at three, and only timeDiffCount is ever reset, in the 400302 branch.
     */
    public int refreshCount = 0;
    public int applyKeyCount = 0;
    public int timeDiffCount = 0;

    /**
     * Path fragments whose replies take the signature-check route. Matching is a substring test
     * against the full request URL, so host and query do not affect it.
     */
    public static ArrayList<String> encryptedPaths = new ArrayList<>();

    static {
        encryptedPaths.add("/sdk/login/login-by-password-with-captcha-crypt");
        encryptedPaths.add("/sdk/account/get-profile-crypt");
        encryptedPaths.add("/sdk/account/update-profile-crypt");
        encryptedPaths.add("/sdk/account/bind-phone-email-crypt");
        encryptedPaths.add("/app/address/list-crypt");
        encryptedPaths.add("/app/address/new-crypt");
        encryptedPaths.add("/app/address/update-crypt");
        encryptedPaths.add("/sdk/login/login-by-third-crypt");

        encryptedPaths.add("/sdk/password/new-crypt");
        encryptedPaths.add("/sdk/password/reset-crypt");
        encryptedPaths.add("/sdk/password/change-crypt");
        encryptedPaths.add("/sdk/password/verify-crypt");
        encryptedPaths.add("/sdk/verification/verify-code-crypt");
        encryptedPaths.add("/client/token-crypt");
    }

    /**
     * tag is passed back unchanged to onResult and showError.
     */
    public ApiCallback(Context context, String tag, Class<T> clazz) {
        this.tag = tag;
        this.responseType = clazz;
        this.context = context;
    }

    /**
     * Without a tag, tag stays null and is passed as null to both callbacks.
     */
    public ApiCallback(Context context, Class<T> clazz) {
        this.responseType = clazz;
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport failures never reach onResult. Both branches report code 1 and differ only in
        // message: the timeout text for SocketTimeoutException and the no-network text for
        // anything else.
        Log.d(TAG, call.request().url() + "onFailure IOException response ----->" + e);
        e.printStackTrace();
        BaseData data = new BaseData();
        if(e instanceof SocketTimeoutException){
            data.code = 1;
            data.message = context.getString(R.string.xn_request_timeout);
            postFailure(data);
        }else{
            data.code = 1;
            data.message = context.getString(R.string.xn_net_unavailable);
            postFailure(data);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Everything below runs inside one try. Any exception, such as a Gson parse failure, ends
        // in postFailure with the HTTP status as code and the generic network message.
        try {
            Log.d(TAG, "onResponse code ----->" + response.code());
            if (response.isSuccessful()) {
                String data = response.body().string();
                T result = null;
                // An empty or null body on a 2xx reply is a failure with null data, which
                // showError handles by only dismissing the dialog, with no toast.
                if (data != null && !"".equals(data)) {
                    Log.d(TAG, call.request().url() + " response -----> success");
                    Gson gson = new Gson();
                    // The signed route is taken only when the available flag is set and the URL
                    // matches an entry in encryptedPaths. Otherwise the body is parsed straight
                    // into responseType.
                    boolean isSign = SeltaLioAccount.SeltaLioInstanceHolder.instance.available;
                    boolean isContains = false;
                    String url = call.request().url().toString();
                    for (int i = 0; i < encryptedPaths.size(); i++) {
                        String path = encryptedPaths.get(i);
                        if (url.contains(path)) {
                            isContains = true;
                            break;
                        }
                    }

                    if (isSign && isContains) {
                        EncryptRes res = gson.fromJson(data, EncryptRes.class);
                        boolean checkSuccess = res.checkSign();
                        if(checkSuccess){
                            res.dataJson(null);
                            Log.d(TAG, " response -----> checkSign success");
                            throw null;
                        }else{
                            // When the signature check fails, the body is still read as BaseData
                            // to keep its server code, but the message is replaced with the
                            // generic network text.
                            BaseData baseData = gson.fromJson(data, BaseData.class);
                            baseData.message = context.getString(R.string.xn_net_unavailable);
                            postFailure(baseData);
                        }
                    } else {
                        Log.d(TAG, " response -----> noSign "+isSign+" "+isContains);
                        // For example, a 200 reply on a path not in the list, or any reply while
                        // the flag is off, reaches onResult with code 0.
                        result = gson.fromJson(data, responseType);
                        postSuccess(result);
                    }
                } else {
                    Log.d(TAG, call.request().url() + " response -----> null");
                    postFailure(null);
                }
            } else if (response.code() == 400) {
                String data = response.body().string();
                Log.d(TAG, call.request().url() + " response -----> error param" + response.code() + data);
                Gson gson = new Gson();
                // A 400 body carries a server code that picks the recovery. 400301 calls applyKey,
                // 400302 stores a clock offset, and any other code is shown as-is through
                // postFailure.
                BaseData baseData = gson.fromJson(data, BaseData.class);
                int respCode = baseData.code;
                if (respCode == 400301) {
                    applyKey();
                } else if (respCode == 400302) {
                    ErrorExtend errorExtend = baseData.errorExtend;
                    if (errorExtend != null) {
                        timeDiffCount += 1;
                        // The offset is server time minus local time. For example, a server time
                        // of 1,000,000 and a local time of 994,000 give 6,000 ms. That value is
                        // stored unless its absolute size is within CloudConfigRes.getValidPeriod,
                        // in which case 0 is stored.
                        long timeDiff = errorExtend.currentTime - System.currentTimeMillis();
                        if (Math.abs(timeDiff) <= CloudConfigRes.getValidPeriod(context)) {
                            timeDiff = 0;
                        }
                        // 时间差存本地
                        PrefsEditor prefsEditor = AccountPrefs.create(context);
                        // The offset is written to AccountPrefs under key_time_diff and overwrites
                        // any earlier value.
                        prefsEditor.openEditor();
                        prefsEditor.editor.putLong("key_time_diff", timeDiff);
                        prefsEditor.apply();
                        // onFinished is posted on every 400302 that has an errorExtend. On the
                        // second such reply for this callback, a failure is also posted and the
                        // counter goes back to 0. A 400302 without errorExtend posts nothing at
                        // all.
                        postFinished();
                        if(timeDiffCount > 1){
                            timeDiffCount = 0;
                            baseData.message = context.getString(R.string.xn_net_unavailable);
                            postFailure(baseData);
                        }
                    }
                } else {
                    postFailure(baseData);
                }
            } else if (response.code() == 401) {
                // A 401 body is only logged; the reply is answered by refreshToken, which blocks
                // this thread while it runs.
                String data = response.body().string();
                Log.d(TAG, call.request().url() + " response ----->" + response.code() + data);
                // token过期
                refreshToken();
            } else {
                // 其他未知错误
                String data = response.body().string();
                // Any other status is reported with the server's code and the generic network
                // message. A body that does not parse into an object falls through to the catch
                // below.
                BaseData baseData = new Gson().fromJson(data, BaseData.class);
                baseData.message = context.getString(R.string.xn_net_unavailable);
                Log.d(TAG, call.request().url() + " response ----->" + data);
                postFailure(baseData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, call.request().url() + "Exception response ----->" + e.getMessage());
            BaseData baseData = new BaseData();
            // Here the code is the HTTP status, not a server body code.
            baseData.code = response.code();
            baseData.message = context.getString(R.string.xn_net_unavailable);
            postFailure(baseData);
        }
    }

    /**
     * postFailure, postSuccess and postFinished all hop to the main looper through MainHandler, so
     * showError, onResult and onFinished run on the UI thread. isAlive is checked at post time,
     * and a false result drops the call.
     */
    public void postFailure(final BaseData data) {
        if (isAlive()) {
            MainHandler.Holder.instance.mainHandler.post(new Runnable() {
                public void run() {
                    Log.d(TAG, "postFailed");
                    showError(data, tag);
                }
            });
        }
    }

    public void postSuccess(final T result) {
        if (isAlive()) {
            MainHandler.Holder.instance.mainHandler.post(new Runnable() {
                public void run() {
                    // Success is always reported with code 0.
                    onResult(0, result, tag);
                }
            });
        }
    }

    public abstract void onResult(int code, T data, String tag);

    public abstract void onFinished();

    /**
     * The default error display acts only when the context is a BaseActivity. It always dismisses
     * the loading dialog and shows a toast only for a non-empty message. Subclasses can override
     * it.
     */
    public void showError(BaseData data, String tag) {
        if (this.context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) this.context;
            activity.dismissLoadingDialog();
            if (data != null && !TextUtils.isEmpty(data.message)) {
                activity.showToast(data.message);
            }
        }
    }

    public final void postFinished() {
        if (isAlive()) {
            MainHandler.Holder.instance.mainHandler.post(new Runnable() {
                public void run() {
                    onFinished();
                }
            });
        }
    }

    /**
     * A null context counts as dead, a BaseActivity is alive until isFinishing, and any other
     * context, such as an application context, is always alive.
     */
    public final boolean isAlive() {
        if (this.context == null) {
            return false;
        } else if (this.context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) this.context;
            return !activity.isFinishing();
        } else {
            return true;
        }
    }

    public final void refreshToken() {
        // at most three refresh attempts; past them the caller is told of a failure
        if (refreshCount >= 3) {
            postFailure(null);
            return;
        }
        // The count is raised before the request is sent, so a failed attempt still uses up one of
        // the three.
        refreshCount += 1;
        Log.d(TAG, " refreshToken");

        HashMap<String, Object> params = new HashMap<>();
        // With no config, an empty refreshToken is still sent.
        String refreshToken = "";
        Config config = SeltaLioAccount.SeltaLioInstanceHolder.instance.getConfig();
        if(config!=null){
            refreshToken = config.refreshToken;
        }
        params.put("refreshToken", refreshToken);

        String path = "/sdk/login/refresh-token";
        // A null return from an offline or failed send makes isSuccessful throw. The catch then
        // reports it as code 1, and the finally closes any real response.
        Response refreshResponse = executePost(context, path, params);
        try {
            if (refreshResponse.isSuccessful()) {
                String refreshData = refreshResponse.body().string();
                Log.d(TAG, " refreshToken -----> isSuccessful");
                Gson gson = new Gson();
                LoginRes.SdkToken res = gson.fromJson(refreshData, LoginRes.SdkToken.class);

                // The new tokens are saved through the account instance before key_refresh_time is
                // stamped with local time; onFinished is posted after both.
                SeltaLioAccount.SeltaLioInstanceHolder.instance.saveTokens(res.accessToken, res.refreshToken);
                PrefsEditor prefsEditor = AccountPrefs.create(this.context);
                long currentTimeMillis = System.currentTimeMillis();
                prefsEditor.openEditor();
                prefsEditor.editor.putLong("key_refresh_time", currentTimeMillis);
                prefsEditor.apply();
                postFinished();
            } else if (refreshResponse.code() == 400) {
                String data = refreshResponse.body().string();
                Log.d(TAG, " refreshToken -----> ERROR_PARAM" + data);
                Gson gson = new Gson();
                BaseData baseData = gson.fromJson(data, BaseData.class);
                Log.d(TAG, " refreshToken -----> data.code " + baseData.code);
                // Server code 400006 stays silent: neither a failure nor onFinished is posted for
                // it.
                if (baseData.code != 400006) {
                    postFailure(baseData);
                }
            } else {
                // Any other status fails as below, with its HTTP code
                throw new IOException("HTTP " + refreshResponse.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseData baseData = new BaseData();
            baseData.code = refreshResponse == null ? 1 : refreshResponse.code();
            baseData.message = context.getString(R.string.xn_net_unavailable);
            postFailure(baseData);

            Log.d(TAG, " refreshToken ----->" + e.getMessage());
        } finally {
            if (refreshResponse != null) {
                refreshResponse.close();
            }
        }
    }

    /**
     * Follows the same pattern as refreshToken. There are at most three attempts per callback,
     * each counted before sending, and a null response or any status other than 2xx or 400 lands
     * in the catch.
     */
    public final void applyKey() {
        if (applyKeyCount >= 3) {
            postFailure(null);
            return;
        }
        applyKeyCount += 1;

        ApplyKeyReq params = new ApplyKeyReq();
        // publicKey1061 gets the account instance's signature key in base64, keyId gets its hash,
        // and deviceId gets the persistent id from DeviceUtil.
        params.publicKey1061 = SeltaLioAccount.SeltaLioInstanceHolder.instance.getSignatureKeyBase64(context);
        params.keyId = SeltaLioAccount.SeltaLioInstanceHolder.instance.getSignatureKeyHash(context);
        params.deviceId = DeviceUtil.getDeviceId(context);
        String path = "/sdk/config/apply-key";
        Response applyKeyResponse =  executePost(context, path, params);
        try {
            if (applyKeyResponse.isSuccessful()) {
                Log.d(TAG, "applyKey -----> isSuccessful");
                // On success only onFinished is posted; nothing is read from the reply body.
                postFinished();
            } else if (applyKeyResponse.code() == 400) {
                String data = applyKeyResponse.body().string();
                Log.d(TAG, " applyKey -----> ERROR_PARAM" + data);
                Gson gson = new Gson();
                BaseData baseData = gson.fromJson(data, BaseData.class);
                Log.d(TAG, " applyKey -----> data.code " + baseData.code);
                postFailure(baseData);
            } else {
                // Any other status fails as below, with its HTTP code
                throw new IOException("HTTP " + applyKeyResponse.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseData baseData = new BaseData();
            baseData.code = applyKeyResponse == null ? 1 : applyKeyResponse.code();
            baseData.message = context.getString(R.string.xn_net_unavailable);
            postFailure(baseData);

            Log.d(TAG, " applyKey ----->" + e.getMessage());
        } finally {
            if (applyKeyResponse != null) {
                applyKeyResponse.close();
            }
        }
    }

    // synchronous JSON POST to the account host; null when offline or on failure
    private static Response executePost(Context context, String path, Object params) {
        NetworkDialogHelper helper = NetworkDialogHelper.NetworkHelperInstanceHolder.instance;
        // Without network no request is made. The no-network dialog appears only when the context
        // is an Activity, and the caller gets null either way.
        if (helper.isNetworkAvailable(context)) {
            String url = AccountUrl.getAccountUrl(path);
            try {
                Request.Builder builder = new Request.Builder().url(url);
                // The whole params object is serialized with Gson, so a map becomes a JSON object
                // and ApplyKeyReq is written out from its fields.
                String json = new Gson().toJson(params);
                builder.post(RequestBody.create(UrlBuilder.JSON_MEDIA_TYPE, json));
                // execute blocks until the reply arrives. The shared client's interceptor adds the
                // standard headers.
                return HttpClientHolder.getClient(context).newCall(builder.build()).execute();
            } catch (Exception e) {
                Log.e("NetWorkProxy", Log.getStackTraceString(e));
                return null;
            }
        }
        if (context instanceof Activity) {
            helper.showNoNetworkDialog(context);
        }
        return null;
    }

}
