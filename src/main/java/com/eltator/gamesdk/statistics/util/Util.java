/*
 * Gives this install a stable random device id, created on the first call and stored in the SDK's
 * preferences.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;

import com.eltator.gamesdk.utils.SPUtils;

import java.util.UUID;

public class Util {

    private static final String DEVICE_ID = "device_id";

    /**
     * This device's id: made on first use and kept, so a relaunch gives the same one.
     */
    public static String getDeviceParams(Context context) {
        String deviceId = (String) SPUtils.get(context, DEVICE_ID, "");
        // An empty value means nothing has been stored yet, so a fresh UUID is saved and is
        // returned from then on, even after a relaunch.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            SPUtils.put(context, DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
