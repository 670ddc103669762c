/*
 * Common contract for band connections that BleFactory returns.
 */
package com.cydeto.helix_band.Factory.ConnectionListener;

public interface BleConnection {

    public  void connect(String address, BleConnectionStateListener bleConnectionStateListener);

    public void cancel();

    public void sendTime();
}
