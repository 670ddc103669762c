package com.cydeto.helix_band.Factory;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.cydeto.helix_band.Factory.ConnectionListener.BleConnection;
import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener;
import com.kct.bluetooth.KCTBluetoothManager;
import com.kct.bluetooth.bean.BluetoothLeDevice;
import com.kct.bluetooth.callback.IConnectListener;

public class KCTBleConnection implements BleConnection {
    private Context context;

    public KCTBleConnection(Context context) {
        this.context = context;
    }

    /**
     * Shared by every instance, so cancel unregisters the listener that connect registered even when
     * it is called on a new instance from BleFactory.
     */
    private static IConnectListener iConnectListener = new IConnectListener() {
        @Override
        public void onScanDevice(BluetoothLeDevice bluetoothLeDevice) {

        }

        @Override
        public void onConnectDevice(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void onConnectState(int oldState, int newState) {
            // Only the new state is forwarded, to the listener stored by the most recent
            // connect call.
            bleConnectionStateListener.onConnectionStateChange(newState);
        }

        @Override
        public void onCommand_d2a(byte[] bytes) {

        }
    };

    static BleConnectionStateListener bleConnectionStateListener;

    @Override
    public void connect(String address, BleConnectionStateListener bleConnectionStateListener) {
        this.bleConnectionStateListener = bleConnectionStateListener;
        // Only registers for callbacks; no connection is opened here and the address is not used.
        KCTBluetoothManager.getInstance().registerListener(iConnectListener);
    }

    @Override
    public void cancel() {
        //Cancel Listener
        KCTBluetoothManager.getInstance().unregisterListener(iConnectListener);
    }

    @Override
    public void sendTime() {
    }
}
