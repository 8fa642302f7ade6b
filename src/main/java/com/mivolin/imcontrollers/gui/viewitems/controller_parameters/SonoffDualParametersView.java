/*
 * Builds the settings screen for a two-output relay controller with two inputs and a button, and
 * turns the edited screen back into parameter maps. The screen works in one of three modes: usual,
 * roller blind and jalousie. The constructor first decides from the firmware version whether
 * fractional and zero timeouts are allowed. initObjects then loads strings, adapters and the
 * stored mode, and initViews inflates one layout holding the panels of all three modes and fills
 * every field from the controller's numbered parameters, channel names and channel commands. The
 * field mMode, set from the stored mode parameter and later from the mode spinner, picks which
 * panel is shown and which values getAllControllerParameters, getAllUiParameters and
 * getAllCommandsTitles report. Text watchers keep timing fields in their allowed forms and keep
 * speech tags in step when a channel name or the controller alias changes.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import android.widget.AdapterView;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.widget.CompoundButton;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import java.util.HashMap;
import java.util.Map;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Fields and helpers used here without a declaration, such as controller, inflater,
 * parentViewGroup, hardwareParamsDisable, etFocusChangeListener, showHelpInfo and
 * notifyUserVoiceNotificationsAreDisabled, come from ControllerParametersViewBase. The view adds
 * its inflated layout as a child of itself, so findViewById on this view and on mainView reach the
 * same widgets. When hardwareParamsDisable is set, the hardware fields are hidden and many of the
 * widget fields below stay null.
 */
public class SonoffDualParametersView extends ControllerParametersViewBase {

    private static final String TAG_LOG = "cSonoffDualParametersView ";
    private static final String TAG = "1m_cSonoffDualParametersView";

    // режим контроллера
    private int mMode = 0;

    // признак, что реле поддерживает дробный и нулевой таймаут
    private boolean canUseDecimalTimeoutAndZeroTimeout;

    /**
     * Root of the inflated layout, set in initViews. It is still null while initObjects runs,
     * which is why getModeCodeByControllerParam checks it before it tries to hide the mode panels.
     */
    private View mainView;

    /**
     * Header labels of the usual-mode sections. Each one carries a chevron at its right edge and,
     * when tapped, shows or hides the container below it. The expanded state is read back from the
     * container's visibility rather than kept in a field.
     */
    private TextView tvChOut1UsualMode;
    private TextView tvChOut2UsualMode;
    private TextView tvChIn1UsualMode;
    private TextView tvChIn2UsualMode;
    private TextView tvChInButtonUsualMode;

    /**
     * Set only by initChbSecurityRollet, which runs from showRolletMode when hardware parameters
     * are editable. getFlagsByte reads it only after checking that the mode bits equal 1.
     */
    private CheckBox chbSecurityModeRollet;

    /**
     * Headers of the roller-blind and jalousie sections. They use the same show/hide toggle as the
     * usual-mode headers, with the child container id captured by each listener.
     */
    private TextView tvRolletParams;
    private TextView tvChIn1RolletMode;
    private TextView tvChIn2RolletMode;
    private TextView tvChInButtonRolletMode;
    private TextView tvJalousieParams;
    private TextView tvChIn1JalousieMode;
    private TextView tvChIn2JalousieMode;
    private TextView tvChInButtonJalousieMode;

    /**
     * Current controller alias. It starts from controller.getAlias() and is replaced by
     * onControllerAliasChanged. The channel-name watchers search the speech tags for it to decide
     * where a newly typed channel name is inserted.
     */
    private String controllerAlias;
    /**
     * Localized words appended to default speech tags. For example, the default on tag of an
     * output joins the alias, the output name and speechTagOn with single spaces.
     */
    private String speechTagOn;
    private String speechTagOff;

    // значки для сворачивания/разворачивания полей
    private Drawable arrowDown;
    /**
     * arrowDown marks a collapsed section and arrowUp an expanded one. Both are created once in
     * initArrowsDrawables, and the same drawable instances are set on every header.
     */
    private Drawable arrowUp;

    // выпадающие списки
    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;
    /**
     * Mode selector. Its position 0, 1 or 2 chooses the usual, roller-blind or jalousie panel, and
     * getModeCodeBySpinnerMode turns the position into mMode. It is hidden with its container when
     * hardwareParamsDisable is set.
     */
    private Spinner relayMode;

    /**
     * Shared by both output type spinners. Position 0 is selected when
     * ChannelsHelper.isImpulseByType accepts the stored value and position 1 otherwise. Position 1
     * turns on the off-command field and the trigger delay titles.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    /**
     * Initial-state spinners of the two outputs, sharing spinnerArrayAdapterInitValues. Positions
     * and stored values are converted through ControllersParametersHelper.getPositionByInitValue
     * when loading and getInitValueByPosition when saving.
     */
    private Spinner chOut1InitValue;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private Spinner chOut2InitValue;
    private Spinner chOut1Type;
    private Spinner chOut2Type;

    /**
     * Titles placed above the delay fields. The type spinners switch each output between the
     * impulse pair and the trigger pair without further resource lookups.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * The internet, ModBus and scenario checkboxes stay null when hardwareParamsDisable is set,
     * because initViews then skips their init methods. getAllControllerParameters returns before
     * getFlagsByte would read them in that case.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    /**
     * Master switch for all speech fields. Its state decides the visibility of every speech tag
     * row and is saved as a string by getAllUiParameters.
     */
    private CheckBox chbSpeechStatus;
    /**
     * Stays null when hardware parameters are disabled, when ControllersHelper.isRelaySonoffDual
     * matches the controller, or when the firmware lacks energy monitoring.
     * getParamEnergyMonitorUsed treats null as unchecked.
     */
    private CheckBox chbEnergyMonitor;
    /**
     * Spoken texts for connecting and disconnecting. They are stored under the connected and
     * disconnected speech tag parameter numbers, and onControllerAliasChanged rewrites both.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * Output names. Their watchers carry every edit into the output's on and off speech tags of
     * the usual mode.
     */
    private EditText chOut1Name;
    private EditText chOut2Name;
    /**
     * Delay fields hold seconds as text: with one decimal place when
     * canUseDecimalTimeoutAndZeroTimeout is set, whole numbers otherwise.
     * getValueOfTimeEditTextItem turns them into the stored integer.
     */
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    /**
     * Roller-blind timing field. On save its value is written for both outputs, to parameters 2
     * and 6.
     */
    private EditText impulseTime;
    /**
     * Input 1 name of the usual panel. The roller-blind and jalousie panels have their own copies,
     * filled from the same channel.
     */
    private EditText chIn1Name;
    private EditText chIn2Name;
    private EditText chInButtonNameUsual;
    /**
     * Roller-blind block timeout. On save it goes to parameters 3 and 7.
     */
    private EditText blockTimeout;
    /**
     * Command alias fields of output 1. They stay null when ControllersSystemsManager has no
     * active system key or channel number 0 is missing, and the title getters return empty lists
     * in that case.
     */
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;
    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;
    /**
     * Open and close commands used as the single command titles of output 1 and output 2 in
     * roller-blind mode. The comfort field is the third jalousie title of output 1.
     */
    private EditText chOut1CommandOpen;
    private EditText chOut2CommandClose;
    private EditText chOut1CommandComfort;

    /**
     * Active and inactive command aliases of the inputs in usual mode. The roller-blind and
     * jalousie copies read the same stored commands.
     */
    private EditText chIn1CommandActiveUsualMode;
    private EditText chIn1CommandInactiveUsualMode;
    private EditText chIn2CommandActiveUsualMode;
    private EditText chIn2CommandInactiveUsualMode;
    private EditText chInButtonCommandActiveUsualMode;
    private EditText chInButtonCommandInactiveUsualMode;

    /**
     * Usual-mode speech tags. Besides their initial text, they are rewritten by the channel-name
     * watchers and by onControllerAliasChanged. They are read back only when the mode bits are 0.
     */
    private EditText etSpeechTagOut1OnUsual, etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual, etSpeechTagOut2OffUsual;
    private EditText etSpeechTagIn1OnUsual, etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn2OnUsual, etSpeechTagIn2OffUsual;
    private EditText etSpeechTagInButtonOnUsual, etSpeechTagInButtonOffUsual;

    // параметры режима штора-рулет
    private EditText chIn1NameRolletMode;
    /**
     * Input 1 speech tags of the roller-blind panel. They load from the same parameter numbers as
     * the usual-mode ones, -105 and -106, and whichever panel matches mMode supplies the saved
     * value.
     */
    private EditText etSpeechTagIn1OnRollet, etSpeechTagIn1OffRollet;
    private EditText chIn1CommandActiveRolletMode;
    private EditText chIn1CommandInactiveRolletMode;

    /**
     * Input 2 fields of the roller-blind panel, using speech tag numbers -107 and -108.
     */
    private EditText chIn2NameRolletMode;
    private EditText etSpeechTagIn2OnRollet, etSpeechTagIn2OffRollet;
    private EditText chIn2CommandActiveRolletMode;
    private EditText chIn2CommandInactiveRolletMode;

    /**
     * Button fields of the roller-blind panel, sharing speech tag numbers -116 and -117 with the
     * other two panels.
     */
    private EditText chInButtonNameRollet;
    private EditText etSpeechTagInButtonOnRollet, etSpeechTagInButtonOffRollet;
    private EditText chInButtonCommandActiveRolletMode;
    private EditText chInButtonCommandInactiveRolletMode;

    // параметры режима жалюзи
    private EditText chIn1NameJalousieMode;
    /**
     * Jalousie copies of the input 1 fields. The jalousie panel is their source only while the
     * mode bits are 2.
     */
    private EditText etSpeechTagIn1OnJalousie, etSpeechTagIn1OffJalousie;
    private EditText chIn1CommandActiveJalousieMode;
    private EditText chIn1CommandInactiveJalousieMode;

    /**
     * Jalousie copies of the input 2 fields, on the same -107 and -108 numbers as the other
     * panels.
     */
    private EditText chIn2NameJalousieMode;
    private EditText etSpeechTagIn2OnJalousie, etSpeechTagIn2OffJalousie;
    private EditText chIn2CommandActiveJalousieMode;
    private EditText chIn2CommandInactiveJalousieMode;

    /**
     * Jalousie copies of the button fields, on the shared -116 and -117 numbers.
     */
    private EditText chInButtonNameJalousie;
    private EditText etSpeechTagInButtonOnJalousie, etSpeechTagInButtonOffJalousie;
    private EditText chInButtonCommandActiveJalousieMode;
    private EditText chInButtonCommandInactiveJalousieMode;

    // параметры для ролет и жалюзи
    private EditText etLiftBlockTime;
    /**
     * Jalousie timing fields. Lift values go to parameters 2 and 3, rotation values to 6 and 7,
     * and the comfort percentage and step count to 13 and 14.
     */
    private EditText etRotationBlockTime;
    private EditText etLiftMaxTime;
    private EditText etRotationMaxTime;
    private EditText etComfortLowerPercentage;
    private EditText etComfortRotationStepsCount;
    /**
     * Localized action words for the blind. Each default action tag is the controller alias, a
     * space and one of these.
     */
    private String speechTagLift;
    private String speechTagLower;
    private String speechTagTurnUp;
    private String speechTagTurnDown;
    private String speechTagComfort;
    private String speechTagOpen;
    private String speechTagClose;
    /**
     * Fields for the blind-action speech tags. They are stored under -109 to -115 and included in
     * the saved map only for the mode that uses them.
     */
    private EditText etSpeechTagLift;
    private EditText etSpeechTagLower;
    private EditText etSpeechTagComfort;
    private EditText etSpeechTagOpen;
    private EditText etSpeechTagClose;
    private EditText etSpeechTagTurnUp;
    private EditText etSpeechTagTurnDown;

    // голосовые метки нажатия и отпускания кнопки
    private String speechTagPressed;
    /**
     * Words for button pressed and released, used in the default button speech tags under -116 and
     * -117.
     */
    private String speechTagUnpressed;

    /**
     * Resources of the view's context, taken at the start of initObjects and used for every string
     * lookup afterwards. It must be set before any init method that calls r.getString.
     */
    private Resources r;

    /**
     * Creates the screen for one controller. After the base class stores the context, inflater,
     * parent, controller and activity, all fields are filled and listeners attached before the
     * constructor returns.
     */
    public SonoffDualParametersView(Context context, LayoutInflater inflator, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        super(context, inflator, parentViewGroup, controller, activity);
        // Computed first because initViews uses it to pick the input type, value format and
        // validator of every timing field.
        this.canUseDecimalTimeoutAndZeroTimeout = RelaySonoffDualHelper.canUseDecimalTimeout(controller.getFirmwareVersion());
        // initObjects prepares the adapters, chevrons, strings and mMode that initViews relies on,
        // so the two calls cannot swap.
        initObjects();
        initViews();
    }

    /**
     * Loads everything that does not need the inflated layout: resources, delay titles, spinner
     * adapters, chevrons, speech words, the alias and the stored mode code.
     */
    private void initObjects() {
        r = getContext().getResources();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterRelayMode();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInLink();
        initSpinnerAdapterInLinkRolletMode();
        initSpinnerAdapterInLinkJalousieMode();
        initArrowsDrawables();
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
        speechTagOpen = r.getString(R.string.speech_tag_opening);
        speechTagClose = r.getString(R.string.speech_tag_closing);
        speechTagLift = r.getString(R.string.speech_tag_lift);
        speechTagLower = r.getString(R.string.speech_tag_lower);
        speechTagTurnUp = r.getString(R.string.speech_tag_turn_up);
        speechTagTurnDown = r.getString(R.string.speech_tag_turn_down);
        speechTagComfort = r.getString(R.string.speech_tag_comfort);
        speechTagPressed = r.getString(R.string.speech_tag_but_pressed);
        speechTagUnpressed = r.getString(R.string.speech_tag_but_unpressed);
        controllerAlias = controller.getAlias();
        // Runs while mainView is still null, so only the return value matters here. initViews
        // checks for -1 again after inflating.
        mMode = getModeCodeByControllerParam();
    }

