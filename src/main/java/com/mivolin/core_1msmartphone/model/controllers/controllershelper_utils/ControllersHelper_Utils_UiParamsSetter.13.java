package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that copy UI texts from a map keyed by negative integers onto a controller's
 * channels and parameters, with one group of methods per controller type. The same key means
 * different things for different types, so a map has to be applied with the method for the type it
 * was built for.
 */
public class ControllersHelper_Utils_UiParamsSetter {


    //методы, устанавливающиие настройки интерфейса для отдельных контроллеров в зависимости от их типа
    private static void setUiParametersLeakage (Controller accessController, Map<Integer, String> uiParams) {
        //устанавливаем названия каналов
        Channel leakageChannel_ch0 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 0);
        // Channel numbers and UI keys do not run in step. Channels 0 to 3 read keys -1 to -4, but
        // channel 9 reads -5 and channel 11 reads -6. A missing channel or a missing key leaves
        // that channel's current name unchanged.
        String ch0_name = null;
        if (leakageChannel_ch0 != null) {
            ch0_name = uiParams.get(-1);//ключ из интерфейса  для первого канала дискретности (утечка/вибрация)
            if (ch0_name != null) {
                leakageChannel_ch0.setName(ch0_name);
            }
        }
        Channel leakageChannel_ch1 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 1);
        String ch1_name = null;
        if (leakageChannel_ch1 != null) {
            ch1_name = uiParams.get(-2);//ключ для второго канала дискретности (вскрытие)
            if (ch1_name != null) {
                leakageChannel_ch1.setName(ch1_name);
            }
        }
        Channel leakageChannel_ch2 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 2);
        String ch2_name = null;
        if (leakageChannel_ch2 != null) {
            ch2_name = uiParams.get(-3);//ключ для третьего канала дискретности (канал 3, теже возможные значения, что у ch1)
            if (ch2_name != null) {
                leakageChannel_ch2.setName(ch2_name);
            }
        }
        Channel leakageChannel_ch3 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 3);
        String ch3_name = null;
        if (leakageChannel_ch3 != null) {
            ch3_name = uiParams.get(-4);//ключ для четвертого канала дискретности (контроль температуры)
            if (ch3_name != null) {
                leakageChannel_ch3.setName(ch3_name);
            }
        }
        Channel leakageChannel_ch9 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 9);
        String ch9_name = null;
        if (leakageChannel_ch9 != null) {
            ch9_name = uiParams.get(-5);//ключ для девятого канала дискретности (канал 2, теже возможные значения, что у ch1)
            if (ch9_name != null) {
                leakageChannel_ch9.setName(ch9_name);
            }
        }
        Channel leakageChannel_ch11 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 11);
        String ch11_name = null;
        if (leakageChannel_ch11 != null) {
            ch11_name = uiParams.get(-6);//ключ для 11 канала дискретности - тревожная кнопка контроля вибрации
            if (ch11_name != null) {
                leakageChannel_ch11.setName(ch11_name);
            }
        }

        //пока обрабатываем только наиболее важные каналы
        Map<Integer, String> voiceTags = new HashMap<>();
        // Entries 0 and 1 are always added, even when channel 0 or 1 is absent or its key is
        // missing, so this map can carry null values (HashMap accepts them). Channels 2, 3, 9 and
        // 11 get an entry only when the channel exists and its key holds a name.
        voiceTags.put(0, uiParams.get(-1));
        voiceTags.put(1, uiParams.get(-2));
        if (ch2_name != null) {
            voiceTags.put(2, ch2_name);
        }
        if (ch3_name != null) {
            voiceTags.put(3, ch3_name);
        }
        if (ch9_name != null) {
            voiceTags.put(9, ch9_name);
        }
        if (ch11_name != null) {
            voiceTags.put(11, ch11_name);
        }
        // The voice-tag map is keyed by channel number, not by UI key, so channel 9 is stored
        // under 9, not -5. It is passed together with the controller identifier.
        addNewVoiceTagsForChannels(accessController.getIdentifier(), voiceTags);

        // None of the three steps reads what an earlier one wrote; each reads uiParams on its own.
        // Missing keys in one step therefore do not stop the others.
        setSpeechParamsLeakage(accessController, uiParams);

        //устанавливаем видимость каналов
        setVisibilityOfChannelsLeakage(accessController, uiParams);
    }

    /**
     * The visibility keys -7 to -10 are separate from the channel-name keys -1 to -6. They are
     * passed with the controller's parameter list, not its channel list.
     */
    private static void setVisibilityOfChannelsLeakage(Controller leakageController, Map<Integer, String> uiParams) {
        //моник вибрации
        setVisibilityOfChannel(leakageController.getParameters(), uiParams, -7);
        //вскрытие
        setVisibilityOfChannel(leakageController.getParameters(), uiParams, -8);
        //канал
        setVisibilityOfChannel(leakageController.getParameters(), uiParams, -9);
        //канал
        setVisibilityOfChannel(leakageController.getParameters(), uiParams, -10);
    }

    /**
     * Each parameter number is also its key in uiParams, e.g. parameter -104 takes its title from
     * uiParams.get(-104). The numbers belong to this controller's table: -108 is reset_defrost_to
     * and -111 get_temp_humid here, but get_temp_humid and get_identifiers in
     * setSpeechParamsLeakage130. Entries cannot be copied between these methods without
     * renumbering.
     */
    private static void setSpeechParamsLeakage(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(-100, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(-100);
            // Speech is switched on only when the UI sends exactly "speech_enable", compared
            // case-sensitively. Any other text, or no -100 key at all, writes 0, so the stored
            // value is always overwritten whenever this parameter exists.
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume_vibro_2
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            // The title is replaced only when the key is present. An empty string is not null, so
            // it still overwrites the current title.
            if (label != null) {
                volume.setTitle((String)label);
            }
        }

        //speech_rate_vibro_2
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle((String)label);
            }
        }

        //gender_vibro_2
        ControllersParameter gender = ControllersParametersHelper.getParamByNumber(-101, leakageController.getParameters());
        if (gender != null) {
            String label = uiParams.get(-101);
            if (label != null) {
                gender.setTitle((String)label);
            }
        }

        //voice_engine
        ControllersParameter voiceEngine = ControllersParametersHelper.getParamByNumber(-116, leakageController.getParameters());
        if (voiceEngine != null) {
            String label = uiParams.get(-116);
            if (label != null) {
                voiceEngine.setTitle((String)label);
            }
        }

        //служебный голосовой блок
        //sensor_signal

        ControllersParameter sensorSignal = ControllersParametersHelper.getParamByNumber(-102, leakageController.getParameters());
        if (sensorSignal != null) {
            String label = uiParams.get(-102);
            if (label != null) {
                sensorSignal.setTitle((String)label);
            }
        }

        //call_to
        ControllersParameter callTo = ControllersParametersHelper.getParamByNumber(-103, leakageController.getParameters());
        if (callTo != null) {
            String label = uiParams.get(-103);
            if (label != null) {
                callTo.setTitle((String)label);
            }
        }

        //get_status
        ControllersParameter getStatus = ControllersParametersHelper.getParamByNumber(-104, leakageController.getParameters());
        if (getStatus != null) {
            String label = uiParams.get(-104);
            if (label != null) {
                getStatus.setTitle((String)label);
            }
        }

        //get_limits
        ControllersParameter getLimits = ControllersParametersHelper.getParamByNumber(-105, leakageController.getParameters());
        if (getLimits != null) {
            String label = uiParams.get(-105);
            if (label != null) {
                getLimits.setTitle((String)label);
            }
        }

        //get_alarm
        ControllersParameter getAlarm = ControllersParametersHelper.getParamByNumber(-106, leakageController.getParameters());
        if (getAlarm != null) {
            String label = uiParams.get(-106);
            if (label != null) {
                getAlarm.setTitle((String)label);
            }
        }

        //get_identifiers
        ControllersParameter getIdentifiers = ControllersParametersHelper.getParamByNumber(-117, leakageController.getParameters());
        if (getIdentifiers != null) {
            String label = uiParams.get(-117);
            if (label != null) {
                getIdentifiers.setTitle((String)label);
            }
        }

        //reset_defrost_to
        ControllersParameter resetDefrostTo = ControllersParametersHelper.getParamByNumber(-108, leakageController.getParameters());
        if (resetDefrostTo != null) {
            String label = uiParams.get(-108);
            if (label != null) {
                resetDefrostTo.setTitle((String)label);
            }
        }

        //reset_alarm_solenoids_timer
        ControllersParameter resetTimer = ControllersParametersHelper.getParamByNumber(-109, leakageController.getParameters());
        if (resetTimer != null) {
            String label = uiParams.get(-109);
            if (label != null) {
                resetTimer.setTitle((String)label);
            }
        }

        //get_temp_humid
        ControllersParameter getTempHuimid = ControllersParametersHelper.getParamByNumber(-111, leakageController.getParameters());
        if (getTempHuimid != null) {
            String label = uiParams.get(-111);
            if (label != null) {
                getTempHuimid.setTitle((String)label);
            }
        }

        //get_link_mode
        ControllersParameter getLibkMode = ControllersParametersHelper.getParamByNumber(-110, leakageController.getParameters());
        if (getLibkMode != null) {
            String label = uiParams.get(-110);
            if (label != null) {
                getLibkMode.setTitle((String)label);
            }
        }

        //set_temp_humid
        ControllersParameter setTempHuimid = ControllersParametersHelper.getParamByNumber(-113, leakageController.getParameters());
        if (setTempHuimid != null) {
            String label = uiParams.get(-113);
            if (label != null) {
                setTempHuimid.setTitle((String)label);
            }
        }

        //get_hardware_version
        ControllersParameter getHWVersion = ControllersParametersHelper.getParamByNumber(-112, leakageController.getParameters());
        if (getHWVersion != null) {
            String label = uiParams.get(-112);
            if (label != null) {
                getHWVersion.setTitle((String)label);
            }
        }
    }

    /**
     * Counter120 names only channels 0 and 2, and channel 1 is never touched. Key -2 names channel
     * 2 here, while in the leakage types it names channel 1.
     */
    private static void setUiParametersCounter120(Controller accessController, Map<Integer, String> uiParams) {
        //устанавливаем названия каналов
        Channel channel_0 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 0);
        String ch0_name = null;
        if (channel_0 != null) {
            ch0_name = uiParams.get(-1);//ключ для канала 1
            if (ch0_name != null) {
                channel_0.setName(ch0_name);
            }
        }

        // The variable channel_1 holds channel number 2, not 1. It is paired with ch2_name and
        // voice tag 2, and key -2 names it.
        Channel channel_1 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 2);
        String ch2_name = null;
        if (channel_1 != null) {
            ch2_name = uiParams.get(-2);//ключ для канала 2
            if (ch2_name != null) {
                channel_1.setName(ch2_name);
            }
        }

        // Unlike the leakage variants, both entries here are conditional. The map never holds
        // nulls and is empty when neither channel exists with a named key.
        Map<Integer, String> voiceTags = new HashMap<>();
        if (ch0_name != null) {
            voiceTags.put(0, ch0_name);
        }
        if (ch2_name != null) {
            voiceTags.put(2, ch2_name);
        }
        addNewVoiceTagsForChannels(accessController.getIdentifier(), voiceTags);

        setSpeechParamsCounter120(accessController, uiParams);

        //устанавливаем видимость каналов
        setVisibilityOfChannelsCounter120(accessController, uiParams);
    }

    /**
     * Only the speech switch, volume (-99) and rate (-98) are read. Keys -101 and below are
     * ignored for this controller type.
     */
    private static void setSpeechParamsCounter120(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(-100, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(-100);
            // Same rule as the leakage table: exactly "speech_enable" gives 1, anything else or an
            // absent key gives 0.
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            if (label != null) {
                volume.setTitle((String)label);
            }
        }

        //speech_rate
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle((String)label);
            }
        }
    }

    /**
     * Only keys -9 and -10 are applied. Keys -7 and -8, used by the leakage type, are not read
     * here.
     */
    private static void setVisibilityOfChannelsCounter120(Controller controller, Map<Integer, String> uiParams) {
        //canal 2
        setVisibilityOfChannel(controller.getParameters(), uiParams, -9);

        //canal 3
        setVisibilityOfChannel(controller.getParameters(), uiParams, -10);
    }

    /**
     * For this type, key -4 names channel 6 rather than channel 3. No visibility step follows the
     * speech parameters.
     */
    private static void setUiParametersLeakage100(Controller accessController, Map<Integer, String> uiParams) {
        //устанавливаем названия каналов
        Channel leakageChannel_ch0 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 0);
        String ch0_name = null;
        if (leakageChannel_ch0 != null) {
            ch0_name = uiParams.get(-1);//ключ из интерфейса  для первого канала дискретности
            if (ch0_name != null) {
                leakageChannel_ch0.setName(ch0_name);
            }
        }
        Channel leakageChannel_ch1 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 1);
        String ch1_name = null;
        if (leakageChannel_ch1 != null) {
            ch1_name = uiParams.get(-2);//ключ для второго канала дискретности (Частотник 1)
            if (ch1_name != null) {
                leakageChannel_ch1.setName(ch1_name);
            }
        }
        Channel leakageChannel_ch2 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 2);
        String ch2_name = null;
        if (leakageChannel_ch2 != null) {
            ch2_name = uiParams.get(-3);//ключ для третьего канала дискретности (Частотник 2)
            if (ch2_name != null) {
                leakageChannel_ch2.setName(ch2_name);
            }
        }
        Channel leakageChannel_ch6 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 6);
        String ch6_name = null;
        if (leakageChannel_ch6 != null) {
            ch6_name = uiParams.get(-4);//ключ для четвертого канала дискретности (контроль температуры трехфазного)
            if (ch6_name != null) {
                leakageChannel_ch6.setName(ch6_name);
            }
        }

        //пока обрабатываем только наиболее важные каналы
        Map<Integer, String> voiceTags = new HashMap<>();
        // Entry 0 is always present and may be null. Entries 1, 2 and 6 appear only for an
        // existing channel whose key holds a name.
        voiceTags.put(0, uiParams.get(-1));
        if (ch1_name != null) {
            voiceTags.put(1, ch1_name);
        }
        if (ch2_name != null) {
            voiceTags.put(2, ch2_name);
        }
        if (ch6_name != null) {
            voiceTags.put(6, ch6_name);
        }
        addNewVoiceTagsForChannels(accessController.getIdentifier(), voiceTags);

        // This type uses the table in setSpeechParamsLeakage130, so its numbering applies. There,
        // -108 is get_temp_humid and -111 get_identifiers, not the meanings used by
        // setSpeechParamsLeakage.
        setSpeechParamsLeakage130(accessController, uiParams);
    }

    /**
     * The numbering here differs from setSpeechParamsLeakage: -107 is get_mode, -108
     * get_temp_humid, -109 reset_alarm and -111 get_identifiers. Keys -110 and -112 to -117 are
     * not read.
     */
    private static void setSpeechParamsLeakage130(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(-100, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(-100);
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume_vibro
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            if (label != null) {
                volume.setTitle((String)label);
            }
        }

        //speech_rate_vibro
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle((String)label);
            }
        }

        //gender_vibro
        ControllersParameter gender = ControllersParametersHelper.getParamByNumber(-101, leakageController.getParameters());
        if (gender != null) {
            String label = uiParams.get(-101);
            if (label != null) {
                gender.setTitle((String)label);
            }
        }

        //get_identifiers
        ControllersParameter getIdentifiers = ControllersParametersHelper.getParamByNumber(-111, leakageController.getParameters());
        // This parameter is -111 here, while setSpeechParamsLeakage reads get_identifiers from
        // -117.
        if (getIdentifiers != null) {
            String label = uiParams.get(-111);
            if (label != null) {
                getIdentifiers.setTitle((String)label);
            }
        }

        //служебный голосовой блок
        //sensor_signal
        ControllersParameter sensorSignal = ControllersParametersHelper.getParamByNumber(-102, leakageController.getParameters());
        if (sensorSignal != null) {
            String label = uiParams.get(-102);
            if (label != null) {
                sensorSignal.setTitle((String)label);
            }
        }

        //call_to
        ControllersParameter callTo = ControllersParametersHelper.getParamByNumber(-103, leakageController.getParameters());
        if (callTo != null) {
            String label = uiParams.get(-103);
            if (label != null) {
                callTo.setTitle((String)label);
            }
        }

        //get_status
        ControllersParameter getStatus = ControllersParametersHelper.getParamByNumber(-104, leakageController.getParameters());
        if (getStatus != null) {
            String label = uiParams.get(-104);
            if (label != null) {
                getStatus.setTitle((String)label);
            }
        }

        //get_limits
        ControllersParameter getLimits = ControllersParametersHelper.getParamByNumber(-105, leakageController.getParameters());
        if (getLimits != null) {
            String label = uiParams.get(-105);
            if (label != null) {
                getLimits.setTitle((String)label);
            }
        }

        //get_alarm
        ControllersParameter getAlarm = ControllersParametersHelper.getParamByNumber(-106, leakageController.getParameters());
        if (getAlarm != null) {
            String label = uiParams.get(-106);
            if (label != null) {
                getAlarm.setTitle((String)label);
            }
        }

        //get_mode
        ControllersParameter getMode = ControllersParametersHelper.getParamByNumber(-107, leakageController.getParameters());
        if (getMode != null) {
            String label = uiParams.get(-107);
            if (label != null) {
                getMode.setTitle((String)label);
            }
        }

        //reset_alarm
        ControllersParameter resetAlarm = ControllersParametersHelper.getParamByNumber(-109, leakageController.getParameters());
        if (resetAlarm != null) {
            String label = uiParams.get(-109);
            if (label != null) {
                resetAlarm.setTitle((String)label);
            }
        }

        //get_temp_humid
        ControllersParameter getTempHuimid = ControllersParametersHelper.getParamByNumber(-108, leakageController.getParameters());
        // In this table -108 is get_temp_humid, the number that setSpeechParamsRelayDoor uses for
        // reset_alarms.
        if (getTempHuimid != null) {
            String label = uiParams.get(-108);
            if (label != null) {
                getTempHuimid.setTitle((String)label);
            }
        }
    }

    /**
     * Channel 2 is renamed from key -3 but gets no voice tag. Only channels 0 and 1 are voiced for
     * this type.
     */
    private static void setUiParametersLeakage101(Controller accessController, Map<Integer, String> uiParams) {
        //устанавливаем названия каналов
        Channel leakageChannel_ch0 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 0);
        String ch0_name = null;
        if (leakageChannel_ch0 != null) {
            ch0_name = uiParams.get(-1);//ключ из интерфейса
            if (ch0_name != null) {
                leakageChannel_ch0.setName(ch0_name);
            }
        }
        Channel leakageChannel_ch1 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 1);
        String ch1_name = null;
        if (leakageChannel_ch1 != null) {
            ch1_name = uiParams.get(-2);//ключ для второго канала дискретности
            if (ch1_name != null) {
                leakageChannel_ch1.setName(ch1_name);
            }
        }
        Channel leakageChannel_ch2 = ChannelsHelper.getChannelByNumb(accessController.getChannels(), 2);
        String ch2_name = null;
        if (leakageChannel_ch2 != null) {
            ch2_name = uiParams.get(-3);//ключ для третьего канала дискретности
            if (ch2_name != null) {
                leakageChannel_ch2.setName(ch2_name);
            }
        }

        //пока обрабатываем только наиболее важные каналы
        Map<Integer, String> voiceTags = new HashMap<>();
        // Entry 0 is always added and may be null. Entry 1 is added only when channel 1 exists and
        // key -2 holds a name.
        voiceTags.put(0, uiParams.get(-1));
        if (ch1_name != null) {
            voiceTags.put(1, ch1_name);
        }
        addNewVoiceTagsForChannels(accessController.getIdentifier(), voiceTags);

        // No visibility step follows for this type.
        setSpeechParamsLeakage101(accessController, uiParams);
    }

    /**
     * The smallest leakage table: the speech switch, -98, -99 and -101 to -104. Keys from -105
     * down are not read.
     */
    private static void setSpeechParamsLeakage101(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(-100, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(-100);
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            if (label != null) {
                volume.setTitle((String)label);
            }
        }

        //speech_rate
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle((String)label);
            }
        }

        //gender
        ControllersParameter gender = ControllersParametersHelper.getParamByNumber(-101, leakageController.getParameters());
        if (gender != null) {
            String label = uiParams.get(-101);
            if (label != null) {
                gender.setTitle((String)label);
            }
        }

        //служебный голосовой блок
        //sensor_signal
        ControllersParameter sensorSignal = ControllersParametersHelper.getParamByNumber(-102, leakageController.getParameters());
        if (sensorSignal != null) {
            String label = uiParams.get(-102);
            if (label != null) {
                sensorSignal.setTitle((String)label);
            }
        }

        //call_to
        ControllersParameter callTo = ControllersParametersHelper.getParamByNumber(-103, leakageController.getParameters());
        if (callTo != null) {
            String label = uiParams.get(-103);
            if (label != null) {
                callTo.setTitle((String)label);
            }
        }

        //get_status
        ControllersParameter getStatus = ControllersParametersHelper.getParamByNumber(-104, leakageController.getParameters());
        if (getStatus != null) {
            String label = uiParams.get(-104);
            if (label != null) {
                getStatus.setTitle((String)label);
            }
        }

    }

    /**
     * Relay-motion numbering: -105 is get_temp_humid and -106 get_link_mode, unlike the leakage
     * tables. This method sets no channel names or voice tags.
     */
    private static void setSpeechParamsRelayMotion(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(-100, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(-100);
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            if (label != null) {
                volume.setTitle((String)label);
            }
        }

        //speech_rate
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle((String)label);
            }
        }

        //gender
        ControllersParameter gender = ControllersParametersHelper.getParamByNumber(-101, leakageController.getParameters());
        if (gender != null) {
            String label = uiParams.get(-101);
            if (label != null) {
                gender.setTitle((String)label);
            }
        }

        //служебный голосовой блок
        //sensor_signal
        ControllersParameter sensorSignal = ControllersParametersHelper.getParamByNumber(-102, leakageController.getParameters());
        if (sensorSignal != null) {
            String label = uiParams.get(-102);
            if (label != null) {
                sensorSignal.setTitle((String)label);
            }
        }

        //get_temp_humid
        ControllersParameter getTempHuimid = ControllersParametersHelper.getParamByNumber(-105, leakageController.getParameters());
        if (getTempHuimid != null) {
            String label = uiParams.get(-105);
            if (label != null) {
                getTempHuimid.setTitle((String)label);
            }
        }

        //get_link_mode
        ControllersParameter getLibkMode = ControllersParametersHelper.getParamByNumber(-106, leakageController.getParameters());
        if (getLibkMode != null) {
            String label = uiParams.get(-106);
            if (label != null) {
                getLibkMode.setTitle((String)label);
            }
        }

    }

    /**
     * Relay-door numbering: call_to is -107 rather than -103, and -108 is reset_alarms. Keys -104
     * to -106 are not read.
     */
    private static void setSpeechParamsRelayDoor(Controller leakageController, Map<Integer, String> uiParams) {
        //speech_enable
        ControllersParameter enableSpeech = ControllersParametersHelper.getParamByNumber(-100, leakageController.getParameters());
        if (enableSpeech != null) {
            String value = uiParams.get(-100);
            enableSpeech.setValue((value != null && value.equals("speech_enable") ) ? 1 : 0);
        }

        //volume
        ControllersParameter volume = ControllersParametersHelper.getParamByNumber(-99, leakageController.getParameters());
        if (volume != null) {
            String label = uiParams.get(-99);
            if (label != null) {
                volume.setTitle((String)label);
            }
        }

        //speech_rate
        ControllersParameter rate = ControllersParametersHelper.getParamByNumber(-98, leakageController.getParameters());
        if (rate != null) {
            String label = uiParams.get(-98);
            if (label != null) {
                rate.setTitle((String)label);
            }
        }

        //gender
        ControllersParameter gender = ControllersParametersHelper.getParamByNumber(-101, leakageController.getParameters());
        if (gender != null) {
            String label = uiParams.get(-101);
            if (label != null) {
                gender.setTitle((String)label);
            }
        }

        //служебный голосовой блок
        //sensor_signal
        ControllersParameter sensorSignal = ControllersParametersHelper.getParamByNumber(-102, leakageController.getParameters());
        if (sensorSignal != null) {
            String label = uiParams.get(-102);
            if (label != null) {
                sensorSignal.setTitle((String)label);
            }
        }

        //call_to
        ControllersParameter callTo = ControllersParametersHelper.getParamByNumber(-107, leakageController.getParameters());
        // call_to reads key -107 in this table. A map built with the leakage numbering would put
        // its get_mode text here.
        if (callTo != null) {
            String label = uiParams.get(-107);
            if (label != null) {
                callTo.setTitle((String)label);
            }
        }

        //reset_alarms
        ControllersParameter resetAlarms = ControllersParametersHelper.getParamByNumber(-108, leakageController.getParameters());
        if (resetAlarms != null) {
            String label = uiParams.get(-108);
            if (label != null) {
                resetAlarms.setTitle((String)label);
            }
        }

    }

}
