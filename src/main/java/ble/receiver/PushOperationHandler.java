package ble.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.zalritor.ui.utils.PrefsUtils;

/**
 * Handles the results of the JPush alias, tag, tag-check and mobile-number operations that
 * PushMessageReceiver passes on. Each result is logged. An alias call that timed out is made
 * again a minute later, as long as a user is logged in and the alias is still the one LoginActivity
 * kept under "alias".
 */
public class PushOperationHandler {

    private static final String TAG = "PushOperationHandler";
    /** JPush's error code for an operation that timed out. */
    private static final int ERROR_TIMEOUT = 6002;
    private static final long RETRY_DELAY_MS = 60 * 1000;

    private static PushOperationHandler instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PushOperationHandler() {
    }

    public static synchronized PushOperationHandler getInstance() {
        if (instance == null) {
            instance = new PushOperationHandler();
        }
        return instance;
    }

    public void handleAliasOperatorResult(Context context, JPushMessage message) {
        if (message.getErrorCode() == 0) {
            Log.i(TAG, "alias operation " + message.getSequence() + " done, alias " + message.getAlias());
            return;
        }
        Log.e(TAG, "alias operation " + message.getSequence() + " failed, errorCode " + message.getErrorCode());
        if (message.getErrorCode() == ERROR_TIMEOUT) {
            retrySetAlias(context.getApplicationContext(), message.getSequence(), message.getAlias());
        }
    }

    public void handleCheckTagOperatorResult(Context context, JPushMessage message) {
        logResult("tag check", message);
    }

    public void handleMobileNumberOperatorResult(Context context, JPushMessage message) {
        logResult("mobile number", message);
    }

    public void handleTagOperatorResult(Context context, JPushMessage message) {
        logResult("tag", message);
    }

    private void logResult(String operation, JPushMessage message) {
        if (message.getErrorCode() == 0) {
            Log.i(TAG, operation + " operation " + message.getSequence() + " done");
        } else {
            Log.e(TAG, operation + " operation " + message.getSequence() + " failed, errorCode "
                    + message.getErrorCode());
        }
    }

    private void retrySetAlias(final Context context, final int sequence, final String alias) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a logout, or once another alias was set, the timed-out one is not wanted.
                if (TextUtils.isEmpty(PrefsUtils.getString(context, "user_name"))
                        || alias == null || !alias.equals(PrefsUtils.getString(context, "alias"))) {
                    return;
                }
                Log.i(TAG, "setting alias " + alias + " again");
                JPushInterface.setAlias(context, sequence, alias);
            }
        }, RETRY_DELAY_MS);
    }
}