    /**
     * The four titles are fetched once so the type spinners can swap them quickly on every
     * selection.
     */
    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * The order of entries in controllers_dual_mode has to match positions 0, 1 and 2.
     * showParamsByMode, the spinner listener and getModeCodeBySpinnerMode read those positions as
     * usual, roller-blind and jalousie.
     */
    private void initSpinnerAdapterRelayMode() {
        ArrayList<String> typesArray = new ArrayList<String>
                (Arrays.asList(r.getStringArray(R.array.controllers_dual_mode)));
        spinnerArrayAdapterRelayMode = new ArrayAdapter<String>
                (AppCore.getContext() , R.layout.spinner_simple_item, typesArray);
        spinnerArrayAdapterRelayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Type entries. Position 0 yields type value 5 from getTypeValueBySpinnerValue on save, and
     * position 1 yields 1.
     */
    private void initSpinnerAdapterType() {
        ArrayList<String> typesArray = new ArrayList<String>
                (Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<String>
                (AppCore.getContext() , R.layout.spinner_simple_item, typesArray);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Initial-state entries. A stored value becomes a position through getPositionByInitValue, and
     * a position becomes a stored value again through getInitValueByPosition.
     */
    private void initSpinnerAdapterInitValue() {
        ArrayList<String> typesArray = new ArrayList<String>
                (Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>
                (AppCore.getContext() , R.layout.spinner_simple_item, typesArray);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Builds an adapter over the list from createLinksForInChannels, with the same simple item and
     * dropdown layouts as the other spinners.
     */
    private void initSpinnerAdapterInLink() {

        ArrayList<String> linksArray = createLinksForInChannels();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>
                (AppCore.getContext(), R.layout.spinner_simple_item, linksArray);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Same construction as initSpinnerAdapterInLink, but the entries come from the
     * controllers_relay_in_channels_link_rollet_mode array.
     */
    private void initSpinnerAdapterInLinkRolletMode() {
        ArrayList<String> linksArray = new ArrayList<String>
                (Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>
                (AppCore.getContext(), R.layout.spinner_simple_item, linksArray);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Reads the same controllers_relay_in_channels_link_rollet_mode array as the roller-blind
     * variant.
     */
    private void initSpinnerAdapterInLinkJalousieMode() {
        ArrayList<String> linksArray = new ArrayList<String>
                (Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>
                (AppCore.getContext(), R.layout.spinner_simple_item, linksArray);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Returns three entries in a fixed order: the no-link label first, then the names of the
     * channels at indexes 0 and 1. Position 0 therefore means no link, and positions 1 and 2 name
     * the two output channels.
     */
    private ArrayList<String> createLinksForInChannels() {
        ArrayList<String> linksArray = new ArrayList<>();
        linksArray.add(r.getString(R.string.controllers_channel_no_link));  // пустое значение
        linksArray.add(controller.getChannel(0).getName());
        linksArray.add(controller.getChannel(1).getName());
        return linksArray;
    }

    /**
     * Both chevrons are built from vector resources with the application context's resources and
     * no theme.
     */
    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Inflates the layout holding all three mode panels, attaches it to this view and fills it.
     * The hardware-only containers are hidden when hardwareParamsDisable is set; otherwise their
     * checkboxes and the IP text are filled. The order matters: name fields are set up before the
     * speech tag fields whose defaults use them, and fonts are replaced last so every text view is
     * covered.
     */
    private void initViews() {
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_two_in_two_out_with_button, parentViewGroup, false);
        this.addView(mainView);
        // mMode is -1 when the controller has no mode parameter. In that case no mode panel is
        // shown at all.
        if (mMode == -1) {
            hideParamsOfAllModes();
        }
        // When no mode parameter exists, this returns early and the spinner is left without
        // adapter and listener.
        initSpinnerRelayMode();
        // With hardware parameters disabled, the mode spinner's container is hidden as well. The
        // user cannot switch modes then, and the panel is chosen from the stored mode further
        // down.
        if(hardwareParamsDisable) {
            findViewById(R.id.params_sonoff_dual_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_sonoff_dual_modbus_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_sonoff_dual_sonoff_dual_mode_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_dual_energy_monitor_contaner).setVisibility(View.GONE);
        } else {
            // These checkboxes are created only in this branch, and getFlagsByte depends on it
            // having run.
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
            initCheckBoxEnergyMonitor();
        }
        // Speech settings and name fields are filled in both branches, whatever
        // hardwareParamsDisable says.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();
        initEditTextImpulseTime();
        initEditTextBlockTimeout();
        // The type and initial-state spinner methods check hardwareParamsDisable themselves and
        // hide their containers instead of loading values.
        initSpinnerTypeChOut1();
        initSpinnerTypeChOut2();
        initSpinnerInitValueChOut1();
        initSpinnerInitValueChOut2();
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextIn1Name();
        initEditTextIn2Name();
        initEditTextInButtonName();
        // Command fields are filled only when a system key is active; see initCommandsViews.
        initCommandsViews();

        // Every collapsible section header gets its toggle here. The sections keep the visibility
        // given in the layout until the first tap.
        initLlChOut1UsualMode();
        initLlChOut2UsualMode();
        initLlChIn1UsualMode();
        initLlChIn2UsualMode();
        initLlChInButtonUsualMode();

        initLlParamsRolletMode();
        initLlChIn1RolletMode();
        initLlChIn2RolletMode();
        initLlChInButtonRolletMode();

        initLlParamsJalousieMode();
        initLlChIn1JalousieMode();
        initLlChIn2JalousieMode();
        initLlChInButtonJalousieMode();

        // When hardware parameters are editable, panels are shown from the mode spinner's listener
        // instead. Here the stored mode picks the panel because the spinner is hidden.
        if(hardwareParamsDisable) {
            showParamsByMode();
        }

        // Speech tags come after the name fields, because their default texts read the current
        // names through getOut1Name, getIn1Name and the others.
        initEditTextOfSpeechTagsUsual();
        initEditTextOfSpeechTagsRollet();
        initEditTextOfSpeechTagsJalousie();

        // The RTC help section depends on the helper for the controller type; see initRtcViews.
        initRtcViews();

        // Runs last so the font replacement reaches every text view set up above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Shows the RTC section only when ControllersHelpersFactory returns a helper for the
     * controller type and that helper's RTC help info exists and is not empty. The help button
     * then opens the info through showHelpInfo; in every other case the section is hidden.
     */
    private void initRtcViews() {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(this.controller.getType());
        if(helper == null) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        // Declared final so the click listener below can capture it.
        final HelpInfo rtcHelpInfo = helper.getHelpInfoOfRtc();
        if( (rtcHelpInfo != null) && !rtcHelpInfo.isEmpty()) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelpInfo(rtcHelpInfo);
                }
            });
        } else {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the panel for the stored mode. Mode bits other than 0, 1 and 2, including whatever
     * getModeBits yields for -1, hide all three panels.
     */
    private void showParamsByMode() {
        // 0 - обычный режим, 1 - штора-рулет, 2 - жалюзи
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                showUsualMode();
                break;
            case 1:
                showRolletMode();
                break;
            case 2:
                showJalousieMode();
                break;
            default:
                hideParamsOfAllModes();
                break;
        }
    }

    /**
     * Hides the three mode panels. The shared sections outside them, such as names, speech
     * settings and flags, stay visible.
     */
    private void hideParamsOfAllModes() {
        mainView.findViewById(R.id.params_sonoff_dual_usual_mode).setVisibility(View.GONE);
        mainView.findViewById(R.id.params_sonoff_dual_rollet_mode).setVisibility(View.GONE);
        mainView.findViewById(R.id.params_sonoff_dual_jalousie_mode).setVisibility(View.GONE);
    }

    /**
     * Header toggle for output 1. It starts collapsed with a down chevron, and each tap flips the
     * container between VISIBLE and GONE and swaps the chevron to match. Because the state comes
     * from the container's current visibility, the layout's initial visibility decides what the
     * first tap does.
     */
    private void initLlChOut1UsualMode() {
        // иконка для сворачивания или разворачивания
        tvChOut1UsualMode = (TextView)findViewById(R.id.tv_sonoff_dual_param_out1_container_usual_mode);
        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1UsualMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // если поле видно - то скроем его
                if(findViewById(R.id.ll_sonoff_dual_param_out1_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_sonoff_dual_param_out1_container_usual_mode).setVisibility(View.GONE);
                    // если скрыто то отобразим
                }else {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_sonoff_dual_param_out1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle for output 2's usual-mode section.
     */
    private void initLlChOut2UsualMode() {
        tvChOut2UsualMode = (TextView)findViewById(R.id.tv_sonoff_dual_param_out2_container_usual_mode);
        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2UsualMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(findViewById(R.id.ll_sonoff_dual_param_out2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown,null);
                    findViewById(R.id.ll_sonoff_dual_param_out2_container_usual_mode).setVisibility(View.GONE);
                }else {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp,null);
                    findViewById(R.id.ll_sonoff_dual_param_out2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle for input 1's usual-mode section.
     */
    private void initLlChIn1UsualMode() {
        tvChIn1UsualMode = (TextView)findViewById(R.id.tv_sonoff_dual_param_in1_container_usual_mode);
        tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1UsualMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(findViewById(R.id.ll_sonoff_dual_param_in1_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown,null);
                    findViewById(R.id.ll_sonoff_dual_param_in1_container_usual_mode).setVisibility(View.GONE);
                }else {
                    tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp,null);
                    findViewById(R.id.ll_sonoff_dual_param_in1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle for input 2's usual-mode section.
     */
    private void initLlChIn2UsualMode() {
        tvChIn2UsualMode = (TextView)findViewById(R.id.tv_sonoff_dual_param_in2_container_usual_mode);
        tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2UsualMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(findViewById(R.id.ll_sonoff_dual_param_in2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_sonoff_dual_param_in2_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_sonoff_dual_param_in2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle for the button's usual-mode section.
     */
    private void initLlChInButtonUsualMode() {
        tvChInButtonUsualMode = (TextView)findViewById(R.id.tv_sonoff_dual_param_in_button_container_usual_mode);
        tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChInButtonUsualMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(findViewById(R.id.ll_sonoff_dual_param_in_button_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_sonoff_dual_param_in_button_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_sonoff_dual_param_in_button_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for the roller-blind settings block. The child id is kept in a local constant
     * captured by the listener, so each header built this way only differs in the two ids it uses.
     */
    private void initLlParamsRolletMode() {
        final int childLlId = R.id.ll_sonoff_dual_param_params_container_rollet_mode;
        tvRolletParams = findViewById(R.id.tv_sonoff_dual_param_params_container_rollet_mode);
        tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvRolletParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for input 1 in roller-blind mode. The captured child id is effectively final, which
     * the anonymous listener requires.
     */
    private void initLlChIn1RolletMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in1_container_rollet_mode;
        tvChIn1RolletMode = findViewById(R.id.tv_sonoff_dual_param_in1_container_rollet_mode);
        tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChIn1RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for input 2 in roller-blind mode, same pattern as input 1.
     */
    private void initLlChIn2RolletMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in2_container_rollet_mode;
        tvChIn2RolletMode = findViewById(R.id.tv_sonoff_dual_param_in2_container_rollet_mode);
        tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChIn2RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for the button section of the roller-blind panel.
     */
    private void initLlChInButtonRolletMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in_button_container_rollet_mode;
        tvChInButtonRolletMode = findViewById(R.id.tv_sonoff_dual_param_in_button_container_rollet_mode);
        tvChInButtonRolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChInButtonRolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChInButtonRolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChInButtonRolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for input 1 in jalousie mode.
     */
    private void initLlChIn1JalousieMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in1_container_jalousie_mode;
        tvChIn1JalousieMode = findViewById(R.id.tv_sonoff_dual_param_in1_container_jalousie_mode);
        tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChIn1JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for input 2 in jalousie mode.
     */
    private void initLlChIn2JalousieMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in2_container_jalousie_mode;
        tvChIn2JalousieMode = findViewById(R.id.tv_sonoff_dual_param_in2_container_jalousie_mode);
        tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChIn2JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for the button section of the jalousie panel.
     */
    private void initLlChInButtonJalousieMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in_button_container_jalousie_mode;
        tvChInButtonJalousieMode = findViewById(R.id.tv_sonoff_dual_param_in_button_container_jalousie_mode);
        tvChInButtonJalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChInButtonJalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChInButtonJalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChInButtonJalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for the jalousie settings block with the lift, rotation and comfort fields.
     */
    private void initLlParamsJalousieMode() {
        int childLlId = R.id.ll_sonoff_dual_param_params_container_jalousie_mode;
        tvJalousieParams = findViewById(R.id.tv_sonoff_dual_param_params_container_jalousie_mode);
        tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvJalousieParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets the mode spinner to the stored mode and installs the listener that switches panels. The
     * position comes from ControllersParametersHelper.getModeByte applied to the stored mode
     * value, and initSpinner falls back to 0 if that byte is not a valid position. When hardware
     * parameters are editable, the panels are shown from this listener, since initViews calls
     * showParamsByMode only when they are disabled.
     */
    private void initSpinnerRelayMode() {
        relayMode = mainView.findViewById(R.id.params_sonoff_dual_sonoff_dual_mode);
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (modeParam == null) {
            return;
        }
        byte mode = ControllersParametersHelper.getModeByte(modeParam.getValue());
        initSpinner(relayMode, spinnerArrayAdapterRelayMode, mode);
        relayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // mMode is refreshed before the panel switch, so the getters that depend on it,
                // such as getIn1Name and getAllControllerParameters, follow the new selection.
                mMode = getModeCodeBySpinnerMode();
                // Positions outside 0 to 2 leave the panels as they are, while
                // getModeCodeBySpinnerMode has already mapped them to 0.
                switch (i) {
                    case 0:
                        showUsualMode();
                        break;
                    case 1:
                        showRolletMode();
                        break;
                    case 2:
                        showJalousieMode();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Shows only the usual panel and reloads the four delay fields from the stored parameters. A
     * value typed before switching modes is therefore replaced by the stored one.
     */
    private void showUsualMode() {
        findViewById(R.id.params_sonoff_dual_usual_mode).setVisibility(VISIBLE);
        findViewById(R.id.params_sonoff_dual_rollet_mode).setVisibility(GONE);
        findViewById(R.id.params_sonoff_dual_jalousie_mode).setVisibility(GONE);
        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();
    }

    /**
     * Roller-blind panel. Reloads impulse and block time from parameters 2 and 3, fills the
     * security checkbox and wires its help button.
     */
    private void showRolletMode() {
        findViewById(R.id.params_sonoff_dual_usual_mode).setVisibility(GONE);
        findViewById(R.id.params_sonoff_dual_rollet_mode).setVisibility(VISIBLE);
        findViewById(R.id.params_sonoff_dual_jalousie_mode).setVisibility(GONE);
        initEditTextImpulseTime();
        initEditTextBlockTimeout();
        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();
    }

    /**
     * Jalousie panel. Reloads the lift, rotation and comfort fields from parameters 2, 3, 6, 7, 13
     * and 14.
     */
    private void showJalousieMode() {
        findViewById(R.id.params_sonoff_dual_usual_mode).setVisibility(GONE);
        findViewById(R.id.params_sonoff_dual_rollet_mode).setVisibility(GONE);
        findViewById(R.id.params_sonoff_dual_jalousie_mode).setVisibility(VISIBLE);
        initEditTextLiftMaxTime();
        initEditTextLiftBlockTime();
        initEditTextRotationMaxTime();
        initEditTextRotationBlockTime();
        initEditTextComfortLowerPercentage();
        initEditTextComfortRotationStepsCount();
    }

    /**
     * Output 1 type spinner, filled from parameter 1. When the parameter is missing, the spinner
     * is left without adapter and listener.
     */
    private void initSpinnerTypeChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch1_sonoff_dual_type_container)
                    .setVisibility(GONE);
            return;
        }
        chOut1Type = mainView.findViewById(R.id.params_sonoff_dual_ch1_sonoff_dual_type);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if (param == null) {
            return;
        }
        // Example: a stored value that isImpulseByType accepts selects position 0; any other value
        // selects position 1.
        int pos = (ChannelsHelper.isImpulseByType(param.getValue())) ? 0 : 1;
        initSpinnerType(chOut1Type, pos);
        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VibrateHelper.vibrateIfNecessary();
                // Position 1 shows the off-command field and the trigger delay titles. Position 0
                // hides the field and uses the impulse titles.
                if (i == 1) {
                    showOffTitleOut1();
                    setDelayOnOffTitlesForTriggerMode(1);
                } else {
                    hideOffTitleOut1();
                    setDelayOnOffTitlesForImpulseMode(1);
                }
                // Moves focus to the spinner after each change, taking it away from any field that
                // was being edited.
                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The off-command container of output 1 is shown only for the trigger type. These four helpers
     * change visibility only and leave the field contents alone.
     */
    private void hideOffTitleOut1() {
        mainView.findViewById(R.id.params_sonoff_dual_ch1_command_off_container).setVisibility(GONE);
    }

    private void showOffTitleOut1() {
        mainView.findViewById(R.id.params_sonoff_dual_ch1_command_off_container).setVisibility(VISIBLE);
    }

    private void hideOffTitleOut2() {
        mainView.findViewById(R.id.params_sonoff_dual_ch2_command_off_container).setVisibility(GONE);
    }

    private void showOffTitleOut2() {
        mainView.findViewById(R.id.params_sonoff_dual_ch2_command_off_container).setVisibility(VISIBLE);
    }

    /**
     * Output 2 type spinner, filled from parameter 5, with the same position rule and handler as
     * output 1.
     */
    private void initSpinnerTypeChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch2_sonoff_dual_type_container)
                    .setVisibility(GONE);
            return;
        }
        chOut2Type = mainView.findViewById(R.id.params_sonoff_dual_ch2_sonoff_dual_type);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if (param == null) {
            return;
        }
        int pos = (ChannelsHelper.isImpulseByType(param.getValue())) ? 0 : 1;
        initSpinnerType(chOut2Type, pos);
        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VibrateHelper.vibrateIfNecessary();
                if (i == 1) {
                    showOffTitleOut2();
                    setDelayOnOffTitlesForTriggerMode(2);
                } else {
                    hideOffTitleOut2();
                    setDelayOnOffTitlesForImpulseMode(2);
                }
                chOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sets the trigger titles on the delay labels. An out of 1 targets output 1, and any other
     * number targets output 2.
     */
    private void setDelayOnOffTitlesForTriggerMode(int out) {
        if (out == 1) {
            TextView tvDelayOnOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch1_delay_on_title);
            tvDelayOnOut1.setText(delayOnTitleTriggerTitle);
            TextView tvDelayOffOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch1_delay_off_title);
            tvDelayOffOut1.setText(delayOffTitleTriggerTitle);
        } else {
            TextView tvDelayOnOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch2_delay_on_title);
            tvDelayOnOut1.setText(delayOnTitleTriggerTitle);
            TextView tvDelayOffOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch2_delay_off_title);
            tvDelayOffOut1.setText(delayOffTitleTriggerTitle);
        }
    }

    /**
     * Impulse counterpart of setDelayOnOffTitlesForTriggerMode, with the same rule for out.
     */
    private void setDelayOnOffTitlesForImpulseMode(int out) {
        if (out == 1) {
            TextView tvDelayOnOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch1_delay_on_title);
            tvDelayOnOut1.setText(delayOnTitleImpulseTitle);
            TextView tvDelayOffOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch1_delay_off_title);
            tvDelayOffOut1.setText(delayOffTitleImpulseTitle);
        } else {
            TextView tvDelayOnOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch2_delay_on_title);
            tvDelayOnOut1.setText(delayOnTitleImpulseTitle);
            TextView tvDelayOffOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch2_delay_off_title);
            tvDelayOffOut1.setText(delayOffTitleImpulseTitle);
        }
    }

    /**
     * Output 1 initial state from parameter 4. getPositionByInitValue maps the stored value to a
     * position, and initSpinner moves it to 0 if it is past the end of the list.
     */
    private void initSpinnerInitValueChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch1_sonoff_dual_initial_state_container)
                    .setVisibility(GONE);
            return;
        }
        chOut1InitValue = mainView.findViewById(R.id.params_sonoff_dual_ch1_sonoff_dual_initial_state);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if (param == null) {
            return;
        }
        int position = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(chOut1InitValue, position);
    }

    /**
     * Output 2 initial state from parameter 8, with the same conversion as output 1.
     */
    private void initSpinnerInitValueChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch2_sonoff_dual_initial_state_container)
                    .setVisibility(GONE);
            return;
        }
        chOut2InitValue = mainView.findViewById(R.id.params_sonoff_dual_ch2_sonoff_dual_initial_state);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if (param == null) {
            return;
        }
        int position = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(chOut2InitValue, position);
    }

    /**
     * Both type spinners use spinnerArrayAdapterTypes.
     */
    private void initSpinnerType(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterTypes, position);
    }

    /**
     * Both initial-state spinners use spinnerArrayAdapterInitValues.
     */
    private void initSpinnerInitValues(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, position);
    }

    /**
     * Attaches the adapter and selects the position, using 0 for any position at or past the
     * adapter's count. For example, 3 with a two-entry adapter selects 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position) {
        spinner.setAdapter(adapter);
        spinner.setSelection((position >= adapter.getCount()) ? 0 : position);
    }

    /**
     * The checked state comes from the mode parameter's value through isEnableInternetControl.
     * getFlagsByte writes the inverse back as the internet-control-disable flag.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_sonoff_dual_internet_control);
        boolean isChecked = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(isChecked);
    }

    /**
     * Read from the mode parameter through isEnableModBusControl. On save, getFlagsByte passes
     * this checkbox's state to addDiodeOnOffFlagToFlagsByte.
     */
    private void initCheckBoxModbusControl() {
        chbModBusControl = mainView.findViewById(R.id.params_sonoff_dual_modbus_control);
        boolean isChecked = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(isChecked);
    }

    /**
     * Shows the controller's home-network IP as ControllersManager reports it, prefixed with "IP
     * ".
     */
    private void initTextViewIp() {
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        ((TextView) mainView.findViewById(R.id.params_sonoff_dual_ip)).setText(ip);
    }

    /**
     * Hides the energy monitor row for Sonoff Dual relays and for firmware without energy
     * monitoring. Otherwise the checkbox shows what the first energy monitor helper reads from the
     * parameters, or unchecked when there is no helper.
     */
    private void initCheckBoxEnergyMonitor() {
        if(ControllersHelper.isRelaySonoffDual(controller)) {
            mainView.findViewById(R.id.params_dual_energy_monitor_contaner).setVisibility(View.GONE);
            return;
        }

        if(!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            mainView.findViewById(R.id.params_dual_energy_monitor_contaner).setVisibility(View.GONE);
            return;
        }

        chbEnergyMonitor = (CheckBox) mainView.findViewById(R.id.chb_params_dual_energy_monitor);
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        // Only the first helper is consulted; an empty list gives null and an unchecked box.
        EnergyMonitorHelper helper = energyMonitorHelpers.size()==0 ? null : energyMonitorHelpers.get(0);
        boolean isEnergyMonitorOn  = helper == null ? false : helper.isEnergyMonitorUsed(controller.getParameters());

        chbEnergyMonitor.setChecked(isEnergyMonitorOn);
    }

    /**
     * The scenario checkbox state comes from the mode parameter value. getFlagsByte stores its
     * inverse as the scenarios-disable flag.
     */
    private void initChbScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        boolean scenariosIsOn  = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(scenariosIsOn);
    }

    /**
     * Loads the speech switch from the parameters and makes every speech tag row follow it, now
     * and on every later toggle.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean isSpeechEnable  = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);

        // Applied before the listener exists, so the initial state and later toggles go through
        // the same visibility method.
        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                // Turning speech on while voice notifications are off in the app preferences
                // prompts the user; the checkbox stays checked.
                if(isChecked && PreferencesHelper.isVoiceNotificationsEnable()==false) notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    /**
     * Connected tag field. It shows the stored title unless the parameter is missing or holds the
     * unset marker.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // a title of five spaces marks an unset tag
        if(param==null || param.getTitle().equals("     ") ) {
            // The default is the controller alias, a space and the speech_tag_connected string.
            etSpeechTagConnected.setText(controller.getAlias()+" "+AppCore.getContext().getString(R.string.speech_tag_connected));
        }
        else etSpeechTagConnected.setText(param.getTitle());
    }

    /**
     * Disconnected counterpart, with the same unset marker and a default built from
     * speech_tag_disconnected.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        if(param==null || param.getTitle().equals("     ") ) {
            etSpeechTagDisconnected.setText(controller.getAlias()+" "+AppCore.getContext().getString(R.string.speech_tag_disconnected));
        }
        else etSpeechTagDisconnected.setText(param.getTitle());
    }

    /**
     * Applies one visibility to the connection tag rows, the explanation text and the speech tag
     * rows of every channel in all three panels. The hidden panels therefore already have the
     * matching state when the mode changes.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_ch1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch1_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_ch2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch2_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_ch3_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_speech_tag_open_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_speech_tag_close_container).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_ch3_speech_tag_on_container_rollet).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch3_speech_tag_off_container_rollet).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_on_container_rollet).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_off_container_rollet).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_speech_tag_lift_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_speech_tag_lower_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_speech_tag_turn_up_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_speech_tag_turn_down_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_speech_tag_comfort_container).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_ch3_speech_tag_on_container_jalousie).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch3_speech_tag_off_container_jalousie).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_on_container_jalousie).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_off_container_jalousie).setVisibility(visibility);
    }

    /**
     * Output 1 on-delay from parameter 2. With decimal timeouts, the field accepts digits and a
     * point and is checked by the allow-zero watcher; otherwise it takes digits only and uses the
     * non-zero watcher. Under hardwareParamsDisable only the container is hidden, and the field
     * stays null.
     */
    private void initEditTextDelayOnChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch1_delay_on_container).setVisibility(View.GONE);
        }
        else {
            chOut1DelayOn = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch1_delay_on);
            // The text is set before the watcher is added, so the loaded value is not passed
            // through validation.
            initEditTextOfParamWithNotZeroValue(chOut1DelayOn, 2);
            // The input type is the sum of the class and flag constants, which equals their
            // bitwise OR because they occupy different bits.
            chOut1DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            // Each call adds a new watcher instance with its own remembered text, so two fields
            // never share a fallback value.
            chOut1DelayOn.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff() );
        }
    }

    /**
     * Validator for timing fields when only whole, non-zero values are allowed. Each accepted text
     * becomes the fallback that a rejected edit is rolled back to.
     */
    private TextWatcher createIntegerNotZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {
            // Last accepted text; empty until the first accepted edit.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // An emptied field is left empty and clears the fallback, so the next rejected
                // entry empties the field again.
                if(s.length()==0) {
                    previousText = "";
                    return;
                }
                // Typing 0 clears the fallback. If isDelayOnOffCorrect_DisallowZero rejects it,
                // the field becomes empty instead of going back to an earlier value.
                if(s.toString().equals("0")) previousText = "";

                // Rejected text is replaced by the last accepted value. That replace re-enters
                // this watcher either with text that already passed or with an empty string that
                // returns early, so it settles after one round. The value loaded before the
                // listener was attached is taken by the first edit when it passes, so a rejected
                // first edit restores it.
                if(ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(s.toString())) {
                    // Example: with previousText "5", an edit to "50" is stored as the new
                    // fallback if accepted; if rejected, the text goes back to "5".
                    previousText = s.toString().substring(0, s.length());
                } else s.replace(0, s.length(), previousText);
            }
        };
    }

    /**
     * Validator for timing fields when fractional and zero timeouts are allowed. The text must
     * pass isDelayOnOffCorrect and StringHelper.isDoubleWithOnlyOneDecimalAfterPoint. Example:
     * with "1.5" accepted, an edit to "1.55" is checked by both, and if either rejects it the
     * field returns to "1.5".
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {
            // Last text that passed both checks; empty at first.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text is allowed and clears the fallback, as in the integer variant.
                if(s.length()==0) {
                    previousText = "";
                    return;
                }
                // Typing 0 clears the fallback, so a rejected "0" empties the field rather than
                // restoring an older value.
                if(s.toString().equals("0")) previousText = "";

                // Both checks must pass. Failing either restores previousText, and the replace
                // re-enters this method with text that passed before.
                if(ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) &&
                    StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                } else s.replace(0, s.length(), previousText);
            }
        };
    }

    /**
     * Validator for plain integer fields with minValue and maxValue both included. It is used for
     * the comfort percentage (0 to 100) and the step count (0 to 10).
     */
    private TextWatcher createIntegerTextWatcher(final int minValue, final int maxValue) {
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                if(s.length()==0) {
                    previousText = "";
                    return;
                }
                if(s.toString().equals("")) previousText = String.valueOf(minValue);


                // Example: with maxValue 10 and fallback "7", an edit to "71" parses to 71, which
                // is out of range, so the text goes back to "7".
                boolean isCorrected = false;
                try {
                    // Parsing failures, for example a lone "-" or ".", land in the catch, are
                    // logged and count as out of range.
                    double  value = Double.valueOf(s.toString());
                    isCorrected = value>=minValue && value<=maxValue;
                }
                catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView afterTextChanged() Exception = "+e);
                    isCorrected = false;
                }

                if(isCorrected) {
                    // "00" parses to 0, which is in range, and is collapsed to "0". The replace
                    // runs this watcher again with "0", which is then stored as the fallback.
                    if(s.toString().equals("00") || s.toString().equals("")) {
                        previousText = "0";
                        s.replace(0, s.length(), previousText);
                    }
                    else previousText = s.toString().substring(0, s.length());
                } else s.replace(0, s.length(), previousText);
            }
        };
    }

    /**
     * Output 1 off-delay from parameter 3, with the same input type and watcher choice as the
     * on-delay.
     */
    private void initEditTextDelayOffChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch1_delay_off_container).setVisibility(View.GONE);
        }
        else {
            chOut1DelayOff = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch1_delay_off);
            initEditTextOfParamWithNotZeroValue(chOut1DelayOff, 3);
            chOut1DelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            chOut1DelayOff.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Output 2 on-delay from parameter 6.
     */
    private void initEditTextDelayOnChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch2_delay_on_container).setVisibility(View.GONE);
        }
        else {
            chOut2DelayOn = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch2_delay_on);
            initEditTextOfParamWithNotZeroValue(chOut2DelayOn, 6);
            chOut2DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            chOut2DelayOn.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff() );
        }
    }

    /**
     * Output 2 off-delay from parameter 7.
     */
    private void initEditTextDelayOffChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch2_delay_off_container).setVisibility(View.GONE);
        }
        else {
            chOut2DelayOff = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch2_delay_off);
            initEditTextOfParamWithNotZeroValue(chOut2DelayOff, 7);
            chOut2DelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            chOut2DelayOff.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff() );
        }
    }

    /**
     * Roller-blind impulse time from parameter 2. Under hardwareParamsDisable, the field itself is
     * hidden rather than a container.
     */
    private void initEditTextImpulseTime() {
        impulseTime = (EditText) mainView.findViewById(R.id.params_sonoff_dual_impulse_time);

        if(hardwareParamsDisable) {
            impulseTime.setVisibility(View.GONE);
        }
        else {
            initEditTextOfParamWithNotZeroValue(impulseTime, 2);
        }
    }

    /**
     * Roller-blind block timeout from parameter 3. On save, the value is written for both outputs.
     */
    private void initEditTextBlockTimeout() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_block_timeout_container).setVisibility(View.GONE);
        }
        else {
            blockTimeout = (EditText) mainView.findViewById(R.id.params_sonoff_dual_block_timeout);
            initEditTextOfParamWithNotZeroValue(blockTimeout, 3);
        }
    }

    /**
     * Security checkbox, read from the parameters with isSecurityMode. It is skipped under
     * hardwareParamsDisable, leaving the field null.
     */
    private void initChbSecurityRollet() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_security_rollet_container).setVisibility(View.GONE);
        }
        else {
            chbSecurityModeRollet = (CheckBox) mainView.findViewById(R.id.params_sonoff_dual_security_rollet);
            boolean isSecurityOn  = ControllersParametersHelper.isSecurityMode(controller.getParameters());

            chbSecurityModeRollet.setChecked(isSecurityOn);
        }
    }

    /**
     * The help button shows the security-mode help built by RolletHelper. The listener is set
     * again each time the roller-blind panel is shown.
     */
    private void initViewHelpInfoSecurityRollet() {
        View view = mainView.findViewById(R.id.but_params_rollet_help_info);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(RolletHelper.createHelpInfo_SecurityMode());
            }
        });
    }

    /**
     * Jalousie lift time from parameter 2, with the same input type and watcher choice as the
     * delay fields.
     */
    private void initEditTextLiftMaxTime() {
        if(hardwareParamsDisable) {
            findViewById(R.id.params_sonoff_dual_lift_time_container).setVisibility(View.GONE);
        }
        else {
            etLiftMaxTime = (EditText) mainView.findViewById(R.id.params_sonoff_dual_lift_time);
            initEditTextOfParamWithNotZeroValue(etLiftMaxTime, 2);
            etLiftMaxTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            etLiftMaxTime.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff()  );
        }
    }

    /**
     * Jalousie lift block time from parameter 3.
     */
    private void initEditTextLiftBlockTime() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_lift_block_time_container).setVisibility(View.GONE);
        }
        else {
            etLiftBlockTime = (EditText) mainView.findViewById(R.id.params_sonoff_dual_lift_block_time);
            initEditTextOfParamWithNotZeroValue(etLiftBlockTime, 3);
            etLiftBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            etLiftBlockTime.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff()  );
        }
    }

    /**
     * Jalousie rotation time from parameter 6.
     */
    private void initEditTextRotationMaxTime() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_rotation_timeout_container).setVisibility(View.GONE);
        }
        else {
            etRotationMaxTime = (EditText) mainView.findViewById(R.id.params_sonoff_dual_rotation_timeout);
            initEditTextOfParamWithNotZeroValue(etRotationMaxTime, 6);
            etRotationMaxTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            etRotationMaxTime.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff()  );
        }
    }

    /**
     * Rotation block time from parameter 7. It loads through initEditTextOfParam, which turns a
     * missing or zero value into "1" or "0.0" instead of leaving the field as the layout had it.
     */
    private void initEditTextRotationBlockTime() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_rotation_block_timeout_container).setVisibility(View.GONE);
        }
        else {
            etRotationBlockTime = (EditText) mainView.findViewById(R.id.params_sonoff_dual_rotation_block_timeout);
            initEditTextOfParam(etRotationBlockTime, 7);
            etRotationBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            etRotationBlockTime.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff()  );
        }
    }

    /**
     * Comfort lower percentage from parameter 13, kept between 0 and 100 by its watcher.
     */
    private void initEditTextComfortLowerPercentage() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_comfort_lower_percentage_container).setVisibility(View.GONE);
        }
        else {
            etComfortLowerPercentage = (EditText) mainView.findViewById(R.id.params_sonoff_dual_comfort_lower_percentage);
            initEditTextOfIntegerParam(etComfortLowerPercentage, 13);
            etComfortLowerPercentage.addTextChangedListener( createIntegerTextWatcher(0, 100));
        }
    }

    /**
     * Comfort rotation step count from parameter 14, kept between 0 and 10 by its watcher.
     */
    private void initEditTextComfortRotationStepsCount() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_comfort_rotation_count_container).setVisibility(View.GONE);
        }
        else {
            etComfortRotationStepsCount = (EditText) mainView.findViewById(R.id.params_sonoff_dual_comfort_rotation_count);
            initEditTextOfIntegerParam(etComfortRotationStepsCount, 14);
            etComfortRotationStepsCount.addTextChangedListener(createIntegerTextWatcher(0, 10));
        }
    }

    /**
     * Loads a timing parameter into a field. A missing parameter leaves the field's text and focus
     * listener untouched. In integer mode a stored 0 is shown as 1, so 0 gives "1" and 7 gives
     * "7". In decimal mode the raw value is divided by 10, so 15 gives "1.5" and 0 gives "0.0".
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if(param==null) {
            return;
        }

        int value = param.getValue();
        // The non-zero value is used by the integer branch. The decimal branch divides the raw
        // value, so zero stays zero there, matching the mode in which zero timeouts are allowed.
        value = value==0 ? 1 : value;

        String strValue = "";
        if(!canUseDecimalTimeoutAndZeroTimeout){
            strValue = String.valueOf(value);
        }
        else {
            strValue = String.valueOf((double)param.getValue()/10);
        }

        et.setText(strValue);

        // The shared etFocusChangeListener from the base class is attached only when a parameter
        // was found.
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Like initEditTextOfParamWithNotZeroValue, but a missing parameter still fills the field. In
     * decimal mode 0 becomes "0.0" and 25 becomes "2.5"; in integer mode 0 becomes "1".
     */
    private void initEditTextOfParam(EditText et, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if(param==null) {
            // No focus listener is attached on this path.
            et.setText(!canUseDecimalTimeoutAndZeroTimeout ? "1" : "0.0");
            return;
        }

        String value = "";
        if(!canUseDecimalTimeoutAndZeroTimeout){
            value = String.valueOf(param.getValue());
        }
        else {
            value = String.valueOf((double)param.getValue()/10);
        }


        // String.valueOf on an int or double does not yield "", so only the "0" from the integer
        // branch is replaced here. The decimal branch gives "0.0", which already equals its
        // fallback.
        value = (value.equals("") || value.equals("0")) ? (!canUseDecimalTimeoutAndZeroTimeout ? "1" : "0.0") : value;
        et.setText(value);

        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Loads a plain integer parameter. A missing parameter shows "0" without a focus listener;
     * otherwise the stored number is shown as it is.
     */
    private void initEditTextOfIntegerParam(EditText et, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if(param==null) {
            et.setText("0");
            return;
        }

        String strValue = String.valueOf(param.getValue());
        strValue = !strValue.equals("") ? strValue : "0";

        et.setText(strValue);

        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1 name from the channel at index 0, or the default out1 label when that name is
     * empty. Any exception, for instance from a missing channel, is logged and leaves the field
     * empty.
     */
    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch1_name);

        try {
            String str = controller.getChannel(0).getName().equals("") ? r.getString(R.string.controllers_channel_out1) : controller.getChannel(0).getName();
            chOut1Name.setText(str);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextOut1Name() Exception = "+e);
            chOut1Name.setText("");
        }

        // The watcher is attached after the initial text is set, so loading the name does not
        // touch the speech tags, which are created later in initViews.
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut1Name.addTextChangedListener(createTextWatcherForOut1Name());
    }

    // controller alias, a changed name replaces the previous one.
    private TextWatcher createTextWatcherForOut1Name(){
        // beforeTextChanged remembers the whole text before each edit, and afterTextChanged pushes
        // the change into output 1's usual-mode on and off tags. An edit that starts from an empty
        // name inserts the new name; any other edit replaces the old name where it stands as a
        // whole word.
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the full text, not only the changed range, so the replacement works on
                // complete names. Example: changing "Lamp" to "Lamps" passes "Lamp" and "Lamps".
                prevAlias = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                // After the field is cleared, the next typed character arrives with an empty
                // previous text and goes through the insert path.
                if(prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }
            // Inserts the new name right after the controller alias if the tag contains it as a
            // space-bounded word, or at the front if not. The tag is padded with a space on each
            // side so an alias at the very start or end still matches.
            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                //processing string for SpeechTagOut1On
                String tStr = " " + etSpeechTagOut1OnUsual.getText() + " ";
                int pos = 0;
                // Example: in " Hall on " with alias "Hall", indexOf gives 0 and the position is 0
                // + 4 + 2 = 6, just past the alias and the space after it.
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                // The new name is wrapped in spaces to stay separate from neighbouring words, and
                // trim then removes the padding at the ends.
                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAlias = tStr.trim();
                etSpeechTagOut1OnUsual.setText(originalControllerAlias);

                //processing string for SpeechTagOut1Off
                tStr = " " + etSpeechTagOut1OffUsual.getText() + " ";
                pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAliasOff = tStr.trim();
                etSpeechTagOut1OffUsual.setText(originalControllerAliasOff);
            }
            // Example: with tag "Hall Lamp on", old name "Lamp" and new name "Lamps", the padded "
            // Hall Lamp on " becomes " Hall Lamps on " and then "Hall Lamps on". A name that is
            // part of a longer word is not matched.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias  = newAlias.trim();
                //processing string for SpeechTagOut1On
                String tStr = " " + etSpeechTagOut1OnUsual.getText().toString() + " ";
                // String.replace changes each non-overlapping space-bounded occurrence, so a name
                // that appears twice as separate words is changed in both places.
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagOut1OnUsual.setText(tStr);

                //processing string for SpeechTagOut1Off
                tStr = " " + etSpeechTagOut1OffUsual.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagOut1OffUsual.setText(tStr);
            }
        };
    }

    //===========================================================================
    private void initEditTextOut2Name() {
        // Output 2 name from the channel at index 1, with the out2 label as default. Exception
        // handling and watcher wiring are the same as for output 1.
        chOut2Name = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch2_name);
        try {
            String r_name = controller.getChannel(1).getName().equals("") ? r.getString(R.string.controllers_channel_out2) : controller.getChannel(1).getName();
            chOut2Name.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }
        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut2Name.addTextChangedListener(createTextWatcherForOut2Name());
    }

    /**
     * Output 2 counterpart of the output 1 name watcher, writing into output 2's usual-mode on and
     * off tags.
     */
    private TextWatcher createTextWatcherForOut2Name(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                if(prevAlias.equals("")) addNewAliasToSpeechTagsOfOut2(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut2(prevAlias, newAlias);
            }
            private void addNewAliasToSpeechTagsOfOut2(String newAlias){
                //processing string for SpeechTagOut2On
                String tStr = " " + etSpeechTagOut2OnUsual.getText() + " ";
                int pos = 0;
                // Same position rule as for output 1: after the alias and its following space, or
                // 0 when the alias is absent.
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAlias = tStr.trim();
                etSpeechTagOut2OnUsual.setText(originalControllerAlias);

                //processing string for SpeechTagOut2Off
                tStr = " " + etSpeechTagOut2OffUsual.getText() + " ";
                pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAliasOff = tStr.trim();
                etSpeechTagOut2OffUsual.setText(originalControllerAliasOff);
            }
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut2(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias  = newAlias.trim();
                //processing string for SpeechTagOut2On
                String tStr = " " + etSpeechTagOut2OnUsual.getText().toString() + " ";
                // Both names are trimmed first, so spaces typed around the name do not stop the
                // match.
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagOut2OnUsual.setText(tStr);

                //processing string for SpeechTagOut2Off
                tStr = " " + etSpeechTagOut2OffUsual.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagOut2OffUsual.setText(tStr);
            }
        };
    }

    //===========================================================================
    private void initEditTextIn1Name() {
        // Input 1 is shown in three panels. All three fields start from the name of the channel at
        // index 2, and each has its own watcher for the speech tags of its panel. getIn1Name later
        // picks one of them by mMode.
        chIn1Name = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch3_name);
        try {
            String r_name = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1Name.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn1Name() Exception = " + e);
            chIn1Name.setText("");
        }
        chIn1Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn1Name.addTextChangedListener(createTextWatcherForIn1NameUsual());



        // The roller-blind copy is filled independently, so a failure on one copy still lets the
        // others load.
        chIn1NameRolletMode = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch3_name_rollet_mode);
        try {
            String r_name = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameRolletMode.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn1Name() Exception = " + e);
            chIn1NameRolletMode.setText("");
        }
        chIn1NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameRolletMode.addTextChangedListener(createTextWatcherForIn1NameRollet());



        // The jalousie copy follows the same rule.
        chIn1NameJalousieMode = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch3_name_jalousie_mode);
        try {
            String r_name = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameJalousieMode.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn1Name() Exception = " + e);
            chIn1NameJalousieMode.setText("");
        }
        chIn1NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameJalousieMode.addTextChangedListener(createTextWatcherForIn1NameJalousie());
    }

    /**
     * Watcher for the usual-mode input 1 name. It edits etSpeechTagIn1OnUsual and
     * etSpeechTagIn1OffUsual; its helper names say Out1, but the fields it writes belong to input
     * 1.
     */
    private TextWatcher createTextWatcherForIn1NameUsual(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                if(prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }
            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnUsual.getText() + " ";
                int pos = 0;
                // Insert position: after the alias and its trailing space, or the front of the
                // padded tag when the alias is not there.
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAlias = tStr.trim();
                etSpeechTagIn1OnUsual.setText(originalControllerAlias);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffUsual.getText() + " ";
                pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAliasOff = tStr.trim();
                etSpeechTagIn1OffUsual.setText(originalControllerAliasOff);
            }
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias  = newAlias.trim();
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnUsual.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OnUsual.setText(tStr);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffUsual.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OffUsual.setText(tStr);
            }
        };
    }

    /**
     * Roller-blind input 1 watcher. It edits the roller-blind copies of the input 1 tags with the
     * same insert and replace rules.
     */
    private TextWatcher createTextWatcherForIn1NameRollet(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                if(prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }
            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnRollet.getText() + " ";
                int pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAlias = tStr.trim();
                etSpeechTagIn1OnRollet.setText(originalControllerAlias);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffRollet.getText() + " ";
                pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAliasOff = tStr.trim();
                etSpeechTagIn1OffRollet.setText(originalControllerAliasOff);
            }
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias  = newAlias.trim();
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnRollet.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OnRollet.setText(tStr);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffRollet.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OffRollet.setText(tStr);
            }
        };
    }

    /**
     * Jalousie input 1 watcher, editing the jalousie copies of the input 1 tags.
     */
    private TextWatcher createTextWatcherForIn1NameJalousie(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                if(prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }
            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnJalousie.getText() + " ";
                int pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAlias = tStr.trim();
                etSpeechTagIn1OnJalousie.setText(originalControllerAlias);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffJalousie.getText() + " ";
                pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAliasOff = tStr.trim();
                etSpeechTagIn1OffJalousie.setText(originalControllerAliasOff);
            }
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias  = newAlias.trim();
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnJalousie.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OnJalousie.setText(tStr);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffJalousie.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OffJalousie.setText(tStr);
            }
        };
    }

    //===========================================================================
    private void initEditTextIn2Name() {
        // Input 2 fields of all three panels, filled from the channel at index 3 or the in2 label,
        // each with its own watcher.
        chIn2Name = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch4_name);
        try {
            String r_name = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2Name.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn2Name() Exception = " + e);
            chIn2Name.setText("");
        }
        chIn2Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn2Name.addTextChangedListener(createTextWatcherForIn2NameUsual());


        chIn2NameRolletMode = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch4_name_rollet_mode);
        try {
            String r_name = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameRolletMode.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn2Name() Exception = " + e);
            chIn2NameRolletMode.setText("");
        }
        chIn2NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameRolletMode.addTextChangedListener(createTextWatcherForIn2NameRollet());



        chIn2NameJalousieMode = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch4_name_jalousie_mode);
        try {
            String r_name = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameJalousieMode.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn2Name() Exception = " + e);
            chIn2NameJalousieMode.setText("");
        }
        chIn2NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameJalousieMode.addTextChangedListener(createTextWatcherForIn2NameJalousie());
    }

    //===========================================================================
    private void initEditTextInButtonName(){
        // The button name is looked up once and written to the three panel copies before their
        // watchers are attached.
        final String r_name = getNameForInButton();

        chInButtonNameUsual = (EditText) mainView.findViewById(R.id.params_sonoff_dual_in_button_name_usual_mode);
        chInButtonNameUsual.setText(r_name);
        chInButtonNameUsual.setOnFocusChangeListener(etFocusChangeListener);
        chInButtonNameUsual.addTextChangedListener(createTextWatcherForInButtonNameUsual());

        chInButtonNameRollet = (EditText) mainView.findViewById(R.id.params_sonoff_dual_in_button_name_rollet_mode);
        chInButtonNameRollet.setText(r_name);
        chInButtonNameRollet.setOnFocusChangeListener(etFocusChangeListener);
        chInButtonNameRollet.addTextChangedListener(createTextWatcherForInButtonNameRollet());

        chInButtonNameJalousie = (EditText) mainView.findViewById(R.id.params_sonoff_dual_in_button_name_jalousie_mode);
        chInButtonNameJalousie.setText(r_name);
        chInButtonNameJalousie.setOnFocusChangeListener(etFocusChangeListener);
        chInButtonNameJalousie.addTextChangedListener(createTextWatcherForInButtonNameJalousie());
    }

    /**
     * Usual-mode input 2 watcher. It uses the same insert and replace logic as the input 1
     * watchers, with separate old and new text variables.
     */
    private TextWatcher createTextWatcherForIn2NameUsual(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnUsual.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    // Example: in " Room Hall on " with alias "Hall", indexOf gives 5 and the
                    // position is 5 + 4 + 2 = 11, the first character after "Hall ".
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OnUsual.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffUsual.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OffUsual.setText(newSpeechTagText);
            }

            // Replaces the old name with the new one in both input 2 tags. Both names are trimmed
            // first so spaces around the name do not block the match.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnUsual.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OnUsual.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffUsual.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OffUsual.setText(newSpeechTagText);
            }
        };
    }

    /**
     * Roller-blind input 2 watcher, editing etSpeechTagIn2OnRollet and etSpeechTagIn2OffRollet.
     */
    private TextWatcher createTextWatcherForIn2NameRollet(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnRollet.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OnRollet.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffRollet.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OffRollet.setText(newSpeechTagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnRollet.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OnRollet.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffRollet.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OffRollet.setText(newSpeechTagText);
            }
        };
    }

    /**
     * Jalousie input 2 watcher, editing etSpeechTagIn2OnJalousie and etSpeechTagIn2OffJalousie.
     */
    private TextWatcher createTextWatcherForIn2NameJalousie(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnJalousie.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OnJalousie.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffJalousie.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OffJalousie.setText(newSpeechTagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnJalousie.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OnJalousie.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffJalousie.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OffJalousie.setText(newSpeechTagText);
            }
        };
    }

    /**
     * Name of the channel with number 2, looked up through ChannelsHelper.getChannelByNumb. The
     * button label is used when that channel is missing or unnamed, and an exception is logged and
     * yields an empty string.
     */
    private String getNameForInButton(){
        String result = "";

        try {
            // This is a lookup by channel number, while the input name fields read
            // controller.getChannel by index.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if ((channel == null) || (channel.getName().equals(""))){
                result = r.getString(R.string.controllers_channel_button);
            }
            else {
                result = channel.getName();
            }
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView" + " getNameForInButton()" + "Exception = " + e);
        }

        return result;
    }

    /**
     * Usual-mode button watcher. It follows the same insert and replace rules as the inputs,
     * targeting the usual-mode pressed and released tags.
     */
    private TextWatcher createTextWatcherForInButtonNameUsual(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTags(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTags(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnUsual.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOnUsual.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffUsual.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOffUsual.setText(newSpeechTagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnUsual.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOnUsual.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffUsual.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOffUsual.setText(newSpeechTagText);
            }
        };
    }

    /**
     * Roller-blind button watcher, editing etSpeechTagInButtonOnRollet and
     * etSpeechTagInButtonOffRollet.
     */
    private TextWatcher createTextWatcherForInButtonNameRollet(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnRollet.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOnRollet.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffRollet.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOffRollet.setText(newSpeechTagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnRollet.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOnRollet.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffRollet.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOffRollet.setText(newSpeechTagText);
            }
        };
    }

    /**
     * Jalousie button watcher, editing etSpeechTagInButtonOnJalousie and
     * etSpeechTagInButtonOffJalousie.
     */
    private TextWatcher createTextWatcherForInButtonNameJalousie(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnJalousie.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOnJalousie.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffJalousie.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOffJalousie.setText(newSpeechTagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnJalousie.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOnJalousie.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffJalousie.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOffJalousie.setText(newSpeechTagText);
            }
        };
    }

    // views of commands ----------------------------
    private void initCommandsViews(){
        // Commands are stored per system and per channel. Without an active system key no command
        // field is filled, and all of them stay null.
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals("")){
            return;
        }

        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);

        initCommandsViewsOfChIn1(systemKey);
        initCommandsViewsOfChIn2(systemKey);

        initCommandsViewsOfChInButton(systemKey);
    }

    /**
     * Output 1 is the channel with number 0. Its on, off, open and comfort fields are all filled
     * whatever mode is shown, and getAllCommandsTitles picks the ones that fit the mode.
     */
    private void initCommandsViewsOfChOut1(String systemKey){
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null){
            return;
        }

        initEditTextChOut1CommandOn(systemKey, channel);
        initEditTextChOut1CommandOff(systemKey, channel);
        initEditTextChOut1CommandOpen(systemKey, channel);
        initEditTextChOut1CommandComfort(systemKey, channel);
    }

    // commands of channel out1 -----------------------------------------------
    private void initEditTextChOut1CommandOn(String systemKey, Channel channel){
        chOut1CommandOn = mainView.findViewById(R.id.et_params_sonoff_dual_ch1_command_on);

        // Channel key built from the controller and the channel. Together with the system key, it
        // selects the command list in ChannelCommandsManager.
        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 commandByType = ChannelCommandsHelper.getCommandByType_v2(commandsManager.getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOn);

        String commandName = "";
        // A missing command, or one with an empty alias, shows the default on label instead.
        if ((commandByType == null) || (commandByType.getAlias().equals(""))){
            commandName = r.getString(R.string.controllers_but_on);
        }
        else {
            commandName = commandByType.getAlias();
        }

        chOut1CommandOn.setText(commandName);
    }

    /**
     * Off command of output 1 (OutOff), defaulting to the off label.
     */
    private void initEditTextChOut1CommandOff(String systemKey, Channel channel){
        chOut1CommandOff = mainView.findViewById(R.id.et_params_sonoff_dual_ch1_command_off);

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 commandByType = ChannelCommandsHelper.getCommandByType_v2(commandsManager.getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOff);

        String commandName = "";
        if ((commandByType == null) || (commandByType.getAlias().equals(""))){
            commandName = r.getString(R.string.controllers_but_off);
        }
        else {
            commandName = commandByType.getAlias();
        }

        chOut1CommandOff.setText(commandName);
    }

    /**
     * Open command of output 1 (OutOpen), defaulting to the open label. It is output 1's only
     * title in roller-blind mode.
     */
    private void initEditTextChOut1CommandOpen(String systemKey, Channel channel){
        chOut1CommandOpen = mainView.findViewById(R.id.et_params_sonoff_dual_ch1_command_open);

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 commandByType = ChannelCommandsHelper.getCommandByType_v2(commandsManager.getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOpen);

        String commandName = "";
        if ((commandByType == null) || (commandByType.getAlias().equals(""))){
            commandName = r.getString(R.string.controllers_but_open);
        }
        else {
            commandName = commandByType.getAlias();
        }

        chOut1CommandOpen.setText(commandName);
    }

    /**
     * Comfort command of output 1 (OutComfort). In jalousie mode it follows the fixed lift and
     * turn-up titles.
     */
    private void initEditTextChOut1CommandComfort(String systemKey, Channel channel){
        chOut1CommandComfort = mainView.findViewById(R.id.et_params_sonoff_dual_ch1_command_comfort);

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 commandByType = ChannelCommandsHelper.getCommandByType_v2(commandsManager.getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutComfort);

        String commandName = "";
        if ((commandByType == null) || (commandByType.getAlias().equals(""))){
            commandName = r.getString(R.string.controllers_but_comfort);
        }
        else {
            commandName = commandByType.getAlias();
        }

        chOut1CommandComfort.setText(commandName);
    }

    /**
     * Output 2 is the channel with number 1. Its on, off and close commands are filled.
     */
    private void initCommandsViewsOfChOut2(String systemKey){
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null){
            return;
        }

        initEditTextChOut2CommandOn(systemKey, channel);
        initEditTextChOut2CommandOff(systemKey, channel);
        initEditTextChOut2CommandClose(systemKey, channel);
    }

    /**
     * The parameter named controllerKey holds the system key passed down from initCommandsViews.
     */
    private void initEditTextChOut2CommandOn(String controllerKey, Channel channel) {
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch2_command_on);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.OutOn);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_but_on) : command.getAlias();
        chOut2CommandOn.setText(commandText);
    }

    private void initEditTextChOut2CommandOff(String controllerKey, Channel channel) {
        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch2_command_off);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.OutOff);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_but_off) : command.getAlias();
        chOut2CommandOff.setText(commandText);
    }

    /**
     * Close command of output 2, with controllers_but_close as default. It is output 2's only
     * title in roller-blind mode.
     */
    private void initEditTextChOut2CommandClose(String controllerKey, Channel channel) {
        chOut2CommandClose = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch2_command_close);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.OutClose);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_but_close) : command.getAlias();
        chOut2CommandClose.setText(commandText);
    }

    /**
     * Input 1 commands come from the channel with number 3. The same InActive and InInactive
     * commands fill the field copies of all three panels.
     */
    private void initCommandsViewsOfChIn1(String controllerKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel == null)
            return;
        initEditTextChIn1CommandOnActiveUsualMode(controllerKey, channel);
        initEditTextChIn1CommandOnInactiveUsualMode(controllerKey, channel);
        initEditTextChIn1CommandOnActiveRolletMode(controllerKey, channel);
        initEditTextChIn1CommandOnInactiveRolletMode(controllerKey, channel);
        initEditTextChIn1CommandOnActiveJalousieMode(controllerKey, channel);
        initEditTextChIn1CommandOnInactiveJalousieMode(controllerKey, channel);
    }

    /**
     * Active command for the usual panel, defaulting to the active-state label.
     */
    private void initEditTextChIn1CommandOnActiveUsualMode(String controllerKey, Channel channel) {
        chIn1CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_active_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn1CommandActiveUsualMode.setText(commandText);
    }

    /**
     * Inactive command for the usual panel, defaulting to the inactive-state label.
     */
    private void initEditTextChIn1CommandOnInactiveUsualMode(String controllerKey, Channel channel) {
        chIn1CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_inactive_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn1CommandInactiveUsualMode.setText(commandText);
    }

    /**
     * Roller-blind copy of the active command; it reads the same stored command as the usual copy.
     */
    private void initEditTextChIn1CommandOnActiveRolletMode(String controllerKey, Channel channel) {
        chIn1CommandActiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_active_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn1CommandActiveRolletMode.setText(commandText);
    }

    /**
     * Roller-blind copy of the inactive command.
     */
    private void initEditTextChIn1CommandOnInactiveRolletMode(String controllerKey, Channel channel) {
        chIn1CommandInactiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_inactive_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn1CommandInactiveRolletMode.setText(commandText);
    }

    /**
     * Jalousie copy of the active command.
     */
    private void initEditTextChIn1CommandOnActiveJalousieMode(String controllerKey, Channel channel) {
        chIn1CommandActiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_active_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn1CommandActiveJalousieMode.setText(commandText);
    }

    /**
     * Jalousie copy of the inactive command.
     */
    private void initEditTextChIn1CommandOnInactiveJalousieMode(String controllerKey, Channel channel) {
        chIn1CommandInactiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_command_inactive_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn1CommandInactiveJalousieMode.setText(commandText);
    }

    /**
     * Input 2 commands come from the channel with number 4, filling six fields in the same pattern
     * as input 1.
     */
    private void initCommandsViewsOfChIn2(String controllerKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel == null)
            return;
        initEditTextChIn2CommandOnActiveUsualMode(controllerKey, channel);
        initEditTextChIn2CommandOnInactiveUsualMode(controllerKey, channel);
        initEditTextChIn2CommandOnActiveRolletMode(controllerKey, channel);
        initEditTextChIn2CommandOnInactiveRolletMode(controllerKey, channel);
        initEditTextChIn2CommandOnActiveJalousieMode(controllerKey, channel);
        initEditTextChIn2CommandOnInactiveJalousieMode(controllerKey, channel);
    }

    /**
     * Usual-mode active command of input 2.
     */
    private void initEditTextChIn2CommandOnActiveUsualMode(String controllerKey, Channel channel) {
        chIn2CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_active_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn2CommandActiveUsualMode.setText(commandText);
    }

    private void initEditTextChIn2CommandOnInactiveUsualMode(String controllerKey, Channel channel) {
        chIn2CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_inactive_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn2CommandInactiveUsualMode.setText(commandText);
    }

    private void initEditTextChIn2CommandOnActiveRolletMode(String controllerKey, Channel channel) {
        chIn2CommandActiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_active_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn2CommandActiveRolletMode.setText(commandText);
    }

    private void initEditTextChIn2CommandOnInactiveRolletMode(String controllerKey, Channel channel) {
        chIn2CommandInactiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_inactive_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn2CommandInactiveRolletMode.setText(commandText);
    }

    private void initEditTextChIn2CommandOnActiveJalousieMode(String controllerKey, Channel channel) {
        chIn2CommandActiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_active_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chIn2CommandActiveJalousieMode.setText(commandText);
    }

    private void initEditTextChIn2CommandOnInactiveJalousieMode(String controllerKey, Channel channel) {
        chIn2CommandInactiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_command_inactive_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chIn2CommandInactiveJalousieMode.setText(commandText);
    }

    /**
     * Button commands come from the channel with number 2, filling six fields in the same pattern.
     */
    private void initCommandsViewsOfChInButton(String controllerKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel == null)
            return;
        initEditTextChInButtonCommandOnActiveUsualMode(controllerKey, channel);
        initEditTextChInButtonCommandOnInactiveUsualMode(controllerKey, channel);
        initEditTextChInButtonCommandOnActiveRolletMode(controllerKey, channel);
        initEditTextChInButtonCommandOnInactiveRolletMode(controllerKey, channel);
        initEditTextChInButtonCommandOnActiveJalousieMode(controllerKey, channel);
        initEditTextChInButtonCommandOnInactiveJalousieMode(controllerKey, channel);
    }

    /**
     * Usual-mode active command of the button.
     */
    private void initEditTextChInButtonCommandOnActiveUsualMode(String controllerKey, Channel channel) {
        chInButtonCommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_command_active_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chInButtonCommandActiveUsualMode.setText(commandText);
    }

    private void initEditTextChInButtonCommandOnInactiveUsualMode(String controllerKey, Channel channel) {
        chInButtonCommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_command_inactive_usual_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chInButtonCommandInactiveUsualMode.setText(commandText);
    }

    private void initEditTextChInButtonCommandOnActiveRolletMode(String controllerKey, Channel channel) {
        chInButtonCommandActiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_command_active_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chInButtonCommandActiveRolletMode.setText(commandText);
    }

    private void initEditTextChInButtonCommandOnInactiveRolletMode(String controllerKey, Channel channel) {
        chInButtonCommandInactiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_command_inactive_rollet_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chInButtonCommandInactiveRolletMode.setText(commandText);
    }

    private void initEditTextChInButtonCommandOnActiveJalousieMode(String controllerKey, Channel channel) {
        chInButtonCommandActiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_command_active_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InActive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_active) : command.getAlias();
        chInButtonCommandActiveJalousieMode.setText(commandText);
    }

    private void initEditTextChInButtonCommandOnInactiveJalousieMode(String controllerKey, Channel channel) {
        chInButtonCommandInactiveJalousieMode = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_command_inactive_jalousie_mode);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey), ChannelCommandType.InInactive);
        String commandText = (command == null || command.getAlias().equals("")) ? r.getString(R.string.controllers_state_inactive) : command.getAlias();
        chInButtonCommandInactiveJalousieMode.setText(commandText);
    }

    /**
     * Fills the ten usual-mode tag fields. The keys they load from, -101 to -108, -116 and -117,
     * are the same keys getSpeechTagsOfChannelsUsual writes back.
     */
    private void initEditTextOfSpeechTagsUsual() {
        initEditTextSpeechTagOut1OnUsual();
        initEditTextSpeechTagOut1OffUsual();
        initEditTextSpeechTagOut2OnUsual();
        initEditTextSpeechTagOut2OffUsual();
        initEditTextSpeechTagIn1OnUsual();
        initEditTextSpeechTagIn1OffUsual();
        initEditTextSpeechTagIn2OnUsual();
        initEditTextSpeechTagIn2OffUsual();
        initEditTextSpeechTagInButtonOnUsual();
        initEditTextSpeechTagInButtonOffUsual();
    }

    private void initEditTextSpeechTagOut1OnUsual() {
        etSpeechTagOut1OnUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch1_speech_tag_on);
        // Parameter -101 carries this tag's text in its title.
        ControllersParameter speechTagOnParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        // When the parameter is missing or holds the five-space unset marker, the default joins
        // the alias, the current output 1 name and speechTagOn, for example "Hall", "Lamp" and the
        // on word.
        String speechTagOnText = (speechTagOnParam == null || speechTagOnParam.getTitle().equals("     ")) ? controller.getAlias() + " " + getOut1Name() + " " + speechTagOn : speechTagOnParam.getTitle();
        // An empty title is shown as a single space, so the field is not left empty.
        speechTagOnText = (speechTagOnText.equals("")) ? " " : speechTagOnText;
        etSpeechTagOut1OnUsual.setText(speechTagOnText);
    }

	/**
	 * Output 1 off tag from -102, defaulting to the alias, the output 1 name and speechTagOff.
	 */
	private void initEditTextSpeechTagOut1OffUsual () {
		etSpeechTagOut1OffUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch1_speech_tag_off);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;
		}
		
		// An empty title is again shown as a single space.
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagOut1OffUsual.setText(strText);
	}

	/**
	 * Output 2 on tag from -103, with a default built from getOut2Name.
	 */
	private void initEditTextSpeechTagOut2OnUsual () {
		etSpeechTagOut2OnUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch2_speech_tag_on);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagOut2OnUsual.setText(strText);
	}

	/**
	 * Output 2 off tag from -104.
	 */
	private void initEditTextSpeechTagOut2OffUsual () {
		etSpeechTagOut2OffUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch2_speech_tag_off);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagOut2OffUsual.setText(strText);
	}

	/**
	 * Input 1 on tag from -105. Its default uses getIn1Name, which returns the name field of the
	 * panel matching mMode.
	 */
	private void initEditTextSpeechTagIn1OnUsual () {
		etSpeechTagIn1OnUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_on);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OnUsual.setText(strText);
	}

	/**
	 * Input 1 off tag from -106.
	 */
	private void initEditTextSpeechTagIn1OffUsual () {
		etSpeechTagIn1OffUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_off);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OffUsual.setText(strText);
	}

	/**
	 * Input 2 on tag from -107.
	 */
	private void initEditTextSpeechTagIn2OnUsual () {
		etSpeechTagIn2OnUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_on);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OnUsual.setText(strText);
	}

	/**
	 * Input 2 off tag from -108.
	 */
	private void initEditTextSpeechTagIn2OffUsual () {
		etSpeechTagIn2OffUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_off);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OffUsual.setText(strText);
	}

	/**
	 * Button pressed tag from -116, defaulting to the alias, the button name and speechTagPressed.
	 */
	private void initEditTextSpeechTagInButtonOnUsual () {
		etSpeechTagInButtonOnUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_speech_tag_on_usual_mode);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagPressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOnUsual.setText(strText);
	}

	/**
	 * Button released tag from -117, defaulting with speechTagUnpressed.
	 */
	private void initEditTextSpeechTagInButtonOffUsual () {
		etSpeechTagInButtonOffUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_speech_tag_off_usual_mode);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagUnpressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOffUsual.setText(strText);
	}	

	/**
	 * Roller-blind tags: open and close on their own keys -109 and -110, plus input and button
	 * tags that share keys with the other panels.
	 */
	private void initEditTextOfSpeechTagsRollet (){
				
		initEditTextSpeechTagOpen();
		initEditTextSpeechTagClose();
		
		initEditTextSpeechTagIn1OnRollet();
		initEditTextSpeechTagIn1OffRollet();
		initEditTextSpeechTagIn2OnRollet();
		initEditTextSpeechTagIn2OffRollet();
		
		initEditTextSpeechTagInButtonOnRollet();
		initEditTextSpeechTagInButtonOffRollet();
	}

	/**
	 * Open tag from -109. Its default is the alias followed by speechTagOpen, with no channel
	 * name.
	 */
	private void initEditTextSpeechTagOpen () {
		etSpeechTagOpen = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_open);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagOpen;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagOpen.setText(strText);
	}

	/**
	 * Close tag from -110, defaulting to the alias and speechTagClose.
	 */
	private void initEditTextSpeechTagClose () {
		etSpeechTagClose = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_close);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagClose;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagClose.setText(strText);
	}

	/**
	 * Loads from -105 like the usual-mode input 1 on tag, so both panels start with the same
	 * stored text and differ only after edits.
	 */
	private void initEditTextSpeechTagIn1OnRollet () {
		etSpeechTagIn1OnRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_on_rollet);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OnRollet.setText(strText);
	}

	/**
	 * Roller-blind input 1 off tag, shared key -106.
	 */
	private void initEditTextSpeechTagIn1OffRollet () {
		etSpeechTagIn1OffRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_off_rollet);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OffRollet.setText(strText);
	}

	/**
	 * Roller-blind input 2 on tag, shared key -107.
	 */
	private void initEditTextSpeechTagIn2OnRollet () {
		etSpeechTagIn2OnRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_on_rollet);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OnRollet.setText(strText);
	}

	/**
	 * Roller-blind input 2 off tag, shared key -108.
	 */
	private void initEditTextSpeechTagIn2OffRollet () {
		etSpeechTagIn2OffRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_off_rollet);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OffRollet.setText(strText);
	}

	/**
	 * Roller-blind button pressed tag, shared key -116.
	 */
	private void initEditTextSpeechTagInButtonOnRollet () {
		etSpeechTagInButtonOnRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_speech_tag_on_rollet_mode);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagPressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOnRollet.setText(strText);
	}

	/**
	 * Roller-blind button released tag, shared key -117.
	 */
	private void initEditTextSpeechTagInButtonOffRollet () {
		etSpeechTagInButtonOffRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_speech_tag_off_rollet_mode);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagUnpressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOffRollet.setText(strText);
	}	

	/**
	 * Jalousie tags: five action tags on -111 to -115, plus input and button tags that reuse the
	 * shared keys.
	 */
	private void initEditTextOfSpeechTagsJalousie (){
				
		initEditTextSpeechTagLift();
		initEditTextSpeechTagLower();
		initEditTextSpeechTagTurnUp();
		initEditTextSpeechTagTurnDown();
		initEditTextSpeechTagComfort();
		
		initEditTextSpeechTagIn1OnJalousie();
		initEditTextSpeechTagIn1OffJalousie();
		initEditTextSpeechTagIn2OnJalousie();
		initEditTextSpeechTagIn2OffJalousie();
		
		initEditTextSpeechTagInButtonOnJalousie();
		initEditTextSpeechTagInButtonOffJalousie();
	}

	/**
	 * Lift tag from -111, defaulting to the alias and speechTagLift.
	 */
	private void initEditTextSpeechTagLift () {
		etSpeechTagLift = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_lift);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagLift;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagLift.setText(strText);
	}

	/**
	 * Lower tag from -112.
	 */
	private void initEditTextSpeechTagLower () {
		etSpeechTagLower = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_lower);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagLower;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagLower.setText(strText);
	}

	/**
	 * Turn-up tag from -113.
	 */
	private void initEditTextSpeechTagTurnUp () {
		etSpeechTagTurnUp = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_turn_up);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagTurnUp;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagTurnUp.setText(strText);
	}

	/**
	 * Turn-down tag from -114.
	 */
	private void initEditTextSpeechTagTurnDown () {
		etSpeechTagTurnDown = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_turn_down);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagTurnDown;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagTurnDown.setText(strText);
	}

	/**
	 * Comfort tag from -115.
	 */
	private void initEditTextSpeechTagComfort () {
		etSpeechTagComfort = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_comfort);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagComfort;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagComfort.setText(strText);
	}

	/**
	 * Jalousie input 1 on tag, shared key -105.
	 */
	private void initEditTextSpeechTagIn1OnJalousie () {
		etSpeechTagIn1OnJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_on_jalousie);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OnJalousie.setText(strText);
	}

	/**
	 * Jalousie input 1 off tag, shared key -106.
	 */
	private void initEditTextSpeechTagIn1OffJalousie () {
		etSpeechTagIn1OffJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_off_jalousie);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OffJalousie.setText(strText);
	}

	/**
	 * Jalousie input 2 on tag, shared key -107.
	 */
	private void initEditTextSpeechTagIn2OnJalousie () {
		etSpeechTagIn2OnJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_on_jalousie);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OnJalousie.setText(strText);
	}

	/**
	 * Jalousie input 2 off tag, shared key -108.
	 */
	private void initEditTextSpeechTagIn2OffJalousie () {
		etSpeechTagIn2OffJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_off_jalousie);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OffJalousie.setText(strText);
	}	

	/**
	 * Jalousie button pressed tag, shared key -116.
	 */
	private void initEditTextSpeechTagInButtonOnJalousie () {
		etSpeechTagInButtonOnJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_speech_tag_on_jalousie_mode);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagPressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOnJalousie.setText(strText);
	}

	/**
	 * Jalousie button released tag, shared key -117.
	 */
	private void initEditTextSpeechTagInButtonOffJalousie () {
		etSpeechTagInButtonOffJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_speech_tag_off_jalousie_mode);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagUnpressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOffJalousie.setText(strText);
	}		

    /**
     * Builds the map of numbered hardware parameters to send. The mode parameter packs the mode
     * byte and the flags byte, the per-mode values follow, and the energy monitor parameter is
     * added when a helper exists and the firmware supports it. Under hardwareParamsDisable the map
     * is empty.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        Map<Integer, Integer> result = new HashMap<>();

        if (hardwareParamsDisable) {
            // Returning here also keeps getFlagsByte from reading checkboxes that initViews did
            // not create in this case.
            return result;
        }

        // Mode bits 0, 1 or 2 pick the per-mode parameters below. Any other value adds only the
        // mode parameter and perhaps the energy monitor entry.
        byte modeBits = ControllersParametersHelper.getModeBits(mMode);
        int modeAndFlagsParamValue = getModeAndFlags(modeBits);

        result.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlagsParamValue);

        switch (modeBits) {
            case 0: {
                setParamsForUsualMode(result);
                break;
            }
            case 1: {
                setParamsForRolletMode(result);
                break;
            }
            case 2: {
                setParamsForJalousieMode(result);
                break;
            }
        }
        // Only the first energy monitor helper is used, the same one initCheckBoxEnergyMonitor
        // consulted.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = null;
        if (energyMonitorHelpers.size() > 0) {
            energyMonitorHelper = energyMonitorHelpers.get(0);
        }

        // The firmware check here uses this.controller, while getParamEnergyMonitorUsed checks the
        // controller registered in ControllersManager under the same identifier.
        if (energyMonitorHelper != null && FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            result.put(energyMonitorHelper.getNumberParamOfModeEnergyMonitor(),
                    getParamEnergyMonitorUsed());
        }
        return result;
    }

    /**
     * Value for the energy monitor parameter. It returns 0 when there is no helper, no registered
     * controller, no firmware support or no stored parameter. Otherwise the helper derives the new
     * value from the stored one and the checkbox state.
     */
    private int getParamEnergyMonitorUsed() {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = null;
        if (energyMonitorHelpers.size() > 0) {
            energyMonitorHelper = energyMonitorHelpers.get(0);
        }
        if (energyMonitorHelper == null)
            return 0;

        // The stored parameters are read from the controller that ControllersManager holds for
        // this identifier.
        Controller usedController = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if (usedController == null)
            return 0;
        if (!FirmwareHelper.isFirmwareWithEnergyMonitor(usedController.getFirmwareVersion())) {
            return 0;
        }
        if (hardwareParamsDisable) {
            ControllersParameter paramOfModeEnergyMonitor = energyMonitorHelper.getParamOfModeEnergyMonitor(usedController.getParameters());
            return paramOfModeEnergyMonitor != null ? paramOfModeEnergyMonitor.getValue() : 0;
        } else {
            // A null checkbox, as when its row was hidden, counts as unchecked.
            boolean isEnergyMonitorUsed = chbEnergyMonitor != null && chbEnergyMonitor.isChecked();
            ControllersParameter paramOfModeEnergyMonitor = energyMonitorHelper.getParamOfModeEnergyMonitor(usedController.getParameters());
            // The stored value is passed together with the checkbox state, and EnergyMonitorHelper
            // returns the value to store.
            return paramOfModeEnergyMonitor != null ? energyMonitorHelper.getValueForParamOfEnergyMonitorUsed(paramOfModeEnergyMonitor.getValue(), isEnergyMonitorUsed) : 0;
        }
    }

    /**
     * Maps the spinner position to a mode code: 1 and 2 pass through, while 0 and any other
     * position give 0.
     */
    private int getModeCodeBySpinnerMode() {
        int spinnerValue = getValueOfSpinnerItem(relayMode);
        int result;
        switch (spinnerValue) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 0:
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Mode code from the stored mode parameter through RelaySonoffDualHelper, or -1 when the
     * parameter is missing. In that case it also hides the mode panels, but only once mainView
     * exists.
     */
    private int getModeCodeByControllerParam() {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (modeParam == null && mainView != null) {
            hideParamsOfAllModes();
        }
        // The code is narrowed to int here. Later readers pass it through
        // ControllersParametersHelper.getModeBits before switching on it.
        return modeParam != null ? (int) RelaySonoffDualHelper.getInstance().getModeCode(modeParam.getValue()) : -1;
    }

    /**
     * Packs two bytes into one int with Converter.byteArrayToInt: the mode byte first in the array
     * and the flags byte second. The byte order is whatever that converter applies for its false
     * argument.
     */
    private int getModeAndFlags(int modeBits) {
        // getModeByte turns the mode bits into the mode byte of the parameter.
        byte modeByte = ControllersParametersHelper.getModeByte(modeBits);
        byte flagsByte = getFlagsByte();
        byte[] result = new byte[2];
        result[0] = modeByte;
        result[1] = flagsByte;
        return Converter.byteArrayToInt(result, false);
    }

    /**
     * Builds the flags byte from the checkboxes in this order: internet control disabled, the
     * ModBus checkbox, scenarios disabled and security. Each helper returns the byte with its flag
     * set or cleared.
     */
    private byte getFlagsByte() {
        byte result = 0;
        boolean flagValue = false;

        // Stored inverted: an unchecked internet box sets the disable flag.
        flagValue = !chbInternetControl.isChecked();
        result = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(result, flagValue);

        // Not inverted: a checked ModBus box is passed as true.
        flagValue = chbModBusControl.isChecked();
        result = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(result, flagValue);

        // Stored inverted: unchecked scenarios set the scenarios-disable flag.
        flagValue = !chbScenarios.isChecked();
        result = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(result, flagValue);

        // Security flag only applies in rollet mode
        flagValue = ControllersParametersHelper.getModeBits(mMode) == 1
                && chbSecurityModeRollet.isChecked();
        // The && stops before the checkbox is read in other modes, so chbSecurityModeRollet is not
        // touched there and the flag is false.
        result = ControllersParametersHelper.addSecurityFlagToFlagsByte(result, flagValue);

        return result;
    }

    /**
     * Usual mode writes eight parameters: 1 and 5 are the output types, 2, 3 and 4 are output 1's
     * on-delay, off-delay and initial state, and 6, 7 and 8 are the same for output 2. These are
     * the numbers the init methods loaded from.
     */
    private void setParamsForUsualMode(Map<Integer, Integer> params) {
        params.put(1,
                getOut1TypeValue());

        params.put(5,
                getOut2TypeValue());

        params.put(2,
                getOut1DelayOnValue());
        params.put(3,
                getOut1DelayOffValue());
        params.put(4,
                getOut1InitValue());

        params.put(6,
                getOut2DelayOnValue());
        params.put(7,
                getOut2DelayOffValue());
        params.put(8,
                getOut2InitValue());
    }

    /**
     * Roller-blind mode writes the same eight parameter numbers, with fixed types and initial
     * states and one impulse time and one block time for both outputs.
     */
    private void setParamsForRolletMode(Map<Integer, Integer> params) {
        int impulseTime = getImpulseTime();
        int blockTime = getBlockTimeout();
        // The value 5 equals what getTypeValueBySpinnerValue returns for spinner position 0 (1 |
        // 4).
        params.put(1, 5);
        params.put(5, 5);

        // The impulse time goes into both on-delay slots, 2 and 6, and the block time into both
        // off-delay slots, 3 and 7. The initial states 4 and 8 are 0.
        params.put(2, impulseTime);
        params.put(3, blockTime);
        params.put(4, 0);

        params.put(6, impulseTime);
        params.put(7, blockTime);
        params.put(8, 0);
    }

    /**
     * Jalousie mode puts the lift times into output 1's slots 2 and 3 and the rotation times into
     * output 2's slots 6 and 7, plus the comfort values 13 and 14. Types and initial states are
     * written as in roller-blind mode.
     */
    private void setParamsForJalousieMode(Map<Integer, Integer> params) {
        int liftMaxTime = getLiftMaxTime();
        int liftBlockTime = getLiftBlockTime();
        int rotationMaxTime = getRotationMaxTime();
        int rotationBlockTime = getRotationBlockTime();
        int comfortLowerPercentage = getComfortLowerTime();
        int comfortRotationStepsCount = getComfortRotationStepsCount();
        params.put(1, 5);
        params.put(5, 5);

        params.put(2, liftMaxTime);
        params.put(3, liftBlockTime);
        params.put(4, 0);

        params.put(6, rotationMaxTime);
        params.put(7, rotationBlockTime);
        params.put(8, 0);

        // Comfort values are plain integers from getValueOfEditTextItem, not scaled like the
        // times.
        params.put(13, comfortLowerPercentage);
        params.put(14, comfortRotationStepsCount);
    }

    /**
     * Type value for output 1. The isNC argument is false, so bit 1 is set in every result of this
     * call.
     */
    private int getOut1TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut1Type));
    }

    private int getOut2TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut2Type));
    }

    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    /**
     * The spinner position is converted back to the stored value by getInitValueByPosition.
     */
    private int getOut1InitValue() {
        int result = getValueOfSpinnerItem(chOut1InitValue);
        result = ControllersParametersHelper.getInitValueByPosition(result);
        return result;
    }

    private int getOut2DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut2DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    private int getOut2InitValue() {
        int result = getValueOfSpinnerItem(chOut2InitValue);
        result = ControllersParametersHelper.getInitValueByPosition(result);
        return result;
    }

    /**
     * Returns the selected position, not the item text.
     */
    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Converts a timing field to its stored integer. In decimal mode the seconds are multiplied by
     * 10 and truncated, so "1.5" gives 15, and unparsable text is logged and gives 0. In integer
     * mode, empty text, "0" and unparsable text give 1.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        int result = 0;
        String valueStr = editText.getText().toString();
        if (canUseDecimalTimeoutAndZeroTimeout) {
            double timeout = 0;
            try {
                // Получаем код из текстовой записи значения в секундах, например, 0.1 сек = код 1
                timeout = Double.valueOf(valueStr) * 10;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
            }
            // The cast drops the fraction, so a product of 12.5 from "1.25" becomes 12.
            result = (int)timeout;
        } else {
            // Zero is not kept in integer mode; the decimal branch above is the only one that can
            // return 0.
            if (valueStr.equals("") || valueStr.equals("0")) {
                result = 1;
            } else {

                try {
                    result = Integer.valueOf(valueStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
                }

                // Catches text that parses to 0 without being "0", such as "00", and unparsable
                // text that left the result at 0.
                if (result == 0)
                    result = 1;
            }
        }
        return result;
    }

    /**
     * Roller-blind and jalousie times reuse the delay conversion, so their units follow
     * canUseDecimalTimeoutAndZeroTimeout.
     */
    private int getImpulseTime() {
        return getValueOfTimeEditTextItem(impulseTime);
    }

    private int getBlockTimeout() {
        return getValueOfTimeEditTextItem(blockTimeout);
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

    /**
     * Returns the comfort lower percentage from its field, despite the word Time in the name.
     */
    private int getComfortLowerTime() {
        return getValueOfEditTextItem(etComfortLowerPercentage);
    }

    private int getComfortRotationStepsCount() {
        return getValueOfEditTextItem(etComfortRotationStepsCount);
    }

    /**
     * Plain integer conversion: empty text, "0" or unparsable text gives 0, and "35" gives 35.
     */
    private int getValueOfEditTextItem(EditText editText) {
        int result = 0;
        String valueStr = editText.getText().toString();
        if (valueStr.equals("") || valueStr.equals("0")) {
            result = 0;
        }
        else {

            try {
                result = Integer.valueOf(valueStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView getComfortRotationStepsCount() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
            }
        }
        return result;
    }

    /**
     * Collects the values that live in the app rather than the device: the five channel names
     * under -1 to -5, the speech switch, the connection tags and the channel tags of the current
     * mode.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-1, getOut1Name());
        result.put(-2, getOut2Name());
        result.put(-3, getIn1Name());
        result.put(-4, getIn2Name());
        result.put(-5, getInButtonName());
        // Stored as the string "speech_enable" or "speech_disable" rather than a number.
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        result.putAll(getSpeechTagsOfConnection());
        // Only the tags of the panel matching mMode are included. Keys shared by several panels
        // take their value from that panel.
        result.putAll(getSpeechTagsOfChannelsByMode());
        return result;

    }

    private String getOut1Name() {
        return chOut1Name.getText().toString();
    }

    private String getOut2Name() {
        return chOut2Name.getText().toString();
    }

    /**
     * Returns the input 1 name from the panel that matches the mode bits. Any other value returns
     * the default in1 label.
     */
    private String getIn1Name() {
        String result = "";
        byte modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                result = chIn1Name.getText().toString();
                break;
            }
            case 1: {
                result = chIn1NameRolletMode.getText().toString();
                break;
            }
            case 2: {
                result = chIn1NameJalousieMode.getText().toString();
                break;
            }
            default: {
                result = r.getString(R.string.controllers_channel_in1);
            }
        }
        return result;
    }

    /**
     * Input 2 counterpart, falling back to the in2 label.
     */
    private String getIn2Name() {
        String result = "";
        byte modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                result = chIn2Name.getText().toString();
                break;
            }
            case 1: {
                result = chIn2NameRolletMode.getText().toString();
                break;
            }
            case 2: {
                result = chIn2NameJalousieMode.getText().toString();
                break;
            }
            default: {
                result = r.getString(R.string.controllers_channel_in2);
            }
        }
        return result;
    }

    /**
     * Button counterpart, falling back to the button label.
     */
    private String getInButtonName() {
        String result = "";
        byte modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                result = chInButtonNameUsual.getText().toString();
                break;
            }
            case 1: {
                result = chInButtonNameRollet.getText().toString();
                break;
            }
            case 2: {
                result = chInButtonNameJalousie.getText().toString();
                break;
            }
            default: {
                result = r.getString(R.string.controllers_channel_button);
            }
        }
        return result;
    }

    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    /**
     * Both connection tags are saved under their constant parameter numbers in every mode.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> result = new HashMap<>();
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return result;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * Picks the tag map of the current panel. Unknown mode bits give an empty map, so no channel
     * tags are saved.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsByMode() {
        Map<Integer, String> result;
        byte modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                result = getSpeechTagsOfChannelsUsual();
                break;
            }
            case 1: {
                result = getSpeechTagsOfChannelsRollet();
                break;
            }
            case 2: {
                result = getSpeechTagsOfChannelsJalousie();
                break;
            }
            default: {
                result = new HashMap<>();
            }
        }
        return result;
    }

    /**
     * The ten usual-mode keys. The output tags -101 to -104 appear only in this map.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsUsual() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-101, getSpeechTagOut1OnUsual());
        result.put(-102, getSpeechTagOut1OffUsual());
        result.put(-103, getSpeechTagOut2OnUsual());
        result.put(-104, getSpeechTagOut2OffUsual());
        result.put(-105, getSpeechTagIn1OnUsual());
        result.put(-106, getSpeechTagIn1OffUsual());
        result.put(-107, getSpeechTagIn2OnUsual());
        result.put(-108, getSpeechTagIn2OffUsual());
        result.put(-116, getSpeechTagInButtonOnUsual());
        result.put(-117, getSpeechTagInButtonOffUsual());
        return result;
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

    private String getSpeechTagInButtonOnUsual() {
        return etSpeechTagInButtonOnUsual.getText().toString();
    }

    private String getSpeechTagInButtonOffUsual() {
        return etSpeechTagInButtonOffUsual.getText().toString();
    }

    /**
     * Roller-blind map: open and close under -109 and -110, then the shared input and button keys.
     * Output tags -101 to -104 are not sent in this mode.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsRollet() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-109, getSpeechTagOpen());
        result.put(-110, getSpeechTagClose());
        result.put(-105, getSpeechTagIn1OnRollet());
        result.put(-106, getSpeechTagIn1OffRollet());
        result.put(-107, getSpeechTagIn2OnRollet());
        result.put(-108, getSpeechTagIn2OffRollet());
        result.put(-116, getSpeechTagInButtonOnRollet());
        result.put(-117, getSpeechTagInButtonOffRollet());
        return result;
    }

    private String getSpeechTagOpen() {
        return etSpeechTagOpen.getText().toString();
    }

    private String getSpeechTagClose() {
        return etSpeechTagClose.getText().toString();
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

    private String getSpeechTagInButtonOnRollet() {
        return etSpeechTagInButtonOnRollet.getText().toString();
    }

    private String getSpeechTagInButtonOffRollet() {
        return etSpeechTagInButtonOffRollet.getText().toString();
    }

    /**
     * Jalousie map: the action tags -111 to -115 and the shared input and button keys.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsJalousie() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-111, getSpeechTagLift());
        result.put(-112, getSpeechTagLower());
        result.put(-113, getSpeechTagTurnUp());
        result.put(-114, getSpeechTagTurnDown());
        result.put(-115, getSpeechTagComfort());
        result.put(-105, getSpeechTagIn1OnJalousie());
        result.put(-106, getSpeechTagIn1OffJalousie());
        result.put(-107, getSpeechTagIn2OnJalousie());
        result.put(-108, getSpeechTagIn2OffJalousie());
        result.put(-116, getSpeechTagInButtonOnJalousie());
        result.put(-117, getSpeechTagInButtonOffJalousie());
        return result;
    }

    private String getSpeechTagLift() {
        return etSpeechTagLift.getText().toString();
    }

    private String getSpeechTagLower() {
        return etSpeechTagLower.getText().toString();
    }

    private String getSpeechTagTurnUp() {
        return etSpeechTagTurnUp.getText().toString();
    }

    private String getSpeechTagTurnDown() {
        return etSpeechTagTurnDown.getText().toString();
    }

    private String getSpeechTagComfort() {
        return etSpeechTagComfort.getText().toString();
    }

    private String getSpeechTagIn1OnJalousie() {
        return etSpeechTagIn1OnJalousie.getText().toString();
    }

    private String getSpeechTagIn1OffJalousie() {
        return etSpeechTagIn1OffJalousie.getText().toString();
    }

    private String getSpeechTagIn2OnJalousie() {
        return etSpeechTagIn2OnJalousie.getText().toString();
    }

    private String getSpeechTagIn2OffJalousie() {
        return etSpeechTagIn2OffJalousie.getText().toString();
    }

    private String getSpeechTagInButtonOnJalousie() {
        return etSpeechTagInButtonOnJalousie.getText().toString();
    }

    private String getSpeechTagInButtonOffJalousie() {
        return etSpeechTagInButtonOffJalousie.getText().toString();
    }

    /**
     * Command titles per channel number for the current mode, following the key layout noted above
     * getAllCommandsTitlesForUsualMode. Unknown mode bits give an empty map.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> result;

        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0: {
                result = getAllCommandsTitlesForUsualMode();
                break;
            }
            case 1: {
                result = getAllCommandsTitlesForRolletMode();
                break;
            }
            case 2: {
                result = getAllCommandsTitlesForJalousieMode();
                break;
            }
            default: {
                result = new HashMap<>();
            }
        }

        return result;
    }

    /**
     * This view does not react to live parameter, channel state or time updates; these three
     * callbacks do nothing.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) {
    }

    /**
     * Never reports waiting for parameters.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Reports the mode bits, the same value that picks the panel and the saved parameter set.
     */
    @Override
    public int getControllerModeCode() {
        return ControllersParametersHelper.getModeBits(mMode);
    }

    /**
     * Stores the new alias for the name watchers, then updates every speech tag. With no previous
     * alias, the new one is put in front of each tag; otherwise the old alias is replaced where it
     * stands as a whole word.
     */
    @Override
    public void onControllerAliasChanged(String prevControllerAlias, String controllerAlias) {
        this.controllerAlias = controllerAlias;
        if(prevControllerAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(controllerAlias);
        }else{
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevControllerAlias,
                    controllerAlias);
        }

    }

    /**
     * No allowable values are supplied for this controller's channels, so the map is empty.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
       return new LinkedHashMap<>();
    }

    /**
     * Channel groups are not used by this view, so adding and removing them has no effect.
     */
    @Override
    public void addChannelsGroups(Collection<String> collection) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> collection) {

    }

    /**
     * Prepends the alias and a space to the connection tags and to every channel and action tag of
     * all three panels. Example: "Lamp on" with alias "Hall" becomes "Hall Lamp on". If any field
     * throws, the exception is logged and the fields after it keep their old text.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String new_controller_alias) {
        try {
            String newstr = new_controller_alias + " " +
                    etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newstr); // Подключился

            newstr = new_controller_alias + " " +
                    etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newstr); // Отключился
            newstr = new_controller_alias + " " +
                    etSpeechTagOut1OnUsual.getText().toString();
            etSpeechTagOut1OnUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagOut1OffUsual.getText().toString();
            etSpeechTagOut1OffUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagOut2OnUsual.getText().toString();
            etSpeechTagOut2OnUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagOut2OffUsual.getText().toString();
            etSpeechTagOut2OffUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OnUsual.getText().toString();
            etSpeechTagIn1OnUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OffUsual.getText().toString();
            etSpeechTagIn1OffUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OnUsual.getText().toString();
            etSpeechTagIn2OnUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OffUsual.getText().toString();
            etSpeechTagIn2OffUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOnUsual.getText().toString();
            etSpeechTagInButtonOnUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOffUsual.getText().toString();
            etSpeechTagInButtonOffUsual.setText(newstr);

            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OnRollet.getText().toString();
            etSpeechTagIn1OnRollet.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OffRollet.getText().toString();
            etSpeechTagIn1OffRollet.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OnRollet.getText().toString();
            etSpeechTagIn2OnRollet.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OffRollet.getText().toString();
            etSpeechTagIn2OffRollet.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOnRollet.getText().toString();
            etSpeechTagInButtonOnRollet.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOffRollet.getText().toString();
            etSpeechTagInButtonOffRollet.setText(newstr);

            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OnJalousie.getText().toString();
            etSpeechTagIn1OnJalousie.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OffJalousie.getText().toString();
            etSpeechTagIn1OffJalousie.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OnJalousie.getText().toString();
            etSpeechTagIn2OnJalousie.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OffJalousie.getText().toString();
            etSpeechTagIn2OffJalousie.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOnJalousie.getText().toString();
            etSpeechTagInButtonOnJalousie.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOffJalousie.getText().toString();
            etSpeechTagInButtonOffJalousie.setText(newstr);

            newstr = new_controller_alias + " " +
                    etSpeechTagOpen.getText().toString();
            etSpeechTagOpen.setText(newstr); // Открыть
            newstr = new_controller_alias + " " +
                    etSpeechTagClose.getText().toString();
            etSpeechTagClose.setText(newstr); // Закрыть
            newstr = new_controller_alias + " " +
                    etSpeechTagLift.getText().toString();
            etSpeechTagLift.setText(newstr); // Поднять
            newstr = new_controller_alias + " " +
                    etSpeechTagLower.getText().toString();
            etSpeechTagLower.setText(newstr); // Опустить
            newstr = new_controller_alias + " " +
                    etSpeechTagTurnUp.getText().toString();
            etSpeechTagTurnUp.setText(newstr); // Жалюзи вверх
            newstr = new_controller_alias + " " +
                    etSpeechTagTurnDown.getText().toString();
            etSpeechTagTurnDown.setText(newstr); // Жалюзи вниз
            newstr = new_controller_alias + " " +
                    etSpeechTagComfort.getText().toString();
            etSpeechTagComfort.setText(newstr); // Режим комфорт
        }catch(Exception ex){
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView " +
                    "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " +
                    ex);
        }
    }

    /**
     * Swaps the old alias for the new one in the same fields. Each text is padded with spaces
     * before replacing so an alias at the start or end matches, and trimmed afterwards; both
     * aliases are trimmed first. Example: "Hall Lamp on" with "Hall" renamed to "Room" becomes
     * "Room Lamp on", while "Hallway on" is left alone.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prev_controller_alias,
                                                                                  String new_controller_alias) {
        try {
            String newstr = (" "+etSpeechTagConnected.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagConnected.setText(newstr.trim()); // Подключился

            newstr = (" "+etSpeechTagDisconnected.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagDisconnected.setText(newstr.trim()); // Отключился
            newstr = (" "+etSpeechTagOut1OnUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagOut1OnUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagOut1OffUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagOut1OffUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagOut2OnUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagOut2OnUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagOut2OffUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagOut2OffUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn1OnUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OnUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn1OffUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OffUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OnUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OnUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OffUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OffUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOnUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOnUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOffUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOffUsual.setText(newstr.trim());

            newstr = (" "+etSpeechTagIn1OnRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OnRollet.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn1OffRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OffRollet.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OnRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OnRollet.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OffRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OffRollet.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOnRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOnRollet.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOffRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOffRollet.setText(newstr.trim());

            newstr = (" "+etSpeechTagIn1OnJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OnJalousie.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn1OffJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OffJalousie.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OnJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OnJalousie.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OffJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OffJalousie.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOnJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOnJalousie.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOffJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOffJalousie.setText(newstr.trim());

            newstr = (" "+etSpeechTagOpen.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagOpen.setText(newstr.trim()); // Открыть
            newstr = (" "+etSpeechTagClose.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagClose.setText(newstr.trim()); // Закрыть
            newstr = (" "+etSpeechTagLift.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagLift.setText(newstr.trim()); // Поднять
            newstr = (" "+etSpeechTagLower.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagLower.setText(newstr.trim()); // Опустить
            newstr = (" "+etSpeechTagTurnUp.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagTurnUp.setText(newstr.trim()); // Жалюзи вверх
            newstr = (" "+etSpeechTagTurnDown.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagTurnDown.setText(newstr.trim()); // Жалюзи вниз
            newstr = (" "+etSpeechTagComfort.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagComfort.setText(newstr.trim()); // Режим комфорт
        }catch(Exception ex){
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView " +
                    "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " +
                    ex);
        }
    }

    // Keys: 0 - out 1, 1 - out 2, 2 - button input, 3 - input 1, 4 - input 2
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        // In usual mode each channel maps to two titles: on and off for the outputs, active and
        // inactive for the inputs and the button. A channel whose fields are null gets an empty
        // list.
        Map<Integer, ArrayList<String>> allowable_values_str = new HashMap<>();
        allowable_values_str.put(0, getChOut1CommandsTitlesUsualMode());
        allowable_values_str.put(1, getChOut2CommandsTitlesUsualMode());
        allowable_values_str.put(3, getChIn1CommandsTitlesUsualMode());
        allowable_values_str.put(4, getChIn2CommandsTitlesUsualMode());
        allowable_values_str.put(2, getChInButtonCommandsTitlesUsualMode());
        return  allowable_values_str;
    }

    private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        // Both fields are null when no system key was active or channel number 0 was missing, and
        // the list stays empty then.
        if (chOut1CommandOn == null || chOut1CommandOff == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chOut1CommandOn.getText().toString()); //Включить
        allowable_values_str_of_channel.add(chOut1CommandOff.getText().toString()); //Выключить
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chOut2CommandOn == null || chOut2CommandOff == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chOut2CommandOn.getText().toString()); //Включить
        allowable_values_str_of_channel.add(chOut2CommandOff.getText().toString()); //Выключить
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn1CommandsTitlesUsualMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chIn1CommandActiveUsualMode == null || chIn1CommandInactiveUsualMode == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chIn1CommandActiveUsualMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn1CommandInactiveUsualMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn2CommandsTitlesUsualMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chIn2CommandActiveUsualMode == null || chIn2CommandInactiveUsualMode == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chIn2CommandActiveUsualMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn2CommandInactiveUsualMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChInButtonCommandsTitlesUsualMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chInButtonCommandActiveUsualMode == null || chInButtonCommandInactiveUsualMode == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chInButtonCommandActiveUsualMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chInButtonCommandInactiveUsualMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode() {
        Map<Integer, ArrayList<String>> allowable_values_str = new HashMap<>();
        // Roller-blind mode uses the same channel keys; only the outputs' title lists differ from
        // usual mode.
        allowable_values_str.put(0, getChOut1CommandsTitlesRolletMode());
        allowable_values_str.put(1, getChOut2CommandsTitlesRolletMode());
        allowable_values_str.put(3, getChIn1CommandsTitlesRolletMode());
        allowable_values_str.put(4, getChIn2CommandsTitlesRolletMode());
        allowable_values_str.put(2, getChInButtonCommandsTitlesRolletMode());
        return  allowable_values_str;
    }

    /**
     * In roller-blind mode output 1 offers only the open command, and output 2 only the close
     * command.
     */
    private ArrayList<String> getChOut1CommandsTitlesRolletMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chOut1CommandOpen == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chOut1CommandOpen.getText().toString()); //Открыть
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChOut2CommandsTitlesRolletMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chOut2CommandClose == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chOut2CommandClose.getText().toString()); //Закрыть
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn1CommandsTitlesRolletMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chIn1CommandActiveRolletMode == null || chIn1CommandInactiveRolletMode == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chIn1CommandActiveRolletMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn1CommandInactiveRolletMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn2CommandsTitlesRolletMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chIn2CommandActiveRolletMode == null || chIn2CommandInactiveRolletMode == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chIn2CommandActiveRolletMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn2CommandInactiveRolletMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChInButtonCommandsTitlesRolletMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chInButtonCommandActiveRolletMode == null || chInButtonCommandInactiveRolletMode == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chInButtonCommandActiveRolletMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chInButtonCommandInactiveRolletMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForJalousieMode() {
        Map<Integer, ArrayList<String>> allowable_values_str = new HashMap<>();
        // Jalousie mode mixes fixed resource labels with editable command fields.
        allowable_values_str.put(0, getChOut1CommandsTitlesJalousieMode());
        allowable_values_str.put(1, getChOut2CommandsTitlesJalousieMode());
        allowable_values_str.put(3, getChIn1CommandsTitlesJalousieMode());
        allowable_values_str.put(4, getChIn2CommandsTitlesJalousieMode());
        allowable_values_str.put(2, getChInButtonCommandsTitlesJalousieMode());
        return  allowable_values_str;
    }

    /**
     * Output 1 in jalousie mode: the fixed lift and turn-up labels from resources, then the
     * editable comfort command. The list is empty when the comfort field was not created.
     */
    private ArrayList<String> getChOut1CommandsTitlesJalousieMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chOut1CommandComfort == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(r.getString(R.string.controllers_but_lift));
        allowable_values_str_of_channel.add(r.getString(R.string.controllers_but_turn_up));
        allowable_values_str_of_channel.add(chOut1CommandComfort.getText().toString());
        return allowable_values_str_of_channel;
    }

    /**
     * Output 2 in jalousie mode uses only the fixed lower and turn-down labels, so it needs no
     * null check.
     */
    private ArrayList<String> getChOut2CommandsTitlesJalousieMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(r.getString(R.string.controllers_but_lower));
        allowable_values_str_of_channel.add(r.getString(R.string.controllers_but_turn_down));
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn1CommandsTitlesJalousieMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chIn1CommandActiveJalousieMode == null || chIn1CommandInactiveJalousieMode == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chIn1CommandActiveJalousieMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn1CommandInactiveJalousieMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn2CommandsTitlesJalousieMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chIn2CommandActiveJalousieMode == null || chIn2CommandInactiveJalousieMode == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chIn2CommandActiveJalousieMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn2CommandInactiveJalousieMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChInButtonCommandsTitlesJalousieMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        if (chInButtonCommandActiveJalousieMode == null || chInButtonCommandInactiveJalousieMode == null) {
            return allowable_values_str_of_channel;
        }
        allowable_values_str_of_channel.add(chInButtonCommandActiveJalousieMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chInButtonCommandInactiveJalousieMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    // Bit 1 is set when the input is not normally closed, bit 4 when the spinner is at its first entry
    private int getTypeValueBySpinnerValue(boolean isNC, int spinnerValue) {
        // Trace: isNC false with spinner 0 gives 1 | 4 = 5; isNC false with spinner 1 gives 1;
        // isNC true with spinner 0 gives 4.
        int intTypeVal = 0;
        if(!isNC) {
            intTypeVal |= 1;
        }
        if(spinnerValue==0) {
            intTypeVal |= 4;
        }
        return intTypeVal;
    }
}
