/*
 * Builds the parameter screen for an eight-input temperature controller by inflating one layout,
 * filling its fields from the controller's stored channels and parameters, and reading the edited
 * values back when the host asks for them. The constructor runs initObjects before initViews
 * because the collapsible section header needs the arrow drawables already loaded. When
 * hardwareParamsDisable is set, the internet, ModBus and scenarios rows are hidden and their
 * checkboxes are never looked up, so getAllControllerParameters returns before touching them.
 * getAllControllerParameters packs the checkbox flags into one mode parameter. getAllUiParameters
 * collects the eight channel names, the speech switch and the two speech tags, and
 * onControllerAliasChanged keeps those tags in step with the controller alias.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo8Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Thermo8ParametersView extends ControllerParametersViewBase{
    /**
     * Channel indices 0 to 7, passed to controller.getChannel and
     * Thermo8Helper.getDefaultChannelName. getAllUiParameters keys each channel's name by the
     * negative of its index plus one, so index 0 maps to key -1 and index 7 to key -8.
     */
    public static final int CH_NUMB_IN_TEMP1 = 0;
    public static final int CH_NUMB_IN_TEMP2 = 1;
    public static final int CH_NUMB_IN_TEMP3 = 2;
    public static final int CH_NUMB_IN_TEMP4 = 3;
    public static final int CH_NUMB_IN_TEMP5 = 4;
    public static final int CH_NUMB_IN_TEMP6 = 5;
    public static final int CH_NUMB_IN_TEMP7 = 6;
    public static final int CH_NUMB_IN_TEMP8 = 7;

    private static final String TAG = "1m_cThermo8ParametersView";
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter, followed by the method
     * name and the caught exception.
     */
    private static final String TAG_LOG = "cThermo8ParametersView ";

    private TextView tvInChannelsContainerTitle;
    /**
     * Editable names for channel indices 0 to 7 in order; initEtChannelName fills them and
     * getAllUiParameters reads them back.
     */
    private EditText etNameTemp1, etNameTemp2, etNameTemp3, etNameTemp4, etNameTemp5, etNameTemp6, etNameTemp7, etNameTemp8;
    private View mainView;
    /**
     * Only chbSpeechStatus is bound in every case. The other three are bound only when
     * hardwareParamsDisable is false, which is why the only path that reads them sits behind that
     * check.
     */
    private CheckBox chbSpeechStatus, chbInternetControl, chbModBusControl, chbScenarios;

    private LinkedHashMap<String, Byte> sensorsTypes;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * Chevrons shown at the right of the collapsible section title: down for hidden, up for shown.
     */
    private Drawable arrowDown, arrowUp;

    /**
     * initViews reads the inherited fields inflater, parentViewGroup, controller and
     * hardwareParamsDisable, so both init calls come after super.
     */
    public Thermo8ParametersView(@NonNull Context context, @NonNull LayoutInflater inflater,
                                ViewGroup parentViewGroup, @NonNull Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        // Must precede initViews, because initLlChInUsualMode draws arrowDown straight away.
        initObjects();
        initViews();
    }

    private void initObjects() {
        initArrowsDrawables();
    }

    private void initArrowsDrawables() {
        // Both drawables are loaded from the application context's resources, not the
        // constructor's context; VectorDrawableCompat.create returns null if a resource cannot be
        // loaded.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Builds a spinner adapter over a copy of the given titles, so later changes to the caller's
     * list do not reach the adapter. An empty list gives an adapter holding only
     * SENSOR_ABSENT_TITLE, so the spinner always has at least one item. For example, an empty list
     * yields a count of 1, and three titles yield a count of 3.
     */
    public static ArrayAdapter<String> getAdapterForSensors(ArrayList<String> sensorsTypes) {
        ArrayAdapter<String> result = getAdapter(new ArrayList<>(sensorsTypes));
        if(result.getCount() > 0) {
            return result;
        } else {
            return getAdapter_SensorAbsent();
        }
    }

    /**
     * Gives every spinner built here the same look: spinner_simple_item for the closed spinner and
     * spinner_dropdown_item for the open list.
     */
    private static ArrayAdapter<String> getAdapter(ArrayList<String> arrayList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }

    private static ArrayAdapter<String> getAdapter_SensorAbsent() {
        // Wraps the single title in a mutable ArrayList so the adapter gets the same list type as
        // the normal path.
        return getAdapter(new ArrayList<>(Collections.singletonList(ModeSensorHelper.SENSOR_ABSENT_TITLE)));
    }

    @Override
    public void addChannelsGroups(Collection<String> channelGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelGroups) {

    }


    private void initViews() {
        // The layout is inflated with attachToRoot false and then added explicitly; the
        // unqualified findViewById calls used later find its children only after this addView.
        mainView = inflater.inflate(R.layout.controller_parameters_view_thermo8, parentViewGroup, false);
        addView(mainView);


        // With hardware parameters off, the three control rows are hidden and none of their views
        // are bound; the IP text and the RTC block are left as the layout defines them.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            // Each of the three checkbox initializers decodes the same mode value from the
            // controller's parameters, so each shows the stored state at the moment the screen
            // opens.
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
            initParamsViews();
            initRtcViews();
        }

        // Each channel row pairs a name field with a label. The label always shows the default
        // channel name, while the field shows the stored name when there is one.
        etNameTemp1 = mainView.findViewById(R.id.params_thermo8_name_temp1);
        TextView tvNameTemp1Label = mainView.findViewById(R.id.params_thermo8_name_temp1_label);
        initEtChannelName(CH_NUMB_IN_TEMP1, etNameTemp1, tvNameTemp1Label);

        etNameTemp2 = mainView.findViewById(R.id.params_thermo8_name_temp2);
        TextView tvNameTemp2Label = mainView.findViewById(R.id.params_thermo8_name_temp2_label);
        initEtChannelName(CH_NUMB_IN_TEMP2, etNameTemp2, tvNameTemp2Label);

        etNameTemp3 = mainView.findViewById(R.id.params_thermo8_name_temp3);
        TextView tvNameTemp3Label = mainView.findViewById(R.id.params_thermo8_name_temp3_label);
        initEtChannelName(CH_NUMB_IN_TEMP3, etNameTemp3, tvNameTemp3Label);

        etNameTemp4 = mainView.findViewById(R.id.params_thermo8_name_temp4);
        TextView tvNameTemp4Label = mainView.findViewById(R.id.params_thermo8_name_temp4_label);
        initEtChannelName(CH_NUMB_IN_TEMP4, etNameTemp4, tvNameTemp4Label);

        etNameTemp5 = mainView.findViewById(R.id.params_thermo8_name_temp5);
        TextView tvNameTemp5Label = mainView.findViewById(R.id.params_thermo8_name_temp5_label);
        initEtChannelName(CH_NUMB_IN_TEMP5, etNameTemp5, tvNameTemp5Label);

        etNameTemp6 = mainView.findViewById(R.id.params_thermo8_name_temp6);
        TextView tvNameTemp6Label = mainView.findViewById(R.id.params_thermo8_name_temp6_label);
        initEtChannelName(CH_NUMB_IN_TEMP6, etNameTemp6, tvNameTemp6Label);

        etNameTemp7 = mainView.findViewById(R.id.params_thermo8_name_temp7);
        TextView tvNameTemp7Label = mainView.findViewById(R.id.params_thermo8_name_temp7_label);
        initEtChannelName(CH_NUMB_IN_TEMP7, etNameTemp7, tvNameTemp7Label);

        etNameTemp8 = mainView.findViewById(R.id.params_thermo8_name_temp8);
        TextView tvNameTemp8Label = mainView.findViewById(R.id.params_thermo8_name_temp8_label);
        initEtChannelName(CH_NUMB_IN_TEMP8, etNameTemp8, tvNameTemp8Label);

        // The speech views are set up regardless of hardwareParamsDisable, so getAllUiParameters
        // can always read them.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initLlChInUsualMode();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);
    }

    /**
     * Turns the section title into a toggle for the parameters container. Each click reads the
     * container's current visibility instead of a stored flag. A visible section is hidden and
     * gets the down arrow; any other state, INVISIBLE included, becomes visible with the up arrow.
     */
    private void initLlChInUsualMode() {
        tvInChannelsContainerTitle = (TextView)findViewById(R.id.tv_params_thermo8_params_title);
        tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvInChannelsContainerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.params_thermo8_params_container).getVisibility() == View.VISIBLE) {
                    tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.params_thermo8_params_container).setVisibility(View.GONE);
                } else {
                    tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.params_thermo8_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);
        // The mode parameter is one int that carries several switches; isEnableInternetControl
        // extracts whether internet control is on.
        int mode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableControlling = ControllersParametersHelper.isEnableInternetControl(mode);
        chbInternetControl.setChecked(enableControlling);
    }

    private void initCheckBoxModbusControl() {
        // Bound to the params_diode view. getFlagsByte writes its state back through
        // addDiodeOnOffFlagToFlagsByte without negation.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);
        int mode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableModBusControlling = ControllersParametersHelper.isEnableModBusControl(mode);
        chbModBusControl.setChecked(enableModBusControlling);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        int mode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enable = (ControllersParametersHelper.isEnableScenarios(mode));
        chbScenarios.setChecked(enable);
    }

    private void initTextViewIp() {
        // The address comes from ControllersManager's home-network lookup by controller identifier
        // and is shown with an "IP " prefix.
        String ipText = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        ((TextView) mainView.findViewById(R.id.params_ip)).setText(ipText);
    }


    private void initParamsViews() {


    }

    private boolean isEnergyMonitorUsed() {
        return false;
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> newChannelsChanged) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> newParams) {

    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerTime) {


    }

    /**
     * Returns an empty map when hardware parameters are off, which also keeps getFlagsByte away
     * from checkboxes that were never bound. Otherwise the map holds exactly one entry:
     * PARAM_NUMBER_MODE_OF_CONTROLLER mapped to the packed mode and flags.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        if(hardwareParamsDisable) {
            return new HashMap<>();
        }

////////////////////// mode params
        Map<Integer, Integer> allControllerParams = new HashMap<>();

        // The mode part is always 0 here; only the flags byte changes with the checkboxes.
        int modeAndFlagsInt = getModeAndFlags(0);
        allControllerParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlagsInt);

        return allControllerParams;
    }

    /**
     * Puts the mode byte at index 0 and the flags byte at index 1 of a two-byte array.
     * Converter.byteArrayToInt then combines them into the single int stored under the mode
     * parameter number.
     */
    private int getModeAndFlags(int mode) {
        byte modeByte = ControllersParametersHelper.getModeByte(mode);
        byte flags = getFlagsByte();
        byte[] modeAndFlagsArr = new byte[2];
        modeAndFlagsArr[0] = modeByte;
        modeAndFlagsArr[1] = flags;
        return Converter.byteArrayToInt(modeAndFlagsArr, false);
    }

    /**
     * Starts from zero and lets each helper add one flag. Internet control and scenarios are
     * stored as disable flags, so their checkbox states are negated: a checked box passes false
     * and an unchecked one passes true. The ModBus checkbox is passed unchanged.
     */
    private byte getFlagsByte() {
        byte flagsByte = (byte) 0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());

        return flagsByte;
    }

    /**
     * Built fresh on each call from the current field contents. Channel names go under keys -1 to
     * -8, the speech switch is stored as text, and both speech tags go under their own parameter
     * numbers.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> allUiCommandParams = new HashMap<>();
        allUiCommandParams.put(-1, getChannelNameFromEditText(CH_NUMB_IN_TEMP1, etNameTemp1));
        allUiCommandParams.put(-2, getChannelNameFromEditText(CH_NUMB_IN_TEMP2, etNameTemp2));
        allUiCommandParams.put(-3, getChannelNameFromEditText(CH_NUMB_IN_TEMP3, etNameTemp3));
        allUiCommandParams.put(-4, getChannelNameFromEditText(CH_NUMB_IN_TEMP4, etNameTemp4));
        allUiCommandParams.put(-5, getChannelNameFromEditText(CH_NUMB_IN_TEMP5, etNameTemp5));
        allUiCommandParams.put(-6, getChannelNameFromEditText(CH_NUMB_IN_TEMP6, etNameTemp6));
        allUiCommandParams.put(-7, getChannelNameFromEditText(CH_NUMB_IN_TEMP7, etNameTemp7));
        allUiCommandParams.put(-8, getChannelNameFromEditText(CH_NUMB_IN_TEMP8, etNameTemp8));
        allUiCommandParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        allUiCommandParams.putAll(getSpeechTagsOfConnection());
        return allUiCommandParams;
    }

    /**
     * Falls back to the default channel name when controller is null, getChannel returns null, or
     * the channel's name is null. For example, a channel at index 2 whose name is null shows the
     * default name for index 2. Any exception empties the field, but the focus listener below is
     * attached in every case.
     */
    private void initEtChannelName(int cNumber, EditText ed, TextView tvEtName) {
        try {
            String channelNameDefault = Thermo8Helper.getDefaultChannelName(cNumber);
            Channel c = null;
            if (controller == null)
                c = null;
            else
                c = controller.getChannel(cNumber);
            String title = c == null ? channelNameDefault : c.getName();
            if (title == null)
                title = channelNameDefault;
            ed.setText(title);
            tvEtName.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel, channelNameDefault));
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + ex);
            ed.setText("");
        }

        // etFocusChangeListener comes from the base class and is shared by all eight name fields.
        ed.setOnFocusChangeListener(etFocusChangeListener);

    }

    /**
     * Returns the text as typed, without trimming. If reading throws, the default name for
     * chNumber is returned so the map still gets a value.
     */
    private String getChannelNameFromEditText(int chNumber, EditText ed) {
        try {
            return ed.getText().toString();
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + ex);
            return Thermo8Helper.getDefaultChannelName(chNumber);
        }

    }

    /**
     * The tag rows' visibility is set from the stored value, and setChecked runs before the
     * listener is attached. Because of that, opening the screen never triggers the
     * voice-notification notice.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean status = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(status);

        setVisibilityForAllSpeechElements(status? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                // Turning speech on while voice notifications are off in the app preferences shows
                // a notice, but the box stays checked.
                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        // Without a usable stored tag, the text is built from the alias, one space and the
        // localized connected phrase; an alias Boiler gives Boiler followed by that phrase.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String textTag;

        // a blank title means that no tag is stored yet
        if(param != null && !param.getTitle().equals("     ")) {
            textTag = param.getTitle();
        } else {
            textTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }

        etSpeechTagConnected.setText(textTag);
    }


    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        // Mirrors the connected-tag setup, using the disconnected parameter number and phrase.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String textTag;

        // a blank title means that no tag is stored yet
        if(param != null && !param.getTitle().equals("     ")) {
            textTag = param.getTitle();
        } else {
            textTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }

        etSpeechTagDisconnected.setText(textTag);
   }

    private String getParamValueSpeechEnable() {
        // The speech switch is sent as one of these two fixed strings rather than as a number.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }


    /**
     * Shows or hides both tag rows and their explanation together, using the unqualified
     * findViewById that reaches mainView's children once it has been added.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
    }

    /**
     * Keys are the two speech-tag parameter numbers; values are the current field texts,
     * untrimmed.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> resMap = new HashMap<>();

        resMap.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        resMap.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return resMap;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }


    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return new HashMap<>();
    }

    /**
     * An empty previous alias means the tags were built without one, so the new alias is put in
     * front. Otherwise the old alias is swapped for the new one as a whole word. Only the exact
     * empty string takes the prefix path.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        if(prevAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
        }
    }

    /**
     * Puts the alias and one space in front of each tag: with alias Boiler, the text "connected"
     * becomes "Boiler connected". A failure is logged, and any tag already changed stays changed.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            String prevText = etSpeechTagConnected.getText().toString();
            String newText = newAlias + " " + prevText;
            etSpeechTagConnected.setText(newText);

            prevText = etSpeechTagDisconnected.getText().toString();
            newText = newAlias + " " + prevText;
            etSpeechTagDisconnected.setText(newText);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    /**
     * Both aliases are trimmed first, then each tag is padded with one space at each end, so an
     * alias at the start or end still matches as a whole word. Example: with old alias Boiler and
     * new alias Heater, "Boiler connected" becomes " Boiler connected ", the replace gives "
     * Heater connected ", and trimming returns "Heater connected". "Boilerroom connected" is left
     * unchanged. The final trim also removes any edge whitespace the user typed.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        try {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            String prevText = etSpeechTagConnected.getText().toString();
            prevText = " " + prevText + " ";//to prevent making changes inside words
            String newText = prevText.replace(" " + prevAlias + " ", " " + newAlias + " ");
            newText = newText.trim();
            etSpeechTagConnected.setText(newText);

            prevText = etSpeechTagDisconnected.getText().toString();
            prevText = " " + prevText + " ";//to prevent making changes inside words
            newText = prevText.replace(" " + prevAlias + " ", " " + newAlias + " ");
            newText = newText.trim();
            etSpeechTagDisconnected.setText(newText);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }

    }

    @NonNull
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    private int getIndexOfSensorType(byte sensorTypeByte, ArrayAdapter<String> sensorTypesAdapter) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorTypeByte, sensorsTypes, sensorTypesAdapter);
    }

    /**
     * Hides the RTC block when no helper exists for the controller type or the helper's RTC help
     * is null or empty. Otherwise it shows the block and wires the help button to showHelpInfo.
     * helpInfoRtc is final so the click listener can capture it.
     */
    private void initRtcViews() {
        ControllerHelperBase ch = ControllersHelpersFactory.getHelper(controller.getType());
        if(ch == null) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        final HelpInfo helpInfoRtc = ch.getHelpInfoOfRtc();

        if(helpInfoRtc == null || helpInfoRtc.isEmpty()) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);

        mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfo(helpInfoRtc);
            }
        });
    }

    @NonNull
    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }
}
