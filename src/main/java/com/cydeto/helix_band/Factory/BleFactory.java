package com.cydeto.helix_band.Factory;

import android.content.Context;

import com.cydeto.helix_band.Factory.ConnectionListener.BleConnection;

/**
 * Chooses the connection implementation for a band type. Each call builds a new instance; the KCT
 * connection keeps its listener in a static field, so cancel on a new instance undoes an earlier connect.
 */
public class BleFactory {
    public static BleConnection create(Context context, BleTypes bleTypes) {
        switch (bleTypes) {
            case CRP:
                return new CRPBleConnection(context);
            case KCT:
                return new KCTBleConnection(context);
            default:
                return null;
        }
    }
    public static BleConnection cancel(Context context, BleTypes bleTypes){
        switch (bleTypes){
            case CRP:
                return new CRPBleConnection(context);
            case KCT:
                return  new KCTBleConnection(context);
            default:
                return null;
        }
    }
}
