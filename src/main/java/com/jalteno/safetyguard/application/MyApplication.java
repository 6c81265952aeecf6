/*
 * Keeps a process-wide handle to the Application and a list of the screens that register through
 * addActivity, so that exitApp can finish them together; it also stores the software and
 * auto-start counts for any screen to read.
 */
package com.jalteno.safetyguard.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the open screens, so that exitApp can close them all, and the counts of the app
 * manager's two tabs.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static MyApplication instance;

    private final List<Activity> activities = new ArrayList<Activity>();
    private int softwareCount = 0;
    private int autoStartCount = 0;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    // 关闭所有界面
    public void exitApp() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing after the loop means a screen must call addActivity again to be closed by a
        // later exitApp; screens already finishing are skipped but dropped as well.
        activities.clear();
    }

    public int getSoftwareCount() {
        return softwareCount;
    }

    public void setSoftwareCount(int softwareCount) {
        this.softwareCount = softwareCount;
    }

    public int getAutoStartCount() {
        return autoStartCount;
    }

    public void setAutoStartCount(int autoStartCount) {
        this.autoStartCount = autoStartCount;
    }
}
