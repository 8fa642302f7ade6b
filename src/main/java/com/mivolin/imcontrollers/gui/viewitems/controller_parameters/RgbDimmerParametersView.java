/*
 * Builds and reads back the parameter editor for an RGB dimmer controller. It inflates one layout
 * and fills its spinners, checkboxes, seek bars and text fields from the controller's stored
 * parameters, then turns the widget state back into maps keyed by parameter number: integers for
 * hardware settings and strings for UI settings. The base-class flag hardwareParamsDisable decides
 * whether the hardware part (mode spinner, control flags, initial channel levels) is editable or
 * hidden; when it is hidden, the mode is taken from the stored parameter instead of the spinner.
 * Editing a channel name or the controller alias rewrites the speech-tag fields by swapping whole
 * space-delimited words. A channel color swatch opens a picker through the listener, and the
 * choice returns through onColorPicked, with chNumberForPickColor recording which channel asked.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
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

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.MagicLedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.LedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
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
 * Acts both as the parameters view and as the ColorPickerListener that receives the result of the
 * picker dialog it opens.
 */
public class RgbDimmerParametersView extends ControllerParametersViewBase implements ColorPickerListener {

    private static final String TAG = "1m_cRgbDimmerParametersView";
    private static final String TAG_LOG = "RgbDimmerParametearrayAdapterRgbModersView ";

    private Resources resources;
    private Spinner spMode;
    private Spinner spType;

    private ArrayAdapter<String> arrayAdapterRgbMode;
    private ArrayAdapter<String> arrayAdapterRgbType;

    private View mainView;
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;

    private CheckBox chbVisibilityCh1;
    private CheckBox chbVisibilityCh2;
    private CheckBox chbVisibilityCh3;

    private LinearLayout llColorForDisplayDimmerCh1;
    private TextView tvInitValueDimmerCh1;
    private SeekBar sbDimmerCh1;
    private LinearLayout llColorForDisplayDimmerCh2;
    private TextView tvInitValueDimmerCh2;
    private SeekBar sbDimmerCh2;
    private LinearLayout llColorForDisplayDimmerCh3;
    private TextView tvInitValueDimmerCh3;
    private SeekBar sbDimmerCh3;

    private EditText etSpeechTagRedSetValue;
    private EditText etSpeechTagGreenSetValue;
    private EditText etSpeechTagBlueSetValue;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private CheckBox chbScenarios;
    /**
     * Current controller alias, used by the channel-name watchers to find where a new channel name
     * is inserted into a speech tag; onControllerAliasChanged keeps it up to date after the
     * initial value is read.
     */
    private String controllerAlias;
    /**
     * Localized suffix appended to the default per-channel speech tag, giving for example "alias
     * channelName suffix".
     */
    private String speechTagSetValue;

    private EditText dimmerCh1Name;
    private EditText dimmerCh2Name;
    private EditText dimmerCh3Name;
    private CheckBox chbSpeechStatus;

    /**
     * Clamps the progress into 0..255 when the user releases the thumb; unlike
     * MyOnSeekBarChangeListener it does not refresh any label.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(seekBar.getProgress() > 255) seekBar.setProgress(255);
            else if(seekBar.getProgress() < 0) seekBar.setProgress(0);
        }
    };

    private ControllerParametersViewListener controllerParametersViewListener;
    /**
     * Index (0, 1 or 2) of the channel whose swatch opened the color picker, or -1 when no pick is
     * pending; set by the swatch click handlers and reset after the pick ends or is cancelled.
     */
    private int chNumberForPickColor = -1;
    /**
     * Holds the outer instance so the anonymous click listeners can pass this view as the
     * ColorPickerListener.
     */
    private RgbDimmerParametersView thisView = this;

