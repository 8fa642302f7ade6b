/*
 * A fallback ControllerHelperBase that answers every query without looking at its arguments.
 * Nearly every method returns a new empty collection, an empty string, false, or a negative
 * sentinel. Some checks answer true instead, for example value correctness, smooth changing,
 * channel independence and text input. A few methods give real results: a fixed list of six
 * channel command keys, a mode byte from ControllersParametersHelper, the statistics data passed
 * in, empty HelpInfo, and an undefined PortHelper. The factory returns this single instance for
 * every controller type. The only state is one StatisticHelper built at class load.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.channels_group.ChannelsGroup;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommand_v2;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.NetworkDevice;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.model.help_info.HelpInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

// Все неопределенные значения возвращаем со знаком минус!)
public class UndefinedControllerHelper extends ControllerHelperBase
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one object.
     */
    private static UndefinedControllerHelper instance = new UndefinedControllerHelper();

    public static UndefinedControllerHelper getInstance()
    {
        return instance;
    }

    /**
     * Private so the static field above stays the only instance.
     */
    private UndefinedControllerHelper()
    {
    }

    /**
     * Built once with Integer.MIN_VALUE, the same negative sentinel the int-returning methods
     * below use for undefined values.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper( Integer.MIN_VALUE );
    @Override
    public StatisticHelper getStatisticHelper()
    {
        // Returns the same StatisticHelper on every call, so any state it holds is shared by all
        // users of this helper.
        return mStatisticHelper;
    }


    // *** НАБОР КОМАНД КОНТРОЛЛЕРА ПО ЗАДАННОМУ РЕЖИМУ ***

    @Override
    public Map<String, String> getCommandTitles( String controllerModeKey, String statesKey, ArrayList<String> possibleOrDefaultControllerCommandsKeys, int controllerMode )
    {
        // Every collection-returning method here builds a fresh empty instance per call, so a
        // caller that adds to the result does not affect other callers.
        return new HashMap<String, String>();
    }

    // Возвращаем все команды для установки состояния канала:
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        // The only command set in this class that is not empty. LinkedHashSet keeps the insertion
        // order: OutOn, OutOff, OutStop, InActive, InInactive, DiscreteInverse, each stored as its
        // enum constant's toString() text.
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        set.add( ChannelCommandType.OutOn.toString() );
        set.add( ChannelCommandType.OutOff.toString() );
        set.add( ChannelCommandType.OutStop.toString() );
        set.add( ChannelCommandType.InActive.toString() );
        set.add( ChannelCommandType.InInactive.toString() );
        set.add( ChannelCommandType.DiscreteInverse.toString() );

        return set;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode( Channel channel, int controllerMode, byte channelMode )
    {
        // Empty whatever channel, controller mode or channel mode is passed, so no per-channel
        // command can be offered for an undefined controller.
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode )
    {
        return new LinkedHashSet<String>();
    }

    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        // A plain HashSet is enough here because the set is empty and has no order to keep.
        return new HashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode )
    {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode )
    {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        return new LinkedHashSet<String>();
    }


    // *** НАБОР КАНАЛОВ И ПАРАМЕТРОВ КОНТРОЛЛЕРА ПО ЗАДАННОМУ РЕЖИМУ ***

    @Override public Set<Integer> getControlChannelsNumbers(Collection<Channel> allChannels)
    {
        // Ignores allChannels entirely; even a non-empty channel list yields no control channel
        // numbers.
        return new HashSet<Integer>();
    }

    @Override public Set<Integer> getControlParametersNumbers( int controllerMode)
    {
        return new HashSet<Integer>();
    }

    @Override public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        return new HashSet<Integer>();
    }


    @Override public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        return new LinkedHashSet<String>();
    }

    @Override public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode)
    {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode( int controllerMode, Channel channel, Collection<ControllersParameter > uiParams )
    {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode( int controllerMode, ControllersParameter param )
    {
        return new LinkedHashSet<String>();
    }


    // КОД РЕЖИМА:

    // Возвращаем байтовый код режима контроллера:
    @Override
    public byte getModeCode( int mode )
    {
        // Unlike the rest of the class, this delegates to ControllersParametersHelper.getModeByte,
        // so an undefined controller still gets a mode byte derived from the mode number.
        return ControllersParametersHelper.getModeByte(mode);
    }


    // *** НАБОР КАНАЛОВ И ПАРАМЕТРОВ КОНТРОЛЛЕРА ПО ЗАДАННОМУ РЕЖИМУ ***

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause( int controllerMode, Collection<ControllersParameter> uiParams )
    {
        // No channel numbers are given for scenario clauses, so a loop over this result does
        // nothing.
        return new LinkedHashSet<Integer>();
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode( int controllerMode, Collection<Channel> allChannels, Collection<ControllersParameter> uiParams )
    {
        return new LinkedHashSet<Integer>();
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode )
    {
        return new LinkedHashSet<Integer>();
    }


    // *** НАБОР ЗНАЧЕНИЙ КАНАЛОВ И ПАРАМЕТРОВ ПО ЗАДАННОМУ РЕЖИМУ ***


    @Override public Map<Integer, Integer> getChannelsValuesOfController( int controllerMode, String controllerModeKey, int controllerValue )
    {
        return new HashMap<Integer, Integer>();
    }

    @Override public int getParamValueOfController(int controllerMode, int infoOrMaskNumber, String controllerModeKey, int controllerValue)
    {
        // The other int getters return Integer.MIN_VALUE; this one returns
        // ControllersParametersHelper.VALUE_UNDEFINED, so callers must compare against that
        // constant here.
        return ControllersParametersHelper.VALUE_UNDEFINED; // Undefined controllerMode!
    }


    @Override
    public LinkedHashSet<String> getStatesOfAllModes()
    {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode)
    {
        return new LinkedHashSet<String>();
    }


    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int channelNumber, int controllerMode, byte channelMode, Collection<Channel> allChannels, Collection<ControllersParameter> uiParams)
    {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int channelNumber, int controllerMode, Collection<Channel> allChannels, Collection<ControllersParameter> uiParams)
    {
        return new LinkedHashSet<String>();
    }


    @Override public Set<Byte> getModes()
    {
        // An empty mode set means no mode can be listed or chosen for an undefined controller.
        return new HashSet<Byte>();
    }


    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int channelNumber, int nextChannelDataofThermostat)
    {
        return new LinkedHashSet<Byte>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int infoOrAnyMaskNumber, int nextInfoOrAnyMaskValueofInfoMask)
    {
        return new LinkedHashSet<Byte>();
    }


    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        return new HashMap<Integer, Boolean>();
    }



    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> allChannelDataByNumber)
    {
        // The converters return empty maps rather than their input, so every entry is dropped; for
        // example {1→5} converts to {}.
        return new LinkedHashMap<Integer, Integer>();
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi( int controllerMode, Map<Integer, Integer> allParamValueByNumber )
    {
        return new LinkedHashMap<Integer, Integer>();
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> allChannelDataByNumber)
    {
        return new HashMap<Integer, Integer>();
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> allParamValueByNumber)
    {
        return new HashMap<Integer, Integer>();
    }


    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues( int controllerMode, final Map<Integer, Integer> allChannelDataByNumber)
    {
        // Received channel values are dropped the same way: the result is empty whatever
        // allChannelDataByNumber holds.
        return new LinkedHashMap<Integer, Integer>();
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending( int controllerMode, Map<Integer, Integer> allChannelDataByNumber )
    {
        // Values for sending are also dropped, so a send built from this result carries no channel
        // values.
        return new HashMap<Integer, Integer>();
    }

    @Override
    public Set<String> getChannelsNumbersByControllerTypeForMqtt(int controllerMode, Collection<ControllersParameter> uiParams)
    {
        // Declared as Set but a LinkedHashSet is returned; it is empty either way.
        return new LinkedHashSet<String>();
    }

    @Override
    public Set<String> getParamsNumbersByControllerTypeForMqtt(int controllerMode, Collection<ControllersParameter> uiParams)
    {
        return new LinkedHashSet<String>();
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues( LinkedHashMap<Integer, Integer> allIncomeChannelsData, Collection<ControllersParameter> uiParams)
    {
        // No speech tags are produced, even when allIncomeChannelsData is non-empty.
        return new ArrayList<String>();
    }


    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> baseChannels, Collection<ControllersParameter> uiParams, Controller controller)
    {
        // Empty for both impulse and trigger channels, whatever channels and controller are
        // passed.
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channelsAfterMaxIndex, Controller controller)
    {
        return new LinkedHashSet<String>();
    }


    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int nextInfoOrAnyMaskValueofInfoMask, Collection<ControllersParameter> uiParams)
    {
        // No channel or parameter numbers are taken into statistics, whatever the mode.
        return new LinkedHashSet<Integer>();
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int controllerMode )
    {
        return new ArrayList<Integer>();
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int controllerMode )
    {
        return new ArrayList<Integer>();
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int nextInfoOrAnyMaskValueofInfoMask, Collection<ControllersParameter> uiParams)
    {
        return new LinkedHashSet<Integer>();
    }


    // *** ПОЛУЧАЕМ СТАТИСТИКУ НА ВЫПОЛНЕННЫЕ ПОЛЬЗОВАТЕЛЕМ КОМАНДЫ УПРАВЛЕНИЯ УСТРОЙСТВОМ ***

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels( String stateNewKey, byte channelMode, Collection<Channel> channels, Map<Integer, Integer> oldChannelsData, Controller controller, Map<String, Set<ChannelCommand_v2>> newChannelCommandsKeysByChannelModeKey )
    {
        // No statistics entries are built from user commands, for output and input channels alike.
        return new ArrayList<StatisticsEntityDataUi>();
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels( String stateNewKey, byte channelMode, Collection<Channel> channels, SparseIntArray sInTriggerValues, Controller controller, Map<String, Set<ChannelCommand_v2>> newChannelCommandsKeysByChannelModeKey )
    {
        return new ArrayList<StatisticsEntityDataUi>();
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary( StatisticsParsedData data )
    {
        // Passes the parsed data through unchanged, returning the same reference it was given,
        // unlike the converters above, which return empty maps.
        return data;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode( int controllerMode, int maskNumber )
    {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        return new LinkedHashSet<String>();
    }

    @Override
    public String getCommandKeyByChannelValue(int channelNumber, int channelValue, int controllerMode, Collection<Channel> channels)
    {
        // Command keys, titles and mode keys are all returned as empty strings instead of null, so
        // string methods can be called on the result directly.
        return "";
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int channelNumber, Channel channel)
    {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int maskNumber, int maskValue)
    {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey)
    {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues)
    {
        // Integer.MIN_VALUE is the int sentinel for undefined values, matching the convention
        // stated at the class header.
        return Integer.MIN_VALUE;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return "";
    }


    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> uiParams)
    {
        // Returns an empty HelpInfo rather than null, so a help screen can still be built.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }

    // Возвращаем массив всех портов контроллера:
    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        return new ArrayList<ControllerPort>();
    }

    @Override
    public PortHelper getPortHelper()
    {
        // Returns an undefined PortHelper object, while getPorts above returns an empty list.
        return PortHelper.createUndefined();
    }

    @Override
    public EnergyMonitorHelper getEnergyMonitorHelper()
    {
        // One of two methods that return null; a caller needs a null check before using the
        // result.
        return null;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String controllerCommandKey)
    {
        // False for every key, so no controller, channel or parameter command value is
        // user-settable.
        return false;
    }


    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String channelCommandKey)
    {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String paramCommandKey)
    {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int channelNumber, int controllerMode )
    {
        return false;
    }

    @Override
    public boolean isValueCorrectOfChannel(int channelNumber, int next, int controllerMode)
    {
        // Accepts any value, for example -1 or Integer.MAX_VALUE, for any channel and mode.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel( int channelNumber, int controllerMode, String next )
    {
        // The String overload also accepts any text, including an empty string.
        return true;
    }

    @Override
    public String convertParamValueFromModelToUi( int controllerMode, int paramNumber, int value )
    {
        return "";
    }

    @Override
    public int convertParamValueFromUiToModel( int controllerMode, int paramNumber, String value )
    {
        // UI-to-model conversions return Integer.MIN_VALUE for any input string, and model-to-UI
        // conversions return empty strings.
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi( int controllerMode, int paramNumber, int value )
    {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel( int controllerMode, int paramNumber, String value )
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertChannelValueFromModelToUi( final int INT_CONF, final int CHANNEL_NUMBER, final int MODEL_VALUE)
    {
        return "";
    }

    @Override
    public int convertChannelValueFromUiToModel( final int INT_CONF, final int CHANNEL_NUMBER, final String STRING_VALUE)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getTitleOfParamMask(int infoOrAnyMaskNumber, int parameterValue)
    {
        return "";
    }


    @Override
    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }


    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey)
    {
        return "";
    }

    @Override
    public String getModeKey(int controllerMode)
    {
        return "";
    }


    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int channelNumber, int controllerMode)
    {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser( byte modelValueType )
    {
        // True for every modelValueType byte.
        return true;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> uiParams)
    {
        // The second null return in this class, so callers need the same null check as for
        // getEnergyMonitorHelper.
        return null;
    }

    @Override
    public int getNumberOfParamVirtualChannelsUsed()
    {
        // -1 stands for "no parameter" and "no channel" in these two number getters.
        return -1;
    }

    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        return -1;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        // -128 is Byte.MIN_VALUE, the most negative byte, in line with the negative-sentinel rule
        // for a byte return.
        return -128;
    }

    @Override
    public byte getChannelMode(NetworkDevice device, Channel channel)
    {
        // Channel mode, parameter mode and significant channel number all come back as the byte
        // -1.
        return -1;
    }

    @Override
    public byte getParamMode(NetworkDevice device, ControllersParameter param)
    {
        return -1;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber)
    {
        return "";
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String controllerModeKey, int controllerMode)
    {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String controllerModeKey, int controllerMode)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int controllerValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int maskNumber, String commandKey, int maskValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int paramValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String controllerModeKey, ArrayList<Integer> CHANNELS_NUMBERS)
    {
        // Integer.MIN_VALUE whatever CHANNELS_NUMBERS holds, including an empty list;
        // needSumChannelValue below is always false.
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String controllerModeKey, int channelNumber)
    {
        return false;
    }


    @Override
    public boolean isSmoothChangingValueOfChannel(int channelNumber, int controllerMode)
    {
        // One of the checks that answers true for any channel number and mode.
        return true;
    }


    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }


    @Override
    public boolean isOutChannel(int channelNumber, int controllerMode)
    {
        // All three direction checks are false, so any channel counts as neither an input nor an
        // output.
        return false;
    }

    @Override
    public boolean isOutChannel(final Collection<Channel> channels, int channelNumber)
    {
        return false;
    }

    @Override
    public boolean isInChannel(final Collection<Channel> channels, int channelNumber)
    {
        return false;
    }

    @Override
    public boolean isChannelIndependent(int channelNumber, int controllerMode)
    {
        // True for any channel, so no channel is treated as dependent on another.
        return true;
    }

    @Override
    public boolean isChannelsGroupsData()
    {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int maskNumber, String commandKey)
    {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int groupId, boolean isOut)
    {
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        // Returns false without reading paramsValues or touching channels.
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> channelsGroups)
    {
        // Returns false without checking or changing channelsGroups.
        return false;
    }
}
