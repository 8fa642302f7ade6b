/*
 * Static helper for the app's model of networked controllers. It finds controllers in collections
 * by MAC, identifier, uid, database id, system or channel; merges freshly scanned controllers with
 * stored ones; sorts them into type groups; and turns status bytes and MAC text into normal forms.
 * Most type-specific questions (commands, states, modes, channel and parameter values, statistics,
 * titles) take one path. The method reads the mode parameter from the controller's parameters,
 * gets the controller type, asks ControllersHelpersFactory for that type's ControllerHelperBase,
 * and delegates to it with the mode value. Energy-monitor, GSM and guard sub-helpers on that
 * helper are asked alongside it or instead of it, and their answers are merged into the result.
 * The class keeps no mutable state of its own; its writes go to the controllers, channels,
 * parameters and maps passed in.
 */
package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.adddata.ControllerAddData;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersHelpers_Utils_Updater;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersHomeNetworkStatusHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffTouchHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffLedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffSlampherHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.YewelinkRelayHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersHelper_Utils_UiParamsSetter;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Esp01Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffMiniHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffR3Helper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import java.util.Iterator;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import java.util.ArrayList;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.config.db.ConstantActionData;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.ControllerModesHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.partners.PartnerFeaturesUtils;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.model.controllers.adddata.ControllerAddDataHelper;
import com.mivolin.core_1msmartphone.model.controllers.adddata.HomeNetworkData;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import java.util.Collections;
import android.util.SparseIntArray;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import android.graphics.drawable.Drawable;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSequenceHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.UndefinedRfIrControllerHelper;
import com.mivolin.core_1msmartphone.model.controllers.help_info_modes.HelpInfoModesFactory;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import java.util.Arrays;

public class ControllersHelper {

    /**
     * Visual type identifiers that choose how a controller is drawn. getVisualTypeOfController
     * returns them, either through a mode-driven helper or from ControllerType's own visual type.
     * They are plain ints spread over several blocks of this class, so check every block before
     * giving a new one a value.
     */
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_TEMPERATURE_HUMIDITY = 6;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_MOTION = 7;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_COUNTER = 8;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_POWER = 9;
    public static final int CONTROLLER_VISUAL_TYPE_DIMMER = 11;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_DUAL_WITH_BUTTON = 12;
    public static final int CONTROLLER_VISUAL_TYPE_LEAKAGE = 13;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_QUARTET = 14;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_DOOR = 18;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_WATERING = 19;
    /**
     * The touch-relay branch of getVisualTypeOfController returns the literal 20, which equals
     * this constant, for firmware without the thermo mode.
     */
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_ONE_OUT = 20;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_MOTION_DIMMER = 21;

    public static final int CONTROLLER_VISUAL_TYPE_RELAY_THREE_IN_THREE_OUT = 22;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_TWO_IN_TWO_OUT = 2; //Реле на 2 входа 2 выхода p20
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_ONE_IN_ONE_OUT = 5; //Одновходное реле с одним выходом
    /**
     * getVisualTypeOfController returns the literal 25, equal to this constant, for the four relay
     * types it groups into one branch.
     */
    public static final int CONTROLLER_VISUAL_TYPE_RELAY22E = 25; //Старый тип одновходного двухвыходного P21
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_TWO_IN_ONE_OUT = 28; //Новый тип 2-х входного одновыходного реле р24

    public static final int CONTROLLER_VISUAL_TYPE_IR_GATE_1M = 29;
    public static final int CONTROLLER_VISUAL_TYPE_GUARD_GSM_RF_1M = 31;
    public static final int CONTROLLER_VISUAL_TYPE_H801_DIMMER5 = 32; //Диммер тип 5 Р17
    public static final int CONTROLLER_VISUAL_TYPE_DEA_DRIVE = 33;

    public static final int CONTROLLER_VISUAL_TYPE_RELAY_POWER_R2 = 35;

    public static final int CONTROLLER_VISUAL_TYPE_DEA_CONFIG = 66;
    public static final int CONTROLLER_VISUAL_TYPE_PZEM3_1M = 64;
    
    public static final int CONTROLLER_VISUAL_TYPE_LEAKAGE200 = 67;
    public static final int CONTROLLER_VISUAL_TYPE_LIGHTER120_1M = 68;
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY140 = 69;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY4CH = 72;
    public static final int CONTROLLER_VISUAL_TYPE_GOSUND_P1 = 73;
    public static final int CONTROLLER_VISUAL_TYPE_COUNTER120 = 75; //Счетчик РМ120
    public static final int CONTROLLER_VISUAL_TYPE_COUNTER110 = 77; //Счетчик РМ110
    public static final int CONTROLLER_VISUAL_TYPE_PZEM3CH4_1M = 78;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY4B = 79;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY8B = 80;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY16B = 81;
    public static final int CONTROLLER_VISUAL_TYPE_METER_DC100 = 82;
    public static final int CONTROLLER_VISUAL_TYPE_BOILEREXCH = 83;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY16BRF = 84;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY8BIR = 85;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY32R = 86;
    public static final int CONTROLLER_VISUAL_TYPE_LEAKAGE101 = 87;
    public static final int CONTROLLER_VISUAL_TYPE_HOVER100 = 88;

    public static final int CONTROLLER_VISUAL_TYPE_AEROCLIM = 74; //Климат контроль

    public static final int CONTROLLER_VISUAL_TYPE_LIGHTER200_1M = 47;
    public static final int CONTROLLER_VISUAL_TYPE_BARRIER100 = 44; //Карта доступа (контлер "Барьер" РМ100)
    public static final int CONTROLLER_VISUAL_TYPE_BARRIER120 = 45; //Карта доступа (контлер "Барьер" РМ120)
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY100 = 40; //Шлюз PM100
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY110 = 42; //Шлюз PM110
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY120 = 43; //Шлюз PM120
    public static final int CONTROLLER_VISUAL_TYPE_METEO = 49; //Метеостанция
    public static final int CONTROLLER_VISUAL_TYPE_BOILER = 50; //Котёл РМ100
    public static final int CONTROLLER_VISUAL_TYPE_POWER100 = 51; //Интерфейс учёта Power100
    public static final int CONTROLLER_VISUAL_TYPE_GATE_SYS = 52; //Sys АВ
    public static final int CONTROLLER_VISUAL_TYPE_DUAL_PS1606 = 53; //Энергомоніторинг
    public static final int CONTROLLER_VISUAL_TYPE_ENERGY_FILTER_1M = 39; // Силовой фильтр РM100 ps10

    public static final int CONTROLLER_VISUAL_TYPE_LEAKAGE100 = 54;

    public static final int CONTROLLER_VISUAL_TYPE_ANAVI_THERMO = 56;
    public static final int CONTROLLER_VISUAL_TYPE_DOWN_LIGHT_FK_DL101_RGBW = 57;

    // Счетчик, расходомер, энергомонитор
    public static final int CONTROLLER_VISUAL_TYPE_METER_DDS238_4W = 58; 
    
    public static final int CONTROLLER_VISUAL_TYPE_KS621 = 59;
    public static final int CONTROLLER_VISUAL_TYPE_DE2 = 60;
    public static final int CONTROLLER_VISUAL_TYPE_JINGVOO_SM_AW713 = 55;
    public static final int CONTROLLER_VISUAL_TYPE_DOWN_LIGHT_FK_DL101_RGBWC = 71;

    /**
     * Hardware version codes, one per controller type. isHardwareUndefined tests for 0, which is
     * the value of this first constant, and getHardwareAsHex prints a type's code in hexadecimal.
     * A few literals further down are written without the leading zero digit; that does not change
     * their int value.
     */
    static final int CONTROLLER_HARDWARE_VERSION_UNDEFINED = 0x00000000;
    static final int CONTROLLER_HARDWARE_VERSION_RF_GATE = 0xfe000000;
    static final int CONTROLLER_HARDWARE_VERSION_LEAKAGE = 0xfe050000;
    static final int CONTROLLER_HARDWARE_VERSION_RELAY22 = 0xfe010000;
    static final int CONTROLLER_HARDWARE_VERSION_RGB_DIMMER130 = 0xfe020000;
 
    static final int CONTROLLER_HARDWARE_VERSION_1M_IR_GATE = 0x02000100;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RF_GATE = 0x02000000;
    static final int CONTROLLER_HARDWARE_VERSION_GATE101 = 0x02000001;
    static final int CONTROLLER_HARDWARE_VERSION_GATE111 = 0x02000101;
    static final int CONTROLLER_HARDWARE_VERSION_1M_GUARD_GSM_RF = 0x02000300;
    static final int CONTROLLER_HARDWARE_VERSION_ESP01 = 0x02010001;
    static final int CONTROLLER_HARDWARE_VERSION_ESP01_INVERSE = 0x02010002;

    static final int CONTROLLER_HARDWARE_VERSION_1M_LIGHTER200 = 0x02030200;
    static final int CONTROLLER_HARDWARE_VERSION_1M_LIGHTER120 = 0x02030201;

    static final int CONTROLLER_HARDWARE_VERSION_GATE_SYS_1M = 0x02e00000; //Шлюз с Sys плагином
    //Контроллеры реле
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY22 = 0x02010100;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY22E = 0x02010200;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY220 = 0x02010300;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY33 = 0x02010003;
    static final int CONTROLLER_HARDWARE_VERSION_DEA_DRIVE_1M = 0x02010400;
    static final int CONTROLLER_HARDWARE_VERSION_DEA_CONFIG_1M = 0x02010401;

    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_ROLL = 0x02060003;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER_SWITCH_1M = 0x02060004;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER100_1M = 0x02060001;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER120_1M = 0x02060002;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER140_1M = 0x02060005;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER220_1M = 0x02060006;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER221_1M = 0x02060007;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER110_1M = 0x02060008;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER141_1M = 0x02060009;

    //Контроллеры ШИМ led
    static final int CONTROLLER_HARDWARE_VERSION_1M_RGB_DIMMER130 = 0x02020000;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RGB_DIMMER4 = 0x02020100;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RGB_DIMMER140 = 0x02020101;

    //Защита от протечки
    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE = 0x02050000;
    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE100 = 0x02050001; //Защита от протечки с вариацией корпуса(тип 1)
    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE101 = 0x02f00023;
    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE102 = 0x02f00027;
    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE200 = 0x02f00006;

    //Датчик освещенности
    static final int CONTROLLER_HARDWARE_VERSION_1M_LIGHTDIM100 = 0x02030000;

    static final int CONTROLLER_HARDWARE_VERSION_CTRLGSM100 = 0x02040000;
    static final int CONTROLLER_HARDWARE_VERSION_HOVER100 = 0x02040001;

    static final int CONTROLLER_HARDWARE_VERSION_BARRIER100 = 0x02070001;
    static final int CONTROLLER_HARDWARE_VERSION_BARRIER120 = 0x02070002;

    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY100 = 0x02080001;
    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY110 = 0x02080002;
    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY120 = 0x02080003;
    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY140 = 0x02080004;

    static final int CONTROLLER_HARDWARE_VERSION_POWER100_1M = 0x02090001;
    static final int CONTROLLER_HARDWARE_VERSION_SOCKET100_1M = 0x02090002;

    static final int CONTROLLER_HARDWARE_VERSION_1M_THERMO111 = 0x02f00000;
    static final int CONTROLLER_HARDWARE_VERSION_1M_THERMO_LIMITER_2SENSORS = 0x02f00001;
    static final int CONTROLLER_HARDWARE_VERSION_ENERGY_FILTER_1M = 0x02f00002;
    static final int CONTROLLER_HARDWARE_VERSION_BOILER100_1M = 0x02f00003;
    static final int CONTROLLER_HARDWARE_VERSION_METEO100_1M = 0x02f00004;
    static final int CONTROLLER_HARDWARE_VERSION_DUAL_PS1606 = 0x02f00007;
    static final int CONTROLLER_HARDWARE_VERSION_PZEM3_1M = 0x02f00009;
    static final int CONTROLLER_HARDWARE_VERSION_1M_COUNTER120 = 0x02f0000c;
    static final int CONTROLLER_HARDWARE_VERSION_RELAY4CH = 0x02f0000d;
    static final int CONTROLLER_HARDWARE_VERSION_THERMO8 = 0x02f0000e;
    static final int CONTROLLER_HARDWARE_VERSION_1M_AEROCLIM9S = 0x02f0000f;
    static final int CONTROLLER_HARDWARE_VERSION_1M_AEROCLIM5S = 0x02f00010;
    static final int CONTROLLER_HARDWARE_VERSION_1M_OWENPCW = 0x02f00011;
    static final int CONTROLLER_HARDWARE_VERSION_THERMO6 = 0x02f00014;
    static final int CONTROLLER_HARDWARE_VERSION_ENERGY_FILTER_110 = 0x02f00015;
    static final int CONTROLLER_HARDWARE_VERSION_1M_COUNTER110 = 0x02f00016;
    static final int CONTROLLER_HARDWARE_VERSION_PZEM3CH4_1M = 0x02f00017;
    static final int CONTROLLER_HARDWARE_VERSION_1M_THERMOSTAT110 = 0x02f00018;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY4B = 0x02f00019;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY8B = 0x02f0001a;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY16B = 0x02f0001b;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY8BIR = 0x02f0001c;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY16BRF = 0x02f0001d;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY32R = 0x02f0001e;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY16R = 0x02f0001f;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY8R = 0x02f00020;
    static final int CONTROLLER_HARDWARE_VERSION_BOILER110_1M = 0x02f00021;

    static final int CONTROLLER_HARDWARE_VERSION_1M_SC500W = 0x0220000c;
    static final int CONTROLLER_HARDWARE_VERSION_1M_BWSS4 = 0x0220000d;

    //esp8266 плагины
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF100 = 0x02500100;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_R2POWER = 0x02500101;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_R3 = 0x02500102;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF100_HTTP = 0x02501100;
    static final int CONTROLLER_HARDWARE_VERSION_RELAY_TEMPERATURE_HUMIDITY = 0x02500200;
    static final int CONTROLLER_HARDWARE_VERSION_RELAY_TEMPERATURE_HUMIDITY_HTTP = 0x02500201;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF300 = 0x02500300;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_S55 = 0x02500301; //esp8266 Sonoff S55
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_TOUCH = 0x02500400;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER = 0x02500500;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER_R2 = 0x02500501;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER_HTTP = 0x02501500;//esp8266 Sonoff Power заливка по HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER_R2_HTTP = 0x02501501;//esp8266 Sonoff Power R2 заливка по HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_MINI = 0x02500601;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_LED = 0x02500700;//esp8266 Sonoff led
    static final int CONTROLLER_HARDWARE_VERSION_EWELINK_LIGHT_DIMMER = 0x02500701;//esp8266 диммер 1 канал
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_D1 = 0x02500702;//esp8266 Sonoff d1
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_DUAL = 0x02500800;//esp8266 Sonoff Dual
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_DUAL_R2 = 0x02500801;//esp8266 Sonoff Dual R2
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_DUAL_R2_HTTP = 0x02501801;//esp8266 Sonoff Dual R2 заливка по HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_4CH = 0x02500900;//esp8266 Sonoff 4 канальный
    static final int CONTROLLER_HARDWARE_VERSION_4CH_ESP8266 = 0x02500901;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_4CH_COND = 0x02500902;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_4CH_HTTP = 0x02500903;//esp8266 Sonoff 4 канальный заливка по HTTP
    static final int CONTROLLER_HARDWARE_VERSION_4CH_ESP8266_HTTP = 0x02500904;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_1 = 0x02500a01; //esp8266 Sonoff T1 1 канальный
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_2 = 0x02500a02; //esp8266 Sonoff T1 2 канальный
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_3 = 0x02500a03; //esp8266 Sonoff T1 3 канальный
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_1_HTTP = 0x02500a04; //esp8266 Sonoff T1 1 канальный HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_2_HTTP = 0x02500a05;//esp8266 Sonoff T1 2 канальный HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_3_HTTP = 0x02500a06;//esp8266 Sonoff T1 3 канальный HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_RF_BRIDGE = 0x02500b00; //esp8266 Sonoff RF Bridge
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_RF_BRIDGE_HTTP = 0x02500b01; //esp8266 Sonoff RF Bridge HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_RF_BRIDGE_IR = 0x02500b02; //esp8266 Sonoff RF Bridge + IR
    static final int CONTROLLER_HARDWARE_VERSION_RF_BRIDGE_ALARM_1M = 0x02500b03;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_CISL = 0x02500c00; //esp8266 Sonoff Сисла
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_SLAMPHER = 0x02500d00;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_B1 = 0x02500e00;
    static final int CONTROLLER_HARDWARE_VERSION_LINK_2CH = 0x02510801;

    static final int CONTROLLER_HARDWARE_VERSION_YEWELINK_RELAY = 0x02600100;
    static final int CONTROLLER_HARDWARE_VERSION_H801_DIMMER5 = 0x02700100;

    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP2 = 0x2200001;  //Силовая розетка без энергомонитора штыревая
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP6 = 0x2200002; //Силовая розетка с энергомонитором штыревая
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP8 = 0x2200003; //Силовая розетка без энергомонитора параллельная
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP5 = 0x2200004;//Силовая розетка с энергомонитором последовательная
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP7 = 0x2200005;//Силовая розетка с энергомонитором последовательная
    static final int CONTROLLER_HARDWARE_VERSION_KOOGEEK_KLSP2 = 0x2200006;
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP6_15 = 0x2200007;//Силовая розетка с энергомонитором 15А
    static final int CONTROLLER_HARDWARE_VERSION_BW_SS1 = 0x2200009;//Силовая розетка
    static final int CONTROLLER_HARDWARE_VERSION_GOSUND_P1 = 0x220000a; //Розетка Gosund SP-P1
    static final int CONTROLLER_HARDWARE_VERSION_GOSUND_SL2 = 0x220000b; //Лампа Gosund SL2
    static final int CONTROLLER_HARDWARE_VERSION_MAGIC_LED = 0x02300000;
    static final int CONTROLLER_HARDWARE_VERSION_MAGIC_LED3A = 0x2300001;
    static final int CONTROLLER_HARDWARE_VERSION_MAGIC_LED5A = 0x02300002;
    static final int CONTROLLER_HARDWARE_VERSION_MAGIC_LED4A = 0x2300003;
    static final int CONTROLLER_HARDWARE_VERSION_OITTM_SMART_PLUG = 0x02800001;

    static final int CONTROLLER_HARDWARE_VERSION_JINGVOO_SM_AW713 = 0x29000001;
    static final int CONTROLLER_HARDWARE_VERSION_ANAVI_THERMO = 0x29000002;
    static final int CONTROLLER_HARDWARE_VERSION_DIGOO_NX_SP202 = 0x29000003;
    static final int CONTROLLER_HARDWARE_VERSION_METER_DDS238_4W = 0x29000004;
    static final int CONTROLLER_HARDWARE_VERSION_DOWN_LIGHT_FK_DL101_RGBW = 0x29000005;
    static final int CONTROLLER_HARDWARE_VERSION_KS621 = 0x29000006;
    static final int CONTROLLER_HARDWARE_VERSION_DE2 = 0x29000007;
    static final int CONTROLLER_HARDWARE_VERSION_SP10 = 0x29000008;
    static final int CONTROLLER_HARDWARE_VERSION_ALBOHES_SH08 = 0x29000009;
    static final int CONTROLLER_HARDWARE_VERSION_QIACHIP_RELAY = 0x2900000a;
    static final int CONTROLLER_HARDWARE_VERSION_SMART_STRIP5CH = 0x2900000b;
    static final int CONTROLLER_HARDWARE_VERSION_DOWN_LIGHT_FK_DL101_RGBWC = 0x2900000c;
    static final int CONTROLLER_HARDWARE_VERSION_SS311KWS = 0x2900000d;
    static final int CONTROLLER_HARDWARE_VERSION_LAMP20 = 0x2900000e;
    static final int CONTROLLER_HARDWARE_VERSION_SWUSB100 = 0x2900000f;
    static final int CONTROLLER_HARDWARE_VERSION_MILLSW10 = 0x29000010;
    static final int CONTROLLER_HARDWARE_VERSION_METER_ZMAi90 = 0x29000011;
    static final int CONTROLLER_HARDWARE_VERSION_BLSP3 = 0x29000012;
    static final int CONTROLLER_HARDWARE_VERSION_METER_DC100 = 0x29000013;
    static final int CONTROLLER_HARDWARE_VERSION_VALVE_JXS002 = 0x29000014;
    static final int CONTROLLER_HARDWARE_VERSION_FL50W_RGBWC = 0x29000015;

    /**
     * Byte positions inside an out-channel value: position 0 holds the plain value and position 1
     * the daily average. getDailyAverageOfChannel and getValueOfOutChannelWithoutDailyAverage pass
     * the same numbers as literals, so changing these constants does not change those methods.
     */
    private static final byte BYTE_NUMBER_OF_VALUE_WITHOUT_DAILY_AVERAGE = 0;
    private static final byte BYTE_NUMBER_OF_DAILY_AVERAGE = 1;
    /**
     * признак вывода контроллера (для subtype) на экране списка каналов
     */
    public final static int CHANNELS_AT_LIST_SCREEN_TRUE=1;
    /**
     * признак не вывода контроллера (для subtype) на экране списка каналов
     */
    public final static int CHANNELS_AT_LIST_SCREEN_FALSE=0;


    /**
     * The same visibility flag in two encodings, as text and as an int.
     */
    public static final String VISIBILITY_TRUE_STR = "visible";
    public static final String VISIBILITY_FALSE_STR = "gone";
    public static final int VISIBILITY_TRUE_INT = 1;
    public static final int VISIBILITY_FALSE_INT = 0;

    /**
     * Sentinels for missing data. Many delegating methods below return Integer.MIN_VALUE directly
     * for "no value", the same number as VALUE_UNDEFINED. A real value equal to the bottom of its
     * type's range therefore cannot be told apart from a missing one.
     */
    public static final int WIFI_LEVEL_UNDEFINED = Integer.MIN_VALUE;
    public static final int NUMBER_UNDEFINED = -1;
    public static final byte VALUE_UNDEFINED_BYTE = Byte.MIN_VALUE;
    public static final int VALUE_UNDEFINED = Integer.MIN_VALUE;
    public static final long TIME_UNDEFINED = Long.MIN_VALUE;
    /**
     * isControllerNotActivatedByMac compares against a literal with the same text instead of this
     * constant.
     */
    public static final String NULL_MAC = "00:00:00:00:00:00";

    private static final String TAG = "1m_ControllersHelper";
    private static final String TAG_LOG = "ControllersHelper ";

    /**
     * getModeByte, getModeBits and getModeCode return the literal -1, the same value, when the
     * mode parameter is missing.
     */
    public static final byte MODE_UNDEFINED = -1;

    public static final int CONTROLLER_VISUAL_TYPE_SWITCH_1 = 15;
    public static final int CONTROLLER_VISUAL_TYPE_SWITCH_2 = 16;
    public static final int CONTROLLER_VISUAL_TYPE_SWITCH_3 = 17;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_RF_BRIDGE = 24;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_RF_BRIDGE_HTTP = 38;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_4CH_COND = 41;
    public static final int CONTROLLER_VISUAL_TYPE_SMART_STRIP5CH = 65;
    public static final int CONTROLLER_VISUAL_TYPE_RGB_DIMMER4 = 27;
    public static final int CONTROLLER_VISUAL_TYPE_RGB_DIMMER = 4;
    public static final int CONTROLLER_VISUAL_TYPE_ROLLET_TWO_IN = 36;
    public static final int CONTROLLER_VISUAL_TYPE_ROLLET_WITHOUT_IN = 37;
    public static final int CONTROLLER_VISUAL_TYPE_RF_GATE_1M = 23;
    public static final int CONTROLLER_VISUAL_TYPE_RF_GATE_FE = 26;
    public static final int CONTROLLER_VISUAL_TYPE_RF_BRIDGE_ALARM_1M = 48;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_B1 = 46;
    public static final int CONTROLLER_VISUAL_TYPE_THERMO6 = 76;
    public static final int CONTROLLER_VISUAL_TYPE_TWO_SOCKETS_WITH_ENERGY_MONITOR = 62;

    public static final int CONTROLLER_VISUAL_TYPE_SP10 = 61;

    public static final int CONTROLLER_VISUAL_TYPE_THERMO_LIMITER_2SENSORS_1M = 34;
    public static final int CONTROLLER_VISUAL_TYPE_THERMO8 = 70;

    public static final int CONTROLLER_VISUAL_TYPE_SOCKET_WITH_USB_WITH_ENERGY_MONITOR = 63;

    /**
     * Every mode-driven visual type lookup returns 0, this value, when the controller has no mode
     * parameter.
     */
    public static final int CONTROLLER_VISUAL_TYPE_UNDEFINED = 0;
    static final int CONTROLLER_VISUAL_TYPE_YEWELINK_RELAY = 30;
    private static final long TIMEOUT_WITHOUT_DATA = 13100;

