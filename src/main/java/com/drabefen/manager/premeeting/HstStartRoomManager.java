/*
 * Runs one attempt to log into a conference session and enter a room through the native
 * StartupRoomConfState, and passes its callbacks on to a single StartRoomListener. enterRoom logs
 * in with username and password as login type 1, and joinRoom logs in as type 2 with a nickname
 * and loginWithUnRegister set. Both write the cached LoginParam and the current RoomInfo into
 * ConfDataContainer, start the room, and post this object on the handler as a 60-second timeout
 * that runs run(). The isEnter flag rejects a second attempt until a callback, cancel() or the
 * timeout clears it. A room that asks for a password stops at inputRoomPassword, and
 * enterRoomByPassword then resumes the same native state.
 */
package com.drabefen.manager.premeeting;

import android.os.Handler;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.StartupRoomConfState;
import com.drabefen.nativeapi.interfaces.StartupRoomConfStateNotify;

/**
 * HST云会议，加入房间
 * 1、创建{@link HstStartRoomManager}，调用{@link #setLoginParam(String, String)}设置登录参数
 * 2、调用{@link #enterRoom(RoomInfo)}会进入房间，房间需要密码时走{@link #inputRoomPassword(String)}
 */
public class HstStartRoomManager implements StartupRoomConfStateNotify, Runnable {

    private String username;
    private String password;

    private StartupRoomConfState startupRoomConfState;

    private StartRoomListener listener;

    /**
     * Delay for postDelayed in milliseconds: 60 * 1000 = 60000, so run() fires 60 seconds after
     * startup unless a callback removes it first.
     */
    private final int timeout = 60 * 1000;

    /**
     * Holds the last state from onState, reset by each enter or join. cancel() tears down the
     * native state only while this is 6 or lower.
     */
    private int state = 0;

    private Handler handler;

    /**
     * Set true at the start of enterRoom or joinRoom. Cleared by cancel(), inputRoomPassword,
     * onActionResult and the close or failure callbacks, so a new attempt is possible only after
     * one of these.
     */
    private boolean isEnter = false;

    private static HstStartRoomManager instance;

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, and the
     * timeout run() is delivered on that thread.
     */
    private HstStartRoomManager() {
        handler = new Handler();
    }

    public static HstStartRoomManager getInstance() {
        if (instance == null) {
            instance = new HstStartRoomManager();
        }
        return instance;
    }

    public void setStartRoomListener(StartRoomListener listener) {
        this.listener = listener;
    }