    /**
     * initObjects must run before initViews because the spinner adapters, resources, speech suffix
     * and alias it prepares are all used while the widgets are filled.
     */
    public RgbDimmerParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, ControllerParametersViewListener controllerParametersViewListener, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        this.controllerParametersViewListener = controllerParametersViewListener;
        initObjects();
        initViews();
    }

    private void initObjects() {
        resources = getContext().getResources();
        initSpinnerAdapterRelayMode();
        initSpinnerAdapterRelayType();
        speechTagSetValue = resources.getString(R.string.speech_tag_set_value);
        controllerAlias = controller.getAlias();
    }

    /**
     * Builds the mode spinner's adapter from the rgb_mode string array; position 0 is treated
     * throughout as dimmer mode and any other position as RGB mode.
     */
    private void initSpinnerAdapterRelayMode() {
        ArrayList<String> items = new ArrayList<String>(Arrays.asList(resources.getStringArray(R.array.rgb_mode)));

        arrayAdapterRgbMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item,items);
        arrayAdapterRgbMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Type spinner items come from MagicLedHelper, so the positions line up with MagicLedHelper's
     * type index used in getIndexOfType and getTypeBySpinner.
     */
    private void initSpinnerAdapterRelayType() {
        ArrayList<String> items = MagicLedHelper.getTypesTitles();

        arrayAdapterRgbType = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item,items);
        arrayAdapterRgbType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Inflates without attaching (false) and then adds the view manually, so the view's own
     * findViewById calls later in the class can reach the layout's children.
     */
    private void initViews() {
        mainView = inflater.inflate(R.layout.controller_parameters_view_rgb_dimmer, parentViewGroup, false);
        addView(mainView);
        initSpinnerRgbMode();
        initSpinnerRgbType();

        // With hardware parameters disabled, the mode, Internet, Modbus and scenarios controls are
        // hidden and their checkboxes are never looked up, so those fields stay null;
        // getAllControllerParameters returns early in that case and never reads them.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.sp_params_rgb_dimmer_mode_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_rgb_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_rgb_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }

        // Channel name fields are filled before the speech-tag fields because the default speech
        // tags are built from the name fields' text.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextDimmerCh1Name();
        initEditTextDimmerCh2Name();
        initEditTextDimmerCh3Name();
        // Only in the disabled case is the mode section chosen here from the stored parameter;
        // otherwise the mode spinner's selection listener shows the dimmer or RGB section.
        if(hardwareParamsDisable) {
            showParamsByMode();
        }
        // These must follow the channel-name initializers: they read dimmerCh1Name..dimmerCh3Name
        // to build defaults, and the name watchers edit these fields once the user types.
        initEditTextSpeechTagRedSetValue();
        initEditTextSpeechTagGreenSetValue();
        initEditTextSpeechTagBlueSetValue();
        initChbVisibility();

        // Applies the app's fonts to the whole inflated tree; done last so every child set up
        // above is included.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)(mainView));
    }

    private void initChbVisibility() {
        initChbVisibilityCh1();
        initChbVisibilityCh2();
        initChbVisibilityCh3();
    }

    /**
     * Channel indexes 0, 1 and 2 map to the red, green and blue visibility checkboxes; the checked
     * state is read back as "visible" or "gone" in getAllUiParameters.
     */
    private void initChbVisibilityCh1() {
        chbVisibilityCh1 = (CheckBox) findViewById(R.id.chb_params_rgb_dimmer_visibility_ch1);

        boolean visible = RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        chbVisibilityCh1.setChecked(visible);
    }

    private void initChbVisibilityCh2() {
        chbVisibilityCh2 = (CheckBox) findViewById(R.id.chb_params_rgb_dimmer_visibility_ch2);

        boolean visible = RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 1);
        chbVisibilityCh2.setChecked(visible);
    }

    private void initChbVisibilityCh3() {
        chbVisibilityCh3 = (CheckBox) findViewById(R.id.chb_params_rgb_dimmer_visibility_ch3);

        boolean visible = RgbDimmerHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityCh3.setChecked(visible);
    }

    /**
     * Unknown mode codes hide both sections. When the mode parameter is missing,
     * getModeCodeByControllerParam first hides both sections and returns 0, so the switch then
     * shows dimmer mode.
     */
    private void showParamsByMode() {
        // 0 - dimmer mode, 1 - rgb mode
        switch (getRgbMode()) {
            case 0:
                showDimmerMode();
                break;
            case 1:
                showRgbMode();
                break;
            default:
                hideParamsOfAllModes();
        }
    }

    private void hideParamsOfAllModes() {
        findViewById(R.id.params_rgb_mode).setVisibility(View.GONE);
        findViewById(R.id.params_dimmer_mode).setVisibility(View.GONE);
    }

    /**
     * The spinner field is assigned before the null check, so spMode is never null afterwards even
     * when the mode parameter is missing and no adapter or listener gets attached.
     */
    private void initSpinnerRgbMode() {
        spMode = (Spinner) mainView.findViewById(R.id.sp_params_rgb_dimmer_mode);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(param == null) return;
        // Extracts the mode byte from the packed mode-and-flags value; it becomes the spinner
        // position, and initSpinner falls back to 0 if it is past the item count.
        int value = ControllersParametersHelper.getModeByte(param.getValue());
        initSpinner(spMode, arrayAdapterRgbMode, value);

        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 shows the dimmer section and builds its widgets again; any other
                // position shows the RGB section.
                if (i == 0) showDimmerMode();
                else showRgbMode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.sp_params_rgb_dimmer_mode_container).setVisibility(View.GONE);
        }
    }

    /**
     * The type row is shown only for controllers that pass isTypeUsed and only when hardware
     * parameters are editable; otherwise spType keeps no adapter.
     */
    private void initSpinnerRgbType() {
        spType = (Spinner) mainView.findViewById(R.id.params_rgb_type);

        if(!isTypeUsed() || hardwareParamsDisable) {
            mainView.findViewById(R.id.params_rgb_type_container).setVisibility(View.GONE);
        } else {
            mainView.findViewById(R.id.params_rgb_type_container).setVisibility(View.VISIBLE);

            int value = getIndexOfType();
            initSpinner(spType, arrayAdapterRgbType, value);
        }
    }

    /**
     * Reads parameter 4 (see getNumberOfParamType) and maps its raw value to a spinner index; a
     * missing parameter gives index 0.
     */
    private int getIndexOfType() {
        ControllersParameter typeParam = controller.getParam(getNumberOfParamType());
        return (typeParam == null)? 0 : MagicLedHelper.getIndexOfTypeByParamValue(typeParam.getValue());
    }

    /**
     * Guards against stored values beyond the adapter: for example a value of 5 with 2 items
     * selects position 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> arrayAdapter, int value) {
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection((value >= arrayAdapter.getCount())? 0 : value);
    }

    /**
     * Calling this again, for example each time the spinner returns to dimmer, looks up the
     * widgets again, resets their values from stored parameters and replaces their listeners. The
     * order matters: each seek bar needs its swatch color for its gradient and its label for its
     * listener.
     */
    private void showDimmerMode() {
        findViewById(R.id.params_rgb_mode).setVisibility(View.GONE);
        findViewById(R.id.params_dimmer_mode).setVisibility(View.VISIBLE);

        initViewColorForDisplayCh1();
        initTvInitValueCh1();
        initSeekBarInitValueCh1();

        initViewColorForDisplayCh2();
        initTvInitValueCh2();
        initSeekBarInitValueCh2();

        initViewColorForDisplayCh3();
        initTvInitValueCh3();
        initSeekBarInitValueCh3();
    }

    /**
     * Display colors are read from the controller that ControllersManager returns for this
     * controller's identifier rather than from the controller passed in; if that lookup or
     * parameter -8 is missing, the swatch keeps its layout background.
     */
    private void initViewColorForDisplayCh1() {
        llColorForDisplayDimmerCh1 = (LinearLayout) mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch1_color_for_display);

        Controller cFromMeters = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if(controller != null && cFromMeters != null) {
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(-8, cFromMeters.getParameters());
            if (param != null) {
                llColorForDisplayDimmerCh1.setBackgroundColor(param.getValue());
            }
        }

        // Tapping the swatch records channel 0 as the pending pick and opens the picker with the
        // swatch's current color; onColorPicked uses the recorded index to know which swatch and
        // seek bar to update.
        llColorForDisplayDimmerCh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chNumberForPickColor = 0;
                controllerParametersViewListener.showColorPickerDialog(thisView, ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1), 100);
            }
        });
    }

    /**
     * When hardware parameters are disabled the initial-value row is hidden and sbDimmerCh1 stays
     * unassigned, which onColorPicked handles by skipping the gradient update.
     */
    private void initSeekBarInitValueCh1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_rgb_ch1_init_value_container).setVisibility(View.GONE);
            return;
        }
        sbDimmerCh1 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch1);
        sbDimmerCh1.setMax(255);

        // Parameter 1 holds channel 1's initial level; a missing parameter shows 0. Parameters 2
        // and 3 serve channels 2 and 3 the same way, and getAllControllerParameters writes all
        // three back.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        int value = (param == null)? 0 : param.getValue();
        sbDimmerCh1.setProgress(value);

        // The track is drawn as a gradient from black to the swatch color, so the swatch must be
        // colored before this line runs.
        int color = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1);
        ViewHelper.setBackground(sbDimmerCh1, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(color));

        // The label passed in must already be assigned by initTvInitValueCh1, because the listener
        // keeps that reference for later updates.
        sbDimmerCh1.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh1));
    }

    /**
     * Same as channel 1 but with display-color parameter -9 and pick index 1.
     */
    private void initViewColorForDisplayCh2() {
        llColorForDisplayDimmerCh2 = (LinearLayout) mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch2_color_for_display);

        Controller cFromMeters = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if(cFromMeters != null) {
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(-9, cFromMeters.getParameters());
            if (param != null) {
                llColorForDisplayDimmerCh2.setBackgroundColor(param.getValue());
            }
        }
        llColorForDisplayDimmerCh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chNumberForPickColor = 1;
                controllerParametersViewListener.showColorPickerDialog(thisView, ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh2), 100);
            }
        });
    }

    /**
     * Same as channel 1 but for parameter 2 and the channel 2 widgets.
     */
    private void initSeekBarInitValueCh2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_rgb_ch2_init_value_container).setVisibility(View.GONE);
            return;
        }
        sbDimmerCh2 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch2);
        sbDimmerCh2.setMax(255);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(2, controller.getParameters());
        int value = (param == null)? 0 : param.getValue();
        sbDimmerCh2.setProgress(value);

        int color = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh2);
        ViewHelper.setBackground(sbDimmerCh2, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(color));

        sbDimmerCh2.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh2));
    }

    /**
     * Same as channel 1 but with display-color parameter -10 and pick index 2.
     */
    private void initViewColorForDisplayCh3() {
        llColorForDisplayDimmerCh3 = (LinearLayout) mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch3_color_for_display);

        Controller cFromMeters = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if(cFromMeters != null) {
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(-10, cFromMeters.getParameters());
            if (param != null) {
                llColorForDisplayDimmerCh3.setBackgroundColor(param.getValue());
            }
        }
        llColorForDisplayDimmerCh3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chNumberForPickColor = 2;
                controllerParametersViewListener.showColorPickerDialog(thisView, ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh3), 100);
            }
        });
    }

    /**
     * Same as channel 1 but for parameter 3 and the channel 3 widgets.
     */
    private void initSeekBarInitValueCh3() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_rgb_ch3_init_value_container).setVisibility(View.GONE);
            return;
        }
        sbDimmerCh3 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch3);
        sbDimmerCh3.setMax(255);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(3, controller.getParameters());
        int value = (param == null)? 0 : param.getValue();
        sbDimmerCh3.setProgress(value);

        int color = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh3);
        ViewHelper.setBackground(sbDimmerCh3, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(color));

        sbDimmerCh3.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh3));
    }

    /**
     * RGB mode has no per-channel widgets to rebuild, so only the visibility of the two sections
     * changes.
     */
    private void showRgbMode() {
        findViewById(R.id.params_rgb_mode).setVisibility(View.VISIBLE);
        findViewById(R.id.params_dimmer_mode).setVisibility(View.GONE);
    }

    /**
     * Shows the stored initial level of channel 1 before any dragging; later updates come from
     * MyOnSeekBarChangeListener.
     */
    private void initTvInitValueCh1() {
        tvInitValueDimmerCh1 = (TextView) mainView.findViewById(R.id.tv_params_rgb_ch1_init_value);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        int value = (param == null)? 0 : param.getValue();

        updateLabelInitValue(tvInitValueDimmerCh1, value);
    }

    private void initTvInitValueCh2() {
        tvInitValueDimmerCh2 = (TextView) mainView.findViewById(R.id.tv_params_rgb_ch2_init_value);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(2, controller.getParameters());
        int value = (param == null)? 0 : param.getValue();

        updateLabelInitValue(tvInitValueDimmerCh2, value);
    }

    private void initTvInitValueCh3() {
        tvInitValueDimmerCh3 = (TextView) mainView.findViewById(R.id.tv_params_rgb_ch3_init_value);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(3, controller.getParameters());
        int value = (param == null)? 0 : param.getValue();

        updateLabelInitValue(tvInitValueDimmerCh3, value);
    }

    /**
     * A null label is ignored, and a failure to set the text is logged rather than thrown. The
     * shown text is the model value passed through LedHelper's conversion followed by "%".
     */
    private void updateLabelInitValue(TextView tv, int initValue) {
        if(tv == null) return;
        String strInitValue = LedHelper.convertChannelValueFromModelToUi(initValue) + "%";
        try {
            tv.setText(strInitValue);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateLabelInitValue() Exception = " + e);
        }
    }

    /**
     * The checkbox state is decoded from the flags inside the mode parameter value; getFlagsByte
     * encodes it back as an "internet control disabled" flag when unchecked.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_rgb_internet_control);

        int rgbMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enable = ControllersParametersHelper.isEnableInternetControl(rgbMode);
        chbInternetControl.setChecked(enable);
    }

    /**
     * Read through isEnableModBusControl but written back through addDiodeOnOffFlagToFlagsByte in
     * getFlagsByte.
     */
    private void initCheckBoxModbusControl() {
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_rgb_modbus_control);

        int rgbMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enable = ControllersParametersHelper.isEnableModBusControl(rgbMode);
        chbModBusControl.setChecked(enable);
    }

    /**
     * Shows the controller's home-network address as returned by ControllersManager, prefixed with
     * "IP ".
     */
    private void initTextViewIp() {
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        String ipStr = "IP " + ip;

        TextView tvIp = (TextView) mainView.findViewById(R.id.params_rgb_ip);
        tvIp.setText(ipStr);
    }

    /**
     * Decoded from the same mode-and-flags parameter as the control checkboxes; unchecked is
     * written back as a "scenarios disabled" flag.
     */
    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        int modeAndFlags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean scenariosEnable = ControllersParametersHelper.isEnableScenarios(modeAndFlags);
        chbScenarios.setChecked(scenariosEnable);
    }

    /**
     * Speech field visibility follows the checkbox both at start-up and on every toggle.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean enable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(enable);
        setVisibilityForAllSpeechElements((enable)? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements((isChecked)? View.VISIBLE : View.GONE);
                // Turning speech on while voice notifications are off in the preferences notifies
                // the user once per toggle; the checkbox itself stays checked.
                if(isChecked == true && PreferencesHelper.isVoiceNotificationsEnable() == false) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * A stored title of exactly five spaces counts as unset, like a missing parameter, and the
     * field falls back to the alias followed by the localized "connected" text.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected =(EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter paramConnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String connectTitle = (paramConnected != null && !paramConnected.getTitle().equals("     "))? paramConnected.getTitle() : controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        etSpeechTagConnected.setText(connectTitle);
    }

    /**
     * Same fallback as the connected tag, using the localized "disconnected" text.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected =(EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter paramDisconnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String disconnectTitle = (paramDisconnected != null && !paramDisconnected.getTitle().equals("     "))? paramDisconnected.getTitle() : controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        etSpeechTagDisconnected.setText(disconnectTitle);
    }

    /**
     * Covers both the connection tags and the three per-channel tags, so hiding speech hides every
     * speech-tag input in the view.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_red_speech_tag_container).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_green_speech_tag_container).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_blue_speech_tag_container).setVisibility(visibility);
    }

    /**
     * Uses the stored channel 0 name unless it is null or empty, in which case the localized
     * default name is kept; any exception leaves the field empty and is logged.
     */
    private void initEditTextDimmerCh1Name() {
        dimmerCh1Name =(EditText) mainView.findViewById(R.id.params_rgb_dimmer_ch1_name);

        try {
            String name = resources.getString(R.string.rgb_dimmer_channel1);
            if (controller.getChannel(0) != null) {
                String tmpName = controller.getChannel(0).getName();
                if (tmpName != null && !tmpName.equals("")) name = tmpName;
            }

            dimmerCh1Name.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextDimmerCh1Name() Exception = " + e);
            dimmerCh1Name.setText("");
        }

        // etFocusChangeListener is used here without being declared in this class.
        dimmerCh1Name.setOnFocusChangeListener(etFocusChangeListener);

        // The watcher is attached after setText, so filling the field here does not rewrite the
        // red speech tag, which is not yet assigned at this point.
        dimmerCh1Name.addTextChangedListener(createTextWatcherForNameOfCh1());
    }

    /**
     * Keeps the red speech tag in step with the channel 1 name as the user types. Each keystroke
     * replaces the whole previous name with the whole new name.
     */
    private TextWatcher createTextWatcherForNameOfCh1() {
        return new TextWatcher() {
            // Full text of the name field just before the current edit; afterTextChanged compares
            // it with the new text.
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                // Captures the whole field, not just the changed range, so that afterTextChanged
                // can replace the entire old name.
                prevAlias = cs.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();

                // An empty previous name (for example after the field was cleared) cannot be found
                // in the tag, so the new name is inserted instead of replaced.
                if(prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String speechTagText = " " + etSpeechTagRedSetValue.getText() + " ";
                // Pads the tag with spaces so the alias can be matched as a whole word. With alias
                // "Hall" and tag "Hall set", the padded text is " Hall set ", the match is at
                // index 0, and beforeIndex = 0 + 4 + 2 = 6, the position just past " Hall ";
                // without the alias the index is 0.
                int beforeIndex = (!speechTagText.contains(" " + controllerAlias + " ")) ? 0 : speechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                String insertedStr = " " + newAlias + " ";
                String speechTagUpdated = StringHelper.insertSubstring(speechTagText, insertedStr, beforeIndex).trim();
                etSpeechTagRedSetValue.setText(speechTagUpdated);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias) {
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();
                // Padding both the tag and the names makes the replacement match whole words only.
                // For example, renaming "Red" to "Reds" turns " Hall Red set " into "Hall Reds
                // set", while "Redish" is left alone. String.replace changes every occurrence.
                String speechTagText = " " + etSpeechTagRedSetValue.getText().toString() + " ";

                oldAlias = " " + oldAlias + " ";
                newAlias = " " + newAlias + " ";

                // Clearing a one-letter name ("R" to "") replaces " R " with two spaces and trims
                // the result, so a later first letter goes through the insert path again.
                String speechTagUpdated = speechTagText.replace(oldAlias, newAlias).trim();
                etSpeechTagRedSetValue.setText(speechTagUpdated);
            }
        };
    }

    private void initEditTextDimmerCh2Name() {
        dimmerCh2Name =(EditText) mainView.findViewById(R.id.params_rgb_dimmer_ch2_name);

        try {
            String name = resources.getString(R.string.rgb_dimmer_channel2);
            if (controller.getChannel(1) != null) {
                String tmpName = controller.getChannel(1).getName();
                if (tmpName != null && !tmpName.equals("")) name = tmpName;
            }

            dimmerCh2Name.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextDimmerCh1Name() Exception = " + e);
            dimmerCh2Name.setText("");
        }

        dimmerCh2Name.setOnFocusChangeListener(etFocusChangeListener);

        dimmerCh2Name.addTextChangedListener(createTextWatcherForNameOfCh2());
    }

    /**
     * Same logic as the channel 1 watcher, but it edits the green speech tag from the channel 2
     * name.
     */
    private TextWatcher createTextWatcherForNameOfCh2() {
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                prevAlias = cs.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();

                if(prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String speechTagText = " " + etSpeechTagGreenSetValue.getText() + " ";
                int beforeIndex = (!speechTagText.contains(" " + controllerAlias + " ")) ? 0 : speechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                String insertedStr = " " + newAlias + " ";
                String speechTagUpdated = StringHelper.insertSubstring(speechTagText, insertedStr, beforeIndex).trim();
                etSpeechTagGreenSetValue.setText(speechTagUpdated);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias) {
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();
                String speechTagText = " " + etSpeechTagGreenSetValue.getText().toString() + " ";

                oldAlias = " " + oldAlias + " ";
                newAlias = " " + newAlias + " ";

                String speechTagUpdated = speechTagText.replace(oldAlias, newAlias).trim();
                etSpeechTagGreenSetValue.setText(speechTagUpdated);
            }
        };
    }

    private void initEditTextDimmerCh3Name() {
        dimmerCh3Name =(EditText) mainView.findViewById(R.id.params_rgb_dimmer_ch3_name);

        try {
            String name = resources.getString(R.string.rgb_dimmer_channel3);
            if (controller.getChannel(2) != null) {
                String tmpName = controller.getChannel(2).getName();
                if (tmpName != null && !tmpName.equals("")) name = tmpName;
            }

            dimmerCh3Name.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextDimmerCh3Name() Exception = " + e);
            dimmerCh3Name.setText("");
        }

        dimmerCh3Name.setOnFocusChangeListener(etFocusChangeListener);

        dimmerCh3Name.addTextChangedListener(createTextWatcherForNameOfCh3());
    }

    /**
     * Same logic as the channel 1 watcher, but it edits the blue speech tag from the channel 3
     * name.
     */
    private TextWatcher createTextWatcherForNameOfCh3() {
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                prevAlias = cs.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();

                if(prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String speechTagText = " " + etSpeechTagBlueSetValue.getText() + " ";
                int beforeIndex = (!speechTagText.contains(" " + controllerAlias + " ")) ? 0 : speechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                String insertedStr = " " + newAlias + " ";
                String speechTagUpdated = StringHelper.insertSubstring(speechTagText, insertedStr, beforeIndex).trim();
                etSpeechTagBlueSetValue.setText(speechTagUpdated);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias) {
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();
                String speechTagText = " " + etSpeechTagBlueSetValue.getText().toString() + " ";

                oldAlias = " " + oldAlias + " ";
                newAlias = " " + newAlias + " ";

                String speechTagUpdated = speechTagText.replace(oldAlias, newAlias).trim();
                etSpeechTagBlueSetValue.setText(speechTagUpdated);
            }
        };
    }

    /**
     * Parameter -107 holds the red tag, and getSpeechTagsOfChannels writes it back under the same
     * key. A missing parameter or a five-space title produces "alias channel1Name suffix".
     */
    private void initEditTextSpeechTagRedSetValue() {
        etSpeechTagRedSetValue =(EditText) mainView.findViewById(R.id.et_rgb_dimmer_channel_red_speech_tag);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        String speechTag = ((param != null) && !param.getTitle().equals("     "))? param.getTitle() : controller.getAlias() + " " + dimmerCh1Name.getText().toString() + " " + speechTagSetValue;
        String defValue = " ";
        // Only a stored title that is exactly empty reaches this fallback; the built default
        // always contains spaces, so it is never empty.
        speechTag = (!speechTag.equals(""))? speechTag : defValue;
        etSpeechTagRedSetValue.setText(speechTag);

        etSpeechTagRedSetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Green counterpart using parameter -108 and the channel 2 name.
     */
    private void initEditTextSpeechTagGreenSetValue() {
        etSpeechTagGreenSetValue =(EditText) mainView.findViewById(R.id.et_rgb_dimmer_channel_green_speech_tag);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        String speechTag = ((param != null) && !param.getTitle().equals("     "))? param.getTitle() : controller.getAlias() + " " + dimmerCh2Name.getText().toString() + " " + speechTagSetValue;
        String defValue = " ";
        speechTag = (!speechTag.equals(""))? speechTag : defValue;
        etSpeechTagGreenSetValue.setText(speechTag);

        etSpeechTagGreenSetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Blue counterpart using parameter -109 and the channel 3 name.
     */
    private void initEditTextSpeechTagBlueSetValue() {
        etSpeechTagBlueSetValue =(EditText) mainView.findViewById(R.id.et_rgb_dimmer_channel_blue_speech_tag);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        String speechTag = ((param != null) && !param.getTitle().equals("     "))? param.getTitle() : controller.getAlias() + " " + dimmerCh3Name.getText().toString() + " " + speechTagSetValue;
        String defValue = " ";
        speechTag = (!speechTag.equals(""))? speechTag : defValue;
        etSpeechTagBlueSetValue.setText(speechTag);

        etSpeechTagBlueSetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Parameter number under which the controller type is both read (getIndexOfType) and written
     * (getAllControllerParameters).
     */
    private int getNumberOfParamType() {
        return 4;
    }

    /**************************************************************************************************************
     * Overridden methods
     **************************************************************************************************************/
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // Returns an empty map when hardware parameters are disabled, so nothing hardware-related
        // is sent in that state.
        if(hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> res = new HashMap<>();

        int rgbMode = getRgbMode();

        // The mode parameter always carries the mode and the three flags together, so it is
        // rebuilt from the current spinner and checkboxes on every call.
        int value = getModeAndFlags(rgbMode);
        res.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, value);

        // Initial channel levels are included only in dimmer mode; in RGB mode parameters 1 to 3
        // are left out of the map.
        if(rgbMode == 0) {
            res.put(1, getDimmerCh1InitValue());
            res.put(2, getDimmerCh2InitValue());
            res.put(3, getDimmerCh3InitValue());
        }

        // The type is written only when the type spinner was shown, which depends on the same
        // isTypeUsed check made in initSpinnerRgbType.
        if(isTypeUsed()) {
            res.put(getNumberOfParamType(), getTypeBySpinner());
        }

        return res;
    }

    /**
     * True only for controllers that ControllersHelper identifies as Magic LED and whose firmware
     * version FirmwareHelper accepts for the type parameter.
     */
    private boolean isTypeUsed() {
        return ControllersHelper.isMagicLed(controller) && FirmwareHelper.isFirmwareMagicLedWithParamType(controller.getFirmwareVersion());
    }

    /**
     * Disabled hardware parameters mean the mode spinner may be hidden or unfilled, so the stored
     * parameter is used instead.
     */
    private int getRgbMode() {
        return (hardwareParamsDisable)? getModeCodeByControllerParam() : getModeCodeBySpinnerMode();
    }

    /**
     * Has a side effect: a missing mode parameter hides both mode sections before returning 0.
     */
    private int getModeCodeByControllerParam() {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(param == null) {
            hideParamsOfAllModes();
            return 0;
        }

        return RgbDimmerHelper.getInstance().getModeCode(param.getValue());
    }

    /**
     * Collapses any spinner position other than 0 to mode code 1.
     */
    private int getModeCodeBySpinnerMode() {
        return (getValueOfSpinnerItem(spMode) == 0)? 0 : 1;
    }

    private int getTypeBySpinner() {
        return MagicLedHelper.getParamTypeValueByTypeIndex(spType.getSelectedItemPosition());
    }

    /**
     * Packs the mode byte and flags byte, in that order, into one int through
     * Converter.byteArrayToInt, with the false argument passed through; getModeByte on the reading
     * side extracts the mode from such a value.
     */
    private int getModeAndFlags(int rgbMode) {
        byte modeByte = ControllersParametersHelper.getModeByte(rgbMode);
        byte flags = getFlagsByte();
        byte[] data = new byte[] {modeByte, flags};
        return Converter.byteArrayToInt(data, false);
    }

    /**
     * Starts from zero and lets each helper set its bit, so the result depends only on the three
     * checkboxes, which are always assigned when this runs.
     */
    private byte getFlagsByte() {
        byte flags = 0;

        // The stored flags mean "disabled", so a checked box gives false.
        boolean internetControlDisable = (chbInternetControl.isChecked())? false : true;
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, internetControlDisable);
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        boolean scenariosDisable = (chbScenarios.isChecked())? false : true;
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, scenariosDisable);

        return flags;
    }

    private int getDimmerCh1InitValue() {
        return getInitValueSeekBarProgress(sbDimmerCh1);
    }

    private int getDimmerCh2InitValue() {
        return getInitValueSeekBarProgress(sbDimmerCh2);
    }

    private int getDimmerCh3InitValue() {
        return getInitValueSeekBarProgress(sbDimmerCh3);
    }

    /**
     * Progress is already limited to 0..255 by setMax and the stop-tracking clamp, so it is
     * returned unchanged.
     */
    private int getInitValueSeekBarProgress(SeekBar sb) {
        int value = sb.getProgress();
        return value;
    }

    private int getValueOfSpinnerItem(Spinner sp) {
        return sp.getSelectedItemPosition();
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> res = new HashMap<>();

        // Uses the spinner position directly rather than getRgbMode; channel names, colors,
        // visibility and channel speech tags are saved only when position 0 is selected.
        boolean dimmerSelected = (spMode.getSelectedItemPosition() == 0)? true : false;
        if(dimmerSelected) {
            res.put(-5, getDimmerCh1Name());
            res.put(-6, getDimmerCh2Name());
            res.put(-7, getDimmerCh3Name());

            res.put(-8, getDimmerCh1DisplayColor());
            res.put(-9, getDimmerCh2DisplayColor());
            res.put(-10, getDimmerCh3DisplayColor());

            res.put(-11, getVisibilityRed());
            res.put(-12, getVisibilityGreen());
            res.put(-13, getVisibilityBlue());

            // Per-channel speech tags are saved only in dimmer mode, under the same numbers
            // -107..-109 they were read from.
            res.putAll(getSpeechTagsOfChannels());
        }

        // Speech status and connection tags are saved in every mode.
        res.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        res.putAll(getSpeechTagsOfConnection());

        return res;
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> res = new HashMap<>();

        res.put(-107, getSpeechTagRedSetValue());
        res.put(-108, getSpeechTagGreenSetValue());
        res.put(-109, getSpeechTagBlueSetValue());

        return res;
    }

    private String getSpeechTagRedSetValue() {
        return etSpeechTagRedSetValue.getText().toString();
    }

    private String getSpeechTagGreenSetValue() {
        return etSpeechTagGreenSetValue.getText().toString();
    }

    private String getSpeechTagBlueSetValue() {
        return etSpeechTagBlueSetValue.getText().toString();
    }

    /**
     * Saved as a string flag, which isSpeechEnable in ControllersParametersHelper reads on the
     * next load.
     */
    private String getParamValueSpeechEnable() {
        return (chbSpeechStatus.isChecked())? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> res = new HashMap<>();
        res.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        res.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return res;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return new HashMap<>();
    }

    private String getDimmerCh1Name() {
        return dimmerCh1Name.getText().toString();
    }

    private String getDimmerCh2Name() {
        return dimmerCh2Name.getText().toString();
    }

    private String getDimmerCh3Name() {
        return dimmerCh3Name.getText().toString();
    }

    /**
     * The swatch color is saved as the decimal string of its ARGB int; the same int is read back
     * as the swatch color on load.
     */
    private String getDimmerCh1DisplayColor() {
        return Integer.valueOf(ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1)).toString();
    }

    private String getDimmerCh2DisplayColor() {
        return Integer.valueOf(ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh2)).toString();
    }

    private String getDimmerCh3DisplayColor() {
        return Integer.valueOf(ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh3)).toString();
    }

    private String getVisibilityRed() {
        return getVisibilityOfOutChannel(chbVisibilityCh1);
    }

    private String getVisibilityGreen() {
        return getVisibilityOfOutChannel(chbVisibilityCh2);
    }

    private String getVisibilityBlue() {
        return getVisibilityOfOutChannel(chbVisibilityCh3);
    }

    /**
     * A missing checkbox counts as visible; only an assigned but unchecked box yields "gone".
     */
    private String getVisibilityOfOutChannel(CheckBox chbVisibilityOut) {
        return ((chbVisibilityOut != null) && !chbVisibilityOut.isChecked())? "gone" : "visible";
    }

    /**
     * Stores the new alias first so the channel-name watchers insert names after it. An empty
     * previous alias prepends the new one to all five speech tags; otherwise the old alias is
     * swapped out as a whole word.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        controllerAlias = newAlias;

        if (prevAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Prepends without checking whether the alias is already there, so the connected tag "online"
     * with alias "Hall" becomes "Hall online". Any exception is logged and the remaining tags are
     * left unchanged.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            String speechTag = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(speechTag);

            speechTag = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(speechTag);

            speechTag = newAlias + " " + etSpeechTagRedSetValue.getText().toString();
            etSpeechTagRedSetValue.setText(speechTag);

            speechTag = newAlias + " " + etSpeechTagGreenSetValue.getText().toString();
            etSpeechTagGreenSetValue.setText(speechTag);

            speechTag = newAlias + " " + etSpeechTagBlueSetValue.getText().toString();
            etSpeechTagBlueSetValue.setText(speechTag);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Same whole-word swap as the channel-name watchers, applied to all five tags: with old "Hall"
     * and new "Lobby", " Hall on " becomes "Lobby on".
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String oldAlias, String newAlias) {
        try {
            oldAlias = oldAlias.trim();
            newAlias = newAlias.trim();
            String speechTag = " " + etSpeechTagConnected.getText().toString() + " ";

            // The padded old and new aliases are reused for every field, so they are built once
            // before the first replacement.
            oldAlias = " " + oldAlias + " ";
            newAlias = " " + newAlias + " ";

            speechTag = speechTag.replace(oldAlias, newAlias).trim();
            etSpeechTagConnected.setText(speechTag);

            speechTag = " " + etSpeechTagDisconnected.getText().toString() + " ";
            speechTag = speechTag.replace(oldAlias, newAlias).trim();
            etSpeechTagDisconnected.setText(speechTag);

            speechTag = " " + etSpeechTagRedSetValue.getText().toString() + " ";
            speechTag = speechTag.replace(oldAlias, newAlias).trim();
            etSpeechTagRedSetValue.setText(speechTag);

            speechTag = " " + etSpeechTagGreenSetValue.getText().toString() + " ";
            speechTag = speechTag.replace(oldAlias, newAlias).trim();
            etSpeechTagGreenSetValue.setText(speechTag);

            speechTag = " " + etSpeechTagBlueSetValue.getText().toString() + " ";
            speechTag = speechTag.replace(oldAlias, newAlias).trim();
            etSpeechTagBlueSetValue.setText(speechTag);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> groupNames) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsNames) {
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {
    }

    /**
     * Returns 0 no matter which mode the spinner shows.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeOfControllers) {
    }

    /**
     * Seek bar listener that also refreshes the label for its channel when the drag ends; the
     * label is captured at construction, so it must be assigned first.
     */
    private class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        TextView tvLabelIniValue;

        MyOnSeekBarChangeListener(TextView tvLabelIniValue) {
            this.tvLabelIniValue = tvLabelIniValue;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Keeps the progress in 0..255 before the label is refreshed, so the label never shows
            // a value outside the seek bar's range.
            if(seekBar.getProgress() > 255) seekBar.setProgress(255);
            else if(seekBar.getProgress() < 0) seekBar.setProgress(0);

            try {
                updateLabelInitValue(tvLabelIniValue, seekBar.getProgress());
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStopTrackingTouch() Exception = " + e);
            }
        }
    }

    /**
     * Applies a picked color to the swatch recorded in chNumberForPickColor and repaints that
     * channel's seek-bar gradient. For index -1 or any value other than 0..2 nothing changes.
     */
    @Override
    public void onColorPicked(int color, int brightness) {
        View llForDisplay = null;
        SeekBar sb = null;

        switch (chNumberForPickColor) {
            case 0:
                llForDisplay = llColorForDisplayDimmerCh1;
                sb = sbDimmerCh1;
                break;
            case 1:
                llForDisplay = llColorForDisplayDimmerCh2;
                sb = sbDimmerCh2;
                break;
            case 2:
                llForDisplay = llColorForDisplayDimmerCh3;
                sb = sbDimmerCh3;
                break;
        }

        if(llForDisplay != null) {
            // The swatch gets the display color RgbHelper derives from both color and brightness,
            // and the gradient is then taken from the swatch so the two match.
            llForDisplay.setBackgroundColor(RgbHelper.getRgbColorForDisplay(color, brightness));
            // The seek bar is null when hardware parameters are disabled, so only the swatch is
            // updated then.
            if(sb != null) {
                ViewHelper.setBackground(sb, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(ViewHelper.getBackgroundColor(llForDisplay)));
            }
        }

        // Clears the pending channel so a later callback that no swatch asked for changes nothing.
        chNumberForPickColor = -1;
    }

    @Override
    public void onColorPickingCanceled() {
        // Cancelling only clears the pending channel; swatch and seek bar keep their colors.
        chNumberForPickColor = -1;
    }
}
