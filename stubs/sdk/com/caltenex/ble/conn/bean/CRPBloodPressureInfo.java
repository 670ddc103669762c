// Stand-in for the band's BLE SDK (a device): a record the app receives but does not read.
package com.caltenex.ble.conn.bean;

public class CRPBloodPressureInfo {
}
