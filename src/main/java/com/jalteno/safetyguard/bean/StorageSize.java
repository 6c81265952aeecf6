/*
 * Result of StorageUtil.convertStorage, which formatSize turns into text.
 */
package com.jalteno.safetyguard.bean;

/**
 * A size as a value in its unit, for example 1.5 and "KB".
 */
public class StorageSize {
    public float value;
    public String suffix;
}
