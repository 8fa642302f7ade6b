/*
 * Holds one channel command as plain mutable data: its type, the keys of its system, its channel
 * and itself, a display alias, and the integers permissions, value and code. Both constructors
 * replace a null type with Undefined and null system or channel keys with empty strings. They also
 * set the alias to the type's localized name, permissions to -1, and value and code to 0. The
 * setters store whatever they are given, without that normalization.
 */
package com.mivolin.imcontrollers.model.channels.commands;

import java.io.Serializable;

/**
 * Does not override equals or hashCode, so sets of these commands deduplicate by object identity,
 * not by key or content.
 */
public class ChannelCommand_v2 implements Serializable {

    private ChannelCommandType type;

    /**
     * system key
     */
    private String systemKey;

    private String channelKey;

    /**
     * Only the constructor that takes a key sets it. With the other constructor it stays null
     * until setKey is called.
     */
    private String key;

    /**
     * Editable display text that starts as the type's name and can later differ from it, while
     * getName always reads the type.
     */
    private String alias;
    /**
     * Both constructors set this to -1 by default.
     */
    private int permissions;
    private int value;
    private int code;

    public ChannelCommand_v2(
            ChannelCommandType channelCommandType,
            String systemKey,
            String channelKey,
            boolean add) {
        if (channelCommandType == null) {
            channelCommandType = ChannelCommandType.Undefined;
        }
        this.type = channelCommandType;
        if (systemKey == null) {
            systemKey = "";
        }
        this.systemKey = systemKey;
        if (channelKey == null) {
            channelKey = "";
        }
        this.channelKey = channelKey;
        // The alias is taken from the type after the null check, so an Undefined type gets
        // Undefined's localized name.
        this.alias = channelCommandType.getName();
        this.permissions = -1;
        this.value = 0;
        this.code = 0;
    }

    public ChannelCommand_v2(
            String key,
            ChannelCommandType channelCommandType,
            String systemKey,
            String channelKey) {
        if (channelCommandType == null) {
            channelCommandType = ChannelCommandType.Undefined;
        }
        this.type = channelCommandType;
        if (systemKey == null) {
            systemKey = "";
        }
        this.systemKey = systemKey;
        if (channelKey == null) {
            channelKey = "";
        }
        this.channelKey = channelKey;
        // The key is normalized like the other keys: null becomes an empty string.
        if (key == null) {
            key = "";
        }
        this.key = key;
        this.alias = channelCommandType.getName();
        this.permissions = -1;
        this.value = 0;
        this.code = 0;
    }

    public ChannelCommandType getType() {
        return type;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Ignores the alias and returns the name stored in the enum constant.
     */
    public String getName() {
        return type.getName();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSystemKey() {
        return systemKey;
    }

    public void setSystemKey(String systemKey) {
        this.systemKey = systemKey;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
