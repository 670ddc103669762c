// Stand-in for the band's BLE SDK (a device): answer with the shown built-in watch face.
package com.caltenex.ble.conn.callback;

public interface CRPDisplayWatchFaceCallback {
    void onDisplayWatchFace(int face);
}
