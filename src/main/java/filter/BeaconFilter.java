package filter;

import java.util.List;

import beacon.MinewBeacon;

/**
 * Handed to startRanging; gets the whole beacon list every second.
 */
public interface BeaconFilter {

    void onRangeBeacons(List<MinewBeacon> beacons);

}