    public void setLoginParam(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * 登录session，并进入房间/开始房间
     * 若结果正常，则会在{@link #onState(int)}通知
     * 若房间存在密码，则会在{@link #inputRoomPassword(String)}通知输入密码
     *
     * @param roomInfo 房间信息
     */
    public void enterRoom(RoomInfo roomInfo) {
        //防止重复进入
        if (isEnter) {
            return;
        }
        isEnter = true;
        // Resets the last reported state so that cancel()'s "state <= 6" test judges this attempt
        // and not an earlier one.
        state = 0;

        LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();

        param.lastUserName = username;
        param.userPassword = password;
        param.userLoginType = 1;
        param.loginWithUnRegister = false;
        param.loginRoomID = roomInfo.roomID;
        // Clears any password from an earlier attempt, so the first startup goes without one;
        // enterRoomByPassword fills it in if the room asks.
        param.roomPassword = null;

        ConfDataContainer.getInstance().setLoginInfoToCache(param);
        ConfDataContainer.getInstance().setCurrentRoomInfo(roomInfo);

        // Unlike joinRoom, an existing StartupRoomConfState is bound to this object again with
        // initAction(this) before it is reused.
        if (startupRoomConfState == null) {
            initStartupRoomConfState();
        } else {
            startupRoomConfState.initAction(this);
        }

        startupRoomConfState.startupMeetingRoom();
        // Only one timeout can be pending, because isEnter stops a second post until this one is
        // removed or has run.
        handler.postDelayed(this, timeout);
    }

    public void initStartupRoomConfState() {
        startupRoomConfState = new StartupRoomConfState();
        startupRoomConfState.initAction(this);
    }

    /**
     * 登录session，并进入房间/开始房间
     * 若结果正常，则会在{@link #onState(int)}通知
     * 若房间存在密码，则会在{@link #inputRoomPassword(String)}通知输入密码
     *
     * @param roomInfo 房间信息
     * @param nickname 昵称
     */
    public void joinRoom(RoomInfo roomInfo, String nickname) {
        //防止重复进入
        if (isEnter) {
            return;
        }
        isEnter = true;
        state = 0;

        LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();

        param.userLoginType = 2;
        param.loginWithUnRegister = true;
        param.loginRoomID = roomInfo.roomID;
        param.lastNickName = nickname;
        param.roomPassword = null;

        ConfDataContainer.getInstance().setCurrentRoomInfo(roomInfo);
        ConfDataContainer.getInstance().setLoginInfoToCache(param);
        // Unlike enterRoom, joinRoom also persists the cached login parameters right away.
        ConfDataContainer.getInstance().saveLoginParamFromCache();

        if (startupRoomConfState == null) {
            initStartupRoomConfState();
        }

        startupRoomConfState.startupMeetingRoom();
        handler.postDelayed(this, timeout);
    }

    /**
     * 房间有密码时，输入密码
     *
     * @param password 房间密码
     */
    public void enterRoomByPassword(String password) {
        // Does not set isEnter or re-arm the timeout; inputRoomPassword has already cleared both,
        // so the password attempt runs without the 60-second limit.
        LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();

        param.roomPassword = password;

        ConfDataContainer.getInstance().setLoginInfoToCache(param);
        ConfDataContainer.getInstance().saveLoginParamFromCache();

        if (startupRoomConfState == null) {
            initStartupRoomConfState();
        }

        startupRoomConfState.startupMeetingRoomWhenInputRoomPassWord();
    }

    /**
     * 取消进入房间
     */
    public void cancel() {
        // Clearing the flag and the timeout comes first, so a later enterRoom or joinRoom can
        // start even when the native teardown below is skipped.
        isEnter = false;
        handler.removeCallbacks(this);
        // Teardown happens only while the last state is 6 or lower: a state of 4 exits the room
        // and releases the native object, while a state of 7 leaves both in place.
        if (startupRoomConfState != null && state <= 6) {
            ConfDataContainer.getInstance().exitMeetingRoom();
            startupRoomConfState.cancelStartup();
            destroyStartupRoomConfState();
        }
    }

    /**
     * Releases the native object and nulls it, so the next enterRoom, joinRoom or password entry
     * builds a fresh one through initStartupRoomConfState.
     */
    public void destroyStartupRoomConfState() {
        if (startupRoomConfState != null) {
            startupRoomConfState.release();
            startupRoomConfState = null;
        }
    }

    @Override
    public void onUserCancel() {
        System.out.println("MyStartupRoomConfStateNotify: OnUserCancel");
        handler.removeCallbacks(this);
        isEnter = false;
        cancel();
        if (listener != null) {
            listener.onSessionClose();
        }
    }

    @Override
    public void onSessionClosed() {
        System.out.println("MyStartupRoomConfStateNotify: OnSessionClosed");
        handler.removeCallbacks(this);
        isEnter = false;
        cancel();
        if (listener != null) {
            listener.onSessionClose();
        }
    }

    @Override
    public void onSessionCreateFailed() {
        System.out.println("MyStartupRoomConfStateNotify: OnSessionCreateFailed");
        handler.removeCallbacks(this);
        isEnter = false;
        cancel();
        if (listener != null) {
            listener.onSessionClose();
        }
    }

    @Override
    public void onState(int state) {
        this.state = state;
        // States 0 to 3 keep the timeout running, and any state from 4 up stops it; the listener
        // still receives every state.
        if (state > 3) {
            handler.removeCallbacks(this);
        }
        System.out.println("MyStartupRoomConfStateNotify: OnState=" + state);
        if (listener != null) {
            listener.onState(state);
        }
    }

    @Override
    public void inputRoomPassword(String message) {
        System.out.println("MyStartupRoomConfStateNotify: InputRoomPassword");
        // Stops the timeout and clears isEnter without calling cancel(), so the native state
        // survives for enterRoomByPassword.
        handler.removeCallbacks(this);
        isEnter = false;
        if (listener != null) {
            listener.inputRoomPassword(message);
        }
    }

    @Override
    public void onNeedUpdate(boolean force, String messageString, String[] urlArray) {
        System.out.println("MyStartupRoomConfStateNotify: OnNeedUpdate");
        if (startupRoomConfState == null) {
            initStartupRoomConfState();
        }
        // The force flag, message and URLs are not used: startup always continues through the
        // "update later" path, and the listener is not told.
        startupRoomConfState.startupMeetingRoomWhenUpdateLater();
    }

    @Override
    public void onActionResult(int errorCode) {
        // Reports the error code without calling cancel(), so the native state object is left as
        // it is.
        isEnter = false;
        handler.removeCallbacks(this);
        if (listener != null) {
            listener.onActionResult(errorCode);
        }
    }

    @Override
    public void run() {
        //等待session建立超时
        cancel();
        if (listener != null) {
            listener.onSessionClose();
        }
    }

    /**
     * onSessionClose covers user cancel, session closed, session create failure and the timeout
     * alike; the other three methods pass their callback values through unchanged.
     */
    public interface StartRoomListener {

        void onSessionClose();

        void inputRoomPassword(String message);

        void onState(int state);

        void onActionResult(int errorCode);
    }
}
