/*
 * Callbacks from the control interface: batched channel or parameter changes as number-to-value
 * maps, a single channel change, a chart click and a request to open settings, each tagged with
 * the controller identifier.
 */
package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.Map;

public interface IDirectControlListener {
    // изменились какие-либо значения каналов или параметров из интерфейса управления
    void onChannelsValuesChanged(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channelsNumbersAndValues);
    /**
     * Same map shape as onChannelsValuesChanged, keyed by parameter number instead of channel
     * number.
     */
    void onParamValueChanged(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> paramsNumbersAndValues);
    // изменили значение 1 канала
    void onChannelValueChanged(ControllerIdentifier controllerIdentifier, int channelNumber, int newValue);
    void onClickChart(ControllerIdentifier controllerIdentifier);
    void goToControllerSettings(ControllerIdentifier controllerIdentifier);
}
