// Stand-in for the band's BLE SDK (a device): answer with a MAC address (classic Bluetooth or DFU).
package com.caltenex.ble.conn.callback;

public interface CRPAddressCallback {
    void onAddress(String address);
}
