package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RfBridgeAlarm1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHttpHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import java.util.HashMap;
import java.util.Map;

/*
 * Private static helpers that copy channel names, voice tags and speech parameter titles
 * from a map of parameter numbers to values onto a controller.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    /**
     * Applies the speech settings: -100 is the on/off flag, -99 and -98 are text titles, and the
     * per-command speech tags follow. A controller that lacks one of these parameters skips that
     * step, and its entry in un_pars is ignored.
     */
    private static void setSpeechParamsSonoffRfBridgeIr(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(-100);
            // Only the exact text "speech_enable" gives 1. A missing key or any other text gives
            // 0, so whenever the parameter exists this value is overwritten, even from an empty
            // un_pars.
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            // A missing key keeps the current title instead of clearing it. All the title setters
            // in this class follow this rule.
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        setSpeechTagsOfCommandsSonoffRfBridgeIr(controller, un_pars);
    }

    /**
     * Command tags have no fixed list of numbers. Every key of un_pars is offered to
     * SonoffRfBridgeIrHelper, and only the keys it accepts are used. An empty un_pars changes
     * nothing.
     */
    private static void setSpeechTagsOfCommandsSonoffRfBridgeIr(Controller controller, Map<Integer, String> un_pars){
        for (Integer par_num:un_pars.keySet()) {
            // The null check keeps a null key, which a HashMap can hold, away from the helper.
            if(par_num!=null&&SonoffRfBridgeIrHelper.getInstance().isParamNumberSpeechTagOfCommand(par_num)){
                ControllersParameter cp= ControllersParametersHelper.getParamByNumber(par_num, controller.getParameters());
                if(cp!=null){
                    String val=un_pars.get(par_num);
                    if(val!=null) cp.setTitle(val);
                }
            }
        }
    }

    /**
     * Renames each channel whose name parameter appears in un_pars. All channel-number-to-name
     * pairs then go to addNewVoiceTagsForChannels in one call.
     */
    private static void saveChannelNamesAndVoiceTagsSonoffRfBridge(Controller controller, Map<Integer, String> un_pars) {
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<>();
        for (Integer par_num : un_pars.keySet()) {
            if (par_num != null && SonoffRfBridgeHelper.getInstance().isParamNumberChannelName(par_num)) {
                int channelNumb, chNumb = SonoffRfBridgeHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(par_num);

                // A name parameter that maps to no channel is dropped here, so it neither renames
                // a channel nor produces a voice tag.
                if(chNumb==ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) continue;

                channelNumb = chNumb;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
                if (channel != null && un_pars.get(par_num) != null)
                    channel.setName(un_pars.get(par_num));
                // This runs even when the value is null or the controller has no such channel. So
                // the voice-tag map can hold entries that the rename above skipped.
                mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(channelNumb, un_pars.get(par_num));
            }
        }
        // This is called even when no name parameter was found and the map is empty.
        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);
    }

    /**
     * Same steps as the Sonoff RF bridge version, but RfBridgeAlarm1mHelper decides which numbers
     * are channel names and which channel each one maps to.
     */
    private static void saveChannelNamesAndVoiceTagsRfBridgeAlarm(Controller controller, Map<Integer, String> un_pars) {
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags = new HashMap<>();
        for (Integer par_num : un_pars.keySet()) {
            if (par_num != null && RfBridgeAlarm1mHelper.getInstance().isParamNumberChannelName(par_num)) {
                int channelNumb, chNumb = RfBridgeAlarm1mHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(par_num);

                if (chNumb == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) continue;

                channelNumb = chNumb;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
                if (channel != null && un_pars.get(par_num) != null)
                    channel.setName(un_pars.get(par_num));
                mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(channelNumb, un_pars.get(par_num));
            }
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);
    }

    private static void setSpeechParamsSonoffRfBridge(Controller controller, Map<Integer, String> un_pars) {
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (cpSpEn != null) {
            spVal = un_pars.get(-100);
            // Same rule as the other setters: only the exact "speech_enable" gives 1, and absence
            // or any other text gives 0.
            cpSpEn.setValue((spVal != null && spVal.equals("speech_enable")) ? 1 : 0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (cpSpTextOnOff != null) {
            spVal = un_pars.get(-99);
            if (spVal != null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (cpSpTextVoice != null) {
            spVal = un_pars.get(-98);
            if (spVal != null) cpSpTextVoice.setTitle(spVal);
        }

        // Runs after the fixed speech parameters. The command tags are found through
        // SonoffRfBridgeHelper's number test, not by fixed numbers.
        setSpeechTagsOfCommandsSonoffRfBridge(controller, un_pars);
    }

    private static void setSpeechParamsRfBridgeAlarm(Controller controller, Map<Integer, String> un_pars) {
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (cpSpEn != null) {
            spVal = un_pars.get(-100);
            cpSpEn.setValue((spVal != null && spVal.equals("speech_enable")) ? 1 : 0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (cpSpTextOnOff != null) {
            spVal = un_pars.get(-99);
            if (spVal != null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (cpSpTextVoice != null) {
            spVal = un_pars.get(-98);
            if (spVal != null) cpSpTextVoice.setTitle(spVal);
        }

        // Here the command tags are chosen by RfBridgeAlarm1mHelper.
        setSpeechTagsOfCommandsRfBridgeAlarm(controller, un_pars);
    }

    private static void setSpeechTagsOfCommandsSonoffRfBridge(Controller controller, Map<Integer, String> un_pars){
        for (Integer par_num:un_pars.keySet()) {
            if(par_num!=null&& SonoffRfBridgeHelper.getInstance().isParamNumberSpeechTagOfCommand(par_num)){
                ControllersParameter cp= ControllersParametersHelper.getParamByNumber(par_num, controller.getParameters());
                if(cp!=null){
                    String val=un_pars.get(par_num);
                    if(val!=null) cp.setTitle(val);
                }
            }
        }
    }

    private static void setSpeechTagsOfCommandsRfBridgeAlarm(Controller controller, Map<Integer, String> un_pars){
        for (Integer par_num:un_pars.keySet()) {
            // Numbers accepted by this helper may differ from the Sonoff ones, so the same un_pars
            // can update different parameters per controller type.
            if(par_num!=null&& RfBridgeAlarm1mHelper.getInstance().isParamNumberSpeechTagOfCommand(par_num)){
                ControllersParameter cp= ControllersParametersHelper.getParamByNumber(par_num, controller.getParameters());
                if(cp!=null){
                    String val=un_pars.get(par_num);
                    if(val!=null) cp.setTitle(val);
                }
            }
        }
    }

    /**
     * Channel names and voice tags are applied first, then the speech parameters. Both steps read
     * the same un_pars.
     */
    private static void setUiParametersSonoffRfBridgeHttp(Controller controller, Map<Integer, String> un_pars){
        saveChannelNamesAndVoiceTagsSonoffRfBridgeHttp(controller, un_pars);
        setSpeechParamsSonoffRfBridgeHttp(controller, un_pars);
    }

    private static void saveChannelNamesAndVoiceTagsSonoffRfBridgeHttp(Controller controller, Map<Integer, String> un_pars){
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<Integer, String>();
        for (Integer par_num:un_pars.keySet()) {
            if (par_num != null && SonoffRfBridgeHttpHelper.getInstance().isParamNumberChannelName(par_num)) {
                // SonoffRfBridgeHttpHelper supplies the name-to-channel mapping for this type.
                int channelNumb, chNumb = SonoffRfBridgeHttpHelper.getInstance().getChannelNumberByNumberOfParamOfChannelName(par_num);

                if(chNumb==ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) continue;

                channelNumb = chNumb;
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
                if (channel != null && un_pars.get(par_num) != null)
                    channel.setName(un_pars.get(par_num));
                mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(channelNumb, un_pars.get(par_num));
            }
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);
    }

    private static void setSpeechParamsSonoffRfBridgeHttp(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(-100);
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        setSpeechTagsOfCommandsSonoffRfBridgeHttp(controller, un_pars);
    }

    private static void setSpeechTagsOfCommandsSonoffRfBridgeHttp(Controller controller, Map<Integer, String> un_pars){
        for (Integer par_num:un_pars.keySet()) {
            if(par_num!=null&&SonoffRfBridgeHttpHelper.getInstance().isParamNumberSpeechTagOfCommand(par_num)){
                ControllersParameter cp= ControllersParametersHelper.getParamByNumber(par_num, controller.getParameters());
                if(cp!=null){
                    String val=un_pars.get(par_num);
                    if(val!=null) cp.setTitle(val);
                }
            }
        }
    }

    /**
     * Parameter -1 names channel 0, and -2, -3 and -4 name channels 6, 7 and 8. Channels 1 to 5
     * get no name from here. For example, un_pars {-2: "x"} renames only channel 6.
     */
    private static void setUiParametersRelayEnergyFilter(Controller controller, Map<Integer, String> un_pars){
        Channel channel;

        // set ch0 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        Integer numPar_chName=-1;
        // A missing key or a missing channel leaves the old name in place.
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch6 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        numPar_chName=-2;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch7 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        numPar_chName=-3;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch8 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        numPar_chName=-4;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // visibility
        setVisibilityOfChannelsRelayEnergyFilter(controller, un_pars);

        // voice tags
        numPar_chName=-1;
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<Integer, String>();
        // Only the -1 entry is passed on. Its value is null when un_pars has no -1 key.
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(numPar_chName, un_pars.get(numPar_chName));

        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);

        setSpeechParamsRelayEnergyFiler(controller, un_pars);
    }

    private static void setVisibilityOfChannelsRelayEnergyFilter(Controller controller, Map<Integer, String> un_pars) {
        // Parameter -10 carries visibility for this controller type.
        setVisibilityOfChannel(controller.getParameters(), un_pars, -10);
    }

    /**
     * Besides the shared speech parameters -100 to -98, this type has two command titles, -101 and
     * -102.
     */
    private static void setSpeechParamsRelayEnergyFiler(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(-100);
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        // command titles
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Command titles follow the same keep-on-null rule as the speech texts.
        if(cp!=null) {
            spVal = un_pars.get(-101);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-102);
            if(spVal!=null) cp.setTitle(spVal);
        }
    }

    /**
     * A single named channel: -1 renames channel 0 and is the only entry sent for voice tags.
     */
    private static void setUiParametersGateway100(Controller controller, Map<Integer, String> un_pars){
        Channel channel;

        // set ch0 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        Integer numPar_chName=-1;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // visibility
        setVisibilityOfChannelsGateway100(controller, un_pars);

        // voice tags
        numPar_chName=-1;
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<Integer, String>();
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(numPar_chName, un_pars.get(numPar_chName));

        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);

        // The speech parameters are applied last. They depend only on un_pars and the controller's
        // parameters, not on the channel names set above.
        setSpeechParamsGateway100(controller, un_pars);
    }

    private static void setSpeechParamsGateway100(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(-100);
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        // command titles
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-101);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-102);
            if(spVal!=null) cp.setTitle(spVal);
        }
    }

    /**
     * Two channels: -1 and -2 name channels 0 and 1, and both entries go to the voice tags.
     */
    private static void setUiParametersGateway110(Controller controller, Map<Integer, String> un_pars){
        Channel channel;

        // set ch0 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        Integer numPar_chName=-1;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch1 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        numPar_chName=-2;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // visibility
        setVisibilityOfChannelsGateway110(controller, un_pars);

        // voice tags
        numPar_chName=-1;
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<Integer, String>();
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(numPar_chName, un_pars.get(numPar_chName));
        // -2 is written directly rather than through numPar_chName, which was reset to -1 above.
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(-2, un_pars.get(-2));

        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);

        setSpeechParamsGateway110(controller, un_pars);
    }

    /**
     * Command titles for this type run from -101 to -104.
     */
    private static void setSpeechParamsGateway110(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(-100);
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        // command titles
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-101);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-102);
            if(spVal!=null) cp.setTitle(spVal);
        }

        // -103 and -104 are set only for Gateway110 and Gateway120 in this class.
        cp = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-103);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-104);
            if(spVal!=null) cp.setTitle(spVal);
        }
    }

    /**
     * Three channels: -1, -2 and -3 name channels 0, 1 and 2, and all three entries go to the
     * voice tags.
     */
    private static void setUiParametersGateway120(Controller controller, Map<Integer, String> un_pars){
        Channel channel;

        // set ch0 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        Integer numPar_chName=-1;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch1 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        numPar_chName=-2;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // set ch2 name
        channel=ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        numPar_chName=-3;
        if(channel!=null&&un_pars.get(numPar_chName)!=null) channel.setName(un_pars.get(numPar_chName));

        // visibility
        setVisibilityOfChannelsGateway120(controller, un_pars);

        // voice tags
        numPar_chName=-1;
        Map<Integer, String> mapChNumbNameTo_SethChannelNamesAndVoiceTags=new HashMap<Integer, String>();
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(numPar_chName, un_pars.get(numPar_chName));
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(-2, un_pars.get(-2));
        // A key absent from un_pars still goes in with a null value.
        mapChNumbNameTo_SethChannelNamesAndVoiceTags.put(-3, un_pars.get(-3));

        addNewVoiceTagsForChannels(controller.getIdentifier(), mapChNumbNameTo_SethChannelNamesAndVoiceTags);

        setSpeechParamsGateway120(controller, un_pars);
    }

    /**
     * Command titles for this type run from -101 to -106, the widest range in this class.
     */
    private static void setSpeechParamsGateway120(Controller controller, Map<Integer, String> un_pars){
        String spVal;

        // speech_enable
        ControllersParameter cpSpEn = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(cpSpEn!=null) {
            spVal = un_pars.get(-100);
            cpSpEn.setValue((spVal!=null&&spVal.equals("speech_enable"))?1:0);
        }

        ControllersParameter cpSpTextOnOff = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(cpSpTextOnOff!=null) {
            spVal = un_pars.get(-99);
            if(spVal!=null) cpSpTextOnOff.setTitle(spVal);
        }

        ControllersParameter cpSpTextVoice = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(cpSpTextVoice!=null) {
            spVal = un_pars.get(-98);
            if(spVal!=null) cpSpTextVoice.setTitle(spVal);
        }

        // command titles
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-101);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-102);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-103);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-104);
            if(spVal!=null) cp.setTitle(spVal);
        }

        // -105 and -106 are set only for Gateway120.
        cp = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-105);
            if(spVal!=null) cp.setTitle(spVal);
        }

        cp = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(cp!=null) {
            spVal = un_pars.get(-106);
            if(spVal!=null) cp.setTitle(spVal);
        }
    }
}
