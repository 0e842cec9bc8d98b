// Stand-in for the platform lib's CloudUtils; not the real library.
package tech.palm.lib.utils;

import android.content.Context;
import android.provider.Settings;

public class CloudUtils {

    public static DeviceInfoHolder getDeviceInfo(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new DeviceInfoHolder(androidId);
    }

    public static class DeviceInfoHolder {

        private final String deviceId;

        public DeviceInfoHolder(String deviceId) {
            this.deviceId = deviceId;
        }

        /** The device's ANDROID_ID (may be null). */
        public String getDeviceId() {
            return deviceId;
        }
    }
}
