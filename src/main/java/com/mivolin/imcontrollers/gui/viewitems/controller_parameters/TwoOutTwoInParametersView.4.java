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
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

/**
 * Parameter editor that fills its fields from controller parameters by number and filters input as
 * it is typed. It also keeps the output speech tags in step with the channel names and serves as
 * the listener for the delay wizard dialog.
 */
public class TwoOutTwoInParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private EditText      chOut1DelayOff, chOut2DelayOn, chOut2DelayOff;

    private EditText      etLiftMaxTime, etLiftBlockTime, etRotationMaxTime, etRotationBlockTime, etComfortLowerPercentage, etComfortRotationStepsCount;
    private EditText      etImpulseTime_Rollet, etBlockTimeout_Rollet;

    private EditText      chOut1Name, chOut2Name, chIn1Name;

    private EditText      etSpeechTagOut1OnUsual, etSpeechTagOut1OffUsual, etSpeechTagOut2OnUsual, etSpeechTagOut2OffUsual;

    /**
     * Anchor word in the speech tags. A new channel name is inserted right after it.
     */
    private String controllerAlias;

    private View mainView;

    private Resources r;

    /**
     * Selects integer mode (raw values, zero shown as 1) or decimal mode (values stored in tenths,
     * decimal point allowed). It decides both the displayed text and which watcher filters input.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;




    /**
     * Input filter for timing fields in integer mode. Rejected text is replaced by the last
     * accepted text.
     */
    private TextWatcher createIntegerNotZeroTextWatcherForDelayOnOff()
    {
        return new TextWatcher() {

            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    previousText = "";
                }
                else {

                    // Typing a lone "0" first clears previousText. If the check below rejects it,
                    // the field falls back to empty rather than to the last accepted number.
                    if(s.toString().equals("0"))
                        previousText = "";

                    if (ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(s.toString()))
                        previousText = s.toString().substring(0, s.length());
                    else {
                        // Writing into s from afterTextChanged fires this watcher again. The
                        // second pass sees previousText, which was accepted earlier or is empty,
                        // so the loop ends after one extra call.
                        s.replace(0, s.length(), previousText);
                    }
                }
            }
        };
    }

    /**
     * Input filter for timing fields in decimal mode. Same revert rule, plus a one-decimal limit.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff()
    {
        return new TextWatcher() {

            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    previousText = "";
                }
                else {

                    if(s.toString().equals("0"))
                        previousText = "";

                        // Decimal mode also needs at most one digit after the point, matching
                        // tenths storage. With "1.2" accepted, typing "1.25" reverts to "1.2".
                        if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                                && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString()))
                            previousText = s.toString().substring(0, s.length());
                        else {
                            s.replace(0, s.length(), previousText);
                        }
                }
            }
        };
    }



    /**
     * Input filter for whole-number fields with an inclusive range. An out-of-range or unparseable
     * value reverts to the last accepted text.
     */
    private TextWatcher createIntegerTextWatcher(final int minValue, final int maxValue)
    {
        return new TextWatcher() {

            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(s.length() == 0) {
                    previousText = "";
                }
                else {

                    if(s.toString().equals("")) {
                        previousText = String.valueOf(minValue);
                    }

                    boolean isIntegerInRange = true;
                    try {
                        // Parsed as double, so text such as "-" or "." throws and is rejected.
                        // Bounds are inclusive: with 0..100, both "0" and "100" pass.
                        double value = Double.valueOf(s.toString());
                        isIntegerInRange = value >= minValue && value <= maxValue;
                    }
                    catch (Exception e) {
                        isIntegerInRange = false;
                        MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView afterTextChanged() Exception = " + e);
                    }

                    if (isIntegerInRange) {


                        // "00" is rewritten to "0". The rewrite re-enters this watcher, which then
                        // accepts "0".
                        if( s.toString().equals("00")
                                || s.toString().equals("")) {
                            previousText = "0";
                            s.replace(0, s.length(), previousText);
                        }
                        else
                            previousText = s.toString().substring(0, s.length());
                    }
                    else {
                        s.replace(0, s.length(), previousText);
                    }
                }
            }
        };
    }


    private void initEditTextDelayOffChOut1()
    {
        // With hardware params disabled the method returns before the field is assigned, so
        // chOut1DelayOff stays null. Any later reader has to allow for that.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut1DelayOff = (EditText) mainView.findViewById(R.id.params_relay122_ch1_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut1DelayOff, 3);



        // The decimal flag is set only in decimal mode. In integer mode the keyboard offers no
        // decimal point.
        chOut1DelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        // The watcher is added after initEditTextOfParamWithNotZeroValue has set the text, so the
        // initial value never passes through it. Its previousText starts as "", so the first
        // rejected edit empties the field instead of restoring the loaded value.
        chOut1DelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnChOut2()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch2_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut2DelayOn = (EditText) mainView.findViewById(R.id.params_relay122_ch2_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut2DelayOn, 6);


        chOut2DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        chOut2DelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());

    }


    private void initEditTextDelayOffChOut2()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch2_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut2DelayOff = (EditText) mainView.findViewById(R.id.params_relay122_ch2_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut2DelayOff, 7);


        chOut2DelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);


        chOut2DelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());

    }






    private void initButWizardDelayOn()
    {
        mainView.findViewById(R.id.params_relay122_rollet_delay_on_wizard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogWizardDelayOnRollet();
            }
        });
    }


    private DialogWizardDelayOnRollet mDialogWizardDelayOnRollet;


    private void showDialogWizardDelayOnRollet()
    {
        // Prevents stacking a second wizard while one is already on screen.
        if(mDialogWizardDelayOnRollet != null && mDialogWizardDelayOnRollet.isShowing())
            return;

        // This view is passed as the wizard's listener. The current impulse and block timeout
        // values are read at the moment the dialog opens.
        mDialogWizardDelayOnRollet = DialogFactory.showDialogWizardDelayOnRollet(activity, controller.getIdentifier(), getImpulseTime_Rollet(), getBlockTimeout_Rollet(), this);
        mDialogWizardDelayOnRollet.show();
    }




    private void initEditTextImpulseTimeRollet()
    {
        etImpulseTime_Rollet = (EditText) mainView.findViewById(R.id.params_relay122_impulse_time);
        // Unlike the other fields, the EditText is looked up before the check and the field itself
        // is hidden, so etImpulseTime_Rollet is never null afterwards. No input watcher is
        // attached here.
        if(hardwareParamsDisable) {
            etImpulseTime_Rollet.setVisibility(View.GONE);
            return;
        }

        initEditTextOfParamWithNotZeroValue(etImpulseTime_Rollet, 2);
    }

    private void initEditTextBlockTimeout_Rollet()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_block_timeout_container).setVisibility(View.GONE);
            return;
        }

        etBlockTimeout_Rollet = (EditText) mainView.findViewById(R.id.params_relay122_block_timeout);
        // Parameter 3 also fills chOut1DelayOff, so both fields start from the same stored value.
        // Likewise, parameter 2 fills both the impulse time and the lift max time.
        initEditTextOfParamWithNotZeroValue(etBlockTimeout_Rollet, 3);
    }





    private void initEditTextLiftMaxTime()
    {
        if(hardwareParamsDisable) {
            findViewById(R.id.params_relay122_lift_time_container).setVisibility(View.GONE);
            return;
        }

        etLiftMaxTime = (EditText) mainView.findViewById(R.id.params_relay122_lift_time);
        initEditTextOfParamWithNotZeroValue(etLiftMaxTime, 2);

        etLiftMaxTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etLiftMaxTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());

    }

    private void initEditTextLiftBlockTime()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_lift_block_time_container).setVisibility(View.GONE);
            return;
        }

        etLiftBlockTime = (EditText) mainView.findViewById(R.id.params_relay122_lift_block_time);
        initEditTextOfParamWithNotZeroValue(etLiftBlockTime, 3);

        etLiftBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etLiftBlockTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());


    }

    private void initEditTextRotationMaxTime()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_rotation_timeout_container).setVisibility(View.GONE);
            return;
        }

        etRotationMaxTime = (EditText) mainView.findViewById(R.id.params_relay122_rotation_timeout);
        initEditTextOfParamWithNotZeroValue(etRotationMaxTime, 6);

        etRotationMaxTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etRotationMaxTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());


    }

    private void initEditTextRotationBlockTime()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_rotation_block_timeout_container).setVisibility(View.GONE);
            return;
        }

        etRotationBlockTime = (EditText) mainView.findViewById(R.id.params_relay122_rotation_block_timeout);
        // Uses initEditTextOfParam, unlike the other timing fields. A missing parameter here still
        // gets a default, and a zero shows as "0.0" or "1".
        initEditTextOfParam(etRotationBlockTime , 7);


        etRotationBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etRotationBlockTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextComfortLowerPercentage()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_comfort_lower_percentage_container).setVisibility(View.GONE);
            return;
        }

        etComfortLowerPercentage = (EditText) mainView.findViewById(R.id.params_relay122_comfort_lower_percentage);
        // Integer fields show the stored value as is, with no tenths scaling.
        initEditTextOfIntegerParam(etComfortLowerPercentage, 13);

        // Comfort values are limited to 0..100 as typed. The steps count below is limited to
        // 0..10.
        etComfortLowerPercentage.addTextChangedListener(createIntegerTextWatcher(0, 100));
    }

    private void initEditTextComfortRotationStepsCount()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_comfort_rotation_count_container).setVisibility(View.GONE);
            return;
        }

        etComfortRotationStepsCount = (EditText) mainView.findViewById(R.id.params_relay122_comfort_rotation_count);
        initEditTextOfIntegerParam(etComfortRotationStepsCount, 14);

        etComfortRotationStepsCount.addTextChangedListener(createIntegerTextWatcher(0, 10));

    }



    /**
     * Loads a timing parameter into et and shows a stored zero as 1 in integer mode.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        // With no such parameter, the field keeps its layout text and gets no focus listener.
        if(param == null)
            return;

        // In integer mode a stored 0 is shown as 1. In decimal mode the raw value is used, so 0
        // shows as "0.0".
        int value = param.getValue() == 0 ? 1 : param.getValue();

        String valueStr = "";

        if(!canUseDecimalTimeoutAndZeroTimeout)
            valueStr = String.valueOf(value);
        else
            valueStr = String.valueOf(param.getValue()/10.0);

        et.setText(valueStr);

        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOfParam(EditText et, int paramNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        if(param == null)
        {
            // A missing parameter still gets a default value, but no focus listener.
            et.setText(canUseDecimalTimeoutAndZeroTimeout ? "0.0" : "1");
            return;
        }

        String valueStr = "";

        if(!canUseDecimalTimeoutAndZeroTimeout)
            valueStr = String.valueOf(param.getValue());
        else
            valueStr = String.valueOf(param.getValue()/10.0);


        // In decimal mode String.valueOf(0/10.0) gives "0.0", never "0", so this check turns a
        // zero into "1" only in integer mode.
        if(valueStr.equals("") || valueStr.equals("0"))
            et.setText(canUseDecimalTimeoutAndZeroTimeout ? "0.0" : "1");
        else
            et.setText(valueStr);


        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Loads an integer parameter as is, using "0" when it is missing.
     */
    private void initEditTextOfIntegerParam(EditText et, int paramNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        if(param == null)
        {
            et.setText("0");
            return;
        }

        String valueStr = String.valueOf(param.getValue());
        if(valueStr.equals(""))
            valueStr = "0";

        et.setText(valueStr);

        et.setOnFocusChangeListener(etFocusChangeListener);
    }






    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_relay122_ch1_name);
        try {
            String name;
            // An empty stored name falls back to the localized default label. If the lookup
            // throws, the field is left empty and the error is logged.
            if(controller.getChannel(0).getName().equals(""))
                name = r.getString(R.string.controllers_channel_out1);
            else
                name = controller.getChannel(0).getName();

            chOut1Name.setText(name);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);

        // The watcher is attached after setText, so loading the stored name does not rewrite the
        // speech tags.
        chOut1Name.addTextChangedListener(createTextWatcherForOut1Name());
    }


    private TextWatcher createTextWatcherForOut1Name()
    {
        return new TextWatcher() {

            String prevAlias = "";


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                // The tags are rebuilt on every keystroke. An empty previous name means nothing to
                // replace, so the new name is inserted. Otherwise the old name is swapped out as a
                // whole word.
                if ( prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }


            private void addNewAliasToSpeechTagsOfOut1(String alias)
            {
                // The text is padded with spaces so a match at the very start or end still has
                // spaces on both sides.
                String onTagOrig = " " + etSpeechTagOut1OnUsual.getText() + " ";

                // The whole-word position just past controllerAlias and its trailing space. For "
                // hall light " with alias "hall": 0 + 4 + 2 = 6, the 'l' of "light". If the alias
                // is absent, insertion is at 0. Only the first match is used.
                int indexForIns = onTagOrig.contains(" " + controllerAlias + " ")
                        ? onTagOrig.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2
                        : 0;

                String onTagNew = StringHelper.insertSubstring(onTagOrig, " " + alias + " ", indexForIns).trim();

                etSpeechTagOut1OnUsual.setText(onTagNew);



                String offTagOrig = " " + etSpeechTagOut1OffUsual.getText() + " ";

                int indexForIns2 = offTagOrig.contains(" " + controllerAlias + " ")
                        ? offTagOrig.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2
                        : 0;

                String offTagNew = StringHelper.insertSubstring(offTagOrig, " " + alias + " ", indexForIns2).trim();

                etSpeechTagOut1OffUsual.setText(offTagNew);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias)
            {
                // Both sides are padded with spaces, so only whole space-bounded words equal to
                // the old name change. String.replace changes every such non-overlapping
                // occurrence. If the old name is not found, the tag text is unchanged.
                String on = (" " + etSpeechTagOut1OnUsual.getText().toString() + " ").replace(" " + prevAlias.trim() + " ", " " + newAlias.trim() + " ").trim();
                etSpeechTagOut1OnUsual.setText(on);

                String off = (" " + etSpeechTagOut1OffUsual.getText().toString() + " ").replace(" " + prevAlias.trim() + " ", " " + newAlias.trim() + " ").trim();
                etSpeechTagOut1OffUsual.setText(off);
            }
        };
    }





    private void initEditTextOut2Name() {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_relay122_ch2_name);
        try {
            String name;
            if(controller.getChannel(1).getName().equals(""))
                name = r.getString(R.string.controllers_channel_out2);
            else
                name = controller.getChannel(1).getName();

            chOut2Name.setText(name);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }
        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);

        chOut2Name.addTextChangedListener(createTextWatcherForOut2Name());
    }


    private TextWatcher createTextWatcherForOut2Name()
    {
        return new TextWatcher() {

            String prevAlias = "";


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                if ( prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut2(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut2(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut2(String alias)
            {
                String onTagOrig = " " + etSpeechTagOut2OnUsual.getText() + " ";

                int indexForIns = onTagOrig.contains(" " + controllerAlias + " ")
                        ? onTagOrig.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2
                        : 0;

                String onTagNew = StringHelper.insertSubstring(onTagOrig, " " + alias + " ", indexForIns).trim();

                etSpeechTagOut2OnUsual.setText(onTagNew);



                String offTagOrig = " " + etSpeechTagOut2OffUsual.getText() + " ";

                int indexForIns2 = offTagOrig.contains(" " + controllerAlias + " ")
                        ? offTagOrig.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2
                        : 0;

                String offTagNew = StringHelper.insertSubstring(offTagOrig, " " + alias + " ", indexForIns2).trim();

                etSpeechTagOut2OffUsual.setText(offTagNew);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut2(String prevAlias, String newAlias)
            {
                String on = (" " + etSpeechTagOut2OnUsual.getText().toString() + " ").replace(" " + prevAlias.trim() + " ", " " + newAlias.trim() + " ").trim();
                etSpeechTagOut2OnUsual.setText(on);

                String off = (" " + etSpeechTagOut2OffUsual.getText().toString() + " ").replace(" " + prevAlias.trim() + " ", " " + newAlias.trim() + " ").trim();
                etSpeechTagOut2OffUsual.setText(off);
            }
        };
    }







    private void initEditTextIn1Name_Usual() {
        chIn1Name = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name);
        try {
            String name;
            if(controller.getChannel(2).getName().equals(""))
                name = r.getString(R.string.controllers_channel_in1);
            else
                name = controller.getChannel(2).getName();

            chIn1Name.setText(name);

        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView initEditTextIn1Name_Usual() Exception = " + e);
            chIn1Name.setText("");

        }
        chIn1Name.setOnFocusChangeListener(etFocusChangeListener);

        chIn1Name.addTextChangedListener(createTextWatcherForIn1NameUsual());
    }
}
