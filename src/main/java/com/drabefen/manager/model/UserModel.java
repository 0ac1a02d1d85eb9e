package com.drabefen.manager.model;

import com.drabefen.nativeapi.interfaces.UserManager;

public class UserModel {

    private static UserModel instance;

    public static UserModel getInstance() {
        if (instance == null) {
            instance = new UserModel();
        }
        return instance;
    }

    /**
     * @return the local user as the meeting engine knows it
     */
    public UserBean getLocalUser() {
        // Builds a new bean on each call, holding the engine's id at that moment. It does not
        // follow later changes.
        return new UserBean(UserManager.getInstance().getLocalUserID());
    }
}
