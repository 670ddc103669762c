// Stand-in for the band's BLE SDK (a device): scanning and band lookup over the bands placed in it.
//
// Driving it (tests, start command):
// - Place a band: Band b = CRPBleClient.placeBand("MOY-TEST", "AA:BB:CC:DD:EE:01") (MAC upper case);
//   clearBands() between tests. Set its values (b.battery, b.firmwareVersion, b.watchFaceLayout,
//   b.steps, b.sleep, ...) before the app asks. Under Robolectric turn Bluetooth on with
//   shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true) and name the device with
//   shadowOf(b.getDevice()).setName(b.name): the device's name comes from the phone's stack.
// - Scan results, connection states and disconnects are posted to the main looper: idle it.
//   Connecting a placed band reports 1 then 2; an unplaced MAC reports 1 then 0.
// - b.getConnection() is the latest CRPBleConnection; its "sent" list holds every command the app
//   sent while linked ("syncStep", "sendAlarm id=1 07:30 repeatMode=0 enable=true", ...). Queries
//   are answered at once from the band's values (syncStep/syncSleep/queryTodayHeartRate... only when
//   b.steps/b.sleep/b.todayHeartRate... is set). getXxxListener() returns what the app set and
//   getCallback("queryAllAlarm") what it passed, to make the band report (steps, sleep, heart rate,
//   camera, find-phone, transfer progress...). loseLink() drops the link as if the band went away.
// - OTA: HsDfuController/RtkDfuController.getInstance().getUpgradeListener() and their "sent".
package com.caltenex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.ble.conn.bean.CRPAlarmInfo;
import com.caltenex.ble.conn.bean.CRPContactConfigInfo;
import com.caltenex.ble.conn.bean.CRPFirmwareVersionInfo;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPMovementHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.ble.conn.bean.CRPTempInfo;
import com.caltenex.ble.conn.bean.CRPTimingStressInfo;
import com.caltenex.ble.conn.bean.CRPWatchFaceInfo;
import com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo;
import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.caltenex.ble.scan.callback.CRPScanCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CRPBleClient {
    private static final List<Band> BANDS = new CopyOnWriteArrayList<>();
    private Handler scanHandler;

    public static CRPBleClient create(Context context) {
        return new CRPBleClient();
    }

    public static Band placeBand(String name, String macAddress) {
        Band band = new Band(name, macAddress);
        BANDS.add(band);
        return band;
    }

    public static Band findBand(String macAddress) {
        for (Band band : BANDS) {
            if (band.mac.equalsIgnoreCase(macAddress == null ? "" : macAddress)) {
                return band;
            }
        }
        return null;
    }

    public static void clearBands() {
        BANDS.clear();
    }

    public CRPBleDevice getBleDevice(String macAddress) {
        return new CRPBleDevice(macAddress);
    }

    public boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Reports each placed band, then the whole list once the period is over. */
    public boolean scanDevice(CRPScanCallback callback, long periodMs) {
        if (!isBluetoothEnable()) {
            return false;
        }
        cancelScan();
        scanHandler = new Handler(Looper.getMainLooper());
        List<CRPScanDevice> results = new ArrayList<>();
        scanHandler.post(() -> {
            for (Band band : BANDS) {
                CRPScanDevice device = new CRPScanDevice(band.getDevice(), new byte[0]);
                results.add(device);
                callback.onScanning(device);
            }
        });
        scanHandler.postDelayed(() -> callback.onScanComplete(results), periodMs);
        return true;
    }

    public void cancelScan() {
        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null);
        }
    }

    /** A band placed in the stand-in, with the values it answers queries with. */
    public static class Band {
        public final String name;
        public final String mac;
        public int battery = 100;
        public String firmwareVersion = "V1.0.0";
        /** What the firmware check finds; null means the band is up to date. */
        public CRPFirmwareVersionInfo newFirmware;
        /** Classic Bluetooth and DFU addresses; null answers with the band's MAC. */
        public String btAddress;
        public String dfuAddress;
        public int metricSystem;
        public int displayWatchFace = 1;
        public int timingHeartRate;
        public List<Integer> supportWatchFaceList = new ArrayList<>();
        public List<CRPWatchFaceInfo.WatchFaceBean> watchFaceStore = new ArrayList<>();
        public CRPWatchFaceLayoutInfo watchFaceLayout = new CRPWatchFaceLayoutInfo(240, 240, 120, 120, 0);
        public CRPContactConfigInfo contactConfig = new CRPContactConfigInfo(100, 100);
        public List<CRPAlarmInfo> alarms = new ArrayList<>();
        /** Data the band holds; a sync or query answers only while the value is set. */
        public CRPStepInfo steps;
        public CRPSleepInfo sleep;
        public CRPSleepInfo pastSleep;
        public CRPHeartRateInfo todayHeartRate;
        public CRPHeartRateInfo lastDynamicRate;
        public List<CRPMovementHeartRateInfo> movementHeartRate;
        public CRPTempInfo todayTemp;
        public CRPTimingStressInfo todayStress;
        /** For the KCT manager: 1 plain BLE band, 2 MTK band. */
        public int deviceType = 1;
        private CRPBleConnection connection;

        Band(String name, String mac) {
            this.name = name;
            this.mac = mac;
        }

        public BluetoothDevice getDevice() {
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        }

        public CRPBleConnection getConnection() {
            return connection;
        }

        public void setConnection(CRPBleConnection connection) {
            this.connection = connection;
        }
    }
}
