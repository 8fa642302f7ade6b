package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.AnaviThermoHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that push names from a map keyed by negative numbers onto a controller's channels
 * and speech parameters. What each key means depends on the controller type. Neither the
 * controller nor the map may be null, or the first lookup throws a NullPointerException.
 */
public class ControllersHelper_Utils_UiParamsSetter {






    /*---------------------------------------------------------------------------------------
       Передача каналам, параметрам контроллеров и голосовым меткам, отображаемых в UI,
       новых изменяемых ими данных
    */

    //Устанавливает названиям параметров голосового набора для ограничителя температуры с двумя датчиками
    private static void setSpeechParamsThermoLimiter2Sensors1m(Controller controller, Map<Integer, String> speechNamesByNumber){

        // Speech is switched on only when key -100 holds exactly "speech_enable", compared
        // case-sensitively. Any other string, or no -100 entry, writes 0. So unlike the titles
        // below, an absent key still resets this flag.
        ControllersParameter param_speech_enable = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(param_speech_enable != null){
            int param_speech_enable_value = 0;
            if(speechNamesByNumber.get(-100) != null && speechNamesByNumber.get(-100).equals("speech_enable")){
                param_speech_enable_value = 1;
            }
            param_speech_enable.setValue(param_speech_enable_value);
        }

        // Each title is overwritten only when its key is present. A missing key or a missing
        // parameter leaves the current title as it is. The keys here are -99, -98, -101 and -102,
        // skipping -100 because that key carries the on/off flag.
        ControllersParameter target_param_2 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(target_param_2 != null){
            if(speechNamesByNumber.get(-99) != null) {
                target_param_2.setTitle(speechNamesByNumber.get(-99));
            }
        }

        ControllersParameter target_param_3 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(target_param_3 != null){
            if(speechNamesByNumber.get(-98) != null) {
                target_param_3.setTitle(speechNamesByNumber.get(-98));
            }
        }

        ControllersParameter target_param_4 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(target_param_4 != null){
            if(speechNamesByNumber.get(-101) != null) {
                target_param_4.setTitle(speechNamesByNumber.get(-101));
            }
        }

        ControllersParameter target_param_5 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(target_param_5 != null){
            if(speechNamesByNumber.get(-102) != null) {
                target_param_5.setTitle(speechNamesByNumber.get(-102));
            }
        }

    }


    //Устанавливает названия каналам для комбошлюза
    private static void setUiParametersGateSys(Controller controller, Map<Integer, String> channelsDataByChannelsNumbers){

        // Key -n names channel n, for channels 1 to 4 (for example, -3 goes to channel 3). A
        // missing key keeps the old name and a missing channel is skipped. Channels here come from
        // controller.getChannel(n), not from the number-based lookup in ChannelsHelper used for
        // the other types.
        Channel target_channel_1 = controller.getChannel(1);
        if(target_channel_1 != null){
            if(channelsDataByChannelsNumbers.get(-1) != null) {
                target_channel_1.setName(channelsDataByChannelsNumbers.get(-1));
            }
        }

        Channel target_channel_2 = controller.getChannel(2);
        if(target_channel_2 != null){
            if(channelsDataByChannelsNumbers.get(-2) != null) {
                target_channel_2.setName(channelsDataByChannelsNumbers.get(-2));
            }
        }

        Channel target_channel_3 = controller.getChannel(3);
        if(target_channel_3 != null){
            if(channelsDataByChannelsNumbers.get(-3) != null) {
                target_channel_3.setName(channelsDataByChannelsNumbers.get(-3));
            }
        }

        Channel target_channel_4 = controller.getChannel(4);
        if(target_channel_4 != null){
            if(channelsDataByChannelsNumbers.get(-4) != null) {
                target_channel_4.setName(channelsDataByChannelsNumbers.get(-4));
            }
        }

        // The same map goes on to the speech setter. Its keys -100, -99 and -98 cannot collide
        // with the channel keys -1 to -4.
        setSpeechParamsGateSys(controller, channelsDataByChannelsNumbers);

    }


