/*
 * Builds the settings screen for one controller that has guard, RF/IR and GSM functions. It embeds
 * a guard-zone view and an RF/IR console view, and adds its own mode-flag checkboxes, GSM phone
 * and SMS fields and speech-tag fields. The constructor picks the helpers and builds the RF/IR
 * view. It then inflates the layout and fills each widget from the controller's parameters and
 * from the stored allowable values of the phone and SMS channels. The public getters read the
 * widgets back into numeric parameters, UI strings, command titles and channel allowable values.
 * Alias, parameter and channel-group events are passed on to the console views.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GuardGsmRf1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardParamsView;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.rf_ir.RfIrConsoleParamsView;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.rf_ir.RfIrParametersView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Guard1m container for {@link GuardParamsView}, {@link RfIrParametersView}.<br />
 * Contains GSM params:<br />
 *     - phones<br />
 *     - sms automation.
 */
public class GuardGsmRf1mParametersView extends ControllerParametersViewBase {

    /**
     * Prefix for the messages written to MivoLinLogWriter when an alias update throws.
     */
    private static final String TAG_LOG = "cGuardGsmRf1mParametersView ";
    private static final String TAG = "1m_cGuardGsmRf1mParametersView";

    /**
     * Root of the inflated layout. The widget lookups in this class read from the views inside it,
     * and the guard view is inserted into it.
     */
    private ViewGroup mMainView;
    private GuardParamsView mGuardParamsView;
    /**
     * Supplies the channel names, the visual type and the console list. Consoles are added to it
     * and removed from it when channel groups change.
     */
    private RfIrParametersView paramsRfIr;
    private ViewGroup mChannelsParamsContainer;

    /**
     * These three mode checkboxes are bound only when hardwareParamsDisable is false. They are
     * read only on the path that returns early when that flag is true.
     */
    private CheckBox mChbInternetControl;
    private CheckBox mChbModBusControl;
    private CheckBox mChbScenarios;
    /**
     * Always bound, whatever hardwareParamsDisable is. Its checked state is saved as the speech
     * status UI parameter.
     */
    private CheckBox mChbSpeechStatus;

    /**
     * Each console view receives speech visibility, alias changes and activation updates, in list
     * order. The list is paramsRfIr's own, so it holds the consoles that paramsRfIr adds and removes.
     */
    private ArrayList<RfIrConsoleParamsView> mConsolesParamViews = new ArrayList<>();

    private int mMarginM;
    private int mPaddingS;
    private Drawable arrowUp;
    private Drawable arrowDown;

    private int mTextSizeNormal;
    private int mTextColorMainLight;

    /**
     * Connection and disconnection speech texts. They are filled from stored parameters or from an
     * alias-based default, and rewritten when the alias changes.
     */
    private EditText mEtSpeechTagConnected;
    private EditText mEtSpeechTagDisconnected;

    private AlertDialog mDialogAddConsoleOrButtonOrSensor;
    private AlertDialog mDialogSelectFromPalette;

    /**
     * Chosen from the controller type. It turns changed parameters into numbers of activated
     * channels and gives the RfIrHelper used for the visual-type parameter number.
     */
    private ControllerHelperRfIrBase mRfIrControllerHelper;
    private RfIrHelper mRfIrHelper;
    /**
     * May be null. When it is, no phone fields are bound and no phone-number parameters are
     * produced.
     */
    private GsmHelper mGsmHelper;

    /**
     * Phone titles and numbers are stored by phone position, and SMS tags and texts by SMS
     * position. Validation and saving pair entries of the same index.
     */
    private ArrayList<EditText> mEtPhonesTitles = new ArrayList<>();
    private ArrayList<EditText> mEtPhonesNumbers = new ArrayList<>();
    private ArrayList<EditText> mEtSmsTags = new ArrayList<>();
    private ArrayList<EditText> mEtSmsTexts = new ArrayList<>();
    private TextView mTvGsmPhonesTitle;
    private TextView mTvGsmSmsTitle;

    private Controller mController;

    /**
     * The order matters. The helpers and the RF/IR view are created first, so the console list
     * exists before initViews sets the first speech visibility on each console.
     */
    public GuardGsmRf1mParametersView(Context context, LayoutInflater inflater, ViewGroup viewGroupPanel,
                                      Controller controller, final Activity activity) {
        super(context, inflater, viewGroupPanel, controller, activity);
        this.mController = controller;

        // A null controller is passed to the factory as a null type.
        mRfIrControllerHelper = ControllersHelpersFactory.getRfIrHelper(controller == null ? null : controller.getType());
        mRfIrHelper = mRfIrControllerHelper.getRfIrHelper();
        mGsmHelper = mController.getGsmHelper();

        paramsRfIr = new RfIrParametersView(activity, inflater, viewGroupPanel, mController, hardwareParamsDisable);
        // The list is shared with paramsRfIr rather than copied, so consoles it adds or removes
        // later are seen by every loop in this class.
        mConsolesParamViews = paramsRfIr.getConsolesParamViews();

        initObjects();
        initViews(context, inflater);
    }

