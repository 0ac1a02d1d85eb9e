/*
 * Tests RobotPenModel through RobotPenNotify under Robolectric with Bluetooth enabled: binding
 * that needs storage permissions, connecting and switching pens, renaming, disconnecting, battery
 * reports and release. The state listener also records whether each callback ran on the main
 * thread.
 */
package com.drabefen.manager.robotPen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.RemoteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RobotPenModelTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Assigned in each test so that tearDown can release it.
     */
    private RobotPenNotify notify;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        notify.releaseObj();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindConnectSwitchRenameDisconnectAndRelease() throws RemoteException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        notify = new RobotPenNotify(activity);
        RobotPenModel model = RobotPenModel.getInstance();
        List<String> heard = new ArrayList<>();
        model.addPenStateChangedListener((state, address) ->
                heard.add(state + " " + address + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main")));
        int[] battery = {-1};
        model.addPenBatteryChangeListener(level -> battery[0] = level);

        // connectDevice returns true when the request is accepted; idling the looper delivers the
        // state callback.
        assertTrue(model.connectDevice("A"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", model.getConnectedDevice().getAddress());
        model.editDeviceName("Desk pen");
        assertEquals("Desk pen", model.getConnectedDevice().getName());

        // Connecting B while A is connected first reports A as 0 and then B as 6, as the expected
        // list shows.
        assertTrue(model.connectDevice("B"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B", model.getConnectedDevice().getAddress());
        model.disConnectDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(model.getConnectedDevice());
        // 6 means connected and 0 not, per RobotPenDevice; the order is A on, A off, B on, B off.
        assertEquals(List.of("6 A", "0 A", "6 B", "0 B"), heard);

        notify.onRemoteUpdateBattery(80);
        assertEquals(80, battery[0]);

        notify.releaseObj();
        // After release, connectDevice refuses, and a state notified by hand reaches no listener,
        // so the list stays at four entries.
        assertFalse(model.connectDevice("A"));
        model.notifyRobotPenStateChanged(3, "A");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, heard.size());
    }

    @Test
    public void withoutStoragePermissionsNothingBinds() {
        notify = new RobotPenNotify(activity);
        // Without the storage permissions the service does not bind, so connecting fails.
        assertFalse(RobotPenModel.getInstance().connectDevice("A"));
    }
}
