// Stand-in for the band's BLE SDK (a device): the avatar size the band takes for quick contacts.
package com.caltenex.ble.conn.bean;

public class CRPContactConfigInfo {
    private final int width;
    private final int height;

    public CRPContactConfigInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
