/*
 * Tells the shared controller, scenario and statistics code how a relay device with 32 outputs and
 * one temperature input behaves. Channel numbers 0 to 31 are outputs and 32 is the temperature
 * input; most methods test a number against those ranges and return fixed command keys, state
 * keys, modes or number lists. Two bitmask parameters decide which outputs are impulse, and
 * updateChannelsTypeByParameters writes that choice onto each channel through ChannelsHelper.
 * Values pass through unscaled except for the temperature input, which goes through
 * ModeSensorHelper. One instance, created lazily, holds the port and statistics helpers built in
 * its constructor. Hooks for features this device lacks return empty collections, empty strings,
 * false, -1 or Integer.MIN_VALUE.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Relay32RHelper extends ControllerHelperBase
{
    private static final String TAG = "1m_c" + Relay32RHelper.class.getSimpleName();
    /**
     * Created on the first getInstance call and then shared by every caller; the private
     * constructor keeps other code from building a second one.
     */
    private static Relay32RHelper instance;
    /**
     * Public and mutable; getSensorsTypes hands out a copy of whatever it holds, so a caller that
     * edits the result leaves this shared map as it is.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Outputs take numbers 0 to 31, so OUTn is n - 1; 32 is the single temperature input, and 33
     * is the number reported by getNumberOfComplexVirtualChannel.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;
    public static final int CH_NUMB_OUT4 = 3;
    public static final int CH_NUMB_OUT5 = 4;
    public static final int CH_NUMB_OUT6 = 5;
    public static final int CH_NUMB_OUT7 = 6;
    public static final int CH_NUMB_OUT8 = 7;
    public static final int CH_NUMB_OUT9 = 8;
    public static final int CH_NUMB_OUT10 = 9;
    public static final int CH_NUMB_OUT11 = 10;
    public static final int CH_NUMB_OUT12 = 11;
    public static final int CH_NUMB_OUT13 = 12;
    public static final int CH_NUMB_OUT14 = 13;
    public static final int CH_NUMB_OUT15 = 14;
    public static final int CH_NUMB_OUT16 = 15;
    public static final int CH_NUMB_OUT17 = 16;
    public static final int CH_NUMB_OUT18 = 17;
    public static final int CH_NUMB_OUT19 = 18;
    public static final int CH_NUMB_OUT20 = 19;
    public static final int CH_NUMB_OUT21 = 20;
    public static final int CH_NUMB_OUT22 = 21;
    public static final int CH_NUMB_OUT23 = 22;
    public static final int CH_NUMB_OUT24 = 23;
    public static final int CH_NUMB_OUT25 = 24;
    public static final int CH_NUMB_OUT26 = 25;
    public static final int CH_NUMB_OUT27 = 26;
    public static final int CH_NUMB_OUT28 = 27;
    public static final int CH_NUMB_OUT29 = 28;
    public static final int CH_NUMB_OUT30 = 29;
    public static final int CH_NUMB_OUT31 = 30;
    public static final int CH_NUMB_OUT32 = 31;
    /**
     * The only number isInChannel accepts; the scenario, statistics and signedness lists append it
     * after the 32 outputs.
     */
    public static final int CH_TEMP_DS = 32;
    public static final int CH_NUMB_VIRTUAL = 33;

	/**
	 * Channel mode codes: getModeOfOutChannel maps an impulse output to 1 and any other output to
	 * 0, and getOutChannelsModes offers both in this order.
	 */
	public static final byte MODE_CH_OUT_STATIC = 0;
	public static final byte MODE_CH_OUT_IMPULSE = 1;

    public static final int PARAM_NUMB_OUT1_NAME = -1;

    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Visibility numbers step down by one per output, so OUTn uses -32 - n: OUT1 is -33 and OUT32
     * is -64.
     */
    private static final int PARAM_NUMB_OUT1_VISIBILITY = -33;

	/**
	 * Two 16-bit masks of impulse outputs. For i from 0 to 15, bit i of the first covers OUT1 + i
	 * and bit i of the second covers OUT17 + i; updateChannelsTypeByParameters reads both.
	 */
	public static final int PARAM_NUMB_OUT_IMPULSE = 1;
	public static final int PARAM_NUMB_OUT_IMPULSE2 = 2;
	
	public static final int PARAM_NUMB_OUT_INIT_VALUE = 3;
	public static final int PARAM_NUMB_OUT_INIT_VALUE2 = 4;
	public static final int PARAM_NUMB_OUT_INIT_LASTVALUE = 5;
	public static final int PARAM_NUMB_OUT_INIT_LASTVALUE2 = 6;

    public static final int PARAM_NUMB_OUT1_DELAY_ON = 7;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 8;

    public static final int PARAM_NUMB_TEMP_DS_NAME = -50;

	public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
	public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;

    /**
     * Passed once to the StatisticHelper in the constructor and not read anywhere else here.
     */
    private static final int PARAM_NUMB_STATISTICS = 71;

    private static final int PARAM_NUMB_OUT2_VISIBILITY = -34;
    private static final int PARAM_NUMB_OUT3_VISIBILITY = -35;
    private static final int PARAM_NUMB_OUT4_VISIBILITY = -36;
    private static final int PARAM_NUMB_OUT5_VISIBILITY = -37;
    private static final int PARAM_NUMB_OUT6_VISIBILITY = -38;
    private static final int PARAM_NUMB_OUT7_VISIBILITY = -39;
    private static final int PARAM_NUMB_OUT8_VISIBILITY = -40;
    private static final int PARAM_NUMB_OUT9_VISIBILITY = -41;
    private static final int PARAM_NUMB_OUT10_VISIBILITY = -42;
    private static final int PARAM_NUMB_OUT11_VISIBILITY = -43;
    private static final int PARAM_NUMB_OUT12_VISIBILITY = -44;
    private static final int PARAM_NUMB_OUT13_VISIBILITY = -45;
    private static final int PARAM_NUMB_OUT14_VISIBILITY = -46;
    private static final int PARAM_NUMB_OUT15_VISIBILITY = -47;
    private static final int PARAM_NUMB_OUT16_VISIBILITY = -48;
    private static final int PARAM_NUMB_OUT17_VISIBILITY = -49;
    private static final int PARAM_NUMB_OUT18_VISIBILITY = -50;
    private static final int PARAM_NUMB_OUT19_VISIBILITY = -51;
    private static final int PARAM_NUMB_OUT20_VISIBILITY = -52;
    private static final int PARAM_NUMB_OUT21_VISIBILITY = -53;
    private static final int PARAM_NUMB_OUT22_VISIBILITY = -54;
    private static final int PARAM_NUMB_OUT23_VISIBILITY = -55;
    private static final int PARAM_NUMB_OUT24_VISIBILITY = -56;
    private static final int PARAM_NUMB_OUT25_VISIBILITY = -57;
    private static final int PARAM_NUMB_OUT26_VISIBILITY = -58;
    private static final int PARAM_NUMB_OUT27_VISIBILITY = -59;
    private static final int PARAM_NUMB_OUT28_VISIBILITY = -60;
    private static final int PARAM_NUMB_OUT29_VISIBILITY = -61;
    private static final int PARAM_NUMB_OUT30_VISIBILITY = -62;
    private static final int PARAM_NUMB_OUT31_VISIBILITY = -63;
    private static final int PARAM_NUMB_OUT32_VISIBILITY = -64;

	/**
	 * Reads the firmware version string of the controller at this address and returns what
	 * FirmwareHelper.isFirstVersionNewerThanSecond decides when comparing it against the fixed
	 * reference string.
	 */
	public static boolean canUseDecimalTimeout(int controllerAddress)
	{
		String version = FirmwareHelper.getFirmwareVersionAsString(controllerAddress);
		String verRefer = "0.7.2.59";
		return FirmwareHelper.isFirstVersionNewerThanSecond(version, verRefer);
	}
	
	/**
	 * Builds both helpers once for the singleton. The port list comes from getPorts and is empty;
	 * the other PortHelper arguments are passed exactly as written.
	 */
	private Relay32RHelper()
	{
		mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
				Integer.MIN_VALUE, Integer.MIN_VALUE,
				MODE_CH_OUT_STATIC, MODE_CH_OUT_STATIC, MODE_CH_OUT_STATIC, MODE_CH_OUT_STATIC);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
	}
	
	/**
	 * Synchronized, so two threads making the first call cannot each build an instance; every
	 * later call returns the stored one.
	 */
	public static synchronized Relay32RHelper getInstance()
	{
		if (instance == null)
			instance = new Relay32RHelper();
		return instance;
	}
	
	/**
	 * The lookup below returns null, so the first test always holds and every channel counts as
	 * visible. A parameter that was found would need the value 1.
	 */
	@Override
	public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumb)
	{
		ControllersParameter ms = getParamOfVisibility(params, channelNumb);
		return ms == null || ms.getValue() == 1;
	}

	private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int channelNumb)
	{
		return null;
	}
	
	@Override
	public StatisticHelper getStatisticHelper()
	{
		return mStatisticHelper;
	}
	
	/**
	 * Reads the two impulse masks and sets the impulse flag of each output the controller has from
	 * its bit. Example: a first mask of 5 (binary 101) marks OUT1 and OUT3 impulse and OUT2 and
	 * OUT4 to OUT16 non-impulse. Outputs missing from the controller are skipped.
	 */
	@Override
    public void updateChannelsTypeByParameters(Controller controller)
	{
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_IMPULSE, controller.getParameters());
		// If the first mask is absent, the method returns before it reads the second, so OUT17 to
		// OUT32 keep their current flags as well.
		if (p == null)
            return;
		for (int i=0;i<16;i++)
		{
            Channel c = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1 + i);
			if (c != null)
				ChannelsHelper.setChannelImpulse(c, (p.getValue() & (1 << i)) > 0);
		}
        p = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_IMPULSE2, controller.getParameters());
		if (p == null)
            return;
		// Shift binds looser than subtraction, so the bit tested is 1 << (i - 16): OUT17 uses bit
		// 0 and OUT32 uses bit 15.
		for (int i=16;i<32;i++)
		{
            Channel c = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1 + i);
			if (c != null)
				ChannelsHelper.setChannelImpulse(c, (p.getValue() & (1 << i-16)) > 0);
		}
	}

	/**
	 * Maps each command key of the channel's command set to a title from commandsTitles. With two
	 * or more titles, OutOff and InInactive take the second one and every other command takes the
	 * first. DiscreteInverse always gets its own type name. Example: titles [Open, Close] give
	 * OutOn "Open" and OutOff "Close".
	 */
	@Override
	public Map<String, String> getCommandTitles(String controllerType, String controllerMode, ArrayList<String> commandsTitles, int chOrParamNumb)
	{
	    Map<String, String> result = new HashMap<>();
		Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerType, controllerMode);
		for (ChannelCommand_v2 c:commands)
		{
			if (c.getType() == ChannelCommandType.DiscreteInverse)
			{
				result.put(c.getKey(), ChannelCommandType.DiscreteInverse.getName());
				continue;
			}
			// With fewer than two titles there is no second title to pair with, so the off and
			// inactive commands are left out of the map. With exactly one title, every other
			// command gets it. With an empty list, get(0) throws IndexOutOfBoundsException.
			if (commandsTitles.size() < 2)
				if (c.getType() == ChannelCommandType.OutOff || c.getType() == ChannelCommandType.InInactive)
					continue;

			int commandNumb = commandsTitles.size() == 1 ? 0 : getCommandNumberInCommandsList(c.getType());
			result.put(c.getKey(), commandsTitles.get(commandNumb));
		}
		return result;
	}

	/**
	 * Index 1 for the second command of an on/off or active/inactive pair, and 0 for every other
	 * command.
	 */
	private static int getCommandNumberInCommandsList(ChannelCommandType commandType) {
		return isSecondCommandInThePairOfCommands(commandType) ? 1: 0;
	}

	private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
		return commandType == ChannelCommandType.OutOff || commandType == ChannelCommandType.InInactive;
	}

	/**
	 * Every command key the relay's channels can use, in a fixed order; the per-channel methods
	 * below return subsets of this set.
	 */
	@Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        out.add(ChannelCommandType.OutOn.toString());
        out.add(ChannelCommandType.OutOff.toString());
        out.add(ChannelCommandType.InValue.toString());
        out.add(ChannelCommandType.DiscreteInverse.toString());
        out.add(ChannelCommandType.InActive.toString());
        out.add(ChannelCommandType.InInactive.toString());
        return out;
    }

    /**
     * Chooses by the channel's type, not its number: an input type gets only InValue, and any
     * other type gets the three output commands. controllerMode is not read, and a null channel
     * yields an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null)
            return new LinkedHashSet<>();
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            out.add(ChannelCommandType.InValue.toString());
        }
        else {
            out.add(ChannelCommandType.OutOn.toString());
            out.add(ChannelCommandType.OutOff.toString());
            out.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return out;
    }

    /**
     * Gives the same result as getCommandsKeysOfChannel; neither mode argument changes it.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null)
            return new LinkedHashSet<>();
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            out.add(ChannelCommandType.InValue.toString());
        }
        else {
            out.add(ChannelCommandType.OutOn.toString());
            out.add(ChannelCommandType.OutOff.toString());
            out.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return out;
    }

	/**
	 * The relay exposes no commands on parameters, parameter masks or the controller itself, so
	 * these hooks return new empty collections.
	 */
	@Override
	public Set<String> getCommandsKeysOfParameters() {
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
	public LinkedHashSet<String> getCommandsKeysOfController() {
		return new LinkedHashSet<>();
	}
	
    /**
     * The channels argument is not read: the result is always 0 to 31 in ascending order.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
	{
		Set<Integer> result = new LinkedHashSet<>();
		for (int i=CH_NUMB_OUT1;i<=CH_NUMB_OUT32;i++)
			result.add(i);
		return result;
	}
	
	@Override
	public Set<Integer> getControlParametersNumbers(int controllerMode)
	{
		return new HashSet<>();
	}
	
	@Override
	public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
	{
		return new HashSet<>();
	}
	
	@Override
	public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
		return new LinkedHashSet<>();
	}

	@Override
	public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
		return new LinkedHashSet<>();
	}

	/**
	 * Returns the same three output commands whatever the channel, mode or parameters, including
	 * for the temperature input.
	 */
	@Override
	public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
	{
        LinkedHashSet<String> out = new LinkedHashSet<>();
        out.add(ChannelCommandType.OutOn.toString());
        out.add(ChannelCommandType.OutOff.toString());
        out.add(ChannelCommandType.DiscreteInverse.toString());
        return out;
	}

	@Override
	public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
	{
		return new LinkedHashSet<>();
	}

	/**
	 * No relay-specific mapping; the shared parameters helper converts the mode to its byte code.
	 */
	@Override
	public byte getModeCode(int controllerMode)
	{
		return ControllersParametersHelper.getModeByte(controllerMode);
	}

	/**
	 * Scenario conditions can use all 32 outputs plus the temperature input, 33 numbers in this
	 * order.
	 */
	@Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
	{
		LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int i=CH_NUMB_OUT1;i<=CH_NUMB_OUT32;i++)
            result.add(i);
        result.add(CH_TEMP_DS);
		return result;
	}
	
	/**
	 * Only the outputs, whatever the mode, channels or parameters.
	 */
	@Override
	public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
	{
		LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int i=CH_NUMB_OUT1;i<=CH_NUMB_OUT32;i++)
            result.add(i);
		return result;
	}

	@Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
	}
	
	/**
	 * Only InValue lets the user type a value. commandKey must be non-null, because equals is
	 * called on it.
	 */
	@Override
	public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
	{
		return commandKey.equals(ChannelCommandType.InValue.toString());
	}
	
	@Override
	public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey)
	{
		return false;
	}
	
	@Override
	public boolean canUserSetValueOfThisCommandForController(String commandKey)
	{
		return false;
	}

    /**
     * No controller-level command sets channel or parameter values here, so the map is empty and
     * the parameter value is VALUE_UNDEFINED.
     */
    @Override
	public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
	public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

	@Override
	public LinkedHashSet<String> getStatesOfAllModes()
	{
		return new LinkedHashSet<>();
	}
	
	@Override
	public LinkedHashSet<String> getStatesByMode(int controllerMode)
	{
		return new LinkedHashSet<>();
	}
	
	/**
	 * Any number up to 31 gets the on and off states, so a negative number does too. Number 32
	 * gets InValue, and anything above 32 gets an empty set.
	 */
	@Override
	public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels,
			Collection<ControllersParameter> params)
	{
		LinkedHashSet<String> result = new LinkedHashSet<>();
		if (channelNumber <= CH_NUMB_OUT32)
		{
			result.add(ChannelState.OutOn.getKey());
			result.add(ChannelState.OutOff.getKey());
		}
		else
		if (channelNumber == CH_TEMP_DS)
		{
			result.add(ChannelState.InValue.getKey());
		}
		return result;
	}

    /**
     * channelMode is not read; the result depends only on the channel number.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

	@Override
	public Set<Byte> getModes()
	{
		return new HashSet<>();
	}
	
	/**
	 * Outputs offer static and impulse modes and the temperature input offers none. Numbers
	 * outside both ranges also give an empty set.
	 */
	@Override
	public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
	{
		if (Relay32RHelper.isOutChannel(channelNumber))
			return getOutChannelsModes();
		else
		if (Relay32RHelper.isInChannel(channelNumber))
			return getInChannelsModes();
		
		return new LinkedHashSet<>();
	}
	
	public static LinkedHashSet<Byte> getOutChannelsModes()
	{
        LinkedHashSet<Byte> out = new LinkedHashSet<>();
        out.add(MODE_CH_OUT_STATIC);
        out.add(MODE_CH_OUT_IMPULSE);
        return out;
	}
	
	public static LinkedHashSet<Byte> getInChannelsModes()
	{
        return new LinkedHashSet<>();
    }
		
	/**
	 * Returns -1 for the temperature input. Every other number, 33 included, is treated as an
	 * output and read from its impulse flag, so channel must be non-null.
	 */
	@Override
	public byte getChannelMode(NetworkDevice controller, Channel channel)
	{
		if (isInChannel(channel.getNumber()))
			return -1;
		else
			return getModeOfOutChannel(channel);
	}

	private static byte getModeOfOutChannel(Channel channel)
	{
		return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE: MODE_CH_OUT_STATIC;
	}

	@Override
	public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
	{
		return new LinkedHashSet<>();
	}

    /**
     * Turns a command key into the value a channel should take: OutSetValue keeps channelValue,
     * OutOn gives 1, OutOff gives 0, and any other key gives Integer.MIN_VALUE. Neither the
     * channel number nor the mode is read, and a null key throws.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }
        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Uses exactly the same mapping as the method above.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }
        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

	/**
	 * Reverses that mapping for display. An output missing from channels reads as OutOff;
	 * otherwise 0 gives OutOff and any other value, even -3, gives OutOn. The temperature input
	 * gives InValue and every other number an empty string.
	 */
	@Override
	public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
	{
		if (isOutChannel(channelNumber))
		{
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null)
                return ChannelCommandType.OutOff.toString();
            return channelValue == 0? ChannelCommandType.OutOff.toString(): ChannelCommandType.OutOn.toString();
		}
		else
        if (isInChannel(channelNumber))
            return ChannelCommandType.InValue.toString();
        else
            return "";
	}

	/**
	 * All 33 real channel numbers are marked signed, whatever the mode. Because the result is a
	 * HashMap, its iteration order is not defined.
	 */
	@Override
	public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
	{
		Map<Integer, Boolean> result = new HashMap<>();
        for (int i=CH_NUMB_OUT1;i<=CH_NUMB_OUT32;i++)
        {
            result.put(i, true);
        }
        result.put(CH_TEMP_DS, true);
		return result;
	}
	
    /**
     * The relay needs no value conversion, so each converter returns a fresh copy of its input
     * map. The caller can change the result without touching the source, and the LinkedHashMap
     * variants keep the input's iteration order.
     */
    @Override
	public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues)
	{
		LinkedHashMap<Integer, Integer> newValues = new LinkedHashMap<>(channelsValues);
		return newValues;
	}

    @Override
	public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues)
	{
		LinkedHashMap<Integer, Integer> newValues = new LinkedHashMap<>(paramsValues);
		return newValues;
	}

    @Override
	public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
	{
		Map<Integer, Integer> newValues = new HashMap<>(channelsValues);
		return newValues;
	}

    @Override
	public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues)
	{
		Map<Integer, Integer> newValues = new HashMap<>(paramsValues);
		return newValues;
	}
	
    @Override
	public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
	{
		LinkedHashMap<Integer, Integer> newValues = new LinkedHashMap<>(channelsValues);
		return newValues;
	}
	
    @Override
	public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
	{
		Map<Integer, Integer> newValues = new HashMap<>(channelsValues);
		return newValues;
	}
	
	@Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
	{
		return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
	}

	/**
	 * Positive values mean on; zero and negative values mean off.
	 */
	private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel)
	{
		if (ChannelsHelper.getChannelValueAsInteger(channel) > 0)
			return ChannelCommandType.OutOn.toString();
		return ChannelCommandType.OutOff.toString();
	}

	@Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
	{
		// Titles are added in the key order of channelsValues, one for each key whose speech tag
		// parameter exists. Keys outside 0 to 31 keep m at Integer.MIN_VALUE and add a title only
		// if a parameter has that number.
		ArrayList<String> result = new ArrayList<>();
        Set<Integer> chNums = channelsValues.keySet();
        for (int chNum: chNums)
		{
            int m = Integer.MIN_VALUE;
            if (chNum >= CH_NUMB_OUT1 && chNum <= CH_NUMB_OUT32)
            {
                // Speech tag parameters come in pairs, two numbers per output, counted down from
                // -101/-102. For example, OUT3 (chNum 2) uses -106 for off and -105 for on. A key
                // mapped to null fails here when it is unboxed.
                if (channelsValues.get(chNum) == 0)
                    m = PARAM_NUMB_OUT1_SPEECH_TAG_OFF - (chNum - CH_NUMB_OUT1) * 2;
                else
                    m = PARAM_NUMB_OUT1_SPEECH_TAG_ON - (chNum - CH_NUMB_OUT1) * 2;
            }
            ControllersParameter p = ControllersParametersHelper.getParamByNumber(m, params);
            if (p == null)
                continue;
            result.add(p.getTitle());
		}
		return result;
	}

    /**
     * Number 32 gets the temperature default name with "1" appended. Any other number is printed
     * as given after the localized channel word, so OUT1 shows as channel 0. Needs the application
     * context from AppCore.
     */
    public static String getDefaultChannelName(int channelNumber) {
        if (channelNumber == CH_TEMP_DS) {
            return ModeSensorHelper.getDefaultChannelNameTemperature() + "1";
        } else {
            return AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumber;
        }
    }

	/**
	 * Collects keys of outputs whose type counts as impulse. The trigger method below takes the
	 * remaining outputs, so the two results split the outputs present in channels between them;
	 * inputs appear in neither.
	 */
	@Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller)
	{
		LinkedHashSet<String> res = new LinkedHashSet<>();
		for (Channel ch:channels)
		{
			if (!isOutChannel(ch.getNumber()))
				continue;
			if (!ChannelsHelper.isImpulseByType(ch.getChannelType()))
				continue;
			res.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
		}
		return res;
	}
	
	@Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels,
                                                                          Controller controller)
    {
        LinkedHashSet<String> res = new LinkedHashSet<>();
		for (Channel ch:channels)
		{
			if (!isOutChannel(ch.getNumber()))
				continue;
			if (ChannelsHelper.isImpulseByType(ch.getChannelType()))
				continue;
			String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
			res.add(key);
		}
		return res;
	}
	
	/**
	 * Every channel counts as independent of the others, whatever the mode.
	 */
	@Override
	public boolean isChannelIndependent(int controllerMode, int channelNumber)
	{
		return true;
	}
	
	/**
	 * The temperature input goes through the sensor helper; every other number, outputs included,
	 * is parsed as an analog value with a scale of 1.0.
	 */
	@Override
	public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
	{
		int val;
		if (channelNumber == CH_TEMP_DS)
		{
			val = ModeSensorHelper.convertTemperatureForModel(channelValue);
		}
		else
			val = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
		return val;
	}
	
	/**
	 * Mirrors the conversion above: temperature formatting for number 32 and unscaled analog text
	 * for all other numbers.
	 */
	@Override
	public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
	{
		String val;
		if (channelNumber == CH_TEMP_DS)
			val = ModeSensorHelper.convertTemperatureForUi(channelValue);
		else
			val = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
		return val;
	}

	
	/**
	 * Parameters use a scale of 1 whatever their number or mode.
	 */
	@Override
	public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
	{
		return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
	}
	
	@Override
	public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
	{
		return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
	}
	
    /**
     * firmwareVersion is not read: statistics always cover outputs 0 to 31 followed by the
     * temperature input.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i=CH_NUMB_OUT1;i<=CH_NUMB_OUT32;i++)
        {
            result.add(i);
        }
        result.add(CH_TEMP_DS);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int i=CH_NUMB_OUT1;i<=CH_NUMB_OUT32;i++)
        {
            result.add(i);
        }
        result.add(CH_TEMP_DS);
        return result;
    }

	/**
	 * Parameter 0 is the only parameter recorded in statistics.
	 */
	@Override
	public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
	{
		ArrayList<Integer> result = new ArrayList<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
		return result;
	}

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

	/**
	 * Builds one display row per output value. The row title is the channel name, and its text is
	 * the alias of the command that matches the value, plus a timer suffix when the value is a
	 * countdown. Rows follow the key order of channelsValues.
	 */
	@Override
	public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
			String controllerKey, byte mode,
			Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller,
			Map<String, Set<ChannelCommand_v2>> commands)
	{
		ArrayList<StatisticsEntityDataUi> commandsOfChannelsForStatistics = new ArrayList<>();
		for (Integer chNum:channelsValues.keySet())
		{
            // Null keys, the temperature input, null values and numbers with no matching channel
            // are all skipped, so a row is made only when all four checks pass.
            if (chNum == null)
            	continue;
            if (isInChannel(chNum))
            	continue;
            Integer value = channelsValues.get(chNum);
            if (value == null)
            	continue;
            Channel ch = ChannelsHelper.getChannelByNumb(channels, chNum);
			if (ch == null)
				continue;
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch, mode);
            // For a countdown value, the text becomes the alias followed by the timer text in
            // parentheses; any other value gets no suffix.
            String endString = ChannelsHelper.isChannelValueCountdownTimer(value)?
                    " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value) + ")": "";
            // A non-zero countdown value still maps to OutOn, because only 0 maps to OutOff.
            String commandKey = getCommandKeyByChannelValue(mode, chNum, value, channels);
            // Commands are looked up under the channel key built with mode, so the same
            // channel with a different mode can resolve to different aliases.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(channelKey), commandKey);
            // When no command matches, the alias is empty, so the row may show only the timer
            // suffix.
            String commandTitle = command == null? "": command.getAlias();
            commandTitle += endString;
			StatisticsEntityDataUi item = new StatisticsEntityDataUi(ch.getName(), commandTitle, "", chNum);
            commandsOfChannelsForStatistics.add(item);
		}
		return commandsOfChannelsForStatistics;
	}

    /**
     * Builds rows for the temperature input only, reading a SparseIntArray by index. Unlike the
     * output version, a number missing from channels still gets a row, with an empty title.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsOfChannelsForStatistics = new ArrayList<>();
        for (int i=0;i<channelsValues.size();i++) {
            // keyAt walks the keys in the array's order, and get then looks the same key up again
            // to fetch its value.
            int channelNumb = channelsValues.keyAt(i);
            if (!isInChannel(channelNumb))
                continue;
            // mode goes into the controllerMode slot, which this class's conversion
            // ignores. Only the channel number chooses temperature or plain formatting.
            String value = convertChannelValueFromModelToUi(mode, channelNumb, channelsValues.get(channelNumb));
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);
            String title = channel == null? "": channel.getName();
            String mea = getChannelMea(channelNumb);
            StatisticsEntityDataUi item = new StatisticsEntityDataUi(title, value, mea, channelNumb);
            commandsOfChannelsForStatistics.add(item);
        }
        return commandsOfChannelsForStatistics;
    }

    /**
     * Switches on the number it receives: 32 gets the temperature unit and every other number an
     * empty unit.
     */
    private String getChannelMea(int channelType)
	{
        switch (channelType)
        {
            case CH_TEMP_DS: return ModeSensorHelper.MEA_TEMPERATURE;
            default: return "";
        }
	}
	
	@Override
	public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode,
			int paramMaskNumber)
	{
		return new LinkedHashSet<>();
	}
	
	@Override
	public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
	{
        return new LinkedHashSet<>();
	}

	/**
	 * True for outputs 0 to 31 only.
	 */
	@Override
	public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
	{
		return isOutChannel(channelNumber);
	}

    /**
     * Every channel is reported as two-valued, the temperature input included.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }
    
    @Override
	public boolean isChannelsGroupsData()
	{
		return false;
	}

	/**
	 * With OUT1 at 0, this test is chNumber >= 32, so the temperature input and number 33 count as
	 * smoothly changing and the outputs do not.
	 */
	@Override
	public boolean isSmoothChangingValueOfChannel(int mode, int chNumber)
	{
		return chNumber - CH_NUMB_OUT1 >= CH_TEMP_DS;
	}

	/**
	 * Channel values are never summed, so the sum getter always returns Integer.MIN_VALUE.
	 */
	@Override
	public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
		return false;
	}

	@Override
	public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
		return Integer.MIN_VALUE;
	}

	@Override
	public boolean hasAllowableValuesOfChannels_Str() {
		return false;
	}
	
	@Override
	public boolean isControllerModeWithSeveralStates(int controllerMode) {
		return false;
	}

	/**
	 * Returns -1 and Integer.MIN_VALUE for every command key and mode.
	 */
	@Override
	public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
		return -1;
	}

	@Override
	public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
		return Integer.MIN_VALUE;
	}

	/**
	 * Left empty, so grouping never changes channel types.
	 */
	@Override
	public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int mode, boolean isGroup) {
	}

	/**
	 * Channel names are never taken from parameters, so the method reports no change.
	 */
	@Override
	public boolean updateChannelsNamesByParams(Collection<Channel> channels,  Map<Integer, Integer> paramsValues) {
		return false;
	}

	@Override
	public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
		return false;
	}

    /**
     * Both validity checks accept every value, whether it is a string or an integer.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    /**
     * Number 32 is the only input.
     */
    public static boolean isInChannel(int channelNumb) {
		return channelNumb == CH_TEMP_DS;
	}

	/**
	 * Accepts the range 0 to 31; the bound CH_NUMB_OUT1 + 32 equals CH_NUMB_OUT32 + 1.
	 */
	public static boolean isOutChannel(int chNumb) {
        return (chNumb >= CH_NUMB_OUT1 && chNumb < CH_NUMB_OUT1 + 32);
    }

	/**
	 * These overloads ignore the mode and the channel collection and test only the number.
	 */
	@Override
	public boolean isOutChannel(int controllerMode, int channelNumber) {
        return (isOutChannel(channelNumber));
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    /**
     * The relay has no controller modes, so mode titles and keys are empty strings.
     */
    @Override
    public String getModeTitleByModeKey(String modeKey) {
            return "";
    }

	@Override
	public String getModeTitleForStatistics(int controllerMode) {
		return "";
	}

	@Override
	public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
		return false;
	}

	@Override
	public String getTitleOfParamMask(int controllerMode, int paramNumber) {
		return "";
	}

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

	/**
	 * Returns 33, one past the temperature input.
	 */
	@Override
	public int getNumberOfComplexVirtualChannel() {
		return CH_NUMB_VIRTUAL;
	}

    /**
     * No energy monitors and no help text, for channels or for the clock.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * Returns a new empty list on every call; the constructor passes one of these lists to
     * PortHelper.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
		return new ArrayList<>();
	}

	/**
	 * Assigned in the constructor. Instance field initializers run before the constructor body, so
	 * this null does not overwrite the helper built there.
	 */
	private PortHelper mPortHelper = null;

	private StatisticHelper mStatisticHelper = null;

	@Override
	public PortHelper getPortHelper() {
		return mPortHelper;
	}
 	
 	private EnergyMonitorHelper mEnergyMonitorHelper = null;

    @Override
	public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        return new LinkedHashMap<>();
	}

	/**
	 * Returns a copy, so callers cannot change SENSOR_TYPES through the result.
	 */
	@Override
	public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
	}

	/**
	 * No parameter selects a display mode, so the lookup gives null.
	 */
	@Override
	public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
		return null;
	}

	/**
	 * Byte.MIN_VALUE for every number, matching the empty sensor index map above.
	 */
	@Override
	public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
		return Byte.MIN_VALUE;
	}

	/**
	 * Every parameter is treated as unsigned.
	 */
	@Override
	public boolean isParamSigned(int controllerMode, int paramNumber) {
		return false;
	}

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

	/**
	 * Mask conversions give Integer.MIN_VALUE or an empty string, whatever the parameter or value.
	 */
	@Override
	public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
		return Integer.MIN_VALUE;
	}

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns -1 for every parameter, and every parameter has an empty unit.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    /**
     * Always true for every controller.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    /**
     * Returns the same object, unchanged.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * Returns Integer.MIN_VALUE for every key and set of values.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * State keys and controller command keys map to empty strings in both directions.
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }
}
