/*
 * Returns the integer resource ad_id from the given context's resources.
 */
package com.mivorio.dev230101.app319878;

import android.content.Context;

public final class ThemeHelper {
    public static int getAdId(Context context) {
        return context.getResources().getInteger(R.integer.ad_id);
    }
}
