/*
 * Set once in the constructor and only read through the getters afterwards; the cache scan builds
 * one for each package with cache.
 */
package com.jalteno.safetyguard.bean;

import android.graphics.drawable.Drawable;

/**
 * One entry of the cleaner's list: an app's cache, or a file found on the storage.
 */
public class CacheListItem {
    private String packageName;
    private String name;
    private Drawable icon;
    /**
     * In bytes; CleanerService fills it from the package's cache size.
     */
    private long size;

    public CacheListItem(String packageName, String name, Drawable icon, long size) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public Drawable getIcon() {
        return icon;
    }
}
