/*
 * Singleton that records each activity as it is created and drops it when destroyed, so exit() can
 * finish every open screen except MainActivity.
 */
package com.velvevo.calltaxi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities (registered on the Application by MainActivity) so that an expired
 * session can close them all at once (OneAlertdialog.show_Finish).
 */
public class ExitAllActivity implements Application.ActivityLifecycleCallbacks {
    private static final ExitAllActivity instance = new ExitAllActivity();
    /**
     * An activity stays here from onActivityCreated until onActivityDestroyed.
     */
    private final List<Activity> activityList = new ArrayList<>();

    public static ExitAllActivity getInstance() {
        return instance;
    }

    // 關閉所有畫面; MainActivity (登入畫面) 剛被帶回前景, 留著
    public void exit() {
        // Loops over a copy so that changes to the list while activities finish cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * Only creation and destruction are tracked; the other callbacks are left empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityList.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityList.remove(activity);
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
