// Stand-in for the band's BLE SDK (a device): blood pressure readings.
package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPBloodPressureInfo;
import com.caltenex.ble.conn.bean.CRPHistoryBloodPressureInfo;

import java.util.List;

public interface CRPBloodPressureChangeListener {
    void onBloodPressureChange(int sbp, int dbp);

    void onHistoryBloodPressure(List<CRPHistoryBloodPressureInfo> list);

    void onContinueBloodPressure(CRPBloodPressureInfo info);

    void onContinueState(boolean state);
}
