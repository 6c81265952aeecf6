/*
 * Replaces ActivityManager.getProcessMemoryInfo in tests with figures set per process name. The
 * figures are matched through the running processes that the base shadow reports, so tests set
 * those processes as well.
 */
package com.jalteno.safetyguard;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's memory figure for each running process, which Robolectric does not give: without
 * this, getProcessMemoryInfo returns null.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

    /**
     * Static, so figures set by setPss are kept for the life of the class and are visible to every
     * instance; only setPss writes to it.
     */
    private static final Map<String, Integer> PSS_KB = new HashMap<>();

    /** The proportional set size, in kB, that the named process uses. */
    public static void setPss(String processName, int kb) {
        PSS_KB.put(processName, kb);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // Returns one entry per pid in the same order. A pid with no running process, or with no
        // figure set, gets an empty MemoryInfo, never null.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
                if (process.pid == pids[i] && PSS_KB.containsKey(process.processName)) {
                    // The kB figure is stored as otherPss.
                    infos[i].otherPss = PSS_KB.get(process.processName);
                }
            }
        }
        return infos;
    }
}
