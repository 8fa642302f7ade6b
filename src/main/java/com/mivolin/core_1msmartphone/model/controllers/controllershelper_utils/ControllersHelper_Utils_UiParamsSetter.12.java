package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies values from the settings screen into a Controller, changing its channels and parameters
 * in place; nothing is returned. The uiParams keys are negative numbers. In this class, -1 to -7
 * carry channel names, -8 to -11 go to setVisibilityOfChannel, and -98 to -110 set the speech
 * parameters. A key missing from uiParams, or a channel or parameter the controller does not have,
 * is skipped rather than treated as an error, so a partial map is accepted. The controller and
 * uiParams themselves must not be null, because both are dereferenced.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    //******************************************************************************************************************************************
    //Socket, 5 channels
    //******************************************************************************************************************************************

    //устанавливаем для socket поля параметров новые значения
    private static void setSpeechParamsSocket5Ch(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // Socket with 5 channels only sets speech parameters here; no channel names are written.
        // It handles the -100 switch, the -99 and -98 titles, and channel titles -101 to -110.
        // Each parameter is looked up by its number. When the controller has no parameter with
        // that number, the block is skipped and uiParams is not read for it.
        if (loadingParameter != null) {
            String value = uiParams.get(-100);
            // The switch is always rewritten when the parameter exists. Only the exact,
            // case-sensitive text "speech_enable" gives 1; a missing -100 key or any other text
            // gives 0. So leaving -100 out of uiParams turns speech recognition off. The title
            // blocks below work differently and keep the old title when their key is absent.
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            // A missing -99 key keeps the current title. An empty string is not null, so it does
            // overwrite the title.
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            // The same rule as -99 applies: an absent key leaves the title as it was.
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // The channel blocks do not run in numeric order (-104 comes before -103, -106 before
        // -105, and so on). Each block reads and writes only its own number, so the order does not
        // change the result.
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }

        //-104	Channel_4
        ControllersParameter channel4Parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (channel4Parameter != null) {
            String value = uiParams.get(-104);
            if (value != null) {
                channel4Parameter.setTitle(value);
            }
        }


        //-103	Channel_3
        ControllersParameter channel3Parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (channel3Parameter != null) {
            String value = uiParams.get(-103);
            if (value != null) {
                channel3Parameter.setTitle(value);
            }
        }

        //-106	Channel_6
        ControllersParameter channel6Parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (channel6Parameter != null) {
            String value = uiParams.get(-106);
            if (value != null) {
                channel6Parameter.setTitle(value);
            }
        }

        //-105	Channel_5
        ControllersParameter channel5Parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (channel5Parameter != null) {
            String value = uiParams.get(-105);
            if (value != null) {
                channel5Parameter.setTitle(value);
            }
        }


        //-108	Channel_8
        ControllersParameter channel8Parameter = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (channel8Parameter != null) {
            String value = uiParams.get(-108);
            if (value != null) {
                channel8Parameter.setTitle(value);
            }
        }


        //-107	Channel_7
        ControllersParameter channel7Parameter = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (channel7Parameter != null) {
            String value = uiParams.get(-107);
            if (value != null) {
                channel7Parameter.setTitle(value);
            }
        }


        //-110	Channel_10
        ControllersParameter channel10Parameter = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (channel10Parameter != null) {
            String value = uiParams.get(-110);
            if (value != null) {
                channel10Parameter.setTitle(value);
            }
        }


        //-109	Channel_9
        ControllersParameter channel9Parameter = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (channel9Parameter != null) {
            String value = uiParams.get(-109);
            if (value != null) {
                channel9Parameter.setTitle(value);
            }
        }


    }


    //******************************************************************************************************************************************
    //Sonoff T1 1
    //******************************************************************************************************************************************
    //Устанавливаем имена каналов свитча
    private static void setUiParametersSonoffT1_1(Controller controller, Map<Integer, String> uiParams) {
        // Channel numbers start at 0, while the name keys start at -1. Channel n takes key -(n+1),
        // so channel 0 is named from -1 and channel 3 from -4.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        // A missing name leaves the channel's current name. A channel the controller does not have
        // is skipped even when a name was sent for it.
        if (channel1 != null && uiParams.get(-1) != null)
            channel1.setName(uiParams.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiParams.get(-2) != null)
            channel2.setName(uiParams.get(-2));

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiParams.get(-3) != null)
            channel3.setName(uiParams.get(-3));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiParams.get(-4) != null)
            channel4.setName(uiParams.get(-4));

        // Only channel 0 goes into the voice tag map here, whatever names channels 1 to 3
        // received. The value is put without a null check, so key 0 maps to null when uiParams has
        // no -1.
        Map<Integer, String> channelsNames = new HashMap<>();
        channelsNames.put(0, uiParams.get(-1));
        // The voice tag map is keyed by the 0-based channel number, not by the negative ui key.
        addNewVoiceTagsForChannels(controller.getIdentifier(), channelsNames);

        //устанавливаем для sonoff полям параметров новые значения
        setSpeechParamsSonoffT1_1(controller, uiParams);

    }

    //устанавливаем для sonoff (T1 1) полям параметров новые значения
    private static void setSpeechParamsSonoffT1_1(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        // This device's speech parameters cover only the -101 and -102 channel titles. Any -103
        // and higher keys in uiParams are ignored here.
        if (loadingParameter != null) {
            String value = uiParams.get(-100);
            // As with the socket, a missing -100 key sets the switch to 0.
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }
    }


    //******************************************************************************************************************************************
    //Sonoff T1 2
    //******************************************************************************************************************************************
    //Устанавливаем имена каналов свитча
    private static void setUiParametersSonoffT1_2(Controller controller, Map<Integer, String> uiParams) {
        // Names up to five channels: channels 0 to 4, from keys -1 to -5.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiParams.get(-1) != null)
            channel1.setName(uiParams.get(-1));


        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiParams.get(-2) != null) {
            channel2.setName(uiParams.get(-2));
        }



        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiParams.get(-3) != null)
            channel3.setName(uiParams.get(-3));


        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiParams.get(-4) != null)
            channel4.setName(uiParams.get(-4));


        Channel channel5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel5 != null && uiParams.get(-5) != null) {
            channel5.setName(uiParams.get(-5));

        }


        //fill voice tags
        Map<Integer, String> channelsNames = new HashMap<>();
        // Voice tags go only to channels 0 and 1; names for channels 2 to 4 are applied to the
        // channels but not tagged. Only non-null names are put, so an absent key leaves that
        // channel out of the map rather than mapping it to null.
        if (uiParams.get(-1) != null) {
            channelsNames.put(0, uiParams.get(-1));
        }
        if (uiParams.get(-2) != null) {
            channelsNames.put(1, uiParams.get(-2));
        }
        // With neither -1 nor -2 present, the map is empty and is still passed on.
        addNewVoiceTagsForChannels(controller.getIdentifier(), channelsNames);

        //устанавливаем новые значения полей ui
        setSpeechParamsSonoffT1_2(controller, uiParams);

    }

    //устанавливаем для sonoff (T1 2) полям параметров новые значения
    private static void setSpeechParamsSonoffT1_2(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (loadingParameter != null) {
            String value = uiParams.get(-100);
            // A missing -100 key sets the switch to 0, the same as any text other than
            // "speech_enable".
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Channel titles stop at -104, although five channel names are set above.
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }

        //-103	Channel_3
        ControllersParameter channel3Parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (channel3Parameter != null) {
            String value = uiParams.get(-103);
            if (value != null) {
                channel3Parameter.setTitle(value);
            }
        }

        //-104	Channel_4
        ControllersParameter channel4Parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (channel4Parameter != null) {
            String value = uiParams.get(-104);
            if (value != null) {
                channel4Parameter.setTitle(value);
            }
        }

    }


    //******************************************************************************************************************************************
    //LIGHTER 200 1M
    //******************************************************************************************************************************************
    //Устанавливаем имена каналов светильника
    private static void setUiParametersLighter200_1M(Controller controller, Map<Integer, String> uiParams) {
        // Lighter 200 names two channels, 0 and 1, from keys -1 and -2.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiParams.get(-1) != null)
            channel1.setName(uiParams.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiParams.get(-2) != null)
            channel2.setName(uiParams.get(-2));


        //fill voice tags
        Map<Integer, String> channelsNames = new HashMap<>();
        // Both named channels get voice tags. A channel whose key is absent is left out of the
        // map.
        if (uiParams.get(-1) != null) {
            channelsNames.put(0, uiParams.get(-1));
        }
        if (uiParams.get(-2) != null) {
            channelsNames.put(1, uiParams.get(-2));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), channelsNames);

        //устанавливаем для Lighter новые значения полям ui
        setSpeechParamsLighter200_1M(controller, uiParams);

    }

    //устанавливаем для Lighter полям параметров новые значения
    private static void setSpeechParamsLighter200_1M(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (loadingParameter != null) {
            String value = uiParams.get(-100);
            // A missing -100 key sets the switch to 0.
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Titles -101 to -104 are set here, four titles for a two-channel light.
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }

        //-103	Channel_3
        ControllersParameter channel3Parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (channel3Parameter != null) {
            String value = uiParams.get(-103);
            if (value != null) {
                channel3Parameter.setTitle(value);
            }
        }

        //-104	Channel_4
        ControllersParameter channel4Parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (channel4Parameter != null) {
            String value = uiParams.get(-104);
            if (value != null) {
                channel4Parameter.setTitle(value);
            }
        }


    }


    //******************************************************************************************************************************************
    //LIGHTER 120 1M
    //******************************************************************************************************************************************
    //Устанавливаем имена каналов светильника
    private static void setUiParametersLighter120_1M(Controller controller, Map<Integer, String> uiParams) {
        // Lighter 120 uses a different key layout. Channels 0 and 1 take -1 and -2, but channels 2
        // and 3 take -6 and -7, not -3 and -4. For example, {-1:"Lamp", -6:"Desk"} names channel 0
        // "Lamp" and channel 2 "Desk", and the voice tag map becomes {0:"Lamp", 2:"Desk"}.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiParams.get(-1) != null)
            channel1.setName(uiParams.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiParams.get(-2) != null)
            channel2.setName(uiParams.get(-2));

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        // Key -6, not -3, names this third channel.
        if (channel3 != null && uiParams.get(-6) != null)
            channel3.setName(uiParams.get(-6));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        // Key -7, not -4, names this fourth channel.
        if (channel4 != null && uiParams.get(-7) != null)
            channel4.setName(uiParams.get(-7));


        //fill voice tags
        Map<Integer, String> channelsNames = new HashMap<>();
        if (uiParams.get(-1) != null) {
            channelsNames.put(0, uiParams.get(-1));
        }
        if (uiParams.get(-2) != null) {
            channelsNames.put(1, uiParams.get(-2));
        }
        // The voice tag keys stay channel numbers: -6 goes to channel 2 and -7 to channel 3,
        // matching the names set above. All four channels can get tags on this device.
        if (uiParams.get(-6) != null) {
            channelsNames.put(2, uiParams.get(-6));
        }
        if (uiParams.get(-7) != null) {
            channelsNames.put(3, uiParams.get(-7));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), channelsNames);

        //устанавливаем для Lighter новые значения полям ui
        setSpeechParamsLighter120_1M(controller, uiParams);

        //устанавливаем видимость каналов
        setVisibilityOfChannelsLighter120(controller, uiParams);

    }

    //устанавливаем видимость каналов
    private static void setVisibilityOfChannelsLighter120(Controller controller, Map<Integer, String> uiParams) {
        // Keys -8 to -11 are handed to setVisibilityOfChannel one at a time, each together with
        // the full parameter list and uiParams.
        setVisibilityOfChannel(controller.getParameters(), uiParams, -8);
        setVisibilityOfChannel(controller.getParameters(), uiParams, -9);
        setVisibilityOfChannel(controller.getParameters(), uiParams, -10);
        setVisibilityOfChannel(controller.getParameters(), uiParams, -11);

    }

    //устанавливаем для Lighter полям параметров новые значения
    private static void setSpeechParamsLighter120_1M(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (loadingParameter != null) {
            String value = uiParams.get(-100);
            // A missing -100 key sets the switch to 0.
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Titles -101 to -108 are handled here, eight titles for four channels.
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }

        //-103	Channel_3
        ControllersParameter channel3Parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (channel3Parameter != null) {
            String value = uiParams.get(-103);
            if (value != null) {
                channel3Parameter.setTitle(value);
            }
        }

        //-104	Channel_4
        ControllersParameter channel4Parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (channel4Parameter != null) {
            String value = uiParams.get(-104);
            if (value != null) {
                channel4Parameter.setTitle(value);
            }
        }

        //-105	Channel_5
        ControllersParameter channel5Parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (channel5Parameter != null) {
            String value = uiParams.get(-105);
            if (value != null) {
                channel5Parameter.setTitle(value);
            }
        }
        //-106	Channel_6
        ControllersParameter channel6Parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (channel6Parameter != null) {
            String value = uiParams.get(-106);
            if (value != null) {
                channel6Parameter.setTitle(value);
            }
        }
        //-107	Channel_7
        ControllersParameter channel7Parameter = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (channel7Parameter != null) {
            String value = uiParams.get(-107);
            if (value != null) {
                channel7Parameter.setTitle(value);
            }
        }
        //-108	Channel_8
        ControllersParameter channel8Parameter = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (channel8Parameter != null) {
            String value = uiParams.get(-108);
            if (value != null) {
                channel8Parameter.setTitle(value);
            }
        }

    }



    //******************************************************************************************************************************************
    //Sonoff T1 3
    //******************************************************************************************************************************************
    //Устанавливаем имена каналов свитча
    private static void setUiParametersSonoffT1_3(Controller controller, Map<Integer, String> uiParams) {
        // Names six channels: channels 0 to 5, from keys -1 to -6. Unlike Lighter 120, key -6 here
        // names channel 5, not channel 2.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel1 != null && uiParams.get(-1) != null)
            channel1.setName(uiParams.get(-1));

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel2 != null && uiParams.get(-2) != null) {
            channel2.setName(uiParams.get(-2));
        }

        Channel channel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel3 != null && uiParams.get(-3) != null)
            channel3.setName(uiParams.get(-3));

        Channel channel4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel4 != null && uiParams.get(-4) != null)
            channel4.setName(uiParams.get(-4));

        Channel channel5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel5 != null && uiParams.get(-5) != null) {
            channel5.setName(uiParams.get(-5));

        }

        // This is the only device in this class whose sixth channel, number 5, is named.
        Channel channel6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (channel6 != null && uiParams.get(-6) != null) {
            channel6.setName(uiParams.get(-6));

        }


        //fill voice tags
        Map<Integer, String> channelsNames = new HashMap<>();
        // Only channels 0 to 2 get voice tags; names for channels 3 to 5 are applied to the
        // channels but not tagged. Absent keys are left out of the map, so it may be empty.
        if (uiParams.get(-1) != null) {
            channelsNames.put(0, uiParams.get(-1));
        }
        if (uiParams.get(-2) != null) {
            channelsNames.put(1, uiParams.get(-2));
        }
        if (uiParams.get(-3) != null) {
            channelsNames.put(2, uiParams.get(-3));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), channelsNames);

        //устанавливаем новые значения полей ui
        setSpeechParamsSonoffT1_3(controller, uiParams);


    }

    //устанавливаем для sonoff (T1 3) полям параметров новые значения
    private static void setSpeechParamsSonoffT1_3(Controller controller, Map<Integer, String> uiParams) {

        //speech recognition switch
        ControllersParameter loadingParameter = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (loadingParameter != null) {
            String value = uiParams.get(-100);
            // A missing -100 key sets the switch to 0.
            loadingParameter.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //-99 tag
        ControllersParameter onStringParameter = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (onStringParameter != null) {
            String value = uiParams.get(-99);
            if (value != null) {
                onStringParameter.setTitle(value);
            }
        }

        //-98 tag
        ControllersParameter offStringParameter = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (offStringParameter != null) {
            String value = uiParams.get(-98);
            if (value != null) {
                offStringParameter.setTitle(value);
            }
        }

        //-101	Channel_1
        ControllersParameter channel1Parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // Titles -101 to -106 are set, one per named channel.
        if (channel1Parameter != null) {
            String value = uiParams.get(-101);
            if (value != null) {
                channel1Parameter.setTitle(value);
            }
        }

        //-102	Channel_2
        ControllersParameter channel2Parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (channel2Parameter != null) {
            String value = uiParams.get(-102);
            if (value != null) {
                channel2Parameter.setTitle(value);
            }
        }

        //-103	Channel_3
        ControllersParameter channel3Parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (channel3Parameter != null) {
            String value = uiParams.get(-103);
            if (value != null) {
                channel3Parameter.setTitle(value);
            }
        }

        //-104	Channel_4
        ControllersParameter channel4Parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (channel4Parameter != null) {
            String value = uiParams.get(-104);
            if (value != null) {
                channel4Parameter.setTitle(value);
            }
        }

        //-105	Channel_5
        ControllersParameter channel5Parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (channel5Parameter != null) {
            String value = uiParams.get(-105);
            if (value != null) {
                channel5Parameter.setTitle(value);
            }
        }
        //-106	Channel_6
        ControllersParameter channel6Parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (channel6Parameter != null) {
            String value = uiParams.get(-106);
            if (value != null) {
                channel6Parameter.setTitle(value);
            }
        }

    }


}
