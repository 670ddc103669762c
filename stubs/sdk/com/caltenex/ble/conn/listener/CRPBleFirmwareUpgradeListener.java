// Stand-in for the band's BLE SDK (a device): firmware upgrade progress.
package com.caltenex.ble.conn.listener;

public interface CRPBleFirmwareUpgradeListener {
    void onFirmwareDownloadStarting();

    void onFirmwareDownloadComplete();

    void onError(int errorCode, String message);

    void onUpgradeCompleted();

    void onUpgradeProgressChanged(int percent, float estimated);

    void onUpgradeProgressStarting();

    void onUpgradeAborted();
}
