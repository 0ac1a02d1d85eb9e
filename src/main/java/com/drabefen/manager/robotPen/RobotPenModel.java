/*
 * Singleton that binds to the pen service, keeps the remote binder and the connected RobotDevice,
 * and passes pen events on to listeners. bindRobotPenService binds only when both storage
 * permissions are granted. serviceConnection then registers the RobotPenNotify callback, reads any
 * already connected device and links to the binder's death. RobotPenNotify feeds remote callbacks
 * into the notify methods, which update connectedRobotDevice and the pending address before
 * dispatching state changes to the main looper, position changes through RobotPenPositionRunnable
 * and battery levels to the one battery listener. Switching pens is done in two steps:
 * connectDevice disconnects and stores the new address, and the disconnect state later triggers
 * the connect. releaseObj undoes the binding and clears the listeners.
 */
package com.drabefen.manager.robotPen;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import androidx.core.app.ActivityCompat;

import cn.robotpen.pen.IRemoteRobotService;
import cn.robotpen.pen.RobotPenService;
import cn.robotpen.pen.RobotPenServiceImpl;
import cn.robotpen.pen.model.RobotDevice;

import com.drabefen.log.Logger;
import com.drabefen.manager.application.ActivityManager;
import com.drabefen.manager.application.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 机器笔Model层
 * 1、调用{@link #bindRobotPenService(Activity, RobotPenNotify)} 绑定机器笔服务
 * 2、通过{@link #releaseObj()} 释放资源并解绑机器笔服务
 */
public class RobotPenModel {

    private static final String TAG = "RobotPenModel";

    private static RobotPenModel instance;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected or releaseObj;
     * connectDevice reads null as "not bound".
     */
    private IRemoteRobotService robotServiceBinder;

    /**
     * Holds the activity used to bind, so unBindRobotPenService can unbind with the same activity
     * without keeping it alive; unbinding is skipped once it has been collected.
     */
    private WeakReference<Activity> weakReference;

    /**
     * Set from the service on connect (state 6 or onServiceConnected), and cleared on a matching
     * disconnect or by releaseObj.
     */
    private RobotDevice connectedRobotDevice;

    private RobotPenNotify robotPenNotify;

    private IPenBatteryChangerListener penBatteryChangerListener;

    /**
     * Empty means no pending switch. It holds the next pen's address between connectDevice's
     * disconnect and the disconnect callback, and state 6 clears it.
     */
    private String toConnectAddress = "";

    /**
     * Both listener lists hold strong references and keep each listener at most once.
     */
    private ArrayList<IPenStateChangedListener> penStateChangedListeners = new ArrayList<>();

    private ArrayList<IPenPositionChangedListener> penPositionChangedListeners = new ArrayList<>();

    private RobotPenService robotPenService;

    private RobotPenModel() {
        // Prefers the top activity as the service context and falls back to the application
        // context when no activity is on top.
        Context context = ActivityManager.getInstance().getTopActivity();
        if (context == null) {
            context = BaseApplication.getContext();
        }
        robotPenService = new RobotPenServiceImpl(context);
    }

    public static RobotPenModel getInstance() {
        if (instance == null) {
            instance = new RobotPenModel();
        }
        return instance;
    }

    /**
     * 绑定机器笔服务
     *
     * @param activity      需要绑定机器笔的activity
     * @param robotPenNotify 机器笔通知接口
     */
    public void bindRobotPenService(Activity activity, RobotPenNotify robotPenNotify) {
        this.robotPenNotify = robotPenNotify;
        weakReference = new WeakReference<>(activity);
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Without both permissions nothing is bound and robotServiceBinder stays null, so
            // connectDevice takes the reconnect path.
            robotPenService.bindRobotPenService(weakReference.get(), serviceConnection);
        }
    }

    /**
     * 连接机器笔
     * @param address 机器笔mac地址
     * @return true：连接中
     *         false: 服务未绑定或出异常
     */
    public boolean connectDevice(String address) {
        try {
            // With no binder this calls serviceReconnect, which starts the service through
            // startRobotPenService instead of binding it, and reports false so the caller can try
            // again.
            if (robotServiceBinder == null) {
                serviceReconnect();
                return false;
            }
            // Example: pen A is connected and connectDevice(B) is called. A is disconnected and B
            // is stored; when state 0 arrives for A, the connected device is cleared, B differs
            // from A, so connectDevice(B) now takes the plain connect branch, and state 6 later
            // clears the stored address.
            if (connectedRobotDevice != null) {
                robotServiceBinder.disconnectDevice();
                toConnectAddress = address;
            } else {
                robotServiceBinder.connectDevice(address);
            }
            return true;
        } catch (RemoteException e) {
            Logger.error(TAG, e.getMessage());
            return false;
        }
    }

    private void serviceReconnect() {
        robotPenService = new RobotPenServiceImpl(BaseApplication.getContext());
        try {
            if (ActivityCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                robotPenService.startRobotPenService(BaseApplication.getContext(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取以连接的机器笔设备
     * 若此时没有机器笔连接，或者未连接成功 则会返回{@code null};
     *
     * @return 机器笔设备对象，用于获取该设备的mac地址等相关信息
     */
    public RobotDevice getConnectedDevice() {
        return connectedRobotDevice;
    }



    /**
     * 断开机器笔连接
     */
    public void disConnectDevice() {
        // A no-op when no device is known; connectedRobotDevice itself is cleared only by the
        // later disconnect callback.
        if (connectedRobotDevice == null) {
            return;
        }
        try {
            robotServiceBinder.disconnectDevice();
        } catch (RemoteException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 修改设备名称
     *
     * @param deviceName 设备名称
     */
    public void editDeviceName(String deviceName) {
        try {
            if (connectedRobotDevice != null) {
                robotServiceBinder.editDeviceName(deviceName);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 通知机器笔电池电量变化
     * @param battery 机器笔电池电量
     */
    public void notifyRobotBatteryChange(int battery) {
        // Only the last listener passed to addPenBatteryChangeListener receives the level.
        if (penBatteryChangerListener != null) {
            penBatteryChangerListener.onBatteryChange(battery);
        }
    }

    /**
     * 机器笔状态改变
     * @param state 机器笔状态
     * @param address 机器笔地址
     */
    public void notifyRobotPenStateChanged(int state, String address) {
        switch (state) {
            // 已连接
            case 6:
                try {
                    toConnectAddress = "";
                    // Takes the device from the service instead of building it from the address,
                    // so getConnectedDevice returns the service's own object.
                    connectedRobotDevice = robotServiceBinder.getConnectedDevice();
                } catch (RemoteException e) {
                    Logger.error(TAG, e.getMessage());
                }
                break;
            // 已断开
            case 0:
                try {
                    // Only a disconnect of the address that is held clears it; a disconnect
                    // reported for another address leaves the current device in place.
                    if (connectedRobotDevice != null && connectedRobotDevice.getAddress().equals(address)) {
                        connectedRobotDevice = null;
                    }
                    // With Bluetooth off, a pending switch is not attempted and the service is
                    // told to disconnect; toConnectAddress keeps its value.
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        robotServiceBinder.disconnectDevice();
                    } else {
                        // Reconnects only when a switch is pending and the address that dropped is
                        // not the target, so a disconnect of the target pen itself does not loop
                        // back into connectDevice.
                        if (!toConnectAddress.isEmpty() && !address.equals(toConnectAddress)) {
                            connectDevice(toConnectAddress);
                        }
                    }

                } catch (RemoteException e) {
                    Logger.error(TAG, e.getMessage());
                }
                break;
            default:
        }

        // 主线程执行回调函数
        Handler handler = new Handler(Looper.getMainLooper());
        for (IPenStateChangedListener stateChangedListener : penStateChangedListeners) {
            handler.post(() -> stateChangedListener.onPenStateChanged(state, address));
        }
    }

    /**
     * notify robotpen position change.
     *
     * @param id          pencil robot device id
     * @param index       touch point index
     * @param state       touch point state
     * @param pressure    pressure value
     * @param toolPattern eraser or pencil
     */
    public void notifyRobotPenPositionChanged(int id, int index, int state, int pressure, byte toolPattern) {
        for (IPenPositionChangedListener penPositionChangedListener : penPositionChangedListeners) {
            // Each listener gets its own RobotPenPositionRunnable built from the same five values.
            RobotPenPositionRunnable.obtain(id, index, state, pressure, toolPattern, penPositionChangedListener).sendToTarget();
        }
    }

    /**
     * 电池电量变化监听
     * @param penBatteryChangerListener 电池电量变化的监听接口
     */
    public void addPenBatteryChangeListener(IPenBatteryChangerListener penBatteryChangerListener) {
        this.penBatteryChangerListener = penBatteryChangerListener;
    }

    public interface IPenBatteryChangerListener {
        void onBatteryChange(int battery);
    }

    /**
     * 机器笔状态修改监听
     * @note 需要在合适的时机调用 {@link #removePenStateChangedListener(IPenStateChangedListener)} 移除该监听器
     * @param stateChangedListener 状态修改的监听回调
     */
    public void addPenStateChangedListener(IPenStateChangedListener stateChangedListener) {
        // Adding the same listener twice has no effect, so one removal is enough to detach it.
        if (!penStateChangedListeners.contains(stateChangedListener)) {
            penStateChangedListeners.add(stateChangedListener);
        }
    }

    public void removePenStateChangedListener(IPenStateChangedListener stateChangedListener) {
        penStateChangedListeners.remove(stateChangedListener);
    }

    public interface IPenStateChangedListener {
        void onPenStateChanged(int state, String address);
    }

    /**
     * 机器笔笔尖位置变化的监听回调
     * @note 需要在合适的时机调用 {@link #removePenPositionChangedListener(IPenPositionChangedListener)} 移除该监听器
     * @param penPositionChangedListener 位置变化的监听回调
     */
    public void addPenPositionChangedListener(IPenPositionChangedListener penPositionChangedListener) {
        if (!penPositionChangedListeners.contains(penPositionChangedListener)) {
            penPositionChangedListeners.add(penPositionChangedListener);
        }
    }

    public void removePenPositionChangedListener(IPenPositionChangedListener penPositionChangedListener) {
        penPositionChangedListeners.remove(penPositionChangedListener);
    }

    public interface IPenPositionChangedListener {
        /**
         * 机器笔位置修改
         * @note 通过{@link #notifyRobotPenPositionChanged(int, int, int, int, byte)}方法进行调用
         * @param id deviceId
         * @param index current touch point index
         * @param state touch point state
         * @param pressure pressure value
         * @param toolPattern eraser or pencil
         */
        void onPenPositionChanged(int id, int index, int state, int pressure, byte toolPattern);
    }



    /**
     * 机器笔服务绑定连接关系
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, ">>>>>>>>>>>>>>>>>>>>>>> onServiceConnected");

            // The binder is stored before the calls below, so it stays set even when registering
            // the callback throws and the later steps are skipped.
            robotServiceBinder = IRemoteRobotService.Stub.asInterface(service);
            try {
                robotServiceBinder.registCallback(robotPenNotify);
                // Picks up a pen the service may already have connected before this binding
                // existed.
                connectedRobotDevice = robotServiceBinder.getConnectedDevice();
                // Links RobotPenNotify to the service binder so its binderDied rebinds when the
                // service process dies.
                service.linkToDeath(robotPenNotify, 0);
            } catch (RemoteException e) {
                if (e.getMessage() != null) {
                    Logger.error(TAG, e.getMessage());
                } else {
                    Logger.error(TAG, "Romote connected fail,cannot catch exception message!");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, connectDevice goes through serviceReconnect until a new
            // onServiceConnected arrives.
            robotServiceBinder = null;
            Logger.info(TAG, ">>>>>>>>>>>>>>>>>>>>>>> onServiceDisconnected");
        }
    };

    /**
     * 释放所有资源
     */
    static void releaseObj() {
        if (instance == null) {
            return;
        }
        if (instance.robotServiceBinder != null) {
            try {
                if (instance.connectedRobotDevice != null) {
                    instance.connectedRobotDevice = null;
                    instance.robotServiceBinder.disconnectDevice();
                }
                instance.robotServiceBinder.unRegistCallback(instance.robotPenNotify);
            } catch (RemoteException e) {
                Logger.error(TAG, e.getMessage());
            }
            try {
                instance.robotServiceBinder.asBinder().unlinkToDeath(instance.robotPenNotify, 0);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
            instance.robotServiceBinder = null;
        }
        instance.unBindRobotPenService();
        instance.penStateChangedListeners.clear();
        instance.penPositionChangedListeners.clear();
    }

    /**
     * 解绑服务
     */
    private void unBindRobotPenService() {
        // An IllegalArgumentException from unbinding is printed and does not propagate.
        try {
            if (weakReference != null && weakReference.get() != null) {
                robotPenService.unBindRobotPenService(weakReference.get(), serviceConnection);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
