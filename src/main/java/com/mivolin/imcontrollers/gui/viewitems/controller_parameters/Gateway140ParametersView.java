/*
 * Builds the settings panel for a gateway controller. It inflates one layout, fills each field
 * from the controller's stored parameters, channel names and channel command aliases, and reads
 * the fields back into maps that the base class consumes. Data enters through the init methods
 * called from the constructor. It leaves through getAllControllerParameters (numeric hardware
 * parameters, skipped entirely when hardwareParamsDisable is set), getAllUiParameters (names,
 * speech tags and display mode, keyed by negative numbers) and getAllCommandsTitles. mMode holds
 * the current mode code and decides which delay and command fields are shown and exported.
 * Listeners keep dependent views in step: in-channel checkboxes rebuild the out3/out4 mode
 * spinners, and out-name and controller-alias edits rewrite the speech tags that contain them.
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
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uses the inherited controller, inflater, parentViewGroup, hardwareParamsDisable and
 * etFocusChangeListener. All inflation and binding happen inside the constructor, so an instance
 * is fully populated as soon as it exists, and the getters below can be called straight away.
 */
public class Gateway140ParametersView extends ControllerParametersViewBase {

    /**
     * Adapter over the gateway helper's mode titles for the system mode spinner. Its count also
     * bounds the stored mode index in initSpinnerSensorType.
     */
    private ArrayAdapter<String> aaSpMode;
    /**
     * Adapter over the display_modes_gateway string array. The selected position is what
     * getDisplayMode writes back as parameter -7.
     */
    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;

    /**
     * Taken from the controller's helper in initObjects. Every mode, delay and channel flag
     * conversion in both directions goes through it, so it must be set before initViews runs.
     */
    private GatewayHelper mGatewayHelper;

    /**
     * Starts as the controller alias and is replaced by onControllerAliasChanged. The out-name
     * text watchers read it to find where a new channel name goes inside a speech tag.
     */
    private String controllerAlias;

    /**
     * Root of the inflated layout and the view most lookups search. The collapsible-section and
     * speech-visibility code uses this view's own findViewById, which searches the same subtree.
     */
    private View mainView;
    private Spinner spMode;
    private Spinner spDisplayMode;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etCommandOpen;
    private EditText etCommandClose;

    /**
     * These checkboxes, spMode, etDelayOn/Off fields and etDelayOnOut3/4 are only assigned when
     * hardwareParamsDisable is false. Otherwise they stay null, and getAllControllerParameters
     * returns early so they are never read.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbIn1Inverse;
    private CheckBox chbIn2Inverse;
    private CheckBox chbIn1Used;
    private CheckBox chbIn2Used;
    private CheckBox chbOut3Used;
    private CheckBox chbOut4Used;
    private EditText etDelayOnOpenClose;
    private EditText etDelayOffOpenClose;
    private EditText etDelayOnOut1;
    private EditText etDelayOffOut1;
    private EditText etDelayOnOut2;
    private EditText etDelayOffOut2;
    private EditText etDelayOnOut3;
    private EditText etDelayOnOut4;
    private Spinner spOut3Mode;
    private Spinner spOut4Mode;


    /**
     * Channel name fields for outputs 1 to 4, which map to controller channels 0 to 3. They must
     * be filled before the per-output speech tag fields, which read them for default text and
     * attach watchers to them.
     */
    private EditText chOut1Name;
    private EditText chOut2Name;
    private EditText chOut3Name;
    private EditText chOut4Name;
    /**
     * Command alias fields. Open and close belong to channels 0 and 1 in open/close mode, and the
     * four "on" fields belong to channels 0 to 3.
     */
    private EditText chOut1CommandOn;
    private EditText chOut2CommandOn;
    private EditText chOut3CommandOn;
    private EditText chOut4CommandOn;
    /**
     * Speech tag texts. They are exported under keys -113, -114, -101, -103, -105 and -107, the
     * same numbers the init methods read them from.
     */
    private EditText etSpeechTagOpen;
    private EditText etSpeechTagClose;
    private EditText etSpeechTagOut1On;
    private EditText etSpeechTagOut2On;
    private EditText etSpeechTagOut3On;
    private EditText etSpeechTagOut4On;

    /**
     * Resources of this view's context. It is assigned in initObjects before the display-mode
     * adapter and the default speech words that depend on it.
     */
    private Resources r;
    /**
     * Chevron icons for the collapsible section headers. Down marks a collapsed section and up an
     * expanded one.
     */
    private Drawable arrowUp;
    private Drawable arrowDown;

    private TextView tvParamsOpenCloseMode;
    private TextView tvChOut1UsualMode;
    private TextView tvChOut2UsualMode;
    private TextView tvChOut3UsualMode;
    private TextView tvChOut4UsualMode;

    /**
     * Localized default words appended to the controller alias (and output name) when a stored
     * speech tag is absent.
     */
    private String speechTagOn;
    private String speechTagOpen;
    private String speechTagClose;

    /**
     * Prefix for entries written through MivoLinLogWriter, so each logged exception names this
     * class and the method that caught it.
     */
    private static final String TAG_LOG = "cGateway140ParametersView ";
    private static final String TAG = "1m_c" + Gateway140ParametersView.class.getSimpleName();

    //полученный при инициализации режим контроллера (из ControllerParam)
    private int mMode = 0;


    /**
     * The order matters: initObjects prepares the helper, mMode, the adapters, the drawables and
     * the default words, and initViews immediately uses all of them to build and bind the layout.
     */
    public Gateway140ParametersView(Context context, LayoutInflater inflater, ViewGroup container, Controller controller, Activity activity) {
        super(context, inflater, container, controller, activity);
        initObjects();
        initViews();
    }

    /**
     * mMode is read from the stored mode parameter here, so the exported parameters and command
     * titles already follow the stored mode even if the user never touches the mode spinner.
     */
    private void initObjects() {
        controllerAlias = controller.getAlias();
        mGatewayHelper = controller.getHelper().getGatewayHelper();
        mMode = getModeCodeByControllerParam();

        r = this.getContext().getResources();
        initSpinnerAdapterSensorType();
        initSpinnerAdapterDisplayMode();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
    }

