/*
 * Adapts the BleConnection contract to the shared BleConnectHelper singleton, so every
 * CRPBleConnection instance drives one and the same link.
 */
package com.cydeto.helix_band.Factory;

import android.content.Context;
import android.util.Log;

import com.cydeto.helix_band.Factory.ConnectionListener.BleConnection;
import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener;
import com.cydeto.helix_band.ble.BleConnectHelper;

public class CRPBleConnection implements BleConnection {
    private Context context;

    public CRPBleConnection(Context context) {
        this.context = context;
    }

    @Override
    public void connect(String address, BleConnectionStateListener bleConnectionStateListener) {
        Log.d("CRP", "Connecteddddd" + address);
        BleConnectHelper.getInstance().establishConnection(address);
    }


    @Override
    public void cancel() {
        // Passing false clears the helper's retry flag and cancels any pending reconnect timer, so
        // the link stays down.
        BleConnectHelper.getInstance().disconnect(false);
    }

    @Override
    public void sendTime() {
    }
}
