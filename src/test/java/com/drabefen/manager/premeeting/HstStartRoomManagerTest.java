/*
 * Exercises HstStartRoomManager's start flow with HstLoginManager as its listener, registered in
 * setUp through initSdk. Time is advanced on the paused main looper, and states are read back from
 * the "onState: N" log lines. Teardown cancels and drains the looper so each test begins idle. The
 * cases cover a second start ignored while one runs, the automatic password answer, the
 * sixty-second timeout, and cancel after the start has passed state 6.
 */
package com.drabefen.manager.premeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HstStartRoomManagerTest {

    /**
     * The same singleton is shared by every test, which is why teardown cancels it.
     */
    private final HstStartRoomManager manager = HstStartRoomManager.getInstance();

    @Before
    public void setUp() {
        HstLoginManager.getInstance().initSdk(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        manager.cancel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RoomInfo room(String roomId) {
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.roomID = roomId;
        return roomInfo;
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean reported(int state) {
        return ShadowLog.getLogsForTag("HstLoginManager").stream().anyMatch(log -> log.msg.equals("onState: " + state));
    }

    @Test
    public void secondEnterWhileUnderWayIsIgnored() {
        // Calling the manager directly bypasses prepareRoom, so the server address is put in the
        // cache by hand.
        ConfDataContainer.getInstance().getLoginInfoFromCache().serverAddress = "localhost";
        manager.enterRoom(room("1001"));
        // Both later calls arrive while the first start is running, so both the cached and the
        // current room stay 1001.
        manager.enterRoom(room("1002"));
        manager.joinRoom(room("1003"), "bob");

        assertEquals("1001", ConfDataContainer.getInstance().getLoginInfoFromCache().loginRoomID);
        assertEquals("1001", ConfDataContainer.getInstance().getCurrentRoomInfo().roomID);
    }

    @Test
    public void passwordPromptIsAnsweredWithTheGivenPassword() {
        HstLoginManager.getInstance().enterRoom(RuntimeEnvironment.getApplication(), "localhost", "8080", "alice", "secret", "1001");
        // At 450 ms the prompt is raised by hand as if the engine asked for a password; a password
        // was given, so HstLoginManager answers with "secret".
        advance(450);
        manager.inputRoomPassword("请输入房间密码");
        advance(1000);

        assertEquals("secret", ConfDataContainer.getInstance().getLoginInfoFromCache().roomPassword);
        assertTrue(reported(7));

        manager.cancel();
        // With an empty password, the same prompt is shown as a toast instead of being answered.
        HstLoginManager.getInstance().enterRoom(RuntimeEnvironment.getApplication(), "localhost", "8080", "alice", "", "1001");
        manager.inputRoomPassword("请输入房间密码");
        assertEquals("请输入房间密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionThatDoesNotComeUpTimesOutAfterSixtySeconds() {
        ConfDataContainer.getInstance().getLoginInfoFromCache().serverAddress = "localhost";
        manager.enterRoom(room("1001"));
        advance(150);
        // The engine goes quiet before the session is up.
        manager.destroyStartupRoomConfState();
        // After 59 more seconds no toast has appeared yet; the next second reaches the
        // sixty-second limit and onSessionClose shows its toast.
        advance(59_000);
        assertEquals(0, ShadowToast.shownToastCount());

        advance(1_000);
        assertEquals("会议连接已断开", ShadowToast.getTextOfLatestToast());
        // Once the timeout has fired, a new enter is accepted and replaces the cached room id.
        manager.enterRoom(room("1002"));
        assertEquals("1002", ConfDataContainer.getInstance().getLoginInfoFromCache().loginRoomID);
    }

    @Test
    public void cancelAfterStateSixLeavesTheStartRunning() {
        ConfDataContainer.getInstance().getLoginInfoFromCache().serverAddress = "localhost";
        manager.enterRoom(room("1001"));
        // At 700 ms the start is past state 7, and cancel at that point leaves the room in place
        // with the local user as main speaker.
        advance(700);
        assertTrue(reported(7));

        manager.cancel();
        assertNotNull(ConfDataContainer.getInstance().getCurrentRoomInfo());
        assertEquals(UserManager.getInstance().getLocalUserID(), UserManager.getInstance().getMainSpeakerID());
    }
}
