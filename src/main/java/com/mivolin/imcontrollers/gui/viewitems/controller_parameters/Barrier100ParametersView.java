/*
 * Builds the parameter editing screen for a barrier-type controller. It inflates one layout and
 * fills its checkboxes, delay fields, output name, command title and speech tags from the
 * controller's stored parameters, its channel 0 and the active system's commands. The base class
 * then reads the user's edits back through getAllControllerParameters, getAllUiParameters and
 * getAllCommandsTitles. The constructor runs initObjects before initViews, because the views need
 * the adapter, arrow drawables, default speech word and controllerAlias prepared there. When
 * hardwareParamsDisable is set, the hardware controls are hidden and never bound. Alias and
 * output-name edits are copied into the speech tags by space-bounded text substitution.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Barrier100Helper;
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
import java.util.List;
import java.util.Map;

/**
 * Widgets are looked up once in initViews and read later by the getters, so the getters assume
 * initViews has completed. The internet, ModBus, scenarios and delay fields stay null when
 * hardwareParamsDisable is set.
 */
public class Barrier100ParametersView extends ControllerParametersViewBase {
    private  static final String TAG = "1m_c" + Barrier100ParametersView.class.getSimpleName();
    private static final String TAG_LOG = "c" + Barrier100ParametersView.class.getSimpleName() + " ";


    /**
     * Root of the inflated layout; most lookups go through it rather than through this view.
     */
    private View mainView;
    private Resources r;
    private TextView tvChOutUsualMode;
    private Drawable arrowDown;
    private Drawable arrowUp;
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private EditText chOutDelayOn;
    private EditText chOutDelayOff;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOutOn;
    private EditText chOutName;
    private EditText chOutCommandOn;
    private Spinner spDisplayMode;
    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;
    /**
     * Localized word appended to the default output-on speech tag in initEditTextSpeechTagOutOn.
     */
    private String speechTagOn;
    /**
     * Alias used by the output-name watcher to find where a newly typed name is inserted into the
     * output-on tag; onControllerAliasChanged keeps it current.
     */
    private String controllerAlias;
    private CheckBox chbIn1Inverse;
    private CheckBox chbIn2Inverse;
    private CheckBox chbIn1Used;
    private CheckBox chbIn2Used;




