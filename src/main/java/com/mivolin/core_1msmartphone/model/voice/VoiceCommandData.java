/*
 * Carries one parsed voice command: the target controller, the control group key, channel and
 * parameter numbers, a command key and an integer value, plus how many entities the voice data
 * produced. Every field except the entity count can be changed through a setter.
 * byDataForSingleCommand starts false and changes only through its setter.
 */
package com.mivolin.core_1msmartphone.model.voice;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;

public class VoiceCommandData {
    /**
     * Marks a value that is not set. getValue returns it only when the caller passed -1 or set -1
     * later.
     */
    public static int VALUE_UNDEFINED = -1;

    private ControllerIdentifier controllerIdentifier;
    private String controlGroupKey;
    private int channelNumber;
    private int paramNumber;
    private int value;
    private String commandKey;
    /**
     * Set once from the constructor's entitiesCount argument; no setter changes it.
     */
    private int entitiesCountFromVoiceData;
    private boolean byDataForSingleCommand;

    public VoiceCommandData(ControllerIdentifier controllerIdentifier,
                            String controlGroupKey,
                            int channelNumber,
                            int paramNumber,
                            String commandKey,
                            int value,
                            int entitiesCount) {
        // The assignments below overwrite all of these defaults. Every field ends up holding the
        // constructor's argument, except byDataForSingleCommand, which stays false.
        this.channelNumber = -1;
        this.paramNumber = -1;
        this.value = VALUE_UNDEFINED;
        this.controllerIdentifier = ControllerIdentifierUtils.createUndefined();
        this.byDataForSingleCommand = false;
        this.controllerIdentifier = controllerIdentifier;
        this.controlGroupKey = controlGroupKey;
        this.channelNumber = channelNumber;
        this.paramNumber = paramNumber;
        this.commandKey = commandKey;
        this.value = value;

        this.entitiesCountFromVoiceData = entitiesCount;
    }

    public ControllerIdentifier getControllerIdentifier() {
        return controllerIdentifier;
    }

    /**
     * Replaces the identifier that getControllerIdentifier returns.
     */
    public void setControllerIdInDb(ControllerIdentifier controllerIdentifier) {
        this.controllerIdentifier = controllerIdentifier;
    }

    public String getControlGroupKey() {
        return controlGroupKey;
    }

    public void setControlGroupKey(String controlGroupKey) {
        this.controlGroupKey = controlGroupKey;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public int getParamNumber() {
        return paramNumber;
    }

    public void setParamNumber(int paramNumber) {
        this.paramNumber = paramNumber;
    }

    public int getValue() {
        return value;
    }

    public String getCommandKey() {
        return commandKey;
    }

    /**
     * Replaces the key that getCommandKey returns.
     */
    public void setCommandKeyKey(String commandKey) {
        this.commandKey = commandKey;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isByDataForSingleCommand() {
        return byDataForSingleCommand;
    }

    public void setByDataForSingleCommand(boolean byDataForSingleCommand) {
        this.byDataForSingleCommand = byDataForSingleCommand;
    }

    public int getEntitiesCountFromVoiceData() {
        return entitiesCountFromVoiceData;
    }
}
