/*
 * Singleton holding whether the local side is sharing its screen, plus one sharing-state byte per
 * user.
 */
package com.drabefen.manager.share;

import java.util.HashMap;

/**
 * 屏幕分享状态：本端是否正在分享，以及各用户的分享状态
 */
public class VncSendModel {

    private static VncSendModel instance;

    private boolean isVnc = false;

    /**
     * User id to sharing state: 2 sharing, 0 not.
     */
    private final HashMap<Long, Byte> userVNCStates = new HashMap<>();

    public static VncSendModel getInstance() {
        if (instance == null) {
            instance = new VncSendModel();
        }
        return instance;
    }

    public boolean isVnc() {
        return isVnc;
    }

    public void setVncState(boolean isVnc) {
        this.isVnc = isVnc;
    }

    public void setUserVNCState(long userId, byte state) {
        userVNCStates.put(userId, state);
    }

    /**
     * Unknown ids read as 0, the same as not sharing; before any set, any user id returns 0.
     */
    public byte getUserVNCState(long userId) {
        Byte state = userVNCStates.get(userId);
        return state == null ? 0 : state;
    }
}
