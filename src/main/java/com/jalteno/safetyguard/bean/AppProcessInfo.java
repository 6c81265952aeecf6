/*
 * Holds what CoreService.readProcess reads for one process, plus the checked flag that the list
 * toggles.
 */
package com.jalteno.safetyguard.bean;

import android.graphics.drawable.Drawable;

/**
 * One running app process, as CoreService found it.
 */
public class AppProcessInfo {
    public String processName;
    public String appName;
    public Drawable icon;
    /** Memory in use, in bytes. */
    public long memory;
    /**
     * Also true when no installed package matches processName.
     */
    public boolean isSystem;
    /** Checked rows are cleaned; every row starts checked. */
    public boolean checked = true;
}
