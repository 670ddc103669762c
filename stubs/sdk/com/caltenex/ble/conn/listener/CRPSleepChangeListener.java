// Stand-in for the band's BLE SDK (a device): sleep of today and of past days.
package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPSleepInfo;

public interface CRPSleepChangeListener {
    void onSleepChange(CRPSleepInfo info);

    void onPastSleepChange(int timeType, CRPSleepInfo info);
}
