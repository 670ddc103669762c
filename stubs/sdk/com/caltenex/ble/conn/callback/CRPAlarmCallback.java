// Stand-in for the band's BLE SDK (a device): answer to the alarm query.
package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPAlarmInfo;

import java.util.List;

public interface CRPAlarmCallback {
    void onAlarmList(List<CRPAlarmInfo> alarmList);

    void onNewAlarmList(List<CRPAlarmInfo> alarmList);
}
