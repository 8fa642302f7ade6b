/*
 * Looks up the firmware image for one controller type among the app's bundled assets and loads it
 * as a list of byte-array blocks. There are two parallel forms: a main image and a reserve image,
 * and in most cases the reserve asset name is the main one with r inserted before .bin. Both
 * static methods follow the same path: start from an empty list, pick one asset name in a switch
 * over the enum, pass it with the shared 1024 block size to AssetsHelper, and return what comes
 * back. No state is kept between calls, and the calls need no particular order, because each call
 * reads its asset again. A type with no case, a null type or any Exception during the read gives
 * an empty list; the last two also write a line to the app log.
 */
package com.mivolin.core_1msmartphone.model.controllers.firmware;

import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.utils.AssetsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

/**
 * Package-private class with only static members and no declared constructor. The two methods
 * share nothing but the constants below, so any code in this package can call them in any order
 * without creating an instance.
 */
class FirmwareFactory {

    /**
     * Prefix for the log lines written by the two catch blocks. The trailing space separates it
     * from the method name that each catch appends, giving lines that start "cFirmwareFactory
     * createAvailableFirmware() Exception = ".
     */
    private static final String TAG_LOG = "cFirmwareFactory ";
    /**
     * Block size passed to every AssetsHelper read in both methods. Changing it changes the size
     * argument for all controller types at once, for main and reserve images alike, so the two
     * lists for one type are always requested with the same block size.
     */
    private static final int FIRMWARE_BLOCK_SIZE = 1024;//Размер блока для прошивки

