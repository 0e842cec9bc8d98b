// Stand-in for the core library's DeviceInfo; not the real library.
package com.transsion.core.deviceinfo;

public class DeviceInfo {

    /** The advertising id. This machine has no advertising-id service, so there is none: "". */
    public static String getGAId() {
        return "";
    }
}
