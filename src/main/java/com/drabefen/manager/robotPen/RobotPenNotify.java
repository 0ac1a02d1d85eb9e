/*
 * Callback object that the pen service calls over Binder, and death recipient for that service's
 * binder. The constructor gets the RobotPenModel singleton and, when an activity is given, binds
 * the service with itself as the callback. State, position and battery callbacks are forwarded to
 * the model; most of the others only log their values, and some do nothing. binderDied rebinds
 * with the stored activity, and releaseObj releases the model and RobotPenWbPointConverter and
 * then drops both references.
 */
package com.drabefen.manager.robotPen;

import android.app.Activity;
import android.os.IBinder;
import android.os.RemoteException;

import cn.robotpen.pen.IRemoteRobotServiceCallback;

import com.drabefen.log.Logger;

import java.util.Arrays;

/**
 * 机器笔服务回调对象
 */
public class RobotPenNotify extends IRemoteRobotServiceCallback.Stub implements IBinder.DeathRecipient {

    private static final String TAG = "RobotPenNotify";

    private Activity activity;

    private RobotPenModel robotPenModel;

    public RobotPenNotify(Activity activity) {
        this.activity = activity;
        this.robotPenModel = RobotPenModel.getInstance();
        // A null activity skips binding, so no callbacks arrive until bindRobotPenService is
        // called with this object some other way; a binding error is logged and not thrown.
        if (activity != null) {
            try {
                robotPenModel.bindRobotPenService(activity, this);
            } catch (Exception e) {
                Logger.error(TAG, "Unable to bind to service cn.robotpen.pen.service");
            }
        }
    }

    /**
     * 释放机器笔资源
     */
    public void releaseObj() {
        // Releases the model first, which unregisters this callback and unlinks it from the
        // binder, and only then drops the local references.
        RobotPenModel.releaseObj();
        RobotPenWbPointConverter.releaseObj();
        robotPenModel = null;
        activity = null;
    }

    @Override
    public void binderDied() {
        try {
            // Rebinds with the same activity and this same callback, and onServiceConnected then
            // registers it and links it to the new binder again.
            robotPenModel.bindRobotPenService(activity, this);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Override
    public void onRemoteStateChanged(int state, String address) {
        Logger.info(TAG, "onRemoteStateChanged, state: " + state + ", address: " + address);
        // Remote calls arrive on a Binder thread; the model updates its fields here and posts the
        // listener calls to the main thread.
        robotPenModel.notifyRobotPenStateChanged(state, address);
    }

    @Override
    public void onRemotePenPositionChanged(int id, int index, int state, int pressure, byte toolPattern) {
        // This is the only path by which pen position data reaches the model's position listeners.
        robotPenModel.notifyRobotPenPositionChanged(id, index, state, pressure, toolPattern);
    }

    @Override
    public void onRemotePenPointPositionChanged(int id, float x, float y, int pressure, byte state, int page) throws RemoteException {

    }

    @Override
    public void onRemoteOffLineNoteHeadReceived(String json) {
        Logger.info(TAG, "onRemoteOffLineNoteHeadReceived, json: " + json);
    }

    @Override
    public void onRemoteSyncProgress(String noteID, int total, int progress) {
        Logger.info(TAG, "onRemoteSyncProgress, key: " + noteID + ", total: " + total + ", progress: " + progress);
    }

    @Override
    public void onRemoteOffLineNoteSyncFinished(String notehead, byte[] data) {
        // Arrays.toString writes the whole note data buffer into the log.
        Logger.info(TAG, "onRemoteOffLineNoteSyncFinished, json: " + notehead + ", data: " + Arrays.toString(data));
    }

    @Override
    public void onRemoteLargeOffLineNoteSyncFinished(String notehead, String files) throws RemoteException {

    }

    @Override
    public void onRemotePenServiceError(String message) {
        Logger.info(TAG, "onRemotePenServiceError, msg: " + message);
    }

    @Override
    public void onRemoteRobotKeyEvent(int key) {
        Logger.info(TAG, "onRemoteRobotKeyEvent, event: " + key);
    }

    @Override
    public void onPageInfo(int currentPage, int totalPage) {
        Logger.info(TAG, "onPageInfo, currentPage: " + currentPage + ", totalPage: " + totalPage);
    }


    @Override
    public void onRemoteUpdateFirmwareProgress(int progress, int total, String info) {
        Logger.info(TAG, "UpdateFirmwareProgress, progress: " + progress + ", total: " + total + ", info: " + info);
    }

    @Override
    public void onRemoteUpdateFirmwareFinished() {
        Logger.info(TAG, "onRemoteUpdateFirmwareFinished");
    }

    @Override
    public void checkPenPressureFinish(byte[] bytes) {
        Logger.info(TAG, "checkPenPressureFinish, data: " + Arrays.toString(bytes));
    }

    @Override
    public void checkPenPressusering() {
        Logger.info(TAG, "checkPenPressusering");
    }

    @Override
    public void onRequestModuleVersion(byte[] bytes) {
        Logger.info(TAG, "onRequestModuleVersion, data: " + Arrays.toString(bytes));
    }

    @Override
    public void onRemoteUpdateModuleProgress(int progress, int total, String info) {
        Logger.info(TAG, "UpdateModuleProgress, progress: " + progress + ", total: " + total + ", info: " + info);
    }

    @Override
    public void onRemoteUpdateModuleFinished() {
        Logger.info(TAG, "onRemoteUpdateModuleFinished");
    }

    @Override
    public void onRemoteUpdateBattery(int battery) throws RemoteException {
        // Forwards to the model, which passes the level only to the one battery listener
        // registered there.
        robotPenModel.notifyRobotBatteryChange(battery);
    }

    @Override
    public void onMemorySizeCallBack(int size) throws RemoteException {

    }

    @Override
    public void onPageNumberAndCategory(int currentPage, int category) {
        Logger.info(TAG, "onPageNumberAndCategory, currentPage: " + currentPage + ", category: " + category);
    }

    @Override
    public void onPageNumberOnly(long currentPage) {
        Logger.info(TAG, "onPageNumberOnly, currentPage: " + currentPage);
    }

    @Override
    public void onSetSyncPassWordWithOldPassWord(int type) {
        Logger.info(TAG, "onSetSyncPassWordWithOldPassWord, type: " + type);
    }

    @Override
    public void onOpneReportedData(int type) {
        Logger.info(TAG, "onOpneReportedData, type: " + type);
    }

    @Override
    public void onCloseReportedData(int type) {
        Logger.info(TAG, "onCloseReportedData, type: " + type);
    }

    @Override
    public void onCleanDeviceDataWithType(int type) {
        Logger.info(TAG, "onCleanDeviceDataWithType, type: " + type);
    }

    @Override
    public void onStartSyncNoteWithPassWord(int type) {
        Logger.info(TAG, "onStartSyncNoteWithPassWord, type: " + type);
    }

    @Override
    public void onSleeptimeCallBack(int time) {
        Logger.info(TAG, "onSleeptimeCallBack, minute: " + time);
    }

    @Override
    public void onSupportPenPressureCheck(boolean support) {
        Logger.info(TAG, "onSupportPenPressureCheck, flag: " + support);
    }

    @Override
    public void onWidthAndHeight(int width, int height) throws RemoteException {

    }
}
