// Stand-in for the second band's BLE SDK (a device): a band picked from a scan.
package com.kct.bluetooth.bean;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private final BluetoothDevice device;

    public BluetoothLeDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public boolean shouldPairBeforeConnectGatt() {
        return false;
    }
}
