/*
 * Tests RocketService's floating ball. setUp registers a launcher for the HOME intent and puts its
 * package in front, so the ball shows, and it keeps the service controller so that tearDown
 * destroys it. touch sends synthetic events straight to ballView, and tick changes memory in use
 * and sends TIME_TICK. The tests cover the colour thresholds, a tap opening the panel, hiding
 * while another app is in front, a drag onto the bottom pad launching RocketActivity, and edge
 * snapping.
 */
package com.jalteno.safetyguard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.jalteno.safetyguard.Host;
import com.jalteno.safetyguard.activity.RocketActivity;
import com.jalteno.safetyguard.activity.SuppendDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

import tool.appcleaner.master.R;

@RunWith(RobolectricTestRunner.class)
public class RocketServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RocketService> controller;
    private RocketService service;
    private int width;
    private int height;

    @Before
    public void setUp() {
        Host.setUp();
        Host.memoryInUse(75);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.home";
        home.activityInfo.name = "com.home.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // The top task's package matches the resolved home package; the ball must show only while
        // it is in front, as the first test checks.
        inFront("com.home");
        // Drag targets are given as fractions of the display size read here.
        width = app.getResources().getDisplayMetrics().widthPixels;
        height = app.getResources().getDisplayMetrics().heightPixels;
        // flags 0 and start id 1.
        controller = Robolectric.buildService(RocketService.class).create().startCommand(0, 1);
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private static void inFront(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(Host.activityManager()).setTasks(Collections.singletonList(task));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same; the event goes to the ball view without any
        // hit testing by a parent.
        service.ballView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void dragAndRelease(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private int ballColour() {
        // The background's source resource id tells which coloured ball mipmap is shown.
        return shadowOf(service.ballImage.getBackground()).getCreatedFromResId();
    }

    private void tick(int percent) {
        Host.memoryInUse(percent);
        // The new figure is set before the broadcast, and the 100 ms idle lets the service handle
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Host.idle(100);
    }

    @Test
    public void ballShowsMemoryOnTheHomeScreenOnlyAndATapOpensThePanel() throws Exception {
        assertNotNull(service.ballView.getParent());
        assertEquals("75%", service.memoryText.getText().toString());
        // 75 percent falls in the yellow band.
        assertEquals(R.mipmap.ball_yellow, ballColour());

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A down and an up at one point, with no move between, count as a tap.
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertEquals(SuppendDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tick(90);
        assertEquals("90%", service.memoryText.getText().toString());

        inFront("com.other");
        // ballView becomes null once the ball is removed because another package is in front.
        Host.until(() -> service.ballView == null);
    }

    @Test
    public void ballIsWhiteUpToSixtyYellowBelowEightyAndRedFromEighty() {
        // The limits: 60 is white, 61 yellow, and 80 red.
        tick(60);
        assertEquals(R.mipmap.ball_white, ballColour());
        tick(61);
        assertEquals(R.mipmap.ball_yellow, ballColour());
        tick(80);
        assertEquals(R.mipmap.ball_red, ballColour());
    }

    @Test
    public void releaseOverThePadLaunchesTheRocketWhichKillsAppsAndTheBallComesBack() throws Exception {
        Host.runningProcesses("com.other.one", app.getPackageName());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Bottom centre, 5 px above the display's edge, lies over the launch pad, which shows as a
        // second window during the drag.
        touch(MotionEvent.ACTION_MOVE, width / 2f, height - 5);
        assertEquals("the ball and the launch pad", 2, windows.getViews().size());
        touch(MotionEvent.ACTION_UP, width / 2f, height - 5);
        assertNull(service.ballView);
        assertTrue(windows.getViews().isEmpty());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(RocketActivity.class.getName(), launch.getComponent().getClassName());

        RocketActivity rocket = Robolectric.buildActivity(RocketActivity.class, launch).setup().get();
        // Setting up RocketActivity kills com.other.one; after 1100 ms the activity finishes and
        // the ball returns.
        assertEquals("com.other.one", shadowOf(Host.activityManager()).getBackgroundPackage());
        Host.idle(1100);
        assertTrue(rocket.isFinishing());
        Host.until(() -> service.ballView != null);
    }

    @Test
    public void releaseElsewhereSnapsToTheNearerEdgeAndTheNextBallStartsThere() {
        dragAndRelease(width / 4f, height / 3f);
        // A release at a quarter of the width is nearer the left edge, so x snaps to 0, and it
        // starts no activity.
        assertEquals(0, ((WindowManager.LayoutParams) service.ballView.getLayoutParams()).x);
        assertNull(shadowOf(app).getNextStartedActivity());

        dragAndRelease(width * 3 / 4f, height / 3f);
        // Three quarters is nearer the right edge, so x becomes the full width, for example 1080
        // on a display 1080 px wide.
        assertEquals(width, ((WindowManager.LayoutParams) service.ballView.getLayoutParams()).x);
        // showBall builds the next ball at the last snapped position.
        service.showBall();
        assertEquals(width, ((WindowManager.LayoutParams) service.ballView.getLayoutParams()).x);
    }
}
