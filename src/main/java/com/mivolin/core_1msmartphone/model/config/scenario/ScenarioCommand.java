/*
 * Lists the commands a scenario accepts and maps between each command's stable key and its
 * localized title read from Android string resources. The key is the constant name, such as
 * "Start", because toString is not overridden. Titles are resolved when the enum class is first
 * loaded, so AppCore's context must already be available by then.
 */
package com.mivolin.core_1msmartphone.model.config.scenario;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;
import java.util.ArrayList;

public enum ScenarioCommand implements Serializable {
    Undefined(R.string.undefined),
    Start(R.string.scenario_command_start),
    Stop(R.string.scenario_command_stop);

    private String title;

    ScenarioCommand(final int titleResId) {
        title = AppCore.getContext().getResources().getString(titleResId);
    }

    public static ArrayList<String> getAllCommandsTitles() {
        ArrayList<String> result = new ArrayList<String>();

        // Undefined is included, and titles follow declaration order.
        for (ScenarioCommand type : ScenarioCommand.values()) {
            result.add(type.getTitle());
        }
        return result;
    }

    /**
     * Получить команду по ключу.
     * @param key - ключ команды.
     * @return команда, если найдена, иначе Undefined.
     */
    public static ScenarioCommand getCommandByKey(String key) {
        // A null or unknown key matches no constant and falls back to Undefined, never null.
        for(ScenarioCommand t :  ScenarioCommand.values()) {
            if(t.getKey().equals(key)) {
                return t;
            }
        }
        return Undefined;
    }

    /**
     * Получить команду по наименованию.
     * @param title - наименование команды.
     * @return команда, если найдена, иначе Undefined.
     */
    public static ScenarioCommand getCommandByTitle(String title) {
        // Matches against the resolved localized text, so a title saved under another language
        // finds no match and yields Undefined.
        for(ScenarioCommand t :  ScenarioCommand.values()) {
            if(t.getTitle().equals(title)) {
                return t;
            }
        }
        return Undefined;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return toString();
    }
}
