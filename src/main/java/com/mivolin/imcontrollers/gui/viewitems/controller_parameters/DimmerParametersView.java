/*
 * Builds the settings panel for a dimmer controller with one output channel. It inflates a layout,
 * fills its fields from the controller's stored parameters, and later reads the edited values back
 * out as maps. The constructor runs initObjects before initViews; the views depend on the mode
 * flags, resources, drawables and parameter list that initObjects prepares. When the base class
 * reports hardware parameters as disabled, the mode spinner, control checkboxes, IP label and seek
 * bar are never set up, and getAllControllerParameters returns an empty map. getAllUiParameters
 * returns the channel name, display color and speech tags, and alias or channel-name edits rewrite
 * the speech tag fields in place.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffLedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.LedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements ColorPickerListener so the color panel's click handler can pass this view to the
 * picker dialog, and the chosen color comes back through onColorPicked.
 */
public class DimmerParametersView extends ControllerParametersViewBase implements ColorPickerListener {

    private static final String TAG = "1m_cDimmerParametersView";
    private static final String TAG_LOG = "DimmerParametersView ";

    private View mainView;

    /**
     * Holds this view so anonymous listeners, where this means the listener itself, can hand the
     * view to the color picker.
     */
    private DimmerParametersView thisView;

    private final static int POSITION_MODE_STANDARD = 0;
    private final static int POSITION_MODE_MOTION = 1;

    /**
     * The mode spinner is shown and read only when both flags are true; otherwise the mode comes
     * from the stored mode parameter.
     */
    private boolean modePresented;
    private boolean modeMotionAvailable;

    private Resources r;

    private ControllerParametersViewListener controllerParametersViewListener;

    /**
     * Backs the mode spinner. Its entry order decides which position means standard and which
     * means motion.
     */
    private ArrayAdapter<String> spinnerArrayAdapterModes;
    private String speechTagSetValue;

    private Drawable arrowUp;
    private Drawable arrowDown;

    /**
     * Built from cloneControllerParameter for every controller parameter. The spinner, seek bar,
     * motion delay and control flags read from this list, and mode default resets write into it.
     * Speech tags and the init label read controller.getParameters() directly.
     */
    private ArrayList<ControllersParameter> controllerParams;

    /**
     * True until the first spinner selection event has been handled. That first event must not
     * reset the mode's default parameter values.
     */
    private boolean startOnItemSelectedOfSpMode = true;

    /**
     * The alias that the channel-name watcher looks for inside the set-value speech tag.
     * onControllerAliasChanged keeps it current.
     */
    private String controllerAlias;

    private String speechTagMotionOn;
    private String speechTagMotionOff;

    private CheckBox chbSpeechStatus;
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private EditText dimmerCh1Name;

    private EditText etSpeechTagInOnMotion;
    private EditText etSpeechTagInOffMotion;
    private EditText etSpeechTagSetValue;

    private EditText etMotionDelay;

    private Spinner spMode;
    private TextView tvMotionParams;

    private SeekBar sbDimmerCh1;

    private LinearLayout llColorForDisplayDimmerCh1;

    private TextView tvInitValueDimmer;

