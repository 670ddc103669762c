// Stand-in for the band's BLE SDK (a device): the custom watch-face layout: screen and thumbnail sizes, time place and contents.
package com.caltenex.ble.conn.bean;

public class CRPWatchFaceLayoutInfo {
    private final int width;
    private final int height;
    private final int thumWidth;
    private final int thumHeight;
    private final int compressionType;
    private int timePosition;
    private int timeTopContent;
    private int timeBottomContent;
    private int textColor;

    public CRPWatchFaceLayoutInfo(int width, int height, int thumWidth, int thumHeight, int compressionType) {
        this.width = width;
        this.height = height;
        this.thumWidth = thumWidth;
        this.thumHeight = thumHeight;
        this.compressionType = compressionType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getThumWidth() {
        return thumWidth;
    }

    public int getThumHeight() {
        return thumHeight;
    }

    public int getCompressionType() {
        return compressionType;
    }

    public int getTimePosition() {
        return timePosition;
    }

    public void setTimePosition(int timePosition) {
        this.timePosition = timePosition;
    }

    public int getTimeTopContent() {
        return timeTopContent;
    }

    public void setTimeTopContent(int timeTopContent) {
        this.timeTopContent = timeTopContent;
    }

    public int getTimeBottomContent() {
        return timeBottomContent;
    }

    public void setTimeBottomContent(int timeBottomContent) {
        this.timeBottomContent = timeBottomContent;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public String toString() {
        return "timePosition=" + timePosition + " timeTopContent=" + timeTopContent
                + " timeBottomContent=" + timeBottomContent + " textColor=" + textColor;
    }
}
