package com.mivolin.imcontrollers.model.config.scenarioaction;

public class ActionConstants {

    //значения в поле 'type' (тип действия) (в бд и в конфиге используются эти цифры):
    public static final int TYPE_SET_VALUE = 0;//установка значения
    /**
     * Must stay equal to ConfigPackConstants.STEP_TYPE_DISCRETE_REVERSE; change both together.
     */
    public static final int TYPE_DISCRETE_INVERSE = 12;//инверсия дискрет (реле)
}
