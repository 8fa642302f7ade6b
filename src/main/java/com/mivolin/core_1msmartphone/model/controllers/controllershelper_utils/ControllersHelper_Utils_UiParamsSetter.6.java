package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import java.util.HashMap;
import java.util.Map;

// Per-model routines that rename channels, show or hide channels
// and update speech parameters from a map of UI parameters.
public class ControllersHelper_Utils_UiParamsSetter {

    /**
     * Gateway140 has relay channels 0 to 3, named from UI keys -1 to -4. UI key -n maps to channel
     * number n-1, so -3 names channel 2. A missing channel or a missing key leaves that name
     * unchanged. Visibility, voice tags and speech parameters follow in that order.
     */
    private static void setUiParametersGateway140(Controller controller,
                                                  Map<Integer, String> uiParametersMap) {
        //Set names
        Channel gateWay140_127_chan_relay_1 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        // A name is written only when both the channel and a value exist. An empty string is not
        // null, so it is applied as the new name.
        if (gateWay140_127_chan_relay_1 != null &&
                uiParametersMap.get(-1) != null) {
            gateWay140_127_chan_relay_1.setName(uiParametersMap.get(-1));
        }

        Channel gateWay140_127_chan_relay_2 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 1);
        if (gateWay140_127_chan_relay_2 != null &&
                uiParametersMap.get(-2) != null) {
            gateWay140_127_chan_relay_2.setName(uiParametersMap.get(-2));
        }

