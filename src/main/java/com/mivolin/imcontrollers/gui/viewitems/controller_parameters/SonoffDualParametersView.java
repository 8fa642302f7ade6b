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

/**
 * Parameter form for a two-output, two-input relay with a button. It has three sections: usual
 * mode, rollet mode and jalousie mode.
 */
public class SonoffDualParametersView extends ControllerParametersViewBase {

    private static final String TAG_LOG = "cSonoffDualParametersView ";
    private static final String TAG = "1m_cSonoffDualParametersView";

    // режим контроллера
    private int mMode = 0;

    // признак, что реле поддерживает дробный и нулевой таймаут
    private boolean canUseDecimalTimeoutAndZeroTimeout;

    private View mainView;

    private TextView tvChOut1UsualMode;
    private TextView tvChOut2UsualMode;
    private TextView tvChIn1UsualMode;
    private TextView tvChIn2UsualMode;
    private TextView tvChInButtonUsualMode;

    private CheckBox chbSecurityModeRollet;

    private TextView tvRolletParams;
    private TextView tvChIn1RolletMode;
    private TextView tvChIn2RolletMode;
    private TextView tvChInButtonRolletMode;
    private TextView tvJalousieParams;
    private TextView tvChIn1JalousieMode;
    private TextView tvChIn2JalousieMode;
    private TextView tvChInButtonJalousieMode;

    /**
     * Copied from the controller once, when the view is built.
     */
    private String controllerAlias;
    private String speechTagOn;
    private String speechTagOff;

    // значки для сворачивания/разворачивания полей
    private Drawable arrowDown;
    private Drawable arrowUp;

    // выпадающие списки
    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;
    private Spinner relayMode;

    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private Spinner chOut1InitValue;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private Spinner chOut2InitValue;
    private Spinner chOut1Type;
    private Spinner chOut2Type;

    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;
    private CheckBox chbEnergyMonitor;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private EditText chOut1Name;
    private EditText chOut2Name;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private EditText impulseTime;
    private EditText chIn1Name;
    private EditText chIn2Name;
    private EditText chInButtonNameUsual;
    private EditText blockTimeout;
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;
    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;
    private EditText chOut1CommandOpen;
    private EditText chOut2CommandClose;
    private EditText chOut1CommandComfort;

    private EditText chIn1CommandActiveUsualMode;
    private EditText chIn1CommandInactiveUsualMode;
    private EditText chIn2CommandActiveUsualMode;
    private EditText chIn2CommandInactiveUsualMode;
    private EditText chInButtonCommandActiveUsualMode;
    private EditText chInButtonCommandInactiveUsualMode;

    private EditText etSpeechTagOut1OnUsual, etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual, etSpeechTagOut2OffUsual;
    private EditText etSpeechTagIn1OnUsual, etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn2OnUsual, etSpeechTagIn2OffUsual;
    private EditText etSpeechTagInButtonOnUsual, etSpeechTagInButtonOffUsual;

    // параметры режима штора-рулет
    private EditText chIn1NameRolletMode;
    private EditText etSpeechTagIn1OnRollet, etSpeechTagIn1OffRollet;
    private EditText chIn1CommandActiveRolletMode;
    private EditText chIn1CommandInactiveRolletMode;

    private EditText chIn2NameRolletMode;
    private EditText etSpeechTagIn2OnRollet, etSpeechTagIn2OffRollet;
    private EditText chIn2CommandActiveRolletMode;
    private EditText chIn2CommandInactiveRolletMode;

    private EditText chInButtonNameRollet;
    private EditText etSpeechTagInButtonOnRollet, etSpeechTagInButtonOffRollet;
    private EditText chInButtonCommandActiveRolletMode;
    private EditText chInButtonCommandInactiveRolletMode;

    // параметры режима жалюзи
    private EditText chIn1NameJalousieMode;
    private EditText etSpeechTagIn1OnJalousie, etSpeechTagIn1OffJalousie;
    private EditText chIn1CommandActiveJalousieMode;
    private EditText chIn1CommandInactiveJalousieMode;

