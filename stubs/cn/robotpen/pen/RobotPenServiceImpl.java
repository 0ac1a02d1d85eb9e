/*
 * Stand-in for the robot pen SDK's service starter, with no pen device: binding hands the
 * connection an in-process pen service that keeps the connected pen and reports its state to the
 * registered callback on the main looper.
 */
package cn.robotpen.pen;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.robotpen.pen.model.RobotDevice;

import java.util.HashSet;

/**
 * Keeps one pen service and the set of bound connections in static fields that every instance
 * shares; binding creates that service if needed, records the connection and calls
 * onServiceConnected before returning, while unbinding a connection that was never bound throws
 * IllegalArgumentException.
 */
public class RobotPenServiceImpl implements RobotPenService {

    private static PenService service;
    private static final HashSet<ServiceConnection> connections = new HashSet<>();

    public RobotPenServiceImpl(Context context) {
    }

    @Override
    public void bindRobotPenService(Context context, ServiceConnection connection) {
        startRobotPenService(context, false);
        connections.add(connection);
        connection.onServiceConnected(new ComponentName(context, PenService.class), service);
    }

    @Override
    public void unBindRobotPenService(Context context, ServiceConnection connection) {
        if (!connections.remove(connection)) {
            throw new IllegalArgumentException("Service not registered: " + connection);
        }
    }

    @Override
    public void startRobotPenService(Context context, boolean foreground) {
        if (service == null) {
            service = new PenService();
        }
    }

    static class PenService extends IRemoteRobotService.Stub {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private IRemoteRobotServiceCallback callback;
        private RobotDevice device;

        @Override
        public void registCallback(IRemoteRobotServiceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void unRegistCallback(IRemoteRobotServiceCallback callback) {
            if (this.callback == callback) {
                this.callback = null;
            }
        }

        @Override
        public RobotDevice getConnectedDevice() {
            return device;
        }

        @Override
        public void connectDevice(String address) {
            device = new RobotDevice(null, address);
            reportState(6, address);
        }

        @Override
        public void disconnectDevice() {
            if (device != null) {
                reportState(0, device.getAddress());
                device = null;
            }
        }

        @Override
        public void editDeviceName(String name) {
            if (device != null) {
                device.setName(name);
            }
        }

        private void reportState(int state, String address) {
            handler.post(() -> {
                try {
                    if (callback != null) {
                        callback.onRemoteStateChanged(state, address);
                    }
                } catch (RemoteException ignored) {
                    // An in-process callback does not fail on transport.
                }
            });
        }
    }
}
