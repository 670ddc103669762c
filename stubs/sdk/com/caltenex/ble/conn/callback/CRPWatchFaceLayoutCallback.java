// Stand-in for the band's BLE SDK (a device): answer with the custom watch-face layout.
package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo;

public interface CRPWatchFaceLayoutCallback {
    void onWatchFaceLayout(CRPWatchFaceLayoutInfo info);
}
