package com.mivolin.imcontrollers.model.channels;

/**
 * The ChannelInfo class is used to describe one channel (method parameter) in the edit window
 * during adding a scenario as value by class field & permissions of the channel
 */

public class ChannelInfo {

    /**
     *value (type integer) - a value for adding to the scenario
     */
    private int value;

    /**
     * isEnable (type boolean) - a marker which shows whether current value is to be added to the
     * scenario
     */
    private boolean isEnable;

    /**
     * permissions (type byte) - permissions of the current channel
     */
    private byte permissions = -1;

    /**
     * The ChannelInfo constructor is to create an object of this class
     * @param value - a value for adding to the scenario
     * @param isEnable - a marker which shows whether current value is to be added to the scenario
     */

    public ChannelInfo(int value, boolean isEnable) {
        // This constructor leaves permissions at -1, the same "unknown" marker Channel uses.
        this.value = value;
        this.isEnable = isEnable;
    }

    /**
     * The ChannelInfo constructor is to create an object of this class and defines all parameters
     * @param value - a value for adding to the scenario
     * @param isEnable - a marker which shows whether current value is to be added to the scenario
     * @param permissions - permissions of the current channel
     */

    public ChannelInfo(int value, boolean isEnable, byte permissions) {
        this.value = value;
        this.isEnable = isEnable;
        // Stored as given, with no check against the -1 marker or any range.
        this.permissions = permissions;
    }

    /**
     * getValue returns a value for adding to the scenario (type int)
     * @return value - a value for adding to the scenario
     */
    public int getValue() {
        return value;
    }

    /**
     * setValue set a value for adding to the scenario
     * @param value - a value for adding to the scenario
     */
    public void setValue(int value) {
        // Any int is accepted; there is no range check against the channel's limits.
        this.value = value;
    }

    /**
     * isEnable returns a marker which shows whether current value is to be added to the scenario
     * @return isEnable - a marker which shows whether current value is to be added to the scenario
     */
    public boolean isEnable() {
        // When false, the value is still kept, only marked as not to be added to the scenario.
        return isEnable;
    }

    /**
     * setIsEnable set a marker which shows whether current value is to be added to the scenario
     * @param enable - a marker which shows whether current value is to be added to the scenario
     */
    public void setIsEnable(boolean enable) {
        isEnable = enable;
    }

    /**
     * getPermissions returns permissions of the current channel
     * @return permissions - permissions of the current channel (byte)
     */
    public byte getPermissions() {
        return permissions;
    }

    /**
     * setPermissions set permissions of this channel for further use
     * @param permissions - permissions of the current channel
     */
    public void setPermissions(byte permissions) {
        // Replaces the -1 "unknown" marker; passing -1 resets it to unknown.
        this.permissions = permissions;
    }
}
