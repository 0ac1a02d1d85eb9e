/*
 * Stand-in for the robot pen SDK's description of a pen.
 */
package cn.robotpen.pen.model;

public class RobotDevice {

    private String name;
    private final String address;

    public RobotDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }
}
