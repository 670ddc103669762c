// Stand-in for the band's BLE SDK (a device): body temperature readings.
package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPTempInfo;

public interface CRPTempChangeListener {
    void onContinueState(boolean state);

    void onMeasureTemp(float temp);

    void onMeasureState(boolean state);

    void onContinueTemp(CRPTempInfo info);
}
