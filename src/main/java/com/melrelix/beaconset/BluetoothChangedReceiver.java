/*
 * Turns adapter state broadcasts into BluetoothState callbacks on the listener held by the
 * MinewBeaconManager singleton, which registers and unregisters this receiver.
 */
package com.melrelix.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import beacon.BeaconScanListener;
import beacon.BluetoothState;

/**
 * Passes the adapter's on and off states to the manager's listener; the turning states are not
 * reported.
 */
public class BluetoothChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is looked up on every broadcast, so one set after registration is still
        // reached; with none set the event is dropped.
        BeaconScanListener listener = MinewBeaconManager.getInstance(context).getRangeListener();
        if (listener == null) {
            return;
        }
        // A missing extra reads as ERROR, which matches neither branch and is ignored like the
        // turning states.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBluetoothStateChanged(BluetoothState.BluetoothStatePowerOn);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBluetoothStateChanged(BluetoothState.BluetoothStatePowerOff);
        }
    }
}
