/*
 * Gives tests one place to reach the Robolectric application and its activity manager, to set fake
 * memory figures and processes, and to move the main looper's clock. Tests call setUp first: it
 * pauses frames and sets the clock that idle and until then advance. Tests can also build package
 * records with app() to install them.
 */
package com.jalteno.safetyguard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.jalteno.safetyguard.activity.AdManager;
import com.jalteno.safetyguard.uitls.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the tests: memory figures, running processes, and the passing of time.
 */
public final class Host {

    /**
     * Milliseconds per step of time, about one frame at 60 frames a second.
     */
    private static final long FRAME = 16;

    private Host() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Frames come only as the clock moves, so the app's endless animations don't hold the looper,
     * and the clock reads the wall clock's time, as a phone's does. The ad unit is set, as the
     * launch screen sets it before any other screen opens.
     */
    public static void setUp() {
        ShadowChoreographer.setPaused(true);
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        AdManager.load(Robolectric.buildActivity(Activity.class).get(), "ca-app-pub-0000000000000000/0000000000");
    }

    /** Lets the time pass frame by frame. */
    public static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += FRAME) {
            // The last step is cut to what remains, so idle(40) advances 16, 16 and then 8 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME, millis - passed)));
        }
    }

    /** Lets worker threads post to the main looper, frame by frame, until the condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds, which is about 8 s of looper time and at least 5 s of real
        // sleep.
        for (int i = 0; i < 500; i++) {
            idle(FRAME);
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives worker threads real time to run, since idling only moves the
            // looper's clock.
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Memory in use as a share of the total that /proc/meminfo gives. */
    public static void memoryInUse(int percent) {
        long total = AppUtil.getTotalMemory(context());
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        // Dividing first drops any remainder below 100 bytes. Example: for a total of
        // 4,000,000,000 bytes and 75 %, the available memory is 40,000,000 × 25, or 1,000,000,000
        // bytes.
        info.availMem = total / 100 * (100 - percent);
        shadowOf(activityManager()).setMemoryInfo(info);
    }

    /** An app as the package manager knows it: its name, label and application flags. */
    public static PackageInfo app(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is set as a non-localized label, so no string resource is needed.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        return info;
    }

    public static void runningProcesses(String... names) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Processes get pids 100, 101 and so on in the order given, which lets a test match a
            // pid to a name.
            processes.add(new ActivityManager.RunningAppProcessInfo(names[i], 100 + i, null));
        }
        shadowOf(activityManager()).setProcesses(processes);
    }
}
