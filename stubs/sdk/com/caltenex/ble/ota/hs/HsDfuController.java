// Stand-in for the band's BLE SDK (a device): firmware upload in HS DFU mode. It keeps what the app hands it; a test
// reports progress through getUpgradeListener() and reads the start calls from "sent".
package com.caltenex.ble.ota.hs;

import com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HsDfuController {
    private static final HsDfuController INSTANCE = new HsDfuController();

    public final List<String> sent = new CopyOnWriteArrayList<>();
    private CRPBleFirmwareUpgradeListener upgradeListener;
    private String address;

    public static HsDfuController getInstance() {
        return INSTANCE;
    }

    public void setUpgradeListener(CRPBleFirmwareUpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public CRPBleFirmwareUpgradeListener getUpgradeListener() {
        return upgradeListener;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void start(boolean flag) {
        sent.add("start " + address + " " + flag);
    }
}
