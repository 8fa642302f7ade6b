/*
 * Callback contract through which user commands on a controller are passed on: new channel or
 * parameter values, scenario fetch and clear, statistics clear, reactivation and reboot, each
 * addressed by the controller's identifier.
 */
package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

public interface ControllerActionListener {
    /**
     * Each call carries one channel number and one int value; onChangeParamValueFromUser has the
     * same shape for parameters.
     */
    void onChangeChannelValueFromUser(ControllerIdentifier controllerIdentifier, int channelNumber, int values);
    void onChangeParamValueFromUser(ControllerIdentifier controllerIdentifier, int paramNumber, int values);
    void onGetScenariosCommandFromUser(ControllerIdentifier controllerIdentifier);
    void onClearScenariosCommandFromUser(ControllerIdentifier controllerIdentifier);
    void onClearStatisticsCommandFromUser(ControllerIdentifier controllerIdentifier);
    void onReactivateCommandFromUser(ControllerIdentifier controllerIdentifier);
    void onRebootCommandFromUser(ControllerIdentifier controllerIdentifier);
}
