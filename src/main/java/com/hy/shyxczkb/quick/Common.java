/*
 * Resolves a drawable's resource id from its name at run time, within the app's own package.
 */
package com.hy.shyxczkb.quick;

import android.content.Context;

public class Common {

    /**
     * The id of the app's drawable with this name, or 0 when there is none.
     */
    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
