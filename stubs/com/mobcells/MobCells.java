/*
 * Stand-in for the MobCells ad SDK. No ad network is reached here, so there is never an ad to show.
 */
package com.mobcells;

import android.app.Activity;

public class MobCells {

    /** Starts the SDK with the app's key. */
    public static void a(Activity activity, String appKey) {
    }

    /** Shows an ad: there is none here, so the listener hears 10001 at once. */
    public static void a(Activity activity, boolean showCells, HViewListener listener) {
        listener.onFinish(10001);
    }

    /** The activity pauses. */
    public static void a(Activity activity) {
    }

    /** The activity resumes with its ad view. */
    public static void a(Activity activity, CellsView cellsView) {
    }
}