    /**
     * needUpdateChannelsOfAnyController and the method below only forward to
     * ControllersHelpers_Utils_Updater, so callers in this package can reach them through
     * ControllersHelper.
     */
    static boolean needUpdateChannelsOfAnyController(Collection<Controller> controllers) {
        return ControllersHelpers_Utils_Updater.needUpdateChannelsOfAnyController(controllers);
    }
    static LinkedHashSet<Controller> updateChannelsOfControllersByCurrentApplicationVersion(
            Collection<Controller> controllerCollection) {
        return ControllersHelpers_Utils_Updater.updateChannelsOfControllersByCurrentApplicationVersion(controllerCollection);
    }
    /**
     * Linear scan that compares identifiers with ControllerIdentifier.equals. Each controller must
     * return a non-null identifier, because equals is called on it.
     */
    public static boolean isControllerInCollection(Collection<Controller> controllerCollection, ControllerIdentifier controller_addDatum) {
        for(Controller controller : controllerCollection) {
            if(controller.getIdentifier().equals(controller_addDatum)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Both sides go through formatMac, so a bare MAC such as AABBCCDDEEFF matches a stored
     * aa:bb:cc:dd:ee:ff. A MAC that already contains colons is returned by formatMac without
     * lower-casing, so AA:BB:CC:DD:EE:FF does not match aa:bb:cc:dd:ee:ff.
     */
    static boolean isControllerInCollection(Collection<Controller> controllers, String mac) {
        boolean inlist = false;
        String formatedMac = formatMac(mac);
        for(Controller controller : controllers) {
            if(formatMac(controller.getMAC()).equals(formatedMac)) {
                inlist = true;
                break;
            }
        }
        return inlist;
    }

    /**
     * Two collections count as equal when their sizes match and every formatted MAC of the first
     * is found among those of the second. The MACs are collected into sets, so how often a MAC
     * occurs is not compared. For example, controllers with MACs [A, A, B] and [A, B, B] both have
     * size 3 and the MAC set {A, B}, so the result is true.
     */
    public static boolean isControllersCollectionsEquals(Collection<Controller> controllers1, Collection<Controller> controllers2) {
        if(controllers1.size() != controllers2.size()) {
            return false;
        }
        Set<String> macs1 = getControllersMacs(controllers1);
        Set<String> macs2 = getControllersMacs(controllers2);
        for (String mac1 : macs1) {
            if(!ControllersHelper.isMacInCollection(mac1, macs2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true on the first identifier of the first collection that the second contains. An
     * empty first collection gives false.
     */
    static boolean isAnyIdentifierInSourceCollection(Collection<ControllerIdentifier> controllersIdentifiers1, Collection<ControllerIdentifier> controllersIdentifiers2) {
        for(ControllerIdentifier controllersIdentifier1 : controllersIdentifiers1) {
            if(controllersIdentifiers2.contains(controllersIdentifier1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the collection's entries pass through formatMac; mac itself is compared as given.
     * Callers should therefore pass a MAC already in formatMac form, as getControllersMacs
     * produces.
     */
    public static boolean isMacInCollection(String mac, Collection<String> macs) {
        for (String mac1 : macs) {
            if(mac.equals(formatMac(mac1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first pass compares the stored MAC text exactly. The second compares the stored MAC with
     * colons removed and upper-cased, so a caller may pass either aa:bb:cc:dd:ee:ff or
     * AABBCCDDEEFF. The result is null when neither pass matches.
     */
    public static Controller getControllerByMac(Collection<Controller> controllers, String macOrUid) {
        for(Controller controller : controllers) {
            if(controller.getMAC().equals(macOrUid)) {
                return controller;
            }
        }
        // second pass: match the MAC written without colons in upper case
        for(Controller controller : controllers) {
            if(controller.getMAC().toUpperCase().replace(":", "").equals(macOrUid)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Exact string match on getMAC() with no formatMac, so the MACs in macsList must be spelled as
     * they are stored. The result is a HashSet and has no defined order.
     */
    public static Set<Controller> getControllersWithMacs(Set<Controller> controllers, Collection<String> macsList) {
        Set<Controller> controllersFromMacs = new HashSet<>();
        for (Controller controller : controllers) {
            if(macsList.contains(controller.getMAC())) {
                controllersFromMacs.add(controller);
            }
        }
        return controllersFromMacs;
    }

    /**
     * Same lookup as getControllerByIdentifier, used privately by the merge and sort methods. A
     * null identifier or a null collection gives null.
     */
    private static Controller getController(Collection<Controller> controllers, ControllerIdentifier controller_addDatum) {
        if(controller_addDatum == null || controllers == null) {
            return null;
        }
        for(Controller controller : controllers) {
            if(controller.getIdentifier().equals(controller_addDatum)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Negative ids are rejected before the scan, so -1 and -2 never match here.
     * getIdentifierByIdInDb maps those two values to broadcast and undefined identifiers before it
     * calls this method.
     */
    public static Controller getControllerByIdInDb(Collection<Controller> controllers, int idInDb) {
        if(idInDb < 0 || controllers == null) {
            return null;
        }
        for(Controller controller : controllers) {
            if(controller.getIdentifier().idInDb == idInDb) {
                return controller;
            }
        }
        return null;
    }

    /**
     * The match is done by each stored uid's equals. The first controller whose uid equals
     * controllerUid is returned, and null when none does.
     */
    public static Controller getControllerByUid(Collection<Controller> controllers, ControllerUid controllerUid) {
        if(controllers == null) {
            return null;
        }
        for(Controller controller : controllers) {
            if(controller.getUid().equals(controllerUid)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Returns the first controller, in the collection's iteration order, whose identifier equals
     * id.
     */
    public static Controller getControllerByIdentifier(Collection<Controller> controllers, ControllerIdentifier id) {
        if(id == null || controllers == null) {
            return null;
        }
        for(Controller controller : controllers) {
            if(controller.getIdentifier().equals(id)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Keeps the order of controllersIds and skips identifiers with no matching controller. An
     * identifier listed twice adds its controller only once, because the result is a set.
     */
    public static LinkedHashSet<Controller> getControllersByIdentifiers(Set<Controller> controllers, Collection<ControllerIdentifier> controllersIds) {
        LinkedHashSet<Controller> controllersFromMacs = new LinkedHashSet<>();
        Controller controller;
        for (ControllerIdentifier controllerIdentifier : controllersIds) {
            controller = getControllerByIdentifier(controllers, controllerIdentifier);
            if(controller != null) {
                controllersFromMacs.add(controller);
            }
        }
        return controllersFromMacs;
    }

    /**
     * A null collection gives an empty set rather than null. Repeated identifiers collapse into
     * one entry.
     */
    public static LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllers(Collection<Controller> controllers) {
        if(controllers == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<ControllerIdentifier> identifiers = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            identifiers.add(controller.getIdentifier());
        }
        return identifiers;
    }

    /**
     * Gives an id to every channel of the cloud controllers whose id is null or -1. The pool of
     * used ids spans both collections, and each new id is added back to the pool, so no two
     * channels given ids in one call share an id. Only controllersCloud is changed. The returned
     * set holds the cloud controllers that received at least one new id.
     */
    static LinkedHashSet<Controller> setIdForChannelsWithoutId(Collection<Controller> controllersCloud, Collection<Controller> controllerCollection) {
        LinkedHashSet<Controller> updatedControllers = new LinkedHashSet<>();
        Set<Integer> channelsIDs = getControllersChannelsIDs(controllersCloud);
        channelsIDs.addAll(getControllersChannelsIDs(controllerCollection));
        for (Controller controller : controllersCloud) {
            boolean controllerUpdated = false;
            for (Channel channel : controller.getChannels()) {
                // getID() returns an object, so the null test must come first; the comparison with
                // -1 unboxes it only after that.
                if(channel.getID() == null || channel.getID() == -1) {
                    int newChannelId = IDGenerator.createNewId(channelsIDs);
                    channel.setID(newChannelId);
                    channelsIDs.add(newChannelId);
                    controllerUpdated = true;
                }
            }
            if(controllerUpdated) {
                updatedControllers.add(controller);
            }
        }
        return updatedControllers;
    }

    /**
     * Builds a new set in the scanned order. A scanned controller with no stored controller of the
     * same identifier goes in unchanged; one with a match first receives the stored user data.
     */
    static LinkedHashSet<Controller> setStoredDataToScannedControllers(Collection<Controller> controllerCollection,
            LinkedHashSet<Controller> controllerCollection_new) {
        LinkedHashSet<Controller> scannedControllersWithStoredData = new LinkedHashSet<>();
        for (Controller controller_scanned : controllerCollection_new) {
            Controller controllerStored = getController(controllerCollection, controller_scanned.getIdentifier());
            if (controllerStored != null) {
                controller_scanned = setStoredDataToScannedController(controllerStored, controller_scanned);
            }
            scannedControllersWithStoredData.add(controller_scanned);
        }
        return scannedControllersWithStoredData;
    }
    /**
     * Copies the alias, system id, parameters and, when it is known, the type from the stored
     * record onto the freshly scanned controller, so what the user set survives a rescan. Channel
     * ids are copied position by position through getChannel(iCh). A failure at one index is
     * logged and the loop moves on to the next index.
     */
    private static Controller setStoredDataToScannedController(Controller controllerStored, Controller controllerScanned) {
        controllerScanned.setAlias(controllerStored.getAlias());
        controllerScanned.setSystemId(controllerStored.getSystemId());
        // A stored type of Undefined is never copied, so the scanned controller keeps the type it
        // reported.
        if (controllerStored.getType() != ControllerType.Undefined) {
            controllerScanned.setType(controllerStored.getType());
        }
        for (int iCh = 0; iCh < controllerScanned.getChannels().size(); iCh++) {
            try {
                controllerScanned.getChannel(iCh).setID(controllerStored.getChannel(iCh).getID());
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStoredDataToScannedController() Exception = " + e);
            }
        }
        controllerScanned.setParameters(controllerStored.getParameters());
        return controllerScanned;
    }

    /**
     * Removes every original controller whose identifier appears in the new set, then adds the
     * whole new set. Matching controllers are therefore swapped and new ones appended. The
     * originals to remove are collected first and removed afterwards because removing from
     * controllerCollection while iterating it would throw ConcurrentModificationException for the
     * standard collections.
     */
    static void replaceControllers(Collection<Controller> controllerCollection, LinkedHashSet<Controller> controllerCollection_new) {
        Set<Controller> controllersToRemove = new HashSet<>();
        for (Controller controller_original : controllerCollection) {
            if(getController(controllerCollection_new, controller_original.getIdentifier()) != null) {
                controllersToRemove.add((controller_original));
            }
        }
        controllerCollection.removeAll(controllersToRemove);
        controllerCollection.addAll(controllerCollection_new);
    }

    /**
     * Undefined, NotConnected and NotActivated all count as not activated; every other status is
     * left out.
     */
    public static LinkedHashSet<Controller> getNotActivatedControllers(Collection<Controller> controllers) {
        LinkedHashSet<Controller> controllers_notActivated = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if(controller.getStatus() == NetworkDevice.Status.Undefined
                    || controller.getStatus() == NetworkDevice.Status.NotConnected
                    || controller.getStatus() == NetworkDevice.Status.NotActivated) {
                controllers_notActivated.add(controller);
            }
        }
        return controllers_notActivated;
    }

    /**
     * Turns aa:bb:cc:dd:ee:ff into AABBCCDDEEFF, the same form formatMacForMqtt gives.
     */
    public static String getNetworkDeviceTitleForShowing(NetworkDevice networkDevice) {
        return networkDevice.getMAC().replace(":", "").toUpperCase();
    }

    /**
     * Collects the ids of every channel of every controller, including null ids, because a HashSet
     * accepts null. setIdForChannelsWithoutId uses this set as its pool of taken ids.
     */
    public static Set<Integer> getControllersChannelsIDs(Collection<Controller> controllers) {
        Set<Integer> ids = new HashSet<>();
        for (Controller controller : controllers) {
            for (Channel channel : controller.getChannels()) {
                ids.add(channel.getID());
            }
        }
        return ids;
    }

    /**
     * Bit 0 of the status byte decides the result. With the bit set, as in 0x05, the status is
     * DirectControlWithPassword; with it clear, as in 0x04, it is NotActivated.
     */
    static NetworkDevice.Status getStatusOfController(byte statusControllers) {
        return isSystemPasswordSet(statusControllers)? NetworkDevice.Status.DirectControlWithPassword : NetworkDevice.Status.NotActivated;
    }
    /**
     * The checks run in a fixed order and the first decisive one wins: no home network set, then
     * connected, then network not found, then wrong password, with ConnectFailed for everything
     * else. So a byte whose connected flag is set reads as Connected whatever its password flag
     * says. The bit layout lives in ControllersHomeNetworkStatusHelper.
     */
    static NetworkDevice.Status getHomeNetworkStatus(byte statusOfController) {
        if(!ControllersHomeNetworkStatusHelper.isHomeNetworkSet(statusOfController)) {
            return NetworkDevice.Status.HomeNetworkUndefined;
        }
        boolean connectedToHomeNetwork = ControllersHomeNetworkStatusHelper.isConnectedToHomeNetwork(statusOfController);
        if(connectedToHomeNetwork) {
            return NetworkDevice.Status.Connected;
        }
        boolean homeNetworkAvailable = ControllersHomeNetworkStatusHelper.isHomeNetworkAvailable(statusOfController);
        if(!homeNetworkAvailable) {
            return NetworkDevice.Status.APNotFound;
        }
        boolean rightPasswordOfNetwork = ControllersHomeNetworkStatusHelper.isRightPasswordOfNetwork(statusOfController);
        return !rightPasswordOfNetwork?NetworkDevice.Status.WrongPassword:NetworkDevice.Status.ConnectFailed;
    }
    /**
     * Reads the dynamic-IP flag from the same status byte through
     * ControllersHomeNetworkStatusHelper.
     */
    static boolean isIpInHomeNetworkDynamic(byte statusOfController) {
        return ControllersHomeNetworkStatusHelper.isIpDynamicOfHomeNetwork(statusOfController);
    }

    /**
     * Loads every controller from ControllersDbManager through
     * getAllControllersFromDbAndSetDisableState, which marks all of them Disable, not only the
     * ones returned. The result follows the order of system.getControllersMac(), takes the first
     * controller for each MAC and skips MACs with no stored controller. A null system returns an
     * empty set before the database is read.
     */
    public static LinkedHashSet<Controller> getControllersOfSystem(ControllersSystem system) {
        final LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        if(system == null) {
            return controllers;
        }
        LinkedHashSet<Controller> allControllers = getAllControllersFromDbAndSetDisableState();
        String macFromList;
        for (String mac : system.getControllersMac()) {
            mac = formatMac(mac);
            for (Controller controllerFromList : allControllers) {
                macFromList = formatMac(controllerFromList.getMAC());
                if(mac.equals(macFromList)) {
                    controllers.add(controllerFromList);
                    break;
                }
            }
        }
        return controllers;
    }
    /**
     * Same matching as the overload above, but over the given collection and without changing any
     * controller's state.
     */
    public static LinkedHashSet<Controller> getControllersOfSystem(Collection<Controller> controllers, ControllersSystem system) {
        final LinkedHashSet<Controller> controllers2 = new LinkedHashSet<>();
        if(system == null) {
            return controllers2;
        }
        String macFromList;
        for (String mac : system.getControllersMac()) {
            mac = formatMac(mac);
            for (Controller controllerFromList : controllers) {
                macFromList = formatMac(controllerFromList.getMAC());
                if(mac.equals(macFromList)) {
                    controllers2.add(controllerFromList);
                    break;
                }
            }
        }
        return controllers2;
    }

    /**
     * Exact equals on getSystemKey(), so every controller must have a non-null system key. It
     * gives the same result as getControllersOfSystemBySystemKey.
     */
    public static LinkedHashSet<Controller> getControllersOfSystem(Collection<Controller> controllers, String systemKey) {
        LinkedHashSet<Controller> controllersOfSystem = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if(controller.getSystemKey().equals(systemKey)) {
                controllersOfSystem.add(controller);
            }
        }
        return controllersOfSystem;
    }

    /**
     * Membership is tested with systemsKeys.contains, so the cost per controller depends on the
     * collection passed: constant for a HashSet, linear for a list.
     */
    public static LinkedHashSet<Controller> getControllersOfSystems(Collection<Controller> controllers, Collection<String> systemsKeys) {
        LinkedHashSet<Controller> controllersOfSystems = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if(systemsKeys.contains(controller.getSystemKey())) {
                controllersOfSystems.add(controller);
            }
        }
        return controllersOfSystems;
    }
    /**
     * Reads systemKey directly from each entry's controllerIdentifier field, so every entry must
     * carry a non-null identifier.
     */
    public static LinkedHashSet<ControllerAddData> getControllersAddDatasOfSystems(Collection<ControllerAddData> controller_addDatas, Collection<String> systemsKeys) {
        LinkedHashSet<ControllerAddData> controllersOfSystems = new LinkedHashSet<>();
        for (ControllerAddData controller_addData : controller_addDatas) {
            if(systemsKeys.contains(controller_addData.controllerIdentifier.systemKey)) {
                controllersOfSystems.add(controller_addData);
            }
        }
        return controllersOfSystems;
    }

    /**
     * Returns the formatted MACs in collection order; a null collection gives an empty set. The
     * voice-tag filters near the end of this class use these MACs as the keys to keep.
     */
    public static LinkedHashSet<String> getControllersMacs(Collection<Controller> controllerCollectionNew) {
        LinkedHashSet<String> systems_macs = new LinkedHashSet<>();
        if(controllerCollectionNew == null) {
            return systems_macs;
        }
        for (NetworkDevice controller : controllerCollectionNew) {
            systems_macs.add(formatMac(controller.getMAC()));
        }
        return systems_macs;
    }

    /**
     * Sets the same state on every controller in the collection and changes nothing else.
     */
    static void setStateToControllers(Collection<Controller> controllers, NetworkDevice.State state) {
        for (Controller controller : controllers) {
            controller.setState(state);
        }
    }

    /**
     * Writes values from a map of channel numbers into the device's channels. A device with no
     * channels first gets the default channel set for its type, so the first values received can
     * be stored. Numbers with no channel, and null values, are skipped. Boolean channels store
     * value > 0, so 3 becomes true while 0 and -1 become false; other channels store the int as it
     * is.
     */
    static void setChannelsValuesToController(NetworkDevice networkDevice, Map<Integer, Integer> formatedParams) {
        if (networkDevice.getChannels().size() == 0) {
            networkDevice.setChannels(ControllersChannelsBuilder.buildDefaultChannels(networkDevice.getType()));
        }
        Channel channel;
        Integer channelValue;
        for (Integer channelNumber : formatedParams.keySet()) {
            channel = getChannelByNumb(networkDevice, channelNumber);
            if(channel != null) {
                channelValue = formatedParams.get(channelNumber);
                if(channelValue == null) {
                    continue;
                }
                if(ChannelsHelper.isBooleanChannelValue(channel)) {
                    channel.setValue(channelValue > 0);
                } else {
                    channel.setValue(channelValue);
                }
            }
        }
    }

    /**
     * Skips null channels and channels whose number is null. The first channel whose number equals
     * channelNumber is returned, and null when none does.
     */
    public static Channel getChannelByNumb(NetworkDevice networkDevice, int channelNumber) {
        for (Channel channel : networkDevice.getChannels()) {
            if(channel != null && channel.getNumber() != null && channel.getNumber() == channelNumber) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Every controller loaded from the database is marked Disable before the set is returned.
     */
    static LinkedHashSet<Controller> getAllControllersFromDbAndSetDisableState() {
        LinkedHashSet<Controller> allControllers = ControllersDbManager.getInstance().getControllers();
        for (Controller controller : allControllers) {
            controller.setState(NetworkDevice.State.Disable);
        }
        return allControllers;
    }

    /**
     * Replaces by identifier: an existing entry with the same identifier is removed and the new
     * object is added. After this call the collection holds at most one controller with that
     * identifier, provided it held at most one before.
     */
    static void updateController(Collection<Controller> controllers, Controller controller) {
        Controller controller_old = getController(controllers, controller.getIdentifier());
        if (controller_old != null) {
            controllers.remove(controller_old);
        }
        controllers.add(controller);
    }

    /**
     * Turns a bare 12-character MAC into lower-case colon form: AABBCCDDEEFF becomes
     * aa:bb:cc:dd:ee:ff. Text that already contains a colon, or whose length is not 12, comes back
     * unchanged, case included. A null mac makes contains throw; the catch logs it and returns
     * null.
     */
    public static String formatMac(String mac) {
        try {
            if(mac.contains(":")) {
                return mac;
            } else if(mac.length() != 12) {
                return mac;
            } else {
                mac = mac.toLowerCase();
                return mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" + mac.substring(4, 6) + ":" +
                        mac.substring(6, 8) + ":" + mac.substring(8, 10) + ":" + mac.substring(10, 12);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "formatMac() Exception = " + e);
            return mac;
        }
    }

    /**
     * Turns aa:bb:cc:dd:ee:ff into AABBCCDDEEFF. Unlike formatMac, a null mac throws here.
     */
    public static String formatMacForMqtt(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    /**
     * Each check tests the type, and the first one that matches decides, so the order of the
     * branches matters. The mode-driven branches read the controller's mode parameter and let the
     * type's helper map it to a visual type; a missing mode parameter gives 0.
     */
    public static int getVisualTypeOfController(Controller controller) {
        int visualType = 0;
        if(isYewelinkRelay(controller)) {
            visualType = getVisualTypeOfYewelinkRelay(controller);
        } else if(isRelaySonoff100(controller)) {
            visualType = getVisualTypeOfSonoff100(controller);
        } else if(isRelaySonoffMini(controller)) {
            visualType = getVisualTypeOfSonoffMini(controller);
        } else if(isSonoffR3(controller)) {
            visualType = getVisualTypeOfSonoffR3(controller);
        } else if(isSonoffCisl(controller)) {
            visualType = getVisualTypeOfSonoffCisl(controller);
        } else if(isRelaySonoffLed(controller)) {
            visualType = getVisualTypeOfSonoffLed(controller);
        } else if(isSonoffSlampher(controller)) {
            visualType = getVisualTypeOfSonoffSlampher(controller);
        } else if(isRelaySonoffTouch(controller)) {
            visualType = getVisualTypeOfSonoffTouch(controller);
        } else if(isEsp01(controller)) {
            visualType = getVisualTypeOfEsp01(controller);
        } else if(isRelaySonoffDualR2(controller) || isRelaySonoffDualR2Http(controller) || isLink2Ch(controller) || isAlbohesSh08(controller)) {
            // two-channel relays share one visual type
            visualType = 25;
        } else {
            // Types without a mode-driven branch take the fixed visual type stored on their
            // ControllerType.
            visualType = controller.getType().getVisualType();
        }
        return visualType;
    }

    /**
     * Lists the types whose visual type is chosen from the mode parameter. For these, a parameter
     * change can move the controlling view to another layout, so the view must be rebuilt.
     */
    public static boolean needRecreateControllingViewAfterParamChanging(Controller controller) {
        return isYewelinkRelay(controller) ||
                isRelaySonoff100(controller) ||
                isRelaySonoffMini(controller) ||
                isSonoffR3(controller) ||
                isSonoffCisl(controller) ||
                isRelaySonoffLed(controller) ||
                isSonoffSlampher(controller) ||
                isEsp01(controller) ||
                isRelaySonoffTouch(controller) ||
                isBW_SS1(controller);
    }

    /**
     * Reads the mode parameter by PARAM_NUMBER_MODE_OF_CONTROLLER and lets the type helper's
     * singleton map its value to a visual type. A missing parameter gives 0,
     * CONTROLLER_VISUAL_TYPE_UNDEFINED.
     */
    private static int getVisualTypeOfSonoffLed(Controller controller) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(param == null) {
            return 0;
        }
        return SonoffLedHelper.getInstance().getVisualTypeByMode(param.getValue());
    }
    /**
     * Finds the mode parameter through getModeParam instead of getParamByNumber; when it is null
     * the result is 0.
     */
    private static int getVisualTypeOfSonoffSlampher(Controller controller) {
        ControllersParameter param = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(param == null) {
            return 0;
        }
        return SonoffSlampherHelper.getInstance().getVisualTypeByMode(param.getValue());
    }
    /**
     * Only firmware that has the thermo mode reads the mode parameter; for that firmware a missing
     * parameter gives 0.
     */
    private static int getVisualTypeOfSonoffTouch(Controller controller) {
        // firmware without the thermo mode has a single fixed visual type
        if(!FirmwareHelper.isFirmwareSonoffTouchWithModeThermo(controller.getFirmwareVersion())) {
            return 20;
        }
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(param == null) {
            return 0;
        }
        return RelaySonoffTouchHelper.getInstance().getVisualTypeByMode(param.getValue());
    }
    /**
     * Same pattern as the LED lookup above, with the relay helper's singleton doing the mapping
     * from mode to visual type.
     */
    private static int getVisualTypeOfYewelinkRelay(Controller controller) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(param == null) {
            return 0;
        }
        return YewelinkRelayHelper.getInstance().getVisualTypeByMode(param.getValue());
    }
    /////////////////////////////////////////////// Work with controller visual type
//--------------------------------------------------------------------------------------------------
    //возвращает visual type для sonoff100
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int getVisualTypeOfSonoff100( Controller controller )
    {
        // The five lookups below share one pattern: find the mode parameter by number, return 0
        // when it is absent, otherwise pass its int value to the type helper's singleton.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber( ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters() );
        if( param == null ) return 0;
        int mode = param.getValue();

        // The singleton helper performs the mapping from mode to visual type; this method only
        // supplies the mode value.
        RelaySonoff100Helper helper = RelaySonoff100Helper.getInstance();
        final int visualType = helper.getVisualTypeByMode( mode );
        return visualType;
    }
//--------------------------------------------------------------------------------------------------
    //возвращает visual type для sonoffMini
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int getVisualTypeOfSonoffMini( Controller controller )
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber( ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters() );
        if( param == null ) return 0;
        int mode = param.getValue();

        SonoffMiniHelper helper = SonoffMiniHelper.getInstance();
        final int visualType = helper.getVisualTypeByMode( mode );
        return visualType;
    }
//--------------------------------------------------------------------------------------------------
    //возвращает visual type для sonoff r3
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int getVisualTypeOfSonoffR3( Controller controller )
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber( ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters() );
        if( param == null ) return 0;
        int mode = param.getValue();

        SonoffR3Helper helper = SonoffR3Helper.getInstance();
        final int visualType = helper.getVisualTypeByMode( mode );
        return visualType;
    }
//--------------------------------------------------------------------------------------------------
    //возвращает visual type для esp01
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int getVisualTypeOfEsp01( Controller controller )
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber( ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters() );
        if( param == null ) return 0;
        int mode = param.getValue();

        Esp01Helper helper = Esp01Helper.getInstance();
        final int visualType = helper.getVisualTypeByMode( mode );
        return visualType;
    }
//--------------------------------------------------------------------------------------------------
    //возвращает visual type для sonoffCisl
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int getVisualTypeOfSonoffCisl( Controller controller )
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber( ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters() );
        if( param == null ) return 0;
        int mode = param.getValue();

        SonoffCislHelper helper = SonoffCislHelper.getInstance();
        final int visualType = helper.getVisualTypeByMode( mode );
        return visualType;
    }
//--------------------------------------------------------------------------------------------------
    static void setSpeechStatus( Controller controller, Map<Integer, String> uiParameters )
    {
        // A missing speech value is logged but does not stop the method. If the parameter exists
        // it is then set to 0. Any text other than speech_disable sets it to 1.
        String speechParamValue = uiParameters.get( ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS );
        if( speechParamValue == null )
            MivoLinLogWriter.getInstance().addLog( "ControllersHelper setSpeechStatus() FAILED SPEECH STATUS DATA, uiParameters = " + uiParameters );
        // When the controller has no speech parameter nothing is written, even though the missing
        // value may already have been logged.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber( ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, controller.getParameters() );
        if( parameter == null ) return;
        int valueInteger = 0;
        if( speechParamValue != null ) if( !speechParamValue.equals( "speech_disable" ) ) valueInteger = 1;
        parameter.setValue( valueInteger );
    }
//--------------------------------------------------------------------------------------------------
    public static String getParamValueByNumb( int numb, Map<Integer, String> params )
    {
        // Scans the keys instead of calling params.get(numb), and skips null keys. It returns an
        // empty string for a missing number, and null when the number is mapped to null.
        Set<Integer> keysSet = params.keySet();
        Integer keyValue;
        String value;

        Iterator<Integer> iterator = keysSet.iterator();
        while( iterator.hasNext() )
        {
            keyValue = iterator.next();
            if( keyValue != null) if( keyValue == numb )
            {
                value = params.get( keyValue );
                return value;
            }
        }

        return "";
    }
//--------------------------------------------------------------------------------------------------
    //задаёт пользовательские параметры
    static void setUiParameters( Controller controller, Map<Integer, String> uiParameters )
    {
        // Forwards to ControllersHelper_Utils_UiParamsSetter, which does all the work.
        ControllersHelper_Utils_UiParamsSetter.setUiParameters( controller, uiParameters );
    }
//--------------------------------------------------------------------------------------------------
    //the received number is fresh if it is ahead of the stored one by at most 500, counting wrap-around past 65535
    static boolean isFreshData( Map<ControllerIdentifier, Integer> mapNumbers, ControllerIdentifier controllerIdentifier, int rcvNumber )
    {
        // A controller missing from mapNumbers makes the unboxing of a null Integer throw; the
        // empty catch then leaves isFresh true. So the first number received from any controller
        // always counts as fresh.
        boolean isFresh = true;

        try
        {
            int defNumber = mapNumbers.get( controllerIdentifier );
            if( defNumber == rcvNumber ) return true;

            int border = 500;

            boolean isFreshUp = false;
            // Forward window: with 1000 stored, received numbers 1001 to 1500 are fresh and 1501
            // is not. Anything below 1000 fails this test.
            if( rcvNumber > defNumber ) if( rcvNumber - defNumber <= border) isFreshUp = true;

            // Wrap window: when stored + 500 exceeds 65535, received numbers below the overflow
            // count as fresh. Stored 65300 gives 65800 - 65535 = 265, so received 0 to 264 are
            // fresh. Without overflow negBorder is -1, and this test never passes for a
            // non-negative number.
            int negBorder = 65535;
            if( defNumber + border > negBorder ) negBorder = defNumber + border - negBorder;
            else negBorder = -1;

            boolean isFreshDown = false;
            if( rcvNumber < negBorder ) isFreshDown = true;

            isFresh = isFreshUp | isFreshDown;
        }
        catch ( Exception e ) { }

        return isFresh;
    }
//--------------------------------------------------------------------------------------------------
    static String getDefaultAlias( Collection<Controller> list, NetworkDevice networkDevice )
    {
        // Builds a default alias as a base title plus the next free number among the existing
        // aliases. For example, base Relay with Relay 1 and Relay 2 already taken gives Relay 3.
        // The switch decides how much of the type title forms the base:
        // StringHelper.substringByUnderline for the first group, the full title for the second,
        // and substringByNumberOrUnderline for every other type.
        String resultAlias;

        ControllerType type = networkDevice.getType();
        // A device with no type gets an empty alias and no number.
        if( type == null ) return "";
        switch( type )
        {
            case MagicLed5A:
            case H801Dimmer5:
            case RelaySonoffPowerR2:
            case RelaySonoffPowerR2Http:
            case RelaySonoffDualR2:
                resultAlias = StringHelper.substringByUnderline( type.getTitle() );
                break;

            case Roller100_1M:
            case Roller110_1M:
            case SonoffT1Roll:
            case RollerSwitch1M:
            case Roller120_1M:
            case Roller140_1M:
            case Roller141_1M:
            case Roller220_1M:
            case Roller221_1M:
            case Barrier100_1M:
            case Barrier120_1M:
            case Socket100_1M:
            case SonoffB1:
            case BW_SHP2:
            case BW_SHP6:
            case BW_SHP8:
            case BW_SHP6_15:
            case SmartWallSocket_KS621:
            case SmartSocket_DE2:
            case SmartSocket_SP10:
            case DigooNXSP202:
            case BW_SHP5:
            case BW_SHP7:
            case BW_SS1:
            case KOOGEEK_KLSP2:
            case Esp01:
            case Esp01Inverse:
            case Meteo100_1M:
            case GateSys_1M:
            case DualPS1606:
            case Power100_1M:
            case Link2Ch:
            case SonoffR3:
            case Boiler100_1M:
            case Boiler110_1M:
            case JingvooSMAW713:
            case ValveJXS002:
            case AnaviThermo:
            case SonoffS55:
            case DownLightFKDL101RGBW:
            case DownLightFKDL101RGBWC:
            case MeterDDS238_4W:
            case MeterZMAi90:
            case MeterDC100:
            case BLSP3:
            case AlbohesSh08:
            case PZEM3_1M:
            case PZEM3CH4_1M:
            case Thermo8:
            case Thermo6:
            case GosundP1:
            case AeroClim9S:
            case FL50W:
                resultAlias = type.getTitle();
                break;
            default:
                resultAlias = StringHelper.substringByNumberOrUnderline( type.getTitle() );
        }

        // A base equal to the localized title for an undefined type gives an empty alias, so
        // unknown devices get no numbered name. This comparison needs the application context from
        // AppCore.
        if( resultAlias.equals( AppCore.getContext().getResources().getString( R.string.controllers_Type_Undefined) ) ) return "";

        int nextNumber = getNextFreeNumberForAliasForControllerType( list, resultAlias );

        resultAlias = resultAlias + " " + nextNumber;

        return resultAlias;
    }
//--------------------------------------------------------------------------------------------------
    private static int getNextFreeNumberForAliasForControllerType( Collection<Controller> list, String alias )
    {
        int i = 1;
        String aliasForSearch = alias + " " + i;

        while( true )
        {
            if( isAliasExist( list, aliasForSearch ) == false ) break;

            i++;
            aliasForSearch = alias + " " + i;
        }

        return i;
    }
//--------------------------------------------------------------------------------------------------
    private static boolean isAliasExist( Collection<Controller> list, String alias )
    {
        Iterator<Controller> iterator = list.iterator();
        Controller controller;
        String aliasParam;

        while( iterator.hasNext() )
        {
            controller = iterator.next();

            aliasParam = controller.getAlias();

            if( aliasParam.equals( alias ) ) return true;
        }

        return false;
    }

//--------------------------------------------------------------------------------------------------
    public static void setParametersToController( Controller controller, Map<Integer, Integer> params )
    {
        // Writes only to parameters the controller already has; unknown numbers and null values
        // are skipped, so this never adds a parameter. An exception stops further writes and is
        // logged. updateChannelsTypeByParameters still runs afterwards, so channel types follow
        // whatever values were set before the failure.
        ControllersParameter contrParam;
        Iterator<Integer> iterator;
        int numb;
        Integer objectValue;
        int value;

        try
        {
            iterator = params.keySet().iterator();
            while( iterator.hasNext() )
            {
                numb = iterator.next();

                contrParam = ControllersParametersHelper.getParamByNumber( numb, controller.getParameters() );
                if( contrParam == null ) continue;
                objectValue = params.get( numb );
                if( objectValue == null ) continue;
                value = objectValue;

                contrParam.setValue( value );
            }
        }
        catch ( Exception e )
        {
            MivoLinLogWriter.getInstance().addLog( "ControllersHelper setParametersToController() Exception = " + e );
        }

        // Runs after the writes, so the type helper sees the new values, such as a changed mode,
        // when it updates channel types.
        updateChannelsTypeByParameters( controller );
    }
//--------------------------------------------------------------------------------------------------
    private static void updateChannelsTypeByParameters( Controller controller )
    {
        // A null controller passed to setParametersToController throws inside its try, is logged,
        // and ends here without further work.
        if( controller == null ) return;

        ControllersHelpersFactory.getHelper( controller.getType() ).updateChannelsTypeByParameters( controller );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay22( Controller controller )
    {
        // The type checks below share one shape. getType() is called inside a try, so a null
        // controller yields false, and the type is then compared with enum constants. This check
        // accepts six types.
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay122 ) return true;
        if( type == ControllerType.Relay22_FE ) return true;
        if( type == ControllerType.Relay22E ) return true;
        if( type == ControllerType.RelaySonoffDualR2 ) return true;
        if( type == ControllerType.AlbohesSh08 ) return true;
        if( type == ControllerType.Link2Ch ) return true;
        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay220( Controller controller )
    {
        // Single-type checks follow; each returns true only for its one constant.
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay220 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay22E( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay22E ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay133( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay133 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isMagicLed( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.MagicLed ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay4Ch( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay4Ch ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelay4B( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Relay4B ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRgbDimmer130( Controller controller )
    {
        // Reads the type and delegates to the ByType form, so callers holding only a
        // ControllerType get the same grouping.
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isRgbDimmer130ByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRgbDimmer130ByType( ControllerType type )
    {
        // Five types count as this colour-dimmer group. A null type matches none of them and gives
        // false.
        if( type == ControllerType.RgbDimmer130 ) return true;
        if( type == ControllerType.RgbDimmer130_FE ) return true;
        if( type == ControllerType.MagicLed ) return true;
        if( type == ControllerType.MagicLed3A ) return true;
        if( type == ControllerType.GosundSL2 ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDownLightFKDL101RGBW( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isDownLightFKDL101RGBWByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDownLightFKDL101RGBWByType( ControllerType type )
    {
        // The ByType forms below accept a null type and return false for it.
        if( type == ControllerType.DownLightFKDL101RGBW ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRgbDimmer4( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isRgbDimmer4ByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRgbDimmer4ByType( ControllerType type )
    {
        // Four types count as this four-channel dimmer group.
        if( type == ControllerType.RgbDimmer4 ) return true;
        if( type == ControllerType.RgbDimmer140 ) return true;
        if( type == ControllerType.Lamp20 ) return true;
        if( type == ControllerType.MagicLed4A ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isH801Dimmer5( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isH801Dimmer5ByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isH801Dimmer5ByType( ControllerType type )
    {
        // Two types count as this group.
        if( type == ControllerType.H801Dimmer5 ) return true;
        if( type == ControllerType.MagicLed5A ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSonoffB1( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isSonoffB1ByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSonoffB1ByType( ControllerType type )
    {
        if( type == ControllerType.SonoffB1 ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDownLightFKDL101RGBWC( Controller controller )
    {
        ControllerType type;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return false; }

        return isDownLightFKDL101RGBWCByType( type );
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDownLightFKDL101RGBWCByType( ControllerType type )
    {
        if( type == ControllerType.DownLightFKDL101RGBWC ) return true;
        return false;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isThermo111( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Thermo111 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isYewelinkRelay( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.YewelinkRelay ) return true;
        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoff100( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Five types count here. Because getVisualTypeOfController tests this group before most
        // others, all five get their visual type from the same mode-driven helper.
        if( type == ControllerType.RelaySonoff100 ) return true;
        if( type == ControllerType.RelaySonoff100Http ) return true;
        if( type == ControllerType.RelaySonoffR2Power ) return true;
        if( type == ControllerType.QiachipRelay ) return true;
        if( type == ControllerType.BW_SS1 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffMini( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SonoffMini ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSonoffR3( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SonoffR3 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isEsp01( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Accepts both the normal and the inverse variant of the type.
        if( type == ControllerType.Esp01 ) return true;
        if( type == ControllerType.Esp01Inverse ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffR2Power( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffR2Power ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSonoffCisl( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SonoffCisl ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoff300( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Three types count as this group.
        if( type == ControllerType.RelaySonoff300 ) return true;
        if( type == ControllerType.SonoffS55 ) return true;
        if( type == ControllerType.OittmSmartPlug ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffTouch( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffTouch ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffPower( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffPower ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffPowerR2( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffPowerR2 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffPowerHttp( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffPowerHttp ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isRelaySonoffPowerR2Http( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.RelaySonoffPowerR2Http ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isPower100( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Power100_1M ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSocket100_1m( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Socket100_1M ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isBW_SHP2( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Four socket types count as this group. The other socket variants have their own checks
        // below.
        if( type == ControllerType.BW_SHP2 ) return true;
        if( type == ControllerType.BW_SHP6 ) return true;
        if( type == ControllerType.BW_SHP8 ) return true;
        if( type == ControllerType.BW_SHP6_15 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isBW_SHP5( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.BW_SHP5 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isBW_SHP7( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.BW_SHP7 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isBW_SS1( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.BW_SS1 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isKOOGEEK_KLSP2( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.KOOGEEK_KLSP2 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isKS621( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SmartWallSocket_KS621 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDE2( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SmartSocket_DE2 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isSP10( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.SmartSocket_SP10 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isDigooNXSP202( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.DigooNXSP202 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isLeakage( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Three leakage types count here; the case-variation leakage type has its own check,
        // isLeakage100.
        if( type == ControllerType.Leakage ) return true;
        if( type == ControllerType.Leakage200 ) return true;
        if( type == ControllerType.Leakage_FE ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isLeakage100( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.Leakage100 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isGuardGsmRf1m( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.GuardGsmRf_1M ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isGateRfIr1m( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Two gate types count as the RF gate group.
        if( type == ControllerType.GateRf_1M ) return true;
        if( type == ControllerType.Gate101 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isGateIr1m( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        // Two gate types count as the IR gate group.
        if( type == ControllerType.GateIr_1M ) return true;
        if( type == ControllerType.Gate111 ) return true;

        return resultValue;
    }
//--------------------------------------------------------------------------------------------------
    public static boolean isGateRfIrFe( Controller controller )
    {
        ControllerType type;
        boolean resultValue = false;

        try{ type = controller.getType(); }
        catch ( Exception e ) { return resultValue; }

        if( type == ControllerType.GateRf_FE ) return true;

        return resultValue;
    }

	/**
	 * From here on, the checks put a single try around the comparison; a null controller still
	 * ends as false through the empty catch.
	 */
	public static boolean isSonoffRfBridge(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffRfBridge)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isRfBridgeAlarm1m(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RfBridgeAlarm_1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isSonoffRfBridgeHttp(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffRfBridgeHttp)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isSonoffRfBridgeIr(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffRfBridgeIr)
				return true;

		} catch(Exception ex) {}
		return false;
	}

	public static boolean isRelayTempHum(Controller controller) {
		try {
			// Accepts both the plain variant and the Http variant of the type.
			if (controller.getType() == ControllerType.RelayTemperatureHumidity
				|| controller.getType() == ControllerType.RelayTemperatureHumidityHttp)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isThermoLimiter2Sensors1M(Controller controller) {
		try {
			// The thermo limiter and the thermostat type share this check.
			if (controller.getType() == ControllerType.ThermoLimiter2Sensors_1M
					|| controller.getType() == ControllerType.ThermoStat110)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isAeroClim9S(Controller controller) {
		try {
			if (controller.getType() == ControllerType.AeroClim9S)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isBoiler100_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Boiler100_1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isBoiler110_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Boiler110_1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isMeteo100_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Meteo100_1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isAnaviThermo(Controller controller) {
		try {
			if (controller.getType() == ControllerType.AnaviThermo)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isMeterDDS238_4W(Controller controller) {
		try {
			// Three meter types count as this group.
			if (controller.getType() == ControllerType.MeterDDS238_4W
				|| controller.getType() == ControllerType.MeterZMAi90
				|| controller.getType() == ControllerType.BLSP3)
				return true;

		} catch(Exception ex) {}
		return false;
	}

	public static boolean isMeterDC100(Controller controller) {
		try {
			if (controller.getType() == ControllerType.MeterDC100)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isGateSys_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.GateSys_1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}

	public static boolean isDualPS1606(Controller controller) {
		try {
			if (controller.getType() == ControllerType.DualPS1606)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isJingvooSMAW713(Controller controller) {
		try {
			if (controller.getType() == ControllerType.JingvooSMAW713)
				return true;

		} catch(Exception ex) {}
		return false;
	}

	public static boolean isRelaySonoffLed(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelaySonoffLed)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isEwelinkLightDimmer(Controller controller) {
		try {
			if (controller.getType() == ControllerType.EwelinkLightDimmer)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isSonoffD1(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffD1)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isSonoffSlampher(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffSlampher)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelaySonoffDual(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelaySonoffDual)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isAlbohesSh08(Controller controller) {
		try {
			if (controller.getType() == ControllerType.AlbohesSh08)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelaySonoffDualR2(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelaySonoffDualR2)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelaySonoffDualR2Http(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RelaySonoffDualR2Http)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isLink2Ch(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Link2Ch)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelaySonoff4Ch(Controller controller) {
		try {
			// Both the plain and the Http four-channel variants count.
			if (controller.getType() == ControllerType.RelaySonoff4Ch)
				return true;
			if (controller.getType() == ControllerType.RelaySonoff4ChHttp)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isSocket5Ch(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SmartStrip5Ch)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isCondSonoff4Ch(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Sonoff4ChCond)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelay4ChEsp8266(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Relay4ChEsp8266)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRelay4ChEsp8266Http(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Relay4ChEsp8266Http)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isLighter200_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Lighter200_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isLighter120_1M(Controller controller) {
		try {
			// Three types count as this lighter group.
			if (controller.getType() == ControllerType.Lighter120_1M
                    || controller.getType() == ControllerType.SC500W_1M
                    || controller.getType() == ControllerType.BWSS4_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isRelaySonoffT1_1(Controller controller) {
		try {
			// Four types count as the single-channel touch group; the two- and three-channel
			// groups below accept their plain and Http variants.
			if (controller.getType() == ControllerType.RelaySonoffT1_1
			|| controller.getType() == ControllerType.RelaySonoffT1_1_HTTP
			|| controller.getType() == ControllerType.SWUSB100
			|| controller.getType() == ControllerType.MILLSW10)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isRelaySonoffT1_2(Controller controller) {
        try {
            if (controller.getType() == ControllerType.RelaySonoffT1_2
                    || controller.getType() == ControllerType.RelaySonoffT1_2_HTTP)
                return true;
        } catch (Exception ex) {
        }
        return false;
    }

    public static boolean isRelaySonoffT1_3(Controller controller) {
        try {
            if (controller.getType() == ControllerType.RelaySonoffT1_3
                    || controller.getType() == ControllerType.RelaySonoffT1_3_HTTP)
                return true;
        } catch (Exception ex) {
        }
        return false;
    }

	public static boolean isDeaDrive1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.DeaDrive1M)
				return true;

		} catch(Exception ex) {}
		return false;
	}
	public static boolean isDeaConfig1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.DeaConfig1M)
				return true;
		} catch(Exception ex) {}
		return false;
	}
	public static boolean isBarrier100(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Barrier100_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isBarrier120(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Barrier120_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isGateway100(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Gateway100)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isGateway110(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Gateway110)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isGateway120(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Gateway120)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

    public static boolean isGateway140(Controller controller) {
        try {
            if (controller.getType() == ControllerType.Gateway140)
                return true;
        } catch (Exception ex) {
        }
        return false;
    }
	public static boolean isRoller100(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller100_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRoller110(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller110_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isSonoffT1Roll(Controller controller) {
		try {
			if (controller.getType() == ControllerType.SonoffT1Roll)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRoller220_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller220_1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRoller221_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller221_1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRollerSwitch1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.RollerSwitch1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRoller120_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller120_1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isRoller140_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller140_1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isRoller141_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Roller141_1M) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isPZEM3_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.PZEM3_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isPZEM3CH4_1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.PZEM3CH4_1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isThermo8(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Thermo8)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public static boolean isThermo6(Controller controller) {
		try {
			if (controller.getType() == ControllerType.Thermo6)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	/**
	 * The union of four roller checks; every other roller type returns false.
	 */
	public static boolean isRolletWithAlwaysLinkedIn(Controller controller) {
		return isRollerSwitch1M(controller)
				|| isSonoffT1Roll(controller)
				|| isRoller220_1M(controller)
				|| isRoller221_1M(controller);
	}

	public static boolean isEnergyFilter1M(Controller controller) {
		try {
			if (controller.getType() == ControllerType.EnergyFilter1M)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}
	public static boolean isEnergyFilter110(Controller controller) {
		try {
			if (controller.getType() == ControllerType.EnergyFilter110)
				return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Scans channel ids across all controllers and returns the owner of the first match; if two
	 * controllers share an id, the first one found wins.
	 */
	private static Controller getControllerByChannelId(Collection<Controller> controllers, int channelId) {
		for (Controller controller : controllers) {
			for (Channel channel : controller.getChannels()) {
				if (channel != null && channel.getID() != null && channel.getID() == channelId)
					return controller;
			}
		}
		return null;
	}

	/**
	 * Only the controller part of the channel's universal key is used; the channel part is
	 * ignored.
	 */
	public static Controller getControllerByChannelKey(Collection<Controller> controllers, String key) {
		ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(key);
		return ControllersHelper.getControllerByIdentifier(controllers, controllerIdentifier);
	}

	/**
	 * Returns a controller only when every key names the same identifier. Keys of one controller
	 * give that controller; keys spanning two controllers give null, as do null or empty inputs.
	 */
	public static Controller getControllerByAllChannelsKeys(Collection<Controller> controllers, Collection<String> channelsKeys) {
		if (controllers == null || controllers.size() == 0 || channelsKeys == null || channelsKeys.size() == 0)
			return null;

		Set<ControllerIdentifier> controllerIdentifiers = getControllersIdentifiersByChannelsKeys(channelsKeys);
		if (controllerIdentifiers.size() != 1)
			return null;

		ControllerIdentifier controllerIdentifier = controllerIdentifiers.iterator().next();
		return ControllersHelper.getControllerByIdentifier(controllers, controllerIdentifier);
	}

	/**
	 * The set collapses repeated identifiers, so its size is the number of distinct controllers
	 * the keys name.
	 */
	private static LinkedHashSet<ControllerIdentifier> getControllersIdentifiersByChannelsKeys(Collection<String> channelsKeys) {
		if (channelsKeys == null || channelsKeys.size() == 0)
			return new LinkedHashSet<ControllerIdentifier>();
		LinkedHashSet<ControllerIdentifier> controllers = new LinkedHashSet<ControllerIdentifier>();
		for (String channelKey : channelsKeys) {
			ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelKey);
			controllers.add(controllerIdentifier);
		}
		return controllers;
	}

	/**
	 * The timeout is 13100 ms after pollTime. With pollTime 1000, the result turns true once the
	 * clock passes 14100.
	 */
	static boolean isTimeoutWithoutDataOfController(long pollTime) {
		return pollTime + 13100L < System.currentTimeMillis();
	}

	/**
	 * A null controller gives false; otherwise the type helper decides.
	 */
	public static boolean needSetCommandsTitles(Controller controller) {
		if (controller == null)
			return false;

		return ControllersHelpersFactory.getHelper(controller.getType())
				.needSetCommandsTitles(controller);
	}

	/**
	 * Only the relay types accepted by isRelay22, isRelaySonoffDual and isRelay220 are inspected,
	 * and the first channel holding a Boolean value makes the answer true.
	 * changeChannelsTypeOfRelayFromBooleanToAnalog converts exactly this set of types.
	 */
	static boolean isAnyRelayWithBooleanChannels(Collection<Controller> controllers) {
		for(Controller controller : controllers) {
			if (!ControllersHelper.isRelay22(controller)
					&& !ControllersHelper.isRelaySonoffDual(controller)
					&& !ControllersHelper.isRelay220(controller))
				continue;
			for(Channel channel : controller.getChannels()) {
				if (channel.getValue() instanceof Boolean)
					return true;
			}
		}

		return false;
	}

	/**
	 * Uses the same type filter as isAnyRelayWithBooleanChannels, so a true result there means
	 * this call changes at least one controller.
	 */
	static void changeChannelsTypeOfRelayFromBooleanToAnalog(Collection<Controller> controllers) {
		for(Controller controller : controllers) {
			if (!ControllersHelper.isRelay22(controller)
					&& !ControllersHelper.isRelaySonoffDual(controller)
					&& !ControllersHelper.isRelay220(controller))
				continue;
			changeChannelsTypeFromBooleanToAnalogIfNecessary(controller);
		}
	}

	/**
	 * Builds an analog replacement for every Boolean-valued channel, in-channels and out-channels
	 * each through their own factory, then swaps them in with ChannelsHelper.replaceChannels. A
	 * controller with no Boolean channels is left alone, and its channel list is not reassigned.
	 */
	private static void changeChannelsTypeFromBooleanToAnalogIfNecessary(Controller controller) {
		ArrayList<Channel> commandsChannels = new ArrayList<Channel>();
		for(Channel commandChannel : controller.getChannels()) {
			if (commandChannel.getValue() instanceof Boolean) {
				commandsChannels.add(ChannelsHelper.isInChannelByType(commandChannel.getChannelType())
						? ChannelsHelper.createAnalogInChannelByBooleanChannel(commandChannel)
						: ChannelsHelper.createAnalogOutChannelByBooleanChannel(commandChannel));
			}
		}
		if (commandsChannels.size() == 0)
			return;
		controller.setChannels(ChannelsHelper.replaceChannels(controller.getChannels(), commandsChannels));
	}

	/**
	 * Keeps the controllers whose formatted MAC matches none of the SSIDs. Each SSID loses the
	 * STATION1M_ prefix and then goes through formatMac, so STATION1M_AABBCCDDEEFF matches a
	 * controller whose MAC is aa:bb:cc:dd:ee:ff. The inner loop checks every SSID even after a
	 * match.
	 */
	static LinkedHashSet<Controller> removeNotControllersSsid(Set<String> controllersSsids, LinkedHashSet<Controller> controllers) {
		LinkedHashSet<Controller> controllers2 = new LinkedHashSet<Controller>();
		for(Controller controller : controllers) {
			boolean needRemove = false;
			for(String ssid : controllersSsids) {
				String ssidCorrect = ssid.replace("STATION1M_", "");
				ssidCorrect = ControllersHelper.formatMac(ssidCorrect);
				if (ControllersHelper.formatMac(controller.getMAC()).equals(ssidCorrect)) {
					needRemove = true;
				}
			}
			if (!needRemove) {
				controllers2.add(controller);
			}
		}
		return controllers2;
	}

	/**
	 * Collects the MACs, as stored, of those controllers whose formatted MAC equals the MAC that
	 * ControllersSsidHelper derives from one of the SSIDs. Only a match changes myNetwork; the
	 * first branch of the test does nothing.
	 */
	static Set<String> getNotControllersMacs (Set<String> ssids, LinkedHashSet<Controller> myControllers)
	{
		Set<String> notControllersMacs = new HashSet<String>();
		
		//ssids for myControllers
		for (Controller controller : myControllers)
		{
			boolean myNetwork = false;
			for (String ssid : ssids)
			{
				String macBySsid = ControllersSsidHelper.getControllerMacBySsid(ssid);
				String controllerMac = controller.getMAC();
				if (!formatMac(controllerMac).equals(macBySsid))
				{
					//it's NOT own network
				}
				else
				{
					myNetwork = true;
				}
			}
			if (myNetwork)
			{
				notControllersMacs.add(controller.getMAC());
			}
			
		}
		
		return notControllersMacs;
	}

	/**
	 * Union of controller-level command keys over every ControllerType value, gathered through
	 * each type's helper. The HashSet result has no order.
	 */
	static public Set<String> getAllCommandsKeysOfControllerOfAllControllerTypes()
	{
		Set<String> commandsKeys = new HashSet<String>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerCommands =
					helper.getCommandsKeysOfController();
			commandsKeys.addAll(controllerCommands);
		}
		
		return commandsKeys;
	}

	/**
	 * Each key becomes a ConstantActionData with type 0 through createConstantActionData.
	 */
	static public Set<ConstantActionData> getAllCommandsKeysOfControllerOfAllControllerTypes_ConstantActionData()
	{
		Set<ConstantActionData> commandsKeys = new HashSet<ConstantActionData>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerCommands = helper.getCommandsKeysOfController();
			commandsKeys.addAll(createConstantActionData(controllerCommands));
		}
		
		return commandsKeys;
	}

	/**
	 * The mode value is the caller's and is not read from the device. An unreadable or null type
	 * gives an empty set.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfControllerByMode (
			NetworkDevice device, int controllerModeInstance)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		ControllerType controllerType = null;
		
		try
		{
			controllerType = device.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		if(controllerType==null) return commandsKeys;
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		commandsKeys =  helper.getCommandsKeysOfControllerByMode(controllerModeInstance);
		
		
		return commandsKeys;
	}

	/**
	 * Reads the current mode parameter and returns that mode's controller-level command keys. A
	 * missing mode parameter is logged and gives an empty set.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfController (Controller controller)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		ControllerType controllerType = null;
		
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		if(controllerType==null) return commandsKeys;
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getAllCommandsKeysOfController() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);
			
			return commandsKeys;
		}
		
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		commandsKeys =  helper.getCommandsKeysOfControllerByMode(modeParam.getValue());
		
		return commandsKeys;
	}

	/**
	 * Channel command keys of every type, not filtered by mode.
	 */
	static public Set<String> getAllCommandsKeysOfChannelsOfAllControllerTypes()
	{
		Set<String> commandsKeys = new HashSet<String>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerCommands =
					helper.getCommandsKeysOfChannels();
			commandsKeys.addAll(controllerCommands);
		}
		
		return commandsKeys;
	}

	/**
	 * Unlike the other _ConstantActionData builders, each key's action type comes from
	 * ActionsHelper.getActionTypeByCommandKey rather than being 0.
	 */
	static public Set<ConstantActionData> getAllCommandsKeysOfChannelsOfAllControllerTypes_ConstantActionData()
	{
		Set<ConstantActionData> commandsKeys = new HashSet<ConstantActionData>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerCommands =
					helper.getCommandsKeysOfChannels();
			for (String commandKey : controllerCommands)
			{
				int type = ActionsHelper.getActionTypeByCommandKey(commandKey);
				ConstantActionData data = new ConstantActionData(type, commandKey);
				commandsKeys.add(data);
			}
			
		}
		
		return commandsKeys;
	}

	/**
	 * Each helper's list is copied into a LinkedHashSet before merging; the HashSet result drops
	 * both order and duplicates.
	 */
	static public Set<String> getAllCommandsKeysOfParametersOfAllControllerTypes()
	{
		Set<String> commandsKeys = new HashSet<String>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerParams =
					new LinkedHashSet<String>(
						helper.getCommandsKeysOfParameters());
			commandsKeys.addAll(controllerParams);
			}
		
		return commandsKeys;
	}

	static public Set<ConstantActionData> getAllCommandsKeysOfParametersOfAllControllerTypes_ConstantActionData()
	{
		Set<ConstantActionData> commandsKeys = new HashSet<ConstantActionData>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerParams =
					new LinkedHashSet<String>(
						helper.getCommandsKeysOfParameters());
			commandsKeys.addAll(createConstantActionData(controllerParams));
			}
		
		return commandsKeys;
	}

	/**
	 * Parameter-mask command keys of every type, each wrapped with action type 0.
	 */
	static public Set<ConstantActionData> getAllCommandsKeysOfParametersMasksOfAllControllerTypes_ConstantActionData()
	{
		Set<ConstantActionData> commandsKeys = new HashSet<ConstantActionData>();
		
		ControllerType[] controllerTypes = ControllerType.values();
		
		for (ControllerType controllerType: controllerTypes)
		{
			ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
			LinkedHashSet<String> controllerParamsMasks =
					helper.getCommandsKeysOfParametersMasks();
			commandsKeys.addAll(createConstantActionData(controllerParamsMasks));
			}
		
		return commandsKeys;
	}

	/**
	 * All controller-level keys of the type, whatever the mode. The method below instead filters
	 * by the current mode.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfControllerByControllerType (Controller controller)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		if (controller==null) return commandsKeys;
		
		ControllerType controllerType = null;
		
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		if(controllerType==null) return commandsKeys;
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		commandsKeys =  helper.getCommandsKeysOfController();
		
		return commandsKeys;
	}

	/**
	 * For a controller that has a type and a mode parameter, this returns the same keys as
	 * getAllCommandsKeysOfController; a null controller gives an empty set.
	 */
	static public LinkedHashSet<String> getCommandsKeysOfControllerByControllerTypeAndMode (Controller controller)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		if (controller==null) return commandsKeys;
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getCommandsKeysOfControllerByControllerTypeAndMode() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);
			
			return commandsKeys;
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		
		commandsKeys = helper.getCommandsKeysOfControllerByMode(modeParam.getValue());
				
		return commandsKeys;
	}

	/**
	 * This method and the next two, like getCommandTitleOfControllerParamMaskByCommandKeyOnly
	 * further down, resolve a title the same way: ChannelCommandType.getTypeByKey, then that
	 * type's name. A null, empty or unknown key gives an empty string.
	 */
	static public String getCommandTitleOfControllerByCommandKeyOnly(String commandKey)
	{
		String title = "";
		
		if (commandKey==null||commandKey.equals("")) return title;
		
		ChannelCommandType commadnType = ChannelCommandType.getTypeByKey(commandKey);
		if (commadnType!=null)
			title = commadnType.getName();
		
		return title;
	}

	static public String getCommandTitleOfControllerChannelByCommandKeyOnly(
			String commandKey)
	{
		String title = "";
		
		if (commandKey==null||commandKey.equals("")) return title;
		
		ChannelCommandType commadnType = ChannelCommandType.getTypeByKey(commandKey);
		
		if (commadnType!=null)
				title = commadnType.getName();
		
		return title;
	}

	static public String getCommandTitleOfControllerParamByCommandKeyOnly(
			String commandKey)
	{
		String title = "";
		
		if (commandKey==null||commandKey.equals("")) return title;
		
		ChannelCommandType commadnType = ChannelCommandType.getTypeByKey(commandKey);
		
		if (commadnType!=null)
				title = commadnType.getName();
		
		return title;
	}

	/**
	 * Title of a command in a scenario, for a mode the caller gives. Four universal commands
	 * return their fixed names at once. Otherwise the method finds the channel that carries the
	 * command's significant value in that mode; a user alias stored for the command on that
	 * channel in the scenario wins, and without one the type helper's title for the mode is
	 * returned. If that channel is not on the controller the result is an empty string and the
	 * helper is never asked.
	 */
	static public String getCommandTitleOfControllerByMode(
			String scenarioKey,
			Controller controller,
			String commandKey,
			int channelModeNumb	)
	{
		if (controller==null||commandKey==null||commandKey.equals("")) return "";
		
		if (commandKey.equals(ChannelCommandType.OutWait.toString()))
			return ChannelCommandType.OutWait.getName();
		if (commandKey.equals(ChannelCommandType.OutStop.toString()))
			return ChannelCommandType.OutStop.getName();
		if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
			return ChannelCommandType.OutSetValue.getName();
		if (commandKey.equals(ChannelCommandType.OutComfort.toString()))
			return ChannelCommandType.OutComfort.getName();
		
		
		ControllerType type = null;
		
		// Uses the caller's mode value, where getCommandTitleOfController below uses the
		// controller's current mode.
		byte channelNumb = 
				ControllersHelper.getChannelNumberWithSignificantValueByControllerMode(commandKey, controller, channelModeNumb);
		
		
		Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
		if (channel == null) return "";
		String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
		// a user alias of the command on this channel takes precedence over the default title
		String commandName = ChannelCommandsHelper.getCommandAliasByKeyOfType_v2(
				ChannelCommandsManager.getInstance().getCommandsOfChannel(scenarioKey, channelKey), commandKey);
		if (commandName.equals("") == false)
			return commandName;
		
		
		try
		{
			type = controller.getType();
		}
		catch (Exception e)
		{
			return "";
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(type);
		
		return helper.getCommandTitle(channelModeNumb, commandKey);
	}

	/**
	 * Same as the by-mode variant, but the mode comes from the controller's mode parameter. A
	 * channel number of -1 skips the alias lookup and goes straight to the helper's title. A
	 * missing mode parameter is logged and gives an empty string.
	 */
	static public String getCommandTitleOfController(
			String scenarioKey,
			Controller controller,
			String commandKey	)
	{
		if (controller==null||commandKey==null||commandKey.equals("")) return "";
		
		if (commandKey.equals(ChannelCommandType.OutWait.toString()))
			return ChannelCommandType.OutWait.getName();
		if (commandKey.equals(ChannelCommandType.OutStop.toString()))
			return ChannelCommandType.OutStop.getName();
		if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
			return ChannelCommandType.OutSetValue.getName();
		if (commandKey.equals(ChannelCommandType.OutComfort.toString()))
			return ChannelCommandType.OutComfort.getName();
		
		
		ControllerType type = null;
		
		byte channelNumb = 
				ControllersHelper.getChannelNumberWithSignificantValueByCurrentControllerMode(commandKey, controller);
		
		
		// -1 is what getChannelNumberWithSignificantValueByCurrentControllerMode returns when
		// there is no mode parameter or the type cannot be read.
		if (channelNumb != -1)
		{
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
            if (channel == null) return "";
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            String commandName = ChannelCommandsHelper.getCommandAliasByKeyOfType_v2(
                    ChannelCommandsManager.getInstance().getCommandsOfChannel(scenarioKey, channelKey), commandKey);
            if (commandName.equals("") == false)
                    return commandName;
	
		}
		
		
		
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getCommandTitleOfController() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return "";
		}

		
		
		try
		{
			type = controller.getType();
		}
		catch (Exception e)
		{
			return "";
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(type);
		
		return helper.getCommandTitle(modeParam.getValue(), commandKey);
	}	

	/**
	 * Asks the type helper for the channel's command keys in the current mode, passing the whole
	 * parameter collection along with the channel.
	 */
	static public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode (
			Controller controller,
			Channel channel)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		if (controller==null) return commandsKeys;
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getCommandsKeysOfControllerChannelByControllerTypeAndMode() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return commandsKeys;
		}
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		
		commandsKeys = 
				helper.getCommandsKeysOfControllerChannelByControllerTypeAndMode(
						modeParam.getValue(), channel, controller.getParameters());
				
		return commandsKeys;
	}

	/**
	 * Same as the channel variant above, for a single parameter; the helper receives only the mode
	 * value and the parameter.
	 */
	static public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode (
			Controller controller,
			ControllersParameter param)
	{
		LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
		
		if (controller==null) return commandsKeys;
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getCommandsKeysOfControllerParamByControllerTypeAndMode() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return commandsKeys;
		}
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return commandsKeys;
		}
		
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		
		commandsKeys = 
				helper.getCommandsKeysOfControllerParamByControllerTypeAndMode(
						modeParam.getValue(), param);
				
		return commandsKeys;
	}

	/**
	 * Works from a mode key alone; no controller instance is needed.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfControllerByControllerModeKey (String modeKey)
	{
		return ControllerModesHelper.getCommandsKeysOfControllerByModeKey(modeKey);
	}

	/**
	 * Returns the helper's set directly; only the null-controller and unreadable-type paths build
	 * new empty sets.
	 */
	static public Set<String> getAllCommandsKeysOfChannelsByControllerType (Controller controller)
	{
		if (controller==null) return new LinkedHashSet<String>();
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<String>();
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		return helper.getCommandsKeysOfChannels();
	}

	/**
	 * Keys are resolved in order of priority. A virtual channel gets the fixed flag or button set.
	 * A real channel missing from the controller, or a missing mode parameter, gives an empty set.
	 * A channel owned by an energy monitor that is in use takes the monitor's keys. Otherwise the
	 * type helper answers for the current mode.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfChannel (Controller controller, int channNumb)
	{
		if (controller==null) return new LinkedHashSet<String>();
		
		if (controller.getHelper().isVirtualChannel(channNumb))
			return getAllCommandsKeysOfVirtualChannel(channNumb);
		
		Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channNumb);
		if (channel == null) return new LinkedHashSet<String>();
				
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getAllCommandsKeysOfChannel() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return new LinkedHashSet<String>();
		}
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<String>();
		}
		
		ControllerHelperBase cHelper = ControllersHelpersFactory.getHelper(controllerType);
		
				
		
    	EnergyMonitorHelper emHelper = getUsedEnergyMonitorHelperOfChannel(cHelper, controller.getParameters(), channNumb);
    	if (emHelper != null)
    	{
			LinkedHashSet<String> keys = emHelper.getAllCommandsKeysOfChannel();	
			return keys;
    	}
		
		LinkedHashSet<String> channelCommandsKeys = 
				cHelper.getCommandsKeysOfChannel(channel, modeParam.getValue());
		
		return channelCommandsKeys;
	}

	/**
	 * Returns the first energy-monitor helper that is in use according to cParams and owns
	 * channNumb, or null. A helper that owns the channel but is switched off by the parameters is
	 * passed over.
	 */
	private static EnergyMonitorHelper getUsedEnergyMonitorHelperOfChannel (
			ControllerHelperBase cHelper, 
			Collection<ControllersParameter> cParams, 
			int channNumb)
	{
		for (EnergyMonitorHelper emHelper: cHelper.getEnergyMonitorHelpers())
		{
			if (emHelper == null) continue;
			
			if (emHelper.isEnergyMonitorUsed(cParams) == false) continue;
			
			if (emHelper.isChannelOfEnergyMonitor(channNumb))
				return emHelper;
		}
		
		return null;
	}

	/**
	 * Same search without the in-use test, so it also finds monitors that the parameters have
	 * switched off. canUserSetValueOfThisCommandForControllerChannel relies on this version.
	 */
	private static EnergyMonitorHelper getEnergyMonitorHelperOfChannel (
			ControllerHelperBase cHelper, 
			int channNumb)
	{
		for (EnergyMonitorHelper emHelper: cHelper.getEnergyMonitorHelpers())
		{
			if (emHelper == null) continue;
			
			if (emHelper.isChannelOfEnergyMonitor(channNumb))
				return emHelper;
		}
		
		return null;
	}

	/**
	 * Priority order: virtual channel, then an energy monitor in use, then a GSM channel, then the
	 * helper with the caller's channel mode and sub-channel. The mode parameter is not read here,
	 * so this works even for a controller without one.
	 */
	static public LinkedHashSet<String> getAllCommandsKeysOfChannelByChannelMode (
			Controller controller, int channelMode, int channNumb, byte subChannNumb)
	{
		if (controller==null) return new LinkedHashSet<String>();
		
		if (controller.getHelper().isVirtualChannel(channNumb))
			return getAllCommandsKeysOfVirtualChannel(channNumb);
		
		Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channNumb);
		if (channel == null) return new LinkedHashSet<String>();
				
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<String>();
		}
		
		ControllerHelperBase cHelper = ControllersHelpersFactory.getHelper(controllerType);
		
		EnergyMonitorHelper emHelper = getUsedEnergyMonitorHelperOfChannel(cHelper, controller.getParameters(), channNumb);
		GsmHelper gsmHelper = cHelper.getGsmHelper();
		
    	if (emHelper != null)
    	{
			LinkedHashSet<String> keys = emHelper.getAllCommandsKeysOfChannel();	
			return keys;
    	}
    	else if (gsmHelper != null && gsmHelper.isGsmChannel(channNumb))
    	{
			LinkedHashSet<String> keys = gsmHelper.getAllCommandsKeysOfChannel();	
			return keys;
    	}
		
		
		LinkedHashSet<String> channelCommandsKeys = 
				cHelper.getCommandsKeysOfChannelByChannelMode(channel, channelMode, subChannNumb);
		
		return channelCommandsKeys;
	}

	/**
	 * Flags get on, off and inverse; buttons get only on; a number that is neither gives an empty
	 * set.
	 */
	private static LinkedHashSet<String> getAllCommandsKeysOfVirtualChannel (int channNumb)
	{
		LinkedHashSet<String> keys = new LinkedHashSet<String>();
		
		if (VirtualChannelsHelper.isFlagByNumber(channNumb))
		{
			keys.add(ChannelCommandType.OutOn.toString());
			keys.add(ChannelCommandType.OutOff.toString());
			keys.add(ChannelCommandType.DiscreteInverse.toString());
		}
		else if (VirtualChannelsHelper.isButtonByNumber(channNumb))
		{
			keys.add(ChannelCommandType.OutOn.toString());
		}
		
		return keys;
	}

	/**
	 * Control channel numbers from the type helper, plus the numbers of virtual flag channels that
	 * the parameters mark as used. getChannelsValuesByCommandKey_SignificantFirst iterates this
	 * set, so its order fixes the order of the values there.
	 */
	static public Set<Integer> getControlChannelsNumbers (Controller controller)
	{
		if (controller==null) return new LinkedHashSet<Integer>();
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<Integer>();
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		Set<Integer> nums =
				helper.getControlChannelsNumbers(
						controller.getChannels());
		
		Set<Integer> virtualFlagsChannelsNumbers = getNumbersOfUsedVirtualChannels(controller);
		nums.addAll(virtualFlagsChannelsNumbers);
		
		return nums;
	}

	/**
	 * The helper tells which parameter index holds the virtual-channel usage, and
	 * VirtualChannelsHelper reads from it which flag channels are in use.
	 */
	static private LinkedHashSet<Integer> getNumbersOfUsedVirtualChannels (Controller controller)
	{
		if (controller == null) return new LinkedHashSet<Integer>();
		
		int numbVirtualChannelIndex = controller.getHelper().getNumberOfParamVirtualChannelsUsed();
		
		LinkedHashSet<Integer> nums = new LinkedHashSet<Integer>(
				VirtualChannelsHelper.getNumbersOfUsedChannels_Flags(controller.getParameters(), numbVirtualChannelIndex));
		
		return nums;
	}

	/**
	 * Parameter numbers the helper treats as controllable in the current mode; a missing mode
	 * parameter is logged and gives an empty set.
	 */
	static public Set<Integer> getControlParametersNumbers (Controller controller)
	{
		if (controller==null) return new LinkedHashSet<Integer>();
		
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getControlParametersNumbers() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return new LinkedHashSet<Integer>();
		}
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<Integer>();
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		return helper.getControlParametersNumbers(modeParam.getValue());
	}

	/**
	 * Same as above for parameter masks.
	 */
	static public Set<Integer> getControlParametersMaskNumbers (Controller controller)
	{
		if (controller==null) return new LinkedHashSet<Integer>();
			
		ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
		if (modeParam == null)
		{
			String log = "ControllersHelper getControlParametersMaskNumbers() RETURN, modeParam == NULL, controller = " + controller.getIdentifier();
			MivoLinLogWriter.getInstance().addLog(log);

			return new LinkedHashSet<Integer>();
		}
		
		ControllerType controllerType = null;
		try
		{
			controllerType = controller.getType();
		}
		catch (Exception e)
		{
			return new LinkedHashSet<Integer>();
		}
		
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
		
		return helper.getControlParametersMaskNumbers(modeParam.getValue());
	}

    /**
     * Empty string when the mode parameter is missing or the type cannot be read; otherwise the
     * helper's key for the mode value.
     */
    public static String getControllerModeKey(Controller controller)
    {
        String modeKey = getModeKey(controller);
        if(modeKey.equals(""))
            return "";

        return modeKey;
    }

    /**
     * The number passed in is used to look up a parameter, not a channel. An absent parameter or
     * mode parameter gives an empty set.
     */
    public static LinkedHashSet<String> getAllCommandsKeysOfParam(Controller controller, int channelNumber) {
        if(controller == null)
            return new LinkedHashSet<>();

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(channelNumber, controller.getParameters());
        if(param == null)
            return new LinkedHashSet<>();

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllCommandsKeysOfParam() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }

        int helperMode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getCommandsKeysOfParameter(param, helperMode);
    }

    /**
     * The mode values come from the caller; only the parameter itself must exist on the
     * controller.
     */
    public static LinkedHashSet<String> getAllCommandsKeysOfParamByParamMode(Controller controller, int helperMode, int paramNumber, byte paramMode) {
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllCommandsKeysOfParamByParamMode() RETURN new LinkedHashMap<>(), controller == NULL");
            return new LinkedHashSet<>();
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (param == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllCommandsKeysOfParamByParamMode() RETURN new LinkedHashMap<>(), param == NULL, paramNumber = " + paramNumber);
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getCommandsKeysOfParameterByParamMode(param, helperMode, paramMode);
    }

    /**
     * A null controller throws inside the try and gives an empty set.
     */
    public static Set<Byte> getAllModesOfController(Controller controller)
    {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getModes();
    }

    /**
     * The mode byte is extracted from the raw mode value by ControllersParametersHelper, and -1
     * marks a missing mode parameter. A null controller throws NullPointerException here, outside
     * any try; getModeBits below behaves the same way.
     */
    public static byte getModeByte(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getModeByte() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return -1;
        }

        byte modeByte = ControllersParametersHelper.getModeByte(modeParam.getValue());
        return modeByte;
    }

    public static byte getModeBits(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getModeBits() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return -1;
        }

        byte modeBits = ControllersParametersHelper.getModeBits(modeParam.getValue());
        return modeBits;
    }

    private static String getModeKey(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getModeKey() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return "";
        }

        int mode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return "";
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getModeKey(mode);
    }

    /**
     * Statistics show a mode through a title of its own, which the helper supplies.
     */
    private static String getModeTitleForStatistics(ControllerType controllerType, int mode)
    {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getModeTitleForStatistics(mode);
    }

    /**
     * The helper maps the raw mode value to a mode code; -1 means the mode parameter is missing or
     * the type cannot be read.
     */
    public static byte getModeCode(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getModeCode() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return -1;
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return -1;
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getModeCode(modeParam.getValue());
    }

    /**
     * Exceptions from the lookup become an empty string, whereas getModeTitleByControllerModeKey
     * below lets them propagate.
     */
    public static String getControllerModeNameByKey(String key)
    {
        try {
            String title = ControllerModesHelper.getModeTitleByModeKey(key);
            return title;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getControllerModeNameWithControllerTitleByKey() Exception = " + e);
            return "";
        }
    }

    public static String getModeTitleByControllerModeKey(String key)
    {
        String title = ControllerModesHelper.getModeTitleByModeKey(key);
        return title;
    }

    /**
     * Channels offered for scenario clauses in the current mode, looked up on the controller by
     * number.
     */
    public static LinkedHashSet<Channel> getAllChannelsOfControllerByModeForScenarioClause(Controller controller){
        LinkedHashSet<Integer> allChannelsNumbers = getAllChannelsNumbersByControllerModeForScenarioClause(controller);
        LinkedHashSet<Channel> allChannels = ChannelsHelper.getChannelsByNumbers(controller.getChannels(), allChannelsNumbers);
        return allChannels;
    }

    /**
     * Union of three sources: the helper's numbers for the mode and parameters, the clause
     * channels of every energy monitor in use, and the GSM helper's numbers derived from the
     * controller's allowable channel values. The set the helper returned is extended with addAll
     * rather than copied.
     */
    public static LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllChannelsNumbersByControllerModeForScenarioClause() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        LinkedHashSet<Integer> controllerChannelNumbers = helper.getAllChannelsNumbersByControllerModeForScenarioClause(modeParam.getValue(), controller.getParameters());

        for(EnergyMonitorHelper energyMonitorHelper : helper.getEnergyMonitorHelpers()) {
            if (energyMonitorHelper != null) {
                if (energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())) {
                    LinkedHashSet<Integer> monitorChannelNumbers = energyMonitorHelper.getAllChannelsNumbersByControllerModeForScenarioClause();
                    controllerChannelNumbers.addAll(monitorChannelNumbers);
                }
            }
        }

        GsmHelper gsmHelper = helper.getGsmHelper();
        if (gsmHelper != null) {
            LinkedHashSet<Integer> gsmChannelNumbers = gsmHelper.getAllChannelsNumbersByControllerModeForScenarioClause(controller.getAllowableValuesOfChannels_Str());
            controllerChannelNumbers.addAll(gsmChannelNumbers);
        }

        return controllerChannelNumbers;
    }

    public static LinkedHashSet<Channel> getControlChannelsOfControllerByMode(Controller controller)
    {
        LinkedHashSet<Integer> channelsNumbers = getOutChannelsNumbersByControllerMode(controller);
        LinkedHashSet<Channel> allChannels = ChannelsHelper.getChannelsByNumbers(controller.getChannels(), channelsNumbers);
        return allChannels;
    }

    /**
     * Takes snapshots of channels and parameters before handing them to the helper, retrying each
     * copy once on ConcurrentModificationException because the lists may change while being
     * copied. A second failure, or any other exception, is caught by the outer try, logged, and
     * gives an empty set.
     */
    public static LinkedHashSet<Integer> getOutChannelsNumbersByControllerMode(Controller controller)
    {
        try {
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
            if(modeParam == null){
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getOutChannelsNumbersByControllerMode() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
                return new LinkedHashSet<>();
            }

            ControllerType controllerType;
            try {
                controllerType = controller.getType();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getOutChannelsNumbersByControllerMode() RETURN Exception ControllerType, e = " + e);
                return new LinkedHashSet<>();
            }
            ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

            // copies are retried once if the source collections change while being copied
            ArrayList<Channel> channels;
            try {
                channels = new ArrayList<Channel>(controller.getChannels());
            } catch (ConcurrentModificationException e) {
                channels = new ArrayList<Channel>(controller.getChannels());
            }

            ArrayList<ControllersParameter> params;
            try {
                params = new ArrayList<ControllersParameter>(controller.getParameters());
            } catch (ConcurrentModificationException e) {
                params = new ArrayList<ControllersParameter>(controller.getParameters());
            }

            return helper.getOutChannelsNumbersByMode(modeParam.getValue(), channels, params);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getOutChannelsNumbersByControllerMode() Exception = " + e);
            return new LinkedHashSet<>();
        }
    }

    /**
     * A missing mode parameter is logged together with alias, MAC and identifier.
     */
    public static LinkedHashSet<Integer> getOutControlParamsNumbersByControllerMode(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getOutControlParamsNumbersByControllerMode() RETURN, modeParam == NULL, controller = " + controller.getAlias() + " mac = " + controller.getMAC() + ", identifier = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getOutControlParamsNumbersByMode(modeParam.getValue());
    }

    /**
     * Answered from the type helper alone; no controller instance is needed.
     */
    public static boolean canUserSetValueOfThisCommandForController(ControllerType controllerType, String commandKey)
    {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.canUserSetValueOfThisCommandForController(commandKey);
    }

    /**
     * Any channel owned by an energy monitor, whether or not it is in use, lets the user set a
     * value.
     */
    public static boolean canUserSetValueOfThisCommandForControllerChannel(ControllerType controllerType, String commandKey, int channelNumber)
    {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        if (getEnergyMonitorHelperOfChannel(helper, channelNumber) != null) {
            return true;
        }

        return helper.canUserSetValueOfThisCommandForControllerChannel(commandKey);
    }

    public static boolean canUserSetValueOfThisCommandForControllerParam(ControllerType controllerType, String commandKey)
    {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.canUserSetValueOfThisCommandForControllerParam(commandKey);
    }

    /**
     * Channel values that the command sets for the given controller value in the current mode; an
     * empty map when the mode or type is unavailable.
     */
    public static Map<Integer/*channelNumber*/, Integer/*channelValue*/> getChannelsValuesOfController(Controller controller, String commandKey, int value)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelsValuesOfController() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return new HashMap<>();
        }

        int helperMode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new HashMap<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        return helper.getChannelsValuesOfController(helperMode, commandKey, value);
    }

    /**
     * Returns ControllersParametersHelper.VALUE_UNDEFINED when the mode parameter is missing or
     * the type cannot be read.
     */
    public static int getParamValueOfController(Controller controller, int paramNumber, String commandKey, int value)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getParamValueOfController() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return ControllersParametersHelper.VALUE_UNDEFINED;
        }

        int helperMode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return ControllersParametersHelper.VALUE_UNDEFINED;
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getParamValueOfController(helperMode, paramNumber, commandKey, value);
    }

    /**
     * States of all modes of every type, each wrapped as ConstantActionData with type 0, in the
     * order of ControllerType.values().
     */
    public static LinkedHashSet<ConstantActionData> getStateOfAllControllersTypesAndModes()
    {
        LinkedHashSet<ConstantActionData> mapOfControllerStates = new LinkedHashSet<>();

        ControllerType[] controllerTypes = ControllerType.values();
        for(ControllerType controllerType : controllerTypes){
            ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
            LinkedHashSet<String> controllerStates = helper.getStatesOfAllModes();

            mapOfControllerStates.addAll(createConstantActionData(controllerStates));
        }

        return mapOfControllerStates;
    }

    /**
     * Wraps each string with action type 0 and keeps their order.
     */
    private static LinkedHashSet<ConstantActionData> createConstantActionData(LinkedHashSet<String> stack)
    {
        LinkedHashSet<ConstantActionData> result = new LinkedHashSet<>();

        for(String item : stack){
            result.add(new ConstantActionData(0, item));
        }

        return result;
    }

    /**
     * The mode comes from the caller; a null or unreadable type gives an empty set.
     */
    public static LinkedHashSet<String> getAllStatesKeysOfControllerByControllerMode(Controller controller, int mode) {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        if(controllerType == null){
            return new LinkedHashSet<>();
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getStatesByMode(mode);
    }

    /**
     * The helper's state keys for the channel, plus the state keys of an energy monitor that owns
     * the channel and is in use.
     */
    public static LinkedHashSet<String> getAllStatesKeysOfControllerChannelByChannelMode(Controller controller, int controllerMode, int channelNumber, byte channelMode)
    {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        if(controllerType == null){
            return new LinkedHashSet<>();
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        LinkedHashSet<String> result = helper.getStatesKeysOfChannelByControllerModeAndChannelMode(controllerMode, channelNumber, channelMode, controller.getChannels(), controller.getParameters());

        EnergyMonitorHelper energyMonitorHelper = getUsedEnergyMonitorHelperOfChannel(helper, controller.getParameters(), channelNumber);
        if (energyMonitorHelper != null && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())) {
            result.addAll(energyMonitorHelper.getStatesKeysOfChannel());
        }

        return result;
    }

    /**
     * Virtual channels have no channel modes and get an empty set.
     */
    public static LinkedHashSet<Byte> getAllChannelModes(Controller controller, int channelNumber){
        if(controller == null)
            return new LinkedHashSet<>();

        if(controller.getHelper().isVirtualChannel(channelNumber))
            return getAllChannelModesOfVirtualChannel();

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllChannelModes() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getAllChannelModes(modeParam.getValue(), channelNumber);
    }

    private static LinkedHashSet<Byte> getAllChannelModesOfVirtualChannel() {
        return new LinkedHashSet<>();
    }

    /**
     * Returns -1 for null inputs, for virtual channels and on any exception. Otherwise the
     * controller's own helper, from controller.getHelper() rather than the factory, decides.
     */
    public static byte getChannelMode(Controller controller, Channel channel){
        if(controller == null || channel == null)
            return -1;

        try{
            if(controller.getHelper().isVirtualChannel(channel.getNumber()))
                return -1;
            
            return controller.getHelper().getChannelMode(controller, channel);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelMode() Exception = " + e);
            return -1;
        }
    }

    /**
     * Parameter modes the helper allows for the parameter in the current mode.
     */
    public static LinkedHashSet<Byte> getAllParamModes(Controller controller, int paramNumber){
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllParamModes() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getAllParamModes(modeParam.getValue(), paramNumber);
    }

    /**
     * A null controller throws inside the try and gives -1.
     */
    public static byte getParamMode(Controller controller, ControllersParameter param){
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return -1;
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getParamMode(controller, param);
    }

    /**
     * Integer.MIN_VALUE means the channel gets no value;
     * getChannelsValuesByCommandKey_SignificantFirst drops channels that return it.
     */
    public static int getChannelValueByCommandKeyAndControllerValue(Controller controller, int channelNumber, String commandKey, int controllerValue)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelValueByCommandKeyAndControllerValue() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return Integer.MIN_VALUE;
        }

        int helperMode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        return helper.getChannelValueByCommandKeyAndControllerValue(helperMode, channelNumber, commandKey, controllerValue);
    }

    /**
     * Same as above, but starts from a channel value instead of a controller value.
     */
    public static int getChannelValueByCommandKeyAndChannelValue(Controller controller, int channelNumber, String commandKey, int channelValue)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelValueByCommandKeyAndChannelValue() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return Integer.MIN_VALUE;
        }

        int helperMode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        return helper.getChannelValueByCommandKeyAndChannelValue(helperMode, channelNumber, commandKey, channelValue);
    }

    //Sunny, Besta
    public static LinkedHashMap<Integer, Integer> getChannelsValuesByCommandKey_Sunny(Controller controller, String commandKey, ArrayList<String> mChannelKeys_Short) {
        // Needs at least three short channel keys, ordered open, stop, close. Only partners
        // allowed one of the three pallets named in the condition get a result; all others get an
        // empty map. For OutStop, the key at index 1 is parsed for its channel number n and the
        // result is {n: 1}. Any other command key, or a key without a channel number, gives an
        // empty map.
        if (mChannelKeys_Short == null || mChannelKeys_Short.size() < 3)
            return new LinkedHashMap<>();

        if (
                PartnerFeaturesUtils.canUseRfPallet(controller.getPartnerId(), ChannelsGroupType.SunnyT25D) ||
                        PartnerFeaturesUtils.canUseRfPallet(controller.getPartnerId(), ChannelsGroupType.SunnyNew) ||
                        PartnerFeaturesUtils.canUseRfPallet(controller.getPartnerId(), ChannelsGroupType.SunnyBesta)
        ) {
            // index into the channel keys: 0 = open, 1 = stop, 2 = close, -1 = unknown command
            int commandKeyToChannelValue = -1;

            if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                commandKeyToChannelValue = 0;
            }
            else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                commandKeyToChannelValue = 1;
            }
            else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                commandKeyToChannelValue = 2;
            }

            if (commandKeyToChannelValue == -1) {
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelsValuesByCommandKey_Sunny() RETURN, commandKey = " + commandKey);
                return new LinkedHashMap<>();
            }

            String channelKey = mChannelKeys_Short.get(commandKeyToChannelValue);
            int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
            if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelsValuesByCommandKey_Sunny() RETURN, channelKey = " + channelKey);
                return new LinkedHashMap<>();
            }

            LinkedHashMap<Integer, Integer> res = new LinkedHashMap<>();
            res.put(channelNumber, 1);
            return res;
        }
        else{
            return new LinkedHashMap<>();
        }
    }

    /**
     * For each control channel, asks the helper what value the command gives it for
     * controllerValue, skipping channels with no value. Then, except for the colour and dimmer
     * types listed, the first channel with a non-zero value moves to the front. Finally the type
     * helper may trim the map to the channels the current mode drives. For example, values {1: 0,
     * 2: 75} become {2: 75, 1: 0} before trimming.
     */
    public static LinkedHashMap<Integer, Integer> getChannelsValuesByCommandKey_SignificantFirst(Controller controller, String commandKey, int controllerValue) {
        LinkedHashMap<Integer, Integer> channelsValuesMap = new LinkedHashMap<>();

        // get map channel number -> value by channels numbers

        for (int channelNumber : getControlChannelsNumbers(controller)) {
            int value = getChannelValueByCommandKeyAndControllerValue(controller, channelNumber, commandKey, controllerValue);
            if (value == Integer.MIN_VALUE)
                continue;
            channelsValuesMap.put(channelNumber, value);
        }

        // set significant value to first position
        if (!isRgbDimmer130ByType(controller.getType()) && !isRgbDimmer4(controller) && !isDownLightFKDL101RGBW(controller) && !isH801Dimmer5(controller) && !isSonoffB1(controller) && !isDownLightFKDL101RGBWC(controller))
            channelsValuesMap = setSignificantValueToFirstPosition(channelsValuesMap);

        // left channels with significant values if switch on multiply channels by controller mode

        ControllersParameter controllersParameterMode = controller.getParam(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER);
        // Trimming needs the mode parameter; without it the map comes back untrimmed.
        if (controllersParameterMode != null) {
            int controllerMode = controllersParameterMode.getValue();
            channelsValuesMap = controller.getHelper().leftChannelsOfControllerByControllerMode(controllerMode, channelsValuesMap);
        }

        return channelsValuesMap;
    }

    /**
     * Values come from controllerValues in channel order, one per channel, except that a channel
     * needing a sum gets the helper's sum over all the values. The index advances for summed
     * channels too, so they use up a position. With channels 0, 1, 2, values [10, 20] and channel
     * 1 summed: channel 0 takes 10, channel 1 takes the sum, and channel 2 finds index 2 past the
     * end, so the loop stops. This overload does no trimming by mode.
     */
    public static LinkedHashMap<Integer, Integer> getChannelsValuesByCommandKey_SignificantFirst(Controller controller, String commandKey, ArrayList<Integer> controllerValues) {
        LinkedHashMap<Integer, Integer> channelsValuesMap = new LinkedHashMap<>();

        // get map channel number -> value by channels numbers

        int i = 0;
        for (int channelNumber : getControlChannelsNumbers(controller)) {
            int controllerValue;

            if (needSumChannelValue(controller, commandKey, channelNumber))
                controllerValue = getSumChannelValue(controller, commandKey, controllerValues);
            else {
                if (i >= controllerValues.size())
                    break;
                controllerValue = controllerValues.get(i);
            }

            int value = getChannelValueByCommandKeyAndControllerValue(controller, channelNumber, commandKey, controllerValue);
            if (value != Integer.MIN_VALUE)
                channelsValuesMap.put(channelNumber, value);

            ++i;
        }

        // set significant value to first position
        if (!isRgbDimmer130(controller) && !isRgbDimmer4(controller) && !isDownLightFKDL101RGBW(controller) && !isH801Dimmer5(controller) && !isSonoffB1(controller) && !isDownLightFKDL101RGBWC(controller))
            channelsValuesMap = setSignificantValueToFirstPosition(channelsValuesMap);

        return channelsValuesMap;
    }

    /**
     * false when the mode or type is missing, so the list value at the channel's position is used
     * instead of a sum.
     */
    private static boolean needSumChannelValue(Controller controller, String commandKey, int channelNumber) {
        ControllersParameter controllerParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllerParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper needSumChannelValue() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return false;
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return false;
        }

        return ControllersHelpersFactory.getHelper(controllerType).needSumChannelValue(controllerParameterMode.getValue(), commandKey, channelNumber);
    }

    /**
     * Integer.MIN_VALUE when the mode or type is missing; the caller then passes MIN_VALUE on as
     * the controller value.
     */
    private static int getSumChannelValue(Controller controller, String commandKey, ArrayList<Integer> controllerValues) {
        ControllersParameter controllerParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllerParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getSumChannelValue() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return Integer.MIN_VALUE;
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }

        return ControllersHelpersFactory.getHelper(controllerType).getSumChannelValue(controllerParameterMode.getValue(), commandKey, controllerValues);
    }

    /**
     * Moves the first entry with a non-null, non-zero value to the front and keeps the others in
     * their order, so {3: 0, 5: 40, 7: 10} becomes {5: 40, 3: 0, 7: 10}. Null values are dropped
     * from the rebuilt map. If no entry is non-zero, the input map itself comes back, nulls
     * included.
     */
    private static LinkedHashMap<Integer, Integer> setSignificantValueToFirstPosition(LinkedHashMap<Integer, Integer> channelsValuesMap) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // get significant number

        int significantNumber = -1;
        for (Integer i : channelsValuesMap.keySet()) {
            if (i == null)
                continue;
            Integer value = channelsValuesMap.get(i);
            if (value == null || value == 0)
                continue;
            significantNumber = i;
            break;
        }

        if (significantNumber == -1)
            return channelsValuesMap;

        // set significant to first position

        result.put(significantNumber, channelsValuesMap.get(significantNumber));

        // set all others channels values to other positions
        for (Integer key : channelsValuesMap.keySet()) {
            if (key == null)
                continue;

            // key is an Integer and significantNumber an int, so this compares numbers after
            // unboxing, not references.
            if (key == significantNumber)
                continue;

            Integer value = channelsValuesMap.get(key);
            if (value == null)
                continue;

            result.put(key, value);
        }

        return result;
    }

    /**
     * The helper maps the command and controller value to the parameter's value for the current
     * mode; Integer.MIN_VALUE means the parameter gets no value.
     */
    public static int getParamValueByCommandKey(Controller controller, int paramNumber, String commandKey, int controllerValue) {
        ControllersParameter controllersParameter = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameter == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getParamValueByCommandKey() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return Integer.MIN_VALUE;
        }
        int modeValue = controllersParameter.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }

        return ControllersHelpersFactory.getHelper(controllerType).getParamValueByCommandKey(modeValue, paramNumber, commandKey, controllerValue);
    }

    public static int getParamMaskValueByCommandKey(Controller controller, int paramNumber, String commandKey, int controllerValue) {
        ControllersParameter controllersParameter = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameter == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getParamMaskValueByCommandKey() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return Integer.MIN_VALUE;
        }
        int modeValue = controllersParameter.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }

        return ControllersHelpersFactory.getHelper(controllerType).getParamMaskValueByCommandKey(modeValue, paramNumber, commandKey, controllerValue);
    }

    /**
     * Parameters whose value for this command is Integer.MIN_VALUE are left out, so the map lists
     * only the parameters the command changes.
     */
    public static LinkedHashMap<Integer, Integer> getParamsValuesByCommandKey(Controller controller, String commandKey, int controllerValue) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer paramNumber : getControlParametersNumbers(controller)) {
            int value = getParamValueByCommandKey(controller, paramNumber, commandKey, controllerValue);
            if (value == Integer.MIN_VALUE)
                continue;
            result.put(paramNumber, value);
        }

        return result;
    }

    /**
     * Same as above for parameter masks.
     */
    public static LinkedHashMap<Integer, Integer> getParamsMaskValuesByCommandKey(Controller controller, String commandKey, int controllerValue) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer paramNumber : getControlParametersMaskNumbers(controller)) {
            int value = getParamMaskValueByCommandKey(controller, paramNumber, commandKey, controllerValue);
            if (value == Integer.MIN_VALUE)
                continue;
            result.put(paramNumber, value);
        }

        return result;
    }

    /**
     * The mode value comes from the caller; -1 if the type cannot be read.
     */
    public static byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, Controller controller, int mode) {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return -1;
        }

        return ControllersHelpersFactory.getHelper(controllerType).getChannelNumberWithSignificantValueByControllerMode(commandKey, mode);
    }

    /**
     * A missing mode parameter is logged with the MAC and gives -1.
     */
    public static byte getChannelNumberWithSignificantValueByCurrentControllerMode(String commandKey, Controller controller) {
        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelNumberWithSignificantValueByCurrentControllerMode() RETURN, modeParam == NULL, controller = " +
                    controller.getMAC());
            return -1;
        }
        int controllerMode = controllersParameterMode.getValue();

        return getChannelNumberWithSignificantValueByControllerMode(commandKey, controller, controllerMode);
    }

    /**
     * Value carried by the significant channel for the command in the current mode;
     * Integer.MIN_VALUE when the mode or type is missing.
     */
    public static int getChannelValueWithSignificantValueByControllerMode(String commandKey, Controller controller) {
        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelValueWithSignificantValueByControllerMode() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return Integer.MIN_VALUE;
        }
        int controllerMode = controllersParameterMode.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }

        return ControllersHelpersFactory.getHelper(controllerType).getChannelValueWithSignificantValueByControllerMode(commandKey, controllerMode);
    }

    /**
     * This method and the next translate between a controller state key and its command key
     * through the type helper; an unreadable type gives an empty string.
     */
    public static String getCommandKeyByControllerStateKey(Controller controller, String stateKey) {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return "";
        }

        return ControllersHelpersFactory.getHelper(controllerType).getCommandKeyByControllerStateKey(stateKey);
    }

    public static String getStateKeyByControllerCommandKey(Controller controller, String commandKey) {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return "";
        }

        return ControllersHelpersFactory.getHelper(controllerType).getStateKeyByControllerCommandKey(commandKey);
    }

    /**
     * false when the mode parameter is missing or the type cannot be read.
     */
    public static boolean isControllerModeWithSeveralStates(Controller controller) {
        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper isControllerModeWithSeveralStates() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return false;
        }
        int controllerMode = controllersParameterMode.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return false;
        }

        return ControllersHelpersFactory.getHelper(controllerType).isControllerModeWithSeveralStates(controllerMode);
    }

    /**
     * Merges per-channel signedness flags from four sources in this order: energy monitors, the
     * helper for the current mode, guard, then GSM. Later putAll calls overwrite earlier ones, so
     * guard and GSM channels end up unsigned (false) whatever an earlier source said. Energy
     * monitors here count whether or not they are in use.
     */
    public static Map<Integer, Boolean> getSignedByChannelsNumbers(Controller controller) {
        if (controller == null)
            return new HashMap<>();

        // get controller mode param

        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getSignedByChannelsNumbers() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return new HashMap<>();
        }
        int controllerMode = controllersParameterMode.getValue();

        // get controller type

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new HashMap<>();
        }

        // get result map

        Map<Integer, Boolean> result = new LinkedHashMap<>();

        // - energy monitor

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = helper.getEnergyMonitorHelpers();
        for (EnergyMonitorHelper energyMonitorHelper : energyMonitorHelpers) {
            if (energyMonitorHelper == null)
                continue;

            Map<Integer, Boolean> energyMonitorResult = energyMonitorHelper.getSignedByChannelsNumbers();
            result.putAll(energyMonitorResult);
        }

        // - controller mode

        Map<Integer, Boolean> helperResult = helper.getSignedByChannelsNumbers(controllerMode);
        result.putAll(helperResult);

        // - guard

        LinkedHashMap<Integer, Boolean> guardModeResult = getSignedByChannelsNumbers_Guard(controller);
        result.putAll(guardModeResult);

        // - gsm

        LinkedHashMap<Integer, Boolean> gsmModeResult = getSignedByChannelsNumbers_Gsm(controller);
        result.putAll(gsmModeResult);

        return result;
    }

    /**
     * The guard and alarm channels are both reported unsigned.
     */
    private static LinkedHashMap<Integer, Boolean> getSignedByChannelsNumbers_Guard(Controller controller) {
        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null)
            return new LinkedHashMap<>();

        LinkedHashMap<Integer, Boolean> result_Guard = new LinkedHashMap<>();
        result_Guard.put(guardHelper.getChannelNumberGuard(), false);
        result_Guard.put(guardHelper.getChannelNumberAlarm(), false);
        return result_Guard;
    }

    /**
     * The incoming-call and SMS channels are both reported unsigned.
     */
    private static LinkedHashMap<Integer, Boolean> getSignedByChannelsNumbers_Gsm(Controller controller) {
        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null)
            return new LinkedHashMap<>();

        LinkedHashMap<Integer, Boolean> result_Gsm = new LinkedHashMap<>();
        result_Gsm.put(gsmHelper.getChannelNumberInCall(), false);
        result_Gsm.put(gsmHelper.getChannelNumberInSms(), false);
        return result_Gsm;
    }

    /**
     * Numbers of the controller's channels as a MQTT topic names them (number + 1).
     */
    public static Set<String> getChannelsNumbersByControllerTypeForMqtt(Controller controller) {
        // Each channel number + 1 as text, so channel 0 gives 1. A channel whose number is null
        // throws when the number is unboxed. Duplicates collapse and order is not kept.
        Set<String> numbers = new HashSet<>();
        for (Channel channel : controller.getChannels()) numbers.add(String.valueOf(channel.getNumber() + 1));
        return numbers;
    }

    /**
     * Numbers of the controller's hardware parameters as a MQTT topic names them (number + 1).
     */
    public static Set<String> getParamsNumbersByControllerTypeForMqtt(Controller controller) {
        Set<String> numbers = new HashSet<>();
        // Only hardware parameters count, as filtered by
        // ControllersParametersHelper.getOnlyHardwareParams; parameter 4 becomes 5.
        for (Integer number : ControllersParametersHelper.getOnlyHardwareParams(ControllersParametersHelper.getParamsAsMap(controller.getParameters())).keySet()) numbers.add(String.valueOf(number + 1));
        return numbers;
    }

    /**
     * One entry per parameter, in parameter order, each filled by isParamSigned; a repeated
     * parameter number keeps its last flag.
     */
    public static Map<Integer, Boolean> getSignedByParamsNumbers(Controller controller) {
        if (controller == null)
            return new HashMap<>();

        LinkedHashMap<Integer, Boolean> paramsNumbers = new LinkedHashMap<>();

        for (ControllersParameter controllersParameter : controller.getParameters()) {
            boolean signed = isParamSigned(controller, controllersParameter.getNumber());
            paramsNumbers.put(controllersParameter.getNumber(), signed);
        }

        return paramsNumbers;
    }

    /**
     * false when the mode parameter is missing or the type cannot be read; otherwise the helper
     * decides for the current mode.
     */
    public static boolean isParamSigned(Controller controller, int paramNumber) {
        if (controller == null)
            return false;

        // get controller mode param

        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper isParamSigned() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return false;
        }
        int controllerMode = controllersParameterMode.getValue();

        // get controller type

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return false;
        }

        // get result

        return ControllersHelpersFactory.getHelper(controllerType).isParamSigned(controllerMode, paramNumber);
    }

    /**
     * Converts model channel values to UI values in layers: the mode helper first, then energy
     * monitors in use, then GSM, then guard. Every layer receives the same copy of the input,
     * never the caller's map, and a later layer's entry overwrites an earlier one for the same
     * channel. Channels that no layer converts are absent from the result.
     */
    public static LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        // get controller mode param

        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertChannelsValuesFromModelForUi() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return new LinkedHashMap<>();
        }
        int controllerMode = controllersParameterMode.getValue();

        // get controller type

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashMap<>();
        }

        // get result

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // - controller mode

        Map<Integer, Integer> mapCopy = new LinkedHashMap<>();
        mapCopy.putAll(map);

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        Map<Integer, Integer> helperResult = helper.convertChannelsValuesFromModelForUi(controllerMode, mapCopy);
        result.putAll(helperResult);

        // - energy monitor

        LinkedHashMap<Integer, Integer> energyMonitorResult = convertChannelsValuesFromModelForUi_EnergyMonitor(controller, mapCopy);
        result.putAll(energyMonitorResult);

        // - gsm

        LinkedHashMap<Integer, Integer> gsmResult = convertChannelsValuesFromModelForUi_Gsm(controller, mapCopy);
        result.putAll(gsmResult);

        // - guard

        LinkedHashMap<Integer, Integer> guardResult = convertChannelsValuesFromModelForUi_Guard(controller, mapCopy);
        result.putAll(guardResult);

        return result;
    }

    /**
     * Only monitors in use contribute, in the helper's order.
     */
    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_EnergyMonitor(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = controller.getHelper().getEnergyMonitorHelpers();
        for (EnergyMonitorHelper energyMonitorHelper : energyMonitorHelpers) {
            if (energyMonitorHelper == null)
                continue;

            if (!energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters()))
                continue;

            Map<Integer, Integer> energyMonitorResult = energyMonitorHelper.convertChannelsValuesFromModelForUi(map);
            result.putAll(energyMonitorResult);
        }

        return result;
    }

    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Gsm(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null)
            return new LinkedHashMap<>();

        return gsmHelper.convertGsmChannelsValuesFromModelForUi(map);
    }

    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Guard(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null)
            return new LinkedHashMap<>();

        return guardHelper.convertGuardChannelsValuesFromModelForUi(map);
    }

    /**
     * Same layering as the channel conversion, but without energy monitors, and each layer
     * receives the caller's map directly rather than a copy.
     */
    public static LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        // get controller mode param

        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertParamsValuesFromModelForUi() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return new LinkedHashMap<>();
        }
        int controllerMode = controllersParameterMode.getValue();

        // get controller type

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashMap<>();
        }

        // get result

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // - controller mode

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        Map<Integer, Integer> helperResult = helper.convertParamsValuesFromModelForUi(controllerMode, map);
        result.putAll(helperResult);

        // - gsm

        LinkedHashMap<Integer, Integer> gsmResult = convertParamsValuesFromModelForUi_Gsm(controller, map);
        result.putAll(gsmResult);

        // - guard

        LinkedHashMap<Integer, Integer> guardResult = convertParamsValuesFromModelForUi_Guard(controller, map);
        result.putAll(guardResult);

        return result;
    }

    private static LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi_Gsm(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null)
            return new LinkedHashMap<>();

        return gsmHelper.convertGsmParamsValuesFromModelForUi(map);
    }

    private static LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi_Guard(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null)
            return new LinkedHashMap<>();

        return guardHelper.convertGuardParamsValuesFromModelForUi(map);
    }

    /**
     * Same layering as convertChannelsValuesFromModelForUi, but without the copy of the input map.
     */
    public static LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        // get controller mode param

        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertChannelsValuesFromUiForModel() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return new LinkedHashMap<>();
        }
        int controllerMode = controllersParameterMode.getValue();

        // get controller type

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashMap<>();
        }

        // get result

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // - controller mode

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        Map<Integer, Integer> helperResult = helper.convertChannelsValuesFromUiForModel(controllerMode, map);
        result.putAll(helperResult);

        // - energy monitor

        LinkedHashMap<Integer, Integer> energyMonitorResult = convertChannelsValuesFromUiForModel_EnergyMonitor(controller, map);
        result.putAll(energyMonitorResult);

        // - gsm

        LinkedHashMap<Integer, Integer> gsmResult = convertChannelsValuesFromUiForModel_Gsm(controller, map);
        result.putAll(gsmResult);

        // - guard

        LinkedHashMap<Integer, Integer> guardResult = convertChannelsValuesFromUiForModel_Guard(controller, map);
        result.putAll(guardResult);

        return result;
    }

    /**
     * Every non-null energy-monitor helper contributes here, with no in-use test, unlike the
     * model-to-UI direction.
     */
    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel_EnergyMonitor(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = controller.getHelper().getEnergyMonitorHelpers();
        for (EnergyMonitorHelper energyMonitorHelper : energyMonitorHelpers) {
            if (energyMonitorHelper == null)
                continue;
            Map<Integer, Integer> energyMonitorResult = energyMonitorHelper.convertChannelsValuesFromUiForModel(map);
            result.putAll(energyMonitorResult);
        }

        return result;
    }

    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel_Gsm(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null)
            return new LinkedHashMap<>();

        return gsmHelper.convertGsmChannelsValuesFromUiForModel(map);
    }

    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel_Guard(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null)
            return new LinkedHashMap<>();

        return guardHelper.convertGuardChannelsValuesFromUiForModel(map);
    }
    /**
     * The helper's result is copied into a new LinkedHashMap before the GSM and guard results are
     * laid over it, so the map the helper returned is not changed.
     */
    public static LinkedHashMap<Integer, Integer> convertParamsValuesFromUiForModel(Controller controller, Map<Integer, Integer> paramsValuesFromUi) {
        if (controller == null) {
            return new LinkedHashMap<Integer, Integer>();
        }
        //get modeParamValue from controller
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertParamsValuesFromUiForModel() RETURN, modeParam == NULL, controller = "  + controller.getIdentifier());
            return new LinkedHashMap<Integer, Integer>();
        }
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception ex) {
            return new LinkedHashMap<Integer, Integer>();
        }
        int modeParamValue = modeParam.getValue();

        LinkedHashMap<Integer, Integer> paramsChannelsConverted = new LinkedHashMap<Integer, Integer>(ControllersHelpersFactory.getHelper(controllerType).convertParamsValuesFromUiForModel(modeParamValue, paramsValuesFromUi));
        paramsChannelsConverted.putAll(convertParamsValuesFromUiForModel_Gsm(controller, paramsValuesFromUi));
        paramsChannelsConverted.putAll(convertParamsValuesFromUiForModel_Guard(controller, paramsValuesFromUi));

        return paramsChannelsConverted;
    }

    private static LinkedHashMap<Integer, Integer> convertParamsValuesFromUiForModel_Gsm(Controller controller, Map<Integer, Integer> paramsValuesFromUi) {
        if (controller == null) {
            return new LinkedHashMap<>();
        }
        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null) {
            return new LinkedHashMap<>();
        }

        return gsmHelper.convertGsmParamsValuesFromUiForModel(paramsValuesFromUi);
    }

    private static LinkedHashMap<Integer, Integer> convertParamsValuesFromUiForModel_Guard(Controller controller, Map<Integer, Integer> paramsValuesFromUi) {
        if (controller == null) {
            return new LinkedHashMap<>();
        }
        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null) {
            return new LinkedHashMap<>();
        }

        return guardHelper.convertGuardParamsValuesFromUiForModel(paramsValuesFromUi);
    }

    /**
     * The channel is looked up on the stored copy from ControllersManager, while mode, type and
     * parameters come from controllerIn. A controller not in storage, or a channel number it
     * lacks, gives an empty string. An energy monitor in use on the channel answers first;
     * otherwise the helper returns the channel's single command key for the mode.
     */
    public static String getCommandKeyOfChannelIfItIsSingleCommand(Controller controllerIn, Channel channelIn){
        //get existing controller from storage
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIn.getIdentifier());
        if (controller == null) {
            return "";
        }
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelIn.getNumber());
        if (channel == null) {
            return "";
        }
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controllerIn.getParameters());
        if (modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getCommandKeyOfChannelIfItIsSingleCommand() RETURN, modeParam == NULL, controller = "  + controllerIn.getIdentifier());
            return "";
        }
        ControllerType controllerType;
        try {
            controllerType = controllerIn.getType();
        } catch (Exception ex) {
            return "";
        }
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        EnergyMonitorHelper energyMonitorHelper = getUsedEnergyMonitorHelperOfChannel(controllerHelper, controllerIn.getParameters(), channelIn.getNumber());
        if (energyMonitorHelper != null) {
            return energyMonitorHelper.getCommandKeyOfChannelIfItIsSingleCommand();
        }

        return controllerHelper.getCommandKeyOfChannelIfItIsSingleCommand(modeParam.getValue(), channel);
    }

    /**
     * Keys that occur exactly once across all the given controllers. Each controller contributes
     * its controller-level keys, its channel keys that are unique within it, and its parameter
     * keys that are unique within it. CollectionHelper.sortStringsToUniqueAndNotUnique moves a key
     * out of uniqueCommands once it appears again, so if two controllers both offer a key, neither
     * keeps it.
     */
    static LinkedHashSet<String> getUniqueCommandsOfControllersAndItsChannelsAndParams(Collection<Controller> controllersIn) {
        if (controllersIn == null || controllersIn.size() == 0) {
            return new LinkedHashSet<String>();
        }
        LinkedHashSet<String> uniqueCommands = new LinkedHashSet<String>();
        LinkedHashSet<String> repeatedCommands = new LinkedHashSet<String>();
        for (Controller controller : controllersIn) {
            //get all command keys, sort duplicates and non-duplicated
            CollectionHelper.sortStringsToUniqueAndNotUnique(uniqueCommands,
                    repeatedCommands,
                    getAllCommandsKeysOfController(controller));
            CollectionHelper.sortStringsToUniqueAndNotUnique(uniqueCommands,
                    repeatedCommands,
                    getAllUniqueCommandsKeysOfChannels(controller));
            CollectionHelper.sortStringsToUniqueAndNotUnique(uniqueCommands,
                    repeatedCommands,
                    getAllUniqueCommandsKeysOfParams(controller));
        }

        return uniqueCommands;
    }

    /**
     * Same uniqueness rule, but each surviving key maps to the universal key of the controller,
     * channel or parameter that owns it. A key seen a second time is removed from the map and
     * remembered in repeatedCommands, so a third occurrence cannot bring it back.
     */
    static LinkedHashMap<String, String> getUniqueCommandsOfControllersAndItsChannelsAndParamsWithUniversalKeys(Collection<Controller> controllersIn) {
        if (controllersIn == null || controllersIn.size() == 0) {
            return new LinkedHashMap<String, String>();
        }
        LinkedHashMap<String, String> uniqueCommandsWithUniversalKeys = new LinkedHashMap<String, String>();
        LinkedHashSet<String> uniqueCommands = new LinkedHashSet<String>();
        LinkedHashSet<String> repeatedCommands = new LinkedHashSet<String>();

        for (Controller controller : controllersIn) {
            //get all command keys, sort duplicates and non-duplicated
            for(String commandKey : getAllCommandsKeysOfController(controller)) {
                if (uniqueCommands.contains(commandKey) || repeatedCommands.contains(commandKey)) {
                    //not unique command, sort as repeated
                    uniqueCommandsWithUniversalKeys.remove(commandKey);
                    uniqueCommands.remove(commandKey);
                    repeatedCommands.add(commandKey);
                } else {
                    //unique command
                    uniqueCommandsWithUniversalKeys.put(commandKey, UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller));
                    uniqueCommands.add(commandKey);
                }
            }

            LinkedHashMap<String, Channel> allChannelsWithUniqueKeys = getAllUniqueCommandsKeysOfChannels_withChannels(controller);
            for(String commandKey : allChannelsWithUniqueKeys.keySet()) {
                if (uniqueCommands.contains(commandKey) || repeatedCommands.contains(commandKey)) {
                    //not unique command, sort as repeated
                    uniqueCommandsWithUniversalKeys.remove(commandKey);
                    uniqueCommands.remove(commandKey);
                    repeatedCommands.add(commandKey);
                } else {
                    //unique command
                    uniqueCommandsWithUniversalKeys.put(commandKey, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, allChannelsWithUniqueKeys.get(commandKey)));
                    uniqueCommands.add(commandKey);
                }
            }

            LinkedHashMap<String, ControllersParameter> allParamsWithUniqueKeys = getAllUniqueCommandsKeysOfParams_withParams(controller);
            for(String commandKey : allParamsWithUniqueKeys.keySet()) {
                if (uniqueCommands.contains(commandKey) || repeatedCommands.contains(commandKey)) {
                    //not unique command, sort as repeated
                    uniqueCommandsWithUniversalKeys.remove(commandKey);
                    uniqueCommands.remove(commandKey);
                    repeatedCommands.add(commandKey);
                } else {
                    //unique command
                    uniqueCommandsWithUniversalKeys.put(commandKey, UniversalKeyHelper_ControllerIdentifier.createKeyForParam(controller, allParamsWithUniqueKeys.get(commandKey)));
                    uniqueCommands.add(commandKey);
                }
            }
        }

        return uniqueCommandsWithUniversalKeys;
    }

    /**
     * Channel keys that occur on only one channel of this controller. The inner try keeps an empty
     * list if getChannels throws, and the outer catch turns any other failure into an empty set.
     */
    private static LinkedHashSet<String> getAllUniqueCommandsKeysOfChannels(Controller controllerIn) {
        try {
            LinkedHashSet<String> allUniqueCommandsKeysOfChannels = new LinkedHashSet<String>();
            LinkedHashSet<String> allNonUniqueCommandsKeysOfChannels = new LinkedHashSet<String>();

            ArrayList<Channel> controllerChannels = new ArrayList<Channel>();
            try {
                controllerChannels = controllerIn.getChannels();
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllUniqueCommandsKeysOfChannels() Exception = " + ex);
            }
            for (Channel channel : controllerChannels) {
                //sort unique and non-unique keys
                CollectionHelper.sortStringsToUniqueAndNotUnique(allUniqueCommandsKeysOfChannels,
                        allNonUniqueCommandsKeysOfChannels,
                        getAllCommandsKeysOfChannel(controllerIn, channel.getNumber()));
            }

            return allUniqueCommandsKeysOfChannels;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllUniqueCommandsKeysOfChannels() Exception = " + ex);
            return new LinkedHashSet<String>();
        }
    }

    /**
     * Maps each channel command key to the one channel offering it. A key present on channels 1
     * and 2 is put in for channel 1, removed at channel 2, and stays out afterwards.
     */
    private static LinkedHashMap<String, Channel> getAllUniqueCommandsKeysOfChannels_withChannels(Controller controllerIn) {
        LinkedHashMap<String, Channel> uniqueCommandsWithChannels = new LinkedHashMap<String, Channel>();
        LinkedHashSet<String> uniqueCommands = new LinkedHashSet<String>();
        LinkedHashSet<String> repeatedCommands = new LinkedHashSet<String>();

        for (Channel channel : controllerIn.getChannels()) {
            //get all command keys, sort duplicates and non-duplicated
            for(String commandKey : getAllCommandsKeysOfChannel(controllerIn, channel.getNumber())) {
                if (uniqueCommands.contains(commandKey) || repeatedCommands.contains(commandKey)) {
                    //not unique command, sort as repeated
                    uniqueCommandsWithChannels.remove(commandKey);
                    uniqueCommands.remove(commandKey);
                    repeatedCommands.add(commandKey);
                } else {
                    //unique command
                    uniqueCommandsWithChannels.put(commandKey, channel);
                    uniqueCommands.add(commandKey);
                }
            }
        }

        return uniqueCommandsWithChannels;
    }

    /**
     * Parameter keys that occur on only one parameter of this controller, sorted the same way as
     * the channel keys.
     */
    private static LinkedHashSet<String> getAllUniqueCommandsKeysOfParams(Controller controllerIn) {
        LinkedHashSet<String> allUniqueCommandsKeysOfParams = new LinkedHashSet<String>();
        LinkedHashSet<String> allNonUniqueCommandsKeysOfParams = new LinkedHashSet<String>();

        for (ControllersParameter param : controllerIn.getParameters()) {
            //sort unique and non-unique keys
            CollectionHelper.sortStringsToUniqueAndNotUnique(allUniqueCommandsKeysOfParams,
                    allNonUniqueCommandsKeysOfParams,
                    getAllCommandsKeysOfParam(controllerIn, param.getNumber()));
        }

        return allUniqueCommandsKeysOfParams;
    }

    /**
     * Maps each parameter command key to the one parameter offering it, with the same removal rule
     * as the channel version.
     */
    private static LinkedHashMap<String, ControllersParameter> getAllUniqueCommandsKeysOfParams_withParams(Controller controllerIn) {
        LinkedHashMap<String, ControllersParameter> uniqueCommandsWithParams = new LinkedHashMap<String, ControllersParameter>();
        LinkedHashSet<String> uniqueCommands = new LinkedHashSet<String>();
        LinkedHashSet<String> repeatedCommands = new LinkedHashSet<String>();

        for (ControllersParameter param : controllerIn.getParameters()) {
            //get all commands keys, sort duplicates and non-duplicated
            for(String commandKey : getAllCommandsKeysOfParam(controllerIn, param.getNumber())) {
                if (uniqueCommands.contains(commandKey) || repeatedCommands.contains(commandKey)) {
                    //not unique command, sort as repeated
                    uniqueCommandsWithParams.remove(commandKey);
                    uniqueCommands.remove(commandKey);
                    repeatedCommands.add(commandKey);
                } else {
                    //unique command
                    uniqueCommandsWithParams.put(commandKey, param);
                    uniqueCommands.add(commandKey);
                }
            }
        }

        return uniqueCommandsWithParams;
    }

    /**
     * Only channels whose value changed are passed on, with the new value read through
     * ChannelsHelper.getChannelValueAsInteger. Old values {0: 1, 1: 0} with channel 0 now 1 and
     * channel 1 now 5 give {1: 5}. A channel missing from the old map always counts as changed.
     * When nothing changed, no tags are produced and the type is not even read.
     */
    static ArrayList<String> getSpeechTagsForNewChannelsValues(Controller controller, ArrayList<Channel> allChannels, Map<Integer, Integer> oldChannelsValues) {
        //get only changed channels
        LinkedHashMap<Integer, Integer> newChannelsValues = new LinkedHashMap<Integer, Integer>();
        for (Channel channel : allChannels) {
            int channelNumber = channel.getNumber();
            int newChannelValue = ChannelsHelper.getChannelValueAsInteger(channel);
            Integer oldValue = oldChannelsValues.get(channelNumber);
            // oldValue is an Integer; the null test comes first, so the comparison never unboxes
            // null.
            boolean channelValueChanged = oldValue == null || newChannelValue != oldValue;

            if (channelValueChanged) {
                newChannelsValues.put(channelNumber, newChannelValue);
            }
        }
        if (newChannelsValues.size() == 0) {
            return new ArrayList<>();
        }
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
        return ControllersHelpersFactory.getHelper(controllerType).getSpeechTagsForNewChannelsValues(newChannelsValues, controller.getParameters());
    }

    static String getSpeechTagConnected(Controller controller) {
        // parameter number -99 holds the "connected" speech tag
        ControllersParameter paramConnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        // The tag text is stored as the parameter's title, not its value; an absent parameter
        // gives an empty string. The disconnected tag below is read the same way.
        return paramConnected == null ? "" : paramConnected.getTitle();
    }

    static String getSpeechTagDisconnected(Controller controller) {
        // parameter number -98 holds the "disconnected" speech tag
        ControllersParameter paramDisconnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        return paramDisconnected == null ? "" : paramDisconnected.getTitle();
    }

    /**
     * A null controller is treated as accepting any value, so the result is true.
     */
    static boolean isValueCorrectOfChannel(Controller controller, int numberOfChannel, String value) {
        if (controller == null) {
            return true;
        } else {
            return controller.getHelper().isValueCorrectOfChannel(ControllersParametersHelper.getValueOfModeParam(controller), numberOfChannel, value);
        }
    }

    /**
     * The mode value comes from the caller, and the controller must not be null.
     */
    public static boolean isValueCorrectOfChannel(Controller controller, int numberOfChannel, int value, byte modeValue) {
        return controller.getHelper().isValueCorrectOfChannel(modeValue, numberOfChannel, value);
    }

    /**
     * Answered from the type helper and the given mode alone.
     */
    static boolean isValueOfControllerHasTextTypeForInputByUser(ControllerType controllerType, byte modeValue) {
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        return controllerHelper.isValueOfControllerHasTextTypeForInputByUser(modeValue);
    }

    /**
     * false for a null controller or a missing mode parameter; otherwise the type helper decides
     * for the current mode.
     */
    public static boolean isDiscreteChannelWithTwoValuesOnly(Controller controller, int numOfChannel) {
        if (controller == null) {
            return false;
        }
        // parameter number 0 is the mode parameter
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper isDiscreteChannelWithTwoValuesOnly() RETURN false, paramMode == NULL");
            return false;
        }
        int modeValue = paramMode.getValue();

        return ControllersHelpersFactory.getHelper(controller.getType()).isDiscreteChannelWithTwoValuesOnly(modeValue, numOfChannel);
    }

    /**
     * Database ids of the controllers in order; duplicates collapse.
     */
    public static LinkedHashSet<Integer> getIdsInDb(Collection<Controller> controllers) {
        if(controllers == null){
            return new LinkedHashSet<>();
        }
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for(Controller controller : controllers){
            ids.add(controller.getIdInDb());
        }
        return ids;
    }
    /**
     * Uids in collection order; a null collection throws, unlike getIdsInDb.
     */
    public static LinkedHashSet<ControllerUid> getControllersUids (Collection<Controller> controllers){
        LinkedHashSet<ControllerUid> uids = new LinkedHashSet<>();
        for (Controller controller : controllers){
            uids.add(controller.getUid());
        }
        return uids;

    }

    public static LinkedHashSet<ControllerIdentifier> getControllersIdentifiers(Collection<Controller> controllers) {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiers = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            controllersIdentifiers.add(controller.getIdentifier());
        }
        return controllersIdentifiers;
    }

    /**
     * Keeps first-seen order and drops repeats with a linear contains check, so the cost is
     * quadratic in the number of controllers.
     */
    public static ArrayList<ControllerIdentifier> getControllersIdentifiersAsArrayList(Collection<Controller> controllers) {
        ArrayList<ControllerIdentifier> controllersIdentifiers = new ArrayList<>();
        for (Controller controller : controllers) {
            if (!controllersIdentifiers.contains(controller.getIdentifier())) {
                controllersIdentifiers.add(controller.getIdentifier());
            }
        }
        return controllersIdentifiers;
    }

    /**
     * Filters on the identifier's systemKey field, whereas getControllersOfSystemBySystemKey below
     * uses getSystemKey().
     */
    public static LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfSystem(Collection<Controller> controllers, String systemKey) {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiers = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if (controller.getIdentifier().systemKey.equals(systemKey) && !controllersIdentifiers.contains(controller.getIdentifier())) {
                controllersIdentifiers.add(controller.getIdentifier());
            }
        }
        return controllersIdentifiers;
    }

    /**
     * Database ids of the controllers in the system, filtered through the identifier's systemKey
     * field.
     */
    public static LinkedHashSet<Integer> getControllersIdsInDbOfSystem(Collection<Controller> controllers, String systemKey) {
        LinkedHashSet<Integer> controllersIds = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if (controller.getIdentifier().systemKey.equals(systemKey) && !controllersIds.contains(controller.getIdInDb())) {
                controllersIds.add(controller.getIdInDb());
            }
        }
        return controllersIds;

    }

    /**
     * Filters on getSystemKey(); the result keeps collection order.
     */
    public static LinkedHashSet<Controller> getControllersOfSystemBySystemKey(Collection<Controller> controllers, String systemKey) {
        LinkedHashSet<Controller> controllerLinkedHashSet = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if (controller.getSystemKey().equals(systemKey)) {
                if (!controllerLinkedHashSet.contains(controller)) controllerLinkedHashSet.add(controller);
            }
        }
        return controllerLinkedHashSet;
    }

    /**
     * A match needs both the formatted MAC and the system key. No match gives
     * ControllerIdentifierUtils.createUndefined() rather than null.
     */
    static ControllerIdentifier getIdentifierOfControllerByMac(Collection<Controller> controllers, String systemKey, String mac) {
        mac = formatMac(mac);
        for (Controller controller : controllers) {
            if (formatMac(controller.getMAC()).equals(mac)
                    && controller.getSystemKey().equals(systemKey))
                return controller.getIdentifier();
        }
        return ControllerIdentifierUtils.createUndefined();
    }

    /**
     * Returns every controller that shares the formatted MAC, whatever its system.
     */
    static ArrayList<Controller> getControllersOfMac(Collection<Controller> controllers, String mac) {
        mac = formatMac(mac);

        ArrayList<Controller> matchingControllers = new ArrayList<>();
        for (Controller controller : controllers) {
            if (formatMac(controller.getMAC()).equals(mac)) {
                matchingControllers.add(controller);
            }
        }
        return matchingControllers;
    }

    /**
     * Uses the identifier's systemKey field, whereas getIdentifierOfControllerByMac uses
     * getSystemKey().
     */
    static Controller getControllerOfSystemByMac(Collection<Controller> controllers, String systemKey, String mac) {
        mac = formatMac(mac);
        for (Controller controller : controllers) {
            if (formatMac(controller.getMAC()).equals(mac) && controller.getIdentifier().systemKey.equals(systemKey))
                return controller;
        }
        return null;
    }

    /**
     * Universal keys of controller1's entities whose key differs in controller2: the controller
     * key, each channel key, each parameter key and each parameter-mask key. An entity missing
     * from controller2 counts as different. Only controller1's side is listed, so channels or
     * parameters found only in controller2 are not reported.
     */
    public static LinkedHashSet<String> getKeysOfDifferentEntities(Controller controller1, Controller controller2) {
        LinkedHashSet<String> differentEntities = new LinkedHashSet<>();
        String controllerKey1 = UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller1);
        if (!controllerKey1.equals(UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller2))) {
            differentEntities.add(controllerKey1);
        }
        for (Channel channel1 : controller1.getChannels()) {
            String channelKey1 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller1, channel1);
            Channel channel2 = ChannelsHelper.getChannelByNumb(controller2.getChannels(), channel1.getNumber());
            if (channel2 == null) {
                differentEntities.add(channelKey1);
                continue;
            }
            String channelKey2 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller2, channel2);
            if (!channelKey1.equals(channelKey2)) {
                differentEntities.add(channelKey1);
            }
        }
        for (ControllersParameter param1 : controller1.getParameters()) {
            String paramKey1 = UniversalKeyHelper_ControllerIdentifier.createKeyForParam(controller1, param1);
            ControllersParameter param2 = ControllersParametersHelper.getParamByNumber(param1.getNumber(), controller2.getParameters());
            if (param2 == null) {
                differentEntities.add(paramKey1);
                continue;
            }
            String paramKey2 = UniversalKeyHelper_ControllerIdentifier.createKeyForParam(controller2, param2);
            if (!paramKey1.equals(paramKey2)) {
                differentEntities.add(paramKey1);
            }
        }

        for (ControllersParameter param1 : controller1.getParameters()) {
            String paramKey1 = UniversalKeyHelper_ControllerIdentifier.createKeyForParamMask(controller1, param1);
            ControllersParameter param2 = ControllersParametersHelper.getParamByNumber(param1.getNumber(), controller2.getParameters());
            if (param2 == null) {
                differentEntities.add(paramKey1);
                continue;
            }
            String paramKey2 = UniversalKeyHelper_ControllerIdentifier.createKeyForParamMask(controller2, param2);
            if (!paramKey1.equals(paramKey2)) {
                differentEntities.add(paramKey1);
            }
        }

        return differentEntities;
    }

    /**
     * Selection sort by getIdInSystem into a LinkedHashSet. Each pass takes the smallest remaining
     * id, and the earliest element on ties, so ids [5, 2, 2] come out as the first 2, the second
     * 2, then 5. The cost is quadratic in the size.
     */
    public static LinkedHashSet<Controller> sortControllersByIdInSystem(Collection<Controller> controllers) {
        LinkedHashSet<Controller> sortedControllers = new LinkedHashSet<>();
        ArrayList<Controller> unsortedQ = new ArrayList<>(controllers);
        for (int i = 0; i < controllers.size(); i++) {
            int minIdx = 0;
            int minIdInSystem = unsortedQ.get(minIdx).getIdInSystem();
            for (int j = 1; j < unsortedQ.size(); j++) {
                if (unsortedQ.get(j).getIdInSystem() < minIdInSystem) {
                    minIdInSystem = unsortedQ.get(j).getIdInSystem();
                    minIdx = j;
                }
            }
            sortedControllers.add(unsortedQ.get(minIdx));
            unsortedQ.remove(minIdx);
        }
        return sortedControllers;
    }

    //====================================================================
    // Create the identifiers for the controllers that have none
    public static void createIdentifiersForControllersWithoutIdentifiers(
            LinkedHashSet<Controller> controllers,
            Map<String, Collection<String>> devicesMacsBySystemKey,
            Map<String, Collection<Integer>> occupiedControllersIdsInSystemsBySystemKey)
    {
        //====================
        // Prevent controllers ID = 0
        for (String curSystemKey : occupiedControllersIdsInSystemsBySystemKey.keySet())
        {
            // Marks 0 as taken in every known system before any new id is drawn. These add calls
            // write into the caller's collections, which must therefore accept additions.
            Collection<Integer> occupiedControllersIdsBySystemKeyOfCurrentSystem =
                    occupiedControllersIdsInSystemsBySystemKey.get(curSystemKey);
            if (occupiedControllersIdsBySystemKeyOfCurrentSystem != null)
            {
                occupiedControllersIdsBySystemKeyOfCurrentSystem.add(0);
            }
        }
        //====================

        for (Controller curController : controllers)
        {
            // Skip the controllers that already have a defined identifier
            if (curController.getIdentifier() != null && !curController.getIdentifier().isUndefined())
            {
                continue;
            }

            // The MAC is normalised with formatMac so it can match the entries of
            // devicesMacsBySystemKey, which must be in the same form.
            String macHex = formatMac(curController.getMAC());

            //====================
            // Get the system key of this MAC
            String macInSystemKey = "";
            Iterator<String> devicesMacsBySystemKeyIt = devicesMacsBySystemKey.keySet().iterator();
            while (devicesMacsBySystemKeyIt.hasNext())
            {
                // The first system, in the map's iteration order, whose list contains this MAC
                // wins.
                String curSystemKey = devicesMacsBySystemKeyIt.next();
                Collection<String> devicesMacsBySystemKeyVal = devicesMacsBySystemKey.get(curSystemKey);
                if (devicesMacsBySystemKeyVal != null)
                {
                    if (devicesMacsBySystemKeyVal.contains(macHex))
                    {
                        macInSystemKey = curSystemKey;
                        break;
                    }
                }
            }
            //====================

            if (macInSystemKey.length() == 0)
            {
                // Invalid controller
                continue;
            }

            // Add the list, if it absent
            if (occupiedControllersIdsInSystemsBySystemKey.get(macInSystemKey) == null)
            {
                // A system with no entry yet gets a new set that already holds 0.
                occupiedControllersIdsInSystemsBySystemKey.put(macInSystemKey, new HashSet<Integer>(Collections.singletonList(0)));
            }

            // Get the new free ID in system for this controller
            int idInSystem = getFreeIdInSystem(macInSystemKey, occupiedControllersIdsInSystemsBySystemKey);

            // The ID of creator is the current device's MAC
            byte[] idOfCreator = DeviceHelper.getDeviceMacAsByteArray(AppCore.getContext());

            MivoLinLogWriter.getInstance().addLog("ControllersHelper createIdentifiersForControllersWithoutIdentifiers()" +
                    " new ControllerUid(), idInSystem = " + idInSystem +
                    ", idOfCreator = " + Converter.bytesToHex(idOfCreator));

            // The uid combines the free in-system id, the current device's MAC as creator bytes,
            // and a creation time from ControllerUidUtils.createCreationTime.
            ControllerUid uid = new ControllerUid(idInSystem, idOfCreator, ControllerUidUtils.createCreationTime());
            //====================

            // Create the identifier of the controller
            // and set it to the related controller
            ControllerIdentifier controllerIdentifier = new ControllerIdentifier(macInSystemKey, uid, false, false, -2);

            MivoLinLogWriter.getInstance().addLog("ControllersHelper createIdentifiersForControllersWithoutIdentifiers()" +
                    " controllerIdentifier = " +
                    controllerIdentifier);

            // The controller is updated in place. Its new id is then recorded as occupied, so the
            // next controller in this loop for the same system draws a different id.
            curController.setIdentifier(controllerIdentifier);

            // This number must be add to the list for new ID generation
            occupiedControllersIdsInSystemsBySystemKey.get(macInSystemKey).add(idInSystem);
        }
    }

    //========================================
    // Free ID
    private static int getFreeIdInSystem(String systemKey, Map<String, Collection<Integer>> occupiedControllersIdsInSystemsBySystemKey) {
        // Adds 0 again before asking IDGenerator for a new id. The caller creates the entry first,
        // so from createIdentifiersForControllersWithoutIdentifiers the collection is never null
        // here.
        Collection<Integer> occupiedControllersIdsInSystemsBySystemKeyRes =
                occupiedControllersIdsInSystemsBySystemKey.get(systemKey);

        // Prevent controllers ID = 0
        if (occupiedControllersIdsInSystemsBySystemKeyRes != null) {
            occupiedControllersIdsInSystemsBySystemKeyRes.add(0);
        }

        return IDGenerator.createNewId(occupiedControllersIdsInSystemsBySystemKeyRes);
    }

    //====================================================================
    // Identifier
    public static Map<String, Collection<Integer>> getOccupiedControllersIdsInSystemBySystemKeys(Collection<ControllerAddData> controllerAddData)
    {
        // Groups the in-system numbers of defined identifiers by system key; undefined or missing
        // identifiers are skipped. Every system found also gets 0, so callers treat 0 as taken.
        // Systems with no defined identifiers get no entry at all.
        Map<String, Collection<Integer>> controllersIdsInSystemBySystemKeyRes = new HashMap<>();

        for (ControllerAddData controllerAddDataItem : controllerAddData)
        {
            if (controllerAddDataItem.controllerIdentifier == null ||
                    controllerAddDataItem.controllerIdentifier.isUndefined())
            {
                continue;
            }

            String systemKey = controllerAddDataItem.controllerIdentifier.systemKey;
            if (controllersIdsInSystemBySystemKeyRes.get(systemKey) == null)
            {
                controllersIdsInSystemBySystemKeyRes.put(systemKey, new HashSet<Integer>());
            }
            controllersIdsInSystemBySystemKeyRes.get(systemKey).add(controllerAddDataItem.controllerIdentifier.uid.getNumberInSystemAsInt());
        }

        // Prevent controllers ID = 0
        for (String systemKey : controllersIdsInSystemBySystemKeyRes.keySet())
        {
            controllersIdsInSystemBySystemKeyRes.get(systemKey).add(0);
        }


        return controllersIdsInSystemBySystemKeyRes;
    }
    //====================================================================


    //====================================================================
    // Home network
    static boolean isHomeNetworkDataEquals(Controller controller, String ssid, String pass)
    {
        // Both the SSID and the password must match in derived form; a null controller, input or
        // stored value gives false.
        return (controller != null) &&
                isHomeNetworkSsidEquals(controller, ssid) &&
                isHomeNetworkPasswordEquals(controller, pass);
    }

    private static boolean isHomeNetworkSsidEquals(Controller controller, String ssid)
    {
        if ((controller == null) || (ssid == null))
        {
            return false;
        }

        String homeNetworkSsidHash = controller.getHomeNetworkSsidHash();
        if (homeNetworkSsidHash == null)
        {
            return false;
        }

        // The stored value and encryptData(ssid) are compared as strings, so the raw SSID does not
        // need to be kept on the controller for this test.
        String newSsidHash = ControllerAddDataHelper.encryptData(ssid);
        return homeNetworkSsidHash.equals(newSsidHash);
    }

    private static boolean isHomeNetworkPasswordEquals(Controller controller, String pass)
    {
        if ((controller == null) || (pass == null))
        {
            return false;
        }

        String homeNetworkPasswordHash = controller.getHomeNetworkPasswordHash();
        if (homeNetworkPasswordHash == null)
        {
            return false;
        }

        String newPasswordHash = ControllerAddDataHelper.encryptData(pass);
        return homeNetworkPasswordHash.equals(newPasswordHash);
    }

    // Set the home network data and its hashes for existing controller
    static void setHomeNetworkForController(Controller controller, String ssid, String pass)
    {
        // Stores the derived SSID and password strings used by the comparisons above, and the raw
        // values in a HomeNetworkData.
        String ssidHash = ControllerAddDataHelper.encryptData(ssid);
        String passHash = ControllerAddDataHelper.encryptData(pass);
        HomeNetworkData homeNetworkData =
                new HomeNetworkData(ssid, pass);

        controller.setHomeNetworkSsidHash(ssidHash);
        controller.setHomeNetworkPasswordHash(passHash);
        controller.setHomeNetworkData(homeNetworkData);
    }
    //====================================================================


    //====================================================================
    // Identifier
    static void setIdentifierData(Controller controller, int numberInSystem,
                                  byte[] creatorId,
                                  boolean confirmed)
    {
        // Edits the controller's existing identifier and uid in place instead of creating new
        // ones, so any other holder of the same identifier object sees the change. The identifier
        // must not be null.
        if (controller == null)
        {
            return;
        }

        controller.getIdentifier().uid.setNumberInSystem(numberInSystem);
        controller.getIdentifier().uid.setCreator(creatorId);
        controller.getIdentifier().confirmed = confirmed;
    }

    static void setIdentifierDataWithTime(Controller controller, int numberInSystem,
                                  byte[] creatorId,
                                  boolean confirmed,
                                  long creationTime, boolean confirmedCreationTime)
    {
        // Same as setIdentifierData, plus the uid's creation time and whether that time is
        // confirmed.
        if (controller == null)
        {
            return;
        }

        controller.getIdentifier().uid.setNumberInSystem(numberInSystem);
        controller.getIdentifier().uid.setCreator(creatorId);
        controller.getIdentifier().confirmed = confirmed;

        // The creation time of the uid
        controller.getIdentifier().uid.setCreationTime(creationTime);
        // Confirmation of the creation time
        controller.getIdentifier().confirmedUidCreationTime = confirmedCreationTime;
    }
    //====================================================================


    //====================================================================
    // Independence output
    public static LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(Controller controller)
    {
        // Keys of the channels the helper reports as independent impulse outputs in the current
        // mode, followed by the virtual button channels that are in use.
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return new LinkedHashSet<>();
        }

        Collection<Channel> channels = controller.getChannels();

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper getKeysOfIndependenceOutImpulseChannels() RETURN false, paramMode == NULL");
            return new LinkedHashSet<>();
        }
        int curModeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());

        LinkedHashSet<String> keys = helper.getKeysOfIndependenceOutImpulseChannels(curModeParVal, channels, controller.getParameters(), controller);

        //==========
        // Virtual channels
        LinkedHashSet<String> keysVirtual = getKeysOfIndependenceOutImpulseVirtualChannels(controller);
        keys.addAll(keysVirtual);
        //==========

        return keys;
    }

    /**
     * Scans the controller's channel list for numbers that VirtualChannelsHelper classes as
     * buttons, keeping those the parameters mark as used. The helper supplies which parameter
     * index holds that usage.
     */
    private static LinkedHashSet<String> getKeysOfIndependenceOutImpulseVirtualChannels(Controller controller)
    {
        if (controller == null)
        {
            return new LinkedHashSet<>();
        }


        LinkedHashSet<String> res = new LinkedHashSet<>();


        int maxParamVirtualChannelIndex = controller.getHelper().getNumberOfParamVirtualChannelsUsed();
        // If virtual channel is a button
        // and it is used,
        // then we add the channel to the list
        Collection<Channel> channels = controller.getChannels();
        for (Channel curChannel : channels)
        {
            // Button
            if (VirtualChannelsHelper.isButtonByNumber(curChannel.getNumber()))
            {
                // It is used
                if (VirtualChannelsHelper.isChannelUsed(curChannel.getNumber(), controller.getParameters(), maxParamVirtualChannelIndex)
                )
                {
                    // Add it
                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
                    res.add(channelKey);
                }
            }
        }


        return res;
    }

    /**
     * Same as the impulse variant, but for trigger outputs, with virtual flag channels added
     * instead of buttons.
     */
    public static LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(Controller controller)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return new LinkedHashSet<>();
        }

        Collection<Channel> channels = controller.getChannels();

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper getKeysOfIndependenceOutTriggerChannels() RETURN false, paramMode == NULL");
            return new LinkedHashSet<>();
        }
        int curModeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());

        LinkedHashSet<String> keys = helper.getKeysOfIndependenceOutTriggerChannels(curModeParVal, channels, controller);

        //==========
        // Virtual channels
        LinkedHashSet<String> keysVirtual = getKeysOfIndependenceOutTriggerVirtualChannels(controller);
        keys.addAll(keysVirtual);
        //==========


        return keys;
    }

    /**
     * Same scan as the button version, keeping flag channels that the parameters mark as used.
     */
    private static LinkedHashSet<String> getKeysOfIndependenceOutTriggerVirtualChannels(Controller controller)
    {
        if (controller == null)
        {
            return new LinkedHashSet<>();
        }


        LinkedHashSet<String> res = new LinkedHashSet<>();


        int maxParamVirtualChannelIndex = controller.getHelper().getNumberOfParamVirtualChannelsUsed();
        // If virtual channel is a flag
        // and it is used,
        // then we add the channel to the list
        Collection<Channel> channels = controller.getChannels();
        for (Channel curChannel : channels)
        {
            // Flag
            if (VirtualChannelsHelper.isFlagByNumber(curChannel.getNumber()))
            {
                // It is used
                if (VirtualChannelsHelper.isChannelUsed(curChannel.getNumber(), controller.getParameters(), maxParamVirtualChannelIndex)
                )
                {
                    // Add it
                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
                    res.add(channelKey);
                }
            }
        }


        return res;
    }
    //====================================================================


    //====================================================================
    // Scripts
    public static Map<String, String> getTitlesByCommandsKeysOfCurChannel(String language, Controller controller, int channelNum,
                                                                          int paramIndex, Map<Integer, ArrayList<String>> commandsOfChannelByChannelNumber)
    {
        // Looks up the command keys prepared for this channel number, then asks the helper for
        // titles keyed by command, for the given language, the channel's universal key and the
        // parameter index. A missing controller, type, key list or channel gives an empty map.
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return new HashMap<>();
        }

        ArrayList<String> commandsKeysOfCurChannel =
                commandsOfChannelByChannelNumber.get(channelNum);
        if (commandsKeysOfCurChannel == null)
        {
            return new HashMap<>();
        }

        Channel curChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNum);
        if (curChannel == null)
        {
            return new HashMap<>();
        }
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        Map<String, String> resMap = helper.getCommandTitles(language, channelKey, commandsKeysOfCurChannel, paramIndex);
        return resMap;
    }
    //====================================================================


    //====================================================================
    // Values management
    public static Channel getChannelByKey(Controller controller, String channelKey)
    {
        // A null controller gives null; otherwise ChannelsHelper finds the channel by its key.
        if (controller == null)
        {
            return null;
        }

        return ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
    }

    /**
     * paramMode comes from the caller, not from the controller. A channel owned by an energy
     * monitor in use is converted by that monitor, which ignores paramMode; otherwise the helper
     * converts it. Integer.MIN_VALUE is returned for a null controller or type.
     */
    public static int convertChannelValueFromUiToModel(Controller controller, int channelNum, String channelValueAtUI, int paramMode)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return Integer.MIN_VALUE;
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        // Separate - for energy monitor
        EnergyMonitorHelper usedEnergyMonitorHelper = getUsedEnergyMonitorHelperOfChannel(helper, controller.getParameters(), channelNum);
        // For the classic controller
        if (usedEnergyMonitorHelper == null) {
            return helper.convertChannelValueFromUiToModel(paramMode, channelNum, channelValueAtUI);
        }
        // For energy monitor if IT exists
        else {
            return usedEnergyMonitorHelper.convertChannelValueFromUiToModel(channelNum, channelValueAtUI);
        }
    }

    /**
     * Reads the current mode itself; Integer.MIN_VALUE when it is missing.
     */
    public static int convertParamValueFromUiToModel(Controller controller, int paramNum, String paramValueAtUI)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return Integer.MIN_VALUE;
        }

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper convertParamValueFromUiToModel() RETURN, paramMode == NULL");
            return Integer.MIN_VALUE;
        }
        int curModeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.convertParamValueFromUiToModel(curModeParVal, paramNum, paramValueAtUI);
    }

    /**
     * Mirror of convertChannelValueFromUiToModel: a monitor in use formats its own channel, the
     * helper formats the rest, and an empty string is returned for a null controller or type.
     */
    public static String convertChannelValueFromModelToUi(Controller controller, int channelNum, int channelValue, int paramMode)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return "";
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        // Separate - for energy monitor
        EnergyMonitorHelper usedEnergyMonitorHelper = getUsedEnergyMonitorHelperOfChannel(helper, controller.getParameters(), channelNum);
        // For the classic controller
        if (usedEnergyMonitorHelper == null) {
            return helper.convertChannelValueFromModelToUi(paramMode, channelNum, channelValue);
        }
        // For energy monitor if IT exists
        else {
            return usedEnergyMonitorHelper.convertChannelValueFromModelToUi(channelNum, channelValue);
        }
    }

    /**
     * Reads the current mode and delegates to the four-argument overload.
     */
    public static String convertParamValueFromModelToUi(Controller controller, int paramNum, int paramValue)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return "";
        }

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper convertParamValueFromModelToUi() RETURN, paramMode == NULL");
            return "";
        }
        int curModeParVal = paramMode.getValue();

        return convertParamValueFromModelToUi(controller, paramNum, paramValue, curModeParVal);
    }

    /**
     * Uses the caller's mode value, so statistics can format a parameter under the mode recorded
     * with the data.
     */
    public static String convertParamValueFromModelToUi(Controller controller, int paramNum, int paramValue, int curModeParVal)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return "";
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.convertParamValueFromModelToUi(curModeParVal, paramNum, paramValue);
    }

    //====================================================================
    // Vocabulary
    public static LinkedHashMap<String, LinkedHashSet<String>> getVoiceTagsOfControllersOfNeedfulControllersOnly(LinkedHashMap<String, LinkedHashSet<String>> allControllersVoiceTags, Collection<Controller> needfulControllers)
    {
        // The four voice-tag filters keep only entries whose key is the formatted MAC of one of
        // the needed controllers, so the maps must be keyed by MACs in formatMac form.
        return CollectionHelper.getLinkedHashSetOfNeedfulKeysOnly(allControllersVoiceTags, ControllersHelper.getControllersMacs(needfulControllers));
    }

    public static LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> getVoiceTagsOfChannelsOrParamsOfNeedfulControllersOnly(LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> allControllersVoiceTags, Collection<Controller> needfulControllers)
    {
        return CollectionHelper.getMapsOfNeedfulKeysOnly_Integer(allControllersVoiceTags, ControllersHelper.getControllersMacs(needfulControllers));
    }

    public static LinkedHashMap<String, Map<String, LinkedHashSet<String>>> getVoiceTagsOfControllerCommandsOfNeedfulControllersOnly(LinkedHashMap<String, Map<String, LinkedHashSet<String>>> allControllersVoiceTags, Collection<Controller> needfulControllers)
    {
        return CollectionHelper.getMapsOfNeedfulKeysOnly_String(allControllersVoiceTags, ControllersHelper.getControllersMacs(needfulControllers));
    }

    public static LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> getVoiceTagsOfCommandsOfChannelsOrParamsOfNeedfulControllersOnly(LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> allControllersVoiceTags, Collection<Controller> needfulControllers)
    {
        return CollectionHelper.getMapsOfNeedfulKeysOnly_IntegerMapString(allControllersVoiceTags, ControllersHelper.getControllersMacs(needfulControllers));
    }
    //====================================================================


    //====================================================================
    // Scenarios structures converting
    //====================================================================
    public static String getCommandKeyOfControllerByChannelsValues(Controller controller, Map<Integer, Integer> channelsValues)
    {
        // Null or empty values give an empty string; otherwise the controller's own helper turns
        // the channel values into a controller command key for the current mode value, read
        // through getValueOfModeParam.
        if (
                (controller == null) ||
                        (channelsValues == null) ||
                        (channelsValues.size() == 0)
        )
        {
            return "";
        }

        // Mode
        int paramMode = ControllersParametersHelper.getValueOfModeParam(controller);

        ControllerHelperBase helper = controller.getHelper();
        return helper.getCommandKeyOfControllerByChannelsValues(paramMode, channelsValues);
    }

    // Command title by channel value
    public static String getCommandTitleByChannelValue(Controller controller, int channelNum, int channelValue)
    {
        // Works out the command key for the channel value, then returns that command's alias on
        // the channel, using the controller's system key as the scenario key for
        // ChannelCommandsManager. The controller must not be null: a null one gets past the first
        // call but throws at getChannel.
        String commandKey = ControllersHelper.getCommandKeyByChannelValue(
                controller,
                channelNum, channelValue);

        Channel curChannel = controller.getChannel(channelNum);
        if (curChannel == null)
        {
            return "";
        }

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
        String commandAliasAtChannel = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(
                controller.getSystemKey(),
                channelKey,
                commandKey);

        return commandAliasAtChannel;
    }

    /**
     * Virtual channels map 0 to off and positive values to on. For other channels the current mode
     * decides; an energy monitor in use on the channel takes over and returns its one key whatever
     * the value.
     */
    public static String getCommandKeyByChannelValue(Controller controller, int channelNum, int channelValue)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return "";
        }

        // Virtual channels have the UNIVERSAL commands types
        if (controller.getHelper().isVirtualChannel(channelNum))
        {
            return ControllersHelper.getCommandKeyByChannelValueOfVirtualChannel(channelValue);
        }

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper getCommandKeyByChannelValue() RETURN, paramMode == NULL");
            return "";
        }
        int modeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        // Separate - for energy monitor
        EnergyMonitorHelper usedEnergyMonitorHelper = getUsedEnergyMonitorHelperOfChannel(helper, controller.getParameters(), channelNum);
        // For the classic controller
        if (usedEnergyMonitorHelper == null) {
            return helper.getCommandKeyByChannelValue(modeParVal, channelNum, channelValue, controller.getChannels());
        }
        // For energy monitor if IT exists
        else {
            return usedEnergyMonitorHelper.getCommandKeyByChannelValue();
        }
    }
    /**
     * Negative values match neither branch and give an empty string.
     */
    private static String getCommandKeyByChannelValueOfVirtualChannel(int channelValue)
    {
        String res = "";

        if (channelValue == 0)
        {
            res = ChannelCommandType.OutOff.toString();
        }

        else if (channelValue > 0)
        {
            res = ChannelCommandType.OutOn.toString();
        }

        return res;
    }

    /**
     * Reverse lookup from a parameter value to a command key in the current mode; an empty string
     * when the mode parameter is missing.
     */
    public static String getCommandKeyByParamValue(Controller controller, int paramNum, int paramValue)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return "";
        }

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper getCommandKeyByParamValue() RETURN, paramMode == NULL");
            return "";
        }
        int curModeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.getCommandKeyByParamValue(curModeParVal, paramNum, paramValue);
    }

    /**
     * Integer.MIN_VALUE for a null controller, null type or missing mode; otherwise the helper
     * derives the command value from the channel values.
     */
    public static int getControllerCommandValueByCommandKeyAndChannelsValues(Controller controller, String commandKey, Map<Integer, Integer> channelsValues)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return Integer.MIN_VALUE;
        }

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper getControllerCommandValueByCommandKeyAndChannelsValues() RETURN, paramMode == NULL");
            return Integer.MIN_VALUE;
        }
        int curModeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.getControllerCommandValueByCommandKeyAndChannelsValues(curModeParVal, commandKey, channelsValues);
    }
    //====================================================================


    //====================================================================
    // Statistics
    @SuppressWarnings("unchecked")
    public static ArrayList<Integer> getChannelsNumbersOfStatistics(Controller controller)
    {
        // Statistics channel numbers for the firmware: the helper's list, then channels of energy
        // monitors in use, then guard and GSM channels. They are deduplicated in that order by the
        // raw LinkedHashSet and returned as a list. The debug line inside the loop prints once per
        // monitor helper.
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return new ArrayList<>();
        }

        //====================
        // The firmware version for statistics
        int currentFirmwareVersion = controller.getFirmwareVersion();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());

        // Physical statistics channels of the controller
        LinkedHashSet resLHS = new LinkedHashSet<>(helper.getChannelsNumbersOfStatistics(currentFirmwareVersion));
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelper",
                "getChannelsNumbersOfStatistics() 0 res.size = " + resLHS.size());
        //====================

        //==========
        // Energy monitor
        for (EnergyMonitorHelper curEnergyMonitorHelper : helper.getEnergyMonitorHelpers())
        {
            if (
                    (curEnergyMonitorHelper != null) &&
                            (curEnergyMonitorHelper.isEnergyMonitorUsed(controller.getParameters()))
            )
            {
                resLHS.addAll(curEnergyMonitorHelper.getChannelsNumbersOfStatistics());
            }

            MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelper",
                    "getChannelsNumbersOfStatistics() res.size = " + resLHS.size());
        }
        //==========

        // Mode-specific channels
        // Guard
        resLHS.addAll(getChannelsNumbersOfStatisticsByControllerMode_Guard(controller));

        // GSM
        resLHS.addAll(getChannelsNumbersOfStatisticsByControllerMode_Gsm(controller));


        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelper",
                "getChannelsNumbersOfStatistics() finish res.size = " + resLHS.size());


        return new ArrayList<>(resLHS);
    }

    /**
     * Same sources, but the helper answers for the given mode and the parameters. The mode
     * parameter must still exist, even though its value is not used.
     */
    public static LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(Controller controller, int
            controllerModelNumber) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }
        if (controller.getType() == null) {
            return new LinkedHashSet<>();
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelsNumbersOfStatisticsByControllerMode() RETURN, " +
                    "paramMode == NULL");
            return new LinkedHashSet<>();
        }

        int firmwareVersion = controller.getFirmwareVersion();


        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        LinkedHashSet<Integer> channelsNumbers = controllerHelper.getChannelsNumbersOfStatisticsByControllerMode
                (controllerModelNumber, firmwareVersion, controller.getParameters());

        for (EnergyMonitorHelper energyMonitorHelper : controllerHelper.getEnergyMonitorHelpers()) {
            if (energyMonitorHelper != null && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())) {
                channelsNumbers.addAll(energyMonitorHelper.getChannelsNumbersOfStatistics());
            }
        }


        channelsNumbers.addAll(getChannelsNumbersOfStatisticsByControllerMode_Guard(controller));
        channelsNumbers.addAll(getChannelsNumbersOfStatisticsByControllerMode_Gsm(controller));

        return channelsNumbers;
    }

    /**
     * Guard and alarm channel numbers, or an empty set when the type has no guard helper.
     */
    private static LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode_Guard(Controller controller) {
        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(guardHelper.getChannelNumberGuard());
        channelsNumbers.add(guardHelper.getChannelNumberAlarm());

        return channelsNumbers;
    }

    /**
     * Incoming-call and SMS channel numbers, or an empty set when the type has no GSM helper.
     */
    private static LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode_Gsm(Controller controller) {
        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(gsmHelper.getChannelNumberInCall());
        channelsNumbers.add(gsmHelper.getChannelNumberInSms());

        return channelsNumbers;
    }

    /**
     * Which parameters appear in statistics depends only on the firmware, not on the mode or the
     * parameters.
     */
    public static ArrayList<Integer> getParamsNumbersOfStatistics(Controller controller) {
        if (controller == null) {
            return new ArrayList<>();
        }
        if (controller.getType() == null) {
            return new ArrayList<>();
        }

        int firmwareVersion = controller.getFirmwareVersion();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.getParamsNumbersOfStatistics(firmwareVersion);
    }

    /**
     * Like the firmware-only version, but the helper also receives the given mode and the
     * parameters; the mode parameter must exist.
     */
    public static LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(Controller controller, int
            controllerModelNumber) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }
        if (controller.getType() == null) {
            return new LinkedHashSet<>();
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getParamsNumbersOfStatisticsByControllerMode() RETURN, " +
                    "paramMode == NULL");
            return new LinkedHashSet<>();
        }


        int firmwareVersion = controller.getFirmwareVersion();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.getParamsNumbersOfStatisticsByControllerMode(controllerModelNumber, firmwareVersion,
                controller.getParameters());
    }

    private static String getCommandAliasOfChannelFromStatisticDataUi(ArrayList<StatisticsEntityDataUi> statisticsDataUi) {
        if (statisticsDataUi.size() == 0) {
            return "";
        }
        StatisticsEntityDataUi dataUi = statisticsDataUi.get(0);
        if (dataUi == null) {
            return "";
        }
        return String.valueOf(dataUi.value) + " " + String.valueOf(dataUi.addData);
    }

    /**
     * Out-channel statistics rows: first the rows built from values with the daily average
     * removed, then one row per channel whose value carries a daily average.
     */
    public static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(Controller
                                                                                                                            controller,
                                                                                                                    SparseIntArray
                                                                                                                            channelsData,
                                                                                                                    int
                                                                                                                            controllerMode,
                                                                                                                    String
                                                                                                                            controllerKey,
                                                                                                                    Map<String,
                                                                                                                            Set<ChannelCommand_v2>>
                                                                                                                            channelsOrCommands) {
        if (controller == null) {
            return new ArrayList<>();
        }
        if (controller.getType() == null) {
            return new ArrayList<>();
        }

        ArrayList<StatisticsEntityDataUi> statisticsDataUi = getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_WithoutDailyAverage(controller, channelsData, controllerMode,
                controllerKey, channelsOrCommands);
        ArrayList<StatisticsEntityDataUi> dailyAverage = createDailyAverageOfOutChannels(controllerKey, controller, channelsData);
        statisticsDataUi.addAll(dailyAverage);
        return statisticsDataUi;
    }

    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_WithoutDailyAverage
            (Controller controller, SparseIntArray channelsData, int controllerMode, String controllerKey, Map<String,
                    Set<ChannelCommand_v2>> channelsOrCommands) {

        // Only the mode byte of the raw mode value is passed to the helper.
        byte mode = ControllersParametersHelper.getModeByte(controllerMode);

        Map<Integer, Integer> values = getChannelsValuesByNumbersWithoutDailyAverage(controller, channelsData);

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(controllerKey, mode,
                controller.getChannels(), values, controller, channelsOrCommands);
    }

    /**
     * Channels that carry a daily average keep only byte 0 of their value, widened back to int;
     * other channels keep the raw value. SparseIntArray is walked by index with keyAt, so keys
     * come in ascending order.
     */
    private static Map<Integer, Integer> getChannelsValuesByNumbersWithoutDailyAverage(Controller controller,
                                                                                       SparseIntArray values) {

        Map<Integer, Integer> valuesWithoutDailyAverage = new LinkedHashMap<>();

        for (int i = 0; i < values.size(); i++) {
            int numb = values.keyAt(i);
            int val = values.get(numb);
            if (!isValueOfOutChannelWithDailyAverage(controller, numb)) {
                valuesWithoutDailyAverage.put(numb, val);

            } else {
                int valWithoutDailyAverage = getValueOfOutChannelWithoutDailyAverageAsInt(val);
                valuesWithoutDailyAverage.put(numb, valWithoutDailyAverage);
            }
        }

        return valuesWithoutDailyAverage;
    }

    /**
     * Builds a row only for channels whose value carries a daily average; channels not found on
     * the controller are skipped.
     */
    private static ArrayList<StatisticsEntityDataUi> createDailyAverageOfOutChannels(String deviceKey, Controller controller,
                                                                                     SparseIntArray channelsValues) {
        ArrayList<StatisticsEntityDataUi> statisticsDataUi = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int numb = channelsValues.keyAt(i);
            int val = channelsValues.get(numb);
            if (isValueOfOutChannelWithDailyAverage(controller, numb)) {
                StatisticsEntityDataUi dailyAverageOfChannelDataUi = createStatisticsEntityDataUiForDailyAverageOfOutChannel
                        (deviceKey, controller, numb, val);
                if (dailyAverageOfChannelDataUi != null) {
                    statisticsDataUi.add(dailyAverageOfChannelDataUi);
                }
            }
        }

        return statisticsDataUi;
    }

    /**
     * The title is the localized daily-average label around the command alias for OutOn on this
     * channel, or OutOn's default name, followed on a new line by the channel name in parentheses.
     * The value is byte 1 of the channel value, formatted as hours and minutes by DateHelper.
     */
    private static StatisticsEntityDataUi createStatisticsEntityDataUiForDailyAverageOfOutChannel(String deviceKey,
                                                                                                  Controller controller,
                                                                                                  int channelNumb,
                                                                                                  int channelValue) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);

        if (channel == null) {
            return null;
        }

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        String commandName = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(deviceKey, channelKey,
                ChannelCommandType.OutOn.toString());
        if (commandName.equals("")) {
            commandName = ChannelCommandType.OutOn.getName();
        }

        String title = AppCore.getContext().getString(R.string.daily_average_label, commandName)
                + "\n" + "(" + channel.getName() + ")";

        byte dailyAverageByte = getDailyAverageOfChannel(channelValue);
        String value = DateHelper.convertDailyAverageBytePerHourToString_HourMin(dailyAverageByte);
        String measurement = AppCore.getContext().getString(R.string.daily_average_measurement);

        return new StatisticsEntityDataUi(title, value, measurement, channelNumb);
    }

    /**
     * The helper's rows for the mode byte, followed by the rows of each energy monitor in use.
     */
    public static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(Controller
                                                                                                                           controller,
                                                                                                                   SparseIntArray
                                                                                                                           channelsData,
                                                                                                                   int
                                                                                                                           controllerMode,
                                                                                                                   String
                                                                                                                           controllerKey,
                                                                                                                   Map<String,
                                                                                                                           Set<ChannelCommand_v2>>
                                                                                                                           channelsOrCommands) {
        if (controller == null) {
            return new ArrayList<>();
        }
        if (controller.getType() == null) {
            return new ArrayList<>();
        }

        byte mode = ControllersParametersHelper.getModeByte(controllerMode);

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        ArrayList<StatisticsEntityDataUi> statisticsDataUi = controllerHelper.getCommandsOfChannelsOrControllerStateForStatistics_InChannels(controllerKey,
                mode, controller.getChannels(), channelsData, controller, channelsOrCommands);

        for (EnergyMonitorHelper energyMonitorHelper : controllerHelper.getEnergyMonitorHelpers()) {
            if (energyMonitorHelper != null && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())) {
                statisticsDataUi.addAll(energyMonitorHelper.getCommandsOfChannelsOrControllerStateForStatistics_InChannels(controller.getChannels(), channelsData));
            }
        }

        return statisticsDataUi;
    }

    /**
     * One row per parameter value that has a title on the controller. Parameter 0 is shown as the
     * mode title for its value; the others go through convertParamValueFromModelToUi with the mode
     * taken from the same data. If the data has no mode entry, SparseIntArray.get returns 0 and
     * mode 0 is used.
     */
    public static ArrayList<StatisticsEntityDataUi> getCommandsOfParamsForStatistics(Controller controller,
                                                                                     SparseIntArray paramsValues) {
        if (controller == null) {
            return new ArrayList<>();
        }
        if (controller.getType() == null) {
            return new ArrayList<>();
        }

        byte mode = ControllersParametersHelper.getModeByte(paramsValues.get(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER));

        ArrayList<StatisticsEntityDataUi> statisticsDataUi = new ArrayList<>();
        int modeNumber = paramsValues.get(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER);
        for (int i = 0; i < paramsValues.size(); i++) {
            int numb = paramsValues.keyAt(i);
            int val = paramsValues.get(numb);
            String title = ControllersParametersHelper.getParamTitle(controller.getParameters(), numb);
            String value;
            // Parameter 0 is read here as the mode, so its raw value is shown as a mode title
            // instead of being converted.
            if (numb == 0) {
                ControllerType cType = controller.getType();
                value = getModeTitleForStatistics(cType, val);
            } else {
                value = convertParamValueFromModelToUi(controller, numb, val, modeNumber);
            }
            String measurement = getParamMea(controller.getType(), mode, numb);
            if (!title.equals("")) {
                statisticsDataUi.add(new StatisticsEntityDataUi(title, value, measurement, numb));
            }
        }

        return statisticsDataUi;
    }

    /**
     * Unit text for the parameter, supplied by the type helper for the mode byte.
     */
    private static String getParamMea(ControllerType controllerType, byte mode, int paramNumb) {
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        return controllerHelper.getParamMea(mode, paramNumb);
    }

    /**
     * One hex string per controller; a controller whose type cannot be read contributes the hex
     * form of -1.
     */
    public static ArrayList<CharSequence> getHardwareAsCharSequenceArrayList(Collection<Controller> controllers) {

        ArrayList<CharSequence> hardwaresHex = new ArrayList<>();

        for (Controller controller : controllers) {
            int hardwareDec = -1;
            try {
                hardwareDec = controller.getType().getHardwareVersion();
            } catch (Exception ignored) {
            }
            String hardwareHex = Converter.intToHexString(hardwareDec);
            hardwaresHex.add(hardwareHex);
        }

        return hardwaresHex;
    }

    /**
     * An empty string when the type cannot be read; the exception is logged.
     */
    public static String getHardwareAsHex(Controller controller) {
        String hardwareHex = "";
        try {
            int hardware = controller.getType().getHardwareVersion();
            hardwareHex = Converter.intToHexString(hardware);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getHardwareAsHex() Exception = " + e);
        }
        return hardwareHex;
    }

    /**
     * The parameter's number is passed to the helper as the mask number.
     */
    public static LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(Controller
                                                                                                            controller, ControllersParameter
                                                                                                            controllersParameter) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }
        ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper " +
                    "getCommandsKeysOfControllerParamMaskByControllerTypeAndMode() RETURN, modeParam == NULL, " +
                    "controller = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        int controllerModeNumber = paramMode.getValue();
        int paramNumber = controllersParameter.getNumber();
        return controllerHelper.getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(controllerModeNumber,
                paramNumber);
    }

    /**
     * Title of a parameter mask for the current mode; an empty string when the controller, mode
     * parameter or type is missing.
     */
    public static String getTitleOfParamMask(Controller controller, int maskNumber) {
        if (controller == null) {
            return "";
        }
        ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper " +
                    "getTitleOfParamMask() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return "";
        }
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return "";
        }


        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        int modeNumber = paramMode.getValue();

        return controllerHelper.getTitleOfParamMask(modeNumber, maskNumber);
    }

    public static String getCommandTitleOfControllerParamMaskByCommandKeyOnly(String commandKey) {

        String title = "";
        if (commandKey == null || commandKey.equals("")) {
            return "";
        }
        ChannelCommandType type = ChannelCommandType.getTypeByKey(commandKey);
        if (type!= null) {
            title = type.getName();
        }

        return title;
    }

    /**
     * The mode comes from the caller, so unlike the neighbouring methods no mode parameter is
     * needed.
     */
    public static LinkedHashSet<String> getAllCommandsKeysOfParamMaskByParamMode(Controller
                                                                                         controller, int modeNumber, int maskNumber) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        return controllerHelper.getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(modeNumber,
                maskNumber);
    }

    /**
     * The four mask methods from here share one shape: read the current mode, then ask the type
     * helper. A null controller, null type or missing mode parameter gives the method's failure
     * value.
     */
    public static String convertParamMaskValueFromModelToUi(Controller controller,
                                                            int paramNumb, int maskValue) {
        if (controller == null) {
            return "";
        }
        if (controller.getType() == null) {
            return "";
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertParamMaskValueFromModelToUi() RETURN, " +
                    "paramMode == NULL");
            return "";
        }

        int controllerModeNumber = paramMode.getValue();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.convertParamMaskValueFromModelToUi(controllerModeNumber, paramNumb, maskValue);
    }

    public static int convertParamMaskValueFromUiToModel(Controller controller,
                                                         int paramNumb, String uiValue) {
        if (controller == null) {
            return Integer.MIN_VALUE;
        }
        if (controller.getType() == null) {
            return Integer.MIN_VALUE;
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertParamMaskValueFromUiToModel() RETURN, " +
                    "paramMode == NULL");
            return Integer.MIN_VALUE;
        }

        int controllerModeNumber = paramMode.getValue();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());

        return controllerHelper.convertParamMaskValueFromUiToModel(controllerModeNumber, paramNumb, uiValue);
    }

    public static boolean isParamMaskAnd(Controller controller, int paramNumb, String maskValue) {
        if (controller == null) {
            return false;
        }
        if (controller.getType() == null) {
            return false;
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertParamMaskValueFromUiToModel() RETURN, " +
                    "paramMode == NULL");
            return false;
        }

        int controllerModeNumber = paramMode.getValue();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());

        return controllerHelper.isParamMaskAnd(controllerModeNumber, paramNumb, maskValue);
    }

    public static String getCommandKeyByParamMaskValue(Controller controller, int paramNumb, int commandValue) {
        if (controller == null) {
            return "";
        }
        if (controller.getType() == null) {
            return "";
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getCommandKeyByParamMaskValue() RETURN, " +
                    "paramMode == NULL");
            return "";
        }

        int controllerModeNumber = paramMode.getValue();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.getCommandKeyByParamMaskValue(controllerModeNumber, paramNumb, commandValue);
    }

    /**
     * Only firmware that FirmwareHelper recognises as carrying daily averages is asked about per
     * channel; other firmware always gives false.
     */
    public static boolean isValueOfOutChannelWithDailyAverage(Controller controller, int channelNumb) {
        if (controller == null) {
            return false;
        }
        if (controller.getType() == null) {
            return false;
        }

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper isValueOfOutChannelWithDailyAverage() RETURN, " +
                    "paramMode == NULL");
            return false;
        }

        int modeNumber = paramMode.getValue();
        int firmwareVersion = controller.getFirmwareVersion();
        if (FirmwareHelper.isFirmwareWithValueOfOutChannelWithDailyAverage(firmwareVersion)) {
            return ControllersHelpersFactory.getHelper(controller.getType()).isValueOfOutChannelWithDailyAverage(modeNumber, channelNumb);
        } else {
            return false;
        }
    }

    /**
     * Byte 1 of the channel value, extracted by ChannelsHelper.getByteOfChannelValue.
     */
    public static byte getDailyAverageOfChannel(int value) {
        return getByteOfChannelValue(value, (byte) 1);
    }

    /**
     * Byte 0 of the channel value, the part without the daily average.
     */
    public static byte getValueOfOutChannelWithoutDailyAverage(int value) {
        return getByteOfChannelValue(value, (byte) 0);
    }

    public static int getValueOfOutChannelWithoutDailyAverageAsInt(int value) {
        byte valByte = getValueOfOutChannelWithoutDailyAverage(value);
        return convertValueOfOutChannelWithoutDailyAverage_ByteToInt(valByte);
    }

    private static byte getByteOfChannelValue(int value, byte byteNumber) {
        return ChannelsHelper.getByteOfChannelValue(value, byteNumber);
    }

    /**
     * Puts the byte at index 0 of a four-byte array, the rest zero, and lets
     * Converter.byteArrayToInt build the int. The result depends on the byte order that the true
     * flag selects in Converter.
     */
    public static int convertValueOfOutChannelWithoutDailyAverage_ByteToInt(byte value) {
        byte[] array = new byte[4];
        array[0] = value;
        return Converter.byteArrayToInt(array, true);
    }

    /**
     * One ChannelData per channel, tied to the controller's identifier; the overload below keeps
     * only the listed channel numbers.
     */
    public static LinkedHashSet<ChannelData> createChannelsDataOfAllChannelsOfController(Controller controller) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<ChannelData> channelsDataOfAllChannelsOfController = new LinkedHashSet<>();

        for (Channel channel : controller.getChannels()) {
            ChannelData channelData = new ChannelData(controller.getIdentifier(), channel.getNumber());
            channelsDataOfAllChannelsOfController.add(channelData);
        }

        return channelsDataOfAllChannelsOfController;
    }

    public static LinkedHashSet<ChannelData> createChannelsDataOfAllChannelsOfController(Controller controller,
                                                                                         Collection<Integer>
                                                                                                 includedChannelsNumbers) {
        if (controller == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<ChannelData> channelsDataOfAllChannelsOfController = new LinkedHashSet<>();

        for (Channel channel : controller.getChannels()) {
            if (includedChannelsNumbers.contains(channel.getNumber())) {
                ChannelData channelData = new ChannelData(controller.getIdentifier(), channel.getNumber());
                channelsDataOfAllChannelsOfController.add(channelData);
            }
        }

        return channelsDataOfAllChannelsOfController;
    }

    /**
     * Answered from the type helper alone.
     */
    public static boolean isChannelsGroupsData(ControllerType controllerType) {
        return ControllersHelpersFactory.getHelper(controllerType).isChannelsGroupsData();
    }

    /**
     * The helper compares the controller with the groups and reports whether it changed anything.
     */
    static boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup>
            channelsGroups) {
        if (controller == null) {
            return false;
        }
        ControllerType controllerType = controller.getType();
        if (controllerType == null) {
            return false;
        }
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.verifyChannelsGroupsOfControllersAndReturnWasChanged(controller, channelsGroups);
    }

    /**
     * The helper sets the channel types of the group's channels on the controller's channel list.
     */
    static void setChannelTypeByChannelsOfGroup(Controller controller, int groupNumber, boolean isFanChannels) {
        if (controller == null) {
            return;
        }
        ControllerType controllerType = controller.getType();
        if (controllerType == null) {
            return;
        }

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        controllerHelper.setChannelTypeByChannelsOfGroup(controller.getChannels(), groupNumber, isFanChannels);

    }

    /**
     * A null controller or type returns the input unchanged.
     */
    public static StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(Controller controller,
                                                                                  StatisticsParsedData statisticsParsedData) {
        if (controller == null || controller.getType() == null) return statisticsParsedData;

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.convertStatisticsChannelsValuesIfNecessary(statisticsParsedData);
    }

    /**
     * Exact string comparison without formatMac, so only this one spelling of the address is
     * recognised.
     */
    public static boolean isControllerNotActivatedByMac(String mac) {
        return mac.equals("00:00:00:00:00:00");
    }

    /**
     * True when the helper calls the number an in-channel, or when any energy monitor owns it, in
     * use or not.
     */
    public static boolean isInChannel(Controller controller, int numInController) {
        if (controller == null ||
                controller.getType() == null) return false;

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());

        boolean result = helper.isInChannel(controller.getChannels(), numInController);
        if (result) {
            return true;
        }

        ArrayList<EnergyMonitorHelper> helpersEnergyMonitor = helper.getEnergyMonitorHelpers();
        for (EnergyMonitorHelper energyMonitorHelper : helpersEnergyMonitor) {
            if (energyMonitorHelper != null && energyMonitorHelper.isChannelOfEnergyMonitor(numInController)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the helper is asked; energy-monitor channels are not counted as out-channels here.
     */
    public static boolean isOutChannel(Controller controller, int numInController) {
        if (controller == null || controller.getType() == null) return false;
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.isOutChannel(controller.getChannels(), numInController);
    }

    /**
     * Narrows the search to the system first, so equal channel ids in other systems cannot be
     * picked.
     */
    public static Controller getControllerByChannelId(String systemId, int channelId, Collection<Controller> controllers) {
        Collection<Controller> controllersOfSystem = getControllersOfSystemBySystemKey(controllers, systemId);
        return getControllerByChannelId(controllersOfSystem, channelId);
    }

    /**
     * -2 maps to an undefined identifier and -1 to broadcast before any lookup; an unknown id also
     * gives undefined, never null.
     */
    public static ControllerIdentifier getIdentifierByIdInDb(int idInDb, Collection<Controller> controllers) {
        if (idInDb == -2) return ControllerIdentifierUtils.createUndefined();

        if (idInDb == -1) return ControllerIdentifierUtils.createBroadcast();

        Controller controller = getControllerByIdInDb(controllers, idInDb);
        if (controller == null) {
            return ControllerIdentifierUtils.createUndefined();
        }

        return controller.getIdentifier();
    }

    //результат маппим по универсальному ключу, чтобы не зависеть от IdInDb контроллера
    public static LinkedHashMap<String, String> getAliasesByKeysOfAllControllersOfSystem(String systemKey,
                                                                                         Collection<Controller> controllersAll) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (Controller controller : controllersAll) {
            if (controller.getSystemKey().equals(systemKey)) {
                // When two controllers produce the same key, the alias of the later one is kept.
                result.put(UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controller.getIdentifier()),
                        controller.getAlias());
            }
        }
        return result;
    }

    /**
     * Keyed by the identifier object itself; a later controller with an equal identifier
     * overwrites the earlier alias.
     */
    public static LinkedHashMap<ControllerIdentifier, String> getAliasesByIdentifiersOfAllControllersOfSystem(String systemKey,
                                                                                                              Collection<Controller> controllersAll) {
        LinkedHashMap<ControllerIdentifier, String> result = new LinkedHashMap<>();
        for (Controller controller : controllersAll) {
            if (controller.getSystemKey().equals(systemKey)) {
                result.put(controller.getIdentifier(), controller.getAlias());
            }
        }
        return result;
    }

    /**
     * Returns null, not an empty list, for a null controller or type.
     */
    public static ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers(Controller controller) {
        if (controller == null || controller.getType() == null) return null;
        return ControllersHelpersFactory.getHelper(controller.getType()).getEnergyMonitorHelpers();
    }

    /**
     * An empty HelpInfo for a null controller or type; otherwise HelpInfoModesFactory builds one
     * for the type and the given mode.
     */
    public static HelpInfo getHelpInfoOfMode(Controller controller, int mode) {

        if (controller == null || controller.getType() == null) {
            return HelpInfo.createEmpty();
        }
        return HelpInfoModesFactory.createHelpInfo(controller.getType(), mode);
    }

    /**
     * The helper builds help for the channel from the controller's channels and parameters.
     */
    public static HelpInfo getHelpInfoOfChannel(Controller controller, int numberOfChannel) {

        if (controller == null || controller.getType() == null) {
            return HelpInfo.createEmpty();
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.getHelpInfoOfChannel(numberOfChannel, controller.getChannels(), controller.getParameters());
    }

    /**
     * A null system key or identifier gives false.
     */
    public static boolean isControllerOfSystem(String systemKey, ControllerIdentifier controllerIdentifier) {
        return systemKey != null && controllerIdentifier != null
                && controllerIdentifier.systemKey.equals(systemKey);
    }

    //Возвращает ip контроллеров в домашней сети, если они,
    //конечно, не 0.0.0.0
    static LinkedHashSet<byte[]> getIpsOfControllersInHomeNetwork(Collection<Controller> controllers) {
        // IPs come from Converter.getIpByteArrayFromString, and unparsable strings are logged and
        // skipped. The set holds arrays, which compare by identity, so two controllers with the
        // same IP both appear.
        LinkedHashSet<byte[]> result = new LinkedHashSet<>();
        byte[] empty = {0, 0, 0, 0};

        for (Controller curController : controllers) {
            try {
                byte[] ip = Converter.getIpByteArrayFromString(curController.getIpInMasterNetwork());
                if (!Arrays.equals(ip, empty)) {
                    result.add(ip);
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getIpsOfControllersInHomeNetwork() " +
                        "curController.getIpInMasterNetwork() = " + curController.getIpInMasterNetwork() +
                        ", Exception = " + e);
            }
        }

        return result;
    }

    /**
     * false for a null controller or type; otherwise the helper reports whether it renamed any
     * channel.
     */
    static boolean updateChannelsNamesByParams(Controller controller, Map<Integer, Integer> hardwareParams) {
        if (controller == null || controller.getType() == null) return false;

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.updateChannelsNamesByParams(controller.getChannels(), hardwareParams);
    }

    /**
     * May return null; callers below check for it.
     */
    public static GsmHelper getGsmHelper(ControllerType controllerType) {
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);
        return controllerHelper.getGsmHelper();
    }

    /**
     * Looks up the channel's allowable values by channel number, then matches on the position
     * field, not the list index.
     */
    public static ChannelAllowableValue getAllowedValueOfChannelByPosition(Controller controller, int channelNumber, int value) {
        if (controller == null) return null;
        ArrayList<ChannelAllowableValue> channel = controller.getAllowableValuesOfChannels_Str().get(channelNumber);
        if (channel == null) return null;
        return getAllowedValueByPosition(channel, value);
    }

    private static ChannelAllowableValue getAllowedValueByPosition(ArrayList<ChannelAllowableValue> values, int valueToCompare) {
        for (ChannelAllowableValue value : values) {
            if (value.position == valueToCompare) {
                return value;
            }
        }
        return null;
    }

    /**
     * Only GSM contributes default tags; other types get an empty map.
     */
    public static LinkedHashMap<Integer, String> getDefaultTagsOfAvailableValuesByChannelsNumbers(Controller controller) {
        if (controller == null || controller.getType() == null) return new LinkedHashMap<>();

        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
        result.putAll(getDefaultTagsOfAvailableValuesByChannelsNumbers_Gsm(controller));

        return result;
    }

    private static LinkedHashMap<Integer, String> getDefaultTagsOfAvailableValuesByChannelsNumbers_Gsm(Controller controller) {
        if (controller == null || controller.getType() == null) return new LinkedHashMap<>();
        GsmHelper gsmHelper = getGsmHelper(controller.getType());
        if (gsmHelper == null) return new LinkedHashMap<>();
        return gsmHelper.getDefaultTagsOfAvailableValuesByChannelsNumbers();
    }

    /**
     * A clause needs an extra parameter only for SMS channels.
     */
    public static boolean needAddParamForClause(Controller controller, int channelNumber) {
        return isChannelSms(controller, channelNumber);
    }

    private static boolean isChannelSms(Controller controller, int channelNumber) {
        GsmHelper gsmHelper = getGsmHelper(controller.getType());
        return gsmHelper != null && gsmHelper.isSmsChannel(channelNumber);
    }

    /**
     * Extra-parameter choices come from the controller's allowable channel values through the GSM
     * helper; without one the map is empty.
     */
    public static LinkedHashMap<String, Integer> getVariantsOfAddParam(Controller controller, int channelNumber) {
        GsmHelper gsmHelper = getGsmHelper(controller.getType());
        if (gsmHelper == null) return new LinkedHashMap<>();
        return gsmHelper.getVariantsOfAddParam(
                controller.getAllowableValuesOfChannels_Str(),
                channelNumber);
    }

    public static String getTitleOfAddParamForClause(Controller controller, int channelNumber) {
        GsmHelper gsmHelper = getGsmHelper(controller.getType());
        if (gsmHelper == null) return "";
        return gsmHelper.getTitleOfAddParamForClause(channelNumber);
    }

    /**
     * -1 when the controller, its type or a GSM helper is missing.
     */
    public static int getChannelNumberOfAddParam(Controller controller, int typeOfClause) {
        if (controller == null || controller.getType() == null) return -1;
        GsmHelper gsmHelper = getGsmHelper(controller.getType());
        if (gsmHelper == null) return -1;
        return gsmHelper.getChannelNumberOfAddParam(typeOfClause);
    }

    /**
     * Takes the mode value from the mode parameter; false if that parameter is missing.
     */
    public static boolean isChannelIndependent(Controller controller, int numberOfChannel) {
        if (controller == null || controller.getType() == null) return false;

        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters()
        );

        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper " +
                    "isValueOfOutChannelWithDailyAverage() RETURN, paramMode == NULL");
            return false;
        }

        int params = paramMode.getValue();

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.isChannelIndependent(params, numberOfChannel);
    }

    /**
     * The helper picks the display-mode parameter from the controller's parameters; null for a
     * null controller or type.
     */
    public static ControllersParameter getParamDisplayMode(Controller controller) {
        if (controller == null || controller.getType() == null) return null;
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        return controllerHelper.getParamDisplayMode(controller.getParameters());
    }

    //возвращает номер канала, значение которого зависит от значений всех остальных каналов
    public static int getNumberOfChannelOfVirtualChannels(ControllerType controllerType) {
        // -1 for a null type.
        if (controllerType == null) return -1;
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);
        return controllerHelper.getNumberOfComplexVirtualChannel();
    }

    /**
     * false only for the two leakage groups, so every other type, including a null controller,
     * gives true.
     */
    public static boolean needGetStateOfControllerChannelByCommandName(Controller controller) {

        if (isLeakage(controller)) {
            return false;
        }

        if (isLeakage100(controller)) {
            return false;
        }

        return true;
    }

    /**
     * The helper compares the stored parameters with the incoming hardware values and returns text
     * for the user.
     */
    static String getTextForNotifyUserParamsChangedIfNecessary(Controller controller,
                                                               Map<Integer, Integer> hardwareParams) {
        return controller.getHelper().getTextForNotifyUserParamsChangedIfNecessary(
                controller.getParameters(),
                hardwareParams,
                controller.getChannels());
    }

    /**
     * Without a mode parameter the value index passes through unchanged.
     */
    public static int convertChannelValueFromFromPackedScenarioToUnpacked(Controller controller,
                                                                         int numOfChannel, String channelValuesInPackedScenario, int numOfValue) {

        ControllersParameter paramMode = controller.getParam(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER);
        if (paramMode == null) {
            return numOfValue;
        }
        int hardwareParamsRaw = paramMode.getValue();

        return controller.getHelper().convertChannelValueFromFromPackedScenarioToUnpacked(
                hardwareParamsRaw,
                numOfChannel,
                channelValuesInPackedScenario,
                numOfValue);
    }

    /**
     * Null controllers and null aliases are skipped.
     */
    public static ArrayList<String> getAliasesOfControllers(Collection<Controller> controllers) {
        if (controllers == null) return new ArrayList<>();

        ArrayList<String> result = new ArrayList<>();
        for (Controller controller : controllers) {
            if (controller != null && controller.getAlias() != null) {
                result.add(controller.getAlias());
            }
        }
        return result;
    }

    /**
     * A later controller with an equal identifier overwrites the earlier alias.
     */
    public static LinkedHashMap<ControllerIdentifier, String> getAliasesOfControllersByIdentifiers(Collection<Controller> controllers) {
        if (controllers == null) return new LinkedHashMap<>();

        LinkedHashMap<ControllerIdentifier, String> result = new LinkedHashMap<>();
        for (Controller controller : controllers) {
            if (controller != null && controller.getAlias() != null) {
                result.put(controller.getIdentifier(), controller.getAlias());
            }
        }
        return result;
    }

    /**
     * Only the four-channel conditioner type may ignore the mode in scenarios.
     */
    static boolean canIgnoreModeForScenarios(Controller controller) {
        if (isCondSonoff4Ch(controller)) {
            return true;
        }
        return false;
    }

    //для MQTT надо отправлять только обрезанный hardwareParams
    static Map<Integer, Integer> leftHardwareParamsForMqtt(Controller controller, Map<Integer, Integer> hardwareParams) {
        // The full map is returned unchanged for a null controller or one whose RfIr helper is an
        // UndefinedRfIrControllerHelper. Otherwise only the mode entry survives: {mode: 5, 3: 7}
        // becomes {mode: 5}, and a map without the mode key becomes empty.
        if (controller == null) {
            return hardwareParams;
        }

        if (controller.getRfIrHelper() instanceof UndefinedRfIrControllerHelper) {
            return hardwareParams;
        }

        Map<Integer, Integer> resultMap = new HashMap<>();
        Integer mode = hardwareParams.get(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER);
        if (mode != null) {
            resultMap.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);
        }

        return resultMap;
    }

    static String getMessageCanNotSetAllowableChannelsValuesByMqtt(ControllerType controllerType) {
        // A switch on a null type throws NullPointerException, so callers must pass a type.
        switch (controllerType) {
            case GuardGsmRf_1M: {
                return AppCore.getContext().getString(R.string.can_not_set_allowable_values_of_channels_by_mqtt_phones_numbers_and_sms);
            }
            default: {
                return AppCore.getContext().getString(R.string.can_not_set_allowable_values_of_channels_by_mqtt);
            }
        }
    }

    /**
     * A null type is logged and treated as changing smoothly.
     */
    static boolean isSmoothChangingValueOfChannel(ControllerType controllerType, int channelNumber, int value) {
        if (controllerType == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper " +
                    "isSmoothChangingValueOfChannel() RETURN true, controllerType == NULL");
            return true;
        }

        return ControllersHelpersFactory.getHelper(controllerType)
                .isSmoothChangingValueOfChannel(channelNumber, value);
    }

    //если есть канал со значением VALUE_TYPE_BIG_AND_SMALL_WORD, то оно хранится в двух словах
    //в канале, а при передаче в программе висит в одном слове
    //данный метод конвертирует значение слов в channelsValues в значение канала channelNumber
    //вне зависимости от того, как хранится значение - в одном или в двух словах
    public static int getChannelValueBySmallAndBigWordsIfNecessary(ControllerType controllerType,
                                                                   int channelNumber, int channelValue,
                                                                   SparseIntArray channelsValues) {
        // ChannelsHelper.VALUE_UNDEFINED for a null type; otherwise the helper combines the words
        // if the channel needs it.
        if (controllerType == null) {
            return ChannelsHelper.VALUE_UNDEFINED;
        }
        return ControllersHelpersFactory.getHelper(controllerType)
                .getChannelValueBySmallAndBigWordsIfNecessary(channelNumber, channelValue, channelsValues);
    }

    /**
     * A stored image name takes priority over the type's default image; a null or empty name uses
     * the default.
     */
    public static Drawable getControllerDrawable(Controller controller) {
        if (controller.getImage() == null
                || controller.getImage().equals("")) {
            return controller.getType().getImage();
        } else {
            return getStoredControllerIcon(controller);
        }
    }

    /**
     * Decoding a stored image can run out of memory. OutOfMemoryError and any other failure are
     * logged and fall back to the type's image.
     */
    private static Drawable getStoredControllerIcon(Controller controller) {
        try {
            return ResourceUtils.getDrawableByStoredImage(
                    AppCore.getContext(),
                    controller.getImage()
            );
        } catch (java.lang.OutOfMemoryError e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper" +
                    " getStoredControllerIcon() OutOfMemoryError = " + e);
            return controller.getType().getImage();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper" +
                    " getStoredControllerIcon() Exception = " + e);
            return controller.getType().getImage();
        }
    }

    /**
     * Orders the given controllers by the sequence ControllersSequenceHelper keeps for the system
     * of the first controller. Controllers from other systems, or missing from that sequence, are
     * left out of the result. Each result element is the caller's own object, found again by
     * identifier.
     */
    public static LinkedHashSet<Controller> sortControllers(Collection<Controller> controllers) {

        if (controllers == null || controllers.size() == 0) return new LinkedHashSet<>();

        String systemKey = controllers.iterator().next().getSystemKey();

        ArrayList<Controller> sorted = ControllersSequenceHelper.getSortedControllersOfSystem(systemKey);
        Collection<ControllerIdentifier> toSort = getControllersIdentifiers(controllers);

        LinkedHashSet<Controller> result = new LinkedHashSet<>();

        for (Controller controller : sorted) {
            if (toSort.contains(controller.getIdentifier())) {
                Controller controllerOfCollection = getController(controllers, controller.getIdentifier());
                if (controllerOfCollection != null) {
                    result.add(controllerOfCollection);
                }
            }
        }


        return result;
    }

    //Для таких контроллеров мы не отрисовываем полосу с каналами
    public static boolean isControllerWithoutChannelsAtScreenList(Controller controller) {
        // A null controller fails every check and gives false.
        return isLeakage(controller)
                || isLeakage100(controller)
                || isRgbDimmer130(controller)
                || isRgbDimmer4(controller)
                || isDownLightFKDL101RGBW(controller)
                || isH801Dimmer5(controller)
                || isMagicLed(controller)

                || isRelaySonoffLed(controller)
                || isEwelinkLightDimmer(controller)
                || isSonoffD1(controller)

                || isRelay133(controller)

                || isGateIr1m(controller)
                || isGateRfIr1m(controller)
                || isGateRfIrFe(controller)
                || isRfBridgeAlarm1m(controller)
                || isSonoffRfBridge(controller)
                || isSonoffRfBridgeIr(controller)
                || isSonoffRfBridgeHttp(controller)


                || isDeaDrive1M(controller)
                || isDeaConfig1M(controller)
                || isGateway100(controller)
                || isGateway110(controller)
                || isGateway120(controller)
                || isGateway140(controller)
                ;
    }

    /**
     * Names of stored icon files, skipping controllers with no image; duplicates collapse.
     */
    public static LinkedHashSet<String> getIconsFilesNames(Collection<Controller> controllers) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            String iconFileName = controller.getImage();
            if (iconFileName != null && !iconFileName.equals("")) {
                result.add(iconFileName);
            }
        }
        return result;
    }

    /**
     * Undefined, broadcast or null identifiers give a zero-length array. Otherwise the uid bytes
     * are copied into a 20-byte array, zero-padded at the end, so the uid must be at most 20 bytes
     * long for System.arraycopy to succeed.
     */
    public static byte[] getControllerIdForServer(ControllerIdentifier controllerIdentifier) {
        if (controllerIdentifier == null
                || controllerIdentifier.isUndefined()
                || controllerIdentifier.isBroadcast()
                ) {

            return createEmptyControllerIdForServer();
        }

        byte[] oldIdArray = controllerIdentifier.uid.asByteArray();
        byte[] bytes = new byte[20];

        System.arraycopy(oldIdArray, 0, bytes, 0, oldIdArray.length);
        return bytes;
    }

    private static byte[] createEmptyControllerIdForServer() {
        return new byte[0];
    }

    /**
     * Any zero-length array counts as empty; null does not, since Arrays.equals(null, empty) is
     * false.
     */
    public static boolean isEmptyControllerIdForServer(byte[] controllerIdForServer) {
        return Arrays.equals(controllerIdForServer, createEmptyControllerIdForServer());
    }

    /**
     * 0 is the value of CONTROLLER_HARDWARE_VERSION_UNDEFINED.
     */
    public static boolean isHardwareUndefined(int hardwareFlags) {
        return hardwareFlags == 0;
    }

    /**
     * Only bit 0 counts: 0x03 has it set, 0x02 does not.
     */
    private static boolean isSystemPasswordSet(byte flags) {
        return ((flags & 1) == 1);
    }

    /**
     * Keeps the controllers whose firmware FirmwareHelper does not mark as lacking MQTT; a null
     * collection gives an empty set.
     */
    public static LinkedHashSet<Controller> getControllersWithMqtt(Collection<Controller> controllers) {
        if (controllers == null) return new LinkedHashSet<>();

        LinkedHashSet<Controller> result = new LinkedHashSet<>();

        for (Controller controller : controllers) {
            if (!FirmwareHelper.isFirmwareWithoutMqtt(controller.getFirmwareVersion())) {
                result.add(controller);
            }
        }

        return result;
    }
}
