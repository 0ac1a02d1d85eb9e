/*
 * Stand-in for the robot pen SDK's callback interface, through which the pen service reports to
 * the app. In-process only: Stub is a plain local Binder.
 */
package cn.robotpen.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteRobotServiceCallback extends IInterface {

    void onRemoteStateChanged(int state, String address) throws RemoteException;

    void onRemotePenPositionChanged(int id, int index, int state, int pressure, byte toolPattern) throws RemoteException;

    void onRemotePenPointPositionChanged(int id, float x, float y, int pressure, byte state, int page) throws RemoteException;

    void onRemoteOffLineNoteHeadReceived(String json) throws RemoteException;

    void onRemoteSyncProgress(String noteID, int total, int progress) throws RemoteException;

    void onRemoteOffLineNoteSyncFinished(String notehead, byte[] data) throws RemoteException;

    void onRemoteLargeOffLineNoteSyncFinished(String notehead, String files) throws RemoteException;

    void onRemotePenServiceError(String message) throws RemoteException;

    void onRemoteRobotKeyEvent(int key) throws RemoteException;

    void onPageInfo(int currentPage, int totalPage) throws RemoteException;

    void onRemoteUpdateFirmwareProgress(int progress, int total, String info) throws RemoteException;

    void onRemoteUpdateFirmwareFinished() throws RemoteException;

    void checkPenPressureFinish(byte[] data) throws RemoteException;

    void checkPenPressusering() throws RemoteException;

    void onRequestModuleVersion(byte[] data) throws RemoteException;

    void onRemoteUpdateModuleProgress(int progress, int total, String info) throws RemoteException;

    void onRemoteUpdateModuleFinished() throws RemoteException;

    void onRemoteUpdateBattery(int battery) throws RemoteException;

    void onMemorySizeCallBack(int size) throws RemoteException;

    void onPageNumberAndCategory(int currentPage, int category) throws RemoteException;

    void onPageNumberOnly(long currentPage) throws RemoteException;

    void onSetSyncPassWordWithOldPassWord(int type) throws RemoteException;

    void onOpneReportedData(int type) throws RemoteException;

    void onCloseReportedData(int type) throws RemoteException;

    void onCleanDeviceDataWithType(int type) throws RemoteException;

    void onStartSyncNoteWithPassWord(int type) throws RemoteException;

    void onSleeptimeCallBack(int time) throws RemoteException;

    void onSupportPenPressureCheck(boolean support) throws RemoteException;

    void onWidthAndHeight(int width, int height) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one attaches no descriptor and has no asInterface or
     * onTransact, so the service can reach it only through direct in-process calls.
     */
    abstract class Stub extends Binder implements IRemoteRobotServiceCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
