/*
 * Stand-in for the rating SDK's share prompt, which it schedules after a delay. Nothing is shared
 * here, so no prompt is shown.
 */
package rate.mobcells;

import android.app.Activity;

public class ShareDialog {

    public static void a(Activity activity, long delay) {
    }
}
