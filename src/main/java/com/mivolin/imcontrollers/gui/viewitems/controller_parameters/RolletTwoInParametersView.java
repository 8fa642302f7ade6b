/*
 * Shows the settings of a controller with two output channels that open and close a rollet and two
 * input channels, and turns the edited widgets back into the parameter, UI-parameter and
 * command-title maps returned by the overridden getters. The constructor runs initObjects, then
 * initViews, which fills each widget from controller.getParameters(), the controller's channels
 * and the commands stored for the active system. The widget fields are the shared state: the
 * getAll... methods read them later, so a field left null by a skipped init step must be handled
 * wherever it is read. Editing an in-channel name, or an alias change passed to
 * onControllerAliasChanged, rewrites the speech-tag fields in place, and the delay wizard reports
 * a calibrated time through onCalibratedRollet.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RolletTwoInHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.features.FeaturesVisual;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements IDialogWizardDelayOnRollet so the delay wizard opened by
 * showDialogWizardDelayOnRollet can call back onCalibratedRollet and onCancelCalibrateRollet on
 * this view.
 */
public class RolletTwoInParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private static final String TAG = "1m_cRolletTwoInParametersView";
    /**
     * Prefix for every message this view writes to MivoLinLogWriter; the method name and the
     * exception follow it.
     */
    private final static String TAG_LOG = "cRolletTwoInParametersView ";

    /**
     * Spinner positions in spInLinked: position 0 means the in channels are not linked and
     * position 1 means they are, so the entries of R.array.roller_in_linked must stay in that
     * order; isInChannelsUnlinkedInRolletMode compares against a literal 0 that has to agree with
     * this.
     */
    private static int POSITION_IN_LINKED_FALSE = 0;
    private static int POSITION_IN_LINKED_TRUE = 1;

    /**
     * Chevron icons at the right of the collapsible section headers: arrowDown while a section is
     * hidden, arrowUp while it is shown.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;
    private TextView tvRolletParams;
    private TextView tvChIn1RolletMode;
    private TextView tvChIn2RolletMode;

    private View mainView;
    private CheckBox chbVisibilityIn1_Rollet;
    private CheckBox chbVisibilityIn2_Rollet;

    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    /**
     * In-channel name fields; their text is saved as UI parameters -1 and -2, feeds the default
     * In1 and In2 speech tags, and drives the text watchers that keep those tags in step.
     */
    private EditText chIn1NameRolletMode;
    private EditText chIn2NameRolletMode;
    /**
     * Command-title fields; they stay null when there is no active system key or the matching
     * channel is missing, and the title getters absorb that by returning an empty list.
     */
    private EditText chIn1CommandActiveRolletMode;
    private EditText chIn1CommandInactiveRolletMode;
    private EditText chIn2CommandActiveRolletMode;
    private EditText chIn2CommandInactiveRolletMode;
    /**
     * Times are edited in seconds with one decimal and stored as tenths of a second in controller
     * parameters 1 and 2.
     */
    private EditText etImpulseTime_Rollet;
    private EditText etBlockTimeout_Rollet;
    private CheckBox chbIn1Used;
    private CheckBox chbIn2Used;
    /**
     * Null when hardware params are disabled or the controller always links its in channels,
     * because initSpinnerLinkInChannelsRolletMode returns before assigning it.
     */
    private Spinner spInLinked;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOpenRollet;
    private EditText etSpeechTagCloseRollet;
    private EditText etSpeechTagIn1OnRollet;
    private EditText etSpeechTagIn1OffRollet;
    private EditText etSpeechTagIn2OnRollet;
    private EditText etSpeechTagIn2OffRollet;
    private EditText chOut1CommandOpenRollet;
    private EditText chOut2CommandCloseRollet;
    private Spinner spDisplayMode;


    /**
     * Both adapters are built in initObjects before initViews runs, since initSpinner needs them
     * while the layout is being filled.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInLinkRolletMode;
    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;
    private Resources r;
    /**
     * Current controller alias; initObjects copies it from the controller,
     * onControllerAliasChanged keeps it current, and the in-name text watchers search for it to
     * place a newly typed channel name.
     */
    private String controllerAlias;
    /**
     * Localized speech words appended after the alias, and after the channel name for the in tags,
     * when a speech tag has no stored title.
     */
    private String speechTagOn;
    private String speechTagOff;
    private String speechTagOpen;
    private String speechTagClose;

    /**
     * Last dialog created by showDialogWizardDelayOnRollet; kept so a second tap does not open
     * another one while it is showing.
     */
    private DialogWizardDelayOnRollet mDialogWizardDelayOnRollet;

    /**
     * Construction fills every widget at once, so controller parameters and channels must already
     * hold the values to show.
     */
    public RolletTwoInParametersView(Context context, LayoutInflater inflater, ViewGroup parentContainerView, Controller controller, Activity activity) {
        super(context, inflater, parentContainerView, controller, activity);
        initObjects();
        initViews();
    }

    /**
     * Loads what initViews depends on; r must be set first because both adapter builders and the
     * speech words read from it.
     */
    private void initObjects() {
        r = getContext().getResources();
        initSpinnerAdapterInLinkRolletMode();
        initSpinnerAdapterDisplayMode();
        initArrowsDrawables();
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
        speechTagOpen = r.getString(R.string.speech_tag_opening);
        speechTagClose = r.getString(R.string.speech_tag_closing);
        controllerAlias = controller.getAlias();
    }

    private void initSpinnerAdapterInLinkRolletMode() {
        ArrayList<String> spinnerArraySpinner = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.roller_in_linked)));
        // The adapter takes AppCore's context rather than this view's; item and drop-down layouts
        // are the same as for the display-mode adapter.
        spinnerArrayAdapterInLinkRolletMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArraySpinner);
        spinnerArrayAdapterInLinkRolletMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterDisplayMode() {
        ArrayList<String> spinnerArraySpinner = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.display_modes_console_animation)));
        spinnerArrayAdapterDisplayMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArraySpinner);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }


    /**
     * VectorDrawableCompat.create is given a null theme, so the chevrons are inflated from the
     * resources alone.
     */
    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(
                AppCore.getContext().getResources(),
                R.drawable.chevron_down,
                null);
        arrowUp = VectorDrawableCompat.create(
                AppCore.getContext().getResources(),
                R.drawable.chevron_up,
                null);
    }

    /**
     * Builds the widget tree in a fixed order: inflate and attach the layout, fill the display
     * mode, the hardware checkboxes unless hardware params are disabled, the connection speech
     * tags, the rollet block, then the speech checkbox, whose visibility pass spans containers of
     * the whole layout, and last the fonts.
     */
    private void initViews() {
        // Main view
        mainView = inflater.inflate(R.layout.controller_parameters_view_rollet_two_in, parentViewGroup, false);
        // The layout was inflated without attaching, so it is added here; from then on
        // findViewById on this view and mainView.findViewById reach the same widgets.
        addView(mainView);

        // Animate size changes of main container
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewGroup mainContainer = findViewById(R.id.params_relay122_main_container);
            LayoutTransition layoutTransition = mainContainer.getLayoutTransition();
            // Enabling CHANGING lets the container animate its own size when a section collapses
            // or expands, not only when children are added or removed; enableTransitionType exists
            // only from API level 16, hence the version check.
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        }

        // Init display mode
        initSpinnerDisplayMode();

        // Init containers visible or not
        if (hardwareParamsDisable) {
            // With hardware params disabled these checkboxes are never assigned;
            // getAllControllerParameters returns an empty map in that case before getFlagsByte
            // would read them.
            findViewById(R.id.params_relay122_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay122_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
        }

        // Init speech params
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initParamsRollet();

        initCheckBoxSpeech();

        // Init fonts
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Order matters here: the section headers must be assigned before
     * initTitlesOfContainersOfInChannels writes their titles, the in-name fields before the speech
     * tags whose defaults use getIn1Name and getIn2Name, and chbIn1Used and chbIn2Used before the
     * link spinner whose listener toggles them.
     */
    private void initParamsRollet() {

        // Visualization
        View visualModeContainer = mainView.findViewById(R.id.params_relay122_visual_mode_container);
        // The display-mode section shows only when FeaturesVisual reports animation support;
        // getDisplayMode applies the same test when saving.
        if (FeaturesVisual.isAnimation_RolletMode(controller)) {
            visualModeContainer.setVisibility(View.VISIBLE);
        } else {
            visualModeContainer.setVisibility(View.GONE);
        }

        initLlParamsRolletMode();
        initLlChIn1RolletMode();
        initLlChIn2RolletMode();

        // Titles first follow the stored link state; once spInLinked exists, its listener retitles
        // the sections whenever the selection changes.
        initTitlesOfContainersOfInChannels(RolletTwoInHelper.isInChannelsLinked(controller.getParameters()));
        initEditTextIn1Name_Rollet();
        initEditTextIn2Name_Rollet();
        initCommandsViews();
        initEditTextOfSpeechTagsRollet();
        initButWizardDelayOn();
        initEditTextImpulseTime();
        initEditTextBlockTimeout();
        initChbIn1Used();
        initChbIn2Used();
        initSpinnerLinkInChannelsRolletMode();
        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();
        initChbVisibilityIn1_Rollet();
        initChbVisibilityIn2_Rollet();
    }


    /**
     * Each tap flips the section between VISIBLE and GONE and swaps the chevron to match; the
     * container's current visibility, not a stored flag, decides the direction. The two in-channel
     * headers below work the same way.
     */
    private void initLlParamsRolletMode() {
        tvRolletParams = findViewById(R.id.tv_relay_param_params_container_rollet_mode);
        tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvRolletParams.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_params_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_params_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_params_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void initLlChIn1RolletMode() {
        tvChIn1RolletMode = findViewById(R.id.tv_relay_param_in1_container_rollet_mode);
        tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1RolletMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in1_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChIn2RolletMode() {
        tvChIn2RolletMode = findViewById(R.id.tv_relay_param_in2_container_rollet_mode);
        tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2RolletMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in2_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * spDisplayMode is always assigned here, even when initParamsRollet later hides its container,
     * so getDisplayMode can read it.
     */
    private void initSpinnerDisplayMode() {
        spDisplayMode = mainView.findViewById(R.id.params_relay122_display_mode);
        ControllersParameter displayMode = ControllersParametersHelper.getParamByNumber(-5, controller.getParameters());
        if (displayMode == null) {
            initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, 0);
            return;
        }
        // The display mode is stored as UI parameter -5, and its mode byte selects the spinner
        // position. Without that parameter the spinner shows the first mode.
        int valueDisplayMode = ControllersParametersHelper.getModeByte(displayMode.getValue());
        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, valueDisplayMode);
    }

    /**
     * Channel number 2 is the first in channel; its used flag is read from the stored parameters
     * and written back by getParamValueOfInChannelsSettings into parameter 4.
     */
    private void initChbIn1Used() {
        chbIn1Used = mainView.findViewById(R.id.chb_params_roller_in1_used);
        boolean in1Used = RolletTwoInHelper.isInChannelUsed(controller.getParameters(), 2);
        chbIn1Used.setChecked(in1Used);
        // The checkbox is still assigned and set to the stored state before being hidden, so later
        // reads find a widget holding that state.
        if (hardwareParamsDisable) {
            chbIn1Used.setVisibility(View.GONE);
        }
    }

    /**
     * Same as initChbIn1Used for channel number 3, the second in channel.
     */
    private void initChbIn2Used() {
        chbIn2Used = mainView.findViewById(R.id.chb_params_roller_in2_used);
        boolean in2Used = RolletTwoInHelper.isInChannelUsed(controller.getParameters(), 3);
        chbIn2Used.setChecked(in2Used);
        if (hardwareParamsDisable) {
            chbIn2Used.setVisibility(View.GONE);
        }
    }

    private void initSpinnerLinkInChannelsRolletMode() {
        // Without a spinner the link state cannot be edited: always-linked controllers are saved
        // as linked through isInChannelsUnlinkedInRolletMode, and with hardware params disabled no
        // controller parameters are built at all.
        if (hardwareParamsDisable || ControllersHelper.isRolletWithAlwaysLinkedIn(controller)) {
            mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode_container).setVisibility(View.GONE);
            return;
        }

        spInLinked = mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode);

        // The listener is set before initSpinner selects the stored position, so that selection
        // can reach it as well as later user choices.
        spInLinked.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Example: position 1 means linked, so the in-used checkboxes are hidden and the
                // sections get the open and close titles; position 0 with hardware params enabled
                // shows the checkboxes and the sensor titles.
                boolean in1In2MustBeLinked = position == POSITION_IN_LINKED_TRUE;
                boolean in1In2MustBeUnLinked = !in1In2MustBeLinked;
                boolean needShowCheckboxInChannelsOn = in1In2MustBeUnLinked && !hardwareParamsDisable;
                try {
                    // If in channels must be linked or hardware params disable then hide check boxes
                    if (needShowCheckboxInChannelsOn) {
                        chbIn1Used.setVisibility(View.VISIBLE);
                        chbIn2Used.setVisibility(View.VISIBLE);
                    } else {
                        chbIn1Used.setVisibility(View.GONE);
                        chbIn2Used.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemSelected() Exception = " + ex);
                }
                initTitlesOfContainersOfInChannels(in1In2MustBeLinked);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Maps the stored link flag to a spinner position: linked gives 1, otherwise 0.
        int indexCurrentInChannelsLinkedRolletMode;
        if (RolletTwoInHelper.isInChannelsLinked(controller.getParameters()))
            indexCurrentInChannelsLinkedRolletMode = POSITION_IN_LINKED_TRUE;
        else
            indexCurrentInChannelsLinkedRolletMode = POSITION_IN_LINKED_FALSE;
        initSpinner(spInLinked, spinnerArrayAdapterInLinkRolletMode, indexCurrentInChannelsLinkedRolletMode);
    }

    /**
     * Linked in channels act as open and close inputs, so each title joins the channel label with
     * the open or close button label in parentheses; unlinked ones use the opened and closed
     * sensor titles. tvChIn1RolletMode and tvChIn2RolletMode must already be assigned.
     */
    private void initTitlesOfContainersOfInChannels(boolean isLinkedInChannels) {
        String titleLlCh1RolletMode;
        if (isLinkedInChannels) {
            titleLlCh1RolletMode = AppCore.getContext().getString(R.string.controllers_channel_in1) + " (" + AppCore.getContext().getString(R.string.controllers_but_open) + ")";
        } else {
            titleLlCh1RolletMode = AppCore.getContext().getString(R.string.sensor_opened_title);
        }
        tvChIn1RolletMode.setText(titleLlCh1RolletMode);

        String titleLlCh2RolletMode;
        if (isLinkedInChannels) {
            titleLlCh2RolletMode = AppCore.getContext().getString(R.string.controllers_channel_in2) + " (" + AppCore.getContext().getString(R.string.controllers_but_close) + ")";
        } else {
            titleLlCh2RolletMode = AppCore.getContext().getString(R.string.sensor_closed_title);
        }
        tvChIn2RolletMode.setText(titleLlCh2RolletMode);
    }

    /**
     * The security section is always hidden for this controller, matching getFlagsByte, which
     * always writes the security flag as false.
     */
    private void initChbSecurityRollet() {
        mainView.findViewById(R.id.params_relay22_security_rollet_container).setVisibility(View.GONE);
    }

    /**
     * The help button passes the security-mode help text built by RolletHelper to the inherited
     * showHelpInfo.
     */
    private void initViewHelpInfoSecurityRollet() {
        mainView.findViewById(R.id.but_params_rollet_help_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(RolletHelper.createHelpInfo_SecurityMode());
            }
        });
    }

    /**
     * Attaches the adapter and selects initialIndex, falling back to 0 when the index is past the
     * end; for example, a stored index of 5 with three entries selects the first entry.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerAdapter, int initialIndex) {
        spinner.setAdapter(spinnerAdapter);
        int itemSelectedPos = initialIndex < spinnerAdapter.getCount() ? initialIndex : 0;
        spinner.setSelection(itemSelectedPos);
    }

    /**
     * Internet control, ModBus control and scenarios all take their state from the value of the
     * mode parameter, the same value getFlagsByte rebuilds on save.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_relay122_internet_control);
        boolean internetEnable = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(internetEnable);
    }

    private void initCheckBoxModbusControl() {
        chbModBusControl = mainView.findViewById(R.id.params_relay122_modbus_control);
        boolean modbusEnable = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(modbusEnable);
    }


    /**
     * Shows the controller's address in the home network as known to ControllersManager, prefixed
     * with IP.
     */
    private void initTextViewIp() {
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        TextView tvIp = mainView.findViewById(R.id.params_relay122_ip);
        tvIp.setText(ip);
    }

    private void initChbScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        boolean scenariosEnable = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(scenariosEnable);
    }

    /**
     * The first visibility pass runs before the listener is attached, so opening a controller that
     * already has speech on does not raise the disabled-notifications warning.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);
        boolean speechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechEnable);
        int speechVisibility = View.GONE;
        if (speechEnable) {
            speechVisibility = View.VISIBLE;
        }
        setVisibilityForAllSpeechElements(speechVisibility);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int speechVisibility = View.GONE;
                if (isChecked) {
                    speechVisibility = View.VISIBLE;
                }
                setVisibilityForAllSpeechElements(speechVisibility);
                // The warning appears only when speech is turned on for this controller while
                // voice notifications are off in the app preferences; turning speech off never
                // warns.
                boolean showNotification = isChecked && !PreferencesHelper.isVoiceNotificationsEnable();
                if(showNotification) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * A missing parameter, or a title of exactly five spaces, counts as unset and is replaced by
     * the alias followed by the connected word; any other stored title, even an empty one, is
     * shown as it is.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter speechTagConnect = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String text;
        if (speechTagConnect == null || speechTagConnect.getTitle().equals("     ")) {
            text = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            text = speechTagConnect.getTitle();
        }
        etSpeechTagConnected.setText(text);
    }

    /**
     * Same rule as initEditTextSpeechTagConnected, with the disconnected word.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter speechTagDisconnect = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String text;
        if (speechTagDisconnect == null || speechTagDisconnect.getTitle().equals("     ")) {
            text = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            text = speechTagDisconnect.getTitle();
        }
        etSpeechTagDisconnected.setText(text);
    }

    /**
     * The connection-tag containers and the explanation are shown or hidden together with the six
     * rollet tag containers, so all speech fields follow chbSpeechStatus.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        try {
            findViewById(R.id.params_relay122_speech_tag_open_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_close_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_on_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_on_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container_rollet).setVisibility(visibility);
        } catch (NullPointerException ex) {
            // Some of these containers may be absent
        }
    }

    private void initButWizardDelayOn() {
        mainView.findViewById(R.id.params_relay122_rollet_delay_on_wizard).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogWizardDelayOnRollet();
            }
        });
    }


    /**
     * The dialog gets the current impulse time and block timeout in tenths of a second and this
     * view as callback, so a finished calibration lands in onCalibratedRollet.
     */
    private void showDialogWizardDelayOnRollet() {
        boolean isDialogAlreadyShown = mDialogWizardDelayOnRollet != null && mDialogWizardDelayOnRollet.isShowing();
        if (isDialogAlreadyShown) {
            return;
        }

        mDialogWizardDelayOnRollet = DialogFactory.showDialogWizardDelayOnRollet(activity, controller.getIdentifier(), getImpulseTime(), getBlockTimeout(), this);
        mDialogWizardDelayOnRollet.show();
    }


    /**
     * With hardware params disabled both the container and the field are hidden and the field is
     * not filled, so getImpulseTime would read 0 from it.
     */
    private void initEditTextImpulseTime() {
        etImpulseTime_Rollet = mainView.findViewById(R.id.params_relay122_impulse_time);
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_impulse_timeout_container).setVisibility(View.GONE);
            etImpulseTime_Rollet.setVisibility(View.GONE);
            return;
        }
        // Parameter 1 holds the impulse time in tenths of a second.
        initEditTextOfParamWithNotZeroValue(etImpulseTime_Rollet, 1);
    }

    private void initEditTextBlockTimeout() {
        etBlockTimeout_Rollet = mainView.findViewById(R.id.params_relay122_block_timeout);
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_block_timeout_container).setVisibility(View.GONE);
            return;
        }
        // Parameter 2 holds the block timeout, also in tenths of a second.
        initEditTextOfParamWithNotZeroValue(etBlockTimeout_Rollet, 2);
    }

    /**
     * Shows a stored value in seconds, for example 30 as 3.0. When the parameter is missing the
     * field is left untouched and gets no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (param == null) {
            return;
        }
        double value10 = param.getValue();
        // value10 is a double, so 25 becomes 2.5; an int division would have given 2.
        value10 = (value10 / 10);
        et.setText(String.valueOf(value10));
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel 2's stored name is shown, or the generic In 1 label when the name is empty; an
     * exception while reading the channel is logged and leaves the field empty.
     */
    private void initEditTextIn1Name_Rollet() {
        chIn1NameRolletMode = mainView.findViewById(R.id.params_relay122_ch3_name_rollet_mode);
        String name;
        try {
            name = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameRolletMode.setText(name);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextIn1Name_Rollet() Exception = " + ex);
            chIn1NameRolletMode.setText("");
        }
        // The watcher is added only after setText, so filling the field does not reach it; at this
        // point the In1 speech-tag fields are still unassigned and the watcher would otherwise
        // read them.
        chIn1NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameRolletMode.addTextChangedListener(createTextWatcherForIn1NameRollet());
    }

    /**
     * Keeps the In1 on and off speech tags in step with the In1 name as the user types:
     * beforeTextChanged records the whole old name and afterTextChanged either inserts the new
     * name or swaps the old one for it.
     */
    private TextWatcher createTextWatcherForIn1NameRollet() {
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
                String curText = s.toString();
                // An empty old name cannot be found in the tags, so the new text is inserted
                // rather than swapped.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(curText);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, curText);
                }
            }

            // Pads the tag with spaces and inserts the name right after the first whole-word
            // occurrence of the controller alias, or at the start when the alias is absent.
            // Example: alias Garage and tag Garage on give the padded text with the alias match at
            // index 0, so the insert position is 0 + 6 + 2 = 8, just past the space after Garage.
            private void addNewAliasToSpeechTagsOfOut1(String curText) {
                String s = " " + etSpeechTagIn1OnRollet.getText() + " ";
                int posIn1OnName = 0;
                if (s.contains(" " + controllerAlias + " ")) {
                    posIn1OnName = s.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                s = StringHelper.insertSubstring(s, " " + curText + " ", posIn1OnName).trim();
                etSpeechTagIn1OnRollet.setText(s);


                s = " " + etSpeechTagIn1OffRollet.getText() + " ";
                int posIn1OffName = 0;
                if (s.contains(" " + controllerAlias + " ")) {
                    posIn1OffName = s.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                s = StringHelper.insertSubstring(s, " " + curText + " ", posIn1OffName).trim();
                etSpeechTagIn1OffRollet.setText(s);
            }

            // Whole-word swap: padding the text and both names with spaces means Door1 is replaced
            // in Garage Door1 on, giving Garage Door2 on for the new name Door2, but not inside
            // Door12. If the old name no longer appears in a tag, that tag is left as it is.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String curText) {
                prevAlias = prevAlias.trim();
                curText = curText.trim();

                String s = " " + etSpeechTagIn1OnRollet.getText().toString() + " ";
                s = s.replace(" " + prevAlias + " ", " " + curText + " ").trim();
                etSpeechTagIn1OnRollet.setText(s);

                s = " " + etSpeechTagIn1OffRollet.getText().toString() + " ";
                s = s.replace(" " + prevAlias + " ", " " + curText + " ").trim();
                etSpeechTagIn1OffRollet.setText(s);
            }

        };
    }

    /**
     * Same as initEditTextIn1Name_Rollet for channel 3 and the In 2 label, with the watcher
     * attached after the initial text for the same reason.
     */
    private void initEditTextIn2Name_Rollet() {
        chIn2NameRolletMode = mainView.findViewById(R.id.params_relay122_ch4_name_rollet_mode);
        String name;
        try {
            name = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameRolletMode.setText(name);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextIn2Name_Rollet() Exception = " + ex);
            chIn2NameRolletMode.setText("");
        }
        chIn2NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameRolletMode.addTextChangedListener(createTextWatcherForIn2NameRollet());
    }

    /**
     * Same logic as createTextWatcherForIn1NameRollet, applied to the In2 on and off speech tags.
     */
    private TextWatcher createTextWatcherForIn2NameRollet() {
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
                String curText = s.toString();
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(curText);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, curText);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String curText) {
                String s = " " + etSpeechTagIn2OnRollet.getText() + " ";
                int posIn1OnName = 0;
                if (s.contains(" " + controllerAlias + " ")) {
                    posIn1OnName = s.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                s = StringHelper.insertSubstring(s, " " + curText + " ", posIn1OnName).trim();
                etSpeechTagIn2OnRollet.setText(s);


                s = " " + etSpeechTagIn2OffRollet.getText() + " ";
                int posIn1OffName = 0;
                if (s.contains(" " + controllerAlias + " ")) {
                    posIn1OffName = s.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                s = StringHelper.insertSubstring(s, " " + curText + " ", posIn1OffName).trim();
                etSpeechTagIn2OffRollet.setText(s);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String curText) {
                prevAlias = prevAlias.trim();
                curText = curText.trim();

                String s = " " + etSpeechTagIn2OnRollet.getText().toString() + " ";
                s = s.replace(" " + prevAlias + " ", " " + curText + " ").trim();
                etSpeechTagIn2OnRollet.setText(s);

                s = " " + etSpeechTagIn2OffRollet.getText().toString() + " ";
                s = s.replace(" " + prevAlias + " ", " " + curText + " ").trim();
                etSpeechTagIn2OffRollet.setText(s);
            }
        };
    }

    /**
     * Command titles are stored per system, so with no active system key none of the command
     * fields is assigned and getAllCommandsTitles returns empty lists for all four channels.
     */
    private void initCommandsViews() {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")) {
            return;
        }

        initCommandsViewsOfChOut1(activeSystemKey);
        initCommandsViewsOfChOut2(activeSystemKey);

        initCommandsViewsOfChIn1(activeSystemKey);
        initCommandsViewsOfChIn2(activeSystemKey);
    }

    /**
     * Channel 0 is the output that opens; a missing channel leaves its field null.
     */
    private void initCommandsViewsOfChOut1(String activeSystemKey) {
        Channel chOut1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chOut1 == null) {
            return;
        }

        initEditTextChOut1CommandOpenRollet(activeSystemKey, chOut1);
    }


    /**
     * Looks up the commands stored for this channel under the active system, picks the OutOpen one
     * and shows its alias, falling back to the generic open label when there is no such command or
     * its alias is empty.
     */
    private void initEditTextChOut1CommandOpenRollet(String activeSystemKey, Channel chOut1) {
        chOut1CommandOpenRollet = mainView.findViewById(R.id.et_params_relay122_ch1_command_open_rollet);
        if (chOut1CommandOpenRollet == null) {
            return;
        }
        String keyChOut1 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chOut1);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, keyChOut1), ChannelCommandType.OutOpen);
        String openText;
        if (command == null || command.getAlias().equals("")) {
            openText = r.getString(R.string.controllers_but_open);
        } else {
            openText = command.getAlias();
        }
        chOut1CommandOpenRollet.setText(openText);
    }


    /**
     * Channel 1 is the output that closes; handled like channel 0 but with the OutClose command
     * and the close label.
     */
    private void initCommandsViewsOfChOut2(String activeSystemKey) {
        Channel chOut2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chOut2 == null) {
            return;
        }

        initEditTextChOut2CommandCloseRollet(activeSystemKey, chOut2);
    }

    private void initEditTextChOut2CommandCloseRollet(String activeSystemKey, Channel chOut2) {
        chOut2CommandCloseRollet = mainView.findViewById(R.id.et_params_relay122_ch2_command_close_rollet);
        if (chOut2CommandCloseRollet == null) {
            return;
        }
        String keyChOut2 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chOut2);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, keyChOut2), ChannelCommandType.OutClose);
        String closeText;
        if (command == null || command.getAlias().equals("")) {
            closeText = r.getString(R.string.controllers_but_close);
        } else {
            closeText = command.getAlias();
        }
        chOut2CommandCloseRollet.setText(closeText);
    }

    /**
     * Each in channel carries two titles, one for the InActive command and one for InInactive,
     * with the generic active and inactive labels as fallbacks.
     */
    private void initCommandsViewsOfChIn1(String activeSystemKey) {
        Channel chIn1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chIn1 == null) {
            return;
        }

        initEditTextChIn1CommandOnActiveRolletMode(activeSystemKey, chIn1);
        initEditTextChIn1CommandOnInactiveRolletMode(activeSystemKey, chIn1);
    }


    private void initEditTextChIn1CommandOnActiveRolletMode(String activeSystemKey, Channel chIn1) {
        chIn1CommandActiveRolletMode = mainView.findViewById(R.id.et_params_relay122_ch3_command_active_rollet_mode);
        if (chIn1CommandActiveRolletMode == null) {
            return;
        }
        String keyChIn1 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chIn1);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, keyChIn1), ChannelCommandType.InActive);
        String openText;
        if (command == null || command.getAlias().equals("")) {
            openText = r.getString(R.string.controllers_state_active);
        } else {
            openText = command.getAlias();
        }
        chIn1CommandActiveRolletMode.setText(openText);
    }

    private void initEditTextChIn1CommandOnInactiveRolletMode(String activeSystemKey, Channel chIn1) {
        chIn1CommandInactiveRolletMode = mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_rollet_mode);
        if (chIn1CommandInactiveRolletMode == null) {
            return;
        }
        String keyChIn1 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chIn1);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, keyChIn1), ChannelCommandType.InInactive);
        String openText;
        if (command == null || command.getAlias().equals("")) {
            openText = r.getString(R.string.controllers_state_inactive);
        } else {
            openText = command.getAlias();
        }
        chIn1CommandInactiveRolletMode.setText(openText);
    }

    /**
     * Channel 3 gets the same two titles as channel 2, from its own stored commands.
     */
    private void initCommandsViewsOfChIn2(String activeSystemKey) {
        Channel chIn2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chIn2 == null) {
            return;
        }

        initEditTextChIn2CommandOnActiveRolletMode(activeSystemKey, chIn2);
        initEditTextChIn2CommandOnInactiveRolletMode(activeSystemKey, chIn2);
    }


    private void initEditTextChIn2CommandOnActiveRolletMode(String activeSystemKey, Channel chIn2) {
        chIn2CommandActiveRolletMode = mainView.findViewById(R.id.et_params_relay122_ch4_command_active_rollet_mode);
        if (chIn2CommandActiveRolletMode == null) {
            return;
        }
        String keyChIn2 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chIn2);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, keyChIn2), ChannelCommandType.InActive);
        String openText;
        if (command == null || command.getAlias().equals("")) {
            openText = r.getString(R.string.controllers_state_active);
        } else {
            openText = command.getAlias();
        }
        chIn2CommandActiveRolletMode.setText(openText);
    }

    private void initEditTextChIn2CommandOnInactiveRolletMode(String activeSystemKey, Channel chIn2) {
        chIn2CommandInactiveRolletMode = mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_rollet_mode);
        if (chIn2CommandInactiveRolletMode == null) {
            return;
        }
        String keyChIn2 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chIn2);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, keyChIn2), ChannelCommandType.InInactive);
        String openText;
        if (command == null || command.getAlias().equals("")) {
            openText = r.getString(R.string.controllers_state_inactive);
        } else {
            openText = command.getAlias();
        }
        chIn2CommandInactiveRolletMode.setText(openText);
    }


    /**
     * Runs after both in-name fields exist, because the In1 and In2 defaults include getIn1Name
     * and getIn2Name.
     */
    private void initEditTextOfSpeechTagsRollet() {
        initEditTextSpeechTagOpenRollet();
        initEditTextSpeechTagCloseRollet();
        initEditTextSpeechTagIn1OnRollet();
        initEditTextSpeechTagIn1OffRollet();
        initEditTextSpeechTagIn2OnRollet();
        initEditTextSpeechTagIn2OffRollet();
    }

    /**
     * Parameter -105 holds the opening tag; a missing one or one of five spaces becomes the alias
     * plus the opening word, and an empty result is shown as a single space, which
     * getSpeechTagOpenRollet then saves.
     */
    private void initEditTextSpeechTagOpenRollet() {
        etSpeechTagOpenRollet = mainView.findViewById(R.id.et_params_relay122_speech_tag_open_rollet);
        ControllersParameter speechTagOpen = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        String text;
        if (speechTagOpen == null || speechTagOpen.getTitle().equals("     ")) {
            text = controller.getAlias() + " " + this.speechTagOpen;
        } else {
            text = speechTagOpen.getTitle();
        }
        if (text.equals("")) {
            text = " ";
        }
        etSpeechTagOpenRollet.setText(text);
    }

    /**
     * Parameter -106 holds the closing tag, with the same fallbacks as the opening tag.
     */
    private void initEditTextSpeechTagCloseRollet() {
        etSpeechTagCloseRollet = mainView.findViewById(R.id.et_params_relay122_speech_tag_close_rollet);
        ControllersParameter speechTagClose = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        String text;
        if (speechTagClose == null || speechTagClose.getTitle().equals("     ")) {
            text = controller.getAlias() + " " + this.speechTagClose;
        } else {
            text = speechTagClose.getTitle();
        }
        if (text.equals("")) {
            text = " ";
        }
        etSpeechTagCloseRollet.setText(text);
    }

    /**
     * Example: with no stored parameter -101, alias Garage and In1 name Door, the field shows
     * Garage Door followed by the on word.
     */
    private void initEditTextSpeechTagIn1OnRollet() {
        etSpeechTagIn1OnRollet = mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_rollet);
        ControllersParameter speechTagIn1On = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String text;
        if (speechTagIn1On == null || speechTagIn1On.getTitle().equals("     ")) {
            text = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
        } else {
            text = speechTagIn1On.getTitle();
        }
        if (text.equals("")) {
            text = " ";
        }
        etSpeechTagIn1OnRollet.setText(text);
    }

    /**
     * Parameters -102, -103 and -104 follow the same rules for In1 off, In2 on and In2 off, using
     * the In2 name for the last two.
     */
    private void initEditTextSpeechTagIn1OffRollet() {
        etSpeechTagIn1OffRollet = mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_rollet);
        ControllersParameter speechTagIn1Off = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String text;
        if (speechTagIn1Off == null || speechTagIn1Off.getTitle().equals("     ")) {
            text = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
        } else {
            text = speechTagIn1Off.getTitle();
        }
        if (text.equals("")) {
            text = " ";
        }
        etSpeechTagIn1OffRollet.setText(text);
    }

    private void initEditTextSpeechTagIn2OnRollet() {
        etSpeechTagIn2OnRollet = mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_rollet);
        ControllersParameter speechTagIn2On = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        String text;
        if (speechTagIn2On == null || speechTagIn2On.getTitle().equals("     ")) {
            text = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
        } else {
            text = speechTagIn2On.getTitle();
        }
        if (text.equals("")) {
            text = " ";
        }
        etSpeechTagIn2OnRollet.setText(text);
    }

    private void initEditTextSpeechTagIn2OffRollet() {
        etSpeechTagIn2OffRollet = mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_rollet);
        ControllersParameter speechTagIn2Off = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        String text;
        if (speechTagIn2Off == null || speechTagIn2Off.getTitle().equals("     ")) {
            text = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
        } else {
            text = speechTagIn2Off.getTitle();
        }
        if (text.equals("")) {
            text = " ";
        }
        etSpeechTagIn2OffRollet.setText(text);
    }

    /**
     * Always-linked controllers hide the checkbox without setting it, so getVisibilityIn1 then
     * saves whatever state the checkbox was created with.
     */
    private void initChbVisibilityIn1_Rollet() {
        chbVisibilityIn1_Rollet = findViewById(R.id.chb_params_relay122_ch3_visibility_rollet);
        if (ControllersHelper.isRolletWithAlwaysLinkedIn(controller)) {
            chbVisibilityIn1_Rollet.setVisibility(View.GONE);
            return;
        }
        // Visibility of channel 2 comes from RolletTwoInHelper's instance and is saved back as UI
        // parameter -3.
        boolean inChannelIsVisible = RolletTwoInHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Rollet.setChecked(inChannelIsVisible);
    }

    private void initChbVisibilityIn2_Rollet() {
        chbVisibilityIn2_Rollet = findViewById(R.id.chb_params_relay122_ch4_visibility_rollet);
        if (ControllersHelper.isRolletWithAlwaysLinkedIn(controller)) {
            chbVisibilityIn2_Rollet.setVisibility(View.GONE);
            return;
        }
        boolean inChannelIsVisible = RolletTwoInHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Rollet.setChecked(inChannelIsVisible);
    }


    /**
     * Reports false in every case, and the parameter, time and channel-state callbacks below are
     * empty, so the fields keep what was read at construction.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Controller parameters built from the widgets: key 0 mode and flags, 1 impulse time, 2 block
     * timeout, 3 link flag, 4 in-channel settings. The early empty map for disabled hardware
     * params also keeps the unassigned hardware checkboxes and spInLinked from being read.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }
        Map<Integer, Integer> map = new HashMap<>();
        // 0 serves both as the map key and as the mode passed to getModeAndFlags.
        int typeParam0 = 0;
        int mode = getModeAndFlags(typeParam0);
        map.put(typeParam0, mode);
        setParamsOfRollet(map);
        return map;
    }

    /**
     * Packs two bytes into one int: element 0 holds the mode byte from getModeByte and element 1
     * the flags from the checkboxes; the byte order of the result is set by
     * Converter.byteArrayToInt and its false argument.
     */
    private int getModeAndFlags(int mode) {
        byte[] modeAndFlags = new byte[2];
        modeAndFlags[0] = ControllersParametersHelper.getModeByte(mode);
        modeAndFlags[1] = getFlagsByte();
        return Converter.byteArrayToInt(modeAndFlags, false);
    }

    /**
     * Flags start at 0 and each helper folds one flag in: internet and scenarios are stored as
     * disable flags, so an unchecked box sets them; the ModBus checkbox drives the diode flag;
     * security is always passed as false.
     */
    private byte getFlagsByte() {
        byte flagsByte = 0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !(chbInternetControl.isChecked()));
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !(chbScenarios.isChecked()));
        flagsByte = ControllersParametersHelper.addSecurityFlagToFlagsByte(flagsByte, false);
        return flagsByte;
    }

    private void setParamsOfRollet(Map<Integer, Integer> map) {
        int impulseTime = getImpulseTime();
        int blockTimeout = getBlockTimeout();
        // The helper gets the linked state, the opposite of isInChannelsUnlinkedInRolletMode, so
        // an always-linked controller is saved as linked.
        int inChannelsLinked = RolletTwoInHelper.getParamValueInChannelLinked(!isInChannelsUnlinkedInRolletMode());
        int inChannelsSettings = getParamValueOfInChannelsSettings();
        map.put(1, impulseTime);
        map.put(2, blockTimeout);
        map.put(3, inChannelsLinked);
        map.put(4, inChannelsSettings);
    }

    /**
     * Starts from 0 and adds the used flag for channel 2, then channel 3, mirroring the
     * isInChannelUsed reads at construction.
     */
    private int getParamValueOfInChannelsSettings() {
        boolean in1Used = chbIn1Used.isChecked();
        boolean in2Used = chbIn2Used.isChecked();
        int value = RolletTwoInHelper.addFlagInChannelUsed(0, in1Used, 2);
        return RolletTwoInHelper.addFlagInChannelUsed(value, in2Used, 3);
    }

    // Time in edit text is in seconds, the returned value is in tenths of a second
    private int getValueOfTimeEditTextItem(EditText et) {
        String valueStr = et.getText().toString();
        int value;
        try {
            // Examples: 2.5 gives 25, 0.15 gives 1 because the cast truncates, and an empty or
            // non-numeric field throws NumberFormatException, which is logged and turned into 0.
            value = (int) (Double.valueOf(valueStr) * 10.0);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + ex);
            value = 0;
        }
        return value;
    }

    /**
     * Tenths of a second, as sent in parameter 1 and handed to the delay wizard.
     */
    private int getImpulseTime() {
        return getValueOfTimeEditTextItem(etImpulseTime_Rollet);
    }

    private int getBlockTimeout() {
        // etBlockTimeout_Rollet is assigned even when hardware params are disabled; its container
        // is then hidden and the field stays empty.
        return getValueOfTimeEditTextItem(etBlockTimeout_Rollet);
    }

    /**
     * spInLinked is null for always-linked controllers, and the left operand short-circuits before
     * it is read; with hardware params disabled getAllControllerParameters returns before reaching
     * this method.
     */
    private boolean isInChannelsUnlinkedInRolletMode() {
        return !ControllersHelper.isRolletWithAlwaysLinkedIn(controller) && spInLinked.getSelectedItemPosition() == 0;
    }

    /**
     * Saved alongside the controller: -1 and -2 the in names, -3 and -4 visibility strings, -5 the
     * display mode that initSpinnerDisplayMode reads back, the speech status, the two connection
     * tags and the six rollet tags -101 to -106.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> params = new HashMap<>();
        params.put(-1, getIn1Name());
        params.put(-2, getIn2Name());
        params.put(-3, getVisibilityIn1());
        params.put(-4, getVisibilityIn2());
        params.put(-5, getDisplayMode());
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        params.putAll(getSpeechTagsOfConnection());
        params.putAll(getSpeechTagsOfChannelsByMode());
        return params;
    }

    private String getIn1Name() {
        return chIn1NameRolletMode.getText().toString();
    }

    private String getIn2Name() {
        return chIn2NameRolletMode.getText().toString();
    }

    /**
     * Speech status is saved as the string speech_enable or speech_disable rather than as a
     * number.
     */
    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> map = new HashMap<>();
        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return map;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private Map<Integer, String> getSpeechTagsOfChannelsByMode() {
        Map<Integer, String> map;
        map = getSpeechTagsOfChannelsRollet();
        return map;
    }

    /**
     * Keys -101 to -106 match the ones read by the six speech-tag init methods, so saved tags come
     * back in the same fields.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsRollet() {
        Map<Integer, String> map = new HashMap<>();
        map.put(-105, getSpeechTagOpenRollet());
        map.put(-106, getSpeechTagCloseRollet());
        map.put(-101, getSpeechTagIn1OnRollet());
        map.put(-102, getSpeechTagIn1OffRollet());
        map.put(-103, getSpeechTagIn2OnRollet());
        map.put(-104, getSpeechTagIn2OffRollet());
        return map;
    }

    private String getSpeechTagOpenRollet() {
        return etSpeechTagOpenRollet.getText().toString();
    }

    private String getSpeechTagCloseRollet() {
        return etSpeechTagCloseRollet.getText().toString();
    }

    private String getSpeechTagIn1OnRollet() {
        return etSpeechTagIn1OnRollet.getText().toString();
    }

    private String getSpeechTagIn1OffRollet() {
        return etSpeechTagIn1OffRollet.getText().toString();
    }

    private String getSpeechTagIn2OnRollet() {
        return etSpeechTagIn2OnRollet.getText().toString();
    }

    private String getSpeechTagIn2OffRollet() {
        return etSpeechTagIn2OffRollet.getText().toString();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return getAllCommandsTitlesForRolletMode();
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap) {

    }

    /**
     * controllerAlias is updated first so the in-name watchers place later names after the new
     * alias. An empty previous alias cannot be swapped, so the new one is put in front of all
     * eight speech tags; otherwise each whole-word occurrence of the old alias is replaced.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String curAlias) {
        controllerAlias = curAlias;
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTags(curAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, curAlias);
        }
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsMap) {

    }

    @Override
    public void addChannelsGroups(Collection<String> channelGroupsNames) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelGroupsNames) {

    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Example: alias Garage and a connected tag of connected gives Garage connected. An exception
     * is logged and skips the remaining updates, including the rollet tags.
     */
    private void addNewAliasToSpeechTags(String controllerAlias) {
        try {
            String s = controllerAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(s);

            s = controllerAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(s);
            addNewAliasToSpeechTagsByRelayMode(controllerAlias);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + ex);
        }
    }

    private void addNewAliasToSpeechTagsByRelayMode(String controllerAlias) {
        addNewAliasToSpeechTagsByRelayMode_Rollet(controllerAlias);
    }

    private void addNewAliasToSpeechTagsByRelayMode_Rollet(String controllerAlias) {
        try {
            String s = controllerAlias + " " + etSpeechTagOpenRollet.getText().toString();
            etSpeechTagOpenRollet.setText(s);

            s = controllerAlias + " " + etSpeechTagCloseRollet.getText().toString();
            etSpeechTagCloseRollet.setText(s);

            s = controllerAlias + " " + etSpeechTagIn1OnRollet.getText().toString();
            etSpeechTagIn1OnRollet.setText(s);

            s = controllerAlias + " " + etSpeechTagIn1OffRollet.getText().toString();
            etSpeechTagIn1OffRollet.setText(s);

            s = controllerAlias + " " + etSpeechTagIn2OnRollet.getText().toString();
            etSpeechTagIn2OnRollet.setText(s);

            s = controllerAlias + " " + etSpeechTagIn2OffRollet.getText().toString();
            etSpeechTagIn2OffRollet.setText(s);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsByRelayMode_Rollet() Exception = " + ex);
        }
    }

    /**
     * Both aliases are trimmed before being padded with single spaces, so only whole words match:
     * Garage becomes Shed in Garage connected, while Garages connected is left unchanged.
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String curAlias) {
        try {
            String prevAliasTrimmed = prevAlias.trim();
            String curAliasTrimmed = curAlias.trim();

            String s = " " + etSpeechTagConnected.getText().toString() + " ";
            s = s.replace(" " + prevAliasTrimmed + " ", " " + curAliasTrimmed + " ").trim();
            etSpeechTagConnected.setText(s);

            s = " " + etSpeechTagDisconnected.getText().toString() + " ";
            s = s.replace(" " + prevAliasTrimmed + " ", " " + curAliasTrimmed + " ").trim();
            etSpeechTagDisconnected.setText(s);
            replacePrevAliasByNewAliasInSpeechTagsByRelayMode(prevAlias, curAlias);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + ex);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode(String prevAlias, String curAlias) {
        replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(prevAlias, curAlias);
    }

    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(String prevAlias, String curAlias) {
        try {
            String s = " " + etSpeechTagOpenRollet.getText().toString() + " ";
            s = s.replace(" " + prevAlias + " ", " " + curAlias + " ").trim();
            etSpeechTagOpenRollet.setText(s);

            s = " " + etSpeechTagCloseRollet.getText().toString() + " ";
            s = s.replace(" " + prevAlias + " ", " " + curAlias + " ").trim();
            etSpeechTagCloseRollet.setText(s);

            s = " " + etSpeechTagIn1OnRollet.getText().toString() + " ";
            s = s.replace(" " + prevAlias + " ", " " + curAlias + " ").trim();
            etSpeechTagIn1OnRollet.setText(s);

            s = " " + etSpeechTagIn1OffRollet.getText().toString() + " ";
            s = s.replace(" " + prevAlias + " ", " " + curAlias + " ").trim();
            etSpeechTagIn1OffRollet.setText(s);

            s = " " + etSpeechTagIn2OnRollet.getText().toString() + " ";
            s = s.replace(" " + prevAlias + " ", " " + curAlias + " ").trim();
            etSpeechTagIn2OnRollet.setText(s);

            s = " " + etSpeechTagIn2OffRollet.getText().toString() + " ";
            s = s.replace(" " + prevAlias + " ", " " + curAlias + " ").trim();
            etSpeechTagIn2OffRollet.setText(s);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet() Exception = " + ex);
        }
    }


    /**
     * Titles keyed by channel number: one title for each output, 0 open and 1 close, and two for
     * each input, 2 and 3, active first then inactive.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode() {
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(0, getChOut1CommandsTitlesRolletMode());
        commandsTitles.put(1, getChOut2CommandsTitlesRolletMode());
        commandsTitles.put(2, getChIn1CommandsTitlesRolletMode());
        commandsTitles.put(3, getChIn2CommandsTitlesRolletMode());
        return commandsTitles;
    }

    private ArrayList<String> getChOut1CommandsTitlesRolletMode() {
        ArrayList<String> chOut1CommandsTitles = new ArrayList<>();
        try {
            chOut1CommandsTitles.add(chOut1CommandOpenRollet.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesRolletMode() Exception = " + ex);
            chOut1CommandsTitles.clear();
        }
        return chOut1CommandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitlesRolletMode() {
        ArrayList<String> chOut2CommandsTitles = new ArrayList<>();
        try {
            chOut2CommandsTitles.add(chOut2CommandCloseRollet.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut2CommandsTitlesRolletMode() Exception = " + ex);
            chOut2CommandsTitles.clear();
        }
        return chOut2CommandsTitles;
    }

    /**
     * If either field is null the NullPointerException is caught and the list cleared, so a
     * channel never gets a partial list holding only its active title.
     */
    private ArrayList<String> getChIn1CommandsTitlesRolletMode() {
        ArrayList<String> chIn1CommandsTitles = new ArrayList<>();
        try {
            chIn1CommandsTitles.add(chIn1CommandActiveRolletMode.getText().toString());
            chIn1CommandsTitles.add(chIn1CommandInactiveRolletMode.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChIn1CommandsTitlesRolletMode() Exception = " + ex);
            chIn1CommandsTitles.clear();
        }
        return chIn1CommandsTitles;
    }

    private ArrayList<String> getChIn2CommandsTitlesRolletMode() {
        ArrayList<String> chIn2CommandsTitles = new ArrayList<>();
        try {
            chIn2CommandsTitles.add(chIn2CommandActiveRolletMode.getText().toString());
            chIn2CommandsTitles.add(chIn2CommandInactiveRolletMode.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChIn2CommandsTitlesRolletMode() Exception = " + ex);
            chIn2CommandsTitles.clear();
        }
        return chIn2CommandsTitles;
    }

    private String getVisibilityIn1() {
        return getVisibilityOfInChannel(chbVisibilityIn1_Rollet);
    }

    private String getVisibilityIn2() {
        return getVisibilityOfInChannel(chbVisibilityIn2_Rollet);
    }

    /**
     * A null checkbox counts as visible; otherwise a checked box saves visible and an unchecked
     * one gone.
     */
    private String getVisibilityOfInChannel(CheckBox chbVisibilityInChannel) {
        if (chbVisibilityInChannel == null) {
            return "visible";
        }

        return chbVisibilityInChannel.isChecked() ? "visible" : "gone";
    }

    /**
     * Without animation support the display mode is always saved as 0 through
     * createDisplayModeConsole; otherwise the selected position is saved as text, for example 2
     * for the third entry.
     */
    private String getDisplayMode() {
        if (!FeaturesVisual.isAnimation_RolletMode(controller)) {
            return createDisplayModeConsole();
        }

        try {
            return String.valueOf(spDisplayMode.getSelectedItemPosition());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDisplayMode() Exception = " + ex);
            return createDisplayModeConsole();
        }
    }

    private String createDisplayModeConsole() {
        return String.valueOf(0);
    }

    /**
     * Converts the wizard's result from tenths of a second to seconds for the impulse field, so 37
     * becomes 3.7, passing it through NumberHelper.round with one decimal place before it is
     * shown; the block timeout is not touched here.
     */
    @Override
    public void onCalibratedRollet(int deciSec) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCalibratedRollet() deciSec = " + deciSec);
        double seconds = deciSec;
        seconds = (seconds / 10.0);
        double secRound = NumberHelper.round(seconds, 1);
        String strCalibration = String.valueOf(secRound);
        etImpulseTime_Rollet.setText(strCalibration);
    }

    /**
     * A cancelled calibration is only logged; the impulse field keeps its value.
     */
    @Override
    public void onCancelCalibrateRollet() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCancelCalibrateRollet() ");
    }

}
