// Stand-in for the band's BLE SDK (a device): timed body temperature of a day (one value per 30-minute slot).
package com.caltenex.ble.conn.bean;

import java.util.List;

public class CRPTempInfo {
    private final List<Float> tempList;
    private final long startTime;
    private final int measureInterval;
    private final int type;

    public CRPTempInfo(List<Float> tempList, long startTime, int measureInterval, int type) {
        this.tempList = tempList;
        this.startTime = startTime;
        this.measureInterval = measureInterval;
        this.type = type;
    }

    public List<Float> getTempList() {
        return tempList;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getMeasureInterval() {
        return measureInterval;
    }

    public int getType() {
        return type;
    }
}
