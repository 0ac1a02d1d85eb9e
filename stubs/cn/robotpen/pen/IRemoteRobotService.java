/*
 * Stand-in for the robot pen SDK's service interface. In-process only: asInterface gives back the
 * local service that the binder carries.
 */
package cn.robotpen.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.robotpen.pen.model.RobotDevice;

public interface IRemoteRobotService extends IInterface {

    void registCallback(IRemoteRobotServiceCallback callback) throws RemoteException;

    void unRegistCallback(IRemoteRobotServiceCallback callback) throws RemoteException;

    RobotDevice getConnectedDevice() throws RemoteException;

    void connectDevice(String address) throws RemoteException;

    void disconnectDevice() throws RemoteException;

    void editDeviceName(String name) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteRobotService {

        private static final String DESCRIPTOR = "cn.robotpen.pen.IRemoteRobotService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteRobotService asInterface(IBinder binder) {
            // Unlike AIDL's generated Stub, which wraps remote binders in a Proxy, this returns
            // null without a matching local interface.
            return binder == null ? null : (IRemoteRobotService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
