/*
 * Keeps one CRP band link per process and retries it after drops. establishConnection moves the
 * address to the main thread, where the synchronized connect checks canConnect, reuses or fetches
 * the device, and attaches a weakly held state listener. That listener turns state 0 into
 * handleDisconnected, which clears the flags, closes the GATT when closeGatt is set and schedules
 * a 3-second retry while reconnect is true. State 2 marks the link connected. disconnect(false)
 * and enableOTA clear reconnect, so the next drop is not retried, and every state change is also
 * posted on EventBus.
 */
package com.cydeto.helix_band.ble;

import android.text.TextUtils;

import com.cydeto.helix_band.app.HelixApplication;
import com.cydeto.helix_band.utils.Logger;
import com.caltenex.ble.CRPBleClient;
import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BleConnectHelper {

    /**
     * 重连延迟（秒）
     */
    private static final long RECONNECTION_DELAY = 3;
    /**
     * Created once in the private constructor from the application context; it also answers
     * whether Bluetooth is on.
     */
    private CRPBleClient bleClient;
    /**
     * One listener instance is reused for every connection, and it holds this helper only weakly.
     */
    private BleConnectionStateListener bleConnectionStateListener = new BleConnectionStateListener(this);
    /**
     * Cached device for the last address; closeGatt nulls it, and isConnected treats null as no
     * link.
     */
    private CRPBleDevice bleDevice;
    private CRPBleConnection bleConnection;

    /**
     * The last requested address, which delayConnect's retry reuses.
     */
    private String address;
    /**
     * Set when connect starts and cleared on state 2 or a disconnect; canConnect refuses new
     * attempts while it is true.
     */
    private boolean connecting = false;
    private boolean connected = false;
    /**
     * Whether a drop schedules a retry: connect sets it, and disconnect(false) and enableOTA clear
     * it.
     */
    private boolean reconnect = false;
    /** The pending 3-second retry, if any; disconnect(false) cancels it. */
    private Disposable reconnectTimer;
    /**
     * When false after enableOTA, a drop leaves the GATT and the cached device open; connect sets
     * it back to true.
     */
    private boolean closeGatt = true;

    private BleConnectHelper() {
        bleClient = CRPBleClient.create(HelixApplication.get());
    }

    /**
     * Holder idiom: INSTANCE is built when the holder class is first initialised, which the JVM
     * does once and thread-safely.
     */
    public static BleConnectHelper getInstance() {
        return BleConnectHelperHolder.INSTANCE;
    }

    /**
     * A null or empty address only logs an error and completes; otherwise connect runs on the main
     * thread.
     */
    public void establishConnection(String address) {
        Logger.d("establishConnection");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> observableEmitter) throws Exception {
                if (!TextUtils.isEmpty(address)) {
                    observableEmitter.onNext(address);
                } else {
                    Logger.e("address is null!");
                }
                observableEmitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String address) throws Exception {
                        connect(address);
                    }
                });
    }

    /**
     * Marks the attempt as connecting before calling the SDK, so canConnect rejects further calls
     * until state 2 or a disconnect arrives.
     */
    private synchronized void connect(String address) {
        if (!canConnect()) {
            return;
        }
        Logger.d("connect: " + address);
        this.address = address;

        reconnect = true;
        closeGatt = true;
        setConnecting(true);

        // A device is fetched only when none is cached or the MAC changed; a retry for the same
        // address reuses it unless closeGatt has nulled it.
        if (bleDevice == null || !TextUtils.equals(address, bleDevice.getMacAddress())) {
            Logger.d("getBleDevice: " + address);
            bleDevice = bleClient.getBleDevice(address);
        }

        // Each attempt opens a new connection object, and the shared listener is attached to it.
        bleConnection = bleDevice.connect();
        bleConnection.setConnectionStateListener(bleConnectionStateListener);
    }

    /**
     * Checked in order: Bluetooth off, already connected, then already connecting; any one of them
     * skips the attempt.
     */
    private boolean canConnect() {
        if (!isBluetoothEnable()) {
            Logger.e("Bluetooth disable");
            return false;
        }

        if (isConnected()) {
            Logger.d("BLE connected");
            return false;
        }

        if (isConnecting()) {
            Logger.d("BLE connecting...");
            return false;
        }

        return true;
    }

    /**
     * Reached only from handleDisconnected, after the connecting and connected flags are cleared.
     */
    private void reconnect() {
        if (closeGatt) {
            closeGatt();
        }
        Logger.d("reconnection: " + reconnect);
        // connect leaves reconnect true, so an unexpected drop retries; a disconnect(false) or
        // enableOTA call beforehand stops the retry.
        if (reconnect) {
            delayConnect();
        }
    }

    private void closeGatt() {
        if (bleConnection != null) {
            Logger.d("closeGatt");
            bleConnection.close();
            // With the device nulled, the next connect fetches a fresh device from the client.
            bleDevice = null;
            bleConnection = null;
        }
    }

    /**
     * The timer waits on the io scheduler and delivers the retry on the main thread; if no address
     * was ever stored, establishConnection just logs an error.
     */
    public void delayConnect() {
        reconnectTimer = Observable.timer(RECONNECTION_DELAY, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        establishConnection(address);
                    }
                });
    }

    public void disconnect(boolean reconnect) {
        // Stored before the disconnect so that handleDisconnected, reached through the state
        // callback, decides whether to retry; a retry already pending after a dropped link is
        // cancelled too.
        this.reconnect = reconnect;
        if (!reconnect && reconnectTimer != null) {
            reconnectTimer.dispose();
        }
        // The reconnect flag and the timer cancellation above still apply when no device is
        // cached.
        if (bleDevice == null) {
            return;
        }
        Logger.d("disconnect: " + reconnect);
        // The device captured now is disconnected on the main thread, and the flags are cleared
        // right away rather than waiting for the state callback.
        Observable.just(bleDevice)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CRPBleDevice>() {
                    @Override
                    public void accept(CRPBleDevice bleDevice) throws Exception {
                        bleDevice.disconnect();
                        clearConnectState();
                    }
                });
    }

    /**
     * Used before an OTA update, so the next drop neither closes the GATT nor retries; a later
     * connect call restores both flags.
     */
    public void enableOTA() {
        closeGatt = false;
        reconnect = false;
    }

    private boolean isBluetoothEnable() {
        return bleClient.isBluetoothEnable();
    }

    static class BleConnectionStateListener implements CRPBleConnectionStateListener {
        private WeakReference<BleConnectHelper> weakReference;

        public BleConnectionStateListener(BleConnectHelper bleConnectHelper) {
            weakReference = new WeakReference<>(bleConnectHelper);
        }

        @Override
        public void onConnectionStateChange(int state) {
            Logger.d("onConnectionStateChange: " + state);

            // The helper is the singleton that the static holder keeps reachable, so get returns
            // it.
            BleConnectHelper bleConnectHelper = weakReference.get();
            // 0: disconnected, 2: connected
            switch (state) {
                case 0:
                    bleConnectHelper.handleDisconnected();
                    break;
                case 2:
                    bleConnectHelper.handleConnected();
                    break;
                default:
                    break;
            }

            // Posted for every state, including codes the switch ignores, so subscribers receive
            // the raw SDK value.
            EventBus.getDefault().post(new BleConnectStateChangeEvent(state));
        }
    }

    private void handleConnected() {
        setConnecting(false);
        setConnected(true);
    }

    /**
     * The flags are cleared before the retry is scheduled, so a stale connecting flag cannot make
     * canConnect reject it.
     */
    private void handleDisconnected() {
        clearConnectState();
        reconnect();
    }

    public boolean isConnecting() {
        return connecting;
    }

    private void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    /**
     * Needs a cached device, an open connection object, the SDK reporting connected and the flag
     * from state 2; after closeGatt the null fields make it false even if connected was never
     * cleared.
     */
    public boolean isConnected() {
        if (bleDevice == null){
            return  false;
        }
        if (bleConnection ==  null){
            return false;
        }
        if (!bleDevice.isConnected()){
            return  false;
        }
        return connected;
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
    }

    private void clearConnectState() {
        setConnecting(false);
        setConnected(false);
    }

    /**
     * Null before the first connect and after closeGatt.
     */
    public CRPBleConnection getBleConnection() {
        return bleConnection;
    }

    private static class BleConnectHelperHolder {
        private static BleConnectHelper INSTANCE = new BleConnectHelper();
    }
}
