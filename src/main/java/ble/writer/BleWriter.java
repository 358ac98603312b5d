/*
 * Logs a debug message when constructed and a fixed close warning on request, both under one tag.
 */
package ble.writer;

import android.util.Log;

public class BleWriter {
    private static final String TAG = "e3.a";
    public BleWriter() {
        Log.d(TAG, "created");
    }

    public void logCloseWarning() {
        Log.d(TAG, "could not send Close .. writer already NULL");
    }
}
