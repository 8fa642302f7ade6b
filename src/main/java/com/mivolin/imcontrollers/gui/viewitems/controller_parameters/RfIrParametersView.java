/*
 * Builds and runs the settings screen of an RF/IR controller. It inflates one layout and fills
 * checkboxes, a visual-type spinner and two speech-tag fields from the controller's parameters. It
 * also lists one RfIrConsoleParamsView per channels group in a shared container. Adding a group
 * starts at the add button, passes through a chooser dialog (and, for palette items, a second
 * dialog), and ends in ControllersManager calls that mark free channels, then addGroup registers
 * and shows the group. Delete, activate and reset clicks come back from the console views through
 * the listener methods and are confirmed in dialogs. The get... methods read widgets and console
 * views back into maps keyed by parameter number.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.partners.PartnerFeaturesUtils;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.rf_palette.RfPaletteManager;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.rf_ir.RfIrConsoleParamsView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the console listener so that each RfIrConsoleParamsView built in addConsoleParams
 * reports delete, activate and deactivate clicks back here. The base class supplies controller,
 * inflater, activity, parentViewGroup, hardwareParamsDisable and helpers such as
 * isHardwareParamsEnable, createDialogTitle and showHelpInfo, which are used throughout.
 */
public class RfIrParametersView extends ControllerParametersViewBase implements RfIrConsoleParamsView.RfConsoleParamsListener {

    private static final String TAG = "1m_cGateRf1mParametersView";
    private static final String TAG_LOG = "cGateRf1mParametersView ";

    /**
     * Root view inflated in initViews. Lookups of this screen's own widgets go through it, while
     * setVisibilityForAllSpeechElements uses the inherited findViewById instead.
     */
    private View mMainView;
    /**
     * These three boxes stay null when hardwareParamsDisable is true, because initViews then skips
     * their init. getFlagsByte reads them, but it is reached only through
     * getAllControllerParameters, which returns early in that case; any new reader must respect
     * the same guard.
     */
    private CheckBox mChbInternetControl;
    private CheckBox mChbModBusControl;
    private CheckBox mChbScenarios;
    /**
     * Holds the console views. addConsoleParams inserts each one before the container's last
     * child, so the consoles keep the order of mConsolesParamViews.
     */
    private ViewGroup mChannelsParamsContainer;
    /**
     * Colour, text size, padding and margin are resolved once in initObjects and applied to every
     * palette item in decorViewOfItemOfPalette.
     */
    private int mTextColorMainLight;
    private int mTextSizeNormal;
    private int mPaddingS;
    private int mMarginM;
    /**
     * Last chooser dialog built by showDialogAddConsoleOrButtonOrSensor. onClickButAdd refuses to
     * open another while this one is showing, and every choice button dismisses it after handling
     * its click.
     */
    private AlertDialog mDialogAddConsoleOrButtonOrSensor;
    private View mButAdd;
    /**
     * One entry per shown channels group, in the same order as the consoles in
     * mChannelsParamsContainer. removeViewOfConsole uses one index for both, so any change that
     * adds or reorders views must keep the two in step. All the get... collectors iterate this
     * list.
     */
    private ArrayList<RfIrConsoleParamsView> mConsolesParamViews = new ArrayList<>();
    /**
     * Built from the helper's visual-type titles. getVisualType maps the spinner's selected
     * position back to a visual-type value through the same helper, so titles and values must use
     * the same ordering.
     */
    private ArrayAdapter<String> spinnerArrayAdapterVisualType;
    private Spinner spVisualType;
    private CheckBox mChbSpeechStatus;
    private EditText mEtSpeechTagConnected;
    private EditText mEtSpeechTagDisconnected;
    /**
     * Assigned only when initChbTemperatureVisibility passes every check; otherwise it stays null,
     * and getVisibilityOfChannel reports null as "gone".
     */
    private CheckBox mChbTemperatureVisibility;
    /**
     * Palette dialog. It is kept so that showRfPalette will not open a duplicate and so that item
     * clicks can dismiss it.
     */
    private AlertDialog mDialogSelectFromPalette;
    /**
     * Two helpers from the factory. mRfIrControllerHelper answers free-channel, activation and
     * palette questions for this controller type, and mRfIrHelper, taken from it, maps visual
     * types and spinner positions.
     */
    private RfIrHelper mRfIrHelper;
    private ControllerHelperRfIrBase mRfIrControllerHelper;


    /**
     * Resolves the type helpers before initObjects, because the spinner adapter built there reads
     * mRfIrHelper; initViews then needs that adapter, so the three steps must stay in this order.
     */
    public RfIrParametersView(Context context,
                              LayoutInflater inflater,
                              ViewGroup parentViewGroup,
                              Controller controller,
                              Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);

        // The next line calls into the returned helper without a null check, so the factory must
        // return a helper for this controller's type.
        mRfIrControllerHelper = ControllersHelpersFactory.getRfIrHelper(controller == null ? null : controller.getType());
        mRfIrHelper = mRfIrControllerHelper.getRfIrHelper();

