package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay33Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings form for a controller with three outputs and three inputs. Positive keys are numbered
 * controller parameters built per mode; negative keys are UI-only values such as names, visibility
 * and speech tags.
 */
public class ThreeOutThreeInParametersView extends ControllerParametersViewBase {

    private EditText chOut1Name;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private Spinner chOut1Type;
    private Spinner chOut1InitValue;

    private EditText chOut2Name;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private Spinner chOut2Type;
    private Spinner chOut2InitValue;

    private EditText chOut3Name;
    private EditText chOut3DelayOn;
    private EditText chOut3DelayOff;
    private Spinner chOut3Type;
    private Spinner chOut3InitValue;

    private EditText chIn1Name;
    private Spinner chIn1Type;
    private Spinner chIn1Link;

    private EditText chIn2Name;
    private Spinner chIn2Type;
    private Spinner chIn2Link;

    private EditText chIn3Name;
    private Spinner chIn3Type;
    private Spinner chIn3Link;

    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;

    private CheckBox chbSecurityModeRollet;

    private EditText impulseTime;
    private EditText blockTimeout;

    private Spinner chInLinkRolletMode;

    private EditText etLiftMaxTime;
    private EditText etLiftBlockTime;
    private EditText etRotationMaxTime;
    private EditText etRotationBlockTime;
    private EditText etComfortLowerPercentage;
    private EditText etComfortRotationStepsCount;

    private Spinner chInLinkJalousieMode;

    private EditText etCommandImpulseTime_Gate1;
    private EditText etPartOpenTime_Gate1;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;
    private EditText etSpeechTagOut3OnUsual;
    private EditText etSpeechTagOut3OffUsual;

    private EditText etSpeechTagIn1On;
    private EditText etSpeechTagIn1Off;
    private EditText etSpeechTagIn2On;
    private EditText etSpeechTagIn2Off;
    private EditText etSpeechTagIn3On;
    private EditText etSpeechTagIn3Off;

    private EditText etSpeechTagOpenRollet;
    private EditText etSpeechTagCloseRollet;

    private EditText etSpeechTagLift;
    private EditText etSpeechTagLower;
    private EditText etSpeechTagTurnUp;
    private EditText etSpeechTagTurnDown;
    private EditText etSpeechTagComfort;

    private EditText etSpeechTagOpenGate1;
    private EditText etSpeechTagCloseGate1;
    private EditText etSpeechTagPartOpenGate1;

    private int mMode = 0;

    /**
     * Parameter 0 holds the mode. If it is absent, every mode panel is hidden and -1 is returned,
     * so callers must handle -1 separately from a real mode code.
     */
    private int getModeCodeByControllerParam() {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());

        if(null == modeParam) {
            hideParamsOfAllModes();
            return -1;
        }

        int mode = Relay33Helper.getInstance().getModeCode(modeParam.getValue());

