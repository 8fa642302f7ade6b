/*
 * Builds the editable parameter screen for a counter controller with one output channel and one
 * counter input, and reads the edited values back for saving. The constructor loads strings,
 * spinner adapters and arrow drawables first, then inflates the layout and fills every widget from
 * the controller's numbered parameters and channels. getAllControllerParameters and
 * getAllUiParameters later read the widgets back into maps keyed by parameter number. Text
 * watchers and onControllerAliasChanged keep the speech-tag fields in step with edits to the
 * output name and controller alias. When the inherited hardwareParamsDisable flag is set, the
 * hardware sections are hidden and no hardware parameters are returned.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Counter110Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Counter110ParametersView extends ControllerParametersViewBase
{
	private static final String TAG = "1m_cLeakageParametersView";
	private static final String TAG_LOG = "cLeakageParametersView ";

	/**
	 * Bound to the main looper, so any task posted through it runs on the UI thread.
	 */
	private final Handler HANDLER_OF_UI_THREAD = new Handler (Looper.getMainLooper ());

	/**
	 * Current controller alias. The output-name watcher uses it to find where to insert a new name
	 * in the output speech tags, and onControllerAliasChanged keeps it up to date.
	 */
	private String controllerAlias;
	private ControllerActionListener controllerActionListener;

	private View mainView;

	private Spinner chOutType;
	private ArrayAdapter<String> spinnerArrayAdapterTypes;
	private TextView tvChOutUsualMode;
	private EditText chOutDelayOn;
	private EditText chOutDelayOff;
	private EditText   chOutCommandOff;
	private EditText   chOutCommandOn;


	private Spinner chOutInitValue;
	private ArrayAdapter<String> spinnerArrayAdapterInitValues;

	private EditText etValuePerPulseCounter1;

	private EditText chOutName;

	private EditText etSpeechTagOutOn;
	private EditText etSpeechTagOutOff;

	private TextView tvChIn1;

	private Drawable arrowDown;
	private Drawable arrowUp;


	private EditText etNameChIn1;

	private CheckBox chbInternetControl;
	private CheckBox chbModBusControl;

	private CheckBox chbScenarios;

	private CheckBox chbSpeechStatus;
	private EditText etSpeechTagConnected;
	private EditText etSpeechTagDisconnected;

	private String speechTagOn;
	private String speechTagOff;

	/**
	 * Tracks whether the loading dialog is up; stopDialog_CurrentThread resets it to false when it
	 * tears the dialog down.
	 */
	private boolean firstSpModeInChannelsSelect = true;
	private boolean circleDialogShown;

	private Resources resources;

	/**
	 * Delay titles for the two output types, loaded once so the type spinner can swap them without
	 * further resource lookups.
	 */
	private String delayOnTitleImpulseTitle;
	private String delayOffTitleImpulseTitle;
	private String delayOnTitleTriggerTitle;
	private String delayOffTitleTriggerTitle;

	private Dialog dialog;

	public Counter110ParametersView (Context context,
	                                 LayoutInflater inflater,
	                                 ViewGroup parentViewGroup,
									 Controller controller,
									 ControllerActionListener controllerActionListener,
									 Activity activity) {
		// The base class stores the context, inflater, parent group and controller that
		// initObjects and initViews read.
		super (context, inflater, 
		parentViewGroup, controller
		, activity);

		this.controllerActionListener = controllerActionListener;

		// Must run before initViews, which needs the adapters, arrow drawables, delay titles and
		// default speech words that this call prepares.
		initObjects ();

		initViews ();

		// Глобальная замена шрифтов в TextView, Button, EditText
		FontHelper.replaceFonts (AppCore.getContext (), (ViewGroup) mainView);
	}

	/**
	 * Loads the resources, adapters and drawables that the view-building steps read. It also
	 * caches the alias that the output-name watcher searches for.
	 */
	private void initObjects () {
		resources = getContext ().getResources ();
		initDelayOnOffTitleStrings ();
		initSpinnerAdapterType ();
		initSpinnerAdapterInitValue ();
		initArrowsDrawables ();
		initSpeechTagsDefaultValues ();
		controllerAlias = controller.getAlias ();
	}

	private void initDelayOnOffTitleStrings () {
		delayOnTitleImpulseTitle = resources.getString (R.string.controllers_channel_delay_on_title_impulse);
		delayOffTitleImpulseTitle = resources.getString (R.string.controllers_channel_delay_off_title_impulse);
		delayOnTitleTriggerTitle = resources.getString (R.string.controllers_channel_delay_on_title_trigger);
		delayOffTitleTriggerTitle = resources.getString (R.string.controllers_channel_delay_off_title_trigger);
	}

	/**
	 * The type spinner's position matches the order of this resource array: position 0 is read as
	 * impulse and position 1 as trigger elsewhere in this class.
	 */
	private void initSpinnerAdapterType () {
		ArrayList<String> spinnerArray =
				new ArrayList<String> (Arrays.asList (resources.getStringArray (R.array.controllers_channel_type_impulse)));

		spinnerArrayAdapterTypes = new ArrayAdapter<String> (
		AppCore.getContext (), R.layout.spinner_simple_item, spinnerArray);

		spinnerArrayAdapterTypes.setDropDownViewResource (
		R.layout.spinner_dropdown_item);
	}

	private void initSpinnerAdapterInitValue () {
		ArrayList<String> spinnerArray =
				new ArrayList<String> (Arrays.asList (resources.getStringArray (R.array.controllers_channel_init_values_on_off)));

		spinnerArrayAdapterInitValues = new ArrayAdapter<String> (
		AppCore.getContext (), R.layout.spinner_simple_item, spinnerArray);

		spinnerArrayAdapterInitValues.setDropDownViewResource (
		R.layout.spinner_dropdown_item);
	}

	private void initArrowsDrawables () {
		arrowDown = VectorDrawableCompat.create (AppCore.getContext ().getResources (), R.drawable.chevron_down, null);
		arrowUp = VectorDrawableCompat.create (AppCore.getContext ().getResources (), R.drawable.chevron_up, null);
	}

	private void initSpeechTagsDefaultValues () {
		speechTagOn = resources.getString (R.string.speech_tag_on);
		speechTagOff = resources.getString (R.string.speech_tag_off);
	}

	private void initViews () {
		// Inflated with attachToRoot false and then added to this view explicitly, so the layout's
		// root becomes this view's child.
		mainView = inflater.inflate (R.layout.controller_parameters_view_counter110, parentViewGroup, false);
		addView (mainView);

		// With hardware parameters disabled, the internet, Modbus and scenarios checkboxes are
		// never looked up and stay null. getAllControllerParameters returns early for the same
		// flag, so getFlagsByte never reads them.
		if (hardwareParamsDisable) {
			mainView.findViewById (R.id.params_internet_control_container).setVisibility (View.GONE);
			mainView.findViewById (R.id.params_modbus_control_container).setVisibility (View.GONE);
			mainView.findViewById (R.id.params_scenarios_container).setVisibility (View.GONE);
		} else {
			initCheckBoxInternetControl ();
			initCheckBoxModbusControl ();
			initTextViewIp ();
			initCheckScenarios ();
		}
		initEtValuePerImpulseCounter1 ();

		// Speech visibility is applied here. It also covers the output speech-tag containers,
		// which are filled in later.
		initCheckBoxSpeech ();
		initEditTextSpeechTagConnected ();
		initEditTextSpeechTagDisconnected ();

		initEditTextDelayOnChOut ();

		initEditTextDelayOffChOut ();
		initSpinnerTypeChOut();
		initSpinnerInitValueChOut ();

		// The output name must be set before the output speech tags, because their default text
		// includes getOutName.
		initEditTextOutName ();
		initLlChOutUsualMode ();
		initEditTextSpeechTagOutOn ();
		initEditTextSpeechTagOutOff ();
		initLlChIn1 ();
		initEditTextNameChIn1 ();
		// Runs after initEditTextNameChIn1 and overwrites the input name field with the counter
		// title.
		showModeCounter ();

		// This layout shares its sections with other controller types, so the temperature and
		// humidity section is always hidden here.
		mainView.findViewById (R.id.params_relay_temp_hum_sensor_container).setVisibility (View.GONE);

		initCommandsViews ();
		// Глобальная замена шрифтов в TextView, Button, EditText
		FontHelper.replaceFonts (AppCore.getContext (), (ViewGroup) mainView);
	}

	/**
	 * Makes the output header a collapse toggle. The arrow points down while the section is hidden
	 * and up while it is shown, and each tap flips both the arrow and the section visibility.
	 */
	private void initLlChOutUsualMode() {
		tvChOutUsualMode = (TextView) findViewById (R.id.tv_relay_switch1_param_out_container);
		tvChOutUsualMode
				.setCompoundDrawablesWithIntrinsicBounds (null, null, arrowDown, null);
		tvChOutUsualMode.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				if (findViewById (R.id.ll_relay_switch1_param_out_container).getVisibility () == View.VISIBLE) {
					tvChOutUsualMode
							.setCompoundDrawablesWithIntrinsicBounds (null, null, arrowDown, null);
					findViewById (R.id.ll_relay_switch1_param_out_container).setVisibility (View.GONE);
				} else {
					tvChOutUsualMode
							.setCompoundDrawablesWithIntrinsicBounds (null, null, arrowUp, null);
					findViewById (R.id.ll_relay_switch1_param_out_container).setVisibility (View.VISIBLE);
				}
			}
		});
	}

	private void initSpinnerTypeChOut() {
		if (hardwareParamsDisable) {
			mainView.findViewById (R.id.params_relay_switch1_out1_relay_type_container).setVisibility (View.GONE);
			return;
		}

		chOutType = mainView.findViewById (R.id.params_relay_switch1_out1_relay_type);

		// Parameter 1 holds the output type. Without it, the spinner keeps no adapter or listener.
		ControllersParameter param =
		ControllersParametersHelper.getParamByNumber (1, controller.getParameters ());

		if (param == null) {
			return;
		}

		// Picks the spinner position from the stored type: non-impulse becomes position 1
		// (trigger) and impulse becomes position 0.
		boolean isTrigger = !ChannelsHelper.isImpulseByType (param.getValue ());
		int index = isTrigger ? 1 : 0;
		initSpinnerType (chOutType, index);

		// The listener is attached after the initial selection is set. Trigger mode shows the
		// command-off row and switches both delay titles; any other position hides the row and
		// uses the impulse titles.
		chOutType.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
			@Override
			public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
				VibrateHelper.vibrateIfNecessary ();
				if (position == 1) {
					showOffTitleOut ();
					setDelayOnOffTitlesForTriggerMode ();
				} else {
					hideOffTitleOut ();
					setDelayOnOffTitlesForImpulseMode ();
				}
				chOutType.requestFocus ();
			}

			@Override
			public void onNothingSelected (AdapterView<?> parent) {

			}
		});
	}

	private void hideOffTitleOut() {
		mainView.findViewById (R.id.params_relay_switch1_out1_command_off_container).setVisibility (View.GONE);
	}

	private void showOffTitleOut() {
		mainView.findViewById (R.id.params_relay_switch1_out1_command_off_container).setVisibility (View.VISIBLE);
	}

	private void setDelayOnOffTitlesForTriggerMode() {
		TextView delayOnTitle = (TextView) mainView.findViewById (R.id.tv_params_relay_switch1_out1_delay_on_title);
		delayOnTitle.setText (delayOnTitleTriggerTitle);
		TextView delayOffTitle = (TextView) mainView.findViewById (R.id.tv_params_relay_switch1_out1_delay_off_title);
		delayOffTitle.setText (delayOffTitleTriggerTitle);
	}

	private void setDelayOnOffTitlesForImpulseMode() {
		TextView delayOnTitle = (TextView) mainView.findViewById (R.id.tv_params_relay_switch1_out1_delay_on_title);
		delayOnTitle.setText (delayOnTitleImpulseTitle);
		TextView delayOffTitle = (TextView) mainView.findViewById (R.id.tv_params_relay_switch1_out1_delay_off_title);
		delayOffTitle.setText (delayOffTitleImpulseTitle);
	}

	private void initSpinnerInitValueChOut() {
		if (hardwareParamsDisable) {
			mainView.findViewById (R.id.params_relay_switch1_out1_relay_initial_state_container).setVisibility (View.GONE);
			return;
		}
		chOutInitValue = mainView.findViewById (R.id.params_relay_switch1_out1_relay_initial_state);

		// Parameter 4 holds the output's initial state, which the helper maps to a spinner
		// position. getOutInitValue maps the position back the same way.
		ControllersParameter param =
		ControllersParametersHelper.getParamByNumber (4, controller.getParameters ());

		if (param == null) {
			return;
		}

		int index = ControllersParametersHelper.getPositionByInitValue (param.getValue ());
		initSpinnerInitValues (chOutInitValue, index);
	}

	private void initSpinnerType (Spinner spinner, int index) {
		initSpinner (spinner, spinnerArrayAdapterTypes, index);
	}

	private void initSpinnerInitValues (Spinner spinner, int index) {
		initSpinner (spinner, spinnerArrayAdapterInitValues, index);
	}

	/**
	 * Clamps an out-of-range index to the first item. For example, index 3 with a two-item adapter
	 * selects position 0.
	 */
	private void initSpinner (Spinner spinner, ArrayAdapter<String> adapter, int index) {
		spinner.setAdapter (adapter);
		int position = index >= adapter.getCount () ? 0 : index;
		spinner.setSelection (position);
	}

	private void initEditTextDelayOnChOut() {
		if (hardwareParamsDisable) {
			mainView.findViewById (R.id.params_relay_switch1_out1_delay_on_container).setVisibility (View.GONE);
			return;
		}
		chOutDelayOn = mainView.findViewById (R.id.params_relay_switch1_out1_delay_on);
		// Parameter 2 is the on-delay, stored in tenths of a unit and shown as a decimal.
		initEditTextOfParamWithNotZeroValue (chOutDelayOn, 2);
		chOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The watcher is attached after the loaded text is set, so the initial setText does not
		// pass through its checks.
		chOutDelayOn.addTextChangedListener (createAllowZeroTextWatcherForDelayOnOff ());
	}

	/**
	 * Collapse toggle for the input section, working the same way as the output header: arrow down
	 * when collapsed, up when expanded.
	 */
	private void initLlChIn1() {
		tvChIn1 = (TextView) findViewById (R.id.tv_counter_param_in1_container);
		tvChIn1
				.setCompoundDrawablesWithIntrinsicBounds (null, null, arrowDown, null);
		tvChIn1.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				if (findViewById (R.id.ll_counter_param_in1_container).getVisibility () == View.VISIBLE) {
					tvChIn1
							.setCompoundDrawablesWithIntrinsicBounds (null, null, arrowDown, null);
					findViewById (R.id.ll_counter_param_in1_container).setVisibility (View.GONE);
				} else {
					tvChIn1
							.setCompoundDrawablesWithIntrinsicBounds (null, null, arrowUp, null);
					findViewById (R.id.ll_counter_param_in1_container).setVisibility (View.VISIBLE);
				}
			}
		});
	}

	private void initEditTextNameChIn1 () {
		etNameChIn1 = mainView.findViewById (R.id.params_counter_in1_name);
		String title;
		try {
			// The input name comes from channel number 2. A missing channel or an empty name falls
			// back to the default input title, and any exception leaves the field empty after
			// logging.
			Channel channel = ChannelsHelper.getChannelByNumb (controller.getChannels (), 2);
			title = channel == null || channel.getName ().equals ("") ?
                    resources.getString(R.string.controllers_channel_in1)
					: channel.getName ();
			etNameChIn1.setText (title);
		} catch (Exception exc) {
			MivoLinLogWriter.getInstance ().addLog (TAG_LOG + "initEditTextNameChIn1() Exception = " + exc);
			etNameChIn1.setText ("");
		}
		etNameChIn1.setOnFocusChangeListener (etFocusChangeListener);
	}

	private void initEtValuePerImpulseCounter1 () {
		etValuePerPulseCounter1 = mainView.findViewById (R.id.params_counter_in1_value_per_pulse);
		int valuePerImp;
		// Parameter 5 is the value per pulse. It is shown as a whole number, with 0 when absent.
		ControllersParameter param = controller.getParam (5);
		valuePerImp = param == null ? 0 : param.getValue ();
		etValuePerPulseCounter1.setText (String.valueOf (valuePerImp));
	}

	private void initCommandsViews () {
		ControllersSystemsManager.getInstance ().getActiveSystemKey ().equals ("");
	}

	private void showModeCounter () {
		mainView.findViewById (R.id.params_counter_in1_value_per_pulse_container).setVisibility (View.VISIBLE);

		tvChIn1.setText (AppCore.getContext ().getString (R.string.controllers_channel_counter1));
		etNameChIn1.setText (AppCore.getContext ().getString (R.string.controllers_channel_counter1));
	}

	private void initCheckBoxInternetControl() {
		chbInternetControl = mainView.findViewById (R.id.params_internet_control);

		// The internet, Modbus and scenarios checkboxes all decode their state from the same mode
		// parameter value, each through its own helper test.
		int paramValue = ControllersParametersHelper.getValueOfModeParam (controller.getParameters ());
		boolean enableInternetControl = ControllersParametersHelper.isEnableInternetControl(paramValue);
		chbInternetControl.setChecked(enableInternetControl);
	}

	private void initCheckBoxModbusControl() {
		chbModBusControl = mainView.findViewById (R.id.params_diode);

		int paramValue = ControllersParametersHelper.getValueOfModeParam (controller.getParameters ());
		boolean enableModBusControl = ControllersParametersHelper.isEnableModBusControl(paramValue);
		chbModBusControl.setChecked(enableModBusControl);
	}

	/**
	 * The IP text is read once at build time and does not refresh afterwards.
	 */
	private void initTextViewIp () {
		String ip = "IP " + ControllersManager.getInstance ().
		getControllerIpInHomeNetwork (controller.getIdentifier ());
		TextView tvIp = mainView.findViewById (R.id.params_ip);
		tvIp.setText (ip);
	}

	private void initCheckScenarios () {
		chbScenarios = mainView.findViewById (R.id.chb_params_scenarios);
		int paramValue = ControllersParametersHelper.getValueOfModeParam (controller.getParameters ());
		boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(paramValue);
		chbScenarios.setChecked(enableScenarios);
	}

	private void initCheckBoxSpeech () {
		chbSpeechStatus = mainView.findViewById (R.id.chb_params_speech);
		// The checkbox state and the visibility of every speech field follow the stored
		// speech-enable setting, both at load time and on each later toggle.
		boolean isChecked = ControllersParametersHelper.isSpeechEnable (controller.getParameters ());
		chbSpeechStatus.setChecked (isChecked);
		setVisibilityForAllSpeechElements (isChecked ? View.VISIBLE : View.GONE);

		chbSpeechStatus.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				setVisibilityForAllSpeechElements (isChecked ? View.VISIBLE : View.GONE);
				// Turning speech on while voice notifications are off app-wide prompts the user
				// through the inherited notifier. Turning it off prompts nothing.
				if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable ()) {
					notifyUserVoiceNotificationsAreDisabled ();
				}
			}
		});
	}

	private void initEditTextSpeechTagConnected () {
		etSpeechTagConnected = mainView.findViewById (R.id.et_params_speech_tag_connect);

		String title;
		ControllersParameter param = ControllersParametersHelper.getParamByNumber (ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters ());
		// A missing parameter, or a title of exactly five spaces, counts as no stored tag. The
		// field then gets the alias followed by the default connected word.
		if (param == null || param.getTitle ().equals ("     ")) {
			title = controller.getAlias () + " " +
			AppCore.getContext ().getString (R.string.speech_tag_connected);
		} else {
			title = param.getTitle ();
		}
		etSpeechTagConnected.setText (title);
	}

	private void initEditTextSpeechTagDisconnected () {
		etSpeechTagDisconnected = mainView.findViewById (R.id.et_params_speech_tag_disconnect);

		String title;
		ControllersParameter param = ControllersParametersHelper.getParamByNumber (ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters ());
		// Same fallback as the connected tag, using the disconnected word.
		if (param == null || param.getTitle ().equals ("     ")) {
			title = controller.getAlias () + " " +
			AppCore.getContext ().getString (R.string.speech_tag_disconnected);
		} else {
			title = param.getTitle ();
		}
		etSpeechTagDisconnected.setText (title);
	}

	/**
	 * Shows or hides together the connection tags, the explanation text and the output on and off
	 * tags.
	 */
	private void setVisibilityForAllSpeechElements (int visibility) {
		findViewById (R.id.ll_params_speech_tag_connect_container).setVisibility (visibility);
		findViewById (R.id.ll_params_speech_tag_disconnect_container).setVisibility (visibility);
		findViewById (R.id.tv_params_another_speech_tags_explanation).setVisibility (visibility);
		findViewById (R.id.params_relay_switch1_out1_speech_tag_on_container).setVisibility (visibility);
		findViewById (R.id.params_relay_switch1_out1_speech_tag_off_container).setVisibility (visibility);
	}

	/**
	 * Keeps the delay field to values that pass both checks by rolling back to the last accepted
	 * text. Each watcher has its own previousText, so the on and off fields are tracked
	 * separately. The watcher is attached after the loaded value is set, and the first edit
	 * records that value when it passes the checks, so a rejected edit falls back to it.
	 */
	private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
		return new LoadedValueTextWatcher() {
			private String previousText = "";


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// An empty field is accepted and clears the fallback, so a later rejected entry
				// reverts to empty.
				if (editable.length() == 0) {
					previousText = "";
					return;
				}
				// When the text is "0", the fallback is cleared before the check, so a rejected
				// zero reverts to empty rather than to an older value.
				if (editable.toString().equals("0")) {
					previousText = "";
				}
				// Text must pass both the delay range check and the one-decimal rule. For example,
				// "2.5" is accepted and stored as the new fallback.
				if (ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) &&
						StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString())) {
					previousText = editable.toString().substring(0, editable.length());
				} else {
					// Replacing the text fires this watcher again with the fallback text. That
					// text is either empty, which returns early, or a value that already passed.
					editable.replace(0, editable.length(), previousText);
				}
			}
		};
	}

	private void initEditTextDelayOffChOut() {
		if (hardwareParamsDisable) {
			mainView.findViewById (R.id.params_relay_switch1_out1_delay_off_container).setVisibility (View.GONE);
			return;
		}
		chOutDelayOff = mainView.findViewById (R.id.params_relay_switch1_out1_delay_off);
		// Parameter 3 is the off-delay, handled exactly like the on-delay but with its own watcher
		// instance.
		initEditTextOfParamWithNotZeroValue (chOutDelayOff, 3);
		chOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		chOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
	}

	/**
	 * Shows a tenths-based value as a decimal: a stored 25 becomes "2.5". An absent parameter
	 * leaves the field and its focus listener unset.
	 */
	private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber) {
		ControllersParameter param = ControllersParametersHelper.getParamByNumber (paramNumber, controller.getParameters ());
		if (param == null) {
			return;
		}

		int paramValue = param.getValue();
		editText.setText(String.valueOf(paramValue / 10.0));

		editText.setOnFocusChangeListener(etFocusChangeListener);
	}

	private void initEditTextOutName () {
		chOutName = mainView.findViewById (R.id.params_relay_switch1_out1_name);
		String title;
		try {
			// The output name comes from the controller's channel 0. A null or empty name falls
			// back to the default output title.
			String channelName = controller.getChannel (0).getName ();
			title = channelName == null || channelName.equals ("") ?
					resources.getString(R.string.controllers_channel_out)
					: controller.getChannel (0).getName ();
			chOutName.setText (title);
		} catch (Exception exc) {
			MivoLinLogWriter.getInstance ().addLog (TAG_LOG + "initEditTextOutName() Exception = " + exc);
			chOutName.setText ("");
		}
		chOutName.setOnFocusChangeListener (etFocusChangeListener);
		// Added after the initial text is set, so loading the name does not rewrite the speech
		// tags.
		chOutName.addTextChangedListener (createTextWatcherForOutName ());
	}

	private TextWatcher createTextWatcherForOutName () {
		return new TextWatcher () {
			// Holds the field text from just before each change, so every keystroke is seen as a
			// rename from the previous text to the new one.
			String prevAlias = "";
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {
				prevAlias = s.toString ();
			}

			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged (Editable s) {
				String newAlias = s.toString ();
				// When the name was empty, the new name is inserted into the tags. Otherwise the
				// old name is swapped as a whole word: typing "Pum" to "Pump" replaces the word
				// "Pum" with "Pump".
				if (prevAlias.equals ("")) {
					addNewAliasToSpeechTagsOfOut (newAlias);
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut (prevAlias, newAlias);
				}
			}

			private void addNewAliasToSpeechTagsOfOut (String newAlias) {
				String space = " ";
				String textWithAliases;

				// включается в фразу, если находит позицию конца предыдущего имени объекта
				textWithAliases = space + etSpeechTagOutOn.getText ().toString () + space;
				// The insertion point sits just past the alias and its trailing space. With alias
				// "Home" and tag " Home on ", the match is at 0, so the position is 0 + 4 + 2 = 6;
				// with no match the name goes at the front.
				int positionForSetNewAlias = !textWithAliases.contains (space + controllerAlias + space) ? 0 :
				textWithAliases.indexOf (space + controllerAlias + space) + controllerAlias.length () + 2;
				textWithAliases = StringHelper.insertSubstring (textWithAliases, space + newAlias + space, positionForSetNewAlias).trim ();
				etSpeechTagOutOn.setText (textWithAliases);

				// включается в фразу, если находит позицию конца предыдущего имени объекта
				textWithAliases = space + etSpeechTagOutOff.getText ().toString () + space;
				positionForSetNewAlias = !textWithAliases.contains (space + controllerAlias + space) ? 0 :
				textWithAliases.indexOf (space + controllerAlias + space) + controllerAlias.length () + 2;
				textWithAliases = StringHelper.insertSubstring (textWithAliases, space + newAlias + space, positionForSetNewAlias).trim ();
				etSpeechTagOutOff.setText (textWithAliases);
			}

			private void replacePrevAliasByNewAliasInSpeechTagsOfOut (String prevAlias, String newAlias) {
				String textWithAliases;
				prevAlias = prevAlias.trim ();
				newAlias = newAlias.trim ();

				// The padding lets the old name match at either edge, and replace swaps every
				// whole-word occurrence. For example, " Out on " renamed Out to Pump gives " Pump
				// on ", trimmed to "Pump on".
				textWithAliases = " " + etSpeechTagOutOn.getText ().toString () + " ";
				textWithAliases = textWithAliases.replace (" " + prevAlias + " ", " " + newAlias + " ").trim ();
				etSpeechTagOutOn.setText (textWithAliases);

				textWithAliases = " " + etSpeechTagOutOff.getText ().toString () + " ";
				textWithAliases = textWithAliases.replace (" " + prevAlias + " ", " " + newAlias + " ").trim ();
				etSpeechTagOutOff.setText (textWithAliases);
			}
		};
	}

	@Override
	public Map<Integer, Integer> getAllControllerParameters() {
		Map<Integer, Integer> params = new HashMap<> ();
		// The early return keeps getFlagsByte from touching checkboxes that are never initialised
		// in this mode.
		if (hardwareParamsDisable) {
			return params;
		}
		// The keys are parameter numbers: the mode parameter plus 1 type, 2 on-delay, 3 off-delay,
		// 4 initial state and 5 value per pulse. Each mirrors the number it was loaded from.
		params.put (ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(0));
		params.put (1, getOutTypeValue());
		params.put (2, getOutDelayOnValue());
		params.put (3, getOutDelayOffValue());
		params.put (4, getOutInitValue());
		params.put (5, getValuePerPulseCounter1 ());
		return params;
	}

	/**
	 * Packs two bytes, the mode byte first and then the flags byte built from the checkboxes, into
	 * one int through Converter. The false argument is passed to Converter unchanged.
	 */
	private int getModeAndFlags (int modeAndFlags) {
		byte modeByte = ControllersParametersHelper.getModeByte (modeAndFlags);
		byte flagsByte =  getFlagsByte();

		return Converter.byteArrayToInt (new byte[]{modeByte, flagsByte}, false);
	}

	private byte getFlagsByte() {
		byte flags = (byte) 0b00000000;

		// Internet control and scenarios are stored as disable flags, so their checkbox states are
		// inverted; the Modbus checkbox sets the diode flag directly.
		flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked ());
		flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
		flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());
		return flags;
	}

	private int getOutTypeValue () {
		int typeSpinnerValue = getValueOfSpinnerItem (chOutType);
		// Passes false as the first argument, so bit 0 is always set. For example, impulse
		// (position 0) gives 1 | 4 = 5 and trigger gives 1.
		return getTypeValueBySpinnerValue (false, typeSpinnerValue);
	}

	private int getOutDelayOnValue() {
		return getValueOfTimeEditTextItem (chOutDelayOn);
	}

	private int getOutDelayOffValue() {
		return getValueOfTimeEditTextItem (chOutDelayOff);
	}

	private int getOutInitValue() {
		int index = getValueOfSpinnerItem (chOutInitValue);
		return ControllersParametersHelper.getInitValueByPosition (index);
	}

	private int getValueOfSpinnerItem (Spinner spinner) {
		return spinner.getSelectedItemPosition ();
	}

	/**
	 * Converts the decimal text back to tenths by multiplying by 10 and truncating: "2.5" becomes
	 * 25. Empty or unparsable text is logged and yields 0.
	 */
	private int getValueOfTimeEditTextItem(EditText editText) {
		int value = 0;
		String valueStr = editText.getText().toString();
		try {
			double valueDouble = Double.valueOf(valueStr);
			valueDouble = valueDouble * 10;
			value = (int) valueDouble;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			MivoLinLogWriter.getInstance ().addLog (TAG_LOG + "getOutDelayOnValue() NumberFormatException " +
			"valueStr = " + valueStr + ", exception = " + e);
		}
		return value;
	}

	/**
	 * Non-numeric or empty text is logged and saved as 0, matching the default shown when
	 * parameter 5 is absent.
	 */
	private int getValuePerPulseCounter1 () {
		try {
			return Integer.parseInt (etValuePerPulseCounter1.getText ().toString ());
		} catch (Exception exc) {
			MivoLinLogWriter.getInstance ().addLog (TAG_LOG + "getValuePerPulseCounter1() Exception = " + exc);
			return 0;
		}
	}

	private void initEditTextSpeechTagOutOn () {
		etSpeechTagOutOn = mainView.findViewById (R.id.et_params_relay_switch1_out1_speech_tag_on);

		String title;
		// Parameter -101 holds the output-on speech tag. A missing tag or a five-space title falls
		// back to alias, output name and the on word.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber (-101, controller.getParameters ());
		if (param == null || param.getTitle ().equals ("     ")) {
			title = controller.getAlias () + " " + getOutName () + " " + speechTagOn;
		} else {
			title = param.getTitle ();
		}
		// An empty stored title is replaced by a single space before display.
		if (title.equals ("")) {
			title = " ";
		}
		etSpeechTagOutOn.setText (title);
		etSpeechTagOutOn.setOnFocusChangeListener (etFocusChangeListener);
	}

	private void initEditTextSpeechTagOutOff () {
		etSpeechTagOutOff = mainView.findViewById (R.id.et_params_relay_switch1_out1_speech_tag_off);

		String title;
		// Parameter -102 holds the output-off tag, with the same fallbacks as the on tag but using
		// the off word.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber (-102, controller.getParameters ());
		if (param == null || param.getTitle ().equals ("     ")) {
			title = controller.getAlias () + " " + getOutName () + " " + speechTagOff;
		} else {
			title = param.getTitle ();
		}
		if (title.equals ("")) {
			title = " ";
		}
		etSpeechTagOutOff.setText (title);
		etSpeechTagOutOff.setOnFocusChangeListener (etFocusChangeListener);
	}

	@Override
	public Map<Integer, String> getAllUiParameters() {
		Map<Integer, String> map = new HashMap<> ();
		// UI parameters use negative keys for channel names: -2 for the input name and -1 for the
		// output name. The speech setting is stored as a string flag rather than a number.
		map.put (-2, getIn1Name ());
		map.put (-1, getOutName ());
		map.put (ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable ());
		map.putAll (getSpeechTagsOfConnection ());
		map.putAll (getSpeechTagsOfChannels ());
		return map;
	}

	/**
	 * Contributes no entries to the UI parameter map.
	 */
	private Map<Integer, String> getSpeechTagsOfChannels () {
		Map<Integer, String> map = new HashMap<> ();

		return map;
	}

	private String getParamValueSpeechEnable () {
		return chbSpeechStatus.isChecked () ?  "speech_enable" : "speech_disable";
	}

	private Map<Integer, String> getSpeechTagsOfConnection () {
		Map<Integer, String> map = new HashMap<> ();
		map.put (ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected ());
		map.put (ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected ());
		return map;
	}

	private String getSpeechTagConnected () {
		return etSpeechTagConnected.getText ().toString ();
	}

	private String getSpeechTagDisconnected () {
		return etSpeechTagDisconnected.getText ().toString ();
	}

	private String getIn1Name () {
		return etNameChIn1.getText ().toString ();
	}

	private String getOutName () {
		return chOutName.getText ().toString ();
	}

	@Override
	public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
		Map<Integer, ArrayList<String>> map = new HashMap<> ();

		return map;
	}

	@Override
	public void onControllerAliasChanged (String prevAlias, String newAlias) {
		// Updated first so the output-name watcher inserts names relative to the new alias.
		controllerAlias = newAlias;

		// With no previous alias, the new alias is prepended to both connection tags. Otherwise
		// whole-word occurrences of the old alias are replaced.
		if (prevAlias.equals ("")) {
			addNewAliasToSpeechTagsOfConnectedAndDisconnected (newAlias);
		} else {
			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected (prevAlias, newAlias);
		}
	}

	private void addNewAliasToSpeechTagsOfConnectedAndDisconnected (String newAlias) {
		// Any failure while editing either tag is logged, and no exception reaches the caller.
		try {
			addNewAliasToSpeechTagsOfConnectedAndDisconnected (etSpeechTagConnected, newAlias);
			addNewAliasToSpeechTagsOfConnectedAndDisconnected (etSpeechTagDisconnected, newAlias);
		} catch (Exception exc) {
			MivoLinLogWriter.getInstance ().addLog (TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected" +
			"() Exception = " + exc);
		}
	}

	private void addNewAliasToSpeechTagsOfConnectedAndDisconnected (EditText editText, String newAlias) {
		String textWithAliases = editText.getText ().toString ();
		// Prepends unconditionally. For example, alias "Home" turns "connected" into "Home
		// connected".
		textWithAliases =  newAlias + " " + textWithAliases;
		editText.setText (textWithAliases);
	}

	private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected (String prevAlias, String newAlias) {
		try {
			prevAlias = prevAlias.trim ();
			newAlias = newAlias.trim ();
			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected (etSpeechTagConnected, prevAlias, newAlias);
			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected (etSpeechTagDisconnected, prevAlias, newAlias);
		} catch (Exception exc) {
			MivoLinLogWriter.getInstance ().addLog (TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected" +
			"() Exception = " + exc);
		}
	}

	private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected (EditText editText, String prevAlias, String newAlias) {
		String textWithAliases = editText.getText ().toString ();
		// Space padding lets an alias at the very start or end match as a whole word. For example,
		// " Home connected " with Home renamed to Flat becomes "Flat connected".
		textWithAliases = " " + textWithAliases + " ";
		textWithAliases = textWithAliases.replace (" " + prevAlias + " ", " " + newAlias + " ");
		textWithAliases = textWithAliases.trim ();
		editText.setText (textWithAliases);
	}

	@Override
	public void onParamsChanged (Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {
		// Looks up only this controller's entry in the map and logs its size, or NULL, together
		// with the formatted MAC address.
		ArrayList<ControllersParameter> controllerParams = params.get (controller.getIdentifier ());
		MivoLinLogWriter.getInstance ().printDebugLogToConsole (TAG, "onParamsChanged() " +
		"params.size = " + (controllerParams == null ? "NULL" : controllerParams.size ()) + ", mac = " +
		ControllersHelper.formatMac (controller.getMAC ()));
		if (controllerParams != null) {
			controllerParams.size ();
		}
	}

	@Override
	public void onChannelStateChanged (Map<ControllerIdentifier, ArrayList<Channel>> states) {

	}

	@Override
	public void onReceiveTimeOfController (Map<ControllerIdentifier, Long> map) {

	}

	@Override
	public boolean isWaitingForReceiveParams() {
		return false;
	}

	/**
	 * The nested try ensures that a failing dismiss still lets the reference and the shown flag be
	 * cleared. A null dialog returns immediately.
	 */
	private void stopDialog_CurrentThread () {
		if (dialog == null)
			return;

		try {
			if (dialog.isShowing ()) {
				try {
					dialog.dismiss ();
				} catch (Exception exc) {
					MivoLinLogWriter.getInstance ().addLog (TAG_LOG + "stopDialog_CurrentThread() 1 Exception = " + exc);
				}
			}
			dialog = null;
			circleDialogShown = false;
		} catch (Exception exc) {
			MivoLinLogWriter.getInstance ().addLog (TAG_LOG + "stopDialog_CurrentThread() 2 Exception = " + exc);
		}
	}

	@Override
	public String whyBanApplyParams() {
		return "";
	}

	@Override
	public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str(){
		return new LinkedHashMap<> ();
	}

	@Override
	public int getControllerModeCode() {
		return 0;
	}

	/**
	 * Reads the mode parameter and decodes it through Counter110Helper, returning 0 when the
	 * parameter is absent.
	 */
	private int getModeCodeByControllerParam() {
		ControllersParameter param = ControllersParametersHelper.getParamByNumber (ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters ());
		if (param == null) {
			return 0;
		}

		Counter110Helper helper = Counter110Helper.getInstance();
		return helper.getModeCode(param.getValue());
	}

	/**
	 * Builds the type bit field: bit 0 is set when the first argument is false, and bit 2 is set
	 * when the spinner position is 0 (impulse).
	 */
	private int getTypeValueBySpinnerValue (boolean controllerModeSpEnable, int chTypeSpValue) {
		int type = 0;
		boolean isImpulse = chTypeSpValue == 0;

		if (!controllerModeSpEnable) {
			type |= 1;
		}

		if (isImpulse) {
			type |= 1 << 2;
		}
		return type;
	}

	@Override
	public void addChannelsGroups(Collection<String> groupsIds) {

	}

	@Override
	public void removeChannelsGroups(Collection<String> groupsIds) {

	}
}
