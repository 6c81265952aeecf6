/*
 * Tests PhoneAccelerateActivity's scan, list and boost, with ShadowProcessMemory giving each
 * process's memory figure. setUp binds a real CoreService's binder to CoreService's component, so
 * the activity's bindService reaches it. scan waits until the boost button shows, which marks the
 * end of the scan, then idles 2000 ms. Tests install apps, mark them running through Host and
 * check which rows are listed, which package is killed, and that leaving mid-scan or mid-clean
 * leaves no work behind.
 */
package com.jalteno.safetyguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.safetyguard.Host;
import com.jalteno.safetyguard.ShadowProcessMemory;
import com.jalteno.safetyguard.service.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tool.appcleaner.master.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class PhoneAccelerateActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.setUp();
        // 50 percent in use is what tvMemory must show as "50%".
        Host.memoryInUse(50);
        // The binder comes from a separately built and created CoreService; the shadow hands it to
        // any bindService for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                Robolectric.buildService(CoreService.class).create().get().onBind(new Intent()));
    }

    private void install(String packageName, String label, int flags) {
        shadowOf(app.getPackageManager()).installPackage(Host.app(packageName, label, flags));
    }

    private static PhoneAccelerateActivity scan() throws InterruptedException {
        PhoneAccelerateActivity activity = Robolectric.buildActivity(PhoneAccelerateActivity.class).setup().get();
        // The button becomes visible when the scan ends; the extra 2000 ms comes before any row is
        // read.
        Host.until(() -> activity.btnAccelerates.getVisibility() == View.VISIBLE);
        Host.idle(2000);
        return activity;
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void boostKillsOnlyTheCheckedUserAppsRowByRowThenTellsWhatWasFreedAndCloses() throws Exception {
        // FLAG_SYSTEM marks the phone app as a system app, which the list must leave out, just as
        // it leaves out this app's own process.
        install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        install("com.user.notes", "Notes", 0);
        install("com.user.game", "Game", 0);
        // setPss is given kilobytes: 20 * 1024 KB appears as "20.0 MB".
        ShadowProcessMemory.setPss("com.android.phone", 30 * 1024);
        ShadowProcessMemory.setPss(app.getPackageName(), 10 * 1024);
        ShadowProcessMemory.setPss("com.user.notes", 20 * 1024);
        ShadowProcessMemory.setPss("com.user.game", 50 * 1024);
        Host.runningProcesses("com.android.phone", app.getPackageName(), "com.user.notes", "com.user.game");
        PhoneAccelerateActivity activity = scan();

        assertEquals("50%", activity.tvMemory.getText().toString());
        assertEquals("2", activity.appNum.getText().toString());
        // Only the two user apps are counted and listed, in running-list order.
        assertEquals(2, activity.listApp.getChildCount());
        View notes = activity.listApp.getChildAt(0);
        View game = activity.listApp.getChildAt(1);
        assertEquals("Notes", text(notes, R.id.app_name));
        assertEquals("20.0 MB", text(notes, R.id.app_memory));
        assertEquals("Game", text(game, R.id.app_name));
        assertEquals("50.0 MB", text(game, R.id.app_memory));
        assertNotNull(((ImageView) game.findViewById(R.id.app_icon)).getDrawable());

        // Rows start checked, as Game still is; this click unchecks Notes.
        notes.findViewById(R.id.app_check).performClick();
        assertTrue(((CheckBox) game.findViewById(R.id.app_check)).isChecked());
        activity.btnAccelerates.performClick();
        Host.idle(100);
        // The kills run from the last row up, so a kill of the unchecked first row would be the last one recorded.
        assertEquals("com.user.game", shadowOf(Host.activityManager()).getBackgroundPackage());
        // After 100 ms one row has gone and scanRoot2 shows.
        assertEquals(1, activity.listApp.getCount());
        assertEquals(View.VISIBLE, activity.scanRoot2.getVisibility());

        // 500 ms later the unchecked Notes row is gone too, without being killed, and the summary
        // counts one app freeing Game's 50.0 MB.
        Host.idle(500);
        assertEquals(0, activity.listApp.getCount());
        assertEquals(View.VISIBLE, activity.scanRoot3.getVisibility());
        // No space is added between the BACKGROUND and free texts, so any spacing there must come
        // from the strings themselves.
        assertEquals(activity.getString(R.string.shutdown) + " 1 " + activity.getString(R.string.BACKGROUND)
                + activity.getString(R.string.free) + " 50.0 MB", activity.tvClean.getText().toString());
        assertEquals(activity.getString(R.string.success), activity.btnAccelerates.getText().toString());

        // Once the button reads success, a click finishes the activity.
        activity.btnAccelerates.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileTheRowsGoStopsTheCleaningAndTheCountDown() throws Exception {
        install("com.user.notes", "Notes", 0);
        install("com.user.game", "Game", 0);
        Host.runningProcesses("com.user.notes", "com.user.game");
        ActivityController<PhoneAccelerateActivity> screen = Robolectric.buildActivity(PhoneAccelerateActivity.class).setup();
        PhoneAccelerateActivity activity = screen.get();
        Host.until(() -> activity.btnAccelerates.getVisibility() == View.VISIBLE);
        activity.btnAccelerates.performClick();
        Host.idle(100);

        // Destroyed while rows are still being removed one by one.
        screen.pause().stop().destroy();
        // A row removal or count-down step that still ran would touch the released views and throw here.
        Host.idle(2000);
    }

    @Test
    public void leavingBeforeTheScanEndsDropsItsResult() throws Exception {
        install("com.user.notes", "Notes", 0);
        Host.runningProcesses("com.user.notes");
        ActivityController<PhoneAccelerateActivity> screen = Robolectric.buildActivity(PhoneAccelerateActivity.class).setup();
        Host.idle(10);
        // A real 300 ms sleep, not looper time, lets work on another thread get under way before
        // the destroy.
        Thread.sleep(300);

        screen.pause().stop().destroy();
        // The scan's result, shown on the released views, would throw here.
        Host.idle(100);
    }

    @Test
    public void aProcessNoInstalledAppOwnsIsTheSystemsAndNotListed() throws Exception {
        // "system" matches no installed package, so it is not listed; with an empty list the
        // screen skips scanRoot2 and goes straight to scanRoot3.
        Host.runningProcesses("system");
        PhoneAccelerateActivity activity = scan();

        assertEquals(0, activity.listApp.getCount());
        assertEquals(View.GONE, activity.scanRoot2.getVisibility());
        assertEquals(View.VISIBLE, activity.scanRoot3.getVisibility());
    }
}
