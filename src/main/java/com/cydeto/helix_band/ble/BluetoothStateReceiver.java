/*
 * Watches Bluetooth adapter on/off broadcasts through one static receiver. Only when the saved
 * band preference equals "two", it stops the helper's link as the adapter turns off and schedules
 * a retry once the adapter is on again.
 */
package com.cydeto.helix_band.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydeto.helix_band.utils.Logger;
import com.cydeto.helix_band.utils.PreferencesUtils;

import java.util.Objects;

public class BluetoothStateReceiver extends BroadcastReceiver {
  private static final String BLUETOOTH_STATE_ACTION =
      "android.bluetooth.adapter.action.STATE_CHANGED";
  /**
   * A single shared instance, so unregister removes exactly the receiver that register added.
   */
  private static BluetoothStateReceiver receiver = new BluetoothStateReceiver();
  PreferencesUtils preferencesUtils = new PreferencesUtils();

  public static void register(Context context) {
    IntentFilter filter = new IntentFilter();
    filter.setPriority(Integer.MAX_VALUE);
    filter.addAction(BLUETOOTH_STATE_ACTION);
    context.registerReceiver(receiver, filter);
  }

  public static void unregister(Context context) {
    context.unregisterReceiver(receiver);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A missing extra gives -1, which matches no case below.
    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
    Logger.d("bluetooth state changed:" + state);

    switch (state) {
      case BluetoothAdapter.STATE_TURNING_OFF:
        if (Objects.equals(this.preferencesUtils.getHelixBand(context), "two")) {

          // Passing false also cancels a pending retry, so nothing reconnects against a disabled
          // adapter.
          BleConnectHelper.getInstance().disconnect(false);
        }
        break;
      case BluetoothAdapter.STATE_ON:
        // The retry uses the last stored address after 3 seconds, and canConnect drops it if
        // Bluetooth is off again or a link already exists.
        if (Objects.equals(preferencesUtils.getHelixBand(context), "two")) BleConnectHelper.getInstance().delayConnect();
        break;
    }
  }
}
