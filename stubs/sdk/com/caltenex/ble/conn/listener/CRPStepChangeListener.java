// Stand-in for the band's BLE SDK (a device): step totals.
package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPStepInfo;

public interface CRPStepChangeListener {
    void onStepChange(CRPStepInfo info);

    void onPastStepChange(int timeType, CRPStepInfo info);
}
