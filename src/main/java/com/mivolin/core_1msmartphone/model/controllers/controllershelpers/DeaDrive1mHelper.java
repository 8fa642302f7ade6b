/*
 * Describes a drive controller to the generic controller code: which channel numbers exist, which
 * command and state keys each channel offers, and how command keys and channel values map to each
 * other in both directions. Received values go through convertChannelsValuesFromModelForUi, which
 * keeps the two outputs and the remote-config channel and unpacks the packed input channel into
 * six fixed and six configurable UI input channels. The statistics and speech-tag methods then
 * work on those UI numbers. Parameters 1 to 6 give each configurable input a role, and lookups by
 * role value turn a role such as a limit input into a channel number. The class is used through
 * getInstance, and its own instance fields are only the port and statistics helpers built at
 * construction.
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
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.DeaRemoteConfigHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Many overrides below return a fixed empty or neutral result (empty set, "", false, -1 or
 * Integer.MIN_VALUE), so this type adds nothing to those features; the real logic is the channel
 * numbering, the command/value mapping and the unpacking of the packed input word.
 */
public class DeaDrive1mHelper extends ControllerHelperBase {

    private static final String TAG = "1m_cDeaDrive1mHelper";

    /**
     * Lazily created shared instance, set only inside the synchronized getInstance, so concurrent
     * first calls still create just one.
     */
    private static DeaDrive1mHelper instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private DeaDrive1mHelper(){}

    /**
     * The whole method is synchronized on the class, which makes the null check and the creation
     * atomic; every later call still takes the lock.
     */
    public static synchronized DeaDrive1mHelper getInstance(){
        if(instance == null) {
            instance = new DeaDrive1mHelper();
        }
        return instance;
    }

    //
    //пути привода
    //
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Negative parameter numbers keep these entries apart from the non-negative numbers 0, 1 to 6
     * and 20 used elsewhere in this class.
     */
    public static final int PARAM_NUMB_OUT_DRIVE_NAME = -1;
    public static final int PARAM_NUMB_OUT_LOCK_NAME = -2;


    //внутренние параметры пути
    public static final int PARAM_NUMB_OUT_DRIVE_VISIBILITY = -5;
    /**
     * Visibility parameters of the two output channels; isChannelVisible shows such a channel only
     * when its parameter value is exactly 1, and also shows it when the parameter is absent.
     */
    public static final int PARAM_NUMB_OUT_LOCK_VISIBILITY = -6;
    /**
     * Looked up by getParamDisplayMode; this class does not interpret its value.
     */
    public static final int PARAM_NUMB_DISPLAY_MODE = -7;

    //параметры голосовых тегов каналов пути
    public static final int PARAM_NUMB_IN_LOCK_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_LOCK_SPEECH_TAG_OFF = -106;
    /**
     * getSpeechTagsForNewChannelsValues picks -101 when drive 1 starts opening, -103 when it
     * starts closing, -102 when its opened input turns active and -104 for its closed input; the
     * title of the parameter with that number becomes the spoken text.
     */
    public static final int PARAM_NUMB_IN_DRIVE_SPEECH_TAG_OPENING = -101;
    public static final int PARAM_NUMB_IN_DRIVE_SPEECH_TAG_CLOSING = -103;
    public static final int PARAM_NUMB_IN_DRIVE_SPEECH_TAG_OPENED = -102;
    public static final int PARAM_NUMB_IN_DRIVE_SPEECH_TAG_CLOSED = -104;


    //параметры входных переменных каналов

    public static final int PARAM_NUMB_IN_VARIABLE_TYPE_FIRST = 1;
    /**
     * Parameters 1 to 6 hold the roles of the six configurable inputs, one each; the conversions
     * below map parameter 1 to CH_NUMB_IN_UI_VARIABLE_FIRST and parameter 6 to
     * CH_NUMB_IN_UI_VARIABLE_LAST.
     */
    public static final int PARAM_NUMB_IN_VARIABLE_TYPE_LAST = 6;


    /**
     * Role codes stored as the values of parameters 1 to 6. Code 0 marks an input as unused and
     * any other code as used; the lookups below search parameters by these codes to find which
     * input carries a role.
     */
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_NONE = 0;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_START = 1;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_PED = 2;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_OPEN = 3;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_CLOSE = 4;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_OPEN_PM = 5;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_CLOSE_PM = 6;
    /**
     * Role searched for by getValueOfChannel_InLock.
     */
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_ELOCK_IN = 7;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_PHOTO1 = 8;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_PHOTO2 = 9;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_SAFETY = 10;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_STOP = 11;
    /**
     * FCA codes are what the "opened" lookups search for and FCC codes what the "closed" lookups
     * search for; the 1 and 2 codes belong to drive 1 and drive 2.
     */
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_FCA1 = 12;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_FCA2 = 13;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_FCC1 = 14;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_FCC2 = 15;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_SAFETY2 = 16;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_OPEN_INT = 17;
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_OPEN_EXT = 18;
    /**
     * Highest role code with its own text; getDescriptionOfTypeOfChannelInVariable shows any other
     * code as its plain number.
     */
    private static final int PARAM_VALUE_IN_CHANNEL_VARIABLE_AUX_IN = 19;

    private static final int PARAM_NUMB_STATISTICS = 20;//статистика

    //
    //пути привода
    //
    public static final int CH_NUMB_VIRTUAL = 0x04;
    /**
     * Remote-configuration channel: its received value is copied through unchanged, it is unsigned
     * in getSignedByChannelsNumbers, and it is listed for statistics only on firmware accepted by
     * isDeaDriveWithRemoteConfig.
     */
    public static final int CH_NUMB_REMOTE_CONFIG = 0x03;

    //выходные каналы
    public static final int CH_NUMB_OUT_DRIVE = 0x00;
    /**
     * Channels 0 and 1 are the only out channels and control channels here, and the only ones
     * whose values must be non-negative.
     */
    public static final int CH_NUMB_OUT_LOCK = 0x01;

    //входные каналы группы
    public static final int CH_NUMB_IN_VALUES = 0x02;
    /**
     * Raw channel 2 (CH_NUMB_IN_VALUES) is never shown itself; its packed value is split into UI
     * channels numbered from here, the six fixed inputs taking NUMBER_OF_FIRST_UI_CHANNEL to that
     * plus 5 and the six variable inputs the next six numbers.
     */
    public static final int CH_NUMB_IN_UI_ATTENTION = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
    public static final int CH_NUMB_IN_UI_LOCK = CH_NUMB_IN_UI_ATTENTION + 1;
    public static final int CH_NUMB_IN_UI_SIGNAL_LAMP = CH_NUMB_IN_UI_LOCK + 1;
    public static final int CH_NUMB_IN_UI_OUT_24VST = CH_NUMB_IN_UI_SIGNAL_LAMP + 1;
    public static final int CH_NUMB_IN_UI_DRIVE1 = CH_NUMB_IN_UI_OUT_24VST + 1;
    public static final int CH_NUMB_IN_UI_DRIVE2 = CH_NUMB_IN_UI_DRIVE1 + 1;
    public static final int CH_NUMB_IN_UI_VARIABLE_FIRST = CH_NUMB_IN_UI_DRIVE2 + 1;
    /**
     * Uses CH_NUMB_IN_UI_VARIABLE_COUNT declared below; being a compile-time constant it is
     * already 6 here, so LAST equals FIRST + 5.
     */
    public static final int CH_NUMB_IN_UI_VARIABLE_LAST = CH_NUMB_IN_UI_VARIABLE_FIRST + DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_COUNT - 1;
    /**
     * Equal to PARAM_VALUE_IN_CHANNEL_VARIABLE_NONE, the role value of an unused input.
     */
    public static final int CH_IN_VARIABLE_TYPE_UNUSED = 0;
    public static final int CH_NUMB_IN_UI_VARIABLE_COUNT = 6;

