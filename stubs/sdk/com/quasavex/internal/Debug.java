// Stands in for the camera decoder's debug logger (not served by any registry): debug lines are
// logged from level 1 (the default), verbose ones from level 2.
package com.quasavex.internal;

import android.util.Log;

public class Debug {

    public static int debugLevel = 1;

    public static void debug(String tag, String message) {
        if (debugLevel >= 1) {
            Log.d(tag, message);
        }
    }

    public static void verbose(String tag, String message) {
        if (debugLevel >= 2) {
            Log.v(tag, message);
        }
    }
}
