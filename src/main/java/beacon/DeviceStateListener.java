package beacon;

/**
 * Per-device callbacks for connection status and range or connectable changes.
 */
public interface DeviceStateListener {

    void onStatusChanged(BeaconDevice circuitDevice, BeaconStatus status);


    void onDeviceChanged(BeaconDevice circuitDevice, boolean inRange, boolean connectable);

}