    //номера байтов и битов входных каналов в протоколе
    private static final int BYTE_NUMBER_CHANNELS_IN_USUAL = 0;
    /**
     * Indexes into the array from Converter.intToByteArray_2: byte 0 holds the fixed inputs and
     * byte 1 the six variable inputs in bits 0 to 5.
     */
    private static final int BYTE_NUMBER_CHANNELS_IN_VARIABLE = 1;
    /**
     * Bit positions inside byte 0: each drive has a direction bit and a motion bit, and the other
     * four bits are single on/off inputs.
     */
    private static final byte BIT_NUMBER_DRIVE1_DIRECTION = 0;
    private static final byte BIT_NUMBER_DRIVE2_DIRECTION = 1;
    private static final byte BIT_NUMBER_ATTENTION = 2;
    private static final byte BIT_NUMBER_LOCK = 3;
    private static final byte BIT_NUMBER_SIGNAL_LAMP = 4;
    private static final byte BIT_NUMBER_OUT_24VST = 5;
    private static final byte BIT_NUMBER_DRIVE1 = 6;
    private static final byte BIT_NUMBER_DRIVE2 = 7;

    //возможные значения
    public static final int CHANNEL_VALUE_CHANNEL_ABSENT=-2;
    /**
     * Drive output values, mapped from commands in getChannelValueByCommandKeyAndControllerValue
     * and back in getCommandKeyByChannelValue, e.g. OutPartOpen to 75 and 75 to OutPartOpen;
     * decoded drive inputs use STOP, OPENING and CLOSING too.
     */
    public static final int CHANNEL_VALUE_OPEN=100;
    public static final int CHANNEL_VALUE_PART_OPEN=75;
    public static final int CHANNEL_VALUE_OPENING=20;
    public static final int CHANNEL_VALUE_CLOSE=25;
    public static final int CHANNEL_VALUE_CLOSING=30;
    public static final int CHANNEL_VALUE_STOP=10;
    /**
     * Lock output value, paired with OutOn in both mapping directions.
     */
    public static final int CHANNEL_VALUE_ON=1;

    /**
     * Values of one-bit inputs and of the drive direction bit; in the drive decoders direction 0
     * means closing and any other value opening.
     */
    public static final int CHANNEL_VALUE_INACTIVE = 0;
    public static final int CHANNEL_VALUE_ACTIVE = 1;
    public static final int CHANNEL_VALUE_DIRECTION_CLOSING = 0;
    public static final int CHANNEL_VALUE_DIRECTION_OPENING = 1;

    /**
     * Built once in the initializer below and handed out by getPortHelper.
     */
    private PortHelper mPortHelper;

    {
        // Runs during construction and calls the overridable getPorts, which here returns a new
        // empty list, so the helper gets no ports; a getPorts that read instance fields would find
        // mStatisticHelper still null at this point.
        mPortHelper = new PortHelper(getPorts(),
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                0,
                0,
                0,
                0);
    }


    /**
     * Statistics helper tied to parameter 20 (PARAM_NUMB_STATISTICS), returned by
     * getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Returns false when channel 3 is not in the list; otherwise the channel's integer value
     * decides through DeaRemoteConfigHelper.
     */
    public static boolean isRemoteConfigConnectionSuccess(Collection<Channel> channels){
        Channel ch = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_REMOTE_CONFIG);
        if(ch == null){
            return false;
        }

        int chValue = ChannelsHelper.getChannelValueAsInteger(ch);

