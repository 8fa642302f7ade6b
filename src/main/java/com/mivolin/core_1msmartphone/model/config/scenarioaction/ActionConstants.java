/*
 * Action type codes; ActionsHelper.getActionTypeByCommandKey chooses between them.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioaction;

public class ActionConstants {
    public static final int TYPE_SET_VALUE = 0;
    public static final int TYPE_DISCRETE_INVERSE = 12;
}
