/*
 * Enum of voice commands aimed at the app itself, each with a display name loaded from string
 * resources. Lookup works either by that localized name or by the constant's name, which serves as
 * the key. getKeysOfAllTypes collects every key in declaration order.
 */
package com.mivolin.core_1msmartphone.model.voice.app_commands;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;
import java.util.LinkedHashSet;

public enum VoiceAppCommandType implements Serializable {
    AppClose(R.string.voice_app_command_close);

    private String name;
    public String getName() {
        return name;
    }

    /**
     * Needs an exact match on the localized name and returns null when none matches.
     */
    public static VoiceAppCommandType getTypeByName(String name) {
        for (VoiceAppCommandType type : VoiceAppCommandType.values()) {
            if (type.getName().equals(name))
                return type;
        }

        return null;
    }

    /**
     * Matches on the constant name, which does not change with the language, and returns null for
     * an unknown key.
     */
    public static VoiceAppCommandType getTypeByKey(String key) {
        for (VoiceAppCommandType type : VoiceAppCommandType.values()) {
            if (type.toString().equals(key))
                return type;
        }

        return null;
    }

    /**
     * Resources are read when the enum class initializes, so AppCore must have a context before
     * first use.
     */
    VoiceAppCommandType(int nameResId) {
        Resources resources = AppCore.getContext().getResources();
        this.name = resources.getString(nameResId);
    }

    public static LinkedHashSet<String> getKeysOfAllTypes() {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (VoiceAppCommandType commandType : VoiceAppCommandType.values())
            keys.add(commandType.toString());

        return keys;
    }
}
