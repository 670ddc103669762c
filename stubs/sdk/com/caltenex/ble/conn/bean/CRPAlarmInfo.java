// Stand-in for the band's BLE SDK (a device): one alarm slot; repeatMode is a day mask, bit 0 Sunday.
package com.caltenex.ble.conn.bean;

import java.util.Date;
import java.util.Locale;

public class CRPAlarmInfo {
    private int id;
    private int hour;
    private int minute;
    private int repeatMode;
    private Date date;
    private boolean enable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "id=" + id + " " + String.format(Locale.US, "%02d:%02d", hour, minute)
                + " repeatMode=" + repeatMode + " enable=" + enable;
    }
}
