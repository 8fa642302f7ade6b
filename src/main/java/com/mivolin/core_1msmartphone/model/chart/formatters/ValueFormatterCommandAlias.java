/*
 * Labels chart values for one entity named by a universal key string. The constructor parses the
 * key once into a controller identifier, looks up that controller, and classifies the key as a
 * channel, a parameter or the controller itself, keeping the channel or parameter number. Each
 * format call then branches on that classification. Channel values become a command alias or are
 * passed through the controller's value conversions. Parameter, controller and unclassified keys
 * fall back to plain float text.
 */
package com.mivolin.core_1msmartphone.model.chart.formatters;

import com.mivolin.core_1msmartphone.charting.components.AxisBase;
import com.mivolin.core_1msmartphone.charting.formatter.ValueFormatter;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class ValueFormatterCommandAlias extends ValueFormatter {
    /**
     * Sentinel for a channel or parameter number that the key did not supply; it stays in place
     * for other key kinds and for an undefined identifier.
     */
    private static final int NUMBER_UNDEFINED = Integer.MIN_VALUE;

    private static final String TAG = "1m_cValueFormatterCommandAlias";
    private static final String TAG_LOG = "cValueFormatterCommandAlias ";

    private String mEntityKey;

    private ControllerIdentifier mControllerIdentifier;
    private Controller mController;

    private boolean mIsChannel;
    private boolean mIsParam;
    private boolean mIsController;

    private int mChannelNumber = NUMBER_UNDEFINED;
    private int mParamNumber = NUMBER_UNDEFINED;

    public ValueFormatterCommandAlias(String entityKey) {
        initObjects(entityKey);
    }

    /**
     * The checks form a first-match chain, so at most one of the three flags becomes true; with an
     * undefined identifier all stay false and values format as plain text.
     */
    private void initObjects(String entityKey) {
        mEntityKey = entityKey;
        mControllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        // The lookup runs before the undefined check, so mController is assigned in every case;
        // the channel path guards against a null controller.
        mController = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        if (mControllerIdentifier.isUndefined()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initObjects() RETURN controllerIdentifier is undefined, entityKey = " + entityKey);
            return;
        }

        mIsChannel = UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey);
        if (mIsChannel) {
            mChannelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey);
            return;
        }

        mIsParam = UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(entityKey);
        if (mIsParam) {
            mParamNumber = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(entityKey);
            return;
        }

        mIsController = true;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    @Override
    public String getFormattedValue(float value) {
        if (mIsChannel) {
            return getFormattedValue_Channel(value);
        } else if (mIsController) {
            return getFormattedValue_Controller(value);
        } else {
            return String.valueOf(value);
        }
    }

    private String getFormattedValue_Channel(float value) {
        if (mController == null) {
            return (String.valueOf(value));
        }

        // The cast truncates toward zero, so 2.7 looks up the command for channel value 2.
        String commandKey = ControllersHelper.getCommandKeyByChannelValue(mController, mChannelNumber, (int)value);
        // Input values and output set points get no alias: the number goes from UI text to the
        // model integer and back under the current mode parameter, so the label matches the
        // controller's own display.
        if (commandKey.equals(ChannelCommandType.InValue.toString()) || commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            int modeValue = ControllersParametersHelper.getValueOfModeParam(mController);
            String valueUi = String.valueOf(value);
            int valueModel = ControllersHelper.convertChannelValueFromUiToModel(mController, mChannelNumber, valueUi, modeValue);
            valueUi = ControllersHelper.convertChannelValueFromModelToUi(mController, mChannelNumber, valueModel, modeValue);
            return valueUi;
        }

        // Any other command is shown by its alias, found by system key, entity key and command
        // key.
        return ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(mControllerIdentifier.systemKey, mEntityKey, commandKey);
    }

    private String getFormattedValue_Controller(float value) {
        return String.valueOf(value);
    }
}
