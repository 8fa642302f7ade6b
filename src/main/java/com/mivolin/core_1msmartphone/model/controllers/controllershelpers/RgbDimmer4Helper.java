/*
 * Describes, as a lazily created singleton, how a controller with four outputs is modelled.
 * Channels 0..3 are red, green, blue and a fourth output, 4..8 carry effects, and 9 is the virtual
 * channel number. Nearly every method first reduces the controller mode with
 * ControllersParametersHelper.getModeBits and branches on MODE_DIMMERS, where each output and
 * effect channel is commanded alone, or MODE_RGB, where red, green and blue are set together as
 * one packed color and only OUT4, EFFECT_CH4 and EFFECT_RGB stay separate. Output values are
 * 0..255 in the model and 0..100 on screen, scaled by the paired factors 100/255 and 2.55, with
 * RgbHelper packing colors and deriving brightness. Effect values go through RgbEffectsHelper, and
 * Integer.MIN_VALUE or the empty string mark results that do not exist.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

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

/**
 * Implements the per-controller hooks of ControllerHelperBase. Many hooks return a fixed empty
 * set, empty string, false or Integer.MIN_VALUE whatever their arguments, while the rest branch on
 * channel number and mode bits.
 */
public class RgbDimmer4Helper extends ControllerHelperBase
{
    private static final String TAG= "1m_"+"cRgbDimmer4Helper";
    /**
     * Prefix placed before the messages that the effect converters write through MivoLinLogWriter
     * when they skip an entry.
     */
    private static final String TAG_LOG= "cRgbDimmer4Helper ";

    /**
     * Single shared instance, created on the first call to getInstance and never reset afterwards.
     */
    private static RgbDimmer4Helper instance;

    /**
     * Built once in the constructor from this controller's mode parameter number, its RGB mode
     * code and its channel numbers; handed out by getRgbDimmerModeHelper.
     */
    private RgbDimmerModeHelper mRgbDimmerModeHelper;

    //modes
    public static final int MODE_DIMMERS= 0;
    /**
     * Mode codes are compared with ControllersParametersHelper.getModeBits(controllerMode). Any
     * other bit value falls to the default branches, which mostly return empty or undefined
     * results.
     */
    public static final int MODE_RGB= 1;

    //out channels numbers
    public static final int CH_NUMB_RED = 0;
    /**
     * Channels 0..3 are the outputs that get brightness scaling. Channels 4..7 are the per-output
     * effect channels, 8 is the effect of the combined RGB color, and 9 is the virtual channel,
     * which isOutChannel does not count as an output.
     */
    public static final int CH_NUMB_GREEN= 1;
    public static final int CH_NUMB_BLUE = 2;
    public static final int CH_NUMB_OUT4= 3;
    public static final int CH_NUMB_EFFECT_CH1= 4;
    public static final int CH_NUMB_EFFECT_CH2= 5;
    public static final int CH_NUMB_EFFECT_CH3= 6;
    public static final int CH_NUMB_EFFECT_CH4= 7;
    public static final int CH_NUMB_EFFECT_RGB= 8;
    public static final int CH_NUMB_VIRTUAL= 9;

    //channel values
    public static final int CH_MIN_VALUE= 0;

    /**
     * Upper bound of the display range. isValueCorrectOfChannel(String) checks typed text against
     * 0..100, while the int overload checks model values against 0..CH_MAX_VALUE (255).
     */
    public static final int CH_MAX_VALUE_FOR_DISPLAY = 100;
    public static final int CH_VALUE_RATIO= 1;
    /**
     * Factor for model to display, 100/255 ≈ 0.392. The literal 2.55f used in the UI-to-model
     * conversions is its reciprocal, so the two factors work in opposite directions between the
     * 0..255 and 0..100 ranges.
     */
    public static final float CH_VALUE_RATIO_FOR_DISPLAY =CH_MAX_VALUE_FOR_DISPLAY/255f;

    public static final int CH_VALUE_STEPS= 255;
    public static final int CH_MAX_VALUE = CH_VALUE_STEPS;
    /**
     * Color.rgb sets the alpha byte to 255, so this value is opaque black, 0xFF000000.
     */
    public static final int DEFAULT_VALUE_RGB_COLOR =Color.rgb(0, 0, 0);

    //params numbers
    public static final int PARAM_NUMB_MODE_TYPE= 0;

    /**
     * Mode (0) and initial values (1..4) use positive parameter numbers. Per-output names, display
     * colors, visibility and speech tags use negative numbers (-6..-17 and -101..-112), which are
     * looked up by number in the controller's parameter list.
     */
    public static final int PARAM_NUMB_RED_NAME= -6;
    public static final int PARAM_NUMB_GREEN_NAME= -7;
    public static final int PARAM_NUMB_BLUE_NAME= -8;
    public static final int PARAM_NUMB_OUT4_NAME= -9;

    public static final int PARAM_NUMB_RED_DISPLAY_COLOR= -10;
    public static final int PARAM_NUMB_GREEN_DISPLAY_COLOR= -11;
    public static final int PARAM_NUMB_BLUE_DISPLAY_COLOR= -12;
    public static final int PARAM_NUMB_OUT4_DISPLAY_COLOR= -13;

    /**
     * Read by isChannelVisible; only the value 1 keeps the matching output visible.
     */
    public static final int PARAM_NUMB_RED_VISIBILITY= -14;
    public static final int PARAM_NUMB_GREEN_VISIBILITY= -15;
    public static final int PARAM_NUMB_BLUE_VISIBILITY= -16;
    public static final int PARAM_NUMB_OUT4_VISIBILITY= -17;

    public static final int PARAM_NUMB_RED_INIT_VALUE= 1;
    public static final int PARAM_NUMB_GREEN_INIT_VALUE= 2;
    public static final int PARAM_NUMB_BLUE_INIT_VALUE= 3;
    public static final int PARAM_NUMB_OUT4_INIT_VALUE= 4;

    public static final int PARAM_NUMB_RED_SPEECH_TAG_ON= -101;
    public static final int PARAM_NUMB_RED_SPEECH_TAG_OFF= -102;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_ON= -103;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_OFF= -104;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_ON= -105;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_OFF= -106;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON= -107;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF= -108;

    /**
     * The titles of these parameters start the phrases built by
     * getSpeechTagsForNewChannelsValuesDimmers and getSpeechTagsForNewChannelsValuesRgb.
     */
    public static final int PARAM_NUMB_RED_SPEECH_TAG_SET_VALUE= -109;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_SET_VALUE= -110;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_SET_VALUE= -111;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_SET_VALUE= -112;

    //Default param values
    private static final int DEFAULT_VALUE_RED= 0;
    /**
     * Used when a color channel or OUT4 is missing from a lookup, so a missing channel counts as
     * 0.
     */
    private static final int DEFAULT_VALUE_GREEN= 0;
    private static final int DEFAULT_VALUE_BLUE= 0;
    private static final int DEFAULT_VALUE_OUT4= 0;

    /**
     * Both are created in the constructor and returned unchanged by getPortHelper and
     * getStatisticHelper.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    //cmd in parameter byte
    public static final byte MODE_CH_OUT_VALUE= 0;

    /**
     * Parameter number passed to StatisticHelper when the singleton is built.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;




    /**
     * Private, so getInstance is the only way to obtain the helper; the three sub-helpers are
     * built here exactly once.
     */
    private RgbDimmer4Helper()
    {
        // getPorts returns a new empty list, so the port helper starts with no ports; the
        // Integer.MIN_VALUE and 0 arguments are passed through as given.
        mPortHelper= new PortHelper(
                getPorts(),
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                0,
                0,
                0,
                0);

        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
        // Arguments, in order: mode parameter number 0, MODE_RGB, the blue channel, the OUT4
        // channel and ChannelsHelper.CHANNEL_NUMBER_UNDEFINED.
        mRgbDimmerModeHelper= new RgbDimmerModeHelper(
                PARAM_NUMB_MODE_TYPE,
                MODE_RGB,
                CH_NUMB_BLUE,
                CH_NUMB_OUT4,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);

    }

    /**
     * Lazy singleton. The method is synchronized, so concurrent first calls still construct only
     * one instance.
     */
    public static synchronized RgbDimmer4Helper getInstance()
    {
        if(instance== null)
        {
            instance= new RgbDimmer4Helper();
        }
        return(instance);
    }

