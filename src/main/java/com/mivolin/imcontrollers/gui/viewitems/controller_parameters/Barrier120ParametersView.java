/*
 * Builds the parameter editing screen for a barrier controller and reads the edited values back
 * out. On construction it loads the controller's parameters, channel names and stored commands
 * into checkboxes, text fields and a display-mode spinner. The overridden getters later turn the
 * widgets back into numbered parameter maps and command titles. initObjects must run before
 * initViews, because initViews uses the resources, adapter, arrows and alias that initObjects
 * prepares. When the inherited hardwareParamsDisable flag is set, hardware widgets are hidden and
 * left unset, and getAllControllerParameters returns an empty map. Text watchers keep the delay
 * fields within accepted formats and carry output-name and controller-alias edits into the speech
 * tags.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Barrier120Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.BarrierHelper;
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

/**
 * Uses controller, inflater, parentViewGroup, hardwareParamsDisable and etFocusChangeListener from
 * ControllerParametersViewBase.
 */
public class Barrier120ParametersView extends ControllerParametersViewBase {
    private static final String TAG = "1m_cGateway120ParametersView";
    /**
     * Prefix put in front of every log line this view writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cGateway120ParametersView ";

    /**
     * Resources of the view's context, set first in initObjects; the adapter, the on word and the
     * out-name fallback label are read from it.
     */
    private Resources r;

    /**
     * Root of the inflated layout. Most lookups go through it; the toggles and speech blocks use
     * this view's own findViewById, which reaches the same widgets because mainView is added as a
     * child.
     */
    private View mainView;

    /**
     * The first three are looked up only when hardwareParamsDisable is false and stay null
     * otherwise; chbSpeechStatus is always set.
     */
    private CheckBox chbInternetControl, chbModBusControl, chbScenarios, chbSpeechStatus;
    private CheckBox chbIn1Used, chbIn2Used, chbIn1Inverse, chbIn2Inverse, chbOut2Used,
            chbOut3Used;
    private EditText etSpeechTagConnected, etSpeechTagDisconnected, etSpeechTagOut1On,
            etSpeechTagOut2On, etSpeechTagOut3On;
    /**
     * Both stay null under hardwareParamsDisable, because their init methods return before the
     * lookup.
     */
    private EditText chOutDelayOn, chOutDelayOff;
    private EditText chOut1Name, chOut2Name, chOut3Name;
    private EditText chOut1CommandOn, chOut2CommandOn, chOut3CommandOn;
    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;
    private Spinner spDisplayMode;
    /**
     * One pair of drawables shared by all three out toggles: down while the section is hidden, up
     * while it is shown.
     */
    private Drawable arrowDown, arrowUp;
    private TextView tvChOut1UsualMode, tvChOut2UsualMode, tvChOut3UsualMode;

    /**
     * Current controller alias, replaced in onControllerAliasChanged; the out-name watcher inserts
     * new names right after it in the speech tags.
     */
    private String controllerAlias;

    /**
     * Localized word appended to each default out speech tag.
     */
    private String speechTagOn;

    public Barrier120ParametersView(Context context, LayoutInflater inflater,
                                    ViewGroup parentViewGroup, Controller controller,
                                    Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        // initObjects must come first, since initViews reads r, the spinner adapter, the arrows
        // and speechTagOn.
        initObjects();
        initViews();
    }

    private void initObjects() {
        r = getContext().getResources();
        initSpinnerAdapterDisplayMode();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
        controllerAlias = controller.getAlias();
    }

    private void initSpinnerAdapterDisplayMode() {
        ArrayList<String> displayModes;
        displayModes = new ArrayList<>(Arrays.asList(
                r.getStringArray(R.array.display_modes_console_animation)));
        // The adapter is built on the application context from AppCore rather than on this view's
        // context.
        spinnerArrayAdapterDisplayMode = new ArrayAdapter<String>(
                AppCore.getContext(), R.layout.spinner_simple_item, displayModes);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(
                R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.chevron_down,
                null);
        arrowUp = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.chevron_up,
                null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = r.getString(R.string.speech_tag_on);
    }

