package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper methods that apply UI parameters (channel names and speech settings)
 * for several controller layouts.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    /**
     * Names the four main channels 0-3 from keys -1..-4 and channels 4-6 from -13..-15, then
     * applies the speech settings. uiInfo and controller must not be null, since both are
     * dereferenced on every line. A channel whose key is absent keeps its current name.
     */
    private static void setUiParametersSonoff4Ch(Controller controller, Map<Integer, String> uiInfo) {
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        // A name is written only when the channel exists and the map holds a non-null value for
        // its key, so a partial map updates only the channels it mentions.
        if (channel1 != null && uiInfo.get(-1) != null) channel1.setName(uiInfo.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiInfo.get(-2) != null) channel2.setName(uiInfo.get(-2));

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiInfo.get(-3) != null) channel3.setName(uiInfo.get(-3));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiInfo.get(-4) != null) channel4.setName(uiInfo.get(-4));

        // Channels 4-6 skip keys -5..-12: channel 4 reads -13, 5 reads -14, 6 reads -15. Keep this
        // offset if channels are added.
        Channel channelO1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channelO1 != null && uiInfo.get(-13) != null) channelO1.setName(uiInfo.get(-13));

        Channel channelO2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (channelO2 != null && uiInfo.get(-14) != null) channelO2.setName(uiInfo.get(-14));

        Channel channelO3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if (channelO3 != null && uiInfo.get(-15) != null) channelO3.setName(uiInfo.get(-15));
        // Voice tags are keyed by channel number, not by uiInfo key, and here cover only channels
        // 0-3. Channels 4-6 get names but no tags.
        Map<Integer, String> voiceTags = new HashMap<>();
        if (uiInfo.get(-1) != null) voiceTags.put(0, uiInfo.get(-1));
        if (uiInfo.get(-2) != null) voiceTags.put(1, uiInfo.get(-2));
        if (uiInfo.get(-3) != null) voiceTags.put(2, uiInfo.get(-3));
        if (uiInfo.get(-4) != null) voiceTags.put(3, uiInfo.get(-4));
        // With no names in uiInfo the map is empty but still passed, so this call runs on every
        // invocation.
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        // Runs after naming and tagging; the speech settings read the same uiInfo but touch
        // controller parameters, not channels.
        setSpeechParamsSonoff4Ch(controller, uiInfo);
    }

    /**
     * Each parameter number is also its uiInfo key, so parameter -101 takes its title from
     * uiInfo.get(-101). A parameter the controller lacks is skipped.
     */
    private static void setSpeechParamsSonoff4Ch(Controller controller, Map<Integer, String> uiInfo) {
        // Unlike the titles below, this flag is always overwritten when the parameter exists. Only
        // the exact string "speech_enable" gives 1; an absent key, any other text or a different
        // case gives 0.
        ControllersParameter speechPowerP = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechPowerP != null) {
            String value = uiInfo.get(-100);
            speechPowerP.setValue(value != null && value.equals("speech_enable") ? 1 : 0);

        }

        // Titles are replaced only when the key is present. A missing key keeps the old title, so
        // absence never clears a title.
        ControllersParameter speechDefaultPowerOnP = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (speechDefaultPowerOnP != null)  {
            String value = uiInfo.get(-99);
            if (value != null) speechDefaultPowerOnP.setTitle(value);
        }

        ControllersParameter speechDefaultPowerOffP = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (speechDefaultPowerOffP != null)  {
            String value = uiInfo.get(-98);
            if (value != null) speechDefaultPowerOffP.setTitle(value);
        }

        // The numbers do not rise with the names. Channel 1 uses on/on -101, on/off -102, off/on
        // -104, off/off -103, and channel 2 swaps each pair the same way (-106, -105, -108, -107).
        // Keep each name paired with its number as written.
        ControllersParameter speechPowerOnChannel1OnP = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (speechPowerOnChannel1OnP != null)  {
            String value = uiInfo.get(-101);
            if (value != null) speechPowerOnChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel1OffP = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (speechPowerOnChannel1OffP != null)  {
            String value = uiInfo.get(-102);
            if (value != null) speechPowerOnChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OnP = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (speechPowerOffChannel1OnP != null)  {
            String value = uiInfo.get(-104);
            if (value != null) speechPowerOffChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OffP = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (speechPowerOffChannel1OffP != null)  {
            String value = uiInfo.get(-103);
            if (value != null) speechPowerOffChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OnP = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (speechPowerOnChannel2OnP != null)  {
            String value = uiInfo.get(-106);
            if (value != null) speechPowerOnChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OffP = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (speechPowerOnChannel2OffP != null)  {
            String value = uiInfo.get(-105);
            if (value != null) speechPowerOnChannel2OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OnP = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (speechPowerOffChannel2OnP != null)  {
            String value = uiInfo.get(-108);
            if (value != null) speechPowerOffChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OffP = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (speechPowerOffChannel2OffP != null)  {
            String value = uiInfo.get(-107);
            if (value != null) speechPowerOffChannel2OffP.setTitle(value);
        }
    }

    /**
     * Names channels 0-7 from keys -1..-8 (channel n reads -(n+1)), then channels 8-11 from
     * -17..-20, then applies the four-channel speech settings.
     */
    private static void setUiParametersRelay4Ch(Controller controller, Map<Integer, String> uiInfo) {
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiInfo.get(-1) != null) channel1.setName(uiInfo.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiInfo.get(-2) != null) channel2.setName(uiInfo.get(-2));

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiInfo.get(-3) != null) channel3.setName(uiInfo.get(-3));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiInfo.get(-4) != null) channel4.setName(uiInfo.get(-4));

        Channel channel5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel5 != null && uiInfo.get(-5) != null) channel5.setName(uiInfo.get(-5));

        Channel channel6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (channel6 != null && uiInfo.get(-6) != null) channel6.setName(uiInfo.get(-6));

        Channel channel7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if (channel7 != null && uiInfo.get(-7) != null) channel7.setName(uiInfo.get(-7));

        Channel channel8 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (channel8 != null && uiInfo.get(-8) != null) channel8.setName(uiInfo.get(-8));

        // Channel 11 is set before 8-10; each step is independent, so the order has no effect.
        // Channel 11 reads -20, in line with 8 reading -17.
        Channel channelO3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 11);
        if (channelO3 != null && uiInfo.get(-20) != null) channelO3.setName(uiInfo.get(-20));


        Channel channelO = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (channelO != null && uiInfo.get(-17) != null) channelO.setName(uiInfo.get(-17));

        Channel channelO1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if (channelO1 != null && uiInfo.get(-18) != null) channelO1.setName(uiInfo.get(-18));

        Channel channelO2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 10);
        if (channelO2 != null && uiInfo.get(-19) != null) channelO2.setName(uiInfo.get(-19));


        // Tags cover channels 0-7 only; channels 8-11 are named but get no tag.
        Map<Integer, String> voiceTags = new HashMap<>();
        if (uiInfo.get(-1) != null) voiceTags.put(0, uiInfo.get(-1));
        if (uiInfo.get(-2) != null) voiceTags.put(1, uiInfo.get(-2));
        if (uiInfo.get(-3) != null) voiceTags.put(2, uiInfo.get(-3));
        if (uiInfo.get(-4) != null) voiceTags.put(3, uiInfo.get(-4));
        if (uiInfo.get(-5) != null) voiceTags.put(4, uiInfo.get(-5));
        if (uiInfo.get(-6) != null) voiceTags.put(5, uiInfo.get(-6));
        if (uiInfo.get(-7) != null) voiceTags.put(6, uiInfo.get(-7));
        if (uiInfo.get(-8) != null) voiceTags.put(7, uiInfo.get(-8));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParams4Ch(controller, uiInfo);
    }

    /**
     * Same rules as the two-channel version: the flag at -100 is always rewritten, and titles
     * change only when their key is present. It also covers channels 3 and 4.
     */
    private static void setSpeechParams4Ch(Controller controller, Map<Integer, String> uiInfo) {
        ControllersParameter speechPowerP = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechPowerP != null) {
            String value = uiInfo.get(-100);
            speechPowerP.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter speechDefaultPowerOnP = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (speechDefaultPowerOnP != null)  {
            String value = uiInfo.get(-99);
            if (value != null) speechDefaultPowerOnP.setTitle(value);
        }

        ControllersParameter speechDefaultPowerOffP = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (speechDefaultPowerOffP != null)  {
            String value = uiInfo.get(-98);
            if (value != null) speechDefaultPowerOffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel1OnP = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (speechPowerOnChannel1OnP != null)  {
            String value = uiInfo.get(-101);
            if (value != null) speechPowerOnChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel1OffP = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (speechPowerOnChannel1OffP != null)  {
            String value = uiInfo.get(-102);
            if (value != null) speechPowerOnChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OnP = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (speechPowerOffChannel1OnP != null)  {
            String value = uiInfo.get(-104);
            if (value != null) speechPowerOffChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OffP = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (speechPowerOffChannel1OffP != null)  {
            String value = uiInfo.get(-103);
            if (value != null) speechPowerOffChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OnP = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (speechPowerOnChannel2OnP != null)  {
            String value = uiInfo.get(-106);
            if (value != null) speechPowerOnChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OffP = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (speechPowerOnChannel2OffP != null)  {
            String value = uiInfo.get(-105);
            if (value != null) speechPowerOnChannel2OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OnP = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (speechPowerOffChannel2OnP != null)  {
            String value = uiInfo.get(-108);
            if (value != null) speechPowerOffChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OffP = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (speechPowerOffChannel2OffP != null)  {
            String value = uiInfo.get(-107);
            if (value != null) speechPowerOffChannel2OffP.setTitle(value);
        }


        // Channel 3 uses on/on -109, on/off -110, off/on -112, off/off -111. Channel 4 below uses
        // -114, -113, -116, -115. The pairing is irregular, so copy it as written.
        ControllersParameter speechPowerOnChannel3OnP = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (speechPowerOnChannel3OnP != null)  {
            String value = uiInfo.get(-109);
            if (value != null) speechPowerOnChannel3OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel3OffP = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (speechPowerOnChannel3OffP != null)  {
            String value = uiInfo.get(-110);
            if (value != null) speechPowerOnChannel3OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel3OnP = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if (speechPowerOffChannel3OnP != null)  {
            String value = uiInfo.get(-112);
            if (value != null) speechPowerOffChannel3OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel3OffP = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if (speechPowerOffChannel3OffP != null)  {
            String value = uiInfo.get(-111);
            if (value != null) speechPowerOffChannel3OffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel4OnP = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
        if (speechPowerOnChannel4OnP != null)  {
            String value = uiInfo.get(-114);
            if (value != null) speechPowerOnChannel4OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel4OffP = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
        if (speechPowerOnChannel4OffP != null)  {
            String value = uiInfo.get(-113);
            if (value != null) speechPowerOnChannel4OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel4OnP = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
        if (speechPowerOffChannel4OnP != null)  {
            String value = uiInfo.get(-116);
            if (value != null) speechPowerOffChannel4OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel4OffP = ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());
        if (speechPowerOffChannel4OffP != null)  {
            String value = uiInfo.get(-115);
            if (value != null) speechPowerOffChannel4OffP.setTitle(value);
        }
    }

    /**
     * Names channels 0-3 from keys -1..-4 and channels 4-8 from -13..-17. It tags all nine
     * channels and applies the two-channel speech settings.
     */
    private static void setUiParametersRelay4B(Controller controller, Map<Integer, String> uiInfo) {

        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiInfo.get(-1) != null) channel1.setName(uiInfo.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiInfo.get(-2) != null) channel2.setName(uiInfo.get(-2));

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiInfo.get(-3) != null) channel3.setName(uiInfo.get(-3));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiInfo.get(-4) != null) channel4.setName(uiInfo.get(-4));

        // Channels 4-8 are assigned with no check on the map value, so an absent key passes null
        // to setName. This differs from channels 0-3, which keep their name when the key is
        // absent. Channel n here reads key -(n+9), e.g. channel 4 reads -13 and 8 reads -17. The
        // set order 4, 6, 5, 7, 8 has no effect.
        Channel channelBt = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channelBt != null) channelBt.setName(uiInfo.get(-13));
        Channel channelS3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if (channelS3 != null) channelS3.setName(uiInfo.get(-15));
        Channel channelS2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (channelS2 != null) channelS2.setName(uiInfo.get(-14));
        Channel channelS = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (channelS != null) channelS.setName(uiInfo.get(-16));
        Channel channelM = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (channelM != null) channelM.setName(uiInfo.get(-17));


        // Tags are added only for non-null values, so the map can be smaller than the channel
        // list. Channels 4-8 are tagged from the same keys that named them.
        Map<Integer, String> voiceTags = new HashMap<>();
        if (uiInfo.get(-1) != null) voiceTags.put(0, uiInfo.get(-1));
        if (uiInfo.get(-2) != null) voiceTags.put(1, uiInfo.get(-2));
        if (uiInfo.get(-3) != null) voiceTags.put(2, uiInfo.get(-3));
        if (uiInfo.get(-4) != null) voiceTags.put(3, uiInfo.get(-4));
        if (uiInfo.get(-13) != null) voiceTags.put(4, uiInfo.get(-13));
        if (uiInfo.get(-14) != null) voiceTags.put(5, uiInfo.get(-14));
        if (uiInfo.get(-15) != null) voiceTags.put(6, uiInfo.get(-15));
        if (uiInfo.get(-16) != null) voiceTags.put(7, uiInfo.get(-16));
        if (uiInfo.get(-17) != null) voiceTags.put(8, uiInfo.get(-17));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParams4B(controller, uiInfo);
    }

    /**
     * Same body as the Sonoff four-channel settings: the flag at -100 plus titles for parameters
     * -98, -99 and -101..-108.
     */
    private static void setSpeechParams4B(Controller controller, Map<Integer, String> uiInfo) {
        ControllersParameter speechPowerP = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (speechPowerP != null) {
            String value = uiInfo.get(-100);
            speechPowerP.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter speechDefaultPowerOnP = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (speechDefaultPowerOnP != null)  {
            String value = uiInfo.get(-99);
            if (value != null) speechDefaultPowerOnP.setTitle(value);
        }

        ControllersParameter speechDefaultPowerOffP = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (speechDefaultPowerOffP != null)  {
            String value = uiInfo.get(-98);
            if (value != null) speechDefaultPowerOffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel1OnP = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (speechPowerOnChannel1OnP != null)  {
            String value = uiInfo.get(-101);
            if (value != null) speechPowerOnChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel1OffP = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (speechPowerOnChannel1OffP != null)  {
            String value = uiInfo.get(-102);
            if (value != null) speechPowerOnChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OnP = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (speechPowerOffChannel1OnP != null)  {
            String value = uiInfo.get(-104);
            if (value != null) speechPowerOffChannel1OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel1OffP = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (speechPowerOffChannel1OffP != null)  {
            String value = uiInfo.get(-103);
            if (value != null) speechPowerOffChannel1OffP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OnP = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (speechPowerOnChannel2OnP != null)  {
            String value = uiInfo.get(-106);
            if (value != null) speechPowerOnChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOnChannel2OffP = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (speechPowerOnChannel2OffP != null)  {
            String value = uiInfo.get(-105);
            if (value != null) speechPowerOnChannel2OffP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OnP = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (speechPowerOffChannel2OnP != null)  {
            String value = uiInfo.get(-108);
            if (value != null) speechPowerOffChannel2OnP.setTitle(value);
        }

        ControllersParameter speechPowerOffChannel2OffP = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (speechPowerOffChannel2OffP != null)  {
            String value = uiInfo.get(-107);
            if (value != null) speechPowerOffChannel2OffP.setTitle(value);
        }
    }

    /**
     * Channels 0-7 come from a loop and channels 8-12 from keys -17..-21. Voice tags are built for
     * all thirteen channels.
     */
    private static void setUiParametersRelay8B(Controller controller, Map<Integer, String> uiInfo) {
        Map<Integer, String> voiceTags = new HashMap<>();
        // Channel i reads key -1-i: i = 0 reads -1 and i = 7 reads -8, matching the explicit form
        // in the other layouts.
        for (int i = 0; i < 8; i++) {
            Channel quadCh = ChannelsHelper.getChannelByNumb(controller.getChannels(), i + 0);
            if (quadCh != null) {
                if (uiInfo.get(-1-i) != null) {
                    quadCh.setName(uiInfo.get(-1-i));
                }
            }
            // The tag is added even when channel i does not exist on the controller, because this
            // check is separate from the channel lookup.
            if (uiInfo.get(-1-i) != null) {
                voiceTags.put(i + 0, uiInfo.get(-1-i));
            }
        }

        // As in the 4B layout, these five channels are assigned with no check on the value, so an
        // absent key passes null to setName. Channel n reads -(n+9): 8 reads -17, 9 reads -18, 10
        // reads -19, 11 reads -20, 12 reads -21. The order 8, 10, 9, 11, 12 has no effect.
        Channel channelM = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (channelM != null) channelM.setName(uiInfo.get(-17));

        Channel channelS1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 10);
        if (channelS1 != null) channelS1.setName(uiInfo.get(-19));

        Channel channelS2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if (channelS2 != null) channelS2.setName(uiInfo.get(-18));

        Channel channelS3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 11);
        if (channelS3 != null) channelS3.setName(uiInfo.get(-20));

        Channel channelS4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 12);
        if (channelS4 != null) channelS4.setName(uiInfo.get(-21));


        // These tags are added after the loop, so the map holds channels 0-7 first and then 8-12.
        // Keys do not collide, since each channel number is used once.
        if (uiInfo.get(-17) != null) voiceTags.put(8, uiInfo.get(-17));
        if (uiInfo.get(-18) != null) voiceTags.put(9, uiInfo.get(-18));
        if (uiInfo.get(-19) != null) voiceTags.put(10, uiInfo.get(-19));
        if (uiInfo.get(-20) != null) voiceTags.put(11, uiInfo.get(-20));
        if (uiInfo.get(-21) != null) voiceTags.put(12, uiInfo.get(-21));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        // Speech settings are applied last, after all names and tags, matching the other layouts.
        setSpeechParams8B(controller, uiInfo);
    }

}
