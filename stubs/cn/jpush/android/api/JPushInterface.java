// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the JPush SDK is not served by any
// registry). There is no push server: init gives the device a registration id made once and kept
// in the app's preferences, and alias calls keep the alias there. Each result goes to the app's
// JPushMessageReceiver as a broadcast of ACTION_RECEIVE_MESSAGE inside the app's own package, as
// the SDK's results do.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    /** Action of the broadcasts the app's receiver gets. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** Extras of those broadcasts: which callback, and its values. */
    public static final String EXTRA_EVENT = "cn.jpush.android.EVENT";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTED = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_CONNECTED = "connected";
    public static final String EVENT_ALIAS = "alias";

    private static final String PREFS = "jpush_stand_in";
    private static final String TAG = "JPush";
    private static boolean debugMode = false;

    /** true logs each call of this class. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // 16 hex digits of a random id; the same one is kept for every later start.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("registration_id", id).apply();
        }
        if (debugMode) {
            Log.d(TAG, "init, registration id " + id);
        }
        Intent register = new Intent(ACTION_RECEIVE_MESSAGE);
        register.putExtra(EXTRA_EVENT, EVENT_REGISTER);
        register.putExtra(EXTRA_REGISTRATION_ID, id);
        send(context, register);
        Intent connected = new Intent(ACTION_RECEIVE_MESSAGE);
        connected.putExtra(EXTRA_EVENT, EVENT_CONNECTED);
        connected.putExtra(EXTRA_CONNECTED, true);
        send(context, connected);
    }

    /** The id given by the first init on this device, or "" before any. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        if (debugMode) {
            Log.d(TAG, "setAlias " + alias + " (sequence " + sequence + ")");
        }
        sendAliasResult(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        SharedPreferences prefs = prefs(context);
        String alias = prefs.getString("alias", null);
        prefs.edit().remove("alias").apply();
        if (debugMode) {
            Log.d(TAG, "deleteAlias " + alias + " (sequence " + sequence + ")");
        }
        sendAliasResult(context, sequence, alias);
    }

    private static void sendAliasResult(Context context, int sequence, String alias) {
        Intent result = new Intent(ACTION_RECEIVE_MESSAGE);
        result.putExtra(EXTRA_EVENT, EVENT_ALIAS);
        result.putExtra(EXTRA_ALIAS, alias);
        result.putExtra(EXTRA_SEQUENCE, sequence);
        result.putExtra(EXTRA_ERROR_CODE, 0);
        send(context, result);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
