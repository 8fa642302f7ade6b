/*
 * Answers the app's generic controller-helper questions for one device kind that has an output
 * channel (0), a button channel (1), an input channel (2) and a virtual channel (3), working in
 * one of three modes: relay, motion or door. Most public methods first reduce the controller mode
 * integer to a mode code with getModeCode and then branch per mode; channel-level answers also
 * branch on the channel number. ChannelCommandType keys connect channel values, scenario commands,
 * speech tags and statistics rows. Motion and door modes add a parameter mask 0 that switches bit
 * 15 between auto and manual handling. Beyond constants, the only state is a lazily created
 * singleton holding a port helper and a statistics helper.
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
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stateless apart from the two helper fields, so every caller of getInstance shares one object and
 * the same port and statistics helpers.
 */
public class SonoffSlampherHelper extends ControllerHelperBase {
    private static final String TAG = "1m_c"+SonoffSlampherHelper.class.getSimpleName();
    private final String TAG_LOG = "c"+SonoffSlampherHelper.class.getSimpleName()+" ";
    /**
     * Channel-mode codes for the output channel: getAllChannelModes offers them and getChannelMode
     * reports them, where static means the channel is not impulse.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;
    /**
     * MODE_CH_IN_VALUE and MODE_CH_IN_UNLINKED share the value 0, so a channel mode byte of 0 on
     * the input channel matches both names.
     */
    public static final byte MODE_CH_IN_VALUE = 0;
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;

    public static final byte MODE_PARAM_VALUE = 0;
    /**
     * Numbers 0 to 8 are device parameter numbers looked up with
     * ControllersParametersHelper.getParamByNumber; they are also the indexes into the
     * DEFAULT_VALUES_OF_PARAMS_MODE_* lists, so index i of each list is the default for parameter
     * number i.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;
    public static final int PARAM_NUMB_IN_BUTTON_TYPE = 5;
    public static final int PARAM_NUMB_IN_TYPE = 6;
    public static final int PARAM_NUMB_IN_LINK = 7;
    public static final int PARAM_NUMB_STATE = 8;
    /**
     * Negative numbers are looked up in the same parameter collection as numbers 0 to 8; for these
     * visibility entries, getParamOfVisibility reads the value and only 1 counts as visible.
     */
    public static final int PARAM_NUMB_OUT_VISIBILITY = -4;
    public static final int PARAM_NUMB_IN_BUTTON_VISIBILITY = -5;
    public static final int PARAM_NUMB_IN_VISIBILITY = -6;
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_IN_CHANNEL_NAME = -3;
    /**
     * Speech-tag entries come as ON/OFF pairs per channel and mode; the
     * getSpeechTagsForNewValueOf* methods choose one by the new channel value and return that
     * parameter's title, not its value.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_RELAY_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_RELAY_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF = -110;
    /**
     * Channel numbers: only 0 counts as an output channel and only 2 as an input channel
     * (isOutChannel, isInChannel), so the button channel 1 is neither and gets its own branches
     * throughout.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_IN = 2;
    public static final int CH_NUMB_VIRTUAL = 3;

    /**
     * Defaults that fill the per-mode default lists below; the motion and door delays take the
     * slot of parameter 2 (PARAM_NUMB_OUT_DELAY_ON) in their lists.
     */
    private static final int DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE = 1;
    private static final int DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_OUT_TYPE = 1;
    private static final int DEFAULT_VALUE_MOTION_DELAY = 200;
    private static final int DEFAULT_VALUE_DOOR_DELAY = 200;
    private static final int DEFAULT_VALUE_DELAY_ON = 0;
    private static final int DEFAULT_VALUE_DELAY_OFF = 0;
    private static final int DEFAULT_VALUE_INIT_VALUE = 0;
    /**
     * Values of parameter mask 0 in motion and door modes: AUTO has bits 0 to 14 set and bit 15
     * clear, MANUAL has only bit 15 set, so ANDing with AUTO clears bit 15 and keeps the rest,
     * e.g. 0x8005 & 0x7FFF = 0x0005.
     */
    private static final int MASK_MODE_AUTO = 0b0111111111111111;
    private static final int MASK_MODE_MANUAL = 0b1000000000000000;

    /**
     * Passed to the StatisticHelper in the constructor.
     */
    private static final int PARAM_NUMB_STATISTICS = 9;

    /**
     * Auto handling is read from bit 15: a 0 there means auto, a 1 means manual, which matches
     * MASK_MODE_AUTO clearing that bit and MASK_MODE_MANUAL setting it.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    /**
     * Mode codes compared against the byte from getModeCode; the byte widens to int for the
     * comparison, so codes 0, 1 and 2 match directly.
     */
    public static final int MODE_RELAY = 0;
    public static final int MODE_MOTION = 1;
    public static final int MODE_DOOR = 2;

