/*
 * Builds display labels for scenario states and finds constant-state keys. The controller path
 * resolves a constant state through the manager singleton, treats its value as a controller state
 * key, maps that to a command key and then to a command title. The channel path takes either the
 * state's own title or a command title. Both usually wrap the result in the state_label string
 * resource from the application context.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioconstantstate;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;

import java.util.Collection;

public class ScenarioConstantStateHelper {

    private static final String TAG =  "1m_cScenarioConstantStateHelper";
    private static final String TAG_LOG =  "cScenarioConstantStateHelper ";


    public static String getStateTitleOfControllerByControllerMode(String mode,
                                                                   Controller controller,
                                                                   int controllerCode,
                                                                   String servicedStateKey) {

        ScenarioConstantState constantState =
                ScenarioConstantStateManager.getInstance().getConstantStateByKey(servicedStateKey);
        // An unknown key yields an empty string rather than a formatted label.
        if (constantState == null) return "";

        // The title is looked up for the converted command key in the given mode and controller
        // code.
        String stateTitle =
                ControllersHelper.getCommandTitleOfControllerByMode(mode,
                        controller,
                        ControllersHelper.getCommandKeyByControllerStateKey(controller,
                                constantState.getValue()),
                        controllerCode);
        return AppCore.getContext().getString(R.string.state_label, stateTitle);
    }

    public static String getStateTitleOfControllerChannel(String mode,
                                                          Controller controller,
                                                          Channel channel,
                                                          String stateKey) {

        String stateTitle;

        // Controllers that do not name channel states by command get the state key's own title,
        // returned without the state_label wrapper.
        if (!ControllersHelper.needGetStateOfControllerChannelByCommandName(controller)) {
            return ChannelsHelper.getStateTitle(stateKey);
        } else {
            String commandTitle = ChannelsHelper.getCommandTitleOfChannel(mode,
                    controller,
                    channel,
                    ChannelsHelper.getCommandKeyByStateKey(stateKey));

            // A title equal to the OutSetValue command name is replaced by the generic controller
            // value string.
            if (commandTitle.equals(ChannelCommandType.OutSetValue.getName())) {
                stateTitle = AppCore.getContext().getString(R.string.controllers_value);
            } else {
                stateTitle = commandTitle;
            }
        }

        return AppCore.getContext().getString(R.string.state_label, stateTitle);
    }

    /**
     * Returns the key of the first state, in iteration order, whose master type and value both
     * match. An exception inside the loop is swallowed and ends the search, for example a null
     * collection or a type-matching state with a null value. Those cases give an empty string,
     * just as no match does.
     */
    public static String getConstantStateKey(Collection<ScenarioConstantState> states,
                                             int masterType,
                                             String value) {
        try {
            for (ScenarioConstantState constantState : states) {
                if ((constantState.getMasterType() == masterType) &&
                        (constantState.getValue().equals(value))) {
                    return constantState.getKey();
                }
            }
        } catch (Exception e){}

        return "";
    }

}
