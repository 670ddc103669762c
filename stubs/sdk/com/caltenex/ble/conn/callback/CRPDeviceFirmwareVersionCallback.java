// Stand-in for the band's BLE SDK (a device): answer to the firmware version query.
package com.caltenex.ble.conn.callback;

public interface CRPDeviceFirmwareVersionCallback {
    void onDeviceFirmwareVersion(String version);
}
