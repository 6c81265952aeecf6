/*
 * Tests SuppendDialogActivity, the panel that the ball's tap opens. It checks the panel's memory
 * figure and process count, and the image tap that clears caches, kills other apps and toasts a
 * summary. It also checks the shortcuts and the restart of RocketService when the panel closes.
 * setUp sets 75 percent in use, three running processes including this app's own, and 1 KB of
 * cache for each installed app, so the cache figure in the summary is predictable.
 */
package com.jalteno.safetyguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalteno.safetyguard.Host;
import com.jalteno.safetyguard.service.RocketService;
import com.jalteno.safetyguard.uitls.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import tool.appcleaner.master.R;

@RunWith(RobolectricTestRunner.class)
public class SuppendDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.memoryInUse(75);
        // The count must show 2, so this app's own process is not counted.
        Host.runningProcesses("com.other.one", "com.other.two", app.getPackageName());
        // Every installed app has its sizes, as on a phone: 1 KB of cache each.
        PackageManager pm = app.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            PackageStats stats = new PackageStats(info.packageName);
            stats.cacheSize = 1024;
            // addPackage with stats registers the sizes the package manager reports for that
            // package.
            shadowOf(pm).addPackage(pm.getPackageInfo(info.packageName, 0), stats);
        }
    }

    @Test
    public void imageTapClearsCachesKillsAppsAndToastsTheSummary() throws Exception {
        SuppendDialogActivity panel = Robolectric.buildActivity(SuppendDialogActivity.class).setup().get();
        assertEquals("75%", panel.tvMemory.getText().toString());
        assertEquals("2", panel.mProcessCount.getText().toString());

        // The memory text hides once the tap starts the clean.
        panel.image.performClick();
        assertEquals(View.GONE, panel.tvMemory.getVisibility());
        // The panel's timer kills the other apps, which then leave the running list, as on a phone.
        for (int i = 0; i < 300 && shadowOf(Host.activityManager()).getBackgroundPackage() == null; i++) {
            Thread.sleep(10);
        }
        // The extra 100 ms lets the other kills finish before the running list is cut to this app
        // alone.
        Thread.sleep(100);
        Host.runningProcesses(app.getPackageName());
        // The cache total is the number of apps times 1024; for example 30 apps give 30720 bytes.
        int apps = app.getPackageManager().getInstalledApplications(0).size();
        // The summary up to the memory in use, which the host's /proc/meminfo gives.
        String summary = panel.getString(R.string.content, 2, StorageUtil.formatSize(1024L * apps), "|");
        String figures = summary.substring(0, summary.indexOf('|'));
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(figures));
        // The last kill is com.other.two, so this app's own process, last in the list, was spared.
        assertEquals("com.other.two", shadowOf(Host.activityManager()).getBackgroundPackage());
        assertEquals(View.VISIBLE, panel.tvMemory.getVisibility());
    }

    @Test
    public void shortcutsOpenTheirScreensAndClosingRestartsTheBallUnlessItRuns() {
        int[] shortcuts = {R.id.img_home, R.id.img_setting, R.id.phone_accelerate, R.id.ccleaner, R.id.appmanager};
        Class<?>[] screens = {MainActivity.class, SettingActivity.class, PhoneAccelerateActivity.class,
                CCleanerActivity.class, AppManagerActivity.class};
        // Parallel arrays; each shortcut gets a fresh panel, because the click finishes it.
        for (int i = 0; i < shortcuts.length; i++) {
            SuppendDialogActivity panel = Robolectric.buildActivity(SuppendDialogActivity.class).setup().get();
            panel.findViewById(shortcuts[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
            assertTrue(panel.isFinishing());
        }

        ActivityController<SuppendDialogActivity> outside = Robolectric.buildActivity(SuppendDialogActivity.class).setup();
        long now = SystemClock.uptimeMillis();
        // A down touch at (1, 1) on root, outside the panel's content, must finish the panel.
        outside.get().root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(outside.get().isFinishing());
        // Services started earlier are cleared, so the check below sees only the start made on
        // destroy.
        shadowOf(app).clearStartedServices();
        outside.destroy();
        assertEquals(RocketService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RocketService.class);
        // With RocketService listed as running, destroying a panel must start nothing.
        shadowOf(Host.activityManager()).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(SuppendDialogActivity.class).setup().destroy();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
