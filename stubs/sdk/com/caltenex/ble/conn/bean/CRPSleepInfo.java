// Stand-in for the band's BLE SDK (a device): one night of sleep, in minutes, with its segments.
package com.caltenex.ble.conn.bean;

import java.util.List;

public class CRPSleepInfo {
    private final List<DetailBean> details;
    private final int totalTime;
    private final int lightTime;
    private final int restfulTime;
    private final int soberTime;
    private final int remTime;

    public CRPSleepInfo(List<DetailBean> details, int totalTime, int lightTime, int restfulTime,
                        int soberTime, int remTime) {
        this.details = details;
        this.totalTime = totalTime;
        this.lightTime = lightTime;
        this.restfulTime = restfulTime;
        this.soberTime = soberTime;
        this.remTime = remTime;
    }

    public List<DetailBean> getDetails() {
        return details;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getLightTime() {
        return lightTime;
    }

    public int getRestfulTime() {
        return restfulTime;
    }

    public int getSoberTime() {
        return soberTime;
    }

    public int getRemTime() {
        return remTime;
    }

    /** One sleep segment; start and end are minutes of the day. */
    public static class DetailBean {
        private final int type;
        private final int startTime;
        private final int endTime;

        public DetailBean(int type, int startTime, int endTime) {
            this.type = type;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public int getType() {
            return type;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }
    }
}
