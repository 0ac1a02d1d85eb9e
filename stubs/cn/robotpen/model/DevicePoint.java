/*
 * Stand-in for the robot pen SDK's pen point: a position on the pen's device area, scaled into a
 * drawn area on request.
 */
package cn.robotpen.model;

public class DevicePoint {

    private final int x;
    private final int y;
    private final int deviceWidth;
    private final int deviceHeight;

    private DevicePoint(int x, int y, int deviceWidth, int deviceHeight) {
        this.x = x;
        this.y = y;
        this.deviceWidth = deviceWidth;
        this.deviceHeight = deviceHeight;
    }

    public static DevicePoint obtain(int x, int y, int deviceWidth, int deviceHeight, byte penState) {
        return new DevicePoint(x, y, deviceWidth, deviceHeight);
    }

    public int getWidth() {
        return deviceWidth;
    }

    public int getHeight() {
        return deviceHeight;
    }

    public float getWindowX(float drawWidth) {
        return x * drawWidth / deviceWidth;
    }

    public float getWindowY(float drawHeight) {
        return y * drawHeight / deviceHeight;
    }
}
