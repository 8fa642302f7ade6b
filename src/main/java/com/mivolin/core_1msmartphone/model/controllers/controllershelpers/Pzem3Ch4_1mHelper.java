/*
 * Describes one controller type to the rest of the app: four relay outputs (channels 0–3), three
 * energy monitors of five input channels each (4–18), an overall energy total kept in two channels
 * (19 and 20), and a virtual channel 21. A single shared instance, made by getInstance, builds
 * three EnergyMonitorHelper objects, a PortHelper and a StatisticHelper, which callers reach
 * through getters. Callers pass in channel numbers, modes and parameter lists, and the class
 * answers which commands, states and modes apply, whether a channel is visible, and how values
 * move between model, UI, sending and statistics. The overall total is joined from its two word
 * channels for the UI and statistics, and split back into them for the model and for sending.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Overrides the per-controller questions of ControllerHelperBase. Many overrides return a fixed
 * answer whatever their arguments: an empty collection, an empty string, false, -1 or
 * Integer.MIN_VALUE.
 */
public class Pzem3Ch4_1mHelper extends ControllerHelperBase{


    /**
     * Channel modes for outputs. getOutChannelsModes offers both, getModeOfOutChannel maps a
     * channel's impulse flag to one of them, and getCommandsKeysOfChannelByChannelMode offers
     * OutStop instead of OutOff when given the impulse mode.
     */
    public static final byte MODE_CH_OUT_STATIC                                     = 0;
    public static final byte MODE_CH_OUT_IMPULSE                                    = 1;

    /**
     * Outputs occupy channel numbers 0–3. isOutChannel recognises exactly these four, and the
     * lists of controllable, statistics and scenario channels below are built from them.
     */
    public static final int CH_NUMB_OUT1                                            = 0;
    public static final int CH_NUMB_OUT2                                            = 1;
    public static final int CH_NUMB_OUT3                                            = 2;
    public static final int CH_NUMB_OUT4                                            = 3;
    /**
     * Monitor channels come in blocks of five, in the order power, voltage, amperage, total small
     * word and total big word. Monitor 1 uses 4–8, monitor 2 uses 9–13 and monitor 3 uses 14–18,
     * and each block is handed to its own EnergyMonitorHelper in initEnergyMonitorHelpers.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_POWER1                            = 4;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE1                          = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE1 = 6;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1 = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1 = 8;
    public static final int CH_NUMB_ENERGY_MONITOR_POWER2                            = 9;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE2                          = 10;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE2 = 11;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2 = 12;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2 = 13;
    public static final int CH_NUMB_ENERGY_MONITOR_POWER3                            = 14;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE3                          = 15;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE3 = 16;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3 = 17;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3 = 18;
    /**
     * The overall total is kept in two channels, with the small word at 19 and the big word at 20.
     * The UI and sending conversions use 19 as the key of the joined value and treat 20 only as
     * its upper half.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 19;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 20;
    /**
     * Returned by getNumberOfComplexVirtualChannel. Neither isOutChannel nor isInChannel accepts
     * it, and getSignedByChannelsNumbers has no entry for it.
     */
    public static final int CH_NUMB_VIRTUAL                                         = 21;

    /**
     * Parameters 1 to 16 come in groups of four per output: type, initial value, on delay and off
     * delay. Output n therefore starts at 4n-3; for example, output 3 has its type at 4*3-3 = 9.
     * updateChannelsTypeByParameters reads only the type entries.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE                              = 0;
    public static final int PARAM_NUMB_OUT1_TYPE                                    = 1;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE                              = 2;
    public static final int PARAM_NUMB_OUT1_DELAY_ON                                = 3;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF                               = 4;
    public static final int PARAM_NUMB_OUT2_TYPE                                    = 5;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE                              = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_ON                                = 7;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF                               = 8;
    public static final int PARAM_NUMB_OUT3_TYPE                                    = 9;
    public static final int PARAM_NUMB_OUT3_INIT_VALUE                              = 10;
    public static final int PARAM_NUMB_OUT3_DELAY_ON                                = 11;
    public static final int PARAM_NUMB_OUT3_DELAY_OFF                               = 12;
    public static final int PARAM_NUMB_OUT4_TYPE                                    = 13;
    public static final int PARAM_NUMB_OUT4_INIT_VALUE                              = 14;
    public static final int PARAM_NUMB_OUT4_DELAY_ON                                = 15;
    public static final int PARAM_NUMB_OUT4_DELAY_OFF                               = 16;
    /**
     * The initial-value parameters of the monitor totals alternate small and big word. Monitor 1
     * uses 17 and 18, monitor 2 uses 19 and 20, and monitor 3 uses 21 and 22. Only the small-word
     * numbers are public; the big-word ones are private constants further down.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD1        = 17;
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD2        = 19;
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD3        = 21;
    /**
     * Negative numbers label names, visibility and speech-tag parameters. -1..-4 are output names
     * and -5..-8 output visibility. -9..-20 are monitor visibility in blocks of four per monitor,
     * -101..-108 are on/off speech tags per output, and -109..-120 are value speech tags per
     * monitor.
     */
    public static final int PARAM_NUMB_OUT1_NAME                                    = -1;
    public static final int PARAM_NUMB_OUT2_NAME                                    = -2;
    public static final int PARAM_NUMB_OUT3_NAME                                    = -3;
    public static final int PARAM_NUMB_OUT4_NAME                                    = -4;
    /**
     * Looked up by getParamOfVisibility. isChannelVisible treats a found parameter as visible only
     * when its value is 1.
     */
    public static final int PARAM_NUMB_OUT1_VISIBILITY                              = -5;
    public static final int PARAM_NUMB_OUT2_VISIBILITY                              = -6;
    public static final int PARAM_NUMB_OUT3_VISIBILITY                              = -7;
    public static final int PARAM_NUMB_OUT4_VISIBILITY                              = -8;
    /**
     * Each output has a pair of speech tags: the odd number is for switching on and the even one
     * for switching off. getSpeechTagsForNewChannelsValues picks one from each pair depending on
     * whether the new value is 0.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON                           = -101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF                          = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON                           = -103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF                          = -104;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON                           = -105;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF                          = -106;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON                           = -107;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF                          = -108;
    /**
     * Each monitor has four visibility parameters, covering power, voltage, amperage and total.
     * The mapping from its five channels onto these four happens inside EnergyMonitorHelper, which
     * receives these numbers in initEnergyMonitorHelpers.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_POWER1_VISIBILITY              = -9;
    public static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE1_VISIBILITY            = -10;
    public static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE1_VISIBILITY = -11;
    public static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL1_VISIBILITY = -12;
    public static final int PARAM_NUMB_ENERGY_MONITOR_POWER2_VISIBILITY              = -13;
    public static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE2_VISIBILITY            = -14;
    public static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE2_VISIBILITY = -15;
    public static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL2_VISIBILITY = -16;
    public static final int PARAM_NUMB_ENERGY_MONITOR_POWER3_VISIBILITY              = -17;
    public static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE3_VISIBILITY            = -18;
    public static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE3_VISIBILITY = -19;
    public static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL3_VISIBILITY = -20;
    public static final int PARAM_NUMB_POWER1_SPEECH_TAG_VALUE              = -109;
    public static final int PARAM_NUMB_VOLTAGE1_SPEECH_TAG_VALUE            = -110;
    public static final int PARAM_NUMB_AMPERAGE1_SPEECH_TAG_VALUE = -111;
    public static final int PARAM_NUMB_TOTAL1_SPEECH_TAG_VALUE = -112;
    public static final int PARAM_NUMB_POWER2_SPEECH_TAG_VALUE              = -113;
    public static final int PARAM_NUMB_VOLTAGE2_SPEECH_TAG_VALUE            = -114;
    public static final int PARAM_NUMB_AMPERAGE2_SPEECH_TAG_VALUE = -115;
    public static final int PARAM_NUMB_TOTAL2_SPEECH_TAG_VALUE = -116;
    public static final int PARAM_NUMB_POWER3_SPEECH_TAG_VALUE              = -117;
    public static final int PARAM_NUMB_VOLTAGE3_SPEECH_TAG_VALUE            = -118;
    public static final int PARAM_NUMB_AMPERAGE3_SPEECH_TAG_VALUE = -119;
    public static final int PARAM_NUMB_TOTAL3_SPEECH_TAG_VALUE = -120;

    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD1         = 18;
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD2         = 20;
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD3 = 22;

    /**
     * Parameter number handed to the StatisticHelper built in the constructor. It follows the last
     * monitor initial-value parameter, 22.
     */
    private static final int PARAM_NUMB_STATISTICS                                    = 23;

