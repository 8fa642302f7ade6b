package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIrFeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies values entered in the UI onto a Controller: channel names, parameter values and parameter
 * titles. Values are keyed by integer parameter numbers, with fixed negative numbers for the
 * common fields. The class also registers channel voice tags under the controller's identifier.
 * All methods are static and change the given controller in place.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    /**
     * In the boiler layout, channels 0, 1, 2 and 3 take their names from keys -1, -2, -3 and -5;
     * key -4 is not read here. A missing name falls back to a localized default, so every voice
     * tag below gets a non-null name. Min/max parameters are written before the names.
     */
    private static void setUiParametersBoiler(Controller controller, Map<Integer, String> params_ui) {
        ControllersHelper_Utils_UiParamsSetter.setMinMaxParams_Boiler(controller, params_ui);

        // negative keys of params_ui hold the channel names, falling back to default strings
        String channel_name_out;
        if (params_ui.get(-1) == null) {
            channel_name_out = AppCore.getContext().getString(R.string.controllers_channel_out);
        } else {
            channel_name_out = params_ui.get(-1);
        }

        String channel_name_button;
        if (params_ui.get(-2) == null) {
            channel_name_button = AppCore.getContext().getString(R.string.controllers_channel_button);
        } else {
            channel_name_button = params_ui.get(-2);
        }

        String channel_name_out_boiler_temperature;
        if (params_ui.get(-3) == null) {
            channel_name_out_boiler_temperature = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_out);
        } else {
            channel_name_out_boiler_temperature = params_ui.get(-3);
        }

        String channel_name_inner_boiler_temperature;
        if (params_ui.get(-5) == null) {
            channel_name_inner_boiler_temperature = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_temperature_inner_two_lines);
        } else {
            channel_name_inner_boiler_temperature = params_ui.get(-5);
        }

        // A missing channel only skips the rename. Its voice tag is still registered below under
        // the same number.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel != null) {
            channel.setName(channel_name_out);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel != null) {
            channel.setName(channel_name_button);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel != null) {
            channel.setName(channel_name_out_boiler_temperature);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel != null) {
            channel.setName(channel_name_inner_boiler_temperature);
        }

        // These keys are channel numbers 0 to 3, matching the getChannelByNumb calls above, not
        // the negative UI keys.
        Map<Integer, String> voice_tags = new HashMap<>();
        voice_tags.put(0, channel_name_out);
        voice_tags.put(1, channel_name_button);
        voice_tags.put(2, channel_name_out_boiler_temperature);
        voice_tags.put(3, channel_name_inner_boiler_temperature);
        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);

        ControllersHelper_Utils_UiParamsSetter.setSpeechParamsBoiler(controller, params_ui);
    }

    /**
     * In the exchanger layout, keys -1 to -4 name channels 0 to 3. Key -3 names the inner boiler
     * channel here, while in the boiler layout it names the outlet temperature channel. No min/max
     * parameters are written for this type.
     */
    private static void setUiParametersBoilerExch(Controller controller, Map<Integer, String> params_ui) {
        String channel_name_out;
        if (params_ui.get(-1) == null) {
            channel_name_out = AppCore.getContext().getString(R.string.controllers_channel_out);
        } else {
            channel_name_out = params_ui.get(-1);
        }

        String channel_name_button;
        if (params_ui.get(-2) == null) {
            channel_name_button = AppCore.getContext().getString(R.string.controllers_channel_button);
        } else {
            channel_name_button = params_ui.get(-2);
        }

        String channel_name_inner_boiler;
        if (params_ui.get(-3) == null) {
            channel_name_inner_boiler = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_inner);
        } else {
            channel_name_inner_boiler = params_ui.get(-3);
        }

        String channel_name_in_boiler;
        if (params_ui.get(-4) == null) {
            channel_name_in_boiler = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_in);
        } else {
            channel_name_in_boiler = params_ui.get(-4);
        }

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel != null) {
            channel.setName(channel_name_out);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel != null) {
            channel.setName(channel_name_button);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel != null) {
            channel.setName(channel_name_inner_boiler);
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel != null) {
            channel.setName(channel_name_in_boiler);
        }

        Map<Integer, String> voice_tags = new HashMap<>();
        voice_tags.put(0, channel_name_out);
        voice_tags.put(1, channel_name_button);
        voice_tags.put(2, channel_name_inner_boiler);
        voice_tags.put(3, channel_name_in_boiler);
        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
        // The exchanger reuses the boiler speech routine, so it reads the same -100, -99, -98,
        // -101 and -102 keys.
        ControllersHelper_Utils_UiParamsSetter.setSpeechParamsBoiler(controller, params_ui);
    }

    /**
     * The minimum defaults to 0 and the maximum to 1000. The default applies when the key is
     * absent and also when the text is not a plain int, e.g. "20.5", " 25" with a space, or
     * "3000000000", which exceeds int range; "+25" parses to 25. A missing key still overwrites
     * the stored value with its default. Each parameter is written only if the controller has it.
     */
    private static void setMinMaxParams_Boiler(Controller controller, Map<Integer, String> params_ui) {
        // -31 / -32: minimum and maximum temperature parameters
        String channel_name_out_boiler_temperature_min = params_ui.get(-31) == null ? String.valueOf(0) : params_ui.get(-31);
        // The fallback strings and the catch values below use the same numbers, so a missing key
        // and unparsable text end in the same value.
        String channel_name_out_boiler_temperature_max = params_ui.get(-32) == null ? String.valueOf(1000) : params_ui.get(-32);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-31, controller.getParameters());
        if (param != null) {
            int val_int;
            try {
                val_int = Integer.parseInt(channel_name_out_boiler_temperature_min);
            } catch (Exception e) {
                val_int = 0;
            }

            param.setValue(val_int);
        }

        param = ControllersParametersHelper.getParamByNumber(-32, controller.getParameters());
        if (param != null) {
            int val_int;
            try {
                val_int = Integer.parseInt(channel_name_out_boiler_temperature_max);
            } catch (Exception e) {
                val_int = 1000;
            }

            param.setValue(val_int);
        }
    }

    /**
     * Writes the speech flag (-100) as 0 or 1, and writes the four phrase titles. Parameters the
     * controller does not have are skipped.
     */
    private static void setSpeechParamsBoiler(Controller controller, Map<Integer, String> params_ui) {
        // -100: speech enable flag; -99, -98, -101, -102: speech phrases
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-100);
            boolean val;
            // Only the exact, case-sensitive text "speech_enable" stores 1. A missing key stores
            // 0, so leaving the entry out switches speech off rather than keeping the old value.
            if (val_s == null || !val_s.equals("speech_enable")) {
                val = false;
            } else {
                val = true;
            }

            parameter.setValue(val ? 1 : 0);
        }

        parameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-99);
            // Unlike the flag above, a title keeps its previous value when its key is absent.
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-98);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-101);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-102);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }
    }

    /**
     * Only channel 0 is named for this type. Min/max use the same -31 and -32 keys and defaults as
     * the boiler.
     */
    private static void setUiParametersCondSonoff4Ch(Controller controller, Map<Integer, String> params_ui) {
        ControllersHelper_Utils_UiParamsSetter.setMinMaxParams_CondSonoff4Ch(controller, params_ui);

        String channel_name_out;
        if (params_ui.get(-1) == null) {
            channel_name_out = AppCore.getContext().getString(R.string.controllers_channel_out);
        } else {
            channel_name_out = params_ui.get(-1);
        }

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel != null) {
            channel.setName(channel_name_out);
        }

        Map<Integer, String> voice_tags = new HashMap<>();
        voice_tags.put(0, channel_name_out);
        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
        ControllersHelper_Utils_UiParamsSetter.setSpeechParamsCondSonoff4Ch(controller, params_ui);
    }

    /**
     * Uses the same keys, defaults and parse fallbacks as setMinMaxParams_Boiler, so the two give
     * the same result for the same input.
     */
    private static void setMinMaxParams_CondSonoff4Ch(Controller controller, Map<Integer, String> params_ui) {
        String channel_name_out_boiler_temperature_min = params_ui.get(-31) == null ? String.valueOf(0) : params_ui.get(-31);
        String channel_name_out_boiler_temperature_max = params_ui.get(-32) == null ? String.valueOf(1000) : params_ui.get(-32);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-31, controller.getParameters());
        if (param != null) {
            int val_int;
            try {
                val_int = Integer.parseInt(channel_name_out_boiler_temperature_min);
            } catch (Exception e) {
                val_int = 0;
            }

            param.setValue(val_int);
        }

        param = ControllersParametersHelper.getParamByNumber(-32, controller.getParameters());
        if (param != null) {
            int val_int;
            try {
                val_int = Integer.parseInt(channel_name_out_boiler_temperature_max);
            } catch (Exception e) {
                val_int = 1000;
            }

            param.setValue(val_int);
        }
    }

    /**
     * Same keys and rules as the boiler speech routine: the -100 flag plus titles -99, -98, -101
     * and -102.
     */
    private static void setSpeechParamsCondSonoff4Ch(Controller controller, Map<Integer, String> params_ui) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-100);
            boolean val;
            if (val_s == null || !val_s.equals("speech_enable")) {
                val = false;
            } else {
                val = true;
            }

            parameter.setValue(val ? 1 : 0);
        }

        parameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-99);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-98);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-101);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-102);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }
    }

    /**
     * Runs in this order: channel names and voice tags, then speech flag, titles and command tags,
     * then the temperature visibility flag.
     */
    private static void setUiParametersIrGate1M(Controller controller, Map<Integer, String> params_ui) {
        saveChannelNamesAndVoiceTagsIrGate1M(controller, params_ui);
        setSpeechParamsIrGate1M(controller, params_ui);
        setVisibilityOfTemperatureRfIr(controller, params_ui);
    }

    /**
     * GateIr1mHelper decides which keys name channels and which channel each key maps to.
     * addNewVoiceTagsForChannels is called even when no key matched and the map is empty.
     */
    private static void saveChannelNamesAndVoiceTagsIrGate1M(Controller controller, Map<Integer, String> params_ui) {
        Map<Integer, String> voice_tags = new HashMap<>();
        for (Integer number_of_param : params_ui.keySet()) {
            // A HashMap can hold a null key. Skipping it keeps a null out of the helper lookups
            // below.
            if (number_of_param == null) {
                continue;
            }

            if (GateIr1mHelper.getInstance().isParamNumberChannelName(number_of_param)) {
                int number_of_channel = GateIr1mHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(number_of_param);
                // A key the helper cannot map to a channel gets neither a name nor a voice tag.
                if (number_of_channel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    continue;
                }

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), number_of_channel);
                // Only the rename depends on this unbraced condition. The voice tag below is
                // stored for every mapped channel number, even when the channel is missing or the
                // value is null, in which case null goes into the map.
                if (channel != null && params_ui.get(number_of_param) != null)
                    channel.setName(params_ui.get(number_of_param));

                // store voice tag for channel
                voice_tags.put(number_of_channel, params_ui.get(number_of_param));
            }
        }

        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
    }

    /**
     * This gate type writes only the -99 and -98 titles; -101 and -102 are not read. Per-command
     * speech tags are set afterwards.
     */
    private static void setSpeechParamsIrGate1M(Controller controller, Map<Integer, String> params_ui) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-100);
            boolean val;
            if (val_s == null || !val_s.equals("speech_enable")) {
                val = false;
            } else {
                val = true;
            }

            parameter.setValue(val ? 1 : 0);
        }

        parameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-99);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-98);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        setSpeechTagsOfCommandsIrGate1M(controller, params_ui);
    }

    /**
     * Every key the helper marks as a command speech tag sets that parameter's title. A null value
     * or a missing parameter leaves the title unchanged.
     */
    private static void setSpeechTagsOfCommandsIrGate1M(Controller controller, Map<Integer, String> params_ui) {
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (GateIr1mHelper.getInstance().isParamNumberSpeechTagOfCommand(number_of_param)) {
                ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(number_of_param, controller.getParameters());
                if (parameter != null) {
                    String val_s = params_ui.get(number_of_param);
                    if (val_s != null) {
                        parameter.setTitle(val_s);
                    }
                }
            }
        }
    }

    /**
     * Same three steps as the IR gate, with GateRfIr1mHelper deciding the key numbering.
     */
    private static void setUiParametersRfGate1M(Controller controller, Map<Integer, String> params_ui) {
        saveChannelNamesAndVoiceTagsRfGate1M(controller, params_ui);
        setSpeechParamsRfGate1M(controller, params_ui);
        setVisibilityOfTemperatureRfIr(controller, params_ui);
    }

    /**
     * Same scheme as the IR gate, with keys mapped by GateRfIr1mHelper. Names change only for
     * non-null values, while voice tags are stored for every mapped channel.
     */
    private static void saveChannelNamesAndVoiceTagsRfGate1M(Controller controller, Map<Integer, String> params_ui) {
        Map<Integer, String> voice_tags = new HashMap<>();
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (GateRfIr1mHelper.getInstance().isParamNumberChannelName(number_of_param)) {
                int number_of_channel = GateRfIr1mHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(number_of_param);
                if (number_of_channel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    continue;
                }

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), number_of_channel);
                // Only the rename is conditional here. The voice tag below is still stored,
                // possibly as null, for every mapped channel.
                if (channel != null && params_ui.get(number_of_param) != null)
                    channel.setName(params_ui.get(number_of_param));

                // store voice tag for channel
                voice_tags.put(number_of_channel, params_ui.get(number_of_param));
            }
        }

        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
    }

    private static void setSpeechParamsRfGate1M(Controller controller, Map<Integer, String> params_ui) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-100);
            boolean val;
            if (val_s == null || !val_s.equals("speech_enable")) {
                val = false;
            } else {
                val = true;
            }

            parameter.setValue(val ? 1 : 0);
        }

        parameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-99);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-98);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        setSpeechTagsOfCommandsRfGate1M(controller, params_ui);
    }

    /**
     * Titles are set only for keys GateRfIr1mHelper marks as command speech tags and only when the
     * value is non-null.
     */
    private static void setSpeechTagsOfCommandsRfGate1M(Controller controller, Map<Integer, String> params_ui) {
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (GateRfIr1mHelper.getInstance().isParamNumberSpeechTagOfCommand(number_of_param)) {
                ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(number_of_param, controller.getParameters());
                if (parameter != null) {
                    String val_s = params_ui.get(number_of_param);
                    if (val_s != null) {
                        parameter.setTitle(val_s);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the controller has no RF/IR helper. The parameter number comes from the
     * helper, and the UI value is read under that same number.
     */
    private static void setVisibilityOfTemperatureRfIr(Controller controller, Map<Integer, String> params_ui) {
        ControllerHelperRfIrBase helper_rf_ir = controller.getRfIrHelper();
        if (helper_rf_ir == null) {
            return;
        }

        int number_of_param = helper_rf_ir.getParamNumberTemperatureVisibility();
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(number_of_param, controller.getParameters());
        if (parameter != null) {
            String visibility_s = params_ui.get(number_of_param);
            // A missing key counts as "gone", so the temperature is hidden unless the UI sends a
            // value for this parameter. Any other string stores 1.
            if (visibility_s == null) {
                visibility_s = "gone";
            }

            boolean visibility;
            // The comparison is exact and case-sensitive, so "Gone" counts as visible.
            if (visibility_s.equals("gone")) {
                visibility = false;
            } else {
                visibility = true;
            }

            parameter.setValue(visibility ? 1 : 0);
        }
    }

    /**
     * Unlike the 1M gates, this variant does not write the temperature visibility flag.
     */
    private static void setUiParametersRfGateFe(Controller controller, Map<Integer, String> params_ui) {
        saveChannelNamesAndVoiceTagsRfGateFe(controller, params_ui);
        setSpeechParamsRfGateFe(controller, params_ui);
    }

    /**
     * Keys are mapped by GateRfIrFeHelper. A name changes only when its value is non-null, but a
     * voice tag is stored for every mapped channel, null included.
     */
    private static void saveChannelNamesAndVoiceTagsRfGateFe(Controller controller, Map<Integer, String> params_ui) {
        Map<Integer, String> voice_tags = new HashMap<>();
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (GateRfIrFeHelper.getInstance().isParamNumberChannelName(number_of_param)) {
                int number_of_channel = GateRfIrFeHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(number_of_param);
                if (number_of_channel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    continue;
                }

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), number_of_channel);
                if (channel != null && params_ui.get(number_of_param) != null) {
                    channel.setName(params_ui.get(number_of_param));
                }

                // store voice tag for channel
                voice_tags.put(number_of_channel, params_ui.get(number_of_param));
            }
        }

        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
    }

    /**
     * Writes only the -99 and -98 titles besides the flag, then the command speech tags.
     */
    private static void setSpeechParamsRfGateFe(Controller controller, Map<Integer, String> params_ui) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-100);
            boolean val;
            if (val_s == null || !val_s.equals("speech_enable")) {
                val = false;
            } else {
                val = true;
            }

            parameter.setValue(val ? 1 : 0);
        }

        parameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-99);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        parameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (parameter != null) {
            String val_s = params_ui.get(-98);
            if (val_s != null) {
                parameter.setTitle(val_s);
            }
        }

        setSpeechTagsOfCommandsRfGateFe(controller, params_ui);
    }

    /**
     * Titles are set only for keys GateRfIrFeHelper marks as command speech tags, and a null value
     * leaves the title unchanged.
     */
    private static void setSpeechTagsOfCommandsRfGateFe(Controller controller, Map<Integer, String> params_ui) {
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (GateRfIrFeHelper.getInstance().isParamNumberSpeechTagOfCommand(number_of_param)) {
                ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(number_of_param, controller.getParameters());
                if (parameter != null) {
                    String val_s = params_ui.get(number_of_param);
                    if (val_s != null) {
                        parameter.setTitle(val_s);
                    }
                }
            }
        }
    }

    private static void setUiParametersRfBridgeAlarm(Controller controller, Map<Integer, String> params_ui) {
        ControllersHelper_Utils_UiParamsSetter.saveChannelNamesAndVoiceTagsRfBridgeAlarm(controller, params_ui);
        ControllersHelper_Utils_UiParamsSetter.setSpeechParamsRfBridgeAlarm(controller, params_ui);
    }

    /**
     * The IR-capable bridge uses SonoffRfBridgeIrHelper's numbering for names and speech. The
     * plain bridge goes through its own pair of routines.
     */
    private static void setUiParametersSonoffRfBridge(Controller controller, Map<Integer, String> params_ui) {
        if (ControllersHelper.isSonoffRfBridgeIr(controller)) {
            ControllersHelper_Utils_UiParamsSetter.saveChannelNamesAndVoiceTagsSonoffRfBridgeIr(controller, params_ui);
            ControllersHelper_Utils_UiParamsSetter.setSpeechParamsSonoffRfBridgeIr(controller, params_ui);
        } else {
            ControllersHelper_Utils_UiParamsSetter.saveChannelNamesAndVoiceTagsSonoffRfBridge(controller, params_ui);
            ControllersHelper_Utils_UiParamsSetter.setSpeechParamsSonoffRfBridge(controller, params_ui);
        }
    }

    /**
     * Same scheme as the gate variants, with keys mapped by SonoffRfBridgeIrHelper. Names change
     * only for non-null values, and voice tags are stored for every mapped channel, null included.
     */
    private static void saveChannelNamesAndVoiceTagsSonoffRfBridgeIr(Controller controller, Map<Integer, String> params_ui) {
        Map<Integer, String> voice_tags = new HashMap<>();
        for (Integer number_of_param : params_ui.keySet()) {
            if (number_of_param == null) {
                continue;
            }

            if (SonoffRfBridgeIrHelper.getInstance().isParamNumberChannelName(number_of_param)) {
                int number_of_channel = SonoffRfBridgeIrHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(number_of_param);
                if (number_of_channel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    continue;
                }

                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), number_of_channel);
                if (channel != null && params_ui.get(number_of_param) != null) {
                    channel.setName(params_ui.get(number_of_param));
                }

                // store voice tag for channel
                voice_tags.put(number_of_channel, params_ui.get(number_of_param));
            }
        }

        ControllersHelper_Utils_UiParamsSetter.addNewVoiceTagsForChannels(controller.getIdentifier(), voice_tags);
    }

}
