/*
 * Builds the settings panel for a controller with two pulse-counter inputs. It fills edit fields
 * and checkboxes from the controller's stored parameters and channels, then reads them back as
 * maps for applying. The constructor runs initObjects before initViews, because the views need the
 * arrow drawables and resources prepared first. getAllControllerParameters packs a mode byte and a
 * flags byte into the mode parameter and adds the per-pulse values under keys 1 and 2.
 * getAllUiParameters gathers the channel names, the speech switch and the speech tags. Alias
 * changes rewrite the speech tag texts in place, and the channel, group and time callbacks do
 * nothing.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Counter120Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Relies on the base class for controller, inflater, parentViewGroup, hardwareParamsDisable and
 * etFocusChangeListener, which the methods below use without declaring them.
 */
public class Counter120ParametersView extends ControllerParametersViewBase {

    /**
     * TAG goes to console debug output, while TAG_LOG prefixes messages sent to MivoLinLogWriter.
     */
    private final static String TAG = "1m_cLeakageParametersView";
    private final static String TAG_LOG = "cLeakageParametersView ";

    private final Handler HANDLER_OF_UI_THREAD;

    private View mainView;

    /**
     * stopDialog_CurrentThread clears circleDialogShown and dialog together, so the flag is true
     * only while a dialog reference is held.
     */
    private boolean circleDialogShown;
    private Dialog dialog;

    private Resources resources;

    private String controllerAlias;

    private TextView tvChIn1, tvChIn2;

    private EditText etValuePerPulseCounter1, etValuePerPulseCounter2;
    private CheckBox chbSpeechStatus;

    private CheckBox chbInternetControl, chbModBusControl, chbScenarios;
    private EditText etSpeechTagConnected, etSpeechTagDisconnected;

    private EditText etNameChIn1, etNameChIn2;

    /**
     * While this stays true, showMode2Counters does not overwrite the name fields. This matters
     * during initViews, where showMode2Counters runs before etNameChIn1 and etNameChIn2 are
     * assigned, so touching them then would fail on null.
     */
    private boolean firstSpModeInChannelsSelect = true;

    /**
     * Used as the right-hand compound drawable of the section headers: down means collapsed and up
     * means expanded.
     */
    private Drawable arrowDown, arrowUp;

    /**
     * Kept from the constructor and may be null.
     */
    private ControllerActionListener controllerActionListener;

