/*
 * Prints each stage of a screen share instead of asserting it, so the flow can be read from the
 * console. The stages are the joined user, the capture request code, the engine's host size and
 * the registered share, the first pixel of one frame, and the state after stopping. It borrows
 * VncSendServiceTest's helpers for the granted capture intent and the compatibility override.
 * Steps must run in order: join, request, start, frame, stop.
 */
package com.drabefen.manager.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.compat.Compatibility;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;

import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.drabefen.nativeapi.interfaces.UserManager;
import com.drabefen.nativeapi.interfaces.VncViewMP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;

/**
 * Screen share, under Robolectric: an Activity binds VncSendService, requests capture, shares,
 * hands it one frame and stops. Run it with {@code mvn -q test -Dtest=ShareExample}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The local user ID is printed only after the join has had a second of looper time.
        HstLoginManager.getInstance().enterRoom(activity, "localhost", "8080", "alice", "", "1001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // VncSendServiceTest shows that this 1440 x 3120 screen is hosted at 1080 x 2340 at
        // default sharpness.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(1440);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(3120);
        System.out.println("screen 1440 x 3120, local user " + UserManager.getInstance().getLocalUserID());

        // What the system hands the Activity when it binds the service.
        VncSendService service = Robolectric.buildService(VncSendService.class).create().get();
        // The cast relies on onBind returning the service's own MyBinder.
        VncSendService.MyBinder binder = (VncSendService.MyBinder) service.onBind(new Intent());
        // requestVnc reports whether it started the capture request. The code is read from the
        // activity it started; VncSendServiceTest expects 123.
        System.out.println("requestVnc: " + binder.requestVnc(activity) + ", request code "
                + shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The user allows capture in the system's dialog.
        VncSendServiceTest.targetSdk33Capture();
        // RESULT_OK with the granted projection intent starts hosting. Share id 2 is where
        // VncSendServiceTest finds the local user's share.
        binder.startVnc(Activity.RESULT_OK, VncSendServiceTest.grantedCapture(), "alice's screen", new Notification());
        VncViewMP engine = VncViewMP.getInstance();
        VncShareBean share = ShareBeanManager.get(2);
        System.out.println("sharing: " + VncSendModel.getInstance().isVnc() + ", engine hosts " + engine.getWidth() + " x " + engine.getHeight()
                + ", share " + share.getId() + " '" + share.getName() + "' of user " + share.getUserId() + ", shown " + ShareBeanManager.getShowId());

        // A reader sized to the engine's host is filled green through its Surface.
        // onImageAvailable then reads it as a captured frame, and getLastFrame returns what the
        // engine was last sent.
        ImageReader reader = ImageReader.newInstance(engine.getWidth(), engine.getHeight(), PixelFormat.RGBA_8888, 1);
        Surface surface = reader.getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.GREEN);
        surface.unlockCanvasAndPost(canvas);
        service.onImageAvailable(reader);
        byte[] frame = engine.getLastFrame();
        // The & 0xFF prints each byte unsigned, so a pure green RGBA_8888 pixel reads 0,255,0,255.
        System.out.println("frame sent: " + frame.length + " bytes, first pixel " + (frame[0] & 0xFF) + "," + (frame[1] & 0xFF)
                + "," + (frame[2] & 0xFF) + "," + (frame[3] & 0xFF));

        binder.stopVnc();
        // After stopVnc, VncSendServiceTest expects sharing and hosting to be false and share 2 to
        // be null.
        System.out.println("stopped: sharing " + VncSendModel.getInstance().isVnc() + ", engine hosting " + engine.isHosting()
                + ", share 2 " + ShareBeanManager.get(2));
        // Removes the override that targetSdk33Capture set, so it does not carry into later tests.
        Compatibility.clearOverrides();
    }
}
