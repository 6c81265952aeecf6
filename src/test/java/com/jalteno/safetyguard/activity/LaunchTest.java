/*
 * Checks that the launch screen H5View ignores Back and opens MainActivity only after its delay
 * has passed in main-looper time. It then checks that MainActivity can be built from the very
 * intent the launch screen sent.
 */
package com.jalteno.safetyguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalteno.safetyguard.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void launchScreenOpensMainAfterItsDelayAndIgnoresBack() {
        ActivityController<H5View> controller = Robolectric.buildActivity(H5View.class).setup();
        H5View launch = controller.get();
        // Back is pressed before any looper time passes, while the delay is still pending, so it
        // must not finish the screen.
        launch.onBackPressed();
        assertFalse(launch.isFinishing());
        // Nothing has started at 1900 ms, but something has by 2000 ms, so the delay lies above
        // 1900 ms and at most 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(launch).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the sent intent checks that it sets up with whatever that
        // intent carries.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}
