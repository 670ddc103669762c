// Stand-in for the band's BLE SDK (a device): answer with the watch-face types the band supports.
package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPSupportWatchFaceInfo;

public interface CRPSupportWatchFaceCallback {
    void onSupportWatchFace(CRPSupportWatchFaceInfo info);
}
