// Stand-in for the band's BLE SDK (a device): a custom watch-face background to send to the band.
package com.caltenex.ble.conn.bean;

import android.graphics.Bitmap;

public class CRPWatchFaceBackgroundInfo {
    private final Bitmap bitmap;
    private final Bitmap thumbnail;
    private final int compressionType;

    public CRPWatchFaceBackgroundInfo(Bitmap bitmap, Bitmap thumbnail, int compressionType) {
        this.bitmap = bitmap;
        this.thumbnail = thumbnail;
        this.compressionType = compressionType;
    }

    @Override
    public String toString() {
        return size(bitmap) + " thumb=" + size(thumbnail) + " compressionType=" + compressionType;
    }

    private static String size(Bitmap b) {
        return b == null ? "null" : b.getWidth() + "x" + b.getHeight();
    }
}
