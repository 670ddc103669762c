// Stand-in for the band's BLE SDK (a device): media and call keys pressed on the band.
package com.caltenex.ble.conn.listener;

public interface CRPPhoneOperationListener {
    void onOperationChange(int operation);
}
