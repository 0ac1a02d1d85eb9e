/*
 * Singleton that tells whether the local user is the main speaker by comparing two ids from
 * UserManager.
 */
package com.drabefen.manager.share;

import com.drabefen.nativeapi.interfaces.UserManager;

public class WhiteBoardModel {

    private static WhiteBoardModel instance;

    public static WhiteBoardModel getInstance() {
        if (instance == null) {
            instance = new WhiteBoardModel();
        }
        return instance;
    }

    /**
     * @return true when the local user is the room's main speaker
     */
    public boolean isMainSpeakerOrMark() {
        long localUserID = UserManager.getInstance().getLocalUserID();
        // A local id of 0 counts as no local user, so it never matches, even when the main speaker
        // id is also 0.
        return localUserID != 0 && localUserID == UserManager.getInstance().getMainSpeakerID();
    }
}
