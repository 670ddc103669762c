// Stand-in for the second band's BLE SDK (a device): builders of the packets the app sends. A packet here is the
// UTF-8 text "name args" (name = the builder's name between "BLE_COMMAND_a2d_" and "_pack"), which
// KCTBluetoothManager records as sent.
package com.kct.command;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class BLEBluetoothManager {

    private static byte[] pack(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static byte[] BLE_COMMAND_a2d_sendNotificationData_pack(int type, String text) {
        return pack("sendNotificationData " + type + " " + text);
    }

    /** Each alarm map holds enable, hour, minute, repeat ("1111111", Sunday first) and type. */
    public static byte[] BLE_COMMAND_a2d_setAlarmClock_pack(List<? extends Map<String, ?>> alarms) {
        List<Map<String, ?>> sorted = new ArrayList<>();
        for (Map<String, ?> alarm : alarms) {
            sorted.add(new TreeMap<>(alarm));
        }
        return pack("setAlarmClock " + sorted);
    }

    /** The map holds enable, startHour, startMin, endHour and endMin. */
    public static byte[] BLE_COMMAND_a2d_setDisturb_pack(Map<String, ?> interval) {
        return pack("setDisturb " + new TreeMap<>(interval));
    }

    public static byte[] BLE_COMMAND_a2d_findDevice_pack() {
        return pack("findDevice");
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKFindDevice_pack(int value) {
        return pack("sendMTKFindDevice " + value);
    }

    /** Time format: true for 12 hours. */
    public static byte[] BLE_COMMAND_a2d_settime_pack(boolean twelveHour) {
        return pack("settime " + twelveHour);
    }

    /** The phone's current time. */
    public static byte[] BLE_COMMAND_a2d_settime_pack(Context context) {
        return pack("settime " + now());
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKTime_pack(Context context) {
        return pack("sendMTKTime " + now());
    }

    public static byte[] BLE_COMMAND_a2d_getBatteryStatus_pack() {
        return pack("getBatteryStatus");
    }

    public static byte[] BLE_COMMAND_a2d_setSystemData_pack(Context context) {
        return pack("setSystemData");
    }

    public static byte[] BLE_COMMAND_a2d_getFirmwareData_pack() {
        return pack("getFirmwareData");
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKConfig_pack() {
        return pack("sendMTKConfig");
    }

    public static byte[] BLE_COMMAND_a2d_setGoal_pack(int steps) {
        return pack("setGoal " + steps);
    }

    /** kind 1 sleep, 2 heart rate, 4 sport; from is "yyyy-MM-dd-HH-mm-ss". */
    public static byte[] BLE_COMMAND_a2d_synData_pack(int kind, String from) {
        return pack("synData " + kind + " " + from);
    }

    public static byte[] BLE_COMMAND_a2d_synRealData_pack(int kind) {
        return pack("synRealData " + kind);
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKHeart_pack() {
        return pack("sendMTKHeart");
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKBurstSleep_pack() {
        return pack("sendMTKBurstSleep");
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKSportIndex_pack() {
        return pack("sendMTKSportIndex");
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKCurrentAllRun_pack() {
        return pack("sendMTKCurrentAllRun");
    }

    public static byte[] BLE_COMMAND_a2d_setTakePhoto_pack(int value) {
        return pack("setTakePhoto " + value);
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKCamera_pack(int value) {
        return pack("sendMTKCamera " + value);
    }
}
