// Stand-in for the band's BLE SDK (a device): the watch-face store types the band supports.
package com.caltenex.ble.conn.bean;

import java.util.List;

public class CRPSupportWatchFaceInfo {
    private final List<Integer> supportWatchFaceList;

    public CRPSupportWatchFaceInfo(List<Integer> supportWatchFaceList) {
        this.supportWatchFaceList = supportWatchFaceList;
    }

    public List<Integer> getSupportWatchFaceList() {
        return supportWatchFaceList;
    }
}
