/*
 * Gives binding clients a ConnectBinder whose getService returns this running instance, so the
 * caller can call the service directly.
 */
package com.melrelix.beaconset;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by MinewBeaconManager.bindConnectService; the binder hands the service itself back.
 */
public class ConnectService extends Service {
    public ConnectBinder binder = new ConnectBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder object is returned for every bind.
        return binder;
    }

    public class ConnectBinder extends Binder {
        public ConnectService getService() {
            return ConnectService.this;
        }
    }
}
