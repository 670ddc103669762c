package com.cydeto.helix_band.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener;
import com.cydeto.helix_band.utils.MessageEvent;
import com.cydeto.helix_band.utils.PreferencesUtils;
import com.kct.bluetooth.KCTBluetoothManager;
import com.kct.bluetooth.bean.BluetoothLeDevice;
import com.kct.bluetooth.callback.IConnectListener;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Started and bound service of band "one". It owns the KCT link: it reconnects to the band the scan
 * screen stored, posts the link's state as a CONNECT_STATE MessageEvent (2 connecting, 3 connected,
 * 4 disconnected...) and each packet from the band as RECEIVE_DATA (the raw bytes), then, when the
 * packet is in one of the forms the screens parse, as RSP_INFO or DEVICE_NOTI_INFO (its text).
 */
public class KCTBluetoothService extends Service {

    private static final String NUMBER = "\\d+(\\.\\d+)?";
    /** Answers to the Dashboard's sync: the day's sport totals (steps,calories,distance) and the night's sleep (h,m). */
    private static final Pattern RSP_FORMS = Pattern.compile(
            "sport: \\d+," + NUMBER + "," + NUMBER + "|sleep: \\d+,\\d+");
    /** Readings and notices the band sends by itself; a sport session carries its dd/MM/yyyy date. */
    private static final Pattern NOTI_FORMS = Pattern.compile(
            "heart: \\d+|sport: \\d+," + NUMBER + "," + NUMBER + ",\\d\\d/\\d\\d/\\d{4}|run: \\d+," + NUMBER + "," + NUMBER
                    + "|stress: \\d+|bodytemp: " + NUMBER + "|battery: \\d+|version: .+"
                    + "|SOS Event|FindPhone|Prev Event|Next Event|Pause Event|Play Event|HangUp Event|TakePhoto Event");

    private final IBinder binder = new LocalBinder();
    private boolean initialized = false;

    public class LocalBinder extends Binder {
        public KCTBluetoothService getService() {
            return KCTBluetoothService.this;
        }
    }

    private final IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onScanDevice(BluetoothLeDevice bluetoothLeDevice) {
        }

        @Override
        public void onConnectDevice(BluetoothDevice bluetoothDevice) {
        }

        @Override
        public void onConnectState(int oldState, int newState) {
            // As in KCTBleConnection, the second value is the app's state code.
            EventBus.getDefault().post(new MessageEvent(MessageEvent.CONNECT_STATE, newState));
        }

        @Override
        public void onCommand_d2a(byte[] bytes) {
            EventBus.getDefault().post(new MessageEvent(MessageEvent.RECEIVE_DATA, bytes));
            String text = new String(bytes, StandardCharsets.UTF_8);
            if (RSP_FORMS.matcher(text).matches()) {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.RSP_INFO, text));
            } else if (NOTI_FORMS.matcher(text).matches()) {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.DEVICE_NOTI_INFO, text));
            }
        }
    };

    /**
     * Registers the connect listener and reconnects to the stored band once; later calls do nothing.
     */
    public void initialize() {
        if (!initialized) {
            KCTBluetoothManager.getInstance().init(getApplicationContext());
            KCTBluetoothManager.getInstance().registerListener(connectListener);
            initialized = true;
            reconnect();
        }
    }

    /**
     * Connects to the band stored at pairing with its stored options, unless the link is up or being made.
     */
    private void reconnect() {
        PreferencesUtils prefs = new PreferencesUtils();
        String mac = prefs.getMACAddr1(this);
        int state = KCTBluetoothManager.getInstance().getConnectState();
        if (!prefs.reconnectable(this) || mac == null || mac.isEmpty() || state == BleConnectionStateListener.STATE_CONNECTING || state == BleConnectionStateListener.STATE_CONNECTED) {
            return;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        KCTBluetoothManager.getInstance().connect(device, prefs.getDeviceType(this),
                prefs.shouldPairBeforeConnectGatt(this), prefs.encryptIfSupported(this),
                prefs.boundAuthIfSupported(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initialize();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        KCTBluetoothManager.getInstance().unregisterListener(connectListener);
        super.onDestroy();
    }
}
