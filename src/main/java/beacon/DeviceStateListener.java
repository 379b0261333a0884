/*
 * Callbacks reporting a BeaconDevice's connection status and its range and connectability.
 */
package beacon;

public interface DeviceStateListener {

    void onStatusChanged(BeaconDevice device, BeaconStatus status);


    void onDeviceChanged(BeaconDevice device, boolean inRange, boolean connectable);

}
