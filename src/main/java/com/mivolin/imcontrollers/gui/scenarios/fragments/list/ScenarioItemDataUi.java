package com.mivolin.imcontrollers.gui.scenarios.fragments.list;

/**
 * Класс для хранения строк элемента списка сценариев
 */
public class ScenarioItemDataUi {
    String key = "";
    String title = "";
    String description = "";
    boolean checked = false; //Отмечен ли элемент.
    boolean failed = false; //"Проваленный" сценарий
    /**
     * The constructor and fields are package-private, so only this package creates and reads
     * items. Null arguments replace the empty-string defaults.
     */
    ScenarioItemDataUi(String key, String title, String description, boolean checked, boolean failed){
        this.key = key;
        this.title = title;
        this.description = description;
        this.checked = checked;
        this.failed = failed;
    }
}