        initObjects();
        initViews();
    }


    /**
     * Resolves resources from the app context, then builds the visual-type adapter, which must
     * exist before initViews binds the spinner.
     */
    private void initObjects() {

        mTextColorMainLight = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextSizeNormal = (int) ResourceUtils.getDimensionInPx(AppCore.getContext(), R.dimen.text_size_normal);
        mPaddingS = (int) ResourceUtils.getDimensionInPx(AppCore.getContext(), R.dimen.layout_padding_big);
        mMarginM = (int) ResourceUtils.getDimensionInPx(AppCore.getContext(), R.dimen.layout_margin_xl);

        initSpinnerAdapterVisualType();
    }

    private void initSpinnerAdapterVisualType() {

        ArrayList<String> titlesOfItems = mRfIrHelper.getTitlesOfVisualTypes();

        spinnerArrayAdapterVisualType =
                new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, titlesOfItems);
        spinnerArrayAdapterVisualType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }


    /**
     * Builds the screen in a fixed order. The container must be found before addConsolesParams
     * fills it. The console views must exist before initCheckBoxSpeech hides or shows their speech
     * tags. The font pass runs last so it reaches every view added before it.
     */
    private void initViews(){
        mMainView = inflater.inflate(R.layout.controller_parameters_view_gate_rf_1m, parentViewGroup, false);
        addView(mMainView);

        initSpinnerDisplayMode();

        // With hardware params disabled, the internet, Modbus and scenario rows are hidden and
        // their checkboxes and the IP text are never initialised.
        if(hardwareParamsDisable) {
            mMainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }

        initChannelsContainer();

        initButAddConsole();

        // Fills the container with existing groups; the add button's visibility was already set in
        // initButAddConsole from the manager's current parameters.
        addConsolesParams();

        initChbTemperatureVisibility();

        initCheckBoxSpeech();

        initEditTextSpeechTagConnected();

        initEditTextSpeechTagDisconnected();

        initRtcViews();

        // Runs after every console view has been added, so their text is restyled as well.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mMainView);
    }


    /**
     * Shows the RTC row with a help button only when the type's helper returns non-empty help
     * info. A missing helper, null info or empty info hides the row.
     */
    private void initRtcViews(){

        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());

        if(controllerHelper == null) {

            mMainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
        } else {

            final HelpInfo rtcHelpInfo = controllerHelper.getHelpInfoOfRtc();

            if(rtcHelpInfo == null || rtcHelpInfo.isEmpty()) {

                mMainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            } else {

                mMainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);

                mMainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        showHelpInfo(rtcHelpInfo);
                    }
                });
            }
        }
    }


    /**
     * Selects the position the helper derives from the stored parameters; initSpinner guards
     * against a position past the end of the list.
     */
    private void initSpinnerDisplayMode(){
        spVisualType = (Spinner) mMainView.findViewById(R.id.params_gate_rf_ir_visual_type);
        int positionVisualType = mRfIrHelper.getPositionVisualType(controller.getParameters());
        initSpinner(spVisualType, spinnerArrayAdapterVisualType, positionVisualType);
    }


    /**
     * Falls back to the first item when the position is at or beyond the adapter size. For
     * example, position 5 with 3 titles selects 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position) {
        spinner.setAdapter(adapter);
        spinner.setSelection(position < adapter.getCount() ? position : 0);
    }


    /**
     * The initial state comes from the value of the mode parameter. The listener is attached after
     * setChecked, so restoring the state does not fire it.
     */
    private void initCheckBoxInternetControl(){

        mChbInternetControl = (CheckBox) mMainView.findViewById(R.id.params_internet_control);

        int modeByte = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableInternetControl = ControllersParametersHelper.isEnableInternetControl(modeByte);

        mChbInternetControl.setChecked(enableInternetControl);

        mChbInternetControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Управление через Интернет отключается во время управления по MQTT - предупредим пользователя.

                if (!isChecked) {

                    ControllersManager controllersManager = ControllersManager.getInstance();

                    // The warning appears only when the box is cleared while the controller
                    // manager's mode is Cloud. The box is left unchecked in either case.
                    if (controllersManager.getMode().getType() == ModeType.Cloud) {

                        notifyUserInternetControlDisableDuringControllingByInternet();
                    }
                }
            }
        });
    }


    /**
     * The Modbus and scenario boxes read their initial state from the same mode value. Unlike the
     * internet box they have no listeners, so they are only read back in getFlagsByte.
     */
    private void initCheckBoxModbusControl(){

        mChbModBusControl = (CheckBox) mMainView.findViewById(R.id.params_diode);

        int modeByte = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableModBusControl = ControllersParametersHelper.isEnableModBusControl(modeByte);

        mChbModBusControl.setChecked(enableModBusControl);
    }

    private void initCheckBoxScenarios(){

        mChbScenarios = (CheckBox) mMainView.findViewById(R.id.chb_params_scenarios);

        int modeByte = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(modeByte);

        mChbScenarios.setChecked(enableScenarios);
    }


    /**
     * Shows the manager's home-network IP for this controller's identifier, prefixed with "IP ".
     */
    private void initTextViewIp(){

        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        String ipText = "IP " + ip;

        TextView tvIp = (TextView) mMainView.findViewById(R.id.params_ip);
        tvIp.setText(ipText);
    }


    /**
     * Hides the temperature-visibility row at the first failed check: no temperature channel or
     * old firmware, no helper, no visibility parameter, or an inactive temperature channel. Only
     * when every check passes is mChbTemperatureVisibility assigned and ticked from the stored
     * parameter.
     */
    private void initChbTemperatureVisibility() {

        if (!isAvailableTemperatureChannel()) {

            mMainView.findViewById(R.id.params_rf_ir_temperature_visibility_container).setVisibility(View.GONE);
            return;
        }

        ControllerHelperRfIrBase rfIrHelper = controller.getRfIrHelper();

        if (rfIrHelper == null) {

            mMainView.findViewById(R.id.params_rf_ir_temperature_visibility_container).setVisibility(View.GONE);
            return;
        }

        int paramNumberTemperatureVisibility = rfIrHelper.getParamNumberTemperatureVisibility();

        ControllersParameter parameter = controller.getParam(paramNumberTemperatureVisibility);

        if (parameter == null) {

            mMainView.findViewById(R.id.params_rf_ir_temperature_visibility_container).setVisibility(View.GONE);
            return;
        }

        boolean activeTemperatureChannel = rfIrHelper.getRfIrHelper().isTemperatureChannelActive(controller.getParameters());

        if (!activeTemperatureChannel) {

            mMainView.findViewById(R.id.params_rf_ir_temperature_visibility_container).setVisibility(View.GONE);
            return;
        }

        mChbTemperatureVisibility = (CheckBox) mMainView.findViewById(R.id.chb_params_rf_ir_temperature_visibility);

        boolean visible = ControllersParametersHelper.isChannelVisible(parameter);

        mChbTemperatureVisibility.setChecked(visible);
    }


    /**
     * Sets the box before attaching the listener, so restoring the saved state neither fires it
     * nor shows the voice-notification warning. The speech rows are shown or hidden once from the
     * stored state, and afterwards the listener keeps them in step with the box.
     */
    private void initCheckBoxSpeech() {

        mChbSpeechStatus = (CheckBox) mMainView.findViewById(R.id.chb_params_speech);

        boolean speechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        mChbSpeechStatus.setChecked(speechEnable);

        int visibility = speechEnable ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);

        mChbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int visibility = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);

                // Ticking speech while voice notifications are off in preferences only shows a
                // warning; the box stays ticked.
                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {

                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }


    /**
     * Parameter -49 holds the connected tag, and getSpeechTagsOfConnection writes the edited text
     * back under the same number. When the parameter is missing or its title is exactly five
     * spaces, the text defaults to the alias, a space and the localized connected phrase.
     */
    private void initEditTextSpeechTagConnected() {

        mEtSpeechTagConnected = (EditText) mMainView.findViewById(R.id.et_params_speech_tag_connect);

        int paramNumber = -49;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        String speechTagConnected;

        if(param == null || param.getTitle().equals("     ")) {

            speechTagConnected = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            speechTagConnected = param.getTitle();
        }

        mEtSpeechTagConnected.setText(speechTagConnected);
    }


    /**
     * Same scheme as the connected tag, using parameter -48 and the disconnected phrase.
     * getSpeechTagsOfConnection writes this field back under -48.
     */
    private void initEditTextSpeechTagDisconnected() {

        mEtSpeechTagDisconnected = (EditText) mMainView.findViewById(R.id.et_params_speech_tag_disconnect);

        int paramNumber = -48;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        String speechTagDisconnected;

        if(param == null || param.getTitle().equals("     ")) {
            speechTagDisconnected = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            speechTagDisconnected = param.getTitle();
        }

        mEtSpeechTagDisconnected.setText(speechTagDisconnected);
    }


    /**
     * Toggles the two tag rows and their explanation, then passes the same visibility to every
     * console view so that their per-channel speech tags follow the speech box.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {

        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {

            if(visibility == View.VISIBLE) {

                consoleParamsView.setVisibilityForSpeechTags(View.VISIBLE);
            } else {

                consoleParamsView.setVisibilityForSpeechTags(visibility);
            }
        }
    }


    private void initChannelsContainer(){
        mChannelsParamsContainer = (ViewGroup) mMainView.findViewById(R.id.params_gateRf1m_container);
    }


    /**
     * Visibility is set once here from current parameters and again after each console removal. A
     * click vibrates and then delegates to onClickButAdd.
     */
    private void initButAddConsole() {

        mButAdd = mMainView.findViewById(R.id.params_gate_rf_1m_but_add);
        setVisibilityOfButAddByControllerParams();
        mButAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                onClickButAdd();
            }
        });
    }


    /**
     * Hides the add button only when all RF and all IR channels are added. The counts come from
     * the controller the manager holds for this identifier at the moment of the call. If the
     * manager has none, the button keeps its current visibility.
     */
    private void setVisibilityOfButAddByControllerParams() {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) return;

        boolean allRfChannelsAdded = mRfIrControllerHelper.isAllRfChannelsAdded(controllerWithActualData.getParameters());
        boolean allIrChannelsAdded = mRfIrControllerHelper.isAllIrChannelsAdded(controllerWithActualData.getParameters());

        boolean allChannelsAdded = allRfChannelsAdded && allIrChannelsAdded;

        int visibility = allChannelsAdded ? View.GONE : View.VISIBLE;

        mButAdd.setVisibility(visibility);
    }


    /**
     * Re-reads the manager's controller and shows a toast when no channel is free. Otherwise it
     * opens the chooser, unless one is already on screen. It is also called when the palette
     * dialog is cancelled, which returns the user to the chooser with fresh counts.
     */
    private void onClickButAdd() {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) return;

        int countOfNotAddedChannels = mRfIrControllerHelper.getCountOfNotAddedChannels(controllerWithActualData.getParameters());

        if(countOfNotAddedChannels == 0) {

            notifyUserAllChannelsAreAddedAlready();
            return;
        }

        // Prevents a second chooser from stacking over the first, for example after a quick double
        // tap.
        if(mDialogAddConsoleOrButtonOrSensor != null && mDialogAddConsoleOrButtonOrSensor.isShowing()) {
            return;
        }

        showDialogAddConsoleOrButtonOrSensor(controllerWithActualData.getParameters());
    }


    private void notifyUserAllChannelsAreAddedAlready() {
        String message = AppCore.getContext().getString(R.string.rf_all_channels_added_already);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }


    /**
     * Each choice button is shown only when enough free channels of its kind exist. With 3 free RF
     * channels, the RF sensor, the RF button and the 2- and 3-button consoles are shown, and the
     * 4-button console is hidden. The IR sensor and IR button use the separate IR-in and IR-out
     * counts. The palette button follows its own rule.
     */
    private void showDialogAddConsoleOrButtonOrSensor(Collection<ControllersParameter> parameters) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());

        View titleView = createDialogTitleForAddConsoleOrButtonOrSensor();

        builder.setCustomTitle(titleView);

        View dialogView = inflater.inflate(R.layout.dialog_add_console_or_button_or_sensor, null);

        builder.setView(dialogView);

        // RF standard
        int countOfNotAddedChannelsRf = mRfIrControllerHelper.getCountOfNotAddedChannelsRf(parameters);

        // The RF sensor and single button each need one free RF channel; the console buttons need
        // 2, 3 or 4.
        initButAddSensorRf_Standard(dialogView, countOfNotAddedChannelsRf);
        initButAddButtonRf_Standard(dialogView, countOfNotAddedChannelsRf);
        initButAddConsole2ButtonsRf_Standard(dialogView, countOfNotAddedChannelsRf);
        initButAddConsole3ButtonsRf_Standard(dialogView, countOfNotAddedChannelsRf);
        initButAddConsole4ButtonsRf_Standard(dialogView, countOfNotAddedChannelsRf);

        // RF palette
        initButAddConsoleRf_Palette(dialogView);

        // IR
        int countOfNotAddedChannelsIr_In = mRfIrControllerHelper.getCountOfNotAddedChannelsIr_In(parameters);
        initButAddSensorIr(dialogView, countOfNotAddedChannelsIr_In);

        int countOfNotAddedChannelsIr_Out = mRfIrControllerHelper.getCountOfNotAddedChannelsIr_Out(parameters);
        initButAddButtonIr(dialogView, countOfNotAddedChannelsIr_Out);

        AlertDialog dialog = builder.create();

        // Stored before show, so the click handlers set up above, which run later, dismiss this
        // very instance.
        mDialogAddConsoleOrButtonOrSensor = dialog;

        dialog.show();
    }


    /**
     * Inflates the shared title layout, whose root the cast treats as a TextView, and sets the add
     * caption on it.
     */
    private View createDialogTitleForAddConsoleOrButtonOrSensor() {

        View titleView = inflater.inflate(R.layout.dialog_title, null);

        String title = AppCore.getContext().getString(R.string.but_add);

        ((TextView) titleView).setText(title);

        return titleView;
    }


    private View createDialogTitleForSelectFromPalette() {

        View titleView = inflater.inflate(R.layout.dialog_title, null);

        String title = AppCore.getContext().getString(R.string.select_from_palette_dialog_title);

        ((TextView) titleView).setText(title);

        return titleView;
    }


    /**
     * Hidden when fewer than one RF channel is free. A click assigns the next free RF channel as
     * an input, shows it as a one-channel group and then dismisses the chooser.
     */
    private void initButAddSensorRf_Standard(View dialogView, int countOfNotAddedChannels) {

        View button = dialogView.findViewById(R.id.but_add_sensor_rf);

        if(countOfNotAddedChannels < 1) {

            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                onUserTryAddSensorRf_Standard();
                mDialogAddConsoleOrButtonOrSensor.dismiss();
            }
        });
    }


    /**
     * Same threshold as the sensor button, but the chosen RF channel is set as an output.
     */
    private void initButAddButtonRf_Standard(View dialogView, int countOfNotAddedChannels) {

        View button = dialogView.findViewById(R.id.but_add_button_rf);

        if(countOfNotAddedChannels < 1) {

            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                onUserTryAddButtonRf_Standard();
                mDialogAddConsoleOrButtonOrSensor.dismiss();
            }
        });
    }


    /**
     * Needs at least two free RF channels; a click asks for a 2-channel standard console.
     */
    private void initButAddConsole2ButtonsRf_Standard(View dialogView, int countOfNotAddedChannels) {

        View button = dialogView.findViewById(R.id.but_add_console_2buttons);

        if(countOfNotAddedChannels < 2) {

            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                onUserTryAddConsole_Standard(2);
                mDialogAddConsoleOrButtonOrSensor.dismiss();
            }
        });
    }


    /**
     * Needs at least three free RF channels; a click asks for a 3-channel standard console.
     */
    private void initButAddConsole3ButtonsRf_Standard(View dialogView, int countOfNotAddedChannels) {

        View button = dialogView.findViewById(R.id.but_add_console_3buttons);

        if(countOfNotAddedChannels < 3) {

            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                onUserTryAddConsole_Standard(3);
                mDialogAddConsoleOrButtonOrSensor.dismiss();
            }
        });
    }


    /**
     * Needs at least four free RF channels; a click asks for a 4-channel standard console.
     */
    private void initButAddConsole4ButtonsRf_Standard(View dialogView, int countOfNotAddedChannels) {

        View button = dialogView.findViewById(R.id.but_add_console_4buttons);

        if(countOfNotAddedChannels < 4) {

            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                onUserTryAddConsole_Standard(4);
                mDialogAddConsoleOrButtonOrSensor.dismiss();
            }
        });
    }


    /**
     * Shown only when the type helper can work with palettes and the partner may use some palette
     * item. Unlike the other buttons, its visibility does not depend on the free-channel count,
     * which onUserTryAddConsole_Palette checks after the click instead.
     */
    private void initButAddConsoleRf_Palette(View dialogView) {

        View button = dialogView.findViewById(R.id.but_add_from_palette);

        boolean rfPaletteItemsShouldBeShown =
                mRfIrControllerHelper.canWorkWithPalette() &&
                PartnerFeaturesUtils.canUseAnyRfPallet(controller.getPartnerId(), RfPaletteManager.getInstance().getPalette());

        int visibility = rfPaletteItemsShouldBeShown ? View.VISIBLE : View.GONE;

        button.setVisibility(visibility);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                // Firmware is checked at click time. A controller without channel-group types gets
                // an update toast and the chooser closes without opening the palette.
                if(!FirmwareHelper.isFirmwareWithTypeOfChannelsGroups(controller.getFirmwareVersion())) {

                    notifyUserUpdateFirmware();
                    mDialogAddConsoleOrButtonOrSensor.dismiss();
                    return;
                }

                // The palette dialog opened here outlives the chooser dismissed on the next line;
                // cancelling the palette reopens the chooser through onClickButAdd.
                onUserTryAddConsole_Palette();
                mDialogAddConsoleOrButtonOrSensor.dismiss();
            }
        });
    }


    private void notifyUserUpdateFirmware() {
        String message = AppCore.getContext().getString(R.string.need_update_firmware);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }


    /**
     * Asks the helper for the next free RF channel, tells the manager to set it as an input with
     * its default name, then creates a one-channel standard group for it.
     */
    private void onUserTryAddSensorRf_Standard() {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) return;

        int nextNotAddedChannelRf =
                mRfIrControllerHelper.getNumberOfNextNotAddedChannelRf(controllerWithActualData.getParameters());

        ControllersManager.getInstance().setRfChannelAsInAndSetDefaultNameOfChannel(controller.getIdentifier(), nextNotAddedChannelRf);

        addSensorViewForNotActivatedChannel_Standard(nextNotAddedChannelRf);
    }


    /**
     * Uses the channel's current name as the group's initial name, or an empty string when the
     * channel list lacks the number. It logs and stops when the manager has no controller for this
     * identifier.
     */
    private void addSensorViewForNotActivatedChannel_Standard(int numberOfChannel) {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) {
            MivoLinLogWriter.getInstance().addLog("cGateRf1mParametersView addSensorViewForNotActivatedChannel_Standard() " +
                    "RETURN, controllerWithActualData == NULL, controller.getIdentifier() = " + controller.getIdentifier());
            return;
        }

        // Получим имя, дальше используем его в качсеве начального имени кнопки.
        Channel channel = ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), numberOfChannel);
        String initialChannelName = channel == null ? "" : channel.getName();

        // A single ChannelData makes this a one-channel group.
        ChannelData channelData = new ChannelData(controller.getIdentifier(), numberOfChannel);

        int idInGroupsData = createNextIdInGroupData();
        String sysKey = getSysKeyOfActiveController();

        addGroup(ChannelsGroupsManager.getInstance().createNewGroup(channelData, initialChannelName, idInGroupsData, sysKey, ChannelsGroupType.Standard));
    }


    /**
     * Gathers the ids of all console views on screen and lets IDGenerator pick a free one. The
     * result is free only relative to the groups this view currently lists.
     */
    private int createNextIdInGroupData() {

        Set<Integer> usedIds = new HashSet<>();

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {

            int idInGroupsData = consoleParamsView.getIdInGroupsData();

            usedIds.add(idInGroupsData);
        }

        return IDGenerator.getFirstFreeId(usedIds);
    }


    /**
     * Mirrors the RF sensor path, except that the chosen channel is set as an output before its
     * group is shown.
     */
    private void onUserTryAddButtonRf_Standard() {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) return;

        int nextNotAddedChannelRf =
                mRfIrControllerHelper.getNumberOfNextNotAddedChannelRf(controllerWithActualData.getParameters());

        ControllersManager.getInstance().setRfChannelAsOutAndSetDefaultNameOfChannel(controller.getIdentifier(), nextNotAddedChannelRf);

        addButtonViewForNotActivatedChannel_Standard(nextNotAddedChannelRf);
    }


    /**
     * Builds the same one-channel standard group as the sensor variant; only the caller's earlier
     * manager call (output instead of input) differs.
     */
    private void addButtonViewForNotActivatedChannel_Standard(int numberOfChannel) {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) {
            MivoLinLogWriter.getInstance().addLog("cGateRf1mParametersView addButtonViewForNotActivatedChannel_Standard() " +
                    "RETURN, controllerWithActualData == NULL, controller.getIdentifier() = " + controller.getIdentifier());
            return;
        }

        // Получим имя, дальше используем его в качсеве начального имени кнопки.
        Channel channel = ChannelsHelper.getChannelByNumb(controllerWithActualData.getChannels(), numberOfChannel);
        String initialChannelName = channel == null ? "" : channel.getName();

        ChannelData channelData = new ChannelData(controller.getIdentifier(), numberOfChannel);

        int idInGroupsData = createNextIdInGroupData();
        String sysKey = getSysKeyOfActiveController();

        addGroup(ChannelsGroupsManager.getInstance().createNewGroup(channelData, initialChannelName, idInGroupsData, sysKey, ChannelsGroupType.Standard));
    }


    /**
     * The active system key is attached to every group this view creates.
     */
    private String getSysKeyOfActiveController() {
        return ControllersSystemsManager.getInstance().getActiveSystemKey();
    }


    /**
     * Requests countOfChannelsInConsole free RF channels. If the helper returns fewer, it shows a
     * toast and changes nothing. Otherwise it marks all of them as outputs and shows them as one
     * standard console group.
     */
    private void onUserTryAddConsole_Standard(int countOfChannelsInConsole) {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) return;

        ArrayList<Integer> nextNotAddedChannelsRf =
                mRfIrControllerHelper.getNumbersOfNextNotAddedChannelRf(controllerWithActualData.getParameters(), countOfChannelsInConsole);

        // The list is checked again here, since the chooser's counts may have been taken before
        // other channels were added.
        if(nextNotAddedChannelsRf.size() < countOfChannelsInConsole) {

            notifyUserNotAddedChannelsAbsentForConsole();
            return;
        }

        ControllersManager.getInstance().setRfChannelsAsOut(controller.getIdentifier(), nextNotAddedChannelsRf);

        addConsoleViewForNotActivatedChannels_Standard(nextNotAddedChannelsRf);
    }


    /**
     * Limits palette entries to those that fit into the free RF channel count and are allowed for
     * this partner. An empty result gives the same toast as a standard console that is too large.
     */
    private void onUserTryAddConsole_Palette() {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) return;

        int countOfNotAddedChannelsRf =
                mRfIrControllerHelper.getCountOfNotAddedChannelsRf(controllerWithActualData.getParameters());

        LinkedHashSet<ChannelsGroupType> availableItems =
                RfPaletteManager.getInstance().getPaletteItemsByMaxCountOfChannelsAndPartnerId(countOfNotAddedChannelsRf, controller.getPartnerId());

        if(availableItems.size() == 0) {

            notifyUserNotAddedChannelsAbsentForConsole();
            return;
        }

        showRfPalette(availableItems);
    }


    /**
     * Lists each palette type as a clickable text item, in the LinkedHashSet's iteration order.
     * Cancelling reopens the add chooser. Dismissing after a selection does not, because Android
     * calls the cancel listener only when the dialog is cancelled.
     */
    private void showRfPalette(LinkedHashSet<ChannelsGroupType> palette) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showRfPalett() palette.size = " + palette.size());

        if(mDialogSelectFromPalette != null && mDialogSelectFromPalette.isShowing()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showRfPalette() RETURN, already shown");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme());

        View title = createDialogTitleForSelectFromPalette();
        builder.setCustomTitle(title);

        View dialogView = inflater.inflate(R.layout.dialog_select_from_palette, null);
        builder.setView(dialogView);

        LinearLayout llContainer = (LinearLayout) dialogView.findViewById(R.id.ll_select_from_palette_container);

        for(final ChannelsGroupType item : palette) {

            View viewOfItem = createViewOfItemOfPalette(item);
            llContainer.addView(viewOfItem);
        }

        AlertDialog dialog = builder.create();

        mDialogSelectFromPalette = dialog;

        mDialogSelectFromPalette.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                onClickButAdd();
            }
        });

        dialog.show();
    }


    /**
     * Inflated with the activity's inflater and styled by decorViewOfItemOfPalette. The item's
     * type is captured in the listener, which adds the item and then dismisses the palette.
     */
    private View createViewOfItemOfPalette(final ChannelsGroupType item) {

        TextView tvItem = (TextView) activity.getLayoutInflater().inflate(R.layout.item_button, null);

        tvItem.setText(item.getTitle());

        decorViewOfItemOfPalette(tvItem);

        tvItem.setClickable(true);

        tvItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                onUserTryAddItemOfPalette(item);
                mDialogSelectFromPalette.dismiss();
            }
        });

        return tvItem;
    }


    /**
     * The size is set in pixels, matching the pixel values read in initObjects. Each item spans
     * the full width, with a bottom margin separating it from the next.
     */
    private void decorViewOfItemOfPalette(TextView tvItem) {

        tvItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
        tvItem.setTextColor(mTextColorMainLight);
        tvItem.setGravity(Gravity.CENTER);

        int padding = mPaddingS;
        tvItem.setPadding(padding, padding, padding, padding);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, mMarginM);
        tvItem.setLayoutParams(layoutParams);
    }


    /**
     * Requests as many free RF channels as the palette type declares, and a shorter list aborts
     * with a toast. Otherwise the channels become outputs or inputs according to isOutChannels,
     * get default names specific to the palette type, and a group of that type is added.
     */
    private void onUserTryAddItemOfPalette(ChannelsGroupType item) {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) return;

        ArrayList<Integer> nextNotAddedChannelsRf =
                mRfIrControllerHelper.getNumbersOfNextNotAddedChannelRf(controllerWithActualData.getParameters(), item.getChannelsCount());

        if(nextNotAddedChannelsRf.size() < item.getChannelsCount()) {

            notifyUserNotAddedChannelsAbsentForConsole();
            return;
        }

        if(item.isOutChannels()) {
            ControllersManager.getInstance().setRfChannelsAsOut(controller.getIdentifier(), nextNotAddedChannelsRf);

        } else {
            ControllersManager.getInstance().setRfChannelsAsIn(controller.getIdentifier(), nextNotAddedChannelsRf);
        }

        // Naming runs after the direction is set, and for both directions, so every channel in the
        // new group gets a palette default name.
        ControllersManager.getInstance().setDefaultNamesOfChannels_RfPalette(controller.getIdentifier(), nextNotAddedChannelsRf, item);

        addConsoleViewForNotActivatedChannels_Palette(item, nextNotAddedChannelsRf);
    }


    private void notifyUserNotAddedChannelsAbsentForConsole() {
        String message = AppCore.getContext().getString(R.string.rf_not_added_channels_absent_for_console);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }


    /**
     * Names the group from the palette type's default name via the groups manager, and builds
     * channel data for the requested numbers. The group keeps the palette type instead of
     * Standard.
     */
    private void addConsoleViewForNotActivatedChannels_Palette(ChannelsGroupType item, ArrayList<Integer> numbersOfActivatingChannels) {

        String typeName = item.getDefaultName();

        String initialName = ChannelsGroupsManager.getInstance().createDefaultNameForNewGroup(controller, false, typeName);

        LinkedHashSet<ChannelData> activatedChannelsData =
                ControllersHelper.createChannelsDataOfAllChannelsOfController(controller, numbersOfActivatingChannels);

        int idInGroupsData = createNextIdInGroupData();
        String sysKey = getSysKeyOfActiveController();

        addGroup(ChannelsGroupsManager.getInstance().createNewGroup(activatedChannelsData, initialName, idInGroupsData, sysKey, item));
    }


    /**
     * Standard consoles share one default title. The one-channel flag lets the groups manager name
     * a single-channel console differently.
     */
    private void addConsoleViewForNotActivatedChannels_Standard(ArrayList<Integer> numbersOfActivatingChannels) {

        boolean consoleHasOneChannel = numbersOfActivatingChannels.size() == 1;
        String defaultTitle = AppCore.getContext().getString(R.string.default_group_title_console);

        String initialName = ChannelsGroupsManager.getInstance().createDefaultNameForNewGroup(controller, consoleHasOneChannel, defaultTitle);

        LinkedHashSet<ChannelData> activatedChannelsData =
                ControllersHelper.createChannelsDataOfAllChannelsOfController(controller, numbersOfActivatingChannels);

        int idInGroupsData = createNextIdInGroupData();
        String sysKey = getSysKeyOfActiveController();

        addGroup(ChannelsGroupsManager.getInstance().createNewGroup(activatedChannelsData, initialName, idInGroupsData, sysKey, ChannelsGroupType.Standard));
    }


    /**
     * Registers the group with the manager first and only then shows it. Every add path in this
     * view ends here, so this is the one place where both happen together.
     */
    private void addGroup(ChannelsGroup channelsGroup) {
        ControllersManager.getInstance().addChannelsGroup_GateRf(controller.getIdentifier(), channelsGroup);
        addConsoleParams(channelsGroup);
    }


    /**
     * Initial fill, in the order the groups manager sorts the groups for display; it runs once,
     * from initViews.
     */
    private void addConsolesParams() {

        for(ChannelsGroup channelsGroup : ChannelsGroupsManager.getInstance().getChannelsGroupsSortedForDisplay(controller)) {

            addConsoleParams(channelsGroup);
        }
    }


    /**
     * Each console view gets this view as its listener, plus the alias, the hardware flag and the
     * type helper it needs. Inserting at childCount - 1 places it before the container's last
     * child. For example, with two consoles and one trailing view it goes to index 2, right after
     * the consoles.
     */
    private void addConsoleParams(ChannelsGroup channelsGroup) {

        RfIrConsoleParamsView consoleParamsView =
                new RfIrConsoleParamsView(activity, channelsGroup, inflater, this, controller.getAlias(), hardwareParamsDisable, mRfIrControllerHelper, null);

        mConsolesParamViews.add(consoleParamsView);

        // Добавляем перед последним элементом контейнера
        mChannelsParamsContainer.addView(consoleParamsView, mChannelsParamsContainer.getChildCount() - 1);
    }


    /**
     * Hidden when no IR-in channel is free; a click adds an IR sensor and dismisses the chooser.
     */
    private void initButAddSensorIr(View dialogView, int countOfNotAddedChannelsIr_In) {

        View button = dialogView.findViewById(R.id.but_add_sensor_ir);

        if(countOfNotAddedChannelsIr_In < 1) {

            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);

        dialogView.findViewById(R.id.but_add_sensor_ir).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                onUserTryAddSensorIr();
                mDialogAddConsoleOrButtonOrSensor.dismiss();
            }
        });
    }


    /**
     * Hidden when no IR-out channel is free; a click adds an IR button and dismisses the chooser.
     */
    private void initButAddButtonIr(View dialogView, int countOfNotAddedChannelsIr_Out) {

        View button = dialogView.findViewById(R.id.but_add_button_ir);

        if(countOfNotAddedChannelsIr_Out < 1) {

            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VibrateHelper.vibrateIfNecessary();

                onUserTryAddButtonIr();
                mDialogAddConsoleOrButtonOrSensor.dismiss();
            }
        });
    }


    /**
     * Takes the next free IR-in channel and marks it with
     * setRfChannelAsInAndSetDefaultNameOfChannel, the same manager call the RF sensor path uses,
     * then shows it as a one-channel standard group.
     */
    private void onUserTryAddSensorIr() {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) return;

        int nextNotAddedChannelIrIn =
                mRfIrControllerHelper.getNumberOfNextNotAddedChannelIrIn(controllerWithActualData.getParameters());

        ControllersManager.getInstance().setRfChannelAsInAndSetDefaultNameOfChannel(controller.getIdentifier(), nextNotAddedChannelIrIn);

        addSensorViewForNotActivatedChannel_Standard(nextNotAddedChannelIrIn);
    }


    /**
     * Takes the next free IR-out channel, marks it through the output call used for RF buttons,
     * then shows it as a one-channel standard group.
     */
    private void onUserTryAddButtonIr() {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        if(controllerWithActualData == null) return;

        int nextNotAddedChannelIrOut =
                mRfIrControllerHelper.getNumberOfNextNotAddedChannelIrOut(controllerWithActualData.getParameters());

        ControllersManager.getInstance().setRfChannelAsOutAndSetDefaultNameOfChannel(controller.getIdentifier(), nextNotAddedChannelIrOut);

        addButtonViewForNotActivatedChannel_Standard(nextNotAddedChannelIrOut);
    }


    /**
     * Returns a fixed 0 for this controller type.
     */
    @Override
    public int getControllerModeCode(){
        return 0;
    }

    /**
     * With hardware params disabled it returns an empty map, so no mode parameter is sent and the
     * uninitialised checkboxes are never read. Otherwise the map holds exactly one entry, the mode
     * parameter.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        if(hardwareParamsDisable) return new HashMap<>();

        Map<Integer, Integer> allParamsByNumbers = new HashMap<>();

        int modeAndFlagsValue = getModeAndFlags(0);

        allParamsByNumbers.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlagsValue);

        return allParamsByNumbers;
    }


    /**
     * Puts the mode byte, computed from freeAccessResult, at index 0 and the flags byte at index
     * 1, then converts the pair with Converter. getAllControllerParameters always passes 0.
     */
    private int getModeAndFlags(int freeAccessResult) {

        byte[] array = new byte[2];

        array[0] = ControllersParametersHelper.getModeByte(freeAccessResult);
        array[1] = getFlagsByte();

        return Converter.byteArrayToInt(array, false);
    }


    /**
     * Starts from 0 and lets the helper add each flag. Internet control and scenarios are stored
     * as disable flags, so an unticked box sets its flag. The Modbus box is passed as it is to the
     * diode flag.
     */
    private byte getFlagsByte() {

        byte flagsBytes = 0;

        boolean disableInternetControl = !mChbInternetControl.isChecked();
        flagsBytes = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsBytes, disableInternetControl);

        boolean enableModBusFlag = mChbModBusControl.isChecked();
        flagsBytes = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsBytes, enableModBusFlag);

        boolean enableScenarios = mChbScenarios.isChecked();
        boolean disableScenarios = !enableScenarios;
        flagsBytes = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsBytes, disableScenarios);

        return flagsBytes;
    }


    /**
     * Merges everything into one HashMap in a fixed order: channel names, the -50 speech switch,
     * the -49 and -48 connection tags, per-channel command tags, temperature visibility and visual
     * type. A number found in two sources keeps the value written later.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {

        Map<Integer, String> allParamsByNumbers = new HashMap<>();

        Map<Integer, String> namesOfChannels = getNamesOfChannels();
        allParamsByNumbers.putAll(namesOfChannels);

        String paramValueSpeechEnable = getParamValueSpeechEnable();
        allParamsByNumbers.put(-50, paramValueSpeechEnable);

        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        allParamsByNumbers.putAll(speechTagsOfConnection);

        Map<Integer, String> speechTagsOfChannelsCommands = getSpeechTagsOfChannelsCommands();
        allParamsByNumbers.putAll(speechTagsOfChannelsCommands);

        // Temperature visibility is written whenever the channel is available and a helper exists,
        // even if initChbTemperatureVisibility hid the row. A null checkbox then writes "gone".
        if(isAvailableTemperatureChannel()) {

            ControllerHelperRfIrBase rfIrHelper = controller.getRfIrHelper();

            if(rfIrHelper != null) {

                String temperatureVisibility = getVisibilityOfChannel(mChbTemperatureVisibility);

                int paramNumberTemperatureVisibility = rfIrHelper.getParamNumberTemperatureVisibility();

                allParamsByNumbers.put(paramNumberTemperatureVisibility, temperatureVisibility);
            }
        }

        String visualType = getVisualType();
        int paramNumberVisualType = mRfIrHelper.getNumberParamVisualType();
        allParamsByNumbers.put(paramNumberVisualType, visualType);

        return allParamsByNumbers;
    }


    /**
     * Maps the spinner's selected position to a visual-type value and returns it as text.
     */
    private String getVisualType() {

        try {

            int selectedItemPosition = spVisualType.getSelectedItemPosition();

            int visualType = mRfIrHelper.getVisualTypeByPosition(selectedItemPosition);

            return String.valueOf(visualType);

        } catch (Exception e) {

            // Any failure in the lookup is logged and the value "0" is returned, so
            // getAllUiParameters always gets a visual-type entry.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVisualType() Exception = " + e);
            return String.valueOf(0);
        }
    }


    /**
     * Requires a helper, a temperature channel and firmware with temperature support. It is used
     * both when building the row and when collecting parameters, so the two decide alike.
     */
    private boolean isAvailableTemperatureChannel() {

        ControllerHelperRfIrBase rfIrHelper = controller.getRfIrHelper();

        return rfIrHelper != null && rfIrHelper.hasTemperatureChannel()
                && FirmwareHelper.isFirmwareWithTemperature_RfIr1m(controller.getFirmwareVersion());
    }


    /**
     * Encodes the box as "visible" or "gone"; a null box counts as gone.
     */
    private String getVisibilityOfChannel(CheckBox chbChannelVisibility) {

        if(chbChannelVisibility == null) return "gone";

        return chbChannelVisibility.isChecked() ? "visible" : "gone";
    }


    /**
     * Merges the channel names of all consoles; a later console overwrites an earlier one on an
     * equal channel number.
     */
    private Map<Integer, String> getNamesOfChannels() {

        Map<Integer, String> namesOfChannelsByNumbers = new HashMap<>();

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {

            Map<Integer, String> namesOfChannels = consoleParamsView.getNamesOfChannels();

            namesOfChannelsByNumbers.putAll(namesOfChannels);
        }

        return namesOfChannelsByNumbers;
    }


    private String getParamValueSpeechEnable() {
        return mChbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }


    /**
     * Writes the edited tags back under the same numbers the init methods read them from: -49 for
     * connected and -48 for disconnected.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {

        Map<Integer, String> speechTagsByNumbers = new HashMap<>();

        String speechTagConnected = getSpeechTagConnected();
        speechTagsByNumbers.put(-49, speechTagConnected);

        String speechTagDisconnected = getSpeechTagDisconnected();
        speechTagsByNumbers.put(-48, speechTagDisconnected);

        return speechTagsByNumbers;
    }


    private String getSpeechTagConnected() {

        return mEtSpeechTagConnected.getText().toString();
    }


    private String getSpeechTagDisconnected() {

        return mEtSpeechTagDisconnected.getText().toString();
    }


    /**
     * Collects the command speech tags of every console into one map, with later consoles winning
     * on equal keys.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsCommands() {

        Map<Integer, String> speechTagsOfChannelsCommands = new HashMap<>();

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {

            Map<Integer, String> speechTagsByNumbers = consoleParamsView.getSpeechTagsOfChannelsCommands();
            speechTagsOfChannelsCommands.putAll(speechTagsByNumbers);
        }

        return speechTagsOfChannelsCommands;
    }


    /**
     * Merges the command titles of every console the same way; a later console overwrites an
     * earlier one on an equal key.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {

        Map<Integer, ArrayList<String>> allChannelCommandsTitleMap = new HashMap<>();

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {

            Map<Integer, ArrayList<String>> consoleCommandsTitleMap = consoleParamsView.getAllCommandsTitles();

            allChannelCommandsTitleMap.putAll(consoleCommandsTitleMap);
        }

        return allChannelCommandsTitleMap;
    }


    /**
     * Returns a new, empty LinkedHashMap on every call.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannelsMap = new LinkedHashMap<>();

        return allowableValuesOfChannelsMap;
    }


    /**
     * An empty old alias is taken to mean the tags were built from the default alias, so the new
     * alias is prefixed. Otherwise the old alias is swapped for the new one as a whole word. Every
     * console is then told about the same change.
     */
    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias){

        if(oldAlias.equals("")) {

            // Контроллер с алиасом по-умолчанию... добавялем слова о связи
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {

            // Отредактированый алиас контроллера... заменяет прежний в словах о связи.
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAlias, newAlias);
        }

        // Уведомим каждую консоль
        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {

            consoleParamsView.onChangedControllerAlias(oldAlias, newAlias);
        }
    }


    /**
     * Prefixes the alias and a space to both tags; for example, "Hall" and "connected" give "Hall
     * connected". An exception is logged, and the fields keep whatever was already set before the
     * failure.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {

        try {

            String prevTagConnected = mEtSpeechTagConnected.getText().toString();
            String newTagConnected = newAlias + " " + prevTagConnected;
            mEtSpeechTagConnected.setText(newTagConnected);

            String prevTagDisconnected = mEtSpeechTagDisconnected.getText().toString();
            String newTagDisconnected = newAlias + " " + prevTagDisconnected;
            mEtSpeechTagDisconnected.setText(newTagDisconnected);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }


    /**
     * Pads each tag with spaces so that the old alias is replaced only as a whole word. For
     * example, with old "Gate" and new "Hall", "Gate connected" becomes " Gate connected ", then "
     * Hall connected ", trimmed to "Hall connected", while "Gateway connected" is left alone. Both
     * aliases are trimmed first.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String oldAlias, String newAlias) {

        try {

            String oldAliasTrim = oldAlias.trim();

            String newAliasTrim = newAlias.trim();

            String oldTagConnected = mEtSpeechTagConnected.getText().toString();
            oldTagConnected = " " + oldTagConnected + " ";
            String newTagConnected = oldTagConnected.replace(" " + oldAliasTrim + " ", " " + newAliasTrim + " ");
            newTagConnected = newTagConnected.trim();
            mEtSpeechTagConnected.setText(newTagConnected);

            String oldTagDisconnected = mEtSpeechTagDisconnected.getText().toString();
            oldTagDisconnected = " " + oldTagDisconnected + " ";
            String newTagDisconnected = oldTagDisconnected.replace(" " + oldAliasTrim + " ", " " + newAliasTrim + " ");
            newTagDisconnected = newTagDisconnected.trim();
            mEtSpeechTagDisconnected.setText(newTagDisconnected);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }


    /**
     * Reacts only to the parameters for this controller; a missing or empty list leaves the
     * consoles as they are.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByControllers) {

        ArrayList<ControllersParameter> params = paramsByControllers.get(controller.getIdentifier());

        if(params == null || params.size() == 0) return;

        // Обновим отображение активности каналов
        updateActivationStateOfChannels(params);
    }


    /**
     * Computes the activated channel numbers once and hands every console the same single-entry
     * map keyed by this controller's identifier.
     */
    private void updateActivationStateOfChannels(Collection<ControllersParameter> parameters){

        LinkedHashSet<Integer> numbersOfActivatedChannels =
                mRfIrControllerHelper.getNumbersOfActivatedChannels(parameters);

        Map<ControllerIdentifier, Collection<Integer>> numbersOfActivatedChannelsByControllers = new HashMap<>();
        numbersOfActivatedChannelsByControllers.put(controller.getIdentifier(), numbersOfActivatedChannels);

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {

            consoleParamsView.updateActivationStatus(numbersOfActivatedChannelsByControllers);
        }
    }


    /**
     * Reports that this view never waits to receive parameters.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }


    /**
     * Channel state changes are ignored by this view.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> changedChannelsOfCurrentControllerByIdentifiers) {
    }


    /**
     * Returns an empty string without any checks.
     */
    @Override
    public String whyBanApplyParams() {

        return "";
    }


    /**
     * Controller time updates are ignored by this view.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> utcTimeMillisecondsOfControllersWithActualData) {
    }


    /**
     * Removes each key's console through the same path as a local removal, which also calls the
     * manager's remove method and refreshes the add button.
     */
    @Override
    public void removeChannelsGroups(Collection<String> keysOfChannelsGroups) {
        // Удаляем пришедшие группы - покажем пользователю.

        for (String keyOfChannelsGroup : keysOfChannelsGroups) {

            removeConsoleWithOptionalSendCommandToDevice(keyOfChannelsGroup);
        }
    }



    /**
     * Keys unknown to the groups manager are skipped. Found groups are appended like new ones, but
     * without the manager registration that addGroup performs.
     */
    @Override
    public void addChannelsGroups(Collection<String> keysOfChannelsGroups) {
        // Добавляем пришедшие группы - покажем пользователю.

        for(String keyOfChannelsGroup : keysOfChannelsGroups) {

            ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(keyOfChannelsGroup);

            if (channelsGroup != null) {
                addConsoleParams(channelsGroup);
            }
        }
    }


    /**
     * Only opens the confirmation dialog; the removal itself runs from that dialog's positive
     * button.
     */
    @Override
    public void onClickButDelete(String keyOfChannelsGroup) {
        // Надо спросить пользователя - действительно ли он хочет удалить консоль группы каналов?
        showDialogConfirmRemoveConsole(keyOfChannelsGroup);
    }


    /**
     * Shows the console's name in the message, using an empty name when the group is unknown or
     * unnamed.
     */
    private void showDialogConfirmRemoveConsole(final String keyOfChannelsGroup) {

        ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(keyOfChannelsGroup);

        String nameOfConsole = channelsGroup != null && channelsGroup.name != null ? channelsGroup.name : "";

        String title = AppCore.getContext().getString(R.string.params_rf_console_remove_dialog_title);
        View titleView = createDialogTitle(title);

        String message = AppCore.getContext().getString(R.string.params_rf_console_remove_dialog_message, nameOfConsole);

        String positiveButtonText = AppCore.getContext().getString(R.string.but_remove);

        String negativeButtonText = AppCore.getContext().getString(R.string.but_cancel);

        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(titleView)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        tryRemoveConsole(keyOfChannelsGroup);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        dialog.dismiss();
                    }
                })
                .create();

        // Button styling runs in onShow because an AlertDialog's buttons exist only once it is
        // shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
            }
        });

        alertDialog.show();
    }


    /**
     * A console with any activated channel needs the device, so a remove command is sent and the
     * view is not removed here; removeChannelsGroups removes the views for the keys it is given.
     * Otherwise the group is removed through the manager and its view is dropped at once.
     */
    private void tryRemoveConsole(String keyOfChannelsGroup) {

        boolean anyChannelOfGroupActivated = ChannelsGroupsManager.getInstance().isAnyChannelOfGroupActivated(keyOfChannelsGroup);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryRemoveConsole()" +
                " keyOfChannelsGroup = " + keyOfChannelsGroup + ", anyChannelOfGroupActivated = " + anyChannelOfGroupActivated);

        if(anyChannelOfGroupActivated) {

            tryRemoveConsoleWithActivatedChannel(keyOfChannelsGroup);

        } else {

            removeConsoleWithOptionalSendCommandToDevice(keyOfChannelsGroup);
        }
    }


    /**
     * With hardware params disabled, a console with activated channels cannot be removed, and a
     * toast names the controller.
     */
    private void tryRemoveConsoleWithActivatedChannel(String keyOfChannelsGroup) {

        if(hardwareParamsDisable) {

            notifyUserCannotRemoveConsole_HardwareParamsDisable();
            return;
        }

        sendCommandToDeviceOfRemoveConsole(keyOfChannelsGroup);
    }


    private void notifyUserCannotRemoveConsole_HardwareParamsDisable() {

        String message = AppCore.getContext().getString(R.string.params_rf_console_remove_failed_controller_inactive, controller.getAlias());
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }


    private void sendCommandToDeviceOfRemoveConsole(String keyOfChannelsGroup) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendCommandToDeviceOfRemoveConsole()" +
                " call sendCommandRemoveChannelsGroup_GateRf() keyOfChannelsGroup = " + keyOfChannelsGroup);
        ControllersManager.getInstance().sendCommandRemoveChannelsGroup_GateRf(controller.getIdentifier(), keyOfChannelsGroup);
    }


    /**
     * Removes the group through the manager first, then the view, then recomputes the add button,
     * since the freed channels may make it visible again.
     */
    private void removeConsoleWithOptionalSendCommandToDevice(String keyOfChannelsGroup) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeConsoleWithOptionalSendCommandToDevice()" +
                " call removeChannelsGroupWithOptionalSendCommandToDevice_GateRf() keyOfChannelsGroup = " + keyOfChannelsGroup);
        ControllersManager.getInstance().removeChannelsGroupWithOptionalSendCommandToDevice_GateRf(controller.getIdentifier(), keyOfChannelsGroup);
        removeViewOfConsole(keyOfChannelsGroup);
        setVisibilityOfButAddByControllerParams();
    }


    /**
     * Looks up the controller from the channel data rather than from this view's controller. An
     * already activated channel needs confirmation before it is reactivated; an inactive one is
     * activated directly.
     */
    @Override
    public void onClickActivateChannel(ChannelData channelData) {

        Controller controllerWithActualData =
                ControllersManager.getInstance().getControllerByIdentifier(channelData.controllerIdentifier);

        if(controllerWithActualData == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickActivateChannel()" +
                    " RETURN, controllerWithActualData == NULL, controllerIdentifier = " + channelData.controllerIdentifier);
            return;
        }

        boolean channelActivated =
                mRfIrControllerHelper.isChannelActivated(controllerWithActualData.getParameters(), channelData.channelNumber);

        if(channelActivated) {
            // Если канал активирован, надо подтвердить реактивацию
            showDialogConfirmReactivateChannel(channelData.channelNumber);
        } else {
            activateChannel(channelData.channelNumber);
        }
    }


    /**
     * Always asks before resetting a channel.
     */
    @Override
    public void onClickDeactivateChannel(ChannelData channelData) {
        showDialogConfirmResetChannel(channelData.channelNumber);
    }


    /**
     * An empty group is logged and ignored, since its first channel supplies the controller
     * identifier. If any channel is already activated, the user must confirm, and may choose the
     * previous parameters when ChannelsGroupHelper allows it. Otherwise activation starts directly
     * with new parameters.
     */
    @Override
    public void onClickActivateConsole(ChannelsGroup channelsGroup) {

        if(channelsGroup.channels.size() == 0) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickActivateConsole() RETURN, channelsGroup.channels.size() == 0");
            return;
        }

        // Консоль посвящена только одному контроллеру
        ChannelData anyChannelDataOfChannelsGroup = channelsGroup.channels.iterator().next();

        ControllerIdentifier controllerIdentifier = anyChannelDataOfChannelsGroup.controllerIdentifier;

        Controller controllerWithActualData = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if(controllerWithActualData == null) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickActivateConsole() RETURN, controllerWithActualData == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        // The activation check covers every channel number in the group, so a single active
        // channel is enough to require confirmation.
        List<Integer> allNumbersOfChannelsOfChannelsGroup = ChannelsGroupHelper.getChannelsNumbersAsList(channelsGroup);

        boolean anyChannelOfChannelsGroupActivated =
                mRfIrControllerHelper.isAnyChannelActivated(controllerWithActualData.getParameters(), allNumbersOfChannelsOfChannelsGroup);

        if(anyChannelOfChannelsGroupActivated) {

            // Если уже активирован хотя бы один канал, надо подтвердить реактивацию

            // Если есть предыдущие параметры, предлагаем пользователю восстановить их.
            if(ChannelsGroupHelper.canReactivateConsoleWithPrevParams(channelsGroup)) {

                showDialogConfirmReactivateConsoleWithPrevOrNewParams(channelsGroup);

            } else {

                showDialogConfirmReactivateConsoleWithNewParams(channelsGroup);
            }

        } else {

            activateConsoleWithNewParams(channelsGroup);
        }
    }


    @Override
    public void onClickDeactivateConsole(ChannelsGroup channelsGroup) {

        showDialogConfirmResetConsole(channelsGroup);
    }


    /**
     * Confirming calls activateChannel, which still checks that hardware params are enabled before
     * reaching the model.
     */
    private void showDialogConfirmReactivateChannel(final int channelNumber) {

        String title = AppCore.getContext().getString(R.string.params_rf_channel_reactivate_dialog_title);
        View titleView = createDialogTitle(title);

        String message = AppCore.getContext().getString(R.string.params_rf_channel_reactivate_dialog_message);

        String positiveButtonText = AppCore.getContext().getString(R.string.params_rf_console_but_activate);

        String negativeButtonText = AppCore.getContext().getString(R.string.but_cancel);

        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(titleView)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        activateChannel(channelNumber);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
            }
        });

        alertDialog.show();
    }


    /**
     * The positive button restores the previous parameters and the negative button activates with
     * new ones; neither is a plain cancel, so only cancelling the dialog leaves the console
     * untouched.
     */
    private void showDialogConfirmReactivateConsoleWithPrevOrNewParams(final ChannelsGroup channelsGroup) {

        String title = AppCore.getContext().getString(R.string.params_rf_console_reactivate_with_prev_or_new_params_dialog_title);
        View titleView = createDialogTitle(title);

        String message =
                AppCore.getContext().getString(R.string.params_rf_console_reactivate_dialog_with_prev_or_new_params_message, channelsGroup.name);

        String positiveButtonText = AppCore.getContext().getString(R.string.params_rf_console_but_setting_up_prev_params);

        String negativeButtonText = AppCore.getContext().getString(R.string.params_rf_console_but_setting_up_new_params);

        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(titleView)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        activateConsoleWithPrevParams(channelsGroup);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        activateConsoleWithNewParams(channelsGroup);
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
            }
        });

        alertDialog.show();
    }


    /**
     * Shown when no previous parameters can be restored; only confirming activates, with new
     * parameters.
     */
    private void showDialogConfirmReactivateConsoleWithNewParams(final ChannelsGroup channelsGroup) {

        String title = AppCore.getContext().getString(R.string.params_rf_console_reactivate_dialog_title);
        View titleView = createDialogTitle(title);

        String message =
                AppCore.getContext().getString(R.string.params_rf_console_reactivate_dialog_message, channelsGroup.name);

        String positiveButtonText = AppCore.getContext().getString(R.string.params_rf_console_but_activate);

        String negativeButtonText = AppCore.getContext().getString(R.string.but_cancel);

        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(titleView)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        activateConsoleWithNewParams(channelsGroup);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
            }
        });

        alertDialog.show();
    }


    /**
     * The title and the positive button share the reset caption; confirming calls
     * deactivateChannel.
     */
    private void showDialogConfirmResetChannel(final int channelNumber) {

        String title = AppCore.getContext().getString(R.string.params_rf_console_but_reset);
        View titleView = createDialogTitle(title);

        String message = AppCore.getContext().getString(R.string.params_rf_channel_reset_dialog_message);

        String positiveButtonText = AppCore.getContext().getString(R.string.params_rf_console_but_reset);

        String negativeButtonText = AppCore.getContext().getString(R.string.but_cancel);

        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(titleView)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        deactivateChannel(channelNumber);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
            }
        });

        alertDialog.show();
    }


    /**
     * Confirming resets the whole group through deactivateConsole.
     */
    private void showDialogConfirmResetConsole(final ChannelsGroup channelsGroup) {

        String title = AppCore.getContext().getString(R.string.params_rf_console_reset_dialog_title);
        View titleView = createDialogTitle(title);

        String message = AppCore.getContext().getString(R.string.params_rf_console_reset_dialog_message, channelsGroup.name);

        String positiveButtonText = AppCore.getContext().getString(R.string.params_rf_console_but_reset);

        String negativeButtonText = AppCore.getContext().getString(R.string.but_cancel);

        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity, ThemeHelper.getIdInResourceAlertDialogTheme())
                .setCustomTitle(titleView)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        deactivateConsole(channelsGroup);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VibrateHelper.vibrateIfNecessary();

                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
            }
        });

        alertDialog.show();
    }


    /**
     * The model is called only when the base class reports hardware params enabled; otherwise a
     * toast explains why.
     */
    private void activateChannel(int channelNumber) {

        if(isHardwareParamsEnable()) {

            AppCore.getModel().activateChannelFromUi
                    (controller.getIdentifier(), channelNumber);
        } else {

            notifyHardwareParamsDisable();
        }
    }


    /**
     * After activation with previous parameters is requested, the console test dialog for the
     * group opens immediately, without waiting for any reply.
     */
    private void activateConsoleWithPrevParams(ChannelsGroup channelsGroup) {

        if(isHardwareParamsEnable()) {

            AppCore.getModel().activateConsoleWithPrevParamsFromUi(channelsGroup);

            DialogFactory.showDialogChannelsConsoleTestAfterActivation(activity, channelsGroup);

        } else {

            notifyHardwareParamsDisable();
        }
    }


    /**
     * Same as the previous-parameter path, but with new parameters; the test dialog also opens
     * right after the request.
     */
    private void activateConsoleWithNewParams(ChannelsGroup channelsGroup) {

        if(isHardwareParamsEnable()) {

            AppCore.getModel().activateConsoleWithNewParamsFromUi(channelsGroup);

            DialogFactory.showDialogChannelsConsoleTestAfterActivation(activity, channelsGroup);

        } else {

            notifyHardwareParamsDisable();
        }
    }


    /**
     * Resets one channel through the model when hardware params are enabled, otherwise explains
     * why not.
     */
    private void deactivateChannel(int channelNumber) {

        if(isHardwareParamsEnable()) {

            AppCore.getModel().deactivateChannelFromUi
                    (controller.getIdentifier(), channelNumber);
        } else {

            notifyHardwareParamsDisable();
        }
    }


    /**
     * Resets every channel of the group through the model under the same hardware-params
     * condition.
     */
    private void deactivateConsole(ChannelsGroup channelsGroup) {

        if(isHardwareParamsEnable()) {

            AppCore.getModel().deactivateConsoleFromUi(channelsGroup);

        } else {

            notifyHardwareParamsDisable();
        }
    }


    /**
     * Logs the reason from whyBanChangeHardwareParams and shows it as an error toast.
     */
    private void notifyHardwareParamsDisable() {

        String message = whyBanChangeHardwareParams();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyHardwareParamsDisable() message = " + message);
        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);
    }


    /**
     * Checks the reasons in order: missing permission for the active system, then a controller
     * that is inactive or has no channels, and otherwise a generic error text.
     */
    private String whyBanChangeHardwareParams() {

        ControllersManager controllersManager = ControllersManager.getInstance();

        if(!controllersManager.canChangeParamsOfControllersOfActiveSystem()) {

            return AppCore.getContext().getString(R.string.permission_change_controllers_param_denied);
        }

        ControllerIdentifier controllerIdentifier = controller.getIdentifier();
        boolean controllerActiveAndGotChannels = controllersManager.isControllerActiveAndGotChannels(controllerIdentifier);

        if(!controllerActiveAndGotChannels) {

            // Uses the plural form for quantity 1 and passes the alias as its format argument.
            return AppCore.getContext().getResources().getQuantityString
                    (R.plurals.controllers_not_connected, 1, controller.getAlias());
        }

        return AppCore.getContext().getString(R.string.error);
    }


    /**
     * An index of -1 means the key is not listed, and nothing happens. The container and the list
     * are updated at the same index.
     */
    private void removeViewOfConsole(String keyOfChannelsGroup) {

        int indexOfRfConsoleParamsView = getIndexOfConsole(keyOfChannelsGroup);
        if(indexOfRfConsoleParamsView == -1) return;

        mChannelsParamsContainer.removeViewAt(indexOfRfConsoleParamsView);
        mConsolesParamViews.remove(indexOfRfConsoleParamsView);
    }


    /**
     * Linear search by group key, returning the position of the first match in
     * mConsolesParamViews.
     */
    private int getIndexOfConsole(String keyOfChannelsGroup) {

        int i = 0;

        for(RfIrConsoleParamsView consoleView : mConsolesParamViews) {

            if(consoleView.getKeyOfChannelsGroup().equals(keyOfChannelsGroup)) return i;

            i++;
        }

        return -1;
    }


    /**
     * Maps each shown group's key to the name currently entered in its console view; equal keys
     * keep the last console's name.
     */
    public Map<String, String> getNamesOfChannelsGroupsByKeysOfGroups() {

        Map<String, String> namesOfChannelsGroupsByKeysOfGroups = new HashMap<>();

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {

            String channelsGroupKey = consoleParamsView.getChannelsGroupKey();
            String nameOfChannelsGroup = consoleParamsView.getConsoleName();

            namesOfChannelsGroupsByKeysOfGroups.put(channelsGroupKey, nameOfChannelsGroup);
        }

        return namesOfChannelsGroupsByKeysOfGroups;
    }


}
