/*
 * Builds the settings screen of one controller with three output channels and two inputs. It
 * inflates a layout, fills checkboxes, spinners and text fields from the controller's stored
 * parameters, channels and channel commands, and reads them back as maps keyed by parameter
 * number. The constructor runs initObjects and then initViews, and that order matters because
 * later steps read views that earlier steps look up. Listeners keep dependent rows, mode lists and
 * delay titles in step with the user's choices, while text watchers filter delay input and carry
 * name edits into speech tags. When hardwareParamsDisable is set, hardware rows are hidden and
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GatewayHelper;
import com.mivolin.core_1msmartphone.model.controllers.features.FeaturesVisual;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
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
 * The context, inflater, parentViewGroup, controller, hardwareParamsDisable and
 * etFocusChangeListener used below are not declared here, so they come from
 * ControllerParametersViewBase. The inflated layout is added to this view as a child.
 */
public class Gateway120ParametersView extends ControllerParametersViewBase {

    //<editor-fold desc="Static fields">
    private static final String TAG = "1m_cGateway120ParametersView";
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter, so each entry names
     * the method it came from.
     */
    private static final String TAG_LOG = "cGateway120ParametersView ";
   //</editor-fold>

    //<editor-fold desc="Instance fields">
    private View mainView;

    /**
     * chbInternetControl, chbModBusControl and chbScenarios are looked up only when hardware
     * parameters are enabled. Otherwise they stay null, and getAllControllerParameters returns
     * before getFlagsByte can read them.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    /**
     * chbSpeechStatus gates the per-output speech rows: the out-used listeners reveal an output's
     * speech row only while this box is checked.
     */
    private CheckBox chbSpeechStatus;
    /**
     * Used states of the second and third outputs, written back by getOutChannelsSettingsValue as
     * out channels 1 and 2.
     */
    private CheckBox chbOut2Used;
    private CheckBox chbOut3Used;

    /**
     * Shared output delays, shown in seconds with one decimal and stored in tenths. A stored 15
     * shows as 1.5 and is written back as 15.
     */
    private EditText chOutDelayOn;
    private EditText chOutDelayOff;

    private EditText chOut1Name;
    private EditText chOut2Name;
    private EditText chOut3Name;

    private EditText chOut1CommandOn;
    private EditText chOut2CommandOn;
    private EditText chOut3CommandOn;

    /**
     * Per-output delay-on values for the second and third outputs, shown and written back as whole
     * numbers with no scaling.
     */
    private EditText etDelayOnOut2;
    private EditText etDelayOnOut3;

    /**
     * The selected position of each spinner doubles as the mode index that mGatewayHelper turns
     * into delay titles and packed settings values.
     */
    private Spinner spOut2Mode;
    private Spinner spOut3Mode;

    /**
     * Display-mode choice, stored as UI parameter -6 by its position in
     * spinnerArrayAdapterDisplayMode.
     */
    private Spinner spDisplayMode;
    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;

    /**
     * Chevrons for the collapsed (down) and expanded (up) state of the three per-output sections.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Clickable headers that expand or collapse the per-output usual-mode sections.
     */
    private TextView tvChOut1UsualMode;
    private TextView tvChOut2UsualMode;
    private TextView tvChOut3UsualMode;

    /**
     * Speech texts for connection and disconnection, stored under the helper's
     * PARAM_NUMBER_SPEECH_TAG constants.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * Speech texts for the three outputs, stored as UI parameters -101, -103 and -105.
     */
    private EditText etSpeechTagOut1On;
    private EditText etSpeechTagOut2On;
    private EditText etSpeechTagOut3On;

    /**
     * Resource text appended to default output speech tags, after the controller alias and the
     * output name.
     */
    private String speechTagOn;

    /**
     * Current controller alias. onControllerAliasChanged keeps it up to date, and the output-name
     * watchers search for it when they insert a name into a speech tag.
     */
    private String controllerAlias;

    /**
     * Inverse flags for the two inputs, written back as input channels 3 and 4.
     */
    private CheckBox chbIn1Inverse;
    private CheckBox chbIn2Inverse;

    /**
     * Used flags for the two inputs. Toggling either one rebuilds both output mode spinners,
     * because their mode lists depend on which inputs are used.
     */
    private CheckBox chbIn1Used;
    private CheckBox chbIn2Used;

    /**
     * Source of output mode lists, delay titles and the bit packing of input, output and
     * per-output settings values.
     */
    private GatewayHelper mGatewayHelper;
    private Resources resources;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public Gateway120ParametersView(Context context, LayoutInflater inflater, ViewGroup parentView,
                                    Controller controller, Activity activity) {
        super(context, inflater, parentView, controller, activity);
        // initObjects has to run first: view setup reads resources, the display-mode adapter, the
        // chevron drawables, speechTagOn and mGatewayHelper, and initObjects sets all of them.
        initObjects();
        initViews();
    }
    //</editor-fold>

    //<editor-fold desc="Private methods">
    private void initObjects() {
        // Set before the next calls, because initSpinnerAdapterDisplayMode and
        // initSpeechTagsDefaultValues both read resources.
        resources = getContext().getResources();
        initSpinnerAdapterDisplayMode();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
        // Captures the alias at construction. Later alias changes reach this field only through
        // onControllerAliasChanged.
        controllerAlias = controller.getAlias();
        mGatewayHelper = controller.getHelper().getGatewayHelper();
    }

    private void initSpinnerAdapterDisplayMode() {
        // Copies the string-array resource into an ArrayList so the adapter gets a list of its
        // own.
        ArrayList<String> displayModesStr = new ArrayList<>(Arrays.asList(resources.getStringArray(R
                .array.display_modes_gateway)));
        spinnerArrayAdapterDisplayMode =
                new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item_multy_lines,
                        displayModesStr);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // Each drawable is created once and shared by all three section headers.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = resources.getString(R.string.speech_tag_on);
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added explicitly by addView, so mainView
        // itself is the root of all later lookups.
        mainView = inflater.inflate(R.layout.controller_parameters_view_gateway120, parentViewGroup, false);
        addView(mainView);

        initSpinnerDisplayMode();

