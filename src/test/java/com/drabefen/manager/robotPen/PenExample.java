/*
 * Runnable demo rather than an assertion test. It enters a room, builds a RobotPenNotify on an
 * activity with storage granted, connects a pen by address, feeds five pressed positions and one
 * lift into the notify object, and prints the 400 x 400 whiteboard as text. Positions reach the
 * view through RobotPenWbPointConverter. The looper is idled so that callbacks posted to the main
 * thread run before the bitmap is read.
 */
package com.drabefen.manager.robotPen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.drabefen.manager.share.WhiteBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The robot pen on the whiteboard, under Robolectric: an Activity binds the pen service, connects
 * a pen, the pen service feeds positions through RobotPenNotify, and the board is printed.
 * Run it with {@code mvn -q test -Dtest=PenExample}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // RobotPenModelTest shows the pen service does not bind without both storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty password means any room password prompt is shown as a toast rather than
        // answered.
        HstLoginManager.getInstance().enterRoom(activity, "localhost", "8080", "alice", "", "1001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RobotPenNotify notify = new RobotPenNotify(activity);
        RobotPenModel.getInstance().addPenStateChangedListener((state, address) ->
                System.out.println("pen " + address + " state " + state));
        // The state listener above prints each pen state change once the looper is idled.
        RobotPenModel.getInstance().connectDevice("00:11:22:33:44:55");
        shadowOf(Looper.getMainLooper()).idle();

        WhiteBoardView view = new WhiteBoardView(activity, 400, 400);
        RobotPenWbPointConverter.getInstance().setWhiteBoardView(view);
        RobotPenWbPointConverter.getInstance().setColor(Color.BLUE);
        // A zigzag on the pen's 1000 x 500 area, pressed down, then lifted.
        int[][] points = {{100, 100}, {300, 400}, {500, 100}, {700, 400}, {900, 100}};
        for (int[] point : points) {
            // Each call passes the point, the 1000 x 500 pen area and a state byte; the loop sends
            // the five pressed points.
            notify.onRemotePenPositionChanged(point[0], point[1], 1000, 500, (byte) 17);
        }
        notify.onRemotePenPositionChanged(900, 100, 1000, 500, (byte) 0);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap board = view.getWhiteBoard().getBitmap();
        System.out.println("whiteboard 400 x 400, one character per 10 x 20 pixels:");
        // Each printed character covers a 10 x 20 block, so the 400 x 400 board prints as 20 rows
        // of 40 characters, with '#' wherever any pixel in the block is not pure white.
        for (int y = 0; y < board.getHeight(); y += 20) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < board.getWidth(); x += 10) {
                boolean ink = false;
                // The !ink checks stop scanning a block at its first inked pixel.
                for (int dy = 0; dy < 20 && !ink; dy++) {
                    for (int dx = 0; dx < 10 && !ink; dx++) {
                        ink = board.getPixel(x + dx, y + dy) != Color.WHITE;
                    }
                }
                row.append(ink ? '#' : '.');
            }
            System.out.println(row);
        }
        notify.releaseObj();
    }
}
