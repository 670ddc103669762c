// Stand-in for the band's BLE SDK (a device): answer to the new-firmware check.
package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPFirmwareVersionInfo;

public interface CRPDeviceNewFirmwareVersionCallback {
    void onNewFirmwareVersion(CRPFirmwareVersionInfo info);

    void onLatestVersion();
}
