// Stand-in for the band's BLE SDK (a device): answer with the quick-contact avatar size.
package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPContactConfigInfo;

public interface CRPContactConfigCallback {
    void onContactConfig(CRPContactConfigInfo info);
}