        return mode;
    }

    /**
     * Packs the mode byte at index 0 and the flags byte at index 1 into one int. Byte order is set
     * by Converter with the false argument, so the two indexes must stay as they are.
     */
    private int getModeAndFlags(int mode) {
        byte[] modeAndFlagsArray = new byte[2];
        modeAndFlagsArray[0] = ControllersParametersHelper.getModeByte(mode);
        modeAndFlagsArray[1] = getFlagsByte();

        return Converter.byteArrayToInt(modeAndFlagsArray, false);
    }

    /**
     * Internet control and scenarios are stored as "disable" flags, so a checked box clears the
     * bit. The security flag can only be set when the current mMode has mode bits 1, the rollet
     * branch used by the speech tag and title switches. In every other mode it is forced to false
     * whatever the checkbox shows. This reads mMode, not the mode passed to getModeAndFlags.
     */
    private byte getFlagsByte() {
        byte flagsByte = 0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());

        boolean securityByRolletModeStatus = false;

        if(ControllersParametersHelper.getModeBits(mMode) == 1) {
            securityByRolletModeStatus = chbSecurityModeRollet.isChecked();
        }

        flagsByte = ControllersParametersHelper.addSecurityFlagToFlagsByte(flagsByte, securityByRolletModeStatus);

        return flagsByte;
    }

    /**
     * Only usual mode reads every channel from the UI. Keys 1-4, 5-8 and 9-12 are type, delay-on,
     * delay-off and init value for outputs 1, 2 and 3. Keys 13-16 are type and link for inputs 1
     * and 2, and key 17 is input 3 packed.
     */
    private void setParamsForUsualMode(Map<Integer, Integer> map) {
        map.put(1, getOut1TypeValue());
        map.put(2, getOut1DelayOnValue());
        map.put(3, getOut1DelayOffValue());
        map.put(4, getOut1InitValue());

        map.put(5, getOut2TypeValue());
        map.put(6, getOut2DelayOnValue());
        map.put(7, getOut2DelayOffValue());
        map.put(8, getOut2InitValue());

        map.put(9, getOut3TypeValue());
        map.put(10, getOut3DelayOnValue());
        map.put(11, getOut3DelayOffValue());
        map.put(12, getOut3InitValue());

        map.put(13, getIn1TypeValue());
        map.put(14, getIn1Link());

        map.put(15, getIn2TypeValue());
        map.put(16, getIn2Link());

        map.put(17, getIn3TypeAndLinkValue());
    }

    /**
     * Outputs 1 and 2 get the fixed type 5 and the same impulse time and block timeout, reusing
     * the delay-on and delay-off slots. Their spinners are ignored. Inputs 1 and 2 get the fixed
     * type 4. Output 3 and input 3 stay user-controlled in every mode.
     */
    private void setParamsForRolletMode(Map<Integer, Integer> map) {
        int impulseTime = getImpulseTime();
        int blockTimeout = getBlockTimeout();
        // Position 0 of the rollet link spinner means unlinked, which gives link 0 for both
        // inputs.
        boolean isInChannelsUnlinkedInRolletMode = isInChannelsUnlinkedInRolletMode();
        // In1 -> link 1, In2 -> link 2, or 0 when the inputs are unlinked
        int linkIn1 = (!isInChannelsUnlinkedInRolletMode) ? 1 : 0;
        int linkIn2 = (!isInChannelsUnlinkedInRolletMode) ? 2 : 0;

        map.put(1, 5);
        map.put(2, impulseTime);
        map.put(3, blockTimeout);
        map.put(4, 0);

        map.put(5, 5);
        map.put(6, impulseTime);
        map.put(7, blockTimeout);
        map.put(8, 0);

        map.put(9, getOut3TypeValue());
        map.put(10, getOut3DelayOnValue());
        map.put(11, getOut3DelayOffValue());
        map.put(12, getOut3InitValue());

        map.put(13, 4);
        map.put(14, linkIn1);

        map.put(15, 4);
        map.put(16, linkIn2);

        map.put(17, getIn3TypeAndLinkValue());
    }

    /**
     * Output 1 carries the lift times and output 2 the rotation times, both in tenths of a second.
     * Only this mode writes keys 18 and 19.
     */
    private void setParamsForJalousieMode(Map<Integer, Integer> map) {
        int liftMaxTime = getLiftMaxTime();
        int liftBlockTime = getLiftBlockTime();
        int rotationMaxTime = getRotationMaxTime();
        int rotationBlockTime = getRotationBlockTime();
        int comfortLowerTime = getComfortLowerTime();
        int comfortRotationStepsCount = getComfortRotationStepsCount();

        // Unlike rollet mode, this flag is tested negated, so "linked" (position 0) yields links
        // 0.
        boolean isInChannelsLinkedInJalousieMode = isInChannelsLinkedInJalousieMode();
        // In1 -> link 1, In2 -> link 2, or 0 when the first spinner item is selected
        int linkIn1 = (!isInChannelsLinkedInJalousieMode) ? 1 : 0;
        int linkIn2 = (!isInChannelsLinkedInJalousieMode) ? 2 : 0;

        map.put(1, 5);
        map.put(2, liftMaxTime);
        map.put(3, liftBlockTime);
        map.put(4, 0);

        map.put(5, 5);
        map.put(6, rotationMaxTime);
        map.put(7, rotationBlockTime);
        map.put(8, 0);

        map.put(9, getOut3TypeValue());
        map.put(10, getOut3DelayOnValue());
        map.put(11, getOut3DelayOffValue());
        map.put(12, getOut3InitValue());

        // The comfort lowering value is read with the integer parser, not the tenths parser, so it
        // is stored unscaled.
        map.put(18, comfortLowerTime);
        map.put(19, comfortRotationStepsCount);

        map.put(13, 4);
        map.put(14, linkIn1);

        map.put(15, 4);
        map.put(16, linkIn2);

        map.put(17, getIn3TypeAndLinkValue());
    }


    /**
     * Delay-off slots and both input links are always 0 in this mode. Output 2's delay-on slot
     * carries the part-open time.
     */
    private void setParamsForGate1Mode(Map<Integer, Integer> map) {
        int commandImpulseTime = getCommandImpulseTime_Gate1();
        int partOpenTime = getPartOpenTime_Gate1();

        map.put(1, 5);
        map.put(2, commandImpulseTime);
        map.put(3, 0);
        map.put(4, 0);

        map.put(5, 5);
        map.put(6, partOpenTime);        // gate 1 part open time
        map.put(7, 0);
        map.put(8, 0);

        map.put(9, getOut3TypeValue());
        map.put(10, getOut3DelayOnValue());
        map.put(11, getOut3DelayOffValue());
        map.put(12, getOut3InitValue());

        map.put(13, 4);
        map.put(14, 0);

        map.put(15, 4);
        map.put(16, 0);

        map.put(17, getIn3TypeAndLinkValue());
    }

    private int getOut1TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut1Type));
    }

    private int getOut2TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut2Type));
    }

    private int getOut3TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut3Type));
    }

    private int getIn1TypeValue() {
        return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(chIn1Type));
    }

    private int getIn2TypeValue() {
        return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(chIn2Type));
    }

    /**
     * Input 3 type and link share parameter 17, one byte each, while inputs 1 and 2 use separate
     * keys. The byte casts keep only the low 8 bits, so a link position of -1 (nothing selected)
     * is stored as 0xFF.
     */
    private int getIn3TypeAndLinkValue() {
        byte[] typeAndLinkArr = new byte[2];
        typeAndLinkArr[0] = (byte) getIn3TypeValue();
        typeAndLinkArr[1] = (byte) getIn3Link();

        return Converter.byteArrayToInt(typeAndLinkArr, false);
    }

    private int getIn3TypeValue() {
        return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(chIn3Type));
    }

    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    private int getOut1InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut1InitValue));
    }

    private int getOut2DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut2DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    private int getOut2InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut2InitValue));
    }

    private int getOut3DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut3DelayOn);
    }

    private int getOut3DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut3DelayOff);
    }

    private int getOut3InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut3InitValue));
    }

    /**
     * Returns the adapter position, not the item's value, so stored values depend on the spinner's
     * item order. It is -1 when nothing is selected.
     */
    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Turns a decimal number of seconds into tenths, truncated toward zero: "1.5" gives 15 and
     * "0.25" gives 2. Empty or unparsable text gives 0 and is logged, never thrown. "NaN" gives 0,
     * and huge values saturate at Integer.MAX_VALUE through intValue().
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        String valueStr = editText.getText().toString();
        int valueDelayTime = 0;
        try {
            Double delayTime = Double.valueOf(valueStr);
            delayTime *= 10;
            valueDelayTime = delayTime.intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
        }

        return valueDelayTime;
    }

    private int getIn1Link() {
        return getValueOfSpinnerItem(chIn1Link);
    }

    private int getIn2Link() {
        return getValueOfSpinnerItem(chIn2Link);
    }

    private int getIn3Link() {
        return getValueOfSpinnerItem(chIn3Link);
    }

    private int getImpulseTime() {
        return getValueOfTimeEditTextItem(impulseTime);
    }

    private int getBlockTimeout() {
        return getValueOfTimeEditTextItem(blockTimeout);
    }

    private int getLiftMaxTime() {
        return getValueOfTimeEditTextItem(etLiftMaxTime);
    }

    private int getLiftBlockTime() {
        return getValueOfTimeEditTextItem(etLiftBlockTime);
    }

    private int getRotationMaxTime() { return getValueOfTimeEditTextItem(etRotationMaxTime); }

    private int getRotationBlockTime() {
        return getValueOfTimeEditTextItem(etRotationBlockTime);
    }

    private int getComfortLowerTime() {
        return getValueOfEditTextItem(etComfortLowerPercentage);
    }

    private int getComfortRotationStepsCount() {
        return getValueOfEditTextItem(etComfortRotationStepsCount);
    }

    private int getCommandImpulseTime_Gate1() {     return getValueOfTimeEditTextItem(etCommandImpulseTime_Gate1); }

    private int getPartOpenTime_Gate1() {     return getValueOfTimeEditTextItem(etPartOpenTime_Gate1); }

    /**
     * Whole numbers only. Empty text and "0" return 0 without parsing; text such as "1.5" fails to
     * parse and also returns 0, so a fraction here is silently lost.
     */
    private int getValueOfEditTextItem(EditText editText) {
        int retValue = 0;

        String valueStr = editText.getText().toString();
        if(!valueStr.equals("") && !valueStr.equals("0")) {
            try {
                retValue = Integer.valueOf(valueStr);
            } catch (NumberFormatException e) {
                MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getComfortRotationStepsCount() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
            }
        }

        return retValue;
    }

    private boolean isInChannelsUnlinkedInRolletMode() {
        boolean isUnlinked = false;

        int valueLinked = chInLinkRolletMode.getSelectedItemPosition();
        if(valueLinked == 0) {
            isUnlinked = true;
        }

        return isUnlinked;
    }

    /**
     * Returns true only for spinner position 0, and setParamsForJalousieMode then writes 0 for
     * both links. The rollet check below also treats position 0 as the zero-link case.
     */
    private boolean isInChannelsLinkedInJalousieMode() {
        boolean isLinked = false;

        int linkValue = chInLinkJalousieMode.getSelectedItemPosition();
        if(linkValue == 0) {
            isLinked = true;
        }

        return isLinked;
    }

    /**
     * Names use -1..-6, visibility -7..-12, speech switch -100 and connection tags -98/-99.
     * Channel tags start at -101 and depend on the current mode, so tags of other modes are left
     * out of the map.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-1, getOut1Name());
        map.put(-2, getOut2Name());
        map.put(-3, getOut3Name());

        map.put(-4, getIn1Name());
        map.put(-5, getIn2Name());
        map.put(-6, getIn3Name());

        map.put(-7, getVisibilityOut1());
        map.put(-8, getVisibilityOut2());
        map.put(-9, getVisibilityOut3());

        map.put(-10, getVisibilityIn1());
        map.put(-11, getVisibilityIn2());
        map.put(-12, getVisibilityIn3());

        // Stored as the literal "speech_enable" or "speech_disable", never as a boolean.
        map.put(-100, getParamValueSpeechEnable());

        map.putAll(getSpeechTagsOfConnection());
        map.putAll(getSpeechTagsOfChannelsByMode());

        return map;
    }

    private String getOut1Name() {
        String out1Name = chOut1Name.getText().toString();
        return out1Name;
    }

    private String getOut2Name() {
        String out2Name = chOut2Name.getText().toString();
        return out2Name;
    }

    private String getOut3Name() {
        String out3Name = chOut3Name.getText().toString();
        return out3Name;
    }

    private String getIn1Name() {
        String in1Name = chIn1Name.getText().toString();
        return in1Name;
    }

    private String getIn2Name() {
        String in2Name = chIn2Name.getText().toString();
        return in2Name;
    }

    private String getIn3Name() {
        String in3Name = chIn3Name.getText().toString();
        return in3Name;
    }

    private String getParamValueSpeechEnable() {
        String valueStr = "speech_disable";

        if(chbSpeechStatus.isChecked()) {
            valueStr = "speech_enable";
        }

        return valueStr;
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-99, getSpeechTagConnected());
        map.put(-98, getSpeechTagDisconnected());

        return map;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * Rollet, jalousie and gate modes drop the output 1 and 2 tags (-101..-104) and add their own
     * keys, while keeping the output 3 and input tags. Any mode bits outside 0-3 yield an empty
     * map, not an error.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsByMode() {
        int modeBits = ControllersParametersHelper.getModeBits(mMode);

        switch (modeBits) {
            case 0: {
                return getSpeechTagsOfChannelsUsual();
            }
            case 1: {
                return getSpeechTagsOfChannelsRollet();
            }
            case 2: {
                return getSpeechTagsOfChannelsJalousie();
            }
            case 3: {
                return getSpeechTagsOfChannelsGate1();
            }

        }
        return new HashMap<Integer, String>();
    }

    private Map<Integer, String> getSpeechTagsOfChannelsUsual() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-101, getSpeechTagOut1OnUsual());
        map.put(-102, getSpeechTagOut1OffUsual());

        map.put(-103, getSpeechTagOut2OnUsual());
        map.put(-104, getSpeechTagOut2OffUsual());

        map.put(-105, getSpeechTagOut3OnUsual());
        map.put(-106, getSpeechTagOut3OffUsual());

        map.put(-107, getSpeechTagIn1On());
        map.put(-108, getSpeechTagIn1Off());

        map.put(-109, getSpeechTagIn2On());
        map.put(-110, getSpeechTagIn2Off());

        map.put(-111, getSpeechTagIn3On());
        map.put(-112, getSpeechTagIn3Off());

        return map;
    }

    private String getSpeechTagOut1OnUsual() {
        return etSpeechTagOut1OnUsual.getText().toString();
    }

    private String getSpeechTagOut1OffUsual() {
        return etSpeechTagOut1OffUsual.getText().toString();
    }

    private String getSpeechTagOut2OnUsual() {
        return etSpeechTagOut2OnUsual.getText().toString();
    }

    private String getSpeechTagOut2OffUsual() {
        return etSpeechTagOut2OffUsual.getText().toString();
    }

    private String getSpeechTagOut3OnUsual() {
        return etSpeechTagOut3OnUsual.getText().toString();
    }

    private String getSpeechTagOut3OffUsual() {
        return etSpeechTagOut3OffUsual.getText().toString();
    }

    private String getSpeechTagIn1On() { return etSpeechTagIn1On.getText().toString(); }

    private String getSpeechTagIn1Off() { return etSpeechTagIn1Off.getText().toString(); }

    private String getSpeechTagIn2On() { return etSpeechTagIn2On.getText().toString(); }

    private String getSpeechTagIn2Off() { return etSpeechTagIn2Off.getText().toString(); }

    private String getSpeechTagIn3On() { return etSpeechTagIn3On.getText().toString(); }

    private String getSpeechTagIn3Off() { return etSpeechTagIn3Off.getText().toString(); }

    /**
     * Keys -113/-114 replace the output 1 and 2 on/off tags, because those outputs are driven as
     * one rollet.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsRollet() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-113, getSpeechTagOpenRollet());
        map.put(-114, getSpeechTagCloseRollet());

        map.put(-105, getSpeechTagOut3OnUsual());
        map.put(-106, getSpeechTagOut3OffUsual());

        map.put(-107, getSpeechTagIn1On());
        map.put(-108, getSpeechTagIn1Off());

        map.put(-109, getSpeechTagIn2On());
        map.put(-110, getSpeechTagIn2Off());

        map.put(-111, getSpeechTagIn3On());
        map.put(-112, getSpeechTagIn3Off());

        return map;
    }

    private String getSpeechTagOpenRollet() {
        return etSpeechTagOpenRollet.getText().toString();
    }

    private String getSpeechTagCloseRollet() {
        return etSpeechTagCloseRollet.getText().toString();
    }

    /**
     * Gate tags use -120..-122 in place of the output 1 and 2 tags.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsGate1() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-120, getSpeechTagOpenGate1());
        map.put(-121, getSpeechTagCloseGate1());
        map.put(-122, getSpeechTagPartOpenGate1());

        map.put(-105, getSpeechTagOut3OnUsual());
        map.put(-106, getSpeechTagOut3OffUsual());
        map.put(-107, getSpeechTagIn1On());
        map.put(-108, getSpeechTagIn1Off());

        map.put(-109, getSpeechTagIn2On());
        map.put(-110, getSpeechTagIn2Off());

        map.put(-111, getSpeechTagIn3On());
        map.put(-112, getSpeechTagIn3Off());

        return map;
    }

    private String getSpeechTagOpenGate1() {
        return etSpeechTagOpenGate1.getText().toString();
    }

    private String getSpeechTagCloseGate1() {
        return etSpeechTagCloseGate1.getText().toString();
    }

    private String getSpeechTagPartOpenGate1() {
        return etSpeechTagPartOpenGate1.getText().toString();
    }

    /**
     * Jalousie tags use -115..-119 in place of the output 1 and 2 tags.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsJalousie() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-115, getSpeechTagLift());
        map.put(-116, getSpeechTagLower());
        map.put(-117, getSpeechTagTurnUp());
        map.put(-118, getSpeechTagTurnDown());
        map.put(-119, getSpeechTagComfort());

        map.put(-105, getSpeechTagOut3OnUsual());
        map.put(-106, getSpeechTagOut3OffUsual());
        map.put(-107, getSpeechTagIn1On());
        map.put(-108, getSpeechTagIn1Off());

        map.put(-109, getSpeechTagIn2On());
        map.put(-110, getSpeechTagIn2Off());

        map.put(-111, getSpeechTagIn3On());
        map.put(-112, getSpeechTagIn3Off());

        return map;
    }

    private String getSpeechTagLift() {
        return etSpeechTagLift.getText().toString();
    }

    private String getSpeechTagLower() {
        return etSpeechTagLower.getText().toString();
    }

    private String getSpeechTagTurnUp() {
        return etSpeechTagTurnUp.getText().toString();
    }

    private String getSpeechTagTurnDown() {
        return etSpeechTagTurnDown.getText().toString();
    }

    private String getSpeechTagComfort() {
        return etSpeechTagComfort.getText().toString();
    }

    /**
     * Uses the same mode-bit dispatch as the speech tags. Unknown mode bits return an empty map.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        int modeBits = ControllersParametersHelper.getModeBits(mMode);

        switch (modeBits) {
            case 0: {
                return getAllCommandsTitlesForUsualMode();
            }
            case 1: {
                return getAllCommandsTitlesForRolletMode();
            }
            case 2: {
                return getAllCommandsTitlesForJalousieMode();
            }
            case 3: {
                return getAllCommandsTitlesForGate1Mode();
            }
        }

        return new HashMap<Integer, ArrayList<String>>();
    }

    /**
     * Returns mMode unchanged. It is 0 unless the code sets it elsewhere.
     */
    @Override
    public int getControllerModeCode() {
        return mMode;
    }
}
