/*
 * Stand-in for the robot pen SDK's scan callback: on API 21 and up it gives a Bluetooth LE
 * ScanCallback that hands each result and failure to onResult and onFailed.
 */
package cn.robotpen.pen.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

public abstract class RobotScanCallback {

    private ScanCallback scanCallback;

    public abstract void onResult(BluetoothDevice device, int rssi, boolean scanRecord);

    public abstract void onFailed(int errorCode);

    public Object getScanCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    onResult(result.getDevice(), result.getRssi(), result.getScanRecord() != null);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    onFailed(errorCode);
                }
            };
        }
        return scanCallback;
    }
}