    /**
     * Clamps a bar's progress into 0..255 once the user lets go, so a progress of 300 would become
     * 255 and -5 would become 0.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getProgress() > 255) {
                seekBar.setProgress(255);
            } else if (seekBar.getProgress() < 0) {
                seekBar.setProgress(0);
            }
        }
    };

    public DimmerParametersView(Context context,
                                 LayoutInflater inflater,
                                 ViewGroup parentViewGroup,
                                 Controller controller,
                                 ControllerParametersViewListener controllerParametersViewListener,
                                 Activity activity) {
        // The base class stores the context, inflater, parent, controller and activity, and sets
        // hardwareParamsDisable, which initViews reads.
        super(context, inflater, parentViewGroup, controller, activity);

        thisView = this;

        // Kept for the color panel's click handler, which asks this listener to open the picker
        // dialog.
        this.controllerParametersViewListener = controllerParametersViewListener;

        initObjects();
        initViews();
    }

    private void initObjects() {
        // Must come first, because the speech tag defaults, the mode names and the set-value word
        // below are all read through r.
        r = getContext().getResources();

        // The mode spinner needs both conditions: ControllersHelper must class the controller as
        // this LED relay kind, and its firmware version must support the motion mode.
        modePresented = ControllersHelper.isRelaySonoffLed(this.controller);
        modeMotionAvailable = FirmwareHelper.isFirmwareSonoffLedWithModesMotion(controller.getFirmwareVersion());

        // The list must exist before initViews, because the spinner, seek bar and delay field look
        // their values up in it.
        initControlParams();

        initArrowsDrawables();

        initSpeechTagsDefaultValues();

        initSpinnerAdapterModes();
        speechTagSetValue = r.getString(R.string.speech_tag_set_value);

        this.controllerAlias = this.controller.getAlias();
    }

    private void initControlParams() {
        this.controllerParams = new ArrayList<>();

        // Each entry goes through cloneControllerParameter. Later mode default resets set values
        // on the entries of this list, not on entries looked up in controller.getParameters().
        for (ControllersParameter cp : this.controller.getParameters()) {
            this.controllerParams.add(ControllersParametersHelper.cloneControllerParameter(cp));
        }
    }

    private void initArrowsDrawables() {
        // The down and up chevrons mark the motion-parameters header as collapsed or expanded.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        this.speechTagMotionOn = r.getString(R.string.speech_tag_motion_on);
        this.speechTagMotionOff = r.getString(R.string.speech_tag_motion_off);
    }

    private void initSpinnerAdapterModes() {
        // Spinner positions follow this array's order, so POSITION_MODE_STANDARD and
        // POSITION_MODE_MOTION refer to its first two entries.
        ArrayList<String> modesList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.sonoff_led_modes)));
        this.spinnerArrayAdapterModes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, modesList);
        spinnerArrayAdapterModes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initViews() {
        // Inflated without attaching to the parent and then added to this view itself, so the
        // layout lives inside this view group.
        this.mainView = inflater.inflate(R.layout.controller_parameters_view_dimmer, this.parentViewGroup, false);
        addView(this.mainView);

        // The port 1 section is hidden for this controller in every case.
        mainView.findViewById(R.id.params_port1_container).setVisibility(View.GONE);

        // With hardware parameters disabled, the control sections are hidden and their setup is
        // skipped entirely. chbInternetControl, chbModBusControl, chbScenarios and spMode then
        // stay null, so every reader of them must first check hardwareParamsDisable.
        if (this.hardwareParamsDisable)  {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            initSpinnerMode();
            initButInfoMode();

            initCheckBoxInternetControl();
            initCheckBoxModbusControl();

            initTextViewIp();

            initCheckBoxScenarios();
        }

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Order matters from here on. The color panel must exist before the seek bar takes its
        // gradient from it, the init label before the seek bar listener captures it, and the
        // channel name before the set-value tag, whose default includes that name.
        initEditTextDimmerChOutName();
        initViewColorForDisplayCh1();

        initTvInitValue();
        initSeekBarInitValueCh1();

        initEditTextSpeechTagSetValue();

        // Runs last so the replacement fonts reach every view set up above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) this.mainView);
    }

    private void initViewColorForDisplayCh1() {
        llColorForDisplayDimmerCh1 = mainView.findViewById(R.id.ll_dimmer_mode_color_for_display);
        // The display color is read from the controller that ControllersManager holds for this
        // identifier, not from this.controller, and it comes from parameter -1.
        Controller linkedController = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if (controller != null && linkedController != null) {
            ControllersParameter cpColorForDisplayDimmerCh1 = ControllersParametersHelper.getParamByNumber(
                    -1, linkedController.getParameters());

            if (cpColorForDisplayDimmerCh1 != null) {
                // The parameter value is used directly as an ARGB color int. If the parameter is
                // missing, the panel keeps the layout's background.
                llColorForDisplayDimmerCh1.setBackgroundColor(cpColorForDisplayDimmerCh1.getValue());
            }
        }

        llColorForDisplayDimmerCh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker with the panel's current color. The picked color comes back
                // through onColorPicked, which repaints the panel and the seek bar.
                controllerParametersViewListener.showColorPickerDialog(thisView, ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1), 100);
            }
        });
    }

    private void initSeekBarInitValueCh1() {
        // When this is hidden, sbDimmerCh1 stays null. onColorPicked checks for null, and
        // getAllControllerParameters returns before it reads the bar.
        if (this.hardwareParamsDisable) {
            mainView.findViewById(R.id.sb_dimmer_param_init_value_container).setVisibility(View.GONE);
        } else {
            this.sbDimmerCh1 = (SeekBar) this.mainView.findViewById(R.id.sb_dimmer_param_init_value);
            // Parameter 1 is kept in 0..255. If the cloned list has no parameter 1, the bar starts
            // at 0.
            sbDimmerCh1.setMax(255);

            ControllersParameter controllersParameterInitValueCh1 = ControllersParametersHelper.getParamByNumber(1, this.controllerParams);
            int initialValue = controllersParameterInitValueCh1 == null ?
                    0 : controllersParameterInitValueCh1.getValue();
            sbDimmerCh1.setProgress(initialValue);

            // The track is shaded from black to the panel color, so a pure red panel gives a
            // black-to-red track.
            int colorForDisplayCh1 = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1);
            ViewHelper.setBackground(sbDimmerCh1, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(
                    colorForDisplayCh1
            ));

            // The percent label is refreshed only when a touch ends, because onProgressChanged in
            // this listener does nothing.
            sbDimmerCh1.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmer));
        }
    }

    private void initTvInitValue() {
        this.tvInitValueDimmer = this.mainView.findViewById(R.id.tv_params_init_value);
        // Reads parameter 1 from the controller's own list, while the seek bar reads it from
        // controllerParams.
        ControllersParameter controllersParameterInitValueCh1 = ControllersParametersHelper.getParamByNumber(1, this.controller.getParameters());
        int initialValue = controllersParameterInitValueCh1 == null ?
                0 : controllersParameterInitValueCh1.getValue();
        updateLabelInitValue(tvInitValueDimmer, initialValue);
    }

    private void updateLabelInitValue(TextView tvInitValue, int initValue) {
        // A null label is skipped, so the seek bar listener can be built before the label exists.
        if (tvInitValue == null) {
            return;
        }

        // LedHelper turns the 0..255 model value into the text shown to the user, and "%" is
        // appended to it.
        String initValueDisplay = LedHelper.convertChannelValueFromModelToUi(initValue);

        String strToDisplay = String.valueOf(initValueDisplay) + "%";
        // A failure while setting the text is logged instead of thrown, so the seek bar callback
        // carries on.
        try {
            tvInitValue.setText(strToDisplay);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "updateLabelInitValue() Exception = " + e
            );
        }
    }

    /**
     * A listener for one seek bar that keeps the label it updates. On release it clamps progress
     * to 0..255 and shows the new percentage; during a drag the label stays unchanged.
     */
    private class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        TextView tvLabelIniValue;
        MyOnSeekBarChangeListener(TextView tvLabelIniValue) {
            this.tvLabelIniValue = tvLabelIniValue;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getProgress() > 255) {
                seekBar.setProgress(255);
            } else if (seekBar.getProgress() < 0) {
                seekBar.setProgress(0);
            }