    /**
     * Reads colour and size resources once. Each dimension is read in pixels.
     */
    private void initObjects() {
        mTextColorMainLight = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        // Dividing the pixel size by the display density gives the size in density-independent
        // units. For example, 24 px at density 2.0 gives 12.
        mTextSizeNormal = (int)(AppCore.getContext().getResources().getDimension(R.dimen.text_size_small) / AppCore.getContext().getResources().getDisplayMetrics().density);
        mPaddingS = (int)AppCore.getContext().getResources().getDimension(R.dimen.layout_padding_small);
        mMarginM = (int)AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_m);
    }

    /**
     * Inflates the layout, inserts the guard view, then binds the widgets. The hardware-dependent
     * sections are bound only when they are enabled. The speech section is always bound.
     */
    private void initViews(Context context, LayoutInflater inflater) {
        mMainView = (ViewGroup) inflater.inflate(R.layout.controller_parameters_view_gate_rf_gsm_guard_1m, parentViewGroup, false);
        addView(mMainView);

        addViewGuardParams(context, inflater);

        // When hardware parameters are disabled, these sections are hidden and their fields are
        // never bound. The phone and SMS lists then stay empty, so validation finds nothing to
        // reject.
        if(hardwareParamsDisable) {
            mMainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.tv_params_gsm_phones_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.tv_params_gsm_sms_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
            initViewGsmPhonesTitle();
            initViewGsmSmsTitle();
            initPhoneViews();
            initEtSmsTags();
            initEtSmsTexts();
        }

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Runs last, so the font swap reaches every view already in mMainView, the guard view
        // included.
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);
    }

    private void addViewGuardParams(Context context, LayoutInflater inflater) {
        mGuardParamsView = new GuardParamsView(context, inflater, mController, GuardGsmRf1mParametersView.this);
        // The guard view goes just before the last child of the layout. For example, with 3
        // children it is inserted at index 2, and an empty layout uses index 0.
        int pos = mMainView.getChildCount() - 1;
        pos = pos < 0 ? 0 : pos;
        mMainView.addView(mGuardParamsView, pos);
    }

    private void initCheckBoxInternetControl() {
        mChbInternetControl = (CheckBox)mMainView.findViewById(R.id.params_internet_control);

        // The mode parameter holds several flags. Each of the three checkboxes decodes its own
        // flag from the same value.
        int valueOfParam = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(valueOfParam);

        mChbInternetControl.setChecked(isEnableInternetControl);
    }

    private void initCheckBoxModbusControl() {
        mChbModBusControl = (CheckBox)mMainView.findViewById(R.id.params_diode);

        int valueOfParam = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableModBusControl = ControllersParametersHelper.isEnableModBusControl(valueOfParam);

        mChbModBusControl.setChecked(isEnableModBusControl);
    }

    private void initCheckBoxScenarios() {
        mChbScenarios = (CheckBox)mMainView.findViewById(R.id.chb_params_scenarios);

        int valueOfParam = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(valueOfParam);

        mChbScenarios.setChecked(isEnableScenarios);
    }

    private void initTextViewIp() {
        // Shows the controller's home-network IP as text prefixed with "IP ".
        ControllerIdentifier contrId = controller.getIdentifier();
        String ipAddrInHomeNetwork = ControllersManager.getInstance().getControllerIpInHomeNetwork(contrId);
        String textIP = "IP " + ipAddrInHomeNetwork;
        TextView tvIp = (TextView)mMainView.findViewById(R.id.params_ip);
        tvIp.setText(textIP);

    }

    /**
     * Sets the checkbox from the stored parameter and applies the first visibility before the
     * listener is attached. That first setup does not trigger the voice-notification prompt.
     */
    private void initCheckBoxSpeech() {
        mChbSpeechStatus = (CheckBox)mMainView.findViewById(R.id.chb_params_speech);
        boolean value = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        mChbSpeechStatus.setChecked(value);
        setVisibilityForAllSpeechElements(value ? View.VISIBLE : View.GONE);

        mChbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                if(isChecked) {
                    // Turning speech on while voice notifications are off in preferences shows a
                    // notice to the user. Turning speech off shows nothing.
                    if(!PreferencesHelper.isVoiceNotificationsEnable()) {
                        notifyUserVoiceNotificationsAreDisabled();
                    }
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        mEtSpeechTagConnected = (EditText)mMainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                controller.getParameters()
        );
        // A missing parameter, or a title of exactly five spaces, counts as unset. The field then
        // gets the default "alias + connected" text.
        if (param == null || param.getTitle().equals("     ")) {
            String textDefault = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
            mEtSpeechTagConnected.setText(textDefault);
        } else {
            mEtSpeechTagConnected.setText(param.getTitle());
        }
    }

    private void initEditTextSpeechTagDisconnected() {
        mEtSpeechTagDisconnected = (EditText)mMainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                controller.getParameters()
        );
        // Uses the same five-space unset rule as the connected tag, with the disconnected text as
        // the default.
        if (param == null || param.getTitle().equals("     ")) {
            String textDefault = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
            mEtSpeechTagDisconnected.setText(textDefault);
        } else {
            mEtSpeechTagDisconnected.setText(param.getTitle());
        }
    }

    /**
     * Applies to the two tag rows, the explanation text, and the speech tags of every current
     * console.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        for(RfIrConsoleParamsView consoleView : mConsolesParamViews) {
            consoleView.setVisibilityForSpeechTags(visibility);
        }
    }


    /**
     * Clicking the title shows or hides the phone items. The choice is made from the container's
     * current visibility, and the right-hand drawable is swapped to match.
     */
    private void initViewGsmPhonesTitle() {
        mTvGsmPhonesTitle = (TextView)findViewById(R.id.tv_params_gsm_phones_container);
        mTvGsmPhonesTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        mTvGsmPhonesTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.params_gsm_phones_items_container).getVisibility() == View.VISIBLE) {
                    mTvGsmPhonesTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.params_gsm_phones_items_container).setVisibility(View.GONE);
                } else {
                    mTvGsmPhonesTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.params_gsm_phones_items_container).setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Starts both lists again so repeated calls do not keep old entries. With no GSM helper, both
     * lists stay empty.
     */
    private void initPhoneViews() {

        mEtPhonesTitles = new ArrayList<>();
        mEtPhonesNumbers = new ArrayList<>();

        if(mGsmHelper == null) {
            return;
        }

        // Only the first PHONES_COUNT positions are shown and bound. For example, a count of 3
        // binds phones 1 to 3, and positions 3 and 4 keep their layout visibility.
        final int PHONES_COUNT = mGsmHelper.getMaxCountOfAvailablePhonesNumbers();

        for(int positionPhone = 0; positionPhone < PHONES_COUNT; positionPhone++) {
            initViewsOfPhone(positionPhone);
        }

    }

    /**
     * Each part of a phone row is looked up by position. A part that is not found is skipped, and
     * so is not added to its list.
     */
    private void initViewsOfPhone(int positionPhone) {
        initPhoneNameLabel(positionPhone);
        initPhoneNameValue(positionPhone);
        initPhoneNumberLabel(positionPhone);
        initPhoneNumberValue(positionPhone);
    }

    private void initPhoneNameLabel(int positionPhone) {
        View viewPhoneNameLabel = getViewPhoneNameLabel(positionPhone);

        if(viewPhoneNameLabel != null) {
            viewPhoneNameLabel.setVisibility(View.VISIBLE);
        }
    }

    private void initPhoneNameValue(int positionPhone) {
        EditText etPhoneTitle = getViewPhoneNameValue(positionPhone);

        if(etPhoneTitle != null) {
            etPhoneTitle.setVisibility(View.VISIBLE);
            initEtPhoneTitle(etPhoneTitle, positionPhone);
        }
    }

    private void initPhoneNumberLabel(int positionPhone) {
        View viewPhoneNumberLabel = getViewPhoneNumberLabel(positionPhone);

        if(viewPhoneNumberLabel != null) {
            viewPhoneNumberLabel.setVisibility(View.VISIBLE);
        }
    }

    private void initPhoneNumberValue(int positionPhone) {
        EditText etPhoneNumber = getViewPhoneNumberValue(positionPhone);

        if(etPhoneNumber != null) {
            etPhoneNumber.setVisibility(View.VISIBLE);
            initEtPhoneNumber(etPhoneNumber, positionPhone);
        }
    }

    /**
     * Only positions 0 to 4 map to layout views. Any other position returns null, and the caller
     * then skips it.
     */
    private View getViewPhoneNameLabel(int positionPhone) {
        View view = null;

        switch (positionPhone) {
            case 0 :
                view = findViewById(R.id.tv_params_gsm_phone1_name_title);
                break;
            case 1 :
                view = findViewById(R.id.tv_params_gsm_phone2_name_title);
                break;
            case 2 :
                view = findViewById(R.id.tv_params_gsm_phone3_name_title);
                break;
            case 3 :
                view = findViewById(R.id.tv_params_gsm_phone4_name_title);
                break;
            case 4 :
                view = findViewById(R.id.tv_params_gsm_phone5_name_title);
                break;
        }

        return view;
    }

    private EditText getViewPhoneNameValue(int positionPhone) {
        EditText etPhone = null;

        switch (positionPhone) {
            case 0 :
                etPhone = (EditText) findViewById(R.id.et_params_gsm_phone1_name_value);
                break;
            case 1 :
                etPhone = (EditText) findViewById(R.id.et_params_gsm_phone2_name_value);
                break;
            case 2 :
                etPhone = (EditText) findViewById(R.id.et_params_gsm_phone3_name_value);
                break;
            case 3 :
                etPhone = (EditText) findViewById(R.id.et_params_gsm_phone4_name_value);
                break;
            case 4 :
                etPhone = (EditText) findViewById(R.id.et_params_gsm_phone5_name_value);
                break;
        }

        return etPhone;
    }

    private View getViewPhoneNumberLabel(int positionPhone) {
        View view = null;

        switch (positionPhone) {
            case 0 :
                view = findViewById(R.id.tv_params_gsm_phone1_number_title);
                break;
            case 1 :
                view = findViewById(R.id.tv_params_gsm_phone2_number_title);
                break;
            case 2 :
                view = findViewById(R.id.tv_params_gsm_phone3_number_title);
                break;
            case 3 :
                view = findViewById(R.id.tv_params_gsm_phone4_number_title);
                break;
            case 4 :
                view = findViewById(R.id.tv_params_gsm_phone5_number_title);
                break;
        }

        return view;
    }

    private EditText getViewPhoneNumberValue(int positionPhone) {
        EditText etPhoneNumber = null;

        switch (positionPhone) {
            case 0 :
                etPhoneNumber = (EditText)findViewById(R.id.et_params_gsm_phone1_number_value);
                break;
            case 1 :
                etPhoneNumber = (EditText)findViewById(R.id.et_params_gsm_phone2_number_value);
                break;
            case 2 :
                etPhoneNumber = (EditText)findViewById(R.id.et_params_gsm_phone3_number_value);
                break;
            case 3 :
                etPhoneNumber = (EditText)findViewById(R.id.et_params_gsm_phone4_number_value);
                break;
            case 4 :
                etPhoneNumber = (EditText)findViewById(R.id.et_params_gsm_phone5_number_value);
                break;
        }

        return etPhoneNumber;
    }

    /**
     * The title list gets this field only when the field was found, so list indexes follow the
     * order of the bound phones.
     */
    private void initEtPhoneTitle(EditText etPhoneTitle, int positionPhone) {
        ChannelAllowableValue data = getStoredPhoneDataByPosition(positionPhone);

        if(data != null) {
            etPhoneTitle.setText(data.tag);
        }

        mEtPhonesTitles.add(etPhoneTitle);
    }

    private void initEtPhoneNumber(EditText etPhoneNumber, int positionPhone) {
        ChannelAllowableValue data = getStoredPhoneDataByPosition(positionPhone);

        // With no stored value the field starts empty, and the watcher then starts from an empty
        // accepted value.
        String phoneNumber = data == null ? "" : data.valueStr;

        etPhoneNumber.setText(phoneNumber);

        // The watcher is attached after setText, so the stored number is not run through the
        // check. A stored number that passes the check becomes the watcher's last accepted value.
        TextWatcher phoneWatcher = createTextChangeListener_PhoneNumber();
        if(GuardGsmRf1mHelper.isPhoneNumberCorrect(phoneNumber)) {
            phoneWatcher.afterTextChanged(etPhoneNumber.getText());
        }
        etPhoneNumber.addTextChangedListener(phoneWatcher);
        mEtPhonesNumbers.add(etPhoneNumber);
    }

    /**
     * The stored phone entries are read from the controller's call channel by position.
     */
    private ChannelAllowableValue getStoredPhoneDataByPosition(int positionPhone) {
        final GsmHelper gsmHelper = controller.getHelper().getGsmHelper();

        // Without a GSM helper, Integer.MIN_VALUE is passed as the channel number.
        int channelNumberPhones = gsmHelper == null ? Integer.MIN_VALUE
                : gsmHelper.getChannelNumberInCall();

        return ControllersHelper.getAllowedValueOfChannelByPosition(controller, channelNumberPhones, positionPhone);
    }

    /**
     * Keeps the field at its last accepted text. Each watcher instance holds its own accepted
     * value, so every phone field reverts on its own.
     */
    private TextWatcher createTextChangeListener_PhoneNumber() {
        return new TextWatcher() {
            String storedValue = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field is always allowed and resets the accepted value.
                if(s.length() == 0) {
                    storedValue = "";
                } else if(GuardGsmRf1mHelper.isPhoneNumberCorrect(s.toString())) {
                    storedValue = s.toString().substring(0, s.length());
                } else {
                    // If the check rejects the new text, the last accepted text is restored. That
                    // replace runs this method again with accepted or empty text, so it stops
                    // there. If nothing was accepted yet, the field is cleared.
                    s.replace(0, s.length(), storedValue);
                }
            }

        };
    }

    /**
     * Same toggle as the phones title, here for the SMS items container.
     */
    private void initViewGsmSmsTitle() {
        mTvGsmSmsTitle = (TextView) findViewById(R.id.tv_params_gsm_sms_items_container);
        mTvGsmSmsTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        mTvGsmSmsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.params_gsm_sms_container).getVisibility() == View.VISIBLE) {
                    mTvGsmSmsTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.params_gsm_sms_container).setVisibility(View.GONE);
                } else {
                    mTvGsmSmsTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.params_gsm_sms_container).setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Binds exactly five SMS tag fields at positions 0 to 4. Unlike the phones, the count does not
     * depend on the GSM helper.
     */
    private void initEtSmsTags() {
        mEtSmsTags = new ArrayList<>();

        EditText etSmsTag1 = (EditText) findViewById(R.id.et_params_gsm_sms1_tag_title);
        EditText etSmsTag2 = (EditText) findViewById(R.id.et_params_gsm_sms2_tag_title);
        EditText etSmsTag3 = (EditText) findViewById(R.id.et_params_gsm_sms3_tag_title);
        EditText etSmsTag4 = (EditText) findViewById(R.id.et_params_gsm_sms4_tag_title);
        EditText etSmsTag5 = (EditText) findViewById(R.id.et_params_gsm_sms5_tag_title);

        initEtSmsTag(etSmsTag1, 0);
        initEtSmsTag(etSmsTag2, 1);
        initEtSmsTag(etSmsTag3, 2);
        initEtSmsTag(etSmsTag4, 3);
        initEtSmsTag(etSmsTag5, 4);
    }

    /**
     * Sets the stored tag when there is one. The field is always added, so the list index equals
     * the SMS position.
     */
    private void initEtSmsTag(EditText etSmsTag, int positionPhone) {
        ChannelAllowableValue data = getStoredSmsDataByPosition(positionPhone);

        if(data != null) {
            etSmsTag.setText(data.tag);
        }

        mEtSmsTags.add(etSmsTag);
    }

    private void initEtSmsTexts() {
        mEtSmsTexts = new ArrayList<>();

        EditText etSmsText1 = (EditText) findViewById(R.id.et_params_gsm_sms1_text_value);
        EditText etSmsText2 = (EditText) findViewById(R.id.et_params_gsm_sms2_text_value);
        EditText etSmsText3 = (EditText) findViewById(R.id.et_params_gsm_sms3_text_value);
        EditText etSmsText4 = (EditText) findViewById(R.id.et_params_gsm_sms4_text_value);
        EditText etSmsText5 = (EditText) findViewById(R.id.et_params_gsm_sms5_text_value);

        initEtSmsText(etSmsText1, 0);
        initEtSmsText(etSmsText2, 1);
        initEtSmsText(etSmsText3, 2);
        initEtSmsText(etSmsText4, 3);
        initEtSmsText(etSmsText5, 4);
    }

    /**
     * The field passed in is the SMS text field at this position, and it is filled with the stored
     * value text.
     */
    private void initEtSmsText(EditText etSmsTag, int positionPhone) {
        ChannelAllowableValue data = getStoredSmsDataByPosition(positionPhone);

        if(data != null) {
            etSmsTag.setText(data.valueStr);
        }

        // As with the phone numbers, stored text that passes the check becomes the watcher's
        // accepted value before the watcher is attached. Stored text that fails leaves the
        // accepted value empty, so the first rejected edit clears the field.
        TextWatcher smsWatcher = createTextChangeListener_SmsText();
        if(GuardGsmRf1mHelper.isSmsTextCorrect(etSmsTag.getText().toString())) {
            smsWatcher.afterTextChanged(etSmsTag.getText());
        }
        etSmsTag.addTextChangedListener(smsWatcher);
        mEtSmsTexts.add(etSmsTag);
    }

    /**
     * Same lookup as for the phones, but on the controller's SMS channel. Integer.MIN_VALUE is
     * passed when there is no GSM helper.
     */
    private ChannelAllowableValue getStoredSmsDataByPosition(int positionSms) {
        final GsmHelper gsmHelper = controller.getHelper().getGsmHelper();

        int channelNumberSms = gsmHelper == null ? Integer.MIN_VALUE
                : gsmHelper.getChannelNumberInSms();

        return ControllersHelper.getAllowedValueOfChannelByPosition(controller, channelNumberSms, positionSms);
    }

    private TextWatcher createTextChangeListener_SmsText() {
        return new TextWatcher() {
            String storedValue = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    storedValue = "";
                } else if(GuardGsmRf1mHelper.isSmsTextCorrect(s.toString())) {
                    storedValue = s.toString().substring(0, s.length());
                } else {
                    s.replace(0, s.length(), storedValue);
                }
            }

        };
    }

    /**
     * Gives numeric parameters by parameter number. The maps are merged in order, so on a
     * duplicate key the guard-zone or phone value replaces the earlier one.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // The early return also keeps getFlagsByte from reading the checkboxes, which were never
        // bound in this case.
        if(hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> values = new HashMap<>();
        // Mode 0 is passed here, which matches the code returned by getControllerModeCode.
        values.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(0));
        values.putAll(getParamsOfGuardZones());
        values.putAll(getParamsOfPhoneNumbers());

        return values;
    }

    /**
     * Puts the mode byte first and the flags byte second in a two-byte array, which Converter
     * turns into one int parameter value.
     */
    private int getModeAndFlags(int mode) {
        byte byteModeAndFlags[] = {ControllersParametersHelper.getModeByte(mode), getFlagsByte()};
        int valueOfParam = Converter.byteArrayToInt(byteModeAndFlags, false);

        return valueOfParam;
    }

    /**
     * Starts from zero and lets the helper add each flag in turn.
     */
    private byte getFlagsByte() {
        byte byteFlags = 0;
        // The internet and scenario flags are "disable" flags, so each is passed as set when its
        // checkbox is unchecked. The diode flag follows the ModBus checkbox directly.
        byteFlags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(
                byteFlags,
                !mChbInternetControl.isChecked()
        );

        byteFlags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(
                byteFlags,
                mChbModBusControl.isChecked()
        );

        byteFlags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(
                byteFlags,
                !mChbScenarios.isChecked()
        );

        return byteFlags;
    }

    /**
     * Gets this controller's zone numbers keyed by channel number from GuardZoneManager, and asks
     * the guard helper to turn them into parameter values.
     */
    private Map<Integer, Integer> getParamsOfGuardZones() {

        HashMap<Integer, Integer> channels = GuardZoneManager.getInstance().getZonesNumbersByChannelsNumbers(controller.getIdentifier());

        GuardHelper guardHelper = controller.getGuardHelper();

        // A controller without a guard helper adds no zone parameters.
        return guardHelper == null ? new HashMap<Integer, Integer>()
                : guardHelper.getParamsValuesByNumbersOfZones(channels);
    }

    /**
     * Gives one parameter per bound phone field, on consecutive numbers. For example, a first
     * parameter of 20 with three fields gives 20, 21 and 22.
     */
    private Map<Integer, Integer> getParamsOfPhoneNumbers() {
        if(mGsmHelper == null) {
            return new HashMap<>();
        }

        Map<Integer, Integer> paramsValues = new LinkedHashMap<>();

        int numberParam = mGsmHelper.getNumberOfFirstParamForAvailablePhonesNumbers();

        // The loop goes over the bound number fields only, so hidden phone positions produce no
        // parameter.
        for(int i = 0; i < mEtPhonesNumbers.size(); i++) {
            int value = getParamValueOfPhoneNumber(i);
            paramsValues.put(numberParam, value);
            numberParam++;
        }

        return paramsValues;
    }

    /**
     * Converts the field's current text with GsmHelper.convertPhoneNumberFromString. An empty
     * field still produces an entry.
     */
    private int getParamValueOfPhoneNumber(int posPhone) {
        String strPhone = mEtPhonesNumbers.get(posPhone).getText().toString();
        int intPhone = GsmHelper.convertPhoneNumberFromString(strPhone);

        return intPhone;
    }

    /**
     * Starts from the RF/IR channel names and then adds the speech status, the connection tags,
     * the console command tags and the visual type. Later entries replace earlier ones with the
     * same key.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> params = new HashMap<>(paramsRfIr.getNamesOfChannels());
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        params.putAll(getSpeechTagsOfConnection());
        params.putAll(getSpeechTagsOfChannelsCommands());
        // The visual type is stored under the parameter number given by the RF/IR helper.
        params.put(mRfIrHelper.getNumberParamVisualType(), paramsRfIr.getVisualType());
        return params;
    }

    /**
     * Merges the speech tags of every console. If two consoles use the same key, the later console
     * in list order wins.
     */
    private Map<Integer,String> getSpeechTagsOfChannelsCommands() {
        Map<Integer, String> commands = new HashMap<>();

        for(RfIrConsoleParamsView consoleView : mConsolesParamViews) {
            Map<Integer,String> commandsInConsole = consoleView.getSpeechTagsOfChannelsCommands();
            commands.putAll(commandsInConsole);
        }

        return commands;
    }

    /**
     * Merges the command titles of each console. Duplicate keys keep the value of the last console
     * in list order.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> commands = new HashMap<>();

        for(RfIrConsoleParamsView consoleView : mConsolesParamViews) {
            Map<Integer,ArrayList<String>> commandsInConsole = consoleView.getAllCommandsTitles();
            commands.putAll(commandsInConsole);
        }

        return commands;
    }

    /**
     * Saved as a fixed string, not as a number.
     */
    private String getParamValueSpeechEnable() {
        return mChbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    /**
     * Reads both speech tag fields as they are, including any alias text added by the rename
     * handling.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speechParams = new HashMap<>();

        String mTextDeviceConnected = getSpeechTagConnected();
        speechParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, mTextDeviceConnected);

        String mTextDeviceDisconnected = getSpeechTagDisconnected();
        speechParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, mTextDeviceDisconnected);

        return speechParams;
    }

    private String getSpeechTagConnected() {
        return mEtSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return mEtSpeechTagDisconnected.getText().toString();
    }

    /**
     * Updates the two speech tags and then tells each console. An empty previous alias means there
     * was nothing to replace, so the new alias is put in front.
     */
    @Override
    public void onControllerAliasChanged(String prevAliasName, String newAlias) {
        if(prevAliasName.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAliasName, newAlias);
        }

        for(RfIrConsoleParamsView consoleParamsView : mConsolesParamViews) {
            consoleParamsView.onChangedControllerAlias(prevAliasName, newAlias);
        }
    }

    /**
     * Returns an empty string when apply is allowed. Otherwise it returns one or both messages,
     * joined by a blank line when both checks fail.
     */
    @Override
    public String whyBanApplyParams() {
        String whyBanApply = "";

        boolean allPhonesHasName = !isAnyInputtedPhoneNumbersWithoutName();
        if(!allPhonesHasName) {
            whyBanApply += AppCore.getContext().getString(R.string.all_phone_numbers_must_have_name);
        }

        boolean allSmsHasTag = !isAnyInputtedSmsWithoutTag();
        if(!allSmsHasTag) {
            whyBanApply = whyBanApply.equals("") ? whyBanApply : whyBanApply + "\n\n";
            whyBanApply += AppCore.getContext().getString(R.string.all_sms_must_have_tag);
        }

        return whyBanApply;
    }

    /**
     * Only numbers that are non-empty and pass the phone check need a name. Invalid or empty
     * numbers are ignored here.
     */
    private boolean isAnyInputtedPhoneNumbersWithoutName() {
        // The smaller of the two list sizes is used, so only positions with both a title and a
        // number field are checked.
        int minSize = mEtPhonesNumbers.size() > mEtPhonesTitles.size() ? mEtPhonesTitles.size() : mEtPhonesNumbers.size();

        for(int posPhone = 0; posPhone < minSize; posPhone++) {
            String strPhone = mEtPhonesNumbers.get(posPhone).getText().toString();
            boolean isPhoneCorrect = GuardGsmRf1mHelper.isPhoneNumberCorrect(strPhone);
            boolean isPhoneInputted = !strPhone.equals("");

            if(isPhoneInputted && isPhoneCorrect) {
                String strPhoneTitle = mEtPhonesTitles.get(posPhone).getText().toString();

                if(strPhoneTitle.equals("")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same rule as for the phones: an SMS text that is non-empty and passes the check must have a
     * non-empty tag at the same position.
     */
    private boolean isAnyInputtedSmsWithoutTag() {
        int minSize = mEtSmsTexts.size() > mEtSmsTags.size() ? mEtSmsTags.size() : mEtSmsTexts.size();

        for(int posSms = 0; posSms < minSize; posSms++) {
            String strSms = mEtSmsTexts.get(posSms).getText().toString();
            boolean isSmsCorrect = GuardGsmRf1mHelper.isSmsTextCorrect(strSms);
            boolean isSmsInputted = !strSms.equals("");

            if(isSmsInputted && isSmsCorrect) {
                String strPhoneTitle = mEtSmsTags.get(posSms).getText().toString();

                if(strPhoneTitle.equals("")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Gives the call channel and the SMS channel with their entries, in that order. With no GSM
     * helper the map is empty. When the fields were never bound, both lists are empty.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        final GsmHelper gsmHelper = controller.getHelper().getGsmHelper();

        if(gsmHelper == null) {
            return new LinkedHashMap<>();
        }

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannelsStr = new LinkedHashMap<>();

        final int CHANNEL_NUMBER_PHONES = gsmHelper.getChannelNumberInCall();
        final int CHANNEL_NUMBER_SMS = gsmHelper.getChannelNumberInSms();

        // If the call and SMS channel numbers are equal, the SMS list replaces the phone list
        // under that key.
        allowableValuesOfChannelsStr.put(CHANNEL_NUMBER_PHONES, getAllowableValuesOfPhones());
        allowableValuesOfChannelsStr.put(CHANNEL_NUMBER_SMS, getAllowableValuesOfSms());

        return allowableValuesOfChannelsStr;
    }

    /**
     * Builds one entry per position from the title and number fields. A position with an empty
     * title or an empty number is dropped, so gaps in positions are possible.
     */
    private ArrayList<ChannelAllowableValue> getAllowableValuesOfPhones() {
        ArrayList<ChannelAllowableValue> allowableValues = new ArrayList<>();

        int minSize = mEtPhonesTitles.size() > mEtPhonesNumbers.size() ? mEtPhonesTitles.size() : mEtPhonesNumbers.size();

        for(int sizePos = 0; sizePos < minSize; sizePos++) {
            EditText etTitle = mEtPhonesTitles.get(sizePos);
            EditText etNumber = mEtPhonesNumbers.get(sizePos);

            // The entry keeps its position index, so a dropped middle phone does not shift the
            // positions of the phones after it.
            ChannelAllowableValue valueInDb = createChannelAllowableValue(sizePos, etTitle, etNumber);

            if(valueInDb != null) {
                allowableValues.add(valueInDb);
            }
        }

        return allowableValues;
    }

    /**
     * Uses the same pairing as the phones, with the SMS tag as the title and the SMS text as the
     * value.
     */
    private ArrayList<ChannelAllowableValue> getAllowableValuesOfSms() {
        ArrayList<ChannelAllowableValue> allowableValues = new ArrayList<>();

        int minSize = mEtSmsTags.size() > mEtSmsTexts.size() ? mEtSmsTags.size() : mEtSmsTexts.size();

        for(int sizePos = 0; sizePos < minSize; sizePos++) {
            EditText etTag = mEtSmsTags.get(sizePos);
            EditText etText = mEtSmsTexts.get(sizePos);

            ChannelAllowableValue valueInDb = createChannelAllowableValue(sizePos, etTag, etText);

            if(valueInDb != null) {
                allowableValues.add(valueInDb);
            }
        }

        return allowableValues;
    }

    /**
     * Returns null when either text is empty or its field is null. Otherwise the entry holds the
     * position, the tag and the value.
     */
    private ChannelAllowableValue createChannelAllowableValue(int posNumber, EditText etTitle, EditText etValue) {
        String tag = etTitle == null ? "" : etTitle.getText().toString();
        if(tag.equals("")) {
            return null;
        }

        String value = etValue == null ? "" : etValue.getText().toString();
        if(value.equals("")) {
            return null;
        }

        return new ChannelAllowableValue(posNumber, tag, value);
    }

    /**
     * Puts the alias in front of both tags with a space. For example, "connected" becomes "Gate
     * connected" for the alias "Gate".
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            String connectedValue = mEtSpeechTagConnected.getText().toString();
            connectedValue = newAlias  + " " + connectedValue;
            mEtSpeechTagConnected.setText(connectedValue);

            String disconnectedValue = mEtSpeechTagDisconnected.getText().toString();
            disconnectedValue = newAlias  + " " + disconnectedValue;
            mEtSpeechTagDisconnected.setText(disconnectedValue);
        } catch (Exception e) {
            // A failure is logged and the tags are left as they were before the failing step.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }

    }

    /**
     * Both aliases are trimmed, and only whole space-separated words equal to the old alias are
     * replaced.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        try {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            String connectedValue = mEtSpeechTagConnected.getText().toString();
            // Padding with spaces lets the first and last words match as well. For example, "Gate
            // connected" becomes " Gate connected ", then " Door connected ", then "Door
            // connected". A word such as "Gate," is not matched.
            connectedValue = (" " + connectedValue + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            mEtSpeechTagConnected.setText(connectedValue);

            String disconnectedValue = mEtSpeechTagDisconnected.getText().toString();
            disconnectedValue = (" " + disconnectedValue + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            mEtSpeechTagDisconnected.setText(disconnectedValue);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * This mode code equals the mode passed to getModeAndFlags.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    /**
     * Only the parameters of this view's controller are used. A missing or empty list changes
     * nothing.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsChanged) {
        ArrayList<ControllersParameter> changedParamsOfController = paramsChanged.get(controller.getIdentifier());

        if(changedParamsOfController == null || changedParamsOfController.size() == 0) {
            return;
        }

        updateActivationStateOfChannels(changedParamsOfController);
    }

    /**
     * Builds a one-entry map from this controller to the numbers of its newly activated channels.
     * Every console gets this same map.
     */
    private void updateActivationStateOfChannels(Collection<ControllersParameter> activatedChannels) {
        LinkedHashSet<Integer> changedActiveChannels = mRfIrControllerHelper.getNumbersOfActivatedChannels(activatedChannels);
        Map<ControllerIdentifier, Collection<Integer>> activatedChannelsMap = new HashMap<>();
        activatedChannelsMap.put(controller.getIdentifier(), changedActiveChannels);

        for(RfIrConsoleParamsView cParamsView : mConsolesParamViews) {
            cParamsView.updateActivationStatus(activatedChannelsMap);
        }
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receivedTimeOfParams) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsWithStateChanged) {

    }

    /**
     * Each removed group id is passed to paramsRfIr to remove the console for that group.
     */
    @Override public void removeChannelsGroups(Collection<String> groupIdsRemoved) {
        for(String groupId : groupIdsRemoved) {
            paramsRfIr.removeConsoleWithOptionalSendCommandToDevice(groupId);
        }
    }

    /**
     * Ids not found in ChannelsGroupsManager are skipped. A console is added only for groups that
     * exist.
     */
    @Override public void addChannelsGroups(Collection<String> groupIdsAdded) {
        for(String groupId : groupIdsAdded) {
            ChannelsGroup group = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(groupId);
            if(group != null) {
                paramsRfIr.addConsoleParams(group);
            }
        }
    }

}
