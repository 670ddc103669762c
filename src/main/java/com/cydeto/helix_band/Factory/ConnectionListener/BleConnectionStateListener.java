/*
 * Receives integer connection state codes; the KCT connection passes the SDK's new state straight
 * through, without mapping it to these constants.
 */
package com.cydeto.helix_band.Factory.ConnectionListener;

public interface BleConnectionStateListener {
  int STATE_NONE = 0;
  int STATE_CONNECTING = 2;
  int STATE_CONNECTED = 3;
  int STATE_CONNECT_FAIL = 4;
  int STATE_BOND_AUTH_IN_PROGRESS = 5;
  int STATE_BOND_AUTH_REJECTED = 6;
  int STATE_PAIRING = 7;
  int STATE_PAIRING_REQUEST = 8;
  int STATE_PAIR_SUCCESS = 9;
  int STATE_PAIR_FAIL = 10;

  public void onConnectionStateChange(int state);
}
