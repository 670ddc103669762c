// Stand-in for the second band's BLE SDK (a device): its log helper, passed on to the platform log.
package com.kct.bluetooth.utils;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
