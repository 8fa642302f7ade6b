/*
 * Describes a two-output, two-input roller-shutter controller to the rest of the app through one
 * shared instance. Command keys and controller states are turned into values for output channels 0
 * and 1, and channel values are read back into command keys, states, statistics rows and speech
 * tags. The two input channels get their linked mode, used flag and visibility from controller
 * parameters found by number. The port, statistic and rollet helpers are built once when the
 * instance is first requested and live as long as it does. Many overrides return empty sets, empty
 * strings, fixed flags or Integer.MIN_VALUE, because this controller type has no parameter
 * commands, masks, ports or energy monitors.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RolletTwoInHelper extends ControllerHelperBase {

    private final String TAG = "1m_" + "cRolletTwoInHelper";
    /**
     * Prefix for log lines written by this helper, as in the fallback branch of getCommandTitles.
     */
    private static final String TAG_LOG = "cRolletTwoInHelper ";

    /**
     * Values of the PARAM_NUMB_IN_LINK parameter, which also serve as the selectable modes of the
     * input channels. 0 means the two inputs act independently and 1 means they are linked.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0;
    private static final byte MODE_CH_IN_LINKED = 1;

    private static RolletTwoInHelper instance;
    /**
     * Lazily creates the single instance. Because the method is synchronized on the class, threads
     * calling it at the same moment still get one shared object, and with it one set of port,
     * statistic and rollet helpers.
     */
    public static synchronized RolletTwoInHelper getInstance() {
        if (instance == null) {
            instance = new RolletTwoInHelper();
        }
        return instance;
    }

    /**
     * The only controller mode. getModes returns it, and getCommandsKeysOfControllerByModeKey uses
     * it in place of any key it is given.
     */
    public static final int MODE_ROLLET = 0;

    /**
     * Output channels drive the motor. getChannelsValuesOfController sets OUT1 to 1 to open and
     * OUT2 to 1 to close. Channels 2 and 3 are the inputs.
     */
    public static final int CH_NUMB_OUT1 = 0;
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_IN1 = 2;
    public static final int CH_NUMB_IN2 = 3;

    //### Params names with number = 0
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    public static final int PARAM_NUMB_OUT_DELAY_ON = 1;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 2;
    public static final int PARAM_NUMB_IN_LINK = 3;       //связка каналов In1 и In2 1-связаны, 0-не связаны
    public static final int PARAM_NUMB_IN_SETTINGS = 4;   //Настройка входов In1 и In2: бит 0 в байте канала – флаг неиспользования канала
    /**
     * Each input channel has its own byte in PARAM_NUMB_IN_SETTINGS, and bit 0 of that byte is a
     * "not used" flag. A bit value of 0 therefore means the channel is used and 1 means it is not.
     */
    private static final int BIT_POSITION_IN_BYTE_IN_CHANNEL_USED = 0;
    private static final int BIT_VALUE_USED_TRUE = 0;
    private static final int BIT_VALUE_USED_FALSE = 1;
    public static final int PARAM_NUMB_IN1_VISIBILITY = -3;   //видимость канала IN1 (для пользователя)
    public static final int PARAM_NUMB_IN2_VISIBILITY = -4;   //видимость канала IN2 (для пользователя)
    /**
     * Parameter numbers below zero are looked up with getParamByNumber in the same way as device
     * parameters: visibility flags, the display mode, input names and speech tags.
     */
    public static final int PARAM_NUMB_DISPLAY_MODE = -5;
    /**
     * getSpeechTagsForNewChannelsValuesRollet reads these parameters and returns each one's title
     * as the phrase to speak.
     */
    public static final int PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET = -106;
    public static final int PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET = -105;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN1_NAME = -1;
    public static final int PARAM_NUMB_IN2_NAME = -2;

    //### Статистика
    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * Built once in the private constructor and returned by the getters without being rebuilt.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;
    private RolletHelper mRolletHelper;
    /**
     * Number of the virtual control channel for complex commands, returned by
     * getNumberOfComplexVirtualChannel. It is one past the last real channel, 3.
     */
    public final static int CH_NUMB_VIRTUAL = 4; // виртуальный контрол канал комплексной команды

    /**
     * Private so that the only way to get an object is through getInstance.
     */
    private RolletTwoInHelper(){
        super();

        // getPorts() returns a new empty list, so the port helper starts with no ports. The
        // remaining arguments are passed as they are.
        mPortHelper = new PortHelper(
                getPorts(),
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                0,
                0,
                0,
                0
        );

        // The statistics data of this controller comes from parameter number 5.
        mStatisticHelper = new StatisticHelper(
                PARAM_NUMB_STATISTICS);

        // RolletHelper is given the open and close output channels, and
        // getCommandKeyOfControllerByChannelsValues relies on it to decode their values.
        mRolletHelper =
                new RolletHelper(
                        CH_NUMB_OUT1,
                        CH_NUMB_OUT2
                );
    }

    /**
     * Checks the number only; any number other than 0 or 1 gives false.
     */
    public static boolean isOutChannel(int channelNumb){
        return channelNumb == CH_NUMB_OUT1 || channelNumb == CH_NUMB_OUT2;
    }

    /**
     * Checks the number only; true just for 2 and 3.
     */
    public static boolean isInChannel(int channelNumb){
        return channelNumb == CH_NUMB_IN1 || channelNumb == CH_NUMB_IN2;
    }

    /**
     * Gives the value to store in PARAM_NUMB_IN_LINK: true becomes 1 and false becomes 0. These
     * are the same values isInChannelsLinked and getModeOfInChannel compare against.
     */
    public static int getParamValueInChannelLinked(boolean isInChannelLinked)
    {
        return isInChannelLinked ? IN_LINKED : IN_UNLINKED;
    }

    private static final int IN_UNLINKED = 0;
    /**
     * Equal to MODE_CH_IN_LINKED, so a value written through getParamValueInChannelLinked(true) is
     * read back as linked.
     */
    private static final int IN_LINKED = MODE_CH_IN_LINKED;

    /**
     * IN1 uses byte 0 of the settings value. Every other number, including IN2 and the output
     * channels, falls through to byte 1.
     */
    private static int getByteNumberOfParamInSettingsByChannelNumber(int channelNumber){
        return channelNumber == CH_NUMB_IN1 ? 0 : 1;
    }

    /**
     * Changes the used flag of one input inside the combined settings value and leaves the other
     * input's byte as it was. The int is split into bytes, bit 0 of the chosen byte is set and the
     * bytes are joined again. For example, marking IN1 as not used sets bit 0 of byte 0 to 1.
     */
    public static int addFlagInChannelUsed(int paramInputSettingsValue, boolean isUsed, int channelNumber){

        byte[] paramInputSettingsBytes= Converter.intToByteArray_2(paramInputSettingsValue, true);

        int indexOfByteOfParamInSettings = getByteNumberOfParamInSettingsByChannelNumber(channelNumber);

        // The flag is inverted: used writes 0 and not used writes 1.
        int bitValue = isUsed ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE;
        paramInputSettingsBytes[indexOfByteOfParamInSettings] =
                (byte)HexHelper.setBitValue(
                        paramInputSettingsBytes[indexOfByteOfParamInSettings],
                        BIT_POSITION_IN_BYTE_IN_CHANNEL_USED,
                        bitValue);

        return Converter.byteArrayToInt(paramInputSettingsBytes, false);
    }

    /**
     * Output channels and unknown numbers always count as used. For an input, the answer comes
     * from bit 0 of its own byte in PARAM_NUMB_IN_SETTINGS.
     */
    public static boolean isInChannelUsed(Collection<ControllersParameter> parameters, int channelNumber)
    {
        boolean isInChannelUsed = true;

        if (isInChannel(channelNumber))
        {
            ControllersParameter paramSettings = ControllersParametersHelper.getParamByNumber(
                    PARAM_NUMB_IN_SETTINGS,
                    parameters);

            // When the settings parameter is absent, an input counts as not used, which is the
            // opposite of the default for non-input channels.
            if (paramSettings == null) return false;

            int paramSettingsValue = paramSettings.getValue();
            byte[] paramSettingsBytes = Converter.intToByteArray_2(paramSettingsValue, true);
            int indexOfByteOfParamInSettings = getByteNumberOfParamInSettingsByChannelNumber(channelNumber);
            byte byteOfChannelUsedFlag = paramSettingsBytes[indexOfByteOfParamInSettings];
            int bitValue = HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, byteOfChannelUsedFlag);

            // Any bit value other than 0 marks the channel as not used.
            if (bitValue != BIT_VALUE_USED_TRUE){
                isInChannelUsed = false;
            }
        }

        return isInChannelUsed;
    }

    /**
     * Only a value exactly equal to 1 counts as linked. A missing parameter, or a value such as 0
     * or 2, gives false.
     */
    public static boolean isInChannelsLinked(Collection<ControllersParameter> parameters)
    {
        boolean isLinked = false;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_IN_LINK,
                parameters);

        if (param != null)
        {
            int paramValue = param.getValue();
            isLinked = paramValue == MODE_CH_IN_LINKED;
        }

        return isLinked;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Only the two inputs have visibility parameters. Outputs and any other numbers are always
     * visible, and so is an input whose parameter is missing. Otherwise only a value of 1 makes a
     * channel visible, so 0 or 2 hides it.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber) {

        ControllersParameter paramVisible = null;

        if (channelNumber == CH_NUMB_IN1){
            paramVisible = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, parameters);
        } else if (channelNumber == CH_NUMB_IN2){
            paramVisible = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, parameters);
        }

        return paramVisible == null || paramVisible.getValue() == 1;
    }

    /**
     * Picks which entry of a two-item titles list belongs to a command. The second command of a
     * pair (InInactive or OutStop) gets index 1 and every other command gets index 0.
     */
    private int getCommandNumberInCommandsList(ChannelCommandType commandType){
        //0 - первая команда
        //1 - вторая команда
        return isSecondCommandInThePairOfCommands(commandType) ? 1 : 0;
    }

    /**
     * Builds a map from each command key of the channel, as held by ChannelCommandsManager, to a
     * display title. OutStop always takes its fixed enum name. Other commands take a title from
     * the list by position. For example, with titles [A, B], InActive gets A and InInactive gets
     * B, while a one-item list [A] gives A to every command.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerHardwareKey, String controllerChannelKey, ArrayList<String> titles, int ctrlMode) {

        ChannelCommandsManager mng = ChannelCommandsManager.getInstance();

        Set<ChannelCommand_v2> commands =
                mng.getCommandsOfChannel(controllerHardwareKey, controllerChannelKey);

        Map<String, String> commandTitles = new HashMap<>();

        for (ChannelCommand_v2 cmd: commands){

            if (cmd.getType() == ChannelCommandType.OutStop){

                String key = cmd.getKey();
                String title = ChannelCommandType.OutStop.getName();

                commandTitles.put(key, title);

            } else {

                int commandNumber;

                //если заголовок один, то в любом случае первый, иначе первый или второй
                if(titles.size() == 1){
                    commandNumber = 0;
                } else {
                    //титлы нужно транслировать по команде, а не просто положить по номеру
                    commandNumber = getCommandNumberInCommandsList(cmd.getType());
                }

                String key = cmd.getKey();

                String title;

                // A list too short for the index, such as an empty list asked for index 0, throws.
                // The failure is logged and the key is mapped to an empty title, so one bad entry
                // does not stop the others.
                try {
                    title = titles.get(commandNumber);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandTitles() ");
                    title="";
                }

                commandTitles.put(key, title);

            }//else
        }//for

        return commandTitles;
    }

    @NotNull
    public Set<String> getCommandsKeysOfParameters() {

        Set<String> keys = new HashSet<>();

        return keys;
    }

    @NotNull
    public LinkedHashSet<String> getCommandsKeysOfChannels(){

        LinkedHashSet<String> keys= new LinkedHashSet<>();

        keys.add(ChannelCommandType.InActive.toString());

        keys.add(ChannelCommandType.InInactive.toString());

        keys.add(ChannelCommandType.InOpen.toString());

        keys.add(ChannelCommandType.InClose.toString());

        return keys;
    }

    /**
     * channelMode and controllerMode do not change the result. An input-type channel gets the four
     * input command keys in a fixed order, other channels get none, and a null channel gives an
     * empty set.
     */
    @NotNull
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {

        LinkedHashSet<String> keys= new LinkedHashSet<>();

        if (selectedChannel == null)
            return keys;

        // Unlike isInChannel, this decides by the channel's type through ChannelsHelper, not by
        // its number.
        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType()))
        {
            keys.add(ChannelCommandType.InActive.toString());

            keys.add(ChannelCommandType.InInactive.toString());

            keys.add(ChannelCommandType.InOpen.toString());

            keys.add(ChannelCommandType.InClose.toString());
        }

        return keys;
    }

    @NotNull
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {

        LinkedHashSet<String> keys= new LinkedHashSet<>();

        if (channel == null)
            return keys;

        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            keys.add(ChannelCommandType.InActive.toString());

            keys.add(ChannelCommandType.InInactive.toString());

            keys.add(ChannelCommandType.InOpen.toString());

            keys.add(ChannelCommandType.InClose.toString());
        }

        return keys;
    }

    @NotNull
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
    }

    @NotNull
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        return keys;
    }

    @NotNull
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @NotNull
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {

        LinkedHashSet<String> keys = new LinkedHashSet<String>();

        keys.add(ChannelCommandType.OutOpen.toString());
        keys.add(ChannelCommandType.OutClose.toString());
        keys.add(ChannelCommandType.OutStop.toString());

        return keys;
    }

    /**
     * The channels argument is not read. The control channels are always the two outputs, in the
     * order OUT1 then OUT2.
     */
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels){

        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();

        controlChannelsNumbers.add(CH_NUMB_OUT1);
        controlChannelsNumbers.add(CH_NUMB_OUT2);

        return controlChannelsNumbers;
    }

    /**
     * No parameters or parameter masks are controlled by this type, so both methods return new
     * empty sets.
     */
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode){

        Set<Integer> controlParamsNumbers = new HashSet<>();

        return controlParamsNumbers;
    }

    public Set<Integer> getControlParametersNumbers(int controllerMode){

        Set<Integer> controlParamsNumbers = new HashSet<>();

        return controlParamsNumbers;
    }

    /**
     * In each on/off pair, InInactive and OutStop are the second member.
     * getCommandNumberInCommandsList turns this into title index 1.
     */
    private boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType){

        return commandType == (ChannelCommandType.InInactive) ||
                commandType == (ChannelCommandType.OutStop);
    }

    /**
     * controllerModeKey is ignored, because MODE_ROLLET is the only mode.
     */
    @NotNull
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey){
        return getCommandsKeysOfControllerByMode(MODE_ROLLET);
    }

    @NotNull
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode){

        LinkedHashSet<String> keys = new LinkedHashSet<String>();

        keys.add(ChannelCommandType.OutOpen.toString());
        keys.add(ChannelCommandType.OutClose.toString());
        keys.add(ChannelCommandType.OutStop.toString());

        return keys;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
            return ChannelCommandType.OutOpen.getName();
        }
        if (commandKey.equals(ChannelCommandType.OutClose.toString())){
            return ChannelCommandType.OutClose.getName();
        }
        if (commandKey.equals(ChannelCommandType.OutStop.toString())){
            return ChannelCommandType.OutStop.getName();
        }
        return "";
    }

    @NotNull
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params){
        LinkedHashSet<String> keys = new LinkedHashSet<String>();

        return keys;
    }

    @NotNull
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam){
        LinkedHashSet<String> keys= new LinkedHashSet<String>();

        return keys;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {

        return "";
    }

    @Override
    public byte getModeCode(int controllerMode) {

        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {

        return AppCore.getContext().getResources().getString(R.string.mode_rollet);
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {

        return AppCore.getContext().getResources().getString(R.string.mode_rollet);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_IN1);
        channelsNumbers.add(CH_NUMB_IN2);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {

        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        return paramsNumbers;
    }

    @NotNull
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue){

        Map<Integer, Integer> channelsNumbersWithValues =
                new HashMap<>();

        if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {

            channelsNumbersWithValues.put(CH_NUMB_OUT1, 1);
            channelsNumbersWithValues.put(CH_NUMB_OUT2, 0);

        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())){

            channelsNumbersWithValues.put(CH_NUMB_OUT1, 0);
            channelsNumbersWithValues.put(CH_NUMB_OUT2, 1);

        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())){

            channelsNumbersWithValues.put(CH_NUMB_OUT1, 0);
            channelsNumbersWithValues.put(CH_NUMB_OUT2, 0);

        }

        return channelsNumbersWithValues;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {

        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @NotNull
    public LinkedHashSet<String> getStatesOfAllModes(){

        LinkedHashSet<String> states = new LinkedHashSet<>(getStatesOfRolletMode());

        return states;
    }

    @NotNull
    public LinkedHashSet<String> getStatesByMode(int controllerMode){


        LinkedHashSet<String> states = getStatesOfRolletMode();

        return states;
    }

    @NotNull
    private LinkedHashSet<String> getStatesOfRolletMode(){

        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ControllerState.Waiting.getKey());

        states.add(ControllerState.Opening.getKey());

        states.add(ControllerState.Closing.getKey());

        return states;
    }

    @NotNull
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params){

        return getStatesKeysOfChannelByControllerMode(
                controllerMode,
                channelNumber,
                channels, params);
    }

    @NotNull
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params){

        return getStatesKeysOfChannelRolletMode(channelNumber);
    }

    @NotNull
    private LinkedHashSet<String> getStatesKeysOfChannelRolletMode(int channelNumber){

        LinkedHashSet<String> states = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2){

            states.add(ChannelState.InActive.getKey());

            states.add(ChannelState.InInactive.getKey());

            states.add(ChannelState.InOpened.getKey());

            states.add(ChannelState.InClosed.getKey());

        }

        return states;
    }

    @Override
    public Set<Byte> getModes() {

        Set<Byte> types = new HashSet<>();

        types.add((byte) MODE_ROLLET);

        return types;
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber){

        return isOutChannel(channelNumber);
    }

    public boolean isOutChannel(Collection<Channel> channels, int channelNumber){

        return isOutChannel(channelNumber);
    }

    public boolean isInChannel(Collection<Channel> channels, int channelNumber){

        return isInChannel(channelNumber);
    }

    /**
     * channelNumber is compared with channel numbers. 0 and 1 give no modes, 2 and 3 give unlinked
     * then linked, and anything else gives an empty set.
     */
    @NotNull
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        if (isOutChannel(channelNumber)) return getOutChannelsModes();
        if (isInChannel(channelNumber)) return getInChannelsModes();

        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes()
    {
        //У OUT каналов нет выбираемых режимов работы

        return new LinkedHashSet<>();
    }

    /**
     * Unlinked (0) then linked (1), the same values PARAM_NUMB_IN_LINK holds.
     */
    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        //У IN каналов два режима работы

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_IN_UNLINKED);

        modes.add(MODE_CH_IN_LINKED);

        return modes;
    }

    /**
     * Returned when a channel's mode cannot be determined: for outputs, and for inputs whose link
     * parameter is missing or holds an unknown value.
     */
    private static final byte MODE_CH_IN_FALSE = -1;

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {

        byte paramMode = MODE_CH_IN_FALSE;

        if (isInChannel(channel.getNumber()))
        {
            //Для рабочего режима роллет, существует два варианта работы входов
            //1. Исходный вариант:
            //Оба канала независимы, можно нажать и на первом входе и на втором, так как каждый из каналов независимый входной контроль
            //2. Связанный вариант:
            //Нажал на первый вход и на второй вход стал неактивным, так как сработала связка входов
            //Как только отпустил первый вход, работа второго канала вернулась в исходное положение

            paramMode = getModeOfInChannel(controller);
        }
        else
        {
            //Для выходных каналов режим не определен
            paramMode = getModeOfOutChannel();
        }

        return paramMode;
    }

    /**
     * Reads PARAM_NUMB_IN_LINK from the controller. 0 gives unlinked and 1 gives linked. A missing
     * parameter, or any other value such as 2, leaves -1. The same mode applies to both inputs.
     */
    private byte getModeOfInChannel(NetworkDevice controller) {

        byte paramMode = MODE_CH_IN_FALSE;

        ControllersParameter param =
                ControllersParametersHelper.getParamByNumber(
                        RolletTwoInHelper.PARAM_NUMB_IN_LINK,
                        controller.getParameters());

        if (param == null) return paramMode;

        switch (param.getValue())
        {
            case RolletTwoInHelper.MODE_CH_IN_LINKED:
                paramMode = RolletTwoInHelper.MODE_CH_IN_LINKED;
                break;

            case RolletTwoInHelper.MODE_CH_IN_UNLINKED:
                paramMode = RolletTwoInHelper.MODE_CH_IN_UNLINKED;
                break;
        }

        return paramMode;
    }

    @NotNull
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        return modes;
    }

    /**
     * -1, the same value as MODE_CH_IN_FALSE: output channels have no mode.
     */
    private byte getModeOfOutChannel(){
        return -1;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {

        return -1;
    }

    /**
     * The results match getChannelsValuesOfController when channelNumber is taken as the output
     * channel number (OUT1 = 0, OUT2 = 1). Example: OutOpen gives 1 for 0 and 0 for 1; OutClose
     * gives 0 for 0 and 1 for 1; OutStop and OutWait give 0 for both. OutSetValue passes
     * channelValue through unchanged. Any other key or channelNumber yields Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue){

        int result = Integer.MIN_VALUE;

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {

            result = channelValue;

        } else if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {

            // The literals 0 and 1 are the numbers of CH_NUMB_OUT1 and CH_NUMB_OUT2, so input
            // channels 2 and 3 fall through to Integer.MIN_VALUE.
            if (channelNumber == 0){
                result = 1;
            } else if (channelNumber == 1){
                result = 0;
            } else {
                //TODO: may be it must be 0 and 1 (all of two)
            }

        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())){

            if (channelNumber == 0){
                result = 0;
            } else if (channelNumber == 1){
                result = 1;
            } else {
                //TODO: may be it must be 0 and 1 (all of two)
            }

        } else if (commandKey.equals(ChannelCommandType.OutStop.toString()) || commandKey.equals(ChannelCommandType.OutWait.toString())){

            if (channelNumber == 0 || channelNumber == 1){
                result = 0;
            } else {
                //TODO: may be it must be 0 and 1 (all of two)
            }
        }

        return result;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        int result = Integer.MIN_VALUE;

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            result = channelValue;
        }

        return result;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {

        return Integer.MIN_VALUE;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {

        return Integer.MIN_VALUE;
    }

    //получение команды контроллера по набору значений его каналов
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues){

        // controllerMode is not read. The decoding of the output values is done by the
        // RolletHelper built with OUT1 and OUT2.
        return mRolletHelper.getCommandKeyOfControllerByChannelsValues(channelsValues);
    }

    /**
     * Public entry point; the mode and channels are not read.
     */
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels){

        return getCommandKeyByChannelValue(channelNumber, channelValue);
    }

    //получение команды канала контроллера по значению канала контроллера
    private String getCommandKeyByChannelValue(int channelNumber, int channelValue){

        String key = "";

        // 0 means inactive and any positive value means active. A negative value, or a channel
        // number outside 0 to 3, gives an empty key.
        if(channelValue == 0){//неактивно

            if(channelNumber == CH_NUMB_OUT1){

                // An inactive output maps to the opposite direction: OUT1 at 0 gives OutClose and
                // OUT2 at 0 gives OutOpen.
                key = ChannelCommandType.OutClose.toString();

            } else if (channelNumber == CH_NUMB_OUT2){

                key = ChannelCommandType.OutOpen.toString();

            } else if (channelNumber == CH_NUMB_IN1){

                // Both inputs map 0 to InInactive. InActive is never returned by this method.
                key = ChannelCommandType.InInactive.toString();

            } else if (channelNumber == CH_NUMB_IN2){

                key = ChannelCommandType.InInactive.toString();

            }

        } else if(channelValue > 0) {//активно

            if(channelNumber == CH_NUMB_OUT1){

                key = ChannelCommandType.OutOpen.toString();

            } else if (channelNumber == CH_NUMB_OUT2){

                key = ChannelCommandType.OutClose.toString();

            } else if (channelNumber == CH_NUMB_IN1){

                // Active inputs differ: IN1 gives InOpen and IN2 gives InClose. For example, IN2
                // with value 1 gives InClose.
                key = ChannelCommandType.InOpen.toString();

            } else if (channelNumber == CH_NUMB_IN2){

                key = ChannelCommandType.InClose.toString();

            }

        }

        return key;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {

        return "";
    }

    /**
     * Gives the output whose value alone shows the command: OutOpen gives 0 and OutClose gives 1.
     * Any other key, OutStop included, gives -1.
     */
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode){

        byte channelNumber = -1;

        if (commandKey.equals(ChannelCommandType.OutOpen.toString())){

            channelNumber = CH_NUMB_OUT1;

        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())){

            channelNumber = CH_NUMB_OUT2;
        }

        return channelNumber;

    }

    /**
     * Used with the method above. Both OutOpen and OutClose are shown by a value of 1 on their own
     * channel, and any other key gives Integer.MIN_VALUE.
     */
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode){

        int channelValue = Integer.MIN_VALUE;

        if (commandKey.equals(ChannelCommandType.OutOpen.toString())){

            channelValue = 1;

        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())){

            channelValue = 1;

        }

        return channelValue;

    }

    /**
     * Waiting maps to OutWait, not OutStop, and an unknown state gives an empty key.
     */
    public String getCommandKeyByControllerStateKey(String stateKey){

        String commandKey = "";

        if (stateKey.equals(ControllerState.Waiting.getKey())){

            commandKey = ChannelCommandType.OutWait.toString();

        } else if (stateKey.equals(ControllerState.Opening.getKey())){

            commandKey = ChannelCommandType.OutOpen.toString();

        } else if (stateKey.equals(ControllerState.Closing.getKey())){

            commandKey = ChannelCommandType.OutClose.toString();
        }

        return commandKey;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey){

        String controllerStateKey = "";

        if (controllerCommandKey.equals(ChannelCommandType.OutWait.toString())){

            controllerStateKey = ControllerState.Waiting.getKey();

        } else if (controllerCommandKey.equals(ChannelCommandType.OutOpen.toString())){

            controllerStateKey = ControllerState.Opening.getKey();

        } else if (controllerCommandKey.equals(ChannelCommandType.OutClose.toString())){

            controllerStateKey = ControllerState.Closing.getKey();
        }

        return controllerStateKey;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode){

        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();

        signedByChannelsNumbers.put(CH_NUMB_OUT1, true);
        signedByChannelsNumbers.put(CH_NUMB_OUT2, true);
        signedByChannelsNumbers.put(CH_NUMB_IN1, true);
        signedByChannelsNumbers.put(CH_NUMB_IN2, true);

        return signedByChannelsNumbers;
    }

    /**
     * Parameter masks and controller command values are not used by this type, so both return
     * Integer.MIN_VALUE.
     */
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue){

        return Integer.MIN_VALUE;
    }

    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues){

        return Integer.MIN_VALUE;
    }

    /**
     * The rollet mode has three states, so the answer is true for any mode.
     */
    public boolean isControllerModeWithSeveralStates(int controllerMode){

        return true;
    }

    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber){

        return false;
    }

    public boolean hasAllowableValuesOfChannels_Str(){

        return false;
    }

    /**
     * Only the inputs are limited to two values. Outputs are not reported as two-valued even
     * though they take 0 or 1.
     */
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber){

        return isInChannel(channelNumber);
    }

    @NotNull
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller){

        return new LinkedHashSet<>();
    }

    @NotNull
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller){

        return new LinkedHashSet<>();
    }

    /**
     * Every channel is treated as a discrete channel; mode and number are not read.
     */
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue){

        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue){

        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue){

        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue){

        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode)
    {
        return true;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {

        return CH_NUMB_VIRTUAL;
    }

    @Override
    public String getModeKey(int controllerMode) {

        return "rollet";
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT1);
        channelNumbers.add(CH_NUMB_OUT2);
        channelNumbers.add(CH_NUMB_IN1);
        channelNumbers.add(CH_NUMB_IN2);
        return channelNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> paramNumbers = new LinkedHashSet<Integer>();
        // 0 is the number of PARAM_NUMB_RELAY_MODE_TYPE, the only parameter in the statistics.
        paramNumbers.add(0);
        return paramNumbers;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> channelNumbers = new ArrayList<>();
        channelNumbers.add(CH_NUMB_OUT1);
        channelNumbers.add(CH_NUMB_OUT2);
        channelNumbers.add(CH_NUMB_IN1);
        channelNumbers.add(CH_NUMB_IN2);
        return channelNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> paramNumbers = new ArrayList<>();
        paramNumbers.add(0);
        return paramNumbers;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {

        return data;
    }

    @SuppressLint("NewApi")
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        // The variable holds the state's display title, not its key.
        String stateKey = getStateTitleByChannelsValues_Rollet(channelsValues);

        ArrayList<StatisticsEntityDataUi> items = new ArrayList<>();

        Context context = AppCore.getContext();

        String name = context.getString(R.string.statistics_controller_state_label);

        String rowId = "";

        String alias = stateKey;

        int channelNumber = ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;

        StatisticsEntityDataUi item = new StatisticsEntityDataUi(name, alias, rowId, channelNumber);

        items.add(item);

        return items;
    }

    /**
     * Both outputs must be present, or the result is empty. 0/0 gives Waiting, a positive OUT1
     * with OUT2 at 0 gives Opening, and OUT1 at 0 with a positive OUT2 gives Closing. For example,
     * {0:1, 1:0} gives the Opening title. Other combinations, such as both positive, match no
     * state.
     */
    private String getStateTitleByChannelsValues_Rollet(Map<Integer, Integer> channelsNumbersWithValues)
    {
        String stateKey = "";

        Integer channel0Value = channelsNumbersWithValues.get(CH_NUMB_OUT1);
        Integer channel1Value = channelsNumbersWithValues.get(CH_NUMB_OUT2);

        if (channel0Value == null || channel1Value == null) return stateKey;

        if (channel0Value == 0 && channel1Value == 0){

            stateKey = ControllerState.Waiting.getKey();

        } else if (channel0Value > 0 && channel1Value == 0){

            stateKey = ControllerState.Opening.getKey();

        } else if (channel0Value == 0 && channel1Value > 0){

            stateKey = ControllerState.Closing.getKey();
        }

        ControllerState controllerState = ControllerState.getTypeByKey(stateKey);

        String stateTitle = "";

        // Only a state found by its key supplies a title; otherwise the title stays empty.
        if (controllerState != null){

            stateTitle = controllerState.getTitle();
        }

        return stateTitle;
    }

    /**
     * Adds one row per input channel found in the values. Output channels, and numbers with no
     * matching channel in channels, are skipped. The alias is the alias of the group
     * command matching the input's value, or empty when no such command is found.
     */
    @SuppressLint("NewApi")
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> items = new ArrayList<>();

        // SparseIntArray is walked by index, and keyAt turns each index into a channel number.
        for (int index=0; index<channelsValues.size(); index++){

            int channelNumber = channelsValues.keyAt(index);

            if (isOutChannel(channelNumber)) continue;

            int channelValue = channelsValues.get(channelNumber);

            Channel channelOfController = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if (channelOfController == null) continue;

            //Проверяем команды группы
            String groupKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOfController, mode);
            Set<ChannelCommand_v2> commandsOfGroup = commands.get(groupKey);

            // Turns the value into the key of a matching command. For example, IN1 at 1 gives
            // InOpen and IN1 at 0 gives InInactive, so the row shows that command's alias.
            String commandKey = getCommandKeyByChannelValue(channelNumber, channelValue);
            ChannelCommand_v2 commandOfChannel =
                    ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfGroup, commandKey);

            String alias = commandOfChannel == null ? "" : commandOfChannel.getAlias();

            String nameOfChannel = channelOfController.getName();

            String rowId = "";

            StatisticsEntityDataUi item = new StatisticsEntityDataUi(nameOfChannel, alias, rowId, channelNumber);

            items.add(item);
        }

        return items;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {

        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {

        return false;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers(){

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

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        boolean isChannelIndependent = false;

        if (isInChannel(channelNumber))
        {
            isChannelIndependent = true;
        }

        return isChannelIndependent;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey){

        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey){

        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey){

        return false;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString){

        return true;
    }

    /**
     * Negative values are rejected for the four known channels. Any value is accepted for other
     * numbers. For example, channel 2 with -1 gives false, while channel 7 with -1 gives true.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue){

        boolean isCorrectValue = true;

        if (channelNumber == CH_NUMB_OUT1 || channelNumber == CH_NUMB_OUT2 || channelNumber == CH_NUMB_IN1 || channelNumber == CH_NUMB_IN2){

            if (channelValue < 0) {

                isCorrectValue = false;
            }
        }

        return isCorrectValue;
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
    public String getParamMea(byte controllerType, int paramNumber){

        return "";
    }

    @NotNull
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {

        return new LinkedHashMap<>(channelsValues);
    }

    @NotNull
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {

        return new LinkedHashMap<>(paramsValues);
    }

    @NotNull
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {

        return new HashMap<>(channelsValues);
    }

    @NotNull
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {

        return new HashMap<>(paramsValues);
    }

    @NotNull
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {

        return new LinkedHashMap<>(channelsValues);
    }

    @NotNull
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues){

        return new HashMap<>(channelsValues);
    }

    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params){

        return getSpeechTagsForNewChannelsValuesRollet(channelsValues, params);
    }

    /**
     * Walks the channels in the map's order, and each channel adds at most one phrase. For
     * example, {0:1, 2:0} gives the titles of parameters -105 and -102, where present. A value
     * must not be null, because it is unboxed for the comparison.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRollet(LinkedHashMap<Integer, Integer> ctrlChannelsNumbersWithValues, Collection<ControllersParameter> params){

        ArrayList<String> tags = new ArrayList<>();

        for(int channelNumber: ctrlChannelsNumbersWithValues.keySet()){

            int tagNumber;

            // Only a value of exactly 1 on an output picks the open or close tag. An output at 0,
            // or any other value, falls through to Integer.MIN_VALUE.
            if (channelNumber == CH_NUMB_OUT1 && ctrlChannelsNumbersWithValues.get(channelNumber) == 1){

                tagNumber = PARAM_NUMB_SPEECH_TAG_OPEN_ROLLET;

            } else if (channelNumber == CH_NUMB_OUT2 && ctrlChannelsNumbersWithValues.get(channelNumber) == 1){

                tagNumber = PARAM_NUMB_SPEECH_TAG_CLOSE_ROLLET;

            } else if (channelNumber == CH_NUMB_IN1){

                // An input at 0 picks the OFF tag, and any other value, negatives included, picks
                // the ON tag.
                if (ctrlChannelsNumbersWithValues.get(channelNumber) == 0){

                    tagNumber = PARAM_NUMB_IN1_SPEECH_TAG_OFF;

                } else {

                    tagNumber = PARAM_NUMB_IN1_SPEECH_TAG_ON;
                }

            } else if (channelNumber == CH_NUMB_IN2){

                if (ctrlChannelsNumbersWithValues.get(channelNumber) == 0){

                    tagNumber = PARAM_NUMB_IN2_SPEECH_TAG_OFF;

                } else {

                    tagNumber = PARAM_NUMB_IN2_SPEECH_TAG_ON;
                }

            } else {

                // Integer.MIN_VALUE is a number that none of the speech tag constants uses.
                tagNumber = Integer.MIN_VALUE;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(tagNumber, params);

            // A tag parameter the controller does not have adds nothing to the list.
            if (param != null){

                String speechTag = param.getTitle();

                tags.add(speechTag);
            }
        }

        return tags;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {

        return false;
    }

    /**
     * Only the outputs have a daily average.
     */
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber){

        return isOutChannel(channelNumber);
    }

    /**
     * Channel types are fixed for this controller, so these two updates do nothing.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller){}

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> controllerChannels, int channelNumber, boolean isSingle){}

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups){

        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {

        return true;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber){

        return false;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String paramValue)
    {
        return "";
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params){

        return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DISPLAY_MODE,
                params);
    }

    @Override
    public ArrayList<ControllerPort> getPorts(){

        ArrayList<ControllerPort> ports = new ArrayList<>();

        return ports;
    }

    @NotNull
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {

        return -128;
    }

    @Override
    public boolean isChannelsGroupsData() {

        return false;
    }
}
