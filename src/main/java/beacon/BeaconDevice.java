package beacon;

/**
 * The device that DeviceStateListener reports on.
 */
public class BeaconDevice {

}
