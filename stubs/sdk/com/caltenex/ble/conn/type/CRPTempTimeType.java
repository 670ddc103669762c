// Stand-in for the band's BLE SDK (a device): which day of timed temperature to query.
package com.caltenex.ble.conn.type;

public enum CRPTempTimeType {
    TODAY
}
