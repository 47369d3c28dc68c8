/*
 * Reads the device serial number from the platform environment store through the TvManager
 * singleton and returns null when the lookup throws TvCommonException.
 */
package com.dravovia.lib.androidtv.support;

import android.util.Log;

import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;

public class DeviceInformationHelper {

public static final String TAG = "com.dravovia.lib.androidtv.support.DeviceInformationHelper";

public static String getDeviceSerialNumber() {

        String serialNumber = null;

        try {
            Object out = TvManager.getInstance().getEnvironment("ProductSerialNumber");
            serialNumber = out.toString();
        } catch (TvCommonException e) {
            Log.e(TAG,"Product Serial Number not found.");
            e.printStackTrace();
        }

        return serialNumber;
    }

}
