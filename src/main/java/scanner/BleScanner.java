/*
 * Wraps the platform LE scanner behind one shared instance: startScan registers leCallback, which
 * turns each ScanResult into device, RSSI and raw advertising bytes for the ScanResultCallback set
 * through setScanCallback, and stopScan unregisters that same callback.
 */
package scanner;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

/**
 * Scans through the adapter's BluetoothLeScanner and hands every result on to one
 * ScanResultCallback.
 */
public class BleScanner {
    public static BleScanner instance;

    public Context context;
    public ScanResultCallback scanCallback;

    /**
     * One callback object is kept for the instance's lifetime because stopScan must pass the very
     * object that startScan registered.
     */
    public ScanCallback leCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive before a callback is set, or after it is set to null, are
            // discarded.
            if (scanCallback != null) {
                scanCallback.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    };

    public BleScanner(Context context) {
        this.context = context;
    }

    /**
     * Only the first context is kept; later calls return the existing scanner whatever context
     * they pass, so tests set instance to null to get a new one.
     */
    public static BleScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (BleScanner.class) {
                if (instance == null) {
                    instance = new BleScanner(context);
                }
            }
        }
        return instance;
    }

    public void setScanCallback(ScanResultCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void startScan() {
        // The adapter gives no LE scanner while Bluetooth is off.
        BluetoothLeScanner scanner = getLeScanner();
        if (scanner != null) {
            scanner.startScan(leCallback);
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = getLeScanner();
        if (scanner != null) {
            scanner.stopScan(leCallback);
        }
    }

    /**
     * Looked up on every call rather than cached, so the scanner is found again once Bluetooth is
     * back on.
     */
    public BluetoothLeScanner getLeScanner() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter().getBluetoothLeScanner();
    }
}
