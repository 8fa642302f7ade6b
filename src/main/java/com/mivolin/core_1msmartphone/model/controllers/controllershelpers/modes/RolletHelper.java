/*
 * Supplies the channel and parameter layout of roller-shutter controllers and decodes their output
 * state. Static methods map a ControllerType to the output channels for open and close, the input
 * channels, and the parameter numbers of the on and off delays. They also build channel-to-value
 * or parameter-to-value maps from those numbers for open, close, stop and delay settings.
 * Input-channel visibility is delegated to the helper returned by getInstance for the controller's
 * type. An instance holds two output channel numbers and turns their current values back into an
 * OutOpen, OutClose or OutStop key.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Link2ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay220Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22EHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay33Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualR2Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RolletTwoInHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RolletWithoutInHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class RolletHelper {
    private static final String TAG = "1m_c" + "RolletHelper";
    private static final String TAG_LOG = "cRolletHelper ";

    /**
     * These output channel numbers are read by getCommandKeyOfControllerByChannelsValues and are
     * fixed at construction.
     */
    private int mChannelNumberOut1;
    private int mChannelNumberOut2;

    public static final String MODE_ROLLET_KEY = "rollet";

    public static final int PARAM_VALUE_DELAY_ON_CALIBRATE = 3000;

    /**
     * The open, close and stop maps write these output values, and decoding recognises them: 1 on
     * exactly one output with 0 on the other, or 0 on both.
     */
    private static final int CHANNEL_VALUE_ON = 1;
    private static final int CHANNEL_VALUE_STOP = 0;


    public RolletHelper(int channelNum_out1, int channelNum_out2)
    {
        mChannelNumberOut1 = channelNum_out1;
        mChannelNumberOut2 = channelNum_out2;
    }

    /**
     * Builds the title and text of the security-mode help from string resources through AppCore's
     * context.
     */
    public static HelpInfo createHelpInfo_SecurityMode()
    {
        String title = AppCore.getContext().getString(R.string.help_info_rollet_security_mode_title);
        String text = AppCore.getContext().getString(R.string.help_info_rollet_security_mode_text);

        return (new HelpInfo(title, text));
    }

    /**
     * Writes the same delayOn and delayOff to both outputs' parameter numbers. LinkedHashMap put
     * replaces equal keys, so for Relay22E the map holds four keys {2, 3, 6, 7}. For Roller120_1M
     * both outputs share numbers 1 and 2, so the map holds two. A null type gives an empty map.
     */
    public static Map<Integer, Integer> getParamsValuesByNumbers_DelayOnOff(ControllerType type, int delayOn, int delayOff)
    {
        if(type == null) return new LinkedHashMap<>();

        int paramDelayOnOut1 = getParamNumber_DelayOn_Out1(type);
        int paramDelayOffOut1 = getParamNumber_DelayOff_Out1(type);

        int paramDelayOnOut2 = getParamNumber_DelayOn_Out2(type);
        int paramDelayOffOut2 = getParamNumber_DelayOff_Out2(type);

        Map<Integer, Integer> params = new LinkedHashMap<>();
        params.put(paramDelayOnOut1, delayOn);
        params.put(paramDelayOffOut1, delayOff);
        params.put(paramDelayOnOut2, delayOn);
        params.put(paramDelayOffOut2, delayOff);

        return params;
    }

    /**
     * Channel 0 gets 1 and channel 1 gets 0. On an instance built with channels 0 and 1,
     * getCommandKeyOfControllerByChannelsValues decodes this back to OutOpen.
     */
    public static Map<Integer, Integer> getChannelsValuesByNumbers_Open(ControllerType type)
    {
        if(type == null) return new LinkedHashMap<>();

        int channelNumberOut1_Open = getChannelNumber_Open(type);
        int channelNumberOut1_Close = getChannelNumber_Close(type);

        Map<Integer, Integer> data = new LinkedHashMap<>();
        data.put(channelNumberOut1_Open, CHANNEL_VALUE_ON);
        data.put(channelNumberOut1_Close, CHANNEL_VALUE_STOP);

        return data;
    }

    /**
     * Mirrors the open map: channel 0 gets 0 and channel 1 gets 1, which decodes to OutClose.
     */
    public static Map<Integer, Integer> getChannelsValuesByNumbers_Close(ControllerType type)
    {
        if(type == null) return new LinkedHashMap<>();

        int channelNumberOut2_Open = getChannelNumber_Open(type);
        int channelNumberOut2_Close = getChannelNumber_Close(type);

        Map<Integer, Integer> data = new LinkedHashMap<>();
        data.put(channelNumberOut2_Open, CHANNEL_VALUE_STOP);
        data.put(channelNumberOut2_Close, CHANNEL_VALUE_ON);

        return data;
    }

    /**
     * Both outputs get 0, which decodes to OutStop.
     */
    public static Map<Integer, Integer> getChannelsValuesByNumbers_Stop(ControllerType type)
    {
        if(type == null) return new LinkedHashMap<>();

        int channelNumber_Out1 = getChannelNumber_Open(type);
        int channelNumber_Out2 = getChannelNumber_Close(type);

        Map<Integer, Integer> data = new LinkedHashMap<>();
        data.put(channelNumber_Out1, CHANNEL_VALUE_STOP);
        data.put(channelNumber_Out2, CHANNEL_VALUE_STOP);

        return data;
    }


    /**
     * The null check comes before the switch because switching on a null enum throws
     * NullPointerException. Every listed type, every unlisted type and null all yield channel 0.
     */
    public static int getChannelNumber_Open(ControllerType type)
    {
        if(type == null) return 0;

        switch (type)
        {
            case Relay22E:
            case Relay122:
            case Relay22_FE:
            case Relay220:
            case Relay133:
            case RelaySonoffDual:
            case Roller100_1M:
            case Roller110_1M:
            case Roller120_1M:
            case Roller140_1M:
            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
                return 0;
        }

        return 0;
    }

    /**
     * Has the same shape as getChannelNumber_Open; every path yields channel 1.
     */
    public static int getChannelNumber_Close(ControllerType type)
    {
        if(type == null) return 1;

        switch (type)
        {
            case Relay22E:
            case Relay122:
            case Relay22_FE:
            case Relay220:
            case Relay133:
            case RelaySonoffDual:
            case Roller100_1M:
            case Roller110_1M:
            case Roller120_1M:
            case Roller140_1M:
            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
                return 1;
        }

        return 1;
    }

    /**
     * Relay133 and RelaySonoffDual place the first input one channel later, at 3. Null and every
     * other type use 2.
     */
    public static int getChannelNumber_In1(ControllerType type)
    {
        if(type == null) return 2;

        switch (type)
        {
            case Relay133:
            case RelaySonoffDual:
                return 3;
        }

        return 2;
    }

    /**
     * Follows getChannelNumber_In1 one channel higher: 4 for Relay133 and RelaySonoffDual,
     * otherwise 3.
     */
    public static int getChannelNumber_In2(ControllerType type)
    {
        if(type == null) return 3;

        switch (type)
        {
            case Relay133:
            case RelaySonoffDual:
                return 4;
        }

        return 3;
    }


    /**
     * Types in the first group use parameter 2 and the second group uses 1. Null and unlisted
     * types fall back to the first group's number. The three delay lookups below keep these same
     * two groups.
     */
    public static int getParamNumber_DelayOn_Out1(ControllerType type)
    {
        if(type == null) return 2;

        switch (type)
        {
            case Relay22E:
            case Relay122:
            case Relay22_FE:
            case Relay220:
            case Relay133:
            case RelaySonoffDual:
            case Roller100_1M:
            case Roller110_1M:
                return 2;

            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
            case Roller120_1M:
            case Roller140_1M:
                return 1;
        }
        return 2;
    }

    /**
     * Returns 3 for the first group and for null or unlisted types, and 2 for the second group.
     */
    public static int getParamNumber_DelayOff_Out1(ControllerType type)
    {
        if(type == null) return 3;

        switch (type)
        {
            case Relay22E:
            case Relay122:
            case Relay22_FE:
            case Relay220:
            case Relay133:
            case RelaySonoffDual:
            case Roller100_1M:
            case Roller110_1M:
                return 3;

            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
            case Roller120_1M:
            case Roller140_1M:
                return 2;
        }

        return 3;
    }

    /**
     * Returns 6 for the first group. The second group gets 1, the same number as
     * getParamNumber_DelayOn_Out1, so both outputs share one delay-on parameter there.
     */
    private static int getParamNumber_DelayOn_Out2(ControllerType type)
    {
        if(type == null) return 6;

        switch (type)
        {
            case Relay22E:
            case Relay122:
            case Relay22_FE:
            case Relay220:
            case Relay133:
            case RelaySonoffDual:
            case Roller100_1M:
            case Roller110_1M:
                return 6;

            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
            case Roller120_1M:
            case Roller140_1M:
                return 1;
        }

        return 6;
    }

    /**
     * Returns 7 for the first group. The second group gets 2, which it shares with
     * getParamNumber_DelayOff_Out1.
     */
    private static int getParamNumber_DelayOff_Out2(ControllerType type)
    {
        if(type == null) return 7;

        switch (type)
        {
            case Relay22E:
            case Relay122:
            case Relay22_FE:
            case Relay220:
            case Relay133:
            case RelaySonoffDual:
            case Roller100_1M:
            case Roller110_1M:
                return 7;

            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
            case Roller120_1M:
            case Roller140_1M:
                return 2;
        }

        return 7;
    }


    /**
     * A null controller counts as not visible. Otherwise the input channel number for its type is
     * checked by the matching model helper.
     */
    public static boolean isChannelVisible_In1(Controller controller)
    {
        if(controller == null) return false;
        return isChannelVisible(controller, getChannelNumber_In1(controller.getType()));
    }

    public static boolean isChannelVisible_In2(Controller controller)
    {
        if(controller == null) return false;
        return isChannelVisible(controller, getChannelNumber_In2(controller.getType()));
    }

    /**
     * A null type takes the Relay22Helper path before the switch, which would otherwise throw.
     * Unlisted types also use Relay22Helper. Each helper is given the controller's own parameters
     * and the channel number.
     */
    private static boolean isChannelVisible(Controller controller, int channelNumber)
    {
        ControllerType controllerModel = controller.getType();
        if(controllerModel == null)
        {
            return Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);
        }

        switch (controllerModel)
        {
            case Relay122:
            case Relay22_FE:
            case Roller100_1M:
            case Roller110_1M:
                return Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);

            case Relay22E:
                return Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);

            case Relay220:
                return Relay220Helper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);

            case Relay133:
                return Relay33Helper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);

            case RelaySonoffDual:
                return RelaySonoffDualHelper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);

            case RelaySonoffDualR2:
            case RelaySonoffDualR2Http:
            case AlbohesSh08:
                return RelaySonoffDualR2Helper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);

            case Link2Ch:
                return Link2ChHelper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);

            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
                return RolletWithoutInHelper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);

            case Roller120_1M:
            case Roller140_1M:
                return RolletTwoInHelper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);
        }

        return Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), channelNumber);
    }

    /**
     * Both values null gives an empty string, and a single present value is decoded alone. With
     * both present, only the pairs 0/0, 1/0 and 0/1 map to a key, so 1/1 or any other value gives
     * an empty string. Comparisons with the int constants unbox the Integer values, so they
     * compare numbers rather than references.
     */
    public String getCommandKeyOfControllerByChannelsValues(Map<Integer, Integer> dataOfChannels)
    {
        Integer out1Value = dataOfChannels.get(mChannelNumberOut1);
        Integer out2Value = dataOfChannels.get(mChannelNumberOut2);

        if(out1Value == null && out2Value == null)
        {
            return "";
        }

        // The earlier both-null check guarantees the value passed here is non-null, so unboxing
        // into the int parameter cannot fail.
        if(out1Value == null) return getCommandKeyOfControllerByChannelsValues_ByOut2Only(out2Value);
        if(out2Value == null) return getCommandKeyOfControllerByChannelsValues_ByOut1Only(out1Value);

        if( (out1Value == CHANNEL_VALUE_STOP) && (out2Value == CHANNEL_VALUE_STOP) )
        {
            return ChannelCommandType.OutStop.toString();
        }

        if( (out1Value == CHANNEL_VALUE_ON) && (out2Value == CHANNEL_VALUE_STOP) )
        {
            return ChannelCommandType.OutOpen.toString();
        }

        if( (out1Value == CHANNEL_VALUE_STOP) && (out2Value == CHANNEL_VALUE_ON) )
        {
            return ChannelCommandType.OutClose.toString();
        }

        return "";
    }

    /**
     * Only 1 on the first output means OutOpen. Any other value, including 0, gives an empty
     * string, so a lone 0 is not read as stop.
     */
    private String getCommandKeyOfControllerByChannelsValues_ByOut1Only(int value)
    {
        return (value == CHANNEL_VALUE_ON) ? ChannelCommandType.OutOpen.toString() : "";
    }

    /**
     * Only 1 on the second output means OutClose; any other value gives an empty string.
     */
    private String getCommandKeyOfControllerByChannelsValues_ByOut2Only(int value)
    {
        return (value == CHANNEL_VALUE_ON) ? ChannelCommandType.OutClose.toString() : "";
    }
}
