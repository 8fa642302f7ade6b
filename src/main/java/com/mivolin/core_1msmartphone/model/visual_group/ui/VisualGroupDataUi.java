/*
 * Holds a visual group's key, display name and a single string of controller aliases for the UI,
 * as public mutable fields set by the constructor.
 */
package com.mivolin.core_1msmartphone.model.visual_group.ui;

public class VisualGroupDataUi {
    // ключ группы
    public String key;
    // имя группы
    public String name;
    // псевдонимы контроллеров в UI
    public String aliasesOfControllers;

    public VisualGroupDataUi(String key, String name, String aliasesOfControllers) {
        this.key = key;
        this.name = name;
        this.aliasesOfControllers = aliasesOfControllers;
    }
}
