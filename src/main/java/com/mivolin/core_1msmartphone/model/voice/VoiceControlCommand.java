/*
 * Wraps a voice command's data together with a system key and a fail code. Only code in the same
 * package constructs it. The system key and command data can be replaced later, while the fail
 * code is fixed at construction.
 */
package com.mivolin.core_1msmartphone.model.voice;

public class VoiceControlCommand {
    private String systemKey;
    private VoiceCommandData commandData;
    private int failCode;

    VoiceControlCommand(String systemKey, VoiceCommandData commandData, int failCode){
        this.systemKey = systemKey;
        this.commandData = commandData;
        this.failCode = failCode;
    }

    public String getSystemKey() {
        return systemKey;
    }

    public void setSystemKey(String systemKey) {
        this.systemKey = systemKey;
    }

    public VoiceCommandData getCommandData() {
        return commandData;
    }

    public void setCommandData(VoiceCommandData commandData) {
        this.commandData = commandData;
    }

    public int getFailCode() {
        return failCode;
    }
}
