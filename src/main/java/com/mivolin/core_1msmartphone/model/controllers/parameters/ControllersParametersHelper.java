/*
 * Reads and edits the numbered settings of a controller, held either as ControllersParameter
 * objects or as number-to-value maps, and above all the packed mode parameter, number 0.
 * getModeByte and getFlagsByte split its value into a mode byte and a flags byte. The low nibble
 * of the mode byte selects the relay or regulator mode, and the flags byte holds on/off bits. The
 * add*Flag methods change one flag, and createValueOfModeParam joins the two bytes back. Lookups
 * return null, false, "" or VALUE_UNDEFINED when a parameter is missing. Other helpers filter and
 * merge parameter maps, convert delays and ratio-scaled values between text and stored integers,
 * and map initial-state choices to values.
 */
package com.mivolin.core_1msmartphone.model.controllers.parameters;

import com.mivolin.core_1msmartphone.model.config.db.ConstantActionData;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ControllersParametersHelper {

    /**
     * TAG is used for debug console output in isBlockSystemButton, while TAG_LOG prefixes entries
     * written through addLog.
     */
    private static final String TAG = "1m_ControllersParametersHelper";
    private static final String TAG_LOG = "ControllersParametersHelper ";

    /**
     * Both constants equal Integer.MIN_VALUE, the same number VALUE_UNDEFINED holds, so a
     * parameter that really stores that value cannot be told apart from an absent one.
     */
    public static final int PARAM_NUMBER_UNDEFINED = 0x80000000;
    public static final int MASK_UNDEFINED = 0x80000000;
    public static int VALUE_UNDEFINED = Integer.MIN_VALUE;

    /**
     * Upper bound for delays typed as text. At ten stored units per typed unit (see
     * getValueDelayOnOffAsInt), 6553.5 becomes 65535, the largest value that fits the 16 bits of a
     * parameter value.
     */
    private static double DELAY_ON_MAX_VALUE = 6553.5;
    /**
     * Lower bound used only by isDelayOnOffCorrect_DisallowZero; isDelayOnOffCorrect starts its
     * range at 0 instead.
     */
    private static int DELAY_ON_MIN_VALUE = 1;

    /**
     * Number of the packed mode parameter that the flag and mode-bit methods decode.
     */
    public static final int PARAM_NUMBER_MODE_OF_CONTROLLER = 0;

    /**
     * Flag positions counted inside the flags byte alone. Each pairs with a whole-value index
     * eight higher below (3 with 11, 4 with 12, and so on), which places the flags byte in bits 8
     * to 15 of the 16-bit mode value.
     */
    private static final int BIT_NUMBER_OF_FLAG_BLOCK_SYSTEM_BUTTON_IN_PARAM_MODE_BYTE_FLAGS = 4;
    private static final int BIT_NUMBER_OF_FLAG_TIME_BY_RTC_IN_PARAM_MODE_BYTE_FLAGS = 5;
    private static final int BIT_NUMBER_OF_FLAG_MESH_IN_PARAM_MODE_BYTE_FLAGS = 6;
    private static final int BIT_NUMBER_OF_FLAG_AUTO_HANDLING_IN_PARAM_MODE_BYTE_FLAGS = 7;
    private static final int BIT_NUMBER_OF_FLAG_SECURITY_IN_PARAM_MODE_BYTE_FLAGS = 3;
    private static final int BIT_NUMBER_OF_FLAG_SECURITY_IN_PARAM_MODE_WHOLE_VALUE = 11;

    /**
     * Flag positions in the whole 16-bit mode value. putAllFlagsOfModeAsZero clears each of these
     * so that mode values can be compared without their flags.
     */
    private static final int BIT_INDEX_FLAG_INTERNET_CONTROL_IN_MODE_PARAM_VALUE = 8;
    private static final int BIT_INDEX_FLAG_MODBUS_CONTROL_IN_MODE_PARAM_VALUE = 9;
    private static final int BIT_INDEX_FLAG_SCENARIOS_IN_MODE_PARAM_VALUE = 10;
    private static final int BIT_INDEX_FLAG_BLOCK_SYSTEM_BUTTON_IN_PARAM_MODE_WHOLE_VALUE = 12;
    private static final int BIT_INDEX_FLAG_TIME_BY_RTC_IN_MODE_PARAM_VALUE_WHOLE_VALUE = 13;
    private static final int BIT_INDEX_FLAG_MESH_IN_MODE_PARAM_VALUE_WHOLE_VALUE = 14;
    private static final int BIT_INDEX_FLAG_AUTO_HANDLING_IN_MODE_PARAM_VALUE_WHOLE_VALUE = 15;

    public static final int BITS_COUNT_IN_PARAM_VALUE = 16;
    /**
     * Initial-state values handed out by getInitValueByPosition. The 4-byte form 0xFFFFFFFF equals
     * -1 as an int and is only accepted when reading back, in getPositionByInitValue.
     */
    private static final int INIT_VALUE_PREV_STATE_2BYTES = 0xFFFF;
    private static final int INIT_VALUE_PREV_STATE_4BYTES = 0xFFFFFFFF;
    private static final int INIT_VALUE_OFF = 0;
    private static final int INIT_VALUE_ON = 1;
    /**
     * Bit values written and compared for the security flag, which is bit 3 of the flags byte and
     * bit 11 of the whole value.
     */
    private static final int SECURITY_MODE_FALSE = 0;
    private static final int SECURITY_MODE_TRUE = 1;
    private static final int BYTES_COUNT_IN_PARAM_VALUE = 2;

    /**
     * Negative numbers mark entries kept outside the hardware set: isHardwareParam rejects every
     * negative number, and isParamOfSpeechTag accepts every number at or below -98.
     */
    public static final int PARAM_NUMBER_SPEECH_TAG_CONNECTED = -99;
    public static final int PARAM_NUMBER_SPEECH_TAG_DISCONNECTED = -98;
    public static final int PARAM_NUMBER_VIRTUAL_CHANNELS_USED_FLAGS_AND_BUTTONS = -97;

    /**
     * Number of the speech status entry read by isSpeechEnable, where any positive value counts as
     * enabled.
     */
    public static final int PARAM_NUMBER_SPEECH_STATUS = -100;
    public static final String PARAM_SPEECH_DISABLE_VALUE = "speech_disable";
    public static final String PARAM_SPEECH_ENABLE_VALUE = "speech_enable";

    /**
     * Bit values for the block-system-button flag (bit 4 of the flags byte) and the time-by-RTC
     * flag (bit 5); 1 means set.
     */
    private static final int BLOCK_SYSTEM_BUTTON_TRUE = 1;
    private static final int TIME_BY_RTC_TRUE = 1;
    private static final int BLOCK_SYSTEM_BUTTON_FALSE = 0;
    private static final int TIME_BY_RTC_FALSE = 0;

    // The mesh flag bit is inverted: 0 means mesh is on
    private static final int MESH_TRUE = 0;
    private static final int MESH_FALSE = 1;
    /**
     * Auto-handling is bit 7, the top bit of the flags byte, so a set flag makes the flags byte
     * negative as a Java byte.
     */
    private static final int AUTO_HANDLING_TRUE = 1;
    private static final int AUTO_HANDLING_FALSE = 0;

    /**
     * Display-mode codes form separate groups that reuse the same numbers; for example, 0x01 is
     * both DISPLAY_MODE_ANIMATIONS and DISPLAY_MODE_GATE_SLIDING_LEFT. A code is only meaningful
     * together with its group.
     */
    public static final int DISPLAY_MODE_CONSOLE = 0x00;
    public static final int DISPLAY_MODE_ANIMATIONS = 0x01;
    public static final int DISPLAY_MODE_GATE_SLIDING_LEFT = 0x01;
    public static final int DISPLAY_MODE_GATE_SLIDING_RIGHT = 0x02;
    public static final int DISPLAY_MODE_GATE_SWING = 0x03;
    public static final int DISPLAY_MODE_GATE_SECTIONAL = 0x04;
    public static final int DISPLAY_MODE_DEA_SLIDING_LEFT = 0x00;
    public static final int DISPLAY_MODE_DEA_SLIDING_RIGHT = 0x01;
    public static final int DISPLAY_MODE_DEA_SWING = 0x02;
    public static final int DISPLAY_MODE_DEA_SECTIONAL = 0x03;
    public static final int DISPLAY_MODE_DEA_BARRIER = 0x04;

    /**
     * Positions in the two-byte array produced by Converter.intToByteArray_2 and consumed by
     * Converter.byteArrayToInt: the mode byte sits at 0 and the flags byte at 1.
     */
    private static final int INDEX_MODE_BYTE = 0;
    private static final int INDEX_FLAGS_BYTE = 1;

    /**
     * Accepts text that parses as a number from 1 to 6553.5 inclusive. Null, empty or unparsable
     * text raises an exception that is caught and gives false, and "NaN" fails every comparison,
     * so it gives false too.
     */
    public static boolean isDelayOnOffCorrect_DisallowZero(String valueStr) {
        try {
            double value = Double.valueOf(valueStr);
            return value >= DELAY_ON_MIN_VALUE && value <= DELAY_ON_MAX_VALUE && value != 0;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same check as above, but the range starts at 0, so "0" is valid. The number of decimal
     * digits is not checked here but in isCorrectValueDelayOnOff.
     */
    public static boolean isDelayOnOffCorrect(String valueStr) {
        try {
            double value = Double.valueOf(valueStr);
            return value >= 0 && value <= DELAY_ON_MAX_VALUE;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Linear scan returning the first parameter whose number matches, or null for a null
     * collection or no match. With duplicate numbers, later entries are never reached.
     */
    public static ControllersParameter getParamByNumber(int number, Collection<ControllersParameter> parameters) {
        if (parameters == null) return null;
        for (ControllersParameter controllersParameter : parameters) {
            int number2 = controllersParameter.getNumber();
            if (number2 == number) {
                return controllersParameter;
            }
        }
        return null;
    }

    /**
     * Matches on value instead of number and returns the first hit. Unlike getParamByNumber, it
     * needs a non-null collection.
     */
    public static ControllersParameter getParamByValue(Collection<ControllersParameter> parameters, int value) {
        for (ControllersParameter controllersParameter : parameters) {
            int value2 = controllersParameter.getValue();
            if (value2 == value) {
                return controllersParameter;
            }
        }
        return null;
    }

    public static ControllersParameter getModeParam(Collection<ControllersParameter> parameters) {
        return ControllersParametersHelper.getParamByNumber(PARAM_NUMBER_MODE_OF_CONTROLLER, parameters);
    }

    /**
     * Builds a number-to-value map; if two parameters share a number, the later one in iteration
     * order wins.
     */
    public static Map<Integer, Integer> getParamsAsMap(Collection<ControllersParameter> parameters) {
        Map<Integer, Integer> map = new HashMap<>();
        for (ControllersParameter controllersParameter : parameters) {
            map.put(controllersParameter.getNumber(), controllersParameter.getValue());
        }
        return map;
    }

    /**
     * Works like getParamsAsMap but keeps only numbers contained in the given set. Numbers in the
     * set with no matching parameter are simply absent from the result.
     */
    public static Map<Integer, Integer> getParamsAsMapWithNumbersOnly(Collection<ControllersParameter> parameters, Set<Integer> numbers) {
        Map<Integer, Integer> map = new HashMap<>();
        for (ControllersParameter controllersParameter : parameters) {
            int number = controllersParameter.getNumber();
            if (numbers.contains(number)) {
                map.put(controllersParameter.getNumber(), controllersParameter.getValue());
            }
        }
        return map;
    }

    /**
     * Compares a list against a number-to-value map. For the mode parameter, both sides have their
     * flag bits cleared first, so only the remaining bits decide. Other numbers missing from the
     * map are skipped rather than counted as different. If the list holds a mode parameter but the
     * map has no mode entry, unboxing the null throws, and the catch turns that into false.
     */
    public static boolean isAllParamsEqualsExceptFlagsInMode(ArrayList<ControllersParameter> parameters, Map<Integer, Integer> params) {
        try {
            for (ControllersParameter controllersParameter : parameters) {
                int number = controllersParameter.getNumber();
                if (number == ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER) {
                    int valueOfModeFromFirstMap = params.get(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER);
                    valueOfModeFromFirstMap = putAllFlagsOfModeAsZero(valueOfModeFromFirstMap);
                    int paramValue = controllersParameter.getValue();
                    paramValue = putAllFlagsOfModeAsZero(paramValue);
                    if (valueOfModeFromFirstMap != paramValue) return false;
                    continue;
                }
                Integer value = params.get(number);
                if (value == null) continue;
                int paramValue = controllersParameter.getValue();
                if (paramValue != value) return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Clears bits 8, 9, 10, 12, 13, 14 and 15 one at a time through HexHelper.setBitValue.
     * Example: 0x8103 has bits 15 and 8 set and comes back as 0x0003.
     */
    private static int putAllFlagsOfModeAsZero(int valueOfModeFromFirstMap) {
        int bit_index = BIT_INDEX_FLAG_INTERNET_CONTROL_IN_MODE_PARAM_VALUE;
        int value = 0;
        valueOfModeFromFirstMap = HexHelper.setBitValue(valueOfModeFromFirstMap, bit_index, value);
        bit_index = BIT_INDEX_FLAG_MODBUS_CONTROL_IN_MODE_PARAM_VALUE;
        value = 0;
        valueOfModeFromFirstMap = HexHelper.setBitValue(valueOfModeFromFirstMap, bit_index, value);
        bit_index = BIT_INDEX_FLAG_SCENARIOS_IN_MODE_PARAM_VALUE;
        value = 0;
        valueOfModeFromFirstMap = HexHelper.setBitValue(valueOfModeFromFirstMap, bit_index, value);
        bit_index = BIT_INDEX_FLAG_BLOCK_SYSTEM_BUTTON_IN_PARAM_MODE_WHOLE_VALUE;
        value = 0;
        valueOfModeFromFirstMap = HexHelper.setBitValue(valueOfModeFromFirstMap, bit_index, value);
        bit_index = BIT_INDEX_FLAG_TIME_BY_RTC_IN_MODE_PARAM_VALUE_WHOLE_VALUE;
        value = 0;
        valueOfModeFromFirstMap = HexHelper.setBitValue(valueOfModeFromFirstMap, bit_index, value);
        bit_index = BIT_INDEX_FLAG_MESH_IN_MODE_PARAM_VALUE_WHOLE_VALUE;
        value = 0;
        valueOfModeFromFirstMap = HexHelper.setBitValue(valueOfModeFromFirstMap, bit_index, value);
        bit_index = BIT_INDEX_FLAG_AUTO_HANDLING_IN_MODE_PARAM_VALUE_WHOLE_VALUE;
        value = 0;
        valueOfModeFromFirstMap = HexHelper.setBitValue(valueOfModeFromFirstMap, bit_index, value);
        return valueOfModeFromFirstMap;
    }

    /**
     * Bit 0 of the flags byte is a disable flag, so the result is true when that bit is 0.
     */
    public static boolean isEnableInternetControl(int valueOfModeParam) {
        byte flagsByte = getFlagsByte(valueOfModeParam);
        return !getInternetControlDisableFlag(flagsByte);
    }

    private static boolean getInternetControlDisableFlag(byte value) {
        int flag_disable_internet_control = HexHelper.getBit(0, value);
        return flag_disable_internet_control == 1;
    }

    /**
     * Bit 1 of the flags byte is read directly as an enable flag, where 1 means enabled. This is
     * the opposite sense from the internet and scenario bits.
     */
    public static boolean isEnableModBusControl(int valueOfModeParam) {
        byte flagsByte = getFlagsByte(valueOfModeParam);
        return ControllersParametersHelper.getModBusControlEnableFlag(flagsByte);
    }

    private static boolean getModBusControlEnableFlag(byte flagsByte) {
        int flag_disable_modbus_control = HexHelper.getBit(1, flagsByte);
        return flag_disable_modbus_control == 1;
    }

    /**
     * Bit 2 of the flags byte is a disable flag, so scenarios count as enabled when it is 0.
     */
    public static boolean isEnableScenarios(int valueOfModeParam) {
        byte flagsByte = getFlagsByte(valueOfModeParam);
        return !ControllersParametersHelper.getScenariosDisableFlag(flagsByte);
    }

    private static boolean getScenariosDisableFlag(byte value) {
        int flag_disable_internet_control = HexHelper.getBit(2, value);
        return flag_disable_internet_control == 1;
    }

    /**
     * Sets or clears bit 3 of a lone flags byte; callers rebuild the whole value with
     * createValueOfModeParam themselves.
     */
    public static byte addSecurityFlagToFlagsByte(byte flagsByte, boolean securityMode) {
        return (byte) HexHelper.setBitValue(flagsByte, BIT_NUMBER_OF_FLAG_SECURITY_IN_PARAM_MODE_BYTE_FLAGS, securityMode ? SECURITY_MODE_TRUE : SECURITY_MODE_FALSE);
    }

    /**
     * Splits the value, changes bit 4 of the flags byte and joins the bytes again, leaving the
     * mode byte and the other flags as they were. The add*ToValueOfModeParam methods below follow
     * the same three steps.
     */
    public static int addBlockSystemButtonFlagToValueOfModeParam(int valueOfModeParam, boolean blockCurrent) {
        byte modeByte = getModeByte(valueOfModeParam);
        byte flagsByte = getFlagsByte(valueOfModeParam);
        byte newFlags = ControllersParametersHelper.addBlockSystemButtonFlagToFlagsByte(flagsByte, blockCurrent);
        return createValueOfModeParam(modeByte, newFlags);
    }

    public static int addMeshFlagToValueOfModeParam(int valueOfModeParam, boolean mesh) {
        byte modeByte = getModeByte(valueOfModeParam);
        byte flagsByte = getFlagsByte(valueOfModeParam);
        byte newFlags = ControllersParametersHelper.addMeshFlagToFlagsByte(flagsByte, mesh);
        return createValueOfModeParam(modeByte, newFlags);
    }

    public static int addTimeByRtcFlagToValueOfModeParam(int valueOfModeParam, boolean timeByRtc) {
        byte modeByte = getModeByte(valueOfModeParam);
        byte flagsByte = getFlagsByte(valueOfModeParam);
        byte newFlags = ControllersParametersHelper.addTimeByRtcFlagToFlagsByte(flagsByte, timeByRtc);
        return createValueOfModeParam(modeByte, newFlags);
    }

    public static int addAutoHandlingFlagToValueOfModeParam(int valueOfModeParam, boolean autoHandling) {
        byte modeByte = getModeByte(valueOfModeParam);
        byte flagsByte = getFlagsByte(valueOfModeParam);
        byte newFlags = ControllersParametersHelper.addAutoHandlingFlagToFlagsByte(flagsByte, autoHandling);
        return createValueOfModeParam(modeByte, newFlags);
    }

    /**
     * Inverse of getModeByte and getFlagsByte. The two bytes go into a two-element array in the
     * order fixed by INDEX_MODE_BYTE and INDEX_FLAGS_BYTE and are packed with the same boolean
     * argument the unpacking calls pass to intToByteArray_2.
     */
    public static int createValueOfModeParam(byte modeByte, byte flagsByte) {
        byte[] bytes = new byte[2];
        bytes[INDEX_MODE_BYTE] = modeByte;
        bytes[INDEX_FLAGS_BYTE] = flagsByte;
        return Converter.byteArrayToInt(bytes, true);
    }

    /**
     * Unlike the OR-based add*Flag methods near the end of the class, these write the bit to
     * either value, so passing false clears a flag that was set.
     */
    public static byte addBlockSystemButtonFlagToFlagsByte(byte flagsByte, boolean blockButton) {
        return (byte) HexHelper.setBitValue(flagsByte, BIT_NUMBER_OF_FLAG_BLOCK_SYSTEM_BUTTON_IN_PARAM_MODE_BYTE_FLAGS, blockButton ? BLOCK_SYSTEM_BUTTON_TRUE : BLOCK_SYSTEM_BUTTON_FALSE);
    }

    public static byte addTimeByRtcFlagToFlagsByte(byte flagsByte, boolean timeByRtc) {
        return (byte) HexHelper.setBitValue(flagsByte, BIT_NUMBER_OF_FLAG_TIME_BY_RTC_IN_PARAM_MODE_BYTE_FLAGS, timeByRtc ? TIME_BY_RTC_TRUE : TIME_BY_RTC_FALSE);
    }

    /**
     * Writes MESH_TRUE, so asking for mesh stores 0 in bit 6.
     */
    public static byte addMeshFlagToFlagsByte(byte flagsByte, boolean mesh) {
        return (byte) HexHelper.setBitValue(flagsByte, BIT_NUMBER_OF_FLAG_MESH_IN_PARAM_MODE_BYTE_FLAGS, mesh ? MESH_TRUE : MESH_FALSE);
    }

    public static byte addAutoHandlingFlagToFlagsByte(byte flagsByte, boolean autoHandling) {
        return (byte) HexHelper.setBitValue(flagsByte, BIT_NUMBER_OF_FLAG_AUTO_HANDLING_IN_PARAM_MODE_BYTE_FLAGS, autoHandling ? AUTO_HANDLING_TRUE : AUTO_HANDLING_FALSE);
    }

    /**
     * Reads bit 11 of the whole value rather than bit 3 of the flags byte; the constants pair
     * these as the same flag. A missing mode parameter gives false.
     */
    public static boolean isSecurityMode(Collection<ControllersParameter> params) {
        ControllersParameter paramMode = getModeParam(params);
        if (paramMode == null) return false;
        int valueParamMode = paramMode.getValue();
        int bit = HexHelper.getBit(BIT_NUMBER_OF_FLAG_SECURITY_IN_PARAM_MODE_WHOLE_VALUE, valueParamMode);
        return bit == SECURITY_MODE_TRUE;
    }

    /**
     * Reads bit 4 of the flags byte and logs its inputs to the debug console on every call;
     * returns false when there is no mode parameter.
     */
    public static boolean isBlockSystemButton(Collection<ControllersParameter> params) {
        ControllersParameter paramMode = getModeParam(params);
        if (paramMode == null) return false;
        int valueOfModeParam = paramMode.getValue();
        byte flagsByte = getFlagsByte(valueOfModeParam);
        int flagDaylightTime = HexHelper.getBit(BIT_NUMBER_OF_FLAG_BLOCK_SYSTEM_BUTTON_IN_PARAM_MODE_BYTE_FLAGS, flagsByte);

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "isBlockSystemButton()" +
                " flagDaylightTime = " + flagDaylightTime +
                ", flagsByte = " + flagsByte +
                ", BLOCK_SYSTEM_BUTTON_TRUE = " + BLOCK_SYSTEM_BUTTON_TRUE +
                ", modeParam.getValue() = " + valueOfModeParam);

        return flagDaylightTime == BLOCK_SYSTEM_BUTTON_TRUE;
    }

    public static boolean isTimeByRtc(Collection<ControllersParameter> params) {
        ControllersParameter paramMode = getModeParam(params);
        if (paramMode == null) return false;
        int valueParam = paramMode.getValue();
        byte flagsByte = getFlagsByte(valueParam);
        int flagDaylightTime = HexHelper.getBit(BIT_NUMBER_OF_FLAG_TIME_BY_RTC_IN_PARAM_MODE_BYTE_FLAGS, flagsByte);
        return flagDaylightTime == TIME_BY_RTC_TRUE;
    }

    /**
     * Because the bit is inverted, a mode parameter with bit 6 clear reads as mesh on, while a
     * missing mode parameter still returns false.
     */
    public static boolean isMesh(Collection<ControllersParameter> params) {
        ControllersParameter paramMode = getModeParam(params);
        if (paramMode == null) return false;
        int valueParam = paramMode.getValue();
        byte flagsByte = getFlagsByte(valueParam);
        int flagDaylightTime = HexHelper.getBit(BIT_NUMBER_OF_FLAG_MESH_IN_PARAM_MODE_BYTE_FLAGS, flagsByte);
        return flagDaylightTime == MESH_TRUE;
    }

    /**
     * True only when bit 7 of the flags byte is 1; a missing mode parameter gives false.
     */
    public static boolean isAutoHandling(Collection<ControllersParameter> params) {
        ControllersParameter paramMode = getModeParam(params);
        if (paramMode == null) return false;
        int valueParam = paramMode.getValue();
        byte flagsByte = getFlagsByte(valueParam);
        int flagAutoHandling = HexHelper.getBit(BIT_NUMBER_OF_FLAG_AUTO_HANDLING_IN_PARAM_MODE_BYTE_FLAGS, flagsByte);
        return flagAutoHandling == AUTO_HANDLING_TRUE;
    }

    /**
     * Splits the value through Converter.intToByteArray_2 and takes element 0; getFlagsByte below
     * takes element 1 of the same split.
     */
    public static byte getModeByte(int valueOfModeParam) {
        byte[] array = Converter.intToByteArray_2(valueOfModeParam, true);
        return array[INDEX_MODE_BYTE];
    }

    /**
     * Keeps the low four bits, the mode number that the *InMode checks compare. The upper four
     * bits can carry sensor-type bits (see addSensorTypeBitsToModeByte). Example: mode byte 0x32
     * gives 2.
     */
    public static byte getModeBits(int valueOfModeParam) {
        byte modeByte = getModeByte(valueOfModeParam);
        return (byte) (modeByte & 0x0F);
    }

    /**
     * Bits 0 to 7 of this byte hold, in order, the internet, modbus, scenarios, security, block
     * button, RTC, mesh and auto-handling flags.
     */
    public static byte getFlagsByte(int valueOfModeParam) {
        byte[] array = Converter.intToByteArray_2(valueOfModeParam, true);
        return array[INDEX_FLAGS_BYTE];
    }

    /**
     * Checks for mode 0 in the low nibble of the mode byte. Every check first requires its
     * controller family, so a controller outside these families gives false.
     */
    public static boolean isRelayInUsualMode(Controller controller) {
        return ControllersParametersHelper.isRelay22InMode(controller, 0) ||
                ControllersParametersHelper.isRelay22EInMode(controller, 0) ||
                ControllersParametersHelper.isRelay220InMode(controller, 0) ||
                ControllersParametersHelper.isRelay133InMode(controller, 0) ||
                ControllersParametersHelper.isSonoffDualInMode(controller, 0) ||
                ControllersParametersHelper.isSonoffDualR2InMode(controller, 0) ||
                ControllersParametersHelper.isLink2ChInMode(controller, 0);
    }

    /**
     * Checks for mode 1. Several roller families also count as in this mode from their type alone,
     * without reading the mode parameter.
     */
    public static boolean isRelayInRolletMode(Controller controller) {
        return ControllersParametersHelper.isRelay22InMode(controller, 1) ||
                ControllersParametersHelper.isRelay22EInMode(controller, 1) ||
                ControllersParametersHelper.isRelay220InMode(controller, 1) ||
                ControllersParametersHelper.isRelay133InMode(controller, 1) ||
                ControllersParametersHelper.isSonoffDualInMode(controller, 1) ||
                ControllersParametersHelper.isSonoffDualR2InMode(controller, 1) ||
                ControllersParametersHelper.isLink2ChInMode(controller, 1) ||
                ControllersParametersHelper.isRoller100InMode(controller, 1) ||

                ControllersHelper.isSonoffT1Roll(controller) ||
                ControllersHelper.isRoller220_1M(controller) ||
                ControllersHelper.isRoller221_1M(controller) ||
                ControllersHelper.isRollerSwitch1M(controller) ||
                ControllersHelper.isRoller120_1M(controller) ||
                ControllersHelper.isRoller140_1M(controller) ||
                ControllersHelper.isRoller141_1M(controller);
    }

    /**
     * Checks for mode 2; Relay220 is not among the families tested here.
     */
    public static boolean isRelayInJalousieMode(Controller controller) {
        return ControllersParametersHelper.isRelay22InMode(controller, 2) ||
                ControllersParametersHelper.isRelay22EInMode(controller, 2) ||
                ControllersParametersHelper.isRoller100InMode(controller, 2) ||
                ControllersParametersHelper.isRelay133InMode(controller, 2) ||
                ControllersParametersHelper.isSonoffDualInMode(controller, 2) ||
                ControllersParametersHelper.isSonoffDualR2InMode(controller, 2) ||
                ControllersParametersHelper.isLink2ChInMode(controller, 2);
    }

    /**
     * Checks for mode 3; the plain Sonoff Dual and Relay220 families are not tested here.
     */
    public static boolean isRelayInCurtainMode(Controller controller) {
        return ControllersParametersHelper.isRelay22InMode(controller, 3) ||
                ControllersParametersHelper.isRelay22EInMode(controller, 3) ||
                ControllersParametersHelper.isRoller100InMode(controller, 3) ||
                ControllersParametersHelper.isRelay133InMode(controller, 3) ||
                ControllersParametersHelper.isSonoffDualR2InMode(controller, 3) ||
                ControllersParametersHelper.isLink2ChInMode(controller, 3);
    }

    /**
     * Each *InMode helper below has the same form: a type test from ControllersHelper, then a
     * comparison of getModeBits of parameter 0 with the requested mode. It returns false if the
     * parameter is missing.
     */
    private static boolean isRelay22InMode(Controller controller, int mode) {
        if (!ControllersHelper.isRelay22(controller)) return false;
        ControllersParameter paramMode = getModeParam(controller.getParameters());
        return paramMode != null && ControllersParametersHelper.getModeBits(paramMode.getValue()) == mode;
    }

    /**
     * Covers two families, Roller100 and Roller110, with one mode test.
     */
    private static boolean isRoller100InMode(Controller controller, int mode) {
        if (!ControllersHelper.isRoller100(controller)
                && !ControllersHelper.isRoller110(controller))
            return false;

        ControllersParameter paramMode = getModeParam(controller.getParameters());
        return paramMode != null &&
                ControllersParametersHelper.getModeBits(paramMode.getValue()) == mode;
    }

    private static boolean isRelay22EInMode(Controller controller, int mode) {
        if (!ControllersHelper.isRelay22E(controller)) return false;
        ControllersParameter paramMode = getModeParam(controller.getParameters());
        return paramMode != null && ControllersParametersHelper.getModeBits(paramMode.getValue()) == mode;
    }

    private static boolean isRelay220InMode(Controller controller, int mode) {
        if (!ControllersHelper.isRelay220(controller)) return false;
        ControllersParameter paramMode = getModeParam(controller.getParameters());
        return paramMode != null && ControllersParametersHelper.getModeBits(paramMode.getValue()) == mode;
    }

    private static boolean isRelay133InMode(Controller controller, int mode) {
        if (!ControllersHelper.isRelay133(controller)) return false;
        ControllersParameter paramMode = getModeParam(controller.getParameters());
        return paramMode != null && ControllersParametersHelper.getModeBits(paramMode.getValue()) == mode;
    }

    private static boolean isSonoffDualInMode(Controller controller, int mode) {
        if (!ControllersHelper.isRelaySonoffDual(controller)) return false;
        ControllersParameter paramMode = getModeParam(controller.getParameters());
        return paramMode != null && ControllersParametersHelper.getModeBits(paramMode.getValue()) == mode;
    }

    /**
     * Three families share this mode test.
     */
    private static boolean isSonoffDualR2InMode(Controller controller, int mode) {
        if (!ControllersHelper.isRelaySonoffDualR2(controller)
                && !ControllersHelper.isRelaySonoffDualR2Http(controller)
                && !ControllersHelper.isAlbohesSh08(controller))
            return false;

        ControllersParameter paramMode = getModeParam(controller.getParameters());
        return paramMode != null &&
                ControllersParametersHelper.getModeBits(paramMode.getValue()) == mode;
    }

    private static boolean isLink2ChInMode(Controller controller, int mode) {
        if (!ControllersHelper.isLink2Ch(controller)) return false;
        ControllersParameter paramMode = getModeParam(controller.getParameters());
        return paramMode != null && ControllersParametersHelper.getModeBits(paramMode.getValue()) == mode;
    }

    /**
     * The regulator checks pass the whole mode byte, upper nibble included, to
     * RelaySonoff100Helper.getModeCode and compare the result with fixed codes: 12 and 13 here, 14
     * and 15 for the second sensor, and 10 and 11 for the third.
     */
    public static boolean isControllerInModeRegulatorFirstSensor(Controller controller) {
        return ControllersParametersHelper.isControllerInWarmMode_FirstSensor(controller) ||
                ControllersParametersHelper.isControllerInColdMode_FirstSensor(controller);
    }

    public static boolean isControllerInModeRegulatorSecondSensor(Controller controller) {
        return ControllersParametersHelper.isControllerInWetMode_SecondSensor(controller) ||
                ControllersParametersHelper.isControllerInDryMode_SecondSensor(controller);
    }

    public static boolean isControllerInModeRegulatorThirdSensor(Controller controller) {
        return ControllersParametersHelper.isControllerInModeWet_ThirdSensor(controller) ||
                ControllersParametersHelper.isControllerInModeDry_ThirdSensor(controller);
    }

    private static boolean isControllerInColdMode_FirstSensor(Controller controller) {
        return ControllersParametersHelper.isControllerInMode(controller, 13);
    }

    private static boolean isControllerInWetMode_SecondSensor(Controller controller) {
        return ControllersParametersHelper.isControllerInMode(controller, 14);
    }

    private static boolean isControllerInModeWet_ThirdSensor(Controller controller) {
        return ControllersParametersHelper.isControllerInMode(controller, 10);
    }

    private static boolean isControllerInModeDry_ThirdSensor(Controller controller) {
        return ControllersParametersHelper.isControllerInMode(controller, 11);
    }

    private static boolean isControllerInDryMode_SecondSensor(Controller controller) {
        return ControllersParametersHelper.isControllerInMode(controller, 15);
    }

    private static boolean isControllerInWarmMode_FirstSensor(Controller controller) {
        return ControllersParametersHelper.isControllerInMode(controller, 12);
    }

    /**
     * Any exception, such as one from a null controller or from getModeCode, is logged and yields
     * false, so the regulator checks do not throw.
     */
    private static boolean isControllerInMode(Controller controller, int mode) {
        try {
            ControllersParameter paramMode = getModeParam(controller.getParameters());
            if (paramMode == null) return false;
            byte modeByteWithoutFlags = ControllersParametersHelper.getModeByte(paramMode.getValue());
            RelaySonoff100Helper relaySonoff100Helper = RelaySonoff100Helper.getInstance();
            int modeCode = relaySonoff100Helper.getModeCode(modeByteWithoutFlags);
            return modeCode == mode;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isControllerInMode() Exception = " + ex);
            return false;
        }
    }

    /**
     * Device parameters are numbered from 0 up; the negative constants above fall outside this
     * set.
     */
    private static boolean isHardwareParam(int paramNumber) {
        return paramNumber >= 0;
    }

    /**
     * Matches -98, -99 and -100 (speech status) and any lower number; -97 is excluded.
     */
    public static boolean isParamOfSpeechTag(int paramNumber) {
        return paramNumber <= PARAM_NUMBER_SPEECH_TAG_DISCONNECTED;
    }

    /**
     * Returns a new map holding only the non-negative keys and their values; the input map is left
     * unchanged.
     */
    public static Map<Integer, Integer> getOnlyHardwareParams(Map<Integer, Integer> paramsWithoutType) {
        Map<Integer, Integer> map = new HashMap<>();
        Set<Integer> paramsNumbersSet = paramsWithoutType.keySet();
        for (int number : paramsNumbersSet) {
            if (isHardwareParam(number)) {
                Integer value = paramsWithoutType.get(number);
                map.put(number, value);
            }
        }
        return map;
    }

    /**
     * Parameter numbers of Relay22 that hold times.
     */
    private static boolean isRelay22TimeParam(int number) {
        return number == 2 || number == 3 || number == 6 || number == 7 || number == 13;
    }

    /**
     * Multiplies those values by 10 in place with no marker that it was done, so calling it twice
     * on the same list gives a factor of 100. Example: 5 becomes 50.
     */
    public static void updateTimeoutsInRelay22ForDecimal(ArrayList<ControllersParameter> params) {
        for (ControllersParameter param : params) {
            if (ControllersParametersHelper.isRelay22TimeParam(param.getNumber())) {
                param.setValue(param.getValue() * 10);
            }
        }
    }

    /**
     * For the Sonoff relays, only numbers 2 and 3 are times.
     */
    private static boolean isRelaySonoffTimeParam(int number) {
        return number == 2 || number == 3;
    }

    public static void updateTimeoutsInRelaySonoffForDecimal(ArrayList<ControllersParameter> params) {
        for (ControllersParameter param : params) {
            if (ControllersParametersHelper.isRelaySonoffTimeParam(param.getNumber())) {
                param.setValue(param.getValue() * 10);
            }
        }
    }

    /**
     * Returns a copy of channels in which each value is replaced by a priority value whose key has
     * the same low byte. Example: channel key 5 takes the value under priority key 0x105, since
     * both low bytes are 5. Priority keys with no matching channel are not added, and if several
     * share a low byte, the first in HashMap order is used.
     */
    public static Map<Integer, Integer> updateParams(Map<Integer, Integer> channels, Map<Integer, Integer> paramsParam) {
        Map<Integer, Integer> prioredParams = new HashMap<>(paramsParam);
        Map<Integer, Integer> updatedChannels = new HashMap<>();
        Set<Integer> paramsKeys = channels.keySet();
        for (Integer key : paramsKeys) {
            Integer oldValue = channels.get(key);
            Integer valueToPut = oldValue;
            Set<Integer> keysOfPrioredParams = prioredParams.keySet();
            for (Integer keyOfParamToPutForce : keysOfPrioredParams) {
                // Keys are matched by their lowest byte only
                if (keyOfParamToPutForce.byteValue() == key.byteValue()) {
                    Integer newValueOfPrior = prioredParams.get(keyOfParamToPutForce);
                    valueToPut = newValueOfPrior;
                    break;
                }
            }
            updatedChannels.put(key, valueToPut);
        }

        return updatedChannels;
    }

    /**
     * Appends to the controller's own collection, so the change is visible to every holder of that
     * controller; no duplicate check is made here.
     */
    public static void addParamsToController(Controller controller, ArrayList<ControllersParameter> controllersParameters) {
        controller.getParameters().addAll(controllersParameters);
    }

    static void addParamToController(Controller controller, ControllersParameter controllersParameter) {
        controller.getParameters().add(controllersParameter);
    }

    /**
     * Both bounds are inclusive, and a start above the end gives an empty map.
     */
    public static Map<Integer, Integer> getChannelsOrParamsByMinMaxNumbers(int channelStartNumber, int channelEndNumber, Map<Integer, Integer> currentStates) {
        Map<Integer, Integer> filteredStates = new HashMap<>();
        Set<Integer> keys = currentStates.keySet();
        for (Integer key : keys) {
            if (key >= channelStartNumber && key <= channelEndNumber) {
                filteredStates.put(key, currentStates.get(key));
            }
        }
        return filteredStates;
    }

    /**
     * Result order follows the numbers collection. A number repeated there repeats its parameter,
     * and numbers with no parameter are skipped.
     */
    public static ArrayList<ControllersParameter> getParamsByNumbers(Collection<ControllersParameter> params, Collection<Integer> numbers) {
        ArrayList<ControllersParameter> paramsResult = new ArrayList<>();
        for (Integer number : numbers) {
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(number, params);
            if (param != null) {
                paramsResult.add(param);
            }
        }

        return paramsResult;
    }

    /**
     * Returns a single entry: key 0 with the Value state key.
     */
    public static LinkedHashSet<ConstantActionData> getStatesOfAllParametersTypes() {
        LinkedHashSet<ConstantActionData> result = new LinkedHashSet<>();
        ConstantActionData constantDataValue = new ConstantActionData(0, ControllersParameterState.Value.getKey());
        result.add(constantDataValue);
        return result;
    }

    /**
     * Copies each field through the setters. The values-titles map is rebuilt as a new
     * LinkedHashMap in the same key order, so adding or removing titles on the clone leaves the
     * original's map alone.
     */
    public static ControllersParameter cloneControllerParameter(ControllersParameter parameter) {
        ControllersParameter clonedParameter = new ControllersParameter(parameter.getNumber(), parameter.getTitle());
        clonedParameter.setValue(parameter.getValue());
        clonedParameter.setDescription(parameter.getDescription());
        clonedParameter.setDrawableIdInResources(parameter.getDrawableIdInResources());
        clonedParameter.setImage(parameter.getImage());
        clonedParameter.setMaxValue(parameter.getMaxValue());
        clonedParameter.setMinValue(parameter.getMinValue());
        clonedParameter.setRatio(parameter.getRatio());
        clonedParameter.setStepsCount(parameter.getStepsCount());
        clonedParameter.setVisualType(parameter.getVisualType());
        LinkedHashMap<Integer, String> valuesTitlesByValue = parameter.getValuesTitlesByValue();
        if (valuesTitlesByValue != null) {
            LinkedHashMap<Integer, String> valuesTitlesByValueCloned = new LinkedHashMap<>();
            Set<Integer> keys = valuesTitlesByValue.keySet();
            for (int key : keys) {
                valuesTitlesByValueCloned.put(key, valuesTitlesByValue.get(key));
            }
            clonedParameter.setValuesTitlesByValue(valuesTitlesByValueCloned);
        }

        return clonedParameter;
    }

    /**
     * True only for a positive value of parameter -100; a missing entry, 0 or a negative value
     * means disabled.
     */
    public static boolean isSpeechEnable(Collection<ControllersParameter> parameters) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS,
                parameters);
        if (param != null) {
            int value = param.getValue();
            return value > 0;
        }
        return false;
    }

    /**
     * All three overloads return VALUE_UNDEFINED (Integer.MIN_VALUE) when the controller,
     * parameter or key is missing, so callers test for it before decoding bits.
     */
    public static int getValueOfModeParam(Controller controller) {
        if (controller == null) return ControllersParametersHelper.VALUE_UNDEFINED;
        return ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
    }

    public static int getValueOfModeParam(Collection<ControllersParameter> parameters) {
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, parameters);
        if (paramMode == null) return ControllersParametersHelper.VALUE_UNDEFINED;
        return paramMode.getValue();
    }

    public static int getValueOfModeParam(Map<Integer, Integer> paramsWithoutType) {
        Integer valueOfModeParam = paramsWithoutType.get(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER);
        if (valueOfModeParam == null) return ControllersParametersHelper.VALUE_UNDEFINED;
        return valueOfModeParam;
    }

    /**
     * Result keys are the non-negative numbers of params. Each value comes from paramsWithoutType
     * when that map has the number, and from the parameter otherwise. Keys that params lacks, and
     * all negative numbers, are dropped. Example: params 0=3 and 2=10 with the map {2=20, 5=1}
     * give {0=3, 2=20}.
     */
    public static Map<Integer, Integer> addAbsentHardwareParamsValues(Map<Integer, Integer> paramsWithoutType,
                                                                      Collection<ControllersParameter> params) {
        Map<Integer, Integer> result = new HashMap<>();
        for (ControllersParameter param : params) {
            int paramNumber = param.getNumber();

            if (!ControllersParametersHelper.isHardwareParam(paramNumber)) continue;

            Integer valueOfParamWithoutTypeToUse = paramsWithoutType.get(paramNumber);
            int value;
            if (valueOfParamWithoutTypeToUse == null) {
                value = param.getValue();
            } else {
                value = valueOfParamWithoutTypeToUse;
            }

            result.put(paramNumber, value);
        }

        return result;
    }

    /**
     * Multiplies by ratio and truncates toward zero: "2.57" with ratio 10 gives 25, and "-1.5"
     * gives -15. Unparsable or null text returns Integer.MIN_VALUE, the same as VALUE_UNDEFINED. A
     * product beyond the int range is clamped by the cast to Integer.MAX_VALUE or
     * Integer.MIN_VALUE.
     */
    public static int convertParamValueFromString(String valueStr, int ratio) {
        try {
            double valueDouble = Double.parseDouble(valueStr);
            return (int) (valueDouble * ratio);
        } catch (Exception ignored) {
        }
        return Integer.MIN_VALUE;
    }

    /**
     * With ratio 1 the integer is printed as is. Otherwise it is divided as a float and formatted
     * by StringHelper.formatDigitalString with 1 as its second argument; for example, 25 with
     * ratio 10 gives "2.5" before formatting. A ratio of 0 gives infinity or NaN from the float
     * division rather than an exception.
     */
    public static String convertParamValueToString(int valueInt, int ratio) {
        if (ratio != 1) {
            float valueFloat = valueInt;
            String result = String.valueOf(valueFloat / ratio);
            return StringHelper.formatDigitalString(result, 1);
        }
        return String.valueOf(valueInt);
    }

    /**
     * Returns "" for a null collection or an unknown number, and otherwise whatever title the
     * parameter holds.
     */
    public static String getParamTitle(Collection<ControllersParameter> params, int paramNumber) {
        if (params == null) {
            return "";
        }

        String title = "";
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
        if (param != null) {
            title = param.getTitle();
        }

        return title;
    }

    /**
     * Null keys are dropped, and the rest are reduced to their low byte in the input's iteration
     * order.
     */
    public static Map<Integer, Integer> convertNumbersOfParamsFromIntToByte(Map<Integer, Integer> valuesWithTypes) {
        // Example: keys 0x105 and 0x205 both become 5, and the later one in iteration order
        // overwrites the earlier. Masking gives keys from 0 to 255, unlike the signed byteValue
        // compared in updateParams.
        Map<Integer, Integer> result = new LinkedHashMap<>();
        for (Integer key : valuesWithTypes.keySet()) {
            if (key != null) {
                Integer value = valuesWithTypes.get(key);
                result.put(key & 0xFF, value);
            }
        }

        return result;
    }

    /**
     * A missing parameter counts as visible; a present one counts only when its value is exactly
     * 1.
     */
    public static boolean isChannelVisible(ControllersParameter controllersParameter) {
        return controllersParameter == null || controllersParameter.getValue() == 1;
    }

    /**
     * True selects element 0 of the split, which is the byte at INDEX_MODE_BYTE for a mode value;
     * false selects element 1.
     */
    public static byte getWordOfParamValue(int paramValue, boolean isSecondWord) {
        byte[] bytesOfParamValue = Converter.intToByteArray_2(paramValue, true);
        int index = isSecondWord ? 0 : 1;
        return bytesOfParamValue[index];
    }

    /**
     * Returns the same byte as getWordOfParamValue but widened to int with sign extension, so a
     * byte 0xFF comes back as -1, not 255.
     */
    public static int getBytesOfParamValue(int paramValue, boolean isSecondWord) {
        byte[] bytesOfParamValue = Converter.intToByteArray_2(paramValue, true);
        int index = isSecondWord ? 0 : 1;
        return bytesOfParamValue[index];
    }

    /**
     * Combines the 0 to 6553.5 range test with StringHelper's one-decimal check, so "1.25" is
     * rejected.
     */
    public static boolean isCorrectValueDelayOnOff(String valueStr) {
        return ControllersParametersHelper.isDelayOnOffCorrect(valueStr)
                && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(valueStr);
    }

    /**
     * Stored delays are in tenths: 15 gives "1.5", and 10 gives "1.0".
     */
    public static String getValueDelayOnOffAsString(int valueInt) {
        double valueDouble = valueInt;
        return String.valueOf(valueDouble / 10.0);
    }

    /**
     * Inverse of getValueDelayOnOffAsString: "1.5" gives 15, and the product is truncated, not
     * rounded. Unparsable text is logged and yields 0.
     */
    public static int getValueDelayOnOffAsInt(String valueStr) {
        int valueInt = 0;
        try {
            double valueDouble = Double.parseDouble(valueStr) * 10;
            valueInt = (int) valueDouble;
        } catch (NumberFormatException ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueDelayOnOffAsInt() NumberFormatException" +
                    " valueStr = " + valueStr +
                    ", exception = " + ex);
        }

        return valueInt;
    }

    /**
     * ORs 1 into bit 1 only when the mode is on; false leaves the bit unchanged, so the byte must
     * start with that bit clear. The two methods below follow the same rule for bits 0 and 2.
     */
    public static byte addDiodeOnOffFlagToFlagsByte(byte flagsByte, boolean diodeOnOffMode) {
        int flag_diode_on_off = diodeOnOffMode ? 1 : 0;
        int flagsValue = ((int) flagsByte) | (flag_diode_on_off << 1);
        return (byte) flagsValue;
    }

    public static byte addInternetControlDisableFlagToFlagsByte(byte flagsByte, boolean internetDisabled) {
        int flag_internet = internetDisabled ? 1 : 0;
        int flagsValue = ((int) flagsByte) | flag_internet;
        return (byte) flagsValue;
    }

    public static byte addScenariosDisableFlagToFlagsByte(byte flagsByte, boolean scenariosDisabled) {
        int flag_scenarios = (scenariosDisabled ? 1 : 0) << 2;
        int flagsValue = ((int) flagsByte) | flag_scenarios;
        return (byte) flagsValue;
    }

    /**
     * Shifts the sensor bits into the upper nibble and ORs them in. Example: mode byte 0x02 with
     * sensor bits 0x03 gives 0x32. Sensor bits above 0x0F spill past the byte and are cut off by
     * the cast.
     */
    public static byte addSensorTypeBitsToModeByte(byte modeByte, byte sensorTypeBits) {
        int modeValue = ((int) modeByte) | (((int) sensorTypeBits) << 4);
        return (byte) modeValue;
    }

    /**
     * Position 1 gives 1 (on), position 2 gives 0xFFFF, and any other position gives 0 (off).
     */
    public static int getInitValueByPosition(int selectedPositionOfValue) {
        switch (selectedPositionOfValue) {
            case 1:
                return ControllersParametersHelper.INIT_VALUE_ON;
            case 2:
                return ControllersParametersHelper.INIT_VALUE_PREV_STATE_2BYTES;
            default:
                return ControllersParametersHelper.INIT_VALUE_OFF;
        }
    }

    /**
     * Inverse of getInitValueByPosition that also accepts 0xFFFFFFFF (-1) for position 2; unknown
     * values map to 0. Example: 0xFFFF gives 2, and getInitValueByPosition(2) gives 0xFFFF back.
     */
    public static int getPositionByInitValue(int paramInitValue) {
        switch (paramInitValue) {
            case INIT_VALUE_ON:
                return 1;
            case INIT_VALUE_PREV_STATE_2BYTES:
            case INIT_VALUE_PREV_STATE_4BYTES:
                return 2;
            default:
                return 0;
        }
    }


}
