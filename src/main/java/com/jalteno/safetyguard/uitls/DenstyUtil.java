/*
 * Converts dp to pixels by the display density, so 10 dp at density 2.0 gives 20.0 px.
 */
package com.jalteno.safetyguard.uitls;

import android.content.Context;

public class DenstyUtil {

    /**
     * dp 转 px
     */
    public static float dip2px(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
