/*
 * Drives AppManagerActivity with three fake user apps, two of them holding a BOOT_COMPLETED
 * receiver. The tests check the tab titles, the per-tab counts in tvNum, the uninstall intent, and
 * toggling boot start on and off. They also check that a failing toggle leaves the row unchanged
 * and shows a toast. The last test runs ShellUtils on its own against output larger than a pipe
 * buffer. Because the pager moves only while it is drawn, tab switches go through frames(), which
 * draws the decor view at each step.
 */
package com.jalteno.safetyguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalteno.safetyguard.Host;
import com.jalteno.safetyguard.application.MyApplication;
import com.jalteno.safetyguard.uitls.ShellUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import tool.appcleaner.master.R;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
        // Two apps with receivers and one without, so the uninstall tab counts 3 and the
        // administration tab counts 2.
        install("com.user.one", "One", "com.user.one.Boot");
        install("com.user.two", "Two", "com.user.two.Boot");
        install("com.user.three", "Three");
    }

    /** A user app, with a BOOT_COMPLETED receiver for each class named. */
    private static void install(String packageName, String label, String... receivers) {
        // Flags 0 mark these as user apps rather than system apps.
        PackageInfo info = Host.app(packageName, label, 0);
        ShadowPackageManager pm = shadowOf(Host.context().getPackageManager());
        pm.installPackage(info);
        for (String name : receivers) {
            ActivityInfo receiver = new ActivityInfo();
            receiver.packageName = packageName;
            receiver.name = name;
            receiver.applicationInfo = info.applicationInfo;
            pm.addOrUpdateReceiver(receiver);
            // The intent filter is what lets a query for BOOT_COMPLETED receivers find this
            // receiver.
            pm.addIntentFilterForReceiver(new ComponentName(packageName, name),
                    new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
    }

    private static AppManagerActivity open() {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // One second lets the app lists load before any assertion.
        Host.idle(1000);
        return activity;
    }

    /**
     * Lets the time pass with the screen drawn at each frame, as a phone's is; the pager scrolls
     * only as it is drawn, which Robolectric's windows don't do by themselves.
     */
    private static void frames(AppManagerActivity activity, long millis) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the whole screen is drawn at each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (long passed = 0; passed < millis; passed += 16) {
            Host.idle(16);
            screen.draw(canvas);
        }
    }

    private static String num(AppManagerActivity activity) {
        return activity.tvNum.getText().toString();
    }

    private static TextView tab(AppManagerActivity activity, int position) {
        // The tab row's first child is the LinearLayout holding the tab TextViews.
        return (TextView) ((LinearLayout) activity.tabs.getChildAt(0)).getChildAt(position);
    }

    private static ListView list(AppManagerActivity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static String label(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.app_name)).getText().toString();
    }

    private static int state(ListView list, int row) {
        ImageView view = (ImageView) list.getChildAt(row).findViewById(R.id.app_state);
        // The image's source resource id tells the open icon from the close icon.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchPagesAndTheirCountsAndBackGoesToTheMainScreen() {
        AppManagerActivity activity = open();
        assertEquals("UNINSTALL", tab(activity, 0).getText().toString());
        assertEquals("ADMINISTRATION", tab(activity, 1).getText().toString());
        assertEquals("3", num(activity));

        tab(activity, 1).performClick();
        frames(activity, 1000);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals("2", num(activity));
        tab(activity, 0).performClick();
        frames(activity, 1000);
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("3", num(activity));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uninstallTabListsUserAppsAndOpensTheUninstallScreen() {
        AppManagerActivity activity = open();
        ListView software = list(activity, R.id.list_software);
        assertEquals(3, software.getAdapter().getCount());
        assertEquals(3, MyApplication.getInstance().getSoftwareCount());
        assertEquals("3", num(activity));

        String name = label(software, 1);
        software.getChildAt(1).findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The app name is lowercased into the package, so a row labelled "Two" must request
        // "package:com.user.two".
        assertEquals("package:com.user." + name.toLowerCase(), uninstall.getDataString());
    }

    @Test
    public void administrationTabTurnsBootStartOffAndOnAsRoot() {
        AppManagerActivity activity = open();
        tab(activity, 1).performClick();
        frames(activity, 1000);
        ListView autoStart = list(activity, R.id.list_autostart);
        assertEquals(2, autoStart.getAdapter().getCount());
        assertEquals(R.mipmap.open, state(autoStart, 0));
        assertEquals(R.mipmap.open, state(autoStart, 1));
        assertEquals("2", num(activity));

        autoStart.getChildAt(0).findViewById(R.id.app_state).performClick();
        // The toggle's result reaches the row only after the looper has run.
        Host.idle(100);
        assertEquals(R.mipmap.close, state(autoStart, 0));
        assertEquals(R.mipmap.open, state(autoStart, 1));
        assertEquals("1", num(activity));
        // The app-wide count drops along with the tab's count.
        assertEquals(1, MyApplication.getInstance().getAutoStartCount());

        autoStart.getChildAt(0).findViewById(R.id.app_state).performClick();
        Host.idle(100);
        assertEquals(R.mipmap.open, state(autoStart, 0));
        assertEquals("2", num(activity));
    }

    @Test
    public void aFailingCommandChangesNothingAndSaysSo() {
        // The receiver's class name contains a space, and the test expects the command for it to
        // fail.
        install("com.user.four", "Four", "com.user.four.Boot Receiver");
        AppManagerActivity activity = open();
        tab(activity, 1).performClick();
        frames(activity, 1000);
        ListView autoStart = list(activity, R.id.list_autostart);
        int row = 0;
        // Searches for the row, since the test does not rely on the list's order.
        while (!label(autoStart, row).equals("Four")) {
            row++;
        }
        // With the fourth app there are now three apps with receivers.
        assertEquals("3", num(activity));

        autoStart.getChildAt(row).findViewById(R.id.app_state).performClick();
        Host.idle(100);
        assertEquals(R.mipmap.open, state(autoStart, row));
        assertEquals("3", num(activity));
        assertEquals(activity.getString(R.string.root_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test(timeout = 20000)
    public void aCommandThatWritesMoreThanAPipeHoldsStillEnds() {
        // Writes 200,000 bytes of "y" lines, which is 100,000 lines, once to stderr and once to
        // stdout. The expected lengths of 100,000 mean the lines come back without their newlines.
        // The timeout fails the test if the run never ends.
        String lots = "yes | head -c 200000";
        ShellUtils.CommandResult result = ShellUtils.execCommand(lots + " >&2; " + lots, false, true);
        assertEquals(0, result.exitCode);
        assertEquals(100000, result.successMsg.length());
        assertEquals(100000, result.errorMsg.length());
    }
}
