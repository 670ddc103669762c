// Stand-in for the band's BLE SDK (a device): answer with the unit system (0 km, else mile).
package com.caltenex.ble.conn.callback;

public interface CRPMetricSystemCallback {
    void onMetricSystem(int system);
}
