/*
 * Handles the cloud configuration response for the login screen. When the presenter's view is
 * still attached and the response carries a config list, it stamps the local receive time and
 * works out the server clock offset. It then writes the serialized response, the offset and any
 * policy versions into AccountPrefs as one batch, applied at the end. The same JSON is then passed
 * to AthenaImpl.remoteConfigReceived.
 */
package app.login2;

import android.content.Context;

import app.net.ApiCallback;
import prefs.AccountPrefs;
import prefs.PrefsEditor;
import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import tech.palm.lib.athena.AthenaImpl;

public class CloudConfigCallback extends ApiCallback {
    public final LoginPresenter presenter;

    public CloudConfigCallback(LoginPresenter presenter, Context context, Class dataClass) {
        super(context, dataClass);
        this.presenter = presenter;
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onResult(int code, Object data, String tag) {
        CloudConfigRes cloudConfigRes = (CloudConfigRes) data;
        if (presenter.isViewAttached() && cloudConfigRes != null) {
            if (cloudConfigRes.cloudClientConfigs == null) {
                return;
            }
            cloudConfigRes.timeStamp = System.currentTimeMillis();
            // Offset is server time minus local time, and offsets within validPeriod are stored as
            // zero: sysTime 4000 ms ahead with validPeriod 10000 stores 0, while 15000 ms ahead
            // stores 15000.
            long timeDiff = cloudConfigRes.sysTime - System.currentTimeMillis();
            if (Math.abs(timeDiff) <= cloudConfigRes.validPeriod) {
                timeDiff = 0;
            }

            // Serialized after timeStamp is set, so the stored JSON includes the local receive
            // time.
            String jsonValue = new Gson().toJson(cloudConfigRes);
            PrefsEditor editor = AccountPrefs.create(this.presenter.getActivity());
            for (CloudConfigRes.ConfigItem cloudClientConfig : cloudConfigRes.cloudClientConfigs) {
                // Only non-null entries of type 15 that have a configMap write the two version
                // keys, and a later matching entry overwrites an earlier one.
                if (cloudClientConfig != null && cloudClientConfig.type == 15) {
                    if (cloudClientConfig.configMap != null) {
                        String privacyVersion = String.valueOf(cloudClientConfig.configMap.get("privacyVersion"));
                        String userAgreementVersion = String.valueOf(cloudClientConfig.configMap.get("userAgreementVersion"));
                        // openEditor is called before each write to have the editor ready.
                        editor.openEditor();
                        editor.editor.putString("privacy_version", privacyVersion);
                        editor.openEditor();
                        editor.editor.putString("user_agreement_version", userAgreementVersion);
                    }
                }
            }
            editor.openEditor();
            editor.editor.putString("key_cloud_config", jsonValue);
            editor.openEditor();
            editor.editor.putLong("key_time_diff", timeDiff);
            editor.apply();
            // Athena 更新云控配置
            AthenaImpl.getInstance(presenter.getActivity()).remoteConfigReceived(jsonValue);
        }
    }
}
