/*
 * Tracks the app's activities as lifecycle callbacks: each created activity is appended and each
 * destroyed one removed, so the last entry is the newest live activity. BaseApplication registers
 * the single instance in its onCreate. Only creation and destruction change the list; the other
 * callbacks do nothing.
 */
package com.drabefen.manager.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Keeps the app's living activities in the order they were created.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created on first use. The same object is both the registered callback and the one callers
     * query.
     */
    private static ActivityManager instance;

    /**
     * Kept in creation order. An activity stays here while stopped or in the background, until it
     * is destroyed.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * @return the activity created last and not yet destroyed, or {@code null}
     */
    public Activity getTopActivity() {
        // Returns null before any activity is created or after all have been destroyed.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
