/*
 * Stand-in for the meeting engine's login parameters: the fields that the SDK's own code sets,
 * the meeting server's address and port among them.
 */
package com.drabefen.nativeapi.adaptor;

public class LoginParam implements Cloneable {

    public String serverAddress;
    public String serverPort;
    public String lastUserName;
    public String userPassword;
    public String lastNickName;
    /** 1: log in with user name and password; 2: join by nickname. */
    public int userLoginType;
    public boolean loginWithUnRegister;
    public String loginRoomID;
    public String roomPassword;

    @Override
    public LoginParam clone() {
        try {
            return (LoginParam) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
