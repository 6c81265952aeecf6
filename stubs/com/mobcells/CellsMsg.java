/*
 * Stand-in for the MobCells SDK's remote settings. There is no remote set-up here, so every
 * setting reads as the default the app gives.
 */
package com.mobcells;

import android.content.Context;

public class CellsMsg {

    /** The remote value of key, here always the given default. */
    public static String a(Context context, String key, String defaultValue) {
        return defaultValue;
    }

    /** Interstitials shown in a row before the cells ad, before the first cells success. */
    public static int a() {
        return 1;
    }

    /** Interstitials shown in a row before the cells ad, after a cells success. */
    public static int b() {
        return 2;
    }
}
