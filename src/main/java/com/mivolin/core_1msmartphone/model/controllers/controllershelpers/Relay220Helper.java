/*
 * Describes a controller with two output channels (OUT1, OUT2), two input channels (IN1, IN2) and
 * one virtual channel to the rest of the app, as a lazily created singleton ControllerHelperBase.
 * It answers which commands, states, modes and speech tags apply, and converts command keys to
 * channel values and back. Nearly every answer branches on the mode bits taken from the controller
 * mode integer. In usual mode the outputs switch on and off independently; in rollet mode the two
 * outputs are driven together by Open, Close and Stop, and only the inputs stay independent. The
 * only shared state is the three sub-helpers built once in the private constructor.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Relay220Helper extends ControllerHelperBase{

    /**
     * Branches in this class compare these values with the output of
     * ControllersParametersHelper.getModeBits rather than with the raw mode integer, so only those
     * bits decide whether usual or rollet logic runs.
     */
    public static final int MODE_USUAL = 0;//зависимые каналы
    public static final int MODE_ROLLET = 1;//открыть/закрыть


    /**
     * Prefix for the log entry written when getCommandTitles cannot find a title at the computed
     * position.
     */
    private static final String TAG_LOG = "cRelay220Helper ";

    /**
     * Lists channel-level commands for a channel. Only usual mode offers any, and then every
     * channel gets OutOn, OutOff and DiscreteInverse; the channel and params arguments are not
     * consulted. Rollet mode returns an empty set because its outputs are driven by the
     * controller-level commands from getCommandsKeysOfControllerByMode.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode,
                                                                                           Channel channel,
                                                                                           Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> mCommandsKeys = new LinkedHashSet<>();

        // The mode bits are extracted first so that any other content of controllerMode cannot
        // stop the MODE_USUAL match.
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_USUAL)
        {
            mCommandsKeys.add(ChannelCommandType.OutOn.toString());
            mCommandsKeys.add(ChannelCommandType.OutOff.toString());
            mCommandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return mCommandsKeys;

    }


    /**
     * Parameters of this controller have no commands, so the set is empty for every mode and
     * parameter.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode,
                                                                                         ControllersParameter controllerParam) {
        LinkedHashSet<String> outSet = new LinkedHashSet<>();

        return outSet;
    }

    /**
     * The full mode byte is returned, not just the mode bits; getModeTitleForStatistics narrows it
     * again with getModeBits before using it as an index.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Only rollet mode has a key, "rollet"; usual and unknown modes give an empty string. That key
     * is the only one getModeTitleByModeKey and getCommandsKeysOfControllerByModeKey recognise, so
     * the three methods must agree on the literal.
     */
    @Override
    public String getModeKey(int controllerMode) {
        String outKey = "";

         byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_ROLLET)
        {
            outKey = "rollet";
        }

        return outKey;
    }


    /**
     * Looks up the title in the controllers_relay_mode string array by mode number. For example,
     * rollet bits give number 1 and the second array entry. Unknown mode bits give -1, and a
     * number beyond the array length also falls outside the range check; both return an empty
     * string instead of throwing.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        ArrayList<String> modeTitles = new ArrayList<>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.controllers_relay_mode)));

        int mode = getModeNumberFromModeByte(getModeCode(controllerMode));

        return (mode >= 0) && (mode < modeTitles.size()) ? modeTitles.get(mode) : "" ;

    }


    /**
     * Turns mode bits into an index into the title array: 0x00 maps to 0 and 0x01 to 1. Any other
     * value stays at -1, which getModeTitleForStatistics treats as "no title".
     */
    private int getModeNumberFromModeByte(byte mode)
    {
        int retVal = -1;

        byte modeBits = ControllersParametersHelper.getModeBits(mode);

        switch (modeBits)
        {
            case 0x00://usual mode
                retVal = 0;
                break;
            case 0x01://rollet mode
                retVal = 1;
                break;
        }

        return retVal;
    }


    /**
     * Only the "rollet" key produced by getModeKey has a title; every other key, including the
     * empty key of usual mode, gets an empty string.
     */
    @Override
    public String getModeTitleByModeKey(String modeKey) {

        String outTitle = "";

        if (modeKey.equals("rollet"))
        {
            outTitle = AppCore.getContext().getResources().getString(R.string.control_group_rollet);
        }

        return outTitle;
    }

    /**
     * Selects the channels a scenario condition may test. In usual mode these are all four
     * physical channels, outputs first. In rollet mode they are only IN1 and IN2, because the
     * outputs are expressed through controller state rather than individually. Other mode bits
     * give an empty set.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> out = new LinkedHashSet<>();

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode) {
            case MODE_USUAL:
                out.add(CH_NUMB_OUT1);
                out.add(CH_NUMB_OUT2);
                out.add(CH_NUMB_IN1);
                out.add(CH_NUMB_IN2);
                break;
            case MODE_ROLLET:
                //return all in channels only
                out.add(CH_NUMB_IN1);
                out.add(CH_NUMB_IN2);
        }


        return out;
    }

    /**
     * Only usual mode exposes OUT1 and OUT2 as individually controllable outputs. Rollet and
     * unknown modes return an empty set, matching isChannelIndependent, which reports outputs as
     * dependent outside usual mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                              Collection<Channel> channels,
                                                              Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> outChannels = new LinkedHashSet<>();

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode) {
            case MODE_USUAL:
                outChannels.add(CH_NUMB_OUT1);
                outChannels.add(CH_NUMB_OUT2);
        }

        return outChannels;
    }

    /**
     * No parameter acts as a control target here, so the set is always empty.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Expands a controller-level rollet command into the values of both outputs, so the pair is
     * always set together. OutOpen gives {OUT1:1, OUT2:0}, OutClose gives {OUT1:0, OUT2:1} and
     * OutStop gives both 0. Usual mode and unrecognised keys return an empty map. commandValue is
     * not used.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        Map<Integer, Integer> outVal = new HashMap<>();

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode) {
            case MODE_ROLLET:

                if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                    outVal.put(CH_NUMB_OUT1, 1);
                    outVal.put(CH_NUMB_OUT2, 0);
                }
                else if (commandKey.equals(ChannelCommandType.OutClose.toString())){
                    outVal.put(CH_NUMB_OUT1, 0);
                    outVal.put(CH_NUMB_OUT2, 1);
                }
                else if (commandKey.equals(ChannelCommandType.OutStop.toString())){
                    outVal.put(CH_NUMB_OUT1, 0);
                    outVal.put(CH_NUMB_OUT2, 0);
                }

                break;

        }

        return outVal;

    }


    /**
     * No parameter is set by a command, so the result is always VALUE_UNDEFINED.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        int outVal = ControllersParametersHelper.VALUE_UNDEFINED;

        return outVal;

    }

    /**
     * Both state sets start with Waiting, and the LinkedHashSet keeps the first copy. The result
     * is therefore Waiting, Opening, Closing, Lifting, Lowering, TurningUp, TurningDown, Comfort.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        LinkedHashSet<String> outSet = new LinkedHashSet<>();

        outSet.addAll(getStatesOfRolletMode());
        outSet.addAll(getStatesOfJalousieMode());

        return outSet;
    }

    /**
     * Usual mode has no controller-level states; rollet mode has Waiting, Opening and Closing.
     * Unknown mode bits also get an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode)
    {

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode) {
            case MODE_USUAL:
                return new LinkedHashSet<>();
            case MODE_ROLLET:
                return getStatesOfRolletMode();
        }

        return new LinkedHashSet<>();
    }

    /**
     * The three states match the three rollet output patterns decoded in
     * getStateTitleByChannelsValues_Rollet: both off, OUT1 on, and OUT2 on.
     */
    private LinkedHashSet<String> getStatesOfRolletMode()
    {
        LinkedHashSet<String> outSet = new LinkedHashSet<>();

        outSet.add(ControllerState.Waiting.getKey());
        outSet.add(ControllerState.Opening.getKey());
        outSet.add(ControllerState.Closing.getKey());

        return outSet;
    }

    /**
     * In this class these states are gathered only through getStatesOfAllModes; no mode branch
     * selects them.
     */
    private LinkedHashSet<String> getStatesOfJalousieMode()
    {
        LinkedHashSet<String> outSet = new LinkedHashSet<>();

        outSet.add(ControllerState.Waiting.getKey());
        outSet.add(ControllerState.Lifting.getKey());
        outSet.add(ControllerState.Lowering.getKey());
        outSet.add(ControllerState.TurningUp.getKey());
        outSet.add(ControllerState.TurningDown.getKey());
        outSet.add(ControllerState.Comfort.getKey());

        return outSet;
    }

    /**
     * The channel mode argument does not change the answer here; states depend only on the
     * controller mode and the channel number.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode,
                                                                                      int channelNumber,
                                                                                      byte channelMode,
                                                                                      Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params)
    {

        return getStatesKeysOfChannelByControllerMode(controllerMode,
                                                      channelNumber,
                                                      channels,
                                                      params);

    }

    /**
     * Dispatches on the mode bits. Unknown modes, like unknown channel numbers inside the per-mode
     * helpers, produce an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode,
                                                                         int channelNumber,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params)
    {

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode) {
            case MODE_USUAL:
                return getStatesKeysOfChannelUsualMode(channelNumber);
            case MODE_ROLLET:
                return getStatesKeysOfChannelRolletMode(channelNumber);
        }

        return new LinkedHashSet<>();

    }

    /**
     * In usual mode outputs have on/off states and inputs have active/inactive states. Any other
     * channel number, including the virtual channel, has no states.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelUsualMode(int channelNumber)
    {
        LinkedHashSet<String> outSet = new LinkedHashSet<>();

        switch (channelNumber)
        {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                outSet.add(ChannelState.OutOn.getKey());
                outSet.add(ChannelState.OutOff.getKey());
                break;

            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                outSet.add(ChannelState.InActive.getKey());
                outSet.add(ChannelState.InInactive.getKey());
                break;

        }

        return outSet;

    }

    /**
     * In rollet mode the outputs have no per-channel states, because their combined state is
     * reported at controller level as Waiting, Opening or Closing. The inputs keep their
     * active/inactive pair.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelRolletMode(int channelNumber)
    {
        LinkedHashSet<String> outSet = new LinkedHashSet<>();

        switch (channelNumber)
        {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
                break;

            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                outSet.add(ChannelState.InActive.getKey());
                outSet.add(ChannelState.InInactive.getKey());
                break;

        }

        return outSet;

    }


    /**
     * Channel modes for an input, held in PARAM_NUMB_IN1_LINK or PARAM_NUMB_IN2_LINK and read back
     * by getModeOfInChannel. MODE_CH_IN_UNLINKED (0) is also the value reported for every output
     * channel.
     */
    static final public byte MODE_CH_IN_UNLINKED		= (byte)0x00;
    static final public byte MODE_CH_IN_LINKED_TO_OUT1	= (byte)0x01;
    static final public byte MODE_CH_IN_LINKED_TO_OUT2	= (byte)0x02;


    /**
     * Channel numbers used as keys in all channel value maps. Outputs are 0 and 1, which is why
     * getControlChannelsNumbers writes the literals 0x00 and 0x01, and inputs are 2 and 3.
     */
    static public final int CH_NUMB_OUT1 = 0;
    static public final int CH_NUMB_OUT2 = 1;

    static public final int CH_NUMB_IN1 = 2;
    static public final int CH_NUMB_IN2 = 3;

    /**
     * Returned by getNumberOfComplexVirtualChannel; isChannelIndependent treats a virtual channel
     * as independent in every mode.
     */
    static public final int CH_NUMB_VIRTUAL = 4;

    /**
     * Negative parameter numbers mark the name, visibility, display-mode and speech-tag entries.
     * The byte casts do not alter the values, since -1 to -118 all fit in a byte, and they are
     * stored as int.
     */
    static public final int PARAM_NUMB_OUT1_NAME           	= (byte)-1;
    static public final int PARAM_NUMB_OUT2_NAME           	= (byte)-2;
    static public final int PARAM_NUMB_IN1_NAME            	= (byte)-3;
    static public final int PARAM_NUMB_IN2_NAME            	= (byte)-4;

    /**
     * isChannelVisible reads one of these per physical channel and shows the channel only when the
     * value is exactly 1.
     */
    static public final int PARAM_NUMB_OUT1_VISIBITY       	= (byte)-5;
    static public final int PARAM_NUMB_OUT2_VISIBITY       	= (byte)-6;
    static public final int PARAM_NUMB_IN1_VISIBITY        	= (byte)-7;
    static public final int PARAM_NUMB_IN2_VISIBITY        	= (byte)-8;
    /**
     * -9: режим отображения доступных каналов (битовая маска)
     * для меню сценариев;
     * бит 0 -- канал Out1
     * бит 1 -- канал Out2
     * бит 2 -- канал In1
     * бит 3 -- канал In2
     * бит 7 -- битовое поле содержит порядок отображения
     * каналов (по умолчанию - 0);
     * 0 --- порядок отображения каналов: "Out1", "Out2", "In1", "In2";
     * 1 --- порядок отображения каналов:  "In1", "In2", "Out1", "Out2";
     * (видны каналы, установленные в битовом поле; байты 0-3; по умолчанию все установлены)
     */
    static public final int PARAM_NUMB_DISPLAY_MODE          	= (byte)-9;
    /**
     * On/off speech-tag pairs, one pair per channel. The speech-tag builders pick OFF for a
     * channel value of 0 and ON for any other value, and return the matching parameter's title as
     * the tag text.
     */
    static public final int PARAM_NUMB_OUT1_SPEECH_TAG_ON		= (byte)-101;
    static public final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF      = (byte)-102;
    static public final int PARAM_NUMB_OUT2_SPEECH_TAG_ON		= (byte)-103;
    static public final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF      = (byte)-104;
    static public final int PARAM_NUMB_IN1_SPEECH_TAG_ON		= (byte)-105;
    static public final int PARAM_NUMB_IN1_SPEECH_TAG_OFF       = (byte)-106;
    static public final int PARAM_NUMB_IN2_SPEECH_TAG_ON		= (byte)-107;
    static public final int PARAM_NUMB_IN2_SPEECH_TAG_OFF       = (byte)-108;


    //--------------------------------------------
    /**
     * -0x6D: тег для открывания рольставней ("подними шторы");
     */
    static public final int PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET   = (byte)-109;
    /**
     * -0x6E: тег для закрывания рольставней ("опусти шторы");
     */
    static public final int PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET  = (byte)-110;
    /**
     * -0x6F: тег для поднимания рольставней ("подними");
     */
    static public final int PARAM_NUMB_SPEECH_TAG_LIFT	        = (byte)-111;
    /**
     * -0x70: тег для опускания рольставней ("опусти");
     */
    static public final int PARAM_NUMB_SPEECH_TAG_LOWER         = (byte)-112;
    /**
     * -0x71: тег для поворота пластин вверх ("подними пластины");
     */
    static public final int PARAM_NUMB_SPEECH_TAG_TURN_UP       = (byte)-113;
    /**
     * -0x72: тег для поворота пластин вниз ("опусти пластины");
     */
    static public final int PARAM_NUMB_SPEECH_TAG_TURN_DOWN     = (byte)-114;
    /**
     * -0x73: тег для установки режима, удобного в помещении ("удобно");
     */
    static public final int PARAM_NUMB_SPEECH_TAG_COMFORT		= (byte)-115;
    /**
     * -0x74: тег для открывания штор ("открой шторы");
     */
    static public final int PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN  = (byte)-116;
    /**
     * -0x75: тег для закрывания штор ("закрой шторы");
     */
    static public final int PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN = (byte)-117;
    /**
     * -0x76: тег для установки шторам состояния между открытием и закрытием ("сделать шаг");
     */
    static public final int PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN  = (byte)-118;

    /**
     * Non-negative parameter numbers 0 to 12 are the device configuration entries. Number 0 holds
     * the mode, read by getSpeechTagsForNewChannelsValues and listed for statistics. The two LINK
     * entries hold each input's link to an output.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE                  = (byte)0;
    public static final int PARAM_NUMB_OUT1_TYPE						= (byte)1;
    public static final int PARAM_NUMB_OUT1_DELAY_ON					= (byte)2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF					= (byte)3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE					= (byte)4;
    public static final int PARAM_NUMB_OUT2_TYPE						= (byte)5;
    public static final int PARAM_NUMB_OUT2_DELAY_ON					= (byte)6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF					= (byte)7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE					= (byte)8;
    public static final int PARAM_NUMB_IN1_TYPE							= (byte)9;
    public static final int PARAM_NUMB_IN1_LINK							= (byte)10;
    public static final int PARAM_NUMB_IN2_TYPE							= (byte)11;
    public static final int PARAM_NUMB_IN2_LINK							= (byte)12;
    private final String TAG = "1m_cRelay220Helper";

    /**
     * Follows the last configuration entry (12) and is handed to the StatisticHelper built in the
     * constructor.
     */
    private static final int PARAM_NUMB_STATISTICS = 13;


    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static Relay220Helper instance;

    /**
     * Built once per instance; getPortHelper and getStatisticHelper hand out these same objects
     * rather than new ones.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;
    private RolletHelper mRolletHelper;

    /**
     * The helpers are built here rather than at field declaration because PortHelper needs
     * getPorts(), which is empty for this controller. The RolletHelper is given OUT1 and OUT2 as
     * its two drive channels and is used only by getCommandKeyOfControllerByChannelsValues.
     */
    private Relay220Helper()
    {
        mPortHelper = new PortHelper(getPorts(),
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);

        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
        mRolletHelper = new RolletHelper(CH_NUMB_OUT1, CH_NUMB_OUT2);
    }

    /**
     * synchronized ensures that two threads calling this at the same time cannot each create an
     * instance; after the first call the stored object is always returned.
     */
    static public synchronized Relay220Helper getInstance()
    {

        if (Relay220Helper.instance == null)
        {
            Relay220Helper.instance = new Relay220Helper();
        }

        return Relay220Helper.instance;
    }

    /**
     * возможно ли использовать десятичные секунды в таймауте, если обрабатываемая прошивка контроллера такой версии
     * (если прошивка новее версии "0.7.2.59", то -- да, иначе -- нет)
     */
    static public boolean canUseDecimalTimeout(int controllerTypeCode)
    {
        // The firmware version string is derived from the controller type code, so callers need
        // only that code and no separate firmware field.
        String fwVersion = FirmwareHelper.getFirmwareVersionAsString(controllerTypeCode);

        String fwTimeLinuxVersion = "0.7.2.59";
        return FirmwareHelper.isFirstVersionNewerThanSecond(fwVersion, fwTimeLinuxVersion);
    }


    /**
     * Each physical channel has its own visibility parameter. A channel stays visible when that
     * parameter is absent, and also for any other channel number, such as the virtual one. When
     * the parameter is present only the value 1 shows it: for example, OUT2 visibility 0 hides
     * OUT2, and so would 2.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> controllerParamsList, int channelNumber)
    {
        boolean isVisible = true;

        ControllersParameter param = null;
        switch (channelNumber)
        {
            case CH_NUMB_OUT1:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT1_VISIBITY, controllerParamsList);
                break;

            case CH_NUMB_OUT2:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT2_VISIBITY, controllerParamsList);
                break;

            case CH_NUMB_IN1:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBITY, controllerParamsList);
                break;

            case CH_NUMB_IN2:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBITY, controllerParamsList);
                break;

            default:
                isVisible = true;
                break;

        }


        if(param != null )
        {
            isVisible = (param.getValue() == 1) ;
        }

        return isVisible;
    }

    /**
     * Returns the single StatisticHelper created in the constructor, configured with parameter
     * number 13.
     */
    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Builds a command-key to title map for one channel from the commands ChannelCommandsManager
     * holds for that channel. The caller's title list supplies the text by position: index 0 for
     * the first command of a pair, 1 for the second, 2 for OutComfort. OutStop and DiscreteInverse
     * always get their built-in names. Commands outside the current mode's set are left out of the
     * map.
     */
    @Override
    public Map<String, String> getCommandTitles(String channelKey, String commandTitle, ArrayList<String> channelCommandTypeTitles, int controllerTypeCode)
    {
        Map<String, String> commandKeyTitleMap = new HashMap<>();

        Set<ChannelCommand_v2> nativeCommandSets = ChannelCommandsManager.getInstance().getCommandsOfChannel(channelKey, commandTitle);
        // The mode bits are taken from controllerTypeCode here, so that argument must carry the
        // mode as the other methods' controllerMode does.
        byte modeCode = ControllersParametersHelper.getModeBits(controllerTypeCode);

        for (ChannelCommand_v2 nativeCommand : nativeCommandSets)
        {
            // OutStop and DiscreteInverse are handled before the mode filter and the single-title
            // rule, so they appear in the map in every mode, titled by their type name.
            if (nativeCommand.getType() == ChannelCommandType.OutStop)
            {
                commandKeyTitleMap.put(nativeCommand.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            if (nativeCommand.getType() == ChannelCommandType.DiscreteInverse)
            {
                commandKeyTitleMap.put(nativeCommand.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            // With fewer than two titles only the first command of each pair can be named, so
            // OutOff and InInactive are dropped. For example, a list of one title keeps OutOn but
            // skips OutOff.
            if ((channelCommandTypeTitles.size() < 2) && ((nativeCommand.getType() == ChannelCommandType.OutOff)
                    || (nativeCommand.getType() == ChannelCommandType.InInactive)))
            {
                continue;
            }

            // Usual mode keeps on/off/stop outputs and rollet mode keeps open/close/stop outputs;
            // input commands pass in both. Any other mode bits skip this filter entirely.
            if (modeCode == MODE_USUAL) {
                if ((!isUsualModeOutCommand(nativeCommand.getType())) && !isInCommand(nativeCommand.getType())) {
                    continue;
                }
            }
            else if (modeCode == MODE_ROLLET) {
                if ((!isRolletModeOutCommand(nativeCommand.getType())) && !isInCommand(nativeCommand.getType())) {
                    continue;
                }
            }


            // A single title is used for whichever command survives; otherwise the position comes
            // from the command type. For example, titles ["On","Off"] give OutOff position 1 and
            // the title "Off".
            int commandPosition = channelCommandTypeTitles.size() == 1 ? 0 : getCommandNumberInCommandsList(nativeCommand.getType());

            String title = "";
            // An empty list, or a position beyond the list such as 2 for OutComfort with two
            // titles, throws here. The error is logged and the command is stored with an empty
            // title, so it still appears in the map.
            try {
                title = channelCommandTypeTitles.get(commandPosition);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandTitles() ");
            }

            commandKeyTitleMap.put(nativeCommand.getKey(),  title);
        }

        return commandKeyTitleMap;

    }

    /**
     * Both input command types count, so input channels pass the mode filter in getCommandTitles
     * in every mode.
     */
    private boolean isInCommand(ChannelCommandType channelCommandType)
    {
        return (channelCommandType == ChannelCommandType.InActive) || (channelCommandType == ChannelCommandType.InInactive);
    }

    /**
     * OutStop is listed, but getCommandTitles handles it before this check, so here it has no
     * effect on that method's result.
     */
    private boolean isUsualModeOutCommand(ChannelCommandType channelCommandType)
    {
        return (channelCommandType == ChannelCommandType.OutOn)
                || (channelCommandType == ChannelCommandType.OutOff)
                || (channelCommandType == ChannelCommandType.OutStop);
    }


    /**
     * Rollet counterpart of isUsualModeOutCommand; OutStop is shared by both sets.
     */
    private boolean isRolletModeOutCommand(ChannelCommandType channelCommandType)
    {
        return (channelCommandType == ChannelCommandType.OutOpen)
                || (channelCommandType == ChannelCommandType.OutClose)
                || (channelCommandType == ChannelCommandType.OutStop);
    }

    /**
     * Maps a command type to its index in the caller's title list: OutComfort takes 2, the second
     * member of a pair takes 1, and everything else, such as OutOn or OutOpen, takes 0.
     */
    private int getCommandNumberInCommandsList(ChannelCommandType channelCommandType)
    {
        if (channelCommandType == ChannelCommandType.OutComfort) {
            return 2;
        }

        return isSecondCommandInThePairOfCommands(channelCommandType) ? 1 : 0;
    }

    /**
     * OutOff, InInactive and OutStop are each the second command of their pair. OutTurnUp,
     * OutTurnDown and OutPartOpen also land on index 1 when they reach the title lookup.
     */
    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType channelCommandType)
    {
        return (channelCommandType == ChannelCommandType.OutOff) ||
                (channelCommandType == ChannelCommandType.OutTurnUp) ||
                (channelCommandType == ChannelCommandType.OutTurnDown) ||
                (channelCommandType == ChannelCommandType.InInactive) ||
                (channelCommandType == ChannelCommandType.OutPartOpen) ||
                (channelCommandType == ChannelCommandType.OutStop);
    }

    /**
     * Union of every channel-level command this controller uses in any mode. The rollet drive
     * commands are not here; they belong to getCommandsKeysOfController.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        LinkedHashSet<String> outVal = new LinkedHashSet<>();

        outVal.add(ChannelCommandType.OutOn.toString());
        outVal.add(ChannelCommandType.OutOff.toString());
        outVal.add(ChannelCommandType.OutStop.toString());
        outVal.add(ChannelCommandType.InActive.toString());
        outVal.add(ChannelCommandType.InInactive.toString());
        outVal.add(ChannelCommandType.DiscreteInverse.toString());

        return outVal;
    }


    /**
     * Inputs are recognised by channel type, outputs by channel number. A channel that is neither,
     * such as the virtual channel with an output type, gets an empty set. The controller and
     * channel modes are ignored, and a null channel also gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
                                                                       int controllerMode,
                                                                       byte channelMode)
    {

        if (selectedChannel == null) {
            return new LinkedHashSet<String>();
        }

        LinkedHashSet<String> outVal = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            outVal.add(ChannelCommandType.InActive.toString());
            outVal.add(ChannelCommandType.InInactive.toString());
        }
        else if (isOutChannel(selectedChannel.getNumber()))
        {
            outVal.add(ChannelCommandType.OutOn.toString());
            outVal.add(ChannelCommandType.OutOff.toString());
            outVal.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return outVal;
    }


    /**
     * Unlike getCommandsKeysOfChannelByChannelMode, every non-input channel here gets the output
     * commands regardless of its number, and the controller mode is ignored.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel,
                                                          int controllerMode)
    {
        if (channel == null) {
            return new LinkedHashSet<String>();
        }

        LinkedHashSet<String> outVal = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            outVal.add(ChannelCommandType.InActive.toString());
            outVal.add(ChannelCommandType.InInactive.toString());
        }
        else
        {
            outVal.add(ChannelCommandType.OutOn.toString());
            outVal.add(ChannelCommandType.OutOff.toString());
            outVal.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return outVal;
    }

    /**
     * Parameters carry no commands, so the set is always empty.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<>();//  команд нет
    }

    /**
     * Parameter command lookups by mode are empty as well, for every parameter and mode.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param,
                                                                       int controllerMode,
                                                                       byte paramMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param,
                                                            int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    /**
     * Every controller-level command key across the rollet and jalousie families;
     * getCommandsKeysOfControllerByMode narrows this to the three commands rollet mode actually
     * offers.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        LinkedHashSet<String> outVal = new LinkedHashSet<>();

        outVal.add(ChannelCommandType.OutOpen.toString());
        outVal.add(ChannelCommandType.OutClose.toString());
        outVal.add(ChannelCommandType.OutLift.toString());
        outVal.add(ChannelCommandType.OutLower.toString());
        outVal.add(ChannelCommandType.OutTurnUp.toString());
        outVal.add(ChannelCommandType.OutTurnDown.toString());
        outVal.add(ChannelCommandType.OutComfort.toString());
        outVal.add(ChannelCommandType.OutStop.toString());
        outVal.add(ChannelCommandType.OutPartOpen.toString());



        return outVal;
    }

    /**
     * Only the two outputs can be controlled; the inputs and the virtual channel are read-only
     * here. The channels argument is ignored.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)//все каналы контроллера
    {
        Set<Integer> out = new LinkedHashSet<>();

        out.add(0x00);//канал "out1"
        out.add(0x01);//канал "out2"

        return out;
    }

    /**
     * No parameter is a control target, so the parameter and parameter-mask number sets below are
     * empty in every mode.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode)//все параметры контроллера
    {
        return new HashSet<>();
    }



    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)//все параметры-маски контроллера
    {
        return new HashSet<>();
    }


    /**
     * Only "rollet" is recognised, and it is resolved by passing MODE_ROLLET as the mode integer,
     * so the mode-bits extraction in the called method must map it back to rollet.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        if (controllerModeKey.equals("rollet"))
        {
            return getCommandsKeysOfControllerByMode(MODE_ROLLET);
        }

        return new LinkedHashSet<>();
    }

    /**
     * Rollet mode offers Open, Close and Stop at controller level; usual and unknown modes offer
     * no controller commands, since their outputs are commanded per channel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerTypeCode)
    {
        LinkedHashSet<String> mCommandsKeys = new LinkedHashSet<>();

        byte mode = ControllersParametersHelper.getModeBits(controllerTypeCode);

        if (mode == MODE_ROLLET)
        {
            mCommandsKeys.add(ChannelCommandType.OutOpen.toString());
            mCommandsKeys.add(ChannelCommandType.OutClose.toString());
            mCommandsKeys.add(ChannelCommandType.OutStop.toString());
        }

        return mCommandsKeys;

    }

    /**
     * Titles exist only for the three rollet controller commands; any other key or mode yields an
     * empty string.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        String outVal = "";

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_ROLLET)
        {
            if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                outVal = ChannelCommandType.OutOpen.getName();
            }
            else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                outVal = ChannelCommandType.OutClose.getName();
            }
            else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                outVal = ChannelCommandType.OutStop.getName();
            }
        }

        return outVal;
    }

    /**
     * The two supported controller modes, as bytes in a HashSet, so callers should not rely on
     * their order.
     */
    @Override
    public Set<Byte> getModes()//все режимы контроллера
    {
        Set<Byte> mModes = new HashSet<>();

        mModes.add((byte) MODE_USUAL);
        mModes.add((byte) MODE_ROLLET);

        return mModes;

    }


    /**
     * Outputs have no channel modes, inputs have the three link modes, and any other channel
     * number gets an empty set. The controller mode does not influence the result.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)//все возможные режимы канала контроллера
    {
        if (isOutChannel(channelNumber))
        {
            return getOutChannelsModes();
        }
        else if (isInChannel(channelNumber))
        {
            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
    }

    /**
     * Deliberately empty: an output has no configurable channel mode, and getModeOfOutChannel
     * always reports unlinked.
     */
    static public LinkedHashSet<Byte> getOutChannelsModes()//все возможные режимы канала контроллера для канала с типом "выход"
    {
        return new LinkedHashSet<>();
    }


    /**
     * The order unlinked, linked to OUT1, linked to OUT2 matches the stored values 0, 1, 2.
     */
    static public LinkedHashSet<Byte> getInChannelsModes()//все возможные режимы канала контроллера для канала с типом "вход"
    {
        LinkedHashSet<Byte> mModes = new LinkedHashSet<>();

        mModes.add(MODE_CH_IN_UNLINKED);
        mModes.add(MODE_CH_IN_LINKED_TO_OUT1);
        mModes.add(MODE_CH_IN_LINKED_TO_OUT2);

        return mModes;
    }


    /**
     * Inputs read their link parameter from the controller; every other channel, including the
     * virtual one, reports MODE_CH_IN_UNLINKED.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)//режим канала контроллера
    {
        return isInChannel(channel.getNumber())
                ? getModeOfInChannel(controller, channel)
                : getModeOfOutChannel();
    }

    private byte getModeOfOutChannel()
    {
        return MODE_CH_IN_UNLINKED;
    }

    /**
     * IN1 reads PARAM_NUMB_IN1_LINK and any other number reads PARAM_NUMB_IN2_LINK. A missing
     * parameter, or a value outside 0 to 2, returns -1; for example, a stored value of 2 returns
     * MODE_CH_IN_LINKED_TO_OUT2.
     */
    private byte getModeOfInChannel(NetworkDevice controller, Channel channel)
    {

        int paramNumber = channel.getNumber() == CH_NUMB_IN1 ? PARAM_NUMB_IN1_LINK : PARAM_NUMB_IN2_LINK;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (param == null) {
            return -1;
        }

        int value = param.getValue();

        if (value == MODE_CH_IN_UNLINKED)
        {
            return MODE_CH_IN_UNLINKED;
        }

        if (value == MODE_CH_IN_LINKED_TO_OUT1)
        {
            return MODE_CH_IN_LINKED_TO_OUT1;
        }

        if (value == MODE_CH_IN_LINKED_TO_OUT2)
        {
            return MODE_CH_IN_LINKED_TO_OUT2;
        }

        return -1;

    }


    /**
     * Static tests by channel number only. The overloads further down that take a mode or a
     * channel collection delegate here and ignore their extra argument.
     */
    public static boolean isInChannel(int channelNumber)
    {
        return  (channelNumber == CH_NUMB_IN1) || (channelNumber == CH_NUMB_IN2);
    }

    public static boolean isOutChannel(int channelNumber)
    {
        return (channelNumber == CH_NUMB_OUT1) || (channelNumber == CH_NUMB_OUT2);
    }


    /**
     * No parameter has modes, so this and getParamMode report nothing: an empty set here and -1
     * there.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)//все возможные режимы параметра контроллера
    {
        return new LinkedHashSet<>();
    }

    /**
     * Users never type a value for any command here, whether for a parameter, a channel or the
     * whole controller.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return false;
    }


    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * No parameter has a unit, so the unit text is always empty.
     */
    @Override
    public String getParamMea(byte paramMode, int paramNumber)
    {
        return "";//нет едениц измерения
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        return -1;
    }



    /**
     * Converts a command key into the value one channel should receive. OutSetValue passes the
     * given value through in any mode. Usual mode maps On to 1 and Off or Stop to 0. Rollet mode
     * gives the pattern from getChannelsValuesOfController: Open drives OUT1 to 1 and OUT2 to 0,
     * Close does the reverse, and Stop or Wait set both outputs to 0.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_USUAL)
        {
            if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
                return 1;
            }

            if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
                return 0;
            }

            if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                return 0;
            }

        }
        else if (mode == MODE_ROLLET) {

            // Only OUT1 and OUT2 have rollet values; an input channel with a rollet key falls
            // through to the sentinel below.
            if (commandKey.equals(ChannelCommandType.OutOpen.toString()))
            {
                if (channelNumber == CH_NUMB_OUT1) {
                    return 1;
                }
                else if (channelNumber == CH_NUMB_OUT2) {
                    return 0;
                }

            }
            else if (commandKey.equals(ChannelCommandType.OutClose.toString()))
            {
                if (channelNumber == CH_NUMB_OUT1) {
                    return 0;
                }
                else if (channelNumber == CH_NUMB_OUT2) {
                    return 1;
                }
            }
            else if (
                    (commandKey.equals(ChannelCommandType.OutStop.toString()))
            || (commandKey.equals(ChannelCommandType.OutWait.toString()))
            )
            {
                if ((channelNumber == CH_NUMB_OUT1) || (channelNumber == CH_NUMB_OUT2)) {
                    return 0;
                }
            }

        }

        // Integer.MIN_VALUE is the value this class returns when no mapping applies, here for
        // unknown keys, modes or channels.
        return Integer.MIN_VALUE;
    }

    /**
     * No parameter command has a title, and the parameter value and mask lookups below return the
     * Integer.MIN_VALUE sentinel or an empty key for every input.
     */
    @Override
    public String getCommandsTitleOfControllerParam(int controllerTypeCode,
                                                    ControllersParameter controllerParam,
                                                    String cmdKey)
    {
        String outVal = "";

        return outVal;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode,
                                                                      String commandKey,
                                                                      Map<Integer, Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }


    /**
     * Decoding both output values into one controller command applies only in rollet mode; other
     * modes return an empty key. The decoding itself is done by the RolletHelper built with OUT1
     * and OUT2.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode != MODE_ROLLET) {

            return "";
        }

        return mRolletHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
    }



    /**
     * Same usual-mode mapping as getChannelValueByCommandKeyAndControllerValue, and OutSetValue
     * still passes through. Rollet keys are not handled here, so in rollet mode everything except
     * OutSetValue returns the Integer.MIN_VALUE sentinel.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode,
                                                          int channelNumber,
                                                          String commandKey,
                                                          int channelValue)
    {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_USUAL)
        {
            if (commandKey.equals(ChannelCommandType.OutOn.toString()))
            {
                return 1;
            }

            if (commandKey.equals(ChannelCommandType.OutOff.toString()))
            {
                return 0;
            }

            if (commandKey.equals(ChannelCommandType.OutStop.toString()))
            {
                return 0;
            }

        }

        return Integer.MIN_VALUE;
    }

    /**
     * Maps a controller state key to the controller command that produces it: Waiting gives
     * OutWait, Opening gives OutOpen, and so on through the jalousie states. An unknown key gives
     * an empty string. getStateKeyByControllerCommandKey is the inverse mapping.
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        if (stateKey.equals(ControllerState.Waiting.getKey())) {
            return ChannelCommandType.OutWait.toString();
        }
        if (stateKey.equals(ControllerState.Opening.getKey())) {
            return ChannelCommandType.OutOpen.toString();
        }
        if (stateKey.equals(ControllerState.Closing.getKey())) {
            return ChannelCommandType.OutClose.toString();
        }
        if (stateKey.equals(ControllerState.Waiting.getKey())) {
            return ChannelCommandType.OutWait.toString();
        }
        if (stateKey.equals(ControllerState.Lifting.getKey())) {
            return ChannelCommandType.OutLift.toString();
        }
        if (stateKey.equals(ControllerState.Lowering.getKey())) {
            return ChannelCommandType.OutLower.toString();
        }
        if (stateKey.equals(ControllerState.TurningUp.getKey())) {
            return ChannelCommandType.OutTurnUp.toString();
        }
        if (stateKey.equals(ControllerState.TurningDown.getKey())) {
            return ChannelCommandType.OutTurnDown.toString();
        }
        if (stateKey.equals(ControllerState.Comfort.getKey())) {
            return ChannelCommandType.OutComfort.toString();
        }

        return "";
    }

    /**
     * Inverse of getCommandKeyByControllerStateKey; for example OutClose gives the Closing key.
     * OutStop and OutPartOpen have no state here and return an empty string.
     */
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) {
            return ControllerState.Waiting.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutOpen.toString())) {
            return ControllerState.Opening.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutClose.toString())) {
            return ControllerState.Closing.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString())) {
            return ControllerState.Waiting.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutLift.toString())) {
            return ControllerState.Lifting.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutLower.toString())) {
            return ControllerState.Lowering.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
            return ControllerState.TurningUp.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
            return ControllerState.TurningDown.getKey();
        }
        if (controllerCommandKey.equals(ChannelCommandType.OutComfort.toString())) {
            return ControllerState.Comfort.getKey();
        }

        return "";
    }

    /**
     * Only rollet mode reports several controller states, matching getStatesByMode, which returns
     * states only for rollet.
     */
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return ControllersParametersHelper.getModeBits(controllerMode) == MODE_ROLLET;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
        return true;
    }

    /**
     * All four physical channels are flagged true. The virtual channel has no entry in the map.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> output = new HashMap<>();

        output.put(CH_NUMB_OUT1, true);
        output.put(CH_NUMB_OUT2, true);
        output.put(CH_NUMB_IN1, true);
        output.put(CH_NUMB_IN2, true);


        return output;
    }

    /**
     * This controller has no channel groups, so the group check never reports a change and channel
     * types are not derived from parameters.
     */
    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups)
    {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {
        //не нужно

    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * The model, UI, received and sending conversions below are all identity mappings. Each
     * returns a new map holding the same entries, so the caller can modify the result without
     * touching the argument.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
                                                                               Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode,
                                                                             Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode,
                                                                     Map<Integer, Integer> channelsValues)
    {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode,
                                                                   Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode,
                                                                         Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode,
                                                                 Map<Integer, Integer> channelsValues)
    {
        return new HashMap<>(channelsValues);
    }

    /**
     * A channel has a single command only in usual mode; other modes return an empty key.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode != MODE_USUAL) {
            return "";
        }

        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    /**
     * Input channels cannot be commanded, so they get an empty key. An output gets the one command
     * that flips its current value: 0 gives OutOn, and any other value, including a negative one,
     * gives OutOff.
     */
    private String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel)
    {
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            return "";
        }

        // текущее значение "выкл" ---> единственная команда "вкл", и наоборот
        if (ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
            return ChannelCommandType.OutOn.toString();
        }

        return ChannelCommandType.OutOff.toString();
    }

    /**
     * The mode is read from configuration parameter 0 in params, not from a mode argument, so
     * without that parameter no tags are produced. Tags are then collected per mode from the new
     * channel values.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);
        if (modeParam == null) {
            return new ArrayList<>();
        }

        byte mode = ControllersParametersHelper.getModeBits(modeParam.getValue());

        switch (mode) {
            case MODE_USUAL:
                return getSpeechTagsForNewChannelsValuesUsual(channelsValues, params);
            case MODE_ROLLET:
                return getSpeechTagsForNewChannelsValuesRollet(channelsValues, params);
        }

        return new ArrayList<>();
    }

    /**
     * Walks the new values in map order and, for each physical channel, picks the OFF tag
     * parameter for 0 and the ON tag parameter otherwise. For example, {OUT1:1, IN2:0} looks up
     * OUT1 ON and IN2 OFF. A tag is added only when that parameter exists in the list.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesUsual(LinkedHashMap<Integer, Integer> channelsValues,
                                                                     Collection<ControllersParameter> controllerParamsList)
    {
        ArrayList<String> outVal = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet())
        {
            int number = channelNumber;
            // Channel numbers outside the four physical ones keep this value, which matches none
            // of the tag constants declared here.
            int paramNumber = Integer.MIN_VALUE;

            if (number == CH_NUMB_OUT1) {
                paramNumber = channelsValues.get(number) == 0 ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
            }
            else if (number == CH_NUMB_OUT2) {
                paramNumber = channelsValues.get(number) == 0 ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
            }
            else if (number == CH_NUMB_IN1) {
                paramNumber = channelsValues.get(number) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            }
            else if (number == CH_NUMB_IN2) {
                paramNumber = channelsValues.get(number) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParamsList);
            if (param != null) {
                outVal.add(param.getTitle());
            }
        }

        return outVal;
    }

    /**
     * In rollet mode an output contributes a tag only when it is switched on: OUT1 = 1 gives the
     * open-rollet tag and OUT2 = 1 the close-rollet tag. An output at 0 or any other value adds
     * nothing. Inputs use their ON/OFF pairs as in usual mode; for example, {OUT1:1, OUT2:0}
     * yields only the open tag.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRollet(LinkedHashMap<Integer, Integer> channelsValues,
                                                                      Collection<ControllersParameter> controllerParamsList)
    {
        ArrayList<String> outVal = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet())
        {
            int number = channelNumber;
            int paramNumber = Integer.MIN_VALUE;

            if ((number == CH_NUMB_OUT1) && (channelsValues.get(number) == 1)) {
                paramNumber = PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET;
            }
            else if ((number == CH_NUMB_OUT2) && (channelsValues.get(number) == 1)) {
                paramNumber = PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET;
            }
            else if (number == CH_NUMB_IN1) {
                paramNumber = channelsValues.get(number) == 0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            }
            else if (number == CH_NUMB_IN2) {
                paramNumber = channelsValues.get(number) == 0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParamsList);
            if (param != null) {
                outVal.add(param.getTitle());
            }
        }

        return outVal;
    }


    /**
     * Channel names are not derived from parameters, so nothing changes and false is returned.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels,
                                               Map<Integer, Integer> paramsValues)
    {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }

    /**
     * Parameter masks are not used by this controller. The mask conversions, titles and command
     * lists below return empty strings, empty sets, false or the Integer.MIN_VALUE sentinel.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        return false;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        return "";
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
     * Public entry that turns the mode integer into its mode byte before calling the private
     * overload. The statistics methods already hold a byte and call the private overload directly.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        return getCommandKeyByChannelValue(ControllersParametersHelper.getModeByte(controllerMode),
                                           channelNumber,
                                           channelValue,
                                           channels);
    }

    /**
     * Reverse of the command-to-value mappings, for one channel. Inputs map 0 to InInactive and
     * positive values to InActive. Outputs depend on the mode. Negative input values, negative
     * rollet output values, unknown modes and unknown channels all return an empty key.
     */
    private String getCommandKeyByChannelValue(byte controllerMode, int channelNumber, int contanelValue, Collection<Channel> channelsList)
    {

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (isInChannel(channelNumber))
        {
            if (contanelValue == 0) {
                return ChannelCommandType.InInactive.toString();
            }
            else if (contanelValue > 0){
                return ChannelCommandType.InActive.toString();
            }
        }
        else if (isOutChannel(channelNumber))
        {
            // In usual mode an output that is not in the list is reported as OutOff. Otherwise a 0
            // reports OutStop for an impulse channel and OutOff for any other, and every non-zero
            // value, including negative, reports OutOn.
            if (mode == MODE_USUAL) {
                Channel channel = ChannelsHelper.getChannelByNumb(channelsList, channelNumber);
                if (channel == null) {
                    return ChannelCommandType.OutOff.toString();
                }

                if (contanelValue == 0) {
                    return channel.getIsImpulse() ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();
                }
                else {
                    return ChannelCommandType.OutOn.toString();
                }
            }
            else if (mode == MODE_ROLLET) {

                // In rollet mode a positive OUT1 maps to OutOpen and a positive OUT2 to OutClose.
                // A zero maps each output to the other one's command: OUT1 at 0 gives OutClose and
                // OUT2 at 0 gives OutOpen.
                if (contanelValue == 0) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutClose.toString();
                    }
                    else if (channelNumber == CH_NUMB_OUT2) {
                        return ChannelCommandType.OutOpen.toString();
                    }
                }
                else if (contanelValue > 0) {
                    if (channelNumber == CH_NUMB_OUT1) {
                        return ChannelCommandType.OutOpen.toString();
                    }
                    else if (channelNumber == CH_NUMB_OUT2) {
                        return ChannelCommandType.OutClose.toString();
                    }
                }
            }
        }


        return "";
    }



    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerTypeCode, int channelNumber) {
        return false;
    }

    /**
     * For a rollet command, names the output whose value identifies it: OutOpen gives channel 0
     * (OUT1) and OutClose channel 1 (OUT2). Everything else, including OutStop, returns -1. Used
     * with getChannelValueWithSignificantValueByControllerMode, which gives that channel's value.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_ROLLET)
        {
            if (commandKey.equals(ChannelCommandType.OutOpen.toString()))
            {
                return CH_NUMB_OUT1;
            }
            else if (commandKey.equals(ChannelCommandType.OutClose.toString()))
            {
                return CH_NUMB_OUT2;
            }
        }

        return (byte)-1;
    }


    /**
     * Both rollet drive commands are identified by their output being 1; for example, OutClose
     * pairs with channel 1 above to mean OUT2 = 1. Other keys and modes return the
     * Integer.MIN_VALUE sentinel.
     */
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_ROLLET)
        {
            if (commandKey.equals(ChannelCommandType.OutOpen.toString()))
            {
                return 1;
            }
            else if (commandKey.equals(ChannelCommandType.OutClose.toString()))
            {
                return 1;
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Only inputs are range-checked, and they reject negative values. Outputs and any other
     * channel accept every integer.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        boolean out = true;

        switch (channelNumber)
        {
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
                if (channelValue < 0) {
                    out = false;
                }
                break;
        }

        return out;

    }


    /**
     * In usual mode every channel counts as two-valued. In rollet mode only the inputs do, because
     * the outputs together form the three-state drive. Unknown modes return false.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_USUAL:
                return true;

            case MODE_ROLLET:
                return isInChannel(channelNumber) ;


        }

        return false;
    }


    /**
     * No output works as an independent impulse channel here, so the set is always empty.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
                                                                          Collection<Channel> channels,
                                                                          Collection<ControllersParameter> params,
                                                                          Controller controller)
    {
        return new LinkedHashSet<>();
    }

    /**
     * Independent trigger outputs exist only in usual mode; in rollet mode the outputs are set as
     * a pair, so none is independent.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode,
                                                                          Collection<Channel> channels,
                                                                          Controller controller)
    {

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_USUAL) {
            return getIdsOfIndependenceOutTriggerChannels_Usual(channels, controller);
        }

        return new LinkedHashSet<>();
    }

    /**
     * Builds a universal key for each output channel found in the list and skips inputs and the
     * virtual channel. The LinkedHashSet keeps the list order and drops repeated keys.
     */
    private LinkedHashSet<String> getIdsOfIndependenceOutTriggerChannels_Usual(Collection<Channel> channelsList,
                                                                                Controller controller)
    {
        LinkedHashSet<String> outVal = new LinkedHashSet<>();

        for (Channel channel : channelsList)
        {
            if (!isOutChannel(channel.getNumber()))
            {
                continue;
            }

            outVal.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }


        return outVal;
    }

    /**
     * Reported true for every mode byte.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    /**
     * Channel values are never summed: this returns the Integer.MIN_VALUE sentinel, and
     * needSumChannelValue below returns false.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber)
    {
        return false;
    }

//--------------------------------

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                int firmwareVersion,
                                                                                Collection<ControllersParameter> params)
    {

        // Only the mode parameter is recorded in statistics, whatever the mode, firmware version
        // or parameter list.
        LinkedHashSet<Integer> outVal = new LinkedHashSet<>();

        outVal.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return outVal;
    }

    /**
     * Same single mode parameter as the mode-aware variant above, independent of the firmware
     * version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> outVal = new ArrayList<>();

        outVal.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return outVal;
    }

    /**
     * All four physical channels are recorded, outputs first; the virtual channel is not. The
     * mode-aware variant below returns the same list.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> outVal = new ArrayList<>();

        outVal.add(CH_NUMB_OUT1);
        outVal.add(CH_NUMB_OUT2);

        outVal.add(CH_NUMB_IN1);
        outVal.add(CH_NUMB_IN2);

        return outVal;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                  int firmwareVersion,
                                                                                  Collection<ControllersParameter> params)
    {

        LinkedHashSet<Integer> outVal = new LinkedHashSet<>();

        outVal.add(CH_NUMB_OUT1);
        outVal.add(CH_NUMB_OUT2);

        outVal.add(CH_NUMB_IN1);
        outVal.add(CH_NUMB_IN2);

        return outVal;
    }

    /**
     * Usual mode produces one row per output channel. Any other mode produces a single
     * controller-state row, titled by the rollet state for rollet mode and empty for unknown
     * modes.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                          byte controllerMode,
                                                                                          Collection<Channel> channels,
                                                                                          Map<Integer, Integer> channelsValues,
                                                                                          Controller controller,
                                                                                          Map<String, Set<ChannelCommand_v2>> commands)
    {

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_USUAL)
        {

            return getChannelsCommandsForStatistics_OutChannels_Usual(controllerKey,
                                                                        controllerMode,
                                                                        channels,
                                                                        channelsValues,
                                                                        controller,
                                                                        commands);
        }

        // состояние приводов движения ---> состояние режима (открыть, закрыть, стоп)
        String title = (mode == MODE_ROLLET) ? getStateTitleByChannelsValues_Rollet(channelsValues) : "";

        ArrayList<StatisticsEntityDataUi> outVal = new ArrayList<>();

        // The row label comes from the app's string resources, and the channel number is
        // ChannelsHelper.CHANNEL_NUMBER_UNDEFINED because the row describes the whole controller,
        // not one channel.
        String eventName = AppCore.getContext().getString(R.string.statistics_controller_state_label);

        outVal.add(new StatisticsEntityDataUi(eventName, title, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));


        return outVal;
    }

    /**
     * Produces one row per output value that has both a value and a matching channel in the list.
     * Keys that are null, inputs, null values and channels not in the list are skipped. The title
     * is the command alias found for the channel's universal key, followed by countdown time text
     * when the value encodes a timer.
     */
    private ArrayList<StatisticsEntityDataUi> getChannelsCommandsForStatistics_OutChannels_Usual(String controllerId,
                                                                                                   byte controllerMode,
                                                                                                   Collection<Channel> channelsList,
                                                                                                   Map<Integer, Integer> channelsValues,
                                                                                                   Controller controller,
                                                                                                   Map<String, Set<ChannelCommand_v2>> commandsSetByKeys)
    {

        ArrayList<StatisticsEntityDataUi> outVal = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet())
        {
            if (channelNumber == null) {
                continue;
            }
            if (isInChannel(channelNumber)) {
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channelsList, channelNumber);
            if (channel == null) {
                continue;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, controllerMode);


            String title = "";
            int channelModelValue;

            String commandKey;


            // A countdown-timer value still means the output is on, so the command is looked up
            // with value 1. The remaining time, converted for display, is kept to be appended in
            // parentheses.
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue))
            {
                channelModelValue = 1;
                String timeStr = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);

                title += " (" + timeStr + ")";
            }
            else {
                channelModelValue = channelValue;
            }

            // Called with the full mode byte; the private overload extracts the mode bits itself,
            // so this path still reaches the usual-mode branch.
            commandKey = getCommandKeyByChannelValue(controllerMode, channelNumber, channelModelValue, channelsList);

            // Commands are stored per channel key, which is built with the controller mode. A
            // channel with no command set, or with no command of the decoded type, falls back to
            // an empty alias.
            Set<ChannelCommand_v2> commandsSet = commandsSetByKeys.get(channelKey);

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsSet, commandKey);

            // The alias is placed in front of any timer text, so a timer entry reads as the alias
            // followed by " (time)". Without an alias only the timer text in parentheses remains.
            title = (command == null ? "" : command.getAlias()).concat(title);

            String eventName = channel.getName();

            outVal.add(new StatisticsEntityDataUi(eventName, title, "", channelNumber));

        }

        return outVal;
    }

    /**
     * Decodes the rollet state from the two output values: both 0 is Waiting, OUT1 positive with
     * OUT2 at 0 is Opening, OUT1 at 0 with OUT2 positive is Closing. If either value is missing,
     * both are positive, or a negative value appears, there is no title. For example, {OUT1:0,
     * OUT2:1} gives the Closing title.
     */
    private String getStateTitleByChannelsValues_Rollet(Map<Integer, Integer> channelsValues)
    {
        Integer value1 = channelsValues.get(CH_NUMB_OUT1);
        Integer value2 = channelsValues.get(CH_NUMB_OUT2);

        if ((value1 == null) || (value2 == null)) {
            return "";
        }

        String stateKey;

        if ((value1 == 0) && (value2 == 0)) {
            stateKey = ControllerState.Waiting.getKey();
        }
        else if ((value1 > 0) && (value2 == 0)) {
            stateKey = ControllerState.Opening.getKey();
        }
        else if ((value1 == 0) && (value2 > 0)) {
            stateKey = ControllerState.Closing.getKey();
        }
        else {
            stateKey = "";
        }


        // The empty key from unmatched patterns ends in an empty title whenever getTypeByKey finds
        // no state for it.
        ControllerState state = ControllerState.getTypeByKey(stateKey);

        return state != null ? state.getTitle() : "";
    }

    /**
     * Input counterpart of the output statistics: one row per input value whose channel is in the
     * list, titled with the command alias that the value decodes to. Outputs are skipped in every
     * mode, since outputs are reported by the output variant.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                       byte mode,
                                                                                       Collection<Channel> channels,
                                                                                       SparseIntArray channelsValues,
                                                                                       Controller controller,
                                                                                       Map<String, Set<ChannelCommand_v2>> commands)
    {

        ArrayList<StatisticsEntityDataUi> outVal = new ArrayList<>();

        // SparseIntArray is walked by index; keyAt gives the channel number and get returns its
        // primitive value, so there are no null entries to skip.
        for (int i = 0; i < channelsValues.size(); i++)
        {
            int channelNumber = channelsValues.keyAt(i);

            if (isOutChannel(channelNumber)) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) {
                continue;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            // For an input the decoded key is InActive for positive values and InInactive for 0. A
            // negative value decodes to an empty key, which leaves the title empty.
            String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);

            Set<ChannelCommand_v2> commandsSet = commands.get(channelKey);

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsSet, commandKey);

            String title = (command == null ? "" : command.getAlias());

            String eventName = channel.getName();

            outVal.add(new StatisticsEntityDataUi(eventName, title, "", channelNumber));

        }

        return outVal;
    }

    /**
     * Outputs are the channels whose values are shown with a daily average; inputs and the virtual
     * channel are not.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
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
     * No energy monitors are attached, and neither channels nor the real-time clock have help
     * info, so these return empty results.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber,
                                         Collection<Channel> channels,
                                         Collection<ControllersParameter> params)
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }

    /**
     * Statistics values need no conversion for this controller; the same object is returned, or
     * null for null input.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {

        if (data == null) return null;

        return data;

    }

    /**
     * No channel is a sensor, so every channel number gets the same fixed byte.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        //не нужно
        return (byte)0x80;
    }

    /**
     * The virtual channel number 4 is the complex virtual channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * String values are not checked; the numeric overload above does the range check after
     * conversion.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        //есть отдельная функция проверки для числового значения
    	return true;
    }

    /**
     * Every channel is converted as a discrete channel, so the mode and channel number do not
     * affect the result.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }


    @Override
    public String convertChannelValueFromModelToUi(int controllerMode,
                                                   int channelNumber,
                                                   int channelValue)
    {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode,
                                              int paramNumber,
                                              String paramValue)
    {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode,
                                                 int paramNumber,
                                                 int paramValue)
    {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }


    /**
     * Empty because channel types here are fixed and not derived from their group.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfTheGroup, int channelNumber, boolean isImpulse)
    {

    }

    /**
     * A virtual channel is always independent, and in usual mode every channel is. In rollet or
     * any other mode only the inputs are, since the outputs are driven as a pair.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        if (isVirtualChannel(channelNumber)) {
            return true;
        }

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_USUAL) {
            return true;
        }

        return isInChannel(channelNumber);
    }

    /**
     * Returns the parameter numbered PARAM_NUMB_DISPLAY_MODE from the given list, or whatever the
     * lookup yields when it is absent.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DISPLAY_MODE, params);
    }

    /**
     * This controller has no ports; the PortHelper built in the constructor receives this empty
     * list.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    /**
     * Returns the single PortHelper built in the constructor, not a new one per call.
     */
    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

}
