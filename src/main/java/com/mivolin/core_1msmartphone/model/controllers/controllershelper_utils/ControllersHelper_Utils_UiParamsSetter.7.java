package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;
import com.mivolin.core_1msmartphone.model.channels.Analog;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies UI parameters to a controller: sets channel names and visibility,
 * then registers voice tags and speech parameters for each controller type.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    /**
     * A Slampher is driven by keys -4, -5 and -6, and an Esp01 by -8, -9, -10 and -16. Any other
     * type keeps its visibility unchanged.
     */
    private static void setVisibilityOfChannelsRelayOneInOneOut(Controller controller, Map<Integer, String> params){
        if(ControllersHelper.isSonoffSlampher(controller)) {
            setVisibilityOfChannel(controller.getParameters(), params, -4);
            setVisibilityOfChannel(controller.getParameters(), params, -5);
            setVisibilityOfChannel(controller.getParameters(), params, -6);
        } else if(ControllersHelper.isEsp01(controller)) {
            setVisibilityOfChannel(controller.getParameters(), params, -8);
            setVisibilityOfChannel(controller.getParameters(), params, -9);
            setVisibilityOfChannel(controller.getParameters(), params, -10);
            setVisibilityOfChannel(controller.getParameters(), params, -16);
        }
    }

    /**
     * Sets visibility first, then names and voice tags, then speech parameters. An absent key or
     * channel leaves that channel's name unchanged.
     */
    private static void setUiParametersRelayTwoInOneOut(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannelsRelayTwoInOneOut(controller, params);
        // Esp01 hands naming to the Esp01 one-in-one-out setter and registers no voice tags here.
        // The speech parameters below are set for both branches.
        if(ControllersHelper.isEsp01(controller)) {
            setUiParametersRelayOneInOneOut_Esp01(controller, params);
        }else {
            Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            if (chan != null && (params.get(-1) != null)) {
                chan.setName(params.get(-1));
            }

            chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if (chan != null && (params.get(-2) != null)) {
                chan.setName(params.get(-2));
            }

            // This runs after the -2 step, so when both -2 and -3 are present, channel 2 ends up
            // with the -3 name.
            chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if (chan != null && (params.get(-3) != null)) {
                chan.setName(params.get(-3));
            }

            chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            if (chan != null && (params.get(-16) != null)) {
                chan.setName(params.get(-16));
            }

            chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if (chan != null && (params.get(-17) != null)) {
                chan.setName(params.get(-17));
            }

            // Here tags are added only for keys that are present, so the map may end up empty.
            // Channel 1 never gets a tag.
            Map<Integer, String> voiceTags = new HashMap<>();
            // Unlike the tags below, this one does not check that channel 0 exists.
            if (params.get(-1) != null) {
                voiceTags.put(0, params.get(-1));
            }

            // The channel 2 tag uses -3, the same key whose name wins on channel 2 above.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if (channel != null && (params.get(-3) != null)) {
                voiceTags.put(2, params.get(-3));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
            if (channel != null && (params.get(-16) != null)) {
                voiceTags.put(3, params.get(-16));
            }

            channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if (channel != null && (params.get(-17) != null)) {
                voiceTags.put(4, params.get(-17));
            }

            addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);
        }

        setSpeechParamsRelayTwoInOneOut(controller, params);
    }

    /**
     * The first matching type wins. Every listed type uses keys -8, -10 and -15, except Esp01,
     * which uses -16 in place of -15. Any other type keeps its visibility unchanged.
     */
    private static void setVisibilityOfChannelsRelayTwoInOneOut(Controller controller, Map<Integer, String> params) {
        if(ControllersHelper.isSonoffCisl(controller)){
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -15);
        }else if(ControllersHelper.isYewelinkRelay(controller)) {
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -15);
        }else if(ControllersHelper.isEsp01(controller)){
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -16);
        }else if(ControllersHelper.isRelaySonoff100(controller)){
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -15);
        }else if(ControllersHelper.isRelaySonoffMini(controller)){
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -15);
        }else if(ControllersHelper.isSonoffR3(controller)){
            setVisibilityOfChannel(controller.getParameters(),   params, -8);
            setVisibilityOfChannel(controller.getParameters(),   params, -10);
            setVisibilityOfChannel(controller.getParameters(),   params, -15);
        }
    }

    /**
     * Name keys: -1 names channel 0, -2 names channel 1, -3 names channel 3, -6 names channel 2
     * and -7 names channel 4. Keys -4 and -5 carry the measures of channels 2 and 4.
     */
    private static void setUiParametersRelayCounter(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-6) != null)) {
            chan.setName(params.get(-6));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        // This runs whether or not -4 is present, so setMeasure can be passed null. The instanceof
        // check also skips it when channel 2 is absent.
        if(chan instanceof Analog){
            ((Analog)chan).setMeasure(params.get(-4));                            //единицы измерения канала 2
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (chan != null && (params.get(-7) != null)) {
            chan.setName(params.get(-7));
            // Channel 4's measure is set only when -7 is present, unlike channel 2's measure
            // above.
            if(chan instanceof Analog){
                ((Analog)chan).setMeasure(params.get(-5));                        //единицы измерения канала 4
            }
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        // These tags are put without checking the key or the channel, so the map can hold null
        // values for missing keys.
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        voiceTags.put(2, params.get(-3));
        voiceTags.put(4, params.get(-5));

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelayCounter(controller, params);            //функция установки Speech параметров
    }

    /**
     * Only channel 2 is named, from key -3.
     */
    private static void setUiParametersRelayMotion(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        // The value under positive key 2 is only a fallback. Whenever channel 2 exists, the next
        // step replaces it with the -3 value, even if that value is null.
        voiceTags.put(2, params.get(2));

        if(chan != null){
            voiceTags.put(2, params.get(-3));
        }

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelayMotion(controller, params);
    }

    private static void setUiParametersRelayDoor(Controller controller, Map<Integer, String> params){
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        // Same fallback rule as the motion relay: key 2 is used only when channel 2 is missing;
        // otherwise the -3 value wins, null included.
        voiceTags.put(2, params.get(2));

        if(chan != null){
            voiceTags.put(2, params.get(-3));
        }

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelayDoor(controller, params);
    }

    private static void setUiParametersRelayWatering(Controller controller, Map<Integer, String> params){
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        // Same fallback rule: the -3 value replaces the key-2 value whenever channel 2 exists.
        voiceTags.put(2, params.get(2));

        if(chan != null){
            voiceTags.put(2, params.get(-3));
        }

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelayWatering(controller, params);
    }

    private static void setUiParametersRelayPower(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        // Channels 7, 8 and 9 get names from -3, -4 and -5, but only channels 0 and 1 get voice
        // tags.
        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (chan != null && (params.get(-4) != null)) {
            chan.setName(params.get(-4));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if (chan != null && (params.get(-5) != null)) {
            chan.setName(params.get(-5));
        }

        // Only channels 0 and 1 are tagged, possibly with null values.
        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelaySonoffPower(controller, params);            //функция установки Speech параметров
    }

    /**
     * Same channel and key mapping as the power relay. Only the speech setter called at the end
     * differs.
     */
    private static void setUiParametersKS621(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (chan != null && (params.get(-4) != null)) {
            chan.setName(params.get(-4));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if (chan != null && (params.get(-5) != null)) {
            chan.setName(params.get(-5));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsKS621(controller, params);            //функция установки Speech параметров
    }

    /**
     * Same channel and key mapping as the power relay and KS621. Only the speech setter differs.
     */
    private static void setUiParametersDE2(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if (chan != null && (params.get(-4) != null)) {
            chan.setName(params.get(-4));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if (chan != null && (params.get(-5) != null)) {
            chan.setName(params.get(-5));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsDE2(controller, params);            //функция установки Speech параметров
    }

    /**
     * Keys -1 and -2 name channels 0 and 1. The same values are put as voice tags even when they
     * are null.
     */
    private static void setUiParametersSP10(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsSP10(controller, params);            //функция установки Speech параметров
    }

    /**
     * Same mapping as SP10: -1 goes to channel 0 and -2 to channel 1. Only the speech setter
     * differs.
     */
    private static void setUiParametersPower100(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsPower100(controller, params);            //функция установки Speech параметров
    }

    /**
     * Only channel 0 is named and tagged, from key -1.
     */
    private static void setUiParametersMeterDds238_4w(Controller controller, Map<Integer, String> params) {
        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsMeterDds238_4w(controller, params);  //функция установки Speech параметров
    }

    /**
     * Here -1 and -2 name channels 2 and 3, not 0 and 1, and the voice tags follow the same
     * mapping.
     */
    private static void setUiParametersRolletTwoIn(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannelsRolletTwoIn(controller, params);

        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(2, params.get(-1));
        voiceTags.put(3, params.get(-2));

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRolletTwoIn(controller, params);    //функция установки Speech параметров
    }

    /**
     * Shares the visibility setter, the key mapping and the speech setter with the two-input
     * roller.
     */
    private static void setUiParametersRolletWithoutIn(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannelsRolletTwoIn(controller, params);

        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(2, params.get(-1));
        voiceTags.put(3, params.get(-2));

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRolletTwoIn(controller, params);    //функция установки Speech параметров
    }

    /**
     * Keys -1 to -4 map in order to channels 0 to 3. Visibility is applied before the names.
     */
    private static void setUiParametersRelayTwoInTwoOut(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannelsRelayTwoInTwoOut(controller, params);

        Channel chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chan != null && (params.get(-1) != null)) {
            chan.setName(params.get(-1));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chan != null && (params.get(-2) != null)) {
            chan.setName(params.get(-2));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chan != null && (params.get(-3) != null)) {
            chan.setName(params.get(-3));
        }

        chan = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chan != null && (params.get(-4) != null)) {
            chan.setName(params.get(-4));
        }

        // The tags are put without checking key or channel, so absent keys leave null values in
        // the map.
        Map<Integer, String> voiceTags = new HashMap<>();
        voiceTags.put(0, params.get(-1));
        voiceTags.put(1, params.get(-2));
        voiceTags.put(2, params.get(-3));
        voiceTags.put(3, params.get(-4));

        addNewVoiceTagsForChannels(controller.getIdentifier(), voiceTags);

        setSpeechParamsRelayTwoInTwoOut(controller, params);
    }

}
