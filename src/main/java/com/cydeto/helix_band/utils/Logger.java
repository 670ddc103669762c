/*
 * Wraps android.util.Log and writes under the tag "MOY" while print is true. A null message, or
 * printing turned off, returns -1 instead of the byte count that Log returns.
 */
package com.cydeto.helix_band.utils;

import android.util.Log;

public class Logger {

    private static final String DEFAULT_TAG = "MOY";
    private static boolean print = true;

    private Logger() {}

    public static int i(Object string) {
        return print && string != null ? Log.i(DEFAULT_TAG, string.toString()) : -1;
    }

    public static int d(Object string) {
        return print && string != null ? Log.d(DEFAULT_TAG, string.toString()) : -1;
    }

    public static int e(Object string) {
        return print && string != null ? Log.e(DEFAULT_TAG, string.toString()) : -1;
    }

}
