package app.activity;

import android.app.Activity;

import com.zalritor.ui.utils.ActivityStack;

/**
 * Static entry for screens that register on create and unregister on destroy. The screens are
 * kept in ActivityStack, so every screen shares one registry.
 */
public class ActivityLifecycleTracker {

    public static void register(Activity activity) {
        ActivityStack.getInstance().register(activity);
    }

    public static void unregister(Activity activity) {
        ActivityStack.getInstance().unregister(activity);
    }
}
