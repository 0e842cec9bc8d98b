package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * Cloud config as the server sends it; CloudConfigCallback saves it, with timeStamp set, under
 * "key_cloud_config" in the AccountPrefs preferences, where the statics below read it.
 */
public class CloudConfigRes {
    public List<ConfigItem> cloudClientConfigs;
    public String version;
    /** SMS code countdown in seconds. */
    public int count;
    public long timeStamp;
    public long sysTime;
    /** How long the config stays valid, in milliseconds. */
    public long validPeriod;

    public static class ConfigItem {
        public int type;
        public Map<String, Object> configMap;
    }

    /**
     * Null when nothing is saved; an empty string counts as nothing saved.
     */
    public static CloudConfigRes getSaved(Context context) {
        String json = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getString("key_cloud_config", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Malformed saved JSON makes Gson throw here.
        return new Gson().fromJson(json, CloudConfigRes.class);
    }

    public static boolean needRefresh(Context context) {
        CloudConfigRes config = getSaved(context);
        // E.g. timeStamp 1000 and validPeriod 60000 stay fresh until the clock passes 61000; a
        // missing config always refreshes.
        return config == null || System.currentTimeMillis() - config.timeStamp > config.validPeriod;
    }

    public static String getVersion(Context context) {
        CloudConfigRes config = getSaved(context);
        return config == null || config.version == null ? "" : config.version;
    }

    public static long getValidPeriod(Context context) {
        CloudConfigRes config = getSaved(context);
        return config == null ? 0 : config.validPeriod;
    }

    public static int getCount(Context context) {
        CloudConfigRes config = getSaved(context);
        // A missing config or a count of 0 or less falls back to 60 seconds.
        return config == null || config.count <= 0 ? 60 : config.count;
    }
}
