/*
 * Bluetooth adapter states delivered through BeaconScanListener.onBluetoothStateChanged.
 */
package beacon;

public enum BluetoothState {
    BluetoothStatePowerOn,
    BluetoothStatePowerOff,
    BluetoothStateNotSupported

}