    //Устанавливает названиям параметров голосового набора для комбошлюза
    private static void setSpeechParamsGateSys(Controller controller, Map<Integer, String> speechNamesByNumber){

        // This follows the same rule as the other types: speech is on only for an exact
        // "speech_enable" at -100, and off for anything else or nothing.
        ControllersParameter speech_enable_param = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(speech_enable_param != null){
            int speech_enable_param_value = 0;
            if(speechNamesByNumber.get(-100) != null && speechNamesByNumber.get(-100).equals("speech_enable")){
                speech_enable_param_value = 1;
            }
            speech_enable_param.setValue(speech_enable_param_value);
        }

        // The combo gateway takes only two speech titles, -99 and -98. Other keys in the map are
        // ignored here.
        ControllersParameter target_param_2 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(target_param_2 != null){
            if(speechNamesByNumber.get(-99) != null) {
                target_param_2.setTitle(speechNamesByNumber.get(-99));
            }
        }

        ControllersParameter target_param_3 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(target_param_3 != null){
            if(speechNamesByNumber.get(-98) != null) {
                target_param_3.setTitle(speechNamesByNumber.get(-98));
            }
        }

    }




    //Устанавливает названия каналам для метеостанции
    private static void setUiParametersMeteo(Controller controller, Map<Integer, String> channelsDataByChannelsNumbers){

        // Keys -9 to -16 name channels 0 to 7, so the key is -(channel + 9). For example, -13
        // names channel 4, CO2. A missing key falls back to a localized default, so every existing
        // channel is renamed on every call, even when the map does not mention it. The "" start
        // value is replaced on both branches.
        String newChannelName_temperature = "";
        if(channelsDataByChannelsNumbers.get(-9) == null){
            // Default names are read through AppCore.getContext(), so the application context must
            // be available before this runs.
            newChannelName_temperature = AppCore.getContext().getString(R.string.controllers_channel_temperature);
        }else{
            newChannelName_temperature = channelsDataByChannelsNumbers.get(-9);
        }

        String newChannelName_humidity = "";
        if(channelsDataByChannelsNumbers.get(-10) == null){
            newChannelName_humidity = AppCore.getContext().getString(R.string.controllers_channel_humidity);
        }else{
            newChannelName_humidity = channelsDataByChannelsNumbers.get(-10);
        }

        String newChannelName_pressure = "";
        if(channelsDataByChannelsNumbers.get(-11) == null){
            newChannelName_pressure = AppCore.getContext().getString(R.string.controllers_channel_pressure);
        }else{
            newChannelName_pressure = channelsDataByChannelsNumbers.get(-11);
        }

        String newChannelName_luminosity = "";
        if(channelsDataByChannelsNumbers.get(-12) == null){
            newChannelName_luminosity = AppCore.getContext().getString(R.string.controllers_channel_luminosity);
        }else{
            newChannelName_luminosity = channelsDataByChannelsNumbers.get(-12);
        }

        String newChannelName_co2 = "";
        if(channelsDataByChannelsNumbers.get(-13) == null){
            newChannelName_co2 = AppCore.getContext().getString(R.string.controllers_channel_co2);
        }else{
            newChannelName_co2 = channelsDataByChannelsNumbers.get(-13);
        }

        String newChannelName_dust1 = "";
        if(channelsDataByChannelsNumbers.get(-14) == null){
            newChannelName_dust1 = AppCore.getContext().getString(R.string.controllers_channel_dust1_0);
        }else{
            newChannelName_dust1 = channelsDataByChannelsNumbers.get(-14);
        }

        String newChannelName_dust2 = "";
        if(channelsDataByChannelsNumbers.get(-15) == null){
            newChannelName_dust2 = AppCore.getContext().getString(R.string.controllers_channel_dust2_5);
        }else{
            newChannelName_dust2 = channelsDataByChannelsNumbers.get(-15);
        }

        String newChannelName_aqi = "";
        if(channelsDataByChannelsNumbers.get(-16) == null){
            newChannelName_aqi = AppCore.getContext().getString(R.string.controllers_channel_dust_aqi);
        }else{
            newChannelName_aqi = channelsDataByChannelsNumbers.get(-16);
        }


        // Channels are looked up by channel number. A channel that does not exist is skipped, but
        // its resolved name is still passed to the voice tags below.
        Channel target_channel_temperature = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(target_channel_temperature != null) {
            target_channel_temperature.setName(newChannelName_temperature);
        }

        Channel target_channel_humidity = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(target_channel_humidity != null) {
            target_channel_humidity.setName(newChannelName_humidity);
        }

        Channel target_channel_pressure = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(target_channel_pressure != null) {
            target_channel_pressure.setName(newChannelName_pressure);
        }

        Channel target_channel_luminosity = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if(target_channel_luminosity != null) {
            target_channel_luminosity.setName(newChannelName_luminosity);
        }

        Channel target_channel_co2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if(target_channel_co2 != null) {
            target_channel_co2.setName(newChannelName_co2);
        }

        Channel target_channel_dust1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if(target_channel_dust1 != null) {
            target_channel_dust1.setName(newChannelName_dust1);
        }

        Channel target_channel_dust2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if(target_channel_dust2 != null) {
            target_channel_dust2.setName(newChannelName_dust2);
        }

        Channel target_channel_aqi = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if(target_channel_aqi != null) {
            target_channel_aqi.setName(newChannelName_aqi);
        }




        // This map is keyed by channel number 0 to 7, not by the negative input keys. It always
        // holds all eight resolved names, whichever channels exist.
        Map<Integer, String> newChannelsNamesByNumbers = new HashMap<>();
        newChannelsNamesByNumbers.put(0, newChannelName_temperature);
        newChannelsNamesByNumbers.put(1, newChannelName_humidity);
        newChannelsNamesByNumbers.put(2, newChannelName_pressure);
        newChannelsNamesByNumbers.put(3, newChannelName_luminosity);
        newChannelsNamesByNumbers.put(4, newChannelName_co2);
        newChannelsNamesByNumbers.put(5, newChannelName_dust1);
        newChannelsNamesByNumbers.put(6, newChannelName_dust2);
        newChannelsNamesByNumbers.put(7, newChannelName_aqi);


        //Добавляем новые голосовые метки
        addNewVoiceTagsForChannels(controller.getIdentifier(), newChannelsNamesByNumbers);


        // The original input map is passed on, not the resolved names. Its speech keys -98 to -108
        // do not overlap the channel keys -9 to -16.
        setSpeechParamsMeteo(controller, channelsDataByChannelsNumbers);

    }


