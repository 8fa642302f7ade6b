/*
 * Builds the parameter screen for one DEA drive controller and turns what the user edits back into
 * parameter maps. The constructor first loads shared resources in initObjects and then builds and
 * fills the inflated layout in initViews, from the controller's parameters, its channels and the
 * command aliases of the active system. The base class reads the results through
 * getAllControllerParameters, getAllUiParameters and getAllCommandsTitles. A remote configuration
 * section starts or stops a session through the app model, and its countdown is refreshed from
 * channel-state callbacks. When onControllerAliasChanged runs, the alias inside every speech tag
 * field is rewritten.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DeaDrive1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.DeaRemoteConfigHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.pickers.WheelHourPicker;
import com.mivolin.imcontrollers.gui.viewitems.pickers.WheelMinSecPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hardware-level settings (mode flags, input descriptions, remote configuration) exist only when
 * the base class's hardwareParamsDisable is false. Text settings such as names, speech tags,
 * command titles and display mode are always built.
 */
public class DeaDrive1MParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cDeaDrive1MParametersView";
    /**
     * Prefix for every log line written through MivoLinLogWriter, so each entry names this class
     * and then the method that failed.
     */
    private static final String TAG_LOG = "cDeaDrive1MParametersView ";

    /**
     * Empty placeholder shown in a name field when reading its channel fails. It is also the start
     * value of the secret code and the seed of each speech tag before it is resolved.
     */
    private static final String CODE_ABSENT = "";
    /**
     * Resolved once when the class loads, so the application context must already be available at
     * that point. initTvSecretCode and the copy button compare the secret code against this text.
     */
    private static final String CODE_UNDEFINED = App.getContext().getString(R.string.undefined);

    private View mMainView;

    private Resources mR;

    /**
     * Built once in initObjects from the display_modes_dea string array and attached to
     * spDisplayMode in initSpinner. The selected position is what getDisplayMode returns.
     */
    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;
    private Spinner spDisplayMode;

    /**
     * The three checkboxes below are only looked up when hardware params are enabled; otherwise
     * they stay null, which is why getAllControllerParameters returns early in that case.
     */
    private CheckBox mChbInternetControl;
    private CheckBox mChbModBusControl;
    private CheckBox mChbScenarios;
    private CheckBox mChbSpeechStatus;

    /**
     * Chevron icons placed on the right of each collapsible section title: down while the section
     * is hidden, up while it is shown.
     */
    private Drawable mArrowDown;
    private Drawable mArrowUp;

    /**
     * Icons for the remote configuration connection indicator, chosen in
     * updateRemoteConfigConnection by whether the connection succeeded.
     */
    private Drawable mDrActive;
    private Drawable mDrInactive;

    private TextView mTvContainerTitleOutDrive;
    private TextView mTvContainerTitleOutLock;
    private TextView mTvContainerTitleChannelsInVariable;
    private TextView mTvContainerTitleSpeechTags;

    private EditText mChOutDriveName;
    private EditText mChOutLockName;

    /**
     * The four drive command fields are assigned together in initCommandsViewsOfChOutDrive, so
     * they are either all set or all null. getCommandsTitlesOutDrive relies on this by checking
     * only the open field.
     */
    private EditText mChOutDriveCommandOpen;
    private EditText mChOutDriveCommandPartOpen;
    private EditText mChOutDriveCommandClose;
    private EditText mChOutDriveCommandStop;

    private EditText mChOutLockCommandOn;

    /**
     * Holds the four channel speech tag fields (opening, opened, closing, closed) in the order
     * they are created. The alias-change handlers loop over this list, while the connected and
     * disconnected fields are handled separately.
     */
    private ArrayList<EditText> mAllEtOfSpeechTags = new ArrayList<>();
    private EditText mEtSpeechTagOpening;
    private EditText mEtSpeechTagOpened;
    private EditText mEtSpeechTagClosing;
    private EditText mEtSpeechTagClosed;

    private EditText mEtSpeechTagConnected;
    private EditText mEtSpeechTagDisconnected;

    /**
     * Localized suffixes used to build default channel speech tags when no stored tag exists.
     */
    private String mSpeechTagOpening;
    private String mSpeechTagOpened;
    private String mSpeechTagClosing;
    private String mSpeechTagClosed;

    /**
     * Created anew each time the remote config dialog view is built, and read by
     * applyRemoteConfigSettings when Apply is pressed.
     */
    private WheelHourPicker mHourPicker;
    private WheelMinSecPicker mMinPicker;

    private ImageView mIvRemoteConfigConnection;
    private TextView mTvRemoteConfigCountdownTimer;

    /**
     * Starts empty, so the first opening of the remote config dialog always generates a code. Any
     * later opening also regenerates it unless the value equals CODE_UNDEFINED.
     */
    private String mRemoteConfigSecretCode = CODE_ABSENT;

    public DeaDrive1MParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                    Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        // initObjects must run first: initViews uses mR, the arrow drawables, the speech tag
        // suffixes and the display mode adapter that it prepares.
        initObjects();
        initViews();
    }

    private void initObjects() {
        mR = getContext().getResources();
        initSpinnerAdapterDisplayMode();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
    }

    private void initSpinnerAdapterDisplayMode() {
        // Copies the resource array into a mutable list before wrapping it in the adapter used by
        // the display mode spinner.
        ArrayList<String> alDisplayModes = new ArrayList<>(Arrays.asList(mR.getStringArray(R.array.display_modes_dea)));
        spinnerArrayAdapterDisplayMode = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item_multy_lines,
                alDisplayModes);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // Vector drawables are created with the application context's resources and a null theme,
        // so they do not follow the activity theme.
        mArrowDown = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.chevron_down, null);

        mArrowUp = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.chevron_up, null);

        mDrActive = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.relay_in_active, null);

        mDrInactive = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.relay_in_inactive, null);
    }

    private void initSpeechTagsDefaultValues() {
        mSpeechTagOpening = mR.getString(R.string.speech_tag_opening);
        mSpeechTagOpened = mR.getString(R.string.speech_tag_opened);
        mSpeechTagClosing = mR.getString(R.string.speech_tag_closing);
        mSpeechTagClosed = mR.getString(R.string.speech_tag_closed);
    }

    private void initViews() {
        // The layout is inflated without attaching and then added to this view, so later lookups
        // may use either mMainView.findViewById or this view's own findViewById.
        mMainView = inflater.inflate(R.layout.controller_parameters_view_dea_drive_1m, parentViewGroup, false);
        addView(mMainView);

        // With hardware params disabled, the mode checkboxes, IP, input descriptions and remote
        // config sections are hidden and none of their fields are initialized. Code that reads
        // those fields must guard against null.
        if (hardwareParamsDisable) {
            mMainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.ll_dea_drive_1m_param_in_channels_variable_main_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.dea_drive_1m_param_remote_config_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
            initViewOfInChannelsVariables();
            initRemoteConfigSwitch();
            initRemoteConfigCountdownTimer();
            initRemoteConfigConnection();
        }

        // The remote config container is hidden separately for firmware without remote
        // configuration. Its views have still been initialized above when hardware params are
        // enabled, so callbacks may still update them.
        if (!FirmwareHelper.isDeaDriveWithRemoteConfig(controller.getFirmwareVersion())) {
            mMainView.findViewById(R.id.dea_drive_1m_param_remote_config_container).setVisibility(View.GONE);
        }

        // The speech checkbox sets the visibility of the speech tag containers. The tag fields are
        // filled afterwards, whatever that visibility is.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // The out drive name must be filled before the channel speech tags, because their defaults
        // read getOutDriveName from this field.
        initEditTextOutDriveName();
        initEditTextOutLockName();
        initCommandsViews();

        // Each section starts with the down arrow whatever the layout's starting visibility of the
        // container. From then on the arrow and the visibility are flipped together on each click.
        initContainerTitleOutDrive();
        initContainerTitleOutLock();
        initContainerTitleChannelsInVariable();
        initContainerTitleSpeechTags();

        initEditTextSpeechTagOpening();
        initEditTextSpeechTagOpened();
        initEditTextSpeechTagClosing();
        initEditTextSpeechTagClosed();

        initSpinnerDisplayMode();

        // Runs last so that the font replacement reaches every view created by the steps above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mMainView);
    }

    private void initContainerTitleOutDrive() {
        mTvContainerTitleOutDrive = (TextView) findViewById(R.id.tv_dea_drive_1m_param_out_drive_container);
        mTvContainerTitleOutDrive.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
        mTvContainerTitleOutDrive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The section's current visibility decides the toggle: a visible container is
                // hidden and gets the down arrow, and anything else (GONE or INVISIBLE) is shown
                // with the up arrow.
                if (findViewById(R.id.ll_dea_drive_1m_param_out_drive_container).getVisibility() == View.VISIBLE) {
                    mTvContainerTitleOutDrive.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
                    findViewById(R.id.ll_dea_drive_1m_param_out_drive_container).setVisibility(View.GONE);
                } else {
                    mTvContainerTitleOutDrive.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowUp, null);
                    findViewById(R.id.ll_dea_drive_1m_param_out_drive_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initContainerTitleOutLock() {
        mTvContainerTitleOutLock = (TextView) findViewById(R.id.tv_dea_drive_1m_param_out_lock_container);
        mTvContainerTitleOutLock.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
        mTvContainerTitleOutLock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle as the out drive section, applied to the electric lock output
                // container.
                if (findViewById(R.id.ll_dea_drive_1m_param_out_lock_container).getVisibility() == View.VISIBLE) {
                    mTvContainerTitleOutLock.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
                    findViewById(R.id.ll_dea_drive_1m_param_out_lock_container).setVisibility(View.GONE);
                } else {
                    mTvContainerTitleOutLock.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowUp, null);
                    findViewById(R.id.ll_dea_drive_1m_param_out_lock_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initContainerTitleChannelsInVariable() {
        mTvContainerTitleChannelsInVariable = (TextView) findViewById(R.id.tv_dea_drive_1m_param_in_channels_variable_container);
        mTvContainerTitleChannelsInVariable.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
        mTvContainerTitleChannelsInVariable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle, for the container that lists the descriptions of the variable
                // inputs.
                if (findViewById(R.id.ll_dea_drive_1m_param_in_channels_variable_container).getVisibility() == View.VISIBLE) {
                    mTvContainerTitleChannelsInVariable.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
                    findViewById(R.id.ll_dea_drive_1m_param_in_channels_variable_container).setVisibility(View.GONE);
                } else {
                    mTvContainerTitleChannelsInVariable.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowUp, null);
                    findViewById(R.id.ll_dea_drive_1m_param_in_channels_variable_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initContainerTitleSpeechTags() {
        mTvContainerTitleSpeechTags = (TextView) findViewById(R.id.tv_dea_drive_1m_param_speech_tags_container);
        mTvContainerTitleSpeechTags.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
        mTvContainerTitleSpeechTags.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle, for the channel speech tags container (opening, opened, closing,
                // closed).
                if (findViewById(R.id.ll_dea_drive_1m_param_speech_tags_container).getVisibility() == View.VISIBLE) {
                    mTvContainerTitleSpeechTags.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
                    findViewById(R.id.ll_dea_drive_1m_param_speech_tags_container).setVisibility(View.GONE);
                } else {
                    mTvContainerTitleSpeechTags.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowUp, null);
                    findViewById(R.id.ll_dea_drive_1m_param_speech_tags_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The three mode checkboxes each re-read the mode parameter value, which combines a mode byte
     * and a flags byte, and test one flag in it. getFlagsByte later rebuilds the flags from these
     * checkboxes.
     */
    private void initCheckBoxInternetControl() {
        mChbInternetControl = (CheckBox) mMainView.findViewById(R.id.params_internet_control);
        int modeAndFlags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(modeAndFlags);
        mChbInternetControl.setChecked(isEnableInternetControl);
    }

    private void initCheckBoxModbusControl() {
        mChbModBusControl = (CheckBox) mMainView.findViewById(R.id.params_diode);
        int modeAndFlags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableModBusControl = ControllersParametersHelper.isEnableModBusControl(modeAndFlags);
        mChbModBusControl.setChecked(isEnableModBusControl);
    }

    private void initCheckBoxScenarios() {
        mChbScenarios = (CheckBox) mMainView.findViewById(R.id.chb_params_scenarios);
        int modeAndFlags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(modeAndFlags);
        mChbScenarios.setChecked(isEnableScenarios);
    }

    private void initTextViewIp() {
        // The address comes from ControllersManager by controller identifier and is shown after
        // the literal prefix "IP ".
        String ipInHomeNetwork = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        String strIp = "IP " + ipInHomeNetwork;
        TextView tvIp = (TextView) mMainView.findViewById(R.id.params_ip);
        tvIp.setText(strIp);
    }

    private void initCheckBoxSpeech() {
        mChbSpeechStatus = (CheckBox) mMainView.findViewById(R.id.chb_params_speech);
        // The initial checked state is applied to the tag containers before the listener is
        // attached, so setting it here does not trigger the voice notification warning.
        boolean isEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        mChbSpeechStatus.setChecked(isEnable);
        setVisibilityForAllSpeechElements(isEnable ? View.VISIBLE : View.GONE);
        mChbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                // Turning speech on while voice notifications are disabled in app preferences
                // prompts the user through the base class. Turning it off only hides the tag
                // containers.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }

            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        mEtSpeechTagConnected = (EditText) mMainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter paramOfChTagConnect = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                controller.getParameters());

        // A missing parameter or a title of exactly five spaces counts as unset, and the default
        // becomes the controller alias, a space, and the localized connected text.
        if (paramOfChTagConnect == null || paramOfChTagConnect.getTitle().equals("     ")) {
            mEtSpeechTagConnected.setText(controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected));
        } else {
            mEtSpeechTagConnected.setText(paramOfChTagConnect.getTitle());
        }
    }

    private void initEditTextSpeechTagDisconnected() {
        mEtSpeechTagDisconnected = (EditText) mMainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter paramOfChTagDisconnect = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                controller.getParameters());
        // Same rule as the connected tag: a missing parameter or a five-space title falls back to
        // alias plus the localized disconnected text.
        if (paramOfChTagDisconnect == null || paramOfChTagDisconnect.getTitle().equals("     ")) {
            mEtSpeechTagDisconnected.setText(controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected));
        } else {
            mEtSpeechTagDisconnected.setText(paramOfChTagDisconnect.getTitle());
        }
    }

    /**
     * Shows or hides the connected and disconnected rows, the explanation text and the channel
     * speech tags container together.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.dea_drive_1m_param_speech_tags_main_container).setVisibility(visibility);
    }

    private void initEditTextOutDriveName() {
        mChOutDriveName = (EditText) mMainView.findViewById(R.id.params_dea_drive_1m_out_drive_name);
        // Channel 0 is the drive output. A null or empty name falls back to the localized default,
        // and any exception during the lookup leaves the field empty and is logged.
        try {
            String outDriveName = controller.getChannel(0).getName();
            if (outDriveName == null || outDriveName.equals("")) {
                outDriveName = mR.getString(R.string.controllers_channel_out_drive);
            } else {
                outDriveName = controller.getChannel(0).getName();
            }
            mChOutDriveName.setText(outDriveName);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOutDriveName() Exception = " + e);
            mChOutDriveName.setText(CODE_ABSENT);
        }
        // The focus listener comes from the base class and is shared with the lock name and the
        // channel speech tag fields.
        mChOutDriveName.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOutLockName() {
        mChOutLockName = (EditText) mMainView.findViewById(R.id.params_dea_drive_1m_out_lock_name);
        try {
            // Channel 1 is the electric lock output, with the same fallback rules as the drive
            // name: default text when the name is null or empty, empty text on exception.
            String outLockName = controller.getChannel(1).getName();
            if (outLockName == null || outLockName.equals("")) {
                outLockName = mR.getString(R.string.controllers_channel_out_electric_lock);
            } else {
                outLockName = controller.getChannel(1).getName();
            }
            mChOutLockName.setText(outLockName);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOutLockName() Exception = " + e);
            mChOutLockName.setText(CODE_ABSENT);
        }
        mChOutLockName.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Fills six read-only labels for the variable inputs 0 to 5, each through
     * initViewOfInChannelVariable with its own input index.
     */
    private void initViewOfInChannelsVariables() {
        initViewOfInChannelVariable1();
        initViewOfInChannelVariable2();
        initViewOfInChannelVariable3();
        initViewOfInChannelVariable4();
        initViewOfInChannelVariable5();
        initViewOfInChannelVariable6();
    }

    private void initViewOfInChannelVariable1() {
        TextView tvIn1 = (TextView) mMainView.findViewById(R.id.params_dea_drive_1m_in_var1_type);
        initViewOfInChannelVariable((byte) 0, tvIn1);
    }


    private void initViewOfInChannelVariable2() {
        TextView tvIn2 = (TextView) mMainView.findViewById(R.id.params_dea_drive_1m_in_var2_type);
        initViewOfInChannelVariable((byte) 1, tvIn2);
    }

    private void initViewOfInChannelVariable3() {
        TextView tvIn3 = (TextView) mMainView.findViewById(R.id.params_dea_drive_1m_in_var3_type);
        initViewOfInChannelVariable((byte) 2, tvIn3);
    }

    private void initViewOfInChannelVariable4() {
        TextView tvIn4 = (TextView) mMainView.findViewById(R.id.params_dea_drive_1m_in_var4_type);
        initViewOfInChannelVariable((byte) 3, tvIn4);
    }

    private void initViewOfInChannelVariable5() {
        TextView tvIn5 = (TextView) mMainView.findViewById(R.id.params_dea_drive_1m_in_var5_type);
        initViewOfInChannelVariable((byte) 4, tvIn5);
    }

    private void initViewOfInChannelVariable6() {
        TextView tvIn6 = (TextView) mMainView.findViewById(R.id.params_dea_drive_1m_in_var6_type);
        initViewOfInChannelVariable((byte) 5, tvIn6);
    }

    private void initViewOfInChannelVariable(byte inChannelNumb, TextView tvIn) {
        // The description is built by DeaDrive1mHelper from the input index and the controller's
        // parameter list. This method only puts the result on screen.
        String inVarTypeDescription = DeaDrive1mHelper.getChannelInVariableTypeDescription(inChannelNumb,
                controller.getParameters());
        tvIn.setText(inVarTypeDescription);
    }

    private void initCommandsViews() {
        // Command aliases are stored per system, so without an active system key no command field
        // is looked up. All command fields then stay null and getAllCommandsTitles reports empty
        // lists.
        final String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals("")) {
            return;
        }
        initCommandsViewsOfChOutDrive(systemKey);
        initCommandsViewsOfChOutLock(systemKey);
    }

    private void initCommandsViewsOfChOutDrive(String systemKey) {
        final Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 0);
        // Without channel 0 the four drive command fields stay null. getCommandsTitlesOutDrive
        // checks the open field and then returns an empty list.
        if (channel == null) {
            return;
        }
        initEditTextChOutDriveCommandOpen(systemKey, channel);
        initEditTextChOutDriveCommandPartOpen(systemKey, channel);
        initEditTextChOutDriveCommandClose(systemKey, channel);
        initEditTextChOutDriveCommandStop(systemKey, channel);
    }

    private void initEditTextChOutDriveCommandOpen(String activeSystemKey, Channel channel) {
        mChOutDriveCommandOpen = (EditText) mMainView.findViewById(R.id.et_params_dea_drive_1m_command_open);
        // The channel key together with the active system key selects this channel's command set
        // in ChannelCommandsManager. The OutOpen command's alias is shown, or the localized open
        // label when the command is absent or its alias is empty.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager objChannelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commandsOfChannel = objChannelCommandsManager
                .getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 cmdOpen = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOpen);
        String openCmdAlias = cmdOpen == null || cmdOpen.getAlias().equals("") ? mR.getString(R.string.controllers_but_open)
                : cmdOpen.getAlias();
        mChOutDriveCommandOpen.setText(openCmdAlias);
    }

    private void initEditTextChOutDriveCommandPartOpen(String activeSystemKey, Channel channel) {

        mChOutDriveCommandPartOpen = (EditText) mMainView.findViewById(R.id.et_params_dea_drive_1m_command_part_open);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager objChannelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commandsOfChannel = objChannelCommandsManager
                .getCommandsOfChannel(activeSystemKey, channelKey);
        // Same lookup as the open command, but for OutPartOpen, with the localized part-open label
        // as fallback.
        ChannelCommand_v2 cmdOpen = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutPartOpen);
        String openCmdAlias = cmdOpen == null || cmdOpen.getAlias().equals("") ? mR.getString(R.string.controllers_but_part_open)
                : cmdOpen.getAlias();
        mChOutDriveCommandPartOpen.setText(openCmdAlias);
    }

    private void initEditTextChOutDriveCommandClose(String activeSystemKey, Channel channel) {

        mChOutDriveCommandClose = (EditText) mMainView.findViewById(R.id.et_params_dea_drive_1m_command_close);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager objChannelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commandsOfChannel = objChannelCommandsManager
                .getCommandsOfChannel(activeSystemKey, channelKey);
        // Same lookup, for OutClose, falling back to the localized close label.
        ChannelCommand_v2 cmdOpen = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutClose);
        String openCmdAlias = cmdOpen == null || cmdOpen.getAlias().equals("") ? mR.getString(R.string.controllers_but_close)
                : cmdOpen.getAlias();
        mChOutDriveCommandClose.setText(openCmdAlias);
    }

    private void initEditTextChOutDriveCommandStop(String activeSystemKey, Channel channel) {

        mChOutDriveCommandStop = (EditText) mMainView.findViewById(R.id.et_params_dea_drive_1m_command_stop);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager objChannelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commandsOfChannel = objChannelCommandsManager
                .getCommandsOfChannel(activeSystemKey, channelKey);
        // Same lookup, for OutStop, falling back to the localized stop label.
        ChannelCommand_v2 cmdOpen = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutStop);
        String openCmdAlias = cmdOpen == null || cmdOpen.getAlias().equals("") ? mR.getString(R.string.controllers_but_stop)
                : cmdOpen.getAlias();
        mChOutDriveCommandStop.setText(openCmdAlias);
    }

    private void initCommandsViewsOfChOutLock(String activeSystemKey) {
        // Unlike the drive output, a missing channel 1 does not stop here. The lock field is still
        // assigned and shows the default label.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        initEditTextChOutLockCommandOn(activeSystemKey, channel);
    }

    private void initEditTextChOutLockCommandOn(String activeSystemKey, Channel channel) {
        mChOutLockCommandOn = (EditText) mMainView.findViewById(R.id.et_params_dea_lock_1m_command_on);
        // With no lock channel the field shows the localized open label, so
        // getCommandsTitlesOutLock still returns one title.
        if (channel == null) {
            String openCmdAlias = mR.getString(R.string.controllers_but_open);
            mChOutLockCommandOn.setText(openCmdAlias);
            return;
        }
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager objChannelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commandsOfChannel = objChannelCommandsManager
                .getCommandsOfChannel(activeSystemKey, channelKey);
        // The lock uses the OutOn command type, but its fallback label is the same open text used
        // by the drive.
        ChannelCommand_v2 cmdOpen = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOn);
        String openCmdAlias = cmdOpen == null || cmdOpen.getAlias().equals("") ? mR.getString(R.string.controllers_but_open)
                : cmdOpen.getAlias();
        mChOutLockCommandOn.setText(openCmdAlias);
    }

    private void initEditTextSpeechTagOpening() {
        mEtSpeechTagOpening = (EditText) mMainView.findViewById(R.id.params_dea_drive_1m_speech_tag_opening_value);
        String speechTagOpening = CODE_ABSENT;
        // Parameter -101 holds a stored opening tag. If it is missing or its title is exactly five
        // spaces, the tag becomes alias, drive name and suffix joined by spaces; for example
        // "Gate" + "Drive" + "opening" gives "Gate Drive opening".
        ControllersParameter paramOpening = ControllersParametersHelper.getParamByNumber(-101,
                controller.getParameters());
        if (paramOpening != null && !paramOpening.getTitle().equals("     ")) {
            speechTagOpening = paramOpening.getTitle();
        } else {
            speechTagOpening = controller.getAlias() + " " + getOutDriveName() + " " + mSpeechTagOpening;
        }
        // Only a stored empty title can reach this point, because the default always contains
        // spaces. An empty tag is shown as a single space.
        if (speechTagOpening.equals("")) {
            speechTagOpening = " ";
        }
        mEtSpeechTagOpening.setText(speechTagOpening);
        mEtSpeechTagOpening.setOnFocusChangeListener(etFocusChangeListener);
        // Registered so that alias changes also rewrite this field.
        mAllEtOfSpeechTags.add(mEtSpeechTagOpening);
    }

    private void initEditTextSpeechTagOpened() {
        mEtSpeechTagOpened = (EditText) mMainView.findViewById(R.id.params_dea_drive_1m_speech_tag_opened_value);
        String speechTagOpened = CODE_ABSENT;
        // Parameter -102 holds the opened tag, resolved with the same missing or five-space rule
        // and the same single-space replacement for an empty result.
        ControllersParameter paramOpened = ControllersParametersHelper.getParamByNumber(-102,
                controller.getParameters());
        if (paramOpened != null && !paramOpened.getTitle().equals("     ")) {
            speechTagOpened = paramOpened.getTitle();
        } else {
            speechTagOpened = controller.getAlias() + " " + getOutDriveName() + " " + mSpeechTagOpened;
        }
        if (speechTagOpened.equals("")) {
            speechTagOpened = " ";
        }
        mEtSpeechTagOpened.setText(speechTagOpened);
        mEtSpeechTagOpened.setOnFocusChangeListener(etFocusChangeListener);
        mAllEtOfSpeechTags.add(mEtSpeechTagOpened);
    }

    private void initEditTextSpeechTagClosing() {
        mEtSpeechTagClosing = (EditText) mMainView.findViewById(R.id.params_dea_drive_1m_speech_tag_closing_value);
        String speechTagClosing = CODE_ABSENT;
        // Parameter -103 holds the closing tag, resolved with the same rules as the opening tag.
        ControllersParameter paramClosing = ControllersParametersHelper.getParamByNumber(-103,
                controller.getParameters());
        if (paramClosing != null && !paramClosing.getTitle().equals("     ")) {
            speechTagClosing = paramClosing.getTitle();
        } else {
            speechTagClosing = controller.getAlias() + " " + getOutDriveName() + " " + mSpeechTagClosing;
        }
        if (speechTagClosing.equals("")) {
            speechTagClosing = " ";
        }
        mEtSpeechTagClosing.setText(speechTagClosing);
        mEtSpeechTagClosing.setOnFocusChangeListener(etFocusChangeListener);
        mAllEtOfSpeechTags.add(mEtSpeechTagClosing);
    }

    private void initEditTextSpeechTagClosed() {
        mEtSpeechTagClosed = (EditText) mMainView.findViewById(R.id.params_dea_drive_1m_speech_tag_closed_value);
        String speechTagClosed = CODE_ABSENT;
        // Parameter -104 holds the closing-finished tag, resolved with the same rules. It is the
        // last field added to mAllEtOfSpeechTags.
        ControllersParameter paramClosed = ControllersParametersHelper.getParamByNumber(-104,
                controller.getParameters());
        if (paramClosed != null && !paramClosed.getTitle().equals("     ")) {
            speechTagClosed = paramClosed.getTitle();
        } else {
            speechTagClosed = controller.getAlias() + " " + getOutDriveName() + " " + mSpeechTagClosed;
        }
        if (speechTagClosed.equals("")) {
            speechTagClosed = " ";
        }
        mEtSpeechTagClosed.setText(speechTagClosed);
        mEtSpeechTagClosed.setOnFocusChangeListener(etFocusChangeListener);
        mAllEtOfSpeechTags.add(mEtSpeechTagClosed);
    }

    /**
     * If parameter -7 is missing, the spinner shows the first mode.
     */
    private void initSpinnerDisplayMode() {
        spDisplayMode = (Spinner) mMainView.findViewById(R.id.sp_dea_drive_1m_param_visual_type);
        ControllersParameter displayModePar = ControllersParametersHelper.getParamByNumber(-7,
                controller.getParameters());
        if (displayModePar == null) {
            initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, 0);
            return;
        }
        // The stored value is reduced to its mode byte by ControllersParametersHelper, and that
        // byte is used directly as the spinner position.
        byte modeByte = ControllersParametersHelper.getModeByte(displayModePar.getValue());
        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, modeByte);
    }

    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerArrayAdapter, int value) {
        spinner.setAdapter(spinnerArrayAdapter);
        // A value equal to or above the item count falls back to the first item. If the array held
        // three modes, a stored 3 would select index 0.
        spinner.setSelection(value >= spinnerArrayAdapter.getCount() ? 0 : value);
    }

    private void initRemoteConfigSwitch() {
        Switch sRemoteConfig = (Switch) findViewById(R.id.dea_drive_1m_param_remote_config_switch);
        // The switch reads the manager's current controller for this identifier instead of the
        // view's own controller object. If the manager does not know the controller, the switch
        // starts unchecked.
        Controller myController =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());

        sRemoteConfig.setChecked(myController != null &&
                DeaDrive1mHelper.isRemoteConfigAccessGranted(myController.getChannels()));
        // The listener is attached after setChecked, so restoring the initial state neither opens
        // the dialog nor sends a stop. Checking opens the settings dialog, and unchecking stops
        // remote configuration at once.
        sRemoteConfig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    onStartRemoteConfig();
                }
                else {
                    onStopRemoteConfig();
                }
            }
        });
    }

    private void onStartRemoteConfig() {
        showDialogRemoteConfigSettings();
    }

    private void showDialogRemoteConfigSettings() {
        // The builder is prepared on the calling thread, while creating and showing the dialog is
        // posted to the UI thread. An exception while posting is only logged.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                ThemeHelper.getIdInResourceAlertDialogTheme());

        String titleText = getContext().getString(R.string.dea_drive_remote_config_label);
        builder.setCustomTitle(createDialogTitle(titleText));
        builder.setView(createViewForDialogRemoteConfigSettings());

        builder.setPositiveButton(getContext().getString(R.string.but_apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                VibrateHelper.vibrateIfNecessary();
                // Apply sends the start request with the current code and picker values and then
                // dismisses. Cancel only vibrates and dismisses, and no start request is made.
                applyRemoteConfigSettings();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getContext().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                VibrateHelper.vibrateIfNecessary();
                dialog.dismiss();
            }
        });

        builder.setCancelable(true);

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            // Buttons can be styled only once the dialog is shown, so the theme
                            // decoration runs in the show listener.
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dialog);
                        }
                    });
                    dialog.show();
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogRemoteConfigSettings() Exception = " + e);
        }
    }

    private View createViewForDialogRemoteConfigSettings() {
        // Builds a new dialog view each time. The order matters: the code is resolved before the
        // copy button uses it, and the pickers are stored in fields for applyRemoteConfigSettings.
        View view = inflater.inflate(R.layout.dialog_dea_drive_remote_config_settings, null);
        initTvSecretCode(view);
        initButCopySecretCode(view);
        initHourPicker(view);
        initMinPicker(view);
        return view;
    }

    private void initTvSecretCode(View view) {
        // Any code other than the undefined text is replaced with a freshly generated one each
        // time the dialog is built, so the code shown always matches the one sent on Apply.
        if (!mRemoteConfigSecretCode.equals(CODE_UNDEFINED)) {
            createSecretCode();
        }

        TextView tvSecretCode = (TextView) view.findViewById(R.id.dialog_dea_drive_remote_config_settings_secret_code_value);
        tvSecretCode.setText(mRemoteConfigSecretCode);
    }

    private void initButCopySecretCode(View view) {
        View butCopySecretCode = view.findViewById(R.id.dialog_dea_drive_remote_config_settings_secret_code_copy);
        butCopySecretCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying is skipped while the code equals the undefined text.
                if (mRemoteConfigSecretCode.equals(CODE_UNDEFINED)) {
                    return;
                }
                copyCodeToClipboard();
            }
        });
    }

    private void initHourPicker(View view) {
        mHourPicker = (WheelHourPicker) view.findViewById(R.id.dialog_dea_drive_remote_config_settings_timeout_hour_picker);
        // Hours are limited to a maximum of 3 and start at 1. The minute picker starts at its
        // first index.
        mHourPicker.setMaxValue(3);
        mHourPicker.setNeedUseEntitiesEvery(false);
        mHourPicker.setCurrentHour(1);
    }

    private void initMinPicker(View view) {
        mMinPicker = (WheelMinSecPicker) view.findViewById(R.id.dialog_dea_drive_remote_config_settings_timeout_min_picker);
        mMinPicker.setNeedUseEntitiesEvery(false);
        mMinPicker.setDefaultIndex(0);
    }

    private void copyCodeToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) AppCore.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The code is placed on the clipboard as plain text with the label "1m_dea_code".
        clipboard.setPrimaryClip(ClipData.newPlainText("1m_dea_code",
                mRemoteConfigSecretCode));
    }

    private void createSecretCode() {
        mRemoteConfigSecretCode = DeaRemoteConfigHelper.createSecretCodeForRemoteConfig();
    }

    private void applyRemoteConfigSettings() {
        // The two picker values are passed as bytes, together with the controller identifier and
        // the code shown in the dialog, to the app model, which starts the session.
        byte hour = mHourPicker.getCurrentHour();
        byte min = mMinPicker.getCurrentValue();

        App.getModel().startDeaDriveRemoteConfig(
                controller.getIdentifier(), mRemoteConfigSecretCode, hour, min);
    }

    private void onStopRemoteConfig() {
        // The stop request carries only the controller identifier; the code and timeout are not
        // involved.
        App.getModel().stopDeaDriveRemoteConfig(controller.getIdentifier());
    }

    private void initRemoteConfigCountdownTimer() {
        mTvRemoteConfigCountdownTimer = (TextView) findViewById(R.id.dea_drive_1m_param_remote_config_countdown_timer);
        // Uses the manager's current controller. If it is unknown, the countdown is hidden and is
        // not shown again by this method.
        Controller myController =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if (myController == null) {
            mTvRemoteConfigCountdownTimer.setVisibility(View.GONE);
            return;
        }

        updateRemoteConfigCountdownTimer(myController.getChannels());
    }

    private void updateRemoteConfigCountdownTimer(Collection<Channel> allChannels) {
        // The countdown is shown only while the channels report remote configuration access as
        // granted. Its text is formatted by DeaDrive1mHelper from the same channels.
        if (!DeaDrive1mHelper.isRemoteConfigAccessGranted(allChannels)) {
            mTvRemoteConfigCountdownTimer.setVisibility(View.GONE);
            return;
        }
        String remoteConfigCountdownTimerValue = DeaDrive1mHelper.getRemoteConfigCountdownTimerValueForDisplay(allChannels);

        mTvRemoteConfigCountdownTimer.setText(remoteConfigCountdownTimerValue);
        mTvRemoteConfigCountdownTimer.setVisibility(View.VISIBLE);
    }

    /**
     * Same lookup as the countdown. The connection icon is set only here at init, while
     * onChannelStateChanged refreshes the countdown alone.
     */
    private void initRemoteConfigConnection() {
        mIvRemoteConfigConnection = (ImageView) findViewById(R.id.dea_drive_1m_param_remote_config_connection);
        Controller myController =
                ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if (myController == null) {
            mIvRemoteConfigConnection.setVisibility(View.GONE);
            return;
        }
        updateRemoteConfigConnection(myController.getChannels());
    }

    private void updateRemoteConfigConnection(Collection<Channel> allChannels) {
        // Without granted access the icon is hidden. Otherwise it shows the active or inactive
        // drawable depending on whether the helper reports a successful connection.
        if (!DeaDrive1mHelper.isRemoteConfigAccessGranted(allChannels)) {
            mIvRemoteConfigConnection.setVisibility(View.GONE);
            return;
        }

        Drawable drawable = DeaDrive1mHelper.isRemoteConfigConnectionSuccess(allChannels) ?
                mDrActive : mDrInactive;
        mIvRemoteConfigConnection.setImageDrawable(drawable);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // With hardware params disabled the mode checkboxes were never assigned, so an empty map
        // is returned instead of reading them.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> result = new HashMap<>();
        // Only the mode-and-flags parameter is produced. The mode byte comes from the fixed value
        // 0, not from the display mode spinner.
        int modeAndFlags = getModeAndFlags(0);
        result.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);
        return result;
    }

    private int getModeAndFlags(int numPar) {
        byte modeByte = getModeByte(numPar);
        byte flagsByte = getFlagsByte();
        // Packs the two bytes in the order mode then flags and converts them with
        // Converter.byteArrayToInt, its second argument set to false.
        byte[] uint8arParamValue = new byte[2];
        uint8arParamValue[0] = modeByte;
        uint8arParamValue[1] = flagsByte;
        return Converter.byteArrayToInt(uint8arParamValue, false);
    }

    private byte getModeByte(int numPar) {
        return ControllersParametersHelper.getModeByte(numPar);
    }

    private byte getFlagsByte() {
        byte flags = 0;
        // Internet control and scenarios are stored as disable flags, so their checkboxes are
        // negated, while the modbus checkbox feeds the diode flag directly. For example: internet
        // checked, modbus unchecked, scenarios unchecked gives internet-disable false, diode false
        // and scenarios-disable true.
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags,
                !mChbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags,
                mChbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags,
                !mChbScenarios.isChecked());
        return flags;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> result = new HashMap<>();

        // Keys -1 and -2 carry the drive and lock names. The same numbering is used for -7
        // (display mode) and -101 to -104 (channel tags), which are read back in the init methods
        // above.
        result.put(-1, getOutDriveName());
        result.put(-2, getOutLockName());

        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        result.putAll(getSpeechTagsOfConnection());
        result.putAll(getSpeechTagsOfChannels());
        result.put(-7, getDisplayMode());

        return result;
    }

    private String getDisplayMode() {
        String result;
        try {
            // The selected spinner position is saved as a decimal string. If reading it throws,
            // the value "0" is saved instead.
            result = String.valueOf(spDisplayMode.getSelectedItemPosition());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDisplayMode() Exception = " + e);
            result = createDisplayModeSlidingRight();
        }
        return result;
    }

    private String createDisplayModeSlidingRight() {
        return String.valueOf(0);
    }

    private String getParamValueSpeechEnable() {
        // The speech setting is saved as one of two fixed strings rather than as a boolean.
        return mChbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> result = new HashMap<>();
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return result;
    }

    private String getSpeechTagConnected() {
        return mEtSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return mEtSpeechTagDisconnected.getText().toString();
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> result = new HashMap<>();
        // The keys match the parameter numbers from which initEditTextSpeechTagOpening to
        // initEditTextSpeechTagClosed read the stored tags.
        result.put(-101, getSpeechTagOpening());
        result.put(-102, getSpeechTagOpened());
        result.put(-103, getSpeechTagClosing());
        result.put(-104, getSpeechTagClosed());
        return result;
    }

    private String getSpeechTagOpening() {
        return mEtSpeechTagOpening.getText().toString();
    }

    private String getSpeechTagOpened() {
        return mEtSpeechTagOpened.getText().toString();
    }

    private String getSpeechTagClosing() {
        return mEtSpeechTagClosing.getText().toString();
    }

    private String getSpeechTagClosed() {
        return mEtSpeechTagClosed.getText().toString();
    }

    /**
     * Reads the live text, so speech tag defaults built after this field was filled include the
     * name as currently loaded.
     */
    private String getOutDriveName() {
        return mChOutDriveName.getText().toString();
    }

    private String getOutLockName() {
        return mChOutLockName.getText().toString();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // Keys are channel numbers, 0 for the drive and 1 for the lock. Each list is empty when
        // its command fields were never assigned.
        Map<Integer, ArrayList<String>> result = new HashMap<>();
        result.put(0, getCommandsTitlesOutDrive());
        result.put(1, getCommandsTitlesOutLock());
        return result;
    }

    private ArrayList<String> getCommandsTitlesOutDrive() {
        ArrayList<String> result = new ArrayList<>();
        if (mChOutDriveCommandOpen == null) {
            return result;
        }
        // Titles are added in a fixed order: open, part open, close, stop.
        result.add(mChOutDriveCommandOpen.getText().toString());
        result.add(mChOutDriveCommandPartOpen.getText().toString());
        result.add(mChOutDriveCommandClose.getText().toString());
        result.add(mChOutDriveCommandStop.getText().toString());
        return result;
    }

    private ArrayList<String> getCommandsTitlesOutLock() {
        ArrayList<String> result = new ArrayList<>();
        if (mChOutLockCommandOn == null) {
            return result;
        }
        // The lock has a single title, for its OutOn command.
        result.add(mChOutLockCommandOn.getText().toString());
        return result;
    }

    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias) {
        // An empty old alias means the tags have no alias to replace, so the new alias is put in
        // front of each tag. Otherwise only whole-word matches of the old alias are swapped.
        if (oldAlias.equals("")) {
            addNewAliasToSpeechTags(newAlias);
        } else {
            replacePrevAliasByNewAlias(oldAlias, newAlias);
        }
    }

    private void addNewAliasToSpeechTags(String newAlias) {
        addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        addNewAliasToSpeechTagsOfCommands(newAlias);
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            // Prepends the alias and a space to the current text. For example, alias "Gate" turns
            // "connected" into "Gate connected".
            String speechTagConnectedNew = newAlias + " " + mEtSpeechTagConnected.getText().toString();
            mEtSpeechTagConnected.setText(speechTagConnectedNew);
            String speechTagDisconnectedNew = newAlias + " " + mEtSpeechTagDisconnected.getText().toString();
            mEtSpeechTagDisconnected.setText(speechTagDisconnectedNew);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void addNewAliasToSpeechTagsOfCommands(String newAlias) {
        // Applies the prepend to the four channel tag fields registered during init.
        for (EditText etSpeechTag : mAllEtOfSpeechTags) {
            addNewAliasToSpeechTagsOfCommands(etSpeechTag, newAlias);
        }
    }

    private void addNewAliasToSpeechTagsOfCommands(EditText etSpeechTag, String newAlias) {
        String speechTagNew = newAlias + " " + etSpeechTag.getText().toString();
        etSpeechTag.setText(speechTagNew);
    }

    private void replacePrevAliasByNewAlias(String oldAlias, String newAlias) {
        // Both aliases are trimmed so that the space-bounded match below is not thrown off by
        // leading or trailing spaces.
        oldAlias = oldAlias.trim();
        newAlias = newAlias.trim();
        replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAlias, newAlias);
        replacePrevAliasByNewAliasInSpeechTagsOfCommands(oldAlias, newAlias);
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String oldAlias, String newAlias) {
        try {
            // The text is padded with a space on each side so that an alias at the start or end
            // also matches as a whole word, and the result is trimmed again. For example " Gate
            // connected " becomes " Yard connected ", then "Yard connected", while "Gateway" is
            // left unchanged.
            String speechTagConnectedNew = (" " + mEtSpeechTagConnected.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
            mEtSpeechTagConnected.setText(speechTagConnectedNew);
            String speechTagDisconnectedNew = (" " + mEtSpeechTagDisconnected.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
            mEtSpeechTagDisconnected.setText(speechTagDisconnectedNew);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfCommands(String oldAlias, String newAlias) {
        // Applies the whole-word replacement to each registered channel tag field.
        for (EditText etSpeechTag : mAllEtOfSpeechTags) {
            replacePrevAliasByNewAliasInSpeechTagsOfCommands(etSpeechTag, oldAlias, newAlias);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfCommands(EditText etSpeechTag, String oldAlias, String newAlias) {
        // Same padding, replace and trim steps as for the connected and disconnected tags, applied
        // to one field.
        String speechTagNew = (" " + etSpeechTag.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
        etSpeechTag.setText(speechTagNew);
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // This view offers no allowable values for channels and returns a new empty map on each
        // call.
        return new LinkedHashMap<>();
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> identifier_list_map) {
        // Only updates for this controller's identifier are used, and only the countdown is
        // refreshed. The timer view is null when hardware params are disabled, which the second
        // check covers.
        ArrayList<Channel> myChannels = identifier_list_map.get(controller.getIdentifier());
        if (myChannels != null && mTvRemoteConfigCountdownTimer != null) {
            updateRemoteConfigCountdownTimer(myChannels);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {
    }

    @Override
    public int getControllerModeCode() {
        // Always reports mode code 0.
        return 0;
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        // This view never waits for incoming parameters before it can be used.
        return false;
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> identifier_list_map) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersTimeInMls) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {
    }

    @Override
    public String whyBanApplyParams() {
        // Always returns an empty string; nothing in this view produces a message here.
        return "";
    }

}
