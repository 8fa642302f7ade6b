/*
 * Describes one controller type to the app's generic controller code. Channel 0 is the only
 * output, channel 1 is temperature, channels 2 to 5 are two counters each stored as a small-word
 * and big-word pair, and 6 is reported as the complex virtual channel. A single lazily created
 * instance answers which command and state keys each channel offers and maps channel values to and
 * from command keys. It also converts values between model, UI and sending form: each counter pair
 * is merged into one value under its small-word number for the UI and statistics, and split back
 * into both halves for the model and for sending. Many controller-level, parameter and mask
 * queries return empty collections, empty strings or Integer.MIN_VALUE.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Counter110Helper extends ControllerHelperBase {

	//number of channels
	public final static int CH_NUMB_OUT = 0;
	public final static int CH_NUMB_TEMP = 1;
	/**
	 * Channels 2 and 3 hold the two halves of one counter value.
	 * convertChannelsValuesFromModelForUi merges them under number 2, and the UI-to-model and
	 * sending converters split a value under number 2 back into both.
	 */
	public final static int CH_NUMB_COUNTER1_SMALL_WORD = 2;
	public final static int CH_NUMB_COUNTER1_BIG_WORD = 3;
	/**
	 * Channels 4 and 5 form the second pair, merged under number 4 and split back in the same way
	 * as 2 and 3.
	 */
	public final static int CH_NUMB_COUNTER1_CALC_SMALL_WORD = 4;
	public final static int CH_NUMB_COUNTER1_CALC_BIG_WORD = 5;
	/**
	 * Returned by getNumberOfComplexVirtualChannel. It is absent from the statistics channel lists
	 * and is neither an in nor an out channel for isInChannel and isOutChannel.
	 */
	public final static int CH_NUMB_VIRTUAL = 6;

	//number of parameters
	public final static int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
	public final static int PARAM_NUMB_COUNTER1_NAME = -2;
	public final static int PARAM_NUMB_COUNTER1_CALC_NAME = -3;
	public final static int PARAM_NUMB_RELAY_MODE_TYPE = 0;
	public final static int PARAM_NUMB_OUT_TYPE = 1;
	public final static int PARAM_NUMB_OUT_DELAY_ON = 2;
	public final static int PARAM_NUMB_OUT_DELAY_OFF = 3;

	/**
	 * Looked up among the controller's parameters by getSpeechTagsForNewChannelsValues. The OFF
	 * number is used when the output's new value is 0 and the ON number otherwise; the found
	 * parameter's title becomes the tag.
	 */
	public final static int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
	public final static int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;

	/**
	 * Parameter numbers 0 to 5 are device parameter numbers, while the negative numbers above are
	 * looked up by number like any other; only the speech-tag ones are read in this class.
	 */
	public final static int PARAM_NUMB_OUT_INIT_VALUE = 4;

	public final static int PARAM_NUMB_VALUE_PER_PULSE_COUNTER1 = 5;

	/**
	 * Handed to the StatisticHelper built in the constructor; unlike the other numbers it is
	 * private and not used elsewhere here.
	 */
	private final static int PARAM_NUMB_STATISTICS = 6;

	//values of parameters

	public final static byte MODE_CH_OUT_STATIC = 0;
	/**
	 * Out-channel modes. getModeOfOutChannel picks IMPULSE when the channel's impulse flag is set
	 * and STATIC otherwise, and getCommandsKeysOfChannelByChannelMode offers stop instead of off
	 * in IMPULSE mode.
	 */
	public final static byte MODE_CH_OUT_IMPULSE = 1;
    public final static int DEFAULT_VALUE_PER_PULSE = 0;


	//Instance

	private static Counter110Helper instance;

	/**
	 * Built once in the private constructor and returned by getPortHelper. getPorts() yields a new
	 * empty list, so the port helper is given no ports.
	 */
	private PortHelper mPortHelper;
	private StatisticHelper mStatisticHelper;

	private Counter110Helper() {

		mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
				Integer.MIN_VALUE, 0, 0, 0, 0);

		// Returned by getStatisticHelper; it receives the statistics parameter number, 6.
		mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public synchronized static Counter110Helper getInstance() {
		if (instance == null)
			instance = new Counter110Helper();

		return instance;
	}

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }


    //Verifying channels types by parameters

	@Override
	public void updateChannelsTypeByParameters(Controller controller) {

		// Reads parameter 1, the output type, and sets channel 0's impulse flag from it. If either
		// the parameter or the channel is missing, the method returns and the channel keeps its
		// current type.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE,
                controller.getParameters());
		if (param == null)
			return;

		boolean isImpulse = ChannelsHelper.isImpulseByType(param.getValue());

		Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
		if (channel == null)
			return;

		ChannelsHelper.setChannelImpulse(channel, isImpulse);

	}



	//Commands

    @Override
    public Map<String, String> getCommandTitles(String controllerType, String modeKey, ArrayList<String> names, int creationType) {

        // Builds a command key to title map for the channel's commands. Stop and inverse take
        // their fixed type names. Other commands take a title from names: with two or more names,
        // off gets names[1] and the rest names[0]. With fewer than two, off and inactive are left
        // out. Example: names ["Pump"] gives OutOn → "Pump" and no OutOff entry.
        Map<String, String> ret = new HashMap<>();

        ChannelCommandsManager manager = ChannelCommandsManager.getInstance();

        Set<ChannelCommand_v2> isCommands = manager.getCommandsOfChannel(controllerType, modeKey);
        for (ChannelCommand_v2 comm : isCommands) {

            if (comm.getType() == ChannelCommandType.OutStop) {
                ret.put(comm.getKey(),ChannelCommandType.OutStop.getName());
            } else if (comm.getType() == ChannelCommandType.DiscreteInverse) {
                ret.put(comm.getKey(),ChannelCommandType.DiscreteInverse.getName());
            } else if (names.size() < 2 && (comm.getType() == ChannelCommandType.OutOff || comm.getType() == ChannelCommandType.InInactive)) {
                continue;
            } else {
                // names must hold at least one entry whenever a command reaches this branch, since
                // names.get(0) is read.
                ret.put(comm.getKey(), names.get(names.size() > 1 && comm.getType() == ChannelCommandType.OutOff ? 1 : 0));
            }
        }
        return ret;
    }

	@Override
	public LinkedHashSet<String> getCommandsKeysOfChannels() {

        // The four output command keys in a fixed order; the LinkedHashSet keeps insertion order
        // for callers that list them.
        LinkedHashSet<String> comms = new LinkedHashSet<>();

		comms.add(ChannelCommandType.OutOn.toString());
		comms.add(ChannelCommandType.OutOff.toString());
		comms.add(ChannelCommandType.OutStop.toString());
        comms.add(ChannelCommandType.DiscreteInverse.toString());


        return comms;

	}

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // A null channel yields an empty set rather than an exception.
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        // The temperature channel offers only the value command.
        if (selectedChannel.getNumber() == CH_NUMB_TEMP) {
            return new LinkedHashSet<String>(Collections.singleton(ChannelCommandType.InValue.toString()));
        } else {

            LinkedHashSet<String> ret = new LinkedHashSet<>();

            // Channels whose type is not an out type get an empty set.
            if (ChannelsHelper.isOutChannelByType(selectedChannel.getChannelType())) {
                ret.add(ChannelCommandType.OutOn.toString());
                // The off key depends on the passed mode, not on the channel's stored type.
                // Example: channelMode 1 gives on, stop, inverse; mode 0 gives on, off, inverse.
                String offKey = channelMode == MODE_CH_OUT_IMPULSE ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();
                ret.add(offKey);
                ret.add(ChannelCommandType.DiscreteInverse.toString());
            }

            return ret;
        }
    }

    @Override
	public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
		if (channel == null) {
			return new LinkedHashSet<>();
		}

		// Same as getCommandsKeysOfChannelByChannelMode, except that the impulse choice below
		// comes from the channel's current type instead of a passed mode.
		if (channel.getNumber() == CH_NUMB_TEMP) {
			return new LinkedHashSet<String>(Collections.singleton(ChannelCommandType.InValue.toString()));
		} else {

			LinkedHashSet<String> ret = new LinkedHashSet<>();

			if (ChannelsHelper.isOutChannelByType(channel.getChannelType())) {
				ret.add(ChannelCommandType.OutOn.toString());
				String offKey = ChannelsHelper.isImpulseByType(channel.getChannelType()) ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();
				ret.add(offKey);
                ret.add(ChannelCommandType.DiscreteInverse.toString());
			}

			return ret;
		}
	}

	@Override
	public Set<String> getCommandsKeysOfParameters() {
		return new HashSet<>();
	}

	@Override
	public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);//mode isn't used
    }

	@Override
	public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
		return new LinkedHashSet<>();
	}

	@Override
	public LinkedHashSet<String> getCommandsKeysOfController() {
		return new LinkedHashSet<>();
	}

	@Override
	public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {

		// Only channel 0 counts as a control channel; the passed channels are not read.
		Set<Integer> numbOfControl = new LinkedHashSet<Integer>();
		numbOfControl.add(CH_NUMB_OUT);

		return numbOfControl;
	}

	@Override
	public Set<Integer> getControlParametersNumbers(int controllerMode) {
		return new HashSet<>();
	}

	@Override
	public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
		return new HashSet<>();
	}

	@Override
	public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
		return new LinkedHashSet<>();
	}

	@Override
	public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerType) {
		return new LinkedHashSet<>();
	}

	@Override
	public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
			int controllerMode, Channel channel, Collection<ControllersParameter> params) {

		// channel must be non-null here. Unlike getCommandsKeysOfChannel there is no out-type
		// check, so every non-temperature channel gets on, off or stop, and inverse. The impulse
		// choice comes from channel.getIsImpulse().
		if (channel.getNumber() == CH_NUMB_TEMP){
            return new LinkedHashSet<String>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> ret = new LinkedHashSet<>();

        ret.add(ChannelCommandType.OutOn.toString());
        String offKey = channel.getIsImpulse() ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();
        ret.add(offKey);
        ret.add(ChannelCommandType.DiscreteInverse.toString());

		return ret;
	}

	@Override
	public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
			int controllerMode, ControllersParameter controllerParam) {
		return new LinkedHashSet<>();
	}

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Scenario clauses can use the output and the temperature channel; the counter channels
        // are not offered.
        LinkedHashSet<Integer> ret = new LinkedHashSet<>();

        ret.add(CH_NUMB_OUT);
        ret.add(CH_NUMB_TEMP);

        return ret;
    }
	
	@Override
	public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
		// Only channel 0 is an out channel, whatever mode, channels or parameters are passed.
		LinkedHashSet<Integer> ret = new LinkedHashSet<>();

		ret.add(CH_NUMB_OUT);

		return ret;
	}

	@Override
	public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {

		return new LinkedHashSet<>();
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
		// Only the value command lets the user enter a value for a channel. commandKey must be
		// non-null, since equals is called on it.
		return commandKey.equals(ChannelCommandType.InValue.toString());
	}

	@Override
	public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey,
            int commandValue) {
		return new HashMap<>();
	}


	@Override
	public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
		// No controller-level command sets a parameter, so the undefined marker is returned for
		// any input.
		return ControllersParametersHelper.VALUE_UNDEFINED;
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
	public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
			int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {

		return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);//mode isn't used

	}

	@Override
	public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(
			int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

		LinkedHashSet<String> ret = new LinkedHashSet<>();

		// The output offers on and off states. Temperature and the two small-word channels offer a
		// value state. Big-word channels, 6 and unknown numbers get an empty set, since their
		// values are shown merged under the small-word number.
		switch (channelNumber){
			case CH_NUMB_OUT:
				ret.add(ChannelState.OutOn.getKey());
				ret.add(ChannelState.OutOff.getKey());
				break;

            case CH_NUMB_TEMP:
            case CH_NUMB_COUNTER1_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER1_SMALL_WORD:
				ret.add(ChannelState.InValue.getKey());
				break;

            default:
                ;
		}

		return ret;
	}

	@Override
	public Set<Byte> getModes() {
		return new HashSet<>();
	}

	@Override
	public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber){

		// The output gets static and impulse modes. In channels get the empty set from
		// getInChannelsModes, and any other number, such as 6, keeps the initial empty set.
		LinkedHashSet<Byte> modes = new LinkedHashSet<>();

		if (isOutChannel(channelNumber)) {
			modes = getOutChannelsModes();
		} else if (isInChannel(channelNumber)) {
			modes = getInChannelsModes();
		}

		return modes;
	}

	public static LinkedHashSet<Byte> getOutChannelsModes(){

		LinkedHashSet<Byte> ret = new LinkedHashSet<>();
		ret.add(MODE_CH_OUT_STATIC);
		ret.add(MODE_CH_OUT_IMPULSE);

		return ret;
	}

    public static LinkedHashSet<Byte> getInChannelsModes(){

        return new LinkedHashSet<>();
    }

	@Override
	public byte getChannelMode(NetworkDevice controller, Channel channel) {

        byte mode;
        // In channels report mode 0. Every other number, 6 included, is treated as an output and
        // read from its impulse flag.
        if (isInChannel(channel.getNumber())){
            mode = 0;
        }else {
            mode = getModeOfOutChannel(channel);
        }
		return mode;
	}

	private static byte getModeOfOutChannel(Channel outChannel) {
		return outChannel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
	}
	

	@Override
	public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {

		return new LinkedHashSet<>();

	}

	@Override
	public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
		return -1;
	}

    @Override
    public byte getModeCode(int controllerMode) {
        return (byte) 0;
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    /**
     * Maps an output command to a channel value: on gives 1, off and stop both give 0, and
     * set-value passes channelValue through. Any other key yields Integer.MIN_VALUE as "no
     * value".
     */
    @Override
	public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

		if (commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }

		else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

		else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

		return Integer.MIN_VALUE;
	}

	/**
	 * Same mapping as getChannelValueByCommandKeyAndControllerValue: on gives 1, off and stop give
	 * 0, and set-value passes channelValue through. Value and inverse keys fall to
	 * Integer.MIN_VALUE.
	 */
	@Override
	public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

		if (commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }

		else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

		else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

		return Integer.MIN_VALUE;
	}

	@Override
	public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
		return Integer.MIN_VALUE;
	}

	/**
	 * channelNumber is compared against channel numbers, so callers pass the channel number here
	 * and the channel's value in channelValue, as the statistics code does. Counter channels
	 * match neither branch and get an empty key.
	 */
	@Override
	public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {

		String commandKey = "";

		if (channelNumber == CH_NUMB_TEMP || isSensorChannel(channelNumber)){
			commandKey = ChannelCommandType.InValue.toString();
		} else if (isOutChannel(channelNumber)){

			// When the output is missing from channels, off is returned whatever channelValue is.
			Channel out = ChannelsHelper.getChannelByNumb(channels, channelNumber);
			if (out == null) {
				return ChannelCommandType.OutOff.toString();
			} else {
				// Example: value 0 on an impulse output gives OutStop, and 0 on a static output
				// gives OutOff. Any non-zero value gives OutOn.
				commandKey = channelValue == 0 ? (out.getIsImpulse() ? ChannelCommandType.OutStop : ChannelCommandType.OutOff).toString() : ChannelCommandType.OutOn.toString();
			}

		}

		return commandKey;
	}

	@Override
	public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
		// Output and temperature are marked signed. The counter numbers are absent from the map.
		Map<Integer, Boolean> ret = new HashMap<>();

		ret.put(CH_NUMB_OUT, true);
        ret.put(CH_NUMB_TEMP, true);

		return ret;
	}

	@Override
	public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
		return -1;
	}

	@Override
	public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
		return Integer.MIN_VALUE;
	}
	

	@Override
	public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // The result keeps the input's key order. Each word pair becomes one entry under its
        // small-word number, added when the loop reaches the big-word key.
        LinkedHashMap<Integer, Integer> ret = new LinkedHashMap<>();
        for (Integer channelNumber : channelsValues.keySet()) {

            if (channelNumber == null){
                continue;
            }

            // Small words are skipped on their own so they appear only through the big-word
            // branch. An input with a small word but no big word therefore loses that small word.
            if (channelNumber == CH_NUMB_COUNTER1_CALC_SMALL_WORD || channelNumber == CH_NUMB_COUNTER1_SMALL_WORD){
                continue;

            } else if (channelNumber == CH_NUMB_COUNTER1_BIG_WORD){

                // Both halves must be present, otherwise the pair is dropped. Example: {0:1, 2:5,
                // 3:7} becomes {0:1, 2:combined(5, 7)}, with no key 3.
                if (channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD) != null && channelsValues.get(CH_NUMB_COUNTER1_BIG_WORD) != null) {
                    int smallWord = channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD);
                    int bigWord = channelsValues.get(CH_NUMB_COUNTER1_BIG_WORD);

                    int totalPower = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
                    ret.put(CH_NUMB_COUNTER1_SMALL_WORD, totalPower);
                }

            } else if (channelNumber == CH_NUMB_COUNTER1_CALC_BIG_WORD){

                if (channelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD) != null && channelsValues.get(CH_NUMB_COUNTER1_CALC_BIG_WORD) != null) {
                    int smallWord = channelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD);
                    int bigWord = channelsValues.get(CH_NUMB_COUNTER1_CALC_BIG_WORD);

                    int totalPower = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
                    ret.put(CH_NUMB_COUNTER1_CALC_SMALL_WORD, totalPower);
                }

            }else {

                // Output, temperature, 6 and unknown numbers pass through unchanged.
                ret.put(channelNumber, channelsValues.get(channelNumber));

            }
        }

		return ret;
	}

	@Override
	public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {

        //No conversions
		return new LinkedHashMap<>(paramsValues);
	}

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // The reverse of the model-to-UI merge. A value under a small-word number is split into
        // that number and its big-word partner. Every other key, big words included, is copied as
        // it is.
        LinkedHashMap<Integer, Integer> ret = new LinkedHashMap<>();
        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null){
                continue;
            }
            if (channelNumber == CH_NUMB_COUNTER1_SMALL_WORD){
                // Unboxing: a null value under key 2 would throw here instead of being skipped.
                int value = channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD);
                ret.putAll(convertTotalPowerValueAsValuesOfTwoChannels(value, CH_NUMB_COUNTER1_SMALL_WORD, CH_NUMB_COUNTER1_BIG_WORD));

            }else if (channelNumber == CH_NUMB_COUNTER1_CALC_SMALL_WORD){
                int value = channelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD);
                ret.putAll(convertTotalPowerValueAsValuesOfTwoChannels(value, CH_NUMB_COUNTER1_CALC_SMALL_WORD, CH_NUMB_COUNTER1_CALC_BIG_WORD));

            } else {
                ret.put(channelNumber, channelsValues.get(channelNumber));
            }
        }
        return ret;
    }

    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int value, int smallChNumb, int bigChNumb) {
        // Widened to long because the word-splitting helpers take a long value.
        long value2 = value;
        int smallWord = ChannelsHelper.getSmallWordOfValue(value2);
        int bigWord = ChannelsHelper.getBigWordOfValue(value2);
        // Keyed by the two channel numbers passed in, so one method serves both counter pairs.
        Map<Integer, Integer> channelsForPower = new HashMap<>();
        channelsForPower.put(smallChNumb, smallWord);
        channelsForPower.put(bigChNumb, bigWord);
        return channelsForPower;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        //No conversions
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        //No conversions
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Sending splits counters the same way as convertChannelsValuesFromUiForModel. Received
        // values are copied unmerged by convertReceivedChannelsValues.
        LinkedHashMap<Integer, Integer> ret = new LinkedHashMap<>();
        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null){
                continue;
            }
            if (channelNumber == CH_NUMB_COUNTER1_SMALL_WORD){
                int value = channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD);
                ret.putAll(convertTotalPowerValueAsValuesOfTwoChannels(value, CH_NUMB_COUNTER1_SMALL_WORD, CH_NUMB_COUNTER1_BIG_WORD));

            }else if (channelNumber == CH_NUMB_COUNTER1_CALC_SMALL_WORD){
                int value = channelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD);
                ret.putAll(convertTotalPowerValueAsValuesOfTwoChannels(value, CH_NUMB_COUNTER1_CALC_SMALL_WORD, CH_NUMB_COUNTER1_CALC_BIG_WORD));

            } else {
                ret.put(channelNumber, channelsValues.get(channelNumber));
            }
        }
        return ret;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {

        String singleCommandKey;
        // In channels have no single command. Impulse outputs get on whatever their value. Static
        // outputs toggle: value 0 gives on, and any non-zero value gives off.
        if (isInChannel(channel.getNumber())){
            singleCommandKey = "";
        }else {
            //out channel
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())){
                singleCommandKey = ChannelCommandType.OutOn.toString();
            }else {
                int curValue = ChannelsHelper.getChannelValueAsInteger(channel);
                if (curValue == 0){
                    singleCommandKey = ChannelCommandType.OutOn.toString();
                }else {
                    singleCommandKey = ChannelCommandType.OutOff.toString();

                }
            }
        }

        return singleCommandKey;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {

        ArrayList<String> tags = new ArrayList<>();

        // Keys other than the output keep Integer.MIN_VALUE as parameter number and are skipped
        // when no parameter with that number is found.
        for (int chNumb : channelsValues.keySet()) {
            int paramNumb = Integer.MIN_VALUE;

            if (chNumb == CH_NUMB_OUT){
                // Unboxes the channel's new value. Example: {0:0} looks up parameter -102 and
                // {0:1} looks up -101, and the found parameter's title is added.
                paramNumb = channelsValues.get(chNumb) == 0 ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            if (param == null){
                continue;
            }

            tags.add(param.getTitle());

        }

        return tags;

    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {

        LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();

        // Collects the universal keys of impulse out channels; params is not read. Only channel 0
        // can qualify, and the trigger variant below takes the non-impulse outputs instead.
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())){
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                channelsKeys.add(channelKey);
            }
        }

        return channelsKeys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {

        LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())){
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                channelsKeys.add(channelKey);
            }
        }

        return channelsKeys;
    }

    @Override
	public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
		return convertChannelValueFromUiToModel(channelNumber, channelValue);
	}

	private int convertChannelValueFromUiToModel(int channelNumber, String channelValueUi) {
		int valueModel;
        // Each case matches the factor used by convertChannelValueFromModelToUi for the same
        // number. Small words use 1000.0f; big words, 6 and unknown numbers use 1.0f.
        switch (channelNumber) {

            case CH_NUMB_OUT:
                valueModel = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValueUi);
                break;

            case CH_NUMB_TEMP:
                valueModel = ModeSensorHelper.convertTemperatureForModel(channelValueUi);
                break;

            case CH_NUMB_COUNTER1_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER1_SMALL_WORD: {
                valueModel = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValueUi, 1000.0f);
                break;
            }

            case CH_NUMB_COUNTER1_CALC_BIG_WORD:
            case CH_NUMB_COUNTER1_BIG_WORD: {
                valueModel = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValueUi, 1.0f);
                break;
            }
            default:
                valueModel = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValueUi, 1.0f);
                break;
        }

		return valueModel;
	}

	@Override
	public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
		return convertChannelValueFromModelToUi(channelNumber, channelValue);
	}

	private String convertChannelValueFromModelToUi(int channelNumber, int channelValueModel) {
		String s;
        // Small words, which also carry the merged counter value, are shown with factor 1000.0f
        // and 3 decimals. Big words and unknown numbers use factor 1.0f and 0 decimals.
        switch (channelNumber) {

            case CH_NUMB_OUT:
                s = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValueModel);
                break;

            case CH_NUMB_TEMP:
                s = ModeSensorHelper.convertTemperatureForUi(channelValueModel);
                break;

            case CH_NUMB_COUNTER1_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER1_SMALL_WORD: {
                s = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValueModel, 1000.0f, 3);
                break;
            }

            case CH_NUMB_COUNTER1_CALC_BIG_WORD:
            case CH_NUMB_COUNTER1_BIG_WORD: {
                s = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValueModel, 1.0f, 0);
                break;
            }

            default:
                s = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValueModel, 1.0f, 0);
                break;
        }

		return s;
	}

	@Override
	public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {

        // Every value is accepted; the temperature case adds no check.
        boolean isCorrect = true;
        switch (channelNumber) {
            case CH_NUMB_TEMP:
                break;

        }
        return isCorrect;
	}
	
	@Override
	public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
		return true;
	}

	@Override
	public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
		// Parameters convert with factor 1 regardless of number and mode, matching
		// convertParamValueFromModelToUi.
		return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
	}

	@Override
	public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
		return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
	}

	@Override
	public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
		return false;
	}

	@Override
	public String getParamMea(byte modeValue, int controllerType) {
		return "";
	}

	@Override
	public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
		// All six physical channel numbers 0 to 5 are collected for statistics, excluding 6.
		// firmwareVersion is not read.
		ArrayList<Integer> numbersOfChannels = new ArrayList<>();
		numbersOfChannels.add(CH_NUMB_OUT);
		numbersOfChannels.add(CH_NUMB_TEMP);
		numbersOfChannels.add(CH_NUMB_COUNTER1_SMALL_WORD);
		numbersOfChannels.add(CH_NUMB_COUNTER1_BIG_WORD);
		numbersOfChannels.add(CH_NUMB_COUNTER1_CALC_SMALL_WORD);
		numbersOfChannels.add(CH_NUMB_COUNTER1_CALC_BIG_WORD);
        return numbersOfChannels;
	}

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params){

        LinkedHashSet<Integer> ret = new LinkedHashSet<>();
        ret.add(CH_NUMB_OUT);
        ret.add(CH_NUMB_TEMP);
        ret.add(CH_NUMB_COUNTER1_SMALL_WORD);
        ret.add(CH_NUMB_COUNTER1_BIG_WORD);
        ret.add(CH_NUMB_COUNTER1_CALC_SMALL_WORD);
        ret.add(CH_NUMB_COUNTER1_CALC_BIG_WORD);

        return ret;
    }

	@Override
	public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
		// Only the relay-mode parameter is collected for statistics.
		ArrayList<Integer> numbersOfParams = new ArrayList<>();
		numbersOfParams.add(PARAM_NUMB_RELAY_MODE_TYPE);
		return numbersOfParams;
	}

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params){

        LinkedHashSet<Integer> ret = new LinkedHashSet<>();
        ret.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return ret;
    }

	@Override
	public boolean hasAllowableValuesOfChannels_Str() {
		return false;
	}

	@Override
	public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String,Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> ui = new ArrayList<>();

        for (Integer chNumb : channelsValues.keySet()) {

            // Only non-in numbers are handled here. Channel 6 is not an in channel, so it passes
            // to the channel lookup below.
            if (chNumb == null || isInChannel(chNumb)){
                continue;
            }

            Integer chValue = channelsValues.get(chNumb);
            if (chValue == null){
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            if (channel == null){
                continue;
            }

            // The key includes the mode and selects this channel's command set from commands.
            String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

			// Countdown-timer values get the timer text in parentheses. Despite its name,
			// valueStrPrefix is appended after the alias.
			boolean isTimer = ChannelsHelper.isChannelValueCountdownTimer(chValue);
			String valueStrPrefix = isTimer ? (" (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue) + ")") : "";

			// Finds the command whose key matches the value's command key. If none matches, the
			// alias is empty and only the timer text, if any, remains.
			ChannelCommand_v2 comm = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(chKey), getCommandKeyByChannelValue(mode, chNumb, chValue, channels));

			String value = comm == null ? "" : comm.getAlias();

			value = value.concat(valueStrPrefix);

            ui.add(new StatisticsEntityDataUi(channel.getName(), value, "", chNumb));

        }

		return ui;
	}

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String,Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> ui = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {

            int chNumb = channelsValues.keyAt(i);

            // Counterpart of the out-channel statistics above: only in channels, read from a
            // SparseIntArray.
            if (!isInChannel(chNumb)){
                continue;
            }
            // Big words are skipped because each is folded into its small-word entry below.
            if (chNumb == CH_NUMB_COUNTER1_BIG_WORD){
                continue;
            }
            if (chNumb == CH_NUMB_COUNTER1_CALC_BIG_WORD){

                continue;
            }

            int chValue;
            if (chNumb == CH_NUMB_COUNTER1_SMALL_WORD){
                // SparseIntArray.get returns 0 for an absent key, so a missing big word is
                // combined as 0.
                Integer smallWord = channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD);
                Integer bigWord = channelsValues.get(CH_NUMB_COUNTER1_BIG_WORD);
                chValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);

            }else if (chNumb == CH_NUMB_COUNTER1_CALC_SMALL_WORD){
                Integer smallWord = channelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD);
                Integer bigWord = channelsValues.get(CH_NUMB_COUNTER1_CALC_BIG_WORD);
                chValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);

            } else {
                chValue = channelsValues.get(chNumb);
            }

            // The merged counter value goes through the small-word format, factor 1000.0f with 3
            // decimals.
            String value = convertChannelValueFromModelToUi(chNumb, chValue);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
			String name;
			// A channel missing from channels is still listed, named with the localized word
			// for channel followed by its number.
			if (channel == null) {
				name = AppCore.getContext().getString(R.string.controllers_channel) + " " + chNumb;
			} else {
				name = channel.getName();
			}
            // Temperature gets the temperature unit, the two small-word numbers get the
            // cubic-metre string resource, and others get an empty unit.
            String mea = getMeaByChannelNumber(chNumb);

            ui.add(new StatisticsEntityDataUi(name, value, mea, chNumb));

        }

        return ui;
    }

    /**
     * mea is compared against channel numbers, and the unit string is returned.
     */
    private String getMeaByChannelNumber(int mea){

        String val = "";
        switch (mea){

            case CH_NUMB_TEMP:
                val = ModeSensorHelper.MEA_TEMPERATURE;
                break;

            case CH_NUMB_COUNTER1_SMALL_WORD:
            case CH_NUMB_COUNTER1_CALC_SMALL_WORD:
                val = AppCore.getContext().getString(R.string.mea_volume_meter_cube);
                break;
        }
        return val;
    }

    @Override
	public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(
			int controllerMode, int paramMaskNumber) {
		return new LinkedHashSet<>();
	}

	@Override
	public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
		return new LinkedHashSet<>();
	}

	@Override
	public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
		return "";
	}

	@Override
	public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
		return Integer.MIN_VALUE;
	}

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
	public int getNumberOfComplexVirtualChannel() {
		// Returns 6, the number that no channel classification or statistics list here includes.
		return CH_NUMB_VIRTUAL;
	}

	@Override
	public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
		return "";
	}

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params){

        return null;
    }

    @Override
	public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
		return "";
	}

	@Override
	public int getControllerCommandValueByCommandKeyAndChannelsValues(
			int controllerMode, String commandKey,
			Map<Integer, Integer> channelsValues) {
		return Integer.MIN_VALUE;
	}

	@Override
	public String getCommandKeyByControllerStateKey(String stateKey) {
		return "";
	}

	@Override
	public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
		return "";
	}

	@Override
	public boolean needSumChannelValue(int controllerMode, String commandKey, int chNumb) {
		return false;
	}
	
	@Override
	public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
		return Integer.MIN_VALUE;
	}

	@Override
	public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
		return false;
	}

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
	public boolean isOutChannel(int controllerMode, int channelNumber) {
		return isOutChannel(channelNumber);
	}

    public static boolean isOutChannel(int channelNumber){
        // Channel 0 is the only out channel; the overloads taking a mode or a channel collection
        // delegate here.
        return channelNumber == CH_NUMB_OUT;
    }


    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    private boolean isSensorChannel(int channelNumber) {
        // Matches only temperature, so in getCommandKeyByChannelValue it repeats the CH_NUMB_TEMP
        // test.
        return channelNumber == CH_NUMB_TEMP;
    }

    @Override
	public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
		return isOutChannel(channelNumber);
	}

	public static boolean isInChannel(int channelNumber){
        // Numbers 1 to 5 are in channels. 0 is out, and 6 and unknown numbers are neither.
        return channelNumber == CH_NUMB_COUNTER1_SMALL_WORD || channelNumber == CH_NUMB_COUNTER1_BIG_WORD
                || channelNumber == CH_NUMB_COUNTER1_CALC_SMALL_WORD || channelNumber == CH_NUMB_COUNTER1_CALC_BIG_WORD || channelNumber == CH_NUMB_TEMP;
    }

    @Override
	public boolean isChannelsGroupsData() {
		return false;
	}

	@Override
	public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
		return new ArrayList<>();
	}

	@Override
	public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
		// Only the output reports a daily-average value.
		return isOutChannel(channelNumber);
	}

	@Override
	public boolean isSmoothChangingValueOfChannel(int controllerType, int channelType) {
		// channelType is compared with the output channel number 0. Any other value counts as
		// changing smoothly.
		return channelType != CH_NUMB_OUT;
	}

	@Override
	public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
		return true;
	}

	@Override
	public boolean isControllerModeWithSeveralStates(int controllerMode) {
		return false;
	}

	@Override
	public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
		return data;
	}

	@Override
	public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
		// Byte.MIN_VALUE is returned for every channel number.
		return -128;
	}

	@Override
	public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
		return false;
	}

    /**
     * Intentionally empty: group changes do not alter any channel type here.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> allChannels, int channelNumb, boolean isImpulse) {

    }

    @Override
	public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
		return true;
	}

	@Override
	public boolean isParamSigned(int controllerMode, int paramNumber) {
		return false;
	}

	@Override
	public PortHelper getPortHelper() {
		return mPortHelper;
	}

	@Override
	public ArrayList<ControllerPort> getPorts() {
		// Each call returns a new empty list; the constructor hands one such list to PortHelper.
		return new ArrayList<>();
	}

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }
}
