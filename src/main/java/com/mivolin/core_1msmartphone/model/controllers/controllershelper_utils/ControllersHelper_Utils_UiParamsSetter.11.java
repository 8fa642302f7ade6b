package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16BRFHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies texts from a UI parameter map onto a controller's channel names and speech parameters,
 * and registers voice tags for its channels. Map keys are negative parameter numbers, and the same
 * scheme is used for every controller type: -1 - i is the name of the i-th channel (i counted from
 * 0), -100 is the speech on/off switch, -99 and -98 are the voice command and guard tags, and -101
 * - 2i and -102 - 2i are the on and off tags of channel slot i.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    /**
     * Applies the speech settings for an 8-channel layout. A target parameter that the controller
     * lacks is skipped. A missing string leaves an existing title unchanged, except for the on/off
     * switch.
     */
    private static void setSpeechParams8B(Controller controller, Map<Integer, String> params) {

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                -100, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(-100);
            // The switch is always written when the parameter exists. Only the exact string
            // "speech_enable" gives 1, and a missing or different value gives 0, so leaving -100
            // out of the map turns speech off.
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }

        // speech tags for all channels:
        // enabled
        // disabled

        for (int i = 0; i < 8; i++) {

            // on
            ControllersParameter channel_enabled_param = ControllersParametersHelper.getParamByNumber(
                    -101 - 2 * i, controller.getParameters());
            // Slot i uses numbers that step by two. i = 0 gives -101 (on) and -102 (off), and i =
            // 7 gives -115 and -116, so the 8 slots use -101 to -116 with no gaps.
            if (channel_enabled_param != null) {
                String channel_enabled_str = params.get(-101 - 2 * i);
                if (channel_enabled_str != null) {
                    channel_enabled_param.setTitle(channel_enabled_str);
                }
            }

            // off
            ControllersParameter channel_disabled_param = ControllersParametersHelper.getParamByNumber(
                    -102 - 2*i, controller.getParameters());
            if (channel_disabled_param != null) {
                String channel_disabled_str = params.get(-102 - 2*i);
                if (channel_disabled_str != null) {
                    channel_disabled_param.setTitle(channel_disabled_str);
                }
            }

        }

    }

    /**
     * Channels here are numbered from 1, unlike the 16B, 32R, 16BRF, GosundP1 and Socket5Ch
     * setters, which start at 0. Voice tags are keyed by the same channel number that the name was
     * written to.
     */
    private static void setUiParametersRelay8BIR(Controller controller, Map<Integer, String> params) {

        Map<Integer,String> channelVoiceTags = new HashMap<>();

        // set channels' params

        for (int i = 0; i < 8; i++) {
            // The parameter number still follows the loop index, so channel 1 is named from -1 and
            // channel 8 from -8.
            int channelNumber = i+1;
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
            // A channel keeps its current name when the map has no entry for it. A tag is still
            // collected even if the controller has no such channel.
            if ((channel != null)&&(params.get(-1-i) != null)) {
                channel.setName(params.get(-1-i));
            }
            if (params.get(-1-i) != null) {
                channelVoiceTags.put(channelNumber,params.get(-1-i));
            }
        }

        // set the remaining channel's param
        {
            // Channel 9 is named from -17, outside the -1 to -8 range used by the loop.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
            if (channel != null) {
                channel.setName(params.get(-17));
            }
            if (params.get(-17) != null) {
                // This put runs after the loop, so when -17 is present it replaces any tag already
                // stored under key 8.
                channelVoiceTags.put(8,params.get(-17));
            }
        }

        // voice tags for channels
        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        setSpeechParams8BIR(controller,params);
    }

    /**
     * Speech settings for the 8BIR layout. The parameter numbers are the same as in
     * setSpeechParams8B: -100, -99, -98, and -101 to -116 for the 8 on/off pairs.
     */
    private static void setSpeechParams8BIR(Controller controller, Map<Integer, String> params) {

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                -100, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(-100);
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }

        // speech tags for all channels:
        // enabled
        // disabled

        for (int i = 0; i < 8; i++) {

            // on
            ControllersParameter channel_enabled_param = ControllersParametersHelper.getParamByNumber(
                    -101 - 2 * i, controller.getParameters());
            if (channel_enabled_param != null) {
                String channel_enabled_str = params.get(-101 - 2 * i);
                if (channel_enabled_str != null) {
                    channel_enabled_param.setTitle(channel_enabled_str);
                }
            }

            // off
            ControllersParameter channel_disabled_param = ControllersParametersHelper.getParamByNumber(
                    -102 - 2*i, controller.getParameters());
            if (channel_disabled_param != null) {
                String channel_disabled_str = params.get(-102 - 2*i);
                if (channel_disabled_str != null) {
                    channel_disabled_param.setTitle(channel_disabled_str);
                }
            }

        }

    }

    /**
     * Sixteen regular channels, 0 to 15, are named from -1 to -16. Five extra channels, 16 to 20,
     * are named from -25 to -29. Numbers -17 to -24 are never read here.
     */
    private static void setUiParametersRelay16B(Controller controller, Map<Integer, String> params) {

        Map<Integer,String> channelVoiceTags = new HashMap<>();

        // set channels' params

        for (int i = 0; i < 16; i++) {
            // Channels are numbered from 0, so channel i is named from -1 - i. For example,
            // channel 0 uses -1 and channel 15 uses -16.
            int channelNumber = i;
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
            if ((channel != null)&&(params.get(-1-i) != null)) {
                channel.setName(params.get(-1-i));
            }
            if (params.get(-1-i) != null) {
                channelVoiceTags.put(channelNumber,params.get(-1-i));
            }
        }

        // set the remaining channels' params

        {
            // Each extra channel n takes its name from -(n + 9), for example 16 from -25 and 20
            // from -29. Each block is independent, so their order does not matter.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 16);
            if (channel != null) {
                channel.setName(params.get(-25));
            }
        }

        {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 18);
            if (channel != null) {
                channel.setName(params.get(-27));
            }
        }

        {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 17);
            if (channel != null) {
                channel.setName(params.get(-26));
            }
        }

        {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 19);
            if (channel != null) {
                channel.setName(params.get(-28));
            }
        }

        {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 20);
            if (channel != null) {
                channel.setName(params.get(-29));
            }
        }

        // Tags for the extra channels are collected only when the entry exists. This differs from
        // the name assignments above, which run without that check.
        if (params.get(-25) != null) {
            channelVoiceTags.put(16,params.get(-25));
        }

        if (params.get(-26) != null) {
            channelVoiceTags.put(17,params.get(-26));
        }

        if (params.get(-27) != null) {
            channelVoiceTags.put(18,params.get(-27));
        }

        if (params.get(-28) != null) {
            channelVoiceTags.put(19,params.get(-28));
        }

        if (params.get(-29) != null) {
            channelVoiceTags.put(20,params.get(-29));
        }

        // voice tags for channels
        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        setSpeechParams16B(controller,params);
    }

    /**
     * Same speech layout as the 8-channel setters but with 16 slots. The on/off tags run from
     * -101/-102 (i = 0) to -131/-132 (i = 15).
     */
    private static void setSpeechParams16B(Controller controller, Map<Integer, String> params) {

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                -100, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(-100);
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }

        // speech tags for all channels:
        // enabled
        // disabled

        for (int i = 0; i < 16; i++) {

            // on
            ControllersParameter channel_enabled_param = ControllersParametersHelper.getParamByNumber(
                    -101 - 2 * i, controller.getParameters());
            if (channel_enabled_param != null) {
                String channel_enabled_str = params.get(-101 - 2 * i);
                if (channel_enabled_str != null) {
                    channel_enabled_param.setTitle(channel_enabled_str);
                }
            }

            // off
            ControllersParameter channel_disabled_param = ControllersParametersHelper.getParamByNumber(
                    -102 - 2*i, controller.getParameters());
            if (channel_disabled_param != null) {
                String channel_disabled_str = params.get(-102 - 2*i);
                if (channel_disabled_str != null) {
                    channel_disabled_param.setTitle(channel_disabled_str);
                }
            }

        }
    }

    /**
     * Handles Relay32R and, through the switch, Relay16R and Relay8R. Speech settings are applied
     * inline, and their slot count follows the channel count chosen here.
     */
    private static void setUiParametersRelay32R(Controller controller, Map<Integer, String> params) {
        Map<Integer,String> channelVoiceTags = new HashMap<>();

        int numberOfChannels = 32;
        // The guard channel number always equals the channel count. It is the first number after
        // the regular channels 0 to count - 1, so 32 with 32 channels and 8 with 8.
        int channelNumberOfGuard = 32;

        // Any type other than Relay16R or Relay8R keeps the 32-channel defaults.
        switch (controller.getType()) {
            case Relay16R:
                numberOfChannels = 16;
                channelNumberOfGuard = 16;
                break;
            case Relay8R:
                numberOfChannels = 8;
                channelNumberOfGuard = 8;
                break;
        }

        // set channels' params

        for (int i = 0; i < numberOfChannels; i++) {
            int channelNumber = i;
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
            if ((channel != null)&&(params.get(-1-i) != null)) {
                channel.setName(params.get(-1-i));
            }
            if (params.get(-1-i) != null) {
                channelVoiceTags.put(channelNumber,params.get(-1-i));
            }
        }

        // set the remaining channel's param
        {
            // The guard channel is named from -50 for every size. Its tag is collected only when
            // -50 is present.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumberOfGuard);
            if (channel != null) {
                channel.setName(params.get(-50));
            }
            if (params.get(-50) != null) {
                channelVoiceTags.put(channelNumberOfGuard,params.get(-50));
            }
        }

        // voice tags for channels
        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                -100, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(-100);
            // As in the other setters, a missing -100 entry switches speech off rather than
            // leaving the setting alone.
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }

        // speech tags for all channels:
        // enabled
        // disabled

        for (int i = 0; i < numberOfChannels; i++) {

            // on
            ControllersParameter channel_enabled_param = ControllersParametersHelper.getParamByNumber(
                    -101 - 2 * i, controller.getParameters());
            // With 32 channels the on/off tags use -101 to -164. For example, i = 31 gives -163
            // and -164.
            if (channel_enabled_param != null) {
                String channel_enabled_str = params.get(-101 - 2 * i);
                if (channel_enabled_str != null) {
                    channel_enabled_param.setTitle(channel_enabled_str);
                }
            }

            // off
            ControllersParameter channel_disabled_param = ControllersParametersHelper.getParamByNumber(
                    -102 - 2*i, controller.getParameters());
            if (channel_disabled_param != null) {
                String channel_disabled_str = params.get(-102 - 2*i);
                if (channel_disabled_str != null) {
                    channel_disabled_param.setTitle(channel_disabled_str);
                }
            }

        }
    }

    /**
     * Sixteen channels, 0 to 15, are named from -1 to -16, and channel 16 from -33. After that,
     * any other key that Relay16BRFHelper recognises as a channel-name number is applied as well.
     */
    private static void setUiParametersRelay16BRF(Controller controller, Map<Integer, String> params) {

        Map<Integer,String> channelVoiceTags = new HashMap<>();

        // set channels' params

        for (int i = 0; i < 16; i++) {
            int channelNumber = i;
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
            if ((channel != null)&&(params.get(-1-i) != null)) {
                channel.setName(params.get(-1-i));
            }
            if (params.get(-1-i) != null) {
                channelVoiceTags.put(channelNumber,params.get(-1-i));
            }
        }

        // set the remaining channel's param
        {
            // Channel 16 takes its name from -33 here, not from -17.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 16);
            if (channel != null) {
                channel.setName(params.get(-33));
            }
            if (params.get(-33) != null) {
                channelVoiceTags.put(16,params.get(-33));
            }
        }

        // set params of channels named by other param numbers

        for (Integer key : params.keySet()) {
            // The null check comes first because a HashMap may hold a null key. The helper only
            // ever receives non-null keys.
            if ((key != null)&&(Relay16BRFHelper.getInstance().isParamNumberChannelName(key))) {
                int channelNumberOfThisParam = Relay16BRFHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(key);
                // Keys that the helper cannot map to a channel are skipped. This avoids looking up
                // or tagging an undefined channel number.
                if (channelNumberOfThisParam == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    continue;
                }
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumberOfThisParam);
                if ((channel != null)&&(params.get(key) != null)) {
                    // This loop runs after the fixed assignments. If the helper maps a key to one
                    // of channels 0 to 16, this name replaces the one set earlier.
                    channel.setName(params.get(key));
                }
                // Because this put comes later, this tag also replaces any tag collected earlier
                // for the same channel.
                channelVoiceTags.put(channelNumberOfThisParam,params.get(key));
            }
        }

        // voice tags for channels
        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        setSpeechParams16BRF(controller,params);
    }

    /**
     * Adds command speech tags to the 16-slot speech layout. Those tags are taken from keys
     * outside the fixed -98 to -132 set.
     */
    private static void setSpeechParams16BRF(Controller controller, Map<Integer, String> params) {

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                -100, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(-100);
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }

        // speech tags for all channels:
        // enabled
        // disabled

        for (int i = 0; i < 16; i++) {

            // on
            ControllersParameter channel_enabled_param = ControllersParametersHelper.getParamByNumber(
                    -101 - 2 * i, controller.getParameters());
            if (channel_enabled_param != null) {
                String channel_enabled_str = params.get(-101 - 2 * i);
                if (channel_enabled_str != null) {
                    channel_enabled_param.setTitle(channel_enabled_str);
                }
            }

            // off
            ControllersParameter channel_disabled_param = ControllersParametersHelper.getParamByNumber(
                    -102 - 2*i, controller.getParameters());
            if (channel_disabled_param != null) {
                String channel_disabled_str = params.get(-102 - 2*i);
                if (channel_disabled_str != null) {
                    channel_disabled_param.setTitle(channel_disabled_str);
                }
            }

        }

        // speech tags of commands

        for (Integer key : params.keySet()) {
            if (key != null) {
                // GateRfIr1mHelper decides which keys are command speech-tag numbers. A key is
                // used only when it is accepted, the controller has that parameter, and the map
                // value is non-null.
                if (GateRfIr1mHelper.getInstance().isParamNumberSpeechTagOfCommand(key)) {
                    ControllersParameter  voice_command_parameter= ControllersParametersHelper.getParamByNumber(
                            key, controller.getParameters());
                    if (voice_command_parameter != null) {
                        String voice_command_title = params.get(key);
                        if (voice_command_title != null) {
                            voice_command_parameter.setTitle(voice_command_title);
                        }
                    }
                }
            }
        }

    }

    /**
     * Four channels, 0 to 3, are named from -1 to -4. Names and tags are set in separate passes,
     * but both follow the same mapping.
     */
    private static void setUiParametersGosundP1(Controller controller, Map<Integer, String> params) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if ((channel != null)&&(params.get(-1) != null)) {
            channel.setName(params.get(-1));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if ((channel != null)&&(params.get(-2) != null)) {
            channel.setName(params.get(-2));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if ((channel != null)&&(params.get(-3) != null)) {
            channel.setName(params.get(-3));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if ((channel != null)&&(params.get(-4) != null)) {
            channel.setName(params.get(-4));
        }


        // add voice tags for channels
        Map<Integer,String> channelVoiceTags = new HashMap<>();

        // Tags are keyed 0 to 3, the same channel numbers whose names were set above. Missing
        // entries are left out of the map.
        if (params.get(-1) != null) {
            channelVoiceTags.put(0,params.get(-1));
        }

        if (params.get(-2) != null) {
            channelVoiceTags.put(1,params.get(-2));
        }

        if (params.get(-3) != null) {
            channelVoiceTags.put(2,params.get(-3));
        }

        if (params.get(-4) != null) {
            channelVoiceTags.put(3,params.get(-4));
        }

        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        setSpeechParamsGosundP1(controller,params);
    }

    /**
     * Speech settings for four channels. The on/off numbers follow their own order rather than the
     * -101 - 2i / -102 - 2i pattern used for the relays.
     */
    private static void setSpeechParamsGosundP1(Controller controller, Map<Integer, String> params) {

        // speech enabled/disabled
        ControllersParameter speech_enabled_disabled_param = ControllersParametersHelper.getParamByNumber(
                -100, controller.getParameters());
        if (speech_enabled_disabled_param != null) {
            String speech_params_title_str = params.get(-100);
            speech_enabled_disabled_param.setValue((speech_params_title_str != null)&&(speech_params_title_str.equals("speech_enable")) ? 1 : 0);
        }

        // speech tag params
        ControllersParameter tag_of_voice_comand_param = ControllersParametersHelper.getParamByNumber(
                -99, controller.getParameters());
        if (tag_of_voice_comand_param != null) {
            String tag_of_voice_comand = params.get(-99);
            if (tag_of_voice_comand != null) {
                tag_of_voice_comand_param.setTitle(tag_of_voice_comand);
            }
        }

        ControllersParameter tag_of_guard_param = ControllersParametersHelper.getParamByNumber(
                -98, controller.getParameters());
        if (tag_of_guard_param != null) {
            String tag_of_guard = params.get(-98);
            if (tag_of_guard != null) {
                tag_of_guard_param.setTitle(tag_of_guard);
            }
        }


        // speech tags for enabling first channel
        ControllersParameter speech_tag_enabling_first_channel_param = ControllersParametersHelper.getParamByNumber(
                -101, controller.getParameters());
        // The first channel uses -101 to switch on and -102 to switch off.
        if (speech_tag_enabling_first_channel_param != null) {
            String speech_tag_enabling_first_channel_str = params.get(-101);
            if (speech_tag_enabling_first_channel_str != null) {
                speech_tag_enabling_first_channel_param.setTitle(speech_tag_enabling_first_channel_str);
            }
        }

        // speech tags for disabling first channel
        ControllersParameter speech_tag_disabling_first_channel_param = ControllersParametersHelper.getParamByNumber(
                -102, controller.getParameters());
        if (speech_tag_disabling_first_channel_param != null) {
            String speech_tag_disabling_first_channel_str = params.get(-102);
            if (speech_tag_disabling_first_channel_str != null) {
                speech_tag_disabling_first_channel_param.setTitle(speech_tag_disabling_first_channel_str);
            }
        }

        // speech tags for enabling second channel
        ControllersParameter speech_tag_enabling_second_channel_param = ControllersParametersHelper.getParamByNumber(
                -104, controller.getParameters());
        // From the second channel on, the pair is reversed: the even number switches on and the
        // odd number switches off. So channel 2 uses -104/-103, channel 3 uses -106/-105, and
        // channel 4 uses -108/-107. Keep this mapping if channels are added.
        if (speech_tag_enabling_second_channel_param != null) {
            String speech_tag_enabling_second_channel_str = params.get(-104);
            if (speech_tag_enabling_second_channel_str != null) {
                speech_tag_enabling_second_channel_param.setTitle(speech_tag_enabling_second_channel_str);
            }
        }

        // speech tags for disabling second channel
        ControllersParameter speech_tag_disabling_second_channel_param = ControllersParametersHelper.getParamByNumber(
                -103, controller.getParameters());
        if (speech_tag_disabling_second_channel_param != null) {
            String speech_tag_disabling_second_channel_str = params.get(-103);
            if (speech_tag_disabling_second_channel_str != null) {
                speech_tag_disabling_second_channel_param.setTitle(speech_tag_disabling_second_channel_str);
            }
        }


        // speech tags for enabling third channel
        ControllersParameter speech_tag_enabling_third_channel_param = ControllersParametersHelper.getParamByNumber(
                -106, controller.getParameters());
        if (speech_tag_enabling_third_channel_param != null) {
            String speech_tag_enabling_third_channel_str = params.get(-106);
            if (speech_tag_enabling_third_channel_str != null) {
                speech_tag_enabling_third_channel_param.setTitle(speech_tag_enabling_third_channel_str);
            }
        }

        // speech tags for disabling third channel
        ControllersParameter speech_tag_disabling_third_channel_param = ControllersParametersHelper.getParamByNumber(
                -105, controller.getParameters());
        if (speech_tag_disabling_third_channel_param != null) {
            String speech_tag_disabling_third_channel_str = params.get(-105);
            if (speech_tag_disabling_third_channel_str != null) {
                speech_tag_disabling_third_channel_param.setTitle(speech_tag_disabling_third_channel_str);
            }
        }



        // speech tags for enabling fourth channel
        ControllersParameter speech_tag_enabling_fourth_channel_param = ControllersParametersHelper.getParamByNumber(
                -108, controller.getParameters());
        if (speech_tag_enabling_fourth_channel_param != null) {
            String speech_tag_enabling_fourth_channel_str = params.get(-108);
            if (speech_tag_enabling_fourth_channel_str != null) {
                speech_tag_enabling_fourth_channel_param.setTitle(speech_tag_enabling_fourth_channel_str);
            }
        }

        // speech tags for disabling fourth channel
        ControllersParameter speech_tag_disabling_fourth_channel_param = ControllersParametersHelper.getParamByNumber(
                -107, controller.getParameters());
        if (speech_tag_disabling_fourth_channel_param != null) {
            String speech_tag_disabling_fourth_channel_str = params.get(-107);
            if (speech_tag_disabling_fourth_channel_str != null) {
                speech_tag_disabling_fourth_channel_param.setTitle(speech_tag_disabling_fourth_channel_str);
            }
        }

    }

    /**
     * Channels 0 to 4 are named from -1 to -5, and channel 5 from -11. Numbers -6 to -10 are not
     * read.
     */
    private static void setUiParametersSocket5Ch(Controller controller, Map<Integer, String> params) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if ((channel != null)&&(params.get(-1) != null)) {
            channel.setName(params.get(-1));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if ((channel != null)&&(params.get(-2) != null)) {
            channel.setName(params.get(-2));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if ((channel != null)&&(params.get(-3) != null)) {
            channel.setName(params.get(-3));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if ((channel != null)&&(params.get(-4) != null)) {
            channel.setName(params.get(-4));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if ((channel != null)&&(params.get(-5) != null)) {
            channel.setName(params.get(-5));
        }

        // Channel 5 breaks the -1 - i pattern and is named from -11.
        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if ((channel != null)&&(params.get(-11) != null)) {
            channel.setName(params.get(-11));
        }

        // add voice tags for channels
        Map<Integer,String> channelVoiceTags = new HashMap<>();

        if (params.get(-1) != null) {
            channelVoiceTags.put(0,params.get(-1));
        }

        if (params.get(-2) != null) {
            channelVoiceTags.put(1,params.get(-2));
        }

        if (params.get(-3) != null) {
            channelVoiceTags.put(2,params.get(-3));
        }

        if (params.get(-4) != null) {
            channelVoiceTags.put(3,params.get(-4));
        }

        if (params.get(-5) != null) {
            channelVoiceTags.put(4,params.get(-5));
        }

        if (params.get(-11) != null) {
            channelVoiceTags.put(5,params.get(-11));
        }

        // The tag map holds only channels whose entry was present, keyed 0 to 5 to match the names
        // set above.
        addNewVoiceTagsForChannels(controller.getIdentifier(),channelVoiceTags);

        // set speech params

        setSpeechParamsSocket5Ch(controller,params);
    }

}
