// Stand-in for the band's BLE SDK (a device): progress of a file sent to the band.
package com.caltenex.ble.conn.listener;

public interface CRPFileTransListener {
    void onTransProgressStarting();

    void onTransProgressChanged(int percent);

    void onTransCompleted();

    void onError(int errorCode);
}
