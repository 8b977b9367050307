/*
 * Looks up an app resource id by type and name, for example type "layout" and name "main", giving
 * 0 when there is none.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;

public class TwUtils {

    /**
     * The id of the app's resource of that type and name, 0 when there is none.
     */
    public static int addRInfo(Context context, String type, String name) {
        // getIdentifier takes the name first, then the type, the reverse of this method's order.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
