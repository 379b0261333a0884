/*
 * Robolectric tests of scanning through MinewBeaconManager: deliver feeds made-up advertising
 * packets to every LE scan callback registered on the shadow adapter, which reaches BleScanner's
 * callback once startScanning or startRanging has run. The listener copies each found, updated and
 * lost list, and the main looper is idled to run the manager's timed reports. Further tests check
 * which packet formats yield a beacon and which fields each one fills.
 */
package com.melrelix.beaconset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import beacon.BeaconScanListener;
import beacon.BluetoothState;
import beacon.MinewBeacon;
import scanner.BleScanner;
import utils.ParseUtils;

@RunWith(RobolectricTestRunner.class)
public class ScanningTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    static final String MANUFACTURER = "1AFF4C000215FDA50693A4E24FB1AFCFC6EB076478250001000ABB";
    /**
     * A flags record followed by the manufacturer record; later tests append more records to it or
     * use MANUFACTURER on its own.
     */
    static final String IBEACON = "020106" + MANUFACTURER;

    BluetoothAdapter adapter;
    MinewBeaconManager manager;
    List<List<MinewBeacon>> found = new ArrayList<>();
    List<List<MinewBeacon>> updated = new ArrayList<>();
    List<List<MinewBeacon>> lost = new ArrayList<>();

    @Before
    public void setUp() {
        MinewBeaconManager.mbProvider = null;
        // BleScanner.getInstance only builds a new scanner, with this test's context, when
        // instance is null.
        BleScanner.instance = null;
        Context app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Enabled so the adapter hands out an LE scanner; otherwise BleScanner.startScan registers
        // nothing and deliver finds no callbacks.
        shadowOf(adapter).setEnabled(true);
        manager = MinewBeaconManager.getInstance(app);
        manager.setListener(new BeaconScanListener() {
            public void onBeaconsFound(List<MinewBeacon> beacons) {
                found.add(new ArrayList<>(beacons));
            }

            public void onBeaconsUpdated(List<MinewBeacon> beacons) {
                updated.add(new ArrayList<>(beacons));
            }

            public void onBeaconsLost(List<MinewBeacon> beacons) {
                lost.add(new ArrayList<>(beacons));
            }

            public void onBluetoothStateChanged(BluetoothState state) {
            }
        });
    }

    void deliver(String mac, String hex, int rssi) {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac),
                ScanRecord.parseFromBytes(ParseUtils.hexToBytes(hex)), rssi, 0);
        // The shadow scanner lists the callbacks passed to startScan, so this reaches BleScanner's
        // callback only while a scan is running.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    MinewBeacon scanOne(String hex) {
        manager.startScanning();
        deliver(MAC, hex, -60);
        // Beacons are expected to be keyed by the lowercase MAC without colons; null means the
        // packet gave no beacon.
        return manager.beaconMap.get("aabbccddee01");
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void newBeaconIsFoundOnce() {
        manager.startScanning();
        deliver(MAC, IBEACON, -60);
        // The second packet from the same MAC, sent after the first was processed, must not
        // produce a second found report within three seconds.
        idle(0);
        deliver(MAC, IBEACON, -60);
        idle(3000);
        assertEquals(1, found.size());
        assertEquals(MAC, found.get(0).get(0).getMacAddress());
    }

    @Test
    public void beaconInRangeIsUpdatedEveryRangeInterval() {
        manager.setRangeInterval(500);
        manager.startScanning();
        deliver(MAC, IBEACON, -60);
        idle(0);
        deliver(MAC, IBEACON, -55);
        idle(500);
        // After 500 ms two update reports are expected, the later one carrying the RSSI of the
        // newest packet.
        assertEquals(2, updated.size());
        assertEquals(-55, updated.get(1).get(0).getRssi());
        assertTrue(lost.isEmpty());
    }

    @Test
    public void beaconUnseenForTenSecondsIsLost() {
        manager.startScanning();
        deliver(MAC, IBEACON, -60);
        idle(0);
        MinewBeacon beacon = manager.getBeaconList().get(0);
        // Pushing the add time back just over ten seconds makes the beacon count as unseen; the
        // next tick is expected to report it lost and out of range and to send no update.
        beacon.setAddTime(System.currentTimeMillis() - 10001);
        int updates = updated.size();
        idle(1000);
        assertEquals(1, lost.size());
        assertFalse(lost.get(0).get(0).isInRange());
        assertEquals(updates, updated.size());
    }

    @Test
    public void filterGetsBeaconsEverySecondUntilStopRanging() {
        final List<Integer> sizes = new ArrayList<>();
        manager.startRanging(beacons -> sizes.add(beacons.size()));
        deliver(MAC, IBEACON, -60);
        idle(1000);
        // Two filter calls are expected within the first second, each with the single beacon.
        assertEquals(List.of(1, 1), sizes);
        manager.stopRanging();
        // stopRanging must stop the LE scan and every periodic report; twenty idle seconds must
        // add nothing.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        int reports = found.size() + updated.size() + lost.size();
        idle(20000);
        assertEquals(2, sizes.size());
        assertEquals(reports, found.size() + updated.size() + lost.size());
    }

    @Test
    public void iBeaconPacketGivesUuidMajorMinorTxPowerAndName() {
        // The records appended to IBEACON are expected to supply the Tx power and the name
        // alongside the iBeacon fields.
        MinewBeacon beacon = scanOne(IBEACON + "020A04" + "0509414243440309585800");
        assertEquals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", beacon.getUuid());
        assertEquals("1", beacon.getMajor());
        assertEquals("10", beacon.getMinor());
        assertEquals("4", beacon.getTxPower());
        assertEquals("ABCD", beacon.getName());
        assertTrue(beacon.isInRange());
    }

    @Test
    public void a5fdFrameOverridesMajorMinorAndSetsDeviceId() {
        // The appended A5FD service-data record is expected to replace the iBeacon major and minor
        // and to add a device id and a battery level.
        MinewBeacon beacon = scanOne(IBEACON + "0C16A5FD01000300040000002A");
        assertEquals("3", beacon.getMajor());
        assertEquals("4", beacon.getMinor());
        assertEquals("42", beacon.getDeviceId());
        assertEquals(1, beacon.getBattery());
    }

    @Test
    public void f2ffFrameGivesBatteryAndReversedUuid() {
        // The expected UUID is the 16 bytes of the service UUID record in reverse order, without
        // dashes, and the F2FF service data is expected to give both battery percent and voltage.
        MinewBeacon beacon = scanOne("020106" + "1107" + "00112233445566778899AABBCCDDEEFF" + "0516F2FF0B86");
        assertEquals(71, beacon.getBattery());
        assertEquals(2950, beacon.getBatteryVoltage());
        assertEquals("FFEEDDCCBBAA99887766554433221100", beacon.getUuid());
        assertFalse(beacon.isConnectable());
    }

    @Test
    public void e1ffA1FrameKeepsOnlyDeviceTypeZeroOrOne() {
        manager.startScanning();
        deliver("AA:BB:CC:DD:EE:01", "020106" + "0716E1FFA1000102", -60);
        deliver("AA:BB:CC:DD:EE:02", "020106" + "0716E1FFA1010102", -60);
        // The three packets differ only in the byte after A1 and use separate MACs, so each would
        // otherwise be its own beacon; only the third value is expected to be dropped.
        deliver("AA:BB:CC:DD:EE:03", "020106" + "0716E1FFA1020102", -60);
        assertEquals(2, manager.getBeaconList().size());
        assertNull(manager.beaconMap.get("aabbccddee03"));
    }

    @Test
    public void feaaAndOddManufacturerDataAreDropped() {
        // A packet listing the FEAA service UUID is expected to give no beacon even though it
        // carries valid manufacturer data.
        assertNull(scanOne("0303FEAA" + MANUFACTURER));
        // Manufacturer data one byte shorter than MANUFACTURER is expected to be dropped as well.
        assertNull(scanOne("020106" + "19FF4C000215FDA50693A4E24FB1AFCFC6EB076478250001000A"));
        assertTrue(manager.getBeaconList().isEmpty());
    }
}