        Channel gateWay140_127_chan_relay_3 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 2);
        if (gateWay140_127_chan_relay_3 != null &&
                uiParametersMap.get(-3) != null) {
            gateWay140_127_chan_relay_3.setName(uiParametersMap.get(-3));
        }

        Channel gateWay140_127_chan_relay_4 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 3);
        if (gateWay140_127_chan_relay_4 != null &&
                uiParametersMap.get(-4) != null) {
            gateWay140_127_chan_relay_4.setName(uiParametersMap.get(-4));
        }

        //Set visibility of channels
        setVisibilityOfChannelsGateway140(controller, uiParametersMap);

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // The voice-tag map reuses the negative UI keys -1 to -4 as its keys. The DeaDrive,
        // DeaConfig, Jinvoo and relay routines key it by channel number 0, 1 and so on instead. A
        // value is null when the UI map lacks that key.
        uiChannelsParametersMap.put(-1, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(-2, uiParametersMap.get(-2));
        uiChannelsParametersMap.put(-3, uiParametersMap.get(-3));
        uiChannelsParametersMap.put(-4, uiParametersMap.get(-4));
        // Tags are registered for all four keys, including keys whose channel was not found above.
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        // Speech parameters are written last, after names and tags. The whole UI map is passed on,
        // not the channel subset.
        setSpeechParamsGateway140(controller, uiParametersMap);
    }

    /**
     * Rewrites the Gateway140 speech parameters in place. The enable flag -100 is always
     * rewritten, so a map without -100 turns speech off. The titles of -99, -98, -101 to -108,
     * -113 and -114 change only when both the parameter and a map entry exist. Otherwise the old
     * title stays.
     */
    private static void setSpeechParamsGateway140(Controller controller,
                                                 Map<Integer, String> uiParametersMap) {
        ControllersParameter speechEnable = ControllersParametersHelper.getParamByNumber
                (-100, controller.getParameters());
        if (speechEnable != null) {
            String tagsEnabled = uiParametersMap.get(-100);
            // Only an exact, case-sensitive match on "speech_enable" gives 1. Any other string, or
            // no entry at all, gives 0.
            speechEnable.setValue(tagsEnabled != null &&
                    tagsEnabled.equals("speech_enable") ? 1 : 0);
        }

        // Unlike the enable flag, a missing map entry leaves this title as it was instead of
        // clearing it.
        ControllersParameter parameter99 = ControllersParametersHelper.getParamByNumber
                (-99, controller.getParameters());
        if (parameter99 != null) {
            String tag = uiParametersMap.get(-99);
            if (tag != null) {
                parameter99.setTitle(tag);
            }
        }

        ControllersParameter parameter98 = ControllersParametersHelper.getParamByNumber
                (-98, controller.getParameters());
        if (parameter98 != null) {
            String tag = uiParametersMap.get(-98);
            if (tag != null) {
                parameter98.setTitle(tag);
            }
        }

        ControllersParameter parameter101 = ControllersParametersHelper.getParamByNumber
                (-101, controller.getParameters());
        if (parameter101 != null) {
            String tag = uiParametersMap.get(-101);
            if (tag != null) {
                parameter101.setTitle(tag);
            }
        }

        ControllersParameter parameter102 = ControllersParametersHelper.getParamByNumber
                (-102, controller.getParameters());
        if (parameter102 != null) {
            String tag = uiParametersMap.get(-102);
            if (tag != null) {
                parameter102.setTitle(tag);
            }
        }

        ControllersParameter parameter103 = ControllersParametersHelper.getParamByNumber
                (-103, controller.getParameters());
        if (parameter103 != null) {
            String tag = uiParametersMap.get(-103);
            if (tag != null) {
                parameter103.setTitle(tag);
            }
        }

        ControllersParameter parameter104 = ControllersParametersHelper.getParamByNumber
                (-104, controller.getParameters());
        if (parameter104 != null) {
            String tag = uiParametersMap.get(-104);
            if (tag != null) {
                parameter104.setTitle(tag);
            }
        }

        ControllersParameter parameter105 = ControllersParametersHelper.getParamByNumber
                (-105, controller.getParameters());
        if (parameter105 != null) {
            String tag = uiParametersMap.get(-105);
            if (tag != null) {
                parameter105.setTitle(tag);
            }
        }

        ControllersParameter parameter106 = ControllersParametersHelper.getParamByNumber
                (-106, controller.getParameters());
        if (parameter106 != null) {
            String tag = uiParametersMap.get(-106);
            if (tag != null) {
                parameter106.setTitle(tag);
            }
        }

        ControllersParameter parameter107 = ControllersParametersHelper.getParamByNumber
                (-107, controller.getParameters());
        if (parameter107 != null) {
            String tag = uiParametersMap.get(-107);
            if (tag != null) {
                parameter107.setTitle(tag);
            }
        }

        ControllersParameter parameter108 = ControllersParametersHelper.getParamByNumber
                (-108, controller.getParameters());
        if (parameter108 != null) {
            String tag = uiParametersMap.get(-108);
            if (tag != null) {
                parameter108.setTitle(tag);
            }
        }

        ControllersParameter parameter113 = ControllersParametersHelper.getParamByNumber
                (-113, controller.getParameters());
        if (parameter113 != null) {
            String tag = uiParametersMap.get(-113);
            if (tag != null) {
                parameter113.setTitle(tag);
            }
        }

        ControllersParameter parameter114 = ControllersParametersHelper.getParamByNumber
                (-114, controller.getParameters());
        if (parameter114 != null) {
            String tag = uiParametersMap.get(-114);
            if (tag != null) {
                parameter114.setTitle(tag);
            }
        }
    }

    /**
     * Barrier100 has a single channel, 0, named from UI key -1. Visibility is set after the name,
     * then the voice tag, then the speech parameters.
     */
    private static void setUiParametersBarrier100(Controller controller,
                                                  Map<Integer, String> uiParametersMap ){
        //Set names
        Channel barrier100_127_chan = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        if (barrier100_127_chan != null &&
                uiParametersMap.get(-1) != null) {
            barrier100_127_chan.setName(uiParametersMap.get(-1));
        }

        //Set visibility of channels
        setVisibilityOfChannelsBarrier100(controller, uiParametersMap);

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // The voice-tag key stays -1, not channel number 0. The value is null when the UI map has
        // no -1 entry.
        uiChannelsParametersMap.put(-1, uiParametersMap.get(-1));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsBarrier100(controller, uiParametersMap);
    }

    /**
     * Uses the same rules as Gateway140: -100 is always rewritten, and the titles of -99, -98,
     * -101 and -102 change only when the map has a value for them.
     */
    private static void setSpeechParamsBarrier100(Controller controller,
                                                 Map<Integer, String> uiParametersMap) {
        ControllersParameter speechEnable = ControllersParametersHelper.getParamByNumber
                (-100, controller.getParameters());
        if (speechEnable != null) {
            String tagsEnabled = uiParametersMap.get(-100);
            // A value of 1 needs exactly "speech_enable". A missing -100 entry writes 0.
            speechEnable.setValue(tagsEnabled != null &&
                    tagsEnabled.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter parameter99 = ControllersParametersHelper.getParamByNumber
                (-99, controller.getParameters());
        if (parameter99 != null) {
            String tag = uiParametersMap.get(-99);
            if (tag != null) {
                parameter99.setTitle(tag);
            }
        }

        ControllersParameter parameter98 = ControllersParametersHelper.getParamByNumber
                (-98, controller.getParameters());
        if (parameter98 != null) {
            String tag = uiParametersMap.get(-98);
            if (tag != null) {
                parameter98.setTitle(tag);
            }
        }

        ControllersParameter parameter101 = ControllersParametersHelper.getParamByNumber
                (-101, controller.getParameters());
        if (parameter101 != null) {
            String tag = uiParametersMap.get(-101);
            if (tag != null) {
                parameter101.setTitle(tag);
            }
        }

        ControllersParameter parameter102 = ControllersParametersHelper.getParamByNumber
                (-102, controller.getParameters());
        if (parameter102 != null) {
            String tag = uiParametersMap.get(-102);
            if (tag != null) {
                parameter102.setTitle(tag);
            }
        }
    }

    /**
     * Barrier120 names relay channels 0 to 2 from UI keys -1 to -3. Each channel is skipped when
     * it is missing or when its key has no value.
     */
    private static void setUiParametersBarrier120(Controller controller,
                                                  Map<Integer, String> uiParametersMap) {
        //Set names
        Channel barrier120_127_chan_relay_1 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        if (barrier120_127_chan_relay_1 != null &&
                uiParametersMap.get(-1) != null) {
            barrier120_127_chan_relay_1.setName(uiParametersMap.get(-1));
        }

        Channel barrier120_127_chan_relay_2 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 1);
        if (barrier120_127_chan_relay_2 != null &&
                uiParametersMap.get(-2) != null) {
            barrier120_127_chan_relay_2.setName(uiParametersMap.get(-2));
        }

        Channel barrier120_127_chan_relay_3 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 2);
        if (barrier120_127_chan_relay_3 != null &&
                uiParametersMap.get(-3) != null) {
            barrier120_127_chan_relay_3.setName(uiParametersMap.get(-3));
        }

        //Set visibility of channels
        setVisibilityOfChannelsBarrier120(controller, uiParametersMap);

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // Keys stay the negative UI keys -1 to -3, and values may be null.
        uiChannelsParametersMap.put(-1, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(-2, uiParametersMap.get(-2));
        uiChannelsParametersMap.put(-3, uiParametersMap.get(-3));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsBarrier120(controller, uiParametersMap);
    }

    /**
     * Same rules as Gateway140, but the titles only run up to -106: -99, -98 and -101 to -106.
     */
    private static void setSpeechParamsBarrier120(Controller controller,
                                                  Map<Integer, String> uiParametersMap) {
        ControllersParameter speechEnable = ControllersParametersHelper.getParamByNumber
                (-100, controller.getParameters());
        if (speechEnable != null) {
            String tagsEnabled = uiParametersMap.get(-100);
            speechEnable.setValue(tagsEnabled != null &&
                    tagsEnabled.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter parameter99 = ControllersParametersHelper.getParamByNumber
                (-99, controller.getParameters());
        if (parameter99 != null) {
            String tag = uiParametersMap.get(-99);
            if (tag != null) {
                parameter99.setTitle(tag);
            }
        }

        ControllersParameter parameter98 = ControllersParametersHelper.getParamByNumber
                (-98, controller.getParameters());
        if (parameter98 != null) {
            String tag = uiParametersMap.get(-98);
            if (tag != null) {
                parameter98.setTitle(tag);
            }
        }

        ControllersParameter parameter101 = ControllersParametersHelper.getParamByNumber
                (-101, controller.getParameters());
        if (parameter101 != null) {
            String tag = uiParametersMap.get(-101);
            if (tag != null) {
                parameter101.setTitle(tag);
            }
        }

        ControllersParameter parameter102 = ControllersParametersHelper.getParamByNumber
                (-102, controller.getParameters());
        if (parameter102 != null) {
            String tag = uiParametersMap.get(-102);
            if (tag != null) {
                parameter102.setTitle(tag);
            }
        }

        ControllersParameter parameter103 = ControllersParametersHelper.getParamByNumber
                (-103, controller.getParameters());
        if (parameter103 != null) {
            String tag = uiParametersMap.get(-103);
            if (tag != null) {
                parameter103.setTitle(tag);
            }
        }

        ControllersParameter parameter104 = ControllersParametersHelper.getParamByNumber
                (-104, controller.getParameters());
        if (parameter104 != null) {
            String tag = uiParametersMap.get(-104);
            if (tag != null) {
                parameter104.setTitle(tag);
            }
        }

        ControllersParameter parameter105 = ControllersParametersHelper.getParamByNumber
                (-105, controller.getParameters());
        if (parameter105 != null) {
            String tag = uiParametersMap.get(-105);
            if (tag != null) {
                parameter105.setTitle(tag);
            }
        }

        ControllersParameter parameter106 = ControllersParametersHelper.getParamByNumber
                (-106, controller.getParameters());
        if (parameter106 != null) {
            String tag = uiParametersMap.get(-106);
            if (tag != null) {
                parameter106.setTitle(tag);
            }
        }
    }

    /**
     * DeaDrive names channels 0 and 1 from UI keys -1 and -2, then sets visibility, voice tags and
     * speech parameters.
     */
    private static void setUiParametersDeaDrive(Controller controller,
                                                Map<Integer, String> uiParametersMap) {
        //Set names
        Channel drive_127_chan_relay_1 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        if (drive_127_chan_relay_1 != null &&
                uiParametersMap.get(-1) != null) {
            drive_127_chan_relay_1.setName(uiParametersMap.get(-1));
        }

        Channel drive_127_chan_relay_2 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 1);
        if (drive_127_chan_relay_2 != null &&
                uiParametersMap.get(-2) != null) {
            drive_127_chan_relay_2.setName(uiParametersMap.get(-2));
        }

        //Set visibility of channels
        setVisibilityOfChannelsDeaDrive(controller, uiParametersMap);

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // This map is keyed by channel number: the -1 name goes under 0 and the -2 name under 1.
        // Values are null when the UI map lacks the key.
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(1, uiParametersMap.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsDeaDrive(controller, uiParametersMap);
    }

    /**
     * DeaDrive visibility comes from UI keys -5 and -6, checked against the controller's
     * parameters.
     */
    private static void setVisibilityOfChannelsDeaDrive(Controller controller,
                                                        Map<Integer, String> labelsMap) {
        setVisibilityOfChannel(controller.getParameters(), labelsMap, -5);
        setVisibilityOfChannel(controller.getParameters(), labelsMap, -6);
    }

    /**
     * Rewrites -100 from the "speech_enable" check every time. The titles of -99, -98 and -101 to
     * -106 change only when the map holds a value for them.
     */
    private static void setSpeechParamsDeaDrive(Controller controller,
                                                Map<Integer, String> uiParametersMap) {
        ControllersParameter speechEnable = ControllersParametersHelper.getParamByNumber
                (-100, controller.getParameters());
        if (speechEnable != null) {
            String tagsEnabled = uiParametersMap.get(-100);
            speechEnable.setValue(tagsEnabled != null &&
                    tagsEnabled.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter parameter99 = ControllersParametersHelper.getParamByNumber
                (-99, controller.getParameters());
        if (parameter99 != null) {
            String tag = uiParametersMap.get(-99);
            if (tag != null) {
                parameter99.setTitle(tag);
            }
        }

        ControllersParameter parameter98 = ControllersParametersHelper.getParamByNumber
                (-98, controller.getParameters());
        if (parameter98 != null) {
            String tag = uiParametersMap.get(-98);
            if (tag != null) {
                parameter98.setTitle(tag);
            }
        }

        ControllersParameter parameter101 = ControllersParametersHelper.getParamByNumber
                (-101, controller.getParameters());
        if (parameter101 != null) {
            String tag = uiParametersMap.get(-101);
            if (tag != null) {
                parameter101.setTitle(tag);
            }
        }

        ControllersParameter parameter103 = ControllersParametersHelper.getParamByNumber
                (-103, controller.getParameters());
        if (parameter103 != null) {
            String tag = uiParametersMap.get(-103);
            if (tag != null) {
                parameter103.setTitle(tag);
            }
        }

        ControllersParameter parameter102 = ControllersParametersHelper.getParamByNumber
                (-102, controller.getParameters());
        if (parameter102 != null) {
            String tag = uiParametersMap.get(-102);
            if (tag != null) {
                parameter102.setTitle(tag);
            }
        }

        ControllersParameter parameter104 = ControllersParametersHelper.getParamByNumber
                (-104, controller.getParameters());
        if (parameter104 != null) {
            String tag = uiParametersMap.get(-104);
            if (tag != null) {
                parameter104.setTitle(tag);
            }
        }

        ControllersParameter parameter105 = ControllersParametersHelper.getParamByNumber
                (-105, controller.getParameters());
        if (parameter105 != null) {
            String tag = uiParametersMap.get(-105);
            if (tag != null) {
                parameter105.setTitle(tag);
            }
        }

        ControllersParameter parameter106 = ControllersParametersHelper.getParamByNumber
                (-106, controller.getParameters());
        if (parameter106 != null) {
            String tag = uiParametersMap.get(-106);
            if (tag != null) {
                parameter106.setTitle(tag);
            }
        }
    }

    /**
     * DeaConfig has one channel, 0, named from UI key -1. There is no visibility step for this
     * model.
     */
    private static void setUiParametersDeaConfig(Controller controller,
                                                 Map<Integer, String> uiParametersMap) {
        //Set names
        Channel dea_config_127_chan_relay_1 = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        if (dea_config_127_chan_relay_1 != null &&
                uiParametersMap.get(-1) != null) {
            dea_config_127_chan_relay_1.setName(uiParametersMap.get(-1));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // The voice tag is keyed by channel number 0, not UI key -1.
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsDeaConfig(controller, uiParametersMap);
    }

    private static void setSpeechParamsDeaConfig(Controller controller,
                                                 Map<Integer, String> uiParametersMap) {
        ControllersParameter speechEnable = ControllersParametersHelper.getParamByNumber
                (-100, controller.getParameters());
        if (speechEnable != null) {
            String tagsEnabled = uiParametersMap.get(-100);
            speechEnable.setValue(tagsEnabled != null &&
                    tagsEnabled.equals("speech_enable") ? 1 : 0);
        }

        ControllersParameter parameter99 = ControllersParametersHelper.getParamByNumber
                (-99, controller.getParameters());
        if (parameter99 != null) {
            String tag = uiParametersMap.get(-99);
            if (tag != null) {
                parameter99.setTitle(tag);
            }
        }

        ControllersParameter parameter98 = ControllersParametersHelper.getParamByNumber
                (-98, controller.getParameters());
        if (parameter98 != null) {
            String tag = uiParametersMap.get(-98);
            if (tag != null) {
                parameter98.setTitle(tag);
            }
        }
    }

    /**
     * Jinvoo has one channel, 0, named from UI key -1, with no visibility step. Speech parameters
     * are written by its own routine.
     */
    private static void setUiParametersJinvooSmAw713(Controller controller,
                                                Map<Integer, String> uiParametersMap) {
        //Set names
        Channel jingvoo_sm_aw713_192_chan = ChannelsHelper.
                getChannelByNumb(controller.getChannels(), 0);
        if (jingvoo_sm_aw713_192_chan != null &&
                uiParametersMap.get(-1) != null) {
            jingvoo_sm_aw713_192_chan.setName(uiParametersMap.get(-1));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // The voice tag is keyed by channel number 0. A null value is stored when -1 is absent.
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsJingvooSMAW713(controller, uiParametersMap);
    }

    /**
     * RelayOneOut names channels 0, 2, 3 and 4 from UI keys -1, -3, -4 and -5. Channel 1 and key
     * -2 are not used, and there is no visibility step.
     */
    private static void setUiParametersRelayOneOut(Controller controller,
                                                   Map<Integer, String> uiParametersMap) {
        //Set names
        Channel relayOneOut_Chan1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (relayOneOut_Chan1 != null && uiParametersMap.get(-1) != null) {
            relayOneOut_Chan1.setName(uiParametersMap.get(-1));
        }

        // Channel 2 takes UI key -3, following the -n to n-1 pattern even though channel 1 is
        // skipped.
        Channel relayOneOut_Chan3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (relayOneOut_Chan3 != null &&
                uiParametersMap.get(-3) != null) {
            relayOneOut_Chan3.setName(uiParametersMap.get(-3));
        }

        Channel relayOneOut_Chan4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (relayOneOut_Chan4 != null &&
                uiParametersMap.get(-4) != null) {
            relayOneOut_Chan4.setName(uiParametersMap.get(-4));
        }

        Channel relayOneOut_Chan5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (relayOneOut_Chan5 != null &&
                uiParametersMap.get(-5) != null) {
            relayOneOut_Chan5.setName(uiParametersMap.get(-5));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        // Only channel 0 gets a voice tag, even though up to four channels are named above.
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsRelayOneOut(controller, uiParametersMap);
    }


    /**
     * Sets visibility first, then runs the Esp01 or Slampher routine, which names the channels,
     * registers voice tags and writes the speech parameters. After that, this method applies the
     * names, tags and speech parameters for channels 0 to 2 a second time from the same map.
     */
    private static void setUiParametersRelayOneInOneOut(Controller controller,
                                                        Map<Integer, String> uiParametersMap) {
        // Visibility is applied before any name. This is the reverse of the Gateway140, Barrier
        // and DeaDrive routines, which set names first.
        setVisibilityOfChannelsRelayOneInOneOut(controller, uiParametersMap);

        // Only the Esp01 branch touches channel 3, naming it from UI key -17. The code after this
        // branch never reaches channel 3, so that channel keeps the name and tag the Esp01 routine
        // gave it.
        if(ControllersHelper.isEsp01(controller)) {
            setUiParametersRelayOneInOneOut_Esp01(controller, uiParametersMap);
        } else {
            setUiParametersRelayOneInOneOut_Slampher(controller, uiParametersMap);
        }

        //Set names
        Channel relayOneInOneOut_Chan1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (relayOneInOneOut_Chan1 != null &&
                uiParametersMap.get(-1) != null) {
            relayOneInOneOut_Chan1.setName(uiParametersMap.get(-1));
        }

        Channel relayOneInOneOut_Chan2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (relayOneInOneOut_Chan2 != null &&
                uiParametersMap.get(-2) != null) {
            relayOneInOneOut_Chan2.setName(uiParametersMap.get(-2));
        }

        Channel relayOneInOneOut_Chan3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (relayOneInOneOut_Chan3 != null &&
                uiParametersMap.get(-3) != null) {
            relayOneInOneOut_Chan3.setName(uiParametersMap.get(-3));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(1, uiParametersMap.get(-2));
        // Keys 0 and 1 are always added, even when those channels are missing or the UI map has no
        // name for them. Key 2 is added only when channel 2 was found, so controllers with two
        // channels get no third tag.
        if(relayOneInOneOut_Chan3 != null) {
            uiChannelsParametersMap.put(2, uiParametersMap.get(-3));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsRelayOneInOneOut(controller, uiParametersMap);
    }

    /**
     * Slampher names channels 0 to 2 from UI keys -1 to -3. It then writes voice tags keyed by
     * channel number and the shared RelayOneInOneOut speech parameters.
     */
    private static void setUiParametersRelayOneInOneOut_Slampher(Controller controller,
                                                                 Map<Integer, String> uiParametersMap) {
        //Set names
        Channel relayOneInOneOut_Chan1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (relayOneInOneOut_Chan1 != null &&
                uiParametersMap.get(-1) != null) {
            relayOneInOneOut_Chan1.setName(uiParametersMap.get(-1));
        }

        Channel relayOneInOneOut_127_Chan2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (relayOneInOneOut_127_Chan2 != null &&
                uiParametersMap.get(-2) != null) {
            relayOneInOneOut_127_Chan2.setName(uiParametersMap.get(-2));
        }

        Channel relayOneInOneOut_127_Chan3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (relayOneInOneOut_127_Chan3 != null &&
                uiParametersMap.get(-3) != null) {
            relayOneInOneOut_127_Chan3.setName(uiParametersMap.get(-3));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(1, uiParametersMap.get(-2));
        // Key 2 is added only when channel 2 exists, so a two-channel board gets tags for 0 and 1
        // only.
        if(relayOneInOneOut_127_Chan3 != null) {
            uiChannelsParametersMap.put(2, uiParametersMap.get(-3));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsRelayOneInOneOut(controller, uiParametersMap);
    }

    /**
     * Esp01 handles up to four channels. Channels 0 to 2 use UI keys -1 to -3, and channel 3 uses
     * -17.
     */
    private static void setUiParametersRelayOneInOneOut_Esp01(Controller controller,
                                                                 Map<Integer, String> uiParametersMap) {
        //Set names
        Channel relayOneInOneOut_127_Chan1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (relayOneInOneOut_127_Chan1 != null &&
                uiParametersMap.get(-1) != null) {
            relayOneInOneOut_127_Chan1.setName(uiParametersMap.get(-1));
        }

        Channel relayOneInOneOut_127_Chan2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (relayOneInOneOut_127_Chan2 != null &&
                uiParametersMap.get(-2) != null) {
            relayOneInOneOut_127_Chan2.setName(uiParametersMap.get(-2));
        }

        Channel relayOneInOneOut_127_Chan3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (relayOneInOneOut_127_Chan3 != null &&
                uiParametersMap.get(-3) != null) {
            relayOneInOneOut_127_Chan3.setName(uiParametersMap.get(-3));
        }

        // Channel 3 does not follow the -n to n-1 pattern used for channels 0 to 2. Its name comes
        // from UI key -17, not -4.
        Channel relayOneInOneOut_127_Chan4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (relayOneInOneOut_127_Chan4 != null &&
                uiParametersMap.get(-17) != null) {
            relayOneInOneOut_127_Chan4.setName(uiParametersMap.get(-17));
        }

        //Voice settings
        Map<Integer, String> uiChannelsParametersMap = new HashMap<>();
        uiChannelsParametersMap.put(0, uiParametersMap.get(-1));
        uiChannelsParametersMap.put(1, uiParametersMap.get(-2));
        // Key 2 depends on channel 2 existing, and key 3 on channel 3 existing. Keys 0 and 1 are
        // always present, possibly with null values.
        if(relayOneInOneOut_127_Chan3 != null) {
            uiChannelsParametersMap.put(2, uiParametersMap.get(-3));
        }
        // Key 3 is added only when channel 3 exists. Its value is still null when the UI map has
        // no -17 entry.
        if(relayOneInOneOut_127_Chan4 != null) {
            uiChannelsParametersMap.put(3, uiParametersMap.get(-17));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), uiChannelsParametersMap);

        setSpeechParamsRelayOneInOneOut(controller, uiParametersMap);
    }
}
