/*
 * Stand-in for the meeting engine's data store: the cached login parameters, a saved copy of
 * them, and the room the user is in.
 */
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;

public class ConfDataContainer {

    private static ConfDataContainer instance;

    private LoginParam loginParam = new LoginParam();
    private LoginParam savedLoginParam;
    private RoomInfo currentRoomInfo;

    public static synchronized ConfDataContainer getInstance() {
        if (instance == null) {
            instance = new ConfDataContainer();
        }
        return instance;
    }

    public LoginParam getLoginInfoFromCache() {
        return loginParam;
    }

    public void setLoginInfoToCache(LoginParam loginParam) {
        this.loginParam = loginParam;
    }

    public void saveLoginParamFromCache() {
        savedLoginParam = loginParam.clone();
    }

    public void setCurrentRoomInfo(RoomInfo roomInfo) {
        currentRoomInfo = roomInfo;
    }

    public RoomInfo getCurrentRoomInfo() {
        return currentRoomInfo;
    }

    public void exitMeetingRoom() {
        currentRoomInfo = null;
        UserManager.getInstance().exitRoom();
    }
}
