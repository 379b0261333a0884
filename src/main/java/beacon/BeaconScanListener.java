/*
 * Callbacks for beacon lists found, updated or lost during a scan, and for Bluetooth state
 * changes.
 */
package beacon;

import java.util.List;

public interface BeaconScanListener {

    void onBeaconsFound(List<MinewBeacon> beacons);

    void onBeaconsUpdated(List<MinewBeacon> beacons);

    void onBeaconsLost(List<MinewBeacon> beacons);

    void onBluetoothStateChanged(BluetoothState state);
}
