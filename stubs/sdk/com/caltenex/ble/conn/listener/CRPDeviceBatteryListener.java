// Stand-in for the band's BLE SDK (a device): battery level in percent.
package com.caltenex.ble.conn.listener;

public interface CRPDeviceBatteryListener {
    void onDeviceBattery(int battery);

    void onSubscribe(boolean subscribe);
}
