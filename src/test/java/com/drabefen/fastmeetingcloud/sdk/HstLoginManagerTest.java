package com.drabefen.fastmeetingcloud.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drabefen.manager.util.ScreenDeskUtil;
import com.example.lz_hst.HSTUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HstLoginManagerTest {

    /**
     * A fresh activity is built for each test, since JUnit creates a new test object per method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void checkPermissionsAsksForTheMissingOnesAndRefusalToasts() {
        // With read storage granted, only the other two permissions should be requested, in the
        // order PERMISSIONS lists them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HSTUtil.getInstance().checkPermissions(activity);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(HstLoginManager.REQUEST_PERMISSIONS, request.requestCode);
        String[] missing = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
        assertArrayEquals(missing, request.requestedPermissions);

        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // Code 7 is not REQUEST_PERMISSIONS, so no toast may appear.
        HSTUtil.getInstance().permissionResult(activity, 7, missing, results);
        assertNull(ShadowToast.getTextOfLatestToast());
        HSTUtil.getInstance().permissionResult(activity, HstLoginManager.REQUEST_PERMISSIONS, missing, results);
        // Only the denied entry, coarse location, follows the prefix.
        assertEquals("以下权限被拒绝：" + Manifest.permission.ACCESS_COARSE_LOCATION, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenOffSetsBackDeskAndUserPresentClearsIt() {
        HSTUtil.getInstance().initLockScreenReceive(activity);

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, so the looper is idled before the flag is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreenDeskUtil.isBackDesk);

        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScreenDeskUtil.isBackDesk);
    }
}
