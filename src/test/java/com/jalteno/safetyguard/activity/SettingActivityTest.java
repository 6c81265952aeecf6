/*
 * Tests SettingActivity's two toggles, which are saved between openings and tied to RocketService
 * starts and stops. It also tests the finish prompt, which must finish every open activity and
 * exit the process with status 0. A temporary SecurityManager turns that exit into an exception,
 * and finally restores the old manager so later tests can run.
 */
package com.jalteno.safetyguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.jalteno.safetyguard.Host;
import com.jalteno.safetyguard.service.RocketService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

import tool.appcleaner.master.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.setUp();
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static int icon(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the open and
        // close mipmaps can be told apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void togglesStopTheBallAndAreKeptAcrossVisits() {
        SettingActivity settings = open();
        assertEquals(R.mipmap.open, icon(settings.imgWindow));
        // Turning imgWindow off stops the ball service; imgLock is turned off too, so the second
        // visit checks both saved states.
        settings.imgWindow.performClick();
        settings.imgLock.performClick();
        assertEquals(RocketService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        SettingActivity again = open();
        // A fresh SettingActivity reads both saved off states.
        assertEquals(R.mipmap.close, icon(again.imgWindow));
        assertEquals(R.mipmap.close, icon(again.imgLock));
        // While the window toggle is off, starting MainActivity must stop RocketService rather
        // than start it.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RocketService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Turning the window toggle back on shows open and starts RocketService again.
        again.imgWindow.performClick();
        assertEquals(R.mipmap.open, icon(again.imgWindow));
        assertEquals(RocketService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Back from settings starts MainActivity.
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishPromptClosesEveryActivityAndEndsTheProcess() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = open();
        settings.btnFinish.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();

        SecurityManager previous = System.getSecurityManager();
        // checkPermission is emptied so that only exit is refused; the default manager would
        // otherwise refuse other checks, including putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The message carries the exit status, so the catch can check for 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Host.idle(100);
            // Reached only if the click returns without exiting.
            fail("the process was not ended");
        } catch (RuntimeException e) {
            Throwable cause = e;
            // The exception may arrive wrapped on its way through the click and looper, so the
            // innermost cause is the one checked.
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("exit 0", cause.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Both activities, the earlier MainActivity included, must be finishing.
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
