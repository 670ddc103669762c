// Stand-in for the band's BLE SDK (a device): answer with one page of the watch-face store.
package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPWatchFaceInfo;

public interface CRPDeviceWatchFaceStoreCallback {
    void onWatchFaceStoreChange(CRPWatchFaceInfo info);

    void onError(String message);
}