    private void initViews() {
        // Inflated with attachToRoot false and then attached by addView, so the layout becomes a
        // child of this view.
        mainView = inflater.inflate(R.layout.controller_parameters_view_barrier120,
                parentViewGroup, false);
        addView(mainView);
        initSpinnerDisplayMode();
        //если гейт 120 скрытый, то убираем некоторые параметры которые не нужны для гейта 120
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(GONE);
            mainView.findViewById(R.id.chb_params_barrier120_delays_container).setVisibility(GONE);
            mainView.findViewById(R.id.chb_params_barrier120_in_used_container).setVisibility(GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }
        // The order matters. Inverse checkboxes are set up before the used checkboxes, so the used
        // listeners and their first visibility step find them set. Out names are loaded before the
        // speech tags that read them and attach watchers to them.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();
        initChbOut2Used();
        initChbOut3Used();
        initChbIn1Inverse();
        initChbIn2Inverse();
        initChbIn1Used();
        initChbIn2Used();
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();
        initEditTextSpeechTagOut1On();
        initEditTextSpeechTagOut2On();
        initEditTextSpeechTagOut3On();
        initCommandsViews();
        initLlChOut1Container();
        initLlChOut2Container();
        initLlChOut3Container();
        // Fonts are replaced across the whole inflated tree after every widget has been filled.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * The selector is shown only for controllers with barrier animation. Without parameter -6 the
     * spinner shows the first mode.
     */
    private void initSpinnerDisplayMode() {
        mainView.findViewById(R.id.params_barrier120_visual_mode_container).setVisibility(
                FeaturesVisual.isAnimation_Barrier(controller) ? VISIBLE : GONE);
        spDisplayMode = (Spinner) mainView.findViewById(R.id.params_barrier120_display_mode);

        ControllersParameter modeKey = ControllersParametersHelper.getParamByNumber(
                -6, controller.getParameters());

        if (modeKey == null) {
            initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, 0);
            return;
        }
        // The stored value is turned into a mode index with getModeByte, the same helper
        // getModeAndFlags uses when writing.
        int displayMode = ControllersParametersHelper.getModeByte(modeKey.getValue());
        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, displayMode);
    }

    private void initSpinner(Spinner spinnerDisplayMode, ArrayAdapter<String> spinnerArrayAdapter,
                             int displayMode) {
        spinnerDisplayMode.setAdapter(spinnerArrayAdapter);
        // Only indexes at or past the adapter's count are clamped. If the array held three modes,
        // a stored 5 would select position 0.
        int displayModePos = displayMode >= spinnerArrayAdapter.getCount() ? 0 : displayMode;
        spinnerDisplayMode.setSelection(displayModePos);
    }

    private void initLlChOut1Container() {
        // The arrow always starts pointing down. Each click checks the container's current
        // visibility, so from the first click on the arrow matches it: down when hidden, up when
        // shown.
        tvChOut1UsualMode = (TextView) findViewById(R.id.tv_barrier120_param_out1_container_usual_mode);
        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_barrier120_param_out1_container_usual_mode).getVisibility() == VISIBLE) {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    findViewById(R.id.ll_barrier120_param_out1_container_usual_mode).
                            setVisibility(GONE);
                } else {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowUp, null);
                    findViewById(R.id.ll_barrier120_param_out1_container_usual_mode).
                            setVisibility(VISIBLE);
                }
            }
        });
    }

    private void initLlChOut2Container() {
        // Same toggle as for out 1, for the second output's section.
        tvChOut2UsualMode = (TextView) findViewById(R.id.tv_barrier120_param_out2_container_usual_mode);
        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_barrier120_param_out2_container_usual_mode).getVisibility() == VISIBLE) {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    findViewById(R.id.ll_barrier120_param_out2_container_usual_mode).
                            setVisibility(GONE);
                } else {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowUp, null);
                    findViewById(R.id.ll_barrier120_param_out2_container_usual_mode).
                            setVisibility(VISIBLE);
                }
            }
        });
    }

    private void initLlChOut3Container() {
        // Same toggle as for out 1, for the third output's section.
        tvChOut3UsualMode = (TextView) findViewById(R.id.tv_barrier120_param_out3_container_usual_mode);
        tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut3UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_barrier120_param_out3_container_usual_mode).getVisibility() == VISIBLE) {
                    tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    findViewById(R.id.ll_barrier120_param_out3_container_usual_mode).
                            setVisibility(GONE);
                } else {
                    tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowUp, null);
                    findViewById(R.id.ll_barrier120_param_out3_container_usual_mode).
                            setVisibility(VISIBLE);
                }
            }
        });
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);
        // The internet, ModBus and scenario checkboxes all decode their state from the same mode
        // parameter value; getFlagsByte writes them back into one flags byte.
        int value = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isChecked = ControllersParametersHelper.isEnableInternetControl(value);
        chbInternetControl.setChecked(isChecked);
    }

    private void initCheckBoxModbusControl() {
        // The checkbox with id params_diode holds the ModBus control; its state is written back
        // through addDiodeOnOffFlagToFlagsByte.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);
        int value = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isChecked = ControllersParametersHelper.isEnableModBusControl(value);
        chbModBusControl.setChecked(isChecked);
    }

    private void initEditTextDelayOnChOut() {
        // The container is hidden and chOutDelayOn stays null; getAllControllerParameters never
        // reads it under this flag.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_barrier120_delay_on_container).setVisibility(GONE);
            return;
        }
        chOutDelayOn = (EditText) mainView.findViewById(R.id.params_barrier120_delay_on);
        // Parameter 1 is the on delay, the same number getAllControllerParameters writes it back
        // to.
        initEditTextOfParamWithNotZeroValue(chOutDelayOn, 1);
        // Numeric input with a decimal point lets the user type a value like 2.5; the watcher does
        // the remaining checks.
        chOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOutDelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initChbOut2Used() {
        chbOut2Used = (CheckBox) mainView.findViewById(R.id.chb_params_barrier120_out2_used);
        // Index 1 reads the out 2 used flag; getOut2Out3SettingsValue writes it with the same
        // index, so the two must stay equal.
        boolean used = Barrier120Helper.isOut2Out3Used(controller.getParameters(), 1);
        chbOut2Used.setChecked(used);
        if (hardwareParamsDisable) {
            chbOut2Used.setVisibility(GONE);
        }
    }

    private void initChbOut3Used() {
        chbOut3Used = (CheckBox) mainView.findViewById(R.id.chb_params_barrier120_out3_used);
        // Index 2 reads the out 3 used flag and must match the index in getOut2Out3SettingsValue.
        boolean used = Barrier120Helper.isOut2Out3Used(controller.getParameters(), 2);
        chbOut3Used.setChecked(used);
        if (hardwareParamsDisable) {
            chbOut3Used.setVisibility(GONE);
        }
    }

    private void initChbIn1Used() {
        chbIn1Used = (CheckBox) mainView.findViewById(R.id.chb_params_barrier120_in1_used);
        // Index 3 must match the one used in initChbIn1Inverse and getInChannelsSettingsValue.
        boolean used = Barrier120Helper.isInChannelUsed(controller.getParameters(), 3);
        chbIn1Used.setChecked(used);
        chbIn1Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The inverse option is offered only for a used input, and only when hardware
                // parameters are shown.
                chbIn1Inverse.setVisibility(isChecked && !hardwareParamsDisable ? VISIBLE : GONE);
            }
        });
        // chbIn1Inverse is already set, because initViews calls initChbIn1Inverse first; the check
        // guards only a different call order.
        if (chbIn1Inverse != null) {
            chbIn1Inverse.setVisibility(used && !hardwareParamsDisable ? VISIBLE : GONE);
        }
        if (hardwareParamsDisable) {
            chbIn1Used.setVisibility(GONE);
        }
    }

    private void initChbIn2Used() {
        chbIn2Used = (CheckBox) mainView.findViewById(R.id.chb_params_barrier120_in2_used);
        // Index 4 must match the one used in initChbIn2Inverse and getInChannelsSettingsValue.
        boolean used = Barrier120Helper.isInChannelUsed(controller.getParameters(), 4);
        chbIn2Used.setChecked(used);
        chbIn2Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chbIn2Inverse.setVisibility(isChecked && !hardwareParamsDisable ? VISIBLE : GONE);
            }
        });
        if (chbIn2Inverse != null) {
            chbIn2Inverse.setVisibility(used && !hardwareParamsDisable ? VISIBLE : GONE);
        }
        if (hardwareParamsDisable) {
            chbIn2Used.setVisibility(GONE);
        }
    }

    private void initChbIn1Inverse() {
        chbIn1Inverse = (CheckBox) mainView.findViewById(R.id.chb_params_barrier120_in1_inverse);
        // The inverse state comes from the controller's barrier helper, not from Barrier120Helper.
        // getInChannelsSettingsValue writes it back through the same helper with indexes 3 and 4.
        boolean inverse = controller.getHelper().getBarrierHelper().isInChannelInverse(
                controller.getParameters(), 3);
        chbIn1Inverse.setChecked(inverse);
        // When hidden here, the used checkbox's first visibility step keeps it hidden too, because
        // that step also tests hardwareParamsDisable.
        if (hardwareParamsDisable) {
            chbIn1Inverse.setVisibility(GONE);
        }
    }

    private void initChbIn2Inverse() {
        chbIn2Inverse = (CheckBox) mainView.findViewById(R.id.chb_params_barrier120_in2_inverse);
        boolean inverse = controller.getHelper().getBarrierHelper().isInChannelInverse(
                controller.getParameters(), 4);
        chbIn2Inverse.setChecked(inverse);
        if (hardwareParamsDisable) {
            chbIn2Inverse.setVisibility(GONE);
        }
    }

    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        int value = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isChecked = ControllersParametersHelper.isEnableScenarios(value);
        chbScenarios.setChecked(isChecked);
    }

    private void initTextViewIp() {
        // Runs only on the hardware branch. Java string concatenation turns a null address into
        // the text "null".
        String textIP = "IP ";
        textIP += ControllersManager.getInstance().getControllerIpInHomeNetwork(
                controller.getIdentifier());

        ((TextView) mainView.findViewById(R.id.params_ip)).setText(textIP);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean status = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(status);
        // Visibility is applied and the saved state set before the listener is attached, so
        // loading does not trigger the voice-notification warning.
        setVisibilityForAllSpeechElements(status ? VISIBLE : GONE);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? VISIBLE : GONE);
                // The warning appears only when the user turns speech on while voice notifications
                // are off in the app preferences.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // Если заголовок не задан, или там пробелы, то просто устанавливаем текст с названием устройства
        String text = param == null || param.getTitle().equals("     ") ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected) :
                param.getTitle();
        // For example, with alias "Gate" and no stored parameter, the field gets "Gate", a space
        // and the localized connected phrase.
        etSpeechTagConnected.setText(text);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Если заголовок не задан, или там пробелы, то просто устанавливаем текст с названием устройства
        String text = param == null || param.getTitle().equals("     ") ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected) :
                param.getTitle();
        // Same rule as the connected tag, using the localized disconnected phrase.
        etSpeechTagDisconnected.setText(text);
    }

    private void setVisibilityForAllSpeechElements(int visibility) {
        // Shows or hides all six speech blocks together, including the three out tag containers;
        // called at load and on each toggle of the speech checkbox.
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.params_barrier120_out1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_barrier120_out2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_barrier120_out3_speech_tag_on_container).setVisibility(visibility);
    }

    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        // After every user edit, the field holds either an empty string or text that both checks
        // accepted; a rejected edit rolls back to the last accepted text.
        return new LoadedValueTextWatcher() {
            // Starts empty and is set only by this watcher. The value loaded before the watcher
            // was added is taken by the first edit when it passes the checks.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field is always allowed and forgets the last accepted value, so a
                // later rejected edit rolls back to empty.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }
                //Если введено 0, то сбрасываем предыдущий текст на пустую строку
                if (s.toString().equals("0")) {
                    previousText = "";
                }
                // If "0" is then rejected, the field is restored to empty rather than to an older
                // value.
                if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) &&
                        StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                } else {
                    // Editable.replace fires this watcher again with the restored text, and the
                    // nested call stores that text without another replacement. If the checks
                    // accept "1.5" but reject "1.55", typing the extra 5 brings back "1.5".
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    private void initEditTextDelayOffChOut() {
        // Same as the on delay: the container is hidden and chOutDelayOff stays null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_barrier120_delay_off_container).setVisibility(GONE);
            return;
        }
        chOutDelayOff = (EditText) mainView.findViewById(R.id.params_barrier120_delay_off);
        // Parameter 2 is the off delay, the number getAllControllerParameters writes it back to.
        initEditTextOfParamWithNotZeroValue(chOutDelayOff, 2);
        chOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * A stored 0 is shown as "0.0". When the parameter is missing, the method returns before
     * setting text or the focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumb) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                paramNumb, controller.getParameters());
        if (param == null) {
            return;
        }
        // Значение хранится в десятых долях
        double value = param.getValue();
        // Dividing the double keeps the tenth: a stored 25 is shown as "2.5", and
        // getValueOfTimeEditTextItem multiplies by 10 on the way back.
        value = value / 10;
        editText.setText(String.valueOf(value));

        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_barrier120_out1_name);
        try {
            // Channel 0 backs out 1. A null or empty name falls back to the localized out label,
            // and any exception from the lookup is logged and leaves the field empty.
            String alias = controller.getChannel(0).getName();
            String aliasForInit = alias == null || alias.equals("") ?
                    r.getString(R.string.controllers_channel_out) :
                    controller.getChannel(0).getName();
            chOut1Name.setText(aliasForInit);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }
        // The focus listener is attached whichever way the name was loaded.
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut2Name() {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_barrier120_out2_name);
        try {
            // Channel 1 backs out 2, with the same fallback and error handling as out 1.
            String alias = controller.getChannel(1).getName();
            String aliasForInit = alias == null || alias.equals("") ?
                    r.getString(R.string.controllers_channel_out) :
                    controller.getChannel(1).getName();
            chOut2Name.setText(aliasForInit);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }
        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut3Name() {
        chOut3Name = (EditText) mainView.findViewById(R.id.params_barrier120_out3_name);
        try {
            // Channel 2 backs out 3, with the same fallback and error handling as out 1.
            String alias = controller.getChannel(2).getName();
            String aliasForInit = alias == null || alias.equals("") ?
                    r.getString(R.string.controllers_channel_out) :
                    controller.getChannel(2).getName();
            chOut3Name.setText(aliasForInit);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut3Name() Exception = " + e);
            chOut3Name.setText("");
        }
        chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Keeps one out's speech tag in step with its name as the user types: each edit either inserts
     * the new name into the tag or swaps the old name for the new one.
     */
    private TextWatcher createTextWatcherForOutName(final EditText speechTagEditText) {
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores the whole text before the edit, so afterTextChanged works with full
                // names, not with the changed characters.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAliasStr = s.toString();
                // An empty previous name cannot be found in the tag, so the new name is inserted
                // rather than swapped.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newAliasStr);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAliasStr);
                }
            }

            private void addNewAliasToSpeechTagsOfOut(String aliasStr) {
                // Padding with spaces lets whole-word matches work at the start and end of the
                // tag.
                String tagText = " " + speechTagEditText.getText() + " ";
                // Новое имя выхода вставляется сразу после названия устройства, если оно есть в тексте
                int indexNewAliasFrom = !tagText.contains(" " + controllerAlias + " ") ?
                        0 :
                        tagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                // With controllerAlias "Gate" and tag " Gate on ", " Gate " is found at 0, so the
                // name goes in at 0 + 4 + 2 = 6, just past " Gate ". Without the alias it goes in
                // at 0, and the result is trimmed.
                tagText = StringHelper.insertSubstring(tagText, " " + aliasStr + " ", indexNewAliasFrom).trim();
                speechTagEditText.setText(tagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String previousAlias,
                                                                     String newAlias) {
                previousAlias = previousAlias.trim();
                newAlias = newAlias.trim();
                String tagText = " " + speechTagEditText.getText().toString() + " ";
                // Only space-delimited occurrences change: renaming "Out" to "Out1" turns " Gate
                // Out on " into "Gate Out1 on", while "Outer" is left alone. If the old name is
                // absent, the tag is only trimmed.
                tagText = tagText.replace(" " + previousAlias + " ", " " + newAlias + " ").trim();
                speechTagEditText.setText(tagText);
            }
        };
    }

    private void initCommandsViews() {
        // The command fields are looked up before the system key check, so getAllCommandsTitles
        // can read them even with no active system; they then keep their layout text.
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_barrier120_out1_command_on);
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_barrier120_out2_command_on);
        chOut3CommandOn = (EditText) mainView.findViewById(R.id.et_params_barrier120_out3_command_on);
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // With an empty active system key, no commands are fetched.
        if (systemKey.equals("")) {
            return;
        }
        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
        initCommandsViewsOfChOut3(systemKey);
    }

    private void initCommandsViewsOfChOut1(String systemKey) {
        // Channels 0, 1 and 2 back outs 1 to 3; a missing channel leaves that command field with
        // its layout text.
        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 0);
        if (channel == null) {
            return;
        }
        initEditTextChOut1CommandOn(systemKey, channel);
    }

    private void initCommandsViewsOfChOut2(String systemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 1);
        if (channel == null) {
            return;
        }
        initEditTextChOut2CommandOn(systemKey, channel);
    }

    private void initCommandsViewsOfChOut3(String systemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 2);
        if (channel == null) {
            return;
        }
        initEditTextChOut3CommandOn(systemKey, channel);
    }

    private void initEditTextChOut1CommandOn(String systemKey, Channel channel) {
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_barrier120_out1_command_on);

        // The key built from controller and channel selects this channel's commands within the
        // active system. Only the OutOn command is shown, and the localized on label is used when
        // it is missing or its alias is empty.
        String parentChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                controller, channel);
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, parentChannelKey),
                ChannelCommandType.OutOn);

        String aliasForInit = commandOn == null || commandOn.getAlias().equals("") ?
                r.getString(R.string.controllers_but_on) :
                commandOn.getAlias();

        chOut1CommandOn.setText(aliasForInit);
    }

    private void initEditTextChOut2CommandOn(String systemKey, Channel channel) {
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_barrier120_out2_command_on);

        // Same lookup as for out 1, for the second channel.
        String parentChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                controller, channel);
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, parentChannelKey),
                ChannelCommandType.OutOn);

        String aliasForInit = commandOn == null || commandOn.getAlias().equals("") ?
                r.getString(R.string.controllers_but_on) :
                commandOn.getAlias();

        chOut2CommandOn.setText(aliasForInit);
    }

    private void initEditTextChOut3CommandOn(String systemKey, Channel channel) {
        chOut3CommandOn = (EditText) mainView.findViewById(R.id.et_params_barrier120_out3_command_on);

        // Same lookup as for out 1, for the third channel.
        String parentChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                controller, channel);
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, parentChannelKey),
                ChannelCommandType.OutOn);

        String aliasForInit = commandOn == null || commandOn.getAlias().equals("") ?
                r.getString(R.string.controllers_but_on) :
                commandOn.getAlias();

        chOut3CommandOn.setText(aliasForInit);
    }

    private void initEditTextSpeechTagOut1On() {
        etSpeechTagOut1On = (EditText) mainView.findViewById(R.id.et_params_barrier120_out1_speech_tag_on);
        // Parameter -101 holds out 1's on tag; getSpeechTagsOfChannels writes it back under the
        // same number.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -101, controller.getParameters());
        // Если заголовок не задан, или там пробелы, то просто устанавливаем название по умолчанию
        String speechTagDefaultValue = controller.getAlias() + " " + getOut1Name() + " " +
                speechTagOn;
        // With alias "Gate", out name "Out" and an on word "on", the default would be "Gate Out
        // on".
        String text = param == null || param.getTitle().equals("     ") ?
                speechTagDefaultValue :
                param.getTitle();
        // An empty stored title becomes a single space instead of being left blank.
        text = text.equals("") ? " " : text;
        etSpeechTagOut1On.setText(text);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
        // The name watcher is attached only after both fields hold their loaded text, so loading
        // does not rewrite the tag. chOut1Name must already be set by initEditTextOut1Name.
        chOut1Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut1On));
    }

    private void initEditTextSpeechTagOut2On() {
        etSpeechTagOut2On = (EditText) mainView.findViewById(R.id.et_params_barrier120_out2_speech_tag_on);
        // Parameter -103 holds out 2's on tag, written back under the same number.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -103, controller.getParameters());
        // Если заголовок не задан, или там пробелы, то просто устанавливаем название по умолчанию
        String speechTagDefaultValue = controller.getAlias() + " " + getOut2Name() + " " +
                speechTagOn;
        String text = param == null || param.getTitle().equals("     ") ?
                speechTagDefaultValue :
                param.getTitle();
        text = text.equals("") ? " " : text;
        etSpeechTagOut2On.setText(text);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
        // Links out 2's name field to its tag once both are loaded.
        chOut2Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut2On));
    }

    private void initEditTextSpeechTagOut3On() {
        etSpeechTagOut3On = (EditText) mainView.findViewById(R.id.et_params_barrier120_out3_speech_tag_on);
        // Parameter -105 holds out 3's on tag, written back under the same number.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -105, controller.getParameters());
        // Если заголовок не задан, или там пробелы, то просто устанавливаем название по умолчанию
        String speechTagDefaultValue = controller.getAlias() + " " + getOut3Name() + " " +
                speechTagOn;
        String text = param == null || param.getTitle().equals("     ") ?
                speechTagDefaultValue :
                param.getTitle();
        text = text.equals("") ? " " : text;
        etSpeechTagOut3On.setText(text);
        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);
        // Links out 3's name field to its tag once both are loaded.
        chOut3Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut3On));
    }

    /**
     * Group changes, controller time, channel state and parameter-change notifications are
     * ignored; the widgets keep what was read at construction plus the user's edits.
     */
    @Override
    public void addChannelsGroups(Collection<String> groups) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }

    /**
     * This view reports mode code 0, an empty ban reason and no pending receive, whatever the
     * widgets hold.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeOfControllerMap) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier,
            ArrayList<Channel>> changedChannelsMap) {
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier,
            ArrayList<ControllersParameter>> changedParamsMap) {
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // Under hardwareParamsDisable nothing is sent, which also keeps the unset hardware fields
        // from being read.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }
        Map<Integer, Integer> paramsMap = new HashMap<>();
        int modeAndFlags;
        // Display mode 0 is always passed here; the selected mode goes out separately as UI
        // parameter -6 in getAllUiParameters.
        modeAndFlags = getModeAndFlags(0);
        paramsMap.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);
        // The delays go out as parameters 1 and 2 in tenths, the in-channel flags as 3 and the out
        // 2/out 3 flags as 4.
        paramsMap.put(1,
                getOutDelayOnValue());
        paramsMap.put(2,
                getOutDelayOffValue());
        paramsMap.put(3,
                getInChannelsSettingsValue());
        paramsMap.put(4,
                getOut2Out3SettingsValue());

        return paramsMap;
    }

    private int getModeAndFlags(int displayMode) {
        // The mode byte is placed first and the flags byte second in the array given to
        // Converter.byteArrayToInt.
        byte modeByte = ControllersParametersHelper.getModeByte(displayMode);
        byte flagsByte = getFlagsByte();
        byte[] mode4Bytes = new byte[]{modeByte, flagsByte};
        return Converter.byteArrayToInt(mode4Bytes, false);
    }

    private byte getFlagsByte() {
        byte flagsByte = 0;
        // Internet control and scenarios are stored as disable flags, so their checkbox states are
        // negated; the ModBus checkbox sets the diode flag directly. Starting from 0, each helper
        // returns the updated byte.
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(
                flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(
                flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(
                flagsByte, !chbScenarios.isChecked());

        return flagsByte;
    }

    private int getOutDelayOnValue() {
        return getValueOfTimeEditTextItem(chOutDelayOn);
    }

    private int getOutDelayOffValue() {
        return getValueOfTimeEditTextItem(chOutDelayOff);
    }

    private int getValueOfTimeEditTextItem(EditText editText) {
        // Parses the shown value and converts it back to tenths by truncation: "2.5" gives 25.
        // Empty or unparsable text is logged and sent as 0.
        String valueStr = editText.getText().toString();
        int value;
        try {
            value = (int) (Double.valueOf(valueStr) * 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "getOutDelayOnValue() NumberFormatException valueStr = " + valueStr +
                    ", exception = " + e);

            value = 0;
        }
        return value;
    }

    private int getInChannelsSettingsValue() {
        // Both used flags are always added. Inverse flags are added only when the controller has a
        // barrier helper; otherwise the value carries the used flags alone.
        boolean in1Used = chbIn1Used.isChecked();
        boolean in2Used = chbIn2Used.isChecked();

        boolean in1Inverse = chbIn1Inverse.isChecked();
        boolean in2Inverse = chbIn2Inverse.isChecked();

        int value = 0;

        value = Barrier120Helper.addFlagInChannelUsed(value, in1Used, 3);
        value = Barrier120Helper.addFlagInChannelUsed(value, in2Used, 4);

        BarrierHelper barrierHelper = controller.getHelper().getBarrierHelper();
        if (barrierHelper == null) {
            return value;
        }

        value = barrierHelper.addFlagInChannelInverse(value, in1Inverse, 3);
        value = barrierHelper.addFlagInChannelInverse(value, in2Inverse, 4);

        return value;
    }

    private int getOut2Out3SettingsValue() {
        // Indexes 1 and 2 match those passed to isOut2Out3Used at load.
        boolean out2Used = chbOut2Used.isChecked();
        boolean out3Used = chbOut3Used.isChecked();

        int value = 0;

        value = Barrier120Helper.addFlagOut2Out3Used(value, out2Used, 1);
        value = Barrier120Helper.addFlagOut2Out3Used(value, out3Used, 2);

        return value;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // Unlike getAllControllerParameters, this map is filled even under hardwareParamsDisable:
        // out names as -1 to -3, the speech status, five speech tags and the display mode as -6.
        Map<Integer, String> paramsMap = new HashMap<>();
        paramsMap.put(-1, getOut1Name());
        paramsMap.put(-2, getOut2Name());
        paramsMap.put(-3, getOut3Name());

        paramsMap.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS,
                getParamValueSpeechEnable());

        paramsMap.putAll(getSpeechTagsOfConnection());
        paramsMap.putAll(getSpeechTagsOfChannels());
        paramsMap.put(-6,
                getDisplayMode());
        return paramsMap;
    }

    private String getDisplayMode() {
        // Without barrier animation the spinner is hidden and "0" is sent. Otherwise the selected
        // position is sent, such as "2" for the third item, with "0" again if reading the spinner
        // throws.
        if (!FeaturesVisual.isAnimation_Barrier(controller)) {
            return createDisplayModeConsole();
        }
        String modeStr;
        try {
            int modeInt = spDisplayMode.getSelectedItemPosition();
            modeStr = String.valueOf(modeInt);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDisplayMode() Exception = " + e);
            modeStr = createDisplayModeConsole();
        }
        return modeStr;
    }

    private String createDisplayModeConsole() {
        return String.valueOf(0);
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        // The keys match the parameter numbers the out tags were loaded from.
        Map<Integer, String> speechTagsOfChannels = new HashMap<>();
        speechTagsOfChannels.put(-101,
                getSpeechTagOut1On());

        speechTagsOfChannels.put(-103,
                getSpeechTagOut2On());

        speechTagsOfChannels.put(-105,
                getSpeechTagOut3On());
        return speechTagsOfChannels;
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

    private String getParamValueSpeechEnable() {
        String str;
        // The status is sent as one of two fixed strings rather than as a number.
        if (chbSpeechStatus.isChecked()) {
            str = "speech_enable";
        } else {
            str = "speech_disable";
        }
        return str;
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speechTagsOfConnection = new HashMap<>();
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                getSpeechTagConnected());

        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                getSpeechTagDisconnected());
        return speechTagsOfConnection;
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

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return getAllCommandsTitlesForUsualMode();
    }

    @Override
    public void onControllerAliasChanged(String previousAlias, String newAlias) {
        // The field is updated first, so later out-name edits insert after the new alias.
        controllerAlias = newAlias;
        // An empty previous alias cannot be matched in the tags, so the new alias is prepended
        // instead.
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

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            // Prepends the alias and a space to the connected, disconnected and out 1 tags. An
            // exception at any step is logged and the remaining steps are skipped.
            String tagText = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(tagText);

            tagText = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(tagText);

            tagText = newAlias + " " + etSpeechTagOut1On.getText().toString();
            etSpeechTagOut1On.setText(tagText);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " +
                    e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String previousAlias,
                                                                                  String newAlias) {
        try {
            previousAlias = previousAlias.trim();
            newAlias = newAlias.trim();
            // Only space-delimited occurrences are replaced: renaming "Gate" to "Door" turns "Gate
            // connected" into "Door connected". The out tags are not touched on this path.
            String tagText = " " + etSpeechTagConnected.getText().toString() + " ";
            tagText = tagText.replace(" " + previousAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagConnected.setText(tagText);

            tagText = " " + etSpeechTagDisconnected.getText().toString() + " ";
            tagText = tagText.replace(" " + previousAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagDisconnected.setText(tagText);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " +
                    e);
        }
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        // Keys 0 to 2 are channel numbers, each mapped to a one-item list holding that out's
        // on-command title as shown in its field.
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(0, getChOut1CommandsTitles());
        commandsTitles.put(1, getChOut2CommandsTitles());
        commandsTitles.put(2, getChOut3CommandsTitles());
        return commandsTitles;
    }

    private ArrayList<String> getChOut1CommandsTitles() {
        ArrayList<String> commandsTitles = new ArrayList<>();
        commandsTitles.add(chOut1CommandOn.getText().toString());
        return commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitles() {
        ArrayList<String> commandsTitles = new ArrayList<>();
        commandsTitles.add(chOut2CommandOn.getText().toString());
        return commandsTitles;
    }

    private ArrayList<String> getChOut3CommandsTitles() {
        ArrayList<String> commandsTitles = new ArrayList<>();
        commandsTitles.add(chOut3CommandOn.getText().toString());
        return commandsTitles;
    }
}
