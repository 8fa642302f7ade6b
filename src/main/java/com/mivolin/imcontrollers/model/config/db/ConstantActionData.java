package com.mivolin.imcontrollers.model.config.db;

//модель-константа для внутренних типов действий (включение, выключение, [частичное] открытие-закрытие, пауза, комфорт, вариант №..., уст-ка значения)
//используется только для отображения внутри шага (в виде ячейки)
public class ConstantActionData {
    /**
     * Holds whatever type code and text it is given; nothing is checked or converted here, and
     * value may be null.
     */
    public int actionType;
    public String value;

    public ConstantActionData(int actionType, String value) {
        this.actionType = actionType;
        this.value = value;
    }
}
