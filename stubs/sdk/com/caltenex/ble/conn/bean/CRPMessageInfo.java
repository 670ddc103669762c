// Stand-in for the band's BLE SDK (a device): a notification shown on the band (type 0 call, 1 SMS).
package com.caltenex.ble.conn.bean;

public class CRPMessageInfo {
    private boolean hs;
    private boolean smallScreen;
    private String message;
    private int type;
    private int versionCode;

    public void setHs(boolean hs) {
        this.hs = hs;
    }

    public void setSmallScreen(boolean smallScreen) {
        this.smallScreen = smallScreen;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "type=" + type + " message=" + message + " versionCode=" + versionCode
                + " hs=" + hs + " smallScreen=" + smallScreen;
    }
}
