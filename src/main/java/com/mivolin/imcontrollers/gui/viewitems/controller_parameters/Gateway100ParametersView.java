/*
 * Inflates a parameter form for a controller with one output channel and two inputs, fills it from
 * the controller's stored parameters, its channel data and saved channel commands, and later reads
 * the fields back as maps for the caller. The constructor runs initObjects before initViews,
 * because view setup needs the adapter, the arrow drawables, the default speech suffix and the
 * controller alias built there. The hardware fields are bound only when hardwareParamsDisable is
 * false: the network, Modbus and scenario flags, the output delays and the input flags. When it is
 * true, getAllControllerParameters returns an empty map. The display mode, output name, speech
 * switch and speech tags are always bound, and getAllUiParameters returns them under numeric keys.
 * Text watchers tie the output name and the controller alias into the speech tag fields, so
 * renaming either one rewrites those tags while the form is open.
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

public class Gateway100ParametersView extends ControllerParametersViewBase {

    //constants
    private static final String TAG = "1m_c" + Gateway100ParametersView.class.getSimpleName();
    /**
     * Prefix for every entry this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "c" + Gateway100ParametersView.class.getSimpleName() + " ";

    //objects
    private Resources resources;

    //datas
    private String controllerAlias;
    /**
     * Localized "on" word that ends the default out-on speech tag when no stored title exists;
     * loaded in initObjects before that field is built.
     */
    private String speechTagOn;

    //views
    private View mainView;
    /**
     * Adapter over the display_modes_gateway string array; the selected position in it is the
     * value getDisplayMode returns under key -4.
     */
    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;
    private Spinner spDisplayMode;
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private EditText chOutName;
    /**
     * Both delay fields stay null when hardwareParamsDisable is true, because their init methods
     * return before binding them.
     */
    private EditText chOutDelayOn, chOutDelayOff;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected, etSpeechTagDisconnected, etSpeechTagOutOn;
    /**
     * Stays null when no system is active or channel 0 is missing; getCommandsTitlesOut checks for
     * that before reading it.
     */
    private EditText chOutCommandOn;
    private CheckBox chbIn1Used, chbIn2Used;
    private CheckBox chbIn1Inverse, chbIn2Inverse;
    /**
     * Bound only when hardware parameters are enabled, like the internet and Modbus checkboxes.
     */
    private CheckBox chbScenarios;
    /**
     * The two chevrons are swapped on tvChOutUsualMode to show whether the usual-mode section is
     * open or closed.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;
    private TextView tvChOutUsualMode;

    //constructor
    public Gateway100ParametersView(Context context,
                                    LayoutInflater inflater,
                                    ViewGroup parentViewGroup,
                                    Controller controller,
                                    Activity activity) {

        super(context, inflater, parentViewGroup, controller, activity);

        // Must run before initViews, since the views read the adapter, arrows, speechTagOn and
        // controllerAlias set up here.
        initObjects();
        initViews();
    }

    //init
    private void initObjects() {

        // Used for the display-mode array, the speech "on" word and the default output and button
        // labels.
        resources = getContext().getResources();

        initSpinnerAdapterDisplayMode();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();

        // Kept as a field so the output-name watcher can find the alias inside the out-on tag;
        // onControllerAliasChanged keeps it current.
        controllerAlias = controller.getAlias();
    }

    private void initSpinnerAdapterDisplayMode() {

        // Arrays.asList returns a fixed-size list, so the items are copied into an ArrayList for
        // the adapter.
        ArrayList<String> listDisplayModes = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.display_modes_gateway)));

        spinnerArrayAdapterDisplayMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, listDisplayModes);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {

        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {

        speechTagOn = resources.getString(R.string.speech_tag_on);
    }

    private void initViews() {

        // Inflated with attachToRoot false and then added to this view, so the findViewById calls
        // on this view reach the form's children.
        mainView = inflater.inflate(R.layout.controller_parameters_view_gateway100, parentViewGroup, false);
        addView(mainView);

        initSpinnerDisplayMode();
        // Hides the network, Modbus, scenario and input-used containers. Their checkboxes are
        // never bound in this branch, so any code that reads them must check hardwareParamsDisable
        // first.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.chb_params_gateway100_in_used_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();

        // The inverse checkboxes are bound before the used checkboxes, because initChbIn1Used and
        // initChbIn2Used set the inverse boxes' visibility as soon as they load.
        initChbIn1Inverse();
        initChbIn2Inverse();
        initChbIn1Used();
        initChbIn2Used();

        // The output name must be bound before initEditTextSpeechTagOutOn, which reads it through
        // getOutName for the default tag and attaches the name watcher to it.
        initEditTextOutName();

        initCommandsViews();

        initLlChOutUsualMode();
        // The out-on tag is built after the name and command fields, so the name watcher is
        // attached only once both fields it touches exist.
        initEditTextSpeechTagOutOn();

        // Runs last so the font replacement covers every child created above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initLlChOutUsualMode() {

        tvChOutUsualMode = (TextView) findViewById(R.id.tv_gateway100_param_out_container_usual_mode);
        tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOutUsualMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each click flips the section between VISIBLE and GONE. The arrow points up while
                // it is open, and the section starts with the down arrow.
                if (findViewById(R.id.ll_gateway100_param_out_container_usual_mode).getVisibility() == View.VISIBLE) {

                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_gateway100_param_out_container_usual_mode).setVisibility(View.GONE);
                } else {

                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_gateway100_param_out_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initCheckBoxInternetControl() {

        chbInternetControl = mainView.findViewById(R.id.params_internet_control);

        // This box, the Modbus box and the scenarios box all decode the same mode-parameter value;
        // getFlagsByte packs them back into one flags byte.
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(isEnableInternetControl);
    }

    private void initCheckBoxModbusControl() {

        chbModBusControl = mainView.findViewById(R.id.params_diode);

        boolean isEnableModbusControl = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(isEnableModbusControl);
    }

    private void initEditTextDelayOnChOut() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway100_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }
        chOutDelayOn = mainView.findViewById(R.id.params_gateway100_ch1_delay_on);
        // Parameter 1 holds the on delay in tenths. The text is set before the watcher is
        // attached, so the loaded value is not checked.
        initEditTextOfParamWithNotZeroValue(chOutDelayOn, 1);
        // Only digits and a decimal point can be entered.
        chOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOutDelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initSpinnerDisplayMode() {

        // Without the animation feature the whole display-mode container is hidden, but the
        // spinner below is still bound and filled.
        boolean isScoiVisible = FeaturesVisual.isAnimation_Gateway(controller);
        mainView.findViewById(R.id.params_gateway100_visual_mode_container).setVisibility(isScoiVisible ? View.VISIBLE : View.GONE);

        spDisplayMode = mainView.findViewById(R.id.params_gateway100_display_mode);

        // Parameter -4 is also the key under which getAllUiParameters returns the chosen position.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-4, controller.getParameters());
        // Without parameter -4 the spinner starts at the first entry.
        if (param == null) {
            initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, 0);
            return;
        }

        // Only the mode byte of the stored value picks the position; for example, a mode byte of 2
        // selects the third entry.
        byte modeByte = ControllersParametersHelper.getModeByte(param.getValue());
        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, modeByte);
    }

    private void initSpinner(Spinner spinner, ArrayAdapter<String> arrayAdapter, int selection) {

        spinner.setAdapter(arrayAdapter);

        // Positions past the end fall back to 0; for example, a selection of 5 with three entries
        // shows the first entry.
        if (selection >= arrayAdapter.getCount()) selection = 0;
        spinner.setSelection(selection);
    }

    private void initChbIn1Used() {

        chbIn1Used = (CheckBox) mainView.findViewById(R.id.chb_params_gateway100_in1_used);
        // The listener keeps the matching inverse box visible only while input 1 is marked used.
        chbIn1Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                chbIn1Inverse.setVisibility(isChecked && !hardwareParamsDisable ? View.VISIBLE : View.GONE);
            }
        });

        GatewayHelper gatewayHelper = controller.getHelper().getGatewayHelper();
        // Reads as unused when the controller has no gateway helper.
        boolean isChecked = gatewayHelper != null && gatewayHelper.isInChannelUsed(controller.getParameters(), 1);

        // The listener is already attached, but it fires only if setChecked actually changes the
        // state, so the next line sets the inverse visibility for the case where it does not.
        chbIn1Used.setChecked(isChecked);
        if (chbIn1Inverse != null)
            chbIn1Inverse.setVisibility(isChecked && !hardwareParamsDisable ? View.VISIBLE : View.GONE);

        // When hardware parameters are disabled, the whole used-container is also hidden in
        // initViews.
        if (hardwareParamsDisable) chbIn1Used.setVisibility(View.GONE);
    }

    private void initChbIn2Used() {

        // Same flow as initChbIn1Used, for input 2.
        chbIn2Used = (CheckBox) mainView.findViewById(R.id.chb_params_gateway100_in2_used);
        chbIn2Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                chbIn2Inverse.setVisibility(isChecked && !hardwareParamsDisable ? View.VISIBLE : View.GONE);
            }
        });

        GatewayHelper gatewayHelper = controller.getHelper().getGatewayHelper();
        boolean isChecked = gatewayHelper != null && gatewayHelper.isInChannelUsed(controller.getParameters(), 2);

        chbIn2Used.setChecked(isChecked);
        if (chbIn2Inverse != null)
            chbIn2Inverse.setVisibility(isChecked && !hardwareParamsDisable ? View.VISIBLE : View.GONE);

        if (hardwareParamsDisable) chbIn2Used.setVisibility(View.GONE);
    }

    private void initChbIn1Inverse() {

        chbIn1Inverse = (CheckBox) mainView.findViewById(R.id.chb_params_gateway100_in1_inverse);
        // Loads the stored inverse flag for input 1 from the controller parameters through the
        // gateway helper.
        chbIn1Inverse.setChecked(controller.getHelper().getGatewayHelper().isInChannelInverse(controller.getParameters(), 1));

        if (hardwareParamsDisable) chbIn1Inverse.setVisibility(View.GONE);
    }

    private void initChbIn2Inverse() {

        chbIn2Inverse = (CheckBox) mainView.findViewById(R.id.chb_params_gateway100_in2_inverse);
        // Loads the stored inverse flag for input 2.
        chbIn2Inverse.setChecked(controller.getHelper().getGatewayHelper().isInChannelInverse(controller.getParameters(), 2));

        if (hardwareParamsDisable) chbIn2Inverse.setVisibility(View.GONE);
    }

    private void initCheckBoxScenarios() {

        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);

        // The scenario flag is decoded from the same mode-parameter value as the internet control
        // flag.
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(isEnableInternetControl);
    }

    private void initTextViewIp() {

        ControllersManager cManager = ControllersManager.getInstance();
        // Looks up the controller's address in the home network and shows it with an "IP " prefix.
        String ip = cManager.getControllerIpInHomeNetwork(controller.getIdentifier());
        ip = "IP " + ip;

        ((TextView) mainView.findViewById(R.id.params_ip)).setText(ip);
    }

    private void initCheckBoxSpeech() {

        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        // The box is set and the speech rows are shown or hidden before the listener is attached,
        // so loading a stored "on" state does not bring up the disabled-notifications message.
        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);
        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                // Warns only when the user turns speech on here while voice notifications are
                // switched off in the app preferences.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {

                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {

        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter parameterSpeechVideoOn = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // A title of exactly five spaces counts as unset, like a missing parameter. The default is
        // the controller alias, a space and the localized "connected" phrase.
        String value = parameterSpeechVideoOn != null && !parameterSpeechVideoOn.getTitle().equals("     ") ?
                parameterSpeechVideoOn.getTitle() :
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);

        etSpeechTagConnected.setText(value);
    }

    private void initEditTextSpeechTagDisconnected() {

        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter parameterSpeechVideoOff = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Same rule as the connected tag, with the localized "disconnected" phrase as the default
        // suffix.
        String value = parameterSpeechVideoOff != null && !parameterSpeechVideoOff.getTitle().equals("     ") ?
                parameterSpeechVideoOff.getTitle() :
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);

        etSpeechTagDisconnected.setText(value);
    }

    /**
     * Shows or hides both connection tag rows, the explanation text and the out-on tag row
     * together; called at load and from the speech checkbox.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {

        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.params_gateway100_ch1_speech_tag_on_container).setVisibility(visibility);
    }

    /**
     * Builds a watcher that keeps a delay field holding only text that passes both checks, and
     * rolls back to the last accepted text otherwise. Each field gets its own instance, so
     * previousText is per field. The value set before the watcher was attached is taken by the
     * first edit when it passes the checks, so a rejected first edit restores it.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {

        return new LoadedValueTextWatcher() {

            // Starts empty, so a rejected first edit that comes before any accepted text empties
            // the field.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field is allowed and resets the rollback text, so a later rejected
                // entry rolls back to an empty field.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // "0" drops the last accepted text before the checks. If "0" passes, it becomes
                // previousText below; otherwise the field is emptied.
                if (s.toString().equals("0")) {
                    previousText = "";
                }

                // Both checks run on the whole text. For example, "12.34" fails the one-decimal
                // check and is rolled back to the previous accepted text, such as "12.3".
                boolean isAllDelayOnOffAreCorrect = ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) &&
                                                    StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString());

                if (isAllDelayOnOffAreCorrect) {
                    previousText = s.toString().substring(0, s.length());

                } else {
                    // Replacing the Editable inside afterTextChanged runs this watcher again with
                    // the restored text. That text either was accepted before, or is empty and
                    // hits the early return.
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    private void initEditTextDelayOffChOut() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_gateway100_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOff = mainView.findViewById(R.id.params_gateway100_ch1_delay_off);
        initEditTextOfParamWithNotZeroValue(chOutDelayOff, 2);

        chOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Fills a field from parameter paraNumber, shown in whole units: a stored 25 shows as "2.5". A
     * missing parameter leaves the field's text and its focus listener unset.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paraNumber) {

        ControllersParameter parameterDelayOnOff = ControllersParametersHelper.getParamByNumber(paraNumber, controller.getParameters());
        if (parameterDelayOnOff == null) return;

        double numberDelayOnOff = parameterDelayOnOff.getValue() / 10.0;
        editText.setText(String.valueOf(numberDelayOnOff));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOutName() {

        chOutName = (EditText) mainView.findViewById(R.id.params_gateway100_ch1_name);

        try {

            // Channel 0 is the output channel throughout this form.
            String chOutAlias = controller.getChannel(0).getName();
            // A null or empty channel name falls back to the localized output label.
            String value = chOutAlias != null && !chOutAlias.equals("") ?
                            controller.getChannel(0).getName() :
                            resources.getString(R.string.controllers_channel_out);

            chOutName.setText(value);
        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOutName() Exception = " + e);
            chOutName.setText("");
        }

        chOutName.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Mirrors each edit of the output name into the out-on speech tag. It is attached only after
     * that tag field is bound and filled.
     */
    private TextWatcher createTextWatcherForOutName() {

        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the whole text before each edit, so every keystroke counts as one
                // rename from the old text to the new.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String currentAlias = s.toString();
                // Typing "P" into an empty field inserts "P" into the tag; typing "u" next
                // replaces the word "P" with "Pu".
                if (prevAlias.equals("")) {

                    addNewAliasToSpeechTagsOfOut(currentAlias);
                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, currentAlias);
                }
            }

            // The new name goes right after the controller alias and the space that follows it,
            // when the tag holds the alias as a separate word; otherwise it goes at the start. For
            // alias "Gate" in " Gate on ", the index is 0 + 4 + 2 = 6, just past " Gate ".
            private void addNewAliasToSpeechTagsOfOut(String newAlias) {

                // Padding with spaces lets the alias be matched as a whole word even at the start
                // or end of the tag.
                String speechTag = " " + etSpeechTagOutOn.getText() + " ";

                //speechTag пока находится в начальном виде
                int index = !speechTag.contains(" " + controllerAlias + " ") ? 0 : speechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                //speechTag допиленый. Теперь в него добавиться псевдоним между 2-мя пробелами.
                speechTag = StringHelper.insertSubstring(speechTag, " " + newAlias + " ", index);

                //убираем пробелы, которые делали выше.
                speechTag = speechTag.trim();

                etSpeechTagOutOn.setText(speechTag);
            }

            // Replaces every whole-word occurrence of the old name. For example, " Gate Out on "
            // with "Out" renamed to "Pump" becomes "Gate Pump on". If the old name is not a
            // separate word in the tag, only trimming changes it.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {

                // Trimmed before padding, so extra spaces typed around the name do not stop the
                // match.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String SPEECH_TAG_ON = " " + etSpeechTagOutOn.getText().toString() + " ";

                prevAlias = " " + prevAlias + " ";
                newAlias = " " + newAlias + " ";
                SPEECH_TAG_ON = SPEECH_TAG_ON.replace(prevAlias, newAlias).trim();

                etSpeechTagOutOn.setText(SPEECH_TAG_ON);
            }
        };
    }

    private void initCommandsViews() {

        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // With no active system the command field is never bound, and chOutCommandOn stays null.
        if (systemKey.equals("")) {

            return;
        }

        initCommandsViewsOfChOut(systemKey);
    }

    private void initCommandsViewsOfChOut(String systemKey) {

        // Looks up channel number 0, the output, among the controller's channels.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) return;

        initEditTextChOutCommandOn(systemKey, channel);
    }

    private void initEditTextChOutCommandOn(String systemKey, Channel channel) {

        String value;

        chOutCommandOn = (EditText) mainView.findViewById(R.id.et_params_gateway100_ch1_command_on);

        // Commands are stored per system key and per channel key. The alias of the OutOn command
        // is shown, or the localized "on" button label when there is no such command or its alias
        // is empty.
        String keyOut = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 outputCommandOn = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, keyOut), ChannelCommandType.OutOn);
        value = outputCommandOn == null || outputCommandOn.getAlias().equals("") ?
                resources.getString(R.string.controllers_but_on) :
                outputCommandOn.getAlias();

        chOutCommandOn.setText(value);
    }

    private void initEditTextSpeechTagOutOn() {

        etSpeechTagOutOn = (EditText) mainView.findViewById(R.id.et_params_gateway100_ch1_speech_tag_on);

        // Parameter -101 holds the out-on tag and is written back under -101 by
        // getSpeechTagsOfChannels. Unset or five-space titles default to alias, output name and
        // the "on" word.
        ControllersParameter parameterSpeechVideoOn = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String value = parameterSpeechVideoOn != null && !parameterSpeechVideoOn.getTitle().equals("     ") ?
                parameterSpeechVideoOn.getTitle() :
                controller.getAlias() + " " + getOutName() + " " + speechTagOn;

        // An empty result is stored in the field as a single space.
        value = value.equals("") ? " " : value;

        etSpeechTagOutOn.setText(value);
        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);

        // Attached only now, so the name text set during load does not rewrite the tag.
        chOutName.addTextChangedListener(createTextWatcherForOutName());
    }

    //controller parameters
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // The hardware checkboxes and delay fields are not bound in this case, so nothing below
        // may run.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> params = new HashMap<>();

        // Mode 0 plus the flags byte; getControllerModeCode reports the same mode 0.
        int modeAndFlags = getModeAndFlags(0);
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);

        int chOutDelayOn = getOutDelayOnValue();
        // Delays are sent in tenths, so "2.5" in the field goes out as 25 under parameter 1.
        params.put(0x01, chOutDelayOn);

        int chOutDelayOff = getOutDelayOffValue();
        params.put(0x02, chOutDelayOff);

        // Parameter 3 packs the used and inverse flags of both inputs into one int.
        int inChannelsSettings = getInChannelsSettingsValue();
        params.put(0x03, inChannelsSettings);

        return params;
    }

    private int getModeAndFlags(int mode) {

        // The mode byte and the flags byte, in that order, are joined into one int by Converter
        // with its flag set to false.
        byte modeByte = ControllersParametersHelper.getModeByte(mode);
        byte flagsByte = getFlagsByte();

        byte[] bytes = new byte[]{modeByte, flagsByte};
        return Converter.byteArrayToInt(bytes, false);
    }

    private byte getFlagsByte() {

        boolean isInternetControlEnable = chbInternetControl.isChecked();
        boolean isModbusDiodControlEnable = chbModBusControl.isChecked();
        boolean isScenariosEnable = chbScenarios.isChecked();

        byte flagsByte = 0;
        // Internet control and scenarios are stored as disable flags, so an unchecked box sets its
        // flag; the Modbus diode flag is set when its box is checked.
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !isInternetControlEnable);
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, isModbusDiodControlEnable);
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !isScenariosEnable);

        return flagsByte;
    }

    private int getOutDelayOnValue() {

        return getValueOfTimeEditTextItem(chOutDelayOn);
    }

    private int getOutDelayOffValue() {

        return getValueOfTimeEditTextItem(chOutDelayOff);
    }

    private int getValueOfTimeEditTextItem(EditText presentItem) {

        String value = presentItem.getText().toString();
        int result = 0;

        try {
            // The text times 10 is truncated toward zero, so "2.5" gives 25. Empty or unparsable
            // text is logged and gives 0.
            result = (int) (Double.valueOf(value) * 10);
        } catch (NumberFormatException e) {

            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + value + ", exception = " + e);
            result = 0;
        }

        return result;
    }

    /**
     * The inverse boxes are read even when their input is unchecked and the box is hidden, so
     * their last state is still sent.
     */
    private int getInChannelsSettingsValue() {

        boolean in1Used = chbIn1Used.isChecked();
        boolean in2Used = chbIn2Used.isChecked();
        boolean in1Inverse = chbIn1Inverse.isChecked();
        boolean in2Inverse = chbIn2Inverse.isChecked();

        int value = 0;
        value = controller.getHelper().getGatewayHelper().addFlagInChannelUsed(value, in1Used, 1);
        value = controller.getHelper().getGatewayHelper().addFlagInChannelUsed(value, in2Used, 2);

        value = controller.getHelper().getGatewayHelper().addFlagInChannelInverse(value, in1Inverse, 1);
        value = controller.getHelper().getGatewayHelper().addFlagInChannelInverse(value, in2Inverse, 2);

        return value;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {

        Map<Integer, String> params = new HashMap<>();

        String displayMode = getDisplayMode();
        // The spinner position as a string, under the same key -4 the spinner was loaded from.
        params.put(-4, displayMode);

        String outName = getOutName();
        // The raw output-name text, including any surrounding spaces, goes under key -1.
        params.put(-1, outName);

        String speechStatus = getParamValueSpeechEnable();
        // Speech status is sent as the string "speech_enable" or "speech_disable", not as a
        // number.
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, speechStatus);

        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        params.putAll(speechTagsOfConnection);

        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        params.putAll(speechTagsOfChannels);

        return params;
    }

    private String getDisplayMode() {

        // Without the animation feature the display-mode container is hidden, so "0" is returned
        // whatever the spinner holds.
        if (!FeaturesVisual.isAnimation_Gateway(controller)) return createDisplayModeConsole();

        String displayMode = "";

        try {

            // The zero-based position as text; the third entry gives "2".
            int spinnerSelectedItemPosition = spDisplayMode.getSelectedItemPosition();
            displayMode = String.valueOf(spinnerSelectedItemPosition);
        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDisplayMode() Exception = " + e);
            return createDisplayModeConsole();
        }

        return displayMode;
    }

    private String createDisplayModeConsole() {

        return String.valueOf(0);
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {

        // Holds a single entry, the out-on tag under key -101, the same key it was loaded from.
        Map<Integer, String> speechTagsOfChannels = new HashMap<>();

        String speechTagOn = getSpeechTagOutOn();
        speechTagsOfChannels.put(-101, speechTagOn);

        return speechTagsOfChannels;
    }

    private String getSpeechTagOutOn() {

        return etSpeechTagOutOn.getText().toString();
    }

    private String getParamValueSpeechEnable() {

        // Converts the speech checkbox into the string form used by the speech status parameter.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {

        Map<Integer, String> params = new HashMap<>();

        String speechTagConnected = getSpeechTagConnected();
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speechTagConnected);

        String speechTagDisconnected = getSpeechTagDisconnected();
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speechTagDisconnected);

        return params;
    }

    private String getSpeechTagConnected() {

        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {

        return etSpeechTagDisconnected.getText().toString();
    }

    private String getOutName() {

        String outAlias = chOutName.getText().toString();
        return outAlias;
    }

    //button names
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {

        return getAllCommandsTitlesForUsualMode();
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {

        return new LinkedHashMap<>();
    }

    //states
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllersAndJustReceivedValuesOfChannels) {
    }

    /**
     * Incoming parameters are not applied to the fields either.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersAndJustReceivedParams) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersAndJustReceivedTimes) {
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        // This form never waits for parameters from the device before it can be edited.
        return false;
    }

    /**
     * Updates controllerAlias first, so later edits of the output name look for the new alias.
     * From an empty alias, the alias is prefixed to all three tags; otherwise it is replaced only
     * in the connected and disconnected tags.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {

        controllerAlias = newAlias;

        if (prevAlias.equals("")) {

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
        }
    }

    /**
     * Channel groups have no place in this form; adding and removing them does nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {

    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {

        try {

            String speechTagConnect = getSpeechTagConnected();
            // The alias and a space go in front of the current text; for example, "Gate" with a
            // tag of "online" gives "Gate online".
            speechTagConnect = newAlias + " " + speechTagConnect;
            etSpeechTagConnected.setText(speechTagConnect);

            String speechTagDisconnect = getSpeechTagDisconnected();
            speechTagDisconnect = newAlias + " " + speechTagDisconnect;
            etSpeechTagDisconnected.setText(speechTagDisconnect);

            String speechTagOutOn = getSpeechTagOutOn();
            speechTagOutOn = newAlias + " " + speechTagOutOn;
            etSpeechTagOutOn.setText(speechTagOutOn);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {

        try {

            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            // The names are padded after trimming, so only whole words match. For example, " Gate
            // connected " with "Gate" renamed to "Door" becomes "Door connected".
            prevAlias = " " + prevAlias + " ";
            newAlias = " " + newAlias + " ";

            String newSpeechTag = " " + getSpeechTagConnected() + " ";
            newSpeechTag = newSpeechTag.replace(prevAlias, newAlias);
            newSpeechTag = newSpeechTag.trim();
            etSpeechTagConnected.setText(newSpeechTag);

            newSpeechTag = " " + getSpeechTagDisconnected() + " ";
            newSpeechTag = newSpeechTag.replace(prevAlias, newAlias);
            newSpeechTag = newSpeechTag.trim();
            etSpeechTagDisconnected.setText(newSpeechTag);
        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Keys 0, 1 and 2 hold the title lists for the output, input 1 and input 2.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {

        Map<Integer, ArrayList<String>> allCommandsTitles = new HashMap<>();

        ArrayList<String> commandsTitlesOut = getCommandsTitlesOut();
        allCommandsTitles.put(0, commandsTitlesOut);

        ArrayList<String> commandsTitlesIn1 = getCommandsTitlesIn1();
        allCommandsTitles.put(1, commandsTitlesIn1);

        ArrayList<String> commandsTitlesIn2 = getCommandsTitlesIn2();
        allCommandsTitles.put(2, commandsTitlesIn2);

        return allCommandsTitles;
    }

    private ArrayList<String> getCommandsTitlesOut() {

        ArrayList<String> outTitles = new ArrayList<>();

        // The output has a single title, taken from the text of the "on" command field, or the
        // default "on" button label when that field is not bound.
        String commandOnTitle = chOutCommandOn != null ?
                chOutCommandOn.getText().toString() :
                resources.getString(R.string.controllers_but_on);
        outTitles.add(commandOnTitle);

        return outTitles;
    }

    private ArrayList<String> getCommandsTitlesIn1() {

        ArrayList<String> inTitles = new ArrayList<>();

        // Input 1 always lists the opened title and then the not-opened title, in that order.
        inTitles.add(AppCore.getContext().getString(R.string.state_opened));
        inTitles.add(AppCore.getContext().getString(R.string.state_not_opened));

        return inTitles;
    }

    private ArrayList<String> getCommandsTitlesIn2() {

        ArrayList<String> inTitles = new ArrayList<>();

        // Input 2 always lists the closed title and then the not-closed title, in that order.
        inTitles.add(AppCore.getContext().getString(R.string.state_closed));
        inTitles.add(AppCore.getContext().getString(R.string.state_not_closed));

        return inTitles;
    }

    @Override
    public int getControllerModeCode() {

        // Matches the mode value that getAllControllerParameters packs through getModeAndFlags(0).
        return 0;
    }

    @Override
    public String whyBanApplyParams() {

        return "";
    }
}
