/*
 * Immutable holder for a user id, as UserModel.getLocalUser builds it.
 */
package com.drabefen.manager.model;

public class UserBean {

    private final long userID;

    public UserBean(long userID) {
        this.userID = userID;
    }

    public long getUserID() {
        return userID;
    }
}
