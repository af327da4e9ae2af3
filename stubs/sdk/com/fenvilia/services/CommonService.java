// Stands in for the Bluetooth transport's host service (not served by any registry), which
// BluetoothService tells of a lost connection; this one logs the power state it is given.
package com.fenvilia.services;

import android.util.Log;

public class CommonService {

    public void setPowerState(int state, boolean on) {
        Log.d("CommonService", "power state " + state + " " + on);
    }
}
