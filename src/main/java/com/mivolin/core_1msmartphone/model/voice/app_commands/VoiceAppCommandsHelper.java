/*
 * Static helpers that answer questions about app voice command keys by delegating to
 * VoiceAppCommandType.
 */
package com.mivolin.core_1msmartphone.model.voice.app_commands;

import java.util.LinkedHashSet;

public class VoiceAppCommandsHelper {
    public static String getCommandNameByKey(String key) {
        VoiceAppCommandType type = VoiceAppCommandType.getTypeByKey(key);
        // An unknown key yields an empty string rather than null.
        return (null == type) ? "" : type.getName();
    }

    public static LinkedHashSet<String> getAllCommandsKeys() {
        return VoiceAppCommandType.getKeysOfAllTypes();
    }

    public static boolean isCommandOfApp(String commandKey) {
        // Each call builds a fresh key set and scans it in order. A null key matches nothing and
        // gives false.
        for (String appCommandKey : getAllCommandsKeys()) {
            if (appCommandKey.equals(commandKey))
                return true;
        }

        return false;
    }

    public static boolean isCommandOfAppClose(String commandKey) {
        // A null key gives false instead of throwing.
        return (null == commandKey) ? false : commandKey.equals(VoiceAppCommandType.AppClose.toString());
    }
}
