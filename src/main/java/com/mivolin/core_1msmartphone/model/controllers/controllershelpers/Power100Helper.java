/*
 * Describes one controller model to the rest of the app as a singleton that maps fixed channel
 * numbers (an output, a button, power, voltage, current, a daily energy total split over two
 * words, temperature and a virtual channel) to channel modes, state keys, command keys, value
 * formats and statistics rows. Values coming from the device or the database pass through
 * convertReceivedChannelsValues or convertChannelsValuesFromModelForUi, which merge the two energy
 * words into one number under the low-word key. Values going back pass through
 * convertChannelsValuesFromUiForModel or convertChannelsValuesForSending, which split that number
 * again. Whether the output is static or impulse comes from parameter 1 and the channel's own type
 * or flag, and it decides whether OutOff or OutStop is offered and produced. Many hooks return
 * fixed empty or neutral values, so controller-level modes, states and parameter masks play no
 * part for this model.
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
 * Extends ControllerHelperBase and answers each hook with rules fixed by channel number; most
 * hooks ignore their controllerMode argument because the channel layout never changes with mode.
 */
public class Power100Helper extends ControllerHelperBase {

    /**
     * Prefix for messages sent to MivoLinLogWriter by the catch blocks of the value-conversion
     * methods, so each log line names this helper and the method that failed.
     */
    private static final String TAG_LOG = "cPower100Helper ";

    private static final String TAG = "1m_cPower100Helper";


    /**
     * getModeOfOutChannel returns this value when the channel's getIsImpulse() is false and
     * MODE_CH_OUT_IMPULSE when it is true; getCommandsKeysOfChannelByChannelMode compares against
     * the impulse value to offer OutStop instead of OutOff.
     */
    public static final byte MODE_CH_OUT_STATIC = (byte)0b0000_0000;

    public static final byte MODE_CH_OUT_IMPULSE = (byte)0b0000_0001;

    /**
     * The input modes reuse byte values 0 and 1 of the output modes, so a mode byte only has a
     * meaning together with the channel number it belongs to.
     */
    public static final byte MODE_CH_IN_UNLINKED = (byte)0b0000_0000;

    public static final byte MODE_CH_IN_LINKED_TO_OUT = (byte)0b0000_0001;


    /**
     * Channel numbers as the device reports them; isOutChannel treats only 0 as an output, and
     * isInChannel decides which of the others count as inputs.
     */
    public static final int CH_NUMB_OUT = 0;

    /**
     * Temperature is the only channel marked signed in getSignedByChannelsNumbers and the only one
     * parsed from UI text by ModeSensorHelper instead of a fixed scale factor.
     */
    public static final int CH_NUMB_TEMP = 7;

    /**
     * Returned by getNumberOfComplexVirtualChannel; it is neither an output nor an input to
     * isOutChannel and isInChannel, so getAllChannelModes, getStatesKeysOfChannelByControllerMode
     * and getCommandsKeysOfChannelByChannelMode give it empty sets.
     */
    public static final int CH_NUMB_VIRTUAL = 8;

    /**
     * Kept out of isInChannel, so methods that accept the button test this number separately; the
     * range in the comment is enforced by both isValueCorrectOfChannel overloads.
     */
    public static final int CH_NUMB_IN_BUTTON = 1;   // кнопка (значение от 0 до 9)

    public static final int CH_NUMB_IN_CURRENT_POWER = 2;  // текущая мощность (w), надо 1 цифру после точки

    public static final int CH_NUMB_IN_VOLTAGE = 3;        // напряжение (в), надо 2 цифры после точки

    public static final int CH_NUMB_IN_AMPERAGE = 4;       // сила тока (a), надо 2 цифры после точки

    /**
     * After either merge method runs, this key carries the combined energy total rather than the
     * raw low word, and that combined value is what gets shown with scale 1000 and the
     * kilowatt-hour label.
     */
    public static final int CH_NUMB_IN_TOTAL_POWER_SMALL_WORD = 5;  // расход за сутки "мл" слово, надо 3 цифры после точки

    /**
     * The high word is never shown on its own: isInChannel excludes it,
     * convertChannelValueFromModelToUi has no case for it, and the statistics input rows skip it,
     * so it is only read to rebuild the total.
     */
    public static final int CH_NUMB_IN_TOTAL_POWER_BIG_WORD = 6;    // расход за сутки "ст" слово


    public static final byte MODE_CH_IN_VALUE = 0;


    /** Номер параметра "тип реле"**/
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /** Номер параметра "тип выхода: статика-импульсное"**/
    public static final int PARAM_NUMB_OUT_TYPE = 1;

    /** Номер параметра "время на включение"**/
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;

    /** Номер параметра "время на выключение"**/
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;

    /** Номер параметра "начальное состояние выхода after power on"**/
    public  static final int PARAM_NUMB_OUT_INIT_VALUE = 4;

    /** Номер параметра "имя выхода"**/
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;

    /** Номер параметра "имя кнопки"**/
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;


    /**
     * Speech tag parameters are numbered below zero, apart from the device parameter numbers 0 to
     * 5 used here; getSpeechTagsForNewChannelsValues picks this one when the output gets a nonzero
     * value and the next one when it gets 0, then reads the matching parameter's title.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;

    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;


    /**
     * The button, voltage, current and energy pairs follow the same on/off numbering, one pair per
     * channel, counting down from -103.
     */
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;

    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;


    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_ON = -105;

    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_OFF = -106;


    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_ON = -107;

    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_OFF = -108;


    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_ON = -109;

    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_OFF = -110;


