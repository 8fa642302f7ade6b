/*
 * Builds and reads back the parameter screen for a roller-shutter controller that has two output
 * channels and no linked input channels. The constructor prepares shared resources first, then
 * inflates the layout and fills each widget from controller.getParameters(), the active system's
 * channel commands and the controller alias. The overridden getters later turn widget state back
 * into maps: numeric hardware parameters, string UI parameters such as display mode and speech
 * tags, and command titles keyed by output channel number. Alias changes and results from the
 * delay-on calibration wizard edit the already-filled fields in place, so they can only be handled
 * after construction.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.features.FeaturesVisual;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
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
import java.util.List;
import java.util.Map;

public class RolletWithoutInParametersView extends ControllerParametersViewBase
        implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {
    /**
     * Prefix for every MivoLinLogWriter entry written by this view.
     */
    private static final String TAG_LOG = "cRolletWithoutParametersView ";
    private static final String TAG = "1m_cRolletWithoutParametersView";
    /**
     * Dialog of the calibration wizard, kept so that a second tap while it is showing does not
     * open another one.
     */
    private DialogWizardDelayOnRollet mDialogWizardDelayOnRollet;


    //views
    private View mainView;
    /**
     * These three checkboxes stay null when hardwareParamsDisable is set, because initViews skips
     * their setup; getAllControllerParameters returns early in that case, so getFlagsByte never
     * reads them.
     */
    private CheckBox chbInternetControl, chbModBusControl, chbScenarios;
    private TextView tvRolletParams;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected, etSpeechTagDisconnected, etSpeechTagOpenRollet, etSpeechTagCloseRollet;
    /**
     * Command title fields of output channels 0 and 1. They stay null when no system is active or
     * the channel is missing, and the title getters handle that by returning an empty list.
     */
    private EditText chOut1CommandOpenRollet, chOut2CommandCloseRollet;
    /**
     * Times are shown in seconds with one decimal and exchanged with the parameter maps in tenths
     * of a second.
     */
    private EditText etImpulseTime_Rollet, etBlockTimeout_Rollet;
    private Spinner spDisplayMode;

    /**
     * Built once in initObjects, before the spinner that uses it exists.
     */
    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;

    private Resources resources;

    /**
     * Chevrons on the rollet-params header: down while the section is collapsed, up while it is
     * open.
     */
    private Drawable arrowUp, arrowDown;
    /**
     * Localized suffixes for the default open and close speech tags, placed after the controller
     * alias and a space.
     */
    private String speechTagOpen,  speechTagClose;

    /**
     * initObjects must run before initViews because the views use the spinner adapter, the chevron
     * drawables and the speech suffixes that it creates.
     */
    public RolletWithoutInParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        initObjects();
        initViews();
    }

    /**
     * Loads everything that does not depend on the inflated layout.
     */
    private void initObjects() {
        resources = getContext().getResources();
        initSpinnerAdapterDisplayMode();
        initArrowsDrawables();
        speechTagOpen = resources.getString(R.string.speech_tag_opening);
        speechTagClose =  resources.getString(R.string.speech_tag_closing);
    }

    private void initSpinnerAdapterDisplayMode() {
        // The list is copied into a modifiable ArrayList. Spinner positions are the display-mode
        // values saved under parameter -5.
        List<String> spinnerArray = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.display_modes_console_animation)));
        spinnerArrayAdapterDisplayMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initViews(){
        // Inflated without attaching to parentViewGroup, then added to this view.
        mainView = inflater.inflate(R.layout.controller_parameters_view_rollet_two_in, parentViewGroup, false);
        addView(mainView);

        // LayoutTransition.enableTransitionType needs API 16, so older devices skip this step.
        // CHANGING animates sibling resizing when the rollet section is expanded or collapsed.
        if (Build.VERSION.SDK_INT >= 16) {
            ViewGroup mainContainer = (ViewGroup) findViewById(R.id.params_relay122_main_container);
            LayoutTransition lt = mainContainer.getLayoutTransition();
            lt.enableTransitionType(LayoutTransition.CHANGING);
        }


        initSpinnerDisplayMode();
        // With hardware parameters disabled, the control checkboxes and the scenarios row are
        // hidden and never initialised, so their fields stay null.
        if (hardwareParamsDisable) {
            findViewById(R.id.params_relay122_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay122_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
        }
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initParamsRollet();
        initCheckBoxSpeech();
        // Fonts are replaced last so the replacement reaches every child that the steps above
        // filled or revealed.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Fills the rollet section: visibility, collapse toggle, hidden input rows, command titles,
     * speech tags, the wizard button, the two times and the security row.
     */
    private void initParamsRollet() {
        View paramsContainer = mainView.findViewById(R.id.params_relay122_visual_mode_container);
        // The display-mode section is shown only when the controller has the rollet animation
        // feature. getDisplayMode checks the same condition, so a hidden spinner is never read.
        paramsContainer.setVisibility(FeaturesVisual.isAnimation_RolletMode(controller) ? View.VISIBLE : View.GONE);
        initLlParamsRolletMode();
        hideViewOfInChannels();
        initCommandsViews();
        initEditTextOfSpeechTagsRollet();
        initButWizardDelayOn();
        initEditTextImpulseTime();
        initEditTextBlockTimeout();
        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();
    }

    private void initLlParamsRolletMode() {
        tvRolletParams = (TextView) findViewById(R.id.tv_relay_param_params_container_rollet_mode);
        // Starts with the down chevron. Each click reads the section's current visibility and
        // flips both the section and the chevron, which keeps the arrow in step with the state.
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

    private void hideViewOfInChannels(){
        // The inflated layout also has rows for linking input channels. This view has none, so
        // those rows and their in1/in2 checkboxes are hidden and never read.
        findViewById(R.id.params_relay122_in_channels_link_rollet_mode_container).setVisibility(View.GONE);
        findViewById(R.id.relay_param_in1_container_rollet_mode_container).setVisibility(View.GONE);
        findViewById(R.id.relay_param_in2_container_rollet_mode_container).setVisibility(View.GONE);
        findViewById(R.id.chb_params_roller_in1_used).setVisibility(View.GONE);
        findViewById(R.id.chb_params_roller_in2_used).setVisibility(View.GONE);
    }

    private void initSpinnerDisplayMode(){
        spDisplayMode = (Spinner)mainView.findViewById(R.id.params_relay122_display_mode);
        // Parameter -5 holds the display mode, which getAllUiParameters writes back as the spinner
        // position.
        ControllersParameter displayModeParam = ControllersParametersHelper.getParamByNumber(-5, controller.getParameters());
        // With no parameter -5, the spinner shows the first mode.
        if (displayModeParam == null) {
            initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, 0);
            return;
        }
        // Uses the mode byte of the stored value as the spinner position. initSpinner falls back
        // to 0 if that position is past the end of the list.
        int value = ControllersParametersHelper.getModeByte(displayModeParam.getValue());
        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, value);
    }

    private void initChbSecurityRollet(){
       View container = mainView.findViewById(R.id.params_relay22_security_rollet_container);
        // The security option is always hidden here, which matches getFlagsByte always clearing
        // the security flag.
        container.setVisibility(View.GONE);
    }

    private void initViewHelpInfoSecurityRollet() {
        View vHelpInfo = mainView.findViewById(R.id.but_params_rollet_help_info);
        vHelpInfo.setOnClickListener(new OnClickListener() {
            // Clicking shows the security-mode help text built by RolletHelper.
            @Override public void onClick(View view) { showHelpInfo(RolletHelper.createHelpInfo_SecurityMode()); }
        });
    }

    private void initSpinner(Spinner sp, ArrayAdapter<String> spinnerArrayAdapter, int value) {
        // The adapter must be set before the selection, since setSelection indexes into the
        // adapter's items.
        sp.setAdapter(spinnerArrayAdapter);
        // Guards against stored values beyond the list. For example, value 5 with three modes
        // selects position 0.
        if (value >= spinnerArrayAdapter.getCount()) {
            value = 0;
        }
        sp.setSelection(value);
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox)mainView.findViewById(R.id.params_relay122_internet_control);
        // All three control flags come from the same packed mode parameter, and getFlagsByte
        // rebuilds that packing on save.
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(isEnableInternetControl);
    }

    private void initCheckBoxModbusControl() {
        chbModBusControl = (CheckBox)mainView.findViewById(R.id.params_relay122_modbus_control);
        boolean isEnableModBusControl = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(isEnableModBusControl);
    }

    private void initTextViewIp() {
        // Shows the controller's home-network IP, prefixed with "IP ", as display only; nothing
        // here is saved.
        TextView tvIp = (TextView)mainView.findViewById(R.id.params_relay122_ip);
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        tvIp.setText("IP " + ip);
    }

    private void initChbScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        // The scenarios setting is stored as a disable flag, which is why getFlagsByte writes the
        // negated checkbox state back.
        boolean isScenariosEnable = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(isScenariosEnable);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        // Visibility is applied before the listener is attached, so setting the initial state does
        // not trigger the voice-notification warning.
        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);
        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                // Turning speech on while voice notifications are off app-wide prompts the user.
                // Turning it off only hides the rows.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // The default tag is the alias, a space and the localized word. For example, alias "Hall"
        // gives "Hall " followed by the connected text.
        String speechTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        // A stored title of exactly five spaces counts as unset, so the default is kept. Any other
        // title, even an empty one, replaces the default.
        if ((speechTagParam != null) && (speechTagParam.getTitle().equals("     ") == false)) {
            speechTag = speechTagParam.getTitle();
        }
        etSpeechTagConnected.setText(speechTag);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Same defaulting as the connected tag, but with the disconnected word.
        String speechTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        if ((speechTagParam != null) && (speechTagParam.getTitle().equals("     ") == false)) {
            speechTag = speechTagParam.getTitle();
        }
        etSpeechTagDisconnected.setText(speechTag);
    }

    private void setVisibilityForAllSpeechElements(int visibility) {
        // The three connection-tag rows are set outside the try, so they change even if the rollet
        // rows below are absent.
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        // If a rollet container is missing, findViewById returns null and the exception is
        // swallowed. A missing open row also leaves the close row unchanged.
        try {
            findViewById(R.id.params_relay122_speech_tag_open_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_close_container_rollet).setVisibility(visibility);
        } catch (NullPointerException e) {
        }
    }

    private void initButWizardDelayOn() {
        View but = mainView.findViewById(R.id.params_relay122_rollet_delay_on_wizard);
        but.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogWizardDelayOnRollet();
            }
        });
    }

    private void showDialogWizardDelayOnRollet() {
        // Prevents stacked dialogs when the button is tapped again while the wizard is open. A
        // dismissed dialog is replaced by a new one.
        if ((mDialogWizardDelayOnRollet != null) && mDialogWizardDelayOnRollet.isShowing()) return;

        // Passes the current field values in tenths of a second, and this view as the listener
        // that receives onCalibratedRollet or onCancelCalibrateRollet.
        mDialogWizardDelayOnRollet = DialogFactory.showDialogWizardDelayOnRollet(activity, controller.getIdentifier(), getImpulseTime(), getBlockTimeout(), this);
        mDialogWizardDelayOnRollet.show();
    }

    private void initEditTextImpulseTime() {
        etImpulseTime_Rollet = (EditText)mainView.findViewById(R.id.params_relay122_impulse_time);
        // With hardware parameters disabled, the field is hidden but still assigned, so
        // getImpulseTime never reads a null field.
        if (hardwareParamsDisable){
            etImpulseTime_Rollet.setVisibility(View.GONE);
        } else {
            // Parameter number 1 holds the impulse time, and setParamsForRolletMode writes it back
            // under the same key.
            initEditTextOfParamWithNotZeroValue(etImpulseTime_Rollet, 1);
        }
    }

    private void initEditTextBlockTimeout() {
        etBlockTimeout_Rollet = (EditText)mainView.findViewById(R.id.params_relay122_block_timeout);
        // Unlike the impulse field, here the whole container is hidden.
        if (hardwareParamsDisable){
            View view = mainView.findViewById(R.id.params_relay122_block_timeout_container);
            view.setVisibility(View.GONE);
        } else {
            // Parameter number 2 holds the block timeout, and it is saved back under key 2.
            initEditTextOfParamWithNotZeroValue(etBlockTimeout_Rollet, 2);
        }
    }

    /**
     * Shows a stored tenths-of-a-second parameter in seconds and attaches the base class's focus
     * listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumb) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, controller.getParameters());
        // A missing parameter leaves the layout's own text and attaches no focus listener.
        if (param == null) return;
        // Values are stored in tenths, so 25 shows as "2.5" and 0 shows as "0.0".
        et.setText(String.valueOf((double) param.getValue() / 10d));
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initCommandsViews() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // Without an active system no command list can be looked up. Both title fields then stay
        // null, and getAllCommandsTitles returns empty lists for them.
        if (systemKey.equals("")) return;
        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
    }

    private void initCommandsViewsOfChOut1(String systemKey) {
        // Channel number 0 carries the OutOpen command title, and number 1 below carries the
        // OutClose title.
        Channel ch_out1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch_out1 == null) return;
        initEditTextChOut1CommandOpenRollet(systemKey, ch_out1);
    }

    private void initEditTextChOut1CommandOpenRollet(String systemKey, Channel ch_out1){
        chOut1CommandOpenRollet = (EditText)mainView.findViewById(R.id.et_params_relay122_ch1_command_open_rollet);
        if (chOut1CommandOpenRollet == null) return;
        // The channel key and the active system key together select this channel's command list,
        // and its OutOpen entry supplies the title.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch_out1);
        ChannelCommand_v2 command_open_rollet = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.OutOpen);
        String title;
        // A missing command or an empty alias falls back to the localized open button text.
        if ((command_open_rollet == null) || (command_open_rollet.getAlias().equals(""))) {
            title = resources.getString(R.string.controllers_but_open);
        } else {
            title = command_open_rollet.getAlias();
        }
        chOut1CommandOpenRollet.setText(title);
    }

    private void initCommandsViewsOfChOut2(String systemKey) {
        Channel ch_out2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch_out2 == null) return;
        initEditTextChOut2CommandCloseRollet(systemKey, ch_out2);
    }

    private void initEditTextChOut2CommandCloseRollet(String systemKey, Channel ch_out2){
        chOut2CommandCloseRollet = (EditText)mainView.findViewById(R.id.et_params_relay122_ch2_command_close_rollet);
        if (chOut2CommandCloseRollet == null) return;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch_out2);
        ChannelCommand_v2 command_close_rollet = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.OutClose);
        String title;
        // A missing command or an empty alias falls back to the localized close button text.
        if ((command_close_rollet == null) || (command_close_rollet.getAlias().equals(""))) {
            title = resources.getString(R.string.controllers_but_close);
        } else {
            title = command_close_rollet.getAlias();
        }
        chOut2CommandCloseRollet.setText(title);
    }


    private void initEditTextOfSpeechTagsRollet() {
        initEditTextSpeechTagOpenRollet();
        initEditTextSpeechTagCloseRollet();
    }

    private void initEditTextSpeechTagOpenRollet() {
        etSpeechTagOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_open_rollet);
        // Parameters -105 and -106 hold the open and close speech tags, and
        // getSpeechTagsOfChannelsRollet saves them under the same numbers.
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        String speechTag = controller.getAlias() + " " + speechTagOpen;
        if ((speechTagParam != null) && (speechTagParam.getTitle().equals("     ") == false)) {
             speechTag = speechTagParam.getTitle();
        }
        // An empty result becomes a single space, so getSpeechTagOpenRollet returns " " unless the
        // user edits the field.
        if (speechTag.equals("")) speechTag = " ";
        etSpeechTagOpenRollet.setText(speechTag);
    }

    private void initEditTextSpeechTagCloseRollet() {
        etSpeechTagCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_close_rollet);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        String speechTag = controller.getAlias() + " " + speechTagClose;
        if ((speechTagParam != null) && (speechTagParam.getTitle().equals("     ") == false)) {
            speechTag = speechTagParam.getTitle();
        }
        // Same single-space rule as the open tag.
        if (speechTag.equals("")) speechTag = " ";
        etSpeechTagCloseRollet.setText(speechTag);
    }

    //******* get params data

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // Returns an empty map when hardware parameters are disabled. This also keeps getFlagsByte
        // from reading checkboxes that were never set up.
        if (hardwareParamsDisable) return new HashMap<>();
        Map<Integer, Integer> result = new HashMap<>();
        // The mode is fixed at 0, which matches getControllerModeCode.
        int mode = 0;
        int value = getModeAndFlags(mode);
        // The mode parameter packs the mode and flags into one int, and the rollet times follow
        // under keys 1 and 2.
        result.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, value);
        setParamsForRolletMode(result);
        return result;
    }

    private int getModeAndFlags(int mode){
        byte[] bytes = new byte[2];
        // Byte 0 holds the mode byte and byte 1 the flags byte; Converter.byteArrayToInt joins
        // them into the single int stored under the mode parameter.
        bytes[0] = ControllersParametersHelper.getModeByte(mode);
        bytes[1] = getFlagsByte();
        int result = Converter.byteArrayToInt(bytes, false);
        return result;
    }

    private byte getFlagsByte(){
        byte result = 0;
        // Internet control and scenarios are stored as disable flags, so their checkboxes are
        // negated. The ModBus checkbox feeds the diode flag unchanged, and security is always
        // cleared.
        result = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(result, !chbInternetControl.isChecked());
        result = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(result, chbModBusControl.isChecked());
        result = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(result, !chbScenarios.isChecked());
        result = ControllersParametersHelper.addSecurityFlagToFlagsByte(result, false);
        return result;
    }


    private void setParamsForRolletMode(Map<Integer, Integer> result) {
        int rolletImpulseTime = getImpulseTime();
        int rolletBlockTimeout = getBlockTimeout();

        // Both values are in tenths of a second, so a field showing "2.5" saves 25.
        result.put(1, rolletImpulseTime);
        result.put(2, rolletBlockTimeout);
    }

    /**
     * Turns a seconds field into tenths of a second.
     */
    private int getValueOfTimeEditTextItem(EditText et) {
        int result = 0;
        String valueStr = et.getText().toString();
        try {
            // Multiplies the seconds by ten and truncates toward zero with the int cast: "2.5"
            // gives 25 and "0.37" gives 3. Text that is not a number, including an empty field, is
            // logged and yields 0.
            result = (int) (Double.valueOf(valueStr) * (double)10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
        }
        return result;
    }

    private int getImpulseTime() {
        return getValueOfTimeEditTextItem(etImpulseTime_Rollet);
    }

    private int getBlockTimeout() {
        return getValueOfTimeEditTextItem(etBlockTimeout_Rollet);
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // The keys mirror those read at start-up: -5 for display mode, then speech status, the
        // connection tags and the -105/-106 rollet tags, all as strings.
        Map<Integer, String> result = new HashMap<>();
        String displayMode = getDisplayMode();
        result.put(-5, displayMode);
        String speechEnable = getParamValueSpeechEnable();
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, speechEnable);
        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        result.putAll(speechTagsOfConnection);

        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannelsByMode();
        result.putAll(speechTagsOfChannels);
        return result;
    }

    private String getParamValueSpeechEnable() {
        // Speech status is saved as one of two fixed strings, which is what isSpeechEnable reads
        // back on the next start-up.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> result = new HashMap<>();
        String speechTagConnected = getSpeechTagConnected();
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speechTagConnected);
        String speechTagDisconnected = getSpeechTagDisconnected();
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speechTagDisconnected);
        return result;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private Map<Integer, String> getSpeechTagsOfChannelsByMode() {
            // Forwards to the rollet tags, the only channel tag set in this view.
            return getSpeechTagsOfChannelsRollet();
    }

    private Map<Integer, String> getSpeechTagsOfChannelsRollet() {
        Map<Integer, String> result = new HashMap<>();
        String speechTagOpenRollet = getSpeechTagOpenRollet();
        result.put(-105, speechTagOpenRollet);
        String speechTagCloseRollet = getSpeechTagCloseRollet();
        result.put(-106, speechTagCloseRollet);
        return result;
    }

    private String getSpeechTagOpenRollet() {
        return etSpeechTagOpenRollet.getText().toString();
    }

    private String getSpeechTagCloseRollet() {
        return etSpeechTagCloseRollet.getText().toString();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // Keys 0 and 1 are the output channel numbers used when the titles were loaded. Each list
        // holds one title or is empty.
        return getAllCommandsTitlesForRolletMode();
    }


    /**
     * Channel group, parameter, channel state and time updates are ignored; among the listener
     * calls, this view reacts only to alias changes.
     */
    @Override
    public void addChannelsGroups(Collection<String> collection) { }
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) { }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) { }
    @Override
    public void removeChannelsGroups(Collection<String> collection) { }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        // An empty previous alias means the tags hold no alias yet, so the new one is prefixed.
        // Otherwise the old alias is swapped as a whole word.
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTags(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // This view offers no allowable channel values.
        return new LinkedHashMap<>();
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) { }

    @Override
    public int getControllerModeCode() {
        // Matches the mode 0 packed into the mode parameter on save.
        return 0;
    }

    /**
     * Never waits for incoming parameters, and whyBanApplyParams reports an empty reason.
     */
    @Override
    public boolean isWaitingForReceiveParams() { return false; }
    @Override
    public String whyBanApplyParams() {
        return "";
    }



    /**
     * Prefixes the alias and a space to all four speech tags, so "Kitchen" and "connected" give
     * "Kitchen connected". A failure is logged and the remaining tags are left as they are.
     */
    private void addNewAliasToSpeechTags(String newAlias) {
        try {
            String speechTag = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(speechTag);

            speechTag = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(speechTag);

            addNewAliasToSpeechTagsByRelayMode(newAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    private void addNewAliasToSpeechTagsByRelayMode(String newAlias) {
         addNewAliasToSpeechTagsByRelayMode_Rollet(newAlias);
    }

    /**
     * Has its own try, so a failure here does not undo the connection tags that were already
     * changed.
     */
    private void addNewAliasToSpeechTagsByRelayMode_Rollet(String newAlias) {
        try {
            String speechTagOpen = newAlias + " " + etSpeechTagOpenRollet.getText().toString();
            etSpeechTagOpenRollet.setText(speechTagOpen);

            String speechTagClose = newAlias + " " + etSpeechTagCloseRollet.getText().toString();
            etSpeechTagCloseRollet.setText(speechTagClose);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsByRelayMode_Rollet() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {
        try {
            // Both aliases are trimmed so that surrounding spaces in either one do not stop the
            // whole-word match.
            String prevAliasTrimmed = prevAlias.trim();
            String newAliasTrimmed = newAlias.trim();


            // Padding with spaces lets the match cover the alias at the start or end of the tag.
            // With old "Hall" and new "Lobby", "Hall door Hallway" becomes " Hall door Hallway ",
            // the replace gives " Lobby door Hallway ", and trim gives "Lobby door Hallway",
            // leaving "Hallway" untouched.
            String speechTagConnected = " " + etSpeechTagConnected.getText().toString() + " ";
            speechTagConnected = speechTagConnected.replace(" " + prevAliasTrimmed + " ", " " + newAliasTrimmed + " ").trim();
            etSpeechTagConnected.setText(speechTagConnected);

            String speechTagDisconnected = " " + etSpeechTagDisconnected.getText().toString() + " ";
            speechTagDisconnected = speechTagDisconnected.replace(" " + prevAliasTrimmed + " ", " " + newAliasTrimmed + " ").trim();
            etSpeechTagDisconnected.setText(speechTagDisconnected);

            replacePrevAliasByNewAliasInSpeechTagsByRelayMode(prevAlias, newAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode(String prevAlias, String newAlias) {
        replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(prevAlias, newAlias);
    }

    /**
     * Uses the aliases as passed, without trimming, so the matched text includes any spaces they
     * carry.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(String prevAlias, String newAlias) {
        try {
            String speechTagOpen = " " + etSpeechTagOpenRollet.getText().toString() + " ";
            speechTagOpen = speechTagOpen.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOpenRollet.setText(speechTagOpen);

            String speechTagClose = " " + etSpeechTagCloseRollet.getText().toString() + " ";
            speechTagClose = speechTagClose.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagCloseRollet.setText(speechTagClose);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet() Exception = " + e);
        }
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode() {
        Map<Integer, ArrayList<String>> result = new HashMap<>();
        // Each channel's list is filled on its own, so a null field gives an empty list for that
        // channel only.
        result.put(0, getChOut1CommandsTitlesRolletMode());
        result.put(1, getChOut2CommandsTitlesRolletMode());
        return result;
    }

    private ArrayList<String> getChOut1CommandsTitlesRolletMode() {
        ArrayList<String> result = new ArrayList<>();
        try {
            // A null title field throws here; the catch logs it and clears the list, so the caller
            // gets an empty list.
            result.add(chOut1CommandOpenRollet.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesRolletMode() Exception = " + e);
            result.clear();
        }
        return result;
    }

    private ArrayList<String> getChOut2CommandsTitlesRolletMode() {
        ArrayList<String> result = new ArrayList<>();
        try {
            // Same null handling as the open title.
            result.add(chOut2CommandCloseRollet.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut2CommandsTitlesRolletMode() Exception = " + e);
            result.clear();
        }
        return result;
    }

    private String getDisplayMode(){
        // Without the animation feature the spinner is hidden, so the fixed buttons code "0" is
        // saved instead of a spinner position.
        if (FeaturesVisual.isAnimation_RolletMode(controller) == false) return createDisplayModeButtons();

        try {
            int spinnerPosition = spDisplayMode.getSelectedItemPosition();
            String result = String.valueOf(spinnerPosition);
            return result;
        } catch (Exception e) {
            // Any failure while reading the spinner falls back to the same "0".
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDisplayMode() Exception = " + e);
            String result = createDisplayModeButtons();
            return result;
        }
    }

    private String createDisplayModeButtons() {
        int buttonsCode = 0;
        String result = String.valueOf(buttonsCode);
        return result;
    }

    @Override
    public void onCalibratedRollet(int timeInDeciSec) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCalibratedRollet() deciSec = " + timeInDeciSec);
        // Converts tenths to seconds: 57 becomes 5.7, which is rounded by NumberHelper.round with
        // scale 1 and put in the impulse field. getImpulseTime reads it back as 57 on save.
        double time = (double)timeInDeciSec / 10d;
        int compareScaleFactor = 1;
        double roundedTime = NumberHelper.round(time, compareScaleFactor);
        String timeStr = String.valueOf(roundedTime);
        etImpulseTime_Rollet.setText(timeStr);
    }

    @Override
    public void onCancelCalibrateRollet() {
        // Cancelling only logs, and the impulse field keeps its value.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCancelCalibrateRollet() ");
    }
}
