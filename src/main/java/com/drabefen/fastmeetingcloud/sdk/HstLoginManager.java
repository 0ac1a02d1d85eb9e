/*
 * Entry point the host app calls to set up the meeting SDK, ask for runtime permissions, track
 * screen lock and start or join a room. initSdk registers the singleton as HstStartRoomManager's
 * start-room listener, so it has to run before enterRoom or joinMeeting for the password prompt,
 * state, error and session-close callbacks to reach the overrides here. Both enter paths go
 * through prepareRoom, which stores the password, writes the server address and port into the
 * cached login info and builds a RoomInfo holding only the room id. The stored password later
 * answers a room password prompt without involving the user.
 */
package com.drabefen.fastmeetingcloud.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabefen.fastmeetingcloud.util.ToastUtils;
import com.drabefen.log.Logger;
import com.drabefen.manager.premeeting.HstStartRoomManager;
import com.drabefen.manager.util.ScreenDeskUtil;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;

import java.util.ArrayList;

/**
 * 快速会议SDK入口：初始化、权限、锁屏监听与进入房间
 */
public class HstLoginManager implements HstStartRoomManager.StartRoomListener {

    /**
     * Tests find the "onState: N" lines in the log under this exact tag, so renaming it breaks
     * them.
     */
    private static final String TAG = "HstLoginManager";

    /**
     * onHstRequestPermissionsResult ignores results that carry any other request code.
     */
    public static final int REQUEST_PERMISSIONS = 1024;

    /**
     * The runtime permissions that the SDK checks: storage for the robot pen service, location for
     * the Bluetooth scan.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static HstLoginManager instance;

    /**
     * The password given with the last enter or join, used to answer a room password prompt.
     */
    private String password;

    public static HstLoginManager getInstance() {
        if (instance == null) {
            instance = new HstLoginManager();
        }
        return instance;
    }

    /**
     * Registers this instance as the start-room listener, so room callbacks land in the overrides
     * below. The context is used only for the log line.
     */
    public void initSdk(Context context) {
        HstStartRoomManager.getInstance().setStartRoomListener(this);
        Logger.info(TAG, "initSdk: " + context.getPackageName());
    }

    /**
     * 请求SDK所需的、尚未授予的运行时权限
     */
    public void hstRequestPermissions(Activity activity) {
        // Collects only the permissions not yet granted; with read storage already granted, the
        // request lists write storage and coarse location only.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When all three are granted no request is made, so no result callback follows.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * The host activity forwards its onRequestPermissionsResult here.
     */
    public void onHstRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for another code, such as 7, return at once with no toast.
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        ArrayList<String> refused = new ArrayList<>();
        // Bounded by both array lengths, so mismatched arrays cannot index past either one.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        // One toast lists every refused permission joined by ", "; if only coarse location is
        // refused, the prefix is followed by that single permission name.
        if (!refused.isEmpty()) {
            ToastUtils.shortToast("以下权限被拒绝：" + TextUtils.join(", ", refused));
        }
    }

    /**
     * 锁屏时标记桌面在后台，解锁后清除
     */
    public void initLockScreenReceive(Activity activity) {
        // SCREEN_OFF raises the flag and USER_PRESENT, which comes after the user unlocks, clears
        // it; other actions leave it alone.
        BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    ScreenDeskUtil.isBackDesk = true;
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    ScreenDeskUtil.isBackDesk = false;
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the application context, not the activity, so it keeps receiving after the
        // activity is gone.
        activity.getApplicationContext().registerReceiver(lockScreenReceiver, filter);
    }

    /**
     * 用户名密码登录并进入房间
     */
    public void enterRoom(Context context, String serverIp, String port, String nickName, String password, String roomId) {
        // The nickname and password are handed over before enterRoom, so they are in place when
        // the start begins.
        HstStartRoomManager manager = HstStartRoomManager.getInstance();
        manager.setLoginParam(nickName, password);
        manager.enterRoom(prepareRoom(serverIp, port, password, roomId));
    }

    /**
     * 以昵称加入房间
     */
    public void joinMeeting(Context context, String serverIp, String port, String nickName, String password, String roomId) {
        // The join path passes the nickname straight to joinRoom and does not call setLoginParam.
        HstStartRoomManager.getInstance().joinRoom(prepareRoom(serverIp, port, password, roomId), nickName);
    }

    /**
     * Shared by both paths. It stores the password, updates the cached login info and returns a
     * RoomInfo with only the room id set.
     */
    private RoomInfo prepareRoom(String serverIp, String port, String password, String roomId) {
        // Kept before the start begins, so inputRoomPassword can answer a prompt that arrives
        // partway through.
        this.password = password;
        // Only address and port are changed on the cached LoginParam; all its other fields keep
        // their earlier values when it is written back.
        LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();
        param.serverAddress = serverIp;
        param.serverPort = port;
        ConfDataContainer.getInstance().setLoginInfoToCache(param);
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.roomID = roomId;
        return roomInfo;
    }

    /**
     * Cancelling the start in HstStartRoomManager is the whole of the release here.
     */
    public void hstRelease() {
        HstStartRoomManager.getInstance().cancel();
    }

    @Override
    public void onSessionClose() {
        ToastUtils.shortToast("会议连接已断开");
    }

    @Override
    public void inputRoomPassword(String message) {
        // TextUtils.isEmpty covers both null and "". With no password the prompt text is shown as
        // a toast; otherwise the stored password is sent back without asking.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.shortToast(message);
        } else {
            HstStartRoomManager.getInstance().enterRoomByPassword(password);
        }
    }

    @Override
    public void onState(int state) {
        // Tests scan for these "onState: N" lines; "onState: 7" is what they treat as having
        // entered.
        Logger.info(TAG, "onState: " + state);
    }

    @Override
    public void onActionResult(int errorCode) {
        // The raw error code is shown in the toast as it arrives.
        ToastUtils.shortToast("进入房间失败，错误码：" + errorCode);
    }
}