    //Создание списка для загрузки доступной прошивки
    static ArrayList<byte[]> createAvailableFirmware(ControllerType cType) {
        // Builds the main image for cType. One switch picks an asset name, AssetsHelper reads that
        // asset with FIRMWARE_BLOCK_SIZE, and the resulting list is returned. Because list starts
        // as this new empty list, the default branch, a null type and any caught Exception all
        // return it instead of null. For callers, an empty result is therefore the sign that no
        // image was loaded.
        ArrayList<byte[]>  list = new ArrayList<>();
        // The try covers the switch itself as well as each read. An Exception from either one is
        // logged by the catch below and is not passed on to the caller.
        try {
            // Switching on a null cType throws NullPointerException before any case is tried. The
            // catch then logs "controllerType = null" and the empty list is returned. Java allows
            // each enum constant only once as a label in one switch, so a type maps to exactly one
            // asset name here, and the order of the cases has no effect on which one matches.
            switch (cType) {
                //МОДУЛЬ РЕЛЕ 2 канала MODIFIED
                case Relay122:
                    // The assignment happens only after the helper returns. If the read of 02.bin
                    // throws, list keeps the empty list created above, so a half-built result from
                    // the helper never reaches the caller.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("02.bin", FIRMWARE_BLOCK_SIZE);
                    // Each break ends the switch after one read. Without this one, a Relay122 call
                    // would fall through into the Relay220 case, also read 45.bin and return that
                    // second list, so the caller would get the wrong image for its type.
                    break;
                case Relay220:
                    // Case labels are bare enum constants, as Java requires when switching on an
                    // enum. A new type can therefore be placed anywhere in this switch without
                    // changing how the existing ones resolve.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("45.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ РЕЛЕ 1 канала 22 FE (модифицированная версия) MODIFIED
                case Relay22_FE:
                    // The comments above the cases are only labels. The code ties a type to an
                    // asset solely through the string literal passed here, so renaming an asset
                    // means editing this literal and its reserve counterpart in
                    // createReserveFirmware together.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("03.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ РЕЛЕ 1 канала 30
                case Relay22E:
                    // Asset names are passed exactly as written, letters included. 3E.bin here is
                    // a different string from a lower-case spelling of the same name, so any new
                    // asset must be named to match this literal character for character.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3E.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ РЕЛЕ 4 канала 33
                //КОНТРОЛЛЕР ПЕРЕКЛЮЧАТЕЛЕЙ НА 4 КНОПКИ (версия с поддержкой цен и даты/времени)
                case Relay133:
                    // A successful case replaces the initial empty list with whatever the helper
                    // returns. The number of blocks and their contents for Relay133 therefore
                    // depend entirely on AssetsHelper and on the 04.bin asset, not on anything in
                    // this class.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("04.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ ДАТЧИКОВ ПРОТЕЧЕК ВОДЫ (экономичная версия)
                case Leakage:
                    // If the helper throws while reading 0A.bin, the catch logs the exception with
                    // "controllerType = Leakage" and the caller receives the empty list. In the
                    // log, a failed read can thus be told apart from a type that simply has no
                    // case.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("0A.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Counter120:
                    // Counter120 and Counter110 load different assets, 9A.bin and B1.bin. Two
                    // types with similar constant names share an image only when the same literal
                    // appears in both of their cases.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("9A.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Счетчики ХВС110 ГВС110 (ENERGY 110)
                case Counter110:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B1.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ ДАТЧИКОВ ПРОТЕЧЕК ВОДЫ (версия с таймером)
                case Leakage100:
                    // Leakage100, Leakage101 and Leakage102 each name their own asset. Replacing
                    // the image for one of them leaves the other two unchanged, and each needs its
                    // own entry in both methods.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("91.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Leakage101:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("CD.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Leakage102:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("CE.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ ДАТЧИКОВ ПРОТЕЧЕК ВОДЫ (модифицированная версия) MODIFIED
                case Leakage_FE:
                    // The _FE suffix on a constant has no meaning to the lookup; only the asset
                    // string passed here decides what is loaded. Leakage_FE and Leakage therefore
                    // get separate images, 0B.bin and 0A.bin.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("0B.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР упр технологическим устройством
                case Leakage200:
                    // Leakage200 reads 71.bin, an asset name that has nothing in common with the
                    // other Leakage cases. The naming of the enum constants gives no rule for
                    // deriving asset names, so each mapping has to be read from its own case.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("71.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Блок управления воротами и шлагбаумом v1.0 - IR
                case GateIr_1M:
                    // The gate types are told apart only by the constant passed in, so the caller
                    // has to choose GateIr_1M, GateRf_1M, Gate101 or Gate111 before calling. This
                    // method does not inspect the device to choose among them.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("01.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Блок управления воротами и шлагбаумом v1.10
                //Блок управления воротами и шлагбаумом v1.10 (только RF) (обратная совместимость)
                case Gate111:
                    // Nothing is cached between calls. Calling this twice for Gate111 reads 88.bin
                    // through the helper twice, so a caller that needs the list more than once can
                    // keep the first result rather than repeating the read.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("88.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Блок управления воротами и шлагбаумом v1.00 - RF
                case GateRf_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("00.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Блок управления воротами и шлагбаумом v1.00 (обратная совместимость)
                case Gate101:
                    // Each case performs exactly one read, and the helper's result replaces list
                    // rather than being added to it. A single call can therefore never return
                    // blocks from two assets mixed together.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("87.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ GSM-СИГНАЛИЗАЦИИ ПО ИК И РАДИОКАНАЛУ
                case GuardGsmRf_1M:
                    // How the helper handles an image whose length is not a whole multiple of
                    // FIRMWARE_BLOCK_SIZE is decided inside AssetsHelper; this method passes along
                    // whatever list comes back for 08.bin unchanged.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("08.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ УПРАВЛЕНИЯ РОЛЛЕТАМИ (модифицированная версия) MODIFIED
                case GateRf_FE:
                    // GateRf_FE is a separate constant from GateRf_1M and loads 3F.bin rather than
                    // 00.bin. Passing the wrong one of the two gives a different image with no
                    // error, since both assets can be read successfully.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3F.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //ВЫКЛЮЧАТЕЛЬ НАРУЖНЫЙ на 8285 (одиножильный)
                case RelaySonoff300:
                    // Breaks are the only thing that separate these neighbouring cases. Removing
                    // one here would make RelaySonoff300 also run the next case's read, so the
                    // caller would get the next type's image instead of 30.bin.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("30.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Выключатель 433 на basic (Sonoff RF R1) MODIFIED
                case RelaySonoff100:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("32.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Выключатель 433 на basic с http (Sonoff RF R1 http)
                case RelaySonoff100Http:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("54.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Выключатель S55 на basic
                case SonoffS55:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("76.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Умная розетка OITTM  с электроучётом
                case OittmSmartPlug:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6D.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Esp01:
                    // Esp01 and Esp01Inverse read 5F.bin and 98.bin. The inverse variant is a
                    // distinct enum value with its own asset rather than a parameter, so any
                    // difference between the two lives in the assets, not in this code.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5F.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Esp01Inverse:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("98.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case SonoffMini:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7C.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY 1 Channel Qiachip (type 2)
                case QiachipRelay:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("8B.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case SonoffR3:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("72.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY Sonoff R2 POWER
                case RelaySonoffR2Power:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5C.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // KOMPELL SS311KW
                case SS311KWS:
                    // An Exception thrown by the helper for this case is caught as a general
                    // Exception. Unchecked exceptions from inside AssetsHelper are therefore also
                    // logged and turned into an empty list instead of stopping the caller.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("9E.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // GOSUND SP112
                case SonoffSlampher:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("40.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case SonoffCisl:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3D.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //PZEM3 1M (трёхфазный учёт)
                case PZEM3_1M:
                    // PZEM3_1M and PZEM3CH4_1M read 89.bin and B3.bin. A caller that confuses the
                    // two constants still gets a non-empty list, because the lookup has no way to
                    // check the choice.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("89.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case PZEM3CH4_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B3.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //POWER100 1M
                case Power100_1M:
                    // Power100_1M reads 6C.bin with the same block size as every other type. The
                    // block size cannot be tuned per device without adding a second argument or
                    // constant here.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6C.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SOnoff Open Basic Power
                case RelaySonoffPower:
                    // These four power relay variants each have their own asset (38.bin, 49.bin,
                    // 66.bin, 67.bin). The plain and Http forms of one model are not linked, so
                    // updating one image leaves its partner as it was.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("38.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SOnoff Open Basic Power R2
                case RelaySonoffPowerR2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("49.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SOnoff Open Basic Power HTTPS
                case RelaySonoffPowerHttp:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("66.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SOnoff Open Basic Power HTTPS R2
                case RelaySonoffPowerR2Http:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("67.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Смарт-розетка BW-SHP2
                case BW_SHP2:
                    // The smart-socket cases run in a row, but their order carries no meaning. A
                    // type is found by its enum value alone, so grouping related cases together
                    // only makes the switch easier to scan.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("62.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Смарт-розетка BW-SHP6
                case BW_SHP6:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6A.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Смарт-розетка BW-SHP8
                case BW_SHP8:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("75.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Смарт-розетка BW-SHP6-15 со встроенным светильником
                case BW_SHP6_15:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("90.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case BW_SS1:
                    // BW_SS1 reads 97.bin and has no label comment of its own. Its case is still a
                    // full entry, and the same type also appears in createReserveFirmware, so both
                    // lookups stay matched.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("97.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY Sonoff Touch
                case RelaySonoffTouch:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("36.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY: Sonoff Humidity Temperature Control
                case RelayTemperatureHumidity:
                    // RelayTemperatureHumidity reads 35.bin. The Thermo111 case further down
                    // passes the same literal, so both types receive blocks from one asset, and
                    // changing 35.bin affects both of them.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("35.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY: Sonoff Humidity Temperature Control HTTPS
                case RelayTemperatureHumidityHttp:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7E.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕГУЛЯТОР/ОГРАНИЧИТЕЛЬ ТЕМПЕРАТУРЫ С ДВУМЯ ВНЕШНИМИ ДАТЧИКАМИ (наш W7)
                case ThermoLimiter2Sensors_1M:

                    // ThermoLimiter2Sensors_1M reads 48.bin. The blank line above is only layout;
                    // the case label and this assignment form one branch that ends at the break
                    // below.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("48.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //ThermoStat110
                case ThermoStat110:
                    // ThermoStat110 reads B4.bin. For a successful read the log is not touched, so
                    // the log shows only failures, never which types were loaded.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B4.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ УПРАВЛЕНИЯ LED ЛЕНТОЙ
                case RgbDimmer130:
                    // The dimmer and lighting types from here to RgbDimmer130_FE each load a
                    // separate asset. MagicLed, MagicLed3A, MagicLed5A and MagicLed4A use 64.bin,
                    // AB.bin, AC.bin and AD.bin, so close constant names never imply a shared
                    // image.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("05.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Magic Led (china)
                case MagicLed:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("64.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Magic Led China 3A (WW)
                case MagicLed3A:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("AB.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Magic Led China 5A (WW & WC)
                case MagicLed5A:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("AC.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //GOSUN3D SL2
                case GosundSL2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A2.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР LED ЛЕНТ С ИК ПУЛЬТОМ (версия с 4 каналами и э/у)
                case RgbDimmer4:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("41.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР LED ЛЕНТ С ИК ПУЛЬТОМ (версия с 4 каналами)
                case MagicLed4A:
                    // MagicLed4A reads AD.bin. If the helper returns an empty list for an empty
                    // asset, that result is returned as it is, and the caller cannot tell it apart
                    // from the default branch without looking at the log.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("AD.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //FKDL101RGBW. Лампочка
                case DownLightFKDL101RGBW:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("78.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕГУЛЯТОР УРОВНЯ ОСВЕЩЕННОСТИ
                case RgbDimmer140:
                    // RgbDimmer140 and Lamp20 read 70.bin and A1.bin. Neither case shares code
                    // with the RgbDimmer130 cases above, so they can be changed independently.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("70.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Lamp20:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A1.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕГУЛЯТОР ЛЕНТ (модифицированная версия) MODIFIED
                case RgbDimmer130_FE:
                    // RgbDimmer130_FE reads 06.bin, while RgbDimmer130 reads 05.bin. The suffix
                    // selects a different asset only because the literal differs, not through any
                    // naming rule in the code.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("06.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕЛЕ Sonoff LED
                case RelaySonoffLed:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("37.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕЛЕ W20 (Sonoff  Dual) ВЕРСИЯ С ВЕРХНИМ НАПИСАНИЕМ W20.
                case RelaySonoffDual:
                    // The dual relay types are three separate constants with three assets (33.bin,
                    // 34.bin, 65.bin). Adding a fourth variant needs a new ControllerType constant
                    // plus a case in this method and one in createReserveFirmware.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("33.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕЛЕ Sonoff  Dual R2
                case RelaySonoffDualR2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("34.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕЛЕ Sonoff  Dual R2 HTTPS
                case RelaySonoffDualR2Http:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("65.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Comprehensive Alarm Terminal on Esp8266
                case AlbohesSh08:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("82.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 2 канальной привода Жалюзи / ворот / Шлагбаума
                case Link2Ch:
                    // Link2Ch reads 6B.bin. Like every branch in this switch, it calls the same
                    // static helper, so any change to how AssetsHelper reads assets affects all
                    // types at once.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6B.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 4 канального реле
                case RelaySonoff4Ch:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("31.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoff4ChHttp:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7F.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Лампа настольная настроечная Lighter 200 1M
                case Lighter200_1M:
                    // Lighter200_1M and Lighter120_1M read 61.bin and 83.bin. The version digits
                    // in a constant name do not order or choose assets; each pairing is fixed in
                    // its own case.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("61.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Лампа настольная настроечная Lighter 120 1M
                case Lighter120_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("83.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СВЕТИЛЬНИК С ДАТЧИКОМ ДВИЖЕНИЯ (версия с wi-fi)
                case SC500W_1M:
                    // SC500W_1M reads A3.bin and BWSS4_1M reads A9.bin in this method. Each of the
                    // two has its own case and break here.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A3.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Сенсорные выключатели (свет) 4 канала BW-SS4
                case BWSS4_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A9.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                    //Sonoff T1
                case RelaySonoffT1_1:
                    // The three T1 channel variants each load their own asset, 39.bin, 3A.bin and
                    // 3B.bin. Choosing the channel count happens only through which constant the
                    // caller passes.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("39.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoffT1_2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3A.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoffT1_3:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3B.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Sonoff T1 HTTP
                case RelaySonoffT1_1_HTTP:
                    // The HTTP forms of the three T1 variants use BD.bin, BE.bin and BF.bin,
                    // separate from the plain forms above. A caller moving a device between the
                    // plain and HTTP form has to change the constant to get the other image.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("BD.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoffT1_2_HTTP:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("BE.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoffT1_3_HTTP:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("BF.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Мост Sonoff RF bridge R2
                case SonoffRfBridge:
                    // The four bridge types from here on each name a different asset. A failed
                    // read for one of them logs its own constant, so the log shows exactly which
                    // bridge image could not be loaded.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3C.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Мост RF Bridge ALARM 1M
                case RfBridgeAlarm_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("63.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Мост  RF Bridge HTTPS
                case SonoffRfBridgeHttp:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("55.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Мост  Sonoff IR RF Bridge HTTPS (инфракрасный)
                case SonoffRfBridgeIr:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("60.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Контроллер управления converter AC DC
                case Thermo111:
                    // Thermo111 passes 35.bin, the same literal as RelayTemperatureHumidity above.
                    // Two cases with an identical read return blocks from one asset, which follows
                    // from the string literal alone.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("35.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР ЯЧЕЙКИ С ЗАЩИТОЙ ДВИГАТЕЛЯ ( привода задвижки )
                case YewelinkRelay:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("42.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕГУЛЯТОР RGB СВЕТИЛЬНИКОВ
                case H801Dimmer5:
                    // H801Dimmer5 reads 46.bin. The assignment is the whole body of the case, so
                    // there is no per-type processing of the blocks after they are read.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("46.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //FKDL101RGBWC. Лампочка
                case DownLightFKDL101RGBWC:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("9D.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СВЕТИЛЬНИК WI-FI ЛЕД50
                case FL50W:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("CB.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SONOFF BASIC B1
                case SonoffB1:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5E.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 4 канального реле ESp8266
                case Relay4ChEsp8266:
                    // Relay4ChEsp8266 and its Http form read 47.bin and 96.bin. As with the other
                    // plain and Http pairs, the two cases must be kept in step by hand when adding
                    // or renaming assets.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("47.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Relay4ChEsp8266Http:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("96.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Реле 4 канальное с кнопкой
                case Relay4Ch:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("9B.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Сетевое реле на плате BL 4 канала
                case Relay4B:
                    // The board relay family Relay4B, Relay8B, Relay16B, Relay8BIR and Relay16BRF
                    // maps to B8.bin through C3.bin. Each channel count and option is its own
                    // constant, so the lookup never derives a name from a channel number.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B8.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Сетевое реле на плате BL 8 канала
                case Relay8B:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B9.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Relay16B:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("BA.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Relay8BIR:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C2.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Relay16BRF:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C3.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Сетевое реле ESP32 на плате R
                case Relay32R:
                    // Relay32R, Relay16R and Relay8R read C4.bin, C5.bin and C6.bin. A missing
                    // asset for any of them is logged and gives an empty list, so callers should
                    // check isEmpty() before using the result.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C4.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 16 канального реле ESp8266
                case Relay16R:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C5.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 8 канального реле ESp8266
                case Relay8R:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C6.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Hover board 350W Max
                case Hover100:
                    // Hover100 reads CF.bin. An unreadable asset here does not affect the other
                    // types, because each call reads only the asset for its own case.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("CF.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Драйв серв 1М
                case DeaDrive1M:
                    // DeaDrive1M and DeaConfig1M are separate constants reading 43.bin and 8E.bin.
                    // Loading the config image requires passing DeaConfig1M; this method never
                    // switches between the two on its own.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("43.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Драйв серв 1М (Config mode)
                case DeaConfig1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("8E.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РОЛЬСТАВНЯ рабочая лошадка 1M
                case Roller100_1M:
                    // The roller types from here to RollerSwitch1M each map to their own asset.
                    // Roller100_1M, Roller110_1M, Roller120_1M, Roller140_1M and Roller141_1M use
                    // 50.bin, AA.bin, 51.bin, 80.bin and B7.bin, so the version in a name gives no
                    // hint of the file.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("50.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Roller110_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("AA.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SONOFF T1 1M
                case SonoffT1Roll:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("52.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РОЛЬСТАВНЯ 1M v2.20 (+температуриа-влажность+освещенность+газ)
                case Roller220_1M:
                    // Roller220_1M and Roller221_1M read 81.bin and 8A.bin. Even adjacent versions
                    // do not share an image, so a new version needs its own case rather than
                    // reusing a neighbour's.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("81.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РОЛЬСТАВНЯ 1M v2.21 (+температуриа-влажность+освещенность+газ)
                case Roller221_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("8A.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // РОЛЬСТАВНЯ 1M ver 1.20
                case Roller120_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("51.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Roller140_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("80.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Roller141_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B7.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RollerSwitch1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("53.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //ЭНЕРГО ФИЛЬТР 1М V1.00
                case EnergyFilter1M:
                    // EnergyFilter1M and EnergyFilter110 load 56.bin and B5.bin. Both cases return
                    // through the same single return at the end of the method, like every other
                    // branch.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("56.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //ЭНЕРГО ФИЛЬТР НОВОЕ ПОКОЛЕНИЕ 1М
                case EnergyFilter110:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B5.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //БАРЬЕР 1М V1.00
                case Barrier100_1M:
                    // Barrier100_1M and Barrier120_1M read 57.bin and 58.bin. The order of these
                    // two cases is free; swapping them would not change which asset either type
                    // gets.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("57.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //БАРЬЕР 1М V1.20
                case Barrier120_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("58.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // Gateway
                case Gateway100:
                    // The four gateway types read 59.bin, 5A.bin, 5B.bin and 93.bin. A caller that
                    // passes a gateway constant with no case here would get the default branch's
                    // empty list with no log line.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("59.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Gateway110:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5A.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // GATEWAY 120 1M
                case Gateway120:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5B.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // GATEWAY 140 1M
                case Gateway140:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("93.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 4 канального реле Sonoff 4Ch Condition
                case Sonoff4ChCond:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5D.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // БОЙЛЕР v1.00
                case Boiler100_1M:
                    // Boiler100_1M and Boiler110_1M load 68.bin and C0.bin. A read failure for
                    // either leaves list as the empty list and is recorded with that constant's
                    // name.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("68.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // БОЙЛЕР v1.10
                case Boiler110_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C0.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // МЕТЕОСТАНЦИЯ
                case Meteo100_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("69.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case GateSys_1M:
                    // GateSys_1M, DualPS1606, JingvooSMAW713, ValveJXS002 and AnaviThermo have no
                    // label comments. Their mapping is defined only by the literal passed in each
                    // case.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6E.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case DualPS1606:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6F.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case JingvooSMAW713:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("73.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case ValveJXS002:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C7.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case AnaviThermo:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("74.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СЧЕТЧИК электроэнергии 4 фазный DDS238 RS485
                case MeterDDS238_4W:
                    // The three meter types read 77.bin, B2.bin and BB.bin in this method. Each is
                    // a separate branch, so the image for one meter can be replaced without
                    // touching the others.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("77.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СЧЕТЧИК ZMA-i90 RS485
                case MeterZMAi90:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B2.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СЧЕТЧИК DC ЭЛ ЭНЕРГИИ 100 ESP32
                case MeterDC100:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("BB.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // BLSP3
                case BLSP3:
                    // BLSP3 reads B6.bin. For this and the socket cases after it, the result goes
                    // back to the caller exactly as the helper produced it, with no length or
                    // content checks in this class.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B6.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // Сенсорные выключатели (свет) 2 канал KS 621
                case SmartWallSocket_KS621:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("79.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // СМАРТ розетка DE2
                case SmartSocket_DE2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7A.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Умная розетка DIGOO SP10
                case SmartSocket_SP10:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7B.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Умная розетка DIGOO NX SP202
                case DigooNXSP202:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7D.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Smart Plug BW-SHP5 EU
                case BW_SHP5:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("84.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Smart Plug BW-SHP7 UK
                case BW_SHP7:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("85.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Smart Plug KOOGEEK KLSP2 US
                case KOOGEEK_KLSP2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("86.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // Контроллер розеток v1.00
                case Socket100_1M:
                    // Socket100_1M reads 8D.bin. Its label comment names a version, but nothing in
                    // the code checks or reports versions; the asset chosen for the constant is
                    // the only link.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("8D.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SMART STRIP 5 Ch
                case SmartStrip5Ch:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("8F.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Контроллер GSM управления 12V GSMSW-111
                case CtrlGSM100:
                    // CtrlGSM100 reads CC.bin. A read that throws here still returns normally to
                    // the caller, with an empty list, because the exception is logged and not
                    // rethrown.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("CC.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //LED WiFi Dimmer
                case EwelinkLightDimmer:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("95.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SONOFF D1 WiFi Dimmer
                case SonoffD1:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("99.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //ТЕРМОРЕГУЛЯТОР Thermo на RA8889
                case Thermo8:
                    // Thermo8 and Thermo6 load 9C.bin and AE.bin. Their names share a prefix, but
                    // they are different constants with different assets.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("9C.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Gosund P1
                case GosundP1:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A0.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Aeroclim 9S
                case AeroClim9S:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A4.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Термостат 6A
                case Thermo6:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("AE.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Контроллер USB
                case SWUSB100:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("AF.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Умная розетка MILLSW10 1M
                case MILLSW10:
                    // MILLSW10 is the last explicit case. Its break is followed only by default,
                    // so even without it control would just enter default and break with list
                    // already set, but it keeps the same shape as the other cases.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B0.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // Any ControllerType constant not listed above lands here and returns the empty
                // list without writing to the log. A type added to the enum therefore fails
                // quietly until it gets a case in this method and in createReserveFirmware.
                default:
                    break;
            }
        }catch (Exception e) {
            // Concatenating e calls its toString(), so the log line holds the exception class and
            // message but not its stack trace, followed by the type that was being loaded.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createAvailableFirmware() Exception = " + e
                                                  + ", controllerType = " + cType);
        }
        // Returns the helper's list after a successful read, or the empty list from the start when
        // no case matched or the read failed. The last two cases differ only in whether a log line
        // was written.
        return list;
    }

    //Создание списка для загрузки ResFirmware
    static ArrayList<byte[]> createReserveFirmware(ControllerType cType) {
        // Builds the reserve image for cType with the same steps as createAvailableFirmware. In
        // most cases the asset name is the main one with r before .bin, so Relay122 goes from
        // 02.bin to 02r.bin. Starting from an empty list again means a failed read, a null type or
        // an unlisted type gives an empty list. The two methods are independent, so a caller may
        // request the reserve without loading the main image first.
        ArrayList<byte[]>  list = new ArrayList<>();
        // The try wraps the whole switch here too. A missing reserve asset is logged and returned
        // as an empty list, and it does not affect a main image that was loaded by a separate
        // call.
        try {
            // As in the main lookup, a null cType throws inside the switch and is caught and
            // logged. Each constant may appear only once, so one type selects exactly one reserve
            // asset.
            switch (cType) {
                //МОДУЛЬ РЕЛЕ 2 канала MODIFIED
                case Relay122:
                    // The reserve name for Relay122 keeps the main name's characters and adds r
                    // before .bin. The same FIRMWARE_BLOCK_SIZE is passed, so main and reserve
                    // lists are requested in blocks of the same size.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("02r.bin", FIRMWARE_BLOCK_SIZE);
                    // The break stops the reserve lookup after one read. Without it, Relay122
                    // would fall into the Relay220 case, read 45r.bin as well, and return that
                    // list instead of 02r.bin.
                    break;
                case Relay220:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("45r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ РЕЛЕ 1 канала 22 FE (модифицированная версия)
                case Relay22_FE:
                    // Relay22_FE reads 03r.bin, matching 03.bin in the main switch. A rename of
                    // either asset means editing both literals, because nothing builds one name
                    // from the other.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("03r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ РЕЛЕ 1 канала 30 (экономичная версия)
                case Relay22E:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3Er.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ РЕЛЕ 4 канала 33 (версия с поддержкой цен и даты/времени)
                case Relay133:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("04r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ ДАТЧИКОВ ПРОТЕЧЕК ВОДЫ (экономичная версия)
                case Leakage:
                    // If 0Ar.bin cannot be read, the catch logs the exception under
                    // createReserveFirmware, and Leakage still gets its main image from
                    // createAvailableFirmware, since the two calls do not share state.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("0Ar.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Counter120:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("9Ar.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Counter110:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B1r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ ДАТЧИКОВ ПРОТЕЧЕК ВОДЫ (версия с таймером) (на nRF24)
                case Leakage100:
                    // The three Leakage10x types have separate reserve assets, 91r.bin, CDr.bin
                    // and CEr.bin, in step with their main names.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("91r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Leakage101:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("CDr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Leakage102:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("CEr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ ДАТЧИКОВ ПРОТЕЧЕК ВОДЫ (модифицированная версия)
                case Leakage_FE:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("0Br.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР упр технологическим устройством
                case Leakage200:
                    // Leakage200 reads 71r.bin. The reserve switch lists the types in a different
                    // order from the main one, for example Relay100-style relays after Esp01 here,
                    // which changes nothing because matching is by constant.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("71r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Блок управления воротами и шлагбаумом v1.0
                case GateIr_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("01r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Блок управления воротами и шлагбаумом v1.10
                //Блок управления воротами и шлагбаумом v1.10 (только RF) (обратная совместимость)
                case Gate111:
                    // Gate111 reads 88r.bin. Like the main lookup, nothing is cached, so every
                    // call reads the reserve asset again through the helper.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("88r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Блок управления воротами и шлагбаумом v1.00
                case GateRf_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("00r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Блок управления воротами и шлагбаумом v1.00 (обратная совместимость)
                case Gate101:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("87r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ GSM-СИГНАЛИЗАЦИИ ПО ИК И РАДИОКАНАЛУ
                case GuardGsmRf_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("08r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ УПРАВЛЕНИЯ РОЛЛЕТАМИ (модифицированная версия)
                case GateRf_FE:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3Fr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //ВЫКЛЮЧАТЕЛЬ НАРУЖНЫЙ на 8285 (одиножильный)
                case RelaySonoff300:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("30r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Выключатель S55 на 8685
                case SonoffS55:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("76r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Умная розетка OITTM  c электроучётом
                case OittmSmartPlug:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6Dr.bin", FIRMWARE_BLOCK_SIZE);
                    break;

                // The blank line above only separates groups. Esp01 and Esp01Inverse read 5Fr.bin
                // and 98r.bin, matching their main names plus r.
                case Esp01:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5Fr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Esp01Inverse:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("98r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case SonoffMini:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7Cr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Выключатель 433 на basic (Sonoff RF R1)
                case RelaySonoff100:
                    // RelaySonoff100 sits after the Esp01 group here but before it in the main
                    // switch. Case order does not matter for enum switches, so the two methods may
                    // list types in different sequences.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("32r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY 1 Channel Qiachip (type 2)
                case QiachipRelay:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("8Br.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY Sonoff R3
                case SonoffR3:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("72r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Выключатель 433 на basic с http (Sonoff RF R1 http)
                case RelaySonoff100Http:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("54r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY Sonoff R2 POWER
                case RelaySonoffR2Power:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5Cr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // KOMPELL SS311KW
                case SS311KWS:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("9Er.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // GOSUND SP112
                case SonoffSlampher:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("40r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //ELEKTROLAND CISL
                case SonoffCisl:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3Dr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //PZEM3 1M (трёхфазный учёт)
                case PZEM3_1M:
                    // PZEM3_1M and PZEM3CH4_1M read 89r.bin and B3r.bin. A failure is logged with
                    // the constant name, so a missing reserve for one of them can be found in the
                    // log.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("89r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case PZEM3CH4_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B3r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //POWER100 1M
                case Power100_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6Cr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SOnoff Open Basic Power
                case RelaySonoffPower:
                    // The four power relay variants keep the main pattern here: 38r.bin, 49r.bin,
                    // 66r.bin and 67r.bin. Each is still its own case, so one can be updated
                    // alone.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("38r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SOnoff Open Basic Power R2
                case RelaySonoffPowerR2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("49r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SOnoff Open Basic Power HTTPS
                case RelaySonoffPowerHttp:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("66r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SOnoff Open Basic Power HTTPS R2
                case RelaySonoffPowerR2Http:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("67r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Смарт-розетка BW-SHP2
                case BW_SHP2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("62r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Смарт-розетка BW-SHP6
                case BW_SHP6:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6Ar.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Смарт-розетка BW-SHP8
                case BW_SHP8:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("75r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Смарт-розетка BW-SHP6-15 со встроенным светильником
                case BW_SHP6_15:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("90r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Сенсорные выключатели (свет) BW-SS1
                case BW_SS1:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("97r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY Sonoff Touch
                case RelaySonoffTouch:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("36r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY: Sonoff Humidity Temperature Control
                case RelayTemperatureHumidity:
                    // RelayTemperatureHumidity reads 35r.bin. Thermo111 later in this method
                    // passes the same literal, so both types share one reserve asset, just as they
                    // share 35.bin in the main lookup.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("35r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //RELAY: Sonoff Humidity Temperature Control HTTPS
                case RelayTemperatureHumidityHttp:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7Er.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕГУЛЯТОР/ОГРАНИЧИТЕЛЬ ТЕМПЕРАТУРЫ С ДВУМЯ ВНЕШНИМИ ДАТЧИКАМИ (наш W7)
                case ThermoLimiter2Sensors_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("48r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //ThermoStat 110
                case ThermoStat110:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B4r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //МОДУЛЬ УПРАВЛЕНИЯ LED ЛЕНТОЙ
                case RgbDimmer130:
                    // RgbDimmer130 reads 05r.bin. The helper call is the same as in the main
                    // switch apart from the name, so any difference between main and reserve lists
                    // comes from the assets themselves.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("05r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Magic Led (china)
                case MagicLed:
                    // MagicLed, MagicLed3A and MagicLed5A read 64r.bin, ABr.bin and ACr.bin, each
                    // following its main name with r added.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("64r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Magic Led China 3A (WW)
                case MagicLed3A:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("ABr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Magic Led China 5A (WW & WC)
                case MagicLed5A:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("ACr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //GOSUN3D SL2
                case GosundSL2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A2r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР LED ЛЕНТ С ИК ПУЛЬТОМ (версия с 4 каналами и э/у)
                case RgbDimmer4:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("41r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР LED ЛЕНТ С ИК ПУЛЬТОМ (версия с 4 каналами)
                case MagicLed4A:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("ABr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //FKDL101RGBW. Лампочка
                case DownLightFKDL101RGBW:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("78r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕГУЛЯТОР УРОВНЯ ОСВЕЩЕННОСТИ
                case RgbDimmer140:
                    // RgbDimmer140 and Lamp20 read 70r.bin and A1r.bin. Their main names are
                    // 70.bin and A1.bin, following the usual rule.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("70r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Lamp20:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A1r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕГУЛЯТОР ЛЕНТ (модифицированная версия)
                case RgbDimmer130_FE:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("06r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕЛЕ Sonoff LED
                case RelaySonoffLed:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("37r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕЛЕ W20 (Sonoff  Dual) ВЕРСИЯ С ВЕРХНИМ НАПИСАНИЕМ W20.
                case RelaySonoffDual:
                    // The three dual relay types use 33r.bin, 34r.bin and 65r.bin. A new variant
                    // needs a reserve case here as well as a main case, or its reserve lookup
                    // returns the empty list from default.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("33r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕЛЕ Sonoff Dual R2
                case RelaySonoffDualR2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("34r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РЕЛЕ Sonoff  Dual R2 HTTPS
                case RelaySonoffDualR2Http:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("65r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Comprehensive Alarm Terminal on Esp8266
                case AlbohesSh08:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("82r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 2 канальной привода Жалюзи / ворот / Шлагбаума
                case Link2Ch:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6Br.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 4 канального реле
                case RelaySonoff4Ch:
                    // RelaySonoff4Ch and RelaySonoff4ChHttp read 31r.bin and 7Fr.bin, so the plain
                    // and Http forms keep separate reserve images, as they do in the main lookup.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("31r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoff4ChHttp:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7Fr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Лампа настольная настроечная Lighter 200 1M
                case Lighter200_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("61r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Лампа настольная настроечная Lighter 120 1M
                case Lighter120_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("83r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СВЕТИЛЬНИК С ДАТЧИКОМ ДВИЖЕНИЯ (версия с wi-fi) SC500W
                case SC500W_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A3r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Сенсорные выключатели (свет) 4 канала BW-SS4
                case BWSS4_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A3r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoffT1_1:
                    // The T1 channel variants read 39r.bin, 3Ar.bin and 3Br.bin. This group has no
                    // label comment in this method, but it maps the same constants as the main
                    // switch.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("39r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoffT1_2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3Ar.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoffT1_3:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3Br.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Sonoff T1 HTTP
                case RelaySonoffT1_1_HTTP:
                    // The HTTP T1 variants read BDr.bin, BEr.bin and BFr.bin, each separate from
                    // the plain T1 reserve assets above.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("BDr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoffT1_2_HTTP:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("BEr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RelaySonoffT1_3_HTTP:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("BFr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Мост Sonoff RF bridge R2
                case SonoffRfBridge:
                    // The bridge reserves 3Cr.bin, 63r.bin, 55r.bin and 60r.bin follow their main
                    // names. A failed read of any one is logged and gives an empty list only for
                    // that type.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("3Cr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Мост RF Bridge ALARM 1M
                case RfBridgeAlarm_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("63r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Мост  RF Bridge HTTPS
                case SonoffRfBridgeHttp:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("55r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Мост  Sonoff IR RF Bridge HTTPS (инфракрасный)
                case SonoffRfBridgeIr:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("60r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Контроллер управления converter AC DC
                case Thermo111:
                    // Thermo111 reads 35r.bin, the same literal as RelayTemperatureHumidity above,
                    // so one asset serves both types here as well.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("35r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР ЯЧЕЙКИ С ЗАЩИТОЙ ДВИГАТЕЛЯ ( привода задвижки )
                case YewelinkRelay:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("42r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //H801Dimmer 5 каналов
                case H801Dimmer5:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("46r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //FKDL101RGBWC. Лампочка
                case DownLightFKDL101RGBWC:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("9Dr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СВЕТИЛЬНИК WI-FI ЛЕД50
                case FL50W:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("CBr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SONOFF BASIC B1
                case SonoffB1:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5Er.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 4 канального реле ESp8266
                case Relay4ChEsp8266:
                    // Relay4ChEsp8266 and its Http form use 47r.bin and 96r.bin. Relay4Ch after
                    // them has its own reserve, 9Br.bin.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("47r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Relay4ChEsp8266Http:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("96r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Relay4Ch:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("9Br.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Сетевое реле на плате BL
                case Relay4B:
                    // The board relay family reads B8r.bin through C3r.bin, one asset per
                    // constant, in step with the main lookup.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B8r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Сетевое реле на плате BL 8 каналов
                case Relay8B:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B9r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Relay16B:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("BAr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Relay8BIR:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C2r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Relay16BRF:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C3r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Сетевое реле ESP32 на плате R
                case Relay32R:
                    // Relay32R, Relay16R and Relay8R load C4r.bin, C5r.bin and C6r.bin. As
                    // elsewhere, the channel count in the name is not used to build the asset
                    // name.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C4r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 16 канального реле ESp8266
                case Relay16R:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C5r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 8 канального реле ESp8266
                case Relay8R:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C6r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Hover board 350W MAX 1M
                case Hover100:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("CFr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Драйв серв 1М
                case DeaDrive1M:
                    // DeaDrive1M and DeaConfig1M keep separate reserves, 43r.bin and 8Er.bin. The
                    // caller's constant alone decides which one is read.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("43r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Драйв серв 1М (Config mode)
                case DeaConfig1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("8Er.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РОЛЬСТАВНЯ рабочая лошадка 1M Ver 1.00
                case Roller100_1M:
                    // The roller reserves follow their main names: 50r.bin, AAr.bin, 52r.bin,
                    // 81r.bin, 8Ar.bin, 51r.bin, 80r.bin, B7r.bin and 53r.bin. Each is its own
                    // branch with its own break.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("50r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Roller110_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("AAr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SONOFF T1 1M
                case SonoffT1Roll:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("52r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РОЛЬСТАВНЯ 1M v2.20 (+температуриа-влажность+освещенность+газ)
                case Roller220_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("81r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РОЛЬСТАВНЯ 1M v2.21
                case Roller221_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("8Ar.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //РОЛЬСТАВНЯ 1M ver 1.20
                case Roller120_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("51r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Roller140_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("80r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case Roller141_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B7r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case RollerSwitch1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("53r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //ЭНЕРГО ФИЛЬТР 1М
                case EnergyFilter1M:
                    // EnergyFilter1M and EnergyFilter110 read 56r.bin and B5r.bin. Both end at the
                    // shared return below, as every branch does.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("56r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case EnergyFilter110:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B5r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //БАРЬЕР 1М
                case Barrier100_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("57r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //БАРЬЕР 1М
                case Barrier120_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("58r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // GATEWAY 100 1M
                case Gateway100:
                    // The gateway reserves are 59r.bin, 5Ar.bin, 5Br.bin and 93r.bin. An unlisted
                    // gateway constant would fall to default and return the empty list without
                    // logging.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("59r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // GATEWAY 110 1M
                case Gateway110:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5Ar.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // GATEWAY 120 1M
                case Gateway120:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5Br.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // GATEWAY 140 1M
                case Gateway140:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("93r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //КОНТРОЛЛЕР 4 канального реле Sonoff 4Ch Condition
                case Sonoff4ChCond:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("5Dr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //БОЙЛЕР
                case Boiler100_1M:
                    // Boiler100_1M and Boiler110_1M read 68r.bin and C0r.bin. A failure for one
                    // does not affect the other, since each call reads only its own asset.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("68r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //БОЙЛЕР
                case Boiler110_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C0r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // МЕТЕОСТАНЦИЯ
                case Meteo100_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("69r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // GateSys_1M, DualPS1606, JingvooSMAW713, ValveJXS002 and AnaviThermo read
                // 6Er.bin, 6Fr.bin, 73r.bin, C7r.bin and 74r.bin, matching their main names with r
                // added.
                case GateSys_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6Er.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case DualPS1606:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("6Fr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case JingvooSMAW713:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("73r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case ValveJXS002:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("C7r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                case AnaviThermo:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("74r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СЧЕТЧИК энергии 4 фазный DDS238 RS485
                case MeterDDS238_4W:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("77r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СЧЕТЧИК ЭЛ ЭНЕРГИИ ZMAI90 (RS485)
                case MeterZMAi90:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B2r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СЧЕТЧИК DC
                case MeterDC100:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B2r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //BLSP3
                case BLSP3:
                    // BLSP3 reads B6r.bin. The socket cases from here on return the helper's list
                    // unchanged, with no checks on block count or contents in this class.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B6r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // Сенсорные выключатели (свет) 2-HR канальный KS-621
                case SmartWallSocket_KS621:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("79r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //СМАРТ розетка DE2
                case SmartSocket_DE2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7Ar.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Умная розетка DIGOO SP10
                case SmartSocket_SP10:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7Br.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Умная розетка DIGOO NX SP202
                case DigooNXSP202:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("7Dr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Smart Plug BW-SHP5 EU
                case BW_SHP5:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("84r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Smart Plug BW-SHP7 UK
                case BW_SHP7:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("85r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Smart Plug KOOGEEK KLSP2 US
                case KOOGEEK_KLSP2:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("86r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Контроллер розеток v1.00
                case Socket100_1M:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("8Dr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SMART STRIP v1.00
                case SmartStrip5Ch:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("8Fr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Контроллер GSM управления 12V GSMSW-111
                case CtrlGSM100:
                    // CtrlGSM100 reads CCr.bin. An exception here is logged and the caller gets
                    // the empty list, so a missing reserve does not stop the caller.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("CCr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //LED WiFi Dimmer
                case EwelinkLightDimmer:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("95r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //SONOFF D1 Dimmer
                case SonoffD1:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("99r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //ТЕРМОРЕГУЛЯТОР Thermo на RA8889
                case Thermo8:
                    // Thermo8 and Thermo6 load 9Cr.bin and AEr.bin. Each pairs with its main asset
                    // by adding r before the extension.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("9Cr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Gosund P1
                case GosundP1:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A0r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Aeroclim 9S
                case AeroClim9S:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("A4r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Термостат 6A
                case Thermo6:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("AEr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Контроллер USB
                case SWUSB100:
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("AFr.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                //Умная розетка MILLSW10 1M
                case MILLSW10:
                    // MILLSW10 reads B0r.bin. It is the last listed type, so any constant beyond
                    // those handled above goes to default.
                    list = AssetsHelper.readAsListAfByteArrays_Firmware("B0r.bin", FIRMWARE_BLOCK_SIZE);
                    break;
                // Unlisted types end here with the empty list and no log line, just as in the main
                // lookup. A type with only one of the two cases would therefore quietly get an
                // empty list from the other method.
                default:
                    break;
            }
        }catch (Exception e) {
            // The method name in the message tells reserve failures apart from main-image failures
            // in the log, and the type is added as its enum constant's toString().
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createReserveFirmware() Exception = " + e
                                                  + ", controllerType = " + cType);
        }
        // Returns the helper's reserve list, or the empty list when no case matched or the read
        // threw. Callers should check isEmpty() before using the result.
        return list;

    }
}
