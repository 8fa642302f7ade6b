/*
 * Translates roller-shutter actions into channel and parameter values keyed by number, and
 * translates channel values back into a command key. Static methods pick channel and parameter
 * numbers per ControllerType and build LinkedHashMaps for open, close, stop and delay-on. An
 * instance holds the two output channel numbers given to its constructor and decodes a
 * channel-values map into a ChannelCommandType key. A null controller type yields an empty map or
 * the default number. The two outputs work as a pair: open sets the open channel to 1 and the
 * close channel to 0, close does the reverse, and stop sets both to 0.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.modes;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.ControllerType;
import com.mivolin.imcontrollers.model.help_info.HelpInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class RolletHelper {

    public final static String MODE_ROLLET_KEY = "rollet";

    /**
     * Value that drives an output, while CHANNEL_VALUE_STOP (0) halts it; both are also matched
     * when decoding in getCommandKeyOfControllerByChannelsValues.
     */
    private final static int CHANNEL_VALUE_ON = 1;
    private final static int CHANNEL_VALUE_STOP = 0;

    public final static int PARAM_VALUE_DELAY_ON_CALIBRATE = 3 * 1000;

    /**
     * Output channel numbers that this instance decodes in
     * getCommandKeyOfControllerByChannelsValues; they are set once by the constructor.
     */
    private int mChannelNumberOut1;
    private int mChannelNumberOut2;

    public RolletHelper(int mChannelNumberOut1, int mChannelNumberOut2) {
        this.mChannelNumberOut1 = mChannelNumberOut1;
        this.mChannelNumberOut2 = mChannelNumberOut2;
    }

    /**
     * Builds the security-mode help from two string resources read through App.getContext(), so
     * the application context must be available when this is called.
     */
    public static HelpInfo createHelpInfo_SecurityMode() {
        String title = App.getContext().getString(R.string.help_info_rollet_security_mode_title);
        String text = App.getContext().getString(R.string.help_info_rollet_security_mode_text);
        HelpInfo helpInfo = new HelpInfo(title, text);
        return helpInfo;
    }

    /**
     * Writes the same delay-on value to the parameter numbers of both outputs. For the six roller
     * types both numbers are 1, so the second put overwrites the first and the map holds one
     * entry, {1=value}; for any other type it is {2=value, 6=value}. A null type gives an empty
     * map.
     */
    public static Map<Integer, Integer> getParamsValuesByNumbers_DelayOn(ControllerType controllerType, int value) {
        if (controllerType == null) {
            return new LinkedHashMap<>();
        }
        int paramNumber_DelayOn_Out1 = getParamNumber_DelayOn_Out1(controllerType);
        int paramNumber_DelayOn_Out2 = getParamNumber_DelayOn_Out2(controllerType);

        Map<Integer, Integer> result = new LinkedHashMap<>();
        result.put(paramNumber_DelayOn_Out1, value);
        result.put(paramNumber_DelayOn_Out2, value);
        return result;
    }

    /**
     * Drives the open channel and stops the close channel; for any non-null type this is {0=1,
     * 1=0}, with the open channel first in insertion order.
     */
    public static Map<Integer, Integer> getChannelsValuesByNumbers_Open(ControllerType controllerType) {
        if (controllerType == null) {
            return new LinkedHashMap<>();
        }
        int channelNumber_Open = getChannelNumber_Open(controllerType);
        int channelNumber_Close = getChannelNumber_Close(controllerType);

        Map<Integer, Integer> result = new LinkedHashMap<>();
        result.put(channelNumber_Open, CHANNEL_VALUE_ON);
        result.put(channelNumber_Close, CHANNEL_VALUE_STOP);
        return result;
    }

    /**
     * Mirror of the open map, {0=0, 1=1}: the close channel is driven and the open channel is
     * stopped.
     */
    public static Map<Integer, Integer> getChannelsValuesByNumbers_Close(ControllerType controllerType) {
        if (controllerType == null) {
            return new LinkedHashMap<>();
        }
        int channelNumber_Open = getChannelNumber_Open(controllerType);
        int channelNumber_Close = getChannelNumber_Close(controllerType);

        Map<Integer, Integer> result = new LinkedHashMap<>();
        result.put(channelNumber_Open, CHANNEL_VALUE_STOP);
        result.put(channelNumber_Close, CHANNEL_VALUE_ON);
        return result;
    }

    /**
     * Stops both outputs, {0=0, 1=0}.
     */
    public static Map<Integer, Integer> getChannelsValuesByNumbers_Stop(ControllerType controllerType) {
        if (controllerType == null) {
            return new LinkedHashMap<>();
        }
        int channelNumber_Open = getChannelNumber_Open(controllerType);
        int channelNumber_Close = getChannelNumber_Close(controllerType);

        Map<Integer, Integer> result = new LinkedHashMap<>();
        result.put(channelNumber_Open, CHANNEL_VALUE_STOP);
        result.put(channelNumber_Close, CHANNEL_VALUE_STOP);
        return result;
    }

    /**
     * Returns 0 for any type, null included.
     */
    public static int getChannelNumber_Open(ControllerType controllerType) {
        if (controllerType == null) {
            return 0;
        }
        int result = 0;

        ControllerType ct = controllerType;
        switch (ct) {
            case SonoffDualRoll:
            case SonoffT1Roll:
            case Roller220_1M:
            case RollerSwitch1M:
            case Roller140_1M:
            case Roller120_1M:
                result = 0;
        }
        return result;
    }

    /**
     * Returns 1 for any type, null included, so the open and close numbers never coincide.
     */
    public static int getChannelNumber_Close(ControllerType controllerType) {
        if (controllerType == null) {
            return 1;
        }
        int result = 1;

        ControllerType ct = controllerType;
        switch (ct) {
            case SonoffDualRoll:
            case SonoffT1Roll:
            case Roller220_1M:
            case RollerSwitch1M:
            case Roller140_1M:
            case Roller120_1M:
                result = 1;
        }
        return result;
    }

    /**
     * First input channel: 3 for Relay133 and RelaySonoffDual, and 2 for null and every other
     * type.
     */
    public static int getChannelNumber_In1(ControllerType controllerType) {
        if (controllerType == null) {
            return 2;
        }
        int result = 2;

        ControllerType ct = controllerType;
        switch (ct) {
            case Relay133:
            case RelaySonoffDual:
                result = 3;
                break;
        }
        return result;
    }

    /**
     * Second input channel, always one above In1: 4 for Relay133 and RelaySonoffDual, and 3
     * otherwise.
     */
    public static int getChannelNumber_In2(ControllerType controllerType) {
        if (controllerType == null) {
            return 3;
        }
        int result = 3;

        ControllerType ct = controllerType;
        switch (ct) {
            case Relay133:
            case RelaySonoffDual:
                result = 4;
                break;
        }
        return result;
    }

    /**
     * Delay-on parameter of output 1: 1 for the six roller types, and 2 for null and other types.
     */
    public static int getParamNumber_DelayOn_Out1(ControllerType controllerType) {
        if (controllerType == null) {
            return 2;
        }
        int result = 2;

        ControllerType ct = controllerType;
        switch (ct) {
            case SonoffDualRoll:
            case SonoffT1Roll:
            case Roller220_1M:
            case RollerSwitch1M:
            case Roller140_1M:
            case Roller120_1M:
                result = 1;
                break;
        }
        return result;
    }

    /**
     * Delay-on parameter of output 2: 1 for the roller types, which is the same number as output
     * 1, and 6 otherwise.
     */
    private static int getParamNumber_DelayOn_Out2(ControllerType controllerType) {
        if (controllerType == null) {
            return 6;
        }
        int result = 6;

        ControllerType ct = controllerType;
        switch (ct) {
            case SonoffDualRoll:
            case SonoffT1Roll:
            case Roller220_1M:
            case RollerSwitch1M:
            case Roller140_1M:
            case Roller120_1M:
                result = 1;
                break;
        }
        return result;
    }

    /**
     * Looks up the In1 number for the controller's type and passes it to isChannelVisible; a null
     * controller gives false.
     */
    public static boolean isChannelVisible_In1(Controller controller) {
        if (controller == null) {
            return false;
        }
        int channelNumber_In1 = getChannelNumber_In1(controller.getType());
        return isChannelVisible(controller, channelNumber_In1);
    }

    /**
     * Same as isChannelVisible_In1, but for the In2 number.
     */
    public static boolean isChannelVisible_In2(Controller controller) {
        if (controller == null) {
            return false;
        }
        int channelNumber_In2 = getChannelNumber_In2(controller.getType());
        return isChannelVisible(controller, channelNumber_In2);
    }

    /**
     * Decodes the values at this instance's two output numbers. When both are present, (0,0) gives
     * OutStop, (1,0) gives OutOpen, (0,1) gives OutClose, and any other pair, such as (1,1), gives
     * "". When only one is present, the helpers below decide from it alone, and when neither is
     * present the result is "". The null checks come first because comparing a null Integer with
     * an int constant would throw a NullPointerException on unboxing.
     */
    public String getCommandKeyOfControllerByChannelsValues(Map<Integer, Integer> channelsValuesByNumbers) {
        Integer channelValue_Out1 = channelsValuesByNumbers.get(mChannelNumberOut1);
        Integer channelValue_Out2 = channelsValuesByNumbers.get(mChannelNumberOut2);
        if (channelValue_Out1 == null && channelValue_Out2 == null) {
            return "";
        } else if (channelValue_Out1 == null) {
            return getCommandKeyOfControllerByChannelsValues_ByOut2Only(channelValue_Out2);
        } else if (channelValue_Out2 == null) {
            return getCommandKeyOfControllerByChannelsValues_ByOut1Only(channelValue_Out1);
        } else {
            if (channelValue_Out1 == CHANNEL_VALUE_STOP && channelValue_Out2 == CHANNEL_VALUE_STOP) {
                return ChannelCommandType.OutStop.toString();
            } else if (channelValue_Out1 == CHANNEL_VALUE_ON && channelValue_Out2 == CHANNEL_VALUE_STOP) {
                return ChannelCommandType.OutOpen.toString();
            } else if (channelValue_Out1 == CHANNEL_VALUE_STOP && channelValue_Out2 == CHANNEL_VALUE_ON) {
                return ChannelCommandType.OutClose.toString();
            }
            return "";
        }
    }

    /**
     * With only output 1 known, a value of 1 means open; anything else, 0 included, gives "".
     */
    private String getCommandKeyOfControllerByChannelsValues_ByOut1Only(int channelValue_Out1) {
        if (channelValue_Out1 == CHANNEL_VALUE_ON) {
            return ChannelCommandType.OutOpen.toString();
        }
        return "";
    }

    /**
     * With only output 2 known, a value of 1 means close; anything else gives "".
     */
    private String getCommandKeyOfControllerByChannelsValues_ByOut2Only(int channelValue_Out2) {
        if (channelValue_Out2 == CHANNEL_VALUE_ON) {
            return ChannelCommandType.OutClose.toString();
        }
        return "";
    }

    private static boolean isChannelVisible(Controller controller, int channelNumber) {
        return true;
    }
}
