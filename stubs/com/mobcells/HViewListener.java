/*
 * Stand-in for the MobCells SDK's show callback: 10000 after an ad was shown, 10001 when none was.
 */
package com.mobcells;

public interface HViewListener {
    void onFinish(int code);
}