        // With hardware parameters disabled, the controller-level and per-output hardware rows are
        // hidden. The hardware-only fields below are then never looked up and stay null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.chb_params_gateway120_delays_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.chb_params_gateway120_in_used_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.ll_gateway120_param_out2_container_usual_mode).setVisibility(View.GONE);
            mainView.findViewById(R.id.ll_gateway120_param_out3_container_usual_mode).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway120_out2_mode_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway120_out3_mode_container).setVisibility(View.GONE);
        }
        else {
            // These four run only when hardware parameters are enabled, so the three flag
            // checkboxes exist only in that case.
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }

        // The speech checkbox is set up before the out-used checkboxes, whose listeners read
        // chbSpeechStatus when they decide whether to show speech rows.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();

        initChbOut2Used();
        initChbOut2Used();

        // The mode spinners are built before the input-used checkboxes exist, so this first pass
        // takes mode lists from stored parameters. They must exist before the delay titles and
        // visibility below read their selected position.
        initSpinnerOut2Modes();
        initSpinnerOut3Modes();

        initTitleDelayOnOut2();
        initTitleDelayOnOut3();

        setVisibilityDelayOnOut2();
        setVisibilityDelayOnOut3();

        // Runs after setVisibilityDelayOnOut2 and setVisibilityDelayOnOut3, and hides the delay
        // containers again when hardware parameters are disabled.
        initEditTextDelayOnOut2();
        initEditTextDelayOnOut3();

        initChbOut3Used();

        // The inverse checkboxes must exist before initChbIn1Used and initChbIn2Used, which set
        // their visibility from the used state.
        initChbIn1Inverse();
        initChbIn2Inverse();

        initChbIn1Used();
        initChbIn2Used();

        // Names are filled before the speech tags, because speech-tag setup reads the names for
        // default texts and attaches watchers to the name fields.
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();

        initEditTextSpeechTagOut1On();
        initEditTextSpeechTagOut2On();
        initEditTextSpeechTagOut3On();

        // Fills the per-output command fields from the active system's commands. Fields whose
        // channel is missing stay null.
        initCommandsViews();

        initLlChOut1Container();
        initLlChOut2Container();
        initLlChOut3Container();


        // Run last so the font replacement covers every view of the inflated layout.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initSpinnerDisplayMode() {
        // The display-mode row is shown only when FeaturesVisual allows animation for this
        // controller. getDisplayMode uses the same check to decide whether to read the spinner.
        mainView.findViewById(R.id.params_gateway120_visual_mode_container).setVisibility(FeaturesVisual
                .isAnimation_Gateway(controller) ? View.VISIBLE : View.GONE);

        spDisplayMode = mainView.findViewById(R.id.params_gateway120_display_mode);
        ControllersParameter paramDisplayMode = ControllersParametersHelper.getParamByNumber(-6,
                controller.getParameters());
        // Without parameter -6 the spinner shows the first mode.
        if (paramDisplayMode == null) {
            initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, 0);
            return;
        }
        // The stored value is reduced to a mode byte, which serves as the spinner index.
        // initSpinner falls back to the first item when that index is not below the item count.
        byte mode = ControllersParametersHelper.getModeByte(paramDisplayMode.getValue());
        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, mode);
    }

    private void initSpinnerOut2Modes() {
        spOut2Mode = mainView.findViewById(R.id.params_gateway120_out2_mode);
        ArrayList<String> modesArr;

        // Once both input-used checkboxes exist, the mode list follows their current checked
        // states. On the first call from initViews they are still null, so the list comes from
        // stored parameters.
        if (chbIn1Used != null && chbIn2Used != null)
            modesArr = mGatewayHelper.getModesTitlesOfOutAdd1ByOpenedClosedSensorsUsed(
                    chbIn1Used.isChecked(), chbIn2Used.isChecked());
        else
            modesArr = mGatewayHelper.getModesTitlesOfOutAdd1(controller.getParameters());

        // With no modes the whole mode row is hidden, and no adapter or listener is set on the
        // spinner.
        if (modesArr.size() == 0) {
            mainView.findViewById(R.id.params_gateway120_out2_mode_container).setVisibility(View.GONE);
            return;
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item_multy_lines,
                modesArr);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // The index is always taken from stored parameters. When the input-used listeners rebuild
        // this spinner, the selection returns to the stored mode rather than the one the user last
        // picked.
        int modeIndex = mGatewayHelper.getModeIndexOutAdd1(controller.getParameters());
        initSpinner(spOut2Mode, arrayAdapter, modeIndex);

        // A new mode can change both the delay-on title and whether a delay-on field applies, so
        // both are refreshed on each selection.
        spOut2Mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                initTitleDelayOnOut2();
                setVisibilityDelayOnOut2();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initSpinnerOut3Modes() {
        spOut3Mode = mainView.findViewById(R.id.params_gateway120_out3_mode);
        ArrayList<String> modesArr;

        if (chbIn1Used != null && chbIn2Used != null)
            modesArr = mGatewayHelper.getModesTitlesOfOutAdd2ByOpenedClosedSensorsUsed(
                    chbIn1Used.isChecked(), chbIn2Used.isChecked());
        else
            modesArr = mGatewayHelper.getModesTitlesOfOutAdd2(controller.getParameters());

        if (modesArr.size() == 0) {
            mainView.findViewById(R.id.params_gateway120_out3_mode_container).setVisibility(View.GONE);
            return;
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item_multy_lines,
                modesArr);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        int modeIndex = mGatewayHelper.getModeIndexOutAdd2(controller.getParameters());
        initSpinner(spOut3Mode, arrayAdapter, modeIndex);

        // Same refresh as for the second output, applied to the third output's delay-on title and
        // row.
        spOut3Mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                initTitleDelayOnOut3();
                setVisibilityDelayOnOut3();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sets the adapter and selects modeIndex, but uses 0 once the index reaches the item count.
     * With three items, 2 selects the third item and 5 selects the first. Only the upper bound is
     * checked.
     */
    private void initSpinner(Spinner spinner,
                             ArrayAdapter<String> arrayAdapter,
                             int modeIndex) {
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(modeIndex >= arrayAdapter.getCount() ? 0 : modeIndex);
    }

    private void initTitleDelayOnOut2() {
        // The title text comes from the helper for the currently selected mode index, so it
        // follows the spinner's position.
        int mode = getModeIndexOut2();
        String str = mGatewayHelper.getDelayOnTitleOfOutChannelByModeIndex(mode);

        TextView tv = mainView.findViewById(R.id.tv_params_gateway120_out2_delay_on_title);
        tv.setText(str);
    }

    private void initTitleDelayOnOut3() {
        int mode = getModeIndexOut3();
        String str = mGatewayHelper.getDelayOnTitleOfOutChannelByModeIndex(mode);

        TextView tv = mainView.findViewById(R.id.tv_params_gateway120_out3_delay_on_title);
        tv.setText(str);
    }

    private void setVisibilityDelayOnOut2() {

        int mode = getModeIndexOut2();

        // The delay-on row shows only when hardware parameters are enabled and the helper reports
        // a delay-on for the selected mode.
        boolean flag = !hardwareParamsDisable && mGatewayHelper.isPresentDelayOnOfOutChannelByModeIndex(mode);

        mainView.findViewById(R.id.params_gateway120_out2_delay_on_container).setVisibility(flag ?
                View.VISIBLE : View.GONE);
    }

    private void setVisibilityDelayOnOut3() {

        int mode = getModeIndexOut3();

        boolean flag = !hardwareParamsDisable && mGatewayHelper.isPresentDelayOnOfOutChannelByModeIndex(mode);

        mainView.findViewById(R.id.params_gateway120_out3_delay_on_container).setVisibility(flag ?
                View.VISIBLE : View.GONE);
    }

    private int getModeIndexOut2() {
        // This position is also what getSettingsOut2 packs, so the shown mode and the written mode
        // index always match.
        return spOut2Mode.getSelectedItemPosition();
    }

    private int getModeIndexOut3() {
        return spOut3Mode.getSelectedItemPosition();
    }

    /**
     * Sets up a collapsible section. The header starts with the down chevron, and each click flips
     * the container between shown and hidden and swaps the chevron to match.
     */
    private void initLlChOut1Container() {
        tvChOut1UsualMode = findViewById(R.id.tv_gateway120_param_out1_container_usual_mode);
        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility of the container, not a stored flag, decides the
                // direction of the toggle, so the state cannot drift from what is on screen.
                if (findViewById(R.id.ll_gateway120_param_out1_container_usual_mode).getVisibility()
                        == View.VISIBLE) {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_gateway120_param_out1_container_usual_mode)
                            .setVisibility(View.GONE);
                }
                else {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_gateway120_param_out1_container_usual_mode)
                            .setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChOut2Container() {
        tvChOut2UsualMode = findViewById(R.id.tv_gateway120_param_out2_container_usual_mode);
        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_gateway120_param_out2_container_usual_mode).getVisibility()
                        == View.VISIBLE) {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_gateway120_param_out2_container_usual_mode)
                            .setVisibility(View.GONE);
                }
                else {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_gateway120_param_out2_container_usual_mode)
                            .setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChOut3Container() {
        tvChOut3UsualMode = findViewById(R.id.tv_gateway120_param_out3_container_usual_mode);
        tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut3UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_gateway120_param_out3_container_usual_mode).getVisibility()
                        == View.VISIBLE) {
                    tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_gateway120_param_out3_container_usual_mode)
                            .setVisibility(View.GONE);
                }
                else {
                    tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_gateway120_param_out3_container_usual_mode)
                            .setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Checked state is decoded from the value of the controller's mode parameter. getFlagsByte
     * encodes it back as an internet-control-disable flag, with inverted polarity.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);
        boolean isEnableInternetControl =
                ControllersParametersHelper.isEnableInternetControl(
                        ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(isEnableInternetControl);
    }

    private void initCheckBoxModbusControl() {
        // This checkbox sits on the params_diode view and is written back through
        // addDiodeOnOffFlagToFlagsByte, with the same polarity as its checked state.
        chbModBusControl = mainView.findViewById(R.id.params_diode);
        boolean isEnableModbusControl =
                ControllersParametersHelper.isEnableModBusControl(
                        ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(isEnableModbusControl);
    }

    private void initEditTextDelayOnChOut() {

        // The early return leaves chOutDelayOn null. getAllControllerParameters returns before
        // reading it in this mode.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway120_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOn = mainView.findViewById(R.id.params_gateway120_delay_on);
        // Parameter 1 holds the delay-on in tenths of a second. initEditTextOfTimeout divides it
        // by ten for display.
        initEditTextOfParamWithNotZeroValue(chOutDelayOn, 1);
        // A decimal numeric keyboard, since the field shows one digit after the point.
        chOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Filters each edit and reverts to the last accepted text when the new text fails the
        // delay checks.
        chOutDelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnOut2() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway120_out2_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etDelayOnOut2 = mainView.findViewById(R.id.params_gateway120_out2_delay_on);
        // The value comes from mGatewayHelper's decoding of the stored parameters and is shown
        // unscaled.
        int value = mGatewayHelper.getDelayOnOutAdd1(controller.getParameters());
        initEditTextOfDelayOnOutChannel(etDelayOnOut2, value);

        // Integer-only input, matching Integer.valueOf in getValueOfDelayOnOutChannelEditTextItem.
        etDelayOnOut2.setInputType(InputType.TYPE_CLASS_NUMBER);
        etDelayOnOut2.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOutChannel());
    }

    private void initEditTextDelayOnOut3() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway120_out3_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etDelayOnOut3 = mainView.findViewById(R.id.params_gateway120_out3_delay_on);
        int value = mGatewayHelper.getDelayOnOutAdd2(controller.getParameters());
        initEditTextOfDelayOnOutChannel(etDelayOnOut3, value);

        etDelayOnOut3.setInputType(InputType.TYPE_CLASS_NUMBER);
        etDelayOnOut3.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOutChannel());
    }

    private void initChbOut2Used() {
        chbOut2Used = mainView.findViewById(R.id.chb_params_gateway120_out2_used);

        // The initial checked state comes from the stored parameters. The listener is registered
        // afterwards, so this first setChecked does not change any row visibility.
        boolean used = mGatewayHelper.isOutAdd1Used(controller.getParameters());

        chbOut2Used.setChecked(used);

        if (hardwareParamsDisable)
            chbOut2Used.setVisibility(View.GONE);

        // Toggling shows or hides the second output's name, mode, delay-on and command rows
        // together.
        chbOut2Used.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibility = isChecked ? View.VISIBLE : View.GONE;

                mainView.findViewById(R.id.params_gateway120_out2_name_container)
                        .setVisibility(visibility);

                mainView.findViewById(R.id.params_gateway120_out2_mode_container)
                        .setVisibility(visibility);

                mainView.findViewById(R.id.params_gateway120_out2_delay_on_container)
                        .setVisibility(visibility);

                mainView.findViewById(R.id.params_gateway120_out2_command_on_container)
                        .setVisibility(visibility);

                // The speech row follows the used state only while speech is enabled, so it stays
                // hidden whenever the speech checkbox is off.
                if(chbSpeechStatus != null && chbSpeechStatus.isChecked()) {
                    mainView.findViewById(R.id.params_gateway120_out2_speech_tag_on_container)
                            .setVisibility(visibility);
                }
            }
        });
    }

    private void initChbOut3Used() {
        chbOut3Used = mainView.findViewById(R.id.chb_params_gateway120_out3_used);

        boolean used = mGatewayHelper.isOutAdd2Used(controller.getParameters());

        chbOut3Used.setChecked(used);

        if (hardwareParamsDisable)
            chbOut3Used.setVisibility(View.GONE);

        // Same row set as for the second output, applied to the third output's name, mode,
        // delay-on, command and speech rows.
        chbOut3Used.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibility = isChecked ? View.VISIBLE : View.GONE;

                mainView.findViewById(R.id.params_gateway120_out3_name_container)
                        .setVisibility(visibility);

                mainView.findViewById(R.id.params_gateway120_out3_mode_container)
                        .setVisibility(visibility);

                mainView.findViewById(R.id.params_gateway120_out3_delay_on_container)
                        .setVisibility(visibility);

                mainView.findViewById(R.id.params_gateway120_out3_command_on_container)
                        .setVisibility(visibility);

                if(chbSpeechStatus != null && chbSpeechStatus.isChecked()) {
                    mainView.findViewById(R.id.params_gateway120_out3_speech_tag_on_container)
                            .setVisibility(visibility);
                }
            }
        });
    }

    private void initChbIn1Used() {
        chbIn1Used = mainView.findViewById(R.id.chb_params_gateway120_in1_used);

        // Input channel 3 stands for the first input. The same number is used when
        // getInChannelsSettingsValue writes the flags back.
        chbIn1Used.setChecked(mGatewayHelper.isInChannelUsed(controller.getParameters(), 3));

        // Shows the inverse checkbox only for a used input with hardware parameters enabled. Both
        // mode spinners are then rebuilt, because their lists depend on which inputs are used.
        chbIn1Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chbIn1Inverse.setVisibility(isChecked && !hardwareParamsDisable ? View.VISIBLE : View.GONE);

                initSpinnerOut2Modes();
                initSpinnerOut3Modes();
            }
        });

        // Recomputed with a guard on mGatewayHelper. When the helper is present this equals the
        // value set above, so setChecked causes no change event and the spinners are not rebuilt
        // here.
        boolean flag = mGatewayHelper != null &&
                mGatewayHelper.isInChannelUsed(controller.getParameters(), 3);

        chbIn1Used.setChecked(flag);
        // The inverse checkbox was created earlier in initViews, so its initial visibility is set
        // here once, without waiting for a toggle.
        if (chbIn1Inverse != null)
            chbIn1Inverse.setVisibility(flag && !hardwareParamsDisable ? View.VISIBLE : View.GONE);

        if (hardwareParamsDisable)
            chbIn1Used.setVisibility(View.GONE);
    }

    private void initChbIn2Used() {
        chbIn2Used = mainView.findViewById(R.id.chb_params_gateway120_in2_used);

        chbIn2Used.setChecked(mGatewayHelper.isInChannelUsed(controller.getParameters(), 4));

        // Same handling as for the first input, for input channel 4: inverse visibility follows
        // the used state, and both mode spinners are rebuilt.
        chbIn2Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chbIn2Inverse.setVisibility(isChecked && !hardwareParamsDisable ? View.VISIBLE : View.GONE);

                initSpinnerOut2Modes();
                initSpinnerOut3Modes();
            }
        });

        boolean flag = mGatewayHelper != null &&
                mGatewayHelper.isInChannelUsed(controller.getParameters(), 4);

        chbIn2Used.setChecked(flag);
        if (chbIn2Inverse != null)
            chbIn2Inverse.setVisibility(flag && !hardwareParamsDisable ? View.VISIBLE : View.GONE);

        if (hardwareParamsDisable)
            chbIn2Used.setVisibility(View.GONE);
    }

    private void initChbIn1Inverse() {
        chbIn1Inverse = mainView.findViewById(R.id.chb_params_gateway120_in1_inverse);

        // The inverse state of input channel 3 is read from stored parameters, and the visibility
        // is later adjusted by initChbIn1Used.
        chbIn1Inverse.setChecked(mGatewayHelper.isInChannelInverse(controller.getParameters(), 3));

        if (hardwareParamsDisable)
            chbIn1Inverse.setVisibility(View.GONE);
    }

    private void initChbIn2Inverse() {
        chbIn2Inverse = mainView.findViewById(R.id.chb_params_gateway120_in2_inverse);

        chbIn2Inverse.setChecked(mGatewayHelper.isInChannelInverse(controller.getParameters(), 4));

        if (hardwareParamsDisable)
            chbIn2Inverse.setVisibility(View.GONE);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        boolean isEnableScenarios =
                ControllersParametersHelper.isEnableScenarios(
                        ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(isEnableScenarios);
    }

    private void initTextViewIp() {
        // Shows the controller's home-network address from ControllersManager, prefixed with "IP
        // ".
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        String strIp = "IP " + ip;
        TextView tvIp = mainView.findViewById(R.id.params_ip);
        tvIp.setText(strIp);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);
        // The initial checked state also sets the visibility of all six speech rows, before the
        // listener is attached.
        boolean speechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechEnable);
        setVisibilityForAllSpeechElements(speechEnable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                // Enabling speech here while app-wide voice notifications are off triggers a
                // notice to the user. The checkbox still stays checked.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                    notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

        // With no stored title, or a title of five spaces, the field falls back to the controller
        // alias, a space and the connected string. onControllerAliasChanged later edits that alias
        // part.
        ControllersParameter paramSpeechTagConnected = ControllersParametersHelper
                .getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                        controller.getParameters());
        //Бывают случаи когда наименование равно "     ", в этом случае мы не используем ранее введённое
        // наименование
        if (paramSpeechTagConnected != null &&
                !paramSpeechTagConnected.getTitle().equals("     "))
            etSpeechTagConnected.setText(paramSpeechTagConnected.getTitle());
        else    //задаём значение, используемое по умолчанию
            etSpeechTagConnected.setText(controller.getAlias() + " " +
                    AppCore.getContext().getString(R.string.speech_tag_connected));
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        // Same rule as for the connected tag: a stored title is used unless it is five spaces, and
        // the fallback is alias, space and the disconnected string.
        ControllersParameter paramSpeechTagDisconnected = ControllersParametersHelper
                .getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                        controller.getParameters());
        //Бывают случаи когда наименование равно "     ", в этом случае мы не используем ранее введённое
        // наименование
        if (paramSpeechTagDisconnected != null &&
                !paramSpeechTagDisconnected.getTitle().equals("     "))
            etSpeechTagDisconnected.setText(paramSpeechTagDisconnected.getTitle());
        else    //задаём значение, используемое по умолчанию
            etSpeechTagDisconnected.setText(controller.getAlias() + " " +
                    AppCore.getContext().getString(R.string.speech_tag_disconnected));
    }

    /**
     * The connection tags, the explanation text and the three output speech rows share one
     * visibility, driven by the speech checkbox.
     */
    private void setVisibilityForAllSpeechElements(int viewVisibilityState) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(viewVisibilityState);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(viewVisibilityState);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(viewVisibilityState);
        findViewById(R.id.params_gateway120_out1_speech_tag_on_container).setVisibility(viewVisibilityState);
        findViewById(R.id.params_gateway120_out2_speech_tag_on_container).setVisibility(viewVisibilityState);
        findViewById(R.id.params_gateway120_out3_speech_tag_on_container).setVisibility(viewVisibilityState);
    }

    /**
     * Returns a watcher for decimal delay fields. previousText holds the last accepted text, and
     * any edit that fails the checks is replaced by it.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is allowed and also resets the remembered text, so a later
                // rejected edit reverts to empty.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }
                // A lone zero clears previousText first. If "0" then fails the delay check, the
                // field reverts to empty instead of an older value.
                if (s.toString().equals("0"))
                    previousText = "";

                // Calling replace inside afterTextChanged runs this watcher again with the
                // restored text. That text was accepted before, or is empty, so the second pass
                // ends without further changes.
                if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) && StringHelper
                        .isDoubleWithOnlyOneDecimalAfterPoint(s.toString()))
                    previousText = s.toString().substring(0, s.length());
                else
                    s.replace(0, s.length(), previousText);
            }
        };
    }

    /**
     * Returns a watcher for integer delay fields. It works like the decimal watcher, but uses one
     * byte-range check from StringHelper.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOutChannel() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }
                if (s.toString().equals("0"))
                    previousText = "";

                // Accepted text is remembered. On rejection, for example when typing after an
                // accepted "12", the field reverts to "12".
                if (StringHelper.isValueOfByte_PositiveNumber(s.toString()))
                    previousText = s.toString().substring(0, s.length());
                else
                    s.replace(0, s.length(), previousText);
            }
        };
    }

    private void initEditTextDelayOffChOut() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway120_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOff = mainView.findViewById(R.id.params_gateway120_delay_off);
        // Parameter 2 holds the delay-off in tenths of a second, like parameter 1 for delay-on.
        initEditTextOfParamWithNotZeroValue(chOutDelayOff, 2);
        chOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * With no stored parameter the method returns early, so the field keeps its layout text and
     * gets no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber) {
        int paramValue = 0;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber,
                controller.getParameters());
        if (param == null)
            return;
        paramValue = param.getValue();
        initEditTextOfTimeout(editText, paramValue);
    }

    private void initEditTextOfTimeout(EditText editText, int timeValue) {
        // Converts tenths to seconds: 15 becomes 1.5, and 0 becomes "0.0".
        // getValueOfTimeEditTextItem multiplies by ten on the way back.
        double doubleValue = timeValue / 10.0;
        editText.setText(String.valueOf(doubleValue));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOfDelayOnOutChannel(EditText editText, int timeValue) {
        editText.setText(String.valueOf(timeValue));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut1Name() {
        chOut1Name = mainView.findViewById(R.id.params_gateway120_out1_name);

        String channelName;
        try {
            // A null or empty channel name falls back to the generic output string. Any exception,
            // such as a missing channel, leaves the field empty and is logged.
            channelName = controller.getChannel(0).getName();
            if (channelName == null || channelName.equals(""))
                channelName = resources.getString(R.string.controllers_channel_out);
            else
                channelName = controller.getChannel(0).getName();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + e);
            channelName = "";
        }
        chOut1Name.setText(channelName);
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut2Name() {
        chOut2Name = mainView.findViewById(R.id.params_gateway120_out2_name);
        String channelName;
        try {
            // Channel 1 is the second output. The same null-or-empty fallback and exception
            // handling apply as for channel 0.
            channelName = controller.getChannel(1).getName();
            if (channelName == null || channelName.equals(""))
                channelName = resources.getString(R.string.controllers_channel_out);
            else
                channelName = controller.getChannel(1).getName();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + e);
            channelName = "";
        }
        chOut2Name.setText(channelName);
        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut3Name() {
        chOut3Name = mainView.findViewById(R.id.params_gateway120_out3_name);
        String channelName;
        try {
            // Channel 2 is the third output. The same fallback and exception handling apply.
            channelName = controller.getChannel(2).getName();
            if (channelName == null || channelName.equals(""))
                channelName = resources.getString(R.string.controllers_channel_out);
            else
                channelName = controller.getChannel(2).getName();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut3Name() Exception = " + e);
            channelName = "";
        }
        chOut3Name.setText(channelName);
        chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Returns a watcher that keeps the speech-tag field et in step with edits to an output name.
     * et is the speech field, not the name field the watcher is attached to.
     */
    private TextWatcher createTextWatcherForOutName(EditText et) {
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the name as it was before each edit. Every keystroke is then handled as
                // one rename from this text to the new text.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                // A name that was empty has nothing to replace, so the new name is inserted into
                // the speech tag. Otherwise the old word is swapped for the new one.
                if (prevAlias.equals(""))
                    addNewAliasToSpeechTagsOfOut(newAlias);
                else
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
            }

            private void addNewAliasToSpeechTagsOfOut(String newAlias) {
                // Padding with spaces lets the alias match at the start or end of the text as a
                // whole word.
                String speechTagsWithWhitespace = " " + et.getText() + " ";
                //Если нашли наименование контроллера, то добавляем новое наименование канала вслед за
                // наименованием контроллера
                int startIndex = !speechTagsWithWhitespace.contains(" " + controllerAlias + " ") ? 0 : (
                        speechTagsWithWhitespace.indexOf(" " + controllerAlias + " ") +
                                controllerAlias.length() + 2);

                String textWithNewAlias = StringHelper.insertSubstring(speechTagsWithWhitespace, " " +
                        newAlias + " ", startIndex).trim();
                et.setText(textWithNewAlias);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                // Only whole words bounded by spaces are replaced. Renaming "Pump" to "Pump2"
                // turns "Home Pump on" into "Home Pump2 on", but a word like "Pumps" stays
                // untouched.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String textWithReplacedAliases = (" " + et.getText().toString() + " ")
                        .replace(" " + prevAlias + " ", " " + newAlias + " ")
                        .trim();
                et.setText(textWithReplacedAliases);
            }
        };
    }

    private void initCommandsViews() {
        ControllersSystemsManager controllersSystemsManager = ControllersSystemsManager.getInstance();
        String activeSystemKey = controllersSystemsManager.getActiveSystemKey();

        // The commands lookup needs a system key, and without one the three command fields stay
        // null. getChOut1CommandsTitles, getChOut2CommandsTitles and getChOut3CommandsTitles then
        // return empty lists.
        if (activeSystemKey.equals(""))
            //На данный момент нет активной системы, поэтому мы не можем отобразить команды
            return;

        //Работаем с первыми каналом контроллера
        initCommandsViewsOfChOut1(activeSystemKey);

        initCommandsViewsOfChOut2(activeSystemKey);

        initCommandsViewsOfChOut3(activeSystemKey);
    }

    /**
     * The first output is channel number 0 among the controller's channels. If there is no such
     * channel, the command field is not looked up.
     */
    private void initCommandsViewsOfChOut1(String activeSystemKey) {
        //Работаем с первыми каналом контроллера
        Channel ch1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch1 == null) {
            return;
        }

        initEditTextChOut1CommandOn(activeSystemKey, ch1);
    }

    /**
     * The second output is channel number 1; a missing channel leaves chOut2CommandOn null.
     */
    private void initCommandsViewsOfChOut2(String activeSystemKey) {
        Channel ch2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch2 == null) {
            return;
        }
        initEditTextChOut2CommandOn(activeSystemKey, ch2);
    }

    /**
     * The third output is channel number 2; a missing channel leaves chOut3CommandOn null.
     */
    private void initCommandsViewsOfChOut3(String activeSystemKey) {
        Channel ch3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch3 == null) {
            return;
        }
        initEditTextChOut3CommandOn(activeSystemKey, ch3);
    }

    private void initEditTextChOut1CommandOn(String activeSystemKey, Channel ch1) {
        chOut1CommandOn = mainView.findViewById(R.id.et_params_gateway120_out1_command_on);

        // The channel key plus the active system key select this channel's command set in
        // ChannelCommandsManager.
        String ch1Key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch1);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> ch1Commands =
                channelCommandsManager.getCommandsOfChannel(activeSystemKey, ch1Key);

        // Only the OutOn command is shown. Its alias replaces the default controllers_but_on text
        // unless the command is absent or its alias is empty.
        ChannelCommand_v2 onCommand = ChannelCommandsHelper.getCommandByType_v2(ch1Commands,
                ChannelCommandType.OutOn);

        String alias = resources.getString(R.string.controllers_but_on);

        if (onCommand != null && !onCommand.getAlias().equals(""))
            alias = onCommand.getAlias();

        chOut1CommandOn.setText(alias);
    }

    private void initEditTextChOut2CommandOn(String activeSystemKey, Channel ch2) {
        chOut2CommandOn = mainView.findViewById(R.id.et_params_gateway120_out2_command_on);

        // Same lookup for the second output: the channel key, then the OutOn command alias or the
        // default text.
        String ch2Key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch2);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> ch2Commands =
                channelCommandsManager.getCommandsOfChannel(activeSystemKey, ch2Key);

        ChannelCommand_v2 onCommand = ChannelCommandsHelper.getCommandByType_v2(ch2Commands,
                ChannelCommandType.OutOn);

        String alias = resources.getString(R.string.controllers_but_on);

        if (onCommand != null && !onCommand.getAlias().equals(""))
            alias = onCommand.getAlias();

        chOut2CommandOn.setText(alias);
    }

    private void initEditTextChOut3CommandOn(String activeSystemKey, Channel ch3) {
        chOut3CommandOn = mainView.findViewById(R.id.et_params_gateway120_out3_command_on);

        // Same lookup for the third output.
        String ch3Key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch3);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> ch3Commands =
                channelCommandsManager.getCommandsOfChannel(activeSystemKey, ch3Key);

        ChannelCommand_v2 onCommand = ChannelCommandsHelper.getCommandByType_v2(ch3Commands,
                ChannelCommandType.OutOn);

        String alias = resources.getString(R.string.controllers_but_on);

        if (onCommand != null && !onCommand.getAlias().equals(""))
            alias = onCommand.getAlias();

        chOut3CommandOn.setText(alias);
    }

    private void initEditTextSpeechTagOut1On() {
        etSpeechTagOut1On = mainView.findViewById(R.id.et_params_gateway120_out1_speech_tag_on);

        // UI parameter -101 holds the first output's speech tag, the same key
        // getSpeechTagsOfChannels writes.
        ControllersParameter paramSpeechTagOut1On = ControllersParametersHelper
                .getParamByNumber(-101, controller
                        .getParameters());

        String title = " ";
        //Бывают случаи когда наименование равно "     ", в этом случае мы не используем ранее введённое
        // наименование
        if (paramSpeechTagOut1On != null &&
                !paramSpeechTagOut1On.getTitle().equals("     "))
            title = paramSpeechTagOut1On.getTitle();
        else    //задаём значение, используемое по умолчанию
            title = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;

        // An empty title is stored in the field as a single space.
        title = title.equals("") ? " " : title;
        etSpeechTagOut1On.setText(title);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);

        // The watcher is attached after the name field already has its text, so filling the name
        // does not edit the speech tag. Only later user edits do.
        chOut1Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut1On));
    }

    private void initEditTextSpeechTagOut2On() {
        etSpeechTagOut2On = mainView.findViewById(R.id.et_params_gateway120_out2_speech_tag_on);

        // UI parameter -103 holds the second output's speech tag, with the same fallback and blank
        // rules as the first output.
        ControllersParameter speechTagOut2On = ControllersParametersHelper
                .getParamByNumber(-103, controller
                        .getParameters());

        String title = " ";
        //Бывают случаи когда наименование равно "     ", в этом случае мы не используем ранее введённое
        // наименование
        if (speechTagOut2On != null &&
                !speechTagOut2On.getTitle().equals("     "))
            title = speechTagOut2On.getTitle();
        else    //задаём значение, используемое по умолчанию
            title = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;

        title = title.equals("") ? " " : title;
        etSpeechTagOut2On.setText(title);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);

        chOut2Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut2On));
    }

    private void initEditTextSpeechTagOut3On() {
        etSpeechTagOut3On = mainView.findViewById(R.id.et_params_gateway120_out3_speech_tag_on);

        // UI parameter -105 holds the third output's speech tag.
        ControllersParameter speechTagOut3On = ControllersParametersHelper
                .getParamByNumber(-105, controller
                        .getParameters());

        String title = " ";
        //Бывают случаи когда наименование равно "     ", в этом случае мы не используем ранее введённое
        // наименование
        if (speechTagOut3On != null &&
                !speechTagOut3On.getTitle().equals("     "))
            title = speechTagOut3On.getTitle();
        else    //задаём значение, используемое по умолчанию
            title = controller.getAlias() + " " + getOut3Name() + " " + speechTagOn;

        title = title.equals("") ? " " : title;
        etSpeechTagOut3On.setText(title);
        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);

        chOut3Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut3On));
    }
    //</editor-fold>

    //<editor-fold desc="Public interface methods">
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // With hardware parameters disabled no hardware values are returned. This also keeps the
        // code below from reading the flag checkboxes and delay fields, which are never looked up
        // in that mode.
        if (hardwareParamsDisable)
            return new HashMap<>();

        Map<Integer, Integer> result = new HashMap<>();
        int mode = 0;
        // The mode part is always 0 here; only the flag byte varies with the checkboxes.
        result.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(mode));
        // Keys 1 and 2 take the delays in tenths: "1.5" in the field is sent as 15.
        result.put(1, getOutDelayOnValue());
        result.put(2, getOutDelayOffValue());
        // Key 3 packs the used and inverse flags of both inputs, and key 4 packs the used flags of
        // the second and third outputs.
        result.put(3,
                getInChannelsSettingsValue());

        result.put(4,
                getOutChannelsSettingsValue());

        // Keys 5 and 6 each pack one output's mode index with its delay-on value.
        result.put(5,
                getSettingsOut2());

        result.put(6,
                getSettingsOut3());
        return result;
    }

    /**
     * Builds a two-byte array of the mode byte followed by the flag byte and turns it into one int
     * with Converter. The false argument selects the byte order that Converter defines.
     */
    private int getModeAndFlags(int mode) {
        byte modeByte = ControllersParametersHelper.getModeByte(mode);
        byte flags = getFlagsByte();
        byte[] modeAndFlagsByteArr = new byte[]{modeByte, flags};
        int result = Converter.byteArrayToInt(modeAndFlagsByteArr, false);
        return result;
    }

    /**
     * Internet control and scenarios are stored as disable flags, so each is set when its checkbox
     * is unchecked. The diode flag follows the ModBus checkbox directly.
     */
    private byte getFlagsByte() {
        byte result = 0;
        result = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(result, !chbInternetControl
                .isChecked());
        result = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(result, chbModBusControl.isChecked());
        result = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(result, !chbScenarios.isChecked());
        return result;
    }

    private int getOutDelayOnValue() {
        return getValueOfTimeEditTextItem(chOutDelayOn);
    }

    private int getOutDelayOffValue() {
        return getValueOfTimeEditTextItem(chOutDelayOff);
    }

    /**
     * Parses seconds and scales to tenths, truncating toward zero: "2.5" gives 25. Empty or
     * unparsable text gives 0 and is logged.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        String value = editText.getText().toString();
        int result = 0;
        try {
            result = (int) (Double.valueOf(value) * 10.0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue()" +
                    " NumberFormatException valueStr = " + value + ", exception = " + e);
            result = 0;
        }
        return result;
    }

    /**
     * Parses a whole number as is. Empty or unparsable text, such as a cleared field, gives 0 and
     * is logged.
     */
    private int getValueOfDelayOnOutChannelEditTextItem(EditText editText) {
        String value = editText.getText().toString();
        int result = 0;
        try {
            result = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfDelayOnOutChannelEditTextItem" +
                    "() NumberFormatException valueStr = " + value + ", exception = " + e);

            result = 0;
        }
        return result;
    }

    /**
     * Starts from 0 and adds each flag through the helper for input channels 3 and 4, the same
     * numbers the init methods read.
     */
    private int getInChannelsSettingsValue() {
        boolean isIn1Used = chbIn1Used.isChecked();
        boolean isIn2Used = chbIn2Used.isChecked();

        boolean isIn1Inverse = chbIn1Inverse.isChecked();
        boolean isIn2Inverse = chbIn2Inverse.isChecked();

        int val = 0;
        val = mGatewayHelper.addFlagInChannelUsed(val, isIn1Used, 3);
        val = mGatewayHelper.addFlagInChannelUsed(val, isIn2Used, 4);
        val = mGatewayHelper.addFlagInChannelInverse(val, isIn1Inverse, 3);
        val = mGatewayHelper.addFlagInChannelInverse(val, isIn2Inverse, 4);

        return val;
    }

    /**
     * Out channels 1 and 2 are the second and third outputs. The first output has no used flag
     * here.
     */
    private int getOutChannelsSettingsValue() {
        boolean isOut2Used = chbOut2Used.isChecked();
        boolean isOut3Used = chbOut3Used.isChecked();

        int val = 0;
        val = mGatewayHelper.addFlagOutChannelUsed(val, isOut2Used, 1);
        val = mGatewayHelper.addFlagOutChannelUsed(val, isOut3Used, 2);

        return val;
    }

    /**
     * Combines the spinner's mode index with the integer delay-on. An empty delay field
     * contributes 0.
     */
    private int getSettingsOut2() {
        int modeIndex = getModeIndexOut2();
        int timeDelay = getDelayOnOut2();
        return mGatewayHelper.getValueOfParamSettingsOutChannel(modeIndex, timeDelay);
    }

    private int getSettingsOut3() {
        int modeIndex = getModeIndexOut3();
        int timeDelay = getDelayOnOut3();
        return mGatewayHelper.getValueOfParamSettingsOutChannel(modeIndex, timeDelay);
    }

    private int getDelayOnOut2() {
        return getValueOfDelayOnOutChannelEditTextItem(etDelayOnOut2);
    }

    private int getDelayOnOut3() {
        return getValueOfDelayOnOutChannelEditTextItem(etDelayOnOut3);
    }

    /**
     * Name keys -1 to -3 follow output order. The speech status is sent as "speech_enable" or
     * "speech_disable", and the display mode goes under -6, the key initSpinnerDisplayMode reads.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-1, getOut1Name());
        result.put(-2, getOut2Name());
        result.put(-3, getOut3Name());
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        result.putAll(getSpeechTagsOfConnection());
        result.putAll(getSpeechTagsOfChannels());
        result.put(-6,
                getDisplayMode());

        return result;
    }

    /**
     * Without animation support the mode is always "0". With it, the spinner position is used, and
     * any exception falls back to "0".
     */
    private String getDisplayMode() {
        String mode;
        if (FeaturesVisual.isAnimation_Gateway(controller)) {
            try {
                mode = String.valueOf(spDisplayMode.getSelectedItemPosition());
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDisplayMode() Exception = " + e);
                mode = createDisplayModeConsole();
            }
        } else
            mode = createDisplayModeConsole();

        return mode;
    }

    private String createDisplayModeConsole() {
        return String.valueOf(0);
    }

    /**
     * Keys -101, -103 and -105 match the parameter numbers the speech-tag init methods read.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-101,
                getSpeechTagOut1On());
        result.put(-103,
                getSpeechTagOut2On());
        result.put(-105,
                getSpeechTagOut3On());
        return result;
    }

    private String getSpeechTagOut1On() {
        return etSpeechTagOut1On.getText().toString();
    }

    private String getSpeechTagOut2On() {
        return etSpeechTagOut2On.getText().toString();
    }

    private String getSpeechTagOut3On() {
        return etSpeechTagOut3On.getText().toString();
    }

    /**
     * The speech status is sent as text rather than a number, unlike the hardware parameters.
     */
    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" :
                "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> result = new HashMap<>();
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected
                ());
        return result;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getOut1Name() {
        return chOut1Name.getText().toString();
    }

    private String getOut2Name() {
        return chOut2Name.getText().toString();
    }

    private String getOut3Name() {
        return chOut3Name.getText().toString();
    }

    /**
     * Map keys 0, 1 and 2 are the channel numbers used in initCommandsViews. Each list holds at
     * most the OutOn title.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return getAllCommandsTitlesForUsualMode();
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>>
                                        updatedController) {
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> updatedController) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receivedTimeForController) {
    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }

    /**
     * Stores the new alias for the output-name watchers. An empty previous alias means there is
     * nothing to replace, so the new one is prefixed instead.
     */
    @Override
    public void onControllerAliasChanged(String previousAlias, String currentAlias) {
        controllerAlias = currentAlias;

        if (previousAlias.equals(""))
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(currentAlias);
        else
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(previousAlias, currentAlias);
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>
    getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Prepends the alias and a space to the connected, disconnected and first-output speech texts.
     * Any exception is logged and the remaining fields are left as they are.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String controllerNewAlias) {
        try {
            String newSpeechText = controllerNewAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newSpeechText);

            newSpeechText = controllerNewAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newSpeechText);

            newSpeechText = controllerNewAlias + " " + etSpeechTagOut1On.getText().toString();
            etSpeechTagOut1On.setText(newSpeechText);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDis" +
                    "connected() Exception = " + e);
        }

    }

    /**
     * Replaces whole-word matches in the connected and disconnected texts: with "Home" renamed to
     * "Garage", "Home connected" becomes "Garage connected". Padding with spaces lets matches at
     * either end count.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias,
                    String newAlias) {
        try {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            String textWithReplacedAliases = (" " + etSpeechTagConnected.getText().toString() + " ")
                    .replace(" " + prevAlias + " ", " " + newAlias + " ")
                    .trim();
            etSpeechTagConnected.setText(textWithReplacedAliases);

            textWithReplacedAliases = (" " + etSpeechTagDisconnected.getText().toString() + " ")
                    .replace(" " + prevAlias + " ", " " + newAlias + " ")
                    .trim();
            etSpeechTagDisconnected.setText(textWithReplacedAliases);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags" +
                    "OfConnectedAndDisconnected() Exception = " + e);
        }

    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        Map<Integer, ArrayList<String>> result = new HashMap<>();
        result.put(0, getChOut1CommandsTitles());
        result.put(1, getChOut2CommandsTitles());
        result.put(2, getChOut3CommandsTitles());

        return result;
    }

    private ArrayList<String> getChOut1CommandsTitles() {
        ArrayList<String> result = new ArrayList<>();
        // A null field means the output channel or an active system was missing, and the result is
        // then an empty list.
        if (chOut1CommandOn == null)
            return result;
        String commandTitle = chOut1CommandOn.getText().toString();
        result.add(commandTitle);

        return result;
    }

    private ArrayList<String> getChOut2CommandsTitles() {
        ArrayList<String> result = new ArrayList<>();
        // Same rule for the second output: a null command field gives an empty list.
        if (chOut2CommandOn == null)
            return result;
        String commandTitle = chOut2CommandOn.getText().toString();
        result.add(commandTitle);

        return result;
    }

    private ArrayList<String> getChOut3CommandsTitles() {
        ArrayList<String> result = new ArrayList<>();
        // Same rule for the third output: a null command field gives an empty list.
        if (chOut3CommandOn == null)
            return result;
        String commandTitle = chOut3CommandOn.getText().toString();
        result.add(commandTitle);

        return result;
    }
    //</editor-fold>
}
