/*
 * Classifies the device by Build.MODEL: two exact model names map to MSTAR_818 and every other
 * model maps to UNKNOWN, so getPlatform never returns MSTAR_618. getDeviceSerialNumber asks the
 * hardware helper only on MSTAR_818, and returns UNKNOWN otherwise or when that lookup gives null.
 */
package com.dravovia.lib.androidtv.support;

import android.os.Build;

public class Platform {

    public static final String TAG = "com.dravovia.lib.androidtv.support.Platform";
    public static final String MSTAR_618 = "mstar_618";
    public static final String MSTAR_818 = "mstar_818";
    public static final String UNKNOWN = "unknown";

    public static String getPlatform() {

        String platform;
        // Exact, case-sensitive match; any other model string, including a variant of these two,
        // falls through to UNKNOWN.
        if ((Build.MODEL.equals("LE50L8082") || Build.MODEL.equals("LE40L8082"))) {
            platform = MSTAR_818;
        } else {
            platform = UNKNOWN;
        }
        return platform;
    }

    public static boolean is(String p) {
        return (getPlatform().equals(p));
    }

    public static String getDeviceSerialNumber() {
        if (is(MSTAR_818)) {
            String serial = DeviceInformationHelper.getDeviceSerialNumber();
            if (serial != null) {
                return serial;
            }
        }
        return UNKNOWN;
    }

}
