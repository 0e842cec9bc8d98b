/*
 * A static initializer registers an account provider with the XNManager singleton when this class
 * is initialized. Most callbacks do nothing and return false, null or 0, so this provider never
 * reports a login or a token. Only applyKey does work. It sets the server mode and stores the
 * seltaLio as the client id. Then, if the SeltaLioAccount is available, its key is not yet
 * uploaded and a network is up, it posts the signature key, its hash and the device id as JSON to
 * the apply-key endpoint. The uploaded flag is set from the async callback.
 */
package com.transsion.xuanniao.account.api;

import app.identity.AppIdentity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import app.net.ApiCallback;
import app.net.AccountUrl;
import app.net.DeviceUtil;
import app.net.HttpClientHolder;
import app.net.UrlBuilder;

import com.google.gson.Gson;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;

import seltalio.account.SeltaLioAccount;

import app.login.BrandUtils;
import app.login.NetworkDialogHelper;
import app.login.SystemPropertyUtils;

import java.io.Serializable;

import okhttp3.Call;
import okhttp3.RequestBody;

import tech.palm.lib.net.BaseModeApp;

public class PalmInitialize implements Serializable {

    static {
        // Registration runs once, when the JVM initializes PalmInitialize, so the class must be
        // loaded before XNManager asks for a provider.
        XNManager.getInstance().setAccountProvider(new XNManager.AccountProvider() {
            @Override
            public void setToken(Context context, String seltaLio, String token) {

            }

            @Override
            public boolean isLogged(Context context) {
                // getToken, refreshToken, getAccountInfo and getTokenExpiredTs are also stubs,
                // returning null, false or 0.
                return false;
            }

            @Override
            public String getToken() {
                return null;
            }

            @Override
            public void applyKey(Context context, String seltaLio, int serverType) {
                try {
                    // Server mode 2 is used for serverType 2 or when the debug test-mode property is set
                    boolean test = false;
                    if (serverType == 2) {
                        test = true;
                    } else {
                        test = SystemPropertyUtils.getSystemPropertyBoolean(context,
                                "debug.palmsdk.test_mode", false);
                    }
                    // SERVER_MODE and BaseModeApp.MODE are always assigned together. serverType 3
                    // without test mode gives 3, while a type such as 1 with the property false
                    // leaves both unchanged.
                    if (test) {
                        PalmConstants.SERVER_MODE = BaseModeApp.MODE = 2;
                    } else {
                        if (serverType == 3) {
                            PalmConstants.SERVER_MODE = BaseModeApp.MODE = 3;
                        }
                    }
                } catch (Exception e) {
                    // A failure while choosing the mode is only logged, and the key upload below
                    // still runs.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
                try {
                    BrandUtils.checkClientIdMissing(context);
                    // The seltaLio is stored before the availability and upload checks, so it is
                    // recorded even when no request is sent.
                    AppIdentity.Holder.instance.clientId = seltaLio;
                    SeltaLioAccount seltaLioAccount = SeltaLioAccount.SeltaLioInstanceHolder.instance;
                    // An unavailable account ends the call after the client id is stored.
                    if (!seltaLioAccount.available) {
                        return;
                    }
                    boolean isKeyUploaded = seltaLioAccount.isKeyUploaded();
                    if (isKeyUploaded) {
                        return;
                    }
                    // isConnected stays false for a null context, a missing ConnectivityManager,
                    // no active network or a thrown exception, and then nothing is sent.
                    boolean isConnected = false;
                    if (context != null) {
                        ConnectivityManager connMgr = (ConnectivityManager) context
                                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connMgr != null) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Network nw = connMgr.getActiveNetwork();
                                    if (nw != null) {
                                        NetworkCapabilities nc = connMgr.getNetworkCapabilities(nw);
                                        if (nc != null) {
                                            // On API 23 and later, an active network counts only
                                            // if it has a Wi-Fi, cellular, VPN or Ethernet
                                            // transport.
                                            isConnected = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                                    nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                                                    nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                                        }
                                    }
                                } else {
                                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                                    if (networkInfo != null) {
                                        isConnected = networkInfo.isConnected();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!isConnected) {
                        return;
                    }

                    ApplyKeyReq applyKeyReq = new ApplyKeyReq();
                    // publicKey1061 carries the Base64 signature key and keyId carries its hash,
                    // both read from the same account.
                    applyKeyReq.publicKey1061 = seltaLioAccount.getSignatureKeyBase64(context);
                    applyKeyReq.keyId = seltaLioAccount.getSignatureKeyHash(context);
                    ApiCallback<BaseData> applyKeyCb = new ApiCallback<BaseData>(context, "", BaseData.class) {
                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onResult(int code, BaseData data, String tag) {
                            // Whatever code arrives in onResult, the key is marked uploaded, so
                            // later applyKey calls return at the isKeyUploaded check.
                            seltaLioAccount.setKeyUploaded(true);
                        }
                    };

                    // deviceId must be set before the Gson serialization below, or it would be
                    // missing from the body.
                    applyKeyReq.deviceId = DeviceUtil.getDeviceId(context);

                    NetworkDialogHelper networkDialogHelper = NetworkDialogHelper.NetworkHelperInstanceHolder.instance;
                    // This second check uses NetworkDialogHelper. Because BaseActivity extends
                    // Activity, a BaseActivity context gets its loading dialog dismissed and the
                    // no-network dialog shown.
                    if (!networkDialogHelper.isNetworkAvailable(context)) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissLoadingDialog();
                        }
                        if (context instanceof Activity) {
                            networkDialogHelper.showNoNetworkDialog(context);
                        }
                        return;
                    }
                    String url = AccountUrl.getAccountUrl("/sdk/config/apply-key");
                    try {
                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                                .url(url);
                        builder.post(RequestBody.create(UrlBuilder.JSON_MEDIA_TYPE, new Gson().toJson(applyKeyReq)));
                        Call call = HttpClientHolder.getClient(context).newCall(builder.build());
                        // enqueue is asynchronous, so applyKey returns before any response and the
                        // upload flag changes later.
                        call.enqueue(applyKeyCb);
                    } catch (Exception e) {
                        // Report the failed request to the callback as a network error
                        BaseData data = new BaseData();
                        // context cannot be null here, because a null context leaves isConnected
                        // false and returns earlier.
                        data.code = 1;
                        data.message = context.getString(R.string.xn_net_unavailable);
                        applyKeyCb.postFailure(data);
                        Log.e("NetWorkProxy", Log.getStackTraceString(e));
                    }
                } catch (Exception e) {
                    // Any other exception in the key flow is logged and swallowed, so applyKey
                    // never throws to XNManager.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }

            @Override
            public boolean refreshToken(Context context, String oldToken, PalmID.IPalmApiListener<String> listener) {
                return false;
            }

            // getLoginRecord, showBindPhoneDialog, silentLogin and silentLogout are empty, so the
            // listener passed here is never called.
            @Override
            public void getLoginRecord(Context context, int type, PalmID.IPalmApiListener<String> listener) {
            }

            @Override
            public void showBindPhoneDialog(Activity activity) {
            }

            @Override
            public String getAccountInfo(Context context) {
                return null;
            }

            @Override
            public void silentLogin(Context context, String accountInfo) {
            }

            @Override
            public void silentLogout(Context context, boolean needReset) {
            }

            @Override
            public long getTokenExpiredTs(Context context) {
                return 0;
            }
        });
    }
}