        return DeaRemoteConfigHelper.isRemoteConfigConnectionSuccess(chValue);
    }

    //возвращает строку для отображения таймера обратного отсчета с удаленной конфигурацией
    public static String getRemoteConfigCountdownTimerValueForDisplay(Collection<Channel> channels){
        // No local null check here, unlike isRemoteConfigConnectionSuccess: a missing channel is
        // passed on as null.
        Channel ch = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_REMOTE_CONFIG);

        return DeaRemoteConfigHelper.getRemoteConfigCountdownTimerValueForDisplay(ch);
    }

    public static boolean isRemoteConfigAccessGranted(Collection<Channel> channels){
        // The channel, null if missing, goes straight to DeaRemoteConfigHelper.
        Channel ch = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_REMOTE_CONFIG);

        return DeaRemoteConfigHelper.isRemoteConfigAccessGranted(ch);
    }

    //декодируем версию в String, сравниваем с "0.7.2.59"
    public static boolean canUseDecimalTimeout(int firmwareCode){
        // The numeric firmware code is turned into a dotted version string first, because the
        // comparison helper works on strings.
        String firmwareVersionStr = FirmwareHelper.getFirmwareVersionAsString(firmwareCode);
        return FirmwareHelper.isFirstVersionNewerThanSecond(firmwareVersionStr, "0.7.2.59");
    }

    //
    //каналы
    //

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber){
        // Channels 0 and 1 are visible only when their visibility parameter equals 1, so 0 or 2
        // hides them; any other channel, or an output without that parameter, counts as visible.
        ControllersParameter param = getParamOfVisibility(params, channelNumber);
        if(param == null){
            return true;
        }
        return param.getValue() == 1;
    }

    //используется ли канал входной переменный
    private static boolean isChannelInVariableUsed(int channelNumber, Collection<ControllersParameter> params){
        // False when the channel is outside the variable range or has no role parameter; true for
        // any role other than 0.
        ControllersParameter param = getParamOfTypeOfChannelInVariable(channelNumber, params);
        return param != null && isChannelInVariableUsedByParamValue(param.getValue());
    }

    private static ControllersParameter getParamOfTypeOfChannelInVariable(int channelNumber, Collection<ControllersParameter> params){
        // Only UI numbers FIRST to LAST are variable inputs; any other number gets null, which
        // makes the caller treat it as unused.
        if(!(channelNumber >= CH_NUMB_IN_UI_VARIABLE_FIRST && channelNumber <= CH_NUMB_IN_UI_VARIABLE_LAST)){
            //не тот канал
            return null;
        }
        //номер параметра типа по смещению канала от первого переменного
        int paramNumb = channelNumber - CH_NUMB_IN_UI_VARIABLE_FIRST + 1 + 1;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
        return param;
    }

    //параметр видимости выходного канала, если есть
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int channelNumber){
        // Only the two outputs have visibility parameters (-5 and -6); every other channel number
        // falls through to null.
        switch (channelNumber){
            case CH_NUMB_OUT_DRIVE:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_DRIVE_VISIBILITY, params);
            case CH_NUMB_OUT_LOCK:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_LOCK_VISIBILITY, params);
        }
        return null;
    }

    public static String getChannelInVariableTypeDescription(byte channelIndex, Collection<ControllersParameter> params){
        // channelIndex is turned into the role parameter number; an input with no such parameter
        // gets an empty string and one with a role gets that role's text.
        ControllersParameter param = getParamTypeOfChannelInVariable(channelIndex, params);
        if(param == null){
            return "";
        }
        return getDescriptionOfTypeOfChannelInVariable(param.getValue());
    }

    private static ControllersParameter getParamTypeOfChannelInVariable(byte channelIndex, Collection<ControllersParameter> params){
        int paramNumb = getNumberOfParamTypeOfChannelInVariable(channelIndex);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
        return param;
    }

    private static String getDescriptionOfTypeOfChannelInVariable(int type){
        // Texts are read from resources through the application context held by AppCore. Codes 0
        // to 19 have texts; an unknown code such as 25 comes back as "25".
        switch(type){
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_NONE: return AppCore.getContext().getString(R.string.dea_in_channel_type_none);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_START: return AppCore.getContext().getString(R.string.dea_in_channel_type_start);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_PED: return AppCore.getContext().getString(R.string.dea_in_channel_type_ped);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_OPEN: return AppCore.getContext().getString(R.string.dea_in_channel_type_open);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_CLOSE: return AppCore.getContext().getString(R.string.dea_in_channel_type_close);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_OPEN_PM: return AppCore.getContext().getString(R.string.dea_in_channel_type_open_pm);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_CLOSE_PM: return AppCore.getContext().getString(R.string.dea_in_channel_type_close_pm);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_ELOCK_IN: return AppCore.getContext().getString(R.string.dea_in_channel_type_elock_in);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_PHOTO1: return AppCore.getContext().getString(R.string.dea_in_channel_type_photo1);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_PHOTO2: return AppCore.getContext().getString(R.string.dea_in_channel_type_photo2);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_SAFETY: return AppCore.getContext().getString(R.string.dea_in_channel_type_safety);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_STOP: return AppCore.getContext().getString(R.string.dea_in_channel_type_stop);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_FCA1: return AppCore.getContext().getString(R.string.dea_in_channel_type_fca1);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_FCA2: return AppCore.getContext().getString(R.string.dea_in_channel_type_fca2);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_FCC1: return AppCore.getContext().getString(R.string.dea_in_channel_type_fcc1);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_FCC2: return AppCore.getContext().getString(R.string.dea_in_channel_type_fcc2);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_SAFETY2: return AppCore.getContext().getString(R.string.dea_in_channel_type_safety2);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_OPEN_INT: return AppCore.getContext().getString(R.string.dea_in_channel_type_open_int);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_OPEN_EXT: return AppCore.getContext().getString(R.string.dea_in_channel_type_open_ext);
            case PARAM_VALUE_IN_CHANNEL_VARIABLE_AUX_IN: return AppCore.getContext().getString(R.string.dea_in_channel_type_aux_in);
            default: return String.valueOf(type);
        }
    }

    //номер параметра типа переменного канала по индексу канала
    private static int getNumberOfParamTypeOfChannelInVariable(byte channelIndex){
        // Index 0 gives parameter 1 and index 5 gives parameter 6.
        return channelIndex + 1;
    }

    private static int getNumberOfInChannelVariableByParamNumber(int paramNumber){
        // Parameter 1 gives CH_NUMB_IN_UI_VARIABLE_FIRST and parameter 6 gives FIRST + 5, which is
        // LAST.
        return paramNumber + CH_NUMB_IN_UI_VARIABLE_FIRST - 1;
    }

    private static boolean isChannelInVariableUsedByParamValue(int value){
        // Only role 0 counts as unused.
        return (value != PARAM_VALUE_IN_CHANNEL_VARIABLE_NONE);
    }


    //по параметру замка определяем что используется
    public static int getValueOfChannel_InLock(Collection<Channel> channels, Collection<ControllersParameter> params){
        // Finds a parameter whose value is role 7; its number names the input, e.g. parameter 3
        // gives channel FIRST + 2. Returns -2 (CHANNEL_VALUE_CHANNEL_ABSENT) when no parameter has
        // that role or that channel is not in the list.
        ControllersParameter param = ControllersParametersHelper.getParamByValue(params, PARAM_VALUE_IN_CHANNEL_VARIABLE_ELOCK_IN);
        if(param == null){
            return CHANNEL_VALUE_CHANNEL_ABSENT;
        }

        int channelNumb = getNumberOfInChannelVariableByParamNumber(param.getNumber());
        Channel ch = ChannelsHelper.getChannelByNumb(channels, channelNumb);
        if(ch != null){
            return ChannelsHelper.getChannelValueAsInteger(ch);
        } else {
            return CHANNEL_VALUE_CHANNEL_ABSENT;
        }
    }

    //по параметру привода определяем что используется
    public static int getValueOfChannel_InOpened_AnyDrive(Collection<Channel> channels, Collection<ControllersParameter> params){
        // Drive 1 wins: when a parameter has role 12 and its channel is present, that value is
        // returned and role 13 is not checked. Drive 2 is the fallback, and -2 is returned when
        // neither yields a channel.
        ControllersParameter paramFCA1 = ControllersParametersHelper.getParamByValue(params, PARAM_VALUE_IN_CHANNEL_VARIABLE_FCA1);
        ControllersParameter paramFCA2 = ControllersParametersHelper.getParamByValue(params, PARAM_VALUE_IN_CHANNEL_VARIABLE_FCA2);
        if(paramFCA1 == null && paramFCA2 == null){
            return CHANNEL_VALUE_CHANNEL_ABSENT;
        }

        if(paramFCA1 != null) {
            int channelNumb1 = getNumberOfInChannelVariableByParamNumber(paramFCA1.getNumber());
            Channel ch1 = ChannelsHelper.getChannelByNumb(channels, channelNumb1);
            if (ch1 != null) {
                return ChannelsHelper.getChannelValueAsInteger(ch1);
            }
        }

        if(paramFCA2 != null) {
            int channelNumb2 = getNumberOfInChannelVariableByParamNumber(paramFCA2.getNumber());
            Channel ch2 = ChannelsHelper.getChannelByNumb(channels, channelNumb2);
            if (ch2 != null) {
                return ChannelsHelper.getChannelValueAsInteger(ch2);
            }
        }

        return CHANNEL_VALUE_CHANNEL_ABSENT;
    }

    //по параметру привода определяем что используется
    public static int getValueOfChannel_InClosed_AnyDrive(Collection<Channel> channels, Collection<ControllersParameter> params){
        // Same order as the opened lookup: role 14 for drive 1 first, then role 15 for drive 2,
        // else -2.
        ControllersParameter paramFCC1 = ControllersParametersHelper.getParamByValue(params, PARAM_VALUE_IN_CHANNEL_VARIABLE_FCC1);
        ControllersParameter paramFCC2 = ControllersParametersHelper.getParamByValue(params, PARAM_VALUE_IN_CHANNEL_VARIABLE_FCC2);
        if(paramFCC1 == null && paramFCC2 == null){
            return CHANNEL_VALUE_CHANNEL_ABSENT;
        }

        if(paramFCC1 != null) {
            int channelNumb1 = getNumberOfInChannelVariableByParamNumber(paramFCC1.getNumber());
            Channel ch1 = ChannelsHelper.getChannelByNumb(channels, channelNumb1);
            if (ch1 != null) {
                return ChannelsHelper.getChannelValueAsInteger(ch1);
            }
        }

        if(paramFCC2 != null) {
            int channelNumb2 = getNumberOfInChannelVariableByParamNumber(paramFCC2.getNumber());
            Channel ch2 = ChannelsHelper.getChannelByNumb(channels, channelNumb2);
            if (ch2 != null) {
                return ChannelsHelper.getChannelValueAsInteger(ch2);
            }
        }

        return CHANNEL_VALUE_CHANNEL_ABSENT;
    }


    //
    //свойства каналов
    //


    //определяем по параметрам номер канала, у которого ЗСВР Привод1
    private static int getChannelNumber_InOpened_Drive1(Collection<ControllersParameter> params){
        // Returns -128 as the no-channel marker when no parameter has role 12; otherwise the
        // parameter number becomes a UI channel number.
        ControllersParameter paramFCA1 = ControllersParametersHelper.getParamByValue(params, PARAM_VALUE_IN_CHANNEL_VARIABLE_FCA1);
        if(paramFCA1 == null){
            return -128;
        }

        int channelNumb = getNumberOfInChannelVariableByParamNumber(paramFCA1.getNumber());

        return channelNumb;
    }

    //определяем по параметрам номер канала, у которого ЗСВР Привод2
    private static int getChannelNumber_InOpened_Drive2(Collection<ControllersParameter> params){
        // Same as the drive 1 lookup, but for role 13.
        ControllersParameter paramFCA2 = ControllersParametersHelper.getParamByValue(params, PARAM_VALUE_IN_CHANNEL_VARIABLE_FCA2);
        if(paramFCA2 == null){
            return -128;
        }

        int channelNumb = getNumberOfInChannelVariableByParamNumber(paramFCA2.getNumber());

        return channelNumb;
    }

    //определяем по параметрам номер канала, у которого ЗСЗР Привод1
    private static int getChannelNumber_InClosed_Drive1(Collection<ControllersParameter> params){
        // Role 14 for drive 1, or -128 when unassigned.
        ControllersParameter paramFCC1 = ControllersParametersHelper.getParamByValue(params, PARAM_VALUE_IN_CHANNEL_VARIABLE_FCC1);
        if(paramFCC1 == null){
            return -128;
        }

        int channelNumb = getNumberOfInChannelVariableByParamNumber(paramFCC1.getNumber());

        return channelNumb;
    }

    //определяем по параметрам номер канала, у которого ЗСЗР Привод2
    private static int getChannelNumber_InClosed_Drive2(Collection<ControllersParameter> params){
        // Role 15 for drive 2, or -128 when unassigned.
        ControllersParameter paramFCC2 = ControllersParametersHelper.getParamByValue(params, PARAM_VALUE_IN_CHANNEL_VARIABLE_FCC2);
        if(paramFCC2 == null){
            return -128;
        }

        int channelNumb = getNumberOfInChannelVariableByParamNumber(paramFCC2.getNumber());

        return channelNumb;
    }



    //
    //универсальные методы (для всех типов контроллеров)
    //

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Titles come from the caller's list by position: 0 for OutOpen and OutOn, 1 for OutPartOpen,
     * 2 for OutClose, 3 for OutStop. Each stored command of the channel gets an entry under its
     * command key; no index, an index past the list end or a null entry gives "". Example: with
     * three titles OutStop gets "".
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String channelKey, ArrayList<String> commandsTitles, int controllerType){
        Map<String, String> titles = new HashMap<>();
        for(ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey)){
            int commandIndex = getCommandIndex(command.getType().toString());
            String title = "";
            String listTitle;
            if(commandIndex != -1 && commandIndex < commandsTitles.size()){
                listTitle = commandsTitles.get(commandIndex);
            } else {
                listTitle = "";
            }
            if(listTitle != null){
                title = listTitle;
            }
            titles.put(command.getKey(), title);
        }
        return titles;
    }

    //индекс заголовка команды в списке заголовков
    private int getCommandIndex(String commandKey){
        // OutOpen and OutOn share index 0, so the lock's single command uses the same title slot
        // as the drive's open command.
        if(commandKey.equals(ChannelCommandType.OutOpen.toString()) || commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 0;
        } else if(commandKey.equals(ChannelCommandType.OutPartOpen.toString())){
            return 1;
        } else if(commandKey.equals(ChannelCommandType.OutClose.toString())){
            return 2;
        } else if(commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 3;
        } else {
            return -1;
        }
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel,  int controllerMode){

        // controllerMode is not used; the keys depend only on the channel number, and a null
        // channel gives an empty set.
        if(channel == null){
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // The set keeps insertion order, so the order written here is the order the keys are
        // listed; variable inputs and any unlisted channel fall to the last branch with
        // active/inactive keys.
        if(channel.getNumber() == CH_NUMB_OUT_DRIVE){
            keys.add(ChannelCommandType.OutOpen.toString());
            keys.add(ChannelCommandType.OutPartOpen.toString());
            keys.add(ChannelCommandType.OutClose.toString());
            keys.add(ChannelCommandType.OutStop.toString());
        } else if(channel.getNumber() == CH_NUMB_OUT_LOCK){
            keys.add(ChannelCommandType.OutOn.toString());
        } else if(channel.getNumber() == CH_NUMB_IN_UI_LOCK){
            keys.add(ChannelCommandType.InOpen.toString());
            keys.add(ChannelCommandType.InClose.toString());
        } else if(channel.getNumber() == CH_NUMB_IN_UI_DRIVE1 || channel.getNumber() == CH_NUMB_IN_UI_DRIVE2){
            keys.add(ChannelCommandType.InOpening.toString());
            keys.add(ChannelCommandType.InClosing.toString());
            keys.add(ChannelCommandType.InStop.toString());
        } else if(channel.getNumber() == CH_NUMB_IN_UI_ATTENTION || channel.getNumber() == CH_NUMB_IN_UI_SIGNAL_LAMP || channel.getNumber() == CH_NUMB_IN_UI_OUT_24VST){
            keys.add(ChannelCommandType.InActive.toString());
            keys.add(ChannelCommandType.InInactive.toString());
        } else if(channel.getNumber() == CH_NUMB_REMOTE_CONFIG){
            // The remote-config channel offers only the value key.
            keys.add(ChannelCommandType.InValue.toString());
        } else {
            keys.add(ChannelCommandType.InActive.toString());
            keys.add(ChannelCommandType.InInactive.toString());
        }

        return keys;
    }

    /**
     * channelMode is ignored, and controllerMode is passed on as the mode, which
     * getCommandsKeysOfChannel does not use.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode){

        if(selectedChannel == null){
            return new LinkedHashSet<>();
        }

        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    /**
     * No controller-level commands exist for this type, so a new empty set is returned for any
     * mode.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode){
        return new LinkedHashSet<>();
    }


    /**
     * The mode byte comes from the shared parameter helper, not from this class.
     */
    @Override
    public byte getModeCode(int controllerMode){
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * No channels are offered for scenario clauses in any mode.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params){
        return new LinkedHashSet<>();
    }

    /**
     * Mode, channels and parameters are ignored; the two outputs are always returned, drive first.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> chNumbers = new LinkedHashSet<>();
        chNumbers.add(CH_NUMB_OUT_DRIVE);
        chNumbers.add(CH_NUMB_OUT_LOCK);
        return chNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode){
        return new LinkedHashSet<>();
    }

    /**
     * No controller command sets channel values, so the map is empty for any command.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue){
        return new HashMap<>();
    }

    /**
     * Uses the same channel branches as getCommandsKeysOfChannel; channels outside the listed
     * numbers, the variable inputs included, get active/inactive.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params){
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        if(channelNumber == CH_NUMB_OUT_DRIVE) {
            keys.add(ChannelState.OutOpen.getKey());
            keys.add(ChannelState.OutOpening.getKey());
            keys.add(ChannelState.OutClose.getKey());
            keys.add(ChannelState.OutClosing.getKey());
            keys.add(ChannelState.OutStopped.getKey());
        } else if(channelNumber == CH_NUMB_OUT_LOCK){
            keys.add(ChannelState.OutOn.getKey());
        } else if(channelNumber == CH_NUMB_IN_UI_LOCK){
            keys.add(ChannelState.InOpened.toString());
            keys.add(ChannelState.InClosed.toString());
        } else if(channelNumber == CH_NUMB_IN_UI_DRIVE1 || channelNumber == CH_NUMB_IN_UI_DRIVE2){
            keys.add(ChannelState.InOpening.toString());
            keys.add(ChannelState.InClosing.toString());
            keys.add(ChannelState.InStopped.toString());
        } else if(channelNumber == CH_NUMB_IN_UI_ATTENTION || channelNumber == CH_NUMB_IN_UI_SIGNAL_LAMP || channelNumber == CH_NUMB_IN_UI_OUT_24VST){
            keys.add(ChannelState.InActive.getKey());
            keys.add(ChannelState.InInactive.getKey());
        } else if(channelNumber == CH_NUMB_REMOTE_CONFIG) {
            keys.add(ChannelState.InValue.getKey());
        } else {
            keys.add(ChannelState.InActive.getKey());
            keys.add(ChannelState.InInactive.getKey());
        }

        return keys;
    }

    /**
     * Channel mode plays no part; the other arguments are passed on.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params){
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes(){
        return new LinkedHashSet<>();
    }

    /**
     * Parameters are ignored; the keys depend only on the channel number.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params){
        return getCommandsKeysOfChannel(channel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode){
        return new LinkedHashSet<>();
    }

    @Override
    public Set<String> getCommandsKeysOfParameters(){
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController(){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks(){
        return new LinkedHashSet<>();
    }

    /**
     * Union of command keys across all channels, outputs first and then inputs, in insertion
     * order.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels(){
        LinkedHashSet<String> comms = new LinkedHashSet<>();
        comms.add(ChannelCommandType.OutOpen.toString());
        comms.add(ChannelCommandType.OutPartOpen.toString());
        comms.add(ChannelCommandType.OutClose.toString());
        comms.add(ChannelCommandType.OutStop.toString());
        comms.add(ChannelCommandType.OutOn.toString());
        comms.add(ChannelCommandType.OutOff.toString());

        comms.add(ChannelCommandType.InOpen.toString());
        comms.add(ChannelCommandType.InClose.toString());
        comms.add(ChannelCommandType.InOpening.toString());
        comms.add(ChannelCommandType.InClosing.toString());
        comms.add(ChannelCommandType.InStop.toString());
        comms.add(ChannelCommandType.InActive.toString());
        comms.add(ChannelCommandType.InInactive.toString());
        comms.add(ChannelCommandType.InValue.toString());

        return comms;
    }

    /**
     * Only the two outputs are control channels, whatever the channel list holds.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels){
        Set<Integer> controlChannels = new LinkedHashSet<>();
        controlChannels.add(CH_NUMB_OUT_DRIVE);
        controlChannels.add(CH_NUMB_OUT_LOCK);
        return controlChannels;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode){
        Set<Integer> controlParams = new HashSet<>();
        return controlParams;
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode){
        Set<Integer> controlParamsMasks = new HashSet<>();
        return controlParamsMasks;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey){
        LinkedHashSet<String> comms = new LinkedHashSet<>();

        return comms;
    }

    /**
     * Looks up parameter -7 among the given parameters.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params){
        return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DISPLAY_MODE, params);
    }


    /**
     * This type has no modes, so mode keys and titles are empty strings.
     */
    @Override
    public String getModeKey(int controllerMode){
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode){
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey){
        return "";
    }

    @Override
    public Set<Byte> getModes(){
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber){
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes(){
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getInChannelsModes(){
        return new LinkedHashSet<>();
    }

    /**
     * No per-channel or per-parameter modes exist, so both getters return -1 for any input.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel){
        return -1;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param){
        return -1;
    }

    /**
     * Static form used by the statistics and independence-key methods; only numbers 0 and 1 are
     * outputs.
     */
    public static boolean isOutChannel(int intChNumber){
        return (intChNumber == CH_NUMB_OUT_DRIVE) || (intChNumber == CH_NUMB_OUT_LOCK);
    }

    /**
     * UI numbers from the attention input to the last variable input, plus remote-config channel
     * 3; raw packed channel 2 and virtual channel 4 are neither in nor out.
     */
    public static boolean isInChannel(int intChNumber){
        return (intChNumber >= CH_NUMB_IN_UI_ATTENTION && intChNumber <= CH_NUMB_IN_UI_VARIABLE_LAST) || (intChNumber == CH_NUMB_REMOTE_CONFIG);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber){
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber){
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber){
        return isInChannel(channelNumber);
    }

    /**
     * No channel value is summed for this type, and getSumChannelValue answers Integer.MIN_VALUE.
     */
    @Override
    public boolean needSumChannelValue(int controllerModeByte, String controllerCommandKey, int channelNumber){
        return false;
    }
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues){
        return Integer.MIN_VALUE;
    }


    /**
     * Order: the two outputs, the six fixed inputs, the six variable inputs, then channel 3 only
     * when the firmware has remote config, giving 14 or 15 numbers.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion){
        ArrayList<Integer> chNumbers = new ArrayList<>();

        chNumbers.add(CH_NUMB_OUT_DRIVE);
        chNumbers.add(CH_NUMB_OUT_LOCK);

        chNumbers.add(CH_NUMB_IN_UI_ATTENTION);
        chNumbers.add(CH_NUMB_IN_UI_LOCK);
        chNumbers.add(CH_NUMB_IN_UI_SIGNAL_LAMP);
        chNumbers.add(CH_NUMB_IN_UI_OUT_24VST);
        chNumbers.add(CH_NUMB_IN_UI_DRIVE1);
        chNumbers.add(CH_NUMB_IN_UI_DRIVE2);
        for(int ch = CH_NUMB_IN_UI_VARIABLE_FIRST; ch <= CH_NUMB_IN_UI_VARIABLE_LAST; ch ++){
            chNumbers.add(ch);
        }

        if(FirmwareHelper.isDeaDriveWithRemoteConfig(firmwareVersion)){
            chNumbers.add(CH_NUMB_REMOTE_CONFIG);
        }

        return chNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        // Mode and parameters are ignored; the list is copied into an ordered set, keeping its
        // order.
        return new LinkedHashSet<>(getChannelsNumbersOfStatistics(firmwareVersion));
    }

    /**
     * Parameter 0 is the only statistics parameter, for every firmware and mode.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion){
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
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber){
        return false;
    }

    /**
     * commandKey must not be null, since equals is called on it. OutSetValue passes channelValue
     * through; the other listed keys map to fixed values, e.g. OutClose gives 25 and InActive
     * gives 1; any other key, InOpen included, gives Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue){
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            //ЦУ
            return channelValue;
        } else if(commandKey.equals(ChannelCommandType.OutOpen.toString())){
            return CHANNEL_VALUE_OPEN;
        } else if(commandKey.equals(ChannelCommandType.OutPartOpen.toString())){
            return CHANNEL_VALUE_PART_OPEN;
        } else if(commandKey.equals(ChannelCommandType.OutOpening.toString())){
            return CHANNEL_VALUE_OPENING;
        } else if(commandKey.equals(ChannelCommandType.OutClose.toString())){
            return CHANNEL_VALUE_CLOSE;
        } else if(commandKey.equals(ChannelCommandType.OutClosing.toString())){
            return CHANNEL_VALUE_CLOSING;
        } else if(commandKey.equals(ChannelCommandType.OutStop.toString())){
            return CHANNEL_VALUE_STOP;
        } else if(commandKey.equals(ChannelCommandType.OutOn.toString())){
            return CHANNEL_VALUE_ON;
        } else if(commandKey.equals(ChannelCommandType.InActive.toString())){
            return CHANNEL_VALUE_ACTIVE;
        } else if(commandKey.equals(ChannelCommandType.InInactive.toString())){
            return CHANNEL_VALUE_INACTIVE;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue){
        // Same mapping whether the value came from the controller or from the channel.
        return getChannelValueByCommandKeyAndControllerValue(controllerMode, channelNumber, commandKey, channelValue);
    }

    /**
     * Reverse of the mapping above, chosen per channel. Values with no case give "", e.g. drive
     * value 50 or lock value 0; the remote-config channel always maps to InValue whatever its
     * value.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels){
        String controllerCommandKey= "";
        if(channelNumber == CH_NUMB_OUT_DRIVE){
            switch (channelValue){
                case CHANNEL_VALUE_OPEN: controllerCommandKey=ChannelCommandType.OutOpen.toString(); break;
                case CHANNEL_VALUE_PART_OPEN: controllerCommandKey=ChannelCommandType.OutPartOpen.toString(); break;
                case CHANNEL_VALUE_OPENING: controllerCommandKey=ChannelCommandType.OutOpening.toString(); break;
                case CHANNEL_VALUE_CLOSE: controllerCommandKey=ChannelCommandType.OutClose.toString(); break;
                case CHANNEL_VALUE_CLOSING: controllerCommandKey=ChannelCommandType.OutClosing.toString(); break;
                case CHANNEL_VALUE_STOP: controllerCommandKey=ChannelCommandType.OutStop.toString(); break;
            }
        } else if(channelNumber == CH_NUMB_OUT_LOCK) {
            switch (channelValue) {
                case CHANNEL_VALUE_ON:
                    controllerCommandKey = ChannelCommandType.OutOn.toString();
                    break;
            }
        } else if(channelNumber == CH_NUMB_IN_UI_LOCK) {
            switch (channelValue) {
                case CHANNEL_VALUE_OPEN: controllerCommandKey = ChannelCommandType.InOpen.toString(); break;
                case CHANNEL_VALUE_CLOSE: controllerCommandKey = ChannelCommandType.InClose.toString(); break;
            }
        } else if(channelNumber == CH_NUMB_IN_UI_DRIVE1 || channelNumber == CH_NUMB_IN_UI_DRIVE2) {
            // Decoded drive inputs only ever carry 10, 20 or 30, and each has a key here.
            switch (channelValue) {
                case CHANNEL_VALUE_STOP: controllerCommandKey = ChannelCommandType.InStop.toString(); break;
                case CHANNEL_VALUE_OPENING: controllerCommandKey = ChannelCommandType.InOpening.toString(); break;
                case CHANNEL_VALUE_CLOSING: controllerCommandKey = ChannelCommandType.InClosing.toString(); break;
            }
        } else if(channelNumber == CH_NUMB_IN_UI_ATTENTION || channelNumber == CH_NUMB_IN_UI_SIGNAL_LAMP || channelNumber == CH_NUMB_IN_UI_OUT_24VST){
            switch (channelValue) {
                case CHANNEL_VALUE_INACTIVE: controllerCommandKey = ChannelCommandType.InInactive.toString(); break;
                case CHANNEL_VALUE_ACTIVE: controllerCommandKey = ChannelCommandType.InActive.toString(); break;
            }
        } else if(channelNumber == CH_NUMB_REMOTE_CONFIG) {
            controllerCommandKey = ChannelCommandType.InValue.toString();
        } else {
            // Variable inputs and any other channel: 0 maps to inactive and 1 to active.
            switch (channelValue) {
                case CHANNEL_VALUE_INACTIVE: controllerCommandKey = ChannelCommandType.InInactive.toString(); break;
                case CHANNEL_VALUE_ACTIVE: controllerCommandKey = ChannelCommandType.InActive.toString(); break;
            }
        }
        return controllerCommandKey;
    }

    /**
     * No controller states or parameter commands exist, so these key lookups give "".
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey){
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue){
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue){
        return "";
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str(){
        return false;
    }

    @Override
    public boolean isChannelsGroupsData(){
        return false;
    }

    /**
     * Parameters are never derived from commands: the value lookups return VALUE_UNDEFINED or
     * Integer.MIN_VALUE.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue){
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber){
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey){
        return false;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue){
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue){
        return Integer.MIN_VALUE;
    }

    /**
     * Users cannot enter values for any command of this type, whether on the controller, a channel
     * or a parameter.
     */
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

    /**
     * Channel 4 is reported as the complex virtual channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel(){
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Every channel counts as independent, in any mode.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber){
        return true;
    }

    /**
     * Tags are produced only for drive 1: its open and closed limit inputs when they become
     * active, and its motion input when opening or closing. Stop and all drive 2 channels produce
     * none. The texts are the parameter titles, in channelsValues key order.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTagsTexts = new ArrayList<>();
        // Drive 1's opened and closed input channel numbers, or -128 when the role is unassigned,
        // resolved once before the loop.
        int chInOpened_Drive1 = getChannelNumber_InOpened_Drive1(params);
        int chInClosed_Drive1 = getChannelNumber_InClosed_Drive1(params);
        for(int chNumb : channelsValues.keySet()){
            // Integer.MIN_VALUE stays when the channel and value trigger no tag; a title is added
            // only when a parameter with the chosen number is found.
            int paramNumb = Integer.MIN_VALUE;
            // Values are unboxed here and in the switch, so every value in channelsValues must be
            // non-null. Example: {DRIVE1: 20, FIRST: 1} with parameter 1 at role 12 gives the
            // titles of parameters -101 and -102, in that order.
            if(chNumb == chInOpened_Drive1){
                //ЗСВР Привод1 - показываем только активное положение
                if(channelsValues.get(chNumb) == CHANNEL_VALUE_ACTIVE){
                    paramNumb = PARAM_NUMB_IN_DRIVE_SPEECH_TAG_OPENED;
                }
            } else if(chNumb == chInClosed_Drive1){
                //ЗСЗР Привод1 - показываем только активное положение
                if(channelsValues.get(chNumb) == CHANNEL_VALUE_ACTIVE){
                    paramNumb = PARAM_NUMB_IN_DRIVE_SPEECH_TAG_CLOSED;
                }
            } else if(chNumb == CH_NUMB_IN_UI_DRIVE1){
                //Привод1 - показываем только открывание и закрывание (остановку не показываем)
                switch (channelsValues.get(chNumb)){
                    case DeaDrive1mHelper.CHANNEL_VALUE_OPENING:
                        paramNumb = PARAM_NUMB_IN_DRIVE_SPEECH_TAG_OPENING;
                        break;
                    case DeaDrive1mHelper.CHANNEL_VALUE_CLOSING:
                        paramNumb = PARAM_NUMB_IN_DRIVE_SPEECH_TAG_CLOSING;
                        break;
                }
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            if(param != null) {
                speechTagsTexts.add(param.getTitle());
            }
        }
        return speechTagsTexts;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for(Channel ch : channels){
            if(isOutChannel(ch.getNumber())){
                //ДЭА - все выходные импульсные независимые, составляем для каждого спец. ключ
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
            }
        }
        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        // No trigger-type outputs, so an empty set.
        return new LinkedHashSet<>();
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // All four value conversions pass 1 to the shared helpers, the same for every channel and
        // parameter number and every mode.
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode){
        //у ДЭА все значимые
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode){
        //у ДЭА все значимые
        return -1;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues){
        //команды с контроллера отсутствуют
        return Integer.MIN_VALUE;
    }

    /**
     * Returns -128 for any channel: no channel is a sensor with an index.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber){
        return -128;
    }

    @Override
    public String getParamMea(byte mode, int paramNumb) {
        return "";
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        //нет исключений
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        //нет исключений
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey) {
        //нет исключений
        return "";
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Example: -1 on the drive output is rejected, while -1 on any input is accepted.
        if(channelNumber == CH_NUMB_OUT_DRIVE || channelNumber == CH_NUMB_OUT_LOCK){
            //только для выходных не отрицательные
            return channelValue >= 0;
        } else {
            //для входных любые значения корректны
            return true;
        }
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        //может ли канал иметь дневное среднее
        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Help info is empty for every channel.
        return HelpInfo.createEmpty();
    }

    /**
     * No energy monitors for this type.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A new empty list on each call; also used during construction by the initializer above.
        return new ArrayList<>();
    }


    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        //не используем
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int chNumb, boolean hasGroups) {
        //не используем
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        //не используем
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        //не используем
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        // True for any mode.
        return true;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {
        // Keys of channelsValues are model channel numbers; the base class turns each into a UI
        // number before the out-channel test. Null keys, null values, inputs and channels missing
        // from the list are skipped. The title is the alias of the channel's command whose key
        // matches the value, or "" if none; each row keeps the original key.
        ArrayList<StatisticsEntityDataUi> values = new ArrayList<>();
        for(Integer intUiChNumberKey : channelsValues.keySet()){
            if(intUiChNumberKey == null) {
                continue;
            }
            //это отправленное с устройства ui-номер канала
            int intUiChNumber = convertChannelNumberFromModelToUi(intUiChNumberKey);

            if(!isOutChannel(intUiChNumber)){
                //не выходной
                continue;
            }

            Integer intChValue = channelsValues.get(intUiChNumberKey);
            if(intChValue == null) {
                continue;
            }

            Channel ch = ChannelsHelper.getChannelByNumb(channels, intUiChNumber);

            if(ch == null) {
                continue;
            }

            String uKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch, mode);

            // commandsOfChannel is null when nothing is stored under this key, and is handed on as
            // is.
            Set<ChannelCommand_v2> commandsOfChannel = commands.get(uKey);
            String commandKey = getCommandKeyByChannelValue(mode, intUiChNumber, intChValue, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfChannel, commandKey);

            String commandTitle = command == null ? "" : command.getAlias();

            values.add(new StatisticsEntityDataUi(ch.getName(), commandTitle, "", intUiChNumberKey));
        }

        return values;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                            byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues,
                                                                                                            Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commands) {
        // Same steps as the out-channel version, over a SparseIntArray; keys come from keyAt, so
        // get finds each of them and the int values need no null checks.
        ArrayList<StatisticsEntityDataUi> values = new ArrayList<>();
        for(int index = 0; index < channelsValues.size(); index ++){
            int intUiChNumberKey = channelsValues.keyAt(index);
            //это отправленное с устройства ui-номер канала
            int intUiChNumber = convertChannelNumberFromModelToUi(intUiChNumberKey);

            if(!isInChannel(intUiChNumber)){
                //не входной
                continue;
            }

            int intChValue = channelsValues.get(intUiChNumberKey);

            Channel ch = ChannelsHelper.getChannelByNumb(channels, intUiChNumber);

            if(ch == null) {
                continue;
            }

            String uKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch, mode);

            Set<ChannelCommand_v2> commandsOfChannel = commands.get(uKey);
            String commandKey = getCommandKeyByChannelValue(mode, intUiChNumber, intChValue, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfChannel, commandKey);

            String commandTitle = command == null ? "" : command.getAlias();

            values.add(new StatisticsEntityDataUi(ch.getName(), commandTitle, "", intUiChNumberKey));
        }

        return values;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Result order: drive 0, lock 1, then six fixed inputs, six variable inputs and channel 3
        // last. Raw channel 2 is not copied itself, and when it is missing none of the twelve
        // input channels appear.
        LinkedHashMap<Integer, Integer> out_chNumbers_values = new LinkedHashMap<>(convertChannelsValuesFromModelForUi_OutChannels(channelsValues));

        Integer usualInValue = channelsValues.get(CH_NUMB_IN_VALUES);
        if(usualInValue != null) {
            // Both unpackers get the same word, and each takes its own byte from it.
            out_chNumbers_values.putAll(convertChannelsValuesFromModelForUi_InChannelsUsual(usualInValue));
            out_chNumbers_values.putAll(convertChannelsValuesFromModelForUi_InChannelsVariable(usualInValue));
        }

        Integer remoteConfigValue = channelsValues.get(CH_NUMB_REMOTE_CONFIG);
        if(remoteConfigValue != null) {
            out_chNumbers_values.put(CH_NUMB_REMOTE_CONFIG, remoteConfigValue);
        }

        return out_chNumbers_values;
    }

    /**
     * Copies only keys 0 and 1 when present, drive before lock.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_OutChannels(Map<Integer, Integer> chNumbers_values){
        LinkedHashMap<Integer, Integer> values = new LinkedHashMap<>();

        Integer outDriveValue = chNumbers_values.get(CH_NUMB_OUT_DRIVE);
        if(outDriveValue != null){
            values.put(CH_NUMB_OUT_DRIVE, outDriveValue);
        }

        Integer outLockValue = chNumbers_values.get(CH_NUMB_OUT_LOCK);
        if(outLockValue != null){
            values.put(CH_NUMB_OUT_LOCK, outLockValue);
        }

        return values;
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_InChannelsUsual(int intValInVarCh){
        LinkedHashMap<Integer, Integer> outChValues = new LinkedHashMap<>();
        // Byte 0 of this conversion feeds the fixed inputs. Example, byte 0 = 0b11000001: bits 6
        // and 0 set give drive 1 OPENING (20); bit 7 set with bit 1 clear gives drive 2 CLOSING
        // (30); bits 2 to 5 clear give 0 for the four single inputs.
        byte[] bytesInCh = Converter.intToByteArray_2(intValInVarCh, true);
        byte byteInCh = bytesInCh[BYTE_NUMBER_CHANNELS_IN_USUAL];

        outChValues.put(CH_NUMB_IN_UI_ATTENTION, getValueOfInAttention(byteInCh));
        outChValues.put(CH_NUMB_IN_UI_LOCK, getValueOfInLock(byteInCh));
        outChValues.put(CH_NUMB_IN_UI_SIGNAL_LAMP, getValueOfInSignalLamp(byteInCh));
        outChValues.put(CH_NUMB_IN_UI_OUT_24VST, getValueOfInOut24Vst(byteInCh));

        outChValues.put(CH_NUMB_IN_UI_DRIVE1, getValueOfInDrive1(byteInCh));
        outChValues.put(CH_NUMB_IN_UI_DRIVE2, getValueOfInDrive2(byteInCh));

        return outChValues;
    }

    /**
     * The single-bit inputs return HexHelper.getBit's result unchanged as the channel value.
     */
    private int getValueOfInAttention(byte releChannelsValuesDataByte){
        return HexHelper.getBit(BIT_NUMBER_ATTENTION, releChannelsValuesDataByte);
    }

    private int getValueOfInLock(byte releChannelsValuesDataByte){
        return HexHelper.getBit(BIT_NUMBER_LOCK, releChannelsValuesDataByte);
    }

    private int getValueOfInSignalLamp(byte releChannelsValuesDataByte){
        return HexHelper.getBit(BIT_NUMBER_SIGNAL_LAMP, releChannelsValuesDataByte);
    }

    private int getValueOfInOut24Vst(byte releChannelsValuesDataByte){
        return HexHelper.getBit(BIT_NUMBER_OUT_24VST, releChannelsValuesDataByte);
    }

    private int getValueOfInDrive1(byte releChannelsValuesDataByte){
        // Motion bit 6 decides stopped or moving; only when moving does direction bit 0 matter,
        // with 0 meaning closing and anything else opening, so the result is always 10, 20 or 30.
        int driveMode = HexHelper.getBit(BIT_NUMBER_DRIVE1_DIRECTION, releChannelsValuesDataByte);

        int driveStateUI;

        int moving = HexHelper.getBit(BIT_NUMBER_DRIVE1, releChannelsValuesDataByte);
        if(moving == 0){
            driveStateUI = CHANNEL_VALUE_STOP;
        } else {
            if (driveMode == CHANNEL_VALUE_DIRECTION_CLOSING){
                driveStateUI = CHANNEL_VALUE_CLOSING;
            } else {
                driveStateUI = CHANNEL_VALUE_OPENING;
            }
        }

        return driveStateUI;
    }

    private int getValueOfInDrive2(byte releChannelsValuesDataByte){
        // Same rule for drive 2, with motion bit 7 and direction bit 1.
        int driveMode = HexHelper.getBit(BIT_NUMBER_DRIVE2_DIRECTION, releChannelsValuesDataByte);

        int driveStateUI;

        int moving = HexHelper.getBit(BIT_NUMBER_DRIVE2, releChannelsValuesDataByte);
        if(moving == 0){
            driveStateUI = CHANNEL_VALUE_STOP;
        } else {
            if (driveMode == CHANNEL_VALUE_DIRECTION_CLOSING){
                driveStateUI = CHANNEL_VALUE_CLOSING;
            } else {
                driveStateUI = CHANNEL_VALUE_OPENING;
            }
        }

        return driveStateUI;
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_InChannelsVariable(int intValInVarCh){
        LinkedHashMap<Integer, Integer> outChValues = new LinkedHashMap<>();
        byte[] bytesInCh = Converter.intToByteArray_2(intValInVarCh, true);
        // Byte 1 of the conversion holds the six variable inputs.
        byte byteInCh = bytesInCh[BYTE_NUMBER_CHANNELS_IN_VARIABLE];

        // Channel FIRST reads bit 0 up to LAST reading bit 5; bits 6 and 7 of that byte are not
        // read.
        for(int chNumb = CH_NUMB_IN_UI_VARIABLE_FIRST; chNumb <= CH_NUMB_IN_UI_VARIABLE_LAST; chNumb ++){
            outChValues.put(chNumb, getValueOfInVariable(byteInCh, chNumb));
        }

        return outChValues;
    }

    private int getValueOfInVariable(byte byteInCh, int chNumb){
        return HexHelper.getBit(getBitNumberByNumberOfChannelInVariable(chNumb), byteInCh);
    }

    private byte getBitNumberByNumberOfChannelInVariable(int chNumb){
        // Offset from the first variable channel, e.g. FIRST + 3 reads bit 3.
        return (byte)(chNumb - CH_NUMB_IN_UI_VARIABLE_FIRST);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Values are sent as given, in a new map separate from the caller's.
        return new HashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Received values are returned as an ordered copy in the input map's iteration order,
        // without unpacking channel 2.
        return convertParamsValuesFromModelForUi(controllerMode, channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Only these three channels have an entry: drive and lock count as signed, remote config
        // as unsigned.
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();
        signedByChannelsNumbers.put(CH_NUMB_OUT_DRIVE, true);
        signedByChannelsNumbers.put(CH_NUMB_OUT_LOCK, true);
        signedByChannelsNumbers.put(CH_NUMB_REMOTE_CONFIG, false);
        return signedByChannelsNumbers;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // The string form of a value is accepted for any channel; only the int overload checks
        // output values.
        return true;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Parsed statistics are returned untouched, as the same object.
        return data;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // No channel is treated as two-valued, the one-bit inputs included.
        return false;
    }

}
