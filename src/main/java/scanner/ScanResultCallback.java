package scanner;

import android.bluetooth.BluetoothDevice;

/**
 * Receives each advertising packet that BleScanner sees, as its raw bytes.
 */
public interface ScanResultCallback {

    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

}
