package com.cydeto.helix_band.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cydeto.helix_band.utils.MessageEvent;
import com.kct.bluetooth.KCTBluetoothManager;
import com.kct.bluetooth.bean.BluetoothLeDevice;
import com.kct.bluetooth.callback.IConnectListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Started and bound service of band "one". It listens to the KCT link and posts its connection
 * state as a CONNECT_STATE MessageEvent (2 connecting, 3 connected, 4 disconnected...).
 */
public class KCTBluetoothService extends Service {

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
        public void onConnectState(int state, int state2) {
            // As in KCTBleConnection, the second value is the app's state code.
            EventBus.getDefault().post(new MessageEvent(MessageEvent.CONNECT_STATE, state2));
        }

        @Override
        public void onCommand_d2a(byte[] bytes) {
        }
    };

    /**
     * Registers the connect listener once; later calls do nothing.
     */
    public void initialize() {
        if (!initialized) {
            KCTBluetoothManager.getInstance().registerListener(connectListener);
            initialized = true;
        }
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
