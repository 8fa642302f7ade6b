package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.AnaviThermoHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that copy values from a settings form, given as a map from integer keys to
 * strings, onto a controller's channels and parameters. A key's meaning depends on the controller
 * type: -3 and -4 name channels in the relay setters but control visibility in the Rollet two-in
 * setter.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    /**
     * Visibility is applied before names, and speech parameters come last. Only keys that are
     * present rename a channel, so a missing key keeps the current name. The exception is channel
     * 12 on a Relay22E, which is always renamed.
     */
    private static void setUiParametersRelay22E(Controller controller, Map<Integer, String> data) {
        setVisibilityOfChannelsRelayTwoInTwoOut(controller, data);

        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        // A missing channel or a missing key skips the rename without error, so a partial map is
        // accepted.
        if (ch_1 != null && data.get(-1) != null) {
            ch_1.setName(data.get(-1));
        }

        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_2 != null && data.get(-2) != null) {
            ch_2.setName(data.get(-2));
        }

        Channel ch_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_3 != null && data.get(-3) != null) {
            ch_3.setName(data.get(-3));
        }

        Channel ch_4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch_4 != null && data.get(-4) != null) {
            ch_4.setName(data.get(-4));
        }

        // Channels 4 to 6 take their names from keys -13 to -15 here, not from -5 to -7, because
        // -5 to -8 are already used as visibility keys for this layout.
        if (ControllersHelper.isRelaySonoffDualR2(controller) ||
                ControllersHelper.isRelaySonoffDualR2Http(controller) ||
                ControllersHelper.isAlbohesSh08(controller)) {
            Channel ch_5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if (ch_5 != null && data.get(-13) != null) {
                ch_5.setName(data.get(-13));
            }
            Channel ch_6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
            if (ch_6 != null && data.get(-14) != null) {
                ch_6.setName(data.get(-14));
            }
            Channel ch_7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
            if (ch_7 != null && data.get(-15) != null) {
                ch_7.setName(data.get(-15));
            }
        }

        // This block matches the one above. If a controller passed both checks, the same names
        // would be written twice with the same result.
        if (ControllersHelper.isLink2Ch(controller)) {
            Channel ch_5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
            if (ch_5 != null && data.get(-13) != null) {
                ch_5.setName(data.get(-13));
            }
            Channel ch_6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
            if (ch_6 != null && data.get(-14) != null) {
                ch_6.setName(data.get(-14));
            }
            Channel ch_7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
            if (ch_7 != null && data.get(-15) != null) {
                ch_7.setName(data.get(-15));
            }
        }

        // Channels 9 to 11 are read from positive keys 9 to 11, unlike every other channel name,
        // which uses a negative key.
        if (ControllersHelper.isRelay22E(controller)) {
            Channel ch_5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
            if (ch_5 != null && data.get(9) != null) {
                ch_5.setName(data.get(9));
            }
            Channel ch_6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 10);
            if (ch_6 != null && data.get(10) != null) {
                ch_6.setName(data.get(10));
            }
            Channel ch_7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 11);
            if (ch_7 != null && data.get(11) != null) {
                ch_7.setName(data.get(11));
            }

            // Without key -17, channel 12 gets the default name from AnaviThermoHelper rather than
            // keeping its current name.
            String sensor1Name = data.get(-17) == null ?
                    AnaviThermoHelper.getDefaultChannelName(12) : data.get(-17);
            Channel ch_8 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 12);
            if (ch_8 != null) {
                ch_8.setName(sensor1Name);
            }
        }

        // Unlike the three-in-three-out setter, keys are put here even when the form value is
        // absent, so the map can hold null values. Only channels 0 to 3, plus 12 on a Relay22E,
        // get voice tags. The names set on channels 4 to 11 are not passed on.
        Map<Integer, String> map = new HashMap<>();
        map.put(0, data.get(-1));
        map.put(1, data.get(-2));
        map.put(2, data.get(-3));
        map.put(3, data.get(-4));
        if (ControllersHelper.isRelay22E(controller)) {
            map.put(12, data.get(-17));
        }

        // Voice tags are registered by controller identifier, not by controller object.
        addNewVoiceTagsForChannels(
                controller.getIdentifier(),
                map
        );

        // Runs after the renames, so anything it reads sees the updated channel names.
        setSpeechParamsRelayTwoInTwoOut(controller, data);
    }

    /**
     * Visibility keys -3 and -4, for the two inputs of the Rollet layout.
     */
    private static void setVisibilityOfChannelsRolletTwoIn(Controller
                                                                   controller, Map<Integer, String> data) {
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -3
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -4
        );
    }

    /**
     * Visibility keys -5 to -8, one call per key, all read from the same form map.
     */
    private static void setVisibilityOfChannelsRelayTwoInTwoOut(Controller
                                                                        controller, Map<Integer, String> data) {
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -5
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -6
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -7
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -8
        );
    }

    /**
     * Enable flag first, then connect and disconnect tags, then the raise group and the lower
     * group. Each parameter is read from the form key equal to its own number, and a missing
     * parameter is skipped.
     */
    private static void setSpeechParamsRolletTwoIn(Controller controller, Map<Integer, String> data) {
        // set speech enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(
                -100,
                controller.getParameters()
        );
        if (enableSpeech != null) {
            String val = data.get(-100);
            // Only the exact string "speech_enable" gives 1. A missing key or any other value
            // gives 0, so leaving the key out turns speech off instead of keeping the old setting.
            int value_enableSpeech = val != null && val.equals("speech_enable") ? 1 : 0;
            enableSpeech.setValue(value_enableSpeech);
        }

        // tag for connect action
        ControllersParameter tagForConnectAction = ControllersParametersHelper.getParamByNumber(
                -99,
                controller.getParameters()
        );
        if (tagForConnectAction != null) {
            String val = data.get(-99);
            // Titles differ from the enable flag: a missing key keeps the existing title.
            if (val != null) {
                tagForConnectAction.setTitle(val);
            }
        }

        // tag for disconnect action
        ControllersParameter tagForDisconnectAction = ControllersParametersHelper.getParamByNumber(
                -98,
                controller.getParameters()
        );
        if (tagForDisconnectAction != null) {
            String val = data.get(-98);
            if (val != null) {
                tagForDisconnectAction.setTitle(val);
            }
        }

        ////////// I_Up_and_I_2 Signal

        // tag for raise two sec action
        ControllersParameter tag1 = ControllersParametersHelper.getParamByNumber(
                -101,
                controller.getParameters()
        );
        if (tag1 != null) {
            String val = data.get(-101);
            if (val != null) {
                tag1.setTitle(val);
            }
        }

        // tag for raise stop action
        ControllersParameter tagForRaiseStopAction = ControllersParametersHelper.getParamByNumber(
                -102,
                controller.getParameters()
        );
        if (tagForRaiseStopAction != null) {
            String val = data.get(-102);
            if (val != null) {
                tagForRaiseStopAction.setTitle(val);
            }
        }

        // tag for raise all action
        ControllersParameter tagForRaiseAllAction = ControllersParametersHelper.getParamByNumber(
                -104,
                controller.getParameters()
        );
        if (tagForRaiseAllAction != null) {
            String val = data.get(-104);
            if (val != null) {
                tagForRaiseAllAction.setTitle(val);
            }
        }

        ////////// I_Down_and_I_1 Signal

        // tag for lower two sec action
        ControllersParameter tagForLowerTwoSecAction = ControllersParametersHelper.getParamByNumber(
                -103,
                controller.getParameters()
        );
        if (tagForLowerTwoSecAction != null) {
            String val = data.get(-103);
            if (val != null) {
                tagForLowerTwoSecAction.setTitle(val);
            }
        }

        // tag for lower stop action
        ControllersParameter tagForLowerStopAction = ControllersParametersHelper.getParamByNumber(
                -105,
                controller.getParameters()
        );
        if (tagForLowerStopAction != null) {
            String val = data.get(-105);
            if (val != null) {
                tagForLowerStopAction.setTitle(val);
            }
        }

        // tag for lower all action
        ControllersParameter tagForLowerAllAction = ControllersParametersHelper.getParamByNumber(
                -106,
                controller.getParameters()
        );
        if (tagForLowerAllAction != null) {
            String val = data.get(-106);
            if (val != null) {
                tagForLowerAllAction.setTitle(val);
            }
        }
    }

    /**
     * Same pattern as the Rollet two-in setter, but only the enable flag, connect and disconnect
     * tags, and the lower stop (-105) and lower all (-106) tags are written. Raise tags and the
     * lower two-second tag are left untouched.
     */
    private static void setSpeechParamsRolletWithoutIn(Controller
                                                               controller, Map<Integer, String> data) {
        // set speech enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(
                -100,
                controller.getParameters()
        );
        if (enableSpeech != null) {
            String val = data.get(-100);
            int value_enableSpeech = val != null && val.equals("speech_enable") ? 1 : 0;
            enableSpeech.setValue(value_enableSpeech);
        }

        // tag for connect action
        ControllersParameter tagForConnectAction = ControllersParametersHelper.getParamByNumber(
                -99,
                controller.getParameters()
        );
        if (tagForConnectAction != null) {
            String val = data.get(-99);
            if (val != null) {
                tagForConnectAction.setTitle(val);
            }
        }

        // tag for disconnect action
        ControllersParameter tagForDisconnectAction = ControllersParametersHelper.getParamByNumber(
                -98,
                controller.getParameters()
        );
        if (tagForDisconnectAction != null) {
            String val = data.get(-98);
            if (val != null) {
                tagForDisconnectAction.setTitle(val);
            }
        }

        ////////// I_Down_and_I_1 Signal

        // tag for lower stop action
        ControllersParameter tagForLowerStopAction = ControllersParametersHelper.getParamByNumber(
                -105,
                controller.getParameters()
        );
        if (tagForLowerStopAction != null) {
            String val = data.get(-105);
            if (val != null) {
                tagForLowerStopAction.setTitle(val);
            }
        }

        // tag for lower all action
        ControllersParameter tagForLowerAllAction = ControllersParametersHelper.getParamByNumber(
                -106,
                controller.getParameters()
        );
        if (tagForLowerAllAction != null) {
            String val = data.get(-106);
            if (val != null) {
                tagForLowerAllAction.setTitle(val);
            }
        }
    }

    /**
     * Covers the same keys as the Rollet two-in setter, plus the second output's groups. Lower
     * uses -108, -107, -109, raise uses -110 to -112, on uses -113 to -115, and off uses -116 to
     * -118. The keys are not in numeric order within each group, so check the group comment rather
     * than the sequence before adding one.
     */
    private static void setSpeechParamsRelayTwoInTwoOut(Controller
                                                                controller, Map<Integer, String> data) {
        // set speech enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(
                -100,
                controller.getParameters()
        );
        if (enableSpeech != null) {
            String val = data.get(-100);
            // Same rule as elsewhere: anything other than "speech_enable", including a missing
            // key, stores 0.
            int value_enableSpeech = val != null && val.equals("speech_enable") ? 1 : 0;
            enableSpeech.setValue(value_enableSpeech);
        }

        // tag for connect action
        ControllersParameter tagForConnectAction = ControllersParametersHelper.getParamByNumber(
                -99,
                controller.getParameters()
        );
        if (tagForConnectAction != null) {
            String val = data.get(-99);
            if (val != null) {
                tagForConnectAction.setTitle(val);
            }
        }

        // tag for disconnect action
        ControllersParameter tagForDisconnectAction = ControllersParametersHelper.getParamByNumber(
                -98,
                controller.getParameters()
        );
        if (tagForDisconnectAction != null) {
            String val = data.get(-98);
            if (val != null) {
                tagForDisconnectAction.setTitle(val);
            }
        }

        ////////// I_Up_and_I_2 Signal

        // tag for raise two sec action
        ControllersParameter tag1 = ControllersParametersHelper.getParamByNumber(
                -101,
                controller.getParameters()
        );
        if (tag1 != null) {
            String val = data.get(-101);
            if (val != null) {
                tag1.setTitle(val);
            }
        }

        // tag for raise stop action
        ControllersParameter tagForRaiseStopAction = ControllersParametersHelper.getParamByNumber(
                -102,
                controller.getParameters()
        );
        if (tagForRaiseStopAction != null) {
            String val = data.get(-102);
            if (val != null) {
                tagForRaiseStopAction.setTitle(val);
            }
        }

        // tag for raise all action
        ControllersParameter tagForRaiseAllAction = ControllersParametersHelper.getParamByNumber(
                -104,
                controller.getParameters()
        );
        if (tagForRaiseAllAction != null) {
            String val = data.get(-104);
            if (val != null) {
                tagForRaiseAllAction.setTitle(val);
            }
        }

        ////////// I_Down_and_I_1 Signal

        // tag for lower two sec action
        ControllersParameter tagForLowerTwoSecAction = ControllersParametersHelper.getParamByNumber(
                -103,
                controller.getParameters()
        );
        if (tagForLowerTwoSecAction != null) {
            String val = data.get(-103);
            if (val != null) {
                tagForLowerTwoSecAction.setTitle(val);
            }
        }

        // tag for lower stop action
        ControllersParameter tagForLowerStopAction = ControllersParametersHelper.getParamByNumber(
                -105,
                controller.getParameters()
        );
        if (tagForLowerStopAction != null) {
            String val = data.get(-105);
            if (val != null) {
                tagForLowerStopAction.setTitle(val);
            }
        }

        // tag for lower all action
        ControllersParameter tagForLowerAllAction = ControllersParametersHelper.getParamByNumber(
                -106,
                controller.getParameters()
        );
        if (tagForLowerAllAction != null) {
            String val = data.get(-106);
            if (val != null) {
                tagForLowerAllAction.setTitle(val);
            }
        }

        ////////// I_Down_and_I_1 Signal (_OUT_2)

        ControllersParameter tag2 = ControllersParametersHelper.getParamByNumber(
                -108,
                controller.getParameters()
        );
        if (tag2 != null) {
            String val = data.get(-108);
            if (val != null) {
                tag2.setTitle(val);
            }
        }

        // Each tag is written only when both the parameter and its key exist. Skipping one does
        // not affect the others.
        ControllersParameter tag3 = ControllersParametersHelper.getParamByNumber(
                -107,
                controller.getParameters()
        );
        if (tag3 != null) {
            String val = data.get(-107);
            if (val != null) {
                tag3.setTitle(val);
            }
        }

        ControllersParameter tag4 = ControllersParametersHelper.getParamByNumber(
                -109,
                controller.getParameters()
        );
        if (tag4 != null) {
            String val = data.get(-109);
            if (val != null) {
                tag4.setTitle(val);
            }
        }

        ////////// I_Up_and_I_2 Signal (_OUT_2)

        ControllersParameter tag5 = ControllersParametersHelper.getParamByNumber(
                -110,
                controller.getParameters()
        );
        if (tag5 != null) {
            String val = data.get(-110);
            if (val != null) {
                tag5.setTitle(val);
            }
        }

        ControllersParameter tag6 = ControllersParametersHelper.getParamByNumber(
                -111,
                controller.getParameters()
        );
        if (tag6 != null) {
            String val = data.get(-111);
            if (val != null) {
                tag6.setTitle(val);
            }
        }

        ControllersParameter tag7 = ControllersParametersHelper.getParamByNumber(
                -112,
                controller.getParameters()
        );
        if (tag7 != null) {
            String val = data.get(-112);
            if (val != null) {
                tag7.setTitle(val);
            }
        }

        ////////// on signal (_OUT_2)

        ControllersParameter tag8 = ControllersParametersHelper.getParamByNumber(
                -113,
                controller.getParameters()
        );
        if (tag8 != null) {
            String val = data.get(-113);
            if (val != null) {
                tag8.setTitle(val);
            }
        }

        ControllersParameter tag9 = ControllersParametersHelper.getParamByNumber(
                -114,
                controller.getParameters()
        );
        if (tag9 != null) {
            String val = data.get(-114);
            if (val != null) {
                tag9.setTitle(val);
            }
        }

        ControllersParameter tag10 = ControllersParametersHelper.getParamByNumber(
                -115,
                controller.getParameters()
        );
        if (tag10 != null) {
            String val = data.get(-115);
            if (val != null) {
                tag10.setTitle(val);
            }
        }

        ////////// off signal (_OUT_2)

        ControllersParameter tag11 = ControllersParametersHelper.getParamByNumber(
                -116,
                controller.getParameters()
        );
        if (tag11 != null) {
            String val = data.get(-116);
            if (val != null) {
                tag11.setTitle(val);
            }
        }

        ControllersParameter tag12 = ControllersParametersHelper.getParamByNumber(
                -117,
                controller.getParameters()
        );
        if (tag12 != null) {
            String val = data.get(-117);
            if (val != null) {
                tag12.setTitle(val);
            }
        }

        ControllersParameter tag13 = ControllersParametersHelper.getParamByNumber(
                -118,
                controller.getParameters()
        );
        if (tag13 != null) {
            String val = data.get(-118);
            if (val != null) {
                tag13.setTitle(val);
            }
        }

    }

    /**
     * Six inputs map keys -1 to -6 onto channels 0 to 5, and visibility uses -7 to -12. Visibility
     * is applied first and speech parameters last.
     */
    private static void setUiParametersRelayThreeInThreeOut(Controller
                                                                    controller, Map<Integer, String> data) {
        setVisibilityOfChannelsRelayThreeInThreeOut(
                controller, data);

        // In_Up_1
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_1 != null && data.get(-1) != null) {
            ch_1.setName(data.get(-1));
        }

        // In_Down_1
        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_2 != null && data.get(-2) != null) {
            ch_2.setName(data.get(-2));
        }

        // In_Up_2
        Channel ch_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_3 != null && data.get(-3) != null) {
            ch_3.setName(data.get(-3));
        }

        // In_Down_2
        Channel ch_4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch_4 != null && data.get(-4) != null) {
            ch_4.setName(data.get(-4));
        }

        // In_Up_3
        Channel ch_5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (ch_5 != null && data.get(-5) != null) {
            ch_5.setName(data.get(-5));
        }

        // In_Down_3
        Channel ch_6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (ch_6 != null && data.get(-6) != null) {
            ch_6.setName(data.get(-6));
        }

        // add new voice tags for new channels names
        Map<Integer, String> map = new HashMap<>();
        if (data.get(-1) != null) {
            map.put(0, data.get(-1));
        }
        if (data.get(-2) != null) {
            map.put(1, data.get(-2));
        }
        if (data.get(-3) != null) {
            map.put(2, data.get(-3));
        }
        if (data.get(-4) != null) {
            map.put(3, data.get(-4));
        }
        if (data.get(-5) != null) {
            map.put(4, data.get(-5));
        }
        if (data.get(-6) != null) {
            map.put(5, data.get(-6));
        }

        addNewVoiceTagsForChannels(
                controller.getIdentifier(),
                map
        );

        // speech params
        setSpeechParamsRelayThreeInThreeOut(
                controller,
                data
        );
    }

    /**
     * Six visibility keys, -7 to -12. Keys -1 to -6 in the same map are channel names, so shifting
     * either range would make them overlap.
     */
    private static void setVisibilityOfChannelsRelayThreeInThreeOut(Controller
                                                                            controller, Map<Integer, String> data) {
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -7
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -8
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -9
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -10
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -11
        );
        setVisibilityOfChannel(
                controller.getParameters(),
                data,
                -12
        );
    }

}