    //Устанавливает названиям параметров голосового набора для метеостанции
    private static void setSpeechParamsMeteo(Controller controller, Map<Integer, String> speechNamesByNumber){

        // Key -100 sets the on/off value (1 for an exact "speech_enable", otherwise 0). All other
        // keys below only set titles, and only when present.
        ControllersParameter param_speech_enable = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(param_speech_enable != null){
            int param_speech_enable_value = 0;
            if(speechNamesByNumber.get(-100) != null && speechNamesByNumber.get(-100).equals("speech_enable")){
                param_speech_enable_value = 1;
            }
            param_speech_enable.setValue(param_speech_enable_value);
        }

        ControllersParameter target_param_2 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(target_param_2 != null){
            if(speechNamesByNumber.get(-99) != null) {
                target_param_2.setTitle(speechNamesByNumber.get(-99));
            }
        }

        ControllersParameter target_param_3 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(target_param_3 != null){
            if(speechNamesByNumber.get(-98) != null) {
                target_param_3.setTitle(speechNamesByNumber.get(-98));
            }
        }


        // For the weather station, title keys continue below -100, from -101 down to -108.
        ControllersParameter target_param_4 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(target_param_4 != null){
            if(speechNamesByNumber.get(-101) != null) {
                target_param_4.setTitle(speechNamesByNumber.get(-101));
            }
        }

        ControllersParameter target_param_5 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(target_param_5 != null){
            if(speechNamesByNumber.get(-102) != null) {
                target_param_5.setTitle(speechNamesByNumber.get(-102));
            }
        }


        ControllersParameter target_param_6 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(target_param_6 != null){
            if(speechNamesByNumber.get(-103) != null) {
                target_param_6.setTitle(speechNamesByNumber.get(-103));
            }
        }

        ControllersParameter target_param_7 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(target_param_7 != null){
            if(speechNamesByNumber.get(-104) != null) {
                target_param_7.setTitle(speechNamesByNumber.get(-104));
            }
        }

        ControllersParameter target_param_8 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(target_param_8 != null){
            if(speechNamesByNumber.get(-105) != null) {
                target_param_8.setTitle(speechNamesByNumber.get(-105));
            }
        }


        ControllersParameter target_param_9 = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(target_param_9 != null){
            if(speechNamesByNumber.get(-106) != null) {
                target_param_9.setTitle(speechNamesByNumber.get(-106));
            }
        }

        ControllersParameter target_param_10 = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if(target_param_10 != null){
            if(speechNamesByNumber.get(-107) != null) {
                target_param_10.setTitle(speechNamesByNumber.get(-107));
            }
        }

        ControllersParameter target_param_11 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if(target_param_11 != null){
            if(speechNamesByNumber.get(-108) != null) {
                target_param_11.setTitle(speechNamesByNumber.get(-108));
            }
        }


    }




