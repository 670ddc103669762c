// Stand-in for the band's BLE SDK (a device): which workout heart rate to query.
package com.caltenex.ble.conn.type;

public enum CRPHistoryDynamicRateType {
    FIRST_HEART_RATE
}
