// Stand-in for the band's BLE SDK (a device): connection state: 0 disconnected, 1 connecting, 2 connected.
package com.caltenex.ble.conn.listener;

public interface CRPBleConnectionStateListener {
    void onConnectionStateChange(int state);
}
