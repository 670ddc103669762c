// Stand-in for the band's BLE SDK (a device): one band by MAC; connect() links to it if the band is placed.
package com.caltenex.ble.conn;

import com.caltenex.ble.CRPBleClient;

public class CRPBleDevice {
    private final String macAddress;
    private CRPBleConnection connection;

    public CRPBleDevice(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /** Returns the connection at once; its state listener hears 1, then 2 (placed band) or 0. */
    public CRPBleConnection connect() {
        CRPBleClient.Band band = CRPBleClient.findBand(macAddress);
        connection = new CRPBleConnection(band);
        if (band != null) {
            band.setConnection(connection);
        }
        connection.open();
        return connection;
    }

    /** Drops the link; the state listener then hears 0. */
    public void disconnect() {
        if (connection != null) {
            connection.loseLink();
        }
    }

    public boolean isConnected() {
        return connection != null && connection.isLinked();
    }
}
