/*
 * Robolectric tests of MinewBeaconManager's Bluetooth handling: the state it reports from the LE
 * feature flag and the adapter, the on and off broadcasts passed to the listener through
 * BluetoothChangedReceiver, and binding ConnectService. setUp gives each test a manager whose
 * listener records every reported state in order.
 */
package com.melrelix.beaconset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import beacon.BeaconScanListener;
import beacon.BluetoothState;
import beacon.MinewBeacon;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    Application app;
    MinewBeaconManager manager;
    List<BluetoothState> states = new ArrayList<>();

    @Before
    public void setUp() {
        MinewBeaconManager.mbProvider = null;
        app = RuntimeEnvironment.getApplication();
        manager = MinewBeaconManager.getInstance(app);
        manager.setListener(new BeaconScanListener() {
            public void onBeaconsFound(List<MinewBeacon> beacons) {
            }

            public void onBeaconsUpdated(List<MinewBeacon> beacons) {
            }

            public void onBeaconsLost(List<MinewBeacon> beacons) {
            }

            public void onBluetoothStateChanged(BluetoothState state) {
                states.add(state);
            }
        });
    }

    void broadcastState(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // sendBroadcast only queues delivery on the main looper; idling runs the receiver so
        // states is up to date before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bluetoothStateFollowsFeatureAndAdapter() {
        // Without the LE feature the manager is expected to report NotSupported whatever the
        // adapter says; with it, the adapter's enabled flag decides between PowerOn and PowerOff.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(BluetoothState.BluetoothStateNotSupported, manager.getBluetoothState());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        assertEquals(BluetoothState.BluetoothStatePowerOn, manager.getBluetoothState());
        shadowOf(adapter).setEnabled(false);
        assertEquals(BluetoothState.BluetoothStatePowerOff, manager.getBluetoothState());
    }

    @Test
    public void registeredReceiverReportsOnAndOffUntilUnregistered() {
        manager.registerBluetoothReceiver();
        // The turning-on broadcast is expected to add nothing, so only the on and off states
        // appear.
        broadcastState(BluetoothAdapter.STATE_TURNING_ON);
        broadcastState(BluetoothAdapter.STATE_ON);
        broadcastState(BluetoothAdapter.STATE_OFF);
        assertEquals(List.of(BluetoothState.BluetoothStatePowerOn, BluetoothState.BluetoothStatePowerOff), states);
        manager.unregisterBluetoothReceiver();
        // After unregistering, broadcasts must not reach the listener; registering again must
        // resume delivery.
        broadcastState(BluetoothAdapter.STATE_ON);
        assertEquals(2, states.size());
        manager.registerBluetoothReceiver();
        broadcastState(BluetoothAdapter.STATE_ON);
        assertEquals(3, states.size());
        manager.unregisterBluetoothReceiver();
        // A second unregister in a row is expected not to throw.
        manager.unregisterBluetoothReceiver();
    }

    @Test
    public void boundConnectServiceIsReturnedAndUnbound() {
        ConnectService service = Robolectric.buildService(ConnectService.class).create().get();
        // Makes bindService for ConnectService connect with the real service's ConnectBinder, so
        // the manager's connection callback receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectService.class),
                service.onBind(new Intent(app, ConnectService.class)));
        manager.bindConnectService();
        // The connection callback is posted to the main looper; idling delivers it before
        // getConnectService is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, manager.getConnectService());
        manager.unbindConnectService();
        // Unbinding must pass the same serviceConnection the manager bound with.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(manager.serviceConnection));
    }
}
