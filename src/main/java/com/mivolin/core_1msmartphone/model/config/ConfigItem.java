/*
 * Wraps one configuration entry, tagged with a type that is fixed at construction.
 */
package com.mivolin.core_1msmartphone.model.config;

//Элемент(строка) конфигурации
public class ConfigItem {

    private ConfigItemType type = ConfigItemType.Undefined;
    public ConfigItemType getType(){return type;}

    public ConfigItem(ConfigItemType type) {
        // A null argument replaces the Undefined default.
        this.type = type;
    }
}
