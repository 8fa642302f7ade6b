package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

/**
 * View параметров контроллера СБУ122 (с энергомониторингом)
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private View mainView;
    private Resources r;

    private EditText chOut1Name;
    private EditText chOut2Name;
    private EditText chIn1Name, chIn1NameRolletMode, chIn1NameJalousieMode, chIn1NameCurtainMode;

    private EditText etSpeechTagOut1OnUsual, etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual, etSpeechTagOut2OffUsual;
    private EditText etSpeechTagIn1OnUsual, etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn1OnRollet, etSpeechTagIn1OffRollet;

    private EditText etRotationBlockTime;
    private EditText etComfortLowerPercentage;
    private EditText etComfortRotationStepsCount;

    private String controllerAlias;
    /**
     * When true, timeouts are shown in tenths with a decimal point and zero is allowed. For
     * example, a stored 15 is shown as "1.5". When false, values are whole numbers and a zero is
     * shown as 1.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout = false;


    /**
     * With hardware params disabled, the container is hidden and etRotationBlockTime stays null.
     */
    private void initEditTextRotationBlockTime() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_rotation_block_timeout_container).setVisibility(View.GONE);
        } else {
            etRotationBlockTime = (EditText) mainView.findViewById(R.id.params_relay122_rotation_block_timeout);
            initEditTextOfParam(etRotationBlockTime, 7);
            // The input type and the watcher must both follow the same flag, or the keyboard would
            // accept values the watcher rejects.
            etRotationBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            etRotationBlockTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
        }
    }


    /**
     * With hardware params disabled, the container is hidden and etComfortLowerPercentage stays
     * null.
     */
    private void initEditTextComfortLowerPercentage() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_comfort_lower_percentage_container).setVisibility(View.GONE);
        } else {
            etComfortLowerPercentage = (EditText) mainView.findViewById(R.id.params_relay122_comfort_lower_percentage);
            initEditTextOfIntegerParam(etComfortLowerPercentage, 13);
            // Accepted range is 0 to 100.
            etComfortLowerPercentage.addTextChangedListener(createIntegerTextWatcher(0, 100));
        }
    }


    /**
     * With hardware params disabled, the container is hidden and etComfortRotationStepsCount stays
     * null.
     */
    private void initEditTextComfortRotationStepsCount() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_comfort_rotation_count_container).setVisibility(View.GONE);
        } else {
            etComfortRotationStepsCount = (EditText) mainView.findViewById(R.id.params_relay122_comfort_rotation_count);
            initEditTextOfIntegerParam(etComfortRotationStepsCount, 14);
            // Accepted range is 0 to 10.
            etComfortRotationStepsCount.addTextChangedListener(createIntegerTextWatcher(0, 10));
        }
    }

    /**
     * If the parameter is missing, the field is left untouched and no focus listener is attached.
     * The zero-to-1 substitution applies only in integer mode. In decimal mode the raw value is
     * divided by 10, so a stored 0 is shown as "0.0".
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int number) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(number, controller.getParameters());
        if (param == null) {
            return;
        } else {
            int value = param.getValue() == 0 ? 1 : param.getValue();
            String sValue;
            // In decimal mode the substituted value is ignored and the raw parameter value is
            // used.
            if (!canUseDecimalTimeoutAndZeroTimeout) { sValue = String.valueOf(value); } else { sValue = String.valueOf((double) param.getValue() / 10d); }
            et.setText(sValue);
            et.setOnFocusChangeListener(etFocusChangeListener);
        }
    }

    /**
     * A missing parameter shows "1" in integer mode or "0.0" in decimal mode, but no focus
     * listener is attached.
     */
    private void initEditTextOfParam(EditText et, int number) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(number, controller.getParameters());
        if (param == null) {
            et.setText( !canUseDecimalTimeoutAndZeroTimeout ? "1" : "0.0");
        } else {
            String sVal;
            if (!canUseDecimalTimeoutAndZeroTimeout) { sVal = String.valueOf(param.getValue()); } else { sVal = String.valueOf((double) param.getValue() / 10d); }
            // Only integer mode can produce "0" here, because the decimal text of zero is "0.0".
            // As a result, integer fields never show zero, while decimal fields keep it.
            if (sVal.equals("") || sVal.equals("0")) { sVal = !canUseDecimalTimeoutAndZeroTimeout ? "1" : "0.0"; }
            et.setText(sVal);
            et.setOnFocusChangeListener(etFocusChangeListener);
        }
    }

    /**
     * Shows the parameter as a whole number, and zero is kept. A missing parameter shows "0"
     * without a focus listener.
     */
    private void initEditTextOfIntegerParam(EditText et, int number) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(number, controller.getParameters());
        if (param == null) {
            et.setText("0");
        } else {
            String sVal = String.valueOf(param.getValue());
            if (sVal.equals("")) { sVal = "0"; }

            et.setText(sVal);
            et.setOnFocusChangeListener(etFocusChangeListener);
        }
    }


    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_relay122_ch1_name);
        try {
            // Channel 0 is output 1. An empty stored name falls back to the default string. Any
            // failure while reading the channel leaves the field empty, so the first edit takes
            // the insert path.
            String sOut1Name = controller.getChannel(0).getName().equals("") ? r.getString(R.string.controllers_channel_out1) : controller.getChannel(0).getName();
            chOut1Name.setText(sOut1Name);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }

        // The watcher is added only after the initial setText, so loading the stored name does not
        // insert it into the speech tags a second time.
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut1Name.addTextChangedListener(createTextWatcherForOut1Name());
    }

    private TextWatcher createTextWatcherForOut1Name() {
        return new TextWatcher() {
            String prevAlias = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before the edit is kept here, because afterTextChanged only sees the
                // result and needs the old name to find it in the speech tags.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String alias = s.toString();

                // A name that was empty before this edit has nothing to replace, so it is
                // inserted. This also covers a name that failed to load and a name the user
                // cleared.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            // Adds the new name to both Usual speech tags of output 1. Padding the tag text with
            // spaces lets the controller alias match only as a whole word, including at the start
            // or end. If the controller alias is found, the name goes right after it; otherwise it
            // goes at position 0. For example, with tag " lamp on " and controller alias "lamp",
            // the position is 0 + 4 + 2 = 6, just past " lamp ".
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String sSpeechOn = " " + etSpeechTagOut1OnUsual.getText() + " ";
                int insertPos = 0;
                if (sSpeechOn.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOn = StringHelper.insertSubstring(sSpeechOn, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagOut1OnUsual.setText(sSpeechOn);

                String sSpeechOff =" " +  etSpeechTagOut1OffUsual.getText() + " ";
                insertPos = 0;
                if (sSpeechOff.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOff = StringHelper.insertSubstring(sSpeechOff, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagOut1OffUsual.setText(sSpeechOff);
            }

            // Swaps the old output 1 name for the new one in both Usual speech tags. Both names
            // are trimmed and matched with a space on each side, so only whole words change, and
            // String.replace changes every occurrence. An empty new name leaves only the
            // surrounding spaces behind.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String sSpeechOn = (" " + etSpeechTagOut1OnUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOut1OnUsual.setText(sSpeechOn);
                String sSpeechOff = (" " + etSpeechTagOut1OffUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOut1OffUsual.setText(sSpeechOff);
            }
        };
    }


    private void initEditTextOut2Name() {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_relay122_ch2_name);
        try {
            // Channel 1 is output 2, and an empty stored name falls back to the default. On
            // failure the field stays empty, the same as for output 1.
            String sOut2Name = controller.getChannel(1).getName().equals("") ? r.getString(R.string.controllers_channel_out2) : controller.getChannel(1).getName();
            chOut2Name.setText(sOut2Name);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }

        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut2Name.addTextChangedListener(createTextWatcherForOut2Name());
    }

    private TextWatcher createTextWatcherForOut2Name() {
        return new TextWatcher() {
            String prevAlias = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String alias = s.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut2(alias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut2(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut2(String newAlias) {
                String sSpeechOn = " " + etSpeechTagOut2OnUsual.getText() + " ";
                int insertPos = 0;
                if (sSpeechOn.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOn = StringHelper.insertSubstring(sSpeechOn, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagOut2OnUsual.setText(sSpeechOn);

                String sSpeechOff =" " +  etSpeechTagOut2OffUsual.getText() + " ";
                insertPos = 0;
                if (sSpeechOff.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOff = StringHelper.insertSubstring(sSpeechOff, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagOut2OffUsual.setText(sSpeechOff);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut2(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String sSpeechOn = (" " + etSpeechTagOut2OnUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOut2OnUsual.setText(sSpeechOn);
                String sSpeechOff = (" " + etSpeechTagOut2OffUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOut2OffUsual.setText(sSpeechOff);
            }
        };
    }


    private void initEditTextIn1Name_Usual() {
        chIn1Name = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name);
        try {
            // Channel 2 is input 1. This field and the rollet, jalousie and curtain fields all
            // start from the same channel 2 name.
            String sIn1Name = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1Name.setText(sIn1Name);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn1Name_Usual() Exception = " + e);
            chIn1Name.setText("");
        }
        chIn1Name.setOnFocusChangeListener(etFocusChangeListener);
        // This watcher updates only the In1 Usual speech tags, not the mode-specific ones.
        chIn1Name.addTextChangedListener(createTextWatcherForIn1NameUsual());
    }

    private void initEditTextIn1Name_Rollet() {
        chIn1NameRolletMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_rollet_mode);
        try {
            String sIn1NameRollet = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameRolletMode.setText(sIn1NameRollet);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn1Name_Rollet() Exception = " + e);
            chIn1NameRolletMode.setText("");
        }
        chIn1NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
        // This watcher updates only the In1 Rollet speech tags, so the Usual tags are left as they
        // are.
        chIn1NameRolletMode.addTextChangedListener(createTextWatcherForIn1NameRollet());

    }

    private void initEditTextIn1Name_Jalousie() {
        chIn1NameJalousieMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_jalousie_mode);
        try {
            String sIn1NameJalousie = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameJalousieMode.setText(sIn1NameJalousie);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn1Name_Jalousie() Exception = " + e);
            chIn1NameJalousieMode.setText("");
        }
        chIn1NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameJalousieMode.addTextChangedListener(createTextWatcherForIn1NameJalousie());

    }

    /**
     * The curtain field uses the gate1-mode view id.
     */
    private void initEditTextIn1Name_Curtain() {
        chIn1NameCurtainMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_gate1_mode);
        try {
            String sIn1NameCurtain = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameCurtainMode.setText(sIn1NameCurtain);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn1Name_Curtain() Exception = " + e);
            chIn1NameCurtainMode.setText("");
        }
        chIn1NameCurtainMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameCurtainMode.addTextChangedListener(createTextWatcherForIn1NameCurtain());
    }

    private TextWatcher createTextWatcherForIn1NameUsual() {
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { prevAlias = s.toString(); }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String alias = s.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            // Same rule as for output 1, except that it writes to the In1 Usual speech tags.
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String sSpeechOn = " " + etSpeechTagIn1OnUsual.getText() + " ";
                int insertPos = 0;
                if (sSpeechOn.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOn = StringHelper.insertSubstring(sSpeechOn, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagIn1OnUsual.setText(sSpeechOn);

                String sSpeechOff =" " +  etSpeechTagIn1OffUsual.getText() + " ";
                insertPos = 0;
                if (sSpeechOff.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOff = StringHelper.insertSubstring(sSpeechOff, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagIn1OffUsual.setText(sSpeechOff);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String sSpeechOn = (" " + etSpeechTagIn1OnUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OnUsual.setText(sSpeechOn);
                String sSpeechOff = (" " + etSpeechTagIn1OffUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OffUsual.setText(sSpeechOff);
            }
        };
    }

    private TextWatcher createTextWatcherForIn1NameRollet() {
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { prevAlias = s.toString(); }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String alias = s.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            // Same rule as for output 1, except that it writes to the In1 Rollet speech tags.
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String sSpeechOn = " " + etSpeechTagIn1OnRollet.getText() + " ";
                int insertPos = 0;
                if (sSpeechOn.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOn = StringHelper.insertSubstring(sSpeechOn, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagIn1OnRollet.setText(sSpeechOn);

                String sSpeechOff =" " +  etSpeechTagIn1OffRollet.getText() + " ";
                insertPos = 0;
                if (sSpeechOff.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOff = StringHelper.insertSubstring(sSpeechOff, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagIn1OffRollet.setText(sSpeechOff);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String sSpeechOn = (" " + etSpeechTagIn1OnRollet.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OnRollet.setText(sSpeechOn);
                String sSpeechOff = (" " + etSpeechTagIn1OffRollet.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OffRollet.setText(sSpeechOff);
            }
        };
    }


}
