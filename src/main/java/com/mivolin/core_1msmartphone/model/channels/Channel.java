/*
 * Generic serializable base for channels carrying a value of type T. It holds shared state
 * (active, impulse, channel type, permissions) and a dirty flag. Each of these setters returns
 * early on an unchanged value, and otherwise stores it and raises the flag. Subclasses supply the
 * value, id, name, image and number. In this class only setChangedAfterReadFromDb can set the flag
 * back to false.
 */
package com.mivolin.core_1msmartphone.model.channels;

import java.io.Serializable;

public abstract class Channel<T> implements Serializable {
    protected boolean active = true;
    private boolean isImpulse;
    private int channelType;
    /**
     * All bits are set by default, the same default ChannelInfo uses.
     */
    private byte permissions = (byte) 0xFF;
    /**
     * Starts true, so a newly built channel counts as changed until something sets it to false.
     */
    private boolean wasChangedAfterReadFromDb = true;

    public  Channel() {

    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
    	// Setting the same boolean again returns early and leaves the flag untouched.
    	if(this.active == active)
    		return;
    	
        this.active = active;
        setChangedAfterReadFromDb(true);
    }

    public boolean getIsImpulse() {
        return isImpulse;
    }

    public void setIsImpulse(boolean impulse) {
    	if(this.isImpulse == impulse)
    		return;
    	
        this.isImpulse = impulse;
        setChangedAfterReadFromDb(true);
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType (int channelType) {
    	if(this.channelType == channelType)
    		return;
    	
        this.channelType = channelType;
        setChangedAfterReadFromDb(true);
    }

    public byte getPermissions() { return permissions; }

    public void setPermissions(byte permissions) {
        if(this.permissions == permissions)
            return;

        this.permissions = permissions;
        setChangedAfterReadFromDb(true);
    }

    public abstract T getValue();
    public abstract void setValue(T value);

    public abstract Integer getID();
    public abstract void setID(Integer id);

    public abstract String getName();
    public abstract void setName(String name);

    public abstract String getImg();
    public abstract void setImg(String img);

    public abstract Integer getNumber();
    public abstract void setNumber(Integer number);

    public boolean changedAfterReadFromDb() {
        return wasChangedAfterReadFromDb;
    }

    public void setChangedAfterReadFromDb(boolean value) {
        this.wasChangedAfterReadFromDb = value;
    }
}
