// Stand-in for the band's BLE SDK (a device): the band asks the phone to ring.
package com.caltenex.ble.conn.listener;

public interface CRPFindPhoneListener {
    void onFindPhone();

    void onFindPhoneComplete();
}
