// Stand-in for the band's BLE SDK (a device): blood oxygen readings.
package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPHistoryBloodOxygenInfo;

import java.util.List;

public interface CRPBloodOxygenChangeListener {
    void onBloodOxygen(int spo2);

    void onContinueBloodOxygen(CRPBloodOxygenInfo info);

    void onContinueState(boolean state);

    void onHistoryBloodOxygen(List<CRPHistoryBloodOxygenInfo> list);

    void onTimingMeasure(int status);
}
