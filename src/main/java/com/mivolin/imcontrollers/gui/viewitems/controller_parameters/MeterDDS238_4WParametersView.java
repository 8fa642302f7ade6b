/*
 * Builds the Android settings panel for one meter controller and reads it back. It inflates a
 * fixed layout and fills each widget from the controller's parameters, from channel 0 and from the
 * active system's channel commands. The base class later collects the edits through the getAll…
 * methods as numbered parameter maps. The constructor runs initObjects before initViews because
 * the views need the resources, the parameter copy list, the spinner adapters, the arrows and the
 * default speech words that initObjects prepares. Number fields are guarded by TextWatchers that
 * roll back invalid edits. Alias and output-name edits are copied into the speech-tag fields by
 * whole-word replacement. When hardwareParamsDisable is set, the control checkboxes and the output
 * type, initial state and delay widgets are hidden and left unassigned, and
 * getAllControllerParameters returns an empty map.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Handles one output channel, number 0, plus three limit parameters: minimum voltage, maximum
 * voltage and maximum current.
 */
@SuppressWarnings({"ResourceType", "FieldCanBeLocal"})
public class MeterDDS238_4WParametersView extends ControllerParametersViewBase {

    // Prefix for messages written through MivoLinLogWriter; each message adds the method name and
    // the exception text.
    private static final String TAG_LOG = "cMeterDDS238_4WParametersView ";
    private static final String TAG = "1m_c" + MeterDDS238_4WParametersView.class.getSimpleName();
    // Delay parameters are stored as integer tenths of the value shown. A stored 25 is shown as
    // 2.5, and typing 2.5 is saved as 25 (see getValueOfTimeEditTextItem).
    private static final int CHANNEL_VALUE_RATIO = 10;
    private View mainView;
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    // Working list filled in initControlParams. The output type, delays, initial state and mode
    // flags are read from it, while speech tags and the voltage/current limits are read from
    // controller.getParameters().
    private ArrayList<ControllersParameter> controllerParams;
    // Delay titles for the impulse and trigger output types. They are loaded once and swapped onto
    // the two delay labels whenever the type spinner changes.
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;
    private Resources resources;
    private Spinner spChOutType;
    private Spinner spChOutInitValue;
    private EditText etChOutDelayOn;
    private EditText etChOutDelayOff;
    private EditText etRelayChOutName;
    private TextView tvChOut;
    // Chevrons shown at the right of tvChOut: down after the output section is hidden, up after it
    // is shown.
    private Drawable arrowDown;
    private Drawable arrowUp;
    // Current controller alias. The output-name watcher looks for it in the output speech tags to
    // decide where a new output name goes, and onControllerAliasChanged keeps it current.
    private String controllerAlias;
    // Limit fields: both voltages are converted with ratio 1 and no decimals, the current with
    // ratio 100 and two decimals.
    private EditText mEtMinVoltage,mEtMaxVoltage,mEtMaxAmperage;

    //CH1-command
    private EditText etOutChannelCommandOnModeRelay;
    private EditText etOutChannelCommandOffModeRelay;

    //speech tags
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    // Words put after the controller alias and output name when default output speech tags are
    // built.
    private String speechTagOn;
    private String speechTagOff;
    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;

    //control flags
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    public MeterDDS238_4WParametersView(Context context, LayoutInflater inflaterToUse, ViewGroup viewGroup,
                                        Controller controller, Activity parentActivity) {

        super(context, inflaterToUse, viewGroup, controller, parentActivity);

        // initObjects must run first, because initViews reads resources, controllerParams, the
        // adapters, the arrows and speechTagOn/Off, which initObjects sets.
        initObjects();
        initViews();
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // No allowable values are supplied for any channel.
        return new LinkedHashMap<>();
    }

    @Override
    public int getControllerModeCode() {
        // Mode code 0, the same mode that getModeAndFlags passes to getModeByte.
        return 0;
    }

