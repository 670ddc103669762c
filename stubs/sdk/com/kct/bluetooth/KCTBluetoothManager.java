// Stand-in for the second band's BLE SDK (a device): the link to a band placed with
// CRPBleClient.placeBand (the scan is shared), its states and its packets.
//
// Driving it (tests, start command):
// - KCTBluetoothManager.reset() between tests. connect(device, ...) makes connectState 2 and, once
//   the main looper is idled, 3 for a placed band (deviceType = band.deviceType) or 4 for an unplaced
//   one; close() makes it 4. Each change is posted to the registered listeners as
//   onConnectState(old, new).
// - "sent" holds each packet sent while connected, as its text (see BLEBluetoothManager), e.g.
//   "setGoal 8000", "settime true". Null packets are ignored.
// - Queries are answered at once from the band: "getBatteryStatus" with the packet
//   "battery: <band.battery>" and "getFirmwareData" with "version: <band.firmwareVersion>".
// - report(bytes) hands any packet from the band to every listener (onCommand_d2a);
//   getListeners() returns what the app registered.
package com.kct.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.CRPBleClient;
import com.kct.bluetooth.callback.IConnectListener;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KCTBluetoothManager {
    private static KCTBluetoothManager instance = new KCTBluetoothManager();

    /** Every packet the band received while connected, as text. */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private final List<IConnectListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int connectState;
    private int deviceType;
    private CRPBleClient.Band band;
    private Context context;

    public static KCTBluetoothManager getInstance() {
        return instance;
    }

    public static void reset() {
        instance = new KCTBluetoothManager();
    }

    public void init(Context context) {
        this.context = context;
    }

    public void connect(BluetoothDevice device, int type, boolean shouldPairBeforeConnectGatt,
                        boolean encryptIfSupported, boolean boundAuthIfSupported) {
        setState(2);
        CRPBleClient.Band found = device == null ? null : CRPBleClient.findBand(device.getAddress());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connectState != 2) {
                return;
            }
            if (found != null) {
                band = found;
                deviceType = found.deviceType;
                for (IConnectListener listener : listeners) {
                    listener.onConnectDevice(device);
                }
            }
            setState(found != null ? 3 : 4);
        });
    }

    public void close() {
        band = null;
        if (connectState == 2 || connectState == 3) {
            setState(4);
        }
    }

    private void setState(int state) {
        int old = connectState;
        connectState = state;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IConnectListener listener : listeners) {
                listener.onConnectState(old, state);
            }
        });
    }

    public int getConnectState() {
        return connectState;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void sendCommand_a2d(byte[] packet) {
        CRPBleClient.Band target = band;
        if (packet == null || connectState != 3 || target == null) {
            return;
        }
        String command = new String(packet, StandardCharsets.UTF_8);
        sent.add(command);
        if (command.equals("getBatteryStatus")) {
            report(("battery: " + target.battery).getBytes(StandardCharsets.UTF_8));
        } else if (command.equals("getFirmwareData")) {
            report(("version: " + target.firmwareVersion).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A packet from the band to the app. */
    public void report(byte[] data) {
        for (IConnectListener listener : listeners) {
            listener.onCommand_d2a(data);
        }
    }

    public void registerListener(IConnectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(IConnectListener listener) {
        listeners.remove(listener);
    }

    public List<IConnectListener> getListeners() {
        return listeners;
    }
}
