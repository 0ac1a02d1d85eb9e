/*
 * Drives the host app's entry points one after another and prints what each leaves behind; it
 * asserts nothing. The order matters: each module is released before the next one joins, so the
 * cached login and current room printed after each wait belong to that step. Waits advance the
 * main looper's clock so posted login work runs. Toasts are printed, then reset, so each print
 * shows only that step's toast.
 */
package com.example.lz_hst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.calvitro.app.hst.HstModule;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.taobao.weex.common.WXSDKInstance;

import cn.caltanex.zhlcfwpt.wxapi.WXPayEntryActivity;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The host's part, under Robolectric: a uni-app page and a Weex page call the modules, the host
 * activity calls HSTUtil, and WeChat hands a pay result to WXPayEntryActivity.
 * Run it with {@code mvn -q test -Dtest=HostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== host activity: HSTUtil");
        HSTUtil.getInstance().initLockScreenReceive(activity);
        HSTUtil.getInstance().checkPermissions(activity);
        // The requested permissions are read back from the shadow. They are answered under the
        // same request code with every one refused, where -1 is PERMISSION_DENIED.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("permissions asked: " + String.join(", ", asked));
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, -1);
        HSTUtil.getInstance().permissionResult(activity, shadowOf(activity).getLastRequestedPermission().requestCode, asked, refused);
        printToasts();

        System.out.println("== uni-app page: configFSMeeting, enterRoom");
        hstModule uniModule = new hstModule();
        // The uni-app instance is set directly on the field before any call.
        uniModule.mUniSDKInstance = new UniSDKInstance(activity);
        uniModule.configFSMeeting();
        JSONObject data = new JSONObject();
        data.put("serverIp", "localhost");
        // port is given as a number; hstModuleTest shows it cached as the string "8080".
        data.put("port", 8080);
        data.put("nickName", "alice");
        data.put("password", "secret");
        data.put("roomId", "1001");
        uniModule.enterRoom(data);
        // One second lets the join finish before the login cache and room are printed.
        waitAndPrint(1000);
        uniModule.release();

        System.out.println("== Weex page: initSdk, hstRequestPermissions, joinMeeting, enterRoom, hstRelease");
        HstModule wxModule = new HstModule();
        wxModule.mWXSDKInstance = new WXSDKInstance(activity);
        wxModule.initSdk();
        wxModule.hstRequestPermissions();
        // joinMeeting and enterRoom take the room, port, server, nickname and meeting name by
        // position.
        wxModule.joinMeeting("1002", "8080", "localhost", "bob", "Weekly");
        waitAndPrint(1000);
        wxModule.hstRelease();
        wxModule.enterRoom("1003", "8080", "localhost", "carol", "Weekly");
        // This wait is only 250 ms, so the output shows how far this entry got in that time.
        waitAndPrint(250);
        wxModule.hstRelease();
        // After release, room() is expected to print none.
        System.out.println("released; the room now: " + room());

        System.out.println("== WeChat: a pay result reaches WXPayEntryActivity");
        // An empty Intent carries no pay response. The print shows the result code the activity
        // set (RESULT_CANCELED is 0) and whether it finishes itself.
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        System.out.println("result code: " + shadowOf(pay).getResultCode() + " (0 = cancelled, unpaid), finishing: " + pay.isFinishing());
    }

    private static void waitAndPrint(long millis) {
        // Advances the main looper by millis and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        printToasts();
        LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();
        System.out.println("  cached login: server " + param.serverAddress + ":" + param.serverPort + ", type " + param.userLoginType
                + ", user " + param.lastUserName + ", nickname " + param.lastNickName + ", room " + param.loginRoomID);
        System.out.println("  current room: " + room());
    }

    private static String room() {
        // getCurrentRoomInfo is null outside a room, which prints as none.
        return ConfDataContainer.getInstance().getCurrentRoomInfo() == null ? "none" : ConfDataContainer.getInstance().getCurrentRoomInfo().roomID;
    }

    private static void printToasts() {
        // Only the latest toast is printed. The reset clears count and text, so the next call
        // reports only new toasts.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
    }
}
