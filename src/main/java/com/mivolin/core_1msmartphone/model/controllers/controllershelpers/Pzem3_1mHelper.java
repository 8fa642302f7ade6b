/*
 * Supplies the device rules that shared controller code requests through ControllerHelperBase for
 * a controller with three outputs, three sensor channels, a temperature channel and three energy
 * monitors. The single instance from getInstance builds three EnergyMonitorHelper objects, a
 * PortHelper and a StatisticHelper once, and later calls only read them. Most answers are chosen
 * by channel number: outputs 0 to 2, sensors 3 to 5, monitors 6 to 20, temperature 22, and a total
 * stored as two words in channels 23 and 24. Those two words are joined for the UI and split again
 * for the model and for sending.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Outside the constructor, no method here reassigns an instance field or adds to the helper list.
 * All callers therefore share the same monitor, port and statistics helpers through getInstance.
 */
public class Pzem3_1mHelper extends ControllerHelperBase {

    /**
     * Prefix for the messages that the catch blocks in this class write to MivoLinLogWriter, so
     * that each logged exception names this helper and the method it came from.
     */
    private final static String TAG_LOG = "cPzem3_1mHelper ";

    /**
     * Set on the first call to getInstance and never reset, so the private constructor runs at
     * most once per class loader.
     */
    private static Pzem3_1mHelper instance;
    private final String TAG = "1m_cPzem3_1mHelper";

    /**
     * Filled by the static block at the end of the class in insertion order, so the absent-sensor
     * entry comes first. getSensorsTypes gives out a new copy of this map, not the map itself.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * List position n holds monitor n+1. getParamOfVisibility reads positions 0, 1 and 2 directly,
     * and getChannelsNumbersOfEnergyMonitor subtracts one from the monitor number, so both depend
     * on initEnergyMonitorHelpers adding the monitors in the order 1, 2, 3.
     */
    private ArrayList<EnergyMonitorHelper> mEnergyMonitorHelpers = new ArrayList<>();
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;


    //region private

    private Pzem3_1mHelper() {
        // The monitor helpers are filled before anything else. Any later method that indexes
        // mEnergyMonitorHelpers assumes all three entries are present once construction has
        // finished.
        initEnergyMonitorHelpers();
        // The port helper is built over the list returned by getPorts, which is a new empty list
        // for this controller, together with the fixed numeric arguments shown. getPortHelper
        // returns this same object to every caller.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, 0, 0, 0, 0);
        // The statistics helper is given parameter number 15, and getStatisticHelper returns this
        // object unchanged.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * Builds three EnergyMonitorHelper objects with the same argument layout. Each gets five
     * channel numbers (power, voltage, amperage, and the small and big words of the total), the
     * two parameter numbers that hold the starting total as a small and a big word, four
     * visibility parameters, four speech-tag parameters, and the same four trailing numbers. The
     * monitor number is set after construction and each helper is then appended.
     */
    private void initEnergyMonitorHelpers() {
        EnergyMonitorHelper energyMonitorHelper = new EnergyMonitorHelper(
                CH_NUMB_ENERGY_MONITOR_POWER1, CH_NUMB_ENERGY_MONITOR_VOLTAGE1,
                CH_NUMB_ENERGY_MONITOR_AMPERAGE1,
                CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1,
                CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD1,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD1,
                PARAM_NUMB_ENERGY_MONITOR_POWER1_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_VOLTAGE1_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_AMPERAGE1_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_TOTAL1_VISIBILITY,
                PARAM_NUMB_POWER1_SPEECH_TAG_VALUE,
                PARAM_NUMB_VOLTAGE1_SPEECH_TAG_VALUE,
                PARAM_NUMB_AMPERAGE1_SPEECH_TAG_VALUE,
                PARAM_NUMB_TOTAL1_SPEECH_TAG_VALUE, 10, 100, 1, 1000);
        // Monitor 1 uses channels 6 to 10, starting-total parameters 9 and 10, visibility
        // parameters -13 to -16 and speech tags -107 to -110. Its number is set to 1 and it lands
        // at list index 0.
        int numberMonitor = 1;
        energyMonitorHelper.setNumberMonitor(numberMonitor);
        mEnergyMonitorHelpers.add(energyMonitorHelper);
        // Monitor 2 is wired to channels 11 to 15, starting-total parameters 11 and 12, visibility
        // parameters -17 to -20 and speech tags -111 to -114. It is numbered 2 and stored at index
        // 1.
        energyMonitorHelper = new EnergyMonitorHelper(
                CH_NUMB_ENERGY_MONITOR_POWER2, CH_NUMB_ENERGY_MONITOR_VOLTAGE2,
                CH_NUMB_ENERGY_MONITOR_AMPERAGE2,
                CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2,
                CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD2,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD2,
                PARAM_NUMB_ENERGY_MONITOR_POWER2_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_VOLTAGE2_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_AMPERAGE2_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_TOTAL2_VISIBILITY,
                PARAM_NUMB_POWER2_SPEECH_TAG_VALUE,
                PARAM_NUMB_VOLTAGE2_SPEECH_TAG_VALUE,
                PARAM_NUMB_AMPERAGE2_SPEECH_TAG_VALUE,
                PARAM_NUMB_TOTAL2_SPEECH_TAG_VALUE, 10, 100, 1, 1000);
        numberMonitor = 2;
        energyMonitorHelper.setNumberMonitor(numberMonitor);
        mEnergyMonitorHelpers.add(energyMonitorHelper);
        // Monitor 3 is wired to channels 16 to 20, starting-total parameters 13 and 14, visibility
        // parameters -21 to -24 and speech tags -115 to -118. It is numbered 3 and stored at index
        // 2.
        energyMonitorHelper = new EnergyMonitorHelper(
                CH_NUMB_ENERGY_MONITOR_POWER3, CH_NUMB_ENERGY_MONITOR_VOLTAGE3,
                CH_NUMB_ENERGY_MONITOR_AMPERAGE3,
                CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3,
                CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD3,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD3,
                PARAM_NUMB_ENERGY_MONITOR_POWER3_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_VOLTAGE3_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_AMPERAGE3_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_TOTAL3_VISIBILITY,
                PARAM_NUMB_POWER3_SPEECH_TAG_VALUE,
                PARAM_NUMB_VOLTAGE3_SPEECH_TAG_VALUE,
                PARAM_NUMB_AMPERAGE3_SPEECH_TAG_VALUE,
                PARAM_NUMB_TOTAL3_SPEECH_TAG_VALUE, 10, 100, 1, 1000);
        numberMonitor = 3;
        energyMonitorHelper.setNumberMonitor(numberMonitor);
        mEnergyMonitorHelpers.add(energyMonitorHelper);
    }

    //endregion


    //region public - some main tasks

    public static synchronized Pzem3_1mHelper getInstance() {
        // The method is synchronized, so two threads that call it at the same time cannot both see
        // null and each build their own helper.
        if (instance == null) instance = new Pzem3_1mHelper();
        return instance;
    }

    /**
     * Turns the numeric firmware version into a string with FirmwareHelper and returns what
     * FirmwareHelper.isFirstVersionNewerThanSecond reports when that string is compared with
     * FIRMWARE_VERSION_DECIMAL_TIMEOUT.
     */
    public static boolean canUseDecimalTimeout(int firmwareVersionAvailability) {
        return FirmwareHelper.isFirstVersionNewerThanSecond(
                FirmwareHelper.getFirmwareVersionAsString(firmwareVersionAvailability), FIRMWARE_VERSION_DECIMAL_TIMEOUT);
    }

    //endregion


    //region public - main tasks

    public boolean isEnergyMonitorVisible(final Collection<ControllersParameter> allParamsOfController,
                                          final int numberMonitor) {
        // A monitor number outside 1 to 3 is reported as visible without reading any parameter.
        // For example, 0 and 4 both give true. The number 2 checks the channels of the helper at
        // index 1 and is true as soon as any of them is visible.
        if (numberMonitor < 1 || numberMonitor > 3) return true;
        return isAnyChannelVisible(allParamsOfController,
                getChannelsNumbersOfEnergyMonitor(numberMonitor));
    }

    /**
     * Maps a monitor number to its helper by subtracting one, through a copy of the helper list.
     * An index outside the list throws inside the try block; the catch logs the monitor number and
     * returns an empty set. isAnyChannelVisible treats an empty set as "nothing visible".
     */
    private Collection<Integer> getChannelsNumbersOfEnergyMonitor(int numberMonitor) {
        Collection<Integer> chNumbersOfEnergyMonitor;
        try {
            int indexOfEnergyMonitor = numberMonitor - 1;
            EnergyMonitorHelper energyMonitorHelper =
                    getEnergyMonitorHelpers().get(indexOfEnergyMonitor);
            if (energyMonitorHelper == null) return new HashSet<>();
            chNumbersOfEnergyMonitor = energyMonitorHelper.getAllChannelsNumbers();
        } catch (Exception e) {
            // The logged value labelled indexOfEnergyMonitor is the monitor number the caller
            // passed in, not the zero-based index computed in the try block.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsNumbersOfEnergyMonitor() Exception e = "
                    + e + ", indexOfEnergyMonitor = " + numberMonitor);
            chNumbersOfEnergyMonitor = new HashSet<>();
        }
        return chNumbersOfEnergyMonitor;
    }

