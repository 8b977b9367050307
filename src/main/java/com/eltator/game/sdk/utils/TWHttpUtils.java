/*
 * Reads one entry from the app's manifest meta-data bundle and gives null whenever the entry can't
 * be had.
 */
package com.eltator.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class TWHttpUtils {

    /**
     * The app's manifest meta-data value under that name, null when it is absent.
     */
    public static Object getObjectFromMateData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so this check
            // avoids a NullPointerException.
            return info.metaData == null ? null : info.metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, and a lookup failure is treated the same as a
            // missing key.
            return null;
        }
    }
}
