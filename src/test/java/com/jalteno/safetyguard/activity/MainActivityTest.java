/*
 * Drives MainActivity under Robolectric. The start helper builds it and then idles 3000 ms through
 * Host, so score reads tvParcent only after that wait. Host.memoryInUse, set before each start,
 * fixes the memory figure the score is drawn from, and tests that change it call start again.
 * Other tests cover the boost button's kill-and-count cycle, pausing during a boost, the four
 * entry links and the leaving prompt.
 */
package com.jalteno.safetyguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalteno.safetyguard.Host;
import com.jalteno.safetyguard.service.RocketService;
import com.mobcells.CellsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import tool.appcleaner.master.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Services started or stopped by any start call queue on this one application's shadow, so
     * later assertions read what earlier starts left there.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.setUp();
        // 40 percent is the default; scoreFallsByBandAndIsFiftyBeyondThem overrides it before its
        // own starts.
        Host.memoryInUse(40);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every score check runs only after this wait, so shortening it changes what tvParcent
        // holds when it is read.
        Host.idle(3000);
        return activity;
    }

    private static int score(MainActivity activity) {
        // Throws NumberFormatException unless tvParcent holds a plain integer; a trailing percent
        // sign would fail.
        return Integer.parseInt(activity.tvParcent.getText().toString());
    }

    @Test
    public void mainScreenAsksPermissionsCountsTheScoreAndStartsTheBall() {
        MainActivity activity = start();

        // getLastRequestedPermission sees only the latest request, so KILL_BACKGROUND_PROCESSES
        // must be in the last batch the activity asks for.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.KILL_BACKGROUND_PROCESSES));
        // 40 % in use lies in the 31-45 band, which scores 70-79.
        int score = score(activity);
        assertTrue("score " + score, score >= 70 && score <= 79);
        LinearLayout cells = activity.findViewById(R.id.cells_layout);
        // The banner slot's first child must be a CellsView.
        assertTrue(cells.getChildAt(0) instanceof CellsView);
        assertEquals(RocketService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // commit writes at once, so the next start already reads flag as false and must stop
        // RocketService instead of starting it.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
        start();
        assertEquals(RocketService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void scoreFallsByBandAndIsFiftyBeyondThem() {
        Host.memoryInUse(10);
        // 10 percent in use must score in the 90-99 band.
        int low = score(start());
        assertTrue("score " + low, low >= 90 && low <= 99);
        Host.memoryInUse(90);
        // 90 percent lies beyond every band, so the score is exactly 50.
        assertEquals(50, score(start()));
    }

    @Test
    public void boostKillsOtherAppsAndCountsUpThenShowsTheOptimalStateWithinAMinute() {
        // Two other apps and this app's own process are running; the boost must kill the others
        // and never this app.
        Host.runningProcesses("com.other.one", "com.other.two", app.getPackageName());
        MainActivity activity = start();
        int before = score(activity);

        activity.btnAccelerate.performClick();
        Host.idle(10);
        // The shadow keeps only the last package passed to killBackgroundProcesses, so this checks
        // that com.other.two was the last kill.
        assertEquals("com.other.two", shadowOf(Host.activityManager()).getBackgroundPackage());
        assertEquals(activity.getString(R.string.speeding), activity.btnAccelerate.getText().toString());
        // tvNum shows the gain after a leading sign character, which substring(1) drops; for
        // example "+21" gives 21.
        int gain = Integer.parseInt(activity.tvNum.getText().toString().substring(1));

        Host.idle(12000);
        int after = score(activity);
        assertTrue("score " + after, after >= 90 && after <= 99);
        // The gain shown when the boost starts must equal the final score minus the starting one;
        // for example 72 rising to 93 must have shown 21.
        assertEquals(after - before, gain);
        assertEquals(activity.getString(R.string.accelerate), activity.btnAccelerate.getText().toString());

        // A second boost right after the first must show the optimal-state text and star and hide
        // root.
        activity.btnAccelerate.performClick();
        Host.idle(1000);
        assertEquals(activity.getString(R.string.optimal_state), activity.txt.getText().toString());
        assertEquals(View.VISIBLE, activity.imgStar.getVisibility());
        assertEquals(View.GONE, activity.root.getVisibility());
    }

    @Test
    public void leavingDuringABoostStopsBothSpinners() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        activity.btnAccelerate.performClick();
        Host.idle(100);

        screen.pause();
        // The rotation read right after pause must be unchanged 100 ms later, with zero tolerance,
        // so any spin still running fails the test.
        float angle = activity.imgRound.getRotation();
        Host.idle(100);
        assertEquals(angle, activity.imgRound.getRotation(), 0f);
    }

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity activity = start();
        int[] entries = {R.id.img_settings, R.id.phone_accelerate, R.id.appmanager, R.id.ccleaner};
        Class<?>[] screens = {SettingActivity.class, PhoneAccelerateActivity.class,
                AppManagerActivity.class, CCleanerActivity.class};
        // entries and screens are parallel arrays, so entry i must start screens[i]; a click that
        // starts nothing gives null and a NullPointerException.
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void eitherButtonOfTheLeavingPromptClosesTheApp() {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int button : buttons) {
            // A fresh activity is needed for each button, because the first click finishes the
            // activity.
            MainActivity activity = start();
            activity.onBackPressed();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            prompt.getButton(button).performClick();
            Host.idle(100);
            assertTrue(activity.isFinishing());
            // Both buttons must close with push_down as the exit transition.
            assertEquals(R.anim.push_down, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        }
    }
}
