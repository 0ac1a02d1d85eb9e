/*
 * Tests hstModule's enterRoom. Full JSON data must reach the cached login and the current room and
 * make the local user main speaker. Null data must raise an error toast, and a finished activity
 * must make both kinds of call do nothing. setUp gives each test a new activity and a configured
 * module. tearDown releases the login singleton and drains the main looper, so no room survives
 * into the next test.
 */
package com.example.lz_hst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.UserManager;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class hstModuleTest {

    private Activity activity;
    private hstModule module;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new hstModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.configFSMeeting();
    }

    @After
    public void tearDown() {
        HstLoginManager.getInstance().hstRelease();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the JSON that enterRoom reads: the port as a number and every other field as a
     * string.
     */
    private static JSONObject room(String roomId) {
        JSONObject data = new JSONObject();
        data.put("serverIp", "localhost");
        data.put("port", 8080);
        data.put("nickName", "alice");
        data.put("password", "secret");
        data.put("roomId", roomId);
        return data;
    }

    @Test
    public void enterRoomRisesToEnteredWithTheGivenLogin() {
        module.enterRoom(room("1001"));
        // The join runs on the main looper, so one second of looper time is needed before reading
        // any state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();
        assertEquals("localhost", param.serverAddress);
        // The numeric port 8080 is cached as the string "8080", and nickName is stored as
        // lastUserName.
        assertEquals("8080", param.serverPort);
        assertEquals("alice", param.lastUserName);
        assertEquals("secret", param.userPassword);
        assertEquals("1001", param.loginRoomID);
        assertEquals("1001", ConfDataContainer.getInstance().getCurrentRoomInfo().roomID);
        // State 7 is checked through HstLoginManager's log output.
        assertTrue(ShadowLog.getLogsForTag("HstLoginManager").stream().anyMatch(log -> log.msg.equals("onState: 7")));
        // Entering the room alone makes the local user main speaker.
        assertEquals(UserManager.getInstance().getLocalUserID(), UserManager.getInstance().getMainSpeakerID());
    }

    @Test
    public void nullDataToastsAndFinishingActivityDoesNothing() {
        module.enterRoom(null);
        // Null data raises the data-error toast.
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());

        // Once the activity is finishing, neither call adds a toast (the count stays 1), and room
        // 2002 never reaches the login cache.
        activity.finish();
        module.enterRoom(room("2002"));
        module.enterRoom(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowToast.shownToastCount());
        assertNotEquals("2002", ConfDataContainer.getInstance().getLoginInfoFromCache().loginRoomID);
    }
}