    // The three callbacks below are empty, so incoming channel, parameter and time updates do not
    // change this panel once it is built.
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) {

    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        // This panel never reports that it is waiting for parameters.
        return false;
    }

    // Watcher for the max-current field. An edit is kept only if it passes
    // ControllersParametersHelper.isDelayOnOffCorrect and
    // StringHelper.isDoubleWithOnlyTwoDecimalAfterPoint; otherwise the last accepted text is put
    // back.
    private TextWatcher createTextWatcherNumberWithOnlyTwoDecimalAfterPoint() {

        return new LoadedValueTextWatcher() {

            // Last text that passed both checks. It starts empty, so an invalid first edit clears
            // the field.
            private String previousText = "";

            public void afterTextChanged(Editable s) {

                // An empty field is allowed and resets the rollback point, so clearing the field
                // and typing again starts fresh.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // A lone "0" resets the rollback point first. If "0" then fails the checks, the
                // field reverts to empty rather than to an older value.
                if (s.toString().equals("0")) {
                    previousText = "";
                }

                if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                        && StringHelper.isDoubleWithOnlyTwoDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                } else {
                    // Replacing the Editable inside afterTextChanged fires this watcher again. The
                    // second pass sees previousText, which already passed or is empty, so it ends
                    // there.
                    s.replace(0, s.length(), previousText);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    // Same rollback scheme as the two-decimal watcher, but the decimal check is
    // StringHelper.isDoubleWithOnlyOneDecimalAfterPoint. It guards both delay fields and both
    // voltage fields; an edit that fails either check is replaced by the last accepted text.
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {

        return new LoadedValueTextWatcher() {

            private String previousText = "";

            public void afterTextChanged(Editable s) {

                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                if (s.toString().equals("0")) {
                    previousText = "";
                }

                if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                } else {
                    s.replace(0, s.length(), previousText);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    // Watcher on the output-name field that copies name edits into the two output speech tags.
    // beforeTextChanged stores the text as it was before each edit. afterTextChanged inserts the
    // new name when the old text was empty, and otherwise replaces the old name as a whole word.
    private TextWatcher createTextWatcherForOutName() {

        return new TextWatcher() {

            // Text of the field just before the current edit, set in beforeTextChanged.
            String prevAlias = "";

            // Typing a name one character at a time goes through both branches. From an empty
            // field, "L" is inserted; then "L" to "La" replaces the word " L " with " La ", and so
            // on for each keystroke.
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                // An empty previous name cannot be found in the tags, so the new name is inserted
                // instead of replaced.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut(String newAlias) {

                //add new alias to the speech tag of OutOn
                {
                    // The tag is padded with spaces so the alias can be matched as a whole word
                    // even at the very start or end.
                    String speechTagOutOnStr = " " + etSpeechTagOutOn.getText() + " ";

                    int posAlias;
                    // When the controller alias is not in the tag, the name goes at position 0.
                    // Otherwise posAlias points just past the space after the alias. Example:
                    // alias "Meter" and tag "Meter on" give " Meter on "; " Meter " is found at 0,
                    // and posAlias = 0 + 5 + 2 = 7, the index of "on".
                    if (!speechTagOutOnStr.contains(" " + controllerAlias + " ")) {
                        posAlias = 0;
                    } else {
                        int posControllerAlias = speechTagOutOnStr.indexOf(" " + controllerAlias + " ");
                        posAlias = posControllerAlias + controllerAlias.length() + 2;
                    }
                    // posAlias is passed to StringHelper.insertSubstring as the position for the
                    // space-wrapped name; trim removes the outer padding before the text is
                    // written back.
                    speechTagOutOnStr = StringHelper.insertSubstring(speechTagOutOnStr, " " + newAlias + " ", posAlias).trim();
                    etSpeechTagOutOn.setText(speechTagOutOnStr);
                }

                //add new alias to the speech tag of OutOff
                {
                    // Same position rule applied to the OFF tag, using the same controller alias.
                    String speechTagOutOffStr = " " + etSpeechTagOutOff.getText() + " ";
                    int posAlias;
                    if (!speechTagOutOffStr.contains(" " + controllerAlias + " ")) {
                        posAlias = 0;
                    } else {
                        int posController = speechTagOutOffStr.indexOf(" " + controllerAlias + " ");
                        posAlias = posController + controllerAlias.length() + 2;
                    }
                    speechTagOutOffStr = StringHelper.insertSubstring(speechTagOutOffStr, " " + newAlias + " ", posAlias).trim();
                    etSpeechTagOutOff.setText(speechTagOutOffStr);
                }
            }


            // Swaps whole-word occurrences of the old name for the new one in both output tags.
            // Example: old "Lamp", new "Light", tag "Meter Lamp on" is padded to " Meter Lamp on
            // ", becomes " Meter Light on ", then "Meter Light on". A word such as "Lamps" does
            // not match " Lamp " and is left as is.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {

                //get aliases without spaces
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                //replace prev alias by new alias in the speech tag of OutOn
                {
                    String speechTagOutOnStr = " " + etSpeechTagOutOn.getText().toString() + " ";
                    speechTagOutOnStr = speechTagOutOnStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                    speechTagOutOnStr = speechTagOutOnStr.trim();
                    etSpeechTagOutOn.setText(speechTagOutOnStr);
                }

                //replace prev alias by new alias in the speech tag of OutOff
                {
                    String speechTagOutOffStr = " " + etSpeechTagOutOff.getText().toString() + " ";
                    speechTagOutOffStr = speechTagOutOffStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                    speechTagOutOffStr = speechTagOutOffStr.trim();
                    etSpeechTagOutOff.setText(speechTagOutOffStr);
                }
            }

            // Runs before each edit, so afterTextChanged compares against the text the edit
            // started from.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    private void initObjects() {

        // Resources are cached first because every init step below reads strings or arrays through
        // this field.
        resources = getContext().getResources();

        initControlParams();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInLinkMode();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();

        // Set here, before initViews attaches the output-name watcher that reads it.
        controllerAlias = controller.getAlias();
    }

    private void initControlParams() {

        // Rebuilt from scratch with one ControllersParametersHelper.cloneControllerParameter
        // result per controller parameter, in the same order.
        controllerParams = new ArrayList<>();
        for (ControllersParameter param : controller.getParameters()) {
            controllerParams.add(ControllersParametersHelper.cloneControllerParameter(param));
        }
    }

    private void initDelayOnOffTitleStrings() {

        delayOnTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterType() {

        // Type choices. initSpinnerTypeChOut and its listener treat position 0 as impulse and
        // position 1 as trigger.
        String[] arr = resources.getStringArray(R.array.controllers_channel_type_impulse);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(arr));
        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        // Specify the layout to use when the list of choices appears
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {

        // Initial-state choices. ControllersParametersHelper converts between a stored value and a
        // position in this list: getPositionByInitValue when loading, getInitValueByPosition when
        // saving.
        String[] arr = resources.getStringArray(R.array.controllers_channel_init_values_on_off);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(arr));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        // Specify the layout to use when the list of choices appears
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkMode() {

        String[] arr = resources.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(arr));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        // Specify the layout to use when the list of choices appears
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {

        final int arrowDownID = R.drawable.chevron_down;
        // Both chevrons are created once here and reused on every toggle of the output section.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), arrowDownID, null);

        final int arrowUpID = R.drawable.chevron_up;
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), arrowUpID, null);
    }

    private void initSpeechTagsDefaultValues() {

        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);
    }

    private void initViews() {

        // Inflated with attachToRoot false and then added through addView, so this view holds the
        // layout as its child.
        mainView = inflater.inflate(R.layout.controller_parameters_view_meter_dds238_4w, parentViewGroup, false);
        addView(mainView);

        // With hardware parameters disabled, the three control containers are hidden and their
        // checkboxes are never assigned. getAllControllerParameters returns early in that mode, so
        // getFlagsByteOfControl never reads them.
        if (hardwareParamsDisable) {

            //check box "internet"
            final View clMainContainerInetCnt = mainView.findViewById(R.id.params_internet_control_container);
            clMainContainerInetCnt.setVisibility(View.GONE);

            //check box "diode"
            final View clContainerChbModbusCnt = mainView.findViewById(R.id.params_modbus_control_container);
            clContainerChbModbusCnt.setVisibility(View.GONE);

            //scenarios
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);

        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }
        // setVisibilityForAllSpeechElements looks its rows up with findViewById, so the speech
        // checkbox can be set up before the speech-tag EditText fields are assigned.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        //ch1 delay on/off
        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();
        initSpinnerTypeChOut();
        initSpinnerInitValueChOut();
        // The output name must exist before initEditTextSpeechTagOutOn/Off run, because they build
        // their default tags from getOutChannelName.
        initEditTextRelayChOutName();

        //ch1 commands
        initCommandsViews();

        initLlChOut();
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();

        //new param for MeterDDS238-4W
        initTitle_MinVoltage();
        initValue_MinVoltage();
        initTitle_MaxVoltage();
        initValue_MaxVoltage();
        initTitle_MaxAmperage();
        initValue_MaxAmperage();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initLlChOut() {

        tvChOut = findViewById(R.id.tv_meter_dds238_4w_param_out_container);
        tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The arrow follows the container state: hiding the container shows the down
                // chevron, showing it shows the up chevron.
                if (findViewById(R.id.ll_meter_dds238_4w_param_out_container).getVisibility() == View.VISIBLE) {

                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

                    findViewById(R.id.ll_meter_dds238_4w_param_out_container).setVisibility(View.GONE);

                } else {

                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);

                    findViewById(R.id.ll_meter_dds238_4w_param_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initSpinnerTypeChOut() {

        // Hidden and left unassigned when hardware parameters are disabled. getOutTypeValue is
        // reached only through getAllControllerParameters, which returns before that in this mode.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_meter_dds238_4w_ch1_relay_type_container).setVisibility(View.GONE);
            return;
        }
        spChOutType = mainView.findViewById(R.id.params_meter_dds238_4w_ch1_relay_type);
        // Parameter 1 holds the output type. If it is missing, the spinner gets no adapter and no
        // listener.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controllerParams);
        if (param == null) {
            return;
        }
        int value = param.getValue();
        // An impulse type selects position 0; any other value selects position 1, trigger.
        int position = ChannelsHelper.isImpulseByType(value) ? 0 : 1;
        initSpinnerType(spChOutType, position);
        // Attached after the initial selection. Position 1 shows the OFF command field and the
        // trigger delay titles; any other position hides that field and uses the impulse titles.
        spChOutType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                VibrateHelper.vibrateIfNecessary();
                if (position == 1) {
                    showOffTitleOut();
                    setDelayOnOffTitlesForTriggerMode();
                } else {
                    hideOffTitleOut();
                    setDelayOnOffTitlesForImpulseMode();
                }
                // Moves focus to the spinner, which takes focus away from any EditText being
                // edited.
                spChOutType.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void hideOffTitleOut() {

        // The OFF command field belongs only to the trigger type, so impulse mode hides its
        // container.
        final View llChOutCommandOnContainer = mainView.findViewById(R.id.params_meter_dds238_4w_ch1_command_off_container);
        llChOutCommandOnContainer.setVisibility(View.GONE);
    }

    private void showOffTitleOut() {

        final View llChOutCommandOnContainer = mainView.findViewById(R.id.params_meter_dds238_4w_ch1_command_off_container);
        llChOutCommandOnContainer.setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerMode() {

        final TextView tvDelayOnTitle = mainView.findViewById(R.id.tv_params_meter_dds238_4w_ch1_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);

        final TextView tvDelayOffTitle = mainView.findViewById(R.id.tv_params_meter_dds238_4w_ch1_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseMode() {

        final TextView tvDelayOnTitle = mainView.findViewById(R.id.tv_params_meter_dds238_4w_ch1_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);

        final TextView tvDelayOffTitle = mainView.findViewById(R.id.tv_params_meter_dds238_4w_ch1_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    private void initSpinnerInitValueChOut() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_meter_dds238_4w_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        spChOutInitValue = mainView.findViewById(R.id.params_meter_dds238_4w_ch1_relay_initial_state);
        // Parameter 4 holds the initial state; the helper turns its value into a spinner position.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controllerParams);
        if (param == null) {
            return;
        }
        int value = param.getValue();
        int position = ControllersParametersHelper.getPositionByInitValue(value);
        initSpinnerInitValues(spChOutInitValue, position);
    }

    private void initSpinnerType(Spinner spinner, int position) {

        initSpinner(spinner, spinnerArrayAdapterTypes, position);
    }

    private void initSpinnerInitValues(Spinner spinner, int position) {

        initSpinner(spinner, spinnerArrayAdapterInitValues, position);
    }

    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position) {

        spinner.setAdapter(adapter);
        // A position at or beyond the adapter size falls back to 0. For example, with two entries,
        // a stored position 3 shows the first entry.
        int positionUsed = position < adapter.getCount() ? position : 0;
        spinner.setSelection(positionUsed);
    }

    private void initCheckBoxInternetControl() {

        chbInternetControl = mainView.findViewById(R.id.params_internet_control);
        // The three flag checkboxes read the same mode parameter. Each helper tests its own flag
        // in that value, and the checkbox is checked when the helper returns true.
        int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controllerParams);
        boolean disable = ControllersParametersHelper.isEnableInternetControl(valueOfModeParam);
        chbInternetControl.setChecked(disable);
    }

    private void initCheckBoxModbusControl() {

        chbModBusControl = mainView.findViewById(R.id.params_diode);
        int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controllerParams);
        boolean disable = ControllersParametersHelper.isEnableModBusControl(valueOfModeParam);
        chbModBusControl.setChecked(disable);
    }

    private void initTextViewIp() {

        // Shows the controller's home-network IP as reported by ControllersManager, after the
        // prefix "IP ".
        String iP = "IP" + " " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        TextView textView = mainView.findViewById(R.id.params_ip);
        textView.setText(iP);
    }

    private void initCheckBoxScenarios() {

        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controllerParams);
        boolean disable = ControllersParametersHelper.isEnableScenarios(valueOfModeParam);
        chbScenarios.setChecked(disable);
    }

    private void initCheckBoxSpeech() {

        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);
        // The initial state comes from controller.getParameters(), and the speech-tag rows are
        // shown or hidden to match before the listener is attached.
        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);
        int visibility = isSpeechEnable ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibility = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);
                // Turning speech on while voice notifications are off in the app preferences
                // notifies the user; the checkbox stays checked.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {

        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter paramConnect = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String tag;
        // A missing parameter, or a title of exactly five spaces, falls back to the controller
        // alias followed by the resource word for connected.
        if (paramConnect == null || paramConnect.getTitle().equals("     ")) {
            tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            tag = paramConnect.getTitle();
        }

        etSpeechTagConnected.setText(tag);
    }

    private void initEditTextSpeechTagDisconnected() {

        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter paramDisconnect = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String tag;
        // Same fallback as the connected tag, using the disconnected resource word.
        if (paramDisconnect == null || paramDisconnect.getTitle().equals("     ")) {
            tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            tag = paramDisconnect.getTitle();
        }

        etSpeechTagDisconnected.setText(tag);
    }

    private void setVisibilityForAllSpeechElements(int visibility) {

        // Covers the connect and disconnect tag rows, their explanation text and both output tag
        // rows. Each is looked up on every call.
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_meter_dds238_4w_ch1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_meter_dds238_4w_ch1_speech_tag_off_container).setVisibility(visibility);
    }

    private void initEditTextDelayOnChOut() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_meter_dds238_4w_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etChOutDelayOn = mainView.findViewById(R.id.params_meter_dds238_4w_ch1_delay_on);
        // Parameter 2 is the ON delay, shown as the stored value divided by CHANNEL_VALUE_RATIO.
        initEditTextOfParamWithNotZeroValue(etChOutDelayOn, 2);

        etChOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The watcher is added after the initial text is set, so the loaded value is not passed
        // through the rollback check.
        etChOutDelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOffChOut() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_meter_dds238_4w_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        etChOutDelayOff = mainView.findViewById(R.id.params_meter_dds238_4w_ch1_delay_off);
        // Parameter 3 is the OFF delay, shown the same way.
        initEditTextOfParamWithNotZeroValue(etChOutDelayOff, 3);

        etChOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etChOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextOfParamWithNotZeroValue(EditText etParam, int paramNumber) {

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
        // A missing parameter leaves the field as laid out and without the focus listener.
        if (param == null) {
            return;
        }
        int value = param.getValue();
        // Dividing by a double keeps the fraction: a stored 25 becomes "2.5", 7 becomes "0.7" and
        // 30 becomes "3.0".
        double delay = value / (double) CHANNEL_VALUE_RATIO;
        etParam.setText(String.valueOf(delay));
        etParam.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextRelayChOutName() {

        etRelayChOutName = mainView.findViewById(R.id.params_meter_dds238_4w_ch1_name);
        try {
            // Channel 0 is the output. A missing channel, or a null or empty name, shows the
            // default output label from resources.
            Channel outChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String channelName = outChannel == null ? "" : outChannel.getName();
            boolean isEmpty = channelName == null || channelName.equals("");
            String name = isEmpty ? resources.getString(R.string.controllers_channel_out) : controller.getChannel(0).getName();
            etRelayChOutName.setText(name);
        } catch (Exception ex) {
            ex.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextRelayChOutName() Exception = " + ex);
            etRelayChOutName.setText("");
        }

        etRelayChOutName.setOnFocusChangeListener(etFocusChangeListener);
        // Added after the name is set, so the initial fill does not reach the output speech-tag
        // fields, which are still unassigned at this point.
        etRelayChOutName.addTextChangedListener(createTextWatcherForOutName());
    }

    private void initCommandsViews() {

        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // Without an active system key no commands can be looked up. The command EditTexts then
        // stay null, and getOutChannelCommandsTitlesModeRelay ends in its catch block.
        if (systemKey.equals("")) {
            return;
        }
        initCommandsViewsOfChOut(systemKey);
    }

    private void initCommandsViewsOfChOut(String systemKey) {

        // No channel 0 likewise leaves both command fields unassigned.
        Channel outChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (outChannel == null) {
            return;
        }

        //CmdOn
        initEditTextChOutCommandOn(systemKey, outChannel);

        //CmdOff
        initEditTextChOutCommandOff(systemKey, outChannel);
    }

    private void initEditTextChOutCommandOn(String systemKey, Channel outChannel) {

        etOutChannelCommandOnModeRelay = mainView.findViewById(R.id.et_params_meter_dds238_4w_ch1_command_on);

        // The key built from controller and channel, together with systemKey, selects the commands
        // stored for this output.
        final String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel);

        Set<ChannelCommand_v2> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 cmdOn = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOn);
        String alias;
        // Shows the OutOn command's alias. A missing command or an empty alias shows the resource
        // ON label instead.
        if (cmdOn == null || cmdOn.getAlias().equals("")) {
            alias = resources.getString(R.string.controllers_but_on);
        } else {
            alias = cmdOn.getAlias();
        }
        etOutChannelCommandOnModeRelay.setText(alias);
    }

    private void initEditTextChOutCommandOff(String systemKey, Channel outChannel) {

        etOutChannelCommandOffModeRelay = mainView.findViewById(R.id.et_params_meter_dds238_4w_ch1_command_off);

        final String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel);

        Set<ChannelCommand_v2> commandsOfChannel = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 cmdOff = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOff);

        String alias;
        // Same fallback for the OutOff command, using the resource OFF label.
        if (cmdOff == null || cmdOff.getAlias().equals("")) {
            alias = resources.getString(R.string.controllers_but_off);
        } else {
            alias = cmdOff.getAlias();
        }
        etOutChannelCommandOffModeRelay.setText(alias);
    }

    private void initEditTextSpeechTagOutOn() {

        etSpeechTagOutOn = mainView.findViewById(R.id.et_params_meter_dds238_4w_ch1_speech_tag_on);

        String speechTagStr;
        // Parameter -101 keeps the ON tag in its title. A missing parameter or a five-space title
        // is replaced by the alias, the output name and speechTagOn joined with spaces; for
        // example, alias "Meter" and name "Pump" give "Meter Pump " followed by speechTagOn.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param == null || param.getTitle().equals("     ")) {
            String outChannelName = getOutChannelName();

            final String controllerAlias = controller.getAlias();
            speechTagStr = controllerAlias + " " + outChannelName + " " + speechTagOn;

        } else {
            speechTagStr = param.getTitle();
        }

        // An empty result becomes a single space, so the field is not filled with an empty string
        // here.
        if (speechTagStr.equals(""))
            speechTagStr = " ";

        etSpeechTagOutOn.setText(speechTagStr);
        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOff() {

        etSpeechTagOutOff = mainView.findViewById(R.id.et_params_meter_dds238_4w_ch1_speech_tag_off);

        String speechTagStr;
        // Parameter -102 keeps the OFF tag, with the same fallback using speechTagOff.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param == null || param.getTitle().equals("     ")) {

            String outChannelName = getOutChannelName();

            final String controllerAlias = controller.getAlias();
            speechTagStr = controllerAlias + " " + outChannelName + " " + speechTagOff;
        } else {
            speechTagStr = param.getTitle();
        }

        if (speechTagStr.equals(""))
            speechTagStr = " ";

        etSpeechTagOutOff.setText(speechTagStr);
        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Parameters for Meter DDS238-4W
     */
    //Min voltage
    private void initTitle_MinVoltage() {
        String title = AppCore.getContext().getString(R.string.param_title_min_voltage);
        title += ", " + AppCore.getContext().getString(R.string.unit_label_volt);
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_min_voltage_title)).setText(title);
    }

    private void initValue_MinVoltage() {
        mEtMinVoltage = mainView.findViewById(R.id.et_params_meter_dds238_4w_min_voltage);
        // Parameter 7 is the minimum voltage. It is read from the controller's own list and shown
        // through the analog converter with ratio 1 and no decimals.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(7, controller.getParameters());
        if (param == null) {
            return;
        }
        int value = param.getValue();
        String strValue = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1f, 0);
        mEtMinVoltage.setText(strValue);
        mEtMinVoltage.setOnFocusChangeListener(etFocusChangeListener);
        mEtMinVoltage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Uses the one-decimal watcher, so edits must also pass
        // ControllersParametersHelper.isDelayOnOffCorrect.
        mEtMinVoltage.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }
    //Max voltage
    private void initTitle_MaxVoltage() {
        String title = AppCore.getContext().getString(R.string.param_title_max_voltage);
        title += ", " + AppCore.getContext().getString(R.string.unit_label_volt);
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_max_voltage_title)).setText(title);
    }

    private void initValue_MaxVoltage() {
        mEtMaxVoltage = mainView.findViewById(R.id.et_params_meter_dds238_4w_max_voltage);
        // Parameter 6 is the maximum voltage, shown like the minimum.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(6, controller.getParameters());
        if (param == null) {
            return;
        }
        int value = param.getValue();
        String strValue = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1f, 0);
        mEtMaxVoltage.setText(strValue);
        mEtMaxVoltage.setOnFocusChangeListener(etFocusChangeListener);
        mEtMaxVoltage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEtMaxVoltage.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }
    //Max Amperage
    private void initTitle_MaxAmperage() {
        String title = AppCore.getContext().getString(R.string.param_title_max_amperage);
        title += ", " + AppCore.getContext().getString(R.string.unit_label_amper);
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_max_amperage_title)).setText(title);
    }

    private void initValue_MaxAmperage() {
        mEtMaxAmperage = mainView.findViewById(R.id.et_params_meter_dds238_4w_max_amperage);
        // Parameter 5 is the maximum current, shown with ratio 100 and two decimals and guarded by
        // the two-decimal watcher.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if (param == null) {
            return;
        }
        int value = param.getValue();
        String strValue = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 100f, 2);
        mEtMaxAmperage.setText(strValue);
        mEtMaxAmperage.setOnFocusChangeListener(etFocusChangeListener);
        mEtMaxAmperage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEtMaxAmperage.addTextChangedListener(createTextWatcherNumberWithOnlyTwoDecimalAfterPoint());
    }

    private int getMinVoltage(){
        int minVoltage = 0;
        try {
            String minVoltageStr = mEtMinVoltage.getText().toString();
            // Converts the text back with ratio 1. If conversion throws, the value falls back to
            // the controller's current parameter 7, or to 180 when that parameter is missing.
            minVoltage = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(minVoltageStr, 1f);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMinVoltage() Exception = " + e);
            ControllersParameter param = controller.getParam(7);// 7-param minVoltage
            minVoltage = param == null ? 180 : param.getValue();//min 180V
        }
        return minVoltage;
    }
    private int getMaxVoltage(){
        int maxVoltage = 0;
        try {
            String maxVoltageStr = mEtMaxVoltage.getText().toString();
            // Same scheme: ratio 1, with a fallback to the controller's parameter 6 or to 250.
            maxVoltage = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(maxVoltageStr, 1f);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMaxVoltage() Exception = " + e);
            ControllersParameter param = controller.getParam(6);// 6-param maxVoltage
            maxVoltage = param == null ? 250 : param.getValue();//max 250V
        }
        return maxVoltage;
    }

    private int getMaxCurrent(){
        int maxCurrent = 0;
        try {
            String maxAmperageStr = mEtMaxAmperage.getText().toString();
            // Ratio 100 matches the display in initValue_MaxAmperage. The fallback is parameter 5
            // or 6000, which the inline comment reads as 60 A.
            maxCurrent = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(maxAmperageStr, 100f);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMaxAmperage() Exception = " + e);
            ControllersParameter param = controller.getParam(5);// 5-param maxAmperage
            maxCurrent = param == null ? 6000 : param.getValue();//max 60 A
        }
        return maxCurrent;
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // In hardware-disabled mode nothing is returned. The control checkboxes and output widgets
        // were never assigned, so the reads below would fail.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> params = new HashMap<>();
        // The mode parameter combines the mode byte and the control-flags byte into one int.
        int mode = getModeAndFlags();
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);

        // putAll adds output parameters 1–4 and limit parameters 5–7.
        Map<Integer, Integer> chAndControlParams = getParameters();
        params.putAll(chAndControlParams);

        return params;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {

        Map<Integer, String> params = new HashMap<>();

        String outName = getOutChannelName();
        // Key -1 carries the output name.
        params.put(-1, outName);

        String paramValueSpeechEnable = getParamValueSpeechEnable();
        // Speech status is sent as the string "speech_enable" or "speech_disable".
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, paramValueSpeechEnable);

        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        params.putAll(speechTagsOfConnection);

        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        params.putAll(speechTagsOfChannels);

        return params;
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {

        Map<Integer, String> speechChannelTags = new HashMap<>();

        String speechTagOutOn = getSpeechTagOutOn();
        // Keys -101 and -102 match the parameter numbers read back in
        // initEditTextSpeechTagOutOn/Off.
        speechChannelTags.put(-101, speechTagOutOn);

        String speechTagOutOff = getSpeechTagOutOff();
        speechChannelTags.put(-102, speechTagOutOff);

        return speechChannelTags;
    }

    private String getSpeechTagOutOn() {

        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff() {

        return etSpeechTagOutOff.getText().toString();
    }

    private String getParamValueSpeechEnable() {

        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {

        Map<Integer, String> speechChannelTags = new HashMap<>();

        String speechTagConnected = getSpeechTagConnected();
        speechChannelTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speechTagConnected);

        String speechTagDisconnected = getSpeechTagDisconnected();
        speechChannelTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speechTagDisconnected);

        return speechChannelTags;
    }

    private String getSpeechTagConnected() {

        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {

        return etSpeechTagDisconnected.getText().toString();
    }

    private String getOutChannelName() {

        return etRelayChOutName.getText().toString();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {

        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        ArrayList<String> commandsTitlesOfChannel = getOutChannelCommandsTitlesModeRelay();
        // Key 0 is the output channel number used throughout. Its list holds the ON title and then
        // the OFF title, or is empty when the command fields were never set up.
        commandsTitles.put(0, commandsTitlesOfChannel);

        return commandsTitles;
    }

    @Override
    public void onControllerAliasChanged(String previousAlias, String newAlias) {

        // Stored first, so later output-name edits look for the new alias in the output tags.
        controllerAlias = newAlias;

        // With no previous alias there is nothing to replace, so the new alias is put in front of
        // all four tags; otherwise the old alias is swapped as a whole word.
        if (previousAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(previousAlias, newAlias);
        }
    }

    // This panel does not use channel groups; both group callbacks are empty.
    @Override
    public void addChannelsGroups(Collection<String> collection) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> collection) {

    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String alias) {

        // Puts the alias and a space in front of the connect, disconnect, output ON and output OFF
        // tags. For example, alias "Meter" turns "connected" into "Meter connected". An exception
        // stops the remaining updates and is only logged.
        try {
            String speechTagConnectedStr = etSpeechTagConnected.getText().toString();
            speechTagConnectedStr = alias + " " + speechTagConnectedStr;
            etSpeechTagConnected.setText(speechTagConnectedStr);

            String speechTagDisconnectedStr = etSpeechTagDisconnected.getText().toString();
            speechTagDisconnectedStr = alias + " " + speechTagDisconnectedStr;
            etSpeechTagDisconnected.setText(speechTagDisconnectedStr);

            String etSpeechTagOutOnStr = etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOnStr = alias + " " + etSpeechTagOutOnStr;
            etSpeechTagOutOn.setText(etSpeechTagOutOnStr);

            String etSpeechTagOutOffStr = etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOffStr = alias + " " + etSpeechTagOutOffStr;
            etSpeechTagOutOff.setText(etSpeechTagOutOffStr);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    // Same whole-word scheme as the output-name watcher, applied to all four tags: pad with
    // spaces, replace " old " with " new ", then trim. Example: "Meter connected", old "Meter",
    // new "Home" gives "Home connected". This method has no try/catch, unlike the add variant.
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {

        //get aliases without spaces
        prevAlias = prevAlias.trim();
        newAlias = newAlias.trim();

        //replace prev alias by new alias in the etSpeechTagConnected
        String etSpeechTagConnectedStr = " " + etSpeechTagConnected.getText().toString() + " ";
        etSpeechTagConnectedStr = etSpeechTagConnectedStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
        etSpeechTagConnectedStr = etSpeechTagConnectedStr.trim();
        etSpeechTagConnected.setText(etSpeechTagConnectedStr);

        //replace prev alias by new alias in the etSpeechTagDisconnected
        String etSpeechTagDisconnectedStr = " " + etSpeechTagDisconnected.getText().toString() + " ";
        etSpeechTagDisconnectedStr = etSpeechTagDisconnectedStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
        etSpeechTagDisconnectedStr = etSpeechTagDisconnectedStr.trim();
        etSpeechTagDisconnected.setText(etSpeechTagDisconnectedStr);

        //replace prev alias by new alias in the etSpeechTagOutOn
        String etSpeechTagOutOnStr = " " + etSpeechTagOutOn.getText().toString() + " ";
        etSpeechTagOutOnStr = etSpeechTagOutOnStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
        etSpeechTagOutOnStr = etSpeechTagOutOnStr.trim();
        etSpeechTagOutOn.setText(etSpeechTagOutOnStr);

        //replace prev alias by new alias in the etSpeechTagOutOff
        String etSpeechTagOutOffStr = " " + etSpeechTagOutOff.getText().toString() + " ";
        etSpeechTagOutOffStr = etSpeechTagOutOffStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
        etSpeechTagOutOffStr = etSpeechTagOutOffStr.trim();
        etSpeechTagOutOff.setText(etSpeechTagOutOffStr);
    }

    private ArrayList<String> getOutChannelCommandsTitlesModeRelay() {

        try {
            //CmdOn, CmdOff
            ArrayList<String> commandsTitlesOfChannel = new ArrayList<>();

            // Reads the command fields. If initCommandsViews skipped them they are null, and the
            // catch returns an empty list.
            String commandTitleOn = etOutChannelCommandOnModeRelay.getText().toString();
            String commandTitleOff = etOutChannelCommandOffModeRelay.getText().toString();
            commandsTitlesOfChannel.add(commandTitleOn);
            commandsTitlesOfChannel.add(commandTitleOff);

            return commandsTitlesOfChannel;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutChannelCommandsTitlesModeRelay() Exception = " + ex);
            return new ArrayList<>();
        }
    }

    private int getOutTypeValue() {

        int valueOfSpinner = getValueOfSpinnerItem(spChOutType);
        // Passing false makes getTypeValueBySpinnerValue set bit 1 each time. Spinner position 0
        // (impulse) gives 1 | 4 = 5, and position 1 (trigger) gives 1.
        return getTypeValueBySpinnerValue(false, valueOfSpinner);
    }

    private int getTypeValueBySpinnerValue(boolean isTriggerSelectedInSpinner, int value) {

        // Builds the value bit by bit: 1 when isTriggerSelectedInSpinner is false, plus 4 when the
        // spinner position is 0.
        boolean isTriggerValue = !isTriggerSelectedInSpinner;
        int typeValue = 0;
        typeValue |= (isTriggerValue ? 1 : 0);
        typeValue |= (value == 0 ? 4 : 0);
        return typeValue;
    }

    private int getOutDelayOnValue() {

        return getValueOfTimeEditTextItem(etChOutDelayOn);
    }

    private int getOutDelayOffValue() {

        return getValueOfTimeEditTextItem(etChOutDelayOff);
    }

    private int getOutInitValue() {
        int value = getValueOfSpinnerItem(spChOutInitValue);
        // Turns the selected position back into the stored initial value, the inverse of
        // getPositionByInitValue used when loading.
        return ControllersParametersHelper.getInitValueByPosition(value);
    }

    private int getValueOfSpinnerItem(Spinner spinner) {

        // Returns AdapterView.INVALID_POSITION (-1) when nothing is selected, as with a spinner
        // that never received an adapter.
        return spinner.getSelectedItemPosition();
    }

    private int getValueOfTimeEditTextItem(EditText editText) {

        String valueStr = editText.getText().toString();
        int value = 0;
        try {
            // Parses the text and multiplies it by CHANNEL_VALUE_RATIO; the int cast truncates, so
            // "2.5" gives 25 and "0.75" gives 7. Empty or unparsable text is logged and sent as 0.
            Double delay = Double.valueOf(valueStr);
            value = (int) (delay * CHANNEL_VALUE_RATIO);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + valueStr +
                    ", exception = " + ex);
        }
        return value;
    }

    private int getModeAndFlags() {

        // Element 0 is the mode byte for mode 0 and element 1 is the flags byte;
        // Converter.byteArrayToInt, called with false, joins the pair into one int.
        byte[] modeBytes = new byte[2];
        modeBytes[0] = ControllersParametersHelper.getModeByte(0);
        modeBytes[1] = getFlagsByteOfControl();
        return Converter.byteArrayToInt(modeBytes, false);
    }

    private Map<Integer, Integer> getParameters() {

        Map<Integer, Integer> params = new HashMap<>();

        // Numbers 1–4 are the output type, ON delay, OFF delay and initial state, the same numbers
        // read during init. Numbers 5–7 are the limits; they go into a map, so the order 7, 6, 5
        // in which they are written does not matter.
        int outType = getOutTypeValue();
        params.put(1, outType);

        int delayOn = getOutDelayOnValue();
        params.put(2, delayOn);

        int delayOff = getOutDelayOffValue();
        params.put(3, delayOff);

        int initValue = getOutInitValue();
        params.put(4, initValue);

        params.put(7, getMinVoltage());//param min voltage

        params.put(6, getMaxVoltage());//param max voltage

        params.put(5, getMaxCurrent());// param max amperage

        return params;
    }

    private byte getFlagsByteOfControl() {

        byte flags = 0;
        // The internet and scenarios checkboxes are inverted into disable flags, while the Modbus
        // checkbox is written as the diode on/off flag; each helper returns the updated byte.
        boolean disable = !chbInternetControl.isChecked();
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, disable);

        boolean diodeOnOff = chbModBusControl.isChecked();
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, diodeOnOff);

        disable = !chbScenarios.isChecked();
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, disable);
        return flags;
    }

}
