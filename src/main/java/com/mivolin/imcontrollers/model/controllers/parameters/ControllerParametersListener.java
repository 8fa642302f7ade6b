/*
 * Callback for changes to a controller: its alias, firmware version, IP data and UI parameters,
 * plus user attempts to change IP data, parameters and allowed channel values. Most methods
 * identify the controller by ControllerIdentifier.
 */
package com.mivolin.imcontrollers.model.controllers.parameters;

import com.mivolin.imcontrollers.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.model.controllers.ip_data.IpData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface ControllerParametersListener {
    void onControllerAliasChanged(ControllerIdentifier controllerIdentifier, String alias);

    void onControllerFirmwareChanged(ControllerIdentifier controllerIdentifier, int firmwareVersion);

    void onTryChangeIpDataByUser(ControllerIdentifier controllerIdentifier, IpData ipData);

    /**
     * The only method here that receives the Controller object itself rather than its identifier.
     */
    void onUiParametersChanged(Controller controller, Map<Integer, String> parameters);

    void onTryChangeControllerParametersByUser(ControllerIdentifier controllerIdentifier, Map<Integer, Integer> parameters);

    /**
     * LinkedHashMap keeps the keys in insertion order for the implementer.
     */
    void onTryChangeAllowedChannelsValuesStrByUser(ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowedSubChannelValuesStr);
}