    private EditText chIn2NameJalousieMode;
    private EditText etSpeechTagIn2OnJalousie, etSpeechTagIn2OffJalousie;
    private EditText chIn2CommandActiveJalousieMode;
    private EditText chIn2CommandInactiveJalousieMode;

    private EditText chInButtonNameJalousie;
    private EditText etSpeechTagInButtonOnJalousie, etSpeechTagInButtonOffJalousie;
    private EditText chInButtonCommandActiveJalousieMode;
    private EditText chInButtonCommandInactiveJalousieMode;

    // параметры для ролет и жалюзи
    private EditText etLiftBlockTime;
    private EditText etRotationBlockTime;
    private EditText etLiftMaxTime;
    private EditText etRotationMaxTime;
    private EditText etComfortLowerPercentage;
    private EditText etComfortRotationStepsCount;
    private String speechTagLift;
    private String speechTagLower;
    private String speechTagTurnUp;
    private String speechTagTurnDown;
    private String speechTagComfort;
    private String speechTagOpen;
    private String speechTagClose;
    private EditText etSpeechTagLift;
    private EditText etSpeechTagLower;
    private EditText etSpeechTagComfort;
    private EditText etSpeechTagOpen;
    private EditText etSpeechTagClose;
    private EditText etSpeechTagTurnUp;
    private EditText etSpeechTagTurnDown;

    // голосовые метки нажатия и отпускания кнопки
    private String speechTagPressed;
    private String speechTagUnpressed;

    private Resources r;

    /**
     * Builds the whole form while being constructed, so the controller passed in must already
     * carry its firmware version, alias, parameters and at least two channels.
     */
    public SonoffDualParametersView(Context context, LayoutInflater inflator, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        super(context, inflator, parentViewGroup, controller, activity);
        // Read once from the firmware version, before initObjects and initViews run, so everything
        // they set up sees the final value. It is not re-read if the controller's firmware changes
        // while this view exists.
        this.canUseDecimalTimeoutAndZeroTimeout = RelaySonoffDualHelper.canUseDecimalTimeout(controller.getFirmwareVersion());
        initObjects();
        initViews();
    }

