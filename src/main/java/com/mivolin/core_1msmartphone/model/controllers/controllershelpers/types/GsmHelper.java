/*
 * Describes, for one controller, which channel takes call commands and which takes SMS commands,
 * and where its phone-number parameters sit in the controller's parameter list. The constructor
 * fixes these numbers once and derives the size of the parameter block, and every other method
 * reads them without changing them. Scenario code asks which channels to offer and what extra
 * parameter an SMS command takes, and the call channel's allowable values supply the phone entries
 * for both. The converters move channel and parameter values between model and UI, filling gaps
 * with -1, while static checks validate phone numbers and SMS text on their own.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.PhoneNumberUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//контроллер имеет каналы, связанные с возможностью отправки команд на звонок или смс
public class GsmHelper {
    private static final String TAG = "1m_c" + GsmHelper.class.getSimpleName();
    private static final String TAG_LOG = "c" + GsmHelper.class.getSimpleName() + " ";

    /**
     * -1 marks a value that is not set or could not be parsed; the converters and the phone parser
     * return it in place of a missing entry.
     */
    private static final int PHONE_NUMBER_UNDEFINED = -1;
    private static final int CHANNEL_VALUE_UNDEFINED = -1;
    private static final int PARAM_VALUE_UNDEFINED = -1;

    /**
     * Accepts 0 to 16 printable ASCII characters, space (0x20) through tilde (0x7E): "Hello!"
     * passes, while a 17-character text or any Cyrillic letter fails.
     */
    private static final String REGEX_PATTERN_SMS = "^([\\x20-\\x7E]{0,16})$";
    /**
     * Same upper bound as the quantifier in REGEX_PATTERN_SMS.
     */
    private static final int SMS_MAX_LENGTH = 16;

    /**
     * Each phone slot occupies two consecutive parameters, so the parameter block is twice the
     * slot count.
     */
    private static final int PARAMS_COUNT_PER_PHONE_NUMBER = 2;

    private int mChannelNumberInCall;
    private int mChannelNumberInSms;
    private int mMaxCountOfAvailablePhonesNumbers;
    private int mCountOfParamsOfAvailablePhonesNumbers; ///сколько всего параметров нужно для номеров телефонов
    private int mNumberOfFirstParamForAvailablePhonesNumbers; ///для перечисленных телефонов подряд

    public GsmHelper(int channelNumberInCall, int channelNumberInSms,
                     int maxCountOfAvailablePhonesNumbers,
                     int numberOfFirstParamForAvailablePhonesNumbers){
        mChannelNumberInCall = channelNumberInCall;
        mChannelNumberInSms = channelNumberInSms;
        mMaxCountOfAvailablePhonesNumbers = maxCountOfAvailablePhonesNumbers;
        mNumberOfFirstParamForAvailablePhonesNumbers = numberOfFirstParamForAvailablePhonesNumbers;
        // Must run after mMaxCountOfAvailablePhonesNumbers is set, since the count is derived from
        // it; with 5 slots it yields 10.
        calculateCountOfParamsOfAvailablePhonesNumbers();
    }

    private void calculateCountOfParamsOfAvailablePhonesNumbers(){
        mCountOfParamsOfAvailablePhonesNumbers =
                getCountOfParamsOfAvailablePhonesNumbers(mMaxCountOfAvailablePhonesNumbers);
    }

    public int getCountOfParamsOfAvailablePhonesNumbers(){return mCountOfParamsOfAvailablePhonesNumbers;}

    public LinkedHashMap<String, String> getPhonesNamesWithNumbersByKeysForScenarioNotification(Controller controller){
        try {
            LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesMap = controller.getAllowableValuesOfChannels_Str();
            ArrayList<ChannelAllowableValue> phonesAllowableValues = allowableValuesMap.get(mChannelNumberInCall);
            // A controller with no allowable values on the call channel has no phones to offer, so
            // the result is an empty map.
            if (phonesAllowableValues == null) {
                return new LinkedHashMap<>();
            }

            LinkedHashMap<String, String> phonesNamesWithNumbersByKeys = new LinkedHashMap<>();

            for (ChannelAllowableValue allowableValue : phonesAllowableValues) {

                // The key ties the entry to this controller, the call channel and the value's
                // position, so the same position on another controller gives a different key; a
                // repeated position overwrites the earlier entry while the map keeps
                // first-insertion order.
                String keyForAllowableChannelValue = UniversalKeyHelper_ControllerIdentifier.createKeyForAllowableChannelValue(controller.getIdentifier(), mChannelNumberInCall, allowableValue.position);

                String name = allowableValue.tag;
                String number = allowableValue.valueStr;
                String value = ScenarioNotificationAddressHelper.createPhoneLabelByNameAndNumber(name, number);

                phonesNamesWithNumbersByKeys.put(keyForAllowableChannelValue, value);
            }

            return phonesNamesWithNumbersByKeys;
        } catch (Exception e){

            // Any failure while reading the controller is logged and reported as no phones, so
            // callers receive a map in every case.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPhonesNamesWithNumbersByKeysForScenarioNotification() Exception = " + e);
            return new LinkedHashMap<>();
        }
    }

    public static boolean isPhoneNumberCorrect(String s){
        return PhoneNumberUtils.isPartOfPhoneNumberCorrect(s);
    }

    /**
     * Any exception from the parser becomes PHONE_NUMBER_UNDEFINED (-1) instead of propagating to
     * the caller.
     */
    public static int convertPhoneNumberFromString(String sPhoneNumber){
        int iPhoneNumber = 0;
        try{
            iPhoneNumber = PhoneNumberUtils.convertPhoneNumberFromString(sPhoneNumber);
        } catch (Exception e){
            return PHONE_NUMBER_UNDEFINED;
        }
        return iPhoneNumber;
    }

    /**
     * Null is rejected and the empty string accepted before the pattern runs; the pattern is
     * compiled again on every call.
     */
    public static boolean isSmsTextCorrect(String text){
        if (text == null) return false;
        else if (text.equals("")) return true;

        Pattern pattern = Pattern.compile(REGEX_PATTERN_SMS);
        Matcher matcher = pattern.matcher(text);
        boolean isMatch = matcher.matches();
        if (isMatch){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Offers a channel to scenario clauses only when it has at least one allowable value; call
     * comes before SMS in the set's order, and if both channel numbers are equal the set holds one
     * entry.
     */
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> chAllowableValues){
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        if (isExistAnyPhoneNumber(mChannelNumberInCall, chAllowableValues)){
            channelsNumbers.add(mChannelNumberInCall);
        }
        if (isExistAnySms(mChannelNumberInSms, chAllowableValues)){
            channelsNumbers.add(mChannelNumberInSms);
        }

        return channelsNumbers;
    }

    private static boolean isExistAnyPhoneNumber(int channelNumber, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> chAllowableValues){
        ArrayList<ChannelAllowableValue> allowableValues = chAllowableValues.get(channelNumber);
        return allowableValues != null && allowableValues.size() > 0;
    }

    private static boolean isExistAnySms(int channelNumber, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> chAllowableValues){
        ArrayList<ChannelAllowableValue> allowableValues = chAllowableValues.get(channelNumber);
        return allowableValues != null && allowableValues.size() > 0;
    }

    public boolean isGsmChannel(int channelNumber){
        return isCallChannel(channelNumber) || isSmsChannel(channelNumber);
    }

    public boolean isCallChannel(int channelNumber){
        return channelNumber == mChannelNumberInCall;
    }

    public boolean isSmsChannel(int channelNumber){
        return channelNumber == mChannelNumberInSms;
    }

    /**
     * The set always holds exactly one key, the InValue command, whichever GSM channel it is used
     * for.
     */
    public LinkedHashSet<String> getAllCommandsKeysOfChannel(){
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        String command = ChannelCommandType.InValue.toString();
        commands.add(command);
        return commands;
    }

    /**
     * Builds localized default tags keyed by channel number, call first; if both channel numbers
     * are equal the SMS tag replaces the call tag.
     */
    public LinkedHashMap<Integer, String> getDefaultTagsOfAvailableValuesByChannelsNumbers() {
        String tagСall = AppCore.getContext().getString(R.string.default_tag_call);
        String tagSms = AppCore.getContext().getString(R.string.default_tag_sms);

        LinkedHashMap<Integer, String> defaultTagsByChannels = new LinkedHashMap<>();

        defaultTagsByChannels.put(mChannelNumberInCall, tagСall);
        defaultTagsByChannels.put(mChannelNumberInSms, tagSms);

        return defaultTagsByChannels;
    }

    //получение всех возможных вариантов дополнительного параметра (заготовок для уточения имени), которые могут быть добавлены к команде каналу (название)
    //в качестве значений устанавливаются их номера (позиция в массиве самих значений)
    public LinkedHashMap<String, Integer> getVariantsOfAddParam(LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> chAllowableValues, int channelNumber){
        LinkedHashMap<String, Integer> addParams = new LinkedHashMap<>();
        // Only SMS commands carry an extra parameter; the call channel or any other channel gets
        // an empty map.
        if (channelNumber != mChannelNumberInSms){
            return addParams;
        }
        addParams = getPhoneNumbersForClause(chAllowableValues);

        return addParams;
    }

    /**
     * The SMS extra parameter is a choice among the call channel's allowable values: each is keyed
     * by call channel and position and maps to that position, so positions 0 and 2 yield two
     * entries with values 0 and 2.
     */
    private LinkedHashMap<String, Integer> getPhoneNumbersForClause(LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> chAllowableValues){
        LinkedHashMap<String, Integer> addParams = new LinkedHashMap<>();
        ArrayList<ChannelAllowableValue> allowableValues = chAllowableValues.get(mChannelNumberInCall);
        if (allowableValues == null){
            return addParams;
        }
        for (ChannelAllowableValue value : allowableValues){
            addParams.put(ChannelAllowableValueUtils.createKeyForValue(mChannelNumberInCall, value.position), value.position);
        }

        return addParams;
    }

    /**
     * Stays in step with getVariantsOfAddParam: a label only for the SMS channel, empty text for
     * all others.
     */
    public String getTitleOfAddParamForClause(int channelNumber){
        if (channelNumber != mChannelNumberInSms){
            return "";
        }

        return AppCore.getContext().getString(R.string.clause_add_param_label_phone);
    }

    /**
     * Names the channel the SMS extra parameter's values come from, which is the call channel; any
     * other channel gets -1.
     */
    public int getChannelNumberOfAddParam(int channelNumber){
        if (channelNumber == mChannelNumberInSms){
            return mChannelNumberInCall;
        } else {
            return -1;
        }
    }

    public boolean isInGsmChannel(int channelNumber){
        boolean isInGsmChannel =
                channelNumber == mChannelNumberInCall ||
                        channelNumber == mChannelNumberInSms;

        return isInGsmChannel;
    }

    /**
     * Neither GSM channel counts as outgoing, so this is false for every channel number.
     */
    public boolean isOutGsmChannel(int channelNumber){
        return false;
    }

    public int getMaxCountOfAvailablePhonesNumbers(){return mMaxCountOfAvailablePhonesNumbers;}

    public int getNumberOfFirstParamForAvailablePhonesNumbers(){return mNumberOfFirstParamForAvailablePhonesNumbers;}
    public int getChannelNumberInCall(){return mChannelNumberInCall;}
    public int getChannelNumberInSms(){return mChannelNumberInSms;}

    //конвертация значений, полученный из модели,, в значения, для отправки в ui (назначение в ui дефолтных значений по ещё
    //пока не установленным значениям)
    public LinkedHashMap<Integer, Integer> convertGsmChannelsValuesFromModelForUi(Map<Integer, Integer> modelValues){
        // The result always holds exactly the call and SMS entries, call first; a missing value
        // becomes -1 and keys for other channels are dropped, so {call: 3} gives {call: 3, sms:
        // -1}.
        LinkedHashMap<Integer, Integer> uiValues = new LinkedHashMap<>();

        Integer callValue = modelValues.get(mChannelNumberInCall);
        uiValues.put(mChannelNumberInCall, callValue == null ? CHANNEL_VALUE_UNDEFINED : callValue.intValue());

        Integer smsValue = modelValues.get(mChannelNumberInSms);
        uiValues.put(mChannelNumberInSms, smsValue == null ? CHANNEL_VALUE_UNDEFINED : smsValue.intValue());

        return uiValues;
    }

    //конвертация значений, полученный из ui,, в значения, для отправки в model (назначение в модели дефолтных значений по ещё
    //пока не установленным значениям)
    public LinkedHashMap<Integer, Integer> convertGsmChannelsValuesFromUiForModel(Map<Integer, Integer> uiValues){
        // Mirrors the model-to-UI conversion: the same two keys in the same order, with the same
        // -1 default.
        LinkedHashMap<Integer, Integer> modelValues = new LinkedHashMap<>();

        Integer callValue = uiValues.get(mChannelNumberInCall);
        modelValues.put(mChannelNumberInCall, callValue == null ? CHANNEL_VALUE_UNDEFINED : callValue.intValue());

        Integer smsValue = uiValues.get(mChannelNumberInSms);
        modelValues.put(mChannelNumberInSms, smsValue == null ? CHANNEL_VALUE_UNDEFINED : smsValue.intValue());

        return modelValues;
    }

    //конвертация значений, полученный из модели,, в значения, для отправки в ui (назначение в ui дефолтных значений по ещё
    //пока не установленным значениям)
    public LinkedHashMap<Integer, Integer> convertGsmParamsValuesFromModelForUi(Map<Integer, Integer> modelValues){
        // Walks the contiguous parameter block from the first phone parameter for
        // mCountOfParamsOfAvailablePhonesNumbers entries; with first parameter 10 and 3 slots it
        // covers 10 to 15, sets -1 for any that are missing and drops keys outside the block.
        LinkedHashMap<Integer, Integer> uiValues = new LinkedHashMap<>();

        for (int paramNumber = mNumberOfFirstParamForAvailablePhonesNumbers; paramNumber < (mNumberOfFirstParamForAvailablePhonesNumbers + mCountOfParamsOfAvailablePhonesNumbers); paramNumber++){
            Integer paramValue = modelValues.get(paramNumber);
            uiValues.put(paramNumber, paramValue == null ? PARAM_VALUE_UNDEFINED : paramValue.intValue());
        }

        return uiValues;
    }

    //конвертация значений, полученный из ui,, в значения, для отправки в model (назначение в модели дефолтных значений по ещё
    //пока не установленным значениям)
    public LinkedHashMap<Integer, Integer> convertGsmParamsValuesFromUiForModel(Map<Integer, Integer> uiValues){
        // Same block, order and -1 default as convertGsmParamsValuesFromModelForUi, applied to
        // values coming from the UI.
        LinkedHashMap<Integer, Integer> modelValues = new LinkedHashMap<>();

        for (int paramNumber = mNumberOfFirstParamForAvailablePhonesNumbers; paramNumber < (mNumberOfFirstParamForAvailablePhonesNumbers + mCountOfParamsOfAvailablePhonesNumbers); paramNumber++){
            Integer paramValue = uiValues.get(paramNumber);
            modelValues.put(paramNumber, paramValue == null ? PARAM_VALUE_UNDEFINED : paramValue.intValue());
        }

        return modelValues;
    }

    /**
     * Two parameters per slot, so 4 slots give 8 parameters and 0 slots give an empty block.
     */
    private static int getCountOfParamsOfAvailablePhonesNumbers(int maxCountOfPhonesNumbers){
        return maxCountOfPhonesNumbers * PARAMS_COUNT_PER_PHONE_NUMBER;
    }
}
