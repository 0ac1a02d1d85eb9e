/*
 * Tests VncSendService through its MyBinder. requestVnc must start the capture request, and
 * startVnc must size the engine's host from the display and sharpness, register the local user's
 * share and go foreground. stopVnc must undo all of that, and onImageAvailable must pass a frame
 * to the engine with row padding removed. Each test first joins room 1001 and disables the
 * projection-callback compatibility change. tearDown stops sharing, releases the login and clears
 * that override. The activity, service and binder are new for each test, while engine is the
 * shared VncViewMP singleton.
 */
package com.drabefen.manager.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.compat.Compatibility;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;

import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.drabefen.nativeapi.interfaces.UserManager;
import com.drabefen.nativeapi.interfaces.VncViewMP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VncSendServiceTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final VncSendService service = Robolectric.buildService(VncSendService.class).create().get();
    private final VncSendService.MyBinder binder = (VncSendService.MyBinder) service.onBind(new Intent());
    private final VncViewMP engine = VncViewMP.getInstance();

    @Before
    public void setUp() {
        HstLoginManager.getInstance().enterRoom(activity, "localhost", "8080", "alice", "", "1001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        targetSdk33Capture();
    }

    @After
    public void tearDown() {
        // stopVnc runs even after a failed test, so sharing state held in singletons does not
        // reach the next test.
        binder.stopVnc();
        HstLoginManager.getInstance().hstRelease();
        Compatibility.clearOverrides();
    }

    /**
     * The app targets 33, where capture starts without a projection callback; Robolectric asks for
     * one whatever the target, so that change (MEDIA_PROJECTION_REQUIRES_CALLBACK) is turned off.
     */
    static void targetSdk33Capture() {
        // The first set lists changes to enable and the second lists changes to disable; only this
        // one change is disabled.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
    }

    /** What the capture dialog hands back once the user allows it: a projection token. */
    static Intent grantedCapture() {
        IMediaProjection projection = new IMediaProjection.Default();
        Bundle extras = new Bundle();
        // The projection is wrapped in a Binder whose queryLocalInterface returns it. Reading
        // EXTRA_MEDIA_PROJECTION and asking that binder for its interface therefore yields the
        // projection in-process.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        return new Intent().putExtras(extras);
    }

    /**
     * Sets the default display's real size, which the tests vary to see the host size follow it.
     */
    private static void screen(int width, int height) {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(width);
        display.setRealHeight(height);
    }

    /** Requests capture, shares, and gives the size the engine's host was started at. */
    private String share() {
        assertTrue(binder.requestVnc(activity));
        binder.startVnc(Activity.RESULT_OK, grantedCapture(), "screen", new Notification());
        String size = engine.getWidth() + "x" + engine.getHeight();
        // Stopping each time makes the next size depend only on the current screen and sharpness.
        binder.stopVnc();
        return size;
    }

    @Test
    public void requestVncStartsCaptureAndScalesTheDisplay() {
        screen(1440, 3120);
        assertTrue(binder.requestVnc(activity));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // 123 is the request code of the capture request that requestVnc starts.
        assertEquals(123, capture.requestCode);

        // At default sharpness the three larger screens are scaled by 0.75: 1440→1080, 3120→2340,
        // 2560→1920 and 1000→750. A 1280 x 800 screen is kept as it is.
        assertEquals("1080x2340", share());
        screen(3120, 1440);
        assertEquals("2340x1080", share());
        screen(1280, 800);
        assertEquals("1280x800", share());
        screen(2560, 1000);
        assertEquals("1920x750", share());

        // The binder is reused, so this sharpness holds for the remaining shares. The short side
        // becomes 720: a scale of 0.72 gives 2560 × 0.72 = 1843.2, kept as 1843, and 1440→720
        // halves 3120 to 1560.
        binder.setVncSharpness(VncSendService.SHARPNESS_HD);
        assertEquals("1843x720", share());
        screen(1440, 3120);
        assertEquals("720x1560", share());
    }

    @Test
    public void startVncSharesOnceAndStopVncUndoesIt() {
        // The local user exists because setUp has joined the room.
        long localUser = UserManager.getInstance().getLocalUserID();
        screen(1080, 1920);
        // Stopping when nothing is shared leaves isVnc false.
        binder.stopVnc();
        assertFalse(VncSendModel.getInstance().isVnc());

        binder.requestVnc(activity);
        binder.startVnc(Activity.RESULT_OK, grantedCapture(), "alice's screen", new Notification());
        assertTrue(engine.isHosting());
        assertFalse(shadowOf(service).isForegroundStopped());
        // A 1080 x 1920 screen is hosted at its own width.
        assertEquals(1080, engine.getWidth());
        // The local user's VNC state becomes 2, and its share is registered and shown under id 2.
        assertEquals(2, VncSendModel.getInstance().getUserVNCState(localUser));
        assertTrue(VncSendModel.getInstance().isVnc());
        assertEquals(localUser, ShareBeanManager.get(2).getUserId());
        assertEquals(2, ShareBeanManager.getShowId());

        // A second startVnc while sharing keeps the first share, so the name does not change.
        binder.startVnc(Activity.RESULT_OK, grantedCapture(), "again", new Notification());
        assertEquals("alice's screen", ShareBeanManager.get(2).getName());

        screen(1920, 1080);
        // A configuration change makes the host follow the new 1920 x 1080 screen.
        service.onConfigurationChanged(new Configuration());
        assertEquals(1920, engine.getWidth());
        assertEquals(1080, engine.getHeight());

        binder.stopVnc();
        // Stopping leaves the foreground, removes share 2, resets the user's state to 0 and ends
        // hosting.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(ShareBeanManager.get(2));
        assertEquals(0, VncSendModel.getInstance().getUserVNCState(localUser));
        assertFalse(engine.isHosting());
        assertFalse(VncSendModel.getInstance().isVnc());

        // Once sharing has stopped, stopVnc leaves a host started directly on the engine running.
        engine.startVncHost(10, 10);
        binder.stopVnc();
        assertTrue(engine.isHosting());
    }

    /**
     * A device's reader pads each row; Robolectric's readers pack rows tightly, so this one hands out
     * a 3 x 2 image whose rows are 4 pixels apart, each byte holding its own row and column.
     */
    @Implements(ImageReader.class)
    public static class PaddedImageReader extends ShadowImageReader {

        @Implementation
        protected Image acquireLatestImage() {
            // There are two rows of 16 bytes. Byte i holds 100 × (i / 16) + i % 16, so row 1, byte
            // 3 is 103.
            ByteBuffer buffer = ByteBuffer.allocate(2 * 16);
            for (int i = 0; i < buffer.capacity(); i++) {
                buffer.put(i, (byte) (i / 16 * 100 + i % 16));
            }
            Image.Plane plane = new Image.Plane() {
                // A row stride of 16 against 3 pixels × 4 bytes leaves 4 padding bytes at the end
                // of each row.
                public int getRowStride() { return 16; }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return buffer; }
            };
            return new Image() {
                public int getFormat() { return PixelFormat.RGBA_8888; }
                public int getWidth() { return 3; }
                public int getHeight() { return 2; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Plane[] getPlanes() { return new Plane[]{plane}; }
                // close does nothing, since the buffer is not shared.
                public void close() { }
            };
        }
    }

    @Test
    @Config(shadows = PaddedImageReader.class)
    public void frameReachesTheEngineWithRowsCompacted() {
        // This reader only matters as the one the shadow answers for; its image comes from
        // PaddedImageReader.
        service.onImageAvailable(ImageReader.newInstance(3, 2, PixelFormat.RGBA_8888, 1));

        byte[] frame = engine.getLastFrame();
        // The compact frame is 24 bytes with 12 per row. Frame byte i must equal the source byte
        // at 16 × (i / 12) + i % 12. Frame byte 12, for example, is 100, so source bytes 12 to 15
        // were dropped.
        for (int i = 0; i < 3 * 2 * 4; i++) {
            assertEquals("byte " + i, i / 12 * 100 + i % 12, frame[i]);
        }
    }
}