    /**
     * Loads resources, spinner adapters, arrow icons and speech tag texts before initViews needs
     * them.
     */
    private void initObjects() {
        // Must be assigned first, because every helper called below reads strings and arrays
        // through r.
        r = getContext().getResources();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterRelayMode();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInLink();
        initSpinnerAdapterInLinkRolletMode();
        initSpinnerAdapterInLinkJalousieMode();
        initArrowsDrawables();
        // The speech tag texts are loaded once from resources when the view is built. A later
        // locale change only takes effect when the view is rebuilt.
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
        // Set last, from the controller's stored parameter. mMode holds the raw value, and
        // showParamsByMode takes the mode from it through getModeBits.
        mMode = getModeCodeByControllerParam();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterRelayMode() {
        // Arrays.asList returns a fixed-size list. Copying it into an ArrayList lets the adapter
        // add or remove items without an UnsupportedOperationException.
        ArrayList<String> typesArray = new ArrayList<String>
                (Arrays.asList(r.getStringArray(R.array.controllers_dual_mode)));
        // Spinner positions follow the item order of the controllers_dual_mode array resource, so
        // reordering that array changes what each position means.
        spinnerArrayAdapterRelayMode = new ArrayAdapter<String>
                (AppCore.getContext() , R.layout.spinner_simple_item, typesArray);
        spinnerArrayAdapterRelayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterType() {
        ArrayList<String> typesArray = new ArrayList<String>
                (Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<String>
                (AppCore.getContext() , R.layout.spinner_simple_item, typesArray);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        ArrayList<String> typesArray = new ArrayList<String>
                (Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>
                (AppCore.getContext() , R.layout.spinner_simple_item, typesArray);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLink() {

        ArrayList<String> linksArray = createLinksForInChannels();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>
                (AppCore.getContext(), R.layout.spinner_simple_item, linksArray);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkRolletMode() {
        ArrayList<String> linksArray = new ArrayList<String>
                (Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>
                (AppCore.getContext(), R.layout.spinner_simple_item, linksArray);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkJalousieMode() {
        ArrayList<String> linksArray = new ArrayList<String>
                (Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>
                (AppCore.getContext(), R.layout.spinner_simple_item, linksArray);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Position 0 is the no-link entry, and positions 1 and 2 name channels 0 and 1. A spinner
     * position is therefore the channel index plus one; for example, position 2 is channel 1. Both
     * channels are read here, so the controller must expose indexes 0 and 1.
     */
    private ArrayList<String> createLinksForInChannels() {
        ArrayList<String> linksArray = new ArrayList<>();
        linksArray.add(r.getString(R.string.controllers_channel_no_link));  // пустое значение
        linksArray.add(controller.getChannel(0).getName());
        linksArray.add(controller.getChannel(1).getName());
        return linksArray;
    }

    private void initArrowsDrawables() {
        // One Drawable instance of each arrow is shared by every collapsible header in this view.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added to this view by hand. findViewById on
        // this view only reaches the layout's children after addView, so every lookup below
        // depends on that call coming first.
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_two_in_two_out_with_button, parentViewGroup, false);
        this.addView(mainView);
        initSpinnerRelayMode();
        // With hardware parameters disabled, these containers are hidden and their init methods
        // are skipped. In that case chbInternetControl, chbModBusControl, chbScenarios and
        // chbEnergyMonitor stay null, so any code that reads them must allow for it.
        if(hardwareParamsDisable) {
            findViewById(R.id.params_sonoff_dual_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_sonoff_dual_modbus_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_sonoff_dual_sonoff_dual_mode_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_dual_energy_monitor_contaner).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
            initCheckBoxEnergyMonitor();
        }
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();
        initEditTextImpulseTime();
        initEditTextBlockTimeout();
        initSpinnerTypeChOut1();
        initSpinnerTypeChOut2();
        initSpinnerInitValueChOut1();
        initSpinnerInitValueChOut2();
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextIn1Name();
        initEditTextIn2Name();
        initEditTextInButtonName();
        initCommandsViews();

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

        // Mode-specific sections are shown or hidden here only when hardware parameters are
        // disabled. Otherwise they keep the visibility they were inflated with.
        if(hardwareParamsDisable) {
            showParamsByMode();
        }

        initEditTextOfSpeechTagsUsual();
        initEditTextOfSpeechTagsRollet();
        initEditTextOfSpeechTagsJalousie();

        initRtcViews();

        // Runs after every view is set up and walks the whole inflated tree from mainView.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initRtcViews() {
        // The RTC block is hidden when no helper exists for this controller type, and also when
        // the helper's help info is null or empty.
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(this.controller.getType());
        if(helper == null) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        // Final so the click listener below can capture it. The listener always shows this same
        // instance, even if the helper later returns different help info.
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
     * Hides the usual, rollet and jalousie sections together. It is used when the mode value
     * matches none of them.
     */
    private void hideParamsOfAllModes() {
        mainView.findViewById(R.id.params_sonoff_dual_usual_mode).setVisibility(View.GONE);
        mainView.findViewById(R.id.params_sonoff_dual_rollet_mode).setVisibility(View.GONE);
        mainView.findViewById(R.id.params_sonoff_dual_jalousie_mode).setVisibility(View.GONE);
    }

    /**
     * Header of a collapsible container. The arrow starts as arrowDown whatever the container's
     * initial visibility is. After the first tap it follows that visibility.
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
     * Same collapse and expand behaviour as the out1 header, for the out2 container.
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
     * Same collapse and expand behaviour, for the in1 container.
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
     * Same collapse and expand behaviour, for the in2 container.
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
     * Same collapse and expand behaviour, for the button input container.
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

}