    /**
     * Returns true at the first channel that isChannelVisible accepts, so a channel with no
     * visibility parameter makes the whole group visible. A null collection, an empty collection,
     * or one that holds only null numbers gives false.
     */
    private boolean isAnyChannelVisible(final Collection<ControllersParameter> allParamsOfController,
                                        final Collection<Integer> chNumbers) {
        if (chNumbers == null) return false;
        // The parameters are copied into an ArrayList once, before the loop, because
        // isChannelVisible takes an ArrayList, while callers pass any Collection.
        ArrayList<ControllersParameter> controllersParameters =
                new ArrayList<>(allParamsOfController);
        for (Integer chNumber : chNumbers) {
            if (chNumber == null) continue;
            boolean isChVisible = isChannelVisible(controllersParameters, chNumber);
            if (isChVisible) return true;
        }
        return false;
    }


    //region Channels or params in groups

    public static LinkedHashSet<Integer> getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor1() {
        // Returns the four visibility parameter numbers of monitor 1 in the order power, voltage,
        // amperage, total, that is -13, -14, -15, -16. A new set is built on each call, so callers
        // can change it freely.
        LinkedHashSet<Integer> paramNums_ForPzem_3 = new LinkedHashSet<>();
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_POWER1_VISIBILITY);
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_VOLTAGE1_VISIBILITY);
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_AMPERAGE1_VISIBILITY);
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_TOTAL1_VISIBILITY);
        return paramNums_ForPzem_3;
    }

    /**
     * Same layout as the monitor 1 set, for monitor 2: -17, -18, -19, -20.
     */
    public static LinkedHashSet<Integer> getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor2() {
        LinkedHashSet<Integer> paramNums_ForPzem_3 = new LinkedHashSet<>();
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_POWER2_VISIBILITY);
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_VOLTAGE2_VISIBILITY);
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_AMPERAGE2_VISIBILITY);
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_TOTAL2_VISIBILITY);
        return paramNums_ForPzem_3;
    }

    /**
     * Same layout for monitor 3: -21, -22, -23, -24.
     */
    public static LinkedHashSet<Integer> getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor3() {
        LinkedHashSet<Integer> paramNums_ForPzem_3 = new LinkedHashSet<>();
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_POWER3_VISIBILITY);
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_VOLTAGE3_VISIBILITY);
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_AMPERAGE3_VISIBILITY);
        paramNums_ForPzem_3.add(PARAM_NUMB_ENERGY_MONITOR_TOTAL3_VISIBILITY);
        return paramNums_ForPzem_3;
    }

    //endregion


    // region Change of the content of the controller

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
        // Reports that the controller's channel groups never needed a change. isChannelsGroupsData
        // also reports no group data for this controller.
        return false;
    }

    //endregion


    //region Visibility of channels and params

    @Override
    public boolean isChannelVisible(final ArrayList<ControllersParameter> params, final int channelNumber) {
        // The channel is visible when it has no visibility parameter, or when that parameter's
        // value is exactly 1. For example, values 0 and 2 both hide the channel, and a missing
        // parameter shows it.
        ControllersParameter paramOfVisibility = getParamOfVisibility(params, channelNumber);
        return paramOfVisibility == null
                || paramOfVisibility.getValue() == 1;
    }

    /**
     * Picks the visibility parameter for a channel number. Outputs, sensors and temperature have
     * one parameter each. Monitor channels are passed to their monitor's helper. Any other number,
     * such as 21, 23 or 24, gets null, which isChannelVisible then treats as visible.
     */
    private ControllersParameter getParamOfVisibility(
            ArrayList<ControllersParameter> parameters, int chNumber) {
        ControllersParameter paramOfVisibility;
        switch (chNumber) {
            case CH_NUMB_OUT1:
                paramOfVisibility = ControllersParametersHelper
                        .getParamByNumber(PARAM_NUMB_OUT1_VISIBILITY, parameters);
                break;
            case CH_NUMB_OUT2:
                paramOfVisibility = ControllersParametersHelper
                        .getParamByNumber(PARAM_NUMB_OUT2_VISIBILITY, parameters);
                break;
            case CH_NUMB_OUT3:
                paramOfVisibility = ControllersParametersHelper
                        .getParamByNumber(PARAM_NUMB_OUT3_VISIBILITY, parameters);
                break;
            case CH_NUMB_SENSOR1:
                paramOfVisibility = ControllersParametersHelper
                        .getParamByNumber(PARAM_NUMB_SENSOR1_VISIBILITY, parameters);
                break;
            case CH_NUMB_SENSOR2:
                paramOfVisibility = ControllersParametersHelper
                        .getParamByNumber(PARAM_NUMB_SENSOR2_VISIBILITY, parameters);
                break;
            case CH_NUMB_SENSOR3:
                paramOfVisibility = ControllersParametersHelper
                        .getParamByNumber(PARAM_NUMB_SENSOR3_VISIBILITY, parameters);
                break;
            case CH_NUMB_TEMP:
                paramOfVisibility = ControllersParametersHelper
                        .getParamByNumber(PARAM_NUMB_TEMP_VISIBILITY, parameters);
                break;
            // All five channels of monitor 1 go to the helper at index 0. The helper itself
            // decides which of its four visibility parameters covers a given channel, for example
            // whether both words of the total share one parameter.
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE1:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE1:
            case CH_NUMB_ENERGY_MONITOR_POWER1:
                paramOfVisibility = mEnergyMonitorHelpers.get(0).getParamOfVisibility(
                        parameters, chNumber);
                break;
            // Channels 11 to 15 go to the helper at index 1, which initEnergyMonitorHelpers filled
            // with monitor 2.
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE2:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE2:
            case CH_NUMB_ENERGY_MONITOR_POWER2:
                paramOfVisibility = mEnergyMonitorHelpers.get(1).getParamOfVisibility(
                        parameters, chNumber);
                break;
            // Channels 16 to 20 go to the helper at index 2, which initEnergyMonitorHelpers filled
            // with monitor 3.
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE3:
            case CH_NUMB_ENERGY_MONITOR_POWER3:
                paramOfVisibility = mEnergyMonitorHelpers.get(2).getParamOfVisibility(
                        parameters, chNumber);
                break;
            default:
                paramOfVisibility = null;
                break;
        }
        return paramOfVisibility;
    }

    //endregion


    // region Statistics and help

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Every channel gets an empty HelpInfo, whatever the channel number, channel list or
     * parameters.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber,
                                         Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // Both title and text come from string resources through AppCore's context, so
        // getHelpInfoOfRtc needs AppCore to already hold a context.
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio5);
        return new HelpInfo(title, text);
    }

    // endregion


    //region Controller and channel state (or value) (option: controller state for scenarios)

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        // The controller-level state queries that follow report no modes with several states, an
        // empty set of states and empty keys in both directions. As a result, only per-channel
        // states and commands carry content for this controller.
        return false;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
            int controllerMode, int channelNumber, byte channelMode,
            Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The channel mode is ignored; this delegates to getStatesKeysOfChannelByControllerMode
        // with the same arguments.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(
            int controllerMode, int channelNumber,
            Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Outputs offer on and off states. Each sensor channel offers a value state only when
        // ModeSensorHelper, reading controllerMode, finds a sensor, and for sensors 2 and 3 only
        // when the sensor type also has that channel. Temperature and channel 23 always offer a
        // value state. Channel 24, the per-monitor channels and unknown numbers get an empty set.
        LinkedHashSet<String> stateKeys = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
                stateKeys.add(ChannelState.OutOn.getKey());
                stateKeys.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_SENSOR1:
                // controllerMode is passed here as the value of the mode parameter that
                // ModeSensorHelper decodes to decide whether a sensor is present.
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    stateKeys.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_SENSOR2:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    stateKeys.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_SENSOR3:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    stateKeys.add(ChannelState.InValue.getKey());
                }
                break;
            // Only channel 23, the small word, offers a state for the joined total. Channel 24
            // falls to default, so the pair appears to scenario code as one value channel.
            case CH_NUMB_TEMP:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                stateKeys.add(ChannelState.InValue.getKey());
                break;
            default:
                break;
        }
        return stateKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode,
            Channel channel, Collection<ControllersParameter> params) {
        // Returns on, off and inverse for any channel passed, without looking at its number, its
        // type or the controller mode.
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.DiscreteInverse.toString());
        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
            int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(
            int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(
            int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }


    @Override
    public byte getModeCode(int controllerMode) {
        // The mode byte comes from ControllersParametersHelper.getModeByte; nothing in this class
        // changes it.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(
            int controllerMode, Collection<ControllersParameter> params) {
        // Offers the three outputs, the sensor channels that the parameters allow, and
        // temperature, in that order. Neither the monitor channels nor the total channels are
        // offered. Sensor presence is read from params here, while most other methods read it from
        // controllerMode.
        LinkedHashSet<Integer> chNumbers = new LinkedHashSet<>();
        chNumbers.add(CH_NUMB_OUT1);
        chNumbers.add(CH_NUMB_OUT2);
        chNumbers.add(CH_NUMB_OUT3);
        // Sensor 1 depends only on a sensor being present. Sensors 2 and 3 also need the sensor
        // type to report that channel, and they are checked only inside the presence branch.
        if (ModeSensorHelper.isSensorPresent(params)) {
            chNumbers.add(CH_NUMB_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorType(params))
                chNumbers.add(CH_NUMB_SENSOR2);
            if (ModeSensorHelper.isThirdChannelBySensorType(params))
                chNumbers.add(CH_NUMB_SENSOR3);
        }
        chNumbers.add(CH_NUMB_TEMP);
        return chNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                              Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The output channel numbers are fixed at 0, 1 and 2, whatever the mode, channel list or
        // parameters.
        LinkedHashSet<Integer> outChannelNumbers = new LinkedHashSet<>();
        outChannelNumbers.add(CH_NUMB_OUT1);
        outChannelNumbers.add(CH_NUMB_OUT2);
        outChannelNumbers.add(CH_NUMB_OUT3);
        return outChannelNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(
            int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(
            Collection<Channel> channels) {
        // The control channels are always the three outputs; the channel collection passed in is
        // not read.
        LinkedHashSet<Integer> chNumbers = new LinkedHashSet<>();
        chNumbers.add(CH_NUMB_OUT1);
        chNumbers.add(CH_NUMB_OUT2);
        chNumbers.add(CH_NUMB_OUT3);
        return chNumbers;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only the InValue command key lets the user type a value for a channel; every other key
        // gives false.
        boolean canUserSetValue;
        if (commandKey.equals(ChannelCommandType.InValue.toString()))
            canUserSetValue = true;
        else
            canUserSetValue = false;
        return canUserSetValue;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey,
                                                               int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey,
                                         int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber,
                                             String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param,
                                                                       int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param,
                                                            int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Outputs get the static and impulse modes, and input channels get an empty set from
        // getInChannelsModes. Every other number, including the per-monitor channels 6 to 20, also
        // gets an empty set.
        if (isOutChannel(channelNumber)) return getOutChannelsModes();
        if (isInChannel(channelNumber)) return getInChannelsModes();
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // This list holds the full set of channel command keys this controller uses. It includes
        // OutStop, which the per-channel lists below do not offer.
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(ChannelCommandType.OutOn.toString());
        keys.add(ChannelCommandType.OutOff.toString());
        keys.add(ChannelCommandType.OutStop.toString());
        keys.add(ChannelCommandType.InValue.toString());
        keys.add(ChannelCommandType.DiscreteInverse.toString());
        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
                                                                       int controllerMode, byte channelMode) {
        // The choice is made from the channel's type, not from its number. An input type offers
        // only InValue, and every other type offers on, off and inverse. A null channel gets an
        // empty set. The channel mode and the controller mode are not read.
        if (selectedChannel == null) return new LinkedHashSet<>();
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            commands.add(ChannelCommandType.InValue.toString());
        } else {
            commands.add(ChannelCommandType.OutOn.toString());
            commands.add(ChannelCommandType.OutOff.toString());
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // Same choice as getCommandsKeysOfChannelByChannelMode, made without a channel mode.
        if (channel == null) return new LinkedHashSet<>();
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commands.add(ChannelCommandType.InValue.toString());
        } else {
            commands.add(ChannelCommandType.OutOn.toString());
            commands.add(ChannelCommandType.OutOff.toString());
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commands;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode,
                                                                 Map<Integer, Integer> channelsValues) {
        // Copies the values for sending in the input map's iteration order, but replaces the
        // single joined total in channel 23 with its two word channels. For example, an input of
        // channel 0 set to 1 plus channel 23 set to a total T becomes channel 0 set to 1, channel
        // 23 set to the small word of T, and channel 24 set to the big word of T.
        Map<Integer, Integer> channelsValuesForSending = new LinkedHashMap<>();
        int totalValue;
        Map<Integer, Integer> twoChannelsValues;
        for (Integer chNumber : channelsValues.keySet()) {
            if (chNumber == null) continue;
            switch (chNumber) {
                // Only the combined channel 23 is split here. The per-monitor total channels 9, 14
                // and 19 are copied unchanged through the default branch.
                case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                    totalValue = channelsValues
                            .get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD);
                    // If the input also holds channel 24, the value kept for 24 is whichever write
                    // happens last: the one from this split or the one from the default branch.
                    twoChannelsValues = convertTotalPowerValueAsValuesOfTwoChannels(
                            totalValue, CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD,
                            CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);
                    channelsValuesForSending.putAll(twoChannelsValues);
                    break;
                default:
                    channelsValuesForSending.put(chNumber,
                            channelsValues.get(chNumber));
                    break;
            }
        }
        return channelsValuesForSending;
    }

    /**
     * Uses ChannelsHelper to take the small and big words of the total and stores them under the
     * two channel numbers given. Callers read them back with convertValuesOfTwoChannelsToOneValue.
     */
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int totalValue,
                                                                                     int smallWordChannel, int bigWordChannel) {
        int totalValueSmallWord = ChannelsHelper.getSmallWordOfValue(totalValue);
        int totalValueBigWord = ChannelsHelper.getBigWordOfValue(totalValue);
        Map<Integer, Integer> twoChannelsValues = new HashMap<>();
        twoChannelsValues.put(smallWordChannel, totalValueSmallWord);
        twoChannelsValues.put(bigWordChannel, totalValueBigWord);
        return twoChannelsValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode,
                                                                         Map<Integer, Integer> channelsValues) {
        // Received values are copied unchanged into a new LinkedHashMap, in the input's iteration
        // order.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode,
                                                                     Map<Integer, Integer> channelsValues) {
        // Splits the UI's single channel 23 total into channels 23 and 24, in the same way
        // convertChannelsValuesForSending does. All other channels are copied unchanged.
        LinkedHashMap<Integer, Integer> channelsValuesForModel = new LinkedHashMap<>();
        Map<Integer, Integer> valuesOfTwoChannels;
        for (Integer chNumber : channelsValues.keySet()) {
            if (chNumber == null) continue;
            // chNumber is an Integer, but the comparison with the int constant unboxes it, so
            // values are compared rather than object identity.
            if (chNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD) {
                valuesOfTwoChannels = convertTotalPowerValueAsValuesOfTwoChannels(
                        channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD),
                        CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);
                channelsValuesForModel.putAll(valuesOfTwoChannels);
            } else {
                channelsValuesForModel.put(chNumber,
                        channelsValues.get(chNumber));
            }
        }
        return channelsValuesForModel;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode,
                                                                   Map<Integer, Integer> paramsValues) {
        // Parameter values pass from the UI to the model unchanged; only channel values need the
        // word split.
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
                                                                               Map<Integer, Integer> channelsValues) {
        // The reverse of the UI-to-model conversion. It joins channels 23 and 24 into one value
        // stored under channel 23 and drops 24. For example, an input of channel 0 set to 1,
        // channel 23 set to s and channel 24 set to b gives channel 0 set to 1 and channel 23 set
        // to the joined value of s and b.
        LinkedHashMap<Integer, Integer> channelsValuesForUi = new LinkedHashMap<>();
        int totalValue;
        for (Integer chNumber : channelsValues.keySet()) {
            if (chNumber == null) continue;
            switch (chNumber) {
                case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                    // Both halves must be present. If either is missing, neither channel 23 nor
                    // channel 24 reaches the UI map.
                    if (channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD) == null
                            || channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD) == null)
                        break;
                    // The joined value is written when key 24 is visited, so its position in the
                    // output follows channel 24's place in the input. The same false flag is
                    // passed at every join in this class.
                    totalValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                                    channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD),
                                    channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD),
                                    false);
                    channelsValuesForUi.put(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD,
                            totalValue);
                    break;
                // Channel 23 is skipped here, because its UI value is written when key 24 is
                // visited. Copying the small word here would put a half value in the map whenever
                // 24 is missing.
                case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                    break;
                default:
                    channelsValuesForUi.put(chNumber,
                            channelsValues.get(chNumber));
                    break;
            }
        }
        return channelsValuesForUi;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode,
                                                                             Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels) {
        // Outputs map value 0 to OutOff and any other value, including negative ones, to OutOn. An
        // output that is missing from the channel list also gives OutOff. Sensor channels give
        // InValue when controllerMode shows a sensor. Other inputs, such as temperature 22, map 0
        // to InInactive, positive values to InActive and negative values to an empty key. Unknown
        // channels also give an empty key.
        String commandKey;
        if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null)
                return ChannelCommandType.OutOff.toString();
            commandKey = channelValue == 0
                    ? ChannelCommandType.OutOff.toString()
                    : ChannelCommandType.OutOn.toString();
        } else if (isInChannel(channelNumber)) {
            // Sensor channels whose mode shows no sensor fall through to the value tests. For
            // example, sensor 1 with value 5 and no sensor in the mode gives InActive.
            if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                    && isChannelOfSensor(channelNumber)) {
                commandKey = ChannelCommandType.InValue.toString();
            } else if (channelValue == 0) {
                commandKey = ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                commandKey = ChannelCommandType.InActive.toString();
            } else {
                commandKey = "";
            }
        } else {
            commandKey = "";
        }
        return commandKey;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Gives the one command that toggles the channel. Input channels have none and get an
        // empty key. An output that is not impulse and currently non-zero gets OutOff. Impulse
        // outputs, and outputs at zero, get OutOn.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) return "";
        if (!ChannelsHelper.isImpulseByType(channel.getChannelType())
                && ChannelsHelper.getChannelValueAsInteger(channel) != 0)
            return ChannelCommandType.OutOff.toString();
        return ChannelCommandType.OutOn.toString();
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey, int chValue) {
        // OutSetValue passes chValue through, so 37 stays 37. OutOn gives 1, and both OutOff and
        // OutStop give 0. Any other key, such as InValue, gives Integer.MIN_VALUE. The channel
        // number and the controller mode are not read.
        int channelValue;
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            channelValue = chValue;
        else if (commandKey.equals(ChannelCommandType.OutOn.toString()))
            channelValue = 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
            channelValue = 0;
        else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
            channelValue = 0;
        else
            channelValue = Integer.MIN_VALUE;
        return channelValue;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey, int commandValue) {
        // Uses the same key-to-value table as getChannelValueByCommandKeyAndChannelValue, with
        // OutSetValue taking its number from commandValue.
        int channelValue;
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            channelValue = commandValue;
        else if (commandKey.equals(ChannelCommandType.OutOn.toString()))
            channelValue = 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString()))
            channelValue = 0;
        else if (commandKey.equals(ChannelCommandType.OutStop.toString()))
            channelValue = 0;
        else
            channelValue = Integer.MIN_VALUE;
        return channelValue;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // A request for either word of a total returns the value joined from both words of that
        // same pair. For example, asking for channel 14 or 15 joins 14 and 15 from the response. A
        // word missing from the response is read as 0.
        int value;
        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0),
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0),
                        false);
                break;
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1:
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1, 0),
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1, 0),
                        false);
                break;
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2:
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2, 0),
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2, 0),
                        false);
                break;
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3:
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3, 0),
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3, 0),
                        false);
                break;
            default:
                // Channels that are not split into words return their own response value, or
                // ChannelsHelper.VALUE_UNDEFINED when the response does not hold them.
                value = responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
                break;
        }
        return value;
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    // endregion


    //region Statistics

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Lists nine channels whatever the firmware version: the outputs, temperature, the three
        // sensors, and both words of the combined total. The by-mode variant drops the sensors
        // that the mode does not use.
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(Pzem3_1mHelper.CH_NUMB_TEMP);
        channelsNumbers.add(Pzem3_1mHelper.CH_NUMB_SENSOR1);
        channelsNumbers.add(Pzem3_1mHelper.CH_NUMB_SENSOR2);
        channelsNumbers.add(Pzem3_1mHelper.CH_NUMB_SENSOR3);
        channelsNumbers.add(Pzem3_1mHelper.CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD);
        channelsNumbers.add(Pzem3_1mHelper.CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);
        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Only parameter 0 is tracked in statistics, and the firmware version is not read.
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        // Starts with the outputs and temperature. It adds sensor channels only when
        // controllerMode shows a sensor whose type is not the absent value 15, and it always ends
        // with both total words, 23 then 24.
        LinkedHashSet<Integer> chNumbs = new LinkedHashSet<>();
        chNumbs.add(CH_NUMB_OUT1);
        chNumbs.add(CH_NUMB_OUT2);
        chNumbs.add(CH_NUMB_OUT3);
        chNumbs.add(Pzem3_1mHelper.CH_NUMB_TEMP);
        if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
            // This second test is stricter than presence alone: it leaves out all three sensor
            // channels when the decoded sensor type equals SENSOR_ABSENT_VALUE.
            if (ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode)
                    != SENSOR_ABSENT_VALUE) {
                chNumbs.add(Pzem3_1mHelper.CH_NUMB_SENSOR1);
                if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
                    chNumbs.add(Pzem3_1mHelper.CH_NUMB_SENSOR2);
                if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
                    chNumbs.add(Pzem3_1mHelper.CH_NUMB_SENSOR3);
            }
        }
        chNumbs.add(Pzem3_1mHelper.CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD);
        chNumbs.add(Pzem3_1mHelper.CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);
        return chNumbs;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramNums = new LinkedHashSet<>();
        paramNums.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramNums;
    }

    /**
     * Returns the unit label for statistics rows. Temperature uses ModeSensorHelper's temperature
     * unit. Sensors get a unit chosen by sensor index and mode. All four small-word total channels
     * get the kWh string resource. Every other channel, including the big words and the outputs,
     * gets an empty string.
     */
    private String getMeaByChannelNumber(final int chNumber, final byte controllerMode) {
        String mea;
        switch (chNumber) {
            case CH_NUMB_TEMP:
                mea = ModeSensorHelper.MEA_TEMPERATURE;
                break;
            case Pzem3_1mHelper.CH_NUMB_SENSOR1:
            case Pzem3_1mHelper.CH_NUMB_SENSOR2:
            case Pzem3_1mHelper.CH_NUMB_SENSOR3:
                // The sensor channel number is turned into its index 1 to 3 before the lookup,
                // because ModeSensorHelper keys units by index, not by channel number.
                mea = ModeSensorHelper.getMeaByChannelIndex(
                        getChannelIndexOfSensorByChannelNumber(chNumber), controllerMode);
                break;
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3:
                mea = AppCore.getContext().getString(R.string.mea_volume_kWh);
                break;
            default:
                mea = "";
                break;
        }
        return mea;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(
            final StatisticsParsedData data) {
        // Parsed statistics are returned as received, without any conversion.
        return data;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode,
            Collection<Channel> channels, Map<Integer, Integer> channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        // Builds one row for each output channel value. Non-output numbers, null values and
        // channels missing from the list are skipped. The row's text is the alias of the command
        // whose key matches the value, for example OutOn for 1 and OutOff for 0, taken from the
        // commands stored under the channel's universal key. The unit is left empty.
        ArrayList<StatisticsEntityDataUi> statisticsEntitiesData = new ArrayList<>();
        for (Integer chNumber : channelsValues.keySet()) {
            if (chNumber == null) continue;
            if (!isOutChannel(chNumber)) continue;
            Integer chValue = channelsValues.get(chNumber);
            if (chValue == null) continue;
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumber);
            if (channel == null) continue;
            String channelKey = UniversalKeyHelper_ControllerIdentifier
                    .createKeyForChannel(controller, channel, mode);

            // When the value encodes a countdown timer, the converted timer is appended in
            // parentheses after the alias. Otherwise nothing is appended.
            String timerModeStr = ChannelsHelper.isChannelValueCountdownTimer(chValue)
                    ? " (" + ChannelsHelper
                    .convertChannelValueCountdownTimerFromModelToUi(chValue) + ")"
                    : "";
            // The byte mode is passed to getCommandKeyByChannelValue as the controller mode. If no
            // command with that key is stored for the channel, the alias is an empty string and
            // only the timer suffix, if any, remains.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    commands.get(channelKey),
                    getCommandKeyByChannelValue(mode, chNumber, chValue, channels));
            String alias = command == null ? "" : command.getAlias();
            alias += timerModeStr;
            String name = channel.getName();
            String mea = "";
            StatisticsEntityDataUi statisticsEntityData = new StatisticsEntityDataUi(name, alias,
                    mea, chNumber);
            statisticsEntitiesData.add(statisticsEntityData);
        }
        return statisticsEntitiesData;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi>
    getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode,
            Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        // Builds one row for each input channel in the sparse array, in key order. Outputs and
        // per-monitor channels are skipped by isInChannel. The row text comes from
        // convertChannelValueFromModelToUi and the unit from getMeaByChannelNumber.
        ArrayList<StatisticsEntityDataUi> statisticsEntitiesData = new ArrayList<>();
        for (int i = 0; i < channelsValues.size(); i++) {
            int chNumber = channelsValues.keyAt(i);
            if (!isInChannel(chNumber)) continue;
            // Channel 24 gets no row of its own; its big word is folded into the channel 23 row
            // below.
            if (chNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD) {
                continue;
            }
            int rawChValue;
            switch (chNumber) {
                case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                    Integer totalValueSmallWord = channelsValues
                            .get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD);
                    Integer totalValueBigWord = channelsValues
                            .get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);
                    // SparseIntArray.get returns 0 for a missing key, so a missing big word joins
                    // as 0 rather than dropping the row.
                    rawChValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                            totalValueSmallWord, totalValueBigWord, false);
                    break;
                default:
                    rawChValue = channelsValues.get(chNumber);
                    break;
            }
            String alias = convertChannelValueFromModelToUi(
                    mode, chNumber, rawChValue);
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumber);
            // A channel without a matching Channel object is labelled with the generic channel
            // string resource followed by a space and its number. For example, 22 would read as
            // that text plus " 22".
            String name = channel == null
                    ? AppCore.getContext().getString(R.string.controllers_channel)
                    + " " + chNumber : channel.getName();
            String mea = getMeaByChannelNumber(chNumber, mode);
            StatisticsEntityDataUi statisticsEntityData = new StatisticsEntityDataUi(name, alias,
                    mea, chNumber);
            statisticsEntitiesData.add(statisticsEntityData);
        }
        return statisticsEntitiesData;
    }

    //endregion


    // region Channels value by index and type

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        // Both overloads ignore the channel collection and decide by channel number alone.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode,
                                int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Only channels 0, 1 and 2 are outputs.
     */
    public static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2
                || channelNumber == CH_NUMB_OUT3;
    }

    /**
     * Channels 3, 4, 5, 22, 23 and 24 count as inputs. The per-monitor channels 6 to 20 and the
     * virtual channel 21 are neither inputs nor outputs for this test.
     */
    public static boolean isInChannel(int channelNumber) {
        boolean forPzem_3_1_M = channelNumber == CH_NUMB_SENSOR1 || channelNumber == CH_NUMB_SENSOR2
                || channelNumber == CH_NUMB_SENSOR3 || channelNumber == CH_NUMB_TEMP
                || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD
                || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD;
        return forPzem_3_1_M;
    }

    private static boolean isChannelOfSensor(int chNumber) {
        return chNumber == CH_NUMB_SENSOR1 || chNumber == CH_NUMB_SENSOR2 || chNumber == CH_NUMB_SENSOR3;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Outputs, sensors and temperature are marked signed; every monitor channel and both total
        // words are marked unsigned. Channel 21 is not in the map.
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();
        signedByChannelsNumbers.put(CH_NUMB_OUT1, true);
        signedByChannelsNumbers.put(CH_NUMB_OUT2, true);
        signedByChannelsNumbers.put(CH_NUMB_OUT3, true);
        signedByChannelsNumbers.put(CH_NUMB_SENSOR1, true);
        signedByChannelsNumbers.put(CH_NUMB_SENSOR2, true);
        signedByChannelsNumbers.put(CH_NUMB_SENSOR3, true);
        signedByChannelsNumbers.put(CH_NUMB_TEMP, true);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_POWER1, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE1, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE1, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_POWER2, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE2, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE2, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_POWER3, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE3, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE3, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, false);
        signedByChannelsNumbers.put(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, false);
        return signedByChannelsNumbers;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        String valueAsString;
        // Outputs use the discrete two-value text. Sensors show RelayTempHumHelper's absent text
        // when the value equals -10000, and otherwise a value converted by sensor index and mode.
        // Temperature has its own converter. The channel 23 total is formatted with the analog
        // helper using 1000.0F and 3 as its arguments. Every other channel gets an empty string.
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
                valueAsString = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                break;
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                valueAsString = channelValue == VALUE_SENSOR_ABSENT
                        ? RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR
                        : ModeSensorHelper.convertValueForUi(controllerMode, sensorIndex, channelValue);
                break;
            case CH_NUMB_TEMP:
                valueAsString = ModeSensorHelper.convertTemperatureForUi(channelValue);
                break;
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                valueAsString = ChannelsHelper
                        .convertChannelValueToStringForAnalogChannel(channelValue, 1000.0F, 3);
                break;
            default:
                valueAsString = "";
                break;
        }
        return valueAsString;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Reverse of convertChannelValueFromModelToUi for the same channel groups. The total goes
        // through the analog parser with 3.0F, and any other channel number gives -1.
        int chValue;
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
                chValue = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
                break;
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                chValue = ModeSensorHelper.convertValueForModel(controllerMode, sensorIndex,
                        channelValue);
                break;
            case CH_NUMB_TEMP:
                chValue = ModeSensorHelper.convertTemperatureForModel(channelValue);
                break;
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                chValue = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 3.0F);
                break;
            default:
                chValue = -1;
                break;
        }
        return chValue;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only the three outputs are marked as having a daily average.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber) {
        // Every channel number except the three outputs counts as smooth-changing, including the
        // monitor channels and numbers this controller does not use.
        return channelNumber != CH_NUMB_OUT1 && channelNumber != CH_NUMB_OUT2
                && channelNumber != CH_NUMB_OUT3;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Both overloads accept any value for any channel, so nothing is rejected at this level.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Sensor channels 3, 4 and 5 map to indexes 1, 2 and 3. For example, channel 4 gives 2.
        // Any other number gives Byte.MIN_VALUE.
        switch (channelNumber) {
            case CH_NUMB_SENSOR1:
                return 1;
            case CH_NUMB_SENSOR2:
                return 2;
            case CH_NUMB_SENSOR3:
                return 3;
            default:
                return Byte.MIN_VALUE;
        }
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // Holds the same channel-to-index pairs as getChannelIndexOfSensorByChannelNumber, as a
        // map kept in channel order.
        LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers = new LinkedHashMap<>();
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_SENSOR1, 1);
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_SENSOR2, 2);
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_SENSOR3, 3);
        return sensorsIndexesByChannelsNumbers;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // A copy is returned, so changes made by a caller do not reach SENSOR_TYPES.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    //endregion


    //region Channel types

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // Only the outputs are two-value discrete channels.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel is treated as independent, whatever its number or the mode.
        return true;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {
        // Collects keys only for output channels whose type is impulse. The trigger variant below
        // takes the other output channels, so each output in the list appears in exactly one of
        // the two results.
        return getIdsOfIndependenceOutImpulseChannels_Usual(channels, controller);
    }

    private LinkedHashSet<String> getIdsOfIndependenceOutImpulseChannels_Usual(
            Collection<Channel> allControllerChannels, Controller controller) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        // Each channel's number is unboxed, and its universal key is built without a mode
        // argument. The statistics code above builds its keys with a mode.
        for (Channel channel : allControllerChannels) {
            if (isOutChannel(channel.getNumber().intValue())
                    && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                ids.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return ids;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Controller controller) {
        return getIdsOfIndependenceOutTriggerChannels_Usual(channels, controller);
    }

    private LinkedHashSet<String> getIdsOfIndependenceOutTriggerChannels_Usual(
            Collection<Channel> allControllerChannels, Controller controller) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (Channel channel : allControllerChannels) {
            if (isOutChannel(channel.getNumber().intValue())
                    && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                ids.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return ids;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> chs, int mode,
                                                boolean isImpulse) {
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Reads the output type parameters 1, 5 and 7. Each output channel whose type parameter
        // reports impulse is set to impulse. A missing parameter, or any other type value, sets
        // that channel to non-impulse. Output channels missing from the controller are left alone.
        ControllersParameter firstOutRelayType_param = ControllersParametersHelper
                .getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        // The null check comes first, so an output with no type parameter counts as non-impulse
        // instead of failing.
        boolean isFirstOutImpulse =
                firstOutRelayType_param != null &&
                        ChannelsHelper.isImpulseByType(firstOutRelayType_param.getValue());
        ControllersParameter secondOutRelayType_param = ControllersParametersHelper
                .getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        boolean isSecondOutImpulse =
                secondOutRelayType_param != null &&
                        ChannelsHelper.isImpulseByType(secondOutRelayType_param.getValue());
        ControllersParameter thirdOutRelayType_param = ControllersParametersHelper
                .getParamByNumber(PARAM_NUMB_OUT3_TYPE, controller.getParameters());
        boolean isThirdOutImpulse =
                thirdOutRelayType_param != null &&
                        ChannelsHelper.isImpulseByType(thirdOutRelayType_param.getValue());
        Channel firstOutChannel = ControllersHelper
                .getChannelByNumb(controller, CH_NUMB_OUT1);
        if (firstOutChannel != null)
            ChannelsHelper.setChannelImpulse(firstOutChannel, isFirstOutImpulse);
        Channel secondOutChannel = ControllersHelper
                .getChannelByNumb(controller, CH_NUMB_OUT2);
        if (secondOutChannel != null)
            ChannelsHelper.setChannelImpulse(secondOutChannel, isSecondOutImpulse);
        Channel thirdOutChannel = ControllersHelper
                .getChannelByNumb(controller, CH_NUMB_OUT3);
        if (thirdOutChannel != null)
            ChannelsHelper.setChannelImpulse(thirdOutChannel, isThirdOutImpulse);
    }


    private byte getModeOfInChannel(NetworkDevice controller, Channel channel) {
        // Input channels have no modes here, and getInChannelsModes matches that by returning an
        // empty set.
        return -1;
    }

    private byte getModeOfOutChannel(Channel channel) {
        // Output mode follows the channel's impulse flag: 1 when impulse, otherwise 0.
        return channel.getIsImpulse()
                ? MODE_CH_OUT_IMPULSE
                : MODE_CH_OUT_STATIC;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        // Static comes before impulse, and getAllChannelModes returns this order for every output.
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Any channel that isInChannel does not list takes the output branch. That includes the
        // per-monitor channels, whose mode then comes from their impulse flag.
        return isInChannel(channel.getNumber().intValue()) ? getModeOfInChannel(controller, channel)
                : getModeOfOutChannel(channel);
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    //region Channel commands

    @Override
    public String getCommandsTitleOfControllerParam(
            int controllerMode, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels,
                                               Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(
            LinkedHashMap<Integer, Integer> channelsValues,
            Collection<ControllersParameter> params) {
        // Only outputs choose a tag parameter: the off tag for value 0 and the on tag for any
        // other value. Other channels keep Integer.MIN_VALUE and are looked up with it all the
        // same. The title of each parameter found is added in channel order.
        ArrayList<String> speechTags = new ArrayList<>();
        try {
            for (Integer chNumber : channelsValues.keySet()) {
                int speechTag = Integer.MIN_VALUE;
                switch (chNumber) {
                    case CH_NUMB_OUT1:
                        speechTag = channelsValues.get(chNumber) == 0
                                ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_OUT2:
                        speechTag = channelsValues.get(chNumber) == 0
                                ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
                        break;
                    case CH_NUMB_OUT3:
                        speechTag = channelsValues.get(chNumber) == 0
                                ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF : PARAM_NUMB_OUT3_SPEECH_TAG_ON;
                        break;
                    default:
                        break;
                }
                ControllersParameter param = ControllersParametersHelper
                        .getParamByNumber(speechTag, params);
                if (param != null) speechTags.add(param.getTitle());
            }
        } catch (Exception e) {
            // Any exception in the loop throws away the tags already gathered, and the method
            // returns an empty list.
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "getSpeechTagsForNewChannelsValues() Exception = " + e);
            speechTags = new ArrayList<>();
        }
        return speechTags;
    }

    @Override
    public Map<String, String> getCommandTitles(String channelKey, String controllerKey,
                                                ArrayList<String> alternativeCommands, int channelMode) {
        // Stop and inverse commands take their fixed enum names. Every other command takes a
        // caller-supplied title chosen by index. With the titles ["On", "Off"], OutOn gets "On"
        // and OutOff gets "Off", while InActive and InInactive both get "On". With one title, off
        // and inactive are skipped and the rest get it. With none, the lookup fails and the title
        // is empty.
        Map<String, String> titles = new HashMap<>();
        for (ChannelCommand_v2 command :
                ChannelCommandsManager.getInstance().getCommandsOfChannel(channelKey, controllerKey)) {
            if (command.getType() == ChannelCommandType.OutStop) {
                titles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                titles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // With fewer than two alternative titles there is no separate title for the off
                // side, so OutOff and InInactive get no entry at all.
                if (alternativeCommands.size() < 2 && (command.getType() == ChannelCommandType.OutOff
                        || command.getType() == ChannelCommandType.InInactive)) {
                    continue;
                }
                // A single alternative always goes to index 0. Otherwise only OutOff moves to
                // index 1.
                int commandNumberInCommandsList = alternativeCommands.size() == 1
                        ? 0 : getCommandNumberInCommandsList(command.getType());
                String title = "";
                try {
                    // An index past the end of the alternatives is caught and logged, and the
                    // command still gets an entry with an empty title.
                    title = alternativeCommands.get(commandNumberInCommandsList);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(
                            TAG_LOG + "getCommandTitles() Exception = " + e);
                }
                titles.put(command.getKey(), title);
            }
        }
        return titles;
    }

    private int getCommandNumberInCommandsList(ChannelCommandType commandType) {
        // 1 for the command treated as the second of an on/off pair, and 0 for every other
        // command.
        return isSecondCommandInThePairOfCommands(commandType) ? 1 : 0;
    }

    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        // Only OutOff is treated as second; InInactive is not.
        return commandType == ChannelCommandType.OutOff;
    }

    //endregion

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    // endregion


    //region Params value by commandKey

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey,
                                                                     int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey,
                                                                   int controllerMode) {
        return Integer.MIN_VALUE;
    }

    //endregion


    //region Controller params values by commandKey

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        // Parameter values are converted to and from text with a factor of 1 for every parameter
        // number and mode.
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte paramMode, final int paramNumber) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, final int paramNumber, final int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(final int controllerMode, final int paramNumber, final int paramValue) {
        return "";
    }

    // endregion


    // region Controller others

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Channel 21 is the number reported as the complex virtual channel.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // Returns a new list each time, so callers cannot add or remove helpers. The
        // EnergyMonitorHelper objects inside are the same shared instances.
        return new ArrayList<>(mEnergyMonitorHelpers);
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A new empty list on every call; this controller declares no ports, and the PortHelper
        // built in the constructor wraps one such list.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    //endregion

    //endregion


    //region Constants

    // Channels or params in groups
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD1 = 9;
    /**
     * The starting-total parameters come in small/big pairs: 9 and 10 for monitor 1, 11 and 12 for
     * monitor 2, 13 and 14 for monitor 3.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD1 = 10;

    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD2 = 11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD2 = 12;

    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD3 = 13;
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD3 = 14;


    // outs, sensors and energy monitoring channels
    public static final int CH_NUMB_OUT1 = 0;
    /**
     * Outputs use channels 0 to 2 and sensors use 3 to 5; temperature sits apart at 22, after the
     * monitor block.
     */
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;
    public static final int CH_NUMB_SENSOR1 = 3;
    public static final int CH_NUMB_SENSOR2 = 4;
    public static final int CH_NUMB_SENSOR3 = 5;
    public static final int CH_NUMB_TEMP = 22;

    /**
     * Channel 21 lies between the monitor block and temperature. None of the channel lists in this
     * class include it.
     */
    public static final int CH_NUMB_VIRTUAL = 21;

    /**
     * Each monitor takes five channels in the order power, voltage, amperage, small word, big
     * word. Monitor 1 uses 6 to 10, monitor 2 uses 11 to 15 and monitor 3 uses 16 to 20.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE1 = 8;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1 = 9;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1 = 10;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE1 = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_POWER1 = 6;

    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE2 = 13;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2 = 14;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2 = 15;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE2 = 12;
    public static final int CH_NUMB_ENERGY_MONITOR_POWER2 = 11;

    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE3 = 18;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3 = 19;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3 = 20;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE3 = 17;
    public static final int CH_NUMB_ENERGY_MONITOR_POWER3 = 16;

    // small and big words of the total value
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 23;
    /**
     * Channels 23 and 24 hold the combined total. It reaches the UI as one value under 23 and is
     * split back into both channels for the model and for sending.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 24;

    /**
     * getModeOfOutChannel returns these values from the impulse flag, and getOutChannelsModes
     * lists them in this order.
     */
    public static final byte MODE_CH_OUT_STATIC = 0x0; // discrete relay
    public static final byte MODE_CH_OUT_IMPULSE = 0x1; // impulse relay

    // Channels or the contents of the controller changes
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    // Params - visibility
    public static final int PARAM_NUMB_OUT1_VISIBILITY = -7;
    /**
     * Visibility parameters run from -7 to -25 and sit next to the name parameters (-1 to -6) and
     * the speech tags (-101 to -118), all negative. The positive numbers 0 to 15 are used by the
     * device parameters in this class.
     */
    public static final int PARAM_NUMB_OUT2_VISIBILITY = -8;
    public static final int PARAM_NUMB_OUT3_VISIBILITY = -9;
    public static final int PARAM_NUMB_SENSOR1_VISIBILITY = -10;
    public static final int PARAM_NUMB_SENSOR2_VISIBILITY = -11;
    public static final int PARAM_NUMB_SENSOR3_VISIBILITY = -12;
    public static final int PARAM_NUMB_ENERGY_MONITOR_POWER1_VISIBILITY = -13;
    public static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE1_VISIBILITY = -14;
    public static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE1_VISIBILITY = -15;
    public static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL1_VISIBILITY = -16;
    public static final int PARAM_NUMB_ENERGY_MONITOR_POWER2_VISIBILITY = -17;
    public static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE2_VISIBILITY = -18;
    public static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE2_VISIBILITY = -19;
    public static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL2_VISIBILITY = -20;
    public static final int PARAM_NUMB_ENERGY_MONITOR_POWER3_VISIBILITY = -21;
    public static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE3_VISIBILITY = -22;
    public static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE3_VISIBILITY = -23;
    public static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL3_VISIBILITY = -24;
    public static final int PARAM_NUMB_TEMP_VISIBILITY = -25;


    // channels or the contents of the controller changes
    private static final int PARAM_NUMB_STATISTICS = 15;


    // Controller params values by commandKey
    public static final int PARAM_NUMB_OUT1_INIT_VALUE = 2;
    /**
     * Parameters 1 to 8 belong to the outputs. updateChannelsTypeByParameters reads the type
     * parameters 1, 5 and 7 to set each output's impulse flag.
     */
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 3;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 4;
    public static final int PARAM_NUMB_OUT1_TYPE = 1;

    public static final int PARAM_NUMB_OUT2_INIT_VALUE = 6;
    public static final int PARAM_NUMB_OUT2_TYPE = 5;

    public static final int PARAM_NUMB_OUT3_INIT_VALUE = 8;
    public static final int PARAM_NUMB_OUT3_TYPE = 7;

    // Controller params values by commandKey (params for setting controller for recognition
    // by speech recognition).
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    /**
     * Each output has an on/off pair of speech-tag parameters, and
     * getSpeechTagsForNewChannelsValues picks one by the output's new value. Parameters -107 to
     * -118 hold each monitor's value tags and are handed to the monitor helpers.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_POWER1_SPEECH_TAG_VALUE = -107;
    public static final int PARAM_NUMB_VOLTAGE1_SPEECH_TAG_VALUE = -108;
    public static final int PARAM_NUMB_AMPERAGE1_SPEECH_TAG_VALUE = -109;
    public static final int PARAM_NUMB_TOTAL1_SPEECH_TAG_VALUE = -110;
    public static final int PARAM_NUMB_POWER2_SPEECH_TAG_VALUE = -111;
    public static final int PARAM_NUMB_VOLTAGE2_SPEECH_TAG_VALUE = -112;
    public static final int PARAM_NUMB_AMPERAGE2_SPEECH_TAG_VALUE = -113;
    public static final int PARAM_NUMB_TOTAL2_SPEECH_TAG_VALUE = -114;
    public static final int PARAM_NUMB_POWER3_SPEECH_TAG_VALUE = -115;
    public static final int PARAM_NUMB_VOLTAGE3_SPEECH_TAG_VALUE = -116;
    public static final int PARAM_NUMB_AMPERAGE3_SPEECH_TAG_VALUE = -117;
    public static final int PARAM_NUMB_TOTAL3_SPEECH_TAG_VALUE = -118;


    // Sensors
    public static final int PARAM_NUMB_SENSOR1_NAME = -4;
    /**
     * Name parameters: -4 to -6 belong to the sensors and -1 to -3 to the outputs.
     * updateChannelsNamesByParams does not read them; it reports no change.
     */
    public static final int PARAM_NUMB_SENSOR2_NAME = -5;
    public static final int PARAM_NUMB_SENSOR3_NAME = -6;

    public static final int PARAM_NUMB_OUT1_NAME = -1;
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_OUT3_NAME = -3;

    /**
     * The sensor type value that getChannelsNumbersOfStatisticsByControllerMode compares against
     * to leave out sensor channels. It is also the first entry in SENSOR_TYPES.
     */
    private static final byte SENSOR_ABSENT_VALUE = 15;
    // channel value of an absent sensor
    private static final int VALUE_SENSOR_ABSENT = -10000;
    /**
     * The version string that canUseDecimalTimeout compares the controller's firmware against.
     */
    private static final String FIRMWARE_VERSION_DECIMAL_TIMEOUT = "0.7.2.59";

    static {
        // The absent type goes in first, then the three sensor types with their type bytes, so any
        // list built from getSensorsTypes shows them in this order.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, SENSOR_ABSENT_VALUE);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 8);
    }

    //endregion
}