    //Устанавливает названия каналам для Anavi Thermo
    private static void setUiParametersAnaviThermo(Controller controller, Map<Integer, String> channelsDataByChannelsNumbers){

        // Keys -12 to -23 name channels 0 to 11, so the key is -(channel + 12). For example, -15
        // names channel 3. The same number means a different thing per type: -12 is the first
        // thermometer here but luminosity for the weather station. A missing key takes
        // AnaviThermoHelper.getDefaultChannelName with the zero-based channel index, so every
        // existing channel is renamed.
        String newChannelName_Thermometr_1 = "";
        if(channelsDataByChannelsNumbers.get(-12) == null){
            newChannelName_Thermometr_1 = AnaviThermoHelper.getDefaultChannelName(0);
        }else{
            newChannelName_Thermometr_1 = channelsDataByChannelsNumbers.get(-12);
        }

        String newChannelName_Thermometr_2 = "";
        if(channelsDataByChannelsNumbers.get(-13) == null){
            newChannelName_Thermometr_2 = AnaviThermoHelper.getDefaultChannelName(1);
        }else{
            newChannelName_Thermometr_2 = channelsDataByChannelsNumbers.get(-13);
        }
        String newChannelName_Thermometr_3 = "";
        if(channelsDataByChannelsNumbers.get(-14) == null){
            newChannelName_Thermometr_3 = AnaviThermoHelper.getDefaultChannelName(2);
        }else{
            newChannelName_Thermometr_3 = channelsDataByChannelsNumbers.get(-14);
        }
        String newChannelName_Thermometr_4 = "";
        if(channelsDataByChannelsNumbers.get(-15) == null){
            newChannelName_Thermometr_4 = AnaviThermoHelper.getDefaultChannelName(3);
        }else{
            newChannelName_Thermometr_4 = channelsDataByChannelsNumbers.get(-15);
        }

        String newChannelName_Thermometr_5 = "";
        if(channelsDataByChannelsNumbers.get(-16) == null){
            newChannelName_Thermometr_5 = AnaviThermoHelper.getDefaultChannelName(4);
        }else{
            newChannelName_Thermometr_5 = channelsDataByChannelsNumbers.get(-16);
        }
        String newChannelName_Thermometr_6 = "";
        if(channelsDataByChannelsNumbers.get(-17) == null){
            newChannelName_Thermometr_6 = AnaviThermoHelper.getDefaultChannelName(5);
        }else{
            newChannelName_Thermometr_6 = channelsDataByChannelsNumbers.get(-17);
        }
        String newChannelName_Thermometr_7 = "";
        if(channelsDataByChannelsNumbers.get(-18) == null){
            newChannelName_Thermometr_7 = AnaviThermoHelper.getDefaultChannelName(6);
        }else{
            newChannelName_Thermometr_7 = channelsDataByChannelsNumbers.get(-18);
        }
        String newChannelName_Thermometr_8 = "";
        if(channelsDataByChannelsNumbers.get(-19) == null){
            newChannelName_Thermometr_8 = AnaviThermoHelper.getDefaultChannelName(7);
        }else{
            newChannelName_Thermometr_8 = channelsDataByChannelsNumbers.get(-19);
        }
        String newChannelName_Thermometr_9 = "";
        if(channelsDataByChannelsNumbers.get(-20) == null){
            newChannelName_Thermometr_9 = AnaviThermoHelper.getDefaultChannelName(8);
        }else{
            newChannelName_Thermometr_9 = channelsDataByChannelsNumbers.get(-20);
        }
        String newChannelName_Thermometr_10 = "";
        if(channelsDataByChannelsNumbers.get(-21) == null){
            newChannelName_Thermometr_10 = AnaviThermoHelper.getDefaultChannelName(9);
        }else{
            newChannelName_Thermometr_10 = channelsDataByChannelsNumbers.get(-21);
        }
        String newChannelName_Thermometr_11 = "";
        if(channelsDataByChannelsNumbers.get(-22) == null){
            newChannelName_Thermometr_11 = AnaviThermoHelper.getDefaultChannelName(10);
        }else{
            newChannelName_Thermometr_11 = channelsDataByChannelsNumbers.get(-22);
        }
        String newChannelName_Thermometr_12 = "";
        if(channelsDataByChannelsNumbers.get(-23) == null){
            newChannelName_Thermometr_12 = AnaviThermoHelper.getDefaultChannelName(11);
        }else{
            newChannelName_Thermometr_12 = channelsDataByChannelsNumbers.get(-23);
        }


        Channel target_channel_thermometr_1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(target_channel_thermometr_1 != null) {
            target_channel_thermometr_1.setName(newChannelName_Thermometr_1);
        }

        Channel target_channel_thermometr_2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(target_channel_thermometr_2 != null) {
            target_channel_thermometr_2.setName(newChannelName_Thermometr_2);
        }

        Channel target_channel_thermometr_3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(target_channel_thermometr_3 != null) {
            target_channel_thermometr_3.setName(newChannelName_Thermometr_3);
        }


        // Channel 4 is set before channel 3. Each assignment touches only its own channel, so this
        // order has no effect on the result.
        Channel target_channel_thermometr_5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if(target_channel_thermometr_5 != null) {
            target_channel_thermometr_5.setName(newChannelName_Thermometr_5);
        }


        Channel target_channel_thermometr_4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if(target_channel_thermometr_4 != null) {
            target_channel_thermometr_4.setName(newChannelName_Thermometr_4);
        }


        Channel target_channel_thermometr_6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if(target_channel_thermometr_6 != null) {
            target_channel_thermometr_6.setName(newChannelName_Thermometr_6);
        }

        Channel target_channel_thermometr_7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if(target_channel_thermometr_7 != null) {
            target_channel_thermometr_7.setName(newChannelName_Thermometr_7);
        }

        Channel target_channel_thermometr_8 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if(target_channel_thermometr_8 != null) {
            target_channel_thermometr_8.setName(newChannelName_Thermometr_8);
        }

        Channel target_channel_thermometr_9 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 8);
        if(target_channel_thermometr_9 != null) {
            target_channel_thermometr_9.setName(newChannelName_Thermometr_9);
        }


