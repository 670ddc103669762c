// Stand-in for the band's BLE SDK (a device): the band's camera shutter.
package com.caltenex.ble.conn.listener;

public interface CRPCameraOperationListener {
    void onTakePhoto();
}
