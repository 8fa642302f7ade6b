package com.mivolin.core_1msmartphone.model.controllers;
import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A static facade that resolves the type-specific helper through ControllersHelpersFactory. Before
 * delegating, methods usually reject a null controller, a null type, or a missing mode parameter
 * (parameter number 0).
 */
public class ControllersHelper {

    /**
     * Builds the union of statistics channels for the controller's type and mode. Order of
     * addition: type helper channels, then each energy monitor in use, then guard channels, then
     * GSM channels. The LinkedHashSet keeps the first position of a number and drops repeats.
     * Returns empty when the controller, its type or its mode parameter is missing.
     */
    public static LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(Controller controller, int
            controllerModelNumber) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }
        if (controller.getType() == null) {
            return new LinkedHashSet<>();
        }

        // Parameter number 0 is the mode parameter. Without it no mode-dependent set can be built.
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelsNumbersOfStatisticsByControllerMode() RETURN, " +
                    "paramMode == NULL");
            return new LinkedHashSet<>();
        }

        int firmwareVersion = controller.getFirmwareVersion();


        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        LinkedHashSet<Integer> channelsNumbers = controllerHelper.getChannelsNumbersOfStatisticsByControllerMode
                (controllerModelNumber, firmwareVersion, controller.getParameters());

        // Null entries and monitors not enabled by the current parameters add nothing.
        for (EnergyMonitorHelper energyMonitorHelper : controllerHelper.getEnergyMonitorHelpers()) {
            if (energyMonitorHelper != null && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())) {
                channelsNumbers.addAll(energyMonitorHelper.getChannelsNumbersOfStatistics());
            }
        }


        channelsNumbers.addAll(getChannelsNumbersOfStatisticsByControllerMode_Guard(controller));
        channelsNumbers.addAll(getChannelsNumbersOfStatisticsByControllerMode_Gsm(controller));

        return channelsNumbers;
    }


    /**
     * Returns the guard and alarm channel numbers, or an empty set when the controller has no
     * guard helper. If both numbers are equal, the set holds one entry.
     */
    private static LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode_Guard(Controller controller) {
        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(guardHelper.getChannelNumberGuard());
        channelsNumbers.add(guardHelper.getChannelNumberAlarm());

        return channelsNumbers;
    }


    /**
     * Returns the incoming-call and incoming-SMS channel numbers, or an empty set when there is no
     * GSM helper.
     */
    private static LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode_Gsm(Controller controller) {
        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(gsmHelper.getChannelNumberInCall());
        channelsNumbers.add(gsmHelper.getChannelNumberInSms());

        return channelsNumbers;
    }

    /**
     * Statistics parameters depend only on the type and firmware version, so no mode parameter is
     * required here.
     */
    public static ArrayList<Integer> getParamsNumbersOfStatistics(Controller controller) {
        if (controller == null) {
            return new ArrayList<>();
        }
        if (controller.getType() == null) {
            return new ArrayList<>();
        }

        int firmwareVersion = controller.getFirmwareVersion();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.getParamsNumbersOfStatistics(firmwareVersion);
    }


    /**
     * Returns empty when the controller, its type or its mode parameter is missing. Otherwise the
     * set comes from the type helper for the given model number and firmware.
     */
    public static LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(Controller controller, int
            controllerModelNumber) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }
        if (controller.getType() == null) {
            return new LinkedHashSet<>();
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getParamsNumbersOfStatisticsByControllerMode() RETURN, " +
                    "paramMode == NULL");
            return new LinkedHashSet<>();
        }


        int firmwareVersion = controller.getFirmwareVersion();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.getParamsNumbersOfStatisticsByControllerMode(controllerModelNumber, firmwareVersion,
                controller.getParameters());
    }

    /**
     * Joins the value and additional data of the first entry with a space. An empty list or a null
     * first entry gives an empty string.
     */
    private static String getCommandAliasOfChannelFromStatisticDataUi(ArrayList<StatisticsEntityDataUi> statisticsDataUi) {
        if (statisticsDataUi.size() == 0) {
            return "";
        }
        StatisticsEntityDataUi dataUi = statisticsDataUi.get(0);
        if (dataUi == null) {
            return "";
        }
        return String.valueOf(dataUi.value) + " " + String.valueOf(dataUi.addData);
    }


    /**
     * The result is the type helper's entries built from values with the daily average stripped,
     * followed by one daily-average entry per eligible channel. Daily-average entries therefore
     * always come after the regular ones. A null controller or type gives an empty list.
     */
    public static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(Controller
                                                                                                                            controller,
                                                                                                                    SparseIntArray
                                                                                                                            channelsData,
                                                                                                                    int
                                                                                                                            controllerMode,
                                                                                                                    String
                                                                                                                            controllerKey,
                                                                                                                    Map<String,
                                                                                                                            Set<ChannelCommand_v2>>
                                                                                                                            channelsOrCommands) {
        if (controller == null) {
            return new ArrayList<>();
        }
        if (controller.getType() == null) {
            return new ArrayList<>();
        }

        ArrayList<StatisticsEntityDataUi> statisticsDataUi = getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_WithoutDailyAverage(controller, channelsData, controllerMode,
                controllerKey, channelsOrCommands);
        ArrayList<StatisticsEntityDataUi> dailyAverage = createDailyAverageOfOutChannels(controllerKey, controller, channelsData);
        statisticsDataUi.addAll(dailyAverage);
        return statisticsDataUi;
    }


    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_WithoutDailyAverage
            (Controller controller, SparseIntArray channelsData, int controllerMode, String controllerKey, Map<String,
                    Set<ChannelCommand_v2>> channelsOrCommands) {

        byte mode = ControllersParametersHelper.getModeByte(controllerMode);

        Map<Integer, Integer> values = getChannelsValuesByNumbersWithoutDailyAverage(controller, channelsData);

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(controllerKey, mode,
                controller.getChannels(), values, controller, channelsOrCommands);
    }


    /**
     * Rebuilds the raw channel values so the type helper never sees the packed daily-average part.
     * Channels that carry a daily average keep only their byte 0. All other channels pass through
     * unchanged. Keys keep the ascending order that SparseIntArray iterates in, because a
     * LinkedHashMap preserves insertion order.
     */
    private static Map<Integer, Integer> getChannelsValuesByNumbersWithoutDailyAverage(Controller controller,
                                                                                       SparseIntArray values) {

        Map<Integer, Integer> valuesWithoutDailyAverage = new LinkedHashMap<>();

        for (int i = 0; i < values.size(); i++) {
            int numb = values.keyAt(i);
            int val = values.get(numb);
            // This check runs once per entry, and each run looks up the mode parameter and
            // firmware version again. A controller without a mode parameter therefore passes every
            // value through untouched.
            if (!isValueOfOutChannelWithDailyAverage(controller, numb)) {
                valuesWithoutDailyAverage.put(numb, val);

            } else {
                int valWithoutDailyAverage = getValueOfOutChannelWithoutDailyAverageAsInt(val);
                valuesWithoutDailyAverage.put(numb, valWithoutDailyAverage);
            }
        }

        return valuesWithoutDailyAverage;
    }


    /**
     * Adds entries only for channels whose packed value carries a daily average. The order follows
     * the ascending channel keys.
     */
    private static ArrayList<StatisticsEntityDataUi> createDailyAverageOfOutChannels(String deviceKey, Controller controller,
                                                                                     SparseIntArray channelsValues) {
        ArrayList<StatisticsEntityDataUi> statisticsDataUi = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int numb = channelsValues.keyAt(i);
            int val = channelsValues.get(numb);
            if (isValueOfOutChannelWithDailyAverage(controller, numb)) {
                StatisticsEntityDataUi dailyAverageOfChannelDataUi = createStatisticsEntityDataUiForDailyAverageOfOutChannel
                        (deviceKey, controller, numb, val);
                if (dailyAverageOfChannelDataUi != null) {
                    statisticsDataUi.add(dailyAverageOfChannelDataUi);
                }
            }
        }

        return statisticsDataUi;
    }


    /**
     * Returns null when the channel number is not among the controller's channels. The caller
     * drops such entries.
     */
    private static StatisticsEntityDataUi createStatisticsEntityDataUiForDailyAverageOfOutChannel(String deviceKey,
                                                                                                  Controller controller,
                                                                                                  int channelNumb,
                                                                                                  int channelValue) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);

        if (channel == null) {
            return null;
        }

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        // An empty alias falls back to the plain OutOn name, so the title always carries a command
        // name.
        String commandName = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(deviceKey, channelKey,
                ChannelCommandType.OutOn.toString());
        if (commandName.equals("")) {
            commandName = ChannelCommandType.OutOn.getName();
        }

        // The title is the localized daily-average label with the command name, then the channel
        // name in parentheses on a second line.
        String title = AppCore.getContext().getString(R.string.daily_average_label, commandName)
                + "\n" + "(" + channel.getName() + ")";

        // The daily average is read from byte 1 of the packed value and formatted as hours and
        // minutes.
        byte dailyAverageByte = getDailyAverageOfChannel(channelValue);
        String value = DateHelper.convertDailyAverageBytePerHourToString_HourMin(dailyAverageByte);
        String measurement = AppCore.getContext().getString(R.string.daily_average_measurement);

        return new StatisticsEntityDataUi(title, value, measurement, channelNumb);
    }


    /**
     * The type helper's entries come first. After them come entries from every energy monitor that
     * is in use under the current parameters.
     */
    public static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(Controller
                                                                                                                           controller,
                                                                                                                   SparseIntArray
                                                                                                                           channelsData,
                                                                                                                   int
                                                                                                                           controllerMode,
                                                                                                                   String
                                                                                                                           controllerKey,
                                                                                                                   Map<String,
                                                                                                                           Set<ChannelCommand_v2>>
                                                                                                                           channelsOrCommands) {
        if (controller == null) {
            return new ArrayList<>();
        }
        if (controller.getType() == null) {
            return new ArrayList<>();
        }

        byte mode = ControllersParametersHelper.getModeByte(controllerMode);

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        ArrayList<StatisticsEntityDataUi> statisticsDataUi = controllerHelper.getCommandsOfChannelsOrControllerStateForStatistics_InChannels(controllerKey,
                mode, controller.getChannels(), channelsData, controller, channelsOrCommands);

        for (EnergyMonitorHelper energyMonitorHelper : controllerHelper.getEnergyMonitorHelpers()) {
            if (energyMonitorHelper != null && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())) {
                statisticsDataUi.addAll(energyMonitorHelper.getCommandsOfChannelsOrControllerStateForStatistics_InChannels(controller.getChannels(), channelsData));
            }
        }

        return statisticsDataUi;
    }

    /**
     * Parameter 0 is the mode. It is shown through the mode title, while every other parameter is
     * converted with the mode value. Parameters whose title comes back empty are left out of the
     * result.
     */
    public static ArrayList<StatisticsEntityDataUi> getCommandsOfParamsForStatistics(Controller controller,
                                                                                     SparseIntArray paramsValues) {
        if (controller == null) {
            return new ArrayList<>();
        }
        if (controller.getType() == null) {
            return new ArrayList<>();
        }

        // SparseIntArray.get returns 0 for a missing key, so without parameter 0 the mode byte is
        // derived from 0.
        byte mode = ControllersParametersHelper.getModeByte(paramsValues.get(0));

        ArrayList<StatisticsEntityDataUi> statisticsDataUi = new ArrayList<>();
        int modeNumber = paramsValues.valueAt(0);
        for (int i = 0; i < paramsValues.size(); i++) {
            int numb = paramsValues.keyAt(i);
            int val = paramsValues.get(numb);
            String title = ControllersParametersHelper.getParamTitle(controller.getParameters(), numb);
            String value;
            if (numb == 0) {
                ControllerType cType = controller.getType();
                value = getModeTitleForStatistics(cType, val);
            } else {
                value = convertParamValueFromModelToUi(controller, numb, val, modeNumber);
            }
            String measurement = getParamMea(controller.getType(), mode, numb);
            if (!title.equals("")) {
                statisticsDataUi.add(new StatisticsEntityDataUi(title, value, measurement, numb));
            }
        }

        return statisticsDataUi;
    }


    private static String getParamMea(ControllerType controllerType, byte mode, int paramNumb) {
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        return controllerHelper.getParamMea(mode, paramNumb);
    }

    /**
     * Produces exactly one entry per controller, in iteration order. If reading the hardware
     * version throws, including on a null controller or type, the entry is -1 converted to hex, so
     * positions stay aligned with the input.
     */
    public static ArrayList<CharSequence> getHardwareAsCharSequenceArrayList(Collection<Controller> controllers) {

        ArrayList<CharSequence> hardwaresHex = new ArrayList<>();

        for (Controller controller : controllers) {
            int hardwareDec = -1;
            try {
                hardwareDec = controller.getType().getHardwareVersion();
            } catch (Exception ignored) {
            }
            String hardwareHex = Converter.intToHexString(hardwareDec);
            hardwaresHex.add(hardwareHex);
        }

        return hardwaresHex;
    }

    /**
     * Any failure is logged and yields an empty string instead of a hex value.
     */
    public static String getHardwareAsHex(Controller controller) {
        String hardwareHex = "";
        try {
            int hardware = controller.getType().getHardwareVersion();
            hardwareHex = Converter.intToHexString(hardware);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getHardwareAsHex() Exception = " + e);
        }
        return hardwareHex;
    }

    /**
     * The mode comes from the controller's own mode parameter, and its value selects the command
     * keys for the given parameter's mask. A missing controller, mode parameter or type lookup
     * failure gives an empty set.
     */
    public static LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(Controller
                                                                                                            controller, ControllersParameter
                                                                                                            controllersParameter) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }
        ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper " +
                    "getCommandsKeysOfControllerParamMaskByControllerTypeAndMode() RETURN, modeParam == NULL, " +
                    "controller = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        int controllerModeNumber = paramMode.getValue();
        int paramNumber = controllersParameter.getNumber();
        return controllerHelper.getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(controllerModeNumber,
                paramNumber);
    }


    /**
     * Returns an empty title when the controller, its mode parameter or its type cannot be
     * resolved.
     */
    public static String getTitleOfParamMask(Controller controller, int maskNumber) {
        if (controller == null) {
            return "";
        }
        ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper " +
                    "getTitleOfParamMask() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return "";
        }
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return "";
        }


        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        int modeNumber = paramMode.getValue();

        return controllerHelper.getTitleOfParamMask(modeNumber, maskNumber);
    }


    /**
     * A null or empty key, or a key with no matching command type, gives an empty title.
     */
    public static String getCommandTitleOfControllerParamMaskByCommandKeyOnly(String commandKey) {

        String title = "";
        if (commandKey == null || commandKey.equals("")) {
            return "";
        }
        ChannelCommandType type = ChannelCommandType.getTypeByKey(commandKey);
        if (type!= null) {
            title = type.getName();
        }

        return title;
    }

    /**
     * The mode and mask numbers come from the caller, not from the controller's parameters. This
     * works even when the controller has no mode parameter.
     */
    public static LinkedHashSet<String> getAllCommandsKeysOfParamMaskByParamMode(Controller
                                                                                         controller, int modeNumber, int maskNumber) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        return controllerHelper.getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(modeNumber,
                maskNumber);
    }

    /**
     * The mask text depends on the current mode value, so the mode parameter must exist. Otherwise
     * the result is empty.
     */
    public static String convertParamMaskValueFromModelToUi(Controller controller,
                                                            int paramNumb, int maskValue) {
        if (controller == null) {
            return "";
        }
        if (controller.getType() == null) {
            return "";
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertParamMaskValueFromModelToUi() RETURN, " +
                    "paramMode == NULL");
            return "";
        }

        int controllerModeNumber = paramMode.getValue();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.convertParamMaskValueFromModelToUi(controllerModeNumber, paramNumb, maskValue);
    }

    /**
     * Integer.MIN_VALUE signals that no conversion was possible, because the controller, its type
     * or its mode parameter is missing. Callers must test for it before using the result as a
     * value.
     */
    public static int convertParamMaskValueFromUiToModel(Controller controller,
                                                         int paramNumb, String uiValue) {
        if (controller == null) {
            return Integer.MIN_VALUE;
        }
        if (controller.getType() == null) {
            return Integer.MIN_VALUE;
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertParamMaskValueFromUiToModel() RETURN, " +
                    "paramMode == NULL");
            return Integer.MIN_VALUE;
        }

        int controllerModeNumber = paramMode.getValue();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());

        return controllerHelper.convertParamMaskValueFromUiToModel(controllerModeNumber, paramNumb, uiValue);
    }


    /**
     * Returns false whenever the controller, its type or its mode parameter is missing, as well as
     * when the helper says no.
     */
    public static boolean isParamMaskAnd(Controller controller, int paramNumb, String maskValue) {
        if (controller == null) {
            return false;
        }
        if (controller.getType() == null) {
            return false;
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertParamMaskValueFromUiToModel() RETURN, " +
                    "paramMode == NULL");
            return false;
        }

        int controllerModeNumber = paramMode.getValue();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());

        return controllerHelper.isParamMaskAnd(controllerModeNumber, paramNumb, maskValue);
    }

    /**
     * Returns an empty key when the controller, its type or its mode parameter is missing.
     */
    public static String getCommandKeyByParamMaskValue(Controller controller, int paramNumb, int commandValue) {
        if (controller == null) {
            return "";
        }
        if (controller.getType() == null) {
            return "";
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getCommandKeyByParamMaskValue() RETURN, " +
                    "paramMode == NULL");
            return "";
        }

        int controllerModeNumber = paramMode.getValue();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.getCommandKeyByParamMaskValue(controllerModeNumber, paramNumb, commandValue);
    }

    /**
     * A channel carries a daily average only when the firmware version supports it and the type
     * helper marks that channel for the current mode. Any missing piece, including the mode
     * parameter, gives false.
     */
    public static boolean isValueOfOutChannelWithDailyAverage(Controller controller, int channelNumb) {
        if (controller == null) {
            return false;
        }
        if (controller.getType() == null) {
            return false;
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper isValueOfOutChannelWithDailyAverage() RETURN, " +
                    "paramMode == NULL");
            return false;
        }

        int modeNumber = paramMode.getValue();
        int firmwareVersion = controller.getFirmwareVersion();
        if (FirmwareHelper.isFirmwareWithValueOfOutChannelWithDailyAverage(firmwareVersion)) {
            return ControllersHelpersFactory.getHelper(controller.getType()).isValueOfOutChannelWithDailyAverage(modeNumber, channelNumb);
        } else {
            return false;
        }
    }

    public static byte getDailyAverageOfChannel(int value) {
        return getByteOfChannelValue(value, (byte) 1);
    }

    public static byte getValueOfOutChannelWithoutDailyAverage(int value) {
        return getByteOfChannelValue(value, (byte) 0);
    }

    /**
     * Drops the daily-average byte and widens the remaining channel byte back to an int.
     */
    public static int getValueOfOutChannelWithoutDailyAverageAsInt(int value) {
        byte valByte = getValueOfOutChannelWithoutDailyAverage(value);
        return convertValueOfOutChannelWithoutDailyAverage_ByteToInt(valByte);
    }

    /**
     * Byte 0 of a packed out-channel value is the channel value and byte 1 is the daily average.
     * The indexes are passed as they stand to ChannelsHelper.
     */
    private static byte getByteOfChannelValue(int value, byte byteNumber) {
        return ChannelsHelper.getByteOfChannelValue(value, byteNumber);
    }

    /**
     * Builds a four-byte array with the channel byte at index 0 and zeros elsewhere, then lets
     * Converter widen it. The boolean flag decides how Converter reads the byte order, so index 0
     * must stay in step with it.
     */
    public static int convertValueOfOutChannelWithoutDailyAverage_ByteToInt(byte value) {
        byte[] array = new byte[4];
        array[0] = value;
        return Converter.byteArrayToInt(array, true);
    }

    /**
     * One ChannelData per channel of the controller, keyed by controller identifier and channel
     * number, in channel order.
     */
    public static LinkedHashSet<ChannelData> createChannelsDataOfAllChannelsOfController(Controller controller) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<ChannelData> channelsDataOfAllChannelsOfController = new LinkedHashSet<>();

        for (Channel channel : controller.getChannels()) {
            ChannelData channelData = new ChannelData(controller.getIdentifier(), channel.getNumber());
            channelsDataOfAllChannelsOfController.add(channelData);
        }

        return channelsDataOfAllChannelsOfController;
    }


    /**
     * Same as above, but keeps only the channels whose number is in includedChannelsNumbers.
     */
    public static LinkedHashSet<ChannelData> createChannelsDataOfAllChannelsOfController(Controller controller,
                                                                                         Collection<Integer>
                                                                                                 includedChannelsNumbers) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<ChannelData> channelsDataOfAllChannelsOfController = new LinkedHashSet<>();

        for (Channel channel : controller.getChannels()) {
            if (includedChannelsNumbers.contains(channel.getNumber())) {
                ChannelData channelData = new ChannelData(controller.getIdentifier(), channel.getNumber());
                channelsDataOfAllChannelsOfController.add(channelData);
            }
        }

        return channelsDataOfAllChannelsOfController;
    }

    public static boolean isChannelsGroupsData(ControllerType controllerType) {
        return ControllersHelpersFactory.getHelper(controllerType).isChannelsGroupsData();
    }


    /**
     * Reports no change when the controller or its type is missing. Otherwise the type helper
     * decides.
     */
    static boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup>
            channelsGroups) {
        if (controller == null) {
            return false;
        }
        ControllerType controllerType = controller.getType();
        if (controllerType == null) {
            return false;
        }
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.verifyChannelsGroupsOfControllersAndReturnWasChanged(controller, channelsGroups);
    }


    /**
     * Does nothing for a missing controller or type.
     */
    static void setChannelTypeByChannelsOfGroup(Controller controller, int groupNumber, boolean isFanChannels) {
        if (controller == null) {
            return;
        }
        ControllerType controllerType = controller.getType();
        if (controllerType == null) {
            return;
        }

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        controllerHelper.setChannelTypeByChannelsOfGroup(controller.getChannels(), groupNumber, isFanChannels);

    }
}