    public Barrier100ParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controllerToEdit, Activity activity) {
        super(context, inflater, parentViewGroup, controllerToEdit, activity);


        initObjects();

        initViews();


    }

    /**
     * r must be assigned first, because the adapter and the default speech word both read
     * resources through it.
     */
    private void initObjects(){
        r = getContext().getResources();

        initSpinnerAdapterDisplayMode();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();

        // Captures the alias once; later changes arrive through onControllerAliasChanged, not by
        // re-reading the controller.
        controllerAlias = controller.getAlias();
    }

    private void initSpinnerAdapterDisplayMode(){
        // Copies the resource array into a mutable list. A spinner position is the index in this
        // array, and that index is what gets stored as the display mode.
        List<String> list = new ArrayList<String>(Arrays.asList(r.getStringArray(R.array.display_modes_console_animation)));
        spinnerArrayAdapterDisplayMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables(){
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }


    private void initSpeechTagsDefaultValues(){
        speechTagOn = r.getString(R.string.speech_tag_on);
    }



    private void initViews(){
        // Inflated with attachToRoot false and then added explicitly, so mainView is the inflated
        // layout itself and not the parent group.
        mainView = inflater.inflate(R.layout.controller_parameters_view_barrier100, parentViewGroup, false);
        addView(mainView);


        initSpinnerDisplayMode();

        // In this mode the hardware containers are hidden and their init methods are skipped, so
        // chbInternetControl, chbModBusControl and chbScenarios remain null.
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.chb_params_barrier100_in_used_container).setVisibility(View.GONE);

        }else{
            // Each checkbox is set from the mode parameter that
            // ControllersParametersHelper.getValueOfModeParam picks out of the controller's
            // parameters.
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

        // Inverse checkboxes are created before the used checkboxes, because initChbIn1Used and
        // initChbIn2Used immediately set the inverse boxes' visibility and install listeners that
        // touch them.
        initChbIn1Inverse();
        initChbIn2Inverse();

        initChbIn1Used();
        initChbIn2Used();

        // The output name must be filled before initEditTextSpeechTagOutOn, which builds its
        // default from getOutName and attaches the rename watcher to chOutName.
        initEditTextOutName();
        initCommandsViews();

        initLlChOutUsualMode();

        initEditTextSpeechTagOutOn();

        // Runs last so every widget inflated and filled above gets the app fonts.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initSpinnerDisplayMode(){
        View llSpinnerContainerDisplayMode = mainView.findViewById(R.id.params_barrier100_visual_mode_container);

        //разрешено отображение доп опций для данного контроллера
        boolean additionalOptionCanBeDisplayed = FeaturesVisual.isAnimation_Barrier(controller);

        // The container is shown only when FeaturesVisual allows barrier animation for this
        // controller; the spinner is still bound below either way.
        if(additionalOptionCanBeDisplayed){
            llSpinnerContainerDisplayMode.setVisibility(View.VISIBLE);
        }else{
            llSpinnerContainerDisplayMode.setVisibility(View.GONE);
        }


        spDisplayMode = (Spinner) mainView.findViewById(R.id.params_barrier100_display_mode);

        // Parameter number -4 holds the display mode, the same key getAllUiParameters writes it
        // back under. If it is missing, the spinner is left without an adapter.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-4, controller.getParameters());
        if(param == null){
            //данный параметр не используем
            return;
        }

        // Only the mode byte of the stored int is used as the spinner index.
        byte displayMode = ControllersParametersHelper.getModeByte(param.getValue());

        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, (int) displayMode);
    }

    /**
     * Binds the adapter and selects pos, falling back to the first item when the stored index is
     * past the end of the list.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerArrayAdapter, int pos){
        spinner.setAdapter(spinnerArrayAdapter);

        // Example: a stored mode of 5 with a three-item adapter gives 5 >= 3, so the first entry
        // (index 0) is selected instead.
        if(pos>=spinnerArrayAdapter.getCount()){
            pos = 0;
        }

        spinner.setSelection(pos);
    }


    /**
     * Makes the header text act as an expand/collapse toggle for the usual-mode output section;
     * the section's visibility is the only state, and the arrow is kept in step with it.
     */
    private void initLlChOutUsualMode(){
        tvChOutUsualMode = (TextView) findViewById(R.id.tv_barrier100_param_out_container_usual_mode);
        // Starts with the down arrow; the arrow drawable is not tied to the container's initial
        // visibility in the layout.
        tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOutUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Visible means collapse: show the down arrow and hide. Otherwise expand: show the
                // up arrow and make the container visible.
                if(findViewById(R.id.ll_barrier100_param_out_container_usual_mode).getVisibility()==View.VISIBLE){

                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_barrier100_param_out_container_usual_mode).setVisibility(View.GONE);
                }else{
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_barrier100_param_out_container_usual_mode).setVisibility(View.VISIBLE);
                }

            }
        });

    }

    private void initCheckBoxInternetControl(){
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        //контроль дистанционный включен/выключен
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        //непосредственный контроль включаем/выключаем
        chbInternetControl.setChecked(isEnableInternetControl);


    }


    private void initCheckBoxModbusControl(){
        // The ModBus checkbox is bound to the params_diode id and is later written through the
        // diode flag in getFlagsByte.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        //контроль по ModBus включен/выключен
        boolean isEnableModBusControl = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        //непосредственный контроль включаем/выключаем
        chbModBusControl.setChecked(isEnableModBusControl);
    }

    private void initEditTextDelayOnChOut(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_barrier100_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOn = (EditText) mainView.findViewById(R.id.params_barrier100_ch1_delay_on);

        // Parameter 1 holds the on-delay, in tenths of a second.
        initEditTextOfParamWithNotZeroValue(chOutDelayOn, 1);

        // Decimal numeric keyboard, because delays are entered in seconds with one decimal place.
        chOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Each delay field gets its own watcher instance, so each one remembers its own last valid
        // text.
        chOutDelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initChbIn1Used(){
        chbIn1Used = (CheckBox) mainView.findViewById(R.id.chb_params_barrier100_in1_used);

        // Barrier100Helper reads the "used" flag for input channel 1 from the stored parameters.
        boolean isChannelUsed = Barrier100Helper.isInChannelUsed(controller.getParameters(), 1);
        chbIn1Used.setChecked(isChannelUsed);

        chbIn1Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking "used" hides the matching inverse option. It stays hidden in
                // hardware-disabled mode whatever the box says.
                chbIn1Inverse.setVisibility(isChecked && !hardwareParamsDisable ? View.VISIBLE : View.GONE);
            }
        });


        // Applies the same rule once for the loaded state. The listener above only fires on later
        // changes.
        if(chbIn1Inverse!=null){
            chbIn1Inverse.setVisibility(isChannelUsed && !hardwareParamsDisable ? View.VISIBLE : View.GONE);
        }


        // Hidden, but still bound and checked, so getInChannelsSettingsValue can still read it.
        if(hardwareParamsDisable){
            chbIn1Used.setVisibility(View.GONE);
        }

    }

    private void initChbIn2Used(){
        chbIn2Used = (CheckBox) mainView.findViewById(R.id.chb_params_barrier100_in2_used);

        // Same logic as input 1, applied to input channel 2.
        boolean isChannelUsed = Barrier100Helper.isInChannelUsed(controller.getParameters(), 2);
        chbIn2Used.setChecked(isChannelUsed);

        chbIn2Used.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                chbIn2Inverse.setVisibility(isChecked && !hardwareParamsDisable ? View.VISIBLE : View.GONE);
            }
        });

        if(chbIn2Inverse!=null){
            chbIn2Inverse.setVisibility(isChannelUsed && !hardwareParamsDisable ? View.VISIBLE : View.GONE);
        }

        if(hardwareParamsDisable){
            chbIn2Used.setVisibility(View.GONE);
        }

    }

    private void initChbIn1Inverse(){
        chbIn1Inverse = (CheckBox) mainView.findViewById(R.id.chb_params_barrier100_in1_inverse);

        // The controller may have no barrier helper. In that case the inverse box starts
        // unchecked, and getInChannelsSettingsValue writes no inverse flags.
        BarrierHelper barrierHelper = controller.getHelper().getBarrierHelper();
        chbIn1Inverse.setChecked(barrierHelper != null && barrierHelper.isInChannelInverse(controller.getParameters(), 1));

        if(hardwareParamsDisable){
            chbIn1Inverse.setVisibility(View.GONE);
        }
    }

    private void initChbIn2Inverse(){
        chbIn2Inverse = (CheckBox) mainView.findViewById(R.id.chb_params_barrier100_in2_inverse);

        BarrierHelper barrierHelper = controller.getHelper().getBarrierHelper();
        chbIn2Inverse.setChecked(barrierHelper != null && barrierHelper.isInChannelInverse(controller.getParameters(), 2));

        if(hardwareParamsDisable){
            chbIn2Inverse.setVisibility(View.GONE);
        }
    }

    private void initCheckBoxScenarios(){
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(isEnableScenarios);
    }

    private void initTextViewIp(){
        // The displayed address is whatever ControllersManager reports for this controller in the
        // home network, prefixed with "IP ".
        String controllerIp = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        String text = "IP " + controllerIp;
        TextView tvIp = (TextView) mainView.findViewById(R.id.params_ip);
        tvIp.setText(text);
    }


    private void initCheckBoxSpeech(){
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);



        // The speech status comes from the controller's parameters, and the dependent speech
        // fields are shown or hidden to match it before any user input.
        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());


        chbSpeechStatus.setChecked(isSpeechEnable);
        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                // Enabling speech for this controller while voice notifications are off in the app
                // preferences warns the user. Disabling it never does.
                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable()){
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });

    }


    private void initEditTextSpeechTagConnected(){
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);


        // Reads the stored connected tag. A title of exactly five spaces is treated the same as a
        // missing parameter.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        String speechTag = "";

        if(param==null || param.getTitle().equals("     ")){
            // Default tag is alias, a space, then the localized connected phrase. For example, an
            // alias of "Gate" gives "Gate " followed by that phrase.
            speechTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }else{
            speechTag = param.getTitle();
        }

        etSpeechTagConnected.setText(speechTag);
    }

    private void initEditTextSpeechTagDisconnected(){
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);


        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String speechTag = "";

        // Same placeholder rule as the connected tag, using the localized disconnected phrase.
        if(param==null || param.getTitle().equals("     ")){
            speechTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }else{
            speechTag = param.getTitle();
        }

        etSpeechTagDisconnected.setText(speechTag);
    }

    /**
     * Despite its name, the argument is a View visibility constant (VISIBLE or GONE), applied to
     * all four speech containers at once.
     */
    private void setVisibilityForAllSpeechElements(int isSpeechEnable){

        View view = findViewById(R.id.ll_params_speech_tag_connect_container);
        view.setVisibility(isSpeechEnable);

        view = findViewById(R.id.ll_params_speech_tag_disconnect_container);
        view.setVisibility(isSpeechEnable);

        view = findViewById(R.id.tv_params_another_speech_tags_explanation);
        view.setVisibility(isSpeechEnable);

        view = findViewById(R.id.params_barrier100_ch1_speech_tag_on_container);
        view.setVisibility(isSpeechEnable);

    }



    /**
     * Можно удалять и применять 0
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff(){
        // Validates delay input after every edit and rolls back to the last accepted text when the
        // new text fails.
        return new LoadedValueTextWatcher() {
            // Last accepted text of this one field; it starts empty, so the first invalid edit
            // clears the field.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text is accepted, so the user can delete everything. Resetting
                // previousText means a later invalid entry rolls back to empty.
                if(s.length()==0){
                    previousText = "";
                    return;
                }

                // A bare "0" clears previousText first, so if "0" then fails the checks below, the
                // field rolls back to empty rather than to an older value.
                if(s.toString().equals("0") ){
                    previousText = "";
                }

                // Text must pass the helper's delay range check and have at most one digit after
                // the point. For example, "1.25" is rejected, and if "1.2" was the last accepted
                // text the field returns to "1.2".
                if(ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) &&
                        StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())){
                    previousText = s.toString().substring(0, s.length());
                }else{
                    // The replace call fires afterTextChanged again with previousText, which was
                    // itself accepted before, so the rollback settles there.
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }



    private void initEditTextDelayOffChOut(){
        if(hardwareParamsDisable){
            // In hardware-disabled mode chOutDelayOff stays null; getAllControllerParameters
            // returns before reading it.
            mainView.findViewById(R.id.params_barrier100_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOff = (EditText) mainView.findViewById(R.id.params_barrier100_ch1_delay_off);

        // Parameter 2 holds the off-delay, in tenths of a second.
        initEditTextOfParamWithNotZeroValue(chOutDelayOff, 2);

        chOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        chOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Loads a tenths-of-a-second parameter into a text field as seconds. For example, a stored
     * value of 25 gives 25/10.0 = 2.5, shown as "2.5". When the parameter is missing, the field
     * keeps its layout text and gets no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        if(param == null){
            //данный параметр не используем
            return;
        }

        int paramValue = param.getValue();
        et.setText(String.valueOf(((double)paramValue)/10));

        et.setOnFocusChangeListener(etFocusChangeListener);
    }



    private void initEditTextOutName(){
        chOutName = (EditText) mainView.findViewById(R.id.params_barrier100_ch1_name);

        try{
            // The output name is channel 0's name, or the localized default output label when it
            // is null or empty.
            String channelName = controller.getChannel(0).getName();
            if(channelName==null || channelName.equals("")){
                channelName = r.getString(R.string.controllers_channel_out);
            }else{
                channelName = controller.getChannel(0).getName();
            }
            chOutName.setText(channelName);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOutName() Exception = " + e);
            chOutName.setText("");
        }

        chOutName.setOnFocusChangeListener(etFocusChangeListener);
    }



    /**
     * Watcher on the output name field. It copies each change into the output-on speech tag,
     * inserting the name when the field was empty and replacing the old name otherwise.
     */
    private TextWatcher createTextWatcherForOutName(){
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Captures the whole text before each edit, so afterTextChanged can compare the
                // full old name with the full new one.
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String newAlias = editable.toString();



                // An empty previous name cannot be located in the tag, so the new name is inserted
                // instead of substituted.
                if(prevAlias.equals("")){
                    addNewAliasToSpeechTagsOfOut(newAlias);
                }else{
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut(String newAlias){
                // Padding with spaces lets an alias at the very start or end of the tag match the
                // space-bounded search below.
                String speechTagOut = " " + etSpeechTagOutOn.getText() + " ";

                int pos = 0;



                //ищем первое вхождение, если не найдем такую подстроку, то добавим вначале
                if(speechTagOut.contains(" " + controllerAlias + " ")){
                    // Inserts just after the controller alias and its trailing space. For example,
                    // for " Gate on " with alias "Gate", indexOf returns 0 and pos = 0 + 4 + 2 =
                    // 6. If the alias is absent, pos stays 0 and the name goes at the front.
                    pos = speechTagOut.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }

                String newAliasTemp = " " + newAlias + " ";
                // The trim removes the padding added above, along with any spaces left at the
                // ends.
                speechTagOut = StringHelper.insertSubstring(speechTagOut, newAliasTemp, pos).trim();


                etSpeechTagOutOn.setText(speechTagOut);
            }

            // Replaces whole space-bounded words only. For example, with previous "Out" and new
            // "Exit", " Gate Out on " becomes "Gate Exit on", while "Outer" in the tag would be
            // left alone.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String extPrevAlias, String extNewAlias){
                String prevAlias = extPrevAlias.trim();
                String newAlias = extNewAlias.trim();

                String speechTagConnected = " " + etSpeechTagOutOn.getText().toString() + " ";
                speechTagConnected = speechTagConnected.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOutOn.setText(speechTagConnected);
            }
        };
    }


    private void initCommandsViews(){


        //ключ активной системы
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // With no active system, the command field keeps its layout text, and the lookup below is
        // skipped entirely.
        if(systemKey.equals("")){
            
            //активной системы нет
            return;
        }


        initCommandsViewsOfChOut(systemKey);
    }



    private void initCommandsViewsOfChOut(String activeSystemKey){
        // Only channel number 0 (the single output) has a command field. If it is absent, nothing
        // is filled.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel==null){
            return;
        }

        initEditTextChOutCommandOn(activeSystemKey, channel);
    }



    private void initEditTextChOutCommandOn(String activeSystemKey, Channel channel){
        chOutCommandOn = (EditText) mainView.findViewById(R.id.et_params_barrier100_ch1_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        // Finds the OutOn command among this channel's commands in the active system, using a key
        // built from the controller and channel.
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey), ChannelCommandType.OutOn);

        String commandOnTitle = "";

        // Falls back to the localized "on" button label when there is no such command or its alias
        // is empty.
        if(commandOn==null || commandOn.getAlias().equals("")){
            commandOnTitle = r.getString(R.string.controllers_but_on);
        }else{
            commandOnTitle = commandOn.getAlias();
        }

        chOutCommandOn.setText(commandOnTitle);
    }






    private void initEditTextSpeechTagOutOn(){
        etSpeechTagOutOn = (EditText) mainView.findViewById(R.id.et_params_barrier100_ch1_speech_tag_on);


        // Parameter -101 holds the output-on speech tag, the same key getSpeechTagsOfChannels
        // writes it back under.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        String speechTag = "";

        if(param==null || param.getTitle().equals("     ")){
            // Default is alias, output name and the "on" word, space-separated. For example, alias
            // "Gate" and output "Out" give "Gate Out " followed by speechTagOn.
            speechTag = controller.getAlias() + " " + getOutName() + " " + speechTagOn;
        }else{
            speechTag = param.getTitle();
        }

        // A stored empty title is shown as a single space instead of an empty field.
        if(speechTag.equals("")){
            speechTag = " ";
        }

        etSpeechTagOutOn.setText(speechTag);


        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);

        // Attached only now, after chOutName already holds its loaded text, so that initial fill
        // does not trigger a substitution. It also requires etSpeechTagOutOn, assigned above.
        chOutName.addTextChangedListener(createTextWatcherForOutName());
    }



    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // Returns an empty map before any hardware widget is read, because those widgets are null
        // in this mode.
        if(hardwareParamsDisable){
            return new HashMap<Integer, Integer>();
        }

        Map<Integer, Integer> categoryParams = new HashMap<Integer, Integer>();

        // Key 0 carries mode 0 combined with the flags byte from the checkboxes.
        int paramsCategoryStd = getModeAndFlags(0);

        int stdCategoryModeCode = 0;

        categoryParams.put(stdCategoryModeCode, paramsCategoryStd);

        //задержка включения
        categoryParams.put(1, getOutDelayOnValue());

        //задержка выключения
        categoryParams.put(2, getOutDelayOffValue());

        //настройки входных каналов
        categoryParams.put(3, getInChannelsSettingsValue());


        return categoryParams;
    }

    /**
     * Packs the mode byte and the flags byte, in that array order, into one int using Converter
     * with its false argument.
     */
    private int getModeAndFlags(int controllerMode){
        byte flagsByte = getFlagsByte();
        byte modeByte = ControllersParametersHelper.getModeByte(controllerMode);
        byte[] bytes = new byte[]{modeByte, flagsByte};
        return Converter.byteArrayToInt(bytes, false);
    }

    private byte getFlagsByte(){
        byte flags = 0;
        // Internet control and scenarios are stored as disable flags, so their checkboxes are
        // negated. The ModBus box feeds the diode flag as is.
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
     * Converts seconds text back to tenths. For example, "2.5" gives 2.5*10 = 25, and the cast
     * truncates any remaining fraction. Empty or non-numeric text throws NumberFormatException,
     * which is logged, and 0 is returned.
     */
    private int getValueOfTimeEditTextItem(EditText editText){
        String valueStr = editText.getText().toString();

        int value = 0;

        try{
            value = (int)(Double.valueOf(valueStr) * 10);
        }catch (NumberFormatException exception){
            exception.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + valueStr  + ", exception = " + exception );
        }
        return value;
    }


    /**
     * Builds parameter 3 from zero: the used flags of inputs 1 and 2 come from Barrier100Helper,
     * then the inverse flags come from the controller's barrier helper.
     */
    private int getInChannelsSettingsValue(){
        boolean isIn1Used = chbIn1Used.isChecked();
        boolean isIn2Used = chbIn2Used.isChecked();

        boolean isIn1Inverse = chbIn1Inverse.isChecked();
        boolean isIn2Inverse = chbIn2Inverse.isChecked();

        int paramValue = 0;

        paramValue = Barrier100Helper.addFlagInChannelUsed(paramValue, isIn1Used, 1);
        paramValue = Barrier100Helper.addFlagInChannelUsed(paramValue, isIn2Used, 2);

        //хелпера барьера может не быть, тогда флаги инверсии не добавляем
        BarrierHelper barrierHelper = controller.getHelper().getBarrierHelper();
        // Without a barrier helper the inverse checkbox states are read but discarded.
        if(barrierHelper==null){
            return paramValue;
        }

        paramValue = barrierHelper.addFlagInChannelInverse(paramValue, isIn1Inverse, 1);
        paramValue = barrierHelper.addFlagInChannelInverse(paramValue, isIn2Inverse, 2);

        return paramValue;
    }


    /**
     * UI-only parameters as strings, keyed by number: -1 is the output name, -4 the display mode,
     * -101 the output-on tag, plus the speech status and connection tags under the helper's
     * constants.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {

        Map<Integer, String> categoryParams = new HashMap<Integer, String>();

        //Имя выхода
        int uiParamNumber = -1;
        String uiParamValue = getOutName();
        categoryParams.put(uiParamNumber, uiParamValue);

        //голосовые уведомления включены/выключены
        uiParamNumber = ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS;
        uiParamValue = getParamValueSpeechEnable();
        categoryParams.put(uiParamNumber, uiParamValue);

        //получаем надписи проговариваемые в случае если произошла потеря связи или установлена связь
        categoryParams.putAll(getSpeechTagsOfConnection());

        //получаем надписи проговариваемые для главных каналов
        categoryParams.putAll(getSpeechTagsOfChannels());



        // Written under -4, the same key initSpinnerDisplayMode reads, so a saved index is
        // restored as the spinner position.
        uiParamValue = getDisplayMode();
        categoryParams.put(-4, uiParamValue);

        return categoryParams;
    }

    /**
     * When animation is not allowed for this controller, the display mode is always "0". Otherwise
     * it is the spinner's selected index, with "0" as the fallback if reading it throws.
     */
    private String getDisplayMode(){
        //проверяем можно ли считывать значения с дополнительных контролов
        boolean additionalOptionCanBeDisplayed = FeaturesVisual.isAnimation_Barrier(controller);

        String displayMode;

        if(!additionalOptionCanBeDisplayed){
            displayMode = createDisplayModeConsole();
            return displayMode;
        }

        //mode он же id
        try{
            // The selected index becomes the stored mode. For example, the third entry is saved as
            // "2".
            displayMode = String.valueOf(spDisplayMode.getSelectedItemPosition());
            return displayMode;
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDisplayMode() Exception = " + e);
            displayMode = createDisplayModeConsole();
            return displayMode;
        }
    }

    private String createDisplayModeConsole(){
        int mode = 0;
        return String.valueOf(mode);
    }



    private Map<Integer, String> getSpeechTagsOfChannels(){
        Map<Integer, String> speechTagsOfChannels = new HashMap<>();

        //получаем надпись для включения вывода
        String speechTagValue = getSpeechTagOutOn();
        speechTagsOfChannels.put(-101, speechTagValue);

        return speechTagsOfChannels;
    }

    private String getSpeechTagOutOn(){
        return etSpeechTagOutOn.getText().toString();
    }


    private String getParamValueSpeechEnable(){
        // Speech status is stored as one of these two fixed strings, not as a number.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection(){
        Map<Integer, String> speechTagsOfConnection = new HashMap<>();

        //получаем надпись установления связи
        String speechTagValue = getSpeechTagConnected();
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speechTagValue);

        //получаем надпись потери связи
        speechTagValue = getSpeechTagDisconnected();
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speechTagValue);

        return speechTagsOfConnection;
    }

    private String getSpeechTagConnected(){
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected(){
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getOutName(){
        return chOutName.getText().toString();
    }


    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {

        return getAllCommandsTitlesForUsualMode();

    }

    /**
     * Keeps the speech tags in step with the controller alias. A previously empty alias is
     * prefixed to the tags; otherwise the old alias is replaced word by word.
     */
    @Override
    public void onControllerAliasChanged(String prevControllerAlias, String controllerAlias) {



        // Updated first, so later output-name edits insert after the new alias.
        this.controllerAlias = controllerAlias;


        if(prevControllerAlias.equals("")){
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(controllerAlias);
        }else{
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevControllerAlias, controllerAlias);
        }
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> channelsWithAllowableValues = new LinkedHashMap<>();




        return channelsWithAllowableValues;
    }

    /**
     * Prefixes the new alias to all three tags. For example, a connected tag "online" becomes
     * "Gate online" for the alias "Gate".
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias){
        try{
            String res = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(res);

            res = newAlias + " " + etSpeechTagDisconnected.getText().toString() ;
            etSpeechTagDisconnected.setText(res);


            res = newAlias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(res);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Replaces the alias only in the connected and disconnected tags, using the same padded word
     * match as the output-name watcher. The output-on tag is not changed here.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String extPrevAlias, String extNewAlias){
        try{
            String prevAlias = extPrevAlias.trim();
            String newAlias = extNewAlias.trim();

            String speechTagConnected = " " + etSpeechTagConnected.getText().toString() + " ";
            speechTagConnected = speechTagConnected.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagConnected.setText(speechTagConnected);

            String speechTagDisconnected = " " + etSpeechTagDisconnected.getText().toString() + " ";
            speechTagDisconnected = speechTagDisconnected.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagDisconnected.setText(speechTagDisconnected);

        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Key 0 is channel 0, whose list holds one title: the output-on command text.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode(){
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();

        ArrayList<String> commandsTitlesOfChannel = getChOutCommandsTitlesUsualMode();
        commandsTitles.put(0, commandsTitlesOfChannel);
        return commandsTitles;
    }

    private ArrayList<String> getChOutCommandsTitlesUsualMode(){
        ArrayList<String> commandsTitlesSt   = new ArrayList<>();

        String titleCommandOn = chOutCommandOn.getText().toString();
        commandsTitlesSt.add(titleCommandOn);
        return commandsTitlesSt;
    }

    /**
     * The channel-group, channel-state, parameter and time callbacks below are empty, so such
     * updates do not change any value this view has already loaded.
     */
    @Override
    public void addChannelsGroups(Collection<String> collection) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> collection) {

    }
}
