/*
 * Builds the Android settings screen for a five-output dimmer controller. It inflates a layout,
 * fills its widgets from the controller's stored parameters, and hands edits back in two forms:
 * getAllControllerParameters returns numeric hardware values and getAllUiParameters returns names,
 * colors, visibility and speech tags as strings. Construction order matters: initObjects loads
 * resources, the spinner adapter and the alias before initViews builds widgets, and channel name
 * fields are filled before the speech tag fields whose defaults quote them. Text watchers on the
 * names and onControllerAliasChanged rewrite the speech tag text in place. chNumberForPickColor
 * tells onColorPicked which channel's swatch opened the picker.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.H801Dimmer5Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.LedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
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
 * The controller, inflater, parent group and hardwareParamsDisable flag are inherited from
 * ControllerParametersViewBase. ColorPickerListener is implemented so that the picker dialog
 * opened from a swatch reports back through onColorPicked or onColorPickingCanceled.
 */
public class H801Dimmer5ParametersView extends ControllerParametersViewBase implements ColorPickerListener {
    /**
     * Prefix placed at the start of every message this class writes to MivoLinLogWriter, so log
     * lines can be traced back to this view.
     */
    private static final String TAG_LOG = "H801Dimmer5ParametersView ";
    private static final String TAG = "1m_cH801Dimmer5ParametersView";

    /**
     * Spinner position that means dimmer mode. The selection listener and getModeCodeBySpinnerMode
     * treat every other position as RGB mode, and initSpinner falls back to this position for
     * stored mode codes that are out of range.
     */
    private static final int POSITION_MODE_DIMMERS = 0;
    /**
     * Cached in initObjects and replaced by onControllerAliasChanged. The channel-name watchers
     * search the speech tags for this alias to decide where to insert a new channel name.
     */
    private String controllerAlias;
    /**
     * Localized suffix appended to the default speech tag of each output channel; read once in
     * initObjects.
     */
    private String speechTagSetValue;

    /**
     * Receives the showColorPickerDialog requests made by the five swatch click listeners.
     */
    private ControllerParametersViewListener controllerParametersViewListener;
    private Resources resources;

    private View mainView;
    /**
     * Mode selector. getRgbMode and getAllUiParameters read its selected position, so
     * initSpinnerRgbMode must have assigned it before either runs.
     */
    private Spinner spMode;
    /**
     * These three checkboxes are created only when hardwareParamsDisable is false. Otherwise they
     * stay null, and getFlagsByte, which reads them, is not reached.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;
    /**
     * Editable channel names for outputs 1 to 5. Each carries a TextWatcher that keeps the name
     * inside the matching speech tag field in step with edits.
     */
    private EditText dimmerCh1Name;
    private EditText dimmerCh2Name;
    private EditText dimmerCh3Name;
    private EditText dimmerCh4Name;
    private EditText dimmerCh5Name;

    /**
     * Speech tag fields. The channel-name watchers and the alias-change methods rewrite their
     * text, so every one of them must be assigned before the user can edit a name or the alias.
     */
    private EditText etSpeechTagBlueSetValue;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagGreenSetValue;
    private EditText etSpeechTagRedSetValue;
    private EditText etSpeechTagOut4SetValue;
    private EditText etSpeechTagOut5SetValue;

    /**
     * Color swatches, one per channel. Their background color is both the value saved under
     * parameters -11 to -15 and the end color of the matching seek bar's gradient.
     */
    private LinearLayout llColorForDisplayDimmerCh1;
    private LinearLayout llColorForDisplayDimmerCh2;
    private LinearLayout llColorForDisplayDimmerCh3;
    private LinearLayout llColorForDisplayDimmerCh4;
    private LinearLayout llColorForDisplayDimmerCh5;


    /**
     * Start-value seek bars with range 0 to 255. They are assigned only when hardwareParamsDisable
     * is false, and channels 1 to 3 are assigned only once showDimmerMode has run.
     */
    private SeekBar sbDimmerCh1;
    private SeekBar sbDimmerCh2;
    private SeekBar sbDimmerCh3;
    private SeekBar sbDimmerCh4;
    private SeekBar sbDimmerCh5;

    /**
     * Labels that show the matching seek bar value as a percentage. Each must be assigned before
     * its seek bar's listener is created, because the listener keeps the reference it is given.
     */
    private TextView tvInitValueDimmerCh1;
    private TextView tvInitValueDimmerCh2;
    private TextView tvInitValueDimmerCh3;
    private TextView tvInitValueDimmerCh4;
    private TextView tvInitValueDimmerCh5;

    /**
     * Per-channel visibility switches. getVisibilityOfOutChannel turns each one into the string
     * "visible" or "gone".
     */
    private CheckBox chbVisibilityCh1;
    private CheckBox chbVisibilityCh2;
    private CheckBox chbVisibilityCh3;
    private CheckBox chbVisibilityCh4;
    private CheckBox chbVisibilityCh5;

    private ArrayAdapter<String> arrayAdapterRgbMode;
    /**
     * Index 0 to 4 of the channel whose swatch opened the color picker, or -1 when no pick is
     * pending. It is set by the swatch click listeners and reset after a pick or a cancel.
     */
    private int chNumberForPickColor = -1;
    /**
     * The anonymous click listeners pass this field to showColorPickerDialog. Inside those
     * listeners `this` would refer to the listener object, not to this view.
     */
    private H801Dimmer5ParametersView thisView = this;


