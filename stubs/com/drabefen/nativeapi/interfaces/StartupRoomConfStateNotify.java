/*
 * Stand-in for the meeting engine's callbacks on starting up a room.
 */
package com.drabefen.nativeapi.interfaces;

public interface StartupRoomConfStateNotify {

    void onUserCancel();

    void onSessionClosed();

    void onSessionCreateFailed();

    void onState(int state);

    void inputRoomPassword(String message);

    void onNeedUpdate(boolean force, String messageString, String[] urlArray);

    void onActionResult(int errorCode);
}
