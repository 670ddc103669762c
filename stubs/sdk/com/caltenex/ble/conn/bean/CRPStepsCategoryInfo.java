// Stand-in for the band's BLE SDK (a device): steps per period of a day.
package com.caltenex.ble.conn.bean;

import java.util.List;

public class CRPStepsCategoryInfo {
    private final List<Integer> stepsList;

    public CRPStepsCategoryInfo(List<Integer> stepsList) {
        this.stepsList = stepsList;
    }

    public List<Integer> getStepsList() {
        return stepsList;
    }
}
