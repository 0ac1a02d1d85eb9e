/*
 * Stand-in for the meeting engine's room startup, with no network: from the cached login
 * parameters it reports, one step at a time on the main looper, a session being made (states 1
 * to 3, up at 4) and the room being entered (5 and 6, entered at 7).
 */
package com.drabefen.nativeapi.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drabefen.nativeapi.adaptor.LoginParam;

public class StartupRoomConfState {

    public static final int STATE_SESSION_UP = 4;
    public static final int STATE_ROOM_ENTERED = 7;
    public static final int ERROR_NO_ROOM = 1;
    /** Time between two reports, in milliseconds. */
    public static final int STEP_DELAY = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StartupRoomConfStateNotify notify;
    private int delay;

    public void initAction(StartupRoomConfStateNotify notify) {
        this.notify = notify;
    }

    public void startupMeetingRoom() {
        cancelStartup();
        if (TextUtils.isEmpty(ConfDataContainer.getInstance().getLoginInfoFromCache().serverAddress)) {
            report(() -> notify.onSessionCreateFailed());
            return;
        }
        for (int state = 1; state <= STATE_SESSION_UP; state++) {
            reportState(state);
        }
        enterRoom();
    }

    public void startupMeetingRoomWhenInputRoomPassWord() {
        cancelStartup();
        enterRoom();
    }

    public void startupMeetingRoomWhenUpdateLater() {
        startupMeetingRoom();
    }

    public void cancelStartup() {
        handler.removeCallbacksAndMessages(null);
        delay = 0;
    }

    public void release() {
        cancelStartup();
        notify = null;
    }

    private void enterRoom() {
        LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();
        if (TextUtils.isEmpty(param.loginRoomID)) {
            report(() -> notify.onActionResult(ERROR_NO_ROOM));
            return;
        }
        reportState(STATE_SESSION_UP + 1);
        reportState(STATE_SESSION_UP + 2);
        report(() -> {
            UserManager.getInstance().enterRoom();
            notify.onState(STATE_ROOM_ENTERED);
        });
    }

    private void reportState(int state) {
        report(() -> notify.onState(state));
    }

    private void report(Runnable action) {
        delay += STEP_DELAY;
        handler.postDelayed(action, delay);
    }
}
