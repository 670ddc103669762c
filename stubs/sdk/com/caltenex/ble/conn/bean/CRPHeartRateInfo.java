// Stand-in for the band's BLE SDK (a device): a heart-rate series (one value per 5-minute slot for a day).
package com.caltenex.ble.conn.bean;

import java.util.List;

public class CRPHeartRateInfo {
    private final List<Integer> heartRateList;
    private final long startTime;
    private final int heartRateType;

    public CRPHeartRateInfo(List<Integer> heartRateList, long startTime, int heartRateType) {
        this.heartRateList = heartRateList;
        this.startTime = startTime;
        this.heartRateType = heartRateType;
    }

    public List<Integer> getHeartRateList() {
        return heartRateList;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getHeartRateType() {
        return heartRateType;
    }
}
