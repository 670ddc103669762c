// Stand-in for the second band's BLE SDK (a device): connection states and packets from the band.
package com.kct.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import com.kct.bluetooth.bean.BluetoothLeDevice;

public interface IConnectListener {
    void onScanDevice(BluetoothLeDevice device);

    void onConnectDevice(BluetoothDevice device);

    /** Previous state, new state: 2 connecting, 3 connected, 4 disconnected or failed. */
    void onConnectState(int oldState, int newState);

    void onCommand_d2a(byte[] data);
}