        Channel target_channel_thermometr_10 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 9);
        if(target_channel_thermometr_10 != null) {
            target_channel_thermometr_10.setName(newChannelName_Thermometr_10);
        }
        Channel target_channel_thermometr_11 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 10);
        if(target_channel_thermometr_11 != null) {
            target_channel_thermometr_11.setName(newChannelName_Thermometr_11);
        }
        Channel target_channel_thermometr_12 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 11);
        if(target_channel_thermometr_12 != null) {
            target_channel_thermometr_12.setName(newChannelName_Thermometr_12);
        }



        // Twelve entries keyed by channel number 0 to 11 are built for the voice tags, whether or
        // not each channel exists on the controller.
        Map<Integer, String> newChannelsNamesByNumbers = new HashMap<>();
        newChannelsNamesByNumbers.put(0, newChannelName_Thermometr_1);
        newChannelsNamesByNumbers.put(1, newChannelName_Thermometr_2);
        newChannelsNamesByNumbers.put(2, newChannelName_Thermometr_3);
        newChannelsNamesByNumbers.put(3, newChannelName_Thermometr_4);
        newChannelsNamesByNumbers.put(4, newChannelName_Thermometr_5);
        newChannelsNamesByNumbers.put(5, newChannelName_Thermometr_6);
        newChannelsNamesByNumbers.put(6, newChannelName_Thermometr_7);
        newChannelsNamesByNumbers.put(7, newChannelName_Thermometr_8);
        newChannelsNamesByNumbers.put(8, newChannelName_Thermometr_9);
        newChannelsNamesByNumbers.put(9, newChannelName_Thermometr_10);
        newChannelsNamesByNumbers.put(10, newChannelName_Thermometr_11);
        newChannelsNamesByNumbers.put(11, newChannelName_Thermometr_12);

        // This writes every resolved name to the debug log, defaults included.
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelperUiParams", "setUiParametersAnaviThermo() newChannelsNamesByNumbers = " + newChannelsNamesByNumbers);


        // This step runs before the speech setter. Voice tags always receive all twelve names,
        // including defaults for keys the caller left out.
        addNewVoiceTagsForChannels(controller.getIdentifier(), newChannelsNamesByNumbers);



        // The original input map is passed on. The speech keys -98 to -112 lie outside the channel
        // key range -12 to -23.
        setSpeechParamsAnaviThermo(controller, channelsDataByChannelsNumbers);

    }


    //Устанавливает названиям параметров голосового набора для Anavi Thermo
    private static void setSpeechParamsAnaviThermo(Controller controller, Map<Integer, String> speechNamesByNumber){

        // The rule matches the other types: 1 only for an exact "speech_enable" at -100, and 0
        // otherwise, including when the key is absent.
        ControllersParameter param_speech_enable = ControllersParametersHelper.getParamByNumber(-100, controller.getParameters());
        if(param_speech_enable != null){
            int param_speech_enable_value = 0;
            if(speechNamesByNumber.get(-100) != null && speechNamesByNumber.get(-100).equals("speech_enable")){
                param_speech_enable_value = 1;
            }
            param_speech_enable.setValue(param_speech_enable_value);
        }

        ControllersParameter target_param_2 = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        if(target_param_2 != null){
            if(speechNamesByNumber.get(-99) != null) {
                target_param_2.setTitle(speechNamesByNumber.get(-99));
            }
        }

        ControllersParameter target_param_3 = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        if(target_param_3 != null){
            if(speechNamesByNumber.get(-98) != null) {
                target_param_3.setTitle(speechNamesByNumber.get(-98));
            }
        }


        // For Anavi Thermo, title keys run from -101 down to -112, twelve in all, plus -99 and -98
        // above. A missing key or a missing parameter leaves that title unchanged.
        ControllersParameter target_param_1 = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if(target_param_1 != null){
            if(speechNamesByNumber.get(-101) != null) {
                target_param_1.setTitle(speechNamesByNumber.get(-101));
            }
        }

        ControllersParameter target_param_5 = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(target_param_5 != null){
            if(speechNamesByNumber.get(-102) != null) {
                target_param_5.setTitle(speechNamesByNumber.get(-102));
            }
        }


        ControllersParameter target_param_6 = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(target_param_6 != null){
            if(speechNamesByNumber.get(-103) != null) {
                target_param_6.setTitle(speechNamesByNumber.get(-103));
            }
        }

        ControllersParameter target_param_7 = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(target_param_7 != null){
            if(speechNamesByNumber.get(-104) != null) {
                target_param_7.setTitle(speechNamesByNumber.get(-104));
            }
        }

        ControllersParameter target_param_8 = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(target_param_8 != null){
            if(speechNamesByNumber.get(-105) != null) {
                target_param_8.setTitle(speechNamesByNumber.get(-105));
            }
        }


        ControllersParameter target_param_9 = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(target_param_9 != null){
            if(speechNamesByNumber.get(-106) != null) {
                target_param_9.setTitle(speechNamesByNumber.get(-106));
            }
        }

        ControllersParameter target_param_10 = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if(target_param_10 != null){
            if(speechNamesByNumber.get(-107) != null) {
                target_param_10.setTitle(speechNamesByNumber.get(-107));
            }
        }

        ControllersParameter target_param_11 = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if(target_param_11 != null){
            if(speechNamesByNumber.get(-108) != null) {
                target_param_11.setTitle(speechNamesByNumber.get(-108));
            }
        }

        ControllersParameter target_param_12 = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if(target_param_12 != null){
            if(speechNamesByNumber.get(-109) != null) {
                target_param_12.setTitle(speechNamesByNumber.get(-109));
            }
        }

        ControllersParameter target_param_13 = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if(target_param_13 != null){
            if(speechNamesByNumber.get(-110) != null) {
                target_param_13.setTitle(speechNamesByNumber.get(-110));
            }
        }

        ControllersParameter target_param_14 = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        if(target_param_14 != null){
            if(speechNamesByNumber.get(-111) != null) {
                target_param_14.setTitle(speechNamesByNumber.get(-111));
            }
        }

        ControllersParameter target_param_15 = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        if(target_param_15 != null){
            if(speechNamesByNumber.get(-112) != null) {
                target_param_15.setTitle(speechNamesByNumber.get(-112));
            }
        }


    }












}
