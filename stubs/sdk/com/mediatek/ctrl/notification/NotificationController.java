// Stand-in for the MTK band's notification helper (a device): records each notification in "sent".
package com.mediatek.ctrl.notification;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationController {
    private static final NotificationController INSTANCE = new NotificationController();

    /** Each notification sent, as "method args". */
    public final List<String> sent = new CopyOnWriteArrayList<>();

    public static NotificationController getInstance(Context context) {
        return INSTANCE;
    }

    public void sendSmsMessage(String content, String number) {
        sent.add("sendSmsMessage " + content + " " + number);
    }

    public void sendCallMessage(String number, String kind, String name, int count) {
        sent.add("sendCallMessage " + number + " " + kind + " " + name + " " + count);
    }
}
