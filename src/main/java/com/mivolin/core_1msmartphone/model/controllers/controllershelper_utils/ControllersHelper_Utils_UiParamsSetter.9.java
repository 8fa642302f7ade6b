package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies user-entered UI settings into a controller, with one group of helpers per device family.
 * Every input map is keyed by negative numbers: the range -1 to -15 carries channel names, and -98
 * and lower carry speech settings. When a key is missing from the map, or the controller lacks the
 * parameter or channel, that step is passed over rather than failing.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    //////////////////////////////////////////////////////////////////////////////////////////////
    // relay 3 in 3 out ////
    //////////////////////////////////////////////////////////////////////////////////////////////
    private static void setSpeechParamsRelayThreeInThreeOut(Controller controller, Map<Integer, String> speechParams) {
        // fill controls parameters
        // -100 holds the speech on/off flag, the other keys hold speech tag titles
        ControllersParameter settingsParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // This helper covers the widest key range in the class: the flag plus titles for -98, -99
        // and -101 to -122. The flag rule is strict. Only the exact, case-sensitive text
        // "speech_enable" gives 1. A missing key, null or any other text writes 0, so a map
        // without -100 switches speech off.
        if(settingsParam != null) {
            String value = speechParams.get(-100);
            settingsParam.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        // Title keys behave differently from the flag. A missing or null entry leaves the current
        // title unchanged, while an empty string is written through and replaces it.
        settingsParam = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-99);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-98);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-101);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-102);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        // Each block looks up its own number and reads its own key, so no block depends on
        // another. The uneven order, such as -104 before -103, has no effect on the result.
        settingsParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-104);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-103);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-106);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-105);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-107);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-108);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-110);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-109);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-112);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-111);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-113);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-114);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-115);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-116);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-117);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        // Keys -118 to -122 are handled only in this helper. The other device helpers stop at -117
        // or earlier, so these entries are ignored for them.
        settingsParam = ControllersParametersHelper.getParamByNumber(-118, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-118);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-119, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-119);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-120, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-120);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-121, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-121);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-122, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-122);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    // a channel is visible unless its entry says "gone"; a missing entry counts as visible
    private static void setVisibilityOfChannel(ArrayList<ControllersParameter> parameters, Map<Integer, String> speechParams, int paramNumber) {
        ControllersParameter settingsParam = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
        if(settingsParam != null) {
            String value = speechParams.get(paramNumber);
            // The match is exact and case-sensitive. Only "gone" gives 0. "Gone", an empty string
            // or any other text gives 1, the same as a missing entry.
            settingsParam.setValue(!(value == null ? "visible" : value).equals("gone") ? 1 : 0);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //// 2 ch DUAL PS-1606 ////
    /////////////////////////////////////////////////////////////////////////////////////////////

    private static void setUiParametersDualPS1606(Controller controller, Map<Integer, String> speechParams) {
        // Names map by position: key -1 goes to channel 0 and key -2 to channel 1. A null name is
        // skipped, so the channel keeps the name it already had.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel != null && speechParams.get(-1) != null) {
            channel.setName(speechParams.get(-1));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channel != null && speechParams.get(-2) != null) {
            channel.setName(speechParams.get(-2));
        }

        // The voice map is keyed by channel number, not by the negative settings key. It is filled
        // even when an entry is missing, so any of its values may be null.
        Map<Integer, String> newSpeechParamsForVoice = new HashMap<>();
        newSpeechParamsForVoice.put(0, speechParams.get(-1));
        newSpeechParamsForVoice.put(1, speechParams.get(-2));

        addNewVoiceTagsForChannels(controller.getIdentifier(), newSpeechParamsForVoice);

        // Speech settings are applied last. They write controller parameters only and never touch
        // the channel names set above.
        setSpeechParamsDualPS1606(controller, speechParams);

    }

    /**
     * PS-1606 handles only the flag at -100 and titles for -98, -99 and -101 to -104. Any key
     * beyond -104 in the map is ignored.
     */
    private static void setSpeechParamsDualPS1606(Controller controller, Map<Integer, String> speechParams)
    {
        // fill controls parameters
        ControllersParameter settingsParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-100);
            // This is the same strict rule as the relay helper. Anything other than
            // "speech_enable", including a missing key, writes 0 and turns speech off.
            settingsParam.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-99);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-98);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-101);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-102);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-104);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-103);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////
    //// 2 ch DUAL - Sonoff Dual, Dual R2, Link 2ch ////
    /////////////////////////////////////////////////////////////////////////////////////////////

    private static void setUiParametersSonoffDual(Controller controller, Map<Integer, String> speechParams) {
        // Sonoff Dual names are not in channel order. Keys -1 and -2 go to channels 0 and 1, keys
        // -3 and -4 go to channels 3 and 4, and key -5 goes to channel 2.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel != null && speechParams.get(-1) != null) {
            channel.setName(speechParams.get(-1));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channel != null && speechParams.get(-2) != null) {
            channel.setName(speechParams.get(-2));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if(channel != null && speechParams.get(-3) != null) {
            channel.setName(speechParams.get(-3));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if(channel != null && speechParams.get(-4) != null) {
            channel.setName(speechParams.get(-4));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(channel != null) {
            channel.setName(speechParams.get(-5));
        }

        // On these models, key -13 also names channel 4, and keys -14 and -15 name channels 5 and
        // 6. This block runs after the -4 step, so a present -13 replaces the name just taken from
        // -4. If -13 is missing, the -4 name stays.
        if(ControllersHelper.isRelaySonoffDualR2(controller) || ControllersHelper.isRelaySonoffDualR2Http(controller) || ControllersHelper.isAlbohesSh08(controller)) {
            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if(channel != null && speechParams.get(-13) != null) {
                channel.setName(speechParams.get(-13));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
            if(channel != null && speechParams.get(-14) != null) {
                channel.setName(speechParams.get(-14));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
            if(channel != null && speechParams.get(-15) != null) {
                channel.setName(speechParams.get(-15));
            }
        }

        // This uses the same mapping as the block above. A controller that matches both conditions
        // is renamed twice with identical values, so the outcome is the same as a single pass.
        if(ControllersHelper.isLink2Ch(controller)) {
            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if(channel != null && speechParams.get(-13) != null) {
                channel.setName(speechParams.get(-13));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
            if(channel != null && speechParams.get(-14) != null) {
                channel.setName(speechParams.get(-14));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
            if(channel != null && speechParams.get(-15) != null) {
                channel.setName(speechParams.get(-15));
            }
        }

        // The voice map always takes channels 0 to 4 from keys -1 to -5, whatever the model. Names
        // from -13 to -15 never reach it, so channel 4's voice tag follows -4 even when its
        // displayed name came from -13.
        Map<Integer, String> newSpeechParamsForVoice = new HashMap<>();
        newSpeechParamsForVoice.put(0, speechParams.get(-1));
        newSpeechParamsForVoice.put(1, speechParams.get(-2));
        newSpeechParamsForVoice.put(3, speechParams.get(-3));
        newSpeechParamsForVoice.put(4, speechParams.get(-4));
        newSpeechParamsForVoice.put(2, speechParams.get(-5));

        addNewVoiceTagsForChannels(controller.getIdentifier(), newSpeechParamsForVoice);

        setSpeechParamsSonoffDual(controller, speechParams);

    }

    /**
     * These models handle the flag at -100 and titles for -98, -99 and -101 to -117. Keys -118 and
     * beyond are ignored here.
     */
    private static void setSpeechParamsSonoffDual(Controller controller, Map<Integer, String> speechParams)
    {
        // fill controls parameters
        ControllersParameter settingsParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // The flag follows the same rule as elsewhere: a missing -100 entry writes 0, not "leave
        // as is".
        if(settingsParam != null) {
            String value = speechParams.get(-100);
            settingsParam.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-99);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-98);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-101);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-102);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-104);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-103);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-105);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-106);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-108);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-107);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-117);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-116);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-109);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-110);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-111);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-112);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-113);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-114);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-115);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// 2 ch Digoo NX-SP202 Modul ////
    //////////////////////////////////////////////////////////////////////////////////////////////
    private static void setUiParametersDigooNXSP202(Controller controller, Map<Integer, String> speechParams) {
        // This uses the same mapping as PS-1606: key -1 names channel 0 and key -2 names channel
        // 1, and null names are skipped.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel != null && speechParams.get(-1) != null) {
            channel.setName(speechParams.get(-1));
        }

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channel != null && speechParams.get(-2) != null) {
            channel.setName(speechParams.get(-2));
        }

        Map<Integer, String> newSpeechParamsForVoice = new HashMap<>();
        newSpeechParamsForVoice.put(0, speechParams.get(-1));
        newSpeechParamsForVoice.put(1, speechParams.get(-2));

        addNewVoiceTagsForChannels(controller.getIdentifier(), newSpeechParamsForVoice);

        setSpeechParamsDigooNXSP202(controller, speechParams);
    }

    /**
     * This covers the same keys as the PS-1606 helper: the flag and titles for -98, -99 and -101
     * to -104.
     */
    private static void setSpeechParamsDigooNXSP202(Controller controller, Map<Integer, String> speechParams)
    {
        // fill controls parameters
        ControllersParameter settingsParam = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-100);
            settingsParam.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-99);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-98);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-101);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-102);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-104);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

        settingsParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(settingsParam != null) {
            String value = speechParams.get(-103);
            if(value != null) {
                settingsParam.setTitle(value);
            }
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////////////

}
