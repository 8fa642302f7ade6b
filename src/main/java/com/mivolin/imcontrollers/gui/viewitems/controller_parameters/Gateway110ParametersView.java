/*
 * Builds the parameter editor for a two-output gateway controller from its stored parameters,
 * channels and channel commands, then reads the edited widgets back into maps. The constructor
 * first loads shared resources and then inflates and fills the widgets. Later setup steps read
 * fields that earlier steps set, so the order matters. getAllControllerParameters packs the
 * hardware settings into numbered integers, getAllUiParameters gathers names, speech tags and the
 * display mode as strings, and getAllCommandsTitles returns each output's on-command title. Text
 * watchers and the alias callback keep the spoken tags in step with the output names and the
 * controller alias as they change.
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

import androidx.annotation.NonNull;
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
import java.util.List;
import java.util.Map;

public class Gateway110ParametersView extends ControllerParametersViewBase {
    private static final String TAG = "1m_c" + Gateway110ParametersView.class.getSimpleName();
    /**
     * Prefix for every message this class writes to MivoLinLogWriter.
     */
    private static final String TAG_LOG = "c" + Gateway110ParametersView.class.getSimpleName() + " ";

    /**
     * Resources of the view's context, set first in initObjects and read by the adapter, the
     * speech-suffix setup and the output-name fallbacks.
     */
    private Resources r;
    /**
     * Root of the inflated gateway layout. Most lookups go through it, while the toggles and
     * speech visibility use this view's own findViewById.
     */
    private View mainView;
    private TextView tvChOut1Container;
    private TextView tvChOut2Container;
    /**
     * Localized "on" suffix added to the default spoken tag of both outputs.
     */
    private String speechTagOn;
    /**
     * Current controller alias, which the output-name watchers read to place a new name after it.
     * onControllerAliasChanged keeps it current.
     */
    private String controllerAlias;
    /**
     * Chevrons shared by both output toggles: down while an output section is hidden, up while it
     * is shown.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;
    private Spinner spDisplayMode;

    /**
     * Null when hardware parameters are disabled, because they are only looked up in the enabled
     * branch of initViews.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbSpeechStatus;
    private CheckBox chbScenarios;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * Null when hardware parameters are disabled; their init methods then only hide the
     * containers.
     */
    private EditText chOutDelayOn;
    private EditText chOutDelayOff;

    private EditText etSpeechTagOut1On;
    private EditText etSpeechTagOut2On;

    /**
     * The inverse boxes are visible only while the matching used box is checked and hardware
     * parameters are enabled.
     */
    private CheckBox chbIn1Used;
    private CheckBox chbIn2Used;
    private CheckBox chbIn1Inverse;
    private CheckBox chbIn2Inverse;

    private EditText chOut1Name;
    private EditText chOut2Name;

    /**
     * Stay null when no system is active or the output channel is missing, and command titles then
     * skip them.
     */
    private EditText chOut1CommandOn;
    private EditText chOut2CommandOn;

    /**
     * initObjects must run before initViews, because widget setup reads the adapter, chevrons,
     * on-suffix and alias that it prepares.
     */
    public Gateway110ParametersView(@NonNull Context context, LayoutInflater inflater, @NonNull ViewGroup parentViewGroup, @NonNull Controller controller, Activity parentActivity) {
        super(context, inflater, parentViewGroup, controller, parentActivity);

        initObjects();
        initViews();
    }

    private void initObjects(){
        r = getContext().getResources();

        initSpinnerAdapterDisplayMode();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();

        // Alias as it is at build time; later changes arrive through onControllerAliasChanged.
        controllerAlias = controller.getAlias();
    }

    private void initSpinnerAdapterDisplayMode(){
        String[] displayModesArray = r.getStringArray(R.array.display_modes_gateway);
        // The copy gives the adapter a resizable list, since a bare Arrays.asList view is
        // fixed-size.
        List<String> list = new ArrayList<>(Arrays.asList(displayModesArray));
        spinnerArrayAdapterDisplayMode = new ArrayAdapter<>
                (AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // Both chevrons are built once and reused on every toggle click.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues(){
        speechTagOn = r.getString(R.string.speech_tag_on);
    }

    private void initViews(){
        // The layout is inflated without attaching it, so parentViewGroup only supplies layout
        // params. The result is then added to this view itself.
        mainView = inflater.inflate(R.layout.controller_parameters_view_gateway110, parentViewGroup, false);

        addView(mainView);

        // Runs in either branch, so the display-mode spinner exists whether or not hardware
        // parameters are disabled.
        initSpinnerDisplayMode();

        // With hardware parameters disabled, the mode, delay and input-use sections are hidden.
        // The internet, ModBus and scenario checkboxes and the IP label are never set up.
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.chb_params_gateway110_delays_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.chb_params_gateway110_in_used_container).setVisibility(View.GONE);
        }
        else{
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }
        // Order matters below. The inverse boxes are created before the used boxes, whose setup
        // and listeners change inverse visibility. The output names are filled before the output
        // speech tags, which read them and attach watchers to them.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();
        initChbIn1Inverse();
        initChbIn2Inverse();
        initChbIn1Used();
        initChbIn2Used();
        initEditTextOut1Name();
        initEditTextOut2Name();
        initCommandsViews();
        // Each output header starts with the down chevron whatever the section's initial
        // visibility in the layout is.
        initLlChOut1();
        initLlChOut2();
        initEditTextSpeechTagOut1On();
        initEditTextSpeechTagOut2On();

        // Fonts are replaced last, so the pass covers every widget filled above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initSpinnerDisplayMode(){
        // The spinner row is shown only when FeaturesVisual reports gateway animation support;
        // getDisplayMode uses the same check when saving.
        mainView.findViewById(R.id.params_gateway110_visual_mode_container).setVisibility(FeaturesVisual.isAnimation_Gateway(controller) ? View.VISIBLE : View.GONE);
        spDisplayMode =  mainView.findViewById(R.id.params_gateway110_display_mode);

        // Without a stored parameter -5, the spinner shows the first mode.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-5, controller.getParameters());
        if (param == null) {
            initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, 0);
            return;
        }

        // The stored value is reduced to its mode byte, which becomes the spinner position.
        int displayMode = ControllersParametersHelper.getModeByte(param.getValue());
        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, displayMode);
    }

    /**
     * Binds the adapter, then selects the saved position. For example, a saved 7 with a three-item
     * adapter selects item 0.
     */
    private void initSpinner(Spinner sp, ArrayAdapter<String> adapter, int paramValueNumber){
        sp.setAdapter(adapter);
        int savedValue = paramValueNumber;
        // out-of-range saved values fall back to the first item
        if (savedValue >= adapter.getCount()) savedValue = 0;
        sp.setSelection(savedValue);
    }

    /**
     * Makes output 1's header a toggle. Each click flips the section between visible and gone and
     * swaps the chevron to match, looking the section up again each time.
     */
    private void initLlChOut1(){
        tvChOut1Container = findViewById(R.id.tv_gateway110_param_out1_container_usual_mode);
        tvChOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View child = findViewById(R.id.ll_gateway110_param_out1_container_usual_mode);

                if (child.getVisibility() == View.VISIBLE){
                    tvChOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    child.setVisibility(View.GONE);
                }
                else{
                    tvChOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    child.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle for output 2's header and section.
     */
    private void initLlChOut2(){
        tvChOut2Container = findViewById(R.id.tv_gateway110_param_out2_container_usual_mode);
        tvChOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View child = findViewById(R.id.ll_gateway110_param_out2_container_usual_mode);

                if (child.getVisibility() == View.VISIBLE){
                    tvChOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    child.setVisibility(View.GONE);
                }
                else{
                    tvChOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    child.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Checked when the mode parameter allows internet control. getFlagsByte later stores the
     * negated state as a disable flag.
     */
    private void initCheckBoxInternetControl(){
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        boolean value = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(value);
    }

    /**
     * The ModBus box uses the diode id: its state is read with isEnableModBusControl and written
     * back as the diode flag.
     */
    private void initCheckBoxModbusControl(){
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        boolean value = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(value);
    }

    /**
     * With hardware parameters disabled, only the container is hidden and chOutDelayOn stays null.
     * Otherwise parameter 1 is shown, decimal input is allowed and a delay watcher is attached.
     */
    private void initEditTextDelayOnChOut(){
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_gateway110_delay_on_container).setVisibility(View.GONE);
        }
        else{
            chOutDelayOn = (EditText) mainView.findViewById(R.id.params_gateway110_delay_on);
            initEditTextOfParamWithNotZeroValue(chOutDelayOn, 1);
            chOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Each field gets its own watcher instance, because the watcher remembers the last
            // accepted text.
            TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
            chOutDelayOn.addTextChangedListener(tw);
        }
    }

    /**
     * Input 1 is channel number 2 in the gateway helper, for both the used and the inverse flag.
     */
    private void initChbIn1Used(){
        chbIn1Used = (CheckBox) mainView.findViewById(R.id.chb_params_gateway110_in1_used);

        // The listener is attached before setChecked, so a load that checks the box also updates
        // inverse visibility.
        chbIn1Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chbIn1Inverse.setVisibility(isChecked && !hardwareParamsDisable ? View.VISIBLE : View.GONE);
            }
        });

        boolean in1Used = false;
        // Without a gateway helper the input counts as unused.
        GatewayHelper h = controller.getHelper().getGatewayHelper();
        if (h != null){
            in1Used = h.isInChannelUsed(controller.getParameters(), 2);
        }
        chbIn1Used.setChecked(in1Used);

        // Covers a load that leaves the box unchecked, where the listener never fires.
        // chbIn1Inverse is normally set already because initChbIn1Inverse runs first.
        if (chbIn1Inverse != null)
            chbIn1Inverse.setVisibility(in1Used && !hardwareParamsDisable ? View.VISIBLE : View.GONE);

        if (hardwareParamsDisable) chbIn1Used.setVisibility(View.GONE);
    }

    /**
     * Same as input 1, but for input 2, which is channel number 3.
     */
    private void initChbIn2Used(){
        chbIn2Used = mainView.findViewById(R.id.chb_params_gateway110_in2_used);

        chbIn2Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chbIn2Inverse.setVisibility(isChecked && !hardwareParamsDisable ? View.VISIBLE : View.GONE);
            }
        });

        boolean in2Used = false;
        GatewayHelper h = controller.getHelper().getGatewayHelper();

        if (h != null){
            in2Used = h.isInChannelUsed(controller.getParameters(), 3);
        }
        chbIn2Used.setChecked(in2Used);

        if (chbIn2Inverse != null)
            chbIn2Inverse.setVisibility(in2Used && !hardwareParamsDisable ? View.VISIBLE : View.GONE);

        if (hardwareParamsDisable) chbIn2Used.setVisibility(View.GONE);
    }

    /**
     * Reads input 1's inverse flag from channel number 2 of the stored parameters.
     */
    private void initChbIn1Inverse(){
        chbIn1Inverse = mainView.findViewById(R.id.chb_params_gateway110_in1_inverse);

        chbIn1Inverse.setChecked(controller.getHelper().getGatewayHelper().isInChannelInverse(controller.getParameters(), 2));

        if (hardwareParamsDisable) chbIn1Inverse.setVisibility(View.GONE);
    }

    /**
     * Reads input 2's inverse flag from channel number 3.
     */
    private void initChbIn2Inverse(){
        chbIn2Inverse = mainView.findViewById(R.id.chb_params_gateway110_in2_inverse);

        chbIn2Inverse.setChecked(controller.getHelper().getGatewayHelper().isInChannelInverse(controller.getParameters(), 3));

        if (hardwareParamsDisable) chbIn2Inverse.setVisibility(View.GONE);
    }

    /**
     * Checked when the mode parameter enables scenarios. It is saved back negated as the
     * scenarios-disable flag.
     */
    private void initCheckBoxScenarios(){
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean value = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(value);
    }

    /**
     * Shows the controller's home-network IP, looked up by identifier in ControllersManager, after
     * the "IP " label.
     */
    private void initTextViewIp(){
        String text = "IP ";
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        text += ip;
        ((TextView) mainView.findViewById(R.id.params_ip)).setText(text);
    }

    /**
     * The initial visibility of all speech fields follows the stored speech state. setChecked runs
     * before the listener is attached, so loading an enabled state gives no voice-notification
     * warning.
     */
    private void initCheckBoxSpeech(){
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);

        boolean speechIsEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechIsEnable);

        int vis = speechIsEnable ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(vis);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int vis = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(vis);

                if (isChecked){
                    if (!PreferencesHelper.isVoiceNotificationsEnable()){
                        notifyUserVoiceNotificationsAreDisabled();
                    }
                }
            }
        });
    }

    /**
     * Shows the stored connected-tag title, or the alias followed by the localized "connected"
     * word.
     */
    private void initEditTextSpeechTagConnected(){
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        // a title of five spaces means no saved tag
        String tag;
        if (param != null && !param.getTitle().equals("     ")){
            tag = param.getTitle();
        }
        else {
            tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }

        etSpeechTagConnected.setText(tag);
    }

    /**
     * Mirror of the connected tag for the disconnected parameter and word.
     */
    private void initEditTextSpeechTagDisconnected(){
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String tag;
        if (param != null && !param.getTitle().equals("     ")){
            tag = param.getTitle();
        }
        else {
            tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }

        etSpeechTagDisconnected.setText(tag);
    }

    /**
     * Shows or hides the connection tag rows, their explanation and both output tag rows together,
     * at load and on each speech checkbox change.
     */
    private void setVisibilityForAllSpeechElements(int vis){
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(vis);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(vis);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(vis);

        findViewById(R.id.params_gateway110_out1_speech_tag_on_container).setVisibility(vis);
        findViewById(R.id.params_gateway110_out2_speech_tag_on_container).setVisibility(vis);
    }

    /**
     * Builds the input filter used by both delay fields. Each call returns a fresh watcher with
     * its own remembered text.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff(){
        TextWatcher tw = new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the field at the last accepted text. Empty text is allowed and resets the
            // memory. "0" also resets it first, so if "0" is rejected the field falls back to
            // empty. For example, with "1.2" accepted, typing "1.25" fails the one-decimal check
            // and the field reverts to "1.2". The loaded text, if it passes, is the first
            // fallback.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                if (s.toString().equals("0")){
                    previousText = "";
                }

                // invalid input is reverted to the last accepted text
                if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                }
                else {
                    // Replacing the text fires this watcher again with previousText. That text
                    // either passed these checks before or is empty, so the second pass stops.
                    s.replace(0, s.length(), previousText);
                }
            }
        };

        return tw;
    }

    /**
     * Same as the on-delay field, for parameter 2.
     */
    private void initEditTextDelayOffChOut(){
        if (hardwareParamsDisable){
            mainView.findViewById(R.id.params_gateway110_delay_off_container).setVisibility(View.GONE);
        }
        else{
            chOutDelayOff = (EditText) mainView.findViewById(R.id.params_gateway110_delay_off);
            initEditTextOfParamWithNotZeroValue(chOutDelayOff, 2);
            chOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
            chOutDelayOff.addTextChangedListener(tw);
        }
    }

    /**
     * Shows a stored tenths value as a decimal, so 15 becomes 1.5 and 20 becomes 2.0. With no
     * stored parameter, the field keeps its layout text and gets no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (param == null) return;

        // the parameter is stored multiplied by 10
        double paramValue = param.getValue();
        paramValue = paramValue / 10;

        et.setText(String.valueOf(paramValue));
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Fills output 1's name from channel 0, using the generic output string when the name is null
     * or empty. Any exception while reading the channel is logged and leaves the field empty. The
     * focus listener is attached either way.
     */
    private void initEditTextOut1Name(){
        chOut1Name =  mainView.findViewById(R.id.params_gateway110_out1_name);
        try {
            String chName = controller.getChannel(0).getName();
            if (chName == null || chName.equals("")) {
                chName = r.getString(R.string.controllers_channel_out);
            }
            else chName = controller.getChannel(0).getName();

            chOut1Name.setText(chName);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }

        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same as output 1, for channel 1.
     */
    private void initEditTextOut2Name(){
        chOut2Name =  mainView.findViewById(R.id.params_gateway110_out2_name);

        try {
            String chName = controller.getChannel(1).getName();
            if (chName == null || chName.equals("")) chName = r.getString(R.string.controllers_channel_out);
            else chName = controller.getChannel(1).getName();

            chOut2Name.setText(chName);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }

        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Put on an output-name field, this edits the given speech-tag field so the spoken phrase
     * follows the name. beforeTextChanged saves the previous name. afterTextChanged then inserts
     * the new name or replaces the old one.
     */
    private TextWatcher createTextWatcherForOutName(final EditText et){
        TextWatcher tw = new TextWatcher() {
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
                String newAlias = s.toString();

                // Runs on every edit, so the tag follows the name keystroke by keystroke. An empty
                // previous name means there is nothing to replace, so the new name is inserted
                // instead.
                if (prevAlias.equals("")){
                    addNewAliasToSpeechTagsOfOut(newAlias);
                }
                else{
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            // inserts the out name right after the controller alias, or at the start if the alias is absent
            private void addNewAliasToSpeechTagsOfOut(String newAlias){
                // Padding with spaces lets the alias match as a whole word at either end. For
                // example, alias Gate in " Gate on " gives index 0 + 4 + 2 = 6, the position of
                // "on".
                String text = " " + et.getText() + " ";
                int indexAliasControllerBegin = 0;

                if (text.contains(" " + controllerAlias + " ")) indexAliasControllerBegin =
                        text.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                text = StringHelper.insertSubstring(text, " " + newAlias + " ", indexAliasControllerBegin);
                text = text.trim();
                et.setText(text);
            }

            // Swaps whole-word matches of the old name, so "Gate Out on" with Out renamed to Lamp
            // becomes "Gate Lamp on". A tag that lacks the old name is left unchanged.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String previousAlias, String newAlias){
                previousAlias = previousAlias.trim();
                newAlias = newAlias.trim();
                String tag = " " + et.getText().toString() + " ";
                tag = tag.replace(" " + previousAlias + " ", " " + newAlias + " ");
                tag = tag.trim();
                et.setText(tag);
            }
        };

        return tw;
    }

    /**
     * Without an active system no command field is filled, so both stay null and
     * getAllCommandsTitles returns an empty map.
     */
    private void initCommandsViews(){
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals("")) return;

        initCommandsViewsOfChOut1(activeSystemKey);
        initCommandsViewsOfChOut2(activeSystemKey);
    }

    /**
     * Output 1 is channel number 0; if it is absent, its command field stays null.
     */
    private void initCommandsViewsOfChOut1(String activeSystemKey){
        Channel chOut1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chOut1 == null) return;
        initEditTextChOut1CommandOn(activeSystemKey, chOut1);
    }

    /**
     * Looks up output 1's commands for the active system by its universal channel key and takes
     * the OutOn command. It shows that command's alias, or the localized "on" button text when the
     * command is missing or its alias is empty.
     */
    private void initEditTextChOut1CommandOn(String activeSystemKey, Channel chOut1){
        chOut1CommandOn = mainView.findViewById(R.id.et_params_gateway110_out1_command_on);

        String chOut1Key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chOut1);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(commandsManager.getCommandsOfChannel(activeSystemKey, chOut1Key), ChannelCommandType.OutOn);

        String alias = "";
        if (commandOn != null && !commandOn.getAlias().equals("")) {
            alias = commandOn.getAlias();
        }
        else alias = r.getString(R.string.controllers_but_on);

        chOut1CommandOn.setText(alias);
    }

    /**
     * Output 2, channel number 1, filled the same way.
     */
    private void initCommandsViewsOfChOut2(String activeSystemKey){
        Channel chOut2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chOut2 == null) return;
        initEditTextChOut2CommandOn(activeSystemKey, chOut2);
    }

    private void initEditTextChOut2CommandOn(String activeSystemKey, Channel chOut2){
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_gateway110_out2_command_on);

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chOut2);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(commandsManager.getCommandsOfChannel(activeSystemKey, key), ChannelCommandType.OutOn);

        String alias = "";
        if (commandOn != null && !commandOn.getAlias().equals("")) {
            alias = commandOn.getAlias();
        }
        else alias = r.getString(R.string.controllers_but_on);

        chOut2CommandOn.setText(alias);
    }

    /**
     * Output 1's tag comes from parameter -101 unless the title is the five-space marker.
     * Otherwise it is built from the alias, the output name and the on-suffix, which needs
     * chOut1Name filled already. The watcher is attached only after the name was set, so the
     * initial name is not inserted again.
     */
    private void initEditTextSpeechTagOut1On(){
        etSpeechTagOut1On = mainView.findViewById(R.id.et_params_gateway110_out1_speech_tag_on);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        String tag;
        if (param != null && !param.getTitle().equals("     ")){
            tag = param.getTitle();
        }
        else{
            String out1Name = getOut1Name();
            tag = controller.getAlias() + " "  + out1Name + " " + speechTagOn;
        }

        // An empty stored title is shown as a single space.
        if (tag.equals("")) tag = " ";

        etSpeechTagOut1On.setText(tag);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
        chOut1Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut1On));
    }

    /**
     * Output 2's equivalent, using parameter -103 and chOut2Name.
     */
    private void initEditTextSpeechTagOut2On(){
        etSpeechTagOut2On = mainView.findViewById(R.id.et_params_gateway110_out2_speech_tag_on);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());

        String tag;
        if (param != null && !param.getTitle().equals("     ")){
            tag = param.getTitle();
        }
        else{
            String out2Name = getOut2Name();
            tag = controller.getAlias() + " "  + out2Name + " " + speechTagOn;
        }

        if (tag.equals("")) tag = " ";

        etSpeechTagOut2On.setText(tag);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);

        chOut2Name.addTextChangedListener(createTextWatcherForOutName(etSpeechTagOut2On));
    }

    @Override
    @NonNull
    public Map<Integer, Integer> getAllControllerParameters() {
        // With hardware parameters disabled, the mode, delay and flag widgets were never set up,
        // so no hardware parameter is returned.
        if (hardwareParamsDisable) return new HashMap<>();

        // Keys are the mode parameter number, 1 for on-delay, 2 for off-delay and 3 for input
        // flags, all as integers.
        Map<Integer, Integer> params = new HashMap<>();

        // Display mode 0 is always packed here; the spinner's choice is sent as UI parameter -5
        // instead.
        int modeAndFlags = getModeAndFlags(0);
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);

        int delayOnValue = getOutDelayOnValue();
        params.put(1, delayOnValue);

        int delayOffValue = getOutDelayOffValue();
        params.put(2, delayOffValue);

        int inChannelsSettings = getInChannelsSettingsValue();
        params.put(3, inChannelsSettings);

        return params;
    }

    /**
     * Builds a two-byte array, mode byte first and flags second, which Converter turns into the
     * parameter integer.
     */
    private int getModeAndFlags(int displayMode){
        byte mode = ControllersParametersHelper.getModeByte(displayMode);
        byte flags = getFlagsByte();
        byte[] bytes = {mode, flags};
        int paramValue = Converter.byteArrayToInt(bytes, false);
        return paramValue;
    }

    /**
     * Starts from zero and adds each flag through ControllersParametersHelper. Internet control
     * and scenarios are passed negated as disable flags, and the ModBus box is passed directly as
     * the diode flag.
     */
    private byte getFlagsByte(){
        byte flags = 0;

        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());

        return flags;
    }

    private int getOutDelayOnValue(){
        return getValueOfTimeEditTextItem(chOutDelayOn);
    }

    private int getOutDelayOffValue(){
        return getValueOfTimeEditTextItem(chOutDelayOff);
    }

    /**
     * Parses the text and stores tenths, truncating toward zero, so "1.5" gives 15. Empty or
     * non-numeric text throws NumberFormatException, which is logged and yields 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText){
        String valueStr = editText.getText().toString();

        int value = 0;

        try {
            value = (int) (Double.valueOf(valueStr) * 10.0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
        }

        return value;
    }

    /**
     * Starts from zero and adds the used and inverse flags for channel numbers 2 and 3, the same
     * numbers the init methods read.
     */
    private int getInChannelsSettingsValue(){
        int channelsSettings = 0;

        boolean in1_used = chbIn1Used.isChecked();
        boolean in2_used = chbIn2Used.isChecked();
        boolean in1_inverse = chbIn1Inverse.isChecked();
        boolean in2_inverse = chbIn2Inverse.isChecked();

        channelsSettings = controller.getHelper().getGatewayHelper().addFlagInChannelUsed(channelsSettings, in1_used, 2);
        channelsSettings = controller.getHelper().getGatewayHelper().addFlagInChannelUsed(channelsSettings, in2_used, 3);
        channelsSettings = controller.getHelper().getGatewayHelper().addFlagInChannelInverse(channelsSettings, in1_inverse, 2);
        channelsSettings = controller.getHelper().getGatewayHelper().addFlagInChannelInverse(channelsSettings, in2_inverse, 3);

        return channelsSettings;
    }

    @Override
    @NonNull
    public Map<Integer, String> getAllUiParameters() {
        // Keys are -1 and -2 for the output names, the speech-status number, the two
        // connection-tag numbers, -101 and -103 for the output tags, and -5 for the display mode.
        // All values are strings.
        Map<Integer, String> params = new HashMap<>();
        params.put(-1, getOut1Name());
        params.put(-2, getOut2Name());
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        params.putAll(getSpeechTagsOfConnection());
        params.putAll(getSpeechTagsOfChannels());

        params.put(-5, getDisplayMode());

        return params;
    }

    /**
     * Without gateway animation support this returns the console mode. Otherwise it returns the
     * selected spinner position as text, so the third item gives "2". Any failure is logged and
     * falls back to the console mode.
     */
    private String getDisplayMode(){
        if (!FeaturesVisual.isAnimation_Gateway(controller)) return createDisplayModeConsole();

        try {
            return String.valueOf(spDisplayMode.getSelectedItemPosition());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDisplayMode() Exception = " + e);
            return createDisplayModeConsole();
        }
    }

    /**
     * The console display mode is written as "0".
     */
    private String createDisplayModeConsole(){
        int modeConsole = 0;
        return String.valueOf(modeConsole);
    }

    /**
     * Only the usual mode is built: each output maps to a one-item list holding its on-command
     * title.
     */
    @NonNull
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return getAllCommandsTitlesForUsualMode();
    }

    /**
     * Returns an empty ordered map.
     */
    @NonNull
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Output tags keyed -101 and -103, the same numbers read at load.
     */
    private Map<Integer, String> getSpeechTagsOfChannels(){
        Map<Integer, String> speechTags = new HashMap<>();
        speechTags.put(-101, getSpeechTagOut1On());
        speechTags.put(-103, getSpeechTagOut2On());
        return speechTags;
    }

    private String getSpeechTagOut1On(){
        return etSpeechTagOut1On.getText().toString();
    }

    private String getSpeechTagOut2On(){
        return etSpeechTagOut2On.getText().toString();
    }

    /**
     * Encodes the speech checkbox as the literal "speech_enable" or "speech_disable".
     */
    private String getParamValueSpeechEnable(){
        String  paramValue = "";

        boolean speechEnable = chbSpeechStatus.isChecked();
        if (speechEnable) paramValue = "speech_enable";
        else paramValue = "speech_disable";

        return paramValue;
    }

    private Map<Integer, String> getSpeechTagsOfConnection(){
        Map<Integer, String> speechTags = new HashMap<>();
        speechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        speechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return speechTags;
    }

    private String getSpeechTagConnected(){
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected(){
        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * Live text of the name field, also used at load to build the default output tag.
     */
    private String getOut1Name(){
        return chOut1Name.getText().toString();
    }

    private String getOut2Name(){
        return chOut2Name.getText().toString();
    }

    /**
     * This view reports mode code 0, never waits for incoming parameters and returns an empty
     * reason from whyBanApplyParams.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Controller time, channel-group, channel-state and parameter updates are ignored here.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> diffReceive) {

    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroupsKeys) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroupsKeys) {

    }

    /**
     * Stores the new alias for the name watchers, then updates the spoken tags. An empty old alias
     * means the new one is prefixed to all four tags. Otherwise it replaces the old one as a whole
     * word in the two connection tags only.
     */
    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias) {
        controllerAlias = newAlias;

        if (oldAlias.equals("")){
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        }
        else{
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAlias, newAlias);
        }
    }

    /**
     * Prefixes the alias and a space, so alias Gate with "connected" gives "Gate connected". An
     * exception is logged and skips the remaining fields.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias){
        try {
            String tag = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(tag);

            tag = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(tag);

            tag = newAlias + " " + etSpeechTagOut1On.getText().toString();
            etSpeechTagOut1On.setText(tag);

            tag = newAlias + " " + etSpeechTagOut2On.getText().toString();
            etSpeechTagOut2On.setText(tag);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Whole-word replace, as in the output-name watcher, applied to the connected and disconnected
     * tags. Exceptions are logged.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String previousAlias, String newAlias){
        try {
            previousAlias = previousAlias.trim();
            newAlias = newAlias.trim();
            String tag = " " + etSpeechTagConnected.getText().toString() + " ";
            tag = tag.replace(" " + previousAlias + " ", " " + newAlias + " ");
            tag = tag.trim();
            etSpeechTagConnected.setText(tag);

            tag = " " + etSpeechTagDisconnected.getText().toString() + " ";
            tag = tag.replace(" " + previousAlias + " ", " " + newAlias + " ");
            tag = tag.trim();
            etSpeechTagDisconnected.setText(tag);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> updatedChannels) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {

    }

    /**
     * Adds an entry only for command fields that were created: key 0 for output 1 and key 1 for
     * output 2.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode(){
        Map<Integer, ArrayList<String>> commands = new HashMap<>();

        if (chOut1CommandOn != null) {
            ArrayList<String> chOut1Commands = getChOut1CommandsTitlesUsualMode();
            commands.put(0, chOut1Commands);
        }

        if (chOut2CommandOn != null) {
            ArrayList<String> chOut2Commands = getChOut2CommandsTitlesUsualMode();
            commands.put(1, chOut2Commands);
        }

        return commands;
    }

    /**
     * Single-item list holding output 1's on-command title.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode(){
        ArrayList<String> commands = new ArrayList<>();

        String titleChOut1On = chOut1CommandOn.getText().toString();
        commands.add(titleChOut1On);

        return commands;
    }

    /**
     * Single-item list holding output 2's on-command title.
     */
    private ArrayList<String> getChOut2CommandsTitlesUsualMode(){
        ArrayList<String> commands = new ArrayList<>();

        String titleChOut2On = chOut2CommandOn.getText().toString();
        commands.add(titleChOut2On);

        return commands;
    }
}
