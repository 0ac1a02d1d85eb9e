/*
 * Scans for Bluetooth LE pens and keeps one list of found devices, each address appearing at most
 * once, which is shared with a listener. Call checkPermission first; it returns CAN_SCAN_BLUETOOTH
 * only when the SDK, adapter, enabled state and both permissions all allow a scan. startScan stops
 * any running scan, prunes the list, re-adds the pen RobotPenModel reports as connected, then
 * starts the platform scanner suited to the API level. The inner callback appends each new address
 * and notifies the listener. getDevices hands out the live list rather than a copy.
 */
package com.drabefen.manager.robotPen;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.robotpen.pen.model.RobotDevice;
import cn.robotpen.pen.scan.RobotScanCallback;

import com.drabefen.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class RobotPenScanner {

    private static final String TAG = "RobotPenScanner";

    public static final int NOT_SUPPORT_BLUETOOTH = -1;
    public static final int NOT_SUPPORT_SDK = -2;
    public static final int CAN_SCAN_BLUETOOTH = 1;

    public static final int REQUEST_BLUETOOTH_ADMIN = 2;
    public static final int REQUEST_OPEN_BLUETOOTH = 6;

    private ArrayList<RobotPenDevice> robotDevices = new ArrayList<>();

    private BluetoothAdapter bluetoothAdapter;
    private RobotPenScanCallback robotScanCallback;
    private IScanResultListener scanResultListener;

    public RobotPenScanner() {
        robotScanCallback = new RobotPenScanCallback();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothEnable() {
        if (bluetoothAdapter != null) {
            return  bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * The checks run in order and stop at the first failure. When Bluetooth is off, it launches
     * the enable dialog and returns at once, so the caller must wait for onActivityResult with
     * REQUEST_OPEN_BLUETOOTH and then call again.
     */
    public int checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return NOT_SUPPORT_SDK;
        }

        if (bluetoothAdapter == null) {
            return NOT_SUPPORT_BLUETOOTH;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_OPEN_BLUETOOTH);
            return REQUEST_OPEN_BLUETOOTH;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission request uses request code 0, so its result arrives in
            // onRequestPermissionsResult with 0; REQUEST_BLUETOOTH_ADMIN is only this method's
            // return value.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            return REQUEST_BLUETOOTH_ADMIN;
        }
        return CAN_SCAN_BLUETOOTH;
    }

    public void startScan() {
        // Stopping first keeps a second start from leaving the same callback registered on a scan
        // that is still running.
        stopScan(false);
        removeDisconnectedDeviceAndNotify();
        Object scanCallback = robotScanCallback.getScanCallback();
        if (!isBluetoothEnable() || scanCallback == null) {
            Logger.error(TAG, "startScan fail, isBluetoothEnable: " + isBluetoothEnable());
        } else {
            // getScanCallback returns an untyped object that is cast to the callback type of the
            // chosen API. Below JELLY_BEAN_MR2 neither branch runs, so no scan starts and nothing
            // is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter.getBluetoothLeScanner().startScan((ScanCallback) scanCallback);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
            }
        }
    }

    /**
     * Keeps only entries whose connect state is not 0. Devices added by onResult start at 0, so
     * any pen found but never connected is dropped before each new scan.
     */
    private void removeDisconnectedDeviceAndNotify() {
        Iterator<RobotPenDevice> deviceIterator = robotDevices.iterator();
        while (deviceIterator.hasNext()) {
            RobotPenDevice robotPenDevice = deviceIterator.next();
            if (robotPenDevice.getConnectState() == 0) {
                deviceIterator.remove();
            }
        }

        RobotDevice connectedDevice = RobotPenModel.getInstance().getConnectedDevice();
        // The address check stops a connected pen that is still in the list from being added a
        // second time.
        if (connectedDevice != null && getDevice(connectedDevice.getAddress()) == null) {
            robotDevices.add(new RobotPenDevice(connectedDevice.getName(), connectedDevice.getAddress(), 6));
        }

        if (scanResultListener != null) {
            scanResultListener.updateRobotDevices(robotDevices);
        }
    }

    /**
     * Passing true empties the list without notifying the listener, so a listener keeps its last
     * list until the next update.
     */
    public void stopScan(boolean clearDeviceList) {
        if (clearDeviceList) {
            robotDevices.clear();
        }
        Object scanCallback = robotScanCallback.getScanCallback();
        if (!isBluetoothEnable() || scanCallback == null) {
            Logger.error(TAG, "stopScan fail, isBluetoothEnable: " + isBluetoothEnable());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan((ScanCallback) scanCallback);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
            }
        }
    }

    /**
     * Searches linearly by exact address match and returns the first hit, or null when no entry
     * matches.
     */
    public RobotPenDevice getDevice(String address) {
        for (int i = 0; i < robotDevices.size(); i++) {
            if (robotDevices.get(i).getAddress().equals(address)) {
                return robotDevices.get(i);
            }
        }
        return null;
    }

    public ArrayList<RobotPenDevice> getDevices() {
        return robotDevices;
    }

    public void setScanResultListener(IScanResultListener scanResultListener) {
        this.scanResultListener = scanResultListener;
    }

    private class RobotPenScanCallback extends RobotScanCallback {

        @Override
        public void onResult(BluetoothDevice device, int rssi, boolean scanRecord) {
            for (int i = 0; i < robotDevices.size(); i++) {
                if (robotDevices.get(i).getAddress().equals(device.getAddress())) {
                    return;
                }
            }

            robotDevices.add(new RobotPenDevice(device.getName(), device.getAddress(), 0));

            if (scanResultListener != null) {
                scanResultListener.updateRobotDevices(robotDevices);
            }
        }

        @Override
        public void onFailed(int errorCode) {

        }
    }

    public interface IScanResultListener {
        void updateRobotDevices(ArrayList<RobotPenDevice> robotDevices);
    }

}
