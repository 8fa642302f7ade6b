/*
 * Describes one scenario action: a command (commandKey) applied to an entity identified by
 * masterType and masterKey, with an int value, a second entity reference (valueMasterType,
 * valueMasterKey) and an action type. Scenario steps point to actions by key, and ActionsHelper
 * resolves them through getActionsOfSteps. ActionsHelper.getCommandTitle reads masterType as 0
 * scenario, 1 control group, 2 controller, 3 channel, 4 parameter and -2 parameter mask.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioaction;

import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.io.Serializable;

public class Action implements Serializable {
    /**
     * Sentinel for a value not yet set; the no-argument constructor starts with it.
     */
    public static final int VALUE_UNDEFINED = Integer.MIN_VALUE;

    private String key;
    private String commandKey;
    private int masterType;
    private String masterKey;
    private int valueMasterType;
    private String valueMasterKey;
    private int value;
    private int type;

    /**
     * Конструктор.
     */
    public Action() {
        key = "";
        commandKey = "";
        // -1 matches none of the master type codes that ActionsHelper.getCommandTitle handles, so
        // a fresh action's command title is "".
        masterType = -1;
        masterKey = "";
        valueMasterType = -1;
        valueMasterKey = "";
        value = VALUE_UNDEFINED;

        // Replaces the empty key assigned above with a generated one; type stays at 0, which
        // equals ActionConstants.TYPE_SET_VALUE.
        key = StringHelper.generateRandomString(10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
    }

    /**
     * Takes every field as given, with no key generation;
     * ActionsHelper.cloneActionWithNewMasterKey uses it to copy an action while keeping the same
     * key.
     */
    public Action(String key, String commandKey, int masterType, String masterKey, int valueMasterType, String valueMasterKey, int value, int type){
        this.key = key;
        this.commandKey = commandKey;
        this.masterType = masterType;
        this.masterKey = masterKey;
        this.valueMasterType = valueMasterType;
        this.valueMasterKey = valueMasterKey;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCommandKey() {
        return commandKey;
    }

    public void setCommandKey(String commandKey) {
        this.commandKey = commandKey;
    }

    public int getMasterType() {
        return masterType;
    }

    public void setMasterType(int masterType) {
        this.masterType = masterType;
    }

    public String getMasterKey() {
        return masterKey;
    }

    public void setMasterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValueMasterType() {
        return valueMasterType;
    }

    public void setValueMasterType(int valueMasterType) {
        this.valueMasterType = valueMasterType;
    }

    public String getValueMasterKey() {
        return valueMasterKey;
    }

    public void setValueMasterKey(String valueMasterKey) {
        this.valueMasterKey = valueMasterKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
