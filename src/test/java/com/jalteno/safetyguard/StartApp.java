/*
 * Finds the app's launcher activity through the package manager, starts it with a launch intent,
 * and gives it 2.1 s. It then builds whatever activity the launcher screen started and gives it 3
 * s. Finally it prints that screen's class name and, if that screen has one, the memory score
 * shown. Before launch it sets the clock and the ad unit through Host.setUp and takes the
 * available memory from this machine's /proc/meminfo.
 */
package com.jalteno.safetyguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import tool.appcleaner.master.R;

/**
 * Starts the app under Robolectric as a phone's launcher does, and prints the screen then in
 * front. Run it with the command in the README; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.setUp();
        // The memory figures are this machine's own.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                // A line reads like "MemAvailable:   2048 kB", so token 1 is kB; 2048 becomes
                // 2,097,152 bytes. Only the available memory is set.
                info.availMem = Long.parseLong(line.split("\\s+")[1]) * 1024;
                shadowOf(Host.activityManager()).setMemoryInfo(info);
            }
        }
        Context context = Host.context();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first activity that answers MAIN and LAUNCHER within this package, which is
        // what a launcher would open.
        ActivityInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(launcher.packageName, launcher.name);
        // setup runs the activity through create, start and resume, so its views exist and its
        // timers are posted.
        Activity first = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        System.out.println("Started " + first.getClass().getSimpleName());

        // Lets 2.1 s of looper time pass so that a screen the launch activity starts after a delay
        // has been started before it is read.
        Host.idle(2100);
        Intent opened = shadowOf(first).getNextStartedActivity();
        Activity front = Robolectric.buildActivity(activityClass(opened), opened).setup().get();
        Host.idle(3000);
        // The score view is looked up by id and is null on screens without it, which the print
        // allows for.
        TextView score = front.findViewById(R.id.tv_parcent);
        System.out.println("In front: " + front.getClass().getSimpleName()
                + (score == null ? "" : ", memory score " + score.getText()));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component, so the intent must name one.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
