// Stand-in for the band's BLE SDK (a device): the link to one band. While linked, each command is
// recorded in "sent" and each query is answered at once from the placed band's values; listeners and
// callbacks the app hands over are kept for a test to make the band report (see CRPBleClient).
package com.caltenex.ble.conn;

import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.CRPBleClient;
import com.caltenex.ble.conn.bean.CRPAlarmInfo;
import com.caltenex.ble.conn.bean.CRPContactInfo;
import com.caltenex.ble.conn.bean.CRPCustomizeWatchFaceInfo;
import com.caltenex.ble.conn.bean.CRPFirmwareVersionInfo;
import com.caltenex.ble.conn.bean.CRPMessageInfo;
import com.caltenex.ble.conn.bean.CRPPeriodTimeInfo;
import com.caltenex.ble.conn.bean.CRPSupportWatchFaceInfo;
import com.caltenex.ble.conn.bean.CRPWatchFaceBackgroundInfo;
import com.caltenex.ble.conn.bean.CRPWatchFaceInfo;
import com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo;
import com.caltenex.ble.conn.callback.CRPAddressCallback;
import com.caltenex.ble.conn.callback.CRPAlarmCallback;
import com.caltenex.ble.conn.callback.CRPContactConfigCallback;
import com.caltenex.ble.conn.callback.CRPDeviceFirmwareVersionCallback;
import com.caltenex.ble.conn.callback.CRPDeviceNewFirmwareVersionCallback;
import com.caltenex.ble.conn.callback.CRPDeviceWatchFaceStoreCallback;
import com.caltenex.ble.conn.callback.CRPDisplayWatchFaceCallback;
import com.caltenex.ble.conn.callback.CRPMetricSystemCallback;
import com.caltenex.ble.conn.callback.CRPSupportWatchFaceCallback;
import com.caltenex.ble.conn.callback.CRPTimingHeartRateCallback;
import com.caltenex.ble.conn.callback.CRPWatchFaceLayoutCallback;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener;
import com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener;
import com.caltenex.ble.conn.listener.CRPBloodPressureChangeListener;
import com.caltenex.ble.conn.listener.CRPCameraOperationListener;
import com.caltenex.ble.conn.listener.CRPDeviceBatteryListener;
import com.caltenex.ble.conn.listener.CRPFileTransListener;
import com.caltenex.ble.conn.listener.CRPFindPhoneListener;
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener;
import com.caltenex.ble.conn.listener.CRPPhoneOperationListener;
import com.caltenex.ble.conn.listener.CRPSleepChangeListener;
import com.caltenex.ble.conn.listener.CRPStepChangeListener;
import com.caltenex.ble.conn.listener.CRPStepsCategoryChangeListener;
import com.caltenex.ble.conn.listener.CRPStressListener;
import com.caltenex.ble.conn.listener.CRPTempChangeListener;
import com.caltenex.ble.conn.type.CRPHistoryDynamicRateType;
import com.caltenex.ble.conn.type.CRPStressDate;
import com.caltenex.ble.conn.type.CRPTempTimeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CRPBleConnection {
    /** Every command the band received while linked, as "method args". */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private final Map<String, Object> callbacks = new ConcurrentHashMap<>();
    private final CRPBleClient.Band band;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean linked;
    private volatile boolean closed;

    private CRPBleConnectionStateListener connectionStateListener;
    private CRPDeviceBatteryListener deviceBatteryListener;
    private CRPCameraOperationListener cameraOperationListener;
    private CRPFindPhoneListener findPhoneListener;
    private CRPPhoneOperationListener phoneOperationListener;
    private CRPStepChangeListener stepChangeListener;
    private CRPStepsCategoryChangeListener stepsCategoryListener;
    private CRPSleepChangeListener sleepChangeListener;
    private CRPHeartRateChangeListener heartRateChangeListener;
    private CRPBloodPressureChangeListener bloodPressureChangeListener;
    private CRPBloodOxygenChangeListener bloodOxygenChangeListener;
    private CRPTempChangeListener tempChangeListener;
    private CRPStressListener stressListener;
    private CRPFileTransListener fileTransListener;
    private CRPBleFirmwareUpgradeListener firmwareUpgradeListener;

    CRPBleConnection(CRPBleClient.Band band) {
        this.band = band;
    }

    void open() {
        handler.post(() -> {
            if (closed) {
                return;
            }
            report(1);
            linked = band != null;
            report(linked ? 2 : 0);
        });
    }

    boolean isLinked() {
        return linked;
    }

    /** Drops the link as if the band went away; the state listener hears 0 on the main looper. */
    public void loseLink() {
        closed = true;
        if (linked) {
            linked = false;
            handler.post(() -> report(0));
        }
    }

    private void report(int state) {
        CRPBleConnectionStateListener listener = connectionStateListener;
        if (listener != null) {
            listener.onConnectionStateChange(state);
        }
    }

    private boolean send(String command) {
        if (!linked) {
            return false;
        }
        sent.add(command);
        return true;
    }

    /** The callback last passed to a query method, by that method's name. */
    @SuppressWarnings("unchecked")
    public <T> T getCallback(String method) {
        return (T) callbacks.get(method);
    }

    private void keep(String method, Object callback) {
        if (callback != null) {
            callbacks.put(method, callback);
        }
    }

    private boolean query(String method, Object callback) {
        keep(method, callback);
        return send(method);
    }

    // Connection

    public void setConnectionStateListener(CRPBleConnectionStateListener listener) {
        connectionStateListener = listener;
    }

    public CRPBleConnectionStateListener getConnectionStateListener() {
        return connectionStateListener;
    }

    /** Closes the link without a state report; the connection is not used again. */
    public void close() {
        closed = true;
        linked = false;
    }

    public void syncTime() {
        send("syncTime");
    }

    // Firmware

    public void queryFrimwareVersion(CRPDeviceFirmwareVersionCallback callback) {
        if (query("queryFrimwareVersion", callback)) {
            callback.onDeviceFirmwareVersion(band.firmwareVersion);
        }
    }

    public void checkFirmwareVersion(CRPDeviceNewFirmwareVersionCallback callback, String version, int type) {
        keep("checkFirmwareVersion", callback);
        if (send("checkFirmwareVersion " + version + " " + type)) {
            CRPFirmwareVersionInfo info = band.newFirmware;
            if (info != null && !info.getVersion().equals(version)) {
                callback.onNewFirmwareVersion(info);
            } else {
                callback.onLatestVersion();
            }
        }
    }

    public void startFirmwareUpgrade(boolean flag, CRPBleFirmwareUpgradeListener listener) {
        firmwareUpgradeListener = listener;
        send("startFirmwareUpgrade " + flag);
    }

    public CRPBleFirmwareUpgradeListener getFirmwareUpgradeListener() {
        return firmwareUpgradeListener;
    }

    public void queryHsDfuAddress(CRPAddressCallback callback) {
        if (query("queryHsDfuAddress", callback)) {
            callback.onAddress(band.dfuAddress != null ? band.dfuAddress : band.mac);
        }
    }

    /** The band restarts into DFU mode, so the link drops. */
    public void enableHsDfu() {
        if (send("enableHsDfu")) {
            loseLink();
        }
    }

    // Battery, find, camera, phone control

    public void setDeviceBatteryListener(CRPDeviceBatteryListener listener) {
        deviceBatteryListener = listener;
    }

    public CRPDeviceBatteryListener getDeviceBatteryListener() {
        return deviceBatteryListener;
    }

    public void queryDeviceBattery() {
        CRPDeviceBatteryListener listener = deviceBatteryListener;
        if (send("queryDeviceBattery") && listener != null) {
            listener.onDeviceBattery(band.battery);
        }
    }

    public void findDevice() {
        send("findDevice");
    }

    public void setCameraOperationListener(CRPCameraOperationListener listener) {
        cameraOperationListener = listener;
    }

    public CRPCameraOperationListener getCameraOperationListener() {
        return cameraOperationListener;
    }

    public void enterCameraView() {
        send("enterCameraView");
    }

    public void exitCameraView() {
        send("exitCameraView");
    }

    public void setFindPhoneListener(CRPFindPhoneListener listener) {
        findPhoneListener = listener;
    }

    public CRPFindPhoneListener getFindPhoneListener() {
        return findPhoneListener;
    }

    public void startFindPhone() {
        send("startFindPhone");
    }

    public void stopFindPhone() {
        send("stopFindPhone");
    }

    public void setPhoneOperationListener(CRPPhoneOperationListener listener) {
        phoneOperationListener = listener;
    }

    public CRPPhoneOperationListener getPhoneOperationListener() {
        return phoneOperationListener;
    }

    public void sendCurrentVolume(int volume) {
        send("sendCurrentVolume " + volume);
    }

    public void sendMaxVolume(int volume) {
        send("sendMaxVolume " + volume);
    }

    public void setMusicPlayerState(byte state) {
        send("setMusicPlayerState " + state);
    }

    public void queryBtAddress(CRPAddressCallback callback) {
        if (query("queryBtAddress", callback)) {
            callback.onAddress(band.btAddress != null ? band.btAddress : band.mac);
        }
    }

    public void sendCall0ffHook() {
        send("sendCall0ffHook");
    }

    public void sendMessage(CRPMessageInfo info) {
        send("sendMessage " + info);
    }

    // Settings

    public void sendGoalSteps(int steps) {
        send("sendGoalSteps " + steps);
    }

    public void queryMetricSystem(CRPMetricSystemCallback callback) {
        if (query("queryMetricSystem", callback)) {
            callback.onMetricSystem(band.metricSystem);
        }
    }

    public void sendMetricSystem(int system) {
        if (send("sendMetricSystem " + system)) {
            band.metricSystem = system;
        }
    }

    public void sendTimeSystem(int system) {
        send("sendTimeSystem " + system);
    }

    public void sendQuickView(boolean on) {
        send("sendQuickView " + on);
    }

    public void sendDoNotDistrubTime(CRPPeriodTimeInfo info) {
        send("sendDoNotDistrubTime " + info);
    }

    /** Writes the alarm into its slot; the band keeps its alarms ordered by id. */
    public void sendAlarm(CRPAlarmInfo info) {
        if (send("sendAlarm " + info)) {
            List<CRPAlarmInfo> alarms = new ArrayList<>();
            for (CRPAlarmInfo alarm : band.alarms) {
                if (alarm.getId() != info.getId()) {
                    alarms.add(alarm);
                }
            }
            alarms.add(info);
            Collections.sort(alarms, (a, b) -> Integer.compare(a.getId(), b.getId()));
            band.alarms = alarms;
        }
    }

    public void queryAllAlarm(CRPAlarmCallback callback) {
        if (query("queryAllAlarm", callback)) {
            callback.onAlarmList(new ArrayList<>(band.alarms));
        }
    }

    public void checkSupportQuickContact(CRPContactConfigCallback callback) {
        if (query("checkSupportQuickContact", callback)) {
            callback.onContactConfig(band.contactConfig);
        }
    }

    public void sendContact(CRPContactInfo info) {
        send("sendContact " + info);
    }

    public void deleteContact(int id) {
        send("deleteContact " + id);
    }

    public void deleteContactAvatar(int id) {
        send("deleteContactAvatar " + id);
    }

    // Watch faces

    public void queryDisplayWatchFace(CRPDisplayWatchFaceCallback callback) {
        if (query("queryDisplayWatchFace", callback)) {
            callback.onDisplayWatchFace(band.displayWatchFace);
        }
    }

    public void sendDisplayWatchFace(int face) {
        if (send("sendDisplayWatchFace " + face)) {
            band.displayWatchFace = face;
        }
    }

    public void querySupportWatchFace(CRPSupportWatchFaceCallback callback) {
        if (query("querySupportWatchFace", callback)) {
            callback.onSupportWatchFace(new CRPSupportWatchFaceInfo(new ArrayList<>(band.supportWatchFaceList)));
        }
    }

    /** Answers the page (from 1) of the band's store list; a page past the end answers null. */
    public void queryWatchFaceStore(List<Integer> types, String version, int pageSize, int pageIndex,
                                    CRPDeviceWatchFaceStoreCallback callback) {
        keep("queryWatchFaceStore", callback);
        if (send("queryWatchFaceStore " + types + " " + version + " " + pageSize + " " + pageIndex)) {
            List<CRPWatchFaceInfo.WatchFaceBean> store = band.watchFaceStore;
            int from = (pageIndex - 1) * pageSize;
            if (from < 0 || from >= store.size()) {
                callback.onWatchFaceStoreChange(null);
            } else {
                List<CRPWatchFaceInfo.WatchFaceBean> page =
                        new ArrayList<>(store.subList(from, Math.min(store.size(), from + pageSize)));
                callback.onWatchFaceStoreChange(new CRPWatchFaceInfo(page));
            }
        }
    }

    public void sendWatchFace(CRPCustomizeWatchFaceInfo info, CRPFileTransListener listener, int timeout) {
        fileTransListener = listener;
        send("sendWatchFace " + info + " " + timeout);
    }

    public CRPFileTransListener getFileTransListener() {
        return fileTransListener;
    }

    public void queryWatchFaceLayout(CRPWatchFaceLayoutCallback callback) {
        if (query("queryWatchFaceLayout", callback)) {
            callback.onWatchFaceLayout(copy(band.watchFaceLayout));
        }
    }

    public void sendWatchFaceLayout(CRPWatchFaceLayoutInfo info) {
        if (send("sendWatchFaceLayout " + info)) {
            band.watchFaceLayout = copy(info);
        }
    }

    private static CRPWatchFaceLayoutInfo copy(CRPWatchFaceLayoutInfo info) {
        CRPWatchFaceLayoutInfo copy = new CRPWatchFaceLayoutInfo(info.getWidth(), info.getHeight(),
                info.getThumWidth(), info.getThumHeight(), info.getCompressionType());
        copy.setTimePosition(info.getTimePosition());
        copy.setTimeTopContent(info.getTimeTopContent());
        copy.setTimeBottomContent(info.getTimeBottomContent());
        copy.setTextColor(info.getTextColor());
        return copy;
    }

    public void sendWatchFaceBackground(CRPWatchFaceBackgroundInfo info, CRPFileTransListener listener) {
        fileTransListener = listener;
        send("sendWatchFaceBackground " + info);
    }

    public void abortWatchFaceBackground() {
        send("abortWatchFaceBackground");
    }

    // Steps, sleep, workouts

    public void setStepChangeListener(CRPStepChangeListener listener) {
        stepChangeListener = listener;
    }

    public CRPStepChangeListener getStepChangeListener() {
        return stepChangeListener;
    }

    public void syncStep() {
        CRPStepChangeListener listener = stepChangeListener;
        if (send("syncStep") && listener != null && band.steps != null) {
            listener.onStepChange(band.steps);
        }
    }

    public void setStepsCategoryListener(CRPStepsCategoryChangeListener listener) {
        stepsCategoryListener = listener;
    }

    public CRPStepsCategoryChangeListener getStepsCategoryListener() {
        return stepsCategoryListener;
    }

    public void setSleepChangeListener(CRPSleepChangeListener listener) {
        sleepChangeListener = listener;
    }

    public CRPSleepChangeListener getSleepChangeListener() {
        return sleepChangeListener;
    }

    public void syncSleep() {
        CRPSleepChangeListener listener = sleepChangeListener;
        if (send("syncSleep") && listener != null && band.sleep != null) {
            listener.onSleepChange(band.sleep);
        }
    }

    public void syncPastSleep(byte day) {
        CRPSleepChangeListener listener = sleepChangeListener;
        if (send("syncPastSleep " + day) && listener != null && band.pastSleep != null) {
            listener.onPastSleepChange(day, band.pastSleep);
        }
    }

    public void queryMovementHeartRate() {
        CRPHeartRateChangeListener listener = heartRateChangeListener;
        if (send("queryMovementHeartRate") && listener != null && band.movementHeartRate != null) {
            listener.onMovementMeasureResult(new ArrayList<>(band.movementHeartRate));
        }
    }

    public void queryLastDynamicRate(CRPHistoryDynamicRateType type) {
        CRPHeartRateChangeListener listener = heartRateChangeListener;
        if (send("queryLastDynamicRate " + type) && listener != null && band.lastDynamicRate != null) {
            listener.onMeasureComplete(type, band.lastDynamicRate);
        }
    }

    // Heart rate

    public void setHeartRateChangeListener(CRPHeartRateChangeListener listener) {
        heartRateChangeListener = listener;
    }

    public CRPHeartRateChangeListener getHeartRateChangeListener() {
        return heartRateChangeListener;
    }

    public void startMeasureOnceHeartRate() {
        send("startMeasureOnceHeartRate");
    }

    public void stopMeasureOnceHeartRate() {
        send("stopMeasureOnceHeartRate");
    }

    public void queryTodayHeartRate(int type) {
        CRPHeartRateChangeListener listener = heartRateChangeListener;
        if (send("queryTodayHeartRate " + type) && listener != null && band.todayHeartRate != null) {
            listener.on24HourMeasureResult(band.todayHeartRate);
        }
    }

    public void queryPastHeartRate() {
        send("queryPastHeartRate");
    }

    public void queryTimingMeasureHeartRate(CRPTimingHeartRateCallback callback) {
        if (query("queryTimingMeasureHeartRate", callback)) {
            callback.onTimingInterval(band.timingHeartRate);
        }
    }

    public void enableTimingMeasureHeartRate(int interval) {
        if (send("enableTimingMeasureHeartRate " + interval)) {
            band.timingHeartRate = interval;
        }
    }

    public void disableTimingMeasureHeartRate() {
        if (send("disableTimingMeasureHeartRate")) {
            band.timingHeartRate = 0;
        }
    }

    // Blood pressure, blood oxygen

    public void setBloodPressureChangeListener(CRPBloodPressureChangeListener listener) {
        bloodPressureChangeListener = listener;
    }

    public CRPBloodPressureChangeListener getBloodPressureChangeListener() {
        return bloodPressureChangeListener;
    }

    public void startMeasureBloodPressure() {
        send("startMeasureBloodPressure");
    }

    public void stopMeasureBloodPressure() {
        send("stopMeasureBloodPressure");
    }

    public void setBloodOxygenChangeListener(CRPBloodOxygenChangeListener listener) {
        bloodOxygenChangeListener = listener;
    }

    public CRPBloodOxygenChangeListener getBloodOxygenChangeListener() {
        return bloodOxygenChangeListener;
    }

    public void startMeasureBloodOxygen() {
        send("startMeasureBloodOxygen");
    }

    public void stopMeasureBloodOxygen() {
        send("stopMeasureBloodOxygen");
    }

    // Temperature

    public void setTempChangeListener(CRPTempChangeListener listener) {
        tempChangeListener = listener;
    }

    public CRPTempChangeListener getTempChangeListener() {
        return tempChangeListener;
    }

    public void startMeasureTemp() {
        send("startMeasureTemp");
    }

    public void enableTimingMeasureTemp() {
        send("enableTimingMeasureTemp");
    }

    public void disableTimingMeasureTemp() {
        send("disableTimingMeasureTemp");
    }

    public void queryTimingMeasureTemp(CRPTempTimeType type) {
        CRPTempChangeListener listener = tempChangeListener;
        if (send("queryTimingMeasureTemp " + type) && listener != null && band.todayTemp != null) {
            listener.onContinueTemp(band.todayTemp);
        }
    }

    // Stress

    public void setStressListener(CRPStressListener listener) {
        stressListener = listener;
    }

    public CRPStressListener getStressListener() {
        return stressListener;
    }

    public void startMeasureStress() {
        send("startMeasureStress");
    }

    public void stopMeasureStress() {
        send("stopMeasureStress");
    }

    public void enableTimingStress() {
        send("enableTimingStress");
    }

    public void disableTimingStress() {
        send("disableTimingStress");
    }

    public void queryTimingStress(CRPStressDate date) {
        CRPStressListener listener = stressListener;
        if (send("queryTimingStress " + date) && listener != null && band.todayStress != null) {
            listener.onTimingStressChange(band.todayStress);
        }
    }
}
