/*
 * Routes broadcast intents from a BLE UART service to two optional listeners, choosing the path by
 * comparing the intent action with fixed action strings. Connection and service-discovery events
 * go to EventListener. Incoming data goes to DataListener as raw bytes and, for typed packets, to
 * EventListener as well. A disconnect also closes the BLEControlService given through setService.
 * Listeners may be replaced at any time, and a null listener is simply skipped.
 */
package ble.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalritor.ui.service.BLEControlService;

public class UartBroadcastReceiver extends BroadcastReceiver {
    private DataListener dataListener = null;
    private EventListener eventListener = null;
    private BLEControlService bleService;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry an action, because each check below calls equals on it directly.
        String action = intent.getAction();
        Log.d("BleReceiver", "onReceiveonReceiveonReceive");

        if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED") && eventListener != null) {
            eventListener.onConnected();
        }

        // bleService is used without a null check, so setService must run before any disconnect
        // broadcast arrives.
        if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
            bleService.close();
            if (eventListener != null) {
                eventListener.onDisconnected();
            }
        }

        if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED") && eventListener != null) {
            eventListener.onServicesDiscovered();
        }

        // A UUID extra marks byte-array data; without it, only an int payload of type "8" is
        // handled.
        if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
            if (intent.getStringExtra("com.nordicsemi.nrfUART.UUID_DATA") != null) {
                Log.d("BleReceiver", "ACTION_DATA_AVAILABLE 3");
                final byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.RECEIVE_DATA");
                String uuid_in = intent.getStringExtra("com.nordicsemi.nrfUART.UUID_DATA");
                Log.d("BleReceiver", "ACTION_DATA_AVAILABLE 2");
                // DataListener receives every byte packet whatever its type, before the
                // type-specific dispatch.
                if (dataListener != null) {
                    if (dataListener != null) {
                        dataListener.onData(uuid_in, txValue);
                    }
                }
                if (eventListener != null) {
                    String action_type = intent.getStringExtra("com.nordicsemi.nrfUART.ACTION_TYPE");
                    // Only types "4" to "7" reach onTypedData; a missing or other type is dropped
                    // for EventListener.
                    if ("4".equals(action_type)) {
                        eventListener.onTypedData(uuid_in, txValue, "4");
                    } else if ("5".equals(action_type)) {
                        eventListener.onTypedData(uuid_in, txValue, "5");
                    } else if ("6".equals(action_type)) {
                        eventListener.onTypedData(uuid_in, txValue, "6");
                    } else if ("7".equals(action_type)) {
                        eventListener.onTypedData(uuid_in, txValue, "7");
                    }

                }
            } else {
                if (eventListener != null && "8".equals(intent.getStringExtra("com.nordicsemi.nrfUART.ACTION_TYPE"))) {
                    // A missing int extra yields 0, so a key of 0 cannot be told apart from an
                    // absent value.
                    final int key = intent.getIntExtra("com.nordicsemi.nrfUART.RECEIVE_DATA", 0);
                    final String type = "8";
                    eventListener.onIntData(key, type);
                }
            }
        }
        // This branch takes no action.
        if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
            // 连接上BLE服务，但是不支持UART
        }
    }



    public void setService(BLEControlService service) {
        this.bleService = service;
    }



    public interface EventListener {
        void onConnected();
        void onDisconnected();
        void onServicesDiscovered();

        void onTypedData(String uuid, byte[] data, String type);
        void onIntData(int data, String type);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public interface DataListener {
        void onData(String uuid, byte[] data);
    }

    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }
}
