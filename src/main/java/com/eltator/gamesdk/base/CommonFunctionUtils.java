/*
 * Reads the TW_SITE_ID manifest meta-data entry as text, so a numeric value such as 1001 comes
 * back as "1001".
 */
package com.eltator.gamesdk.base;

import android.content.Context;

import com.eltator.game.sdk.utils.TWHttpUtils;

public class CommonFunctionUtils {

    public static final String SITE_ID = "TW_SITE_ID";

    /**
     * The app's site (channel) id from its manifest meta-data, null when it has none.
     */
    public static String getSiteId(Context context) {
        Object siteId = TWHttpUtils.getObjectFromMateData(context, SITE_ID);
        // The null check matters because String.valueOf would turn a missing entry into the text
        // "null".
        return siteId == null ? null : String.valueOf(siteId);
    }
}