            try {
                updateLabelInitValue(tvLabelIniValue, seekBar.getProgress());
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "onStopTrackingTouch() Exception = " + e
                );
            }
        }
    }

    /**
     * A position past the adapter's end falls back to 0. For example, position 1 with a one-entry
     * array selects entry 0.
     */
    private void initSpinner(Spinner sp, ArrayAdapter<String> aa, int position) {
        sp.setAdapter(aa);
        sp.setSelection(position < aa.getCount() ? position : 0);
    }

    private void initSpinnerMode() {
        // The mode row uses the same two flags as the branch below, so the row and the spinner
        // logic always agree.
        findViewById(R.id.params_dimmer_mode_container).setVisibility(
                this.modePresented && this.modeMotionAvailable ?
                        View.VISIBLE :
                        View.GONE
        );

        if (this.modePresented && this.modeMotionAvailable) {
            this.spMode= mainView.findViewById(R.id.sp_params_dimmer_mode);

            // Without a stored mode parameter the method returns here. spMode has been found, but
            // it has no adapter, selection or listener.
            ControllersParameter controllersParameterMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, this.controllerParams);
            if (controllersParameterMode == null) {
                return;
            }

            // getModeCode extracts the mode code from the stored value. Code 1 maps to the motion
            // position, and any other code maps to standard.
            int modeCode = SonoffLedHelper.getInstance().getModeCode(controllersParameterMode.getValue());
            int modePosition = getModePositionByModeCode(modeCode);
            initSpinner(this.spMode, this.spinnerArrayAdapterModes, modePosition);
            this.spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    VibrateHelper.vibrateIfNecessary();

                    // The first selection event follows the initial setSelection once the spinner
                    // is laid out. Only later, user-made changes reset the mode's defaults, so
                    // opening the screen never overwrites the stored values.
                    if (!startOnItemSelectedOfSpMode) {
                        setDefaultValuesOfParamsByMode(position);
                    }

                    // The motion container is shown or hidden first, and then the mode's fields
                    // are filled. Choosing motion again refills the motion tag and delay fields
                    // from the stored parameters.
                    showContainerOfMode(position);
                    initViewsByMode(position);

                    startOnItemSelectedOfSpMode = false;
                    spMode.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            findViewById(R.id.params_relay_motion_params_container).setVisibility(View.GONE);
        }
    }

    private void initButInfoMode() {
        // The icon is set to GONE either way. A click handler is added only when help exists for
        // the mode current at setup, and that handler looks the mode up again on each click so it
        // follows spinner changes.
        View ivButInfoMode = findViewById(R.id.iv_params_dimmer_mode_help_info);

        int modeCode = getModeCodeByPosition(getModePosition());
        HelpInfo helpInfoAboutMode = ControllersHelper.getHelpInfoOfMode(controller, modeCode);

        ivButInfoMode.setVisibility(View.GONE);
        if (!helpInfoAboutMode.isEmpty()) {
            ivButInfoMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int modeCode = getModeCodeByPosition(getModePosition());
                    HelpInfo helpInfoAboutMode = ControllersHelper.getHelpInfoOfMode(controller, modeCode);

                    showHelpInfo(helpInfoAboutMode);
                }
            });
        }
    }

    /**
     * Called on every spinner selection. The speech visibility is applied again afterwards so that
     * the newly filled motion tag rows match the speech checkbox. This is skipped while the
     * checkbox has not yet been looked up.
     */
    private void initViewsByMode(int modePosition) {
        switch (modePosition) {
            case POSITION_MODE_STANDARD :
                initViewsForStandard();
                break;

            case POSITION_MODE_MOTION :
                initViewsForMotion();
                break;
        }

        if (this.chbSpeechStatus != null) {
            int speechElementsVisibility = this.chbSpeechStatus.isChecked() ?
                    View.VISIBLE :
                    View.GONE;
            setVisibilityForAllSpeechElements(speechElementsVisibility);
        }
    }

    /**
     * Standard mode needs no extra fields. Hiding the motion container is handled by
     * showContainerOfMode.
     */
    private void initViewsForStandard() {
    }

    /**
     * In motion mode the outgoing motion tag rows are always hidden, and the incoming on/off tags
     * are filled in. The delay controls are set up only when hardware parameters are enabled.
     */
    private void initViewsForMotion() {
        hideEditTextSpeechTagOutOnMotion();
        hideEditTextSpeechTagOutOffMotion();
        initEditTextSpeechTagInOnMotion();
        initEditTextSpeechTagInOffMotion();

        if (this.hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_motion_params_container).setVisibility(View.GONE);
        } else {
            initLlMotionParams();
            initEditTextMotionDelay();
        }
    }

    private void hideEditTextSpeechTagOutOnMotion() {
        mainView.findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_motion).setVisibility(View.GONE);
    }

    private void hideEditTextSpeechTagOutOffMotion() {
        mainView.findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_motion).setVisibility(View.GONE);
    }

    private void initEditTextSpeechTagInOnMotion() {
        this.etSpeechTagInOnMotion = mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_on_motion);
        // Uses parameter -104's title unless the parameter is missing or its title is exactly five
        // spaces. In those cases the default is the alias, a space and the motion-on word, so
        // alias "Hall" gives "Hall " followed by that word.
        ControllersParameter cpSpeechOnMotion = ControllersParametersHelper.getParamByNumber(-104, this.controller.getParameters());
        String speechTagOnMotion = (cpSpeechOnMotion == null || cpSpeechOnMotion.getTitle().equals("     ")) ?
                this.controller.getAlias() + " " + this.speechTagMotionOn
                :
                cpSpeechOnMotion.getTitle();

        // Only a stored empty title can reach this branch, since the fallback always contains a
        // space. That empty title is shown as a single space.
        if (speechTagOnMotion.equals("")) {
            speechTagOnMotion = " ";
        }

        etSpeechTagInOnMotion.setText(speechTagOnMotion);

        // etFocusChangeListener comes from the base class and is shared by all the editable fields
        // in this view.
        etSpeechTagInOnMotion.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagInOffMotion() {
        this.etSpeechTagInOffMotion = mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_off_motion);
        // Same rules as the on-motion tag, applied to parameter -105 and the motion-off word.
        ControllersParameter cpSpeechOffMotion = ControllersParametersHelper.getParamByNumber(-105, this.controller.getParameters());
        String speechTagOffMotion = (cpSpeechOffMotion == null || cpSpeechOffMotion.getTitle().equals("     ")) ?
                this.controller.getAlias() + " " + this.speechTagMotionOff
                :
                cpSpeechOffMotion.getTitle();

        if (speechTagOffMotion.equals("")) {
            speechTagOffMotion = " ";
        }

        etSpeechTagInOffMotion.setText(speechTagOffMotion);

        etSpeechTagInOffMotion.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initLlMotionParams() {
        // Clicking the header toggles the inner container between visible and gone and swaps the
        // chevron to match. The arrow starts pointing down.
        tvMotionParams = findViewById(R.id.tv_params_relay_motion_params_container);
        tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvMotionParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_params_relay_motion_params_container).getVisibility() == View.VISIBLE) {
                    tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_params_relay_motion_params_container).
                            setVisibility(View.GONE);
                } else {
                    tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_params_relay_motion_params_container).
                            setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initEditTextMotionDelay() {
        etMotionDelay = mainView.findViewById(R.id.et_params_relay_motion_delay);
        // Parameter 2 is read from controllerParams and shown divided by ten. getMotionDelay
        // multiplies the field back by ten when saving.
        initEditTextOfParamWithNotZeroValue(etMotionDelay, 2);

        // A numeric keyboard with a decimal point, since the delay is entered in units of ten
        // stored steps.
        etMotionDelay.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        etMotionDelay.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber) {
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(paramNumber, this.controllerParams);
        // A missing parameter leaves the field's text as it is and attaches no focus listener.
        if (cp == null) {
            return;
        }

        // Stored in tenths: a value of 25 shows as "2.5", and 0 shows as "0.0".
        double paramValue = cp.getValue() / 10d;
        et.setText(String.valueOf(paramValue));
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        TextWatcher tw = new TextWatcher() {
            // The last accepted text, which is restored when an edit is rejected.
            private String previousText          = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is allowed and clears the fallback, so the user can delete
                // everything and start again.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // Typing exactly "0" clears the fallback. If the checks below then reject "0", the
                // field is emptied rather than restored to an earlier value.
                if (s.toString().equals("0")) {
                    previousText = "";
                }

                // Rejects text that isDelayOnOffCorrect refuses or that has more than one digit
                // after the point. For example, with "2.5" accepted, typing "2.55" is replaced by
                // "2.5". The replace call fires this watcher again with "2.5", which passes.
                if (!ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) ||
                        !StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    s.replace(0, s.length(), previousText);
                } else {
                    // substring(0, length) is the whole string, so the full accepted text becomes
                    // the new fallback.
                    previousText = s.toString().substring(0, s.length());
                }
            }
        };

        return tw;
    }

    /**
     * Entry i of the mode's default list is written to parameter number i, starting at 1, so entry
     * 0 is never used. For example, a list of size 3 sets parameters 1 and 2. Parameters missing
     * from controllerParams are skipped, and an unknown position leaves the list empty so nothing
     * changes.
     */
    private void setDefaultValuesOfParamsByMode(int modePosition) {
        ArrayList<Integer> valuesParamsOfMode = new ArrayList<>();

        switch (modePosition) {
            case POSITION_MODE_STANDARD :
                valuesParamsOfMode = SonoffLedHelper.DEFAULT_VALUES_OF_PARAMS_MODE_STANDARD;
                break;

            case POSITION_MODE_MOTION :
                valuesParamsOfMode = SonoffLedHelper.DEFAULT_VALUES_OF_PARAMS_MODE_MOTION;
                break;
        }
        for (int i=1; i<valuesParamsOfMode.size(); i++) {
            ControllersParameter cpParam = ControllersParametersHelper.getParamByNumber(i, controllerParams);
                if (cpParam != null) {
                    cpParam.setValue(valuesParamsOfMode.get(i));
                }
        }
    }

    private void showContainerOfMode(int modePosition) {
        // The motion container is visible only at the motion position and hidden for every other
        // position.
        findViewById(R.id.params_relay_motion_params_container).setVisibility(modePosition == POSITION_MODE_MOTION ?
                View.VISIBLE
                :
                View.GONE
        );
    }

    private void initCheckBoxInternetControl() {
        this.chbInternetControl = this.mainView.findViewById(R.id.params_internet_control);
        // The checkbox reflects a flag inside the stored mode parameter's value, read from
        // controllerParams through ControllersParametersHelper.
        boolean internetControlIsEnable = ControllersParametersHelper.
                isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(this.controllerParams));
        this.chbInternetControl.setChecked(internetControlIsEnable);
    }

    private void initCheckBoxModbusControl() {
        // This checkbox is bound to params_diode and round-trips through the diode flag: it is
        // read with isEnableModBusControl and written with addDiodeOnOffFlagToFlagsByte.
        this.chbModBusControl = this.mainView.findViewById(R.id.params_diode);
        boolean modBusControlIsEnable = ControllersParametersHelper.
                isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(this.controllerParams));
        this.chbModBusControl.setChecked(modBusControlIsEnable);
    }

    private void initTextViewIp() {
        TextView tvIp = this.mainView.findViewById(R.id.params_ip);

        // The address comes from ControllersManager for this identifier. String concatenation
        // turns a null address into "IP null".
        String controllerIp = ControllersManager.getInstance()
                .getControllerIpInHomeNetwork(this.controller.getIdentifier());
        String labelForDisplay = "IP " + controllerIp;

        tvIp.setText(labelForDisplay);
    }

    private void initCheckBoxScenarios() {
        this.chbScenarios = this.mainView.findViewById(R.id.chb_params_scenarios);
        boolean scenariosIsEnabled = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(this.controllerParams));
        this.chbScenarios.setChecked(scenariosIsEnabled);
    }

    private void initCheckBoxSpeech() {
        this.chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);

        // The checkbox starts from the controller's own parameters, and the visibility matching
        // that state is applied straight away rather than waiting for a toggle.
        boolean speechEnabled = ControllersParametersHelper.isSpeechEnable(this.controller.getParameters());
        this.chbSpeechStatus.setChecked(speechEnabled);

        int speechElementsVisibility = speechEnabled ?
                View.VISIBLE :
                View.GONE;
        setVisibilityForAllSpeechElements(speechElementsVisibility);

        this.chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton chb, boolean isChecked) {
                int speechElementsVisibility = isChecked ?
                        View.VISIBLE :
                        View.GONE;
                setVisibilityForAllSpeechElements(speechElementsVisibility);

                // Checking the box while voice notifications are off in the app preferences alerts
                // the user, but the box stays checked.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        this.etSpeechTagConnected = this.mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter cpSpeechTagConnected =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, this.controller.getParameters());

        // A title of exactly five spaces is treated as unset and replaced by the alias followed by
        // the connected word.
        if (cpSpeechTagConnected == null || cpSpeechTagConnected.getTitle().equals("     ")) {
            this.etSpeechTagConnected.setText(
                    this.controller.getAlias() + " " +  AppCore.getContext().getString(R.string.speech_tag_connected));
        } else {
            etSpeechTagConnected.setText(cpSpeechTagConnected.getTitle());
        }
    }

    private void initEditTextSpeechTagDisconnected() {
        this.etSpeechTagDisconnected = this.mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter cpSpeechTagDisconnected =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, this.controller.getParameters());

        if (cpSpeechTagDisconnected == null || cpSpeechTagDisconnected.getTitle().equals("     ")) {
            this.etSpeechTagDisconnected.setText(
                    this.controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected));
        } else {
            etSpeechTagDisconnected.setText(cpSpeechTagDisconnected.getTitle());
        }
    }

    /**
     * The connection rows, explanation and set-value rows always follow visibility. The incoming
     * motion rows follow it only when the current mode is motion. Any exception while reading the
     * mode is logged, and the motion rows are then left unchanged.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.ll_dimmer_channel_out_speech_tag_container).setVisibility(visibility);

        try {
            int modePosition = getModePosition();
            switch (modePosition) {
                case POSITION_MODE_MOTION :
                    findViewById(R.id.params_relay_sonoff_in_speech_tag_on_container_motion).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_in_speech_tag_off_container_motion).setVisibility(visibility);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "setVisibilityForAllSpeechElements() Exception = " + e
            );
        }
    }

    private int getModePosition() {
        // The spinner is consulted only when it was set up, which requires hardware parameters
        // enabled and both mode flags true. Otherwise the mode comes from the controller's stored
        // mode parameter.
        return (this.hardwareParamsDisable || !this.modePresented || !this.modeMotionAvailable) ?
                getModePositionByModeCode(getModeCodeByControllerParam())
                :
                this.spMode.getSelectedItemPosition();
    }

    private int getModeCodeByControllerParam() {
        ControllersParameter cpMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, this.controller.getParameters());
        // With no stored mode parameter the code is 0, which maps to the standard position.
        return cpMode == null ?
                0
                :
                SonoffLedHelper.getInstance().getModeCode(cpMode.getValue());
    }

    private void initEditTextDimmerChOutName() {
        dimmerCh1Name = mainView.findViewById(R.id.et_dimmer_channel_name);
        String channelName;
        try {
            // Uses channel 0's name, or the default channel-out string when that name is empty.
            // Any exception, such as a failed channel lookup, is logged and leaves the field
            // empty.
            channelName = this.controller.getChannel(0).getName().
                    equals("") ? r.getString(R.string.controllers_channel_out) : this.controller.getChannel(0).getName();
            dimmerCh1Name.setText(channelName);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().
                    addLog(TAG_LOG + "initEditTextDimmerChOutName() Exception = " + e);

            dimmerCh1Name.setText("");
        }

        // The watcher is added only after setText, so the initial name does not trigger tag
        // rewriting. At that point etSpeechTagSetValue has not been looked up yet, and the watcher
        // relies on it.
        dimmerCh1Name.setOnFocusChangeListener(etFocusChangeListener);
        dimmerCh1Name.addTextChangedListener(createTextWatcherForNameOfCh1());
    }

    private TextWatcher createTextWatcherForNameOfCh1() {
        TextWatcher tw = new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Captures the whole name before each edit, so every keystroke swaps the old full
                // name for the new one inside the set-value tag.
                this.prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newName = editable.toString();

                // If the name was empty, it has no old occurrence to replace, so the new name is
                // inserted instead.
                if (this.prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newName);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newName);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newName) {
                // The tag is padded with a space on each side so whole-word searches also match at
                // its start and end.
                String speechTagOfOut1 = etSpeechTagSetValue.getText() + " ";
                speechTagOfOut1 = " " + speechTagOfOut1;
                int pos = 0;

                // The insertion point falls just after the alias and its trailing space. For
                // padded " Hall set ...", indexOf gives 0, and 0 + 4 + 2 = 6. When the alias is
                // not found, pos stays 0 and the name goes at the front.
                if (speechTagOfOut1.contains(" " + controllerAlias + " ")) {
                    pos = (speechTagOfOut1.indexOf(" " + controllerAlias + " ")) + controllerAlias.length() + 2;
                }

                speechTagOfOut1 = StringHelper.insertSubstring(speechTagOfOut1, " " + newName + " ", pos).trim();
                etSpeechTagSetValue.setText(speechTagOfOut1);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                // Both names are trimmed, and only space-delimited whole-word matches are
                // replaced. For example, renaming "lamp" to "lamps" turns " Hall lamp set " into "
                // Hall lamps set ", and the result is trimmed.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String speechTagOfOut1 = etSpeechTagSetValue.getText().toString() + " ";
                speechTagOfOut1 = " " + speechTagOfOut1;
                speechTagOfOut1 = speechTagOfOut1.replace(" " + prevAlias+ " ", " " + newAlias + " ").trim();
                etSpeechTagSetValue.setText(speechTagOfOut1);
            }
        };

        return tw;
    }

    private void initEditTextSpeechTagSetValue() {
        this.etSpeechTagSetValue = mainView.findViewById(R.id.et_dimmer_channel_out_speech_tag);
        // Parameter -103's title is used unless it is missing or five spaces. In those cases the
        // default joins the alias, the channel name and the set-value word with single spaces.
        ControllersParameter cpSpeechTagSetValue = ControllersParametersHelper.getParamByNumber(-103, this.controller.getParameters());
        String speechTagSetValue = cpSpeechTagSetValue == null || cpSpeechTagSetValue.getTitle().equals("     ") ?
                this.controller.getAlias() + " " + dimmerCh1Name.getText() + " " + this.speechTagSetValue
                :
                cpSpeechTagSetValue.getTitle();

        // Only a stored empty title reaches this branch, and it is shown as a single space.
        if (speechTagSetValue.equals("")) {
            speechTagSetValue = " ";
        }

        etSpeechTagSetValue.setText(speechTagSetValue);

        etSpeechTagSetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Inverse of getModePositionByModeCode: the motion position gives code 1, and every other
     * position gives 0.
     */
    private int getModeCodeByPosition(int position) {
        switch (position) {
            case POSITION_MODE_MOTION:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * Code 1 maps to the motion position, and any other code maps to standard, so an unknown
     * stored mode is shown as standard.
     */
    private int getModePositionByModeCode(int modeCode) {
        switch (modeCode) {
            case 1 :
                return POSITION_MODE_MOTION;

            default:
                return POSITION_MODE_STANDARD;
        }
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        Map<Integer, Integer> mapParams = new HashMap<>();

        // Returning here matters because the checkboxes, spinner and seek bar read below are never
        // set up when hardware parameters are disabled.
        if (this.hardwareParamsDisable) {
            return mapParams;
        }

        // The current mode position is turned back into a mode code and then packed together with
        // the checkbox flags.
        int modeCode = getModeAndFlags(getModeCodeByPosition(getModePosition()));
        mapParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeCode);
        // Parameter 1 is the seek bar's 0..255 progress. Parameter 2 is the motion delay in
        // tenths, or 0 in standard mode.
        mapParams.put(1, getDimmerCh1InitValue());
        mapParams.put(2, getOutDelayOn());

        return mapParams;
    }

    private int getModeAndFlags(int modeCode) {
        // The mode byte comes first and the flags byte second. Converter.byteArrayToInt joins them
        // into the single value stored under the mode parameter number.
        byte[] modeCodeAndFlags = new byte[]{
                ControllersParametersHelper.getModeByte(modeCode),
                getFlagsByte()
        };
        return Converter.byteArrayToInt(modeCodeAndFlags, false);
    }

    private byte getFlagsByte() {
        // Each helper returns the updated byte, so the result is reassigned each time. The
        // internet and scenarios disable flags are added when their boxes are unchecked, and the
        // diode flag when the ModBus box is checked.
        byte flags = (byte)0;

        flags = ControllersParametersHelper.
                addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());

        return flags;
    }

    private int getDimmerCh1InitValue() {
        return getInitValueSeekBarProgress(sbDimmerCh1);
    }

    private int getInitValueSeekBarProgress(SeekBar sb) {
        return sb.getProgress();
    }

    private int getOutDelayOn() {
        int modePosition = getModePosition();
        // Outside motion mode the delay is sent as 0, whatever the hidden field holds.
        if (modePosition != POSITION_MODE_MOTION) {
            return 0;
        } else {
            return getMotionDelay();
        }
    }

    private int getMotionDelay() {
        return getValueOfEditTextMultiplyTen(etMotionDelay);
    }

    private int getValueOfEditTextMultiplyTen(EditText et) {
        return getValueOfEditTextMultiplyFactor(et, 10);
    }

    private int getValueOfEditTextMultiplyFactor(EditText et, int factor) {
        // Parses the text as a double and scales it. For example, "2.5" × 10 gives 25, and the int
        // cast drops any fraction, so "2.55" gives 25. Empty or unparsable text is logged and
        // yields 0.
        String valueStr = et.getText().toString();
        double valueAux;

        try {
            valueAux = Double.valueOf(valueStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().
                    addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + valueStr
                            + ", exception = " + e);
            return 0;
        }

        double multiplicator = factor;
        valueAux *= multiplicator;

        return (int)valueAux;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> mapParams = new HashMap<>();

        // Key -2 carries the channel name and key -1 the display color, matching the parameter the
        // color panel was read from.
        mapParams.put(-2, getDimmerCh1Name());
        mapParams.put(-1, getDimmerCh1DisplayColor());

        mapParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        mapParams.putAll(getSpeechTagsOfConnection());
        mapParams.putAll(getSpeechTagsOfChannels());

        return mapParams;
    }

    private String getDimmerCh1Name() {
        return dimmerCh1Name.getText().toString();
    }

    private String getDimmerCh1DisplayColor() {
        // The color is written as a signed decimal int, so opaque red 0xFFFF0000 becomes "-65536".
        return Integer.valueOf(ViewHelper.getBackgroundColor(
                llColorForDisplayDimmerCh1)).toString();
    }

    private String getParamValueSpeechEnable() {
        // The speech status is sent as one of these two literal strings rather than as a number.
        return this.chbSpeechStatus.isChecked() ?
                "speech_enable"
                :
                "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> mapSpeechTags = new HashMap<>();
        mapSpeechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        mapSpeechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return mapSpeechTags;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * The outgoing and incoming tags use distinct keys (-103 versus -104 and -105), so putAll
     * never overwrites one with the other.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> mapSpeechTags = new HashMap<>();
        mapSpeechTags.putAll(getSpeechTagsOfChannels_Out());
        mapSpeechTags.putAll(getSpeechTagsOfChannels_In());
        return mapSpeechTags;
    }

    private Map<Integer, String> getSpeechTagsOfChannels_Out() {
        Map<Integer, String> mapSpeechTags = new HashMap<>();
        mapSpeechTags.put(-103, getSpeechTagSetValue());
        return mapSpeechTags;
    }

    /**
     * Only the standard and motion positions produce tags; any other position returns an empty
     * map.
     */
    private Map<Integer, String> getSpeechTagsOfChannels_In() {
        int modePosition = getModePosition();

        switch (modePosition) {
            case POSITION_MODE_STANDARD :
                return getSpeechTagsOfChannels_In_Stanard();

            case POSITION_MODE_MOTION :
                return getSpeechTagsOfChannels_In_Motion();

            default :
                return new HashMap<>();
        }
    }

    /**
     * Standard mode sends empty strings for -104 and -105, clearing any stored motion tags.
     */
    private Map<Integer, String> getSpeechTagsOfChannels_In_Stanard() {
        Map<Integer, String> mapSpeechTags = new HashMap<>();
        mapSpeechTags.put(-104, "");
        mapSpeechTags.put(-105, "");
        return mapSpeechTags;
    }

    private Map<Integer, String> getSpeechTagsOfChannels_In_Motion() {
        Map<Integer, String> mapSpeechTags = new HashMap<>();
        mapSpeechTags.put(-104, getSpeechTagInOnMotion());
        mapSpeechTags.put(-105, getSpeechTagInOffMotion());
        return mapSpeechTags;
    }

    private String getSpeechTagSetValue() {
        return etSpeechTagSetValue.getText().toString();
    }

    private String getSpeechTagInOnMotion() {
        // The field is null when motion mode was never shown, and then the stored tag is returned.
        return this.etSpeechTagInOnMotion == null ?
                getStoredTitleOfParam(-104)
                :
                etSpeechTagInOnMotion.getText().toString();
    }

    /**
     * A missing parameter gives an empty string.
     */
    private String getStoredTitleOfParam(int paramNumber) {
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(paramNumber, this.controller.getParameters());
        return cp == null ? "" : cp.getTitle();
    }

    /**
     * Same rule as the on-motion getter, for parameter -105.
     */
    private String getSpeechTagInOffMotion() {
        return this.etSpeechTagInOffMotion == null ?
                getStoredTitleOfParam(-105)
                :
                etSpeechTagInOffMotion.getText().toString();
    }

    /**
     * This view defines no command titles, so an empty map is returned.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return new HashMap<>();
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        // Updated before rewriting so the channel-name watcher searches for the new alias from now
        // on.
        this.controllerAlias = newAlias;

        // An empty previous alias has nothing to replace, so the new alias is prefixed to each tag
        // instead.
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTags(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Puts the alias and a space in front of the connect, disconnect and set-value tags, and in
     * front of the motion tags only in motion mode. Any exception is logged, and tags already
     * rewritten keep their new text.
     */
    private void addNewAliasToSpeechTags(String newAlias) {
        try {
            String newSpeechTagConnected = newAlias + " " +
                    etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newSpeechTagConnected);

            String newSpeechTagDisconnected = newAlias + " " +
                    etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newSpeechTagDisconnected);

            String newSpeechTagSetValue = newAlias + " " +
                    etSpeechTagSetValue.getText().toString();
            etSpeechTagSetValue.setText(newSpeechTagSetValue);

            int modePosition = getModePosition();

            switch(modePosition) {
                case POSITION_MODE_MOTION :
                    String newSpeechTafOnMotion = newAlias + " " +
                            etSpeechTagInOnMotion.getText().toString();
                    etSpeechTagInOnMotion.setText(newSpeechTafOnMotion);

                    String newSpeechTagOffMotion = newAlias + " " +
                            etSpeechTagInOffMotion.getText().toString();
                    etSpeechTagInOffMotion.setText(newSpeechTagOffMotion);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    /**
     * Replaces space-delimited whole-word occurrences in every tag. For example, with "Hall"
     * renamed to "Lobby", " Hall connected " becomes " Lobby connected " and is trimmed, while
     * "Hallway" is left untouched. The motion tags change only in motion mode, and exceptions are
     * logged.
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {
        try {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            String speechTagConnectedForSearch = etSpeechTagConnected.getText().toString() + " ";
            speechTagConnectedForSearch = " " + speechTagConnectedForSearch;
            speechTagConnectedForSearch = speechTagConnectedForSearch.replace(" " + prevAlias+ " ", " " + newAlias + " ").trim();
            etSpeechTagConnected.setText(speechTagConnectedForSearch);

            String speechTagDisconnectedForSearch = etSpeechTagDisconnected.getText().toString() + " ";
            speechTagDisconnectedForSearch = " " + speechTagDisconnectedForSearch;
            speechTagDisconnectedForSearch = speechTagDisconnectedForSearch.replace(" " + prevAlias+ " ", " " + newAlias + " ").trim();
            etSpeechTagDisconnected.setText(speechTagDisconnectedForSearch);

            String speechTagSetValueForSearch = etSpeechTagSetValue.getText().toString() + " ";
            speechTagSetValueForSearch = " " + speechTagSetValueForSearch;
            speechTagSetValueForSearch = speechTagSetValueForSearch.replace(" " + prevAlias+ " ", " " + newAlias + " ").trim();
            etSpeechTagSetValue.setText(speechTagSetValueForSearch);

            int modePosition = getModePosition();

            switch(modePosition) {
                case POSITION_MODE_MOTION :
                    String speechTagInOnMotionForSearch = etSpeechTagInOnMotion.getText().toString() + " ";
                    speechTagInOnMotionForSearch = " " + speechTagInOnMotionForSearch;
                    speechTagInOnMotionForSearch = speechTagInOnMotionForSearch.replace(" " + prevAlias+ " ", " " + newAlias + " ").trim();
                    etSpeechTagInOnMotion.setText(speechTagInOnMotionForSearch);

                    String speechTagInOffMotionForSearch = etSpeechTagInOffMotion.getText().toString() + " ";
                    speechTagInOffMotionForSearch = " " + speechTagInOffMotionForSearch;
                    speechTagInOffMotionForSearch = speechTagInOffMotionForSearch.replace(" " + prevAlias+ " ", " " + newAlias + " ").trim();
                    etSpeechTagInOffMotion.setText(speechTagInOffMotionForSearch);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);

        }
    }

    @Override
    public String whyBanApplyParams() {
        // This view never blocks applying the parameters with a reason, so it returns an empty
        // string.
        return "";
    }

    /**
     * Channel groups, incoming parameters, controller time and channel state are not shown here,
     * so these callbacks do nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> groupsNames) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsNames) {
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> mapParams) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) {
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {
    }

    @Override
    public int getControllerModeCode() {
        // Returns 0 regardless of the spinner; the selected mode reaches the controller only
        // through getAllControllerParameters.
        return 0;
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public void onColorPicked(int value1, int value2) {
        // RgbHelper turns the two picker values into a display color for the panel. The seek bar
        // gradient is redrawn only when the bar exists, that is, with hardware parameters enabled.
        if (llColorForDisplayDimmerCh1 != null) {
            int backgroundColorDimmer = RgbHelper.getRgbColorForDisplay(value1, value2);
            llColorForDisplayDimmerCh1.setBackgroundColor(backgroundColorDimmer);

            if (sbDimmerCh1 != null) {
                int colorForDisplayCh1 = ViewHelper.getBackgroundColor(
                        llColorForDisplayDimmerCh1);
                ViewHelper.setBackground(sbDimmerCh1,
                        ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(colorForDisplayCh1));
            }
        }
    }

    @Override
    public void onColorPickingCanceled() {

    }
}