    //Returns true if the channel with the channelNumber is visible
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber)
    {
        // Each of the four outputs has its own visibility parameter. A missing parameter leaves
        // the channel visible, and any value other than 1 hides it, so 0 and 2 both return false.
        // Effect channels and the virtual channel skip every branch and are always visible.
        if(channelNumber== CH_NUMB_RED)
        {
            ControllersParameter visibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RED_VISIBILITY, parameters);
            if(visibilityParam!= null)
            {
                    if( visibilityParam.getValue()!= 1)
                    {
                        return(false);
                    }
            }
        }
        else if(channelNumber== CH_NUMB_GREEN)
        {
            ControllersParameter visibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_GREEN_VISIBILITY, parameters);
            if(visibilityParam!= null)
            {
                if( visibilityParam.getValue()!= 1)
                {
                    return(false);
                }
            }
        }
        else if(channelNumber== CH_NUMB_BLUE)
        {
            ControllersParameter visibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_BLUE_VISIBILITY, parameters);
            if(visibilityParam!= null)
            {
                if( visibilityParam.getValue()!= 1)
                {
                    return(false);
                }
            }
        }
        else if(channelNumber== CH_NUMB_OUT4)
        {
            ControllersParameter visibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_VISIBILITY, parameters);
            if(visibilityParam!= null)
            {
                if( visibilityParam.getValue()!= 1)
                {
                    return(false);
                }
            }
        }
        return(true);
    }



    /**
     * Returns the statistics helper built in the constructor with parameter number 5.
     */
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    /**
     * Returns a new empty map for any arguments; titles by mode come from getCommandTitle instead.
     */
    public Map<String, String> getCommandTitles(String key, String controllerName, ArrayList<String> commandsKeys, int stateValueOfController)
    {
        return(new HashMap<String, String>());
    }

    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        // A LinkedHashSet keeps insertion order, so callers see the keys for set value, on, off
        // and variant in that order. OutOn and OutOff are listed here, while
        // getCommandsKeysOfChannel hands out only OutSetValue and OutSetVariant.
        LinkedHashSet<String> keys= new LinkedHashSet<String>();
        keys.add(ChannelCommandType.OutSetValue.toString());
        keys.add(ChannelCommandType.OutOn.toString());
        keys.add(ChannelCommandType.OutOff.toString());
        keys.add(ChannelCommandType.OutSetVariant.toString());

        return(keys);
    }

    /**
     * channelMode is ignored; the result depends only on the channel number.
     */
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        return(getCommandsKeysOfChannel(selectedChannel, controllerMode));
    }

    /**
     * A null channel gives an empty set. Outputs 0..3 take OutSetValue and effect channels 4..8
     * take OutSetVariant. Any other number, such as the virtual channel 9, gets an empty set.
     * controllerMode is not consulted here, unlike in
     * getCommandsKeysOfControllerChannelByControllerTypeAndMode.
     */
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        if(channel== null)
        {
            return new LinkedHashSet<String>();
        }

        LinkedHashSet<String> keys= new LinkedHashSet<String>();

        int channelNumber= channel.getNumber();

        switch (channelNumber)
        {
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
            case CH_NUMB_OUT4:
            {
                keys.add(ChannelCommandType.OutSetValue.toString());
                break;
            }
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_RGB:
            {
                keys.add(ChannelCommandType.OutSetVariant.toString());
                break;
            }
        }

        return(keys);
    }

    /**
     * No parameter commands exist for this controller: every method that returns parameter keys
     * gives a new empty set.
     */
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<String>();
    }

    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        return(getCommandsKeysOfParameter(param, controllerMode));
    }

    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        LinkedHashSet<String> keys= new LinkedHashSet<String>();
        return(keys);
    }

    /**
     * Controller-level keys for all modes together; getCommandsKeysOfControllerByMode narrows this
     * to OutSetValue, and only in RGB mode.
     */
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        LinkedHashSet<String> keys= new LinkedHashSet<String>();
        keys.add(ChannelCommandType.OutSetValue.toString());
        keys.add(ChannelCommandType.OutSetVariant.toString());
        keys.add(ChannelCommandType.OutComfort.toString());
        return(keys);
    }

    //Color for display made of the values of the red, green and blue channels
    public static int getColor(ArrayList<Channel> channelsByNumber)
    {
        //calculate r
        int r= DEFAULT_VALUE_RED;
        // A missing channel keeps the default 0, so a list without blue still yields a color from
        // red and green. The three values go to RgbHelper.getRgbColorForDisplay in r, g, b order.
        Channel rChannel= ChannelsHelper.getChannelByNumb(channelsByNumber, CH_NUMB_RED);
        if(rChannel!= null)
        {
            r= ChannelsHelper.getChannelValueAsInteger(rChannel);
        }

        //calculate g
        int g= DEFAULT_VALUE_GREEN;
        Channel gChannel= ChannelsHelper.getChannelByNumb(channelsByNumber, CH_NUMB_GREEN);
        if(gChannel!= null)
        {
            g= ChannelsHelper.getChannelValueAsInteger(gChannel);
        }

        //calculate b
        int b= DEFAULT_VALUE_BLUE;
        Channel bChannel= ChannelsHelper.getChannelByNumb(channelsByNumber, CH_NUMB_BLUE);
        if(bChannel!= null)
        {
            b= ChannelsHelper.getChannelValueAsInteger(bChannel);
        }

        int color = RgbHelper.getRgbColorForDisplay(r, g, b);

        return(color);
    }

    /**
     * Only MODE_RGB yields a controller-level command. In dimmer mode every output is commanded
     * per channel, so the set stays empty.
     */
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode)
    {
        LinkedHashSet<String> commandsKeys= new LinkedHashSet<String>();

        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_RGB:
            {
                commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                break;
            }
        }

        return(commandsKeys);
    }

    /**
     * Titles exist only in RGB mode. OutSetVariant uses the localized rgb_effect string from the
     * app context, and any other key or mode returns the empty string. commandKey is dereferenced
     * in RGB mode, so it must not be null there.
     */
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_RGB:
            {
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
                {
                    return(ChannelCommandType.OutSetValue.getName());
                }
                else if(commandKey.equals(ChannelCommandType.OutComfort.toString()))
                {
                    return(ChannelCommandType.OutComfort.getName());
                }
                else if(commandKey.equals(ChannelCommandType.OutSetVariant.toString()))
                {
                    return (AppCore.getContext().getString(R.string.rgb_effect) );
                }
                break;
            }
        }

        return("");
    }

    /**
     * Per-channel keys depend on the mode. In dimmer mode the four outputs and EFFECT_CH1..4 are
     * commanded one by one, and EFFECT_RGB gets nothing. In RGB mode red, green and blue get
     * nothing, because they are set together through the controller-level OutSetValue, and only
     * OUT4, EFFECT_CH4 and EFFECT_RGB keep keys. A null channel gives an empty set.
     */
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
    {
        if(channel== null)
        {
            return(new LinkedHashSet<String>());
        }

        LinkedHashSet<String> commandsKeys= new LinkedHashSet<String>();

        byte modeBits= ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeBits)
        {
            case MODE_DIMMERS:
            {
                if(channel.getNumber()== CH_NUMB_RED || channel.getNumber()== CH_NUMB_GREEN ||
                        channel.getNumber()== CH_NUMB_BLUE || channel.getNumber()== CH_NUMB_OUT4)
                {
                    commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                }
                else if(channel.getNumber()== CH_NUMB_EFFECT_CH1 || channel.getNumber()== CH_NUMB_EFFECT_CH2 ||
                        channel.getNumber()== CH_NUMB_EFFECT_CH3 || channel.getNumber() == CH_NUMB_EFFECT_CH4)
                {
                    commandsKeys.add(ChannelCommandType.OutSetVariant.toString());
                }
                break;
            }
            case MODE_RGB:
            {
                if(channel.getNumber()== CH_NUMB_OUT4)
                {
                    commandsKeys.add(ChannelCommandType.OutSetValue.toString());
                }
                else if(channel.getNumber()== CH_NUMB_EFFECT_CH4 || channel.getNumber()== CH_NUMB_EFFECT_RGB)
                {
                    commandsKeys.add(ChannelCommandType.OutSetVariant.toString());
                }
                break;
            }
        }

        return(commandsKeys);
    }

    /**
     * There are no parameter or mode-key commands, so this and the next method return new empty
     * sets.
     */
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        LinkedHashSet<String> commandsKeys= new LinkedHashSet<String>();

        return(commandsKeys);
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        LinkedHashSet<String> commandsKeys= new LinkedHashSet<String>();

        return(commandsKeys);
    }

    /**
     * The channels argument is ignored. The nine numbers 0..8 come back in channel order, without
     * the virtual channel 9.
     */
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        Set<Integer> numbers= new LinkedHashSet<Integer>();

        numbers.add(CH_NUMB_RED);
        numbers.add(CH_NUMB_GREEN);
        numbers.add(CH_NUMB_BLUE);
        numbers.add(CH_NUMB_OUT4);
        numbers.add(CH_NUMB_EFFECT_CH1);
        numbers.add(CH_NUMB_EFFECT_CH2);
        numbers.add(CH_NUMB_EFFECT_CH3);
        numbers.add(CH_NUMB_EFFECT_CH4);
        numbers.add(CH_NUMB_EFFECT_RGB);

        return(numbers);
    }

    /**
     * No control parameters or parameter masks exist in any mode.
     */
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        return(new HashSet<Integer>());
    }

    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        Set<Integer> numbers= new HashSet<Integer>();
        return(numbers);
    }


    /**
     * Returns the full mode byte, not only the mode bits that the other methods branch on.
     */
    public byte getModeCode(int controllerMode)
    {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }


    /**
     * The mode byte is reduced to 0 or 1 by getModeNumberByModeByte and used as an index into the
     * rgb_mode string array. That array must therefore hold the dimmer title first and the RGB
     * title second, with at least two entries.
     */
    public String getModeTitleForStatistics(int controllerMode)
    {
        byte modeByte= ControllersParametersHelper.getModeByte(controllerMode);
        int modeNumb= getModeNumberByModeByte(modeByte);
        // The resource array is read again from the application context on every call.
        ArrayList<String> modesTitles= new ArrayList<String>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.rgb_mode)));
        String modeTitle= modesTitles.get(modeNumb);
        return(modeTitle);
    }

    /**
     * Mode bits of MODE_RGB map to 1, and all others, unknown values included, map to MODE_DIMMERS
     * (0), which keeps the index valid for the title array. For example, bits 2 give 0.
     */
    private static int getModeNumberByModeByte(byte modeByte)
    {
        byte mode = ControllersParametersHelper.getModeBits(modeByte);

        int number= MODE_DIMMERS;

        switch (mode)
        {
            case MODE_DIMMERS:
            {
                number= MODE_DIMMERS;
                break;
            }
            case MODE_RGB:
            {
                number= MODE_RGB;
                break;
            }
        }

        return(number);
    }


    /**
     * Same sets as getOutChannelsNumbersByMode: eight channels in dimmer mode (all but
     * EFFECT_RGB), and in RGB mode only OUT4, EFFECT_CH4 and EFFECT_RGB. Unknown modes give an
     * empty set, and params is not read.
     */
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> numbers= new LinkedHashSet<Integer>();

        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_DIMMERS:
            {
                numbers.add(CH_NUMB_RED);
                numbers.add(CH_NUMB_GREEN);
                numbers.add(CH_NUMB_BLUE);
                numbers.add(CH_NUMB_OUT4);
                numbers.add(CH_NUMB_EFFECT_CH1);
                numbers.add(CH_NUMB_EFFECT_CH2);
                numbers.add(CH_NUMB_EFFECT_CH3);
                numbers.add(CH_NUMB_EFFECT_CH4);
                break;
            }
            case MODE_RGB:
            {
                numbers.add(CH_NUMB_OUT4);
                numbers.add(CH_NUMB_EFFECT_CH4);
                numbers.add(CH_NUMB_EFFECT_RGB);
                break;
            }
        }

        return(numbers);
    }

    /**
     * channels and params do not affect the result. In RGB mode red, green, blue and EFFECT_CH1..3
     * are absent, because the color channels are driven by the controller-level command.
     */
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> activeChannelsNumbers= new LinkedHashSet<Integer>();

        byte modeBits= ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeBits)
        {
            case MODE_DIMMERS:
            {
                activeChannelsNumbers.add(CH_NUMB_RED);
                activeChannelsNumbers.add(CH_NUMB_GREEN);
                activeChannelsNumbers.add(CH_NUMB_BLUE);
                activeChannelsNumbers.add(CH_NUMB_OUT4);

                activeChannelsNumbers.add(CH_NUMB_EFFECT_CH1);
                activeChannelsNumbers.add(CH_NUMB_EFFECT_CH2);
                activeChannelsNumbers.add(CH_NUMB_EFFECT_CH3);
                activeChannelsNumbers.add(CH_NUMB_EFFECT_CH4);
                break;
            }
            case MODE_RGB:
            {
                activeChannelsNumbers.add(CH_NUMB_OUT4);
                activeChannelsNumbers.add(CH_NUMB_EFFECT_CH4);
                activeChannelsNumbers.add(CH_NUMB_EFFECT_RGB);
                break;
            }
        }

        return(activeChannelsNumbers);
    }

    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        LinkedHashSet<Integer> outControlParamsNumbers= new LinkedHashSet<Integer>();

        return(outControlParamsNumbers);
    }

    /**
     * Only OutSetValue carries a value typed by the user, both for the controller and for a single
     * channel; parameters never do.
     */
    public boolean canUserSetValueOfThisCommandForController(String commandKey)
    {
        return(commandKey.equals(ChannelCommandType.OutSetValue.toString()));
    }

    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey)
    {
        return(false);
    }

    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        return(commandKey.equals(ChannelCommandType.OutSetValue.toString()));
    }

    /**
     * In RGB mode an OutSetValue controller value is a packed color split with
     * android.graphics.Color. For example, 0xFF336699 gives red 51, green 102 and blue 153, and
     * the alpha byte is dropped. Any other mode or key gives an empty map, and OUT4 and the effect
     * channels are never filled.
     */
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        Map<Integer, Integer> map= new HashMap<>();

        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_RGB:
            {
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
                {
                    map.put(CH_NUMB_RED, Color.red(commandValue));
                    map.put(CH_NUMB_GREEN, Color.green(commandValue));
                    map.put(CH_NUMB_BLUE, Color.blue(commandValue));

                    return (map);
                }
                break;
            }
        }

        return (map);
    }

    /**
     * No parameter value is derived from controller commands; each of these three returns an
     * undefined marker for any input.
     */
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        return(ControllersParametersHelper.VALUE_UNDEFINED);
    }

    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        return(Integer.MIN_VALUE);
    }

    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        return(Integer.MIN_VALUE);
    }

    /**
     * RGB-mode states are the only states, so the set for all modes equals a copy of them.
     */
    public LinkedHashSet<String> getStatesOfAllModes()
    {
        return(new LinkedHashSet<String>(getStatesOfRgbMode()));
    }

    /**
     * Dimmer mode and unknown modes have no controller states, so an empty set is returned.
     */
    public LinkedHashSet<String> getStatesByMode(int controllerMode)
    {
        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_RGB:
            {
                return(getStatesOfRgbMode());
            }
            default:
            {
                return(new LinkedHashSet<String>());
            }
        }
    }


    /**
     * A fresh set on each call, ordered Value, On, Off, Variant, so callers may change it freely.
     */
    private static LinkedHashSet<String> getStatesOfRgbMode()
    {
        LinkedHashSet<String> states= new LinkedHashSet<String>();

        states.add(ControllerState.Value.getKey());
        states.add(ControllerState.On.getKey());
        states.add(ControllerState.Off.getKey());
        states.add(ControllerState.Variant.getKey());

        return(states);
    }

    /**
     * channelMode is ignored, and the call is passed on unchanged.
     */
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,
                                                        Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        return(getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params));
    }

    /**
     * Only outputs 0..3 report the OutSetValue state; effect channels and the virtual channel get
     * an empty set. Mode, channels and params are not consulted.
     */
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> channelStates= new LinkedHashSet<String>();

        if(channelNumber == CH_NUMB_RED || channelNumber == CH_NUMB_GREEN || channelNumber == CH_NUMB_BLUE || channelNumber == CH_NUMB_OUT4)
        {
            channelStates.add(ChannelState.OutSetValue.getKey());
        }

        return(channelStates);
    }

    /**
     * A HashSet, so callers get no order for the two mode codes.
     */
    public Set<Byte> getModes()
    {
        Set<Byte> modes= new HashSet<Byte>();

        modes.add((byte) MODE_DIMMERS);
        modes.add((byte) MODE_RGB);

        return(modes);
    }

    /**
     * Outputs 0..8 have the single mode MODE_CH_OUT_VALUE. Other numbers, the virtual channel 9
     * included, end with an empty set.
     */
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        if(isOutChannel(channelNumber))
        {
            return(getOutChannelsModes());
        }
        if(isInChannel())
        {
            return(getInChannelsModes());
        }
        return(new LinkedHashSet<Byte>());
    }

    /**
     * A new set holding only MODE_CH_OUT_VALUE (0).
     */
    public static LinkedHashSet<Byte> getOutChannelsModes()
    {
        LinkedHashSet<Byte> modes= new LinkedHashSet<Byte>();

        modes.add(MODE_CH_OUT_VALUE);

        return(modes);
    }

    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        LinkedHashSet<Byte> modes= new LinkedHashSet<Byte>();

        return(modes);
    }


    /**
     * The arguments are not used. With isInChannel returning false, the result is always
     * getModeOfOutChannel, 0.
     */
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        if(isInChannel())
        {
            return(getModeOfInChannel());
        }
        return(getModeOfOutChannel());
    }

    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        return(new LinkedHashSet<Byte>());
    }

    /**
     * Parameters have no modes here: getAllParamModes is empty and getParamMode returns -1 for any
     * input.
     */
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        return(-1);
    }

    /**
     * Turns a stored controller value into the value for one channel. In RGB mode with OutSetValue
     * the value is a packed color: red and green are taken from their bytes, blue is then
     * corrected, and any other channel, OUT4 included, yields 0. OutSetVariant converts effect
     * values through the single-channel catalogue for EFFECT_CH1..4 and the RGB catalogue for
     * EFFECT_RGB. Dimmer mode returns the value unchanged for both keys, and every other case
     * yields Integer.MIN_VALUE.
     */
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_RGB:
            {
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
                {
                    // Computed from the whole packed value before any byte is extracted; it is
                    // used only for the blue correction below.
                    int alpha= RgbHelper.getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(channelValue);

                    int chValue = 0;

                    switch (channelNumber)
                    {
                        case CH_NUMB_RED:
                        {
                            chValue = Color.red(channelValue);
                            break;
                        }
                        case CH_NUMB_GREEN:
                        {
                            chValue = Color.green(channelValue);
                            break;
                        }
                        case CH_NUMB_BLUE:
                        {
                            chValue = Color.blue(channelValue);
                            break;
                        }
                    }
                    // The (byte) cast keeps only the low 8 bits of alpha, so the helper receives a
                    // value in -128..127.
                    if (channelNumber == CH_NUMB_BLUE)
                    {
                        //Correcting blue color
                        chValue =  RgbHelper.createDataOfBlueColorByRgbColorAndBrightness(chValue, (byte) alpha);
                    }
                    return (chValue);
                }
                else if(commandKey.equals(ChannelCommandType.OutSetVariant.toString()))
                {
                    switch (channelNumber)
                    {
                        case CH_NUMB_EFFECT_CH1:
                        case CH_NUMB_EFFECT_CH2:
                        case CH_NUMB_EFFECT_CH3:
                        case CH_NUMB_EFFECT_CH4:
                        {
                            return(getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, true) );
                        }
                        case CH_NUMB_EFFECT_RGB:
                        {
                            return(getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, false) );
                        }
                        // Under OutSetVariant, channels that are not effect channels pass through
                        // unchanged.
                        default:
                        {
                            return(channelValue);
                        }
                    }
                }
                break;
            }
            case MODE_DIMMERS:
            {
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString()) || commandKey.equals(ChannelCommandType.OutSetVariant.toString()))
                {
                    return(channelValue);
                }
                break;
            }
        }
        return(Integer.MIN_VALUE);
    }

    /**
     * controllerMode is ignored. Only effect channels are converted, through the same helper as
     * above, and all other channels return channelValue as it is.
     */
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        switch (channelNumber)
        {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            {
                return(getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, true) );
            }
            case CH_NUMB_EFFECT_RGB:
            {
                return(getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, false) );
            }
        }
        return (channelValue);
    }

    /**
     * isABC picks the catalogue: true for the per-output effects, false for the RGB effect.
     * channelValue is used as an effect index, and whether that effect is present goes into the
     * helper that builds the stored value. The lookup result is dereferenced, so it must not be
     * null. Keys other than OutSetVariant leave the value unchanged.
     */
    private int getChannelValueByCommandKeyAndChannelValue_ChannelEffect(String commandKey, int channelValue, boolean isABC)
    {
        if(commandKey.equals(ChannelCommandType.OutSetVariant.toString()))
        {
            RgbEffect effect= null;
            if(isABC)
            {
                effect= RgbEffectsHelper.getEffectByIndex_SingleChannel(channelValue);
            }
            else
            {
                effect= RgbEffectsHelper.getEffectByIndex_Rgb(channelValue);
            }

            boolean isEffectExist= !effect.isAbsent();
            int newChannelValue;
            if(isABC)
            {
                newChannelValue = RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_SingleChannel(channelValue, isEffectExist, true);
            }
            else
            {
                newChannelValue= RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_Rgb(channelValue, isEffectExist, true);
            }
            return (newChannelValue);
        }
        return(channelValue);
    }

    /**
     * True in RGB mode for OutSetValue on every channel except OUT4, which covers red, green, blue
     * and the effect channels. It pairs with getSumChannelValue, which builds the combined color.
     * Dimmer mode and unknown modes never sum.
     */
    public boolean needSumChannelValue(int controllerMode, String commandsKey, int channelNumber)
    {
        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_RGB:
            {
                if(commandsKey.equals(ChannelCommandType.OutSetValue.toString()) && channelNumber!= CH_NUMB_OUT4)
                {
                    return(true);
                }
                break;
            }
        }
        return(false);
    }

    /**
     * Expects the list ordered red, green, blue, and uses only the first three entries. A null
     * list, fewer than three entries, or a mode other than RGB gives Integer.MIN_VALUE. For
     * example, [255, 0, 0, 40] uses 255, 0 and 0 and ignores 40.
     */
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_RGB:
            {
                if(channelsValues != null && channelsValues.size()>= 3)
                {
                    return(RgbHelper.getRgbColorForDisplay(channelsValues.get(0), channelsValues.get(1), channelsValues.get(2)) );
                }
                break;
            }
        }

        return(Integer.MIN_VALUE);
    }

    /**
     * The mode is ignored. A map whose red, green and blue entries are all non-null maps to
     * OutSetValue; otherwise the empty string means no controller command fits. OUT4 and effect
     * values play no part.
     */
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        String commandKey= "";// Command key of controller not found

        //Get Values of RGB Channels ----------------------------------------------------------------
        Integer redValue= channelsValues.get(CH_NUMB_RED);
        Integer greenValue= channelsValues.get(CH_NUMB_GREEN);
        Integer blueValue= channelsValues.get(CH_NUMB_BLUE);

        if(redValue != null && greenValue != null && blueValue != null)
        {
            commandKey= ChannelCommandType.OutSetValue.toString();
        }

        return(commandKey);
    }

    /**
     * For outputs, the mode, value and channels are ignored: color channels and OUT4 map to
     * OutSetValue, and effect channels to OutSetVariant. Numbers outside 0..8 give the empty
     * string.
     */
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        String commandKey= "";

        if(isOutChannel(channelNumber))
        {
            switch (channelNumber)
            {
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                case CH_NUMB_OUT4:
                {
                    commandKey= ChannelCommandType.OutSetValue.toString();
                    break;
                }
                case CH_NUMB_EFFECT_CH1:
                case CH_NUMB_EFFECT_CH2:
                case CH_NUMB_EFFECT_CH3:
                case CH_NUMB_EFFECT_CH4:
                case CH_NUMB_EFFECT_RGB:
                {
                    commandKey= ChannelCommandType.OutSetVariant.toString();
                    break;
                }
            }
        }
        else if(isInChannel())
        {
            if(channelValue== 0)
            {
                commandKey= ChannelCommandType.InInactive.toString();
            }
            else if(channelValue> 0)
            {
                commandKey= ChannelCommandType.InActive.toString();
            }
        }

        return(commandKey);
    }

    /**
     * Color channels and OUT4 are signed, effect channels unsigned. The virtual channel has no
     * entry, so a lookup for it returns null. The mode is ignored.
     */
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        //signed
        Map<Integer, Boolean> isSignedByChannelsNumbers= new HashMap<>();
        isSignedByChannelsNumbers.put(CH_NUMB_RED, true);
        isSignedByChannelsNumbers.put(CH_NUMB_GREEN, true);
        isSignedByChannelsNumbers.put(CH_NUMB_BLUE, true);
        isSignedByChannelsNumbers.put(CH_NUMB_OUT4, true);

        isSignedByChannelsNumbers.put(CH_NUMB_EFFECT_CH1, false);
        isSignedByChannelsNumbers.put(CH_NUMB_EFFECT_CH2, false);
        isSignedByChannelsNumbers.put(CH_NUMB_EFFECT_CH3, false);
        isSignedByChannelsNumbers.put(CH_NUMB_EFFECT_CH4, false);
        isSignedByChannelsNumbers.put(CH_NUMB_EFFECT_RGB, false);

        return(isSignedByChannelsNumbers);
    }

    /**
     * Brightness is taken from the same map that is being converted, then applied to each channel
     * by convertChannelsValuesFromModelForUiByBrightnessFactor.
     */
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        int brightness= getBrightnessByMode(controllerMode, channelsValues);

        return convertChannelsValuesFromModelForUiByBrightnessFactor(channelsValues, brightness);

    }

    /**
     * Starts at 100. Only in RGB mode, with all three color entries non-null, is it replaced by
     * RgbHelper.getMaxBrightnessOfChannels applied to the raw values. Dimmer mode, unknown modes
     * and maps that miss a color channel keep 100.
     */
    private static int getBrightnessByMode(int controllerType, Map<Integer, Integer> channels)
    {
        int brightness= 100;

        byte mode= ControllersParametersHelper.getModeBits(controllerType);

        switch (mode)
        {
            case MODE_RGB:
            {
                Integer redValue= channels.get(RgbDimmer4Helper.CH_NUMB_RED);
                Integer greenValue= channels.get(RgbDimmer4Helper.CH_NUMB_GREEN);
                Integer blueValue= channels.get(RgbDimmer4Helper.CH_NUMB_BLUE);
                if(redValue != null && greenValue != null && blueValue != null)
                {
                    brightness= RgbHelper.getMaxBrightnessOfChannels(redValue, greenValue, blueValue);
                }
                break;
            }
        }
        return brightness;
    }

    /**
     * Uses a fixed brightness of 100 for every output, so each result depends only on its own
     * value and the display factor.
     */
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUiWithoutBrightnessFactor(Map<Integer, Integer> channels)
    {
        int brightness= 100;

        return convertChannelsValuesFromModelForUiByBrightnessFactor(channels, brightness);

    }

    /**
     * Walks the keys in the map's own order and writes a LinkedHashMap, so the output order
     * follows the input. Outputs 0..3 are scaled by 100/255 and the brightness, with OUT4 always
     * at 100. Integer.MIN_VALUE is left unscaled and then set to 0 by the clamp, as are negative
     * results. Effect channels and others are copied unchanged.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUiByBrightnessFactor(Map<Integer, Integer> channels, int brightness)
    {
        LinkedHashMap<Integer, Integer> channelsForUi= new LinkedHashMap<>();

        Set<Integer> channelsNumbers= channels.keySet();

        for(Integer channelsNumbersIterator: channelsNumbers)
        {
            // The Integer key is unboxed when compared with the int constants, so the comparison
            // is by value.
            if(channelsNumbersIterator== CH_NUMB_RED || channelsNumbersIterator== CH_NUMB_GREEN ||
                    channelsNumbersIterator== CH_NUMB_BLUE || channelsNumbersIterator== CH_NUMB_OUT4)
            {
                int currentChannelNumber= channelsNumbersIterator;

                //Determine the brightness of the display
                int currentBrightness= getBrightnessByChannelNumber(currentChannelNumber, brightness);

                //Converting the value of the channel, an undefined value is not converted
                int newValue= channels.get(channelsNumbersIterator);
                if (newValue != Integer.MIN_VALUE)
                {
                    newValue = RgbHelper.convertChannelValue(RgbDimmer4Helper.CH_VALUE_RATIO_FOR_DISPLAY, channels.get(channelsNumbersIterator), currentBrightness);
                }

                // This clamp also catches the unscaled Integer.MIN_VALUE, so an undefined value
                // reaches the UI as 0.
                if(newValue <= 0)
                {
                    newValue= 0;
                }
                channelsForUi.put(channelsNumbersIterator, newValue);
            }
            else
            {
                channelsForUi.put(channelsNumbersIterator, channels.get(channelsNumbersIterator));
            }
        }

        return(channelsForUi);
    }


    /**
     * Parameter values need no scaling: both directions copy the map into a new one.
     */
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return(new LinkedHashMap<Integer, Integer>(paramsValues));
    }

    /**
     * Reverse of the model-to-UI step: factor 2.55, with brightness computed by
     * getBrightnessByMode from the UI-side map itself, and OUT4 again at 100. Results at or below
     * 0 become 0, non-output channels are copied, and the result is a HashMap, so key order is not
     * kept.
     */
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        Map<Integer, Integer> channelsForModel= new HashMap<>();

        int brightness= getBrightnessByMode(controllerMode, channelsValues);

        Set<Integer> channelsNumbers= channelsValues.keySet();

        for(Integer channelsNumbersIterator: channelsNumbers)
        {
            if(channelsNumbersIterator== CH_NUMB_RED || channelsNumbersIterator== CH_NUMB_GREEN ||
                    channelsNumbersIterator== CH_NUMB_BLUE || channelsNumbersIterator==CH_NUMB_OUT4)
            {
                int currentChannelNumber= channelsNumbersIterator;

                int currentBrightness= getBrightnessByChannelNumber(currentChannelNumber, brightness);

                // 2.55 is 255/100, the reciprocal of CH_VALUE_RATIO_FOR_DISPLAY.
                int newValue= RgbHelper.convertChannelValue(2.55f, channelsValues.get(channelsNumbersIterator), currentBrightness);

                if(newValue <= 0)
                {
                    newValue= 0;
                }
                channelsForModel.put(channelsNumbersIterator, newValue);
            }
            else
            {
                channelsForModel.put(channelsNumbersIterator, channelsValues.get(channelsNumbersIterator));
            }
        }

        return(channelsForModel);
    }

    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return(new HashMap<Integer, Integer>(paramsValues));
    }

    /**
     * Same model-to-display scaling and brightness rule as convertChannelsValuesFromModelForUi.
     * Every output value is scaled before results at or below 0 become 0, and the result keeps the
     * input order.
     */
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        LinkedHashMap<Integer, Integer> channelsForUI= new LinkedHashMap<>();

        int brightness= getBrightnessByMode(controllerMode, channelsValues);

        Set<Integer> channelsNumbers= channelsValues.keySet();

        for(Integer channelsNumbersIterator: channelsNumbers)
        {
            if(channelsNumbersIterator== CH_NUMB_RED || channelsNumbersIterator== CH_NUMB_GREEN
                    || channelsNumbersIterator== CH_NUMB_BLUE || channelsNumbersIterator==CH_NUMB_OUT4)
            {
                int currentChannelNumber= channelsNumbersIterator;

                int currentBrightness= getBrightnessByChannelNumber(currentChannelNumber, brightness);

                int newValue= RgbHelper.convertChannelValue(RgbDimmer4Helper.CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(channelsNumbersIterator), currentBrightness);

                if(newValue <= 0)
                {
                    newValue= 0;
                }
                channelsForUI.put(channelsNumbersIterator, newValue);
            }
            else
            {
                channelsForUI.put(channelsNumbersIterator, channelsValues.get(channelsNumbersIterator));
            }
        }

        return(channelsForUI);
    }

    /**
     * Same steps as convertChannelsValuesFromUiForModel: outputs are scaled by 2.55 with the map's
     * own brightness and OUT4 at 100, results are clamped at 0, and other channels are copied into
     * an unordered HashMap.
     */
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        Map<Integer, Integer> channelsForSending= new HashMap<>();

        int brightness= getBrightnessByMode(controllerMode, channelsValues);

        Set<Integer> channelsNumbers= channelsValues.keySet();

        for(Integer channelsNumbersIterator: channelsNumbers)
        {
            if(channelsNumbersIterator== CH_NUMB_RED || channelsNumbersIterator== CH_NUMB_GREEN
                    || channelsNumbersIterator== CH_NUMB_BLUE || channelsNumbersIterator==CH_NUMB_OUT4)
            {
                int currentChannelNumber= channelsNumbersIterator;

                int currentBrightness= getBrightnessByChannelNumber(currentChannelNumber, brightness);

                int newValue= RgbHelper.convertChannelValue(2.55f, channelsValues.get(channelsNumbersIterator), currentBrightness);

                if(newValue <= 0)
                {
                    newValue= 0;
                }
                channelsForSending.put(channelsNumbersIterator, newValue);
            }
            else
            {
                channelsForSending.put(channelsNumbersIterator, channelsValues.get(channelsNumbersIterator));
            }
        }

        return(channelsForSending);
    }

    /**
     * Dimmer mode checks every channel. RGB mode checks only OUT4, so red, green and blue keep the
     * empty key. channel is dereferenced in RGB mode and in the helper, so it must not be null.
     */
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        String commandKey= "";// Command key of channel not found

        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_DIMMERS:
            {
                commandKey=getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(channel);
                break;
            }
            case MODE_RGB:
            {
                if(channel.getNumber()== CH_NUMB_OUT4)
                {
                    commandKey=getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(channel);
                }
                break;
            }
        }

        return(commandKey);
    }

    /**
     * Returns OutSetValue only for an output channel whose type ChannelsHelper.isImpulseByType
     * reports as impulse; anything else gives the empty string.
     */
    private static String getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(Channel channel)
    {
        String commandKey= "";// Command key of channel not found

        if(isOutChannel(channel.getNumber()))
        {
            if(ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                commandKey= ChannelCommandType.OutSetValue.toString();
            }
        }
        return(commandKey);
    }

    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        // The mode is read from the PARAM_NUMB_MODE_TYPE parameter in params, not passed in.
        // Without that parameter, or with mode bits other than 0 or 1, no phrases are built.
        ControllersParameter modeParam= ControllersParametersHelper.getParamByNumber(PARAM_NUMB_MODE_TYPE, params);

        if(modeParam== null)
        {
            return(new ArrayList<String>());
        }

        byte mode= ControllersParametersHelper.getModeBits(modeParam.getValue());

        switch (mode)
        {
            case MODE_DIMMERS:
            {
                return(getSpeechTagsForNewChannelsValuesDimmers(channelsValues, params));
            }
            case MODE_RGB:
            {
                return(getSpeechTagsForNewChannelsValuesRgb(channelsValues, params));
            }
        }

        return(new ArrayList<String>());
    }

    /**
     * Each of the four outputs adds "<tag title> <value>" when its set-value speech-tag parameter
     * exists; a tag titled T with value 80 gives "T 80". Other channels keep paramTagForSetValue
     * at Integer.MIN_VALUE and add a phrase only if a parameter with that number exists. Values
     * are printed as given, without display scaling.
     */
    private static ArrayList<String> getSpeechTagsForNewChannelsValuesDimmers(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> phrases= new ArrayList<String>();

        Set<Integer> channelsNumbers= channelsValues.keySet();

        for(Integer channelsNumbersIterator: channelsNumbers)
        {
            int channelNumber= channelsNumbersIterator;

            int paramTagForSetValue=Integer.MIN_VALUE;

            if(channelNumber== CH_NUMB_RED)
            {
                paramTagForSetValue= PARAM_NUMB_RED_SPEECH_TAG_SET_VALUE;
            }
            else if(channelNumber== CH_NUMB_GREEN)
            {
                paramTagForSetValue= PARAM_NUMB_GREEN_SPEECH_TAG_SET_VALUE;
            }
            else if(channelNumber== CH_NUMB_BLUE)
            {
                paramTagForSetValue= PARAM_NUMB_BLUE_SPEECH_TAG_SET_VALUE;
            }
            else if(channelNumber== CH_NUMB_OUT4)
            {
                paramTagForSetValue= PARAM_NUMB_OUT4_SPEECH_TAG_SET_VALUE;
            }

            ControllersParameter tagForSetValue= ControllersParametersHelper.getParamByNumber(paramTagForSetValue, params);

            if(tagForSetValue!= null)
            {
                phrases.add(tagForSetValue.getTitle() + " " + channelsValues.get(channelNumber));
            }
        }

        return(phrases);
    }

    /**
     * In RGB mode only OUT4 can produce a phrase; every other channel is skipped before any
     * parameter lookup.
     */
    private static ArrayList<String> getSpeechTagsForNewChannelsValuesRgb(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> phrases= new ArrayList<String>();

        Set<Integer> channelsNumbers= channelsValues.keySet();

        for(Integer channelsNumbersIterator: channelsNumbers)
        {
            int channelNumber= channelsNumbersIterator;

            int paramTagForSetValue=Integer.MIN_VALUE;

            if(channelNumber== CH_NUMB_OUT4)
            {
                paramTagForSetValue= PARAM_NUMB_OUT4_SPEECH_TAG_SET_VALUE;
            }
            else
            {
                continue;
            }

            ControllersParameter tagForSetValue= ControllersParametersHelper.getParamByNumber(paramTagForSetValue, params);

            if(tagForSetValue!= null)
            {
                phrases.add(tagForSetValue.getTitle() + " " + channelsValues.get(channelNumber));
            }
        }

        return(phrases);
    }

    /**
     * Only outputs 0..3 are checked. The empty string and "-2147483648", the text of
     * Integer.MIN_VALUE, pass as undefined; other text must be an integer in
     * CH_MIN_VALUE..CH_MAX_VALUE_FOR_DISPLAY as judged by StringHelper. Effect channels and others
     * always pass, and channelValueString must not be null because it is dereferenced.
     */
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        if(channelNumber== CH_NUMB_RED || channelNumber== CH_NUMB_GREEN
                || channelNumber== CH_NUMB_BLUE || channelNumber==CH_NUMB_OUT4)
        {
            if( !channelValueString.equals("") && !channelValueString.equals(String.valueOf(Integer.MIN_VALUE)) )
            {
                if( StringHelper.isStrIsIntegerInRange(channelValueString, CH_MIN_VALUE, CH_MAX_VALUE_FOR_DISPLAY) == false)
                {
                    return(false);
                }
            }
        }
        return(true);
    }

    /**
     * The int overload checks model values against 0..255 inclusive: 255 passes, while 256 and -1
     * fail. Integer.MIN_VALUE gets no special case here, so it fails for outputs.
     */
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        if(channelNumber== CH_NUMB_RED || channelNumber== CH_NUMB_GREEN
                || channelNumber== CH_NUMB_BLUE || channelNumber==CH_NUMB_OUT4)
        {
            if(channelValue< CH_MIN_VALUE || channelValue> CH_MAX_VALUE)
            {
                return(false);
            }
        }
        return(true);
    }

    /**
     * RGB mode bits answer false; every other mode, unknown bits included, answers true.
     */
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode)
    {
        byte modeBits= ControllersParametersHelper.getModeBits(mode);

        switch (modeBits)
        {
            case MODE_RGB:
            {
                return false;
            }
        }

        return(true);
    }

    /**
     * No independent impulse or trigger channels are reported in any mode.
     */
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller)
    {
        LinkedHashSet<String> keys= new LinkedHashSet<String>();
        return(keys);
    }

    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {
        LinkedHashSet<String> keys= new LinkedHashSet<String>();
        return(keys);
    }

    /**
     * Builds the packed display color from the red, green and blue entries, with 0 for a missing
     * one; the RGB statistics line uses it. getRgbColor below computes the same value for
     * getControllerCommandValueByCommandKeyAndChannelsValues.
     */
    private static int getRgbColor_ByteChannelsNumbers(Map<Integer, Integer> channelsValues)
    {
        int r= DEFAULT_VALUE_RED;
        Integer rIntegerValue= channelsValues.get(CH_NUMB_RED);
        if(rIntegerValue!= null)
        {
            r= rIntegerValue;
        }
        int g= DEFAULT_VALUE_GREEN;
        Integer gIntegerValue= channelsValues.get(CH_NUMB_GREEN);
        if(gIntegerValue!= null)
        {
            g= gIntegerValue;
        }
        int b= DEFAULT_VALUE_BLUE;
        Integer bIntegerValue= channelsValues.get(CH_NUMB_BLUE);
        if(bIntegerValue!= null)
        {
            b= bIntegerValue;
        }

        int color= RgbHelper.getRgbColorForDisplay(r, g, b);

        return(color);
    }

    /**
     * A key mapped to null is treated like a missing key and counts as 0.
     */
    private static int getRgbColor(Map<Integer, Integer> channelsValues)
    {
        int r= DEFAULT_VALUE_RED;
        Integer rIntegerValue= channelsValues.get(CH_NUMB_RED);
        if(rIntegerValue!= null)
        {
            r= rIntegerValue;
        }
        int g= DEFAULT_VALUE_GREEN;
        Integer gIntegerValue= channelsValues.get(CH_NUMB_GREEN);
        if(gIntegerValue!= null)
        {
            g= gIntegerValue;
        }
        int b= DEFAULT_VALUE_BLUE;
        Integer bIntegerValue= channelsValues.get(CH_NUMB_BLUE);
        if(bIntegerValue!= null)
        {
            b= bIntegerValue;
        }

        int color= RgbHelper.getRgbColorForDisplay(r, g, b);

        return(color);
    }

    /**
     * The mode decides which channels have a text form. In dimmer mode outputs 0..3 use the dimmer
     * conversion and EFFECT_CH1..4 the effect conversion; in RGB mode only OUT4, EFFECT_CH4 and
     * EFFECT_RGB do. Everything else, red, green and blue in RGB mode included, gives the empty
     * string.
     */
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_DIMMERS:
            {
                if(channelNumber== CH_NUMB_RED || channelNumber== CH_NUMB_GREEN || channelNumber== CH_NUMB_BLUE || channelNumber== CH_NUMB_OUT4)
                {
                    return(convertChannelValueFromModelToUi_Dimmers(channelValue));
                }
                else if(channelNumber== CH_NUMB_EFFECT_CH1 || channelNumber== CH_NUMB_EFFECT_CH2 || channelNumber== CH_NUMB_EFFECT_CH3 ||
                        channelNumber== CH_NUMB_EFFECT_CH4)
                {
                    return(RgbEffectsHelper.convertChannelValueFromModelToUi_Channel_Effect(channelNumber, channelValue));
                }
                return("");
            }
            case MODE_RGB:
            {
                if(channelNumber== CH_NUMB_OUT4)
                {
                    return(convertChannelValueFromModelToUi_Dimmers(channelValue));
                }
                else if(channelNumber== CH_NUMB_EFFECT_CH4 || channelNumber== CH_NUMB_EFFECT_RGB)
                {
                    return(RgbEffectsHelper.convertChannelValueFromModelToUi_Channel_Effect(channelNumber, channelValue));
                }
                return("");
            }
        }
        return("");
    }

    /**
     * Dimmer mode parses every channel with the dimmer conversion, effect channels included. RGB
     * mode accepts only OUT4 and otherwise returns Integer.MIN_VALUE, as unknown modes do.
     */
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_DIMMERS:
            {
                return (convertChannelValueFromUiToModel_Dimmers(channelValue));
            }
            case MODE_RGB:
            {
                if(channelNumber== CH_NUMB_OUT4)
                {
                    return(convertChannelValueFromUiToModel_Dimmers(channelValue));
                }
                return(Integer.MIN_VALUE);
            }
        }
        return(Integer.MIN_VALUE);
    }

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, and the catch
     * turns that into 0. The parsed 0..100 value is then scaled by 2.55 towards the 0..255 model
     * range.
     */
    private static int convertChannelValueFromUiToModel_Dimmers(String value)
    {
        int intValue = 0;
        try
        {
            intValue =Integer.parseInt(value);
        }
        catch (Exception ex)
        {
            //unparsable input is treated as 0
        }

        return(ChannelsHelper.convertValueWithFactor(2.55f, intValue));
    }

    /**
     * The part that RgbHelper.getColorWithoutBrightness removes is dropped, the rest is scaled by
     * 100/255, and the result is returned as a decimal string.
     */
    private static String convertChannelValueFromModelToUi_Dimmers(int channelValue)
    {
        int channelValueWithoutAlpha= RgbHelper.getColorWithoutBrightness(channelValue);
        int valueForUI= ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO_FOR_DISPLAY, channelValueWithoutAlpha);
        return(String.valueOf(valueForUI) );
    }

    /**
     * Parameter values convert with factor 1 in both directions through
     * ControllersParametersHelper.
     */
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        return(ControllersParametersHelper.convertParamValueFromString(paramValue, 1));
    }

    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        return(ControllersParametersHelper.convertParamValueToString(paramValue, 1));
    }

    /**
     * There are no parameter masks: the title is the empty string, and the model value is
     * Integer.MIN_VALUE.
     */
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue)
    {
        return("");
    }

    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue)
    {
        return(Integer.MIN_VALUE);
    }

    /**
     * Only OutSetValue in RGB mode yields a value: the packed color of red, green and blue, with 0
     * for missing channels. The key is checked first, so any other key returns Integer.MIN_VALUE
     * before the mode is read.
     */
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues)
    {
        if( !commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return(Integer.MIN_VALUE);
        }

        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_RGB:
            {
                return(getRgbColor(channelsValues));
            }
            default:
            {
                return(Integer.MIN_VALUE);
            }
        }
    }

    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        return("");
    }

    /**
     * Statistics data is returned as received.
     */
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        return(data);
    }

    /**
     * The color channels and OUT4 are always listed, in that order. Firmware that
     * FirmwareHelper.isFirmwareWithRgbEffect accepts adds all five effect channels, whatever the
     * mode.
     */
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> channelsNumbers= new ArrayList<>();

        channelsNumbers.add(CH_NUMB_RED);
        channelsNumbers.add(CH_NUMB_GREEN);
        channelsNumbers.add(CH_NUMB_BLUE);
        channelsNumbers.add(CH_NUMB_OUT4);
        if(FirmwareHelper.isFirmwareWithRgbEffect(firmwareVersion))
        {
            channelsNumbers.add(CH_NUMB_EFFECT_CH1);
            channelsNumbers.add(CH_NUMB_EFFECT_CH2);
            channelsNumbers.add(CH_NUMB_EFFECT_CH3);
            channelsNumbers.add(CH_NUMB_EFFECT_CH4);
            channelsNumbers.add(CH_NUMB_EFFECT_RGB);
        }

        return(channelsNumbers);
    }

    /**
     * Like getChannelsNumbersOfStatistics, but here the effect channels also depend on the mode:
     * dimmer mode adds EFFECT_CH1..4, RGB mode adds EFFECT_CH4 and EFFECT_RGB, and unknown modes
     * add none.
     */
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> channelsNumbers= new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_RED);
        channelsNumbers.add(CH_NUMB_GREEN);
        channelsNumbers.add(CH_NUMB_BLUE);
        channelsNumbers.add(CH_NUMB_OUT4);
        if(FirmwareHelper.isFirmwareWithRgbEffect(firmwareVersion))
        {
            byte mode= ControllersParametersHelper.getModeBits(controllerMode);

            switch (mode)
            {
                case MODE_DIMMERS:
                {
                    channelsNumbers.add(CH_NUMB_EFFECT_CH1);
                    channelsNumbers.add(CH_NUMB_EFFECT_CH2);
                    channelsNumbers.add(CH_NUMB_EFFECT_CH3);
                    channelsNumbers.add(CH_NUMB_EFFECT_CH4);
                    break;
                }
                case MODE_RGB:
                {
                    channelsNumbers.add(CH_NUMB_EFFECT_CH4);
                    channelsNumbers.add(CH_NUMB_EFFECT_RGB);
                    break;
                }
            }
        }

        return(channelsNumbers);
    }


    /**
     * Only parameter number 0, the same number as PARAM_NUMB_MODE_TYPE, is tracked, whatever the
     * firmware or mode.
     */
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> paramsNumbers= new ArrayList<>();

        paramsNumbers.add(0);

        return(paramsNumbers);
    }

    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> paramsNumbers= new LinkedHashSet<>();

        paramsNumbers.add(0);

        return(paramsNumbers);
    }

    /**
     * Dispatches on the mode bits of the byte mode. controllerKey, controller and commands are not
     * passed on, and unknown modes give an empty list.
     */
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte controllerMode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_RGB:
            {
                return(getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_RGB( channels, channelsValues ) );
            }
            case MODE_DIMMERS:
            {
                return(getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_Dimmers(channels, channelsValues ) );
            }
        }

        return(new ArrayList<StatisticsEntityDataUi>());
    }

    /**
     * RGB mode reports two lines: the combined color, with an empty name and
     * CHANNEL_NUMBER_UNDEFINED as its channel, and OUT4 with its name and value in display form.
     * Effect channels are not reported.
     */
    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_RGB(Collection<Channel> channels, Map<Integer, Integer> channelsNumbersAndValues)
    {
        //get RGB value
        String rgbValue= StatisticsHelper.getValueForRgbAsString(getRgbColor_ByteChannelsNumbers(channelsNumbersAndValues) );

        ArrayList<StatisticsEntityDataUi> commands= new ArrayList<>();
        commands.add(new StatisticsEntityDataUi("", rgbValue, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) );

        //get out4 value
        Integer out4IntegerValue= channelsNumbersAndValues.get(RgbDimmer4Helper.CH_NUMB_OUT4);
        // A missing OUT4 value is shown in the display form of DEFAULT_VALUE_OUT4.
        String out4Value= convertChannelValueFromModelToUi_Dimmers( out4IntegerValue!= null ? out4IntegerValue : DEFAULT_VALUE_OUT4);

        Channel out4Ch= ChannelsHelper.getChannelByNumb(channels, RgbDimmer4Helper.CH_NUMB_OUT4);

        // A channel missing from the collection leaves the name empty.
        String out4Name= "";
        if(out4Ch!= null)
        {
            out4Name= out4Ch.getName();
        }

        commands.add(new StatisticsEntityDataUi(out4Name, out4Value, "", RgbDimmer4Helper.CH_NUMB_OUT4) );

        return(commands);
    }

    /**
     * Walks the map in its key order and makes one line for each non-null value. Every entry,
     * effect channels included, is shown through the dimmer conversion. The name falls back to the
     * empty string when the channel is not in the collection.
     */
    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_Dimmers(Collection<Channel> channels, Map<Integer, Integer> channelsNumbersAndValues)
    {
        ArrayList<StatisticsEntityDataUi> commands= new ArrayList<>();

        Set<Integer> channelsNumbers= channelsNumbersAndValues.keySet();

        for(Integer channelsNumbersIterator: channelsNumbers)
        {
            Integer number=channelsNumbersIterator;

            if(number== null)
            {
                continue;
            }

            if(isInChannel())
            {
                continue;
            }

            Integer value= channelsNumbersAndValues.get(channelsNumbersIterator);

            if(value== null)
            {
                continue;
            }

            String commandValue= convertChannelValueFromModelToUi_Dimmers(value);

            Channel channel= ChannelsHelper.getChannelByNumb(channels, number);

            String commandName= "";

            if(channel!= null)
            {
                commandName= channel.getName();
            }

            commands.add(new StatisticsEntityDataUi(commandName, commandValue, "", number) );
        }

        return(commands);
    }


    /**
     * For each key of the sparse array the matching channel is resolved. Its command set is
     * fetched from allChannelCommands by the universal key for controller, channel and mode, the
     * command key is derived from the value, and the command's alias is reported. An empty channel
     * name is replaced by the default name, and the loop body is gated by isInChannel.
     */
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> allChannelCommands)
    {
        ArrayList<StatisticsEntityDataUi> commands= new ArrayList<>();

        for(int i= 0; i< channelsValues.size(); i ++)
        {
            int channelNumber= channelsValues.keyAt(i);

            if(isInChannel())
            {
                int value= channelsValues.get(channelNumber);

                Channel channel= ChannelsHelper.getChannelByNumb(channels, channelNumber);

                if(channel!=null)
                {
                    Set<ChannelCommand_v2> channelCommands= allChannelCommands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode));

                    String commandKey= getCommandKeyByChannelValue(mode, channelNumber, value, channels);

                    ChannelCommand_v2 command= ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandKey);

                    String commandAlias= "";
                    if(command!= null)
                    {
                        commandAlias= command.getAlias();
                    }

                    String channelName= channel.getName();
                    if(channelName.equals(""))
                    {
                        channelName= getDefaultNameOfChannel(channelNumber);
                    }

                    commands.add(new StatisticsEntityDataUi(channelName, commandAlias, "", channelNumber) );
                }

            }
        }

        return(commands);
    }

    /**
     * Localized default names. The effect channels share one string, with a space and the output
     * number appended, so EFFECT_CH3 gives that string followed by " 3". Unknown numbers give the
     * empty string.
     */
    private static String getDefaultNameOfChannel(int numberOfChannel)
    {
        switch (numberOfChannel)
        {
            case RgbDimmer4Helper.CH_NUMB_RED:
            {
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_red);
            }
            case RgbDimmer4Helper.CH_NUMB_GREEN:
            {
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_green);
            }
            case RgbDimmer4Helper.CH_NUMB_BLUE:
            {
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_blue);
            }
            case RgbDimmer4Helper.CH_NUMB_OUT4:
            {
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_out4);
            }
            case RgbDimmer4Helper.CH_NUMB_EFFECT_CH1:
            {
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1";
            }
            case RgbDimmer4Helper.CH_NUMB_EFFECT_CH2:
            {
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2";
            }
            case RgbDimmer4Helper.CH_NUMB_EFFECT_CH3:
            {
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3";
            }
            case RgbDimmer4Helper.CH_NUMB_EFFECT_CH4:
            {
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 4";
            }
            case RgbDimmer4Helper.CH_NUMB_EFFECT_RGB:
            {
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb);
            }
        }
        return("");
    }

    /**
     * Returns 9, the virtual channel number, which lies outside the 0..8 range that isOutChannel
     * accepts.
     */
    public int getNumberOfComplexVirtualChannel()
    {
        return(CH_NUMB_VIRTUAL);
    }

    //All params masks --------------------------------------------------------------------------------------------------------------------
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber)
    {
        return(new LinkedHashSet<String>());
    }

    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        return(new LinkedHashSet<String>());
    }

    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        return(false);
    }

    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue)
    {
        return("");
    }

    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        return("");
    }

    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        return(false);
    }

    /**
     * True for exactly the output numbers 0..8; the mode is not consulted.
     */
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
        return(isOutChannel(channelNumber));
    }

    /**
     * These overloads delegate to the static checks, and their extra arguments do not change the
     * result.
     */
    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        return(isOutChannel(channelNumber));
    }

    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        return(isOutChannel(channelNumber));
    }

    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        return(isInChannel());
    }

    /**
     * No channel is treated as having only two values.
     */
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        return(false);
    }

    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        return(new ArrayList<EnergyMonitorHelper>());
    }

    //Help Info --------------------------------------------------------------------------------------------------------------------

    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        return(HelpInfo.createEmpty());
    }

    public HelpInfo getHelpInfoOfRtc()
    {
        return(HelpInfo.createEmpty() );
    }

    /**
     * Virtual channels, as decided by the inherited isVirtualChannel, are independent in every
     * mode. In RGB mode only OUT4, EFFECT_CH4 and EFFECT_RGB are independent, so red, green, blue
     * and EFFECT_CH1..3 return false. In dimmer and unknown modes every channel is independent.
     */
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        if(isVirtualChannel(channelNumber))
        {
            return(true);
        }

        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_RGB:
            {
                if(isInChannel())
                {
                    return(true);
                }
                if(channelNumber== CH_NUMB_OUT4 || channelNumber== CH_NUMB_EFFECT_CH4 || channelNumber== CH_NUMB_EFFECT_RGB)
                {
                    return(true);
                }
                return(false);
            }
        }

        return(true);
    }

    private static int getBrightnessByChannelNumber(int channelNumber, int brightness)
    {
        //out4 is not a part of the RGB color, so its brightness is always full
        if(channelNumber== CH_NUMB_OUT4)
        {
            return(100);
        }
        // For example, with an RGB brightness of 40, red uses 40 while OUT4 uses 100.
        return(brightness);
    }

    /**
     * Fixed mode codes: -1 for inputs and 0 for outputs, the latter equal to MODE_CH_OUT_VALUE.
     */
    private static byte getModeOfInChannel()
    {
        return(-1);
    }

    private static byte getModeOfOutChannel()
    {
        return(0);
    }

    public static boolean isInChannel()
    {
        return(false);
    }

    /**
     * True for 0..8. The virtual channel 9, negative numbers and anything above 8 give false.
     */
    public static boolean isOutChannel(int channelNumber)
    {
        switch (channelNumber)
        {
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
            case CH_NUMB_OUT4:
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_RGB:
            {
                return(true);
            }
        }
        return(false);
    }

    /**
     * Channel types are not adjusted from groups or parameters here; this method and the next have
     * empty bodies.
     */
    public  void setChannelTypeByChannelsOfGroup(Collection<Channel> allChannels, int channelsGroupType, boolean isAllImpulse)
    {
    }

    public void updateChannelsTypeByParameters(Controller controller)
    {
    }

    public boolean needSetCommandsTitles(Controller controller)
    {
        return(false);
    }

    /**
     * -128, the lowest byte value, is returned for every channel number.
     */
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        return(-128);
    }

    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber)
    {
        return(false);
    }

    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return(false);
    }

    /**
     * No channel has a significant value: Integer.MIN_VALUE and -1 are returned for any key and
     * mode.
     */
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return(Integer.MIN_VALUE);
    }

    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return(-1);
    }

    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        return(false);
    }

    //Channels groups -----------------------------------------------------------------------------------------------------------
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(final Controller controller, Collection<ChannelsGroup> groups)
    {
        return false;
    }

    public boolean isChannelsGroupsData()
    {
        return(false);
    }

    /**
     * Trims a map of channel values by mode. Dimmer mode keeps nothing, RGB mode keeps only red,
     * green and blue, and unknown modes return the same map object, not a copy. In RGB mode,
     * {0:10, 1:20, 2:null, 3:50} becomes {0:10, 1:20}.
     */
    public LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerMode(int controllerMode, LinkedHashMap<Integer, Integer> newChannelsValues)
    {
        byte modeBits= ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeBits)
        {
            case MODE_DIMMERS:
            {
                return(new LinkedHashMap<Integer, Integer>());
            }
            case MODE_RGB:
            {
                return(leftChannelsOfControllerByControllerModeOnly_Rgb(newChannelsValues) );
            }
        }

        return(newChannelsValues);
    }

    private LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerModeOnly_Rgb(LinkedHashMap<Integer, Integer> channelsValues)
    {
        //Only the red, green and blue channels with values are left
        LinkedHashMap<Integer, Integer> newChannels= new LinkedHashMap<Integer, Integer>();
        // Iterating the input's keySet while writing to a separate map leaves the map being
        // iterated untouched.
        for(Integer numberIterator: channelsValues.keySet())
        {
            Integer channelNumber= numberIterator;
            if(channelNumber== null)
            {
                continue;
            }
            if(channelNumber == CH_NUMB_RED || channelNumber == CH_NUMB_GREEN || channelNumber == CH_NUMB_BLUE)
            {
                Integer value= channelsValues.get(channelNumber);
                if(value!= null)
                {
                    newChannels.put(channelNumber, value);
                }
            }
            else
            {
                continue;
            }
        }
        return(newChannels);
    }

    /**
     * Turns a packed scenario value into its unpacked form by mode; unknown modes and channels
     * that are not effect channels return the value unchanged.
     */
    public int convertChannelValueFromFromPackedScenarioToUnpacked(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        byte mode= ControllersParametersHelper.getModeBits(controllerMode);

        switch (mode)
        {
            case MODE_DIMMERS:
            {
                return(convertChannelValueFromFromPackedScenarioToUnpacked_Dimmers(channelNumber, commandKey, channelValue) );
            }
            case MODE_RGB:
            {
                return(convertChannelValueFromFromPackedScenarioToUnpacked_Rgb(channelNumber, commandKey, channelValue) );
            }
        }

        return(channelValue);
    }

    /**
     * In dimmer mode EFFECT_CH1..4 with OutSetVariant become effect indexes from the
     * single-channel catalogue; EFFECT_RGB is left unchanged here.
     */
    private int convertChannelValueFromFromPackedScenarioToUnpacked_Dimmers(int channelNumber, String channelCommandKey, int channelValue)
    {
        switch (channelNumber)
        {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            {
                if(channelCommandKey.equals(ChannelCommandType.OutSetVariant.toString()))
                {
                    return(RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_SingleChannel(channelValue) );
                }
                break;
            }
        }
        return(channelValue);
    }

    /**
     * In RGB mode EFFECT_CH4 uses the single-channel catalogue and EFFECT_RGB the RGB catalogue;
     * other keys and channels pass through.
     */
    private int convertChannelValueFromFromPackedScenarioToUnpacked_Rgb(int channelNumber, String channelCommandKey, int channelValue)
    {
        switch (channelNumber)
        {
            case CH_NUMB_EFFECT_CH4:
            {
                if(channelCommandKey.equals(ChannelCommandType.OutSetVariant.toString()))
                {
                    return(RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_SingleChannel(channelValue) );
                }
                break;
            }
            case CH_NUMB_EFFECT_RGB:
            {
                if(channelCommandKey.equals(ChannelCommandType.OutSetVariant.toString()))
                {
                    return(RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_Rgb(channelValue) );
                }
                break;
            }
        }
        return(channelValue);
    }


    /**
     * This lookup and the ones down to getStateKeyByControllerCommandKey have no data for this
     * controller: they return null or the empty string, so callers must handle a null display-mode
     * parameter.
     */
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        return(null);
    }


    public String getParamMea(byte controllerMode, int paramNumber)
    {
        return("");
    }


    public String getModeTitleByModeKey(String modeKey)
    {
        return("");
    }


    public String getModeKey(int controllerMode)
    {
        return("");
    }


    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey)
    {
        return("");
    }


    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return("");
    }


    public boolean hasAllowableValuesOfChannels_Str()
    {
        return(false);
    }

    /**
     * The mode is ignored. An effect channel gets a map with one entry, from its channel number to
     * the list of allowed effect positions, using the single-channel catalogue for EFFECT_CH1..4
     * and the RGB catalogue for EFFECT_RGB. Other channels get an empty map.
     */
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel(int controllerMode, int channelNumber)
    {
        switch (channelNumber)
        {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            {
                return(getAllowableValuesOfChannel_Effect(channelNumber));
            }
            case CH_NUMB_EFFECT_RGB:
            {
                return(getAllowableValuesOfRgb_Effect());
            }
        }

        return(new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>());
    }

    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfRgb_Effect()
    {
        ArrayList<RgbEffect> effectsWithAbsent= RgbEffectsHelper.getEffectsWithEffectAbsent_Rgb();

        ArrayList<ChannelAllowableValue> valuesOfEffectsOfChannel= getAllowableValuesOfChannel_Effect(CH_NUMB_EFFECT_RGB, effectsWithAbsent);

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesByChannelNumber= new LinkedHashMap<>();

        allowableValuesByChannelNumber.put(CH_NUMB_EFFECT_RGB, valuesOfEffectsOfChannel);

        return(allowableValuesByChannelNumber);
    }

    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel_Effect(int channelNumber)
    {
        ArrayList<RgbEffect> effectsWithAbsent= RgbEffectsHelper.getEffectsWithEffectAbsent_SingleChannel();

        ArrayList<ChannelAllowableValue> valuesOfEffectsOfChannel= getAllowableValuesOfChannel_Effect(channelNumber, effectsWithAbsent);

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesByChannelNumber= new LinkedHashMap<>();

        allowableValuesByChannelNumber.put(channelNumber, valuesOfEffectsOfChannel);

        return(allowableValuesByChannelNumber);
    }

    /**
     * Builds one allowable value per catalogue entry, the absent effect included, with position,
     * key and text all built from the index. With three entries the values are 0, 1 and 2, with
     * texts "0", "1" and "2". The later conversions parse that text back into the effect index.
     */
    private ArrayList<ChannelAllowableValue> getAllowableValuesOfChannel_Effect(int channelNumber, ArrayList<RgbEffect> effectsWithAbsent)
    {
        ArrayList<ChannelAllowableValue> values= new ArrayList<>();

        for(int effectIndexIterator= 0; effectIndexIterator< effectsWithAbsent.size(); effectIndexIterator ++)
        {
            int effectIndex= effectIndexIterator;

            String key= ChannelAllowableValueUtils.createKeyForValue(channelNumber, effectIndex);

            String valueStr= String.valueOf(effectIndex);

            ChannelAllowableValue value= new ChannelAllowableValue(effectIndex, key, valueStr);

            values.add(value);
        }
        return(values);
    }

    /**
     * Dimmer mode passes every channel on, but only effect channels produce entries; RGB mode
     * accepts only EFFECT_CH4 and EFFECT_RGB. The allowable values are recomputed on each call.
     */
    public LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi(int controllerMode, int channelNumber, LinkedHashMap<String, Integer> variantsValue)
    {
        byte modeBits= ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeBits)
        {
            case MODE_DIMMERS:
            {
                return(convertVariantsValueOfActionFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber)) );
            }
            case MODE_RGB:
            {
                if(channelNumber != CH_NUMB_EFFECT_CH4 && channelNumber != CH_NUMB_EFFECT_RGB)
                {
                    return(new LinkedHashMap<>());
                }
                return(convertVariantsValueOfActionFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber)) );
            }
        }
        return(new LinkedHashMap<>());
    }

    /**
     * EFFECT_RGB uses the RGB catalogue and the other effect channels the single-channel one; a
     * channel that is not an effect channel, or a missing list, gives an empty map.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi_SingleChannel(int channelNumber, LinkedHashMap<String, Integer> effectPositionsCountActions, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannel)
    {
        switch (channelNumber)
        {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_RGB:
            {
                boolean isSingleChannel= (channelNumber != CH_NUMB_EFFECT_RGB);
                //getName of effect
                ArrayList<ChannelAllowableValue> allowableValuesOfEffects= allowableValuesOfChannel.get(channelNumber);
                if(allowableValuesOfEffects!= null)
                {
                    return(convertVariantsValueOfActionFromModelToUi_Effect(effectPositionsCountActions, allowableValuesOfEffects, isSingleChannel));
                }
                break;
            }
        }
        return(new LinkedHashMap<String, String>());
    }

    /**
     * For each action key, in input order, the stored position selects an allowable value, its
     * text is parsed back to an effect index, and that effect's title is stored under the same
     * key. Entries with a null position, an unknown position or text that does not parse are
     * logged and skipped. Effects reported as undefined are skipped without a log entry. For
     * example, position 2 gives text "2", effect index 2 and that effect's title.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi_Effect(LinkedHashMap<String, Integer> effectPositionsCountActions, ArrayList<ChannelAllowableValue> allowableValuesOfEffects, boolean isSingleChannel)
    {
        LinkedHashMap<String, String> newEffectsCountActions= new LinkedHashMap<>();

        Set<String> keys= effectPositionsCountActions.keySet();

        for(String keysIterator: keys)
        {
            String effectKey= keysIterator;

            Integer curEffectPositionInteger= effectPositionsCountActions.get(effectKey);
            if(curEffectPositionInteger== null)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, curEffectPosition == NULL");
                continue;
            }
            int curEffectPosition= curEffectPositionInteger;


            ChannelAllowableValue value= ChannelAllowableValueUtils.getValueByPosition(allowableValuesOfEffects, curEffectPosition);
            if(value== null)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, value == NULL");
                continue;
            }

            int effectIndex= 0;
            try
            {
                effectIndex= Integer.parseInt(value.valueStr);
            }
            catch (Exception ex)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, Exception = " + ex + ", value.valueStr = " + value.valueStr);
                continue;
            }

            // effect is dereferenced below, so the lookup must return an object for every parsed
            // index.
            RgbEffect effect= null;
            if(isSingleChannel)
            {
                effect= RgbEffectsHelper.getEffectByIndex_SingleChannel(effectIndex);
            }
            else
            {
                effect= RgbEffectsHelper.getEffectByIndex_Rgb(effectIndex);
            }

            if(!effect.isUndefined())
            {
                newEffectsCountActions.put(effectKey, effect.getTitle());
            }
        }
        return(newEffectsCountActions);
    }

    /**
     * Counterpart for clauses, with the same mode rules as
     * convertVariantsValueOfActionFromModelToUi.
     */
    public LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi(int controllerMode, int channelNumber, LinkedHashMap<String, Integer> variantsValue)
    {
        byte modeBits= ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeBits)
        {
            case MODE_DIMMERS:
            {
                return(convertVariantsValueOfClauseFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber)) );
            }
            case MODE_RGB:
            {
                if(channelNumber != CH_NUMB_EFFECT_CH4 && channelNumber != CH_NUMB_EFFECT_RGB)
                {
                    return(new LinkedHashMap<>());
                }
                return(convertVariantsValueOfClauseFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber)) );
            }
        }
        return(new LinkedHashMap<>());
    }

    /**
     * Chooses the catalogue the same way as the action variant above.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_SingleChannel(int channelNumber, LinkedHashMap<String, Integer> effectPositionsClauses, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannel)
    {
        switch (channelNumber)
        {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_RGB:
            {
                boolean isSingleChannel= (channelNumber != CH_NUMB_EFFECT_RGB);
                //getName of effect
                ArrayList<ChannelAllowableValue> allowableValuesOfEffects= allowableValuesOfChannel.get(channelNumber);
                if(allowableValuesOfEffects!= null)
                {
                    return(convertVariantsValueOfClauseFromModelToUi_Effect(effectPositionsClauses, allowableValuesOfEffects, isSingleChannel));
                }
                break;
            }
        }
        return(new LinkedHashMap<String, String>());
    }

    /**
     * Follows the same steps as convertVariantsValueOfActionFromModelToUi_Effect; only the log
     * text differs, so equal inputs give equal results.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_Effect(LinkedHashMap<String, Integer> effectPositionsCountActions, ArrayList<ChannelAllowableValue> allowableValuesOfEffects, boolean isSingleChannel)
    {
        LinkedHashMap<String, String> newEffectsCountActions= new LinkedHashMap<>();

        Set<String> keys= effectPositionsCountActions.keySet();

        for(String keysIterator: keys)
        {
            String effectKey= keysIterator;

            Integer curEffectPositionInteger= effectPositionsCountActions.get(effectKey);
            if(curEffectPositionInteger== null)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, curEffectPosition == NULL");
                continue;
            }
            int curEffectPosition= curEffectPositionInteger;

            ChannelAllowableValue value= ChannelAllowableValueUtils.getValueByPosition(allowableValuesOfEffects, curEffectPosition);
            if(value== null)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, value == NULL");
                continue;
            }

            int effectIndex= 0;
            try
            {
                effectIndex= Integer.parseInt(value.valueStr);
            }
            catch (Exception ex)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, Exception = " + ex + ", value.valueStr = " + value.valueStr);
                continue;
            }

            RgbEffect effect= null;
            if(isSingleChannel)
            {
                effect= RgbEffectsHelper.getEffectByIndex_SingleChannel(effectIndex);
            }
            else
            {
                effect= RgbEffectsHelper.getEffectByIndex_Rgb(effectIndex);
            }

            if(!effect.isUndefined())
            {
                newEffectsCountActions.put(effectKey, effect.getTitle());
            }
        }
        return(newEffectsCountActions);
    }


    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        return("");
    }

    //ports
    public PortHelper getPortHelper()
    {
        return(mPortHelper);
    }

    /**
     * Returns a new empty list on each call; the constructor hands this list to PortHelper.
     */
    public ArrayList<ControllerPort> getPorts()
    {
        ArrayList<ControllerPort> controllerPorts= new ArrayList<>();
        return(controllerPorts);
    }

    /**
     * Returns the mode helper created in the constructor.
     */
    public RgbDimmerModeHelper getRgbDimmerModeHelper()
    {
        return(mRgbDimmerModeHelper);
    }

}
