package com.cydeto.helix_band.ble;

/**
 * EventBus event with the band "two" connection state: 0 disconnected, 1 connecting, 2 connected.
 */
public class BleConnectStateChangeEvent {
    private final int state;

    public BleConnectStateChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
