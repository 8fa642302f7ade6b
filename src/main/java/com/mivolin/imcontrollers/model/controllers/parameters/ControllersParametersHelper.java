/*
 * Static helpers for a controller's numbered parameters, held either as ControllersParameter
 * objects or as number-to-value maps. They look parameters up by number or value, convert between
 * the two forms, filter by number range or by sign, and merge new or default values into maps.
 * Parameter 0 is the mode parameter: its value splits into a mode byte and a flags byte through
 * getModeByte and getFlagsByte, each flag writer edits one bit of the flags byte, and
 * createValueOfModeParam rebuilds the value. Other helpers validate and scale typed text, test
 * relay mode codes, and map initial-state positions to values and back.
 */
package com.mivolin.imcontrollers.model.controllers.parameters;

import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.config.db.ConstantActionData;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.utils.Converter;
import com.mivolin.imcontrollers.utils.HexHelper;
import com.mivolin.imcontrollers.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ControllersParametersHelper {
    /**
     * Prefix for entries written through MivoLinLogWriter.addLog in isControllerInMode; TAG below
     * is the tag for debug console output.
     */
    private static final String TAG_LOG = "ControllersParametersHelper ";

    /**
     * The mode parameter is number 0, and the speech and virtual-channel entries are negative.
     * Because of this, isHardwareParam (number >= 0) keeps them out of hardware-only maps.
     */
    public static final int PARAM_NUMBER_MODE_OF_CONTROLLER = 0;
    public static final int PARAM_NUMBER_SPEECH_STATUS = -50;
    public static final int PARAM_NUMBER_SPEECH_TAG_CONNECTED = -49;
    public static final int PARAM_NUMBER_SPEECH_TAG_DISCONNECTED = -48;
    public static final int PARAM_NUMBER_VIRTUAL_CHANNELS_USED_FLAGS_AND_BUTTONS = -47;

    /**
     * Positions in the two-byte array that Converter produces from the mode parameter value and
     * builds it back from.
     */
    private static final int INDEX_MODE_BYTE = 0;
    private static final int INDEX_FLAGS_BYTE = 1;

    private static final int BYTES_COUNT_IN_PARAM_VALUE = 2;
    public static final int BITS_COUNT_IN_PARAM_VALUE = 16;

    public static final int DISPLAY_MODE_CONSOLE = 0;
    public static final int DISPLAY_MODE_ANIMATIONS = 1;

    /**
     * Gate display values run from 1 to 4. The set below starts at 0 and adds a barrier value 4,
     * so the two sets are not interchangeable.
     */
    public static final int DISPLAY_MODE_GATE_SLIDING_LEFT = 1;
    public static final int DISPLAY_MODE_GATE_SLIDING_RIGHT = 2;
    public static final int DISPLAY_MODE_GATE_SWING = 3;
    public static final int DISPLAY_MODE_GATE_SECTIONAL = 4;

    public static final int DISPLAY_MODE_DEA_SLIDING_LEFT = 0;
    public static final int DISPLAY_MODE_DEA_SLIDING_RIGHT = 1;
    public static final int DISPLAY_MODE_DEA_SWING = 2;
    public static final int DISPLAY_MODE_DEA_SECTIONAL = 3;
    public static final int DISPLAY_MODE_DEA_BARRIER = 4;

    /**
     * Integer.MIN_VALUE marks an unset value. VALUE_UNDEFINED and the parse-failure result of
     * convertParamValueFromString use the same number, so callers cannot tell these cases apart by
     * value alone.
     */
    public static final int MASK_UNDEFINED = Integer.MIN_VALUE;

    /*
    Биты значения параметра режима:
    15 – режим авторегулировки (1 = включен, 0 = выключен);
    14 – режим MESH (0 = включен, 1 = выключен);
    13 - флаг источника времени (0 - от таймера, 1 - от основного RTC);
    12 - заблокировать системную кнопку (0 – не блокировать; 1 – блокировать);
    11 – флаг «безопасности» (1 = включен);
    10 - флаг выключения возможности управления через список сценариев (0 - включена, 1 - выключена);
    9 - флаг разрешения (1) управления через MODBUS (0 - запрещено);
    8 - флаг выключения возможности управления через интернет (0 - включена, 1 - выключена);
     */
    private static final int INIT_VALUE_PREV_STATE_2BYTES = 0b1111111111111111;
    /**
     * Together with INIT_VALUE_PREV_STATE_2BYTES above (0xFFFF, 65535), these are the
     * initial-state values: on is 1, off is 0, and the 32-ones literal is -1 as a Java int.
     * getPositionByInitValue maps both all-ones forms to position 2.
     */
    private static final int INIT_VALUE_ON = 0b0000000000000001;
    private static final int INIT_VALUE_OFF = 0b0000000000000000;
    private static final int INIT_VALUE_PREV_STATE_4BYTES = 0b11111111111111111111111111111111;

    /**
     * Bit numbers inside the flags byte. Each is the matching whole-value bit below minus 8; for
     * example, security is bit 3 here and bit 11 of the 16-bit value, as in the bit list in the
     * comment above.
     */
    private static final int BIT_NUMBER_OF_FLAG_TIME_BY_RTC_IN_PARAM_MODE_BYTE_FLAGS      = 5;
    private static final int BIT_NUMBER_OF_FLAG_SECURITY_IN_PARAM_MODE_BYTE_FLAGS         = 3;
    private static final int BIT_NUMBER_OF_FLAG_BLOCK_SYSTEM_BUTTON_IN_PARAM_MODE_BYTE_FLAGS = 4;
    private static final int BIT_NUMBER_OF_FLAG_MESH_IN_PARAM_MODE_BYTE_FLAGS            = 6;
    private static final int BIT_NUMBER_OF_FLAG_AUTO_HANDLING_IN_PARAM_MODE_BYTE_FLAGS   = 7;

    /**
     * Bit numbers in the whole 16-bit mode value. isSecurityMode reads bit 11 straight from the
     * value, and putAllFlagsOfModeAsZero clears the other four listed here.
     */
    private static final int BIT_NUMBER_OF_FLAG_SECURITY_IN_PARAM_MODE_WHOLE_VALUE       = 11;
    private static final int BIT_INDEX_FLAG_BLOCK_SYSTEM_BUTTON_IN_PARAM_MODE_WHOLE_VALUE = 12;
    private static final int BIT_INDEX_FLAG_TIME_BY_RTC_IN_MODE_PARAM_VALUE_WHOLE_VALUE  = 13;
    private static final int BIT_INDEX_FLAG_MESH_IN_MODE_PARAM_VALUE_WHOLE_VALUE         = 14;
    private static final int BIT_INDEX_FLAG_AUTO_HANDLING_IN_MODE_PARAM_VALUE_WHOLE_VALUE = 15;

    /**
     * Control flags at whole-value bits 8 to 10. The readers below find them as bits 0 to 2 of the
     * flags byte.
     */
    private static final int BIT_INDEX_FLAG_INTERNET_CONTROL_IN_MODE_PARAM_VALUE = 8;
    private static final int BIT_INDEX_FLAG_MODBUS_CONTROL_IN_MODE_PARAM_VALUE   = 9;
    private static final int BIT_INDEX_FLAG_SCENARIOS_IN_MODE_PARAM_VALUE        = 10;

    /**
     * Bit values meaning true or false for each flag. Mesh is inverted: a cleared bit 6 in the
     * flags byte means mesh is on.
     */
    private static final int TIME_BY_RTC_TRUE = 1;
    private static final int TIME_BY_RTC_FALSE = 0;
    private static final int MESH_TRUE = 0;
    private static final int MESH_FALSE = 1;
    private static final int AUTO_HANDLING_TRUE = 1;
    private static final int AUTO_HANDLING_FALSE = 0;
    private static final int BLOCK_SYSTEM_BUTTON_TRUE = 1;
    private static final int BLOCK_SYSTEM_BUTTON_FALSE = 0;
    private static final int SECURITY_MODE_TRUE = 1;
    private static final int SECURITY_MODE_FALSE = 0;

    /**
     * Bounds for the delay text validators: a typed value passes from 1 (or from 0 in the second
     * validator) up to 6553.5, both inclusive.
     */
    private static double DELAY_ON_MAX_VALUE = 6553.5;
    private static int DELAY_ON_MIN_VALUE = 1;

    public static final String PARAM_SPEECH_ENABLE_VALUE  = "speech_enable";
    public static final String PARAM_SPEECH_DISABLE_VALUE = "speech_disable";

    /**
     * Returned by the getValueOfModeParam overloads when there is no controller or no parameter 0.
     */
    public static int VALUE_UNDEFINED = Integer.MIN_VALUE;

    private static final String TAG = "1m_ControllersParametersHelper";

    /**
     * Builds a new map with exactly the keys of params. Each value is replaced by the new value
     * whose key has the same low byte (Integer.byteValue), and is otherwise kept. New keys with no
     * low-byte match are dropped; if several new keys share a low byte, the first one met in
     * HashMap order wins. Example: new key 300 (300 - 256 = 44) replaces old key 44, and new key
     * 206 matches old key -50. Neither input map is changed.
     */
    public static Map<Integer, Integer> updateParams(Map<Integer, Integer> params, Map<Integer, Integer> paramsWithNewValues){
        Map<Integer, Integer> paramsWithNewValues_ = new HashMap<>(paramsWithNewValues);
        Map<Integer, Integer> paramsWithNewValues__ = new HashMap<>();
        for (Integer number: params.keySet()) {
            Integer value = params.get(number);
            for (Integer numberNewCorrespondent: paramsWithNewValues_.keySet()) {
                byte numberNewCorrespondent_ = numberNewCorrespondent.byteValue();
                if (numberNewCorrespondent_ == number.byteValue()){
                    value = paramsWithNewValues_.get(numberNewCorrespondent);
                    break;
                }
            }
            paramsWithNewValues__.put(number, value);
        }

        return paramsWithNewValues__;
    }

    /**
     * Appends to the controller's own parameter collection. This method makes no duplicate-number
     * check of its own.
     */
    static void addParamToController(Controller controller, ControllersParameter newParam) {
        controller.getParameters().add(newParam);
    }

    public static void addParamsToController(Controller controller, ArrayList<ControllersParameter> params) {
        controller.getParameters().addAll(params);
    }

    /**
     * Keeps entries whose number lies in the inclusive range min..max. For example, min 1 and max
     * 3 over keys {0,1,3,4} yield {1,3}. A min greater than max gives an empty map.
     */
    public static Map<Integer, Integer> getChannelsOrParamsByMinMaxNumbers(int minParamNumber, int maxParamNumber, Map<Integer, Integer> params){
        Map<Integer, Integer> params_ = new HashMap<>();

        for (Integer paramNumber : params.keySet()) {
            if(paramNumber >= minParamNumber && paramNumber <= maxParamNumber){
                params_.put(paramNumber, params.get(paramNumber));
            }
        }

        return params_;
    }

    /**
     * The result follows the order of paramsNumbers. Numbers with no matching parameter are
     * skipped, and a number repeated in paramsNumbers adds the same parameter twice.
     */
    public static ArrayList<ControllersParameter> getParamsByNumbers(Collection<ControllersParameter> allParams,
                                                                          Collection<Integer> paramsNumbers){
        ArrayList<ControllersParameter> paramsForElement = new ArrayList<ControllersParameter>();
        {
            for (Integer paramNumber : paramsNumbers) {
                ControllersParameter param = getParamByNumber(paramNumber, allParams);

                if (param != null) {
                    paramsForElement.add(param);
                }
            }
        }
        return paramsForElement;
    }

    /**
     * Copies only entries with number >= 0, which drops the negative speech and virtual-channel
     * entries.
     */
    public static Map<Integer, Integer> getOnlyHardwareParams(Map<Integer, Integer> allParamsAsMap){
        Map<Integer, Integer> result = new HashMap<>();
        for (Integer paramNumber: allParamsAsMap.keySet()) {
            if(isHardwareParam(paramNumber)){
                result.put(paramNumber, allParamsAsMap.get(paramNumber));
            }
        }
        return result;
    }

    private static boolean isHardwareParam(int paramNumber) {
        return paramNumber >= 0;
    }

    /**
     * True for every number <= -48, that is -48, -49, -50 and anything lower. -47 and all
     * non-negative numbers give false.
     */
    public static boolean isParamOfSpeechTag(int paramNumber) {
        if(paramNumber <= ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED){
            return true;
        } else{
            return false;
        }
    }

    public static ControllersParameter getModeParam(Collection<ControllersParameter> params) {

        ControllersParameter modeParam = getParamByNumber(PARAM_NUMBER_MODE_OF_CONTROLLER, params);

        return modeParam;
    }

    /**
     * Linear scan that returns the first parameter with the given number. A null collection or no
     * match gives null.
     */
    public static ControllersParameter getParamByNumber(int paramNumber, Collection<ControllersParameter> params) {

        if(params == null)
           return null;

        for (ControllersParameter param : params) {
            if (param.getNumber() == paramNumber) {
                return param;
            }
        }
        return null;
    }

    /**
     * Returns the first parameter, in iteration order, whose value equals the given one, or null
     * if none does. Unlike getParamByNumber, it does not accept a null collection.
     */
    public static ControllersParameter getParamByValue(Collection<ControllersParameter> params, int value) {
        for (ControllersParameter param : params) {
            if (param.getValue() == value) {
                return param;
            }
        }
        return null;
    }

    /**
     * If two parameters share a number, the one iterated last wins, because put overwrites the
     * earlier value.
     */
    public static Map<Integer, Integer> getParamsAsMap(Collection<ControllersParameter> params) {
        Map<Integer, Integer> paramsAsMap = new HashMap<>();

        for (ControllersParameter param: params){
            paramsAsMap.put(param.getNumber(), param.getValue());
        }

        return  paramsAsMap;
    }

    /**
     * Same as getParamsAsMap but limited to numbers in the given set; an empty set gives an empty
     * map.
     */
    public static Map<Integer, Integer> getParamsAsMapWithNumbersOnly(Collection<ControllersParameter> params, Set<Integer> numbers) {
        Map<Integer, Integer> paramsAsMap = new HashMap<>();

        for (ControllersParameter param: params){
            if(numbers.contains(param.getNumber())){
                paramsAsMap.put(param.getNumber(), param.getValue());
            }
        }

        return  paramsAsMap;
    }

    /**
     * True when every editing parameter matches neededParams. The mode parameter is compared after
     * clearing bits 8-10 and 12-15, so bit 11 (security) and the mode byte must still agree. Other
     * parameters missing from neededParams are skipped. If neededParams has no key 0 while the
     * list holds the mode parameter, unboxing null throws and the catch returns false. An empty
     * editing list returns true.
     */
    public static boolean isAllParamsEqualsExceptFlagsInMode(ArrayList<ControllersParameter> editingParams, Map<Integer, Integer> neededParams) {
        try{
            for (ControllersParameter paramEditing: editingParams){
                if(paramEditing.getNumber() == PARAM_NUMBER_MODE_OF_CONTROLLER){
                    if(putAllFlagsOfModeAsZero(neededParams.get(PARAM_NUMBER_MODE_OF_CONTROLLER)) != putAllFlagsOfModeAsZero(paramEditing.getValue())){
                        return false;
                    }
                } else {
                    Integer value = neededParams.get(paramEditing.getNumber());
                    if(value == null){
                        continue;
                    }

                    if(paramEditing.getValue() != value){
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Clears the seven flag bits 8, 9, 10, 12, 13, 14 and 15 of the whole mode value, leaving the
     * mode byte and security bit 11. For example, 0xFF05 becomes 0x0805.
     */
    private static int putAllFlagsOfModeAsZero(int modeInt) {
        int result = HexHelper.setBitValue(modeInt, BIT_INDEX_FLAG_INTERNET_CONTROL_IN_MODE_PARAM_VALUE, 0);
        result = HexHelper.setBitValue(result, BIT_INDEX_FLAG_MODBUS_CONTROL_IN_MODE_PARAM_VALUE, 0);
        result = HexHelper.setBitValue(result, BIT_INDEX_FLAG_SCENARIOS_IN_MODE_PARAM_VALUE, 0);
        result = HexHelper.setBitValue(result, BIT_INDEX_FLAG_BLOCK_SYSTEM_BUTTON_IN_PARAM_MODE_WHOLE_VALUE, 0);
        result = HexHelper.setBitValue(result, BIT_INDEX_FLAG_TIME_BY_RTC_IN_MODE_PARAM_VALUE_WHOLE_VALUE, 0);
        result = HexHelper.setBitValue(result, BIT_INDEX_FLAG_MESH_IN_MODE_PARAM_VALUE_WHOLE_VALUE, 0);
        result = HexHelper.setBitValue(result, BIT_INDEX_FLAG_AUTO_HANDLING_IN_MODE_PARAM_VALUE_WHOLE_VALUE, 0);

        return result;
    }

    /**
     * Parses the text as a double and accepts values from 1 to 6553.5 inclusive: "0.5" and "0"
     * fail, "12.5" passes. Unparsable or null text throws inside the try, and the method then
     * returns false.
     */
    public static boolean isDelayOnOffCorrect_DisallowZero(String editText){

        boolean isCorrect = false;
        try{
            if((Double.valueOf(editText) >=  DELAY_ON_MIN_VALUE)&&
                (Double.valueOf(editText) <=  DELAY_ON_MAX_VALUE)&&
                (Double.valueOf(editText) != 0))
            {
                isCorrect = true;
            } else{
                isCorrect =false;
            }
        } catch (Exception ex){
        }

        return isCorrect;
    }

    /**
     * Same parse as above but accepts 0 to 6553.5 inclusive, so "0" passes while "-0.1" and
     * "6553.6" fail.
     */
    public static boolean isDelayOnOffCorrect(String editText){

        boolean isCorrect = false;
        try{
            if((Double.valueOf(editText) >=  0)&&
                    (Double.valueOf(editText) <=  DELAY_ON_MAX_VALUE))
            {
                isCorrect = true;
            } else{
                isCorrect =false;
            }
        } catch (Exception ex){
        }

        return isCorrect;
    }

    /**
     * Bit 0 of the flags byte is a disable flag, so the result is inverted: a set bit means
     * internet control is off.
     */
    public static boolean isEnableInternetControl(int paramValue) {
        return !getInternetControlDisableFlag(getFlagsByte(paramValue));
    }

    private static boolean getInternetControlDisableFlag(byte flagsByte) {
        int internetControlDisableFlag = HexHelper.getBit(0, flagsByte);
        return internetControlDisableFlag == 1;
    }

    /**
     * Bit 1 of the flags byte is an enable flag and is returned as read, without inversion.
     */
    public static boolean isEnableModBusControl(int paramValue) {
        return getModBusControlEnableFlag(getFlagsByte(paramValue));
    }

    private static boolean getModBusControlEnableFlag(byte flagsByte) {
        int modbusControlEnableFlag = HexHelper.getBit(1, flagsByte);
        return modbusControlEnableFlag == 1;
    }

    /**
     * Bit 2 of the flags byte disables scenarios, so a set bit gives false.
     */
    public static boolean isEnableScenarios(int paramValue) {
        return !getScenariosDisableFlag(getFlagsByte(paramValue));
    }

    private static boolean getScenariosDisableFlag(byte flagsByte) {
        int scenariosDisableFlag = HexHelper.getBit(2, flagsByte);
        return scenariosDisableFlag == 1;
    }

    /**
     * Works on the flags byte alone, setting or clearing its bit 3. That bit becomes whole-value
     * bit 11 once createValueOfModeParam puts the byte back. The byte widens to int for
     * setBitValue, and the cast keeps the low 8 bits.
     */
    public static byte addSecurityFlagToFlagsByte(byte flagsByteInput, boolean security) {
    int securityFlagValue = SECURITY_MODE_FALSE;
    if(security){ securityFlagValue = SECURITY_MODE_TRUE; }
    return (byte)HexHelper.setBitValue(flagsByteInput, BIT_NUMBER_OF_FLAG_SECURITY_IN_PARAM_MODE_BYTE_FLAGS, securityFlagValue);
}

    /**
     * Splits the value into mode and flags bytes, changes bit 4 of the flags byte, and rebuilds
     * the value, so the mode byte passes through unchanged. The three methods below follow the
     * same split, edit and rebuild path for their own bit.
     */
    public static int addBlockSystemButtonFlagToValueOfModeParam(int paramValue, boolean blockSystemButton) {

        byte modeByte = getModeByte(paramValue);
        byte flagsByte = getFlagsByte(paramValue);

        flagsByte = addBlockSystemButtonFlagToFlagsByte(flagsByte, blockSystemButton);

        return createValueOfModeParam(modeByte, flagsByte);
    }

    /**
     * Turning mesh on clears bit 6 of the flags byte and turning it off sets the bit, because
     * MESH_TRUE is 0.
     */
    public static int addMeshFlagToValueOfModeParam(int paramValue, boolean mesh) {
        byte modeByte = getModeByte(paramValue);
        byte flagsByte = getFlagsByte(paramValue);

        flagsByte = addMeshFlagToFlagsByte(flagsByte, mesh);

        return createValueOfModeParam(modeByte, flagsByte);
    }

    /**
     * A true argument sets bit 5 of the flags byte, which is whole-value bit 13.
     */
    public static int addTimeByRtcFlagToValueOfModeParam(int paramValue, boolean daylightTime) {
        byte modeByte = getModeByte(paramValue);
        byte flagsByte = getFlagsByte(paramValue);

        flagsByte = addTimeByRtcFlagToFlagsByte(flagsByte, daylightTime);

        return createValueOfModeParam(modeByte, flagsByte);
    }

    public static int addAutoHandlingFlagToValueOfModeParam(int paramValue, boolean autoHandling) {
        byte modeByte = getModeByte(paramValue);
        byte flagsByte = getFlagsByte(paramValue);

        flagsByte = addAutoHandlingFlagToFlagsByte(flagsByte, autoHandling);

        return createValueOfModeParam(modeByte, flagsByte);
    }

    /**
     * Reverse of getModeByte and getFlagsByte: the mode byte goes to index 0 and the flags byte to
     * index 1. Splitting and rebuilding both pass true to Converter.
     */
    public static int createValueOfModeParam(byte modeByte, byte flagsByte) {
        byte[] paramAsBytes = new byte[2];
        paramAsBytes[INDEX_MODE_BYTE] = modeByte;
        paramAsBytes[INDEX_FLAGS_BYTE] = flagsByte;

        int paramAsInt = Converter.byteArrayToInt(paramAsBytes, true);

        return paramAsInt;
    }

    /**
     * Returns the flags byte with bit 4 set to 1 for true or 0 for false; all other bits are kept.
     */
    public static byte addBlockSystemButtonFlagToFlagsByte(byte flagsByte, boolean blockSystemButton) {
        int blockSystemButtonFlagValue = BLOCK_SYSTEM_BUTTON_FALSE;
        if(blockSystemButton){ blockSystemButtonFlagValue = BLOCK_SYSTEM_BUTTON_TRUE; }
        return (byte)HexHelper.setBitValue(flagsByte, BIT_NUMBER_OF_FLAG_BLOCK_SYSTEM_BUTTON_IN_PARAM_MODE_BYTE_FLAGS, blockSystemButtonFlagValue);
    }

    public static byte addTimeByRtcFlagToFlagsByte(byte flagsByte, boolean daylightTime) {
        int daylightTimeFlagValue = TIME_BY_RTC_FALSE;
        if(daylightTime){ daylightTimeFlagValue = TIME_BY_RTC_TRUE; }
        return (byte)HexHelper.setBitValue(flagsByte, BIT_NUMBER_OF_FLAG_TIME_BY_RTC_IN_PARAM_MODE_BYTE_FLAGS, daylightTimeFlagValue);
    }

    public static byte addMeshFlagToFlagsByte(byte flagsByte, boolean mesh) {
        int meshFlagValue = MESH_FALSE;
        if(mesh){ meshFlagValue = MESH_TRUE; }
        return (byte)HexHelper.setBitValue(flagsByte, BIT_NUMBER_OF_FLAG_MESH_IN_PARAM_MODE_BYTE_FLAGS, meshFlagValue);
    }

    /**
     * Bit 7 is the top bit of the byte, so setting it makes the returned byte negative; for
     * example, 0x80 is -128.
     */
    public static byte addAutoHandlingFlagToFlagsByte(byte flagsByte, boolean autoHandling) {
        int autoHandlingFlagValue = AUTO_HANDLING_FALSE;
        if(autoHandling){ autoHandlingFlagValue = AUTO_HANDLING_TRUE; }
        return (byte)HexHelper.setBitValue(flagsByte, BIT_NUMBER_OF_FLAG_AUTO_HANDLING_IN_PARAM_MODE_BYTE_FLAGS, autoHandlingFlagValue);
    }

    /**
     * Reads bit 11 of the whole value directly instead of going through the flags byte. No mode
     * parameter gives false.
     */
    public static boolean isSecurityMode(Collection<ControllersParameter> params) {
        ControllersParameter modeParam = getModeParam(params);

        if(modeParam == null){
            return false;
        }

        int securityFlag = HexHelper.getBit(BIT_NUMBER_OF_FLAG_SECURITY_IN_PARAM_MODE_WHOLE_VALUE, modeParam.getValue());
        if(securityFlag == SECURITY_MODE_TRUE){
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when bit 4 of the flags byte is 1. Each call logs the flag, the flags byte and the raw
     * value to the debug console. A missing mode parameter gives false.
     */
    public static boolean isBlockSystemButton(Collection<ControllersParameter> params) {
        ControllersParameter modeParam = getModeParam(params);
        if(modeParam == null){
            return false;
        }

        byte flagsByte = getFlagsByte(modeParam.getValue());
        int daylightTimeFlag = HexHelper.getBit(BIT_NUMBER_OF_FLAG_BLOCK_SYSTEM_BUTTON_IN_PARAM_MODE_BYTE_FLAGS, flagsByte);
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "isBlockSystemButton() flagDaylightTime = " + daylightTimeFlag + ", flagsByte = " + flagsByte + ", BLOCK_SYSTEM_BUTTON_TRUE = " + BLOCK_SYSTEM_BUTTON_TRUE + ", modeParam.getValue() = " + modeParam.getValue());
        if(daylightTimeFlag == BLOCK_SYSTEM_BUTTON_TRUE){
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when bit 5 of the flags byte is 1; a missing mode parameter gives false.
     */
    public static boolean isTimeByRtc(Collection<ControllersParameter> params) {
        ControllersParameter modeParam = getModeParam(params);
        if(modeParam == null){
            return false;
        }

        int daylightTimeFlag = HexHelper.getBit(BIT_NUMBER_OF_FLAG_TIME_BY_RTC_IN_PARAM_MODE_BYTE_FLAGS, getFlagsByte(modeParam.getValue()));
        if(daylightTimeFlag == TIME_BY_RTC_TRUE){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inverted polarity: true when bit 6 of the flags byte is 0. Without a mode parameter the
     * result is false, not the value a zero bit would give.
     */
    public static boolean isMesh(Collection<ControllersParameter> params) {
        ControllersParameter modeParam = getModeParam(params);
        if(modeParam == null){
            return false;
        }

        int meshFlag = HexHelper.getBit(BIT_NUMBER_OF_FLAG_MESH_IN_PARAM_MODE_BYTE_FLAGS, getFlagsByte(modeParam.getValue()));
        if(meshFlag == MESH_TRUE){
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when bit 7 of the flags byte is 1.
     */
    public static boolean isAutoHandling(Collection<ControllersParameter> params) {
        ControllersParameter modeParam = getModeParam(params);
        if(modeParam == null){
            return false;
        }

        int daylightTimeFlag = HexHelper.getBit(BIT_NUMBER_OF_FLAG_AUTO_HANDLING_IN_PARAM_MODE_BYTE_FLAGS, getFlagsByte(modeParam.getValue()));
        if(daylightTimeFlag == AUTO_HANDLING_TRUE){
            return true;
        } else {
            return false;
        }
    }

    public static byte getModeByte(int paramValue) {
        byte[] byteArray = Converter.intToByteArray_2(paramValue, true);
        return byteArray[INDEX_MODE_BYTE];
    }

    /**
     * Keeps the low four bits of the mode byte, giving 0 to 15. For example, mode byte 0x3A gives
     * 0x0A (10).
     */
    public static byte getModeBits(int paramValue) {
        byte modeByte = getModeByte(paramValue);
        byte bits = (byte)(modeByte & 0x0F);
        return bits;
    }

    public static byte getFlagsByte(int paramValue) {
        byte[] byteArray = Converter.intToByteArray_2(paramValue, true);
        return byteArray[INDEX_FLAGS_BYTE];
    }

    // Позиции: 0 - выключено, 1 - включено, 2 - предыдущее состояние
    public static int getInitValueByPosition(int positionInTableOfStates) {
        // Any position other than 0, 1 or 2 falls through to the off value 0.
        switch (positionInTableOfStates){
            case 1: {
                return INIT_VALUE_ON;
            }

            case 2: {
                return INIT_VALUE_PREV_STATE_2BYTES;
            }

            case 0: {
                return INIT_VALUE_OFF;
            }
        }

        return INIT_VALUE_OFF;
    }

    /**
     * Reverse of getInitValueByPosition: both 0xFFFF and the all-ones int (-1) map to position 2,
     * and 1 maps to 1. Every other value, including 0, maps to 0.
     */
    public static int getPositionByInitValue(int initValue) {
        switch (initValue){
            case INIT_VALUE_PREV_STATE_2BYTES: {
                return 2;
            }
            case INIT_VALUE_PREV_STATE_4BYTES: {
                return 2;
            }
            case INIT_VALUE_ON: {
                return 1;
            }
            case INIT_VALUE_OFF: {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Copies entries into a LinkedHashMap in the source map's iteration order, skipping a null
     * key. Numbers and values are not changed.
     */
    public static Map<Integer, Integer> convertNumbersOfParamsFromIntToByte(Map<Integer, Integer> params) {

        Map<Integer, Integer> paramsOut = new LinkedHashMap<>();
        for (Integer number: params.keySet()) {
            if(number != null){
                paramsOut.put(number, params.get(number));
            }
        }

        return paramsOut;
    }

    /**
     * Each of the three regulator checks accepts two mode codes from
     * RelaySonoff100Helper.getModeCode: 12 or 13 here, 14 or 15 for the second sensor, and 10 or
     * 11 for the third.
     */
    public static boolean isControllerInModeRegulatorFirstSensor(Controller controller) {
        if(isControllerInWarmMode_FirstSensor(controller) ||
                isControllerInColdMode_FirstSensor(controller)){
            return true;
        } else {
            return false;
        }
    }

    public static boolean isControllerInModeRegulatorSecondSensor(Controller controller) {
        if( isControllerInWetMode_SecondSensor(controller) ||
                isControllerInDryMode_SecondSensor(controller)){
            return true;
        } else {
            return false;
        }
    }
    public static boolean isControllerInModeRegulatorThirdSensor(Controller controller) {
        if( isControllerInModeWet_ThirdSensor(controller) ||
                isControllerInModeDry_ThirdSensor(controller)){
            return true;
        } else {
            return false;
        }
    }

    private static boolean isControllerInColdMode_FirstSensor(Controller controller) {
        return isControllerInMode(controller, 13);
    }
    private static boolean isControllerInWetMode_SecondSensor(Controller controller) {
        return isControllerInMode(controller, 14);
    }
    private static boolean isControllerInModeWet_ThirdSensor(Controller controller) {
        return isControllerInMode(controller, 10);
    }
    private static boolean isControllerInModeDry_ThirdSensor(Controller controller) {
        return isControllerInMode(controller, 11);
    }
    private static boolean isControllerInDryMode_SecondSensor(Controller controller) {
        return isControllerInMode(controller, 15);
    }

    private static boolean isControllerInWarmMode_FirstSensor(Controller controller) {
        return isControllerInMode(controller, 12);
    }

    /**
     * Takes the mode byte of parameter 0, converts it with RelaySonoff100Helper.getModeCode, and
     * compares it with the wanted code. A missing mode parameter gives false. Any exception, such
     * as the one from a null controller, is logged and also gives false.
     */
    private static boolean isControllerInMode(Controller controller, int mode) {
        try{
            ControllersParameter modeParam = getModeParam(controller.getParameters());
            boolean result = false;
            if(modeParam != null && RelaySonoff100Helper.getInstance().getModeCode(ControllersParametersHelper.getModeByte(modeParam.getValue())) == mode){
                result = true;
            }

            return result;
        } catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isControllerInMode() Exception = " + ex);
            return false;
        }
    }

    /**
     * Multiplies the values of parameters 2, 3, 6, 7 and 13 by 10 in place, so 12 becomes 120. The
     * objects change for every holder of them, and calling twice multiplies by 100.
     */
    public static void updateTimeoutsInRelay22ForDecimal(ArrayList<ControllersParameter> paramsChanged) {
        for (ControllersParameter param: paramsChanged){
            if(isRelay22TimeParam(param.getNumber())){
                int value = param.getValue() * 10;
                param.setValue(value);
            }
        }
    }

    /**
     * Same in-place scaling by 10, but only for parameters 2 and 3.
     */
    public static void updateTimeoutsInRelaySonoffForDecimal(ArrayList<ControllersParameter> paramsChanged) {
        for (ControllersParameter param: paramsChanged){
            if(isRelaySonoffTimeParam(param.getNumber())){
                int value = param.getValue() * 10;
                param.setValue(value);
            }
        }
    }

    private static boolean isRelay22TimeParam(int paramNumber) {
        if(paramNumber == 2 ||
                paramNumber == 3 ||
                paramNumber == 6 ||
                paramNumber == 7 ||
                paramNumber == 13 ){
            return true;
        } else{
            return false;
        }
    }

    private static boolean isRelaySonoffTimeParam(int paramNumber) {
        if(paramNumber == 2 ||
                paramNumber == 3){
            return true;
        } else{
            return false;
        }
    }

    /**
     * A missing parameter counts as visible; otherwise only value 1 does, so 0, 2 or -1 all hide
     * the channel.
     */
    public static boolean isChannelVisible(ControllersParameter param) {
        if(param == null){
            return true;
        }

        int value = param.getValue();
        if(value == 1){
            return true;
        } else{
            return false;
        }
    }

    /**
     * A null controller gives VALUE_UNDEFINED; otherwise the lookup of parameter 0 is delegated to
     * the collection overload.
     */
    public static int getValueOfModeParam(Controller selectedController) {

        return selectedController == null ? VALUE_UNDEFINED :
                ControllersParametersHelper.getValueOfModeParam(selectedController.getParameters());
    }

    public static int getValueOfModeParam(Collection<ControllersParameter> params) {

        ControllersParameter modeParam = getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);

        return modeParam == null ? VALUE_UNDEFINED : modeParam.getValue();
    }

    /**
     * Map version: a missing key 0 gives VALUE_UNDEFINED, but the map itself must not be null.
     */
    public static int getValueOfModeParam(Map<Integer, Integer> params) {

        Integer modeParam = params.get(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER);

        return modeParam == null ? VALUE_UNDEFINED : modeParam;
    }

    /**
     * The result holds only the non-negative numbers listed in hardwareParams, each with its
     * stored value if allParamsAsMap has one and its default otherwise. Example: stored {1:5, 9:7}
     * with defaults 1→0 and 2→3 gives {1:5, 2:3}. Key 9 is dropped because it has no default
     * entry.
     */
    public static Map<Integer, Integer> addAbsentHardwareParamsValues(Map<Integer, Integer> allParamsAsMap, Collection<ControllersParameter> hardwareParams){

        Map<Integer, Integer> allParamsWithDefaults = new HashMap<>();
        for (ControllersParameter defaultHardwareParam: hardwareParams){
            int paramNumber = defaultHardwareParam.getNumber();
            if(!isHardwareParam(paramNumber)){
                continue;
            }

            Integer storedParamValue = allParamsAsMap.get(paramNumber);
            int defaultParamValue = defaultHardwareParam.getValue();
            if(storedParamValue == null){
                storedParamValue = defaultParamValue;
            }
            allParamsWithDefaults.put(paramNumber, storedParamValue);
        }

        return allParamsWithDefaults;
    }

    /**
     * Parses the text, scales it by the multiplier, and truncates toward zero: "1.25" with 10
     * gives 12 and "-1.25" gives -12. Unparsable or null text returns Integer.MIN_VALUE. A product
     * beyond the int range is clamped to Integer.MAX_VALUE or Integer.MIN_VALUE by the cast.
     */
    public static int convertParamValueFromString(String inputValue, int multiplierOfStringForMap) {

        double doubleValue;
        try{
            doubleValue = Double.parseDouble(inputValue);
        } catch (Exception ex){
            return Integer.MIN_VALUE;
        }

        int value = (int) (doubleValue * multiplierOfStringForMap);

        return value;
    }

    /**
     * A multiplier of 1 prints the integer as is. Otherwise the value is divided as a float (123
     * with 10 gives "12.3") and then passed to StringHelper.formatDigitalString with 1.
     */
    public static String convertParamValueToString(int value, int multiplierOfStringForMap) {

        String stringValue = multiplierOfStringForMap == 1 ?
                String.valueOf(value) :

                StringHelper.formatDigitalString(String.valueOf((float)value / multiplierOfStringForMap), 1);

        return stringValue;
    }

    /**
     * Speech is on only when parameter -50 exists and its value is above 0; a missing parameter
     * means off.
     */
    public static boolean isSpeechEnable(Collection<ControllersParameter> params) {

        ControllersParameter speech_enabled_param =
        ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, params);

        if(speech_enabled_param != null && speech_enabled_param.getValue() > 0){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the empty string when the collection is null or holds no parameter with that number.
     */
    public static String getParamTitle(Collection<ControllersParameter> allParams, int paramNumber) {
        String DEFAULT_TITLE = "";
        String title;

        if(allParams == null) {
            return DEFAULT_TITLE;
        }

        ControllersParameter param = getParamByNumber(paramNumber, allParams);

        title = (param != null) ? param.getTitle() : DEFAULT_TITLE;

        return title;
    }

    /**
     * Returns a one-element insertion-ordered set built from 0 and the key of
     * ControllersParameterState.Value.
     */
    public static LinkedHashSet<ConstantActionData> getStatesOfAllParametersTypes() {

        LinkedHashSet<ConstantActionData> states = new LinkedHashSet<>();

        states.add(new ConstantActionData(0,
                ControllersParameterState.Value.getKey()));

        return states;
    }
}
