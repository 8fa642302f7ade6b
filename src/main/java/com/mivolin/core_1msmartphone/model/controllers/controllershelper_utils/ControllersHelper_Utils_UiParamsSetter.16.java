package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies user-entered values from a map keyed by negative numbers onto a controller's channels and
 * parameters. Each controller type has its own key layout. A missing key usually leaves the
 * existing name or title as it is.
 */
public class ControllersHelper_Utils_UiParamsSetter {

    /**
     * Applies voice-control settings for the five-channel H801 dimmer. Key -100 is the on/off flag
     * and the other keys are titles. A title is replaced only when its key is present, and a
     * parameter the controller lacks is skipped.
     */
    private static void setSpeechParamsH801Dimmer5(Controller controller, Map<Integer, String> params) {

        //включение голосового управления
        ControllersParameter param_0 = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (param_0 != null){
            String value = params.get(-100);
            // Only the exact string "speech_enable" turns voice control on. A missing key or any
            // other text writes 0, so each call also switches it off unless the flag is sent
            // again.
            param_0.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //заголовки голосовых параметров
        ControllersParameter param_1 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param_1 != null){
            String title = params.get(-99);
            if (title != null) {
                param_1.setTitle(title);
            }
        }
        ControllersParameter param_2 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param_2 != null){
            String title = params.get(-98);
            if (title != null) {
                param_2.setTitle(title);
            }
        }
        ControllersParameter param_3 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param_3 != null){
            String title = params.get(-101);
            if (title != null) {
                param_3.setTitle(title);
            }
        }
        ControllersParameter param_4 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param_4 != null){
            String title = params.get(-102);
            if (title != null) {
                param_4.setTitle(title);
            }
        }
        ControllersParameter param_5 = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (param_5 != null){
            String title = params.get(-110);
            if (title != null) {
                param_5.setTitle(title);
            }
        }
        ControllersParameter param_6 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param_6 != null){
            String title = params.get(-103);
            if (title != null) {
                param_6.setTitle(title);
            }
        }
        ControllersParameter param_7 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param_7 != null){
            String title = params.get(-104);
            if (title != null) {
                param_7.setTitle(title);
            }
        }
        ControllersParameter param_8 = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if (param_8 != null){
            String title = params.get(-111);
            if (title != null) {
                param_8.setTitle(title);
            }
        }
        ControllersParameter param_9 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param_9 != null){
            String title = params.get(-105);
            if (title != null) {
                param_9.setTitle(title);
            }
        }
        ControllersParameter param_10 = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param_10 != null){
            String title = params.get(-106);
            if (title != null) {
                param_10.setTitle(title);
            }
        }
        ControllersParameter param_11 = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if (param_11 != null){
            String title = params.get(-112);
            if (title != null) {
                param_11.setTitle(title);
            }
        }
        ControllersParameter param_12 = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param_12 != null){
            String title = params.get(-107);
            if (title != null) {
                param_12.setTitle(title);
            }
        }
        ControllersParameter param_13 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param_13 != null){
            String title = params.get(-108);
            if (title != null) {
                param_13.setTitle(title);
            }
        }
        ControllersParameter param_14 = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
        if (param_14 != null){
            String title = params.get(-113);
            if (title != null) {
                param_14.setTitle(title);
            }
        }
        ControllersParameter param_15 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param_15 != null){
            String title = params.get(-108);
            if (title != null) {
                param_15.setTitle(title);
            }
        }
        ControllersParameter param_16 = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (param_16 != null){
            String title = params.get(-109);
            if (title != null) {
                param_16.setTitle(title);
            }
        }
        ControllersParameter param_17 = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
        if (param_17 != null){
            String title = params.get(-114);
            if (title != null) {
                param_17.setTitle(title);
            }
        }
    }

    /**
     * Voice-control settings for single-channel dimmers. Same rules as the H801 variant, but with
     * fewer title keys (-99, -98 and -101 to -105).
     */
    private static void setSpeechParamsDimmer(Controller controller, Map<Integer, String> params) {

        //включение голосового управления
        ControllersParameter param_0 = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if (param_0 != null){
            String value = params.get(-100);
            // Same rule as the H801 setter: anything but "speech_enable", including a missing key,
            // writes 0.
            param_0.setValue(value != null && value.equals("speech_enable") ? 1 : 0);
        }

        //заголовки голосовых параметров
        ControllersParameter param_1 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if (param_1 != null){
            String title = params.get(-99);
            if (title != null) {
                param_1.setTitle(title);
            }
        }
        ControllersParameter param_2 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if (param_2 != null){
            String title = params.get(-98);
            if (title != null) {
                param_2.setTitle(title);
            }
        }
        ControllersParameter param_3 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param_3 != null){
            String title = params.get(-101);
            if (title != null) {
                param_3.setTitle(title);
            }
        }
        ControllersParameter param_4 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param_4 != null){
            String title = params.get(-102);
            if (title != null) {
                param_4.setTitle(title);
            }
        }
        ControllersParameter param_5 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param_5 != null){
            String title = params.get(-103);
            if (title != null) {
                param_5.setTitle(title);
            }
        }
        ControllersParameter param_6 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param_6 != null){
            String title = params.get(-104);
            if (title != null) {
                param_6.setTitle(title);
            }
        }
        ControllersParameter param_7 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param_7 != null){
            String title = params.get(-105);
            if (title != null) {
                param_7.setTitle(title);
            }
        }
    }

    /**
     * Single-channel dimmer layout: -2 is the name of channel 0 and its voice tag, and -1 is the
     * display color, which applies only to the RGB types listed in the color setter.
     */
    private static void setUiParametersDimmer(Controller controller, Map<Integer, String> params) {

        //канал
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-2) != null) {
                ch_0.setName(params.get(-2));
            }
        }

        //параметры
        //отображаемый цвет для канала 0
        setDisplayColorForRgbChannelInParameters(controller, -1, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        // Unlike the RGB setters, tag 0 is added even when -2 is absent, so the map passed on can
        // carry a null text for channel 0.
        newParams.put(0, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);

        setSpeechParamsDimmer(controller, params);
    }

    /**
     * Same layout as the plain dimmer, plus a second channel whose name is fixed rather than taken
     * from params.
     */
    private static void setUiParametersRelayMotionDimmer(Controller controller, Map<Integer, String> params) {

        //канал
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-2) != null) {
                ch_0.setName(params.get(-2));
            }
        }
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_1 != null){
            // Channel 1 always gets the fixed localized name from resources, whatever params
            // holds. Any name set elsewhere is replaced on every call.
            ch_1.setName(AppCore.getContext().getString(R.string.controllers_channel_in_motion));
        }

        //параметры
        //отображаемый цвет для канала 0
        setDisplayColorForRgbChannelInParameters(controller, -1, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        newParams.put(0, params.get(-2));
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);

        setSpeechParamsDimmer(controller, params);
    }

    /**
     * Three-channel RGB layout: -5, -6 and -7 name channels 0 to 2 and become their voice tags. -8
     * to -10 are the display colors and -11 to -13 the visibility keys.
     */
    private static void setUiParametersRgbDimmer(Controller controller, Map<Integer, String> params) {

        //управление видимостью каналов
        setVisibilityOfChannelsRgbDimmer(controller, params);

        //каналы
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-5) != null) {
                ch_0.setName(params.get(-5));
            }
        }
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_1 != null){
            if (params.get(-6) != null) {
                ch_1.setName(params.get(-6));
            }
        }
        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_2 != null){
            if (params.get(-7) != null) {
                ch_2.setName(params.get(-7));
            }
        }

        //параметры
        //отображаемые цвета каналов
        setDisplayColorForRgbChannelInParameters(controller, -8, params);
        setDisplayColorForRgbChannelInParameters(controller, -9, params);
        setDisplayColorForRgbChannelInParameters(controller, -10, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        // Only names that are present become tags, so a channel without a name in params gets no
        // tag entry at all.
        if (params.get(-5) != null) {
            newParams.put(0, params.get(-5));
        }
        if (params.get(-6) != null) {
            newParams.put(1, params.get(-6));
        }
        if (params.get(-7) != null) {
            newParams.put(2, params.get(-7));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);

        setSpeechParamsRgbDimmer(controller, params);
    }

    /**
     * Four-channel layout shifted by one from the three-channel one: -6 to -9 name channels 0 to 3
     * (for example -6 goes to channel 0 and to tag 0). -10 to -13 are colors and -14 to -17
     * visibility.
     */
    private static void setUiParametersRgbDimmer4(Controller controller, Map<Integer, String> params) {

        //управление видимостью каналов
        setVisibilityOfChannelsRgbDimmer4(controller, params);

        //каналы
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-6) != null) {
                ch_0.setName(params.get(-6));
            }
        }
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_1 != null){
            if (params.get(-7) != null) {
                ch_1.setName(params.get(-7));
            }
        }
        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_2 != null){
            if (params.get(-8) != null) {
                ch_2.setName(params.get(-8));
            }
        }
        Channel ch_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch_3 != null){
            if (params.get(-9) != null) {
                ch_3.setName(params.get(-9));
            }
        }

        //параметры
        //отображаемые цвета каналов
        setDisplayColorForRgbChannelInParameters(controller, -10, params);
        setDisplayColorForRgbChannelInParameters(controller, -11, params);
        setDisplayColorForRgbChannelInParameters(controller, -12, params);
        setDisplayColorForRgbChannelInParameters(controller, -13, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        if (params.get(-6) != null) {
            newParams.put(0, params.get(-6));
        }
        if (params.get(-7) != null) {
            newParams.put(1, params.get(-7));
        }
        if (params.get(-8) != null) {
            newParams.put(2, params.get(-8));
        }
        if (params.get(-9) != null) {
            newParams.put(3, params.get(-9));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);
        setSpeechParamsRgbDimmer4(controller, params);
    }

    /**
     * One visibility key per channel, placed right after the four color keys -10 to -13.
     */
    private static void setVisibilityOfChannelsRgbDimmer4(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannel(controller.getParameters(), params, -14);
        setVisibilityOfChannel(controller.getParameters(), params, -15);
        setVisibilityOfChannel(controller.getParameters(), params, -16);
        setVisibilityOfChannel(controller.getParameters(), params, -17);
    }

    /**
     * Uses exactly the same key layout and speech setter as the four-channel RGB dimmer.
     */
    private static void setUiParametersDownLight_FK_DL101_RGBW(Controller controller, Map<Integer, String> params) {

        //управление видимостью каналов
        setVisibilityOfChannelsDownLight_FK_DL101_RGBW(controller, params);

        //каналы
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-6) != null) {
                ch_0.setName(params.get(-6));
            }
        }
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_1 != null){
            if (params.get(-7) != null) {
                ch_1.setName(params.get(-7));
            }
        }
        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_2 != null){
            if (params.get(-8) != null) {
                ch_2.setName(params.get(-8));
            }
        }
        Channel ch_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch_3 != null){
            if (params.get(-9) != null) {
                ch_3.setName(params.get(-9));
            }
        }

        //параметры
        //отображаемые цвета каналов
        setDisplayColorForRgbChannelInParameters(controller, -10, params);
        setDisplayColorForRgbChannelInParameters(controller, -11, params);
        setDisplayColorForRgbChannelInParameters(controller, -12, params);
        setDisplayColorForRgbChannelInParameters(controller, -13, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        if (params.get(-6) != null) {
            newParams.put(0, params.get(-6));
        }
        if (params.get(-7) != null) {
            newParams.put(1, params.get(-7));
        }
        if (params.get(-8) != null) {
            newParams.put(2, params.get(-8));
        }
        if (params.get(-9) != null) {
            newParams.put(3, params.get(-9));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);
        setSpeechParamsRgbDimmer4(controller, params);
    }

    /**
     * Same four visibility keys as the four-channel RGB dimmer, since the two layouts match.
     */
    private static void setVisibilityOfChannelsDownLight_FK_DL101_RGBW(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannel(controller.getParameters(), params, -14);
        setVisibilityOfChannel(controller.getParameters(), params, -15);
        setVisibilityOfChannel(controller.getParameters(), params, -16);
        setVisibilityOfChannel(controller.getParameters(), params, -17);
    }

    /**
     * Five-channel layout: -6 to -10 name channels 0 to 4, -11 to -15 are colors and -16 to -20
     * visibility. The speech keys start at -98, so they never overlap these.
     */
    private static void setUiParametersH801Dimmer5(Controller controller, Map<Integer, String> params) {

        //управление видимостью каналов
        setVisibilityOfChannelsH801Dimmer5(controller, params);

        //каналы
        Channel ch_0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_0 != null){
            if (params.get(-6) != null) {
                ch_0.setName(params.get(-6));
            }
        }
        Channel ch_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_1 != null){
            if (params.get(-7) != null) {
                ch_1.setName(params.get(-7));
            }
        }
        Channel ch_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch_2 != null){
            if (params.get(-8) != null) {
                ch_2.setName(params.get(-8));
            }
        }
        Channel ch_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch_3 != null){
            if (params.get(-9) != null) {
                ch_3.setName(params.get(-9));
            }
        }
        Channel ch_4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (ch_4 != null){
            if (params.get(-10) != null) {
                ch_4.setName(params.get(-10));
            }
        }

        //параметры
        //отображаемые цвета каналов
        setDisplayColorForRgbChannelInParameters(controller, -11, params);
        setDisplayColorForRgbChannelInParameters(controller, -12, params);
        setDisplayColorForRgbChannelInParameters(controller, -13, params);
        setDisplayColorForRgbChannelInParameters(controller, -14, params);
        setDisplayColorForRgbChannelInParameters(controller, -15, params);

        //теги для распознавания голосом
        Map<Integer, String> newParams = new HashMap<>();
        if (params.get(-6) != null) {
            newParams.put(0, params.get(-6));
        }
        if (params.get(-7) != null) {
            newParams.put(1, params.get(-7));
        }
        if (params.get(-8) != null) {
            newParams.put(2, params.get(-8));
        }
        if (params.get(-9) != null) {
            newParams.put(3, params.get(-9));
        }
        if (params.get(-10) != null) {
            newParams.put(4, params.get(-10));
        }
        addNewVoiceTagsForChannels(controller.getIdentifier(), newParams);
        setSpeechParamsH801Dimmer5(controller, params);
    }

    /**
     * Five visibility keys, one per channel, following the color keys -11 to -15.
     */
    private static void setVisibilityOfChannelsH801Dimmer5(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannel(controller.getParameters(), params, -16);
        setVisibilityOfChannel(controller.getParameters(), params, -17);
        setVisibilityOfChannel(controller.getParameters(), params, -18);
        setVisibilityOfChannel(controller.getParameters(), params, -19);
        setVisibilityOfChannel(controller.getParameters(), params, -20);
    }

    /**
     * Three visibility keys, one per channel, following the color keys -8 to -10.
     */
    private static void setVisibilityOfChannelsRgbDimmer(Controller controller, Map<Integer, String> params) {
        setVisibilityOfChannel(controller.getParameters(), params, -11);
        setVisibilityOfChannel(controller.getParameters(), params, -12);
        setVisibilityOfChannel(controller.getParameters(), params, -13);
    }

    /**
     * Keys of newTexts are zero-based channel numbers, and the values are the channel names to use
     * as voice tags.
     */
    private static void addNewVoiceTagsForChannels(ControllerIdentifier identifier,
                                                   Map<Integer, String> newTexts){
        VoiceData.addNewVoiceTagsForChannels(identifier, newTexts);
    }

    /**
     * Works only for the controller types checked below; for every other type the color keys are
     * ignored. The same number is both the key in params and the number of the parameter that gets
     * the value.
     */
    private static void setDisplayColorForRgbChannelInParameters(Controller controller,
                                                                 int channelNumb,
                                                                 Map<Integer, String> params){

        //эта настройка должны быть только для контроллеров с rgb лентой

        if (ControllersHelper.isRgbDimmer4(controller)){
        } else {
            if (ControllersHelper.isRgbDimmer130(controller)){
            } else {
                if (ControllersHelper.isDownLightFKDL101RGBW(controller)){
                } else {
                    if (ControllersHelper.isH801Dimmer5(controller)){
                    } else {
                        if (ControllersHelper.isSonoffB1(controller)){
                        } else {
                            if (ControllersHelper.isDownLightFKDL101RGBWC(controller)){
                            } else {
                                if (controller.getType() == ControllerType.RelaySonoffLed) {
                                } else {
                                    // Every listed type reaches the parsing below through an empty
                                    // branch; any other type leaves here without touching the
                                    // parameters.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        String colorString = ControllersHelper.getParamValueByNumb(channelNumb, params);

        int color = 0;
        // The color must be a decimal integer string: "123" gives 123, while "ff0000" or a missing
        // key makes parseInt throw. The exception is logged and the parameter keeps its old value.
        try {
            color = Integer.parseInt(colorString);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("ControllersHelperUiParams setDisplayColorForRgbChannelInParameters() Exception = " + e);
            return;
        }
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(channelNumb, controller.getParameters());

        if (param == null){
            return;
        }
        // Reached only when parsing succeeded and the controller actually has a parameter with
        // this number.
        param.setValue(color);
    }

    /**
     * Unlike the color setter, this one always writes a value. A missing key and an unparseable
     * string both end as 0, so the old value is overwritten either way.
     */
    private static void setParamValue_DisplayMode(ControllersParameter param, Map<Integer, String> params){

        if (param == null) {
            return;
        }

        String stringValue = params.get(param.getNumber());

        if (stringValue == null){
            stringValue = String.valueOf(0);
        }

        int value = 0;
        try {
            // On failure value stays 0 and is still written below; only the log shows the bad
            // input.
            value = Integer.parseInt(stringValue);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("ControllersHelperUiParams setParamValue_DisplayMode() Exception = " + e);
        }
        param.setValue(value);
    }

    private static void setVisibilityOfChannelsBarrier100(Controller controller, Map<Integer, String> params) {
    }

    private static void setVisibilityOfChannelsBarrier120(Controller controller, Map<Integer, String> params) {
    }

    private static void setVisibilityOfChannelsGateway100(Controller controller, Map<Integer, String> params) {
    }

    private static void setVisibilityOfChannelsGateway110(Controller controller, Map<Integer, String> params) {
    }

    private static void setVisibilityOfChannelsGateway120(Controller controller, Map<Integer, String> params) {
    }

    private static void setVisibilityOfChannelsGateway140(Controller controller, Map<Integer, String> params) {
    }
}
