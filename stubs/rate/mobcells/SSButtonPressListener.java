/*
 * Stand-in for the rating SDK's button callback.
 */
package rate.mobcells;

import android.app.Dialog;

public interface SSButtonPressListener {
    void onPress(Dialog dialog);
}
