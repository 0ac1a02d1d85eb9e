/*
 * Plain record of one scanned pen: its name, address and connection state, all set in the
 * constructor and read through the getters.
 */
package com.drabefen.manager.robotPen;

/**
 * 扫描到的机器笔
 */
public class RobotPenDevice {

    private String name;
    private String address;
    /**
     * 6: connected; 0: not connected.
     */
    private int connectState;

    public RobotPenDevice(String name, String address, int connectState) {
        this.name = name;
        this.address = address;
        this.connectState = connectState;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getConnectState() {
        return connectState;
    }
}
