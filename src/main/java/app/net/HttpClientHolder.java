/*
 * Holds one process-wide OkHttpClient whose interceptor stamps every request with identity,
 * client-info and auth headers. getClient builds the holder lazily, using double-checked locking
 * on the volatile INSTANCE, then replaces appContext on every call. The interceptor reads
 * appContext and the account config each time a request passes through it, so headers follow the
 * current token and prefs rather than their values when the client was built. Some values are
 * cached in AccountPrefs on first use: the signing fingerprint, a random device number and,
 * through DeviceUtil, the device id.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.Config;

import seltalio.account.SeltaLioAccount;
import app.identity.AppIdentity;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientHolder {

    public OkHttpClient client;
    public Context appContext;

    public static volatile HttpClientHolder INSTANCE;

    /**
     * Only the application context is kept; connect and read timeouts are 30 seconds each.
     */
    public HttpClientHolder(Context context) {
        appContext = context.getApplicationContext();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(createInterceptor());

        client = builder.build();
    }

    /**
     * One interceptor is built per holder and runs for every request made through client, before
     * it is sent.
     */
    public final Interceptor createInterceptor() {
        Interceptor interceptor = new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                Request originRequest = chain.request();
                Request.Builder builder = originRequest.newBuilder();

                // The URL is copied unchanged and set back on the builder at the end.
                HttpUrl url = originRequest.url().newBuilder().build();

                // With no config or an empty token the request still goes out, with an
                // Authorization value of Bearer followed by a space.
                String token = "";
                Config config = SeltaLioAccount.SeltaLioInstanceHolder.instance.getConfig();
                if(config!=null){
                    token = config.token;
                }
                if(TextUtils.isEmpty(token)){
                    Log.d("com.example.id.log", "OkHttp addHeader token is empty");
                }

                // Req-ID is a fresh UUID on each interception.
                builder.addHeader("Req-ID", UUID.randomUUID().toString())
                .addHeader("Client-ID", AppIdentity.Holder.instance.clientId)
                .addHeader("Device-ID", DeviceUtil.getDeviceId(appContext));

                // Client-Data
                Context context = appContext;
                String pkgName = null;
                // If the lookup fails, pkgName is left null and goes into Client-Data as null.
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    pkgName = info.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HashMap<String, Object> clientData = new HashMap<>();
                clientData.put("gaid", DeviceInfo.getGAId());

                Resources resources = context.getResources();
                String lang = resources != null ? resources.getString(R.string.xn_language) : "";
                clientData.put("lang", lang);
                // Timezone is sent as whole hours; integer division truncates toward zero. A +5:30
                // zone is 19,800,000 ms and gives 5, and a -3:30 zone gives -3.
                int offset = Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 3600000;
                clientData.put("timezone", String.valueOf(offset));
                clientData.put("osType", "1");

                clientData.put("pkgName", pkgName);
                String channel = "palmAppOrSdk";
                clientData.put("channel", channel);

                SharedPreferences signPrefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                String pkgSign = signPrefs.getString("pkg_sign", "");
                // The signing fingerprint is computed once and cached as pkg_sign. An empty result
                // is also stored, so it is computed again on the next request.
                if (TextUtils.isEmpty(pkgSign)) {
                    pkgSign = DeviceUtil.getSignature(context, pkgName);
                    SharedPreferences.Editor editor = signPrefs.edit();
                    editor.putString("pkg_sign", pkgSign);
                    editor.apply();
                }
                clientData.put("pkgSign", pkgSign);

                String version = "";
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    version = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                clientData.put("version", version);

                String deviceNo = "";
                SharedPreferences devicePrefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                // deviceNo is a random UUID made on first use and kept in AccountPrefs. It is
                // separate from the Device-ID header value.
                String storedDeviceNo = devicePrefs.getString("device_no", null);
                boolean hasDeviceNo = storedDeviceNo != null && !"".equals(storedDeviceNo);
                if (hasDeviceNo) {
                    deviceNo = devicePrefs.getString("device_no", null);
                } else {
                    deviceNo = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = devicePrefs.edit();
                    editor.putString("device_no", deviceNo);
                    editor.apply();
                }
                clientData.put("deviceNo", deviceNo);
                clientData.put("deviceModel", Build.MODEL + "-" + Build.BRAND);
                clientData.put("isNotXuanNiao", true);
                clientData.put("oneId", "");
                Context privacyContext = context.getApplicationContext();
                // The privacy and user agreement versions come from prefs when stored, and
                // otherwise from the bundled string resources.
                clientData.put("privacyVersion", privacyContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                        .getString("privacy_version", privacyContext.getString(R.string.xn_privacy_version)));
                Context agreementContext = context.getApplicationContext();
                clientData.put("userAgreementVersion", agreementContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                        .getString("user_agreement_version", agreementContext.getString(R.string.xn_user_agreement_version)));

                // Client-Data is the JSON map Base64-encoded with NO_WRAP, so the header value
                // contains no line breaks.
                builder.addHeader("Client-Data", Base64.encodeToString(new Gson().toJson(clientData).getBytes(), Base64.NO_WRAP))
                .addHeader("Timestamp", String.valueOf(System.currentTimeMillis()))
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Version-ID", CloudConfigRes.getVersion(appContext))
                .url(url);

                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }

        };
        return interceptor;
    }

    /**
     * The volatile read lets threads skip the lock once INSTANCE exists. The second check inside
     * the lock stops two threads from both constructing it.
     */
    public static OkHttpClient getClient(Context context) {
        if (INSTANCE == null) {
            synchronized (HttpClientHolder.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpClientHolder(context);
                }
            }
        }

        // keep the latest application context for the interceptor
        INSTANCE.appContext = context.getApplicationContext();
        // Every caller gets the same client, so timeouts and headers are the same whatever context
        // is passed in.
        return INSTANCE.client;
    }

}
