// Stand-in for the band's BLE SDK (a device): timed stress of a day.
package com.caltenex.ble.conn.bean;

import java.util.List;

public class CRPTimingStressInfo {
    private final List<Integer> list;
    private final long date;

    public CRPTimingStressInfo(List<Integer> list, long date) {
        this.list = list;
        this.date = date;
    }

    public List<Integer> getList() {
        return list;
    }

    public long getDate() {
        return date;
    }
}