    public static final byte MODE_PARAM_VALUE = 0;


    /**
     * Parameter number given to the StatisticHelper built in the constructor.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;


    /**
     * Created once in the constructor and returned by getStatisticHelper, so every caller shares
     * the same instance.
     */
    private StatisticHelper mStatisticHelper;


    /**
     * Built from the list getPorts returns, which is empty for this model, together with the fixed
     * constructor arguments; getPortHelper hands out this same object.
     */
    private PortHelper mPortHelper;

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    private Power100Helper(){

        //--------------------------------------------------
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

        // getPorts runs while the instance is still being built; it only creates a new empty list
        // and reads no fields, so the order of the two assignments does not matter.
        mPortHelper = new PortHelper(getPorts(),Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,0,0,0,0);

    } // constructor


    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static Power100Helper instance;
    /**
     * synchronized makes concurrent first calls create a single instance; later calls return it
     * without rebuilding the helpers.
     */
    public static synchronized Power100Helper getInstance(){
        if(instance == null){
            instance = new Power100Helper();
        } // if

        return instance;
    } // <-- End of getInstance()


    //------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static boolean canUseDecimalTimeout(int firmwareVersion) {

        // The numeric firmware version is turned into its dotted string form so it can be compared
        // with the fixed threshold string; the result is true only when FirmwareHelper reports the
        // device firmware as newer.
        String firstVersion = FirmwareHelper.getFirmwareVersionAsString(firmwareVersion);

