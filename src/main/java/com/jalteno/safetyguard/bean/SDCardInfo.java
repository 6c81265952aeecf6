/*
 * Total and available byte counts that StorageUtil.getInfo fills from StatFs.
 */
package com.jalteno.safetyguard.bean;

/**
 * Total and free bytes of one storage volume.
 */
public class SDCardInfo {
    public long total;
    public long free;
}
