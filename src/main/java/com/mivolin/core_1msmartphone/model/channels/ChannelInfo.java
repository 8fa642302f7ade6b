/*
 * Plain holder for a channel's int value, enabled flag and permission byte, with no change
 * tracking in its setters. The two-argument constructor keeps the all-bits-set permission default,
 * and the three-argument constructor replaces it.
 */
package com.mivolin.core_1msmartphone.model.channels;

public class ChannelInfo {
    private int value;
    private boolean isEnable;
    private byte permissions = (byte) 0xFF;

    public  ChannelInfo(int  value, boolean isEnable) {
        super();
        this.value = value;
        this.isEnable = isEnable;
    }

    public  ChannelInfo(int  value, boolean isEnable, byte permissions) {
        super();
        this.value = value;
        this.isEnable = isEnable;
        this.permissions = permissions;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public byte getPermissions() {
        return permissions;
    }

    public void setPermissions(byte permissions) {
        this.permissions = permissions;
    }
}
