/*
 * Checks that pen positions reported through RobotPenNotify are drawn by RobotPenWbPointConverter
 * onto a WhiteBoardView, scaled to fit and centred. Drawing happens while the local user is in a
 * room and the app is not marked as in the background. Native graphics mode gives real pixels in
 * the board's bitmap. Each pen event idles the main looper, so its posted drawing is done before
 * any pixel is read.
 */
package com.drabefen.manager.robotPen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.drabefen.manager.share.WhiteBoardView;
import com.drabefen.manager.util.ScreenDeskUtil;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RobotPenWbPointConverterTest {

    /**
     * These are pen-state bytes passed to onRemotePenPositionChanged: pressed events draw, and a 0
     * ends the stroke.
     */
    private static final byte PRESS_DOWN = 17;
    private static final byte LEAVE = 0;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RobotPenNotify notify = new RobotPenNotify(activity);

    @After
    public void tearDown() {
        // The background flag is static, so it is reset here in case a test left it set.
        ScreenDeskUtil.isBackDesk = false;
        notify.releaseObj();
        HstLoginManager.getInstance().hstRelease();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pen on a 1000 x 500 device area, as the pen service reports it. */
    private void pen(int x, int y, byte state) throws Exception {
        notify.onRemotePenPositionChanged(x, y, 1000, 500, state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainSpeakersPenDrawsFittedAndCentredUnlessInTheBackground() throws Exception {
        // One second of looper time lets the join to room 1001 finish before any drawing.
        HstLoginManager.getInstance().enterRoom(activity, "localhost", "8080", "alice", "", "1001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WhiteBoardView view = new WhiteBoardView(activity, 400, 400);
        RobotPenWbPointConverter.getInstance().setWhiteBoardView(view);
        RobotPenWbPointConverter.getInstance().setColor(Color.RED);
        Bitmap board = view.getWhiteBoard().getBitmap();

        // The 2:1 device area fits the board as 400 x 200, centred from y 100 to 300.
        pen(200, 100, PRESS_DOWN);
        // A scale of 0.4 takes (200,100) to (80,140) and (600,100) to (240,140). Pixel (160,140)
        // lies on that line, and (160,60) lies above the fitted area.
        pen(600, 100, PRESS_DOWN);
        pen(600, 100, LEAVE);
        assertEquals(Color.RED, board.getPixel(160, 140));
        assertEquals(Color.WHITE, board.getPixel(160, 60));

        // After the leave a press starts a new stroke, not joined to the last one.
        pen(600, 400, PRESS_DOWN);
        // These map to (240,260) and (320,260). Had the strokes been joined, the line from
        // (240,140) to (240,260) would colour (240,200).
        pen(800, 400, PRESS_DOWN);
        assertEquals(Color.RED, board.getPixel(280, 260));
        assertEquals(Color.WHITE, board.getPixel(240, 200));
        pen(800, 400, LEAVE);

        ScreenDeskUtil.isBackDesk = true;
        // In the background, (0,0) to (500,0) would map to (0,100) to (200,100). Pixel (100,100)
        // must therefore stay white.
        pen(0, 0, PRESS_DOWN);
        pen(500, 0, PRESS_DOWN);
        ScreenDeskUtil.isBackDesk = false;
        assertEquals(Color.WHITE, board.getPixel(100, 100));

        ConfDataContainer.getInstance().exitMeetingRoom();
        // After leaving the room, the same stroke still draws nothing.
        pen(0, 0, PRESS_DOWN);
        pen(500, 0, PRESS_DOWN);
        assertEquals(Color.WHITE, board.getPixel(100, 100));
    }
}