    /**
     * Defaults for relay mode, one entry per parameter number 0 to 8; index 0, the mode parameter,
     * is 0, which equals MODE_RELAY.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_RELAY = new ArrayList<>(Arrays.asList(
         /*0*/DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE,
         /*1*/DEFAULT_VALUE_OUT_TYPE,
         /*2*/DEFAULT_VALUE_DELAY_ON,
         /*3*/DEFAULT_VALUE_DELAY_OFF,
         /*4*/DEFAULT_VALUE_INIT_VALUE,
         /*5*/DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE,
         /*6*/DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE,
         /*7*/0,
         /*8*/0x00
    ));
    /**
     * Motion defaults differ from relay at index 0 (MODE_MOTION), index 2
     * (DEFAULT_VALUE_MOTION_DELAY) and indexes 5 and 6, which are 0 here.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_MOTION = new ArrayList<>(Arrays.asList(
         /*0*/MODE_MOTION,
         /*1*/DEFAULT_VALUE_OUT_TYPE,
         /*2*/DEFAULT_VALUE_MOTION_DELAY,
         /*3*/DEFAULT_VALUE_DELAY_OFF,
         /*4*/DEFAULT_VALUE_INIT_VALUE,
         /*5*/0,
         /*6*/0,
         /*7*/0,
         /*8*/0x00
    ));
    /**
     * Door defaults follow the motion list with MODE_DOOR at index 0 and DEFAULT_VALUE_DOOR_DELAY
     * at index 2.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_DOOR = new ArrayList<>(Arrays.asList(
         /*0*/MODE_DOOR,
         /*1*/DEFAULT_VALUE_OUT_TYPE,
         /*2*/DEFAULT_VALUE_DOOR_DELAY,
         /*3*/DEFAULT_VALUE_DELAY_OFF,
         /*4*/DEFAULT_VALUE_INIT_VALUE,
         /*5*/0,
         /*6*/0,
         /*7*/0,
         /*8*/0x00
    ));

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static SonoffSlampherHelper instance;

    /**
     * Built once in the constructor; getPortHelper and getStatisticHelper return these same
     * objects on every call.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    /**
     * Private so that instances come only from getInstance; getPorts() returns a new empty list
     * here, so the port helper is given no ports.
     */
    private SonoffSlampherHelper() {
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; later calls return
     * the stored one.
     */
    public static synchronized SonoffSlampherHelper getInstance() {
        if (instance == null) {
            instance = new SonoffSlampherHelper();
        }
        return instance;
    }

    /**
     * A channel is visible when it has no visibility parameter or that parameter's value is
     * exactly 1; any other value, such as 0 or 2, hides it, and channels other than 0, 1 and 2
     * have no visibility parameter and always count as visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber) {
        ControllersParameter visibilityParam = getParamOfVisibility(parameters, channelNumber);
        return visibilityParam == null || visibilityParam.getValue() == 1;
    }

    /**
     * Maps each of channels 0, 1 and 2 to its negative visibility parameter number; for any other
     * channel it returns null without a lookup.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> parameters, int channelNumber) {
        if (channelNumber == CH_NUMB_OUT) {
            return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_VISIBILITY, parameters);
        } else if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN_BUTTON_VISIBILITY, parameters);
        } else if (channelNumber == CH_NUMB_IN) {
            return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN_VISIBILITY, parameters);
        }
        return null;
    }

    /**
     * Copies the impulse flag implied by parameter 1 (output type) onto channel 0; nothing changes
     * when that parameter or the output channel is missing.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ControllersParameter outTypeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (outTypeParam == null) {
            return;
        }
        boolean isImpulse = ChannelsHelper.isImpulseByType(outTypeParam.getValue());
        Channel outChannel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (outChannel != null) {
            ChannelsHelper.setChannelImpulse(outChannel, isImpulse);
        }
    }

    /**
     * Every mode branch in this class relies on this: the controller mode integer is reduced to a
     * mode code by ControllersParametersHelper.getModeBits, and the result is compared with
     * MODE_RELAY, MODE_MOTION and MODE_DOOR.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    /**
     * Reads the mode from parameter 0 of the device; a device without that parameter is treated as
     * relay, which isModeRelay and needSetCommandsTitles inherit.
     */
    public byte getModeCode(NetworkDevice controller) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        if (modeParam == null) {
            return (byte) MODE_RELAY;
        }
        return getModeCode(modeParam.getValue());
    }

    // visual type of the controller for each mode
    public int getVisualTypeByMode(int controllerMode) {
        // Each known mode maps to a fixed visual type code; any other mode code yields 0.
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_RELAY) {
            return 5;
        } else if (mode == MODE_MOTION) {
            return 7;
        } else if (mode == MODE_DOOR) {
            return 18;
        }
        return 0;
    }

    /**
     * Mode keys are not used for this device: both mode-key methods answer with an empty string
     * for every input.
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
     * The three supported mode codes; being a HashSet, the result has no defined iteration order.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> resultSet = new HashSet<>();
        resultSet.add((byte) MODE_RELAY); // relay
        resultSet.add((byte) MODE_MOTION); // motion sensor
        resultSet.add((byte) MODE_DOOR); // door
        return resultSet;
    }

    /**
     * Relay returns only the relay title, while motion and door return the mode title, a slash and
     * the auto or manual title, e.g. motion with bit 15 clear gives the motion title, "/" and the
     * auto title; an unknown mode gives "".
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        String result;
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_RELAY) {
            return getModeTitleForStatisticsOfRelay();
        } else if (mode == MODE_MOTION) {
            result = getModeTitleForStatisticsOfMotion();
        } else if (mode == MODE_DOOR) {
            result = getModeTitleForStatisticsOfDoor();
        } else {
            return "";
        }
        // Skips the separator when the mode title resource is empty, so the result never starts
        // with a slash.
        if (!result.equals("")) {
            result += "/";
        }
        result += getTitleOfAutoOrManualMode(controllerMode);
        return result;
    }

    /**
     * Takes the flags byte from the controller mode with getFlagsByte and picks the auto or manual
     * string by isAutoHandlingFlag.
     */
    private String getTitleOfAutoOrManualMode(int controllerMode) {
        String result = "";
        byte flags = ControllersParametersHelper.getFlagsByte(controllerMode);
        boolean isAutoMode = isAutoHandlingFlag(flags);
        if (isAutoMode) {
            result = AppCore.getContext().getString(R.string.controllers_channel_mode_auto);
        } else {
            result = AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
        }
        return result;
    }
    /**
     * True when bit 15 of the flags, as read by HexHelper.getBit, equals
     * BIT_VALUE_OF_AUTO_HANDLING_TRUE (0).
     */
    public static boolean isAutoHandlingFlag(byte flags) {
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flags) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    private String getModeTitleForStatisticsOfRelay() {
        return AppCore.getContext().getString(R.string.mode_relay);
    }
    private String getModeTitleForStatisticsOfMotion() {
        return AppCore.getContext().getString(R.string.mode_motion);
    }
    private String getModeTitleForStatisticsOfDoor() {
        return AppCore.getContext().getString(R.string.mode_door);
    }

    /**
     * Starts empty, so unknown modes and channels without a mode list yield an empty set; motion
     * and door share one rule.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        LinkedHashSet<Byte> resultSet = new LinkedHashSet<>();
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_RELAY) {
            resultSet = getAllChannelModesOfRelay(channelNumber);
        } else if (mode == MODE_MOTION) {
            resultSet = getAllChannelModesMotionDoor(channelNumber);
        } else if (mode == MODE_DOOR) {
            resultSet = getAllChannelModesMotionDoor(channelNumber);
        }
        return resultSet;
    }

    /**
     * In relay mode the output channel offers static and impulse and the input channel offers
     * unlinked and linked; the button channel gets an empty set.
     */
    private LinkedHashSet<Byte> getAllChannelModesOfRelay(int channelNumber) {
        LinkedHashSet<Byte> resultSet = new LinkedHashSet<>();
        if (isOutChannel(channelNumber)) {
            resultSet = getOutChannelsModes_ImpulseAndStatic();
        } else if (isInChannelOfRelay(channelNumber)) {
            resultSet = getInChannelsModes_LinkedAndUnlinked();
        }
        return resultSet;
    }
    /**
     * Motion and door modes offer only the static mode, and only for the output channel.
     */
    private LinkedHashSet<Byte> getAllChannelModesMotionDoor(int channelNumber) {
        LinkedHashSet<Byte> resultSet = new LinkedHashSet<>();
        if (isOutChannel(channelNumber)) {
            resultSet = getOutChannelsModes_StaticOnly();
        }
        return resultSet;
    }

    private LinkedHashSet<Byte> getOutChannelsModes_ImpulseAndStatic() {
        LinkedHashSet<Byte> resultSet = new LinkedHashSet<>();
        resultSet.add(MODE_CH_OUT_STATIC);
        resultSet.add(MODE_CH_OUT_IMPULSE);
        return resultSet;
    }
    private LinkedHashSet<Byte> getOutChannelsModes_StaticOnly() {
        LinkedHashSet<Byte> resultSet = new LinkedHashSet<>();
        resultSet.add(MODE_CH_OUT_STATIC);
        return resultSet;
    }

    private LinkedHashSet<Byte> getInChannelsModes_LinkedAndUnlinked() {
        LinkedHashSet<Byte> resultSet = new LinkedHashSet<>();
        resultSet.add(MODE_CH_IN_UNLINKED);
        resultSet.add(MODE_CH_IN_LINKED_TO_OUT);
        return resultSet;
    }

    /**
     * Parameters carry no modes here: the parameter-mode set is always empty and getParamMode
     * always reports -1.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    /**
     * Returns -1 when the device has no mode parameter or its mode code is none of the three known
     * ones; otherwise picks the channel mode for that mode.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        if (modeParam == null){
            return -1;
        }
        byte modeValue = getModeCode(modeParam.getValue());
        byte channelMode = -1;
        if (modeValue == MODE_RELAY) {
            channelMode = getChannelModeOfRelay(channel);
        } else if (modeValue == MODE_MOTION) {
            channelMode = getChannelModeOfMotionDoor();
        } else if (modeValue == MODE_DOOR) {
            channelMode = getChannelModeOfMotionDoor();
        }
        return channelMode;
    }

    /**
     * Only channel 2 counts as input here; every other channel, including the button channel 1, is
     * reported as output with static or impulse taken from getIsImpulse.
     */
    private byte getChannelModeOfRelay(Channel channel) {
        byte channelMode = -1;
        if (isInChannelOfRelay(channel.getNumber())) {
            channelMode = getModeOfInChannelOfRelay();
        } else {
            channelMode = getModeOfOutChannel_DiscreteOrImpulse(channel);
        }
        return channelMode;
    }
    /**
     * Motion and door outputs are always reported as static, whichever channel is passed.
     */
    private byte getChannelModeOfMotionDoor() {
        byte channelMode = -1;
        channelMode = getModeOfOutChannel_DiscreteOnly();
        return channelMode;
    }

    private byte getModeOfInChannelOfRelay() {
        return MODE_CH_IN_VALUE;
    }
    private byte getModeOfOutChannel_DiscreteOrImpulse(Channel channel) {
        byte result = MODE_CH_OUT_STATIC;
        if (channel.getIsImpulse()) {
            result = MODE_CH_OUT_IMPULSE;
        }
        return result;
    }
    private byte getModeOfOutChannel_DiscreteOnly() {
        return MODE_CH_OUT_STATIC;
    }

    /**
     * In relay mode only parameter 8 (state) counts as a default parameter.
     */
    public static boolean isDefaultParamForModeRelay(int paramNumber) {
        return paramNumber == PARAM_NUMB_STATE ? true : false;
    }
    /**
     * In motion mode parameters 1, 3, 4, 5, 6 and 8 count as default; 0 (mode), 2 (delay on) and 7
     * (link) do not.
     */
    public static boolean isDefaultParamForModeMotion(int paramNumber) {
        return paramNumber == PARAM_NUMB_OUT_TYPE ||
                paramNumber == PARAM_NUMB_OUT_DELAY_OFF ||
                paramNumber == PARAM_NUMB_OUT_INIT_VALUE ||
                paramNumber == PARAM_NUMB_IN_BUTTON_TYPE ||
                paramNumber == PARAM_NUMB_IN_TYPE ||
                paramNumber == PARAM_NUMB_STATE ? true : false;
    }
    /**
     * Same set as motion mode: 1, 3, 4, 5, 6 and 8.
     */
    public static boolean isDefaultParamForModeDoor(int paramNumber) {
        return paramNumber == PARAM_NUMB_OUT_TYPE ||
                paramNumber == PARAM_NUMB_OUT_DELAY_OFF ||
                paramNumber == PARAM_NUMB_OUT_INIT_VALUE ||
                paramNumber == PARAM_NUMB_IN_BUTTON_TYPE ||
                paramNumber == PARAM_NUMB_IN_TYPE ||
                paramNumber == PARAM_NUMB_STATE ? true : false;
    }
    /**
     * No parameter is controlled directly by value; control over parameters goes through mask 0
     * instead.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new LinkedHashSet<>();
    }
    /**
     * Motion and door expose mask 0 (auto/manual); the singleton set is immutable, so callers must
     * not add to it, while other modes get a new empty HashSet.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_MOTION || mode == MODE_DOOR) {
            return Collections.singleton(0);
        }
        return new HashSet<>();
    }
    /**
     * Only the output channel is controllable, whatever channels are passed.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> resultSet = new LinkedHashSet<>();
        resultSet.add(CH_NUMB_OUT);
        return resultSet;
    }
    /**
     * All three known modes give channels 0, 1 and 2 in that order; an unknown mode code gives an
     * empty set.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> resultSet = new LinkedHashSet<>();
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_RELAY) {
            resultSet = getAllChannelsNumbersByControllerModeOfRelay();
        } else if (mode == MODE_MOTION) {
            resultSet = getAllChannelsNumbersByControllerModeOfMotion();
        } else if (mode == MODE_DOOR) {
            resultSet = getAllChannelsNumbersByControllerModeOfDoor();
        }
        return resultSet;
    }
    /**
     * True only in relay mode, including devices that lack the mode parameter, because
     * getModeCode(NetworkDevice) falls back to relay.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return isModeRelay(controller);
    }
    /**
     * Builds a command-key to title map: OutStop and DiscreteInverse keep their own names, and
     * every other command takes a title from modesKeys, the first key for "on"-type commands and
     * the second for OutOff and InInactive.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerTypeApp, String controllerCode, ArrayList<String> modesKeys, int controllerMode) {
        Map<String, String> resultMap = new HashMap<>();
        Set<ChannelCommand_v2> allCommandsSet = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerTypeApp, controllerCode);
        for (ChannelCommand_v2 command : allCommandsSet) {
            if (command.getType() == ChannelCommandType.OutStop) {
                resultMap.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                resultMap.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else if (modesKeys.size() < 2 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)){
                continue;
            } else {
                // Index 1 is chosen only for OutOff and InInactive with two or more keys; e.g.
                // modesKeys ["A","B"] gives OutOn → "A" and OutOff → "B". modesKeys must hold at
                // least one key whenever a command reaches this branch, since get(0) is called.
                int modeIndex = 0;
                if (modesKeys.size() > 1 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)) {
                    modeIndex = 1;
                }
                resultMap.put(command.getKey(), modesKeys.get(modeIndex));
            }
        }
        return resultMap;
    }
    /**
     * Relay, motion and door each return the same three channels in the same order.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfRelay() {
        LinkedHashSet<Integer> resultSet = new LinkedHashSet<>();
        resultSet.add(CH_NUMB_OUT);
        resultSet.add(CH_NUMB_IN_BUTTON);
        resultSet.add(CH_NUMB_IN);
        return resultSet;
    }
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfMotion() {
        LinkedHashSet<Integer> resultSet = new LinkedHashSet<>();
        resultSet.add(CH_NUMB_OUT);
        resultSet.add(CH_NUMB_IN_BUTTON);
        resultSet.add(CH_NUMB_IN);
        return resultSet;
    }
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfDoor() {
        LinkedHashSet<Integer> resultSet = new LinkedHashSet<>();
        resultSet.add(CH_NUMB_OUT);
        resultSet.add(CH_NUMB_IN_BUTTON);
        resultSet.add(CH_NUMB_IN);
        return resultSet;
    }

    /**
     * Channel 0 is the only output channel in every mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> resultSet = new LinkedHashSet<>();
        resultSet.add(CH_NUMB_OUT);
        return resultSet;
    }

    /**
     * No parameter acts as an output control in any mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * These overloads ignore the mode and channel collection and decide by channel number alone.
     */
    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    /**
     * Every channel is treated as independent in every mode.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }
    /**
     * The button channel takes only InValue whatever the mode; for other channels each of the
     * three mode helpers returns the same keys.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            resultSet.add(ChannelCommandType.InValue.toString());
            return resultSet;
        }
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_RELAY) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(channel);
        } else if (mode == MODE_MOTION) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(channel);
        } else if (mode == MODE_DOOR) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(channel);
        }
        return resultSet;
    }

    /**
     * Output channel: OutOn, then OutStop when the channel is impulse or OutOff otherwise, then
     * DiscreteInverse; input channel: InActive and InInactive; any other channel gets an empty
     * set.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(Channel channel) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            resultSet.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                resultSet.add(ChannelCommandType.OutStop.toString());
            } else {
                resultSet.add(ChannelCommandType.OutOff.toString());
            }
            resultSet.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            resultSet.add(ChannelCommandType.InActive.toString());
            resultSet.add(ChannelCommandType.InInactive.toString());
        }
        return resultSet;
    }

    /**
     * Same rule as the relay variant, including the impulse check on the output channel.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(Channel channel) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            resultSet.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                resultSet.add(ChannelCommandType.OutStop.toString());
            } else {
                resultSet.add(ChannelCommandType.OutOff.toString());
            }
            resultSet.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            resultSet.add(ChannelCommandType.InActive.toString());
            resultSet.add(ChannelCommandType.InInactive.toString());
        }
        return resultSet;
    }

    /**
     * Same rule as the relay and motion variants.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(Channel channel) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            resultSet.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                resultSet.add(ChannelCommandType.OutStop.toString());
            } else {
                resultSet.add(ChannelCommandType.OutOff.toString());
            }
            resultSet.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            resultSet.add(ChannelCommandType.InActive.toString());
            resultSet.add(ChannelCommandType.InInactive.toString());
        }
        return resultSet;
    }

    /**
     * Unlike getCommandsKeysOfChannel, the relay branch decides impulse from the channelMode
     * argument rather than from the channel; motion and door never offer OutStop.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (selectedChannel == null) {
            return resultSet;
        }
        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) {
            resultSet.add(ChannelCommandType.InValue.toString());
            return resultSet;
        }
        byte modeValue =  getModeCode(controllerMode);
        if (modeValue == MODE_RELAY) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(selectedChannel, channelMode);
        } else if (modeValue == MODE_MOTION || modeValue == MODE_DOOR) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(selectedChannel);
        }
        return resultSet;
    }

    /**
     * A null channel gives an empty set and the button channel gives InValue; in relay mode
     * impulse is taken from the channel type.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (channel == null) {
            return resultSet;
        }
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            resultSet.add(ChannelCommandType.InValue.toString());
            return resultSet;
        }
        byte modeValue =  getModeCode(getModeCode(controllerMode));
        if (modeValue == MODE_RELAY) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(channel);
        } else if (modeValue == MODE_MOTION || modeValue == MODE_DOOR) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(channel);
        }
        return resultSet;
    }

    /**
     * Input or output is decided by channel type, not number; the output gets OutStop only when
     * channelMode equals MODE_CH_OUT_IMPULSE, and any other byte gives OutOff.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel, byte channelMode) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            resultSet.add(ChannelCommandType.InActive.toString());
            resultSet.add(ChannelCommandType.InInactive.toString());
        } else {
            resultSet.add(ChannelCommandType.OutOn.toString());
            if (channelMode == MODE_CH_OUT_IMPULSE) {
                resultSet.add(ChannelCommandType.OutStop.toString());
            } else {
                resultSet.add(ChannelCommandType.OutOff.toString());
            }
            resultSet.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return resultSet;
    }
    /**
     * Same shape as the overload above, but impulse comes from ChannelsHelper.isImpulseByType on
     * the channel's own type.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            resultSet.add(ChannelCommandType.InActive.toString());
            resultSet.add(ChannelCommandType.InInactive.toString());
        } else {
            resultSet.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                resultSet.add(ChannelCommandType.OutStop.toString());
            } else {
                resultSet.add(ChannelCommandType.OutOff.toString());
            }
            resultSet.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return resultSet;
    }
    /**
     * Used for motion and door, whose outputs are static only, so OutOff is always offered and
     * OutStop never is.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(Channel channel) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            resultSet.add(ChannelCommandType.InActive.toString());
            resultSet.add(ChannelCommandType.InInactive.toString());
        } else {
            resultSet.add(ChannelCommandType.OutOn.toString());
            resultSet.add(ChannelCommandType.OutOff.toString());
            resultSet.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return resultSet;
    }

    /**
     * Commands exist only at channel and parameter-mask level; none of the controller-level or
     * parameter-level key lists has any entries.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    /**
     * Only a mask number listed by getControlParametersMaskNumbers, which means mask 0 in motion
     * or door mode, returns keys; everything else gets a new empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber)) {
            return new LinkedHashSet<>();
        }
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_MOTION || mode == MODE_DOOR) {
            return getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(paramMaskNumber);
        }
        return new LinkedHashSet<>();
    }

    /**
     * Mask 0 offers switching to auto and to manual, in that order.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(int maskNumber) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (maskNumber == 0) {
            resultSet.add(ChannelCommandType.SetParamAuto.toString());
            resultSet.add(ChannelCommandType.SetParamManual.toString());
        }
        return resultSet;
    }

    /**
     * Union of all channel command keys across modes, without InValue; the insertion order is
     * fixed.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        resultSet.add(ChannelCommandType.OutOn.toString());
        resultSet.add(ChannelCommandType.OutOff.toString());
        resultSet.add(ChannelCommandType.OutStop.toString());
        resultSet.add(ChannelCommandType.InActive.toString());
        resultSet.add(ChannelCommandType.InInactive.toString());
        resultSet.add(ChannelCommandType.DiscreteInverse.toString());
        return resultSet;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Parameter modes are not used, so this defers to getCommandsKeysOfParameter, which is always
     * empty.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        resultSet.add(ChannelCommandType.SetParamAuto.toString());
        resultSet.add(ChannelCommandType.SetParamManual.toString());
        return resultSet;
    }

    /**
     * Only the output channel has a single toggle command; every other channel gets "".
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (!isOutChannel(channel.getNumber())) {
            return "";
        }
        // An impulse output always gets OutOn; a static output gets OutOn when its value is 0 and
        // OutOff otherwise, e.g. value 1 gives OutOff.
        if (ChannelsHelper.isImpulseByType(channel.getChannelType()) || ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
            return ChannelCommandType.OutOn.toString();
        }
        return ChannelCommandType.OutOff.toString();
    }

    /**
     * Both value lookups ignore the channel number and use the same command mapping for all three
     * modes; an unknown mode gives Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_RELAY || mode == MODE_MOTION || mode == MODE_DOOR) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        }
        return Integer.MIN_VALUE;
    }
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_RELAY || mode == MODE_MOTION || mode == MODE_DOOR) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        }
        return Integer.MIN_VALUE;
    }
    /**
     * OutSetValue passes the supplied value through, OutOn gives 1, OutOff and OutStop give 0, and
     * any other key, such as DiscreteInverse or the In* keys, gives Integer.MIN_VALUE.
     */
    private int getChannelValueByCommandKeyOfRelay(String commandKey, int value) {
        int result = Integer.MIN_VALUE;
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            result = value;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            result = 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            result = 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            result = 0;
        }
        return result;
    }

    /**
     * Parameters are not set by plain commands here, so no value is ever produced.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Guards with the mask set first, so only mask 0 in motion or door mode yields a mask value;
     * everything else gives Integer.MIN_VALUE.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        Set<Integer> paramsNumbers = getControlParametersMaskNumbers(controllerMode);
        if (!paramsNumbers.contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_MOTION || mode == MODE_DOOR) {
            return getParamMaskAndValueByCommandKey_WithModeAutoManual(commandKey);
        }
        return Integer.MIN_VALUE;
    }
    /**
     * SetParamAuto yields MASK_MODE_AUTO and SetParamManual yields MASK_MODE_MANUAL; any other key
     * keeps Integer.MIN_VALUE.
     */
    private int getParamMaskAndValueByCommandKey_WithModeAutoManual(String commandKey) {
        int resultValue = Integer.MIN_VALUE;
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            resultValue = MASK_MODE_AUTO;
        }if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            resultValue = MASK_MODE_MANUAL;
        }
        return resultValue;
    }

    /**
     * Reverse of getChannelValueByCommandKeyOfRelay: maps a channel value back to a command key,
     * with the button channel always InValue.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelCommandType.InValue.toString();
        }
        String commandKey = "";
        if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // An output channel missing from the collection is reported as OutOff whatever the
            // value.
            if (channel == null) {
                return ChannelCommandType.OutOff.toString();
            }
            // For the output, 0 gives OutStop on impulse channels and OutOff otherwise, and any
            // non-zero value, negative included, gives OutOn.
            if (channelValue == 0) {
                if (channel.getIsImpulse()) {
                    commandKey = ChannelCommandType.OutStop.toString();
                } else {
                    commandKey = ChannelCommandType.OutOff.toString();
                }
            } else {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        } else {
            // For every non-output channel, 0 gives InInactive and a positive value InActive, e.g.
            // channel 2 with value 5 gives InActive; a negative value leaves the key "".
            if (channelValue == 0) {
                commandKey = ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                commandKey = ChannelCommandType.InActive.toString();
            }
        }
        return commandKey;
    }

    /**
     * State keys and parameter-value commands are not used; these three mappings always answer "".
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    /**
     * The answer is the same for every mode.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        return getSignedByChannelsNumbersUsualMode();
    }
    /**
     * Marks channels 0, 1 and 2 as signed; channel 3 has no entry.
     */
    private Map<Integer, Boolean> getSignedByChannelsNumbersUsualMode() {
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_OUT, true);
        result.put(CH_NUMB_IN, true);
        result.put(CH_NUMB_IN_BUTTON, true);
        return result;
    }

    /**
     * No parameter is signed in any mode.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * Channel values pass through unchanged in every mode; only a copy is made.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesUsualMode(channelsValues);
    }

    /**
     * Returns a new LinkedHashMap in the source map's iteration order, so the caller may change it
     * without touching the input.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesUsualMode(Map<Integer, Integer> channelsValuesOld) {
        LinkedHashMap<Integer, Integer> channelsValues = new LinkedHashMap<>(channelsValuesOld);
        return channelsValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesUsualMode(channelsValues);
    }

    /**
     * Controller-level commands and summed channel values are not supported, so these methods
     * return "", Integer.MIN_VALUE, an empty map, VALUE_UNDEFINED or false.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String pressedCommandKey, int channelNumber) {
        return false;
    }

    /**
     * No channel changes its value smoothly in any mode.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber) {
        return false;
    }

    /**
     * As with the received-value conversion, values go out unchanged in a fresh LinkedHashMap.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesForSendingUsualMode(Map<Integer, Integer> channelsValuesOld) {
        LinkedHashMap<Integer, Integer> channelsValues = new LinkedHashMap<>(channelsValuesOld);
        return channelsValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    /**
     * Returns the same map instance, not a copy, so later changes by the caller reach the input.
     */
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return paramsValues;
    }

    /**
     * Unlike the opposite direction, this makes a new LinkedHashMap copy.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    /**
     * Finds the mode from parameter 0 within params, passing its value through getModeByte and
     * then getModeCode, and gathers that mode's tags; without a mode parameter or for an unknown
     * mode the list is empty.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);
        if (modeParam == null) {
            return new ArrayList<>();
        }
        byte mode = getModeCode(ControllersParametersHelper.getModeByte(modeParam.getValue()));
        if (mode == MODE_RELAY) {
            return getSpeechTagsForNewChannelsValuesRelay(channelsValues, params);
        } else if (mode == MODE_MOTION) {
            return getSpeechTagsForNewChannelsValuesMotion(channelsValues, params);
        } else if (mode == MODE_DOOR) {
            return getSpeechTagsForNewChannelsValuesDoor(channelsValues, params);
        }
        return new ArrayList<>();
    }
    /**
     * Relay mode yields at most two tags: the output tag first and then the button tag.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRelay(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        ArrayList<String> result = new ArrayList<>();
        String outSpeechTag = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (outSpeechTag != null) {
            result.add(outSpeechTag);
        }
        String inButtonSpeechTag = getSpeechTagsForNewValueOfInButtonChannel(channelsValues, parameters);
        if (inButtonSpeechTag != null) {
            result.add(inButtonSpeechTag);
        }
        return result;
    }
    /**
     * Motion mode reads channel 2 as the motion input and uses the motion speech-tag pair.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesMotion(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        ArrayList<String> result = new ArrayList<>();
        String outSpeechTag = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (outSpeechTag != null) {
            result.add(outSpeechTag);
        }
        String inMotionSpeechTag = getSpeechTagsForNewValueOfInMotionChannel(channelsValues, parameters);
        if (inMotionSpeechTag != null) {
            result.add(inMotionSpeechTag);
        }
        return result;
    }
    /**
     * Door mode reads channel 2 with the door speech-tag pair.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesDoor(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        ArrayList<String> result = new ArrayList<>();
        String outSpeechTag = getSpeechTagForNewValueOfOutChannel(channelsValues, parameters);
        if (outSpeechTag != null) {
            result.add(outSpeechTag);
        }
        String inDoorSpeechTag = getSpeechTagsForNewValueOfInDoorChannel(channelsValues, parameters);
        if (inDoorSpeechTag != null) {
            result.add(inDoorSpeechTag);
        }
        return result;
    }
    /**
     * Walks the keys in map order and returns the title of the first matching parameter, or null
     * when none matches; keys other than channel 0 are looked up as Integer.MIN_VALUE, which
     * matches only a parameter carrying that number.
     */
    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        for (Integer key : channelsValues.keySet()) {
            int channelNumber = key;
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_OUT) {
                // Value 0 selects the OFF tag, any other value the ON tag, e.g. {0: 1} looks up
                // PARAM_NUMB_OUT_SPEECH_TAG_ON (-101).
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if (param != null) {
                return param.getTitle();
            }
        }
        return null;
    }
    /**
     * Same walk for the button channel: 0 selects the button OFF tag and any other value the ON
     * tag.
     */
    private String getSpeechTagsForNewValueOfInButtonChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        for (int channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF : PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if (param != null) {
                return param.getTitle();
            }
        }
        return null;
    }
    /**
     * Channel 2 value 0 selects the motion OFF tag and any other value the motion ON tag.
     */
    private String getSpeechTagsForNewValueOfInMotionChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        for (Integer key : channelsValues.keySet()) {
            int channelNumber = key;
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF : PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if (param != null) {
                return param.getTitle();
            }
        }
        return null;
    }
    /**
     * Channel 2 value 0 selects the door OFF tag and any other value the door ON tag.
     */
    private String getSpeechTagsForNewValueOfInDoorChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> parameters) {
        for (Integer key : channelsValues.keySet()) {
            int channelNumber = key;
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF : PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
            if (param != null) {
                return param.getTitle();
            }
        }
        return null;
    }

    /**
     * Reports whether applying a mask command means ANDing with the mask value; only mask 0 in
     * motion or door mode can answer true.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return false;
        }
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_MOTION || mode == MODE_DOOR) {
            return isParamMaskAnd_WithModeAutoManual(paramNumber, commandKey);
        }
        return false;
    }
    /**
     * Only SetParamAuto is an AND, since ANDing with MASK_MODE_AUTO (0x7FFF) clears bit 15 and
     * keeps bits 0 to 14; SetParamManual and every other key give false.
     */
    private boolean isParamMaskAnd_WithModeAutoManual(int maskNumber, String commandKey) {
        boolean result = false;
        if (maskNumber == 0) {
            if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reverse of getParamMaskValueByCommandKey, guarded by the same mask set and mode check.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_MOTION || mode == MODE_DOOR) {
            return getCommandKeyByParamMaskValue_WithModeAutoManual(paramNumber, paramValue);
        }
        return "";
    }
    /**
     * Needs an exact match: 0x7FFF gives SetParamAuto and 0x8000 gives SetParamManual, while a
     * value like 0x8005 gives "".
     */
    private String getCommandKeyByParamMaskValue_WithModeAutoManual(int maskNumber, int maskValue) {
        String result = "";
        if (maskNumber == 0) {
            if (maskValue == MASK_MODE_AUTO) {
                result = ChannelCommandType.SetParamAuto.toString();
            } else if (maskValue == MASK_MODE_MANUAL) {
                result = ChannelCommandType.SetParamManual.toString();
            }
        }
        return result;
    }

    /**
     * No controller-level command accepts a user-entered value.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * Of the channel commands, only InValue, which the button channel uses, accepts a user-entered
     * value.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        boolean result = false;
        if (commandKey.equals(ChannelCommandType.InValue.toString())) {
            result = true;
        }
        return result;
    }

    /**
     * Of the parameter commands, only OutSetValue accepts a user-entered value.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        boolean result = false;
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            result = true;
        }
        return result;
    }

    /**
     * No mode has several states, so the state lists for all modes and per mode are empty.
     */
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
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

    /**
     * Channel states come per mode; the button channel and unknown modes get an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_RELAY) {
            resultSet = getStatesKeysOfChannelByControllerModeOfRelay(channelNumber);
        } else if (mode == MODE_MOTION) {
            resultSet = getStatesKeysOfChannelByControllerModeOfMotion(channelNumber);
        } else if (mode == MODE_DOOR) {
            resultSet = getStatesKeysOfChannelByControllerModeOfDoor(channelNumber);
        }
        return resultSet;
    }
    /**
     * Output: OutOn and OutOff; input: InActive and InInactive.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfRelay(int channelNumber) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            resultSet.add(ChannelState.OutOn.getKey());
            resultSet.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            resultSet.add(ChannelState.InActive.getKey());
            resultSet.add(ChannelState.InInactive.getKey());
        }
        return resultSet;
    }
    /**
     * Same states as relay mode.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfMotion(int channelNumber) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            resultSet.add(ChannelState.OutOn.getKey());
            resultSet.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            resultSet.add(ChannelState.InActive.getKey());
            resultSet.add(ChannelState.InInactive.getKey());
        }
        return resultSet;
    }
    /**
     * Door mode lists InValue instead of InActive for the input channel, next to InInactive.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfDoor(int channelNumber) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            resultSet.add(ChannelState.OutOn.getKey());
            resultSet.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            resultSet.add(ChannelState.InValue.getKey());
            resultSet.add(ChannelState.InInactive.getKey());
        }
        return resultSet;
    }

    /**
     * The channel mode makes no difference; states depend on controller mode and channel only.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Channel names are not derived from parameters and channel types are not set from groups; the
     * first returns false and the second does nothing.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int numberOfChannel, boolean isImpulse) {
    }

    /**
     * The button channel is shown as a number through the analog formatter with factor 1.0f and 0;
     * other channels are shown as discrete values when the mode is known.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
        }
        // Unlike several methods above, this passes the mode through getModeByte before
        // getModeCode; an unknown mode gives "".
        byte mode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (mode == MODE_RELAY || mode == MODE_MOTION || mode == MODE_DOOR) {
            return convertChannelValueFromModelToUi_DiscreteChannels(channelValue);
        }
        return "";
    }

    private String convertChannelValueFromModelToUi_DiscreteChannels(int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * Mirror of convertChannelValueFromModelToUi: the button text is parsed as analog with factor
     * 1.0f, others as discrete; an unknown mode gives -1.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0f);
        }
        byte mode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (mode == MODE_RELAY || mode == MODE_MOTION || mode == MODE_DOOR) {
            return convertChannelValueFromUiToModel_DiscreteChannels(channelValue);
        }
        return -1;
    }

    private int convertChannelValueFromUiToModel_DiscreteChannels(String uiValue) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(uiValue);
    }

    /**
     * Only the button channel is range-checked: its text is converted to the model value, which
     * must be 0 to 9 inclusive, e.g. a text that parses to 10 is rejected; every other channel's
     * text is accepted.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            int value = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
            return value >= 0 && value <= 9 ? true : false;
        }
        return true;
    }

    /**
     * True in any of the three modes for every channel, and for channel 0 even with an unknown
     * mode; e.g. an unknown mode with channel 2 gives false.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        byte mode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        return mode == MODE_RELAY || mode == MODE_MOTION || mode == MODE_DOOR || channelNumber == CH_NUMB_OUT ? true : false;
    }

    /**
     * Collects universal keys of output channels whose type is impulse;
     * getKeysOfIndependenceOutTriggerChannels takes the other output channels, so the two sets
     * split the outputs between them.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                resultSet.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return resultSet;
    }

    /**
     * Output channels whose type is not impulse; the LinkedHashSet keeps the first occurrence of
     * each key.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> resultSet = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                resultSet.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return resultSet;
    }

    /**
     * Only the output channel has a daily average, in every mode.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * In the three known modes parameters are formatted with factor 1; an unknown mode gives "".
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        byte mode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (mode == MODE_RELAY || mode == MODE_MOTION || mode == MODE_DOOR) {
            return convertParamValueFromModelToUi_Usual(paramValue);
        }
        return "";
    }
    private String convertParamValueFromModelToUi_Usual(int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Parses with factor 1 in the three known modes; an unknown mode gives -1.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        byte mode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (mode == MODE_RELAY || mode == MODE_MOTION || mode == MODE_DOOR) {
            return convertParamValueFromUiToModel_Usual(paramValue);
        }
        return -1;
    }
    private int convertParamValueFromUiToModel_Usual(String uiValue) {
        return ControllersParametersHelper.convertParamValueFromString(uiValue, 1);
    }

    /**
     * Looks up the installed firmware for controllerType and returns what
     * FirmwareHelper.isFirstVersionNewerThanSecond reports against the literal minimum version.
     */
    public static boolean canUseDecimalTimeout(int controllerType) {
        String firmwareOfController = FirmwareHelper.getFirmwareVersionAsString(controllerType);
        String mVer = "0.7.2.59";
        boolean isInstalledFirmwareNewerThanMinFirmwareVersion = FirmwareHelper.isFirstVersionNewerThanSecond(firmwareOfController, mVer);
        return isInstalledFirmwareNewerThanMinFirmwareVersion;
    }

    /**
     * No units, display-mode parameter or command titles exist for this device: these return "",
     * null, "" and "".
     */
    @Override
    public String getParamMea(byte controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey) {
        return "";
    }

    /**
     * The virtual channel number 3 is the complex virtual channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Statistics cover output and button channels; the mode-aware variant below also adds channel
     * 2.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        return result;
    }
    /**
     * Channel 2 is added for all three known modes, so only an unknown mode code leaves just
     * channels 0 and 1.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> resultSet = new LinkedHashSet<>();
        resultSet.add(CH_NUMB_OUT);
        resultSet.add(CH_NUMB_IN_BUTTON);
        byte mode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (mode == MODE_RELAY || mode == MODE_MOTION || mode == MODE_DOOR) {
            resultSet.add(CH_NUMB_IN);
        }
        return resultSet;
    }

    /**
     * Parameters 0 (mode) and 7 (link) are gathered for statistics by firmware version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        result.add(PARAM_NUMB_IN_LINK);
        return result;
    }
    /**
     * Only parameter 0 is returned, whatever the mode.
     */
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> resultSet = new LinkedHashSet<>();
        resultSet.add(PARAM_NUMB_RELAY_MODE_TYPE);
        getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        return resultSet;
    }

    /**
     * The same StatisticHelper, built with PARAM_NUMB_STATISTICS, is returned on every call.
     */
    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Statistics data needs no conversion and is returned as given.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * Fixed answers: -128 for sensor channel index, -1 for significant channel number and
     * Integer.MIN_VALUE for significant value.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    /**
     * Builds one statistics row per output-channel entry of channelsValues, titled with the
     * channel name and showing the alias of the matching command.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        Channel mChannel = null;
        ArrayList<StatisticsEntityDataUi> stateList = new ArrayList<>();
        // Entries are skipped when the key is null, not channel 0, has a null value, or names no
        // channel in the collection.
        for (Integer key: channelsValues.keySet()) {
            if (key == null) {
                continue;
            }
            if (!isOutChannel(key)) {
                continue;
            }
            Integer channelValue = channelsValues.get(key);
            if (channelValue == null) {
                continue;
            }
            mChannel = ChannelsHelper.getChannelByNumb(channels, key);
            if (mChannel == null) {
                continue;
            }
            // A countdown-timer value gets its UI form appended in brackets, e.g. an alias
            // followed by " (" and the timer text and ")"; other values add nothing.
            String valueOfImpulseDelays = "";
            boolean isSuperTimer = ChannelsHelper.isChannelValueCountdownTimer(channelValue);
            if (isSuperTimer) {
                String valueUi = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
                valueOfImpulseDelays = " (" + valueUi + ")";
            }
            // The command set is looked up by the channel's universal key built with the mode; a
            // missing set or command leaves the alias empty.
            String channelUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, mChannel, mode);
            String commandKey = getCommandKeyByChannelValue(mode, key, channelValue, channels);
            Set<ChannelCommand_v2> channelCommandsSet = commands.get(channelUniversalKey);
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommandsSet, commandKey);
            String alias = channelCommand == null ? "" : channelCommand.getAlias();
            String valueText = alias.concat(valueOfImpulseDelays);
            String titl = mChannel.getName();
            stateList.add(new StatisticsEntityDataUi(titl, valueText, "", key));
        }
        return stateList;
    }

    /**
     * Chooses the input-channel statistics builder by mode code; an unknown mode gives an empty
     * list.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        byte controllerFirmwareValue = getModeCode(mode);
        if (controllerFirmwareValue == MODE_RELAY) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(controllerKey, mode, channels, channelsValues, controller, commands);
        } else if (controllerFirmwareValue == MODE_MOTION) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(channelsValues);
        } else if (controllerFirmwareValue == MODE_DOOR) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(channelsValues);
        } else {
            return new ArrayList<>();
        }
    }
    /**
     * Walks the sparse array in key order and builds rows only for channels 2 and 1 that exist in
     * the channel collection.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(String controllerCode, byte controllerMode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> mCommandsMap) {
        Channel channel = null;
        ArrayList<StatisticsEntityDataUi> commandsTypesOutputList = new ArrayList<>();
        for (int i = 0; i < channelsValues.size(); ++i) {
            int key = channelsValues.keyAt(i);
            int value = channelsValues.get(key);
            if (isInChannelOfRelay(key) || key == CH_NUMB_IN_BUTTON) {
                channel = ChannelsHelper.getChannelByNumb(channels, key);
                if (channel != null) {
                    String channelUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, controllerMode);
                    String commandKey = getCommandKeyByChannelValue(controllerMode, key, value, channels);
                    Set<ChannelCommand_v2> channelCommandsSet = mCommandsMap.get(channelUniversalKey);
                    ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommandsSet, commandKey);
                    String valueText = "";
                    String titl = "";
                    // The button row shows its numeric value under the button title, while the
                    // input row shows the command alias under the channel name.
                    if (key == CH_NUMB_IN_BUTTON) {
                        valueText = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0f, 0);
                        titl = AppCore.getContext().getString(R.string.unit_button);
                    } else {
                        valueText = channelCommand == null ? "" : channelCommand.getAlias();
                        titl = channel.getName();
                    }
                    // A channel with an empty name falls back to the generic input-channel title.
                    if (titl.equals("") ) {
                        titl = AppCore.getContext().getString(R.string.controllers_channel_in);
                    }
                    commandsTypesOutputList.add(new StatisticsEntityDataUi(titl, valueText, "", key));
                }
            }
        }
        return commandsTypesOutputList;
    }
    /**
     * Unlike the relay variant, this does not consult the channel collection, so rows appear for
     * keys 1 and 2 whenever they have values.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(SparseIntArray channelsValues) {
        ArrayList<StatisticsEntityDataUi> commandsTypesOutputList = new ArrayList<>();
        for (int i = 0; i < channelsValues.size(); ++i) {
            int key = channelsValues.keyAt(i);
            int value = channelsValues.get(key);
            if (isInChannelOfRelay(key) || key == CH_NUMB_IN_BUTTON) {
                String dateStr = "";
                String valueText = "";
                String titl = "";
                if (key == CH_NUMB_IN_BUTTON) {
                    valueText = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0f, 0);
                    titl = AppCore.getContext().getString(R.string.unit_button);
                } else {
                    // Any positive input value reads as motion; 0 or a negative value reads as no
                    // motion.
                    if (value > 0) {
                        valueText = AppCore.getContext().getString(R.string.state_motion);
                    } else {
                        valueText = AppCore.getContext().getString(R.string.state_motion_absent);
                    }
                    titl = AppCore.getContext().getString(R.string.param_title_sensor);
                }
                commandsTypesOutputList.add(new StatisticsEntityDataUi(titl, valueText, dateStr, key));
            }
        }
        return commandsTypesOutputList;
    }
    /**
     * Same structure as the motion variant, with door wording.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(SparseIntArray channelsValues) {
        ArrayList<StatisticsEntityDataUi> commandsTypesOutputList = new ArrayList<>();
        for (int i = 0; i < channelsValues.size(); ++i) {
            int key = channelsValues.keyAt(i);
            int value = channelsValues.get(key);
            if (isInChannelOfRelay(key) || key == CH_NUMB_IN_BUTTON) {
                String dateStr = "";
                String valueText = "";
                String titl = "";
                if (key == CH_NUMB_IN_BUTTON) {
                    valueText = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0f, 0);
                    titl = AppCore.getContext().getString(R.string.unit_button);
                } else {
                    // Any positive input value reads as open; 0 or a negative value reads as
                    // closed.
                    if (value > 0) {
                        valueText = AppCore.getContext().getString(R.string.state_door_open);
                    } else {
                        valueText = AppCore.getContext().getString(R.string.state_door_close);
                    }
                    titl = AppCore.getContext().getString(R.string.param_title_sensor);
                }
                commandsTypesOutputList.add(new StatisticsEntityDataUi(titl, valueText, dateStr, key));
            }
        }
        return commandsTypesOutputList;
    }

    /**
     * No string lists of allowed channel values and no channel-group data exist, so these report
     * false and a verification never changes anything.
     */
    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }
    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }
    /**
     * Mask 0 in motion or door mode has the "control" title; any other mask or mode gives "".
     */
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_MOTION || mode == MODE_DOOR) {
            return getTitleOfParamMask_WithModeAutoManual(paramNumber);
        }
        return "";
    }
    private String getTitleOfParamMask_WithModeAutoManual(int maskNumber) {
        String result = "";
        if (maskNumber == 0) {
            result = AppCore.getContext().getString(R.string.control);
        }
        return result;
    }
    /**
     * User input for controller values is always text.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }
    /**
     * Integer form of the value check: the button must be 0 to 9 inclusive, the input channel must
     * be 0 or more, and other channels always pass, e.g. channel 2 with -1 fails.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        boolean result = true;
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            result = channelValue >= 0 && channelValue <= 9 ? true : false;
        } else if (channelNumber == CH_NUMB_IN) {
            result = channelValue >= 0 ? true : false;
        }
        return result;
    }

    /**
     * Shows mask values as command display names, unlike getCommandKeyByParamMaskValue, which
     * returns command keys.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        Set<Integer> paramsNumbers = getControlParametersMaskNumbers(controllerMode);
        if (!paramsNumbers.contains(paramNumber)) {
            return "";
        }
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_MOTION || mode == MODE_DOOR) {
            return convertParamMaskValueFromModelToUi_WithModeAutoManual(paramNumber, paramMaskValue);
        }
        return "";
    }
    /**
     * Only exact MASK_MODE_AUTO or MASK_MODE_MANUAL values get a name; anything else gives "".
     */
    private String convertParamMaskValueFromModelToUi_WithModeAutoManual(int maskNumber, int maskValue) {
        String result = "";
        if (maskNumber == 0) {
            if (maskValue == MASK_MODE_AUTO) {
                result = ChannelCommandType.SetParamAuto.getName();
            } else if (maskValue == MASK_MODE_MANUAL) {
                result = ChannelCommandType.SetParamManual.getName();
            }
        }
        return result;
    }
    /**
     * Reverse of the model-to-UI conversion; text that is neither display name gives
     * Integer.MIN_VALUE.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        Set<Integer> paramsNumbers = getControlParametersMaskNumbers(controllerMode);
        if (!paramsNumbers.contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }
        byte mode = getModeCode(controllerMode);
        if (mode == MODE_MOTION || mode == MODE_DOOR) {
            return convertParamMaskValueFromUiToModel_WithModeAutoManual(paramNumber, paramMaskValue);
        }
        return Integer.MIN_VALUE;
    }
    /**
     * Compares against getName() display names, so e.g. the SetParamAuto name round-trips to
     * MASK_MODE_AUTO (0x7FFF).
     */
    private int convertParamMaskValueFromUiToModel_WithModeAutoManual(int maskNumber, String uiValue) {
        int result = Integer.MIN_VALUE;
        if (maskNumber == 0) {
            if (uiValue.equals(ChannelCommandType.SetParamAuto.getName())) {
                result = MASK_MODE_AUTO;
            } else if (uiValue.equals(ChannelCommandType.SetParamManual.getName())) {
                result = MASK_MODE_MANUAL;
            }
        }
        return result;
    }

    /**
     * The relay check and the general input check both accept only channel 2.
     */
    private boolean isInChannelOfRelay(int channelNumber) {
        return channelNumber == CH_NUMB_IN ? true : false;
    }
    private boolean isInChannel(int channelNumber) {
        return channelNumber == CH_NUMB_IN ? true : false;
    }
    private boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT ? true : false;
    }

    /**
     * No energy monitors are attached to this device.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * Channels have no help text; only the real-time clock has one, built from two string
     * resources.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String message = AppCore.getContext().getString(R.string.help_info_rtc_text_slampher);
        return new HelpInfo(title, message);
    }

    /**
     * The device has no ports, and a new empty list is built on each call, including the one from
     * the constructor.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }
    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Shifts sensorType into the upper four bits and ORs it into modeBits, e.g. modeBits 0x01 and
     * sensorType 2 give 0x21; sensor types of 8 or more set bit 7, which makes the byte negative.
     */
    public static byte addSensorTypeBitsToModeByte(byte modeBits, byte sensorType) {
        byte resultValue = modeBits;
        resultValue = (byte) (resultValue | (byte)(sensorType << 4));
        return resultValue;
    }

    /**
     * Reads the mode from the device parameters, so a device without parameter 0 counts as relay.
     */
    private boolean isModeRelay(NetworkDevice controller) {
        byte mode = getModeCode(controller);
        return mode == MODE_RELAY;
    }
}
