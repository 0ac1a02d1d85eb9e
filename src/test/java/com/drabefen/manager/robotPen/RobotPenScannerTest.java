/*
 * Checks RobotPenScanner under Robolectric in two ways. The first test checks what checkPermission
 * returns at each stage of Bluetooth readiness, and what request it starts on the activity. The
 * second test connects a pen through RobotPenModel first. It then feeds scan results straight into
 * the callbacks the scanner registered with the shadow LE scanner, and reads both the listener's
 * updates and the device list.
 */
package com.drabefen.manager.robotPen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RobotPenScannerTest {

    /**
     * JUnit builds the test class anew for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void checkPermissionReportsWhatIsMissingAndStartsItsRequest() {
        // With the adapter disabled, the answer must be the enable-Bluetooth code, and the enable
        // request must be started under that same request code.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RobotPenScanner scanner = new RobotPenScanner();
        assertEquals(RobotPenScanner.REQUEST_OPEN_BLUETOOTH, scanner.checkPermission(activity));
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(RobotPenScanner.REQUEST_OPEN_BLUETOOTH, enable.requestCode);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once Bluetooth is on, the missing permission is reported and its runtime request is
        // started with request code 0.
        assertEquals(RobotPenScanner.REQUEST_BLUETOOTH_ADMIN, scanner.checkPermission(activity));
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granting both permissions lets checkPermission report that scanning can begin.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(RobotPenScanner.CAN_SCAN_BLUETOOTH, scanner.checkPermission(activity));

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // The unsupported case is read from a newly built scanner rather than the one used above.
        assertEquals(RobotPenScanner.NOT_SUPPORT_BLUETOOTH, new RobotPenScanner().checkPermission(activity));
    }

    @Test
    public void scanListsEachPenOnceKeepsTheConnectedOneAndDropsStaleEntries() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RobotPenNotify notify = new RobotPenNotify(activity);
        // The main looper is idled after connecting, so the pen counts as connected before the
        // scan starts.
        RobotPenModel.getInstance().connectDevice("00:11:22:33:44:55");
        shadowOf(Looper.getMainLooper()).idle();

        RobotPenScanner scanner = new RobotPenScanner();
        List<String> updates = new ArrayList<>();
        // Each update records the size of the list it receives, so updates traces how the list
        // grew.
        scanner.setScanResultListener(devices -> updates.add(String.valueOf(devices.size())));
        scanner.startScan();
        // One address is repeated. The listener still fires three times, with sizes 1, 2 and 3,
        // and the three entries end up as the connected pen plus the two distinct scanned
        // addresses.
        for (String address : new String[]{"AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"}) {
            // The ScanResult has no scan record, an rssi of -40 and a timestamp of 0.
            ScanResult result = new ScanResult(adapter.getRemoteDevice(address), null, -40, 0);
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        assertEquals(List.of("1", "2", "3"), updates);
        // The connected pen reports state 6 and a pen that was only scanned reports 0.
        assertEquals(6, scanner.getDevice("00:11:22:33:44:55").getConnectState());
        assertEquals(0, scanner.getDevice("AA:BB:CC:DD:EE:02").getConnectState());

        // Restarting the scan drops the scanned entries but keeps the connected pen.
        scanner.startScan();
        assertEquals(1, scanner.getDevices().size());
        assertEquals("00:11:22:33:44:55", scanner.getDevices().get(0).getAddress());

        // stopScan(true) empties the list, the connected pen included.
        scanner.stopScan(true);
        assertTrue(scanner.getDevices().isEmpty());
        // Releases the notifier, then runs whatever is still queued on the main looper.
        notify.releaseObj();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
