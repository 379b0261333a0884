/*
 * Robolectric tests of the beacon model classes: MinewBeacon's JSON round trip and its
 * RSSI-derived distance, BeaconConfig's change-tracking setters, and its power-level pairs read
 * from JSON or from defaults.
 */
package beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void beaconJsonRoundTripKeepsFieldsAndRssiSetsDistance() {
        MinewBeacon beacon = new MinewBeacon();
        beacon.setUuid("FDA50693-A4E2-4FB1-AFCF-C6EB07647825");
        beacon.setMinor("7");
        beacon.setDeviceId("42");
        beacon.setRssi(-55);
        beacon.setBatteryVoltage(2950);
        beacon.setConnectable(true);
        beacon.setMacAddress("AA:BB:CC:DD:EE:01");
        // Setting RSSI -55 is expected to give a distance of 1.01.
        assertEquals(1.01f, beacon.getDistance(), 0.0001f);

        MinewBeacon copy = new MinewBeacon();
        copy.fromJson(beacon.toJson());
        assertEquals(beacon.getUuid(), copy.getUuid());
        // major was never set, and the copy is expected to read it back as "0".
        assertEquals("0", copy.major);
        assertEquals("7", copy.getMinor());
        assertEquals("42", copy.getDeviceId());
        assertEquals(-55, copy.getRssi());
        assertEquals(1.01f, copy.getDistance(), 0.0001f);
        assertEquals(2950, copy.getBatteryVoltage());
        assertTrue(copy.isConnectable());
        assertEquals("AA:BB:CC:DD:EE:01", copy.getMacAddress());

        // An RSSI of 0 is expected to give the distance -1 instead of a computed value.
        copy.setRssi(0);
        assertEquals(-1.0f, copy.getDistance(), 0f);
    }

    @Test
    public void countingSettersFlagOnlyALaterDifferentValueAndFromJsonMovesNoCount() {
        BeaconConfig config = new BeaconConfig();
        config.setMajorRange(5);
        // Repeating a setter with the same value is expected to leave its changed flag false; only
        // a later different value sets it.
        config.setMajorRange(5);
        config.setName("one");
        config.setName("one");
        assertFalse(config.majorChanged || config.nameChanged);
        config.setMajorRange(6);
        config.setName("two");
        assertTrue(config.majorChanged && config.nameChanged);

        BeaconConfig copy = new BeaconConfig();
        copy.fromJson(config.toJson());
        assertEquals(6, copy.getMajorRange());
        assertEquals("two", copy.getName());
        // fromJson is expected to set the values without counting them as changes.
        assertEquals(0, copy.majorCount + copy.nameCount);
        assertFalse(copy.majorChanged || copy.nameChanged);
    }

    @Test
    public void powerLevelsComeFromJsonOrDefaults() {
        BeaconConfig config = new BeaconConfig();
        // A new config reports the empty flag and falls back to eight default pairs.
        assertTrue(config.getEmptyFlag());
        List<Pair<String, String>> defaults = config.getPowerLevelPairs();
        assertEquals(8, defaults.size());
        assertEquals(new Pair<>("-8", "22"), defaults.get(4));

        config.setPowerLevelsJson("[[\"2\",\"-30\"],[\"7\",\"-20\"],[\"9\",\"3\"]]");
        assertEquals("[[\"2\",\"-30\"],[\"7\",\"-20\"],[\"9\",\"3\"]]", config.getPowerLevelsJson());
        assertFalse(config.getEmptyFlag());
        // Each JSON pair comes back with its two strings swapped; the third pair, ["9","3"], is
        // expected as ("3", "") with its other string left empty.
        assertEquals(List.of(new Pair<>("-30", "2"), new Pair<>("-20", "7"), new Pair<>("3", "")),
                config.getPowerLevelPairs());
        config.setIntervalLevel(1);
        // Interval level 1 is expected to select the first string of the pair at index 1 in the
        // JSON, "7".
        assertEquals("7", config.getPowerLevelOptions());
    }
}