    public H801Dimmer5ParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                     Controller controller, ControllerParametersViewListener controllerParametersViewListener,
                                     Activity activity){
        // The super constructor supplies controller, inflater, parentViewGroup and
        // hardwareParamsDisable. Everything below depends on those values.
        super(context, inflater, parentViewGroup, controller, activity);
        this.controllerParametersViewListener = controllerParametersViewListener;
        // initObjects must run before initViews, which uses arrayAdapterRgbMode, resources,
        // speechTagSetValue and controllerAlias.
        initObjects();
        initViews();
    }

    private void initObjects(){
        resources = getContext().getResources();
        // Needs `resources`, so it must stay after the line above.
        initSpinnerAdapterRelayMode();
        speechTagSetValue = resources.getString(R.string.speech_tag_set_value);
        // Snapshot of the alias at construction. The channel-name watchers use it until
        // onControllerAliasChanged replaces it.
        controllerAlias = controller.getAlias();
    }

    private void initSpinnerAdapterRelayMode(){
        // Arrays.asList returns a fixed-size list, so the entries of the rgb_mode array are copied
        // into a resizable ArrayList for the adapter.
        ArrayList<String> rgbModes = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.rgb_mode)));
        arrayAdapterRgbMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, rgbModes);
        arrayAdapterRgbMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initViews(){
        // Inflated without attaching to parentViewGroup and then added to this view with addView.
        // Both mainView.findViewById and this view's own findViewById can therefore reach the
        // widgets.
        mainView = inflater.inflate(R.layout.controller_parameters_view_rgb_dimmer5,
                parentViewGroup, false);
        addView(mainView);
        // Runs first in both modes because getRgbMode reads spMode whenever hardwareParamsDisable
        // is false.
        initSpinnerRgbMode();
        // With hardware parameters disabled, the mode, internet, Modbus and scenarios rows are
        // hidden and their checkboxes are never created.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.sp_params_rgb_dimmer_mode_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_rgb_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_rgb_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }
        else{
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }
        // Only toggles container visibility, so it can run before the speech tag EditTexts
        // themselves are created.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        // Names are filled before the speech tag fields because initEditTextSpeechTag*SetValue
        // builds its default text from these name fields.
        initEditTextDimmerCh1Name();
        initEditTextDimmerCh2Name();
        initEditTextDimmerCh3Name();
        initEditTextDimmerCh4Name();
        initEditTextDimmerCh5Name();
        // With hardware parameters disabled, the panel is chosen here from the stored mode
        // parameter. Otherwise the spinner's selection listener chooses it.
        if (hardwareParamsDisable){
            showParamsByMode();
        }
        // The tag fields are created only after every name watcher is attached. That is safe
        // because each watcher is added after its own setText, so it has not fired yet.
        initEditTextSpeechTagRedSetValue();
        initEditTextSpeechTagGreenSetValue();
        initEditTextSpeechTagBlueSetValue();
        initEditTextSpeechTagOut4SetValue();
        initEditTextSpeechTagOut5SetValue();
        // Channels 4 and 5 are built in both modes. In each, the swatch comes before the label and
        // the label before the seek bar, because the seek bar reads the swatch color and captures
        // the label.
        initChbVisibility();
        initViewColorForDisplayCh4();
        initTvInitValueCh4();
        initSeekBarInitValueCh4();
        initViewColorForDisplayCh5();
        initTvInitValueCh5();
        initSeekBarInitValueCh5();

        // Runs last so that the font replacement reaches every widget inflated and filled above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);
    }

    private void initChbVisibility(){
        initChbVisibilityCh1();
        initChbVisibilityCh2();
        initChbVisibilityCh3();
        initChbVisibilityCh4();
        initChbVisibilityCh5();
    }

    /**
     * Reads visibility for channel index 0 from the stored parameters through H801Dimmer5Helper.
     * The same pattern follows for indices 1 to 4.
     */
    private void initChbVisibilityCh1(){
        chbVisibilityCh1 = (CheckBox)findViewById(R.id.chb_params_rgb_dimmer_visibility_ch1);
        boolean isVisible = H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 0);
        chbVisibilityCh1.setChecked(isVisible);
    }

    private void initChbVisibilityCh2(){
        chbVisibilityCh2 = (CheckBox)findViewById(R.id.chb_params_rgb_dimmer_visibility_ch2);
        boolean isVisible = H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 1);
        chbVisibilityCh2.setChecked(isVisible);
    }

    private void initChbVisibilityCh3(){
        chbVisibilityCh3 = (CheckBox)findViewById(R.id.chb_params_rgb_dimmer_visibility_ch3);
        boolean isVisible = H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityCh3.setChecked(isVisible);
    }

    private void initChbVisibilityCh4(){
        chbVisibilityCh4 = (CheckBox)findViewById(R.id.chb_params_rgb_dimmer_visibility_ch4);
        boolean isVisible = H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityCh4.setChecked(isVisible);
    }

    private void initChbVisibilityCh5(){
        chbVisibilityCh5 = (CheckBox)findViewById(R.id.chb_params_rgb_dimmer_visibility_ch5);
        boolean isVisible = H801Dimmer5Helper.getInstance().isChannelVisible(controller.getParameters(), 4);
        chbVisibilityCh5.setChecked(isVisible);
    }

    /**
     * Mode 0 shows and builds the dimmer panel and mode 1 shows the RGB panel. Any other code
     * hides both panels, so a mode value not handled here leaves neither set of controls on
     * screen.
     */
    private void showParamsByMode(){
        int modeCode = getRgbMode();
        switch (modeCode){
            case 0:{
                showDimmerMode();
                break;
            }
            case 1:{
                showRgbMode();
                break;
            }
            default:{
                hideParamsOfAllModes();
            }
        }
    }

    /**
     * Also called from getModeCodeByControllerParam when the mode parameter is missing.
     */
    private void hideParamsOfAllModes(){
        findViewById(R.id.params_rgb_mode).setVisibility(View.GONE);
        findViewById(R.id.params_dimmer_mode).setVisibility(View.GONE);
    }

    private void initSpinnerRgbMode(){
        // Assigned before the null check below, so spMode exists even when the method returns
        // early.
        spMode = (Spinner)mainView.findViewById(R.id.sp_params_rgb_dimmer_mode);
        ControllersParameter parameter =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        // Without a stored mode parameter, the spinner gets no adapter and no listener. Its
        // selected position then stays at whatever the Spinner reports for an empty spinner.
        if (parameter == null){
            return;
        }
        // ControllersParametersHelper.getModeByte extracts the mode part of the combined
        // mode-and-flags parameter value; initSpinner then turns that code into a position.
        int rgbModeCode = ControllersParametersHelper.getModeByte(parameter.getValue());
        initSpinner(spMode, arrayAdapterRgbMode, rgbModeCode);
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Position 0 rebuilds the channel 1 to 3 widgets through showDimmerMode. Any other
                // position only switches panels, so seek bars built earlier keep their values.
                if (position == POSITION_MODE_DIMMERS) {
                    showDimmerMode();
                } else {
                    showRgbMode();
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
    }

    private void initSpinner(Spinner sp, ArrayAdapter<String> arrayAdapter, int modeCode){
        sp.setAdapter(arrayAdapter);
        // Mode codes past the adapter's end fall back to the dimmer position. For example, with
        // two entries, codes 0 and 1 select themselves and a code of 5 selects position 0.
        int position = modeCode >= arrayAdapter.getCount() ? POSITION_MODE_DIMMERS : modeCode;
        sp.setSelection(position);
    }

    /**
     * Each call finds the same views again and replaces their listeners. For each channel the
     * swatch comes first, then the label, then the seek bar, which needs the swatch color for its
     * gradient and the label for its listener.
     */
    private void showDimmerMode(){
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

    private void initViewColorForDisplayCh1(){
        llColorForDisplayDimmerCh1 =
                (LinearLayout)mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch1_color_for_display);
        // The color is read from the controller that ControllersManager holds for this identifier,
        // not from the `controller` field. If the manager has no such controller, the layout's own
        // background is kept.
        Controller realController =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if (controller != null && realController != null){
            // Parameter -11 holds the display color of channel 1. getAllUiParameters writes the
            // same key back from the swatch background.
            ControllersParameter colorParam =
                    ControllersParametersHelper.getParamByNumber(-11, realController.getParameters());
            if (colorParam != null){
                llColorForDisplayDimmerCh1.setBackgroundColor(colorParam.getValue());
            }
        }
        llColorForDisplayDimmerCh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which channel the next onColorPicked call applies to, then opens the
                // picker seeded with the swatch's current color and 100 as the third argument.
                chNumberForPickColor = 0;
                int backgroundColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1);
                controllerParametersViewListener.showColorPickerDialog(thisView, backgroundColor, 100);
            }
        });
    }

    private void initSeekBarInitValueCh1(){
        // With hardware parameters disabled, the start-value row is hidden and sbDimmerCh1 stays
        // null. getAllControllerParameters returns before it would read the seek bar.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_rgb_ch1_init_value_container).setVisibility(View.GONE);
        }
        else {
            sbDimmerCh1 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch1);
            // Range 0 to 255. The same bound is enforced again in onStopTrackingTouch.
            sbDimmerCh1.setMax(255);
            ControllersParameter parameter
                    = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
            // A missing parameter 1 starts the bar at 0.
            int progress = parameter == null ? 0 : parameter.getValue();
            sbDimmerCh1.setProgress(progress);
            int endColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1);
            // The bar's background runs from black to the swatch color. onColorPicked rebuilds it
            // whenever the swatch color changes.
            ViewHelper.setBackground(sbDimmerCh1, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(endColor));
            // Binds the label assigned earlier by initTvInitValueCh1. If this ran first, the
            // listener would hold null and updateLabelInitValue would skip every update.
            sbDimmerCh1.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh1));
        }
    }

    /**
     * Same steps as channel 1, using parameter -12 for the color and channel index 1 for the
     * picker. The manager's controller is checked for null before use.
     */
    private void initViewColorForDisplayCh2(){
        llColorForDisplayDimmerCh2 =
                (LinearLayout)mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch2_color_for_display);
        Controller realController =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if (realController != null){
            ControllersParameter colorParam =
                    ControllersParametersHelper.getParamByNumber(-12, realController.getParameters());
            if (colorParam != null){
                llColorForDisplayDimmerCh2.setBackgroundColor(colorParam.getValue());
            }
        }
        llColorForDisplayDimmerCh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chNumberForPickColor = 1;//g - green
                int backgroundColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh2);
                controllerParametersViewListener.showColorPickerDialog(thisView, backgroundColor, 100);
            }
        });
    }

    /**
     * Same as channel 1, using parameter 2 for the start value and the channel 2 swatch and label.
     */
    private void initSeekBarInitValueCh2(){
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_rgb_ch2_init_value_container).setVisibility(View.GONE);
        }
        else{
            sbDimmerCh2 = (SeekBar)mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch2);
            sbDimmerCh2.setMax(255);
            ControllersParameter parameter
                    = ControllersParametersHelper.getParamByNumber(2, controller.getParameters());
            int progress = parameter == null ? 0 : parameter.getValue();
            sbDimmerCh2.setProgress(progress);
            int endColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh2);
            ViewHelper.setBackground(sbDimmerCh2, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(endColor));
            sbDimmerCh2.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh2));
        }
    }

    /**
     * Same as channel 1, using parameter -13 for the color and channel index 2 for the picker.
     */
    private void initViewColorForDisplayCh3(){
        llColorForDisplayDimmerCh3 =
                (LinearLayout)mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch3_color_for_display);
        Controller realController =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if (realController != null){
            ControllersParameter colorParam =
                    ControllersParametersHelper.getParamByNumber(-13, realController.getParameters());
            if (colorParam != null){
                llColorForDisplayDimmerCh3.setBackgroundColor(colorParam.getValue());
            }
        }
        llColorForDisplayDimmerCh3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chNumberForPickColor = 2;//b - blue
                int backgroundColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh3);
                controllerParametersViewListener.showColorPickerDialog(thisView, backgroundColor, 100);
            }
        });
    }

    /**
     * Same as channel 1, using parameter 3 for the start value.
     */
    private void initSeekBarInitValueCh3(){
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_rgb_ch3_init_value_container).setVisibility(View.GONE);
        }
        else {
            sbDimmerCh3 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch3);
            sbDimmerCh3.setMax(255);
            ControllersParameter parameter
                    = ControllersParametersHelper.getParamByNumber(3, controller.getParameters());
            int progress = parameter == null ? 0 : parameter.getValue();
            sbDimmerCh3.setProgress(progress);
            int endColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh3);
            ViewHelper.setBackground(sbDimmerCh3, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(endColor));
            sbDimmerCh3.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh3));
        }
    }

    /**
     * Built unconditionally from initViews rather than from showDimmerMode. Uses parameter -14 for
     * the color and channel index 3 for the picker.
     */
    private void initViewColorForDisplayCh4(){
        llColorForDisplayDimmerCh4 =
                (LinearLayout)mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch4_color_for_display);
        Controller realController =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if (realController != null){
            ControllersParameter colorParam =
                    ControllersParametersHelper.getParamByNumber(-14, realController.getParameters());
            if (colorParam != null){
                llColorForDisplayDimmerCh4.setBackgroundColor(colorParam.getValue());
            }
        }
        llColorForDisplayDimmerCh4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chNumberForPickColor = 3;
                int backgroundColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh4);
                controllerParametersViewListener.showColorPickerDialog(thisView, backgroundColor, 100);
            }
        });
    }

    /**
     * Same as channel 1, using parameter 4. This bar exists whenever hardware parameters are
     * enabled, regardless of mode, because getAllControllerParameters always reads it.
     */
    private void initSeekBarInitValueCh4(){
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_rgb_ch4_init_value_container).setVisibility(View.GONE);
        }
        else {
            sbDimmerCh4 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch4);
            sbDimmerCh4.setMax(255);
            ControllersParameter parameter
                    = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
            int progress = parameter == null ? 0 : parameter.getValue();
            sbDimmerCh4.setProgress(progress);
            int endColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh4);
            ViewHelper.setBackground(sbDimmerCh4, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(endColor));
            sbDimmerCh4.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh4));
        }
    }

    /**
     * Built unconditionally like channel 4, using parameter -15 for the color and channel index 4
     * for the picker.
     */
    private void initViewColorForDisplayCh5(){
        llColorForDisplayDimmerCh5 =
                (LinearLayout)mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch5_color_for_display);
        Controller realController =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if (realController != null){
            ControllersParameter colorParam =
                    ControllersParametersHelper.getParamByNumber(-15, realController.getParameters());
            if (colorParam != null){
                llColorForDisplayDimmerCh5.setBackgroundColor(colorParam.getValue());
            }
        }
        llColorForDisplayDimmerCh5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chNumberForPickColor = 4;
                int backgroundColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh5);
                controllerParametersViewListener.showColorPickerDialog(thisView, backgroundColor, 100);
            }
        });
    }

    /**
     * Same as channel 4, using parameter 5 for the start value.
     */
    private void initSeekBarInitValueCh5(){
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_rgb_ch5_init_value_container).setVisibility(View.GONE);
        }
        else {
            sbDimmerCh5 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch5);
            sbDimmerCh5.setMax(255);
            ControllersParameter parameter
                    = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
            int progress = parameter == null ? 0 : parameter.getValue();
            sbDimmerCh5.setProgress(progress);
            int endColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh5);
            ViewHelper.setBackground(sbDimmerCh5, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(endColor));
            sbDimmerCh5.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh5));
        }
    }

    /**
     * Reads parameter 1 directly rather than the seek bar, so the label is filled even when the
     * seek bar row is hidden.
     */
    private void initTvInitValueCh1(){
        tvInitValueDimmerCh1 = (TextView)mainView.findViewById(R.id.tv_params_rgb_ch1_init_value);
        ControllersParameter parameter
                = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        int progressModelValue = parameter == null ? 0 : parameter.getValue();
        updateLabelInitValue(tvInitValueDimmerCh1, progressModelValue);
    }

    private void initTvInitValueCh2(){
        tvInitValueDimmerCh2 = (TextView)mainView.findViewById(R.id.tv_params_rgb_ch2_init_value);
        ControllersParameter parameter
                = ControllersParametersHelper.getParamByNumber(2, controller.getParameters());
        int progressModelValue = parameter == null ? 0 : parameter.getValue();
        updateLabelInitValue(tvInitValueDimmerCh2, progressModelValue);
    }

    private void initTvInitValueCh3(){
        tvInitValueDimmerCh3 = (TextView)mainView.findViewById(R.id.tv_params_rgb_ch3_init_value);
        ControllersParameter parameter
                = ControllersParametersHelper.getParamByNumber(3, controller.getParameters());
        int progressModelValue = parameter == null ? 0 : parameter.getValue();
        updateLabelInitValue(tvInitValueDimmerCh3, progressModelValue);
    }
    /**
     * Channels 4 and 5 follow the same pattern with parameters 4 and 5. initViews calls them
     * before their seek bars.
     */
    private void initTvInitValueCh4(){
        tvInitValueDimmerCh4 = (TextView)mainView.findViewById(R.id.tv_params_rgb_ch4_init_value);
        ControllersParameter parameter
                = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        int progressModelValue = parameter == null ? 0 : parameter.getValue();
        updateLabelInitValue(tvInitValueDimmerCh4, progressModelValue);
    }

    private void initTvInitValueCh5(){
        tvInitValueDimmerCh5 = (TextView)mainView.findViewById(R.id.tv_params_rgb_ch5_init_value);
        ControllersParameter parameter
                = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        int progressModelValue = parameter == null ? 0 : parameter.getValue();
        updateLabelInitValue(tvInitValueDimmerCh5, progressModelValue);
    }
    
    /**
     * Returns early when tv is null, which happens if a listener captured a label that was not yet
     * assigned. The model value in 0 to 255 is converted by LedHelper and shown with a percent
     * sign; exceptions from setText are logged and swallowed.
     */
    private void updateLabelInitValue(TextView tv, int modelValue){
        if (tv == null){
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(LedHelper.convertChannelValueFromModelToUi(modelValue));
        stringBuilder.append("%");
        String text = stringBuilder.toString();
        try {
            tv.setText(text);
        } catch (Exception e) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(TAG_LOG);
            stringBuilder.append("updateLabelInitValue() ");
            stringBuilder.append("Exception = ");
            stringBuilder.append(e);
            MivoLinLogWriter.getInstance().addLog(stringBuilder.toString());
        }
    }

    /**
     * Only switches visibility and builds nothing. If dimmer mode was never shown, sbDimmerCh1 to
     * sbDimmerCh3 stay null, but getAllControllerParameters reads them only in mode 0.
     */
    private void showRgbMode(){
        findViewById(R.id.params_rgb_mode).setVisibility(View.VISIBLE);
        findViewById(R.id.params_dimmer_mode).setVisibility(View.GONE);
    }

    private void initCheckBoxInternetControl(){
        chbInternetControl = (CheckBox)mainView.findViewById(R.id.params_rgb_internet_control);
        // The checkbox state comes from the mode-and-flags parameter value. getFlagsByte writes it
        // back as an inverted "disable" flag.
        boolean isChecked = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(isChecked);
    }

    private void initCheckBoxModbusControl(){
        chbModBusControl = (CheckBox)mainView.findViewById(R.id.params_rgb_modbus_control);
        // Its state is saved through addDiodeOnOffFlagToFlagsByte in getFlagsByte.
        boolean isChecked = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(isChecked);
    }

    private void initTextViewIp(){
        StringBuilder sb = new StringBuilder();
        sb.append("IP ");
        // Shows "IP " followed by whatever ControllersManager returns for this identifier, with no
        // special text when no address is known.
        sb.append(ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier()));
        TextView tvIp = (TextView)mainView.findViewById(R.id.params_rgb_ip);
        tvIp.setText(sb.toString());
    }

    private void initCheckBoxScenarios(){
        chbScenarios = (CheckBox)mainView.findViewById(R.id.chb_params_scenarios);
        // Saved back through addScenariosDisableFlagToFlagsByte, inverted like the internet
        // control flag.
        boolean isChecked = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(isChecked);
    }

    private void initCheckBoxSpeech(){
        chbSpeechStatus = (CheckBox)mainView.findViewById(R.id.chb_params_speech);
        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        // setChecked runs before the listener is attached, so loading a saved "enabled" state does
        // not trigger the notification below.
        chbSpeechStatus.setChecked(isSpeechEnable);
        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                // Turning speech on while voice notifications are off in the app preferences calls
                // notifyUserVoiceNotificationsAreDisabled. Turning it off only hides the tag rows.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()){
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected(){
        etSpeechTagConnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter tagParameter =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // A missing parameter, or a title of exactly five spaces, is treated as unset. The default
        // is built as "<alias> <connected string>".
        if (tagParameter == null || tagParameter.getTitle().equals("     ")){
            StringBuilder sb = new StringBuilder();
            sb.append(controller.getAlias());
            sb.append(" ");
            sb.append(AppCore.getContext().getString(R.string.speech_tag_connected));
            etSpeechTagConnected.setText(sb.toString());
        } else {
            etSpeechTagConnected.setText(tagParameter.getTitle());
        }
    }

    private void initEditTextSpeechTagDisconnected(){
        etSpeechTagDisconnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter tagParameter =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Same rule as the connected tag, with the disconnected string as suffix.
        if (tagParameter == null || tagParameter.getTitle().equals("     ")){
            StringBuilder sb = new StringBuilder();
            sb.append(controller.getAlias());
            sb.append(" ");
            sb.append(AppCore.getContext().getString(R.string.speech_tag_disconnected));
            etSpeechTagDisconnected.setText(sb.toString());
        } else {
            etSpeechTagDisconnected.setText(tagParameter.getTitle());
        }
    }

    /**
     * Shows or hides all eight speech rows together. These are the two connection tags, the
     * explanation text and the five channel tags.
     */
    private void setVisibilityForAllSpeechElements(int visibility){
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_red_speech_tag_container).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_green_speech_tag_container).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_blue_speech_tag_container).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_out4_speech_tag_container).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_out5_speech_tag_container).setVisibility(visibility);
    }

    private void initEditTextDimmerCh1Name(){
        dimmerCh1Name = (EditText)mainView.findViewById(R.id.params_rgb_dimmer_ch1_name);
        try {
            // The localized default name is used unless channel 0 exists and has a non-empty name.
            // Any exception is logged and leaves the field empty.
            String alias = resources.getString(R.string.rgb_dimmer_channel1);
            if (controller.getChannel(0) != null){
                String channelAlias = controller.getChannel(0).getName();
                if (channelAlias!=null && !channelAlias.equals("")){
                    alias = channelAlias;
                }
            }
            dimmerCh1Name.setText(alias);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG_LOG);
            sb.append("initEditTextDimmerCh1Name() ");
            sb.append("Exception = ");
            sb.append(e);
            MivoLinLogWriter.getInstance().addLog(sb.toString());
            dimmerCh1Name.setText("");
        }
        // The watcher is attached only after setText. Attached earlier, it would fire on the
        // initial text while etSpeechTagRedSetValue is still null.
        dimmerCh1Name.setOnFocusChangeListener(etFocusChangeListener);
        dimmerCh1Name.addTextChangedListener(createTextWatcherForNameOfCh1());
    }

    /**
     * Keeps channel 1's name inside the red speech tag. Each watcher instance keeps its own
     * prevAlias snapshot.
     */
    private TextWatcher createTextWatcherForNameOfCh1(){
        return new TextWatcher() {
            String prevAlias = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the whole text before each edit, so afterTextChanged can tell which
                // word to replace.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                // It fires once per edit. An empty previous text means the name is newly typed, so
                // it is inserted; otherwise the old whole name is swapped for the new one.
                if (prevAlias.equals("")){
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                StringBuilder stringBuilder = new StringBuilder();
                // Padding with spaces lets " alias " match only as a whole word, including at the
                // very start or end of the tag.
                stringBuilder.append(" ");
                stringBuilder.append(etSpeechTagRedSetValue.getText());
                stringBuilder.append(" ");
                String allSpeechTagRedSetValueText = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(controllerAlias);
                stringBuilder.append(" ");
                String prevAliasFormatted = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(newAlias);
                stringBuilder.append(" ");
                String newAliasFormatted = stringBuilder.toString();
                int indexAfterControllerAlias = 0;
                // If the controller alias is found, the insert point is just past it: index +
                // alias length + 2 for the two spaces. For the padded tag " Lamp level " and alias
                // "Lamp", that gives 0 + 4 + 2 = 6.
                if (allSpeechTagRedSetValueText.contains(prevAliasFormatted)){
                    int indexAfterPrevAlias = allSpeechTagRedSetValueText.indexOf(prevAliasFormatted);
                    indexAfterControllerAlias = indexAfterPrevAlias + controllerAlias.length() + 2;
                }
                // When the controller alias is absent, the index stays 0 and the name goes in at
                // the front. trim removes the padding added above.
                String newAllSpeechTagRedSetValueText =
                        StringHelper.insertSubstring(allSpeechTagRedSetValueText, newAliasFormatted, indexAfterControllerAlias).trim();
                etSpeechTagRedSetValue.setText(newAllSpeechTagRedSetValueText);
            }

            // Both names are trimmed and then padded with single spaces, so only whole-word
            // occurrences are replaced. For example, " Lamp Red level " with "Red" changed to
            // "Reds" becomes "Lamp Reds level", while "Redwood" would be left alone.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(etSpeechTagRedSetValue.getText().toString());
                stringBuilder.append(" ");
                String allSpeechTagRedSetValueText = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(prevAlias);
                stringBuilder.append(" ");
                String prevAliasFormatted = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(newAlias);
                stringBuilder.append(" ");
                String newAliasFormatted = stringBuilder.toString();
                allSpeechTagRedSetValueText =
                        allSpeechTagRedSetValueText.replace(prevAliasFormatted, newAliasFormatted).trim();
                etSpeechTagRedSetValue.setText(allSpeechTagRedSetValueText);
            }
        };
    }

    private void initEditTextDimmerCh2Name(){
        dimmerCh2Name = (EditText)mainView.findViewById(R.id.params_rgb_dimmer_ch2_name);
        try {
            // Same as channel 1, using channel index 1 and the channel2 default name.
            String alias = resources.getString(R.string.rgb_dimmer_channel2);
            if (controller.getChannel(1) != null){
                String channelAlias = controller.getChannel(1).getName();
                if (channelAlias!=null && !channelAlias.equals("")){
                    alias = channelAlias;
                }
            }
            dimmerCh2Name.setText(alias);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG_LOG);
            sb.append("initEditTextDimmerCh1Name() ");
            sb.append("Exception = ");
            sb.append(e);
            MivoLinLogWriter.getInstance().addLog(sb.toString());
            dimmerCh2Name.setText("");
        }
        dimmerCh2Name.setOnFocusChangeListener(etFocusChangeListener);
        dimmerCh2Name.addTextChangedListener(createTextWatcherForNameOfCh2());
    }

    /**
     * Same logic as the channel 1 watcher, but it edits etSpeechTagGreenSetValue.
     */
    private TextWatcher createTextWatcherForNameOfCh2(){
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
                if (prevAlias.equals("")){
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(etSpeechTagGreenSetValue.getText());
                stringBuilder.append(" ");
                String allSpeechTagRedSetValueText = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(controllerAlias);
                stringBuilder.append(" ");
                String prevAliasFormatted = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(newAlias);
                stringBuilder.append(" ");
                String newAliasFormatted = stringBuilder.toString();
                int indexAfterControllerAlias = 0;
                if (allSpeechTagRedSetValueText.contains(prevAliasFormatted)){
                    int indexAfterPrevAlias = allSpeechTagRedSetValueText.indexOf(prevAliasFormatted);
                    indexAfterControllerAlias = indexAfterPrevAlias + controllerAlias.length() + 2;
                }
                String newAllSpeechTagRedSetValueText =
                        StringHelper.insertSubstring(allSpeechTagRedSetValueText, newAliasFormatted, indexAfterControllerAlias).trim();
                etSpeechTagGreenSetValue.setText(newAllSpeechTagRedSetValueText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(etSpeechTagGreenSetValue.getText().toString());
                stringBuilder.append(" ");
                String allSpeechTagRedSetValueText = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(prevAlias);
                stringBuilder.append(" ");
                String prevAliasFormatted = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(newAlias);
                stringBuilder.append(" ");
                String newAliasFormatted = stringBuilder.toString();
                allSpeechTagRedSetValueText =
                        allSpeechTagRedSetValueText.replace(prevAliasFormatted, newAliasFormatted).trim();
                etSpeechTagGreenSetValue.setText(allSpeechTagRedSetValueText);
            }
        };
    }

    private void initEditTextDimmerCh3Name(){
        dimmerCh3Name = (EditText)mainView.findViewById(R.id.params_rgb_dimmer_ch3_name);
        try {
            // Same as channel 1, using channel index 2.
            String alias = resources.getString(R.string.rgb_dimmer_channel3);
            if (controller.getChannel(2) != null){
                String channelAlias = controller.getChannel(2).getName();
                if (channelAlias!=null && !channelAlias.equals("")){
                    alias = channelAlias;
                }
            }
            dimmerCh3Name.setText(alias);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG_LOG);
            sb.append("initEditTextDimmerCh3Name() ");
            sb.append("Exception = ");
            sb.append(e);
            MivoLinLogWriter.getInstance().addLog(sb.toString());
            dimmerCh3Name.setText("");
        }
        dimmerCh3Name.setOnFocusChangeListener(etFocusChangeListener);
        dimmerCh3Name.addTextChangedListener(createTextWatcherForNameOfCh3());
    }

    private void initEditTextDimmerCh4Name(){
        dimmerCh4Name = (EditText)mainView.findViewById(R.id.params_rgb_dimmer_ch4_name);
        try {
            // Same as channel 1, using channel index 3.
            String alias = resources.getString(R.string.rgb_dimmer_channel4);
            if (controller.getChannel(3) != null){
                String channelAlias = controller.getChannel(3).getName();
                if (channelAlias!=null && !channelAlias.equals("")){
                    alias = channelAlias;
                }
            }
            dimmerCh4Name.setText(alias);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG_LOG);
            sb.append("initEditTextDimmerCh4Name() ");
            sb.append("Exception = ");
            sb.append(e);
            MivoLinLogWriter.getInstance().addLog(sb.toString());
            dimmerCh4Name.setText("");
        }
        dimmerCh4Name.setOnFocusChangeListener(etFocusChangeListener);
        dimmerCh4Name.addTextChangedListener(createTextWatcherForNameOfCh4());
    }

    private void initEditTextDimmerCh5Name(){
        dimmerCh5Name = (EditText)mainView.findViewById(R.id.params_rgb_dimmer_ch5_name);
        try {
            // Same as channel 1, using channel index 4.
            String alias = resources.getString(R.string.rgb_dimmer_channel5);
            if (controller.getChannel(4) != null){
                String channelAlias = controller.getChannel(4).getName();
                if (channelAlias!=null && !channelAlias.equals("")){
                    alias = channelAlias;
                }
            }
            dimmerCh5Name.setText(alias);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG_LOG);
            sb.append("initEditTextDimmerCh5Name() ");
            sb.append("Exception = ");
            sb.append(e);
            MivoLinLogWriter.getInstance().addLog(sb.toString());
            dimmerCh5Name.setText("");
        }
        dimmerCh5Name.setOnFocusChangeListener(etFocusChangeListener);
        dimmerCh5Name.addTextChangedListener(createTextWatcherForNameOfCh5());
    }


    /**
     * Same logic as the channel 1 watcher, but it edits etSpeechTagBlueSetValue.
     */
    private TextWatcher createTextWatcherForNameOfCh3(){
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
                if (prevAlias.equals("")){
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(etSpeechTagBlueSetValue.getText());
                stringBuilder.append(" ");
                String allSpeechTagRedSetValueText = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(controllerAlias);
                stringBuilder.append(" ");
                String prevAliasFormatted = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(newAlias);
                stringBuilder.append(" ");
                String newAliasFormatted = stringBuilder.toString();
                int indexAfterControllerAlias = 0;
                if (allSpeechTagRedSetValueText.contains(prevAliasFormatted)){
                    int indexAfterPrevAlias = allSpeechTagRedSetValueText.indexOf(prevAliasFormatted);
                    indexAfterControllerAlias = indexAfterPrevAlias + controllerAlias.length() + 2;
                }
                String newAllSpeechTagRedSetValueText =
                        StringHelper.insertSubstring(allSpeechTagRedSetValueText, newAliasFormatted, indexAfterControllerAlias).trim();
                etSpeechTagBlueSetValue.setText(newAllSpeechTagRedSetValueText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(etSpeechTagBlueSetValue.getText().toString());
                stringBuilder.append(" ");
                String allSpeechTagRedSetValueText = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(prevAlias);
                stringBuilder.append(" ");
                String prevAliasFormatted = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(newAlias);
                stringBuilder.append(" ");
                String newAliasFormatted = stringBuilder.toString();
                allSpeechTagRedSetValueText =
                        allSpeechTagRedSetValueText.replace(prevAliasFormatted, newAliasFormatted).trim();
                etSpeechTagBlueSetValue.setText(allSpeechTagRedSetValueText);
            }
        };
    }

    /**
     * Same logic as the channel 1 watcher, but it edits etSpeechTagOut4SetValue.
     */
    private TextWatcher createTextWatcherForNameOfCh4(){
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
                if (prevAlias.equals("")){
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(etSpeechTagOut4SetValue.getText());
                stringBuilder.append(" ");
                String allSpeechTagRedSetValueText = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(controllerAlias);
                stringBuilder.append(" ");
                String prevAliasFormatted = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(newAlias);
                stringBuilder.append(" ");
                String newAliasFormatted = stringBuilder.toString();
                int indexAfterControllerAlias = 0;
                if (allSpeechTagRedSetValueText.contains(prevAliasFormatted)){
                    int indexAfterPrevAlias = allSpeechTagRedSetValueText.indexOf(prevAliasFormatted);
                    indexAfterControllerAlias = indexAfterPrevAlias + controllerAlias.length() + 2;
                }
                String newAllSpeechTagRedSetValueText =
                        StringHelper.insertSubstring(allSpeechTagRedSetValueText, newAliasFormatted, indexAfterControllerAlias).trim();
                etSpeechTagOut4SetValue.setText(newAllSpeechTagRedSetValueText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(etSpeechTagOut4SetValue.getText().toString());
                stringBuilder.append(" ");
                String allSpeechTagRedSetValueText = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(prevAlias);
                stringBuilder.append(" ");
                String prevAliasFormatted = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(newAlias);
                stringBuilder.append(" ");
                String newAliasFormatted = stringBuilder.toString();
                allSpeechTagRedSetValueText =
                        allSpeechTagRedSetValueText.replace(prevAliasFormatted, newAliasFormatted).trim();
                etSpeechTagOut4SetValue.setText(allSpeechTagRedSetValueText);
            }
        };
    }

    /**
     * Same logic as the channel 1 watcher, but it edits etSpeechTagOut5SetValue.
     */
    private TextWatcher createTextWatcherForNameOfCh5() {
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
                if (prevAlias.equals("")){
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(etSpeechTagOut5SetValue.getText());
                stringBuilder.append(" ");
                String allSpeechTagRedSetValueText = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(controllerAlias);
                stringBuilder.append(" ");
                String prevAliasFormatted = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(newAlias);
                stringBuilder.append(" ");
                String newAliasFormatted = stringBuilder.toString();
                int indexAfterControllerAlias = 0;
                if (allSpeechTagRedSetValueText.contains(prevAliasFormatted)){
                    int indexAfterPrevAlias = allSpeechTagRedSetValueText.indexOf(prevAliasFormatted);
                    indexAfterControllerAlias = indexAfterPrevAlias + controllerAlias.length() + 2;
                }
                String newAllSpeechTagRedSetValueText =
                        StringHelper.insertSubstring(allSpeechTagRedSetValueText, newAliasFormatted, indexAfterControllerAlias).trim();
                etSpeechTagOut5SetValue.setText(newAllSpeechTagRedSetValueText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(etSpeechTagOut5SetValue.getText().toString());
                stringBuilder.append(" ");
                String allSpeechTagRedSetValueText = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(prevAlias);
                stringBuilder.append(" ");
                String prevAliasFormatted = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                stringBuilder.append(" ");
                stringBuilder.append(newAlias);
                stringBuilder.append(" ");
                String newAliasFormatted = stringBuilder.toString();
                allSpeechTagRedSetValueText =
                        allSpeechTagRedSetValueText.replace(prevAliasFormatted, newAliasFormatted).trim();
                etSpeechTagOut5SetValue.setText(allSpeechTagRedSetValueText);
            }
        };
    }


    private void initEditTextSpeechTagRedSetValue(){
        etSpeechTagRedSetValue = (EditText)mainView.findViewById(R.id.et_rgb_dimmer_channel_red_speech_tag);
        // Stored under parameter -110. getSpeechTagsOfChannels1_2_3 writes it back under the same
        // key.
        ControllersParameter tagParameter =
                ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        String text = "";
        // The default "<alias> <channel 1 name> <set value suffix>" reads dimmerCh1Name, so that
        // field must already be filled.
        if (tagParameter == null || tagParameter.getTitle().equals("     ")){
            StringBuilder sb = new StringBuilder();
            sb.append(controller.getAlias());
            sb.append(" ");
            sb.append(dimmerCh1Name.getText().toString());
            sb.append(" ");
            sb.append(speechTagSetValue);
            text = sb.toString();
        } else {
            text = tagParameter.getTitle();
        }
        // An empty result is stored as a single space. This applies both to the default and to a
        // saved empty title.
        if (text.equals("")){
            text = " ";
        }
        etSpeechTagRedSetValue.setText(text);
        etSpeechTagRedSetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagGreenSetValue(){
        etSpeechTagGreenSetValue = (EditText)mainView.findViewById(R.id.et_rgb_dimmer_channel_green_speech_tag);
        // Green tag from parameter -111 with the channel 2 name; the blue, out4 and out5 tags
        // below use -112, -113 and -114 with names 3, 4 and 5.
        ControllersParameter tagParameter =
                ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
        String text = "";
        if (tagParameter == null || tagParameter.getTitle().equals("     ")){
            StringBuilder sb = new StringBuilder();
            sb.append(controller.getAlias());
            sb.append(" ");
            sb.append(dimmerCh2Name.getText().toString());
            sb.append(" ");
            sb.append(speechTagSetValue);
            text = sb.toString();
        } else {
            text = tagParameter.getTitle();
        }
        if (text.equals("")){
            text = " ";
        }
        etSpeechTagGreenSetValue.setText(text);
        etSpeechTagGreenSetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagBlueSetValue(){
        etSpeechTagBlueSetValue = (EditText)mainView.findViewById(R.id.et_rgb_dimmer_channel_blue_speech_tag);
        ControllersParameter tagParameter =
                ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
        String text = "";
        if (tagParameter == null || tagParameter.getTitle().equals("     ")){
            StringBuilder sb = new StringBuilder();
            sb.append(controller.getAlias());
            sb.append(" ");
            sb.append(dimmerCh3Name.getText().toString());
            sb.append(" ");
            sb.append(speechTagSetValue);
            text = sb.toString();
        } else {
            text = tagParameter.getTitle();
        }
        if (text.equals("")){
            text = " ";
        }
        etSpeechTagBlueSetValue.setText(text);
        etSpeechTagBlueSetValue.setOnFocusChangeListener(etFocusChangeListener);
    }


    private void initEditTextSpeechTagOut4SetValue(){
        etSpeechTagOut4SetValue = (EditText)mainView.findViewById(R.id.et_rgb_dimmer_channel_out4_speech_tag);
        ControllersParameter tagParameter =
                ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
        String text = "";
        if (tagParameter == null || tagParameter.getTitle().equals("     ")){
            StringBuilder sb = new StringBuilder();
            sb.append(controller.getAlias());
            sb.append(" ");
            sb.append(dimmerCh4Name.getText().toString());
            sb.append(" ");
            sb.append(speechTagSetValue);
            text = sb.toString();
        } else {
            text = tagParameter.getTitle();
        }
        if (text.equals("")){
            text = " ";
        }
        etSpeechTagOut4SetValue.setText(text);
        etSpeechTagOut4SetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut5SetValue(){
        etSpeechTagOut5SetValue = (EditText)mainView.findViewById(R.id.et_rgb_dimmer_channel_out5_speech_tag);
        ControllersParameter tagParameter =
                ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
        String text = "";
        if (tagParameter == null || tagParameter.getTitle().equals("     ")){
            StringBuilder sb = new StringBuilder();
            sb.append(controller.getAlias());
            sb.append(" ");
            sb.append(dimmerCh5Name.getText().toString());
            sb.append(" ");
            sb.append(speechTagSetValue);
            text = sb.toString();
        } else {
            text = tagParameter.getTitle();
        }
        if (text.equals("")){
            text = " ";
        }
        etSpeechTagOut5SetValue.setText(text);
        etSpeechTagOut5SetValue.setOnFocusChangeListener(etFocusChangeListener);
    }
    @Override
    public int getControllerModeCode() {
        // Always 0, whatever the spinner shows. The real mode leaves this view inside the
        // mode-and-flags value from getAllControllerParameters.
        return 0;
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // With hardware parameters disabled it returns an empty map. This also keeps getFlagsByte
        // away from its null checkboxes.
        if (hardwareParamsDisable){
            return new HashMap<>();
        }
        Map<Integer, Integer> parameters = new HashMap<>();
        int modeCode = getRgbMode();
        int modeAndFlagsValue = getModeAndFlags(modeCode);
        // The mode parameter always carries the mode byte together with the flags byte.
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlagsValue);
        // Start values for channels 1 to 3 are sent only in dimmer mode, while channels 4 and 5
        // are always sent. Each value is the raw seek bar progress in 0 to 255.
        if (modeCode == 0) {
            parameters.put(1, getDimmerCh1InitValue());
            parameters.put(2, getDimmerCh2InitValue());
            parameters.put(3, getDimmerCh3InitValue());
        }
        parameters.put(4, getDimmerCh4InitValue());
        parameters.put(5, getDimmerCh5InitValue());
        return parameters;
    }

    private int getRgbMode(){
        // The stored parameter decides when the spinner is hidden, and the spinner decides
        // otherwise.
        int modeCode = hardwareParamsDisable ? getModeCodeByControllerParam() : getModeCodeBySpinnerMode();
        return modeCode;
    }

    private int getModeCodeByControllerParam(){
        ControllersParameter parameter =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        // As a side effect it hides both panels and reports mode 0. When called from
        // showParamsByMode, that 0 then leads to showDimmerMode, which makes the dimmer panel
        // visible again.
        if (parameter == null){
            hideParamsOfAllModes();
            return 0;
        }
        int modeParam = parameter.getValue();
        // H801Dimmer5Helper extracts the mode code from the raw combined value.
        int mode = H801Dimmer5Helper.getInstance().getModeCode(modeParam);
        return mode;
    }

    private int getModeCodeBySpinnerMode(){
        int modeCode = getValueOfSpinnerItem(spMode);
        // Collapses the spinner to two codes. Position 0 gives 0, and any other value gives 1,
        // including the -1 a spinner reports with nothing selected.
        return  modeCode == POSITION_MODE_DIMMERS ? 0 : 1;
    }

    private int getModeAndFlags(int modeCode){
        byte mode = ControllersParametersHelper.getModeByte(modeCode);
        byte flags = getFlagsByte();
        // Packs the mode byte at index 0 and the flags byte at index 1 of a two-byte array into
        // one int through Converter.
        int modeAndFlagsValue = Converter.byteArrayToInt(new byte[]{mode, flags}, false);
        return modeAndFlagsValue;
    }

    private byte getFlagsByte(){
        byte result = 0;
        // The internet and scenarios flags are "disable" flags, so their checkboxes are inverted.
        // The Modbus checkbox sets the diode flag directly.
        result = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(result, !chbInternetControl.isChecked());
        result = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(result, chbModBusControl.isChecked());
        result = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(result, !chbScenarios.isChecked());
        return result;
    }

    private int getDimmerCh1InitValue(){
        return getInitValueSeekBarProgress(sbDimmerCh1);
    }

    private int getDimmerCh2InitValue(){
        return getInitValueSeekBarProgress(sbDimmerCh2);
    }

    private int getDimmerCh3InitValue(){
        return getInitValueSeekBarProgress(sbDimmerCh3);
    }

    private int getDimmerCh4InitValue(){
        return getInitValueSeekBarProgress(sbDimmerCh4);
    }

    private int getDimmerCh5InitValue(){
        return getInitValueSeekBarProgress(sbDimmerCh5);
    }

    /**
     * The seek bar range is 0 to 255, so the value needs no clamping here.
     */
    private int getInitValueSeekBarProgress(SeekBar sb){
        return sb.getProgress();
    }

    private int getValueOfSpinnerItem(Spinner sp){
        return sp.getSelectedItemPosition();
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // All values are strings keyed by parameter number. Negative keys hold names, colors,
        // visibility and speech tags.
        Map<Integer, String> parameters = new HashMap<>();
        // Reads the spinner position even when hardware parameters are disabled and the spinner is
        // hidden. The dimmer-only keys are included only at position 0.
        int spinnerItemPosition = spMode.getSelectedItemPosition();
        if (spinnerItemPosition == 0){//Dimmers
            parameters.put(-6, getDimmerCh1Name());
            parameters.put(-7, getDimmerCh2Name());
            parameters.put(-8, getDimmerCh3Name());
            parameters.put(-11, getDimmerCh1DisplayColor());
            parameters.put(-12, getDimmerCh2DisplayColor());
            parameters.put(-13, getDimmerCh3DisplayColor());
            parameters.put(-16, getVisibilityRed());
            parameters.put(-17, getVisibilityGreen());
            parameters.put(-18, getVisibilityBlue());
            // Keys -110 to -112 are sent only in dimmer mode, together with names -6 to -8, colors
            // -11 to -13 and visibility -16 to -18.
            parameters.putAll(getSpeechTagsOfChannels1_2_3());
        }
        // Channels 4 and 5 are always included: names -9 and -10, colors -14 and -15, visibility
        // -19 and -20, and tags -113 and -114.
        parameters.putAll(getUiParamsOfChannel4());
        parameters.putAll(getUiParamsOfChannel5());
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        parameters.putAll(getSpeechTagsOfConnection());
        return parameters;
    }

    private Map<Integer, String> getUiParamsOfChannel4(){
        Map<Integer, String> parameters = new HashMap<>();
        parameters.put(-9, getDimmerCh4Name());
        parameters.put(-14, getDimmerCh4DisplayColor());
        parameters.put(-19, getVisibilityOut4());
        parameters.put(-113, getSpeechTagOut4SetValue());
        return parameters;
    }

    private Map<Integer, String> getUiParamsOfChannel5() {
        Map<Integer, String> parameters = new HashMap<>();
        parameters.put(-10, getDimmerCh5Name());
        parameters.put(-15, getDimmerCh5DisplayColor());
        parameters.put(-20, getVisibilityOut5());
        parameters.put(-114, getSpeechTagOut5SetValue());
        return parameters;
    }

    private Map<Integer, String> getSpeechTagsOfChannels1_2_3(){
        Map<Integer, String> parameters = new HashMap<>();
        parameters.put(-110, getSpeechTagRedSetValue());
        parameters.put(-111, getSpeechTagGreenSetValue());
        parameters.put(-112, getSpeechTagBlueSetValue());
        return parameters;
    }

    private String getSpeechTagRedSetValue(){
        return etSpeechTagRedSetValue.getText().toString();
    }

    private String getSpeechTagGreenSetValue(){
        return etSpeechTagGreenSetValue.getText().toString();
    }

    private String getSpeechTagBlueSetValue(){
        return etSpeechTagBlueSetValue.getText().toString();
    }

    private String getSpeechTagOut4SetValue(){
        return etSpeechTagOut4SetValue.getText().toString();
    }

    private String getSpeechTagOut5SetValue(){
        return etSpeechTagOut5SetValue.getText().toString();
    }

    private String getParamValueSpeechEnable(){
        boolean isSpeechEnable = chbSpeechStatus.isChecked();
        // Stored as the literal words "speech_enable" or "speech_disable", not as a number.
        return isSpeechEnable ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection(){
        Map<Integer, String> parameters = new HashMap<>();
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return parameters;
    }

    private String getSpeechTagConnected(){
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected(){
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getDimmerCh1Name(){
        return dimmerCh1Name.getText().toString();
    }

    private String getDimmerCh2Name(){
        return dimmerCh2Name.getText().toString();
    }

    private String getDimmerCh3Name(){
        return dimmerCh3Name.getText().toString();
    }

    private String getDimmerCh4Name(){
        return dimmerCh4Name.getText().toString();
    }

    private String getDimmerCh5Name(){
        return dimmerCh5Name.getText().toString();
    }

    private String getDimmerCh1DisplayColor(){
        int color = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1);
        // The ARGB color is sent as a signed decimal string. For example, opaque red 0xFFFF0000
        // becomes "-65536".
        return Integer.valueOf(color).toString();
    }

    private String getDimmerCh2DisplayColor(){
        int color = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh2);
        return Integer.valueOf(color).toString();
    }

    private String getDimmerCh3DisplayColor(){
        int color = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh3);
        return Integer.valueOf(color).toString();
    }

    private String getDimmerCh4DisplayColor(){
        int color = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh4);
        return Integer.valueOf(color).toString();
    }

    private String getDimmerCh5DisplayColor(){
        int color = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh5);
        return Integer.valueOf(color).toString();
    }


    private String getVisibilityRed(){
        return getVisibilityOfOutChannel(chbVisibilityCh1);
    }

    private String getVisibilityGreen(){
        return getVisibilityOfOutChannel(chbVisibilityCh2);
    }

    private String getVisibilityBlue(){
        return getVisibilityOfOutChannel(chbVisibilityCh3);
    }

    private String getVisibilityOut4(){
        return getVisibilityOfOutChannel(chbVisibilityCh4);
    }

    private String getVisibilityOut5(){
        return getVisibilityOfOutChannel(chbVisibilityCh5);
    }

    private String getVisibilityOfOutChannel(CheckBox chbVisibility){
        // A checkbox that was never created counts as visible, so the result is "visible".
        boolean visibility = chbVisibility == null ? true : chbVisibility.isChecked();
        return visibility ? "visible" : "gone";
    }


    /**
     * The group and command hooks below do nothing or return empty values. This view offers no
     * channel groups, command titles or allowable values.
     */
    @Override
    public void addChannelsGroups(Collection<String> newGroupsNames) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsNames) {

    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return new HashMap<>();
    }

    /**
     * An empty string and false let callers apply parameters at any time without waiting.
     */
    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Changes pushed from outside do not refresh this screen. It shows only what it read at
     * construction and what the user edits.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> changedParams) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsWithChangedStates) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> latestStatesTimeOfControllers) {

    }

    @Override
    public void onControllerAliasChanged(String previousAlias, String newAlias) {
        // Updated first, so the channel-name watchers look for the new alias from now on.
        controllerAlias = newAlias;
        // An empty previous alias means there was nothing to replace, so the new alias is prefixed
        // to every tag instead.
        if (previousAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(previousAlias, newAlias);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Prepends "<newAlias> " to all seven speech tags: connected, disconnected and the five
     * channel tags. For example, "on" becomes "Lamp on". A failure partway is logged, and the
     * fields already changed keep their new text.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias){
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(newAlias);
            builder.append(" ");
            builder.append(etSpeechTagConnected.getText().toString());
            etSpeechTagConnected.setText(builder.toString());
            builder = new StringBuilder();
            builder.append(newAlias);
            builder.append(" ");
            builder.append(etSpeechTagDisconnected.getText().toString());
            etSpeechTagDisconnected.setText(builder.toString());

            builder = new StringBuilder();
            builder.append(newAlias);
            builder.append(" ");
            builder.append(etSpeechTagRedSetValue.getText().toString());
            etSpeechTagRedSetValue.setText(builder.toString());

            builder = new StringBuilder();
            builder.append(newAlias);
            builder.append(" ");
            builder.append(etSpeechTagGreenSetValue.getText().toString());
            etSpeechTagGreenSetValue.setText(builder.toString());

            builder = new StringBuilder();
            builder.append(newAlias);
            builder.append(" ");
            builder.append(etSpeechTagBlueSetValue.getText().toString());
            etSpeechTagBlueSetValue.setText(builder.toString());

            builder = new StringBuilder();
            builder.append(newAlias);
            builder.append(" ");
            builder.append(etSpeechTagOut4SetValue.getText().toString());
            etSpeechTagOut4SetValue.setText(builder.toString());

            builder = new StringBuilder();
            builder.append(newAlias);
            builder.append(" ");
            builder.append(etSpeechTagOut5SetValue.getText().toString());
            etSpeechTagOut5SetValue.setText(builder.toString());
        } catch (Exception e){
            StringBuilder builder = new StringBuilder();
            builder.append(TAG_LOG);
            builder.append("addNewAliasToSpeechTagsOfConnectedAndDisconnected() ");
            builder.append("Exception = ");
            builder.append(e);
            MivoLinLogWriter.getInstance().addLog(builder.toString());
        }
    }

    /**
     * Replaces the whole word prevAlias with newAlias in all seven tags, using the same space
     * padding as the channel-name watchers. For example, " Lamp on " becomes "Hall on".
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias){
        try {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();
            StringBuilder builder = new StringBuilder(" ");
            builder.append(etSpeechTagConnected.getText().toString());
            builder.append(" ");
            String tagConnectText = builder.toString();
            builder = new StringBuilder(" ");
            builder.append(prevAlias);
            builder.append(" ");
            String tagPrevAlias = builder.toString();
            builder = new StringBuilder(" ");
            builder.append(newAlias);
            builder.append(" ");
            String tagNewAlias = builder.toString();
            tagConnectText = tagConnectText.replace(tagPrevAlias, tagNewAlias).trim();
            etSpeechTagConnected.setText(tagConnectText);

            builder = new StringBuilder(" ");
            builder.append(etSpeechTagDisconnected.getText().toString());
            builder.append(" ");
            String tagDisconnectText = builder.toString();
            tagDisconnectText = tagDisconnectText.replace(tagPrevAlias, tagNewAlias).trim();
            etSpeechTagDisconnected.setText(tagDisconnectText);

            builder = new StringBuilder(" ");
            builder.append(etSpeechTagRedSetValue.getText().toString());
            builder.append(" ");
            String tagRedText = builder.toString();
            tagRedText = tagRedText.replace(tagPrevAlias, tagNewAlias).trim();
            etSpeechTagRedSetValue.setText(tagRedText);


            builder = new StringBuilder(" ");
            builder.append(etSpeechTagGreenSetValue.getText().toString());
            builder.append(" ");
            String tagGrenText = builder.toString();
            tagGrenText = tagGrenText.replace(tagPrevAlias, tagNewAlias).trim();
            etSpeechTagGreenSetValue.setText(tagGrenText);

            builder = new StringBuilder(" ");
            builder.append(etSpeechTagBlueSetValue.getText().toString());
            builder.append(" ");
            String tagBlueText = builder.toString();
            tagBlueText = tagBlueText.replace(tagPrevAlias, tagNewAlias).trim();
            etSpeechTagBlueSetValue.setText(tagBlueText);

            builder = new StringBuilder(" ");
            builder.append(etSpeechTagOut4SetValue.getText().toString());
            builder.append(" ");
            String tagOut4Text = builder.toString();
            tagOut4Text = tagOut4Text.replace(tagPrevAlias, tagNewAlias).trim();
            etSpeechTagOut4SetValue.setText(tagOut4Text);

            builder = new StringBuilder(" ");
            builder.append(etSpeechTagOut5SetValue.getText().toString());
            builder.append(" ");
            String tagOut5Text = builder.toString();
            tagOut5Text = tagOut5Text.replace(tagPrevAlias, tagNewAlias).trim();
            etSpeechTagOut5SetValue.setText(tagOut5Text);
        } catch (Exception e){
            StringBuilder builder = new StringBuilder();
            builder.append(TAG_LOG);
            builder.append("replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() ");
            builder.append("Exception = ");
            builder.append(e);
            MivoLinLogWriter.getInstance().addLog(builder.toString());
        }
    }

    @Override
    public void onColorPicked(int alpha, int color) {
        View llViewColor = null;
        SeekBar sbInitValue = null;
        // An index outside 0 to 4, including -1, matches no case. The color is then ignored.
        switch (chNumberForPickColor){
            case 0:{
                llViewColor = llColorForDisplayDimmerCh1;
                sbInitValue = sbDimmerCh1;
                break;
            }
            case 1:{
                llViewColor = llColorForDisplayDimmerCh2;
                sbInitValue = sbDimmerCh2;
                break;
            }
            case 2:{
                llViewColor = llColorForDisplayDimmerCh3;
                sbInitValue = sbDimmerCh3;
                break;
            }
            case 3:{
                llViewColor = llColorForDisplayDimmerCh4;
                sbInitValue = sbDimmerCh4;
                break;
            }
            case 4:{
                llViewColor = llColorForDisplayDimmerCh5;
                sbInitValue = sbDimmerCh5;
                break;
            }
        }
        if (llViewColor != null){
            // RgbHelper merges the alpha and color into the value shown on the swatch. That value
            // is what getAllUiParameters later saves.
            color = RgbHelper.getRgbColorForDisplay(alpha, color);
            llViewColor.setBackgroundColor(color);
            // The seek bar can be null when hardware parameters are disabled or when the dimmer
            // panel was never built. In that case only the swatch changes.
            if (sbInitValue != null){
                int endColor = ViewHelper.getBackgroundColor(llViewColor);
                ViewHelper.setBackground(sbInitValue, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(endColor));
            }
        }

        // Cleared so that a later callback without a new swatch click does not recolor this
        // channel.
        chNumberForPickColor = -1;
    }

    @Override
    public void onColorPickingCanceled() {
        chNumberForPickColor = -1;
    }

    /**
     * Updates the percentage label only when the user lifts their finger. onProgressChanged is
     * empty, so the label does not change while dragging.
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
            // Keeps the value within 0 to 255 before the label is refreshed, matching the range
            // set by setMax.
            if (seekBar.getProgress() > 255){
                seekBar.setProgress(255);
            } else if (seekBar.getProgress() < 0){
                seekBar.setProgress(0);
            }
            try {
                // tvLabelIniValue is the label captured at construction. updateLabelInitValue does
                // nothing if it is null.
                updateLabelInitValue(tvLabelIniValue, seekBar.getProgress());
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(TAG_LOG);
                stringBuilder.append("onStopTrackingTouch() ");
                stringBuilder.append("Exception = ");
                stringBuilder.append(e);
                MivoLinLogWriter.getInstance().addLog(stringBuilder.toString());
            }
        }
    }
}
