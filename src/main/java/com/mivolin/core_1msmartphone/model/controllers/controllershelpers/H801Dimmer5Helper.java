/*
 * Supplies the device-specific rules for a five-output dimmer controller that runs either as five
 * independent dimmers or as an RGB controller with two extra outputs, plus effect channels for
 * each output and for RGB. The shared controller framework calls this singleton to learn which
 * channels, commands and states each mode exposes. It also converts values between the model scale
 * 0..255, the UI percentage scale 0..100, and the scenario, statistics and speech forms. Many
 * methods first reduce the mode with ControllersParametersHelper.getModeBits, then branch on
 * MODE_DIMMERS versus MODE_RGB and on channel number. Effect values go through RgbEffectsHelper,
 * which keeps separate single-channel and RGB effect tables.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RgbDimmerModeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbEffect;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbEffectsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsHelper;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;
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

public class H801Dimmer5Helper extends ControllerHelperBase {
    private static final String TAG = "1m_c" +
            H801Dimmer5Helper.class.getSimpleName();
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter, so that entries from
     * the effect-variant conversions can be traced back to this helper.
     */
    private static final String TAG_LOG = "c" + H801Dimmer5Helper.class.getSimpleName()
            + " ";

    /**
     * Lazily created single instance shared by all callers. Because the constructor is private,
     * getInstance is the only way to obtain one.
     */
    private static H801Dimmer5Helper instance = null;

    /**
     * Synchronized so that two threads racing on the first call cannot both see null and create
     * separate helpers. After the first call it only returns the cached instance.
     */
    public static synchronized H801Dimmer5Helper getInstance(){
        if(instance == null){
            instance = new H801Dimmer5Helper();
        }
        return instance;
    }

    // КАНАЛЫ:
    public static final int CH_NUMB_RED = 0;
    public static final int CH_NUMB_GREEN = 1;
    public static final int CH_NUMB_BLUE = 2;
    public static final int CH_NUMB_OUT4 = 3;
    public static final int CH_NUMB_OUT5 = 4;
    // Эффекты:
    public static final int CH_NUMB_EFFECT_CH1 = 5;
    public static final int CH_NUMB_EFFECT_CH2 = 6;
    public static final int CH_NUMB_EFFECT_CH3 = 7;
    public static final int CH_NUMB_EFFECT_CH4 = 8;
    public static final int CH_NUMB_EFFECT_CH5 = 9;
    /**
     * Channels 5..9 are the effect channels of outputs 1..5, as getDefaultNameOfChannel names
     * them, and use the single-channel effect tables of RgbEffectsHelper. Channel 10 carries the
     * RGB effect and uses the RGB tables. Channel 11 is the virtual complex channel, which
     * isOutChannel does not accept.
     */
    public static final int CH_NUMB_EFFECT_RGB = 10;
    // Виртуальный комплексный канал:
    public static final int CH_NUMB_VIRTUAL = 11;

    // Значения каналов:
    public static final int CH_MIN_VALUE = 0;
    /**
     * Upper bound of raw model and device values for the five outputs; isValueCorrectOfChannel
     * with an int argument accepts 0..255.
     */
    public static final int CH_MAX_VALUE = 255;
    /**
     * Upper bound of the percentage shown to the user. The string overload of
     * isValueCorrectOfChannel accepts 0..100, and conversions towards the model use factor 2.55,
     * so 100 on screen corresponds to 255 in the model.
     */
    public static final int CH_MAX_VALUE_FOR_DISPLAY = 100;
    public static final int CH_VALUE_STEPS = 255;
    public static final int CH_VALUE_RATIO = 1;
    // 100 / 255
    public static final float CH_VALUE_RATIO_FOR_DISPLAY = 0.39215687F;

    private static final int DEFAULT_VALUE_RED = 0;
    private static final int DEFAULT_VALUE_GREEN = 0;
    private static final int DEFAULT_VALUE_BLUE = 0;
    private static final int DEFAULT_VALUE_OUT4 = 0;
    private static final int DEFAULT_VALUE_OUT5 = 0;

    // РЕЖИМЫ:
    // РЕЖИМЫ УПРАВЛЕНИЯ:
    public static final int MODE_DIMMERS = 0;
    /**
     * Both mode values are compared with the result of ControllersParametersHelper.getModeBits,
     * not with the raw mode int. getModes offers exactly these two values, cast to byte.
     */
    public static final int MODE_RGB = 1;
    // ПАРАМЕТРЫ РЕЖИМА:
    // Тип режима:
    public static final int PARAM_NUMB_MODE_TYPE = 0;

    /**
     * Output channels support only this one channel mode; getAllChannelModes and getChannelMode
     * return it for each channel that isOutChannel accepts.
     */
    public static final byte MODE_CH_OUT_VALUE = 0;

    // Начальные значения выходов
    public static final int PARAM_NUMB_RED_INIT_VALUE = 1;
    public static final int PARAM_NUMB_GREEN_INIT_VALUE = 2;
    public static final int PARAM_NUMB_BLUE_INIT_VALUE = 3;
    public static final int PARAM_NUMB_OUT4_INIT_VALUE = 4;
    public static final int PARAM_NUMB_OUT5_INIT_VALUE = 5;

    /**
     * Used only to build the StatisticHelper below. The statistics parameter lists of this class
     * name only PARAM_NUMB_MODE_TYPE.
     */
    private static final int PARAM_NUMB_STATISTICS = 6;

    // Подсказки
    // Красный:
    public static final int PARAM_NUMB_RED_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_RED_SPEECH_TAG_OFF = -102;
    /**
     * Of the speech parameters, only the SET_VALUE ones are read in this class. The speech
     * builders look one up per output and speak its title followed by the new value.
     */
    public static final int PARAM_NUMB_RED_SPEECH_TAG_SET_VALUE = -110;

    // Зеленый:
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_SET_VALUE = -111;

    // Синий:
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_SET_VALUE = -112;

    // OUT4:
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_SET_VALUE = -113;

    // OUT5:
    public static final int PARAM_NUMB_OUT5_SPEECH_TAG_ON = -115;
    public static final int PARAM_NUMB_OUT5_SPEECH_TAG_OFF = -109;
    public static final int PARAM_NUMB_OUT5_SPEECH_TAG_SET_VALUE = -114;

    // Имя:
    public static final int PARAM_NUMB_RED_NAME = -6;
    public static final int PARAM_NUMB_GREEN_NAME = -7;
    public static final int PARAM_NUMB_BLUE_NAME = -8;
    public static final int PARAM_NUMB_OUT4_NAME = -9;
    public static final int PARAM_NUMB_OUT5_NAME = -10;

    // Цвет отображения:
    public static final int PARAM_NUMB_RED_DISPLAY_COLOR = -11;
    public static final int PARAM_NUMB_GREEN_DISPLAY_COLOR = -12;
    public static final int PARAM_NUMB_BLUE_DISPLAY_COLOR = -13;
    public static final int PARAM_NUMB_OUT4_DISPLAY_COLOR = -14;
    public static final int PARAM_NUMB_OUT5_DISPLAY_COLOR = -15;

    // Отображаемые каналы:
    public static final int PARAM_NUMB_RED_VISIBILITY = -16;
    /**
     * Read by isChannelVisible. A channel is hidden only when its visibility parameter exists and
     * holds a value other than 1.
     */
    public static final int PARAM_NUMB_GREEN_VISIBILITY = -17;
    public static final int PARAM_NUMB_BLUE_VISIBILITY = -18;
    public static final int PARAM_NUMB_OUT4_VISIBILITY = -19;
    public static final int PARAM_NUMB_OUT5_VISIBILITY = -20;

    /**
     * Color.rgb with all components 0 gives opaque black: full alpha with every color component at
     * zero.
     */
    public static final int DEFAULT_VALUE_RGB_COLOR = Color.rgb(0, 0, 0);


    /**
     * Built during field initialization, so getPorts() runs before the constructor body. It reads
     * no instance state and returns a new empty list, so the port helper starts with no ports.
     */
    private PortHelper mPortHelper = new PortHelper(
            getPorts(), Integer.MIN_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            0, 0, 0, 0);
    /**
     * Built once with the singleton and handed out unchanged by getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    /**
     * Receives 0 through 4, the same numbers as CH_NUMB_RED through CH_NUMB_OUT5, written here as
     * literals. Renumbering those constants would not update this call, so the two must be kept
     * equal by hand.
     */
    private RgbDimmerModeHelper mRgbDimmerModeHelper = new RgbDimmerModeHelper(
            0, 1, 2, 3, 4
    );

    /**
     * Private so that instances come only from getInstance.
     */
    private H801Dimmer5Helper(){ }

    /**
     * Looks up the visibility parameter that matches the channel. Channels other than the five
     * outputs, and outputs without such a parameter, are reported visible. For example, RED is
     * hidden when parameter -16 holds 0 and shown when it holds 1 or is absent.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> listParams,
                                    int channelNumber) {
        ControllersParameter curParam = null;
        switch (channelNumber){
            case CH_NUMB_RED:{
                curParam = ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_RED_VISIBILITY, listParams);
                break;
            }
            case CH_NUMB_GREEN:{
                curParam = ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_GREEN_VISIBILITY, listParams);
                break;
            }
            case CH_NUMB_BLUE:{
                curParam = ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_BLUE_VISIBILITY, listParams);
                break;
            }
            case CH_NUMB_OUT4:{
                curParam = ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_OUT4_VISIBILITY, listParams);
                break;
            }case CH_NUMB_OUT5:{
                curParam = ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_OUT5_VISIBILITY, listParams);
                break;
            }
        }
        // При отсутствии соответствующего параметра управления,
        // возвращаем в любом случае true
        if(curParam != null){
            // Канал отображается только при значении 1
            if(curParam.getValue() != 1){
                return false;
            }
        }
        return true;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Union of the command keys that any channel of this controller can take, in a fixed order
     * kept by LinkedHashSet. OutOn and OutOff are also the keys that
     * getCommandKeyOfChannelIfItIsSingleCommand returns for the virtual channel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels(){
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutSetVariant.toString());
        return commandsKeys;
    }

    /**
     * Both the controller mode and the channel mode are ignored; the delegate decides by channel
     * number alone, since every output shares the one mode MODE_CH_OUT_VALUE.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
                                                                       int controllerMode,
                                                                       byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    /**
     * A null channel yields an empty set. Outputs 0..4 take a value command and effect channels
     * 5..10 a variant command. Any other number, including the virtual channel, gets an empty set.
     * Unlike getCommandsKeysOfControllerChannelByControllerTypeAndMode, the result does not depend
     * on the mode.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if(channel == null){
            return commandsKeys;
        }
        switch (channel.getNumber()){
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:{
                commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                break;
            }
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_CH5:
            case CH_NUMB_EFFECT_RGB:{
                commandsKeys.add(ChannelCommandType.OutSetVariant.toString());
                break;
            }
        }
        return commandsKeys;
    }

    /**
     * This controller exposes no parameter commands. Every parameter-command query here returns a
     * new empty set, whatever the mode or parameter.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters(){
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param,
                                                                       int controllerMode,
                                                                       byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Controller-level keys across all modes. OutComfort is listed here and titled by
     * getCommandTitle, while getCommandsKeysOfControllerByMode offers only OutSetValue, and only
     * in RGB mode.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        commandsKeys.add(ChannelCommandType.OutComfort.toString());
        commandsKeys.add(ChannelCommandType.OutSetVariant.toString());
        return commandsKeys;
    }

    /**
     * Builds the display color from the current red, green and blue channel values. A channel
     * missing from the list counts as 0, so an empty list gives the color for 0, 0, 0. It is
     * static, so callers can use it without the singleton.
     */
    public static int getColor(ArrayList<Channel> channels) {
        Channel redChannel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_RED);
        int redValue = redChannel == null ? 0 : ChannelsHelper.getChannelValueAsInteger(redChannel);
        Channel greenChannel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_GREEN);
        int greenValue = greenChannel == null ? 0 : ChannelsHelper.getChannelValueAsInteger(greenChannel);
        Channel blueChannel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_BLUE);
        int blueValue = blueChannel == null ? 0 : ChannelsHelper.getChannelValueAsInteger(blueChannel);
        return RgbHelper.getRgbColorForDisplay(redValue, greenValue, blueValue);
    }

    /**
     * Only RGB mode has a controller-level command: OutSetValue, whose packed color
     * getChannelsValuesOfController splits into the three color channels. Dimmer mode and unknown
     * modes return an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        switch (ControllersParametersHelper.getModeBits(mode)){
            case MODE_RGB:{
                commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                break;
            }
        }
        return commandsKeys;
    }

    /**
     * A title is produced only in RGB mode. OutSetValue and OutComfort take the enum's own name,
     * and OutSetVariant takes a localized string read through AppCore's context. Any other key,
     * dimmer mode or an unknown mode yields "". The key must not be null, because equals is called
     * on it.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        String title = "";
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_RGB:{
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
                    title = ChannelCommandType.OutSetValue.getName();
                } else if(commandKey.equals(ChannelCommandType.OutComfort.toString())){
                    title = ChannelCommandType.OutComfort.getName();
                } else if(commandKey.equals(ChannelCommandType.OutSetVariant.toString())){
                    title = AppCore.getContext().getString(R.string.rgb_effect);
                }
                break;
            }
        }
        return title;
    }

    /**
     * The channels offered for commands depend on the mode. In dimmer mode all five outputs and
     * effect channels 1..5 are offered, but not the RGB effect. In RGB mode red, green, blue and
     * effects 1..3 get no keys, because the color is set at controller level; OUT4, OUT5, effects
     * 4 and 5 and the RGB effect remain.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode,
                                                                                           Channel channel,
                                                                                           Collection<ControllersParameter> params) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if(channel == null){
            return commandsKeys;
        }
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                switch (channel.getNumber()){
                    case CH_NUMB_RED:
                    case CH_NUMB_GREEN:
                    case CH_NUMB_BLUE:
                    case CH_NUMB_OUT4:
                    case CH_NUMB_OUT5:{
                        commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                        break;
                    }
                    case CH_NUMB_EFFECT_CH1:
                    case CH_NUMB_EFFECT_CH2:
                    case CH_NUMB_EFFECT_CH3:
                    case CH_NUMB_EFFECT_CH4:
                    case CH_NUMB_EFFECT_CH5:{
                        commandsKeys.add(ChannelCommandType.OutSetVariant.toString());
                        break;
                    }
                }
                break;
            }
            case MODE_RGB:{
                switch (channel.getNumber()){
                    case CH_NUMB_OUT4:
                    case CH_NUMB_OUT5:{
                        commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                        break;
                    }
                    case CH_NUMB_EFFECT_RGB:
                    case CH_NUMB_EFFECT_CH4:
                    case CH_NUMB_EFFECT_CH5:{
                        commandsKeys.add(ChannelCommandType.OutSetVariant.toString());
                        break;
                    }
                }
                break;
            }
        }
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        return commandsKeys;
    }

    /**
     * The channels argument is ignored. The eleven real channels 0..10 are listed in a fixed
     * order, and the virtual channel 11 is not included.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_RED);
        channelsNumbers.add(CH_NUMB_GREEN);
        channelsNumbers.add(CH_NUMB_BLUE);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_OUT5);

        channelsNumbers.add(CH_NUMB_EFFECT_CH1);
        channelsNumbers.add(CH_NUMB_EFFECT_CH2);
        channelsNumbers.add(CH_NUMB_EFFECT_CH3);
        channelsNumbers.add(CH_NUMB_EFFECT_CH4);
        channelsNumbers.add(CH_NUMB_EFFECT_CH5);
        channelsNumbers.add(CH_NUMB_EFFECT_RGB);
        return channelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {

        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    /**
     * Returns the mode byte as ControllersParametersHelper extracts it, without reducing it to the
     * mode bits used elsewhere.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Maps the mode to position 0 (dimmers) or 1 (RGB) in the rgb_mode string array. The array
     * must therefore hold at least two titles in that order, or get throws
     * IndexOutOfBoundsException.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        int modeNumbAsInt = getModeNumberByModeByte(ControllersParametersHelper.getModeByte(controllerMode));
        Resources resources = AppCore.getContext().getResources();
        ArrayList<String> modeTitles = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.rgb_mode)));
        return modeTitles.get(modeNumbAsInt);
    }

    /**
     * Unrecognised mode bits fall back to 0, so an unknown mode is titled as the dimmer mode
     * rather than failing.
     */
    private static int getModeNumberByModeByte(byte mode) {
        int result = 0;
        switch (ControllersParametersHelper.getModeBits(mode)){
            case MODE_DIMMERS:{
                result = 0;
                break;
            }
            case MODE_RGB:{
                result = 1;
                break;
            }
        }
        return result;
    }

    /**
     * Gives the same sets as getOutChannelsNumbersByMode, and params is ignored. Dimmer mode
     * yields ten channels and RGB mode five, red, green and blue being left to the
     * controller-level color. Any mode other than the two known ones gives an empty set.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channels = new LinkedHashSet<>();
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                channels.add(CH_NUMB_RED);
                channels.add(CH_NUMB_GREEN);
                channels.add(CH_NUMB_BLUE);
                channels.add(CH_NUMB_OUT4);
                channels.add(CH_NUMB_OUT5);

                channels.add(CH_NUMB_EFFECT_CH1);
                channels.add(CH_NUMB_EFFECT_CH2);
                channels.add(CH_NUMB_EFFECT_CH3);
                channels.add(CH_NUMB_EFFECT_CH4);
                channels.add(CH_NUMB_EFFECT_CH5);
                break;
            }
            case MODE_RGB:{
                channels.add(CH_NUMB_OUT4);
                channels.add(CH_NUMB_OUT5);

                channels.add(CH_NUMB_EFFECT_CH4);
                channels.add(CH_NUMB_EFFECT_CH5);
                channels.add(CH_NUMB_EFFECT_RGB);
                break;
            }
        }
        return channels;
    }

    /**
     * Mirrors the scenario-clause list. In RGB mode the three color outputs and effects 1..3 are
     * omitted, leaving OUT4, OUT5, effects 4 and 5 and the RGB effect. Both channels and params
     * are unused.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels,
                                                              Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> outChannels = new LinkedHashSet<>();
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                outChannels.add(CH_NUMB_RED);
                outChannels.add(CH_NUMB_GREEN);
                outChannels.add(CH_NUMB_BLUE);
                outChannels.add(CH_NUMB_OUT4);
                outChannels.add(CH_NUMB_OUT5);

                outChannels.add(CH_NUMB_EFFECT_CH1);
                outChannels.add(CH_NUMB_EFFECT_CH2);
                outChannels.add(CH_NUMB_EFFECT_CH3);
                outChannels.add(CH_NUMB_EFFECT_CH4);
                outChannels.add(CH_NUMB_EFFECT_CH5);
                break;
            }
            case MODE_RGB:{
                outChannels.add(CH_NUMB_OUT4);
                outChannels.add(CH_NUMB_OUT5);

                outChannels.add(CH_NUMB_EFFECT_CH4);
                outChannels.add(CH_NUMB_EFFECT_CH5);
                outChannels.add(CH_NUMB_EFFECT_RGB);
                break;
            }
        }
        return outChannels;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode){
        return new LinkedHashSet<>();
    }

    /**
     * Only a value command lets the user enter a number; on/off, comfort and variant commands
     * carry no value set by the user. The key must not be null, because equals is called on it.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    /**
     * Same rule at channel level: only OutSetValue carries a value the user sets.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    /**
     * Splits a packed color into the three color channels, and only for RGB mode with OutSetValue;
     * otherwise the map is empty. Color.red, green and blue take bits 16..23, 8..15 and 0..7. So
     * 0xFF336699 gives red 51, green 102 and blue 153, and the alpha byte is dropped.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode,
                                                               String commandKey,
                                                               int commandValue) {
        Map<Integer, Integer> channelsValues = new HashMap<>();
        if(ControllersParametersHelper.getModeBits(controllerMode) != MODE_RGB){
            return channelsValues;
        }
        if(!commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelsValues;
        }
        channelsValues.put(CH_NUMB_RED, Color.red(commandValue));
        channelsValues.put(CH_NUMB_GREEN, Color.green(commandValue));
        channelsValues.put(CH_NUMB_BLUE, Color.blue(commandValue));
        return channelsValues;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber,
                                         String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * Dimmer mode has no controller states, so the union across modes is just the RGB states,
     * copied into a new set.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<String>(getStatesOfRgbMode());
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                return new LinkedHashSet<>();
            }
            case MODE_RGB:{
                return getStatesOfRgbMode();
            }
        }
        return new LinkedHashSet<>();
    }

    /**
     * Value, On, Off and Variant, in that order. A new set is built on each call, so callers may
     * change the result without affecting later calls.
     */
    private static LinkedHashSet<String> getStatesOfRgbMode(){
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ControllerState.Value.getKey());
        states.add(ControllerState.On.getKey());
        states.add(ControllerState.Off.getKey());
        states.add(ControllerState.Variant.getKey());
        return states;
    }

    /**
     * The channel mode is ignored, since every output has the same single mode.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
            int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels,
            Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(
                controllerMode, channelNumber, channels, params);
    }

    /**
     * Mode, channels and params are ignored. Each of the five outputs reports the OutSetValue
     * state, and every other channel reports none.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(
            int controllerMode, int channelNumber,
            Collection<Channel> channels,
            Collection<ControllersParameter> params) {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();
        switch (channelNumber){
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:{
                statesKeys.add(ChannelState.OutSetValue.getKey());
                break;
            }
        }
        return statesKeys;
    }

    /**
     * A HashSet, so the iteration order of the two modes is not guaranteed.
     */
    @Override
    public Set<Byte> getModes() {
        HashSet<Byte> modes = new HashSet<>();
        modes.add(((byte) MODE_DIMMERS));
        modes.add(((byte) MODE_RGB));
        return modes;
    }


    /**
     * Output channels offer the single output mode, and input channels the input mode list.
     * Anything else, such as the virtual channel, gives an empty set; the controller mode is not
     * consulted.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode,
                                                  int channelNumber){
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<>();
        if(isOutChannel(channelNumber)){
            channelModes = getOutChannelsModes();

        } else if(isInChannel(channelNumber)){
            channelModes = getInChannelsModes();
        }
        return channelModes;
    }

    private static byte getModeOfOutChannel(){
        return MODE_CH_OUT_VALUE;
    }

    public static LinkedHashSet<Byte> getOutChannelsModes(){
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(getModeOfOutChannel());
        return modes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes(){
        return new LinkedHashSet<>();
    }

    /**
     * Returns -1 when the channel is neither an output nor an input. The channel must not be null,
     * because its number is read directly.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        byte channelMode = -1;
        if(isOutChannel(channel.getNumber())){
            channelMode = getModeOfOutChannel();

        } else if(isInChannel(channel.getNumber())){
            channelMode = getModeOfInChannel();
        }
        return channelMode;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Translates a controller-level command value into the value of one channel. In dimmer mode,
     * value and variant commands pass the value through unchanged. In RGB mode, a value command
     * picks the matching color byte and a variant command encodes effect channels. Every other
     * combination returns Integer.MIN_VALUE as the no-value marker.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey,
                                                             int channelValue) {
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString())
                        || commandKey.equals(ChannelCommandType.OutSetVariant.toString())){
                    return channelValue;
                }
                break;
            }
            case MODE_RGB:{
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
                    // In RGB mode channelValue packs the color into its low three bytes and a
                    // brightness percentage into the alpha byte. The brightness is read first
                    // because only the blue channel carries it on.
                    int brightness = RgbHelper.getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(channelValue);
                    // Channels other than red, green and blue keep 0 here, so OUT4 or OUT5 get 0
                    // from a controller color command. For a channelValue whose low bytes are
                    // 0x336699, red yields 51 and green 102.
                    int value = 0;
                    switch (channelNumber){
                        case CH_NUMB_RED:{
                            value = Color.red(channelValue);
                            break;
                        }
                        case CH_NUMB_GREEN:{
                            value = Color.green(channelValue);
                            break;
                        }
                        case CH_NUMB_BLUE:{
                            // Blue - отдельно
                            value = Color.blue(channelValue);
                            break;
                        }
                    }
                    // The cast to byte keeps only the low 8 bits, which loses nothing for a
                    // percentage of 0..100. For blue, the returned value comes from RgbHelper
                    // rather than being the plain color byte.
                    if(channelNumber == CH_NUMB_BLUE){
                        return RgbHelper.createDataOfBlueColorByRgbColorAndBrightness(value, (byte)brightness);
                    }
                    return value;
                } else if(commandKey.equals(ChannelCommandType.OutSetVariant.toString())){
                    switch (channelNumber){
                        case CH_NUMB_EFFECT_CH1:
                        case CH_NUMB_EFFECT_CH2:
                        case CH_NUMB_EFFECT_CH3:
                        case CH_NUMB_EFFECT_CH4:
                        case CH_NUMB_EFFECT_CH5:{
                            return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(
                                    commandKey, channelValue, true);
                        }
                        case CH_NUMB_EFFECT_RGB:{
                            return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(
                                    commandKey, channelValue, false);
                        }
                        default:{
                            return channelValue;
                        }
                    }
                }
                break;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The controller mode is ignored. Only effect channels are re-encoded, and only for
     * OutSetVariant; every other channel returns channelValue unchanged.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey, int channelValue) {
        switch (channelNumber){
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_CH5:{
                return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, true);
            }
            case CH_NUMB_EFFECT_RGB:{
                return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, false);
            }
            default: {
                return channelValue;
            }
        }
    }

    /**
     * For OutSetVariant the incoming value is an effect index. The effect is looked up in the
     * matching table, and its presence is recorded as not being the absent entry. RgbEffectsHelper
     * then builds the channel value from the index and that flag, with the last argument fixed to
     * true. Other commands return the value untouched.
     */
    private int getChannelValueByCommandKeyAndChannelValue_ChannelEffect(String commandKey,
                                                                         int value,
                                                                         boolean forChannelEffect){
        if(commandKey.equals(ChannelCommandType.OutSetVariant.toString())){
            RgbEffect currentEffect;
            boolean currentEffectPresent;
            if(forChannelEffect){
                currentEffect = RgbEffectsHelper.getEffectByIndex_SingleChannel(value);
                currentEffectPresent = !currentEffect.isAbsent();
                return RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_SingleChannel(
                        value, currentEffectPresent, true);
            }
            currentEffect = RgbEffectsHelper.getEffectByIndex_Rgb(value);
            currentEffectPresent = !currentEffect.isAbsent();
            return RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_Rgb(
                    value, currentEffectPresent, true);
        }
        return value;
    }

    /**
     * In RGB mode, a value command on any channel other than OUT4 and OUT5 tells the caller to
     * combine channel values, which getSumChannelValue then packs into one color. Dimmer mode
     * never sums.
     */
    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        boolean needSum = false;
        if(ControllersParametersHelper.getModeBits(controllerMode) == MODE_RGB){
            if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
                if(channelNumber != CH_NUMB_OUT4
                        && channelNumber != CH_NUMB_OUT5){
                    needSum = true;
                }
            }
        }
        return needSum;
    }

    /**
     * Expects a list indexed by channel number, so positions 0, 1 and 2 are red, green and blue,
     * because those constants equal the list indexes. A null list, fewer than three values or
     * dimmer mode give Integer.MIN_VALUE; commandKey is not checked.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        if(ControllersParametersHelper.getModeBits(controllerMode) == MODE_RGB){
            if(channelsValues != null){
                if(channelsValues.size() >= 3){
                    return RgbHelper.getRgbColorForDisplay(channelsValues.get(CH_NUMB_RED),
                            channelsValues.get(CH_NUMB_GREEN), channelsValues.get(CH_NUMB_BLUE));
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The mode is ignored. The value command is chosen only when red, green and blue are all
     * present; otherwise "" means no controller command applies. A null map throws, because get is
     * called on it.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        Integer redValue = channelsValues.get(CH_NUMB_RED);
        Integer greenValue = channelsValues.get(CH_NUMB_GREEN);
        Integer blueValue = channelsValues.get(CH_NUMB_BLUE);
        if (redValue != null && greenValue != null && blueValue != null) {
            return ChannelCommandType.OutSetValue.toString();
        }
        return "";
    }

    /**
     * Outputs 0..4 map to OutSetValue and effect channels to OutSetVariant. For input channels a
     * zero value maps to InInactive and a positive one to InActive. A negative input value, and a
     * number that is neither output nor input, give "".
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        String commandKey = "";
        if(isOutChannel(channelNumber)){
            switch (channelNumber){
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                case CH_NUMB_OUT4:
                case CH_NUMB_OUT5:{
                    commandKey = ChannelCommandType.OutSetValue.toString();
                    break;
                }
                case CH_NUMB_EFFECT_CH1:
                case CH_NUMB_EFFECT_CH2:
                case CH_NUMB_EFFECT_CH3:
                case CH_NUMB_EFFECT_CH4:
                case CH_NUMB_EFFECT_CH5:
                case CH_NUMB_EFFECT_RGB:{
                    commandKey = ChannelCommandType.OutSetVariant.toString();
                    break;
                }
            }
        } else if(isInChannel(channelNumber)){
            if(channelValue == 0){
                commandKey = ChannelCommandType.InInactive.toString();
            } else if(channelValue > 0){
                commandKey = ChannelCommandType.InActive.toString();
            }
        }
        return  commandKey;
    }

    /**
     * Outputs are flagged true and effect channels false, whatever the mode. The virtual channel
     * has no entry, so Map.get returns null for it.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer,Boolean> mapChannelsSigning = new HashMap<>();
        mapChannelsSigning.put(CH_NUMB_RED, true);
        mapChannelsSigning.put(CH_NUMB_GREEN, true);
        mapChannelsSigning.put(CH_NUMB_BLUE, true);
        mapChannelsSigning.put(CH_NUMB_OUT4, true);
        mapChannelsSigning.put(CH_NUMB_OUT5, true);

        mapChannelsSigning.put(CH_NUMB_EFFECT_CH1, false);
        mapChannelsSigning.put(CH_NUMB_EFFECT_CH2, false);
        mapChannelsSigning.put(CH_NUMB_EFFECT_CH3, false);
        mapChannelsSigning.put(CH_NUMB_EFFECT_CH4, false);
        mapChannelsSigning.put(CH_NUMB_EFFECT_CH5, false);

        mapChannelsSigning.put(CH_NUMB_EFFECT_RGB, false);
        return mapChannelsSigning;
    }

    /**
     * Derives a brightness from the raw values (in RGB mode only, otherwise 100) and converts each
     * output from 0..255 to the 0..100 display range with that brightness.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        int brightnessPercentage = getBrightnessByMode(controllerMode, channelsValues);
        return convertChannelsValuesFromModelForUiByBrightnessFactor(channelsValues, brightnessPercentage);
    }

    /**
     * Starts at 100 percent. Only RGB mode with all three color values present replaces it with
     * RgbHelper.getMaxBrightnessOfChannels, so a missing color value or dimmer mode leaves full
     * brightness. The map must not be null.
     */
    private static int getBrightnessByMode(int mode, Map<Integer, Integer> channelsValues){
        int brightnessPercentage = 100;
        switch (ControllersParametersHelper.getModeBits(mode)){
            case MODE_RGB:{
                Integer redValue = channelsValues.get(CH_NUMB_RED);
                Integer greenValue = channelsValues.get(CH_NUMB_GREEN);
                Integer blueValue = channelsValues.get(CH_NUMB_BLUE);
                if (redValue != null && greenValue != null && blueValue != null) {
                    brightnessPercentage = RgbHelper.getMaxBrightnessOfChannels(redValue, greenValue, blueValue);
                }
                break;
            }
        }
        return brightnessPercentage;
    }

    /**
     * Public variant that forces 100 percent, for callers that want the 0..255 to 0..100 rescaling
     * without the brightness derived from the mode.
     */
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUiWithoutBrightnessFactor(Map<Integer, Integer> channelsValues){
        int brightnessPercentage = 100;
        return convertChannelsValuesFromModelForUiByBrightnessFactor(channelsValues, brightnessPercentage);
    }

    /**
     * Each output is rescaled with CH_VALUE_RATIO_FOR_DISPLAY and its brightness factor, which is
     * 100 for OUT4 and OUT5. Effect and other channels are copied unchanged. The result is a
     * LinkedHashMap that follows the key order of the input map. Output values must not be null,
     * because they are unboxed to int.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUiByBrightnessFactor(
            Map<Integer, Integer> channelsValues, int referenceBrightness
    ){
        LinkedHashMap<Integer, Integer> channelsValuesForUi = new LinkedHashMap<>();
        for (Integer chNumb : channelsValues.keySet()) {
            switch (chNumb){
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                case CH_NUMB_OUT4:
                case CH_NUMB_OUT5:{
                    int brightnessFactor = getBrightnessByChannelNumber(chNumb,
                            referenceBrightness);
                    int valueForUIDimmerChannel = channelsValues.get(chNumb);
                    // Integer.MIN_VALUE skips the conversion and then reaches the clamp below,
                    // ending up as 0, as does any negative converted value. No output leaves this
                    // method below 0.
                    if(valueForUIDimmerChannel != Integer.MIN_VALUE){
                        valueForUIDimmerChannel = RgbHelper.convertChannelValue(
                                CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(chNumb), brightnessFactor);
                    }
                    // Преобразуем в положительное число
                    if(valueForUIDimmerChannel < 0){
                        valueForUIDimmerChannel = 0;
                    }
                    channelsValuesForUi.put(chNumb, valueForUIDimmerChannel);
                    break;
                }
                default:{
                    channelsValuesForUi.put(chNumb, channelsValues.get(chNumb));
                    break;
                }
            }
        }
        return channelsValuesForUi;
    }

    /**
     * Parameters need no scaling; a copy leaves the caller's map untouched.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(
            int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    /**
     * Reverse of convertChannelsValuesFromModelForUi: outputs are scaled from percent with factor
     * 2.55 and clamped at 0, so 40 percent corresponds to 102 on the model scale. The brightness
     * is computed from the UI values passed in, not from model values. The result is a HashMap, so
     * key order is not kept.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(
            int controllerMode, Map<Integer, Integer> channelsValues) {
        Map<Integer, Integer> channelsValuesForModel = new HashMap<>();
        int brightnessPercentage = getBrightnessByMode(controllerMode, channelsValues);
        int valueForModelDimmerChannel;
        int brightnessFactor;
        for (Integer chNumb : channelsValues.keySet()) {
            switch (chNumb){
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                case CH_NUMB_OUT4:
                case CH_NUMB_OUT5:{
                    brightnessFactor = getBrightnessByChannelNumber(chNumb, brightnessPercentage);
                    // 255 / 100
                    valueForModelDimmerChannel = RgbHelper.convertChannelValue(
                            2.55F, channelsValues.get(chNumb), brightnessFactor);
                    if(valueForModelDimmerChannel <= CH_MIN_VALUE){
                        valueForModelDimmerChannel = CH_MIN_VALUE;
                    }
                    channelsValuesForModel.put(chNumb, valueForModelDimmerChannel);
                    break;
                }
                default:{
                    channelsValuesForModel.put(chNumb, channelsValues.get(chNumb));
                    break;
                }
            }
        }
        return channelsValuesForModel;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    /**
     * Same scaling as the model-to-UI path, for values coming from the device. Integer.MIN_VALUE
     * is not skipped here: it is converted like any other value, and results at or below 0 are
     * clamped to 0.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(
            int controllerMode,
            Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> convertedChannelsValues = new LinkedHashMap<>();
        int brightnessPercentage = getBrightnessByMode(controllerMode, channelsValues);
        for (Integer channelNumber : channelsValues.keySet()) {
            switch (channelNumber){
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                case CH_NUMB_OUT4:
                case CH_NUMB_OUT5:{
                    int brightnessFactor = getBrightnessByChannelNumber(channelNumber,
                            brightnessPercentage);
                    int convertedChannelValue = RgbHelper.convertChannelValue(
                            CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(channelNumber), brightnessFactor);
                    if(convertedChannelValue <= CH_MIN_VALUE){
                        convertedChannelValue = CH_MIN_VALUE;
                    }
                    convertedChannelsValues.put(channelNumber, convertedChannelValue);
                    break;
                }
                default:{
                    convertedChannelsValues.put(channelNumber, channelsValues.get(channelNumber));
                    break;
                }
            }
        }
        return convertedChannelsValues;
    }

    /**
     * Mirror of convertChannelsValuesFromUiForModel for outgoing values. Brightness comes from the
     * given values, outputs are scaled by 2.55 and clamped to 0, and other channels are copied.
     * The result is a HashMap, so key order is not kept.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(
            int controllerMode,
            Map<Integer, Integer> channelsValues) {
        Map<Integer, Integer> convertedChannelsValues = new HashMap<>();
        int brightnessPercentage = getBrightnessByMode(controllerMode, channelsValues);
        for (Integer channelNumber : channelsValues.keySet()) {
            switch (channelNumber){
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                case CH_NUMB_OUT4:
                case CH_NUMB_OUT5:{
                    int brightnessFactor = getBrightnessByChannelNumber(channelNumber,
                            brightnessPercentage);
                    // 255 / 100
                    int convertedChannelValue = RgbHelper.convertChannelValue(
                            2.55F, channelsValues.get(channelNumber), brightnessFactor);
                    if(convertedChannelValue <= CH_MIN_VALUE){
                        convertedChannelValue = CH_MIN_VALUE;
                    }
                    convertedChannelsValues.put(channelNumber, convertedChannelValue);
                    break;
                }
                default:{
                    convertedChannelsValues.put(channelNumber, channelsValues.get(channelNumber));
                    break;
                }
            }
        }
        return convertedChannelsValues;
    }

    /**
     * For any channel other than the virtual one: in dimmer mode, and for OUT4 or OUT5 in RGB
     * mode, an impulse-type output gets OutSetValue. Everything else returns "", meaning there is
     * no single command. The channel must not be null.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if(isVirtualChannel(channel.getNumber())){
            // Для виртуального комплексного канала:
            int curValue = ChannelsHelper.getChannelValueAsInteger(channel);
            // A zero value means off, so the only single action offered is to turn it on. Any
            // non-zero value, negative ones included, offers turning it off.
            if(curValue == 0){
                return ChannelCommandType.OutOn.toString();
            }
            return ChannelCommandType.OutOff.toString();
        }
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                return getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(channel);
            }
            case MODE_RGB:{
                if(channel.getNumber() == CH_NUMB_OUT4
                        || channel.getNumber() == CH_NUMB_OUT5){
                    return getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(channel);
                }
                break;
            }
        }
        return "";
    }


    /**
     * Requires both an output number and a channel type that ChannelsHelper.isImpulseByType
     * accepts; it is used for all five outputs.
     */
    private String getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(Channel channel) {
        if(isOutChannel(channel.getNumber())
                && ChannelsHelper.isImpulseByType(channel.getChannelType())){
            return ChannelCommandType.OutSetValue.toString();
        }
        return "";
    }

    /**
     * The mode is read from parameter 0 in params, not passed in. Dimmer and RGB modes each have
     * their own builder. Any other mode returns the empty list created at the start.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(
            LinkedHashMap<Integer, Integer> channelsValues,
            Collection<ControllersParameter> params
    ) {
        // Список для произнесения:
        ArrayList<String> speechTags = new ArrayList<>();

        // Параметр Тип режима:
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_MODE_TYPE, params);
        // Without the mode parameter there is no way to tell which builder applies, so a new empty
        // list is returned.
        if(modeParam == null){
            return new ArrayList<>();
        }
        // Получаем режим в виде целочисленного значения
        int mode = ControllersParametersHelper.getModeBits(modeParam.getValue());
        switch (mode){
            case MODE_DIMMERS:{
                speechTags = getSpeechTagsForNewChannelsValuesDimmers(channelsValues, params);
                break;
            }
            case MODE_RGB:{
                speechTags = getSpeechTagsForNewChannelsValuesRgb(channelsValues, params);
                break;
            }
        }
        return speechTags;
    }


    /**
     * Walks the new values in insertion order and, for each output, looks up its SET_VALUE speech
     * parameter. The spoken string is the parameter title, a space and the raw value, so the title
     * "Red" with value 40 gives "Red 40". Effect channels search for Integer.MIN_VALUE and
     * contribute only if such a parameter exists. An output without its parameter is skipped.
     */
    private static ArrayList<String> getSpeechTagsForNewChannelsValuesDimmers(
            LinkedHashMap<Integer, Integer> newChannelsValues,
            Collection<ControllersParameter> controllersParameters){
        ArrayList<String> speechTags = new ArrayList<>();
        int channelNumber;
        ControllersParameter curParam;
        int paramNumber;
        for (Integer chNumb : newChannelsValues.keySet()) {
            channelNumber = chNumb;
            // Определяем параметр для канала:
            paramNumber = Integer.MIN_VALUE;
            switch (channelNumber){
                case CH_NUMB_RED:{
                    paramNumber = PARAM_NUMB_RED_SPEECH_TAG_SET_VALUE;
                    break;
                }
                case CH_NUMB_GREEN:{
                    paramNumber = PARAM_NUMB_GREEN_SPEECH_TAG_SET_VALUE;
                    break;
                }
                case CH_NUMB_BLUE:{
                    paramNumber = PARAM_NUMB_BLUE_SPEECH_TAG_SET_VALUE;
                    break;
                }
                case CH_NUMB_OUT4:{
                    paramNumber = PARAM_NUMB_OUT4_SPEECH_TAG_SET_VALUE;
                    break;
                }
                case CH_NUMB_OUT5:{
                    paramNumber = PARAM_NUMB_OUT5_SPEECH_TAG_SET_VALUE;
                    break;
                }
            }
            curParam = ControllersParametersHelper.getParamByNumber(
                    paramNumber, controllersParameters);
            if(curParam != null){
                speechTags.add(curParam.getTitle() + " "
                        + String.valueOf(newChannelsValues.get(channelNumber)));
            }
        }
        return speechTags;
    }

    /**
     * Same format as the dimmer builder, but only OUT4 and OUT5 are spoken; changes to red, green
     * and blue in RGB mode produce no speech here. The inner switch always matches, because the
     * surrounding test already limits the number.
     */
    private static ArrayList<String> getSpeechTagsForNewChannelsValuesRgb(
            LinkedHashMap<Integer, Integer> newChannelsValues,
            Collection<ControllersParameter> controllersParameters) {
        ArrayList<String> speechTags = new ArrayList<>();
        int channelNumber;
        ControllersParameter curParam;
        int paramNumber;
        for (Integer chNumb : newChannelsValues.keySet()) {
            channelNumber = chNumb;
            // Список формируется только для каналов OUT4 и OUT5
            if(channelNumber == CH_NUMB_OUT4
                    || channelNumber == CH_NUMB_OUT5){
                // Определяем параметр для канала:
                paramNumber = Integer.MIN_VALUE;
                switch (channelNumber){
                    case CH_NUMB_OUT4:{
                        paramNumber = PARAM_NUMB_OUT4_SPEECH_TAG_SET_VALUE;
                        break;
                    }
                    case CH_NUMB_OUT5:{
                        paramNumber = PARAM_NUMB_OUT5_SPEECH_TAG_SET_VALUE;
                        break;
                    }
                }
                curParam = ControllersParametersHelper.getParamByNumber(
                        paramNumber, controllersParameters);
                if(curParam != null){
                    speechTags.add(curParam.getTitle() + " "
                            + String.valueOf(newChannelsValues.get(channelNumber)));
                }
            }
        }
        return speechTags;
    }

    /**
     * Validates text typed for an output against the display range 0..100. Empty text and the
     * decimal form of Integer.MIN_VALUE are accepted as "no value"; "150" or "abc" fail. Effect
     * and other channels accept any text, and the mode is ignored. The string must not be null.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        switch (channelNumber){
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:{
                // Не проверяем основание системы счисления - предполагаем, что
                // десятичное
                if(!channelValueString.equals("")
                        && !channelValueString.equals(String.valueOf(Integer.MIN_VALUE))
                        // Может быть только число, находящееся в диапазоне от 0 до 100
                        && !StringHelper.isStrIsIntegerInRange(channelValueString, CH_MIN_VALUE, CH_MAX_VALUE_FOR_DISPLAY)){
                    return false;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels,
                                               Map<Integer, Integer> paramsValues) {
        return false;
    }

    /**
     * Only RGB mode lacks free text input for the controller value; there the controller value is
     * a packed color.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        int modeType = ControllersParametersHelper.getModeBits(controllerMode);
        return modeType != MODE_RGB;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(
            int controllerMode,
            Collection<Channel> channels,
            Collection<ControllersParameter> params,
            Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(
            int controllerMode,
            Collection<Channel> channels,
            Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels,
                                                int controllerMode,
                                                boolean isVirtualGroup) {
    }

    /**
     * Missing color values count as CH_MIN_VALUE (0). The three values are packed with
     * RgbHelper.getRgbColorForDisplay; the result feeds the color line of the RGB statistics.
     */
    private static int getRgbColor_ByteChannelsNumbers(
            Map<Integer, Integer> channelsValues) {
        // Получаем значения каналов в BYTE-значениях:
        Integer redValue = channelsValues.get(CH_NUMB_RED);
        if(redValue == null){
            redValue = CH_MIN_VALUE;
        }
        Integer greenValue = channelsValues.get(CH_NUMB_GREEN);
        if(greenValue == null){
            greenValue = CH_MIN_VALUE;
        }
        Integer blueValue = channelsValues.get(CH_NUMB_BLUE);
        if(blueValue == null){
            blueValue = CH_MIN_VALUE;
        }
        return RgbHelper.getRgbColorForDisplay(redValue, greenValue, blueValue);
    }

    /**
     * Same packing as getRgbColor_ByteChannelsNumbers. It is used when a controller value command
     * is built from channel values in RGB mode.
     */
    private static int getRgbColor(
            Map<Integer, Integer> channelsValuesForUI) {
        Integer redValue = channelsValuesForUI.get(CH_NUMB_RED);
        if(redValue == null){
            redValue = CH_MIN_VALUE;
        }
        Integer greenValue = channelsValuesForUI.get(CH_NUMB_GREEN);
        if(greenValue == null){
            greenValue = CH_MIN_VALUE;
        }
        Integer blueValue = channelsValuesForUI.get(CH_NUMB_BLUE);
        if(blueValue == null){
            blueValue = CH_MIN_VALUE;
        }
        return RgbHelper.getRgbColorForDisplay(redValue, greenValue, blueValue);
    }

    /**
     * Produces display text per mode: effect channels go through RgbEffectsHelper and outputs
     * through the percent conversion. In RGB mode red, green, blue and effects 1..3, and in dimmer
     * mode the RGB effect, fall through to "". An unknown mode also gives "".
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        String channelValueForUi = "";
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                switch (channelNumber){
                    case CH_NUMB_EFFECT_CH1:
                    case CH_NUMB_EFFECT_CH2:
                    case CH_NUMB_EFFECT_CH3:
                    case CH_NUMB_EFFECT_CH4:
                    case CH_NUMB_EFFECT_CH5:{
                        channelValueForUi = RgbEffectsHelper.convertChannelValueFromModelToUi_Channel_Effect(channelNumber, channelValue);
                        break;
                    }
                    case CH_NUMB_RED:
                    case CH_NUMB_GREEN:
                    case CH_NUMB_BLUE:
                    case CH_NUMB_OUT4:
                    case CH_NUMB_OUT5:{
                        channelValueForUi = convertChannelValueFromModelToUi_Dimmers(channelValue);
                        break;
                    }
                }
                break;
            }
            case MODE_RGB:{
                switch (channelNumber){
                    case CH_NUMB_EFFECT_RGB:
                    case CH_NUMB_EFFECT_CH4:
                    case CH_NUMB_EFFECT_CH5:{
                        channelValueForUi = RgbEffectsHelper.convertChannelValueFromModelToUi_Channel_Effect(channelNumber, channelValue);
                        break;
                    }
                    case CH_NUMB_OUT4:
                    case CH_NUMB_OUT5:{
                        channelValueForUi = convertChannelValueFromModelToUi_Dimmers(channelValue);
                        break;
                    }
                }
                break;
            }
        }
        return channelValueForUi;
    }

    /**
     * In dimmer mode every channel number, effect channels included, is parsed as a percentage. In
     * RGB mode only OUT4 and OUT5 are parsed; every other case returns Integer.MIN_VALUE.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber,
                                                String channelValue) {
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                return convertChannelValueFromUiToModel_Dimmers(channelValue);
            }
            case MODE_RGB:{
                switch (channelNumber){
                    case CH_NUMB_OUT4:
                    case CH_NUMB_OUT5:{
                        return convertChannelValueFromUiToModel_Dimmers(channelValue);
                    }
                }
                break;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Text that is not a decimal integer, null included, raises an exception that is caught, and
     * the value is treated as 0. Bad input therefore becomes the minimum value instead of an
     * error. With factor 2.55, "40" corresponds to 102 and "100" to 255.
     */
    private static int convertChannelValueFromUiToModel_Dimmers(String value) {
        int channelValue = 0;
        try {
            channelValue = Integer.parseInt(value);
        } catch (Exception ex) { }
        // 255 * (value / 100);
        return ChannelsHelper.convertValueWithFactor(2.55F, channelValue);
    }

    /**
     * Removes the brightness part with RgbHelper.getColorWithoutBrightness before scaling by
     * CH_VALUE_RATIO_FOR_DISPLAY, so brightness packed into the value does not change the
     * displayed number; 255 corresponds to 100.
     */
    private static String convertChannelValueFromModelToUi_Dimmers(int value){
        value = RgbHelper.getColorWithoutBrightness(value);
        return String.valueOf(
                ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO_FOR_DISPLAY, value));
    }

    /**
     * With factor 1, parameter values are stored and shown as the same integer, and the mode and
     * parameter number play no part.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode,
                                              int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode,
                                                 int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Only RGB mode with OutSetValue yields a value: the color packed from the red, green and blue
     * entries, with missing entries counting as 0. Everything else, unknown modes included,
     * returns Integer.MIN_VALUE.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(
            int controllerMode,
            String commandKey,
            Map<Integer, Integer> channelsValues) {
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                return Integer.MIN_VALUE;
            }
            case MODE_RGB:{
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
                    return getRgbColor(channelsValues);
                } else {
                    return Integer.MIN_VALUE;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns a list, so order matters: the five outputs come first and effect channels follow in
     * number order. The virtual channel is never included.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_RED);
        channelsNumbers.add(CH_NUMB_GREEN);
        channelsNumbers.add(CH_NUMB_BLUE);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_OUT5);
        // Effect channels are added only when FirmwareHelper.isFirmwareWithRgbEffect accepts the
        // given firmwareVersion.
        if(FirmwareHelper.isFirmwareWithRgbEffect(firmwareVersion)){
            channelsNumbers.add(CH_NUMB_EFFECT_CH1);
            channelsNumbers.add(CH_NUMB_EFFECT_CH2);
            channelsNumbers.add(CH_NUMB_EFFECT_CH3);
            channelsNumbers.add(CH_NUMB_EFFECT_CH4);
            channelsNumbers.add(CH_NUMB_EFFECT_CH5);
            channelsNumbers.add(CH_NUMB_EFFECT_RGB);
        }
        return channelsNumbers;
    }

    /**
     * Like getChannelsNumbersOfStatistics, but effect channels are filtered by mode: effects 1..5
     * in dimmer mode, and effects 4 and 5 plus the RGB effect in RGB mode. The five outputs are
     * always included, even red, green and blue in RGB mode; params is unused.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(
            int controllerMode,
            int firmwareVersion,
            Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_RED);
        channelsNumbers.add(CH_NUMB_GREEN);
        channelsNumbers.add(CH_NUMB_BLUE);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_OUT5);
        if(FirmwareHelper.isFirmwareWithRgbEffect(firmwareVersion)){
            switch (ControllersParametersHelper.getModeBits(controllerMode)){
                case MODE_DIMMERS:{
                    channelsNumbers.add(CH_NUMB_EFFECT_CH1);
                    channelsNumbers.add(CH_NUMB_EFFECT_CH2);
                    channelsNumbers.add(CH_NUMB_EFFECT_CH3);
                    channelsNumbers.add(CH_NUMB_EFFECT_CH4);
                    channelsNumbers.add(CH_NUMB_EFFECT_CH5);
                    break;
                }
                case MODE_RGB:{
                    channelsNumbers.add(CH_NUMB_EFFECT_CH4);
                    channelsNumbers.add(CH_NUMB_EFFECT_CH5);
                    channelsNumbers.add(CH_NUMB_EFFECT_RGB);
                    break;
                }
            }
        }
        return channelsNumbers;
    }

    /**
     * Only the mode parameter is recorded in statistics, whatever the firmware; the overload by
     * mode below returns the same single number.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(PARAM_NUMB_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(
            int controllerMode,
            int firmwareVersion,
            Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_MODE_TYPE);
        return paramsNumbers;
    }

    /**
     * Dispatches on the mode bits of modeByte. Dimmer mode lists each output separately, and RGB
     * mode lists the packed color plus OUT4 and OUT5. Key, controller and commands are unused, and
     * an unknown mode gives an empty list.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte modeByte, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        int mode = ControllersParametersHelper.getModeBits(modeByte);
        switch (mode){
            case MODE_DIMMERS:{
                return getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_Dimmers(
                        channels, channelsValues);
            }
            case MODE_RGB:{
                return getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_RGB(
                        channels, channelsValues);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Produces exactly three entries in a fixed order. First comes the color as text, with an
     * empty name and ChannelsHelper.CHANNEL_NUMBER_UNDEFINED; then OUT4 and OUT5 as percent
     * strings with their channel names, or "" when a channel is not found. Values for OUT4 and
     * OUT5 must be present, because they are unboxed for conversion.
     */
    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_RGB(
            Collection<Channel> channels, Map<Integer, Integer> channelsValuesForUi){
        // Цвет по значениям каналов RGB:
        int rgbColor = getRgbColor_ByteChannelsNumbers(channelsValuesForUi);

        String currentChannelValueAsString = StatisticsHelper.getValueForRgbAsString(rgbColor);

        ArrayList<StatisticsEntityDataUi> commandsOutsForStatisticsEntityDataUi = new ArrayList<>();

        String additionalExplanation = "";

        StatisticsEntityDataUi currentStatisticsEntityDataUi;
        String channelName = "";
        // 1. Цвет RGB (имя канала - пустая строка)
        commandsOutsForStatisticsEntityDataUi.add(new StatisticsEntityDataUi(
                channelName, currentChannelValueAsString, additionalExplanation,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

        // 2. Выходы OUT4 и OUT5
        int chNumbForBaseChannels;
        Channel currentChannel;
        Integer value;

        chNumbForBaseChannels = CH_NUMB_OUT4;
        value = channelsValuesForUi.get(chNumbForBaseChannels);
        currentChannelValueAsString = convertChannelValueFromModelToUi_Dimmers(value);
        currentChannel = ChannelsHelper.getChannelByNumb(channels, chNumbForBaseChannels);
        channelName = currentChannel == null ? "" : currentChannel.getName();
        currentStatisticsEntityDataUi = new StatisticsEntityDataUi(
                channelName, currentChannelValueAsString, additionalExplanation,
                chNumbForBaseChannels);
        commandsOutsForStatisticsEntityDataUi.add(currentStatisticsEntityDataUi);

        chNumbForBaseChannels = CH_NUMB_OUT5;
        value = channelsValuesForUi.get(chNumbForBaseChannels);
        currentChannelValueAsString = convertChannelValueFromModelToUi_Dimmers(value);
        currentChannel = ChannelsHelper.getChannelByNumb(channels, chNumbForBaseChannels);
        channelName = currentChannel == null ? "" : currentChannel.getName();
        currentStatisticsEntityDataUi = new StatisticsEntityDataUi(
                channelName, currentChannelValueAsString, additionalExplanation,
                chNumbForBaseChannels);
        commandsOutsForStatisticsEntityDataUi.add(currentStatisticsEntityDataUi);

        return commandsOutsForStatisticsEntityDataUi;
    }
    /**
     * Iterates the map in its own order and emits one entry per output or effect channel with a
     * non-null value; null keys and non-output numbers are skipped. Effect channels are formatted
     * with the same percent conversion as the outputs.
     */
    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_Dimmers(
            Collection<Channel> channels, Map<Integer, Integer> channelsValuesForUi){
        ArrayList<StatisticsEntityDataUi> commandsOutsForStatisticsEntityDataUi = new ArrayList<>();
        Channel curChannel;
        Integer curValue;
        String curStringValue;
        String curChannelName;
        for (Integer curChNumb : channelsValuesForUi.keySet()) {
            if(curChNumb == null){
                continue;
            }
            if(isOutChannel(curChNumb)){
                curValue = channelsValuesForUi.get(curChNumb);
                if(curValue != null){
                    curStringValue = convertChannelValueFromModelToUi_Dimmers(curValue);
                    // Ищем канал по его номеру
                    curChannel = ChannelsHelper.getChannelByNumb(channels, curChNumb);
                    curChannelName = curChannel == null ? "" : curChannel.getName();
                    commandsOutsForStatisticsEntityDataUi.add(new StatisticsEntityDataUi(
                            curChannelName, curStringValue, "", curChNumb));
                }
            }
        }
        return commandsOutsForStatisticsEntityDataUi;
    }

    /**
     * For each input channel in the sparse array, finds the channel object and fetches the command
     * aliases stored under the key from UniversalKeyHelper_ControllerIdentifier. It then picks the
     * alias of the command that matches the value and shows that alias next to the channel name.
     * Channels not found in the collection are skipped.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            SparseIntArray channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsOutsForStatisticsEntityDataUi = new ArrayList<>();

        String currentChannelValueAsString;

        String additionalExplanation = "";

        int channelValue;
        Channel currentChannel;
        ChannelCommand_v2 currentChannelCommand;
        String simpleNameOfChannel;
        String aliasOfCommand;

        StatisticsEntityDataUi currentStatisticsEntityDataUi;
        int curChannelNumber;
        String name;
        for (int j = 0; j < channelsValues.size(); j++) {
            curChannelNumber = channelsValues.keyAt(j);

            if(isInChannel(curChannelNumber)){
                channelValue = channelsValues.get(curChannelNumber);

                // Получаем канал по номеру
                currentChannel = ChannelsHelper.getChannelByNumb(channels, curChannelNumber);
                if(currentChannel == null){
                    continue;
                }

                // Получаем синонимы команд канала
                Set<ChannelCommand_v2> commandsAliasesOfChannels = commands.get(
                        UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                                controller, currentChannel, mode
                        ));

                // Получаем необходимый синоним команды:
                currentChannelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                        commandsAliasesOfChannels,
                        getCommandKeyByChannelValue(mode, curChannelNumber, channelValue, channels));
                // When no matching command is found, the displayed value is an empty string rather
                // than null.
                aliasOfCommand = currentChannelCommand == null ? "" : currentChannelCommand.getAlias();

                // Получаем простое имя канала:
                simpleNameOfChannel = currentChannel.getName();
                // An empty stored name falls back to the localized default name. The name must not
                // be null, because equals is called on it.
                if(simpleNameOfChannel.equals("")){
                    simpleNameOfChannel = getDefaultNameOfChannel(curChannelNumber);
                }

                name = simpleNameOfChannel;
                currentChannelValueAsString = aliasOfCommand;

                currentStatisticsEntityDataUi = new StatisticsEntityDataUi(
                        name, currentChannelValueAsString, additionalExplanation,
                        curChannelNumber);
                commandsOutsForStatisticsEntityDataUi.add(currentStatisticsEntityDataUi);
            }
        }
        return commandsOutsForStatisticsEntityDataUi;
    }

    /**
     * Localized default names from resources. Effects 1..5 share one string with " 1" to " 5"
     * appended, so channel 7 gives that string plus " 3". Unknown numbers, the virtual channel
     * included, give "".
     */
    private static String getDefaultNameOfChannel(int channelNumber){
        // Стандартное название канала:
        switch (channelNumber){
            case CH_NUMB_RED:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_red);
            }
            case CH_NUMB_GREEN:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_green);
            }
            case CH_NUMB_BLUE:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_blue);
            }
            case CH_NUMB_OUT4:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_out4);
            }
            case CH_NUMB_OUT5:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_out5);
            }
            case CH_NUMB_EFFECT_CH1:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1";
            }
            case CH_NUMB_EFFECT_CH2:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2";
            }
            case CH_NUMB_EFFECT_CH3:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3";
            }
            case CH_NUMB_EFFECT_CH4:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 4";
            }
            case CH_NUMB_EFFECT_CH5:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 5";
            }
            case CH_NUMB_EFFECT_RGB:{
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb);
            }
        }
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(
            int controllerMode,
            int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * Each output and effect channel, in any mode, is reported as having a daily average; the
     * virtual channel is not.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    @Override
    public Map<String, String> getCommandTitles(
            String controllerImei,
            String controllerSerialNumber,
            ArrayList<String> commandsKeys,
            int controllerType
    ) {
        return new HashMap<>();
    }

    /**
     * The channel sets are fixed, so this overload and the collection-based overloads below defer
     * to the static checks and ignore their extra arguments.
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
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber,
                                         Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * A channel is dependent only in RGB mode: red, green, blue and effects 1..3 return false
     * there, the color outputs being set together through the packed color. The virtual channel,
     * input channels, every channel in dimmer mode and every channel in an unknown mode count as
     * independent.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        if(isVirtualChannel(channelNumber)){
            return true;
        }
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                return true;
            }
            case MODE_RGB:{
                if(isInChannel(channelNumber)){
                    return true;
                }
                switch (channelNumber){
                    case CH_NUMB_OUT4:
                    case CH_NUMB_OUT5:
                    case CH_NUMB_EFFECT_CH4:
                    case CH_NUMB_EFFECT_CH5:
                    case CH_NUMB_EFFECT_RGB:{
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    private static byte getModeOfInChannel(){
        return -1;
    }

    /**
     * No channel number is treated as an input: the result is false for every number.
     */
    public static boolean isInChannel(int channelNumber){
        return false;
    }

    /**
     * True for channels 0..10. The virtual channel 11 and any other number are not outputs.
     */
    public static boolean isOutChannel(int channelNumber){
        switch (channelNumber){
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_CH5:
            case CH_NUMB_EFFECT_RGB:{
                return true;
            }
        }
        return false;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter controllerParam, String commandKey) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public String getParamMea(byte controllerParamMode, int controllerParamNumber) {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode,
                                         int paramNumber,
                                         String commandKey,
                                         int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Only effect channels have allowable values: effects 1..5 use the single-channel list and the
     * RGB effect the RGB list. The mode is ignored, and other channels get an empty map. The
     * returned map has one key, the channel number.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel(int controllerMode,
                                                                                                int channelNumber) {
        switch (channelNumber){
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_CH5:{
                return getAllowableValuesOfChannel_Effect(channelNumber);
            }
            case CH_NUMB_EFFECT_RGB:{
                return getAllowableValuesOfRgb_Effect();
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * Both lists come from RgbEffectsHelper including the absent-effect entry, so the positions
     * built below also cover choosing no effect.
     */
    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfRgb_Effect() {
        ArrayList<RgbEffect> rgbEffects = RgbEffectsHelper.getEffectsWithEffectAbsent_Rgb();
        ArrayList<ChannelAllowableValue> allowableValuesOfChannel_Effect =
                getAllowableValuesOfChannel_Effect(CH_NUMB_EFFECT_RGB, rgbEffects);
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> outputList;
        outputList = new LinkedHashMap<>();
        outputList.put(CH_NUMB_EFFECT_RGB, allowableValuesOfChannel_Effect);
        return outputList;
    }

    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel_Effect(int channelNumber) {
        ArrayList<RgbEffect> rgbEffects = RgbEffectsHelper.getEffectsWithEffectAbsent_SingleChannel();
        ArrayList<ChannelAllowableValue> allowableValuesOfChannel_Effect =
                getAllowableValuesOfChannel_Effect(channelNumber, rgbEffects);
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> outputList;
        outputList = new LinkedHashMap<>();
        outputList.put(channelNumber, allowableValuesOfChannel_Effect);
        return outputList;
    }

    /**
     * One allowable value per effect, identified only by its position: value i, key from
     * ChannelAllowableValueUtils.createKeyForValue(channelNumber, i), and title the decimal i.
     * Three effects give titles "0", "1" and "2". The effects are only counted, not read.
     */
    private ArrayList<ChannelAllowableValue> getAllowableValuesOfChannel_Effect(int channelNumber, ArrayList<RgbEffect> rgbEffects) {
        ArrayList<ChannelAllowableValue> outputList = new ArrayList<>();
        String channelAllowableValueKey;
        String channelAllowableValueTitle;
        for (int i = 0; i < rgbEffects.size(); i++) {
            channelAllowableValueKey = ChannelAllowableValueUtils.createKeyForValue(channelNumber, i);
            channelAllowableValueTitle = String.valueOf(i);
            outputList.add(new ChannelAllowableValue(
                    i, channelAllowableValueKey, channelAllowableValueTitle));
        }
        return outputList;
    }

    /**
     * Converts action variant positions into effect titles. Dimmer mode accepts any channel, with
     * non-effect channels ending up as an empty map; RGB mode accepts only effects 4 and 5 and the
     * RGB effect. Otherwise the result is an empty map.
     */
    @Override
    public LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi(int controllerMode,
                                                                                   int channelNumber,
                                                                                   LinkedHashMap<String, Integer> variantsValue) {
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                return convertVariantsValueOfActionFromModelToUi_SingleChannel(
                        channelNumber,
                        variantsValue,
                        getAllowableValuesOfChannel(controllerMode, channelNumber));
            }
            case MODE_RGB:{
                switch (channelNumber){
                    case CH_NUMB_EFFECT_CH4:
                    case CH_NUMB_EFFECT_CH5:
                    case CH_NUMB_EFFECT_RGB:{
                        return convertVariantsValueOfActionFromModelToUi_SingleChannel(
                                channelNumber,
                                variantsValue,
                                getAllowableValuesOfChannel(controllerMode, channelNumber)
                        );
                    }
                }
                break;
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * Effect channels pick the RGB table when the number is the RGB effect and the single-channel
     * table otherwise. A channel missing from allowableValues, or a non-effect channel, gives an
     * empty map.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi_SingleChannel(
            int channelNumber,
            LinkedHashMap<String, Integer> channelVariantsValues,
            LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues) {
        switch (channelNumber){
            case CH_NUMB_EFFECT_RGB:
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_CH5:{
                boolean forChannelEffect = channelNumber != CH_NUMB_EFFECT_RGB;
                ArrayList<ChannelAllowableValue> allowableValuesOfChannel = allowableValues.get(channelNumber);
                if(allowableValuesOfChannel != null){
                    return convertVariantsValueOfActionFromModelToUi_Effect(
                            channelVariantsValues, allowableValuesOfChannel, forChannelEffect);
                }
                return new LinkedHashMap<>();
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * For each key, the stored position selects an allowable value; its valueStr is parsed as the
     * effect number and resolved in the chosen table, and the key maps to that effect's title.
     * Null positions, unknown positions, non-numeric valueStr and undefined effects are skipped,
     * the first three with a log line. The output keeps input order but can have fewer keys.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi_Effect(
            LinkedHashMap<String, Integer> channelVariantsValues,
            ArrayList<ChannelAllowableValue> allowableValuesOfChannel,
            boolean forChannelEffect
    ){
        LinkedHashMap<String, String> outputList = new LinkedHashMap<>();
        Integer curEffectPositionInList;
        ChannelAllowableValue channelAllowableValue;
        Integer curEffectNumber;
        RgbEffect rgbEffect;
        for (String channelCommandKey : channelVariantsValues.keySet()) {
            curEffectPositionInList = channelVariantsValues.get(channelCommandKey);
            if(curEffectPositionInList == null){
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, curEffectPosition == NULL");
                continue;
            }
            channelAllowableValue = ChannelAllowableValueUtils.getValueByPosition(
                    allowableValuesOfChannel, curEffectPositionInList);
            if(channelAllowableValue == null){
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, value == NULL");
                continue;
            }
            try {
                curEffectNumber = Integer.parseInt(channelAllowableValue.valueStr);
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, Exception = "
                                + ex + ", value.valueStr = " + channelAllowableValue.valueStr);
                continue;
            }
            if(forChannelEffect){
                rgbEffect = RgbEffectsHelper.getEffectByIndex_SingleChannel(curEffectNumber);
            } else {
                rgbEffect = RgbEffectsHelper.getEffectByIndex_Rgb(curEffectNumber);
            }
            if(!rgbEffect.isUndefined()){
                outputList.put(channelCommandKey, rgbEffect.getTitle());
            }
        }
        return outputList;
    }

    /**
     * Same mode and channel selection as convertVariantsValueOfActionFromModelToUi, applied to
     * clause variants instead of action variants.
     */
    @Override
    public LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi(int controllerMode,
                                                                                   int channelNumber,
                                                                                   LinkedHashMap<String, Integer> variantsValue) {
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                return convertVariantsValueOfClauseFromModelToUi_SingleChannel(
                        channelNumber,
                        variantsValue,
                        getAllowableValuesOfChannel(controllerMode, channelNumber));
            }
            case MODE_RGB:{
                switch (channelNumber){
                    case CH_NUMB_EFFECT_CH4:
                    case CH_NUMB_EFFECT_CH5:
                    case CH_NUMB_EFFECT_RGB:{
                        return convertVariantsValueOfClauseFromModelToUi_SingleChannel(
                                channelNumber,
                                variantsValue,
                                getAllowableValuesOfChannel(controllerMode, channelNumber));
                    }
                }
                break;
            }
        }
        return new LinkedHashMap<>();
    }

    private LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_SingleChannel(
            int channelNumber,
            LinkedHashMap<String, Integer> clauseVariantsValues,
            LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues) {
        switch (channelNumber){
            case CH_NUMB_EFFECT_RGB:
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_CH5:{
                boolean forChannelEffect = channelNumber != CH_NUMB_EFFECT_RGB;
                ArrayList<ChannelAllowableValue> allowableValuesOfChannel = allowableValues.get(channelNumber);
                if(allowableValuesOfChannel != null){
                    return convertVariantsValueOfClauseFromModelToUi_Effect(
                            clauseVariantsValues,
                            allowableValuesOfChannel,
                            forChannelEffect);
                }
                return new LinkedHashMap<>();
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * Same steps as convertVariantsValueOfActionFromModelToUi_Effect apart from the log text. A
     * change to how effects are resolved must be made in both methods to keep actions and clauses
     * consistent.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_Effect(
            LinkedHashMap<String, Integer> clauseVariantsValues,
            ArrayList<ChannelAllowableValue> allowableValuesOfChannel,
            boolean forChannelEffect) {
        LinkedHashMap<String, String> outputList = new LinkedHashMap<>();
        Integer curEffectPositionInList;
        ChannelAllowableValue channelAllowableValue;
        Integer curEffectNumber;
        RgbEffect rgbEffect;
        for (String clausesVariantsValueKey : clauseVariantsValues.keySet()) {
            curEffectPositionInList = clauseVariantsValues.get(clausesVariantsValueKey);
            if(curEffectPositionInList == null){
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, curEffectPosition == NULL");
                continue;
            }
            channelAllowableValue = ChannelAllowableValueUtils.getValueByPosition(
                    allowableValuesOfChannel, curEffectPositionInList);
            if(channelAllowableValue == null){
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, value == NULL");
                continue;
            }
            try {
                curEffectNumber = Integer.parseInt(channelAllowableValue.valueStr);
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, Exception = "
                                + ex + ", value.valueStr = " + channelAllowableValue.valueStr);
                continue;
            }
            if(forChannelEffect){
                rgbEffect = RgbEffectsHelper.getEffectByIndex_SingleChannel(curEffectNumber);
            } else {
                rgbEffect = RgbEffectsHelper.getEffectByIndex_Rgb(curEffectNumber);
            }
            if(!rgbEffect.isUndefined()){
                outputList.put(clausesVariantsValueKey, rgbEffect.getTitle());
            }
        }
        return outputList;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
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
     * Reduces new channel values to those the controller sets itself: none in dimmer mode, and
     * only red, green and blue in RGB mode. For an unknown mode the input map itself is returned,
     * not a copy, so later changes by the caller affect it.
     */
    @Override
    public LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerMode(int controllerMode,
                                                                                    LinkedHashMap<Integer, Integer> newChannelsValues) {
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                return new LinkedHashMap<>();
            }
            case MODE_RGB:{
                return leftChannelsOfControllerByControllerModeOnly_Rgb(newChannelsValues);
            }
        }
        return newChannelsValues;
    }

    /**
     * Keeps red, green and blue in input order, skipping null keys and null values, and returns a
     * new map.
     */
    private LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerModeOnly_Rgb(
            LinkedHashMap<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> rgbChannelsValues = new LinkedHashMap<>();
        for (Integer chNumb : channelsValues.keySet()) {
            if(chNumb == null){
                continue;
            }
            switch (chNumb){
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:{
                    Integer value = channelsValues.get(chNumb);
                    if(value != null){
                        rgbChannelsValues.put(chNumb, value);
                    }
                    break;
                }
            }
        }
        return rgbChannelsValues;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return Byte.MIN_VALUE;
    }

    /**
     * Turns a stored scenario value back into an effect index for variant commands. For other
     * commands, for channels without effects in the current mode and for unknown modes, the value
     * is returned unchanged.
     */
    @Override
    public int convertChannelValueFromFromPackedScenarioToUnpacked(int controllerMode,
                                                                   int channelNumber,
                                                                   String commandKey,
                                                                   int channelValue) {
        switch (ControllersParametersHelper.getModeBits(controllerMode)){
            case MODE_DIMMERS:{
                return convertChannelValueFromFromPackedScenarioToUnpacked_Dimmers(
                        channelNumber, commandKey, channelValue);
            }
            case MODE_RGB:{
                return convertChannelValueFromFromPackedScenarioToUnpacked_Rgb(
                        channelNumber, commandKey, channelValue);
            }
        }
        return channelValue;
    }

    /**
     * In dimmer mode, effects 1..5 are decoded with the single-channel table; the RGB effect
     * channel and the outputs pass through.
     */
    private int convertChannelValueFromFromPackedScenarioToUnpacked_Dimmers(
            int channelNumber,
            String commandKey,
            int channelValue) {
        switch (channelNumber){
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_CH5:{
                return commandKey.equals(ChannelCommandType.OutSetVariant.toString())
                        ?
                        RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_SingleChannel(channelValue)
                        :
                        channelValue;
            }
        }
        return channelValue;
    }

    /**
     * In RGB mode, effects 4 and 5 use the single-channel decoder and the RGB effect uses the RGB
     * decoder, the same table split as in
     * getChannelValueByCommandKeyAndChannelValue_ChannelEffect. Effects 1..3 pass through.
     */
    private int convertChannelValueFromFromPackedScenarioToUnpacked_Rgb(
            int channelNumber,
            String commandKey,
            int channelValue) {
        switch (channelNumber){
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_CH5:{
                return commandKey.equals(ChannelCommandType.OutSetVariant.toString())
                        ?
                        RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_SingleChannel(channelValue)
                        :
                        channelValue;
            }
            case CH_NUMB_EFFECT_RGB:{
                return commandKey.equals(ChannelCommandType.OutSetVariant.toString())
                        ?
                        RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_Rgb(channelValue)
                        :
                        channelValue;
            }
        }
        return channelValue;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public RgbDimmerModeHelper getRgbDimmerModeHelper() {
        return mRgbDimmerModeHelper;
    }

    /**
     * Every channel other than OUT4 and OUT5, effect numbers included, receives the reference
     * brightness.
     */
    private static int getBrightnessByChannelNumber(int channelNumber, int referenceBrightness){
        // Для выходов OUT4 и OUT5 яркость не учитывается
        return channelNumber == CH_NUMB_OUT4 || channelNumber == CH_NUMB_OUT5 ? 100 : referenceBrightness;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    /**
     * Returns a new empty list on each call; mPortHelper is built from this empty list.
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
     * Model-scale check: outputs must lie in 0..255, unlike the text check, which uses the 0..100
     * display range. Integer.MIN_VALUE is rejected here, and other channels are always accepted.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber){
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:{
                return channelValue >= CH_MIN_VALUE && channelValue <= CH_MAX_VALUE;
            }
        }
        return true;
    }

    /**
     * The literal 11 equals CH_NUMB_VIRTUAL, and the two must stay equal for the virtual channel
     * to be recognised consistently.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return 11;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode,
                                             int paramNumber,
                                             String commandKey,
                                             int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode,
                                                     int paramNumber,
                                                     int paramMaskValue) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                         Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode,
                                            int paramNumber,
                                            int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode,
                                                int paramNumber,
                                                int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }
}
