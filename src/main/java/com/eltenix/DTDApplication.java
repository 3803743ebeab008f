/*
 * Keeps one process-wide count of activities that are between onActivityStarted and
 * onActivityStopped, and isApplicationRunning reports whether that count is above zero. Counting
 * starts only after onCreate registers this application as its own lifecycle callback. The other
 * callbacks are left empty because only start and stop change the count.
 */
package com.eltenix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether one of the app's activities is started, i.e. the app is in the foreground.
 */
public class DTDApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so callers need no Application instance to read it; PluginTestBase sets it back to 0
     * to mimic a new process.
     */
    private static int startedActivities = 0;

    public static boolean isApplicationRunning() {
        return startedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
