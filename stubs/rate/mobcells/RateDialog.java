/*
 * Stand-in for the rating SDK's dialog entry: the same plain rating prompt as Rate.a.
 */
package rate.mobcells;

import android.app.Activity;

public class RateDialog {

    public static void a(Activity activity, boolean cancelable, SSButtonPressListener rate,
                         SSButtonPressListener later, Object extra) {
        Rate.a(activity, cancelable, rate, later, extra);
    }
}
