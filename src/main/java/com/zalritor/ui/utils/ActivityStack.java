package com.zalritor.ui.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the screens that register themselves, in the order they were opened.
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final Stack<Activity> activities = new Stack<Activity>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void register(Activity activity) {
        activities.push(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }
}
