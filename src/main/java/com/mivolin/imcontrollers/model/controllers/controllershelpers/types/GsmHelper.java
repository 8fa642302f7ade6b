/*
 * Maps a GSM controller's fixed call and SMS channel numbers to what scenario and settings code
 * needs. That covers which of the two channels have allowable values, their default tags, and the
 * phone-number choices offered as an extra parameter of an SMS clause. It also covers the range of
 * parameter numbers that hold stored phone numbers. The constructor sets the four values once and
 * derives the parameter count from the maximum phone count, so both parameter converters use the
 * same span. The static checks for phone-number parts and SMS text need no instance. Model/UI
 * converters fill each expected key, putting -1 where the source has no value.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.types;

import com.mivolin.core_1msmartphone.utils.PhoneNumberUtils;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.imcontrollers.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GsmHelper {

    private static final String TAG_LOG = "cGsmHelper ";
    private static final String TAG = "1m_cGsmHelper";

    /**
     * Returned by convertPhoneNumberFromString whenever the conversion throws.
     */
    private static final int PHONE_NUMBER_UNDEFINED = -1;

    /**
     * Matches the 16 upper bound written into REGEX_PATTERN_SMS; the pattern literal does not read
     * this constant, so the two must change together.
     */
    private static final int SMS_MAX_LENGTH = 16;

    /**
     * Whole-string match of 0 to 16 printable ASCII characters (space through tilde); tabs,
     * newlines and non-ASCII letters fail.
     */
    private static final String REGEX_PATTERN_SMS = "^([\\x20-\\x7E]{0,16})$";

    /**
     * Both undefined markers are -1; model-to-UI channel conversion uses this one and UI-to-model
     * uses PARAM_VALUE_UNDEFINED, so the filler is the same either way.
     */
    private static final int CHANNEL_VALUE_UNDEFINED = -1;
    private static final int PARAM_VALUE_UNDEFINED = -1;

    /**
     * Each stored phone number spans two parameters; e.g. a maximum of 5 numbers gives 10
     * parameters.
     */
    private static final int PARAMS_COUNT_PER_PHONE_NUMBER = 2;
    private int mCountOfParamsOfAvailablePhonesNumbers;

    private int mChannelNumberInCall;
    private int mChannelNumberInSms;

    private int mMaxCountOfAvailablePhonesNumbers;
    private int mNumberOfFirstParamForAvailablePhonesNumbers;

    public GsmHelper(int channelNumberInCall,
                     int channelNumberInSms,
                     int maxCountOfAvailablePhonesNumbers,
                     int numberOfFirstParamForAvailablePhonesNumbers) {

        mChannelNumberInCall = channelNumberInCall;
        mChannelNumberInSms = channelNumberInSms;
        mMaxCountOfAvailablePhonesNumbers = maxCountOfAvailablePhonesNumbers;
        mNumberOfFirstParamForAvailablePhonesNumbers = numberOfFirstParamForAvailablePhonesNumbers;

        // Must run after mMaxCountOfAvailablePhonesNumbers is set, since the count is derived from
        // it, and the parameter converters read the result.
        calculateCountOfParamsOfAvailablePhonesNumbers();
    }

    private void calculateCountOfParamsOfAvailablePhonesNumbers() {
        mCountOfParamsOfAvailablePhonesNumbers =
                GsmHelper.getCountOfParamsOfAvailablePhonesNumbers(mMaxCountOfAvailablePhonesNumbers);
    }

    public int getCountOfParamsOfAvailablePhonesNumbers() {
        return mCountOfParamsOfAvailablePhonesNumbers;
    }

    public static boolean isPhoneNumberCorrect(String phoneNumberPart) {
        return PhoneNumberUtils.isPartOfPhoneNumberCorrect(phoneNumberPart);
    }

    public static int convertPhoneNumberFromString(String phoneNumber) {
        try {
            // Any exception from the library becomes PHONE_NUMBER_UNDEFINED (-1), so callers test
            // for -1 instead of catching.
            return PhoneNumberUtils.convertPhoneNumberFromString(phoneNumber);
        } catch (Exception e) {
            return PHONE_NUMBER_UNDEFINED;
        }
    }

    public static boolean isSmsTextCorrect(String text) {
        // Rejecting null here keeps it away from the matcher, which would throw on it.
        if (text == null) return false;
        // пустое значение является подходящим
        if (text.equals("")) return true;

        String regexPattern = REGEX_PATTERN_SMS;
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(text);

        // E.g. "Hello 123" passes; a 17-character string or one containing a newline fails.
        return matcher.matches();
    }


    /**
     * Returns the call channel, then the SMS channel, each only when availableChannelsValues maps
     * it to a non-null, non-empty list; e.g. two call values and an empty SMS list yield just the
     * call channel.
     */
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(LinkedHashMap<Integer,
                                                                                          ArrayList<ChannelAllowableValue>> availableChannelsValues) {

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        if (isExistAnyPhoneNumber(mChannelNumberInCall, availableChannelsValues)) {
            channelsNumbers.add(mChannelNumberInCall);
        }
        if (isExistAnySms(mChannelNumberInSms, availableChannelsValues)) {
            channelsNumbers.add(mChannelNumberInSms);
        }

        return channelsNumbers;
    }
    private static boolean isExistAnyPhoneNumber(int channelNumberInCall,
                                                 LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> availableChannelsValues) {
        ArrayList<ChannelAllowableValue> allowableValues = availableChannelsValues.get(channelNumberInCall);
        return allowableValues != null && allowableValues.size() > 0;
    }
    private static boolean isExistAnySms(int channelNumberInSms,
                                         LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> availableChannelsValues) {
        ArrayList<ChannelAllowableValue> allowableValues = availableChannelsValues.get(channelNumberInSms);
        return allowableValues != null && allowableValues.size() > 0;
    }

    /**
     * True for either configured channel; gives the same result as isInGsmChannel.
     */
    public boolean isGsmChannel(int channelNumber) {
        return isCallChannel(channelNumber) || isSmsChannel(channelNumber);
    }
    public boolean isCallChannel(int channelNumber) {
        return channelNumber == mChannelNumberInCall;
    }
    public boolean isSmsChannel(int channelNumber) {
        return channelNumber == mChannelNumberInSms;
    }

    /**
     * The only command key offered for GSM channels is the name of the InValue command type.
     */
    public LinkedHashSet<String> getAllCommandsKeysOfChannel() {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.InValue.toString());

        return commands;
    }

    /**
     * Tags come from string resources through App's context; if the call and SMS channel numbers
     * are equal, the SMS tag replaces the call tag in the single entry.
     */
    public LinkedHashMap<Integer, String> getDefaultTagsOfAvailableValuesByChannelsNumbers() {
        String tagPhone = App.getContext().getString(R.string.default_tag_call);
        String tagSms = App.getContext().getString(R.string.default_tag_sms);

        LinkedHashMap<Integer, String> tagsOfAvailableValues = new LinkedHashMap<>();
        tagsOfAvailableValues.put(mChannelNumberInCall, tagPhone);
        tagsOfAvailableValues.put(mChannelNumberInSms, tagSms);

        return tagsOfAvailableValues;
    }

    /**
     * Only the SMS channel has an extra parameter, whose choices are the phone numbers defined on
     * the call channel; any other channel number gets an empty map.
     */
    public LinkedHashMap<String, Integer> getVariantsOfAddParam(LinkedHashMap<Integer,
                                                                ArrayList<ChannelAllowableValue>> availableChannelsValues,
                                                                int channelNumber) {
        LinkedHashMap<String, Integer> variantsOfAddParam = new LinkedHashMap<>();

        if (channelNumber == mChannelNumberInSms) {
            variantsOfAddParam = getPhoneNumbersForClause(availableChannelsValues);
        }

        return variantsOfAddParam;
    }
    /**
     * Keys come from ChannelAllowableValueUtils.createKeyForValue with the call channel number and
     * each value's position; an absent list yields an empty map, and two values with the same key
     * keep the later position.
     */
    private LinkedHashMap<String, Integer> getPhoneNumbersForClause(LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> availableChannelsValues) {
        ArrayList<ChannelAllowableValue> allowableValues = availableChannelsValues.get(mChannelNumberInCall);
        if (allowableValues == null) return new LinkedHashMap<>();

        LinkedHashMap<String, Integer> phoneNumbers = new LinkedHashMap<>();
        for (ChannelAllowableValue allowableValue : allowableValues) {
            String key = ChannelAllowableValueUtils.createKeyForValue(mChannelNumberInCall, allowableValue.position);
            phoneNumbers.put(key, allowableValue.position);
        }

        return phoneNumbers;
    }

    /**
     * Paired with getVariantsOfAddParam: the SMS channel gets the phone label resource, every
     * other channel an empty title.
     */
    public String getTitleOfAddParamForClause(int channelNumber) {

        String title = "";

        if (channelNumber == mChannelNumberInSms) {
            title = App.getContext().getString(R.string.clause_add_param_label_phone);
        }

        return title;
    }

    /**
     * The SMS extra parameter takes its values from the call channel; other channels get
     * CHANNEL_VALUE_UNDEFINED (-1).
     */
    public int getChannelNumberOfAddParam(int channelNumber) {
        int variantsOfAddParamChannelNumber = CHANNEL_VALUE_UNDEFINED;

        if (channelNumber == mChannelNumberInSms) {
            variantsOfAddParamChannelNumber = mChannelNumberInCall;
        }

        return variantsOfAddParamChannelNumber;
    }

    public boolean isInGsmChannel(int channelNumber) {
        return  (channelNumber == mChannelNumberInCall) || (channelNumber == mChannelNumberInSms);
    }

    public int getMaxCountOfAvailablePhonesNumbers() {
        return mMaxCountOfAvailablePhonesNumbers;
    }
    public int getNumberOfFirstParamForAvailablePhonesNumbers() {
        return mNumberOfFirstParamForAvailablePhonesNumbers;
    }

    public int getChannelNumberInCall() {
        return mChannelNumberInCall;
    }
    public int getChannelNumberInSms() {
        return mChannelNumberInSms;
    }

    /**
     * The result always holds only the call and SMS keys, call first, with -1 for a missing or
     * null value; other source keys are dropped, and equal channel numbers leave one entry with
     * the SMS value.
     */
    public LinkedHashMap<Integer, Integer> convertGsmChannelsValuesFromModelForUi(Map<Integer, Integer> gsmChannelsValuesModel) {
        LinkedHashMap<Integer, Integer> gsmChannelsValuesUi = new LinkedHashMap<>();

        Integer callValue = gsmChannelsValuesModel.get(mChannelNumberInCall);
        gsmChannelsValuesUi.put(mChannelNumberInCall, (callValue == null) ? CHANNEL_VALUE_UNDEFINED : callValue);

        Integer messageValue = gsmChannelsValuesModel.get(mChannelNumberInSms);
        gsmChannelsValuesUi.put(mChannelNumberInSms, (messageValue == null) ? CHANNEL_VALUE_UNDEFINED : messageValue);

        return gsmChannelsValuesUi;
    }
    /**
     * Mirror of the model-to-UI conversion; PARAM_VALUE_UNDEFINED is also -1, so a round trip
     * keeps both keys and their values.
     */
    public LinkedHashMap<Integer, Integer> convertGsmChannelsValuesFromUiForModel(Map<Integer, Integer> gsmChannelsValuesUi) {
        LinkedHashMap<Integer, Integer> gsmChannelsValuesModel = new LinkedHashMap<>();

        Integer callValue = gsmChannelsValuesUi.get(mChannelNumberInCall);
        gsmChannelsValuesModel.put(mChannelNumberInCall, (callValue == null) ? PARAM_VALUE_UNDEFINED : callValue);

        Integer messageValue = gsmChannelsValuesUi.get(mChannelNumberInSms);
        gsmChannelsValuesModel.put(mChannelNumberInSms, (messageValue == null) ? PARAM_VALUE_UNDEFINED : messageValue);

        return gsmChannelsValuesModel;
    }

    /**
     * Copies each parameter number from the first phone parameter up to, but not including, first
     * plus count; e.g. first 10 and count 10 copy keys 10 through 19, filling absent ones with -1
     * and dropping keys outside that range.
     */
    public LinkedHashMap<Integer, Integer> convertGsmParamsValuesFromModelForUi(Map<Integer, Integer> gsmParamsValuesModel) {
        LinkedHashMap<Integer, Integer> gsmParamsValuesUi = new LinkedHashMap<>();

        for (int numb = mNumberOfFirstParamForAvailablePhonesNumbers;
             numb < (mNumberOfFirstParamForAvailablePhonesNumbers + mCountOfParamsOfAvailablePhonesNumbers);
             numb ++) {
            Integer numbValue = gsmParamsValuesModel.get(numb);
            gsmParamsValuesUi.put(numb, (numbValue == null) ? PARAM_VALUE_UNDEFINED : numbValue);
        }

        return gsmParamsValuesUi;
    }
    /**
     * Same range and filling as convertGsmParamsValuesFromModelForUi, in the other direction.
     */
    public LinkedHashMap<Integer, Integer> convertGsmParamsValuesFromUiForModel(Map<Integer, Integer> gsmParamsValuesUi) {
        LinkedHashMap<Integer, Integer> gsmParamsValuesModel = new LinkedHashMap<>();

        for (int numb = mNumberOfFirstParamForAvailablePhonesNumbers;
             numb < (mNumberOfFirstParamForAvailablePhonesNumbers + mCountOfParamsOfAvailablePhonesNumbers);
             numb ++) {
            Integer numbValue = gsmParamsValuesUi.get(numb);
            gsmParamsValuesModel.put(numb, (numbValue == null) ? PARAM_VALUE_UNDEFINED : numbValue);
        }

        return gsmParamsValuesModel;
    }

    /**
     * Static so the constructor can derive the per-instance count; a maximum of 0 or less gives a
     * count that makes the converter loops copy nothing.
     */
    private static int getCountOfParamsOfAvailablePhonesNumbers(int maxCountOfAvailablePhonesNumbers) {
        return PARAMS_COUNT_PER_PHONE_NUMBER * maxCountOfAvailablePhonesNumbers;
    }

    /**
     * Returns false for every channel number.
     */
    public boolean isOutGsmChannel(int numb) {
        return false;
    }

}
