// Stand-in for the band's BLE SDK (a device): a newer firmware for the band.
package com.caltenex.ble.conn.bean;

public class CRPFirmwareVersionInfo {
    private final String version;
    private final int mcu;

    public CRPFirmwareVersionInfo(String version, int mcu) {
        this.version = version;
        this.mcu = mcu;
    }

    public String getVersion() {
        return version;
    }

    public int getMcu() {
        return mcu;
    }

    @Override
    public String toString() {
        return "version=" + version + " mcu=" + mcu;
    }
}
