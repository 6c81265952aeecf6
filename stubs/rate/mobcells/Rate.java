/*
 * Stand-in for the rating SDK: a plain rating prompt and its dp helper. No store is opened.
 */
package rate.mobcells;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class Rate {

    /** The pixels for dp on this screen. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows the rating prompt. Its first button calls rate, its second later, each with the
     * dialog; the prompt can be cancelled when cancelable is set.
     */
    public static void a(Activity activity, boolean cancelable, final SSButtonPressListener rate,
                         final SSButtonPressListener later, Object extra) {
        new AlertDialog.Builder(activity)
                .setMessage("Enjoying the app? Please rate it.")
                .setCancelable(cancelable)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate.onPress((Dialog) dialog);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        later.onPress((Dialog) dialog);
                    }
                })
                .show();
    }
}