        // проверка версии прошивки
        return FirmwareHelper.isFirstVersionNewerThanSecond(firstVersion, "0.7.2.59");
    }



    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }


    // тип выхода (статика/импульс) задается параметром
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Parameter 1 holds the output type; without it the channels are left as they are.
        ControllersParameter outTypeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if(outTypeParam == null){
            return;
        } // if
        // The parameter value is read with the same impulse test used on channel types, and the
        // result is applied only to output channel 0; a missing channel is skipped silently.
        boolean isImpulse = ChannelsHelper.isImpulseByType(outTypeParam.getValue());
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if(channel != null){
            ChannelsHelper.setChannelImpulse(channel, isImpulse);
        } // if
    }


    @Override
    public int getNumberOfComplexVirtualChannel(){ return CH_NUMB_VIRTUAL;}

    @Override
    public String getCommandsTitleOfControllerParam(int mode, ControllersParameter params, String commandKey) {
        // Gives an empty string for every mode, parameter and key, like the other title and key
        // lookups of this model below.
        return "";
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }




    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int mode, boolean isDiscrete) {
    }


    //------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }


    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }



    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params){
        return null;
    }


    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }


    public Set<Byte> getModes() {
        // Returns a new empty set on each call, so callers may change it without affecting
        // anything here.
        return new HashSet<>();
    }


    //----------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }



    //----------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Inputs listed by isInChannel all share MODE_CH_IN_VALUE; every other number, the button
        // and the virtual channel included, is handled like an output and gets static or impulse
        // from getIsImpulse. channel must be non-null because its number is read first.
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {

        if(channel.getIsImpulse()){
            return MODE_CH_OUT_IMPULSE;
        } else {
            return MODE_CH_OUT_STATIC;
        } // if

    } // <-- End of getModeOfOutChannel()

    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    } // <-- End of getModeOfInChannel()


    private static boolean isOutChannel(int channelNumber) {
        // Only channel 0 is an output; the public overloads below delegate here and ignore their
        // mode and channel-collection arguments.
        return channelNumber == CH_NUMB_OUT;
    }

    private static boolean isInChannel(int channelNumber) {
        // Inputs for modes, states, InValue commands and statistics input rows are power, voltage,
        // current, the energy low word and temperature; the button and the energy high word are
        // not in this set.
        return channelNumber == CH_NUMB_IN_VOLTAGE ||
               channelNumber == CH_NUMB_IN_AMPERAGE ||
               channelNumber == CH_NUMB_IN_CURRENT_POWER  ||
               channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD ||
               channelNumber == CH_NUMB_TEMP;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only the output channel gets a daily average, by the same channel-0 test.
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


    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {

        // Returns a new empty set for every parameter, so no parameter offers a choice of modes
        // through this hook.
        LinkedHashSet<Byte> modeParam = new LinkedHashSet<>();

        return modeParam;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    // Получение значения параметра контроллера, сконвертированного из строки UI
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Every parameter is parsed with factor 1, the same factor convertParamValueFromModelToUi
        // uses for display, so both directions use one scale; mode and parameter number are
        // ignored.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }


    // Сконвертировать значение параметра контроллера (модель - UI)
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }


    // Получение списков каналов для статистики
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Lists the eight physical channels, both energy words included, but not virtual channel
        // 8; firmwareVersion does not change the list.
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN_CURRENT_POWER);
        channelsNumbers.add(CH_NUMB_IN_VOLTAGE);
        channelsNumbers.add(CH_NUMB_IN_AMPERAGE);
        channelsNumbers.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        channelsNumbers.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        channelsNumbers.add(CH_NUMB_TEMP);
        return channelsNumbers;
    }
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        // Same order and contents as getChannelsNumbersOfStatistics, as an insertion-ordered set;
        // mode, firmware and parameters are ignored, so both lists must be kept in step when a
        // channel is added.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN_CURRENT_POWER);
        channelsNumbers.add(CH_NUMB_IN_VOLTAGE);
        channelsNumbers.add(CH_NUMB_IN_AMPERAGE);
        channelsNumbers.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        channelsNumbers.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        channelsNumbers.add(CH_NUMB_TEMP);
        return channelsNumbers;
    }


    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Only parameter 0 is recorded in statistics, for every firmware version.
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }



    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        // No mapping between controller state keys and command keys exists for this model; both
        // directions give an empty string.
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }


    // стейты контроллера (по всем каналам)
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        // Controller-wide states stay empty because state keys are defined per channel in
        // getStatesKeysOfChannelByControllerMode.
        LinkedHashSet<String> states = new LinkedHashSet<>();
        return states;
    }
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        return states;
    }


    // all modes of channel by controllerType and mode
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        // Starts empty so numbers that are neither output nor input, such as the button, the
        // energy high word or the virtual channel, get an empty set back.
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        if(isOutChannel(channelNumber)){
            modes = getOutChannelsModes();
        } else if(isInChannel(channelNumber)) {
            modes = getInChannelsModes();
        } // if

        return modes;
    }
    //------------------------------------------------------------------------------------------------------------------------------------------
    private static LinkedHashSet<Byte> getOutChannelsModes() {
        // Insertion order puts static before impulse, which is the order callers iterate in.
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }

    private static LinkedHashSet<Byte> getInChannelsModes() {
        // Unlinked then linked, with the same byte values 0 and 1 as the output modes.
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT);
        return modes;
    }
    //------------------------------------------------------------------------------------------------------------------------------------------

    // Ключи состояний канала по его номеру
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        // The button, the energy high word and the virtual channel fall through the switch and get
        // an empty set; the output gets on and off state keys, and each listed input a single
        // value state.
        LinkedHashSet<String> states = new LinkedHashSet<>();

        switch (channelNumber) {

            case CH_NUMB_OUT:
                states.add(ChannelState.OutOn.getKey());
                states.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case CH_NUMB_TEMP:
                states.add(ChannelState.InValue.getKey());
                break;
        } // switch

        return states;
    }

    // Ключи состояний канала для конкретного его режима (здесь не зависят от режима канала)
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // States do not depend on the channel mode here, so this variant delegates with
        // channelMode dropped.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }



    // преобразование значения канала из модели в строку для отображения пользователю
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {

        // Each input is shown by dividing the raw integer by a fixed scale with a fixed number of
        // decimals: power and temperature by 10 with one decimal, voltage and current by 100 with
        // two, the energy total by 1000 with three, the button by 1 with none. For example a raw
        // voltage of 23015 is handed over with scale 100 and 2 decimals. Channels without a case,
        // such as the energy high word, produce an empty string.
        String valueString = "";

        switch (channelNumber){

            case CH_NUMB_OUT:
                // The output is formatted as a discrete on/off value rather than as a scaled
                // number.
                valueString =  ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                break;
            case CH_NUMB_IN_BUTTON:
                valueString =  ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1F, 0);
                break;
            case CH_NUMB_IN_CURRENT_POWER:
                valueString =  ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10F, 1);
                break;
            case CH_NUMB_IN_VOLTAGE:
                valueString =  ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100F, 2);
                break;
            case CH_NUMB_IN_AMPERAGE:
                valueString =  ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100F, 2);
                break;
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                // The energy low-word key must already hold the combined total from one of the
                // merge methods; otherwise the scale 1000 is applied to the low word alone.
                valueString =  ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000F, 3);
                break;
            case CH_NUMB_TEMP:
                valueString =  ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10F, 1);
                break;
        } // switch

        return valueString;
    }


    // преобразование значения канала из строки UI в значение для модели
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {

        // Starts at -1, which is what channels without a case, such as the energy high word or the
        // virtual channel, get back.
        int valueInHex = -1;

        switch (channelNumber){

            case CH_NUMB_OUT:
                valueInHex =  ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
                break;
            case CH_NUMB_IN_BUTTON:
                // Uses the same scale factors as convertChannelValueFromModelToUi so the UI and
                // model directions mirror each other; both switches must be changed together.
                valueInHex =  ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1F);
                break;
            case CH_NUMB_IN_CURRENT_POWER:
                valueInHex =  ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10F);
                break;
            case CH_NUMB_IN_VOLTAGE:
                valueInHex =  ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100F);
                break;
            case CH_NUMB_IN_AMPERAGE:
                valueInHex =  ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100F);
                break;
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                valueInHex =  ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1000F);
                break;
            case CH_NUMB_TEMP:
                // Temperature is parsed by ModeSensorHelper instead of a fixed scale, matching its
                // signed entry in getSignedByChannelsNumbers.
                valueInHex =  ModeSensorHelper.convertTemperatureForModel(channelValue);
                break;
        } // switch

        return valueInHex;
    }



    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // The output and the button are the only two-valued discrete channels;
        // isSmoothChangingValueOfChannel below returns the exact opposite for every channel
        // number.
        return channelNumber == CH_NUMB_OUT || channelNumber == CH_NUMB_IN_BUTTON;
    }


    @Override
    public boolean isSmoothChangingValueOfChannel(int mode, int channelNumber){
        return channelNumber != CH_NUMB_OUT && channelNumber != CH_NUMB_IN_BUTTON;
    }


    @Override
    public boolean needSumChannelValue(int mode, String commandKey, int channelNumber) {
        // needSumChannelValue is false for every input, and getSumChannelValue answers
        // Integer.MIN_VALUE for any list of values.
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }




    // Здесь можно быть уверенным, что канал или команда принадлежат именно этому контроллеру и режиму(модели)
    @Override
    public Map<String, String> getCommandTitles(String commandKey, final String userTitle, ArrayList<String> currentTitles, int mode) {

        // Keys of the returned map are the command keys supplied by ChannelCommandsManager; it is
        // a HashMap, so no order is kept.
        Map<String, String> commandsTitles = new HashMap<>();

        // команды каналов для этого контроллера
        Set<ChannelCommand_v2> chCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(commandKey, userTitle);

        // OutStop and DiscreteInverse always get their fixed type names; every other command takes
        // a title from currentTitles, where the off-type commands OutOff and InInactive use index
        // 1 and all others index 0.
        for (ChannelCommand_v2 command:chCommands) {

            if(command.getType() == ChannelCommandType.OutStop){
                commandsTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());  // всегда OutStop
            } else if(command.getType() == ChannelCommandType.DiscreteInverse) {
                commandsTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // Off-type commands are skipped when fewer than two titles exist, so they never
                // borrow the on title. Example: titles [Light on, Light off] give OutOn index 0
                // and OutOff index 1; with only [Light on], OutOn gets index 0 and OutOff gets no
                // entry. currentTitles must hold at least one title whenever other command types
                // are present, since index 0 is read.
                if(!(currentTitles.size() < 2 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive))){
                    commandsTitles.put(command.getKey(), currentTitles.get((currentTitles.size() > 1 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive))?1:0));
                } // if
            } // if
        } // for

        return commandsTitles;
    }

    // Набор команд по каналу (с учетом типа канала)
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {

        // A null channel yields an empty set instead of failing.
        if(channel == null){
            return new LinkedHashSet<>();
        } // if

        // The button only ever reports a value, so it gets the single InValue command whatever its
        // type.
        if(channel.getNumber() == CH_NUMB_IN_BUTTON){
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        } // if

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        // The branch is chosen from the stored channel type, not the number: input types get
        // InActive and InInactive; output types get OutOn, then OutStop for impulse or OutOff for
        // static, then DiscreteInverse.
        if(ChannelsHelper.isInChannelByType(channel.getChannelType())){

            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        } else {
            commands.add(ChannelCommandType.OutOn.toString());

            if(ChannelsHelper.isImpulseByType(channel.getChannelType())){
                commands.add(ChannelCommandType.OutStop.toString());
            } else {
                commands.add(ChannelCommandType.OutOff.toString());
            }

            commands.add(ChannelCommandType.DiscreteInverse.toString());
        } // if

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {

        if(selectedChannel == null){
            return new LinkedHashSet<>();
        } // if

        if(selectedChannel.getNumber() == CH_NUMB_IN_BUTTON){
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        } // if

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        // Here the channel number picks the branch and the given channelMode, not the channel's
        // own flag, picks OutStop or OutOff; inputs get InValue instead of InActive/InInactive,
        // and numbers without a case get an empty set.
        switch (selectedChannel.getNumber()) {

            case CH_NUMB_OUT:

                commands.add(ChannelCommandType.OutOn.toString());

                if(channelMode == MODE_CH_OUT_IMPULSE){
                    commands.add(ChannelCommandType.OutStop.toString());
                } else {
                    commands.add(ChannelCommandType.OutOff.toString());
                }

                commands.add(ChannelCommandType.DiscreteInverse.toString());
                break;

            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case CH_NUMB_TEMP:

                commands.add(ChannelCommandType.InValue.toString());
                break;
        } // switch

        return commands;
    }

    // Набор команд по контроллеру
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        // Returns a new empty set: commands of this model are exposed per channel only.
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        return commands;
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
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {

        // There is no null check here, so channel must be non-null; every channel other than the
        // button gets the output command set, with OutStop or OutOff chosen by getIsImpulse.
        if(channel.getNumber() == CH_NUMB_IN_BUTTON){
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        } // if

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutOn.toString());

        if(channel.getIsImpulse()){
            commands.add(ChannelCommandType.OutStop.toString());
        } else {
            commands.add(ChannelCommandType.OutOff.toString());
        }

        commands.add(ChannelCommandType.DiscreteInverse.toString());

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    // Все команды всех каналов всех режимов всех контроллеров данного типа(модели)
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // The union of every command key the per-channel methods above can return, in a fixed
        // order; it must be extended whenever one of them gains a command type.
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.OutStop.toString());
        commands.add(ChannelCommandType.InActive.toString());
        commands.add(ChannelCommandType.InInactive.toString());
        commands.add(ChannelCommandType.InValue.toString());
        commands.add(ChannelCommandType.DiscreteInverse.toString());
        return commands;
    }



    //------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Range checks by channel: the button must be 0 to 9, power, voltage and current must be
        // non-negative, and everything else, temperature and the energy words included, is
        // accepted. Example: a button value of 10 is rejected, a voltage of 0 passes.
        switch (channelNumber){
            case CH_NUMB_OUT:
                return true;
            case CH_NUMB_IN_BUTTON:
                return (channelValue >= 0 && channelValue <= 9);
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
                return (channelValue >= 0);
        } // switch
        return true;
    }



    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }


    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // No help text is provided: this and getHelpInfoOfRtc both return HelpInfo.createEmpty().
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }


    //------------------------------------------------------------------------------------------------------------------------------------------
    // Знаковые ли значения каналов (только температура может быть отрицательной)
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Temperature is the only signed channel; the button and the virtual channel have no
        // entry, so a lookup of them in this map gives null.
        Map<Integer, Boolean> signedMap = new HashMap<>();
        signedMap.put(CH_NUMB_OUT, false);
        signedMap.put(CH_NUMB_IN_CURRENT_POWER, false);
        signedMap.put(CH_NUMB_IN_VOLTAGE, false);
        signedMap.put(CH_NUMB_IN_AMPERAGE, false);
        signedMap.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, false);
        signedMap.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, false);
        signedMap.put(CH_NUMB_TEMP, true);
        return signedMap;
    }


    // Конвертируем значения каналов, полученные от контроллера
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // собираем два значения расхода (мл. и ст. слово) в одно
        LinkedHashMap<Integer, Integer> newChMap = new LinkedHashMap<>();
        // Copies output, power, voltage, current and temperature unchanged, in that insertion
        // order; the button and any unknown number are not carried over, and a missing value is
        // skipped rather than stored as null.
        try {
            if(channelsValues.get(CH_NUMB_OUT) != null){
                newChMap.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            } // if
            if(channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null){
                newChMap.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            } // if
            if(channelsValues.get(CH_NUMB_IN_VOLTAGE) != null){
                newChMap.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            } // if
            if(channelsValues.get(CH_NUMB_IN_AMPERAGE) != null){
                newChMap.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            } // if
            // The total is merged only when both words are present: the combined value replaces
            // the low-word slot and the raw high word is kept beside it. If either word is
            // missing, neither is copied.
            if(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null && channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null){
                int value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);
                newChMap.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, value);
                newChMap.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            } // if
            if(channelsValues.get(CH_NUMB_TEMP) != null){
                newChMap.put(CH_NUMB_TEMP, channelsValues.get(CH_NUMB_TEMP));
            } // if
        }  catch (Exception e) {
            // Any exception, a null input map for instance, is logged and the partly filled map
            // built so far is returned, so the caller always receives a map.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertReceivedChannelsValues() Exception = " + e);
        } // try

        return newChMap;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------

    // Конвертируем эти же типы значения каналов, но значения из БД
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // собираем два значения расхода (мл. и ст. слово) в одно
        LinkedHashMap<Integer, Integer> newChMap = new LinkedHashMap<>();
        // Same merge as convertReceivedChannelsValues, applied to values read from the database;
        // both must leave the merged total under the low-word key for
        // convertChannelValueFromModelToUi.
        try {
            if(channelsValues.get(CH_NUMB_OUT) != null){
                newChMap.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            } // if
            if(channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null){
                newChMap.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            } // if
            if(channelsValues.get(CH_NUMB_IN_VOLTAGE) != null){
                newChMap.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            } // if
            if(channelsValues.get(CH_NUMB_IN_AMPERAGE) != null){
                newChMap.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            } // if
            if(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null && channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null){
                int value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);
                newChMap.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, value);
                newChMap.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            } // if
            if(channelsValues.get(CH_NUMB_TEMP) != null){
                newChMap.put(CH_NUMB_TEMP, channelsValues.get(CH_NUMB_TEMP));
            } // if
        }  catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() Exception = " + e);
        } // try

        return newChMap;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters need no merging, so they are copied into a new map as they are.
        return new LinkedHashMap<>(paramsValues);
    }

    // Конвертируем эти же типы значения каналов, но значения из формы редактирования
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // раскладываем значение расхода на два канала
        Map<Integer, Integer> newChMap = new HashMap<>();
        // Reverse of the merge: the combined total found under the low-word key is split into low
        // and high words. Any high-word value in the input is not copied; the split result
        // supplies it instead.
        try {
            if(channelsValues.get(CH_NUMB_OUT) != null){
                newChMap.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            } // if
            if(channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null){
                newChMap.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            } // if
            if(channelsValues.get(CH_NUMB_IN_VOLTAGE) != null){
                newChMap.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            } // if
            if(channelsValues.get(CH_NUMB_IN_AMPERAGE) != null){
                newChMap.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            } // if
            if(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null){
                // putAll writes both word keys at once, so the low-word slot goes back to holding
                // only its own word.
                newChMap.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)));
            } // if
            if(channelsValues.get(CH_NUMB_TEMP) != null){
                newChMap.put(CH_NUMB_TEMP, channelsValues.get(CH_NUMB_TEMP));
            } // if
        }  catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        } // try

        return newChMap;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters need no splitting and are copied into a new map as they are.
        return new HashMap<>(paramsValues);
    }


    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // раскладываем значение расхода на два канала
        Map<Integer, Integer> newChMap = new HashMap<>();

        // Same split as convertChannelsValuesFromUiForModel, applied before values go to the
        // device, so it receives two separate words; the button value is not included.
        try {
            if(channelsValues.get(CH_NUMB_OUT) != null){
                newChMap.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            } // if
            if(channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null){
                newChMap.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            } // if
            if(channelsValues.get(CH_NUMB_IN_VOLTAGE) != null){
                newChMap.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            } // if
            if(channelsValues.get(CH_NUMB_IN_AMPERAGE) != null){
                newChMap.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            } // if
            if(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null){
                Map<Integer, Integer> twoValues = convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD));
                newChMap.putAll(twoValues);
            } // if
            if(channelsValues.get(CH_NUMB_TEMP) != null){
                newChMap.put(CH_NUMB_TEMP, channelsValues.get(CH_NUMB_TEMP));
            } // if
        }  catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        } // try

        return newChMap;
    }


    /**
     * Splits one total into the two device words; the int is widened to long for the
     * ChannelsHelper calls, and the map is keyed by the two word channel numbers so callers can
     * putAll it.
     */
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int value){
        long longValue = value;
        int valueSmallWord = ChannelsHelper.getSmallWordOfValue(longValue);  // младшее слово
        int valueBigWord = ChannelsHelper.getBigWordOfValue(longValue);  // старшее слово
        Map<Integer, Integer> testMap = new HashMap<>();
        testMap.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, valueSmallWord);
        testMap.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, valueBigWord);
        return testMap;
    }
    //------------------------------------------------------------------------------------------------------------------------------------------


    // Получить команду по номеру канала и значению канала
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {

        String command = "";

        // The button maps to InValue whatever its value.
        if(channelNumber == CH_NUMB_IN_BUTTON){
            return ChannelCommandType.InValue.toString();
        } // if

        if(isOutChannel(channelNumber)){

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            // When the output channel is missing from the collection its impulse flag is unknown,
            // so OutOff is returned.
            if(channel == null){
                return ChannelCommandType.OutOff.toString();
            } // if

            // Zero means off: impulse outputs report OutStop and static ones OutOff; any nonzero
            // value, 1 or 5 for example, gives OutOn.
            if(channelValue == 0){
                command = channel.getIsImpulse()?ChannelCommandType.OutStop.toString():ChannelCommandType.OutOff.toString();
            } else {
                command = ChannelCommandType.OutOn.toString();
            } // if

        } else if(isInChannel(channelNumber)){
            // Listed inputs give InValue; the energy high word and the virtual channel fall
            // through with an empty string.
            command = ChannelCommandType.InValue.toString();
        } // if

        return command;
    }



    // Единственная команда для переключения канала: выключить включенный статический выход, иначе включить
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {

        // Inputs have no single toggle command and get an empty string; the button is not in that
        // set, so it goes on to the output rules. channel must be non-null.
        if(isInChannel(channel.getNumber())){
            return "";
        } // if

        // Impulse outputs are always switched with OutOn, and a static output at 0 is turned on;
        // only a static output with a nonzero value gets OutOff.
        if(ChannelsHelper.isImpulseByType(channel.getChannelType()) || ChannelsHelper.getChannelValueAsInteger(channel) == 0){
            return ChannelCommandType.OutOn.toString();
        } // if

        return ChannelCommandType.OutOff.toString();
    }


    // получить значение канала по ключу команды
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        // Maps a command to the value it leaves on the channel: OutSetValue keeps the given value,
        // OutOn gives 1, OutOff and OutStop give 0, and any other key, DiscreteInverse and InValue
        // included, gives Integer.MIN_VALUE. commandKey must be non-null because equals is called
        // on it.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if(commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if(commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if(commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        } else {
            return Integer.MIN_VALUE;
        } // if
    }



    // получить значение канала по ключу команды
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        // Identical mapping to getChannelValueByCommandKeyAndControllerValue; both must be changed
        // together.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if(commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if(commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if(commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        } else {
            return Integer.MIN_VALUE;
        } // if
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    // Речевые теги для новых значений каналов (только для выхода)
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> phrase = new ArrayList<>();

        Set<Integer> channelsSet = channelsValues.keySet();

        int chNumb, chVal;

        int speechTagParamNumb = Integer.MIN_VALUE;

        ControllersParameter speechTagParam;

        for (Integer channel:channelsSet) {

            chNumb = channel;
            // Reset for each key so a tag number chosen for the output does not carry over to the
            // next channel.
            speechTagParamNumb =  Integer.MIN_VALUE;

            switch (chNumb){

                case CH_NUMB_OUT:

                    chVal = channelsValues.get(CH_NUMB_OUT);
                    // Example: an output value of 0 selects PARAM_NUMB_OUT_SPEECH_TAG_OFF, any
                    // other value such as 1 selects the ON parameter. The value under the output
                    // key must be non-null, since it is unboxed into an int.
                    speechTagParamNumb = chVal == 0?PARAM_NUMB_OUT_SPEECH_TAG_OFF:PARAM_NUMB_OUT_SPEECH_TAG_ON;
                    break;
            } // switch

            // For channels other than the output the lookup runs with Integer.MIN_VALUE; only a
            // non-null result adds its title, and titles follow the key order of channelsValues.
            speechTagParam = ControllersParametersHelper.getParamByNumber(speechTagParamNumb, params);

            if(speechTagParam != null) {
                phrase.add(speechTagParam.getTitle());
            }
        } // for

        return phrase;
    }


    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        String command = "";
        return command;
    }


    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }


    @Override
    public Set<String> getCommandsKeysOfParameters() {

        // OutSetValue is the only parameter command key declared, and
        // canUserSetValueOfThisCommandForControllerParam accepts exactly that key.
        Set<String> filledParams = new HashSet<>();
        filledParams.add(ChannelCommandType.OutSetValue.toString());
        return filledParams;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }



    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // Only the output counts as a control channel, whatever channels the controller has.
        Set<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT);
        return numbers;
    }


    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new LinkedHashSet<>();
    }


    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }


    // получить режим контроллера по значению параметра режима
    public byte getModeCode(NetworkDevice controller) {
        // Reads parameter 0; when it is missing the byte 0 of MODE_CH_OUT_STATIC is returned,
        // otherwise the low four bits of its mode byte via getModeCode(int).
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        if(p == null){
            return MODE_CH_OUT_STATIC;
        } // if
        return getModeCode(p.getValue());
    }

    /**
     * Example: if ControllersParametersHelper.getModeByte yields 0x23, masking with 0xf leaves
     * 0x03, so the upper four bits never reach the result.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        // режим - младшие 4 бита байта режима
        return (byte)(ControllersParametersHelper.getModeByte(controllerMode) & 0xf);
    }



    //------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }



    // получить список номеров каналов для условий сценариев
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {

        // Scenario conditions may use the output, button, power, voltage, current and temperature,
        // but not the energy words or the virtual channel.
        LinkedHashSet<Integer> keys = new LinkedHashSet<>();

        keys.add(CH_NUMB_OUT);
        keys.add(CH_NUMB_IN_BUTTON);
        keys.add(CH_NUMB_IN_CURRENT_POWER);
        keys.add(CH_NUMB_IN_VOLTAGE);
        keys.add(CH_NUMB_IN_AMPERAGE);
        keys.add(CH_NUMB_TEMP);

        return keys;
    }


    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {

        // Returns a new empty map for every command, so no command sets channel values through
        // this hook.
        Map<Integer, Integer> statesMap = new HashMap<>();

        return statesMap;
    }



    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // No parameter value is derived from commands; VALUE_UNDEFINED is returned for every
        // input.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }



    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> keys = new LinkedHashSet<>();

        // Output channel 0 is the only output, regardless of mode, channels or parameters.
        keys.add(CH_NUMB_OUT);

        return keys;
    }


    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }


    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }


    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        // Returns false without touching the channels; names are not derived from parameters for
        // this model.
        return false;
    }


    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // Users cannot set a value for controller-level commands; for channels only InValue is
        // settable, and for parameters only OutSetValue.
        return false;
    }


    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }


    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }


    // На основе списка каналов и команд передаем данные о каналах-выходах для добавления их в статистику
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> statisticsEntitiesDataUi = new ArrayList<>();

        StatisticsEntityDataUi entityUi;

        Set<Integer> keys = channelsValues.keySet();

        int chNumb, chValue;

        String keyForChannel;

        Map<String, Set<ChannelCommand_v2>> commandsOfChannelsByKeys = commands;

        Set<ChannelCommand_v2> commandsOfChannelSet;

        String commandKeyForChannelValue, title, countdownTimer;


        // An entry becomes a row only if its key is non-null, it is the output, its value is
        // non-null and a channel with that number exists; anything else is skipped silently.
        for (Integer key:keys) {

            if(key == null){
                continue;
            } // if

            chNumb = key;

            if(!isOutChannel(chNumb)){
                continue; // для входов это тут не обрабатываем
            } // if

            Integer chValueHex = channelsValues.get(chNumb);

            if(chValueHex == null){
                continue;
            } // if

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);

            if(channel == null){
                continue;
            } // if

            chValue = chValueHex;

            // The lookup key includes the mode, so the commands map must be keyed the same way;
            // otherwise no command is found and the title holds only any timer text.
            keyForChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            commandsOfChannelSet = commandsOfChannelsByKeys.get(keyForChannel);

            title = "";

            countdownTimer = "";

            // A countdown-timer value appends its UI form in parentheses after the title, for
            // example the command alias followed by a space and the timer in brackets.
            if(ChannelsHelper.isChannelValueCountdownTimer(chValue)){
                countdownTimer = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue) + ")";
            } // if

            // The command key is derived from the value (0 gives OutOff or OutStop, nonzero
            // OutOn), and the title is the alias of the matching command, which stays empty when
            // none matches.
            commandKeyForChannelValue = getCommandKeyByChannelValue(mode, chNumb, chValue, channels);

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfChannelSet, commandKeyForChannelValue);

            if(command != null){
                title = command.getAlias();
            } //  if

            title += countdownTimer;

            // Output rows carry no unit, so the third argument is an empty string.
            entityUi = new StatisticsEntityDataUi(channel.getName(), title, "", chNumb);

            statisticsEntitiesDataUi.add(entityUi);

        } // for

        return statisticsEntitiesDataUi;
    }


    // Данные о каналах-входах (и кнопке) для добавления их в статистику
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> statisticsEntitiesDataUi = new ArrayList<>();

        StatisticsEntityDataUi entityUi;

        int chNumb, chValue;

        String chName;

        String mea, chValueS;

        int nKeys = channelsValues.size();

        // Walks the SparseIntArray by index; rows are produced for the listed inputs and the
        // button, while the energy high word and any other number are skipped.
        for (int i = 0; i < nKeys; i++) {

            chNumb = channelsValues.keyAt(i);

            if(!isInChannel(chNumb) && chNumb != CH_NUMB_IN_BUTTON){
                continue;
            } // if

            // For the energy low word the two stored words are recombined here; SparseIntArray.get
            // returns 0 for a missing key, so an absent word is read as 0.
            chValue = chNumb!=CH_NUMB_IN_TOTAL_POWER_SMALL_WORD?channelsValues.get(chNumb):ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);

            // The button is formatted with scale 1 and no decimals, the same arguments its case in
            // convertChannelValueFromModelToUi uses; every other channel goes through that method.
            chValueS = chNumb!=CH_NUMB_IN_BUTTON?convertChannelValueFromModelToUi(mode, chNumb, chValue):ChannelsHelper.convertChannelValueToStringForAnalogChannel(chValue, 1F, 0);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);

            // The energy total and the button get fixed string resources as names, other channels
            // their own name, or an empty string when no channel with that number is in the
            // collection.
            chName = chNumb == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD?AppCore.getContext().getString(R.string.controllers_channel_consumption):chNumb==CH_NUMB_IN_BUTTON?AppCore.getContext().getString(R.string.unit_button):channel==null?"":channel.getName();

            mea = getMeaByChannelNumber(chNumb, mode);
            
            entityUi = new StatisticsEntityDataUi(chName, chValueS, mea, chNumb);

            statisticsEntitiesDataUi.add(entityUi);

        } // for

        return statisticsEntitiesDataUi;
    } // <-- End of getCommandsOfChannelsOrControllerStateForStatistics_InChannels()


    /**
     * Unit labels come from resources for current, power, voltage and energy and from
     * ModeSensorHelper for temperature; the button and any other number get an empty string, and
     * mode is not used.
     */
    private String getMeaByChannelNumber(int chNumb, byte mode) {
        switch (chNumb){
            case CH_NUMB_IN_AMPERAGE:
                return AppCore.getContext().getString(R.string.unit_label_amper);
            case CH_NUMB_IN_CURRENT_POWER:
                return AppCore.getContext().getString(R.string.unit_label_w);
            case CH_NUMB_IN_VOLTAGE:
                return AppCore.getContext().getString(R.string.unit_label_volt);
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                return AppCore.getContext().getString(R.string.unit_label_kw_h);
            case CH_NUMB_TEMP:
                return ModeSensorHelper.MEA_TEMPERATURE;
        } // switch

        return "";
    } // <-- End of getMeaByChannelNumber



    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // Only the button is range-checked from text: the string is parsed as for the model and
        // must land in 0 to 9, so a parse to 10 or to -1 fails; text for every other channel is
        // accepted.
        if(channelNumber != CH_NUMB_IN_BUTTON ){
            return true;
        } // if

        int par = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
        if(par < 0 || par > 9){
            return false;
        } // if
        return true;
    }



    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel is reported as independent of the others for this model.
        return true;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, final Collection<ControllersParameter> params, Controller controller) {
        // Collects keys of output channels whose type is impulse;
        // getKeysOfIndependenceOutTriggerChannels takes the non-impulse ones, so together they
        // cover the output. Keys here are built without the mode, unlike the statistics lookup.
        LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();
        for (Channel ch:channels) {
            if(!isOutChannel(ch.getNumber()) || !ChannelsHelper.isImpulseByType(ch.getChannelType())){
                continue;
            } // if
            channelsKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
        } // for
        return channelsKeys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();
        for (Channel ch:channels) {
            if(!isOutChannel(ch.getNumber()) || ChannelsHelper.isImpulseByType(ch.getChannelType())){
                continue;
            } // if
            channelsKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
        } // for
        return channelsKeys;
    }

    //----------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        // No channel groups exist for this model, so verification reports no change.
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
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
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics values pass through unchanged; the two energy words are combined later in
        // getCommandsOfChannelsOrControllerStateForStatistics_InChannels.
        return data;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return Byte.MIN_VALUE;
    }

    @Override
    public int getChannelNumberForDefaultChart() {
        // Charts open on current power by default.
        return CH_NUMB_IN_CURRENT_POWER;
    }

    // значение расхода хранится в двух каналах (мл. и ст. слово)
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // Non-energy channels are read directly, with ChannelsHelper.VALUE_UNDEFINED when absent;
        // asking for either energy word returns the same combined total, with a missing word read
        // as 0.
        if(channelNumber != CH_NUMB_IN_TOTAL_POWER_SMALL_WORD && channelNumber != CH_NUMB_IN_TOTAL_POWER_BIG_WORD){
            return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        } // if
        return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, 0), responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, 0), false);
    }


    //-----------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A new empty list on each call: this model exposes no ports, and the constructor hands
        // this list to its PortHelper.
        ArrayList<ControllerPort> ports = new ArrayList<>();

        return ports;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
}
