// Stands in for the printer SDK's logger (not served by any registry): writes to Android's log.
package com.bixolon.android.library;

import android.util.Log;

public class TextLog {

    public static final TextLog log = new TextLog();

    public void o(String message) {
        Log.d("TextLog", message);
    }

    public void o(String tag, String message) {
        Log.d(tag, message);
    }
}