    private void initSpinnerAdapterSensorType() {

        // Copies the helper's titles into a new list, so the adapter never shares the list object
        // the helper returned.
        List<String> titlesList = new ArrayList<>(mGatewayHelper.getModesTitles());

        aaSpMode = new ArrayAdapter<String>(AppCore.getContext(),
                R.layout.spinner_simple_item, titlesList);
        aaSpMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterDisplayMode() {

        // Wrapping Arrays.asList in an ArrayList gives the adapter a resizable list rather than
        // the fixed-size view over the array.
        ArrayList<String> arrayAdapterlist = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.display_modes_gateway)));

        spinnerArrayAdapterDisplayMode = new ArrayAdapter<String>(AppCore.getContext(),
                R.layout.spinner_simple_item_multy_lines, arrayAdapterlist);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // VectorDrawableCompat loads the vector chevrons; the null theme means they are inflated
        // without theme attributes.
        arrowDown =  VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp =  VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOpen = r.getString(R.string.speech_tag_open);
        speechTagClose = r.getString(R.string.speech_tag_close);
    }

    /**
     * The call order below carries dependencies. Mode spinners come before the checkboxes they
     * read, titles and visibility follow the spinners, inverse boxes come before used boxes, and
     * names come before speech tags. Reordering these calls can leave fields null when they are
     * dereferenced.
     */
    private void initViews() {

        mainView = inflater.inflate(R.layout.controller_parameters_view_gateway140, parentViewGroup, false);
        this.addView(mainView);

        initSpinnerDisplayMode();

        // With hardware parameters disabled, the hardware containers are hidden and their widgets
        // are never bound. Speech, names and commands are still shown and still exported by
        // getAllUiParameters and getAllCommandsTitles.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway140_delay_on_out1_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway140_delay_off_out1_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway140_delay_on_out2_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway140_delay_off_out2_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway140_delay_on_open_close_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway140_delay_off_open_close_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.chb_params_gateway140_in_used_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.ll_gateway140_param_out3_container_usual_mode).setVisibility(View.GONE);
            mainView.findViewById(R.id.ll_gateway140_param_out4_container_usual_mode).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway140_out3_mode_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway140_out4_mode_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_gateway140_type_container).setVisibility(View.GONE);
        } else {
            // Only in this branch does spMode get a listener, so showParamsByMode never runs when
            // hardware parameters are disabled. The mode-dependent sections then keep the
            // visibility the layout gives them.
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();

            initTextViewIp();

            initCheckBoxScenarios();
            initSpinnerSensorType();
        }

        // Speech must be bound before the out3/out4 "used" listeners can fire, because those
        // listeners read chbSpeechStatus to decide whether to show the speech tag rows.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();
        initEditTextDelayOnOpenClose();
        initEditTextDelayOffOpenClose();

        initChbOut3Used();
        initChbOut3Used();
        // chbIn1Used and chbIn2Used are still null at this point. The spinners therefore build
        // their title lists from the stored controller parameters, and later checkbox toggles
        // rebuild them from the checkbox states instead.
        initSpinnerOut3Modes();
        initSpinnerOut4Modes();
        // The delay-on titles and visibility are derived from the spinners' current selection, so
        // these calls must follow the spinner set-up above.
        initTitleDelayOnOut3();
        initTitleDelayOnOut4();
        setVisibilityDelayOnOut3();
        setVisibilityDelayOnOut4();
        initEditTextDelayOnOut3();
        initEditTextDelayOnOut4();

        initChbOut4Used();
        // Inverse boxes are bound first so that initChbIn1Used and initChbIn2Used find them
        // non-null and can apply their visibility right away.
        initChbIn1Inverse();
        initChbIn2Inverse();
        initChbIn1Used();
        initChbIn2Used();
        // Names are filled before the speech tags because the default "on" tags embed
        // getOutNName() and the tag init methods attach watchers to these name fields.
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();
        initEditTextOut4Name();
        initEditTextSpeechTagOpen();
        initEditTextSpeechTagClose();
        initEditTextSpeechTagOut1On();
        initEditTextSpeechTagOut2On();
        initEditTextSpeechTagOut3On();
        initEditTextSpeechTagOut4On();

        initCommandsViews();

        //активируем кнопки для скрытия/показа параметров каналов
        initLlOpenCloseParamsContainer();
        initLlChOut1Container();
        initLlChOut2Container();
        initLlChOut3Container();
        initLlChOut4Container();

        // Runs over the whole inflated tree once every view has been bound and shown or hidden.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initSpinnerDisplayMode() {

        // The visual-mode container is hidden every time. The display-mode spinner is still
        // populated, because getDisplayMode reads its position.
        mainView.findViewById(R.id.params_gateway140_visual_mode_container).setVisibility(View.GONE);

        spDisplayMode = (Spinner) mainView.findViewById(R.id.params_gateway140_display_mode);

        // Param -7 holds the display mode. When it is missing, the spinner shows the first mode.
        ControllersParameter displayModeParam = ControllersParametersHelper.getParamByNumber(-7, controller.getParameters());
        if (displayModeParam == null) {
            initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, 0);
            return;
        }
        // The stored value is reduced with getModeByte, and the resulting byte is used directly as
        // the spinner position. initSpinner falls back to position 0 when it is not below the
        // adapter count.
        byte displayModeCode = ControllersParametersHelper.getModeByte(displayModeParam.getValue());

        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, displayModeCode);
    }

    private void initSpinnerOut3Modes() {

        // Called once at start-up and again from both in-channel checkbox listeners. Each call
        // rebuilds the adapter and reattaches the listener.
        spOut3Mode = (Spinner) mainView.findViewById(R.id.params_gateway140_out3_mode);

        List<String> modesTitles;
        // The title list depends on whether the inputs are used. Before the in-channel checkboxes
        // exist it is computed from stored parameters; afterwards it comes from their current
        // checked states.
        if (chbIn1Used == null || chbIn2Used == null) {
            modesTitles = mGatewayHelper.getModesTitlesOfOutAdd1(controller.getParameters());
        } else {
            modesTitles = mGatewayHelper.getModesTitlesOfOutAdd1ByOpenedClosedSensorsUsed(chbIn1Used.isChecked(), chbIn2Used.isChecked());
        }

        // An empty title list hides the whole out3 mode container and returns. The spinner keeps
        // whatever adapter and selection it had before.
        if (modesTitles.size() == 0) {
            mainView.findViewById(R.id.params_gateway140_out3_mode_container).setVisibility(View.GONE);
            return;
        }

        ArrayAdapter<String> aaSpMode = new ArrayAdapter<String>(AppCore.getContext(),
                R.layout.spinner_simple_item_multy_lines, modesTitles);
        aaSpMode.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // The selection always comes from the stored parameters, not from the spinner's current
        // choice. A rebuild therefore returns the spinner to the stored index, or to 0 when that
        // index is not below the new title count.
        int modeNumber = mGatewayHelper.getModeIndexOutAdd1(controller.getParameters());

        initSpinner(spOut3Mode, aaSpMode, modeNumber);
        // Any selection change recomputes the out3 delay-on title and its visibility, both of
        // which depend on the chosen mode index.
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

    private void initSpinnerOut4Modes() {

        // Mirrors initSpinnerOut3Modes for out4 through the OutAdd2 helper methods, including the
        // rebuild on in-channel toggles and the reset to the stored index.
        spOut4Mode = (Spinner) mainView.findViewById(R.id.params_gateway140_out4_mode);

        List<String> modesTitles;
        if (chbIn1Used == null || chbIn2Used == null) {
            modesTitles = mGatewayHelper.getModesTitlesOfOutAdd2(controller.getParameters());
        } else {
            modesTitles = mGatewayHelper.getModesTitlesOfOutAdd2ByOpenedClosedSensorsUsed(chbIn1Used.isChecked(), chbIn2Used.isChecked());
        }

        if (modesTitles.size() == 0) {
            mainView.findViewById(R.id.params_gateway140_out4_mode_container).setVisibility(View.GONE);
            return;
        }

        ArrayAdapter<String> aaSpMode = new ArrayAdapter<String>(AppCore.getContext(),
                R.layout.spinner_simple_item_multy_lines, modesTitles);
        aaSpMode.setDropDownViewResource(R.layout.spinner_dropdown_item);

        int modeNumber = mGatewayHelper.getModeIndexOutAdd2(controller.getParameters());

        initSpinner(spOut4Mode, aaSpMode, modeNumber);
        spOut4Mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                initTitleDelayOnOut4();
                setVisibilityDelayOnOut4();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Attaches the adapter, then selects modeCode when it is below the adapter count and item 0
     * otherwise. For example, with three titles a code of 2 selects the third item, while a code
     * of 5 selects the first.
     */
    private void initSpinner(Spinner sp, ArrayAdapter<String> adapter, int modeCode) {
        sp.setAdapter(adapter);
        if (modeCode < adapter.getCount()) sp.setSelection(modeCode);
        else sp.setSelection(0);
    }

    /**
     * The label above the out3 delay field is looked up by the selected mode index, so it changes
     * wording with the mode.
     */
    private void initTitleDelayOnOut3() {

        int currentModeIndex = getModeIndexOut3();

        String delayOnTitleOutAdd1ByMode = mGatewayHelper.getDelayOnTitleOfOutChannelByModeIndex(currentModeIndex);
        ((TextView) mainView.findViewById(R.id.tv_params_gateway140_out3_delay_on_title)).setText(delayOnTitleOutAdd1ByMode);
    }

    private void initTitleDelayOnOut4() {

        int currentModeIndex = getModeIndexOut4();

        String delayOnTitleOutAdd2ByMode = mGatewayHelper.getDelayOnTitleOfOutChannelByModeIndex(currentModeIndex);
        ((TextView) mainView.findViewById(R.id.tv_params_gateway140_out4_delay_on_title)).setText(delayOnTitleOutAdd2ByMode);
    }

    /**
     * Hardware-disabled views always hide the field. Otherwise the helper decides from the
     * selected mode index whether that mode has a delay-on value at all.
     */
    private void setVisibilityDelayOnOut3() {

        int currentModeIndex = getModeIndexOut3();

        boolean delayOnPresent = (hardwareParamsDisable) ? false : mGatewayHelper.isPresentDelayOnOfOutChannelByModeIndex(currentModeIndex);
        mainView.findViewById(R.id.params_gateway140_out3_delay_on_container).setVisibility(
                (delayOnPresent) ? View.VISIBLE : View.GONE);
    }

    private void setVisibilityDelayOnOut4() {

        int currentModeIndex = getModeIndexOut4();

        boolean delayOnPresent = (hardwareParamsDisable) ? false : mGatewayHelper.isPresentDelayOnOfOutChannelByModeIndex(currentModeIndex);
        mainView.findViewById(R.id.params_gateway140_out4_delay_on_container).setVisibility(
                (delayOnPresent) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the spinner's selected position, which the helper treats as a mode index, both for
     * display and for getSettingsOut3.
     */
    private int getModeIndexOut3() {
        return getIndexOfSpinnerItem(spOut3Mode);
    }

    private int getModeIndexOut4() {
        return getIndexOfSpinnerItem(spOut4Mode);
    }

    /**
     * The section header toggles the open/close parameter container. The expanded or collapsed
     * state is kept only in the container's visibility, and no separate flag exists.
     */
    private void initLlOpenCloseParamsContainer() {

        tvParamsOpenCloseMode = (TextView) findViewById(R.id.tv_params_gateway140_container_open_close);
        // The header always starts with the down arrow, whatever visibility the layout gives the
        // container.
        tvParamsOpenCloseMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvParamsOpenCloseMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow is switched together with the visibility, so the icon always reflects
                // the state it has just set.
                if (findViewById(R.id.params_gateway140_container).getVisibility() == View.VISIBLE) {
                    tvParamsOpenCloseMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.params_gateway140_container).setVisibility(View.GONE);
                } else {
                    tvParamsOpenCloseMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.params_gateway140_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same header toggle as the open/close section, applied to the out1 usual-mode container.
     */
    private void initLlChOut1Container() {

        tvChOut1UsualMode = (TextView) findViewById(R.id.tv_gateway140_param_out1_container_usual_mode);
        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_gateway140_param_out1_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_gateway140_param_out1_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_gateway140_param_out1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same header toggle for the out2 usual-mode container.
     */
    private void initLlChOut2Container() {

        tvChOut2UsualMode = (TextView) findViewById(R.id.tv_gateway140_param_out2_container_usual_mode);
        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_gateway140_param_out2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_gateway140_param_out2_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_gateway140_param_out2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same header toggle for the out3 usual-mode container. When hardware parameters are disabled,
     * initViews has already hidden this container, and a click here shows it again.
     */
    private void initLlChOut3Container() {

        tvChOut3UsualMode = (TextView) findViewById(R.id.tv_gateway140_param_out3_container_usual_mode);
        tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut3UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_gateway140_param_out3_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_gateway140_param_out3_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_gateway140_param_out3_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same header toggle for the out4 usual-mode container.
     */
    private void initLlChOut4Container() {

        tvChOut4UsualMode = (TextView) findViewById(R.id.tv_gateway140_param_out4_container_usual_mode);
        tvChOut4UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut4UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_gateway140_param_out4_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut4UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_gateway140_param_out4_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut4UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_gateway140_param_out4_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initCheckBoxInternetControl() {

        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);
        // The checkbox state is decoded from the value of the stored mode parameter. getFlagsByte
        // writes it back as an inverted "disable" flag.
        boolean internetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(internetControl);
    }

    private void initCheckBoxModbusControl() {

        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);
        // The ModBus flag is read from the same mode parameter value and written back unchanged by
        // addDiodeOnOffFlagToFlagsByte.
        boolean diodeOn = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(diodeOn);
    }

    private void initEditTextDelayOnChOut1() {

        // Returning early leaves etDelayOnOut1 null. This is safe for export only because
        // getAllControllerParameters returns first under the same flag.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway140_delay_on_out1_container).setVisibility(View.GONE);
            return;
        }

        etDelayOnOut1 = (EditText) mainView.findViewById(R.id.params_gateway140_delay_on_out1);
        // Parameter 1 is stored in tenths. A stored 25 is shown as "2.5", and
        // getValueOfTimeEditTextItem multiplies by 10 again on export.
        initEditTextOfParamWithNotZeroValue(etDelayOnOut1, 1);
        etDelayOnOut1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The decimal input type and the watcher together hold the text to values that pass the
        // delay and one-decimal checks.
        etDelayOnOut1.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOffChOut1() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway140_delay_off_out1_container).setVisibility(View.GONE);
            return;
        }

        etDelayOffOut1 = (EditText) mainView.findViewById(R.id.params_gateway140_delay_off_out1);
        // Parameter 2 holds the out1 off delay, in the same tenths unit.
        initEditTextOfParamWithNotZeroValue(etDelayOffOut1, 2);
        etDelayOffOut1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etDelayOffOut1.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnChOut2() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway140_delay_on_out2_container).setVisibility(View.GONE);
            return;
        }

        etDelayOnOut2 = (EditText) mainView.findViewById(R.id.params_gateway140_delay_on_out2);
        // Parameters 3 and 4 hold the out2 on and off delays in tenths.
        initEditTextOfParamWithNotZeroValue(etDelayOnOut2, 3);
        etDelayOnOut2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etDelayOnOut2.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOffChOut2() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway140_delay_off_out2_container).setVisibility(View.GONE);
            return;
        }

        etDelayOffOut2 = (EditText) mainView.findViewById(R.id.params_gateway140_delay_off_out2);
        initEditTextOfParamWithNotZeroValue(etDelayOffOut2, 4);
        etDelayOffOut2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etDelayOffOut2.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnOpenClose() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway140_delay_on_open_close_container).setVisibility(View.GONE);
            return;
        }

        etDelayOnOpenClose = (EditText) mainView.findViewById(R.id.params_gateway140_delay_on_open_close);
        // The open/close delays read the same parameters 1 and 2 as the out1 fields. On export,
        // getAllControllerParameters writes only the pair that matches mMode.
        initEditTextOfParamWithNotZeroValue(etDelayOnOpenClose, 1);
        etDelayOnOpenClose.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etDelayOnOpenClose.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOffOpenClose() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway140_delay_off_open_close_container).setVisibility(View.GONE);
            return;
        }

        etDelayOffOpenClose = (EditText) mainView.findViewById(R.id.params_gateway140_delay_off_open_close);
        initEditTextOfParamWithNotZeroValue(etDelayOffOpenClose, 2);
        etDelayOffOpenClose.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etDelayOffOpenClose.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnOut3() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway140_out3_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etDelayOnOut3 = (EditText) mainView.findViewById(R.id.params_gateway140_out3_delay_on);
        // The out3 delay comes from the helper as a whole number and is shown without scaling. The
        // integer input type and the byte-range watcher keep it that way.
        int delayOnValue = mGatewayHelper.getDelayOnOutAdd1(controller.getParameters());
        initEditTextOfDelayOnOutChannel(etDelayOnOut3, delayOnValue);
        etDelayOnOut3.setInputType(InputType.TYPE_CLASS_NUMBER);
        etDelayOnOut3.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOutChannel());
    }

    private void initEditTextDelayOnOut4() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway140_out4_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etDelayOnOut4 = (EditText) mainView.findViewById(R.id.params_gateway140_out4_delay_on);
        // Out4 is handled the same way, with its value taken from the OutAdd2 helper getter.
        int delayOnValue = mGatewayHelper.getDelayOnOutAdd2(controller.getParameters());
        initEditTextOfDelayOnOutChannel(etDelayOnOut4, delayOnValue);
        etDelayOnOut4.setInputType(InputType.TYPE_CLASS_NUMBER);
        etDelayOnOut4.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOutChannel());
    }

    private void initChbOut3Used() {
        chbOut3Used = mainView.findViewById(R.id.chb_params_gateway140_out3_used);

        // The initial state comes from the stored parameters. setChecked runs before the listener
        // is attached, so it never triggers the container changes below.
        boolean chbIsChecked = this.mGatewayHelper.isOutAdd1Used(controller.getParameters());

        chbOut3Used.setChecked(chbIsChecked);

        // When hidden, the checkbox still holds its stored state and still feeds
        // getOutChannelsSettingsValue, although that value is not exported in this case.
        if (hardwareParamsDisable) {
            chbOut3Used.setVisibility(View.GONE);
        }

        // Toggling shows or hides the out3 name, mode, delay and command rows together. The speech
        // tag row is only touched while speech is enabled, so it stays hidden whenever speech is
        // off.
        chbOut3Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int visibility;
                if (isChecked) visibility = View.VISIBLE;
                else visibility = View.GONE;

                mainView.findViewById(R.id.params_gateway140_out3_name_container).setVisibility(visibility);
                mainView.findViewById(R.id.params_gateway140_out3_mode_container).setVisibility(visibility);
                mainView.findViewById(R.id.params_gateway140_out3_delay_on_container).setVisibility(visibility);
                mainView.findViewById(R.id.params_gateway140_out3_command_on_container).setVisibility(visibility);
                if (chbSpeechStatus != null && chbSpeechStatus.isChecked())
                    mainView.findViewById(R.id.params_gateway140_out3_speech_tag_on_container).setVisibility(visibility);
            }
        });
    }

    private void initChbOut4Used() {
        chbOut4Used = mainView.findViewById(R.id.chb_params_gateway140_out4_used);

        // Mirrors initChbOut3Used for out4, using isOutAdd2Used and the out4 containers.
        boolean chbIsChecked = this.mGatewayHelper.isOutAdd2Used(controller.getParameters());

        chbOut4Used.setChecked(chbIsChecked);

        if (hardwareParamsDisable) {
            chbOut4Used.setVisibility(View.GONE);
        }

        chbOut4Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int visibility;
                if (isChecked) visibility = View.VISIBLE;
                else visibility = View.GONE;

                mainView.findViewById(R.id.params_gateway140_out4_name_container).setVisibility(visibility);
                mainView.findViewById(R.id.params_gateway140_out4_mode_container).setVisibility(visibility);
                mainView.findViewById(R.id.params_gateway140_out4_delay_on_container).setVisibility(visibility);
                mainView.findViewById(R.id.params_gateway140_out4_command_on_container).setVisibility(visibility);
                if (chbSpeechStatus != null && chbSpeechStatus.isChecked())
                    mainView.findViewById(R.id.params_gateway140_out4_speech_tag_on_container).setVisibility(visibility);
            }
        });
    }

    private void initChbIn1Used() {

        chbIn1Used = mainView.findViewById(R.id.chb_params_gateway140_in1_used);
        // The stored flag for input channel 4 is applied before the listener exists, so binding
        // does not trigger a spinner rebuild.
        chbIn1Used.setChecked(this.mGatewayHelper.isInChannelUsed(controller.getParameters(), 4));
        chbIn1Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle shows the inverse option only when the input is used and hardware
                // parameters are enabled. It then rebuilds both out mode spinners, since their
                // titles depend on which inputs are used.
                chbIn1Inverse.setVisibility((isChecked && !hardwareParamsDisable) ? View.VISIBLE : View.GONE);
                initSpinnerOut3Modes();
                initSpinnerOut4Modes();
            }
        });

        // Sets the same value again now that the listener is attached. CompoundButton notifies
        // only on a change of state, so this call does not fire it, and the inverse checkbox
        // visibility is set explicitly instead.
        if (this.mGatewayHelper != null) {
            boolean inChannel1Used = this.mGatewayHelper.isInChannelUsed(controller.getParameters(), 4);
            chbIn1Used.setChecked(inChannel1Used);
            if (chbIn1Inverse != null)
                chbIn1Inverse.setVisibility((inChannel1Used && !hardwareParamsDisable) ? View.VISIBLE : View.GONE);
        } else {
            chbIn1Used.setChecked(false);
            if (chbIn1Inverse != null)
                chbIn1Inverse.setVisibility(View.GONE);
        }

        // Hiding the checkbox does not clear it. Its state still drives the out-mode title lists
        // when the spinners are rebuilt.
        if (hardwareParamsDisable) {
            chbIn1Used.setVisibility(View.GONE);
        }

    }

    private void initChbIn2Used() {

        chbIn2Used = mainView.findViewById(R.id.chb_params_gateway140_in2_used);
        // Input 2 is channel 5 in the helper's numbering. Otherwise the logic mirrors
        // initChbIn1Used.
        chbIn2Used.setChecked(this.mGatewayHelper.isInChannelUsed(controller.getParameters(), 5));
        chbIn2Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chbIn2Inverse.setVisibility((isChecked && !hardwareParamsDisable) ? View.VISIBLE : View.GONE);
                initSpinnerOut3Modes();
                initSpinnerOut4Modes();
            }
        });

        if (this.mGatewayHelper != null) {
            boolean inChannel2Used = this.mGatewayHelper.isInChannelUsed(controller.getParameters(), 5);
            chbIn2Used.setChecked(inChannel2Used);
            if (chbIn2Inverse != null)
                chbIn2Inverse.setVisibility((inChannel2Used && !hardwareParamsDisable) ? View.VISIBLE : View.GONE);
        } else {
            chbIn2Used.setChecked(false);
            if (chbIn2Inverse != null)
                chbIn2Inverse.setVisibility(View.GONE);
        }

        if (hardwareParamsDisable) {
            chbIn2Used.setVisibility(View.GONE);
        }
    }

    private void initChbIn1Inverse() {

        chbIn1Inverse = mainView.findViewById(R.id.chb_params_gateway140_in1_inverse);
        // Reads the inverse flag of channel 4. getInChannelsSettingsValue writes it back with
        // addFlagInChannelInverse under the same number.
        chbIn1Inverse.setChecked(this.mGatewayHelper.isInChannelInverse(controller.getParameters(), 4));
        if (hardwareParamsDisable) {
            chbIn1Inverse.setVisibility(View.GONE);
        }
    }

    private void initChbIn2Inverse() {

        chbIn2Inverse = mainView.findViewById(R.id.chb_params_gateway140_in2_inverse);
        chbIn2Inverse.setChecked(this.mGatewayHelper.isInChannelInverse(controller.getParameters(), 5));
        if (hardwareParamsDisable) {
            chbIn2Inverse.setVisibility(View.GONE);
        }

    }

    private void initCheckBoxScenarios() {

        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        // Scenarios are enabled when the mode parameter value says so. getFlagsByte stores the
        // inverted state as a "disable" flag.
        boolean checked = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(checked);
    }

    private void initSpinnerSensorType() {

        // spMode is assigned before the null check below. A missing mode parameter leaves it
        // without an adapter or listener, but not null.
        spMode = (Spinner) mainView.findViewById(R.id.params_gateway140_type);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramModeOfSystem = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);

        // Without a stored mode parameter the spinner stays empty and mMode keeps the value set by
        // initObjects.
        if (paramModeOfSystem == null) return;

        int modeNumberOfSystem = mGatewayHelper.getModeIndexByValueOfModeParam(paramModeOfSystem.getValue());
        // Clamps the same way initSpinner does, so an index beyond the title list selects the
        // first mode.
        int modeCode = (modeNumberOfSystem < aaSpMode.getCount()) ? modeNumberOfSystem : 0;

        initSpinner(spMode, aaSpMode, modeCode);
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                // The selection is converted to a mode code and stored in mMode. That drives which
                // sections are shown and which delay pairs and command titles are exported.
                mMode = getModeCodeBySpinnerMode();
                showParamsByMode();
                spMode.requestFocus();

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void showParamsByMode() {

        // Sections are chosen by the mode bits of mMode: 0 shows the out1 and out2 sections, 1
        // shows the open/close section, and any other value hides all three.
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                showModeStepByStep();
                break;
            case 1:
                showModeOpenClose();
                break;
            default:
                hideParamsOfAllModes();
        }

        // Rebinds the speech checkbox from the stored parameters. After any mode change it
        // therefore returns to its saved state and reapplies the speech row visibility.
        initCheckBoxSpeech();
    }

    /**
     * Step-by-step mode uses out1 and out2 as separate outputs, so the open/close block is hidden.
     */
    private void showModeStepByStep() {
        hideOpenCloseParams();
        showOut1Params();
        showOut2Params();
    }

    /**
     * Open/close mode drives the first two outputs as one pair, so their individual sections are
     * hidden.
     */
    private void showModeOpenClose() {
        showOpenCloseParams();
        hideOut1Params();
        hideOut2Params();
    }

    private void hideParamsOfAllModes() {
        hideOpenCloseParams();
        hideOut1Params();
        hideOut2Params();
    }

    private void showOpenCloseParams() {
        mainView.findViewById(R.id.ll_params_gateway140_container_open_close).setVisibility(View.VISIBLE);
    }

    private void hideOpenCloseParams() {
        mainView.findViewById(R.id.ll_params_gateway140_container_open_close).setVisibility(View.GONE);
    }

    private void hideOut1Params() {
        mainView.findViewById(R.id.ll_gateway140_param_out1_container).setVisibility(View.GONE);
    }

    private void showOut1Params() {
        mainView.findViewById(R.id.ll_gateway140_param_out1_container).setVisibility(View.VISIBLE);
    }

    private void hideOut2Params() {
        mainView.findViewById(R.id.ll_gateway140_param_out2_container).setVisibility(View.GONE);
    }

    private void showOut2Params() {
        mainView.findViewById(R.id.ll_gateway140_param_out2_container).setVisibility(View.VISIBLE);
    }

    private void initTextViewIp() {
        // The text is "IP " followed by whatever the controllers manager returns for this
        // controller's identifier in the home network.
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        TextView tvIp = (TextView) mainView.findViewById(R.id.params_ip);
        tvIp.setText(ip);
    }

    private void initCheckBoxSpeech() {

        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        // The stored speech flag sets both the checkbox and the visibility of every speech row in
        // one step.
        boolean isEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isEnable);

        int visibility = isEnable ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);

        // Each call replaces the previous listener, because showParamsByMode calls this method
        // again after every mode change.
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibility = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);
                // Turning speech on while voice notifications are disabled in preferences leads to
                // a notice to the user. Turning it off never does.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                    notifyUserVoiceNotificationsAreDisabled();
            }
        });

    }

    private void initEditTextSpeechTagConnected() {

        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        String text;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // A missing parameter, or a title of exactly five spaces, counts as unset. The default is
        // then the controller alias followed by the localized "connected" word.
        if (param == null || param.getTitle().equals("     ")) {
            text = controller.getAlias() +
                    " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            text = param.getTitle();
        }

        etSpeechTagConnected.setText(text);
    }

    private void initEditTextSpeechTagDisconnected() {

        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        String text;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Uses the same unset rule for the disconnected tag, with the localized "disconnected"
        // word.
        if (param == null || param.getTitle().equals("     ")) {
            text = controller.getAlias() +
                    " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            text = param.getTitle();
        }

        etSpeechTagDisconnected.setText(text);
    }


    /**
     * Applies one visibility to the connect and disconnect rows, the explanation text, the open
     * and close tags and all four out "on" tags.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_gateway140_speech_tag_open_container).setVisibility(visibility);
        findViewById(R.id.params_gateway140_speech_tag_close_container).setVisibility(visibility);

        findViewById(R.id.params_gateway140_out1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_gateway140_out2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_gateway140_out3_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_gateway140_out4_speech_tag_on_container).setVisibility(visibility);
    }


    /**
     * Each delay field gets its own watcher instance, so each field keeps its own last accepted
     * text.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new TextWatcher() {
            private String prevCorrectText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Clearing the field is always allowed and resets the fallback to empty text.
                if (editable.length() == 0) {
                    prevCorrectText = "";
                    return;
                }

                // A lone "0" first resets the fallback, so if "0" fails the checks below, the
                // field is emptied rather than restored to an older value.
                if (editable.toString().equals("0")) {
                    prevCorrectText = "";
                }

                // Text is accepted only when the delay check and the one-decimal check both pass.
                // For example "2.5" is stored as the fallback, while "2.55" fails the one-decimal
                // check and is replaced.
                if (ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) &&
                        StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString())) {
                    int length = editable.length();
                    prevCorrectText = editable.toString().substring(0, length);
                } else {
                    // Restoring the last accepted text changes the Editable and calls
                    // afterTextChanged again, this time with text that already passed.
                    editable.replace(0, editable.length(), prevCorrectText);
                }
            }
        };
    }

    /**
     * Same structure as the delay watcher. The only check is StringHelper's positive byte-value
     * test, because these fields hold whole numbers.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOutChannel() {
        return new TextWatcher() {
            private String prevCorrectText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() == 0) {
                    prevCorrectText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    prevCorrectText = "";
                }

                // An accepted entry becomes the new fallback. Any other edit is rolled back to it,
                // and an empty field is always allowed.
                if (StringHelper.isValueOfByte_PositiveNumber(editable.toString())) {
                    prevCorrectText = editable.toString().substring(0, editable.length());
                } else {
                    editable.replace(0, editable.length(), prevCorrectText);
                }
            }
        };
    }

    /**
     * Looks up the parameter by number and shows it as a decimal. A missing parameter leaves the
     * layout's text in place and attaches no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber) {

        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(paramNumber, controller.getParameters());
        if (param == null) return;

        initEditTextOfTimeout(et, param.getValue());
    }

    private void initEditTextOfTimeout(EditText et, int valueOfParam) {
        // Divides by 10. as a double: 25 becomes "2.5" and 10 becomes "1.0", the tenths format the
        // delay watcher and export both expect.
        et.setText(String.valueOf(valueOfParam / 10.));
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOfDelayOnOutChannel(EditText et, int valueOfParam) {
        // Shows the raw integer, with no scaling, for the out3 and out4 delay fields.
        et.setText(String.valueOf(valueOfParam));
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_gateway140_out1_name);

        try {

            String text;
            // Output 1 is channel index 0. An empty or null name falls back to the localized
            // generic output label.
            String channelName = controller.getChannel(0).getName();
            if (channelName == null || channelName.equals("")) text = r.getString(R.string.controllers_channel_out);
            else text = controller.getChannel(0).getName();

            chOut1Name.setText(text);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut2Name() {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_gateway140_out2_name);

        try {

            String text;
            // Output 2 is channel index 1; otherwise the same as out1.
            String channelName = controller.getChannel(1).getName();
            if (channelName == null || channelName.equals("")) text = r.getString(R.string.controllers_channel_out);
            else text = controller.getChannel(1).getName();

            chOut2Name.setText(text);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }
        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut3Name() {
        chOut3Name = (EditText) mainView.findViewById(R.id.params_gateway140_out3_name);

        try {

            String text;
            // Output 3 is channel index 2.
            String channelName = controller.getChannel(2).getName();
            if (channelName == null || channelName.equals("")) text = r.getString(R.string.controllers_channel_out);
            else text = controller.getChannel(2).getName();

            chOut3Name.setText(text);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut3Name() Exception = " + e);
            chOut3Name.setText("");
        }
        chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut4Name() {
        chOut4Name = (EditText) mainView.findViewById(R.id.params_gateway140_out4_name);

        try {

            String text;
            // Output 4 is channel index 3.
            String channelName = controller.getChannel(3).getName();
            if (channelName == null || channelName.equals("")) text = r.getString(R.string.controllers_channel_out);
            else text = controller.getChannel(3).getName();

            chOut4Name.setText(text);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut4Name() Exception = " + e);
            chOut4Name.setText("");
        }
        chOut4Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * The returned watcher is attached to an output name field and edits the given speech tag
     * field, not the field it watches. Its own setText calls therefore never re-enter it.
     */
    private TextWatcher createTextWatcherForOutName(EditText etToAdd) {
        return new TextWatcher() {
            String prevAlias = "";
            EditText et = etToAdd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the full name before each edit, so every keystroke is applied to the
                // tag as a whole-word swap from the old name to the new one.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();

                // If the name was empty before the edit, there is nothing to replace, so the new
                // name is inserted instead. For example, deleting "O" to empty and then typing "L"
                // first removes " O " and then inserts "L".
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut(String newAlias) {

                String fullText = " " + et.getText() + " ";
                // Pads the tag with spaces and finds " alias ". With alias "Gate" and tag "Gate
                // on", the padded text " Gate on " gives index 0, so the position is 0 + 4 + 2 =
                // 6, just past the space that follows the alias. An absent alias gives position 0.
                int insertPosition = (!fullText.contains(" " + controllerAlias + " ")) ? 0 :
                        fullText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                String newText = StringHelper.insertSubstring(fullText, " " + newAlias + " ", insertPosition).trim();
                et.setText(newText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {

                String oldAlias = prevAlias.trim();
                String alias = newAlias.trim();
                String fullText = " " + et.getText().toString() + " ";
                // Replaces whole space-delimited words only. With prev "Out", new "Lamp" and tag
                // "Gate Out on", the result is "Gate Lamp on". String.replace changes every
                // occurrence.
                String newText = fullText.replace(" " + oldAlias + " ", " " + alias + " ").trim();
                et.setText(newText);
            }
        };
    }

    /**
     * The fields are bound before the system key check, so the getters below never see null fields
     * even when no system is active.
     */
    private void initCommandsViews() {

        etCommandOpen = (EditText) mainView.findViewById(R.id.params_gateway140_command_open);
        etCommandClose = (EditText) mainView.findViewById(R.id.params_gateway140_command_close);
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_gateway140_out1_command_on);
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_gateway140_out2_command_on);
        chOut3CommandOn = (EditText) mainView.findViewById(R.id.et_params_gateway140_out3_command_on);
        chOut4CommandOn = (EditText) mainView.findViewById(R.id.et_params_gateway140_out4_command_on);

        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // With an empty active system key there is nothing to look commands up under. The command
        // fields then keep the text from the layout.
        if (systemKey.equals("")) return;

        initCommandsViewsOpen(systemKey);
        initCommandsViewsClose(systemKey);

        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
        initCommandsViewsOfChOut3(systemKey);
        initCommandsViewsOfChOut4(systemKey);
    }

    private void initCommandsViewsOpen(String systemKey) {
        // Channel 0 carries the open command here and the out1 "on" command below. The field that
        // is exported depends on the mode.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null) return;
        initEditTextCommandOpen(systemKey, ch);
    }

    private void initCommandsViewsClose(String systemKey) {
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch == null) return;
        initEditTextCommandClose(systemKey, ch);
    }

    private void initCommandsViewsOfChOut1(String systemKey) {
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null) return;
        initEditTextChOut1CommandOn(systemKey, ch);
    }

    private void initCommandsViewsOfChOut2(String systemKey) {
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch == null) return;
        initEditTextChOut2CommandOn(systemKey, ch);
    }

    private void initCommandsViewsOfChOut3(String systemKey) {
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch == null) return;
        initEditTextChOut3CommandOn(systemKey, ch);
    }

    private void initCommandsViewsOfChOut4(String systemKey) {
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (ch == null) return;
        initEditTextChOut4CommandOn(systemKey, ch);
    }

    private void initEditTextCommandOpen(String systemKey, Channel ch) {
        etCommandOpen = (EditText) mainView.findViewById(R.id.params_gateway140_command_open);

        // Commands are stored per system key and per channel key. The channel key is built from
        // this controller and channel, and the command of the required type is taken from that
        // set.
        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        Set<ChannelCommand_v2> chCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.OutOpen);
        String text;
        // A missing command or an empty alias falls back to the localized "open" caption.
        if (command == null || command.getAlias().equals("")) text = r.getString(R.string.controllers_but_open);
        else text = command.getAlias();

        etCommandOpen.setText(text);
    }

    private void initEditTextCommandClose(String systemKey, Channel ch) {
        etCommandClose = (EditText) mainView.findViewById(R.id.params_gateway140_command_close);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);

        // Same lookup as the open command, on channel 1 with type OutClose.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutClose);
        String text;
        if (command == null || command.getAlias().equals("")) text = r.getString(R.string.controllers_but_close);
        else text = command.getAlias();

        etCommandClose.setText(text);
    }

    private void initEditTextChOut1CommandOn(String systemKey, Channel ch) {
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_gateway140_out1_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);

        // Each out "on" field looks up the OutOn command on its own channel and falls back to the
        // localized "on" caption.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String text;
        if (command == null || command.getAlias().equals("")) text = r.getString(R.string.controllers_but_on);
        else text = command.getAlias();

        chOut1CommandOn.setText(text);
    }

    private void initEditTextChOut2CommandOn(String systemKey, Channel ch) {
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_gateway140_out2_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String text;
        if (command == null || command.getAlias().equals("")) text = r.getString(R.string.controllers_but_on);
        else text = command.getAlias();

        chOut2CommandOn.setText(text);
    }

    private void initEditTextChOut3CommandOn(String systemKey, Channel ch) {
        chOut3CommandOn = (EditText) mainView.findViewById(R.id.et_params_gateway140_out3_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String text;
        if (command == null || command.getAlias().equals("")) text = r.getString(R.string.controllers_but_on);
        else text = command.getAlias();

        chOut3CommandOn.setText(text);
    }

    private void initEditTextChOut4CommandOn(String systemKey, Channel ch) {
        chOut4CommandOn = (EditText) mainView.findViewById(R.id.et_params_gateway140_out4_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String text;
        if (command == null || command.getAlias().equals("")) text = r.getString(R.string.controllers_but_on);
        else text = command.getAlias();

        chOut4CommandOn.setText(text);
    }

    private void initEditTextSpeechTagOpen() {

        etSpeechTagOpen = (EditText) mainView.findViewById(R.id.params_gateway140_speech_tag_open);
        String text;
        // Parameter -113 holds the open tag in its title. getSpeechTagsOfChannels writes the field
        // back under the same number.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
        if (param == null || param.getTitle().equals("     ")) {
            text = controller.getAlias() +
                    " " + speechTagOpen;
        } else {
            text = param.getTitle();
        }

        // An empty stored title is displayed, and later exported, as a single space rather than as
        // empty text.
        if (text.equals("")) text = " ";
        etSpeechTagOpen.setText(text);

        etSpeechTagOpen.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagClose() {

        etSpeechTagClose = (EditText) mainView.findViewById(R.id.params_gateway140_speech_tag_close);
        String text;
        // Parameter -114 holds the close tag, with the same unset and empty rules as the open tag.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
        if (param == null || param.getTitle().equals("     ")) {
            text = controller.getAlias() +
                    " " + speechTagClose;
        } else {
            text = param.getTitle();
        }

        if (text.equals("")) text = " ";
        etSpeechTagClose.setText(text);

        etSpeechTagClose.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut1On() {

        etSpeechTagOut1On = (EditText) mainView.findViewById(R.id.et_params_gateway140_out1_speech_tag_on);
        String text;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param == null || param.getTitle().equals("     ")) {
            // The default tag is alias, output name and the "on" word. It depends on chOut1Name
            // being filled first.
            text = controller.getAlias() +
                    " " + getOut1Name() + " " + speechTagOn;
        } else {
            text = param.getTitle();
        }

        if (text.equals("")) text = " ";

        etSpeechTagOut1On.setText(text);

        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);

        // From here on, edits to the out1 name rewrite this tag through the name watcher.
        chOut1Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut1On));
    }

    private void initEditTextSpeechTagOut2On() {

        etSpeechTagOut2On = (EditText) mainView.findViewById(R.id.et_params_gateway140_out2_speech_tag_on);
        String text;
        // Out2 uses parameter -103. The out3 and out4 tags below use -105 and -107.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param == null || param.getTitle().equals("     ")) {
            text = controller.getAlias() +
                    " " + getOut2Name() + " " + speechTagOn;
        } else {
            text = param.getTitle();
        }

        if (text.equals("")) text = " ";
        etSpeechTagOut2On.setText(text);

        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);

        chOut2Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut2On));
    }

    private void initEditTextSpeechTagOut3On() {

        etSpeechTagOut3On = (EditText) mainView.findViewById(R.id.et_params_gateway140_out3_speech_tag_on);
        String text;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param == null || param.getTitle().equals("     ")) {
            text = controller.getAlias() +
                    " " + getOut3Name() + " " + speechTagOn;
        } else {
            text = param.getTitle();
        }

        if (text.equals("")) text = " ";
        etSpeechTagOut3On.setText(text);

        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);

        chOut3Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut3On));
    }

    private void initEditTextSpeechTagOut4On() {

        etSpeechTagOut4On = (EditText) mainView.findViewById(R.id.et_params_gateway140_out4_speech_tag_on);
        String text;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param == null || param.getTitle().equals("     ")) {
            text = controller.getAlias() +
                    " " + getOut4Name() + " " + speechTagOn;
        } else {
            text = param.getTitle();
        }

        if (text.equals("")) text = " ";
        etSpeechTagOut4On.setText(text);

        etSpeechTagOut4On.setOnFocusChangeListener(etFocusChangeListener);

        chOut4Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut4On));
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // With hardware parameters disabled an empty map is returned. Nothing is read from the
        // unbound hardware widgets, so none of them can be null at read time.
        if (hardwareParamsDisable) return new HashMap<>();

        Map<Integer, Integer> params = new HashMap<>();

        // The mode code and the flag checkboxes are packed into a single value for the mode
        // parameter.
        int mode = getModeAndFlags(mMode);

        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);

        // Parameters 1 to 4 are written only when mMode equals 0 or 1. Any other mode code leaves
        // them out of the map.
        switch (mMode) {
            case 0:
                params.put(1, getOut1DelayOnValue());
                params.put(2, getOut1DelayOffValue());
                params.put(3, getOut2DelayOnValue());
                params.put(4, getOut2DelayOffValue());
                break;
            // In open/close mode, parameters 3 and 4 repeat the values of 1 and 2. For example,
            // fields "2.5" and "1.0" give 1→25, 2→10, 3→25, 4→10.
            case 1:
                params.put(1, getOpenCloseDelayOnValue());
                params.put(2, getOpenCloseDelayOffValue());
                params.put(3, getOpenCloseDelayOnValue());
                params.put(4, getOpenCloseDelayOffValue());
                break;
        }

        // Parameter 5 packs the used and inverse flags of input channels 4 and 5.
        params.put(5, getInChannelsSettingsValue());

        // Parameter 6 packs the "used" flags of out channels 2 and 3, which are the out3 and out4
        // checkboxes.
        params.put(6, getOutChannelsSettingsValue());

        // Parameters 7 and 8 combine each extra output's mode index with its delay-on value.
        params.put(7, getSettingsOut3());
        params.put(8, getSettingsOut4());

        return params;
    }


    /**
     * Builds a two-byte array, mode byte first and flags byte second, and converts it to an int
     * with Converter.byteArrayToInt, passing false.
     */
    private int getModeAndFlags(int mode) {

        byte modeByte = ControllersParametersHelper.getModeByte(mode);
        byte flagByte = getFlagsByte();

        byte modeAndFlags[] = new byte[]{modeByte, flagByte};

        return Converter.byteArrayToInt(modeAndFlags, false);
    }

    private byte getFlagsByte() {

        byte flagsByte = 0;

        // Internet control and scenarios are shown as "enabled" but stored as "disable" flags,
        // hence the negation. The ModBus flag is stored as shown.
        boolean internetControlDisable = !chbInternetControl.isChecked();
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, internetControlDisable);

        boolean modbusControlDiode = chbModBusControl.isChecked();
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, modbusControlDiode);

        boolean scenariosDisable = !chbScenarios.isChecked();
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, scenariosDisable);

        return flagsByte;
    }

    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(etDelayOnOut1);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(etDelayOffOut1);
    }

    private int getOut2DelayOnValue() {
        return getValueOfTimeEditTextItem(etDelayOnOut2);
    }

    private int getOut2DelayOffValue() {
        return getValueOfTimeEditTextItem(etDelayOffOut2);
    }

    private int getOpenCloseDelayOnValue() {
        return getValueOfTimeEditTextItem(etDelayOnOpenClose);
    }

    private int getOpenCloseDelayOffValue() {
        return getValueOfTimeEditTextItem(etDelayOffOpenClose);
    }

    /**
     * Converts a tenths field back to an int. For example "2.5" becomes 25. The cast truncates
     * toward zero, and unparsable text such as an empty field gives 0 and is logged.
     */
    private int getValueOfTimeEditTextItem(EditText et) {
        String valueStr = et.getText().toString();
        int value = 0;
        try {
            value = (int) (Double.valueOf(valueStr) * 10.);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "getOutDelayOnValue() NumberFormatException valueStr = " +
                    valueStr + ", exception = " + e);
        }

        return value;
    }

    /**
     * Parses a whole number. An empty or non-numeric field yields 0 after logging the
     * NumberFormatException.
     */
    private int getValueOfDelayOnOutChannelEditTextItem(EditText et) {
        String valueStr = et.getText().toString();
        int value = 0;
        try {
            value = Integer.valueOf(valueStr);
        } catch (NumberFormatException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "getValueOfDelayOnOutChannelEditTextItem() NumberFormatException valueStr = " +
                    valueStr + ", exception = " + e);
        }

        return value;
    }

    /**
     * Starts from 0 and adds each flag through the helper, using the same channel numbers 4 and 5
     * that the used and inverse checkboxes were read with.
     */
    private int getInChannelsSettingsValue() {
        boolean inChannel1Used = chbIn1Used.isChecked();
        boolean inChannel2Used = chbIn2Used.isChecked();
        boolean inChannel1Inverse = chbIn1Inverse.isChecked();
        boolean inChannel2Inverse = chbIn2Inverse.isChecked();

        int settingsInChannels = 0;
        settingsInChannels = mGatewayHelper.addFlagInChannelUsed(settingsInChannels, inChannel1Used, 4);
        settingsInChannels = mGatewayHelper.addFlagInChannelUsed(settingsInChannels, inChannel2Used, 5);

        settingsInChannels = mGatewayHelper.addFlagInChannelInverse(settingsInChannels, inChannel1Inverse, 4);
        settingsInChannels = mGatewayHelper.addFlagInChannelInverse(settingsInChannels, inChannel2Inverse, 5);

        return settingsInChannels;
    }


    private int getOutChannelsSettingsValue() {
        boolean outChannel3Used = chbOut3Used.isChecked();
        boolean outChannel4Used = chbOut4Used.isChecked();

        int settingsOutChannels = 0;
        settingsOutChannels = mGatewayHelper.addFlagOutChannelUsed(settingsOutChannels, outChannel3Used, 2);
        settingsOutChannels = mGatewayHelper.addFlagOutChannelUsed(settingsOutChannels, outChannel4Used, 3);

        return settingsOutChannels;
    }

    /**
     * The selected mode index and the out3 delay are merged by the helper into the value for
     * parameter 7.
     */
    private int getSettingsOut3() {
        int modeIndexOutAdd1 = getModeIndexOut3();
        int delayOnOutChannel3 = getDelayOnOut3();

        return mGatewayHelper.getValueOfParamSettingsOutChannel(modeIndexOutAdd1, delayOnOutChannel3);
    }

    private int getSettingsOut4() {
        int modeIndexOutAdd2 = getModeIndexOut4();
        int delayOnOutChannel4 = getDelayOnOut4();

        return mGatewayHelper.getValueOfParamSettingsOutChannel(modeIndexOutAdd2, delayOnOutChannel4);
    }

    private int getDelayOnOut3() {
        return getValueOfDelayOnOutChannelEditTextItem(etDelayOnOut3);
    }

    private int getDelayOnOut4() {
        return getValueOfDelayOnOutChannelEditTextItem(etDelayOnOut4);
    }

    /**
     * Returns name, speech and display settings keyed by negative numbers, unlike the hardware
     * map. It is built even when hardware parameters are disabled.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {

        Map<Integer, String> params = new HashMap<>();

        // Keys -1 to -4 hold the four output names in channel order.
        params.put(-1, getOut1Name());
        params.put(-2, getOut2Name());
        params.put(-3, getOut3Name());
        params.put(-4, getOut4Name());

        // Speech status is exported as one of two fixed strings, "speech_enable" or
        // "speech_disable".
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        params.putAll(getSpeechTagsOfConnection());
        params.putAll(getSpeechTagsOfChannels());

        // Key -7 is the display mode that initSpinnerDisplayMode reads at start-up.
        params.put(-7, getDisplayMode());

        return params;
    }

    private String getDisplayMode() {
        // Controllers without the gateway animation feature always get display mode "0", whatever
        // the spinner shows.
        if (!FeaturesVisual.isAnimation_Gateway(controller)) return createDisplayModeConsole();

        // Any exception while reading the spinner is logged, and the value falls back to "0".
        try {
            return String.valueOf(spDisplayMode.getSelectedItemPosition());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDisplayMode() Exception = " + e);
            return createDisplayModeConsole();
        }
    }

    private String createDisplayModeConsole() {
        return String.valueOf(0);
    }


    /**
     * Keys match the parameter numbers the tag fields were initialised from, so a save and reload
     * round-trips each tag.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> params = new HashMap<>();

        params.put(-113, getSpeechTagOpen());
        params.put(-114, getSpeechTagClose());
        params.put(-101, getSpeechTagOut1On());
        params.put(-103, getSpeechTagOut2On());
        params.put(-105, getSpeechTagOut3On());
        params.put(-107, getSpeechTagOut4On());

        return params;
    }

    private String getSpeechTagOpen() {
        return etSpeechTagOpen.getText().toString();
    }

    private String getSpeechTagClose() {
        return etSpeechTagClose.getText().toString();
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

    private String getSpeechTagOut4On() {
        return etSpeechTagOut4On.getText().toString();
    }

    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }


    /**
     * Both connection tags go under the same parameter-number constants used to read them in the
     * init methods.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> params = new HashMap<>();
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return params;
    }

    private String getSpeechTagConnected() {
        return this.etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return this.etSpeechTagDisconnected.getText().toString();
    }

    private String getOut1Name() {
        return this.chOut1Name.getText().toString();
    }

    private String getOut2Name() {
        return this.chOut2Name.getText().toString();
    }

    private String getOut3Name() {
        return this.chOut3Name.getText().toString();
    }

    private String getOut4Name() {
        return this.chOut4Name.getText().toString();
    }

    /**
     * The command titles follow the mode bits of mMode. Mode 0 exports the out1 and out2 "on"
     * aliases, mode 1 exports open and close for channels 0 and 1, and any other value returns an
     * empty map.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {

        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                return getAllCommandsTitles_StepByStep();
            case 1:
                return getAllCommandsTitles_OpenClose();
        }

        return new HashMap<>();
    }

    @Override
    public int getControllerModeCode() {
        // Prefers the spinner selection. When spMode was never bound, which is the
        // hardware-disabled case, the call throws, and the stored mode parameter is used instead.
        try {
            return getModeCodeBySpinnerMode();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerModeCode() Exception = " + e);
            return getModeCodeByControllerParam();
        }
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        this.controllerAlias = newAlias;

        // An empty previous alias means the tags contain no alias to swap, so the new alias is
        // prepended. A non-empty alias is swapped in place.
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
        }
    }

    /**
     * Prepends the alias and a space to the connected, disconnected, open, close, out1 and out2
     * tags. The out3 and out4 tags are left unchanged. Any exception is only logged.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            String newText;

            newText = newAlias + " " +
                    etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newText);

            newText = newAlias + " " +
                    etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newText);

            newText = newAlias + " " +
                    etSpeechTagOpen.getText().toString();
            etSpeechTagOpen.setText(newText);

            newText = newAlias + " " +
                    etSpeechTagClose.getText().toString();
            etSpeechTagClose.setText(newText);

            newText = newAlias + " " +
                    etSpeechTagOut1On.getText().toString();
            etSpeechTagOut1On.setText(newText);

            newText = newAlias + " " +
                    etSpeechTagOut2On.getText().toString();
            etSpeechTagOut2On.setText(newText);


        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Only the connected and disconnected tags are rewritten here. Both aliases are trimmed before
     * matching.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        try {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            String oldText = etSpeechTagConnected.getText().toString();
            oldText = " " + oldText + " ";
            // Padding with spaces limits the match to whole words. With prev "Gate" and new
            // "Door", "Gate connected" becomes "Door connected", while "Gateway connected" is left
            // unchanged.
            String newText = oldText.replace(" " + prevAlias + " ", " " + newAlias + " ");
            newText = newText.trim();
            etSpeechTagConnected.setText(newText);

            oldText = etSpeechTagDisconnected.getText().toString();
            oldText = " " + oldText + " ";
            newText = oldText.replace(" " + prevAlias + " ", " " + newAlias + " ");
            newText = newText.trim();
            etSpeechTagDisconnected.setText(newText);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Channels 0 and 1 carry the open and close aliases, and channels 2 and 3 carry the out3 and
     * out4 "on" aliases.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitles_OpenClose() {

        Map<Integer, ArrayList<String>> channelsCommands = new HashMap<>();

        channelsCommands.put(0, getChOut1CommandsTitles_OpenClose());
        channelsCommands.put(1, getChOut2CommandsTitles_OpenClose());
        channelsCommands.put(2, getChOut3CommandsTitles());
        channelsCommands.put(3, getChOut4CommandsTitles());

        return channelsCommands;
    }

    /**
     * Step-by-step mode exports one "on" alias per channel, 0 to 3.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitles_StepByStep() {

        Map<Integer, ArrayList<String>> channelsCommands = new HashMap<>();

        channelsCommands.put(0, getChOut1CommandsTitles_StepByStep());
        channelsCommands.put(1, getChOut2CommandsTitles_StepByStep());
        channelsCommands.put(2, getChOut3CommandsTitles());
        channelsCommands.put(3, getChOut4CommandsTitles());

        return channelsCommands;
    }

    private ArrayList<String> getChOut1CommandsTitles_StepByStep() {
        ArrayList<String> commands = new ArrayList<>();
        commands.add(chOut1CommandOn.getText().toString());
        return commands;
    }

    private ArrayList<String> getChOut2CommandsTitles_StepByStep() {
        ArrayList<String> commands = new ArrayList<>();
        commands.add(chOut2CommandOn.getText().toString());
        return commands;
    }

    private ArrayList<String> getChOut1CommandsTitles_OpenClose() {
        ArrayList<String> commands = new ArrayList<>();
        commands.add(etCommandOpen.getText().toString());
        return commands;
    }

    private ArrayList<String> getChOut2CommandsTitles_OpenClose() {
        ArrayList<String> commands = new ArrayList<>();
        commands.add(etCommandClose.getText().toString());
        return commands;
    }

    private ArrayList<String> getChOut3CommandsTitles() {
        ArrayList<String> commands = new ArrayList<>();
        commands.add(chOut3CommandOn.getText().toString());
        return commands;
    }

    private ArrayList<String> getChOut4CommandsTitles() {
        ArrayList<String> commands = new ArrayList<>();
        commands.add(chOut4CommandOn.getText().toString());
        return commands;
    }

    /**
     * These overrides return empty or neutral results and ignore their arguments. Groups,
     * allowable values and live updates play no part in this view.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }

    /**
     * This view never waits for parameters and never blocks applying them, which is why the ban
     * reason is empty.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> changedParams) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> changedChannels) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersTime) {

    }

    //полученный режим в целочисленном коде
    private int getModeCodeByControllerParam() {

        // A missing mode parameter yields code 0, the same value mMode starts with. Otherwise the
        // stored value is turned into a code by the helper.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters());
        if (param == null) return 0;

        return mGatewayHelper.getModeCode(param.getValue());
    }

    private int getModeCodeBySpinnerMode() {
        // Converts the mode spinner's position to a mode code through the helper. This is the
        // inverse of the index lookup in initSpinnerSensorType.
        int modeIndex = getIndexOfSpinnerItem(spMode);
        return mGatewayHelper.getModeCodeByModeNumber(modeIndex);
    }

    private int getIndexOfSpinnerItem(Spinner sp) {
        // Returns the selected position as is; AdapterView gives INVALID_POSITION when nothing is
        // selected.
        return sp.getSelectedItemPosition();
    }

}
