package com.mitator.scale.sync.data.bean;

import java.io.Serializable;

/**
 * A master device whose learned features this scale pulls: its address and a display name.
 */
public class SFDataSharingDeviceInfo implements Serializable {
    /**
     * Devices with false stay in the list but are skipped by the auto update.
     */
    public boolean needSync;
    public String ip;
    public String name;

    @Override
    public String toString() {
        return "SFDataSharingDeviceInfo{" +
                "needSync=" + needSync +
                ", ip='" + ip + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
