/*
 * Stand-in for the meeting engine's users: the local user's id, given on entering a room, and the
 * room's main speaker.
 */
package com.drabefen.nativeapi.interfaces;

public class UserManager {

    private static UserManager instance;

    private long lastUserID;
    private long localUserID;
    private long mainSpeakerID;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public long getLocalUserID() {
        return localUserID;
    }

    public long getMainSpeakerID() {
        return mainSpeakerID;
    }

    void enterRoom() {
        localUserID = ++lastUserID;
        mainSpeakerID = localUserID;
    }

    void exitRoom() {
        mainSpeakerID = 0;
    }
}
