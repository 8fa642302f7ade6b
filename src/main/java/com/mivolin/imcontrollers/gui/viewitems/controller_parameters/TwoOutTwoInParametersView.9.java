package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameter editor for a controller with two outputs and two inputs. It turns the widget state
 * into numbered hardware parameters and negative-keyed UI parameters for one of four modes.
 */
public class TwoOutTwoInParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private Resources r;

    private  Spinner relayMode;

    private EditText chOut1Name;
    private  Spinner chOut1Type;
    private  Spinner chOut1InitValue;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;

    private EditText chOut2Name;
    private  Spinner chOut2Type;
    private  Spinner chOut2InitValue;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;

    private EditText chIn1Name;
    private  Spinner chIn1Type;
    private  Spinner chIn1Link;

    private EditText chIn2Name;
    private  Spinner chIn2Type;
    private  Spinner chIn2Link;

    private EditText etImpulseTime_Rollet;
    private EditText etBlockTimeout_Rollet;

    private EditText etCommandImpulseTime_Curtain;
    private EditText etPartOpenTime_Curtain;

    private EditText etLiftMaxTime;
    private EditText etLiftBlockTime;
    private EditText etRotationMaxTime;
    private EditText etRotationBlockTime;
    private EditText etComfortLowerPercentage;
    private EditText etComfortRotationStepsCount;

    private CheckBox chbVisibilityIn1_Jalousie;
    private CheckBox chbVisibilityIn2_Jalousie;

    private CheckBox chbVisibilityIn1_Curtain; // gate
    private CheckBox chbVisibilityIn2_Curtain; // gate


    private CheckBox chbSecurityModeRollet;
    private  Spinner chInLinkJalousieMode;

    private EditText chIn1NameRolletMode;
    private EditText chIn2NameRolletMode;

    private EditText chIn1NameJalousieMode;
    private EditText chIn2NameJalousieMode;

    private EditText chIn1NameCurtainMode;
    private EditText chIn2NameCurtainMode;

    private  Spinner chInLinkRolletMode;

    private CheckBox chbScenarios;
    private CheckBox chbModBusControl;
    private CheckBox chbInternetControl;
    private CheckBox chbSpeechStatus;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;


    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagIn1OnUsual;
    private EditText etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn2OnUsual;
    private EditText etSpeechTagIn2OffUsual;

    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;


    /**
     * Every mode switch in this class reads its mode bits from this value through getModeBits: 0
     * usual, 1 rollet, 2 jalousie, 3 curtain.
     */
    private int mMode = 0;


    /**
     * When true, time fields accept decimals and zero, as handled in getValueOfTimeEditTextItem.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;


    private void initChbVisibilityIn1_Jalousie() {
        chbVisibilityIn1_Jalousie = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_jalousie);

        // In1 is channel index 2 and In2 index 3 for isChannelVisible. The jalousie and curtain
        // check boxes read the same indices, so both start from the same stored flag.
        final boolean isVisible = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Jalousie.setChecked(isVisible);
    }

    private void initChbVisibilityIn2_Jalousie() {
        chbVisibilityIn2_Jalousie = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_jalousie);

        final boolean isVisible = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Jalousie.setChecked(isVisible);
    }

    private void initChbVisibilityIn1_Curtain() {
        chbVisibilityIn1_Curtain = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_gate1);

        final boolean isVisible = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Curtain.setChecked(isVisible);
    }

    private void initChbVisibilityIn2_Curtain() {
        chbVisibilityIn2_Curtain = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_gate1);

        final boolean isVisible = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Curtain.setChecked(isVisible);
    }


    /**
     * Builds the hardware parameter map from the current widget state. Key 0 always holds mode
     * plus flags, and keys 1 to 14 depend on the mode. The map is empty when hardware parameters
     * are disabled, and holds only key 0 when the mode bits fall outside 0 to 3.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        Map<Integer, Integer> params = new HashMap<>();

        if (hardwareParamsDisable) {
            return params;
        }

        final int modeAndFlags = getModeAndFlags(mMode);
        params.put(0, modeAndFlags);

        final int modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                setParamsForUsualMode(params);
                break;
            }
            case 1: {
                setParamsForRolletMode(params);
                break;
            }
            case 2: {
                setParamsForJalousieMode(params);
                break;
            }
            case 3: {
                setParamsForCurtainMode(params);
                break;
            }
        }

        return params;
    }


    /**
     * Positions 1 to 3 map to the same mode code. Position 0, -1 or any extra entry falls back to
     * code 0.
     */
    private int getModeCodeBySpinnerMode() {
        int modeCode;

        final int selectedItemPosition = getValueOfSpinnerItem(relayMode);
        switch (selectedItemPosition) {
            case 1: {
                modeCode = 1;
                break;
            }
            case 2: {
                modeCode = 2;
                break;
            }
            case 3: {
                modeCode = 3;
                break;
            }
            default: {
                modeCode = 0;
                break;
            }
        }

        return modeCode;
    }

    /**
     * Returns -1 when the controller has no parameter 0, after hiding every mode's section.
     * Callers must treat -1 as no mode.
     */
    private int getModeCodeByControllerParam() {
        final ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (modeParam == null) {
            hideParamsOfAllModes();
            return -1;
        }

        final int modeCode = Relay22Helper.getInstance().getModeCode(modeParam.getValue());
        return modeCode;
    }

    /**
     * The mode byte comes first in the array. The false argument of Converter.byteArrayToInt fixes
     * how the two bytes are combined, so swapping the elements changes the value stored under key
     * 0.
     */
    private int getModeAndFlags(final int mode) {
        final byte modeByte = ControllersParametersHelper.getModeByte(mode);

        byte flagsByte = getFlagsByte();

        final byte[] listForModeFlags = {modeByte, flagsByte};
        final int modeFlags = Converter.byteArrayToInt(listForModeFlags, false);

        return modeFlags;
    }

    private byte getFlagsByte() {
        // Internet control and scenarios are stored as "disable" flags, so their check boxes are
        // passed inverted: an unchecked box passes true. The ModBus state is passed as is.
        byte flags = 0;

        final boolean isInternetControlDisable = !chbInternetControl.isChecked();
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, isInternetControlDisable);

        final boolean isModBusControlEnable = chbModBusControl.isChecked();
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, isModBusControlEnable);

        final boolean isScenariosListDisable = !chbScenarios.isChecked();
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, isScenariosListDisable);

        // The security flag is only taken into account in rollet mode
        final boolean isRolletSecurityModeOn;
        final int modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 1: {
                isRolletSecurityModeOn = chbSecurityModeRollet.isChecked();
                break;
            }
            default: {
                isRolletSecurityModeOn = false;
                break;
            }
        }
        flags = ControllersParametersHelper.addSecurityFlagToFlagsByte(flags, isRolletSecurityModeOn);

        return flags;
    }

    /**
     * Usual mode is the only one that reads the per-channel spinners and delay fields. Keys 1 and
     * 5 are output types and 9 and 11 input types. Keys 2 to 4 and 6 to 8 hold delay-on, delay-off
     * and init value per output, and keys 10 and 12 hold the input links. Insertion order does not
     * matter since the map is a HashMap.
     */
    private void setParamsForUsualMode(Map<Integer, Integer> params) {
        int paramIndex;
        int paramValue;

        paramIndex = 1;
        paramValue = getOut1TypeValue();
        params.put(paramIndex, paramValue);

        paramIndex = 5;
        paramValue = getOut2TypeValue();
        params.put(paramIndex, paramValue);


        paramIndex = 9;
        paramValue = getIn1TypeValue();
        params.put(paramIndex, paramValue);

        paramIndex = 11;
        paramValue = getIn2TypeValue();
        params.put(paramIndex, paramValue);


        paramIndex = 2;
        paramValue = getOut1DelayOnValue();
        params.put(paramIndex, paramValue);

        paramIndex = 3;
        paramValue = getOut1DelayOffValue();
        params.put(paramIndex, paramValue);

        paramIndex = 4;
        paramValue = getOut1InitValue();
        params.put(paramIndex, paramValue);


        paramIndex = 6;
        paramValue = getOut2DelayOnValue();
        params.put(paramIndex, paramValue);

        paramIndex = 7;
        paramValue = getOut2DelayOffValue();
        params.put(paramIndex, paramValue);

        paramIndex = 8;
        paramValue = getOut2InitValue();
        params.put(paramIndex, paramValue);


        paramIndex = 10;
        paramValue = getIn1Link();
        params.put(paramIndex, paramValue);

        paramIndex = 12;
        paramValue = getIn2Link();
        params.put(paramIndex, paramValue);
    }

    private void setParamsForRolletMode(Map<Integer, Integer> params) {
        int paramIndex;
        int paramValue;

        final int impulseTimeMsec = getImpulseTime_Rollet();
        final int blockTimeoutMsec = getBlockTimeout_Rollet();

        final int initValueUp = 0;
        final int initValueDown = 0;


        int contactsInputValue1 = 0;
        int contactsInputValue2 = 0;

        // For these three controller types, the link spinner has three meaningful positions: 1
        // gives inputs 1 and 2, 2 gives 3 on both inputs, and anything else gives 0 on both. Other
        // types treat every non-zero position as 1 and 2.
        if ((controller.getType() == ControllerType.Relay122) || (controller.getType() == ControllerType.Roller100_1M) || (controller.getType() == ControllerType.Roller110_1M)) {
            final int modeIndex = getModeIndexInChannelsLinkedInRolletMode();
            switch (modeIndex) {
                case 1: {
                    contactsInputValue1 = 1;
                    contactsInputValue2 = 2;
                    break;
                }
                case 2: {
                    contactsInputValue1 = 3;
                    contactsInputValue2 = 3;
                    break;
                }
                default: {
                    contactsInputValue1 = 0;
                    contactsInputValue2 = 0;
                    break;
                }
            }

        } else {
            if (isInChannelsUnlinkedInRolletMode()) {
                contactsInputValue1 = 0;
                contactsInputValue2 = 0;
            } else {
                contactsInputValue1 = 1;
                contactsInputValue2 = 2;
            }
        }

        //OUT1
        paramIndex = 1;
        // Outside usual mode, the type spinners are not read: both outputs get type code 5 and
        // both inputs type code 4.
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //OUT2
        paramIndex = 5;
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //IN1
        paramIndex = 9;
        paramValue = 4;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 11;
        paramValue = 4;
        params.put(paramIndex, paramValue);


        //OUT1
        paramIndex = 2;
        // Rollet timing reuses the delay slots. Keys 2 and 6 take the impulse time, and keys 3 and
        // 7 take the block timeout, identical for both outputs. The init slots 4 and 8 are always
        // 0.
        paramValue = impulseTimeMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 3;
        paramValue = blockTimeoutMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 4;
        paramValue = initValueUp;
        params.put(paramIndex, paramValue);


        //OUT2
        paramIndex = 6;
        paramValue = impulseTimeMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 7;
        paramValue = blockTimeoutMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 8;
        paramValue = initValueDown;
        params.put(paramIndex, paramValue);


        //IN1
        paramIndex = 10;
        paramValue = contactsInputValue1;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 12;
        paramValue = contactsInputValue2;
        params.put(paramIndex, paramValue);
    }

    private void setParamsForJalousieMode(Map<Integer, Integer> params) {
        int paramIndex;
        int paramValue;

        final int timeUpMsec = getLiftMaxTime();
        final int timeUpOffsetMsec = getLiftBlockTime();

        final int timeDownMsec = getRotationMaxTime();
        final int timeDownOffsetMsec = getRotationBlockTime();
        final int timeOffsetMsec = getComfortLowerTime();
        final int steps = getComfortRotationStepsCount();

        final int initValueUp = 0;
        final int initValueDown = 0;


        // Unlike rollet mode, position 0 of the jalousie link spinner counts as linked and sends 0
        // on both inputs. Any other position sends 1 and 2.
        final boolean isInChannelsLinked = isInChannelsLinkedInJalousieMode();

        int contactsInputValue1 = isInChannelsLinked ? 0 : 1;
        int contactsInputValue2 = isInChannelsLinked ? 0 : 2;


        //OUT1
        paramIndex = 1;
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //OUT2
        paramIndex = 5;
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //IN1
        paramIndex = 9;
        paramValue = 4;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 11;
        paramValue = 4;
        params.put(paramIndex, paramValue);


        //OUT1
        paramIndex = 2;
        // Lift times go into the OUT1 delay slots 2 and 3, and rotation times into the OUT2 slots
        // 6 and 7.
        paramValue = timeUpMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 3;
        paramValue = timeUpOffsetMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 4;
        paramValue = initValueUp;
        params.put(paramIndex, paramValue);


        //OUT2
        paramIndex = 6;
        paramValue = timeDownMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 7;
        paramValue = timeDownOffsetMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 8;
        paramValue = initValueDown;
        params.put(paramIndex, paramValue);

        //IN1
        paramIndex = 10;
        paramValue = contactsInputValue1;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 12;
        paramValue = contactsInputValue2;
        params.put(paramIndex, paramValue);

        //JALOUSIE
        paramIndex = 13;
        // Key 13 gets the comfort lower percentage and key 14 the step count. Both are read as
        // plain integers and are not scaled by ten, even when decimal timeouts are allowed.
        paramValue = timeOffsetMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 14;
        paramValue = steps;
        params.put(paramIndex, paramValue);
    }

    private void setParamsForCurtainMode(Map<Integer, Integer> params) {
        int paramIndex;
        int paramValue;

        final int commandImpulseMsec = getCommandImpulseTime_Curtain();

        // Curtain mode always sends 0 for both block timeouts (keys 3 and 7) and for both input
        // links. Only keys 2 and 6 carry user input: the command impulse and the part-open time.
        final int stopBlockTimeoutMsec = 0;
        final int timeOffsetMsec = getPartOpenTime_Curtain();

        final int initValueUp = 0;
        final int initValueDown = 0;


        final int contactsInputValue1 = 0;
        final int contactsInputValue2 = 0;


        //OUT1
        paramIndex = 1;
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //OUT2
        paramIndex = 5;
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //IN1
        paramIndex = 9;
        paramValue = 4;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 11;
        paramValue = 4;
        params.put(paramIndex, paramValue);

        //OUT1
        paramIndex = 2;
        paramValue = commandImpulseMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 3;
        paramValue = stopBlockTimeoutMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 4;
        paramValue = initValueUp;
        params.put(paramIndex, paramValue);


        //OUT2
        paramIndex = 6;
        paramValue = timeOffsetMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 7;
        paramValue = stopBlockTimeoutMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 8;
        paramValue = initValueDown;
        params.put(paramIndex, paramValue);


        //IN1
        paramIndex = 10;
        paramValue = contactsInputValue1;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 12;
        paramValue = contactsInputValue2;
        params.put(paramIndex, paramValue);
    }

    private int getOut1TypeValue() {
        final boolean isIn = false;
        final int typeCodeBySpinnerTypeCode = getTypeValueBySpinnerValue(isIn, getValueOfSpinnerItem(chOut1Type));
        return typeCodeBySpinnerTypeCode;
    }

    private int getOut2TypeValue() {
        final boolean isIn = false;
        final int typeCodeBySpinnerTypeCode = getTypeValueBySpinnerValue(isIn, getValueOfSpinnerItem(chOut2Type));
        return typeCodeBySpinnerTypeCode;
    }

    private int getIn1TypeValue() {
        final boolean isIn = true;
        final int typeCodeBySpinnerTypeCode = getTypeValueBySpinnerValue(isIn, getValueOfSpinnerItem(chIn1Type));
        return typeCodeBySpinnerTypeCode;
    }

    private int getIn2TypeValue() {
        final boolean isIn = true;
        final int typeCodeBySpinnerTypeCode = getTypeValueBySpinnerValue(isIn, getValueOfSpinnerItem(chIn2Type));
        return typeCodeBySpinnerTypeCode;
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

    /**
     * The selected position itself becomes the parameter value, so reordering spinner entries
     * changes what is written. With nothing selected, Spinner returns -1 (INVALID_POSITION).
     */
    private int getValueOfSpinnerItem(final Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    // Decimal input is stored multiplied by 10; otherwise empty, zero or invalid input gives 1
    private int getValueOfTimeEditTextItem(final EditText editText) {
        final String valueStr = editText.getText().toString();
        int value = 0;

        // Without decimal input, only whole numbers are accepted and 0 is never returned. "", "0",
        // "00" and text such as "1.5" all end up as 1. Negative whole numbers pass through
        // unchanged.
        if (!canUseDecimalTimeoutAndZeroTimeout) {
            if (!valueStr.equals("") && !valueStr.equals("0")) {
                try {
                    value = Integer.valueOf(valueStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
                    value = 1;
                }
                // Catches zeros that the string check above misses, such as "00" or "+0".
                if (value == 0) {
                    value = 1;
                }
            } else {
                value = 1;
            }
        } else {
            // With decimal input allowed, the value is scaled by ten and truncated toward zero:
            // "1.5" gives 15, "0.25" gives 2 and "0" gives 0. Empty or non-numeric text throws
            // here and falls back to 0, so in this branch a zero can reach the parameter map.
            try {
                value = (int) (Double.valueOf(valueStr) * 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
                value = 0;
            }
        }

        return value;
    }

    private int getIn1Link() {
        return getValueOfSpinnerItem(chIn1Link);
    }

    private int getIn2Link() {
        return getValueOfSpinnerItem(chIn2Link);
    }


    private int getImpulseTime_Rollet() {
        return getValueOfTimeEditTextItem(etImpulseTime_Rollet);
    }

    private int getBlockTimeout_Rollet() {
        return getValueOfTimeEditTextItem(etBlockTimeout_Rollet);
    }

    private int getLiftMaxTime() {
        return getValueOfTimeEditTextItem(etLiftMaxTime);
    }

    private int getLiftBlockTime() {
        return getValueOfTimeEditTextItem(etLiftBlockTime);
    }

    private int getRotationMaxTime() {
        return getValueOfTimeEditTextItem(etRotationMaxTime);
    }

    private int getRotationBlockTime() {
        return getValueOfTimeEditTextItem(etRotationBlockTime);
    }

    private int getComfortLowerTime() {
        return getValueOfEditTextItem(etComfortLowerPercentage);
    }

    private int getComfortRotationStepsCount() {
        return getValueOfEditTextItem(etComfortRotationStepsCount);
    }

    private int getCommandImpulseTime_Curtain() {
        return getValueOfTimeEditTextItem(etCommandImpulseTime_Curtain);
    }

    private int getPartOpenTime_Curtain() {
        return getValueOfTimeEditTextItem(etPartOpenTime_Curtain);
    }


    /**
     * Unlike the time fields, there is no scaling by ten and no minimum of 1. Empty, "0" or
     * unparsable text gives 0, and negative numbers pass through.
     */
    private int getValueOfEditTextItem(final EditText editText) {
        final String valueStr = editText.getText().toString();
        int value = 0;

        if (!valueStr.equals("") && !valueStr.equals("0")) {
            try {
                value = Integer.valueOf(valueStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getComfortRotationStepsCount() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
            }
        }

        return value;
    }

    /**
     * The raw position is returned. Its meaning depends on the controller type, as decoded in
     * setParamsForRolletMode.
     */
    private int getModeIndexInChannelsLinkedInRolletMode() {
        return chInLinkRolletMode.getSelectedItemPosition();
    }

    /**
     * In rollet mode, position 0 of the link spinner means the inputs are unlinked.
     */
    private boolean isInChannelsUnlinkedInRolletMode() {
        return chInLinkRolletMode.getSelectedItemPosition() == 0;
    }

    private boolean isInChannelsLinkedInJalousieMode() {
        return chInLinkJalousieMode.getSelectedItemPosition() == 0;
    }


    /**
     * UI parameters use negative keys, kept apart from the hardware keys 0 to 14. Keys -1 to -4
     * hold names, -5 to -8 visibility, -9 the display mode and -100 the speech switch. Keys -99
     * and -98 hold connection tags, and -101 and below hold channel tags.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> params = new HashMap<>();

        params.put(-1, getOut1Name());
        params.put(-2, getOut2Name());

        params.put(-3, getIn1Name());
        params.put(-4, getIn2Name());


        params.put(-5, getVisibilityOut1());
        params.put(-6, getVisibilityOut2());

        params.put(-7, getVisibilityIn1());
        params.put(-8, getVisibilityIn2());

        params.put(-9, getDisplayMode());


        params.put(-100, getParamValueSpeechEnable());

        params.putAll(getSpeechTagsOfConnection());

        params.putAll(getSpeechTagsOfChannelsByMode());

        return params;
    }

    private String getOut1Name() {
        String name;

        // When the name field is null, the localized default channel name is used instead.
        if (chOut1Name != null) {
            name = chOut1Name.getText().toString();
        } else {
            name = AppCore.getContext().getString(R.string.controllers_channel_out1);
        }

        return name;
    }

    private String getOut2Name() {
        String name;

        if (chOut2Name != null) {
            name = chOut2Name.getText().toString();
        } else {
            name = AppCore.getContext().getString(R.string.controllers_channel_out2);
        }

        return name;
    }

    private String getIn1Name() {
        String name;

        // The input name comes only from the name field of the active mode; the other modes' name
        // fields are ignored. An unknown mode gives the default resource name.
        final int modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                name = chIn1Name.getText().toString();
                break;
            }
            case 1: {
                name = chIn1NameRolletMode.getText().toString();
                break;
            }
            case 2: {
                name = chIn1NameJalousieMode.getText().toString();
                break;
            }
            case 3: {
                name = chIn1NameCurtainMode.getText().toString();
                break;
            }
            default: {
                name = r.getString(R.string.controllers_channel_in1);
                break;
            }
        }

        return name;
    }

    private String getIn2Name() {
        String name;

        final int modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                name = chIn2Name.getText().toString();
                break;
            }
            case 1: {
                name = chIn2NameRolletMode.getText().toString();
                break;
            }
            case 2: {
                name = chIn2NameJalousieMode.getText().toString();
                break;
            }
            case 3: {
                name = chIn2NameCurtainMode.getText().toString();
                break;
            }
            default: {
                name = r.getString(R.string.controllers_channel_in2);
                break;
            }
        }

        return name;
    }

    /**
     * These literal strings are the stored values, not a boolean.
     */
    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        final Map<Integer, String> tags =  new HashMap<>();

        tags.put(-99, getSpeechTagConnected());
        tags.put(-98, getSpeechTagDisconnected());

        return tags;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }


    /**
     * Only the tags of the active mode are included; an unknown mode adds none.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsByMode() {
        Map<Integer, String> tags = new HashMap<>();

        final int modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                tags = getSpeechTagsOfChannelsUsual();
                break;
            }
            case 1: {
                tags = getSpeechTagsOfChannelsRollet();
                break;
            }
            case 2: {
                tags = getSpeechTagsOfChannelsJalousie();
                break;
            }
            case 3: {
                tags = getSpeechTagsOfChannelsCurtain();
                break;
            }
        }

        return tags;
    }

    private Map<Integer, String> getSpeechTagsOfChannelsUsual() {
        final Map<Integer, String> tags = new HashMap<>();

        tags.put(-101, getSpeechTagOut1OnUsual());
        tags.put(-102, getSpeechTagOut1OffUsual());

        tags.put(-103, getSpeechTagOut2OnUsual());
        tags.put(-104, getSpeechTagOut2OffUsual());

        tags.put(-105, getSpeechTagIn1OnUsual());
        tags.put(-106, getSpeechTagIn1OffUsual());

        tags.put(-107, getSpeechTagIn2OnUsual());
        tags.put(-108, getSpeechTagIn2OffUsual());

        return tags;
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


    private String getSpeechTagIn1OnUsual() {
        return etSpeechTagIn1OnUsual.getText().toString();
    }

    private String getSpeechTagIn1OffUsual() {
        return etSpeechTagIn1OffUsual.getText().toString();
    }


    private String getSpeechTagIn2OnUsual() {
        return etSpeechTagIn2OnUsual.getText().toString();
    }

    private String getSpeechTagIn2OffUsual() {
        return etSpeechTagIn2OffUsual.getText().toString();
    }


    /**
     * Rollet mode replaces the output tags with open and close tags (-109, -110). It reuses keys
     * -105 to -108 for the inputs, so those keys hold different fields depending on the mode.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsRollet() {
        final Map<Integer, String> tags = new HashMap<>();

        tags.put(-109, getSpeechTagOpenRollet());
        tags.put(-110, getSpeechTagCloseRollet());

        tags.put(-105, getSpeechTagIn1OnRollet());
        tags.put(-106, getSpeechTagIn1OffRollet());

        tags.put(-107, getSpeechTagIn2OnRollet());
        tags.put(-108, getSpeechTagIn2OffRollet());

        return tags;
    }

}
