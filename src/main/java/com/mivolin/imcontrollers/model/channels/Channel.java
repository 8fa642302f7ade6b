/*
 * Abstract base for a channel whose value type T is fixed by a subclass, as Analog fixes it to
 * Integer. Subclasses implement identity, number, image, name and value, while the base stores the
 * active and impulse flags, the channel type, a hash identifier and permissions. Being
 * Serializable, a channel carries these fields along when serialized.
 */
package com.mivolin.imcontrollers.model.channels;

import java.io.Serializable;

public abstract class Channel<T> implements Serializable {
    public static final int INNER_CHANNEL = 0;
    public static final int OUTER_SERVER_CHANNEL = 1;
    public static final int OUTER_LOCAL_CHANNEL = 2;
    private static final String TAG = "1m_Channel";

    protected boolean active = true;

    protected boolean isImpulse;

    /**
     * Holds one of the three type constants above; since an int field starts at 0, a new channel
     * counts as INNER_CHANNEL until setChannelType is called.
     */
    private int channelType;

    private String idHash;

    private byte permissions = -1; //(-1) - unknown permissions

    public Channel() {
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getIsImpulse() {
        return isImpulse;
    }

    public void setIsImpulse(boolean isImpulse) {
        this.isImpulse = isImpulse;
    }

    public abstract Integer getID();
    public abstract void setID(Integer id);

    public abstract Integer getNumber();
    public abstract void setNumber(Integer number);

    public abstract String getImg();
    public abstract void setImg(String img);

    public abstract String getName();
    public abstract void setName(String name);

    public abstract T getValue();
    public abstract void setValue(T value);


    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getIdHash() {
        return idHash;
    }

    public void setIdHash(String idHash) {
        this.idHash = idHash;
    }

    public byte getPermissions() {
        return permissions;
    }

    public void setPermissions(byte permissions) {
        this.permissions = permissions;
    }
}