    /**
     * Shared, mutable map of sensor types. getSensorsTypes returns a copy, so callers cannot
     * change this map through the result.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES =
            new LinkedHashMap<>();

    /**
     * Prefix added to each entry this class writes through MivoLinLogWriter, so the entries can be
     * traced back to this helper.
     */
    private static final String TAG_LOG = "cPzem3Ch4_1mHelper ";


    /**
     * Created lazily by getInstance and never cleared in this class. Once built, the same helpers
     * serve every caller.
     */
    private static Pzem3Ch4_1mHelper instance = null;

    private final String TAG = "1m_cPzem3Ch4_1mHelper";


    /**
     * Built once in the constructor and returned as-is by getStatisticHelper, so all callers share
     * one object.
     */
    private StatisticHelper mStatisticHelper;

    private PortHelper mPortHelper;

    /**
     * Holds the helpers for monitors 1, 2 and 3 at indexes 0, 1 and 2. getParamOfVisibility and
     * getChannelsNumbersOfEnergyMonitor rely on this order, so initEnergyMonitorHelpers must keep
     * adding them in monitor order.
     */
    private ArrayList<EnergyMonitorHelper> mEnergyMonitorHelpers = new ArrayList<>();

    /**
     * Runs once, through getInstance. The monitor helpers are built first. The PortHelper then
     * gets the fresh empty list from getPorts together with four Integer.MIN_VALUE and four zero
     * arguments, and the StatisticHelper gets PARAM_NUMB_STATISTICS.
     */
    private Pzem3Ch4_1mHelper(){
        initEnergyMonitorHelpers();
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                0, 0, 0, 0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * Creates one helper per monitor. Each takes its five channel numbers, its small and big
     * initial-value parameters, four visibility parameters and four speech-tag parameters,
     * followed by the same four trailing numbers for all three monitors. setNumberMonitor stores
     * the same 1-based number that isEnergyMonitorVisible accepts as its index.
     */
    private void initEnergyMonitorHelpers() {
        EnergyMonitorHelper energyMonitorHelper =
                new EnergyMonitorHelper(CH_NUMB_ENERGY_MONITOR_POWER1, CH_NUMB_ENERGY_MONITOR_VOLTAGE1,
                        CH_NUMB_ENERGY_MONITOR_AMPERAGE1, CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1,
                        CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1, 
                        PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD1, 
                        PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD1,
                        PARAM_NUMB_ENERGY_MONITOR_POWER1_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_VOLTAGE1_VISIBILITY,
                        PARAM_NUMB_ENERGY_MONITOR_AMPERAGE1_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_TOTAL1_VISIBILITY,
                        PARAM_NUMB_POWER1_SPEECH_TAG_VALUE, PARAM_NUMB_VOLTAGE1_SPEECH_TAG_VALUE, 
                        PARAM_NUMB_AMPERAGE1_SPEECH_TAG_VALUE, PARAM_NUMB_TOTAL1_SPEECH_TAG_VALUE,
                        10, 100, 1, 1000);
        energyMonitorHelper.setNumberMonitor(1);
        mEnergyMonitorHelpers.add(energyMonitorHelper);

        energyMonitorHelper =
                new EnergyMonitorHelper(CH_NUMB_ENERGY_MONITOR_POWER2, CH_NUMB_ENERGY_MONITOR_VOLTAGE2,
                        CH_NUMB_ENERGY_MONITOR_AMPERAGE2, CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2,
                        CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2,
                        PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD2,
                        PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD2,
                        PARAM_NUMB_ENERGY_MONITOR_POWER2_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_VOLTAGE2_VISIBILITY,
                        PARAM_NUMB_ENERGY_MONITOR_AMPERAGE2_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_TOTAL2_VISIBILITY,
                        PARAM_NUMB_POWER2_SPEECH_TAG_VALUE, PARAM_NUMB_VOLTAGE2_SPEECH_TAG_VALUE,
                        PARAM_NUMB_AMPERAGE2_SPEECH_TAG_VALUE, PARAM_NUMB_TOTAL2_SPEECH_TAG_VALUE,
                        10, 100, 1, 1000);
        energyMonitorHelper.setNumberMonitor(2);
        mEnergyMonitorHelpers.add(energyMonitorHelper);

        energyMonitorHelper =
                new EnergyMonitorHelper(CH_NUMB_ENERGY_MONITOR_POWER3, CH_NUMB_ENERGY_MONITOR_VOLTAGE3,
                        CH_NUMB_ENERGY_MONITOR_AMPERAGE3, CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3,
                        CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3,
                        PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD3,
                        PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD3,
                        PARAM_NUMB_ENERGY_MONITOR_POWER3_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_VOLTAGE3_VISIBILITY,
                        PARAM_NUMB_ENERGY_MONITOR_AMPERAGE3_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_TOTAL3_VISIBILITY,
                        PARAM_NUMB_POWER3_SPEECH_TAG_VALUE, PARAM_NUMB_VOLTAGE3_SPEECH_TAG_VALUE,
                        PARAM_NUMB_AMPERAGE3_SPEECH_TAG_VALUE, PARAM_NUMB_TOTAL3_SPEECH_TAG_VALUE,
                        10, 100, 1, 1000);
        energyMonitorHelper.setNumberMonitor(3);
        mEnergyMonitorHelpers.add(energyMonitorHelper);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances. Every later call
     * returns the object made by the first one.
     */
    public static synchronized Pzem3Ch4_1mHelper getInstance(){
        if (instance == null) instance = new Pzem3Ch4_1mHelper();
        return instance;
    }

    /******** ОБЩИЕ DEFAULT-МЕТОДЫ *********************************************************/

    // десятичный таймаут доступен в прошивках новее 0.7.2.59
    public static boolean canUseDecimalTimeout(int controllerType){
        // controllerType is used only to fetch the stored firmware version string for the
        // comparison. The method is static and reads no instance state, so it can be called before
        // getInstance.
        if (FirmwareHelper.isFirstVersionNewerThanSecond(
                FirmwareHelper.getFirmwareVersionAsString(controllerType),
                "0.7.2.59"))
            return true;
        else        return false;
    }

    /******** ВИДИМОСТЬ при НАСТРОЙКЕ видимости по параметрам контроллера ***********/
    /**
     * Проверяет видимость группы каналов, относящейся к монитору потребления (с номером indexOfEnergyMonitor (1, 2, 3)).
     * Если хоть один канал в данной группе видим, группа считается видимой.
     * @param allCurrentParams
     * @param indexOfEnergyMonitor  - 1, 2, 3 - в зависимости от этого определяются параметры видимости и всех каналов монитора,
     *                              соответствующие индексу.
     *                              0 и все прочие значения дает видимость true.
     * @return - если хоть один из каналов, соответствующих indexOfEnergyMonitor, видим, то полученная группа считается видимой.
     *           Иначе не видимой.
     */
    public boolean isEnergyMonitorVisible(Collection<ControllersParameter> allCurrentParams, int indexOfEnergyMonitor) {
        // Indexes outside 1..3, such as 0 or 4, count as visible without reading any parameter.
        if (indexOfEnergyMonitor < 1 || indexOfEnergyMonitor > 3) return true;

        // If the helper for an index cannot be fetched, this yields an empty set;
        // isAnyChannelVisible then returns false and the group counts as hidden.
        Collection<Integer> channelsNumbers = getChannelsNumbersOfEnergyMonitor(indexOfEnergyMonitor);
        return isAnyChannelVisible(allCurrentParams, channelsNumbers);
    }

    /**
     * Converts the 1-based index to a list position, so index 2 reads position 1. It works on the
     * copy returned by getEnergyMonitorHelpers. An out-of-range position throws inside the try, is
     * logged together with the index, and yields an empty set.
     */
    private Collection<Integer> getChannelsNumbersOfEnergyMonitor(int indexOfEnergyMonitor) {
        try {
            EnergyMonitorHelper energyMonitorHelper = getEnergyMonitorHelpers().get(indexOfEnergyMonitor-1);
            if (energyMonitorHelper == null) return new HashSet<>();

            return energyMonitorHelper.getAllChannelsNumbers();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsNumbersOfEnergyMonitor() " +
                    "Exception e = " + e + ", indexOfEnergyMonitor = " + indexOfEnergyMonitor);
        }

        return new HashSet<>();
    }

    /**
     * Stops at the first visible channel and skips null entries; an empty collection gives false.
     * allCurrentParams is copied into an ArrayList because isChannelVisible takes that type.
     */
    private boolean isAnyChannelVisible(Collection<ControllersParameter> allCurrentParams, Collection<Integer> channelsNumbers) {
        if (channelsNumbers == null) return false;
        
        ArrayList<ControllersParameter> allParams = new ArrayList<>(allCurrentParams);
        for (Integer number : channelsNumbers) {
            if (number == null) continue;
            
            if (isChannelVisible(allParams, number)) return true;
        }
        
        return false;
    }

    /**
     * Returns the four visibility parameter numbers of monitor 1 in the order power, voltage,
     * amperage, total, and the insertion-ordered set keeps that order for callers. The two methods
     * below do the same for monitors 2 and 3.
     */
    public static LinkedHashSet<Integer> getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor1() {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_POWER1_VISIBILITY);
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_VOLTAGE1_VISIBILITY);
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_AMPERAGE1_VISIBILITY);
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_TOTAL1_VISIBILITY);
        return paramsNumbers;
    }

    public static LinkedHashSet<Integer> getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor2() {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_POWER2_VISIBILITY);
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_VOLTAGE2_VISIBILITY);
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_AMPERAGE2_VISIBILITY);
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_TOTAL2_VISIBILITY);
        return paramsNumbers;
    }

    public static LinkedHashSet<Integer> getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor3() {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_POWER3_VISIBILITY);
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_VOLTAGE3_VISIBILITY);
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_AMPERAGE3_VISIBILITY);
        paramsNumbers.add(PARAM_NUMB_ENERGY_MONITOR_TOTAL3_VISIBILITY);
        return paramsNumbers;
    }

    /**
     * A channel without a visibility parameter is visible. With one, only the value 1 makes it
     * visible, so 0 or any other value hides it.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> allParams, int numberChannel) {
        ControllersParameter parameter = getParamOfVisibility(allParams, numberChannel);
        if (parameter == null) return true; // нет параметра видимости - канал видим

        int paramValue = parameter.getValue();
        return paramValue == 1;
    }

    /**
     * Output channels map to their own visibility parameters, -5..-8, which are looked up here.
     * Monitor channels go to their monitor's helper, which picks the parameter itself. Any other
     * number, such as 19, 20 or 21, returns null, which isChannelVisible reads as visible.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> allParams, int chNumb) {
        int paramNumber;
        boolean outChannelVisibility = true;
        switch (chNumb) {
            case CH_NUMB_OUT1:
                paramNumber = PARAM_NUMB_OUT1_VISIBILITY;
                break;
            case CH_NUMB_OUT2:
                paramNumber = PARAM_NUMB_OUT2_VISIBILITY;
                break;
            case CH_NUMB_OUT3:
                paramNumber = PARAM_NUMB_OUT3_VISIBILITY;
                break;
            case CH_NUMB_OUT4:
                paramNumber = PARAM_NUMB_OUT4_VISIBILITY;
                break;
            case CH_NUMB_ENERGY_MONITOR_POWER1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE1:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE1:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1:
                return mEnergyMonitorHelpers.get(0).getParamOfVisibility(allParams, chNumb);
            case CH_NUMB_ENERGY_MONITOR_POWER2:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE2:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE2:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2:
                return mEnergyMonitorHelpers.get(1).getParamOfVisibility(allParams, chNumb);
            case CH_NUMB_ENERGY_MONITOR_POWER3:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE3:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3:
                return mEnergyMonitorHelpers.get(2).getParamOfVisibility(allParams, chNumb);
            default:
                paramNumber = Integer.MIN_VALUE;
                outChannelVisibility = false;
                break;
        }


        // outChannelVisibility is false only after the default branch, so a lookup with
        // Integer.MIN_VALUE never happens.
        if (outChannelVisibility) {
            return ControllersParametersHelper.getParamByNumber(paramNumber, allParams);
        } else {
            return null;
        }
    }

    /******** STATISTICS ***********/

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }


    /******** ПАРАМЕТРЫ ***********/


    /*****************************************************************************************
     * исправляет типы каналов в соответствии с параметрами контроллера (например, если выход в режиме "импульс", нужно,
     * чтобы и тип канала был "импульс" и наоборот).
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller){
        // Each output defaults to static. An output whose type parameter is absent from the
        // controller's parameters is set to non-impulse below.
        boolean outCh1Impulse = false;
        boolean outCh2Impulse = false;
        boolean outCh3Impulse = false;
        boolean outCh4Impulse = false;


        ControllersParameter paramOut1 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        if (paramOut1 != null) {
            outCh1Impulse = ChannelsHelper.isImpulseByType(paramOut1.getValue());
        }
        ControllersParameter paramOut2 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if (paramOut2 != null) {
            outCh2Impulse = ChannelsHelper.isImpulseByType(paramOut2.getValue());
        }
        ControllersParameter paramOut3 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT3_TYPE, controller.getParameters());
        if (paramOut3 != null) {
            outCh3Impulse = ChannelsHelper.isImpulseByType(paramOut3.getValue());
        }
        ControllersParameter paramOut4 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_TYPE, controller.getParameters());
        if (paramOut4 != null) {
            outCh4Impulse = ChannelsHelper.isImpulseByType(paramOut4.getValue());
        }

        // The flags are written only after all four parameters are read, and a channel missing
        // from the controller is skipped. For example, if parameter 5 holds an impulse type and
        // parameter 9 is absent, output 2 becomes impulse and output 3 static.
        Channel out1ch = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if (out1ch != null) ChannelsHelper.setChannelImpulse(out1ch, outCh1Impulse);
        Channel out2ch = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if (out2ch != null) ChannelsHelper.setChannelImpulse(out2ch, outCh2Impulse);
        Channel out3ch = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT3);
        if (out3ch != null) ChannelsHelper.setChannelImpulse(out3ch, outCh3Impulse);
        Channel out4ch = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT4);
        if (out4ch != null) ChannelsHelper.setChannelImpulse(out4ch, outCh4Impulse);
    }

    /******** COMMANDS **************************/

    @Override
    public Map<String, String> getCommandTitles(
            String controllerType,
            String modeKey,
            ArrayList<String> channelsNames,  // для одной команды берется первое значение
            int channelType){

        // Builds a title, keyed by command key, for the commands the ChannelCommandsManager lists
        // for this controller type and mode key. channelType is not read.
        Map<String, String> commandsTitles = new HashMap<>();

        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerType, modeKey)) {

            // OutStop and DiscreteInverse take the fixed name of their type, whatever
            // channelsNames holds.
            if (command.getType() == ChannelCommandType.OutStop){
                commandsTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse){
                commandsTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // With a single channel name, or none, off-type commands get no entry at all. They
                // are skipped before any name is read.
                if ((channelsNames.size() < 2)
                        && ((command.getType() == ChannelCommandType.OutOff)
                        || (command.getType() == ChannelCommandType.InInactive)))
                    continue;// если имен канала меньше двух- то для всяких "Выключить" команды не добавляется

                // With exactly one name, every remaining command uses it. With two or more, OutOff
                // takes the name at index 1 and the others take index 0. For names [on, off],
                // OutOn gets "on" and OutOff gets "off".
                int numbTitleInTheListForThisCommand;
                if (channelsNames.size() == 1)
                    numbTitleInTheListForThisCommand = 0;
                else
                    numbTitleInTheListForThisCommand = getCommandNumberInCommandsList(command.getType());

                String title;
                // An empty name list makes get(0) throw. The exception is logged and the command
                // gets an empty title, so the loop carries on.
                try {
                    title = channelsNames.get(numbTitleInTheListForThisCommand);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandTitles()" +
                            " Exception = " + e);
                    title = "";
                }
                commandsTitles.put(command.getKey(), title);
            }
        }

        return commandsTitles;
    }

    /*****************************************************************************************
     * Возвращает номер имени команды в списке имен канала: 1 - для второй команды в паре (как "Выкл."), иначе 0
     */
    private int getCommandNumberInCommandsList(ChannelCommandType commandType) {
        return (isSecondCommandInThePairOfCommands(commandType))? 1: 0;
    }

    // определяет, является ли команда второй в паре команд (Вкл и Выкл)
    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        // OutStop does not count as second, so in getCommandTitles it never takes index 1. It is
        // titled by its type name there anyway.
        return commandType == ChannelCommandType.OutOff;
    }

    /******** Commands - Their KEYS **************************/
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels(){
        // Lists all five channel command keys this controller uses, in a fixed order. The
        // per-channel methods below return subsets of this set.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return commandsKeys;
    }
    
    /**
     * Inputs get only InValue. For outputs, the choice depends on the passed channelMode rather
     * than the channel's own impulse flag: OutOn, then OutStop for MODE_CH_OUT_IMPULSE or OutOff
     * for any other mode value, then DiscreteInverse. A null channel gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode){
        if (selectedChannel == null) return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())){
            commandsKeys.add(ChannelCommandType.InValue.toString());
        } else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            if (channelMode == MODE_CH_OUT_IMPULSE) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commandsKeys;
    }

    /**
     * Gives the same sets as the method above, but the impulse choice comes from the channel's
     * current type. controllerMode is not read.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode){
        if (channel == null) return new LinkedHashSet<>();

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())){
            commandsKeys.add(ChannelCommandType.InValue.toString());
        } else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commandsKeys;
    }
    
    /**
     * Parameters offer no command keys here. This override and the next two return a new empty set
     * whatever their arguments, and so does the controller-level getCommandsKeysOfController.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters(){
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController(){
        return new LinkedHashSet<>();
    }
    
    /******** Controller Channels Numbers **************************/
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels){
        // Returns the four outputs in order, regardless of the channels passed in.
        Set<Integer> keys = new LinkedHashSet<>();

        keys.add(CH_NUMB_OUT1);
        keys.add(CH_NUMB_OUT2);
        keys.add(CH_NUMB_OUT3);
        keys.add(CH_NUMB_OUT4);

        return keys; 
    }
    
    /******** Controller Parameters Numbers **************************/
    
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode){
        // No parameters or parameter masks are controlled here; both methods return new empty sets
        // for every mode.
        return new HashSet<>();
    }

    /******** Controller Parameters Mask Numbers **************************/
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode){
        return new HashSet<>(); 
    }

    /******** Controller Commands **************************/
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey){
        // Controller-level commands are empty whatever the mode key or mode.
        return new LinkedHashSet<>();
    }
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode){
        return new LinkedHashSet<>();
    }
    
    /******** Commands - Their NAMES **************************/
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode, Channel channel, Collection<ControllersParameter> params){
        // Reads the impulse flag of the channel object and does not check channel for null, so
        // callers must pass one. The order is OutOn, then OutStop or OutOff, then DiscreteInverse;
        // controllerMode and params are not read.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutOn.toString());
        if (channel.getIsImpulse()) {
            commandsKeys.add(ChannelCommandType.OutStop.toString());
        } else {
            commandsKeys.add(ChannelCommandType.OutOff.toString());
        }
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return commandsKeys;
    }

    /**
     * No command keys apply to a controller parameter here, whatever the mode.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode,
                                                                                         ControllersParameter controllerParam){
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        return commandsKeys;
    }

    /******** COMMON **************************/
    
    @Override
    public byte getModeCode(int controllerMode){
        // Delegates the conversion to ControllersParametersHelper. The public
        // getCommandKeyByChannelValue uses the same conversion.
        byte modeCode = ControllersParametersHelper.getModeByte(controllerMode);
        return modeCode;
    }
    
    @Override
    public Set<Byte> getModes(){
        // No mode codes are listed for this controller.
        return new HashSet<>();
    }

    /******** OUTPUT CHANNELS NUMBERS **************************/
    
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params){
        // Returns the four outputs whatever mode, channels or parameters are passed.
        LinkedHashSet<Integer> chVirt1 = new LinkedHashSet<>();
        chVirt1.add(CH_NUMB_OUT1);
        chVirt1.add(CH_NUMB_OUT2);
        chVirt1.add(CH_NUMB_OUT3);
        chVirt1.add(CH_NUMB_OUT4);
        return chVirt1;
    }
    
    /******** OUTPUT PARAMETERS NUMBERS **************************/
    
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode){
        // No parameters are output parameters in any mode.
        return new LinkedHashSet<>();
    }
    
    /******** CONTROLLER CHANNELS AND PARAMETERS VALUES ON CONTROLLER VALUE **************************/
    
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey,
                                                                      int commandValue){
        // A controller command implies no channel values, so a new empty map is returned for any
        // input.
        return new HashMap<>();
    }
    
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey,
                                             int controlChanelValue){
        // Returns ControllersParametersHelper.VALUE_UNDEFINED for every combination of arguments.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }
    
    /******** COMMON **************************/
    
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        // No controller states are defined, whether across all modes or for any single mode below.
        LinkedHashSet<String> states = new LinkedHashSet<>();
        return states;
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        return states;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params){
        // channelMode is ignored; the answer depends only on the controller mode and the channel
        // number.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params); // пока - так
    }
    
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params){
        LinkedHashSet<String> statesKeys;

        // The sensor branch needs both a mode that reports a sensor and a sensor channel.
        // isChannelOfSensor returns false for every number in this class, so the result comes from
        // getStatesKeysOfChannelUsualMode.
        if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && isChannelOfSensor(channelNumber)){
            statesKeys = getStatesKeysOfSensorChannel();
        } else {
            statesKeys = getStatesKeysOfChannelUsualMode(channelNumber);
        }

        return statesKeys;
    }

    /**
     * Returns a new single-element set holding only the InValue state key.
     */
    private LinkedHashSet<String> getStatesKeysOfSensorChannel(){
        // Для режима с сенсором
        return new LinkedHashSet<>(Collections.singleton(ChannelState.InValue.getKey()));
    }

    /**
     * Outputs have on and off states. Of the input channels, only 19 has a state; every other
     * number, including 20 and the per-monitor channels, gets an empty set.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelUsualMode(int channelNumber){
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
                statesKeys.add(ChannelState.OutOn.getKey());
                statesKeys.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:// общее значение total собирается из small и big word, состояние - по номеру small word
                statesKeys.add(ChannelState.InValue.getKey());
                break;
            default:
                break;
        }

        return statesKeys;
    }

    /******** OUTPUT CHANNELS MODES **************************/
    
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber){
        // Outputs get static and impulse, and inputs get the empty input set. Numbers that are
        // neither, such as 21, also get an empty set. controllerMode is not read.
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        if (isOutChannel(channelNumber)){
            modes = getOutChannelsModes();
        } else if(isInChannel(channelNumber)) {
            modes = getInChannelsModes();
        }

        return modes;
    }

    /**
     * Builds a new set on each call, static first and impulse second, so callers may change it
     * freely.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes(){
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);

        return modes;
    }

    /**
     * Input channels have no modes; a new empty set is returned on each call.
     */
    public static LinkedHashSet<Byte> getInChannelsModes(){
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        return modes;
    }

    /**
     * Input channels get -1 from getModeOfInChannel. Every other number, 21 included, is answered
     * from the channel's impulse flag as if it were an output.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        int number = channel.getNumber();
        if (isInChannel(number)){
            return getModeOfInChannel(controller, channel);
        } else {
            return getModeOfOutChannel(channel);
        }
    }

    private byte getModeOfInChannel(NetworkDevice networkDevice, Channel channel) {
        return -1;
   }

    /**
     * Maps the channel's impulse flag to MODE_CH_OUT_IMPULSE, and any other channel to
     * MODE_CH_OUT_STATIC.
     */
    private byte getModeOfOutChannel(Channel channel) {
        return (channel.getIsImpulse())? MODE_CH_OUT_IMPULSE: MODE_CH_OUT_STATIC;
    }

    /*****************************************************************************************
     * Возвращает все режимы возможные для параметра
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber){
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        return modes;
    }
    
    /******** EVENT CHANNELS VALUES **************************/
    
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int controllerValue){
        int channelValue;
        // commandKey must be non-null, since equals is called on it. OutOn gives 1, OutOff
        // and OutStop both give 0, and any unrecognised key gives Integer.MIN_VALUE.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            // OutSetValue passes controllerValue through unchanged, so 42 stays 42. controllerMode
            // and channelNumber do not affect any branch.
            channelValue = controllerValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            channelValue = 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            channelValue = 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            channelValue = 0;
        } else {
            channelValue = Integer.MIN_VALUE;
        }

        return channelValue;
    }
    
    /**
     * Mirrors getChannelValueByCommandKeyAndControllerValue, with channelValue in place of
     * controllerValue. commandKey must again be non-null, and controllerMode and channelNumber are
     * not read.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey,
                                                                    int channelValue){
        int mValueRes;
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            mValueRes = channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            mValueRes = 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            mValueRes = 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            mValueRes = 0;
        } else {
            mValueRes = Integer.MIN_VALUE;
        }

        return mValueRes;
    }

    // for Commands
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels){
        // Converts the integer mode to its byte code first, then uses the same private lookup as
        // the statistics code, which already holds a byte mode.
        return getCommandKeyByChannelValue(ControllersParametersHelper.getModeByte(controllerMode), channelNumber,
                channelValue, channels);
    }

    /**
     * Inputs map to InValue. For outputs, value 0 gives OutStop on an impulse channel and OutOff
     * otherwise, and any non-zero value gives OutOn; value 5 on a found channel, for example,
     * gives OutOn. A channel missing from allChannels gives OutOff whatever the value. Other
     * numbers, such as 21, give an empty key.
     */
    private String getCommandKeyByChannelValue(byte modeCode, int channelNumber, int channelValue, Collection<Channel> allChannels){
        ControllersParametersHelper.getModeBits(modeCode);

        String commandKey;
        if (isInChannel(channelNumber)){
            commandKey = ChannelCommandType.InValue.toString();
        } else if (isOutChannel(channelNumber)){
            Channel channel = ChannelsHelper.getChannelByNumb(allChannels, channelNumber);
            ChannelCommandType outChannelUsualCommandType;
            if (channel == null) {
                outChannelUsualCommandType = ChannelCommandType.OutOff;
            } else {
                outChannelUsualCommandType = (channelValue == 0) ?
                        ((channel.getIsImpulse()) ? ChannelCommandType.OutStop : ChannelCommandType.OutOff) :
                        ChannelCommandType.OutOn;
            }
            commandKey = outChannelUsualCommandType.toString();
        } else {
            commandKey = "";
        }

        return commandKey;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode){
        // Outputs are marked true and the seventeen monitor and total channels (4–20) false.
        // Channel 21 has no entry.
        Map<Integer,Boolean> uSignedMap = new HashMap<>();

        uSignedMap.put(CH_NUMB_OUT1, true);
        uSignedMap.put(CH_NUMB_OUT2, true);
        uSignedMap.put(CH_NUMB_OUT3, true);
        uSignedMap.put(CH_NUMB_OUT4, true);

        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_POWER1, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE1, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE1, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1, false);

        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_POWER2, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE2, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE2, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2, false);

        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_POWER3, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_VOLTAGE3, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_AMPERAGE3, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3, false);

        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, false);
        uSignedMap.put(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, false);

        return uSignedMap;
    }
    
    @Override
    public LinkedHashMap<Integer,Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer,Integer> channelsValues){

        // Walks the model map in its own order and writes a LinkedHashMap, so the result keeps
        // that order, with 20 replaced by the joined total.
        LinkedHashMap<Integer,Integer> channelsValuesForUi = new LinkedHashMap<>();

        for (Integer channelNumber : channelsValues.keySet()){
            if (channelNumber == null) continue;

            // 19 is never copied on its own; it comes back only as the key of the joined total
            // built when 20 is reached. A map that holds 19 without 20 therefore loses it.
            if (channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD) continue;

            if (channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD){
                // If either word is missing, the total is left out of the result rather than
                // joined from a partial value.
                if (channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD) == null
                        || channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD) == null) continue;

                // Passed as false to the joining helper, the same flag that every other join in
                // this class uses.
                boolean bigWordWriteFirst = false;

                int smallWordValue = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD);
                int bigWordValue = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);
                int energyMonitorValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWordValue, bigWordValue, bigWordWriteFirst);

                // общее значение показывается на UI под номером small word
                channelsValuesForUi.put(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, energyMonitorValue);

            } else {
                // The per-monitor totals 7/8, 12/13 and 17/18 are copied unchanged here, as
                // separate word values.
                channelsValuesForUi.put(channelNumber, channelsValues.get(channelNumber));
            }
        }

        return channelsValuesForUi;
    }
    
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues){
        // Returns a copy, so the result does not share the caller's map.
        return new LinkedHashMap<>(paramsValues);// ничего не делается
    }
    
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues){
        // Reverses convertChannelsValuesFromModelForUi: the joined total shown under 19 is split
        // back into 19 and 20, and every other entry is copied as it is.
        Map<Integer, Integer> channelsValuesForModel = new LinkedHashMap<>();

        int channelValue;
        for (Integer channelNumber : channelsValues.keySet()){
            if (channelNumber == null) continue;

            if (channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD){
                // CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD - он показывается на UI и его значение передается сюда
                channelValue = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD);
                // putAll writes both 19 and 20. If the input also carries its own 20, whichever of
                // the two is processed later wins.
                Map<Integer, Integer> twoChannels =
                        convertTotalPowerValueAsValuesOfTwoChannels(channelValue,
                                CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);
                channelsValuesForModel.putAll(twoChannels);
            } else {
                channelsValuesForModel.put(channelNumber, channelsValues.get(channelNumber));
            }
        }

        return channelsValuesForModel;
    }
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues){
        // Parameters are copied unchanged into a HashMap, so their order is not kept.
        return new HashMap<>(paramsValues);
    }
    
    @Override
    public LinkedHashMap<Integer,Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer,Integer> channelsValues){
        // Received values are copied unchanged, in their original order.
        return new LinkedHashMap<>(channelsValues);// ничего не делается
    }

    /*****************************************************************************************
     * Подготавливает значения каналов для отправки: общее значение счетчика
     * (CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD) разбивается на малое и большое слово.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues){

        LinkedHashMap<Integer,Integer> channelsValuesForSending = new LinkedHashMap<>();

        for (Integer channelNumber : channelsValues.keySet()){
            if (channelNumber == null) continue;

            // Splits 19 as convertChannelsValuesFromUiForModel does, but into a LinkedHashMap, so
            // the two words go in where 19 stood. Their relative order comes from the unordered
            // map the split returns.
            if (channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD){
                // CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD - он показывается на UI и его значение передается сюда
                int channelValue = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD);
                Map<Integer, Integer> twoChannels =
                        convertTotalPowerValueAsValuesOfTwoChannels(channelValue,
                                CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);
                channelsValuesForSending.putAll(twoChannels);
            } else {
                channelsValuesForSending.put(channelNumber, channelsValues.get(channelNumber));
            }
        }

        return channelsValuesForSending;
    }

    /**
     * Widens the int total to long before ChannelsHelper derives the two words, then stores the
     * results under the two channel numbers given. Because the channel numbers are arguments, any
     * word pair can reuse this.
     */
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(
            int totalPowerValue,
            int powerChannelNumberSmallWord,
            int powerChannelNumberBigWord) {
        long totalPowerValueLong = totalPowerValue;

        int smallWord = ChannelsHelper.getSmallWordOfValue(totalPowerValueLong);
        int bigWord = ChannelsHelper.getBigWordOfValue(totalPowerValueLong);

        Map<Integer,Integer> twoChannelsValues = new HashMap<>();
        twoChannelsValues.put(powerChannelNumberSmallWord, smallWord);
        twoChannelsValues.put(powerChannelNumberBigWord, bigWord);

        return twoChannelsValues;
    }

    /*****************************************************************************************
     * если канал управляется единственной командой (переключение), то возвращает ключ этой команды
     ********************/
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel){
        String commandKeyOfChannelIfItIsSingleCommand;

        // channel must be non-null because its type is read at once. controllerMode is not used.
        int channelType = channel.getChannelType();
        if (ChannelsHelper.isInChannelByType(channelType)){
            // Inputs have no single command and get an empty key. Impulse outputs are always
            // driven by OutOn, whatever their current value.
            commandKeyOfChannelIfItIsSingleCommand = "";
        } else if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
            commandKeyOfChannelIfItIsSingleCommand = ChannelCommandType.OutOn.toString();
        } else {
            if (ChannelsHelper.getChannelValueAsInteger(channel) != 0) {
                commandKeyOfChannelIfItIsSingleCommand = ChannelCommandType.OutOff.toString();
            } else {
                // для статического канала: если включен - команда "выключить", иначе - "включить"
                commandKeyOfChannelIfItIsSingleCommand = ChannelCommandType.OutOn.toString();
            }
        }

        return commandKeyOfChannelIfItIsSingleCommand;
    }
    
    /**
     * Channel names are not updated from parameters; false is returned without touching the
     * channels.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues){
        return false;
    }
    
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey){
        return "";
    }
    
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey){
        return "";
    }
    
    /**
     * Channel groups are not used here. No verification takes place, there is no group data, and
     * setChannelTypeByChannelsOfGroup leaves the channels as they are.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                               Collection<ChannelsGroup> groups){
        return false;
    }
    
    @Override
    public boolean isChannelsGroupsData(){
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int newChannelType, boolean impulsedByDefaulChannelType){
    }

    /*************** STATISTICS  **************/

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                             int firmwareVersion,
                                                                                             Collection<ControllersParameter> params){
        // Statistics cover the four outputs and both words of the overall total; the per-monitor
        // channels are not included. Mode, firmware version and parameters do not change the set.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);

        channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD);
        channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);

        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion){
        // Returns the same six numbers as above, in the same order, as a list, for any firmware
        // version.
        ArrayList<Integer> channelsNumbers = new ArrayList<>();

        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);

        channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD);
        channelsNumbers.add(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);

        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion){
        // Only the relay mode type parameter, number 0, is part of statistics, for any firmware
        // version.
        ArrayList<Integer> paramNumbers = new ArrayList<>();

        paramNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return paramNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                               Collection<ControllersParameter> params){
        // Returns the same single parameter, 0, for any mode, firmware version or parameter list.
        LinkedHashSet<Integer> paramesNumbers = new LinkedHashSet<>();

        paramesNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return paramesNumbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode,
            Collection<Channel> channels,
            Map<Integer, Integer> channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> channelsCommandsByUniversalKey){
        // Builds one row per output value. Entries with a null key, an input channel number, a
        // null value or no matching channel are skipped.
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        String commandText;
        ChannelCommand_v2 channelCommand;
        String stringPartOfValue;
        Set<ChannelCommand_v2> channelCommands;

        for (Integer chUnsignedDb : channelsValues.keySet()){
            if (chUnsignedDb == null || isInChannel(chUnsignedDb)) continue;
            Integer chValue = channelsValues.get(chUnsignedDb);
            if (chValue == null) continue;
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chUnsignedDb);
            if (channel == null) continue;

            // The key includes the mode byte, so commands are looked up per mode in
            // channelsCommandsByUniversalKey.
            String allModesChannelUniversalKey =
                    UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            // For countdown-timer values, the converted form is appended in parentheses after the
            // command alias.
            stringPartOfValue = ( ChannelsHelper.isChannelValueCountdownTimer(chValue) ) ? " (" +
                    ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue) + ")" : "";

            // The command is chosen by the key that getCommandKeyByChannelValue derives from the
            // value; value 0 on an impulse output, for example, looks for OutStop. With no
            // matching command, the text is just the timer suffix, or empty.
            channelCommands = channelsCommandsByUniversalKey.get(allModesChannelUniversalKey);
            channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands,
                    getCommandKeyByChannelValue(mode, chUnsignedDb.intValue(), chValue.intValue(), channels));
            if (channelCommand == null) {
                commandText = "";
            } else {
                commandText = channelCommand.getAlias();
            }

            commandText += stringPartOfValue;

            String channelName = channel.getName();

            // The unit field is empty for outputs, and the channel number is kept with the row.
            commands.add(new StatisticsEntityDataUi(channelName, commandText, "", chUnsignedDb));
        }

        return commands;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode,
            Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> channelsCommandsByUniversalKey){
        // Builds one row per input value, walking the SparseIntArray in its ascending key order.
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        String commandText;

        int chValue;
        for (int i = 0; i < channelsValues.size(); i++){
            int chUnsigned = channelsValues.keyAt(i);

            // Outputs and all big-word channels are skipped, because each big word is folded into
            // the row of its small word below. A big word never gets a row of its own.
            if (isOutChannel(chUnsigned)
                    || chUnsigned == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD
                    || chUnsigned == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1
                    || chUnsigned == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2
                    || chUnsigned == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3) continue;

            switch (chUnsigned) {
                case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1: {
                    // SparseIntArray.get returns 0 for a missing key. A total whose big word is
                    // absent is therefore joined as if that word were 0.
                    Integer smallWord = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1);
                    Integer bigWord = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1);

                    chValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
                    break;
                }
                case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2: {
                    Integer smallWord = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2);
                    Integer bigWord = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2);
                    chValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
                    break;
                }
                case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3: {
                    Integer smallWord = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3);
                    Integer bigWord = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3);
                    chValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
                    break;
                }
                case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD: {
                    Integer smallWord = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD);
                    Integer bigWord = channelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD);
                    chValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
                    break;
                }
                default:
                    // Other inputs, such as power or voltage, use their raw value.
                    chValue = channelsValues.get(chUnsigned);
            }


            // convertChannelValueFromModelToUi formats only channel 19. For the per-monitor totals
            // and the other monitor channels it returns an empty string, so those rows carry no
            // value text.
            commandText = convertChannelValueFromModelToUi(mode, chUnsigned, chValue);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chUnsigned);

            String channelName;

            // A channel absent from the list still gets a row, named by the controllers_channel
            // string resource, a space and its number.
            if (channel == null) {
                channelName = AppCore.getContext().getString(R.string.controllers_channel) + " " + chUnsigned;
            } else {
                channelName = channel.getName();
            }

            String mea = getMeaByChannelNumber(chUnsigned, mode);

            commands.add(new StatisticsEntityDataUi(channelName, commandText, mea, chUnsigned));
        }

        return commands;
    }

    /**
     * The four total small-word channels report their unit from the mea_volume_kWh resource, and
     * every other channel has an empty unit. mode is not read.
     */
    private String getMeaByChannelNumber(int chUnsigned, byte mode) {
        String mea = "";

        switch (chUnsigned) {
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                mea = AppCore.getContext().getString(R.string.mea_volume_kWh);
                break;
            default:
                break;
        }
        return mea;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }


    /**
     * Together with isInChannel below, this covers the whole numbering: 0–3 are outputs, 4–20 are
     * inputs, and 21 or any other number is neither.
     */
    public static boolean isOutChannel(int channelNumber) {
        switch (channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Both overloads ignore the mode or channel collection and use the fixed numbering.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber){
        return isInChannel(channelNumber);
    }

    /**
     * Accepts exactly the seventeen monitor and total channels, 4 through 20; both word channels
     * of each total count as inputs.
     */
    public static boolean isInChannel(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_POWER1:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE1:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE1:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1:
            case CH_NUMB_ENERGY_MONITOR_POWER2:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE2:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE2:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2:
            case CH_NUMB_ENERGY_MONITOR_POWER3:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE3:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                return true;
            default:
                return false;
        }
    }

    /**
     * For any arguments, controller values are entered as text, parameters are unsigned, every
     * channel value passes validation and every channel counts as independent.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber){
        return false;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue){
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString){
        return true;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber){
        return true;
    }

    /**
     * Collects speech-tag titles for the new values. For each output, value 0 selects its off-tag
     * parameter and any other value its on-tag parameter, and that parameter's title is added when
     * it is found in params.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params){
        // получает по изменению канальных значений - слова ключи этого изменения
        ArrayList<String> speechTagsOfNotChangedValuesChannels = new ArrayList<>();

        // Any exception, such as a null value being unboxed in the comparison, is logged and
        // discards all tags gathered so far, giving an empty list.
        try {
            for (int chNumb : channelsValues.keySet()){
                // для выходов различается только состояние канала Вкл/Выкл
                int paramNumb = Integer.MIN_VALUE;
                // Non-output channels fall to the default branch and are looked up with
                // Integer.MIN_VALUE, a number that no parameter constant here uses.
                switch (chNumb){
                    case CH_NUMB_OUT1:paramNumb = (channelsValues.get(chNumb) == 0)?
                            PARAM_NUMB_OUT1_SPEECH_TAG_OFF: PARAM_NUMB_OUT1_SPEECH_TAG_ON; break;
                    case CH_NUMB_OUT2: paramNumb = (channelsValues.get(chNumb) == 0)?
                            PARAM_NUMB_OUT2_SPEECH_TAG_OFF: PARAM_NUMB_OUT2_SPEECH_TAG_ON; break;
                    case CH_NUMB_OUT3: paramNumb = (channelsValues.get(chNumb) == 0)?
                            PARAM_NUMB_OUT3_SPEECH_TAG_OFF: PARAM_NUMB_OUT3_SPEECH_TAG_ON; break;
                    case CH_NUMB_OUT4: paramNumb = (channelsValues.get(chNumb) == 0)?
                            PARAM_NUMB_OUT4_SPEECH_TAG_OFF: PARAM_NUMB_OUT4_SPEECH_TAG_ON; break;
                    default: break;
                }

                ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
                if (param != null) {
                    speechTagsOfNotChangedValuesChannels.add(param.getTitle());
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSpeechTagsForNewChannelsValues() Exception = " + e);
            speechTagsOfNotChangedValuesChannels = new ArrayList<>();
        }

        return speechTagsOfNotChangedValuesChannels;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode){
        // No controller mode has several states.
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber){

        // Outputs are not smooth. Every other number, monitor channels and 21 included, counts as
        // smoothly changing.
        boolean isSmoothChangingValueOfChannel = true;
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
                isSmoothChangingValueOfChannel = false;
                break;
            default:
                break;
        }

        return isSmoothChangingValueOfChannel;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber){
        // Uses the same test as isOutChannel, so exactly the four outputs have only two values.
        return isOutChannel(channelNumber);
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        // controllerMode and params are not read; the result holds the keys of output channels
        // whose type is impulse.
        return getIdsOfIndependenceOutImpulseChannels_Usual(channels, controller);
    }

    /**
     * Keys are built without a mode, unlike the statistics rows, and the insertion-ordered set
     * follows the order of channels. Together with the trigger variant below, this splits the
     * outputs present into two disjoint sets.
     */
    private LinkedHashSet<String> getIdsOfIndependenceOutImpulseChannels_Usual(Collection<Channel> channels, Controller controller){
        LinkedHashSet<String> ids = new LinkedHashSet<>();

        for (Channel channel : channels){
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                ids.add(key);
            }
        }

        return ids;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        return getIdsOfIndependenceOutTriggerChannels_Usual(channels, controller);
    }

    /**
     * Collects the outputs whose type is not impulse, that is, the static ones.
     */
    private LinkedHashSet<String> getIdsOfIndependenceOutTriggerChannels_Usual(Collection<Channel> channels, Controller controller){
        LinkedHashSet<String> ids = new LinkedHashSet<>();

        for (Channel channel : channels){
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                ids.add(key);
            }
        }

        return ids;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Command titles are requested for every controller of this type.
        return true;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber,
                                                    String commandKey, int commandValue){
        // Parameter masks are not used; Integer.MIN_VALUE is returned for any input.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues){
        // A total is joined from its two words when either of its word channels is asked for; a
        // request for 7 or for 8 both return the total built from 7 and 8. Missing words count as
        // 0, while any other missing channel returns VALUE_UNDEFINED.
        int value = ChannelsHelper.VALUE_UNDEFINED;

        // счетчики рассматриваются особо, так как они состоят из двух слов

        switch (channelNumber){
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1:

                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD1, 0),
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD1, 0), false);

                break;

            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2:

                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD2, 0),
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD2, 0), false);

                break;

            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3:

                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD3, 0),
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD3, 0), false);

                break;

            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:

                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0),
                        responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0), false);

                break;

            default:

                value = responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);

                break;
        }

        return value;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber){
        // Daily averages apply to outputs only.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String controllerCommandKey, int channelNumber){
        // Channel values are never summed, and getSumChannelValue accordingly returns
        // Integer.MIN_VALUE.
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues){
        return Integer.MIN_VALUE;
    }

    /**
     * No command key is derived from a parameter value or a mask value.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey,
                                             int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Parameters have no mode; -1 is returned for any parameter.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    /**
     * No controller-level command value or command key is derived from channel values.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode,
                                                                              String commandKey,
                                                                              Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode,
            Map<Integer,Integer> channelsValues){
        return "";
    }

    /**
     * No display-mode parameter exists here, so null is returned.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }


    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber,
                                  String commandKey) {
        return false;
    }

    @Override
    public String getParamMea(byte mode, int paramNumbers) {
        return "";
    }

    // статистика !!
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    /**
     * Mode keys and titles are empty strings here, and so is the statistics mode title above.
     */
    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    /**
     * No channel has a significant value per mode: -1 is returned as the channel number and
     * Integer.MIN_VALUE as the value.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Outputs are parsed as discrete values. Of the inputs, only 19 can be entered, parsed as an
     * analog value with 3.0F passed to the helper; every other number returns -1.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        if (isOutChannel(channelNumber)) {
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        } else {
            switch (channelNumber) {
                case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                    return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 3.0F);
                default:
                    return -1;
            }
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Outputs use the discrete formatter, and 19 is formatted as an analog value with 1000.0F
        // and 3 passed to the helper. Every other channel gets an empty string, which the
        // input-statistics rows show.
        if (isOutChannel(channelNumber)) {
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        } else {
            switch (channelNumber) {
                case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                    return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000.0F, 3);
                default:
                    return "";
            }
        }
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Parameters are parsed and printed with 1 as the second argument in both directions, for
        // every mode and parameter number.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }


    /**
     * Returns false for every number, which keeps getStatesKeysOfChannelByControllerMode on its
     * usual-mode branch.
     */
    private static boolean isChannelOfSensor(int channelNumber) {
        return false;
    }

    /**
     * Users may set a value for no command, whether it belongs to a channel, a parameter or the
     * controller.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * Parameter masks have no conversions or titles: Integer.MIN_VALUE or an empty string is
     * returned.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public int getNumberOfComplexVirtualChannel(){
        // The virtual channel number is 21, one past the overall total's big word.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data passes through untouched; the same object is returned.
        return data;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber){
        // -128, the lowest byte value, is returned for every channel number.
        return -128;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes(){
        LinkedHashMap<String, Byte> uSensors = new LinkedHashMap<>();
        uSensors.putAll(SENSOR_TYPES);
        return uSensors;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // Returns a new list on each call, so callers can add or remove entries without changing
        // this helper's list. The helper objects inside are shared.
        return new ArrayList<>(mEnergyMonitorHelpers);
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        // Channels have no help text; an empty HelpInfo is returned for any channel.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // Both strings come from app resources through AppCore's context, so that context must be
        // available when this is called.
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio5);

        return  new HelpInfo(title, text);
    }

    @Override
    public ArrayList<ControllerPort> getPorts(){
        // Returns a new empty list on each call; the constructor also passes one of these to
        // PortHelper.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params){
        // Scenario clauses can use only the four outputs, whatever the mode or parameters.
        LinkedHashSet<Integer> chListVirt = new LinkedHashSet<>();
        chListVirt.add(CH_NUMB_OUT1);
        chListVirt.add(CH_NUMB_OUT2);
        chListVirt.add(CH_NUMB_OUT3);
        chListVirt.add(CH_NUMB_OUT4);
        return chListVirt;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int unsignedMode, ControllersParameter esParamUnsigned,
                                                   String commandKey){
        return "";
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // No channel maps to a sensor index; a new empty map is returned.
        return new LinkedHashMap<>();
    }
}
