/*
 * Runs CCleanerActivity's scan and clean against fake state: two installed apps with 30 KB and 20
 * KB of cache, three files on external storage, StatFs figures, and a CleanerService the activity
 * binds to. The tests read the group and child rows through the adapter and untick rows by
 * clicking flat list positions. They then check which files remain, the freed total and whether
 * the service is cleaning. One test adds a shadow whose storage-state read blocks worker threads,
 * so the list must wait for the storage walk.
 */
package com.jalteno.safetyguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalteno.safetyguard.Host;
import com.jalteno.safetyguard.service.CleanerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tool.appcleaner.master.R;

@RunWith(RobolectricTestRunner.class)
public class CCleanerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    private CleanerService service;

    @Before
    public void setUp() throws IOException {
        Host.setUp();
        // The two caches add up to the 50 KB cache group.
        installWithCache("com.other.one", 30 * 1024);
        installWithCache("com.other.two", 20 * 1024);
        service = Robolectric.buildService(CleanerService.class).create().get();
        // Binding the activity to this exact service instance lets the tests read isCleaning.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CleanerService.class), service.onBind(new Intent()));
        // 64 units in all with 16 free, on the data partition and on the card alike: 75 % in use.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64, 16, 16);
        ShadowStatFs.registerStats(storage, 64, 16, 16);
        // A 10 KB log, an empty file and a 40 KB apk supply one child each to groups 1, 2 and 3.
        write("app.log", 10 * 1024);
        write("empty.txt", 0);
        write("old.apk", 40 * 1024);
    }

    private void installWithCache(String name, long cache) {
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cache;
        // FLAG_INSTALLED marks the app as installed, and a null label is allowed.
        shadowOf(app.getPackageManager()).addPackage(Host.app(name, null, ApplicationInfo.FLAG_INSTALLED), stats);
    }

    private void write(String name, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(storage, name))) {
            out.write(new byte[bytes]);
        }
    }

    private static CCleanerActivity scan() throws InterruptedException {
        CCleanerActivity activity = Robolectric.buildActivity(CCleanerActivity.class).setup().get();
        // Waits for the scan to complete, then lets one more second pass so the list is laid out.
        Host.until(() -> activity.scanCompleted);
        Host.idle(1000);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String groupSize(CCleanerActivity activity, int group) {
        ExpandableListView list = activity.expandList;
        // Builds a new group view with no view to reuse, so the text reflects the adapter's
        // current data whether or not that row is on screen.
        return text(list.getExpandableListAdapter().getGroupView(group, false, null, list), R.id.group_size);
    }

    private static View child(CCleanerActivity activity, int group, int child) {
        ExpandableListView list = activity.expandList;
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static void tap(ExpandableListView list, int flatPosition) {
        // getChildAt counts from the first visible row, so the flat position is shifted by it.
        list.performItemClick(list.getChildAt(flatPosition - list.getFirstVisiblePosition()),
                flatPosition, list.getItemIdAtPosition(flatPosition));
        Host.idle(100);
    }

    @Test
    public void uncheckedLogIsKeptWhileTheRestIsCleanedAndTheNextTapCloses() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CCleanerActivity activity = scan();
        ExpandableListView list = activity.expandList;
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        assertEquals(View.VISIBLE, list.getVisibility());
        // Group 0 is the caches: 30 KB plus 20 KB gives 50.0 KB; an empty file shows as 0 B.
        String[] sizes = {"50.0 KB", "10.0 KB", "0 B", "40.0 KB"};
        String[] files = {null, "app.log", "empty.txt", "old.apk"};
        for (int group = 0; group < 4; group++) {
            assertEquals(sizes[group], groupSize(activity, group));
            if (group > 0) {
                assertEquals(1, adapter.getChildrenCount(group));
                assertEquals(files[group], text(child(activity, group, 0), R.id.tv_name));
                assertEquals(sizes[group], text(child(activity, group, 0), R.id.tv_size));
            }
        }
        // The app itself has no size figures and is left out of the caches.
        assertEquals(2, adapter.getChildrenCount(0));

        // Rows: cache 0, log group 1; once expanded, the log itself is row 2.
        tap(list, 1);
        assertTrue(list.isGroupExpanded(1));
        // Tapping the child row clears its checkbox, which is on after the scan.
        tap(list, 2);
        assertFalse(((CheckBox) child(activity, 1, 0).findViewById(R.id.child_img1)).isChecked());

        activity.btnClean.performClick();
        assertTrue(new File(storage, "app.log").exists());
        assertFalse(new File(storage, "empty.txt").exists());
        assertFalse(new File(storage, "old.apk").exists());
        // 50 KB of caches and the 40 KB apk.
        assertEquals("Set Free  90.0 KB", activity.tvClean.getText().toString());
        // The caches are still ticked, so the clean hands them to the service.
        assertTrue(service.isCleaning());

        // Three seconds let the activity switch from the list to the result screen.
        Host.idle(3000);
        assertEquals(View.VISIBLE, activity.scanRoot4.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The figure comes from the StatFs stats registered in setUp.
        assertEquals("75%", activity.tvMemory.getText().toString());
        assertEquals(activity.getString(R.string.success), activity.btnClean.getText().toString());
        // After success, the same button closes the screen.
        activity.btnClean.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unmountedStorageGivesEmptyFileGroupsButTheCachesStillShow() throws Exception {
        // With the card unmounted, the file groups stay empty, while the caches come from the
        // package manager.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CCleanerActivity activity = scan();

        assertEquals("50.0 KB", groupSize(activity, 0));
        for (int group = 1; group < 4; group++) {
            assertEquals("0 B", groupSize(activity, group));
            assertEquals(0, activity.expandList.getExpandableListAdapter().getChildrenCount(group));
        }
    }

    @Test
    public void uncheckedCachesAreNeitherClearedNorCounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CCleanerActivity activity = scan();
        ExpandableListView list = activity.expandList;
        // Rows: the cache group 0; once expanded, its two apps are rows 1 and 2.
        tap(list, 0);
        // These taps clear both apps' checkboxes.
        tap(list, 1);
        tap(list, 2);

        activity.btnClean.performClick();
        // The 10 KB log and the 40 KB apk.
        assertEquals("Set Free  50.0 KB", activity.tvClean.getText().toString());
        // With no cache ticked, the service is never asked to clean.
        assertFalse(service.isCleaning());
    }

    @Test
    @Config(shadows = SlowCard.class)
    public void theListWaitsForTheWalkOfASlowCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CCleanerActivity activity = Robolectric.buildActivity(CCleanerActivity.class).setup().get();
        Host.idle(1000);
        // The walk is still blocked on the latch, so the scan has not completed.
        assertFalse(activity.scanCompleted);

        SlowCard.answer.countDown();
        Host.until(() -> activity.scanCompleted);
        Host.idle(1000);
        assertEquals("10.0 KB", groupSize(activity, 1));
        // After a late walk, the file rows still start out ticked, so the clean removes the log.
        assertTrue(((CheckBox) child(activity, 1, 0).findViewById(R.id.child_img1)).isChecked());
        activity.btnClean.performClick();
        assertFalse(new File(storage, "app.log").exists());
    }

    /** A card slow to answer: the storage walk, off the main thread, waits until the test lets it on. */
    @Implements(Environment.class)
    public static class SlowCard extends ShadowEnvironment {
        /**
         * Static, because the shadow method is static; the latch starts closed, and each test
         * using this shadow opens it with countDown.
         */
        static final CountDownLatch answer = new CountDownLatch(1);

        @Implementation
        protected static String getExternalStorageState() {
            try {
                // Only threads other than the main one wait, so the activity's own reads on the
                // main thread are never blocked.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // The wait ends after 10 s even if nobody opens the latch.
                    answer.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Returns the state the test set through ShadowEnvironment.setExternalStorageState.
            return ShadowEnvironment.getExternalStorageState();
        }
    }
}