    public Counter120ParametersView(@NonNull Context context, @NonNull LayoutInflater inflater, @NonNull ViewGroup parentView, @NonNull Controller controller, @Nullable ControllerActionListener controllerActionListener, @Nullable Activity activityForPopup) {
        super(context, inflater, parentView, controller, activityForPopup);

        this.HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

        this.controllerActionListener = controllerActionListener;

        // Must run before initViews, because the section headers take arrowDown and the name
        // fields fall back to strings from resources.
        initObjects();

        initViews();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initObjects() {
        resources = getContext().getResources();

        initArrowsDrawables();

        // Cached here and refreshed by onControllerAliasChanged.
        controllerAlias = controller.getAlias();
    }

    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initViews() {
        // The layout is inflated with parentViewGroup for its layout params, but it is attached to
        // this view rather than to the parent, so findViewById on this view can reach its
        // children.
        mainView = inflater.inflate(R.layout.controller_parameters_view_counter120, parentViewGroup, false);
        addView(mainView);

        // With hardware parameters disabled, the three checkboxes are never looked up and stay
        // null. getAllControllerParameters returns early in the same case, so getFlagsByte never
        // reads them.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckScenarios();
        }

        initEtValuePerImpulseCounter1();
        initEtValuePerImpulseCounter2();

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // The header TextViews must exist before showMode2Counters sets their captions.
        initLlChIn1();
        initLlChIn2();

        // Runs before the name fields are initialized, which firstSpModeInChannelsSelect makes
        // harmless.
        showMode2Counters();

        initEditTextNameChIn1();
        initEditTextNameChIn2();

        initCommandsViews();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initLlChIn1() {
        tvChIn1 = (TextView) findViewById(R.id.tv_counter_param_in1_container);
        // Sections start with the down arrow. The matching container's initial visibility comes
        // from the layout.
        tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the container: a visible one collapses and shows the down arrow,
                // anything else becomes visible and shows the up arrow.
                if (findViewById(R.id.ll_counter_param_in1_container).getVisibility() == VISIBLE) {
                    tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_counter_param_in1_container).setVisibility(GONE);
                } else {
                    tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_counter_param_in1_container).setVisibility(VISIBLE);
                }
            }
        });
    }

    private void initLlChIn2() {
        tvChIn2 = (TextView) findViewById(R.id.tv_counter_param_in2_container);
        tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_counter_param_in2_container).getVisibility() == VISIBLE) {
                    tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_counter_param_in2_container).setVisibility(GONE);
                } else {
                    tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_counter_param_in2_container).setVisibility(VISIBLE);
                }
            }
        });
    }

    private void initEditTextNameChIn1() {
        etNameChIn1 = mainView.findViewById(R.id.params_counter_in1_name);

        try {
            String chName;

            // Input 1 maps to channel number 0 and input 2 to channel number 2. A missing channel
            // or an empty name falls back to the localized default caption.
            Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

            if (ch != null && !ch.getName().equals("")) {
                chName = ch.getName();
            } else {
                chName = resources.getString(R.string.controllers_channel_in1);
            }

            etNameChIn1.setText(chName);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChIn1() Exception = " + e);

            etNameChIn1.setText("");
        }

        // Shares the focus listener supplied by the base class with the other name field.
        etNameChIn1.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextNameChIn2() {
        etNameChIn2 = mainView.findViewById(R.id.params_counter_in2_name);

        try {
            String chName;

            Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

            if (ch != null && !ch.getName().equals("")) {
                chName = ch.getName();
            } else {
                chName = resources.getString(R.string.controllers_channel_in2);
            }

            etNameChIn2.setText(chName);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChIn2() Exception = " + e);

            etNameChIn2.setText("");
        }

        etNameChIn2.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEtValuePerImpulseCounter1() {
        etValuePerPulseCounter1 = mainView.findViewById(R.id.params_counter_in1_value_per_pulse);

        // Parameter number 1 holds counter 1's value per pulse, and getParamsByMode writes it back
        // under the same key. If the parameter is missing, the field shows "0".
        ControllersParameter p = controller.getParam(1);
        int volumeForPulse = p == null ? 0 : p.getValue();

        String valueStr = String.valueOf(volumeForPulse);

        etValuePerPulseCounter1.setText(valueStr);
    }

    private void initEtValuePerImpulseCounter2() {
        etValuePerPulseCounter2 = mainView.findViewById(R.id.params_counter_in2_value_per_pulse);

        // Same scheme for counter 2, using parameter number 2.
        ControllersParameter p = controller.getParam(2);
        int volumeForPulse = p == null ? 0 : p.getValue();

        String valueStr = String.valueOf(volumeForPulse);

        etValuePerPulseCounter2.setText(valueStr);
    }

    private void initCommandsViews() {
        String mode = ControllersSystemsManager.getInstance().getActiveSystemKey();
        boolean noSystemKey = mode.equals("");
    }

    /**
     * Reloads the per-pulse values and the speech state from the controller, discarding unsaved
     * edits in those fields. It also registers a fresh checkbox listener, which replaces the
     * earlier one.
     */
    private void showParamsByMode() {
        showMode2Counters();
        initEtValuePerImpulseCounter1();
        initEtValuePerImpulseCounter2();
        initCheckBoxSpeech();
    }

    private void showMode2Counters() {
        mainView.findViewById(R.id.params_counter_in1_value_per_pulse_container).setVisibility(VISIBLE);
        mainView.findViewById(R.id.params_counter_in2_value_per_pulse_container).setVisibility(VISIBLE);

        // Header captions are always set. The editable names are reset to the same captions only
        // once firstSpModeInChannelsSelect is false.
        tvChIn1.setText(AppCore.getContext().getString(R.string.controllers_channel_counter1));
        tvChIn2.setText(AppCore.getContext().getString(R.string.controllers_channel_counter2));

        if (!firstSpModeInChannelsSelect) {
            etNameChIn1.setText(AppCore.getContext().getString(R.string.controllers_channel_counter1));
            etNameChIn2.setText(AppCore.getContext().getString(R.string.controllers_channel_counter2));
        }
    }

    private void hideParamsOfAllModes() {
        mainView.findViewById(R.id.counter_param_in1_container).setVisibility(GONE);
        mainView.findViewById(R.id.counter_param_in2_container).setVisibility(GONE);
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);

        // Internet control, ModBus control and scenarios are each decoded from the same mode
        // parameter value through ControllersParametersHelper.
        boolean enableInternetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(enableInternetControl);
    }

    private void initCheckBoxModbusControl() {
        // This checkbox is bound to the params_diode view, and getFlagsByte stores its state
        // through addDiodeOnOffFlagToFlagsByte.
        chbModBusControl = mainView.findViewById(R.id.params_diode);

        boolean enableModBusControl = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(enableModBusControl);
    }

    private void initTextViewIp() {
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        ip = "IP " + ip;
        ((TextView) mainView.findViewById(R.id.params_ip)).setText(ip);
    }

    private void initCheckScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);

        boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(enableScenarios);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);

        boolean speechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        // The checked state is set before the listener is attached, so loading never triggers the
        // voice-notification warning. Only later user changes can trigger it.
        chbSpeechStatus.setChecked(speechEnable);
        setVisibilityForAllSpeechElements(speechEnable ? VISIBLE : GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? VISIBLE : GONE);

                // Turning speech on while voice notifications are disabled in app preferences
                // tells the user, but the checkbox stays checked.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        String speechTag;

        // A null parameter or a title of five spaces counts as unset, and the default becomes
        // alias, space and the localized word. For example, alias "Pump" gives "Pump " followed by
        // the connected string.
        if (p == null || p.getTitle().equals("     ")) {//null if first set up controller
            speechTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            speechTag = p.getTitle();
        }

        etSpeechTagConnected.setText(speechTag);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String speechTag;

        // Same default rule as the connected tag, using the disconnected string.
        if (p == null || p.getTitle().equals("     ")) {//null if first set up controller
            speechTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            speechTag = p.getTitle();
        }

        etSpeechTagDisconnected.setText(speechTag);
    }

    /**
     * The two tag rows and their explanation always share one visibility, driven by the speech
     * checkbox.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);//параметр голосового тега включения модуля
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);//параметр голосового тега выключения модуля

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // With hardware parameters disabled, no hardware parameter is sent at all, not even the
        // mode parameter.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> allParams = new HashMap<>();

        int modeFlagsAndSensorType = getModeFlagsAndSensorType();
        // The mode parameter always carries the mode and flags word. The per-pulse values follow
        // under keys 1 and 2 from getParamsByMode.
        allParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeFlagsAndSensorType);

        Map<Integer, Integer> paramsByMode = getParamsByMode();

        allParams.putAll(paramsByMode);

        return allParams;
    }

    private int getModeFlagsAndSensorType() {
        // The mode byte is always built from code 0, which matches what getControllerModeCode
        // returns.
        byte modeByte = ControllersParametersHelper.getModeByte(0);
        byte flagsByte = getFlagsByte();

        // Element 0 holds the mode and element 1 the flags. Converter.byteArrayToInt with false
        // decides how the two bytes combine into the int.
        byte modeFlagsAndSensorType[] = new byte[2];
        modeFlagsAndSensorType[0] = modeByte;//mode
        modeFlagsAndSensorType[1] = flagsByte;//flags

        int modeFlagsAndSensorTypeInt = Converter.byteArrayToInt(modeFlagsAndSensorType, false);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        // With no stored mode parameter, the old value counts as 0, so bit 15 ends up cleared.
        int oldIntValue = p == null ? 0 : p.getValue();

        // keep bit 15 of the previous value
        return HexHelper.setBitValue(modeFlagsAndSensorTypeInt, 15, HexHelper.getBit(15, oldIntValue));
    }

    private byte getFlagsByte() {
        // Starts from all flags cleared. Each helper takes the flags so far plus one condition and
        // returns the updated byte.
        byte flags = 0;

        // Internet control and scenarios are stored as disable flags, so they receive the negated
        // checkbox state. The diode flag takes the checkbox state directly.
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());

        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());

        return flags;
    }

    private LinkedHashMap<Integer, Integer> getParamsByMode() {
        // A LinkedHashMap keeps key 1 before key 2 when the map is iterated.
        LinkedHashMap<Integer, Integer> paramsByMode = new LinkedHashMap<>();

        paramsByMode.put(1, getValuePerPulseCounter1());
        paramsByMode.put(2, getValuePerPulseCounter2());

        return paramsByMode;
    }

    private int getValuePerPulseCounter1() {
        try {
            // Empty, non-numeric or out-of-int-range text throws here. For example, "" or "12a" is
            // logged and yields 0.
            int volumeForPulse = Integer.parseInt(etValuePerPulseCounter1.getText().toString());

            return volumeForPulse;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValuePerPulseCounter1() Exception = " + e);

            return 0;
        }
    }

    private int getValuePerPulseCounter2() {
        try {
            // Same parsing and fallback to 0 as counter 1, applied to the counter 2 field.
            int volumeForPulse = Integer.parseInt(etValuePerPulseCounter2.getText().toString());

            return volumeForPulse;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValuePerPulseCounter1() Exception = " + e);

            return 0;
        }
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // Channel names use the negative keys -1 and -2. Speech status and speech tags use their
        // parameter numbers from ControllersParametersHelper.
        Map<Integer, String> allParams = new HashMap<>();

        String nameChannelIn1 = getIn1Name();
        allParams.put(-1, nameChannelIn1);

        String nameChannelIn2 = getIn2Name();
        allParams.put(-2, nameChannelIn2);

        String paramsValueSpeechEnable = getParamValueSpeechEnable();
        // The speech switch is sent as the text "speech_enable" or "speech_disable", not as a
        // number.
        allParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, paramsValueSpeechEnable);

        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        allParams.putAll(speechTagsOfConnection);

        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        allParams.putAll(speechTagsOfChannels);

        return allParams;
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        // Returns an empty map, so putAll in getAllUiParameters adds nothing from it.
        Map<Integer, String> allParams = new HashMap<>();

        return allParams;
    }

    private String getParamValueSpeechEnable() {
        String paramsValueSpeechEnable = chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";

        return paramsValueSpeechEnable;
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> allParams = new HashMap<>();

        String speechTagConnected = getSpeechTagConnected();
        allParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speechTagConnected);

        String speechTagDisconnected = getSpeechTagDisconnected();
        allParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speechTagDisconnected);

        return allParams;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getIn1Name() {
        return etNameChIn1.getText().toString();
    }

    private String getIn2Name() {
        return etNameChIn2.getText().toString();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // This panel offers no command titles.
        return new HashMap<>();
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String alias) {
        // The cached alias is updated before either tag rewrite runs.
        controllerAlias = alias;

        // An empty previous alias means the tags contain no alias yet, so the new one is
        // prepended. Otherwise the old alias is swapped for the new one.
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(alias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, alias);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // No channel allowable values are provided.
        return new LinkedHashMap<>();
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String alias) {
        // A failure on the connected tag is logged and also skips the disconnected tag, because
        // both calls share one try.
        try {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, alias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText editText, String alias) {
        String prevTag = editText.getText().toString();
        // For example, tag "connected" with alias "Pump" becomes "Pump connected".
        String newTag = alias + " " + prevTag;
        editText.setText(newTag);
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias,
                                                                                  String newAlias) {
        try {
            // Trimming both aliases lets the space-padded match below find them even when the
            // aliases carried spaces at their ends.
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, prevAlias, newAlias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText editText, String prevAlias,
                                                                                  String newAlias) {
        String prevTag = editText.getText().toString();

        // Padding with spaces lets an alias at either end match as a whole word. For example, "
        // Pump connected " with "Pump"→"Well" gives "Well connected", while "Pumpkin" is left as
        // it is. String.replace changes every match.
        prevTag = " " + prevTag + " ";
        prevTag = prevTag.replace(" " + prevAlias + " ", " " + newAlias + " ");//заменяем псевданим алиас по пробелам, для замены только точного алиаса, а не части строки

        // Trimming removes the padding, but it also drops any spaces the user had at either end of
        // the tag.
        prevTag = prevTag.trim();

        String newTag = prevTag;

        editText.setText(newTag);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsOfControllers) {
        // Only this controller's list is used, looked up by its identifier. A null list ends the
        // method after the debug log.
        ArrayList<ControllersParameter> params = paramsOfControllers.get(controller.getIdentifier());

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "onParamsChanged() params.size = " + (params == null ? "NULL" : params.size())
                + ", mac = " + ControllersHelper.formatMac(controller.getMAC()));

        if (params == null) {
            return;
        }

        int allParamsCount = params.size();
    }

    @Override
    public void addChannelsGroups(Collection<String> groupsKeysToAdd) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsKeysToRemove) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> time) {

    }

    /**
     * Safe to call when no dialog exists. A failed dismiss is logged, and the reference and flag
     * are still cleared.
     */
    private void stopDialog_CurrentThread() {
        if (dialog == null) {
            return;
        }

        try {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread() 1 Exception = " + e);
                }
            }

            dialog = null;

            circleDialogShown = false;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread() 2 Exception = " + e);
        }
    }

    @Override
    public String whyBanApplyParams() {
        // Returns an empty reason on every call.
        return "";
    }

    private int getModeCodeByControllerParam() {
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

        // With no stored mode parameter the mode code is 0. Otherwise Counter120Helper decodes it
        // from the parameter's value.
        if (p == null) {//первая настройка контроллера еще не была совершена
            return 0;
        }

        int modeCode = Counter120Helper.getInstance().getModeCode(p.getValue());

        return modeCode;
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        // The selected position itself serves as the value, so the first item gives 0. Android's
        // Spinner returns -1 when nothing is selected.
        int valuePosition = spinner.getSelectedItemPosition();

        return valuePosition;
    }

    @Override
    public int getControllerModeCode() {
        // Always 0, matching the mode code passed to getModeByte in getModeFlagsAndSensorType.
        return 0;
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        // Always false.
        return false;
    }
}
