// Stand-in for the band's BLE SDK (a device): firmware upload on the second chip family. It keeps what the app hands
// it; a test reports progress through getUpgradeListener() and reads the start calls from "sent".
package com.caltenex.ble.ota.realtek;

import com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtkDfuController {
    private static final RtkDfuController INSTANCE = new RtkDfuController();

    public final List<String> sent = new CopyOnWriteArrayList<>();
    private CRPBleFirmwareUpgradeListener upgradeListener;

    public static RtkDfuController getInstance() {
        return INSTANCE;
    }

    public void setUpgradeListener(CRPBleFirmwareUpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public CRPBleFirmwareUpgradeListener getUpgradeListener() {
        return upgradeListener;
    }

    public void start(String macAddress) {
        sent.add("start " + macAddress);
    }
}
