// Stand-in for the band's BLE SDK (a device): answer with the timed heart-rate interval (5-minute units, 0 off).
package com.caltenex.ble.conn.callback;

public interface CRPTimingHeartRateCallback {
    void onTimingInterval(int interval);
}
