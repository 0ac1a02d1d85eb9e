/*
 * Drives HstModule end to end on Robolectric's main looper. Each test builds a module on a real
 * activity's WXSDKInstance and calls initSdk, then enters or joins a room and advances the looper
 * clock. A room counts as entered once HstLoginManager logs "onState: 7", and the cached
 * LoginParam shows which login path ran. Teardown releases the module and drains the looper, so a
 * start under way does not carry into the next test.
 */
package com.calvitro.app.hst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.taobao.weex.common.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HstModuleTest {

    private HstModule module;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new HstModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.initSdk();
    }

    @After
    public void tearDown() {
        module.hstRelease();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every log captured under HstLoginManager's tag for state 7, the state these tests
     * treat as entered.
     */
    private static boolean entered() {
        return ShadowLog.getLogsForTag("HstLoginManager").stream().anyMatch(log -> log.msg.equals("onState: 7"));
    }

    @Test
    public void enterRoomLogsInWithUserName() {
        // As the assertions below show, the arguments are room id, port, server, user name and
        // then a fifth value that is not checked here.
        module.enterRoom("1001", "8080", "localhost", "alice", "Weekly");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();
        // userLoginType 1 with loginWithUnRegister false marks the user-name path; the join test
        // expects 2 and true instead.
        assertEquals(1, param.userLoginType);
        assertFalse(param.loginWithUnRegister);
        assertEquals("localhost", param.serverAddress);
        assertEquals("8080", param.serverPort);
        assertEquals("alice", param.lastUserName);
        assertEquals("1001", param.loginRoomID);
        assertTrue(entered());
    }

    @Test
    public void joinMeetingJoinsByNickname() {
        module.joinMeeting("1002", "8080", "localhost", "bob", "Weekly");
        // One simulated second is enough for the start to reach state 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();
        assertEquals(2, param.userLoginType);
        assertTrue(param.loginWithUnRegister);
        assertEquals("bob", param.lastNickName);
        assertEquals("1002", param.loginRoomID);
        assertTrue(entered());
    }

    @Test
    public void hstReleaseCancelsAStartUnderWay() {
        module.enterRoom("1003", "8080", "localhost", "alice", "Weekly");
        // Releasing after 250 ms, then waiting a further two seconds, shows the start never
        // reaches state 7 and leaves no current room behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        module.hstRelease();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(entered());
        assertNull(ConfDataContainer.getInstance().getCurrentRoomInfo());
    }
}
