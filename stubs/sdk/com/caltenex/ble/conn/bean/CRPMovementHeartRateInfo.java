// Stand-in for the band's BLE SDK (a device): one workout record.
package com.caltenex.ble.conn.bean;

public class CRPMovementHeartRateInfo {
    private final long startTime;
    private final long endTime;
    private final long validTime;
    private final int steps;
    private final float calories;
    private final float distance;
    private final int type;

    public CRPMovementHeartRateInfo(long startTime, long endTime, long validTime, int steps,
                                    float calories, float distance, int type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.validTime = validTime;
        this.steps = steps;
        this.calories = calories;
        this.distance = distance;
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getValidTime() {
        return validTime;
    }

    public int getSteps() {
        return steps;
    }

    public float getCalories() {
        return calories;
    }

    public float getDistance() {
        return distance;
    }

    public int getType() {
        return type;
    }
}
