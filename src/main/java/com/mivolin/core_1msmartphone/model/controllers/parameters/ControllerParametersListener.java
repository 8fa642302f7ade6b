/*
 * Declares callbacks through which controller changes reach an implementer. Most are keyed by a
 * ControllerIdentifier, while the UI callback gets the whole Controller. Three methods report a
 * changed alias, firmware or UI parameter map, and three hand over changes tried by the user.
 */
package com.mivolin.core_1msmartphone.model.controllers.parameters;

import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface ControllerParametersListener {

    void onControllerAliasChanged(ControllerIdentifier controllerIdentifier, String alias);
    void onControllerFirmwareChanged(ControllerIdentifier controllerIdentifier, int firmware);
    /**
     * Receives the full map of UI parameters keyed by integer number, not a single changed entry.
     */
    void onUiParametersChanged(Controller controller, Map<Integer, String> uiParameters);

    void onTryChangeIpDataByUser(ControllerIdentifier controllerIdentifier, IpData ipData);
    /**
     * LinkedHashMap keeps the insertion order of channel numbers for the implementer.
     */
    void onTryChangeAllowedChannelsValuesStrByUser(ControllerIdentifier controllerIdentifier, 
                                                   LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowedChannelsValues);

    /**
     * Receives only the changed parameters, as parameter number mapped to new value.
     */
    void onTryChangeControllerParametersByUser(ControllerIdentifier controllerIdentifier, 
                                               Map<Integer, Integer> changedControllerParameters);
}
