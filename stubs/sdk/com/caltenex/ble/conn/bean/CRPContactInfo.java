// Stand-in for the band's BLE SDK (a device): a favourite contact slot.
package com.caltenex.ble.conn.bean;

public class CRPContactInfo {
    private int id;
    private int address;
    private int width;
    private int height;
    private String name;
    private String number;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "id=" + id + " name=" + name + " number=" + number + " size=" + width + "x" + height
                + " address=" + address;
    }
}
