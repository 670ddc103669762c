// Stand-in for the band's BLE SDK (a device): a store watch face file to send to the band.
package com.caltenex.ble.conn.bean;

import java.io.File;

public class CRPCustomizeWatchFaceInfo {
    private final int id;
    private final File file;

    public CRPCustomizeWatchFaceInfo(int id, File file) {
        this.id = id;
        this.file = file;
    }

    @Override
    public String toString() {
        return "id=" + id + " file=" + file;
    }
}
