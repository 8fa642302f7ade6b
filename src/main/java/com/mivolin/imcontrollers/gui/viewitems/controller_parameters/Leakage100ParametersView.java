/*
 * Builds and backs the settings screen for one controller with an output channel, two leakage
 * channels and a counter channel. It inflates the layout and fills names, command titles, speech
 * phrases and hardware flags from the controller's stored parameters and channels. Edited values
 * go back through getAllControllerParameters, getAllUiParameters and getAllCommandsTitles. Text
 * watchers on the channel-name fields, together with onControllerAliasChanged, keep the spoken
 * phrases in step when a channel or the controller is renamed. Calibration runs through a progress
 * dialog, a daemon thread that sends the command, a six-second flag timer and onParamsChanged, and
 * the pending flags block applying parameters until the controller answers.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Leakage100Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.CircleServiceDialog;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All UI fields are bound once in the constructor and every getter below reads them directly, so
 * nothing here may be used before initViews has finished.
 */
public class Leakage100ParametersView extends ControllerParametersViewBase {

	/**
	 * Receives the calibrate command; when it is null sendCommandCalibrate does nothing, yet the
	 * progress dialog and the six-second apply ban still run.
	 */
	private ControllerActionListener controllerActionListener;

	private static final String TAG = "1m_cLeakage130ParametersView";
	private static final String TAG_LOG = "cLeakage130ParametersView ";

	private View mainView;

	private Resources resources;

	/**
	 * Default state words appended to default phrases; loaded once from resources in
	 * initSpeechTagsDefaultValues.
	 */
	private String speechTagOpen,
				   speechTagClose,
				   speechTagOpening,
				   speechTagClosing,
				   speechTagLeakageOn,
				   speechTagLeakageOff;

	/**
	 * Latest known controller alias; the channel-name watchers search for it to decide where a
	 * channel name is inserted, and onControllerAliasChanged keeps it current.
	 */
	private String controllerAlias;

	/**
	 * Show the output channel's delay and amperage; their rows stay hidden until the tap reports
	 * calibrated, and onStopCalibrate refreshes them.
	 */
	private TextView tvOut1DelayOn,
			  		 tvOut1Amperage;

	/**
	 * The first three are bound only when hardware parameters are enabled and stay null otherwise;
	 * chbSpeechStatus is always bound.
	 */
	private CheckBox chbInternetControl,
			         chbModBusControl,
					 chbScenarios,
					 chbSpeechStatus;

	/**
	 * Bound in initViews; the six command fields stay null when there is no active system or their
	 * channel is missing, which getAllCommandsTitles checks for.
	 */
	private EditText etSpeechTagConnected,
					 etSpeechTagDisconnected,

					 etSpeechTagOut1Open,
					 etSpeechTagOut1Opening,
					 etSpeechTagOut1Close,
					 etSpeechTagOut1Closing,

					 etSpeechTagLeakageWireActive,
					 etSpeechTagLeakageWireInactive,

					 etSpeechTagLeakageRfActive,
					 etSpeechTagLeakageRfInactive,

					 etNameChOut1,
					 etNameChLeakageWire,
					 etNameChLeakageRf,
					 etNameChCounter,

					 etValuePerPulseCounter1,

					 etChOut1CommandOpen,
					 etChOut1CommandClose,

					 etChLeakageWireCommandActive,
					 etChLeakageWireCommandInactive,

					 etChLeakageRfCommandActive,
					 etChLeakageRfCommandInactive;

	/**
	 * Section headers that expand or collapse the matching channel containers when tapped.
	 */
	private TextView tvChOut1,
      				 tvChLeakageWire,
      				 tvChLeakageRf,
      				 tvChIn2;

	/**
	 * Chevrons drawn at the right of each header: down while collapsed, up while expanded.
	 */
	private Drawable arrowDown,
			         arrowUp;

	/**
	 * Set by the circle dialog's show listener and cleared on cancel or dismiss; the calibrate
	 * thread polls it to wait until the dialog is visible.
	 */
	private boolean circleDialogShown;
	/**
	 * The single circle dialog owned by this view; it is replaced and nulled only inside code
	 * posted to, or already running on, the UI thread.
	 */
	private Dialog dialog;

	/**
	 * True from the first parameter update that reports calibration in progress until the next
	 * update that does not.
	 */
	private boolean waitForCalibrating;
	/**
	 * Marks that calibration was started from this screen's button, so onStopCalibrate builds a
	 * result message; cleared after that message is built.
	 */
	private boolean calibratingTap1;

	/**
	 * True from sending the calibrate command until the controller reports calibration running or
	 * the deadline passes; applying parameters is banned meanwhile.
	 */
	private boolean sentCommandCalibrate;
	/**
	 * Wall-clock deadline in milliseconds at which the timer thread clears sentCommandCalibrate.
	 */
	private long timeForSetFalseSentCommandCalibrate = 0;

	//==========================================================================
    
	public Leakage100ParametersView(Context context,
									LayoutInflater inflater,
									ViewGroup parentViewGroup,
									Controller controller,
									ControllerActionListener controllerActionListener,
									Activity activity) {

		super(context, inflater, parentViewGroup, controller, activity);

		this.controllerActionListener = controllerActionListener;

		// initObjects must run before initViews, because the views read resources, the chevron
		// drawables, the default state words and controllerAlias.
		initObjects();
		
		initViews();
		
		//-----------
		
		FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
	}
	
	//==========================================================================

	private void initObjects() {

		// Cached for every string lookup in this view; initSpeechTagsDefaultValues depends on it
		// being set first.
		resources = getContext().getResources();

		initArrowsDrawables();
		initSpeechTagsDefaultValues();

		// Starting value of the alias the name watchers look for; onControllerAliasChanged updates
		// it later.
		controllerAlias = controller.getAlias();
	}
	
    //--------------------------------------------------------------------------
    
	private void initArrowsDrawables() {

		// Both chevrons are loaded through the compat vector loader from the application context,
		// and the same two instances are shared by all four section headers.
		arrowDown = VectorDrawableCompat.create(
				AppCore.getContext().getResources(), R.drawable.chevron_down, null);

		//----------

		arrowUp = VectorDrawableCompat.create(
				AppCore.getContext().getResources(), R.drawable.chevron_up, null);
	}
	
    //--------------------------------------------------------------------------
    
	private void initSpeechTagsDefaultValues() {

		// Each pair supplies the last word of a default phrase when no stored title exists for
		// that state.
		speechTagOpen = resources.getString(R.string.speech_tag_open);
		speechTagClose = resources.getString(R.string.speech_tag_close);

		speechTagOpening = resources.getString(R.string.speech_tag_opening);
		speechTagClosing = resources.getString(R.string.speech_tag_closing);

		speechTagLeakageOn = resources.getString(R.string.speech_tag_leakage_on);
		speechTagLeakageOff = resources.getString(R.string.speech_tag_leakage_off);
	}
	
	//==========================================================================

	private void initViews() {

		// Inflated with attachToRoot false and then added explicitly, so this view becomes the
		// layout's only parent.
		mainView = inflater.inflate(R.layout.controller_parameters_view_leakage130, parentViewGroup, false);

		addView(mainView);

		tvOut1DelayOn = mainView.findViewById(R.id.tv_params_leakage130_out1_delay_on);
		tvOut1Amperage = mainView.findViewById(R.id.tv_params_leakage130_out1_amperage);

		// With hardware parameters disabled the internet, ModBus and scenario checkboxes are never
		// bound and their containers are hidden; getAllControllerParameters returns an empty map
		// in that case, so it never reads those null fields.
		if (!hardwareParamsDisable) {
			initCheckBoxInternetControl();
			initCheckBoxModbusControl();
			initTextViewIp();
			initCheckScenarios();
			initButCalibrateOut1();
			initTvLastCalibrationDateOut1();
			initChbPeriodicalAutoCalibrateOut1();
		}
		else {
			View paramsInternetControlContainer = mainView.findViewById(R.id.params_internet_control_container);
			paramsInternetControlContainer.setVisibility(View.GONE);

			View paramsModbusControlContainer = mainView.findViewById(R.id.params_modbus_control_container);
			paramsModbusControlContainer.setVisibility(View.GONE);

			View paramsScenariosContainer = mainView.findViewById(R.id.params_scenarios_container);
			paramsScenariosContainer.setVisibility(View.GONE);
		}

		// Speech visibility is set before the phrase fields are bound because it works only on
		// their containers, looked up by id.
		initCheckBoxSpeech();
		initEditTextSpeechTagConnected();
		initEditTextSpeechTagDisconnected();

		initLlChOut1();
		initLlChLeakageWire();
		initLlChLeakageRf();
		initLlChIn2();

		// Channel names must be filled before the channel phrases, since the default phrases read
		// them through getOut1Name, getNameLeakageWire and getNameLeakageRf.
		initEditTextNameChOut1();
		initEditTextNameChLeakageWire();
		initEditTextNameChLeakageRf();
		initEditTextNameChCounter();
		initDelayOnAndAmperageOfTaps();
		initCommandsViews();
		initEtValuePerImpulseCounter1();
		initCheckBoxSpeech();
		initEditTextSpeechTagOut1Open();
		initEditTextSpeechTagOut1Opening();
		initEditTextSpeechTagOut1Close();
		initEditTextSpeechTagOut1Closing();
		initEditTextSpeechTagLeakageWireActive();
		initEditTextSpeechTagLeakageWireInactive();
		initEditTextSpeechTagLeakageRfActive();
		initEditTextSpeechTagLeakageRfInactive();
		// Attached last: the name fields already hold their initial text, so filling them does not
		// rewrite phrases, and the phrase fields each watcher captures are already bound rather
		// than null.
		setTextChangeListenersForChannelsNames();

		FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
	}
	
    //--------------------------------------------------------------------------
    
	private void initLlChOut1() {

		// The header starts with the down chevron; the container's own starting visibility comes
		// from the layout.
		tvChOut1 = (TextView) findViewById(R.id.tv_leakage130_param_out1_container);
		tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

		//----------

		tvChOut1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any state other than VISIBLE, including INVISIBLE, counts as collapsed and is
				// expanded on tap.
				if (findViewById(R.id.ll_leakage130_param_out1_container).getVisibility() == View.VISIBLE) {

					tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
					findViewById(R.id.ll_leakage130_param_out1_container).setVisibility(View.GONE);
				}
				else {
					tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
					findViewById(R.id.ll_leakage130_param_out1_container).setVisibility(View.VISIBLE);
				}
			}
		});
	}

    //--------------------------------------------------------------------------
    
	private void initLlChLeakageWire() {

		// Same expand and collapse toggle as the output section, for the wired leakage container.
		tvChLeakageWire = (TextView) findViewById(R.id.tv_leakage130_param_leakage_wire_container);
		tvChLeakageWire.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

		//----------

		tvChLeakageWire.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (findViewById(R.id.ll_leakage130_param_leakage_wire_container).getVisibility() == View.VISIBLE) {

					tvChLeakageWire.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
					findViewById(R.id.ll_leakage130_param_leakage_wire_container).setVisibility(View.GONE);
				}
				else {
					tvChLeakageWire.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
					findViewById(R.id.ll_leakage130_param_leakage_wire_container).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	//--------------------------------------------------------------------------

	private void initLlChLeakageRf() {

		// Same toggle again, for the etNameChLeakageRf section.
		tvChLeakageRf = (TextView) findViewById(R.id.tv_leakage130_param_leakage_rf_container);
		tvChLeakageRf.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

		//----------

		tvChLeakageRf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (findViewById(R.id.ll_leakage130_param_leakage_rf_container).getVisibility() == View.VISIBLE) {

					tvChLeakageRf.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
					findViewById(R.id.ll_leakage130_param_leakage_rf_container).setVisibility(View.GONE);
				}
				else {
					tvChLeakageRf.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
					findViewById(R.id.ll_leakage130_param_leakage_rf_container).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	//--------------------------------------------------------------------------

	private void initLlChIn2() {

		// Same toggle again, for the counter section.
		tvChIn2 = (TextView) findViewById(R.id.tv_leakage130_param_in2_container);
		tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

		//----------

		tvChIn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (findViewById(R.id.ll_leakage130_param_in2_container).getVisibility() == View.VISIBLE) {

					tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
					findViewById(R.id.ll_leakage130_param_in2_container).setVisibility(View.GONE);
				}
				else {
					tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
					findViewById(R.id.ll_leakage130_param_in2_container).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	//--------------------------------------------------------------------------

	private void initEditTextNameChOut1() {

		// Output name comes from channel 0; channels 1, 2 and 6 feed the other three name fields
		// in the methods below.
		etNameChOut1 = mainView.findViewById(R.id.params_leakage130_out1_name);

		//----------

		try {
			Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

			String name;

			// A missing channel and an empty stored name both fall back to the localized default
			// name.
			if (channel == null || channel.getName().equals("")) {
				name = resources.getString(R.string.controllers_channel_out1);
			}
			else {
				name = channel.getName();
			}

			etNameChOut1.setText(name);
		}
		catch (Exception e) {
			// Any exception during lookup leaves the field empty instead of stopping view setup;
			// the focus listener is still attached afterwards.
			e.printStackTrace();
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChOut1() Exception = " + e);

			etNameChOut1.setText("");
		}

		//----------

		etNameChOut1.setOnFocusChangeListener(etFocusChangeListener);
	}
	
	//--------------------------------------------------------------------------

	private void initEditTextNameChLeakageWire() {

		etNameChLeakageWire = mainView.findViewById(R.id.params_leakage130_leakage_wire_name);

		//----------

		try {
			// Channel 1 backs the wired leakage name, with the same fallback and error rule as the
			// output name.
			Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);

			String name;

			if (channel == null || channel.getName().equals("")) {
				name = resources.getString(R.string.controllers_channel_leakage1);
			}
			else {
				name = channel.getName();
			}

			etNameChLeakageWire.setText(name);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChLeakageWire() Exception = " + e);

			etNameChLeakageWire.setText("");
		}

		//----------

		etNameChLeakageWire.setOnFocusChangeListener(etFocusChangeListener);
	}
	
	//--------------------------------------------------------------------------

	private void initEditTextNameChLeakageRf() {

		etNameChLeakageRf = mainView.findViewById(R.id.params_leakage130_leakage_rf_name);

		//----------

		try {
			// Channel 2 backs etNameChLeakageRf, with the same fallback and error rule.
			Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

			String name;

			if (channel == null || channel.getName().equals("")) {
				name = resources.getString(R.string.controllers_channel_leakage2);
			}
			else {
				name = channel.getName();
			}

			etNameChLeakageRf.setText(name);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChLeakageRf() Exception = " + e);

			etNameChLeakageRf.setText("");
		}

		//----------

		etNameChLeakageRf.setOnFocusChangeListener(etFocusChangeListener);
	}
	
	//--------------------------------------------------------------------------
    
	private void initEditTextNameChCounter() {

		etNameChCounter = mainView.findViewById(R.id.params_leakage130_in2_name);

		//----------

		try {
			// Channel 6 backs the counter name; the log text calls this field In2.
			Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);

			String name;

			if (channel == null || channel.getName().equals("")) {
				name = resources.getString(R.string.controllers_channel_in2);
			}
			else {
				name = channel.getName();
			}

			etNameChCounter.setText(name);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextNameChIn2() Exception = " + e);

			etNameChCounter.setText("");
		}

		//----------

		etNameChCounter.setOnFocusChangeListener(etFocusChangeListener);
	}
	
	//--------------------------------------------------------------------------

	private void setTextChangeListenersForChannelsNames() {

		// A set of the four output phrase fields; its iteration order does not matter because each
		// field is rewritten on its own.
		Collection<EditText> editTextsOfSpeechTags = new HashSet<>(Arrays.asList(
				etSpeechTagOut1Open,
				etSpeechTagOut1Opening,
				etSpeechTagOut1Close,
				etSpeechTagOut1Closing));

		//----------

		TextWatcher watcher = createTextWatcherForNameOfChOut(editTextsOfSpeechTags);

		etNameChOut1.addTextChangedListener(watcher);

		//----------

		editTextsOfSpeechTags = new HashSet<>(Arrays.asList(
				etSpeechTagLeakageWireActive,
				etSpeechTagLeakageWireInactive));

		// Each name field gets its own watcher with its own prevAlias, tied only to the phrases of
		// that channel.
		watcher = createTextWatcherForNameOfChOut(editTextsOfSpeechTags);

		etNameChLeakageWire.addTextChangedListener(watcher);

		//----------

		editTextsOfSpeechTags = new HashSet<>(Arrays.asList(
				etSpeechTagLeakageRfActive,
				etSpeechTagLeakageRfInactive));

		watcher = createTextWatcherForNameOfChOut(editTextsOfSpeechTags);

		etNameChLeakageRf.addTextChangedListener(watcher);
	}
    
    //--------------------------------------------------------------------------
    
	private TextWatcher createTextWatcherForNameOfChOut(final Collection<EditText> editTextsOfSpeechTags) {

		// The returned watcher rewrites the given phrase fields after every single edit of a
		// channel name.
		return new TextWatcher() {

			private String prevAlias = "";

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Captures the whole name before each edit for comparison in afterTextChanged;
				// typing s after Tap gives prevAlias Tap and newAlias Taps.
				prevAlias = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String newAlias = s.toString();

				// An empty previous name cannot be matched inside a phrase, so the new name is
				// inserted instead, for example when the user cleared the field and types its
				// first letter.
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTagsOfOut1(newAlias);
				}
				else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
				}
			}

			// --------------------------------------------------------------------------

			private void addNewAliasToSpeechTagsOfOut1(String alias) {

				for (EditText editText : editTextsOfSpeechTags) {

					addNewAliasToSpeechTagsOfOut1(editText, alias);
				}
			}

			// --------------------------------------------------------------------------

			private void addNewAliasToSpeechTagsOfOut1(EditText editText, String alias) {

				// Padding both ends with a space lets the search match the controller alias as a
				// whole word even at the start or end of the phrase.
				String strForWork = " " + editText.getText() + " ";

				//-----

				int position = !strForWork.contains(" " + controllerAlias + " ") ? 0 :
						(strForWork.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2);

				// position is 0 when the controller alias is absent, otherwise the index just past
				// the alias and its trailing space: for controllerAlias Home in " Home open ", 0 +
				// 4 + 2 = 6, which is where open begins. The padded name goes there and the outer
				// spaces are trimmed afterwards.
				strForWork = StringHelper.insertSubstring(strForWork, " " + alias + " ", position);

				//-----

				strForWork = strForWork.trim();

				//-----

				editText.setText(strForWork);
			}

			// --------------------------------------------------------------------------

			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {

				// Applies the same old-to-new replacement to every phrase field of this channel.
				for (EditText editText : editTextsOfSpeechTags) {
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(editText, prevAlias, newAlias);
				}
			}

			// --------------------------------------------------------------------------

			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(EditText editText, String prevAlias, String newAlias) {

				// Trimmed so a name typed with surrounding spaces still matches the
				// space-delimited word inside the phrase.
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();

				//-----

				String strForWork = editText.getText().toString();
				strForWork = " " + strForWork + " ";

				//-----

				strForWork = strForWork.replace(" " + prevAlias + " ", " " + newAlias + " ");

				//-----

				strForWork = strForWork.trim();

				// No watcher in this view sits on the phrase fields, so writing them back does not
				// recurse. Example: "Home Tap open" with Tap renamed Taps becomes " Home Taps open
				// " and then "Home Taps open".
				editText.setText(strForWork);
			}
		};
	}
	
    //--------------------------------------------------------------------------
    
	private void initEtValuePerImpulseCounter1() {

		// Value per pulse is read from parameter 4, defaults to 0 when the controller lacks it,
		// and is written back as key 4 by getValuePerPulseCounter1.
		etValuePerPulseCounter1 = mainView.findViewById(R.id.params_leakage130_in2_value_per_pulse);

		ControllersParameter param = controller.getParam(4);

		int value = param == null ? 0 : param.getValue();

		etValuePerPulseCounter1.setText(String.valueOf(value));
	}

    //==========================================================================

	private void initDelayOnAndAmperageOfTaps() {

		initDelayOnAndAmperageOfTap1();
	}

	//--------------------------------------------------------------------------

	private void initDelayOnAndAmperageOfTap1() {

		// Delay and amperage rows are hidden until the helper reports the tap as calibrated.
		if (Leakage100Helper.isCalibratedTap(controller.getParameters())) {
			showDelayOnAndAmperageOfTap1();
		}
		else {
			hideDelayOnAndAmperageOfTap1();
		}
	}

	//--------------------------------------------------------------------------

	private void hideDelayOnAndAmperageOfTap1() {

		mainView.findViewById(R.id.params_leakage130_out1_delay_on_container).setVisibility(View.GONE);
		mainView.findViewById(R.id.params_leakage130_out1_amperage_container).setVisibility(View.GONE);
	}

	//--------------------------------------------------------------------------

	private void showDelayOnAndAmperageOfTap1() {

		showDelayOnOfTap1();
		showAmperageOfTap1();
	}

	//--------------------------------------------------------------------------

	private void showDelayOnOfTap1() {

		mainView.findViewById(R.id.params_leakage130_out1_delay_on_container).setVisibility(View.VISIBLE);

		// Parameter 1 is stored in tenths, so a raw 35 is shown as 3.5; a missing parameter shows
		// the undefined string.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());

		String text = param == null ? resources.getString(R.string.undefined)
				: String.valueOf(param.getValue() / 10.0f);

		tvOut1DelayOn.setText(text);
	}

	//--------------------------------------------------------------------------

	private void showAmperageOfTap1() {

		mainView.findViewById(R.id.params_leakage130_out1_amperage_container).setVisibility(View.VISIBLE);

		// Parameter 2 is shown as the raw integer without scaling.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(2, controller.getParameters());

		String text = param == null ? resources.getString(R.string.undefined) : String.valueOf(param.getValue());

		tvOut1Amperage.setText(text);
	}
	
    //--------------------------------------------------------------------------
    
	private void initCommandsViews() {

		// Command titles are kept per active system; with no active system key the command fields
		// are left unbound and null.
		String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

		if (activeSystemKey.equals("")) {
			return;
		}

		initCommandsViewsOut1(activeSystemKey);
		initCommandsViewsLeakageWire(activeSystemKey);
		initCommandsViewsLeakageRf(activeSystemKey);
	}

	//-------------------------------------------------------------------------

	private void initCommandsViewsOut1(String activeSystemKey) {

		// A missing channel 0 leaves both output command fields null, which getAllCommandsTitles
		// detects through the open field.
		Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);

		if (ch == null) {
			return;
		}

		initEditTextChOut1CommandOpen(activeSystemKey, ch);
		initEditTextChOut1CommandClose(activeSystemKey, ch);
	}

	//--------------------------------------------------------------------------

	private void initCommandsViewsLeakageWire(String activeSystemKey) {

		Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);

		if (ch == null) {
			return;
		}

		initEditTextChLeakageWireCommandActive(activeSystemKey, ch);
		initEditTextChLeakageWireCommandInactive(activeSystemKey, ch);
	}

	//--------------------------------------------------------------------------

	private void initCommandsViewsLeakageRf(String activeSystemKey) {

		Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

		if (ch == null) {
			return;
		}

		initEditTextChLeakageRfCommandActive(activeSystemKey, ch);
		initEditTextChLeakageRfCommandInactive(activeSystemKey, ch);
	}

	// -------------------------------------------------------------------------

	private void initEditTextChOut1CommandOpen(String activeSystemKey, Channel ch) {

		etChOut1CommandOpen = mainView.findViewById(R.id.et_params_leakage130_out1_command_on);

		// Commands are looked up by the active system key plus a key built from this controller
		// and channel; a missing command or an empty alias falls back to the default open text.
		String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

		ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();

		ChannelCommand_v2 commandOpen = ChannelCommandsHelper.getCommandByType_v2(
				commandsManager.getCommandsOfChannel(activeSystemKey, chKey), ChannelCommandType.OutOpen);

		String text;

		if (commandOpen == null || commandOpen.getAlias().equals("")) {
			text = resources.getString(R.string.controllers_but_open);
		}
		else {
			text = commandOpen.getAlias();
		}

		etChOut1CommandOpen.setText(text);
	}

	//--------------------------------------------------------------------------

	private void initEditTextChOut1CommandClose(String activeSystemKey, Channel ch) {

		etChOut1CommandClose = mainView.findViewById(R.id.et_params_leakage130_out1_command_off);

		// Same lookup for the close command, with the close text as fallback.
		String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

		ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();

		ChannelCommand_v2 commandClose = ChannelCommandsHelper.getCommandByType_v2(
				commandsManager.getCommandsOfChannel(activeSystemKey, chKey), ChannelCommandType.OutClose);

		String text;

		if (commandClose == null || commandClose.getAlias().equals("")) {
			text = resources.getString(R.string.controllers_but_close);
		}
		else {
			text = commandClose.getAlias();
		}

		etChOut1CommandClose.setText(text);
	}

	// -------------------------------------------------------------------------

	private void initEditTextChLeakageWireCommandActive(String activeSystemKey, Channel ch) {

		etChLeakageWireCommandActive = mainView.findViewById(R.id.et_params_leakage130_leakage_wire_command_on);

		String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

		ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();

		// The wired and etNameChLeakageRf channels share the InActive and InInactive command types
		// and default texts; only the channel key differs.
		ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(
				commandsManager.getCommandsOfChannel(activeSystemKey, chKey), ChannelCommandType.InActive);

		String text;

		if (commandOn == null || commandOn.getAlias().equals("")) {
			text = resources.getString(R.string.controllers_state_active);
		}
		else {
			text = commandOn.getAlias();
		}

		etChLeakageWireCommandActive.setText(text);
	}

	//--------------------------------------------------------------------------

	private void initEditTextChLeakageWireCommandInactive(String activeSystemKey, Channel ch) {

		etChLeakageWireCommandInactive = mainView.findViewById(R.id.et_params_leakage130_leakage_wire_command_off);

		String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

		ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();

		ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(
				commandsManager.getCommandsOfChannel(activeSystemKey, chKey), ChannelCommandType.InInactive);

		String text;

		if (commandOff == null || commandOff.getAlias().equals("")) {
			text = resources.getString(R.string.controllers_state_inactive);
		}
		else {
			text = commandOff.getAlias();
		}

		etChLeakageWireCommandInactive.setText(text);
	}

	// -------------------------------------------------------------------------

	private void initEditTextChLeakageRfCommandActive(String activeSystemKey, Channel ch) {

		etChLeakageRfCommandActive = mainView.findViewById(R.id.et_params_leakage130_leakage_rf_command_on);

		String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

		ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();

		// Same active-command lookup as for the wired channel, keyed to channel 2.
		ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(
				commandsManager.getCommandsOfChannel(activeSystemKey, chKey), ChannelCommandType.InActive);

		String text;

		if (commandOn == null || commandOn.getAlias().equals("")) {
			text = resources.getString(R.string.controllers_state_active);
		}
		else {
			text = commandOn.getAlias();
		}

		etChLeakageRfCommandActive.setText(text);
	}

	//--------------------------------------------------------------------------

	private void initEditTextChLeakageRfCommandInactive(String activeSystemKey, Channel ch) {

		etChLeakageRfCommandInactive = mainView.findViewById(R.id.et_params_leakage130_leakage_rf_command_off);

		String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

		ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();

		ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(
				commandsManager.getCommandsOfChannel(activeSystemKey, chKey), ChannelCommandType.InInactive);

		String text;

		if (commandOff == null || commandOff.getAlias().equals("")) {
			text = resources.getString(R.string.controllers_state_inactive);
		}
		else {
			text = commandOff.getAlias();
		}

		etChLeakageRfCommandInactive.setText(text);
	}
	
	//--------------------------------------------------------------------------

	private void initCheckBoxInternetControl() {

		// The internet, ModBus and scenario checkboxes all decode the one stored mode value, each
		// through its own helper.
		chbInternetControl = mainView.findViewById(R.id.params_internet_control);

        boolean enable = ControllersParametersHelper.isEnableInternetControl(
				ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(enable);
	}
	
	//--------------------------------------------------------------------------

	private void initCheckBoxModbusControl() {

		chbModBusControl = mainView.findViewById(R.id.params_diode);

        boolean enable = ControllersParametersHelper.isEnableModBusControl(
				ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbModBusControl.setChecked(enable);
	}
	
	//--------------------------------------------------------------------------
	
	private void initTextViewIp() {
		
		// Shows whatever address the manager reports for this controller in the home network,
		// prefixed with IP.
		String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
		String text = "IP " + ip;
		
		TextView tv = mainView.findViewById(R.id.params_ip);
		tv.setText(text);
	}
	
	//--------------------------------------------------------------------------
	
	private void initCheckScenarios() {
		
		chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
		
		boolean enable = ControllersParametersHelper.isEnableScenarios(
				ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
		
		chbScenarios.setChecked(enable);
	}

	//--------------------------------------------------------------------------

	private void initCheckBoxSpeech() {

		chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);

		// The starting check state and the visibility of all phrase rows both follow the stored
		// speech flag.
		boolean enable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

		chbSpeechStatus.setChecked(enable);

		setVisibilityForAllSpeechElements(enable ? View.VISIBLE : View.GONE);

		//--------------------------------------

		chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Rows follow the checkbox at once; the warning about disabled voice notifications
				// appears only when speech is turned on while the global preference is off.
				setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

				if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
					notifyUserVoiceNotificationsAreDisabled();
				}
			}
		});
	}

	//--------------------------------------------------------------------------

	private void initEditTextSpeechTagConnected() {

		etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

		ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

		// A title of exactly five spaces counts as unset, like a missing parameter, and is
		// replaced with the controller alias, a space and the localized connected word.
		String titleConnected = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " +
				AppCore.getContext().getString(R.string.speech_tag_connected) : param.getTitle();

		etSpeechTagConnected.setText(titleConnected);
	}

	//---------------------------------------------------------------------------

	private void initEditTextSpeechTagDisconnected() {

		etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

		ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

		// Same five-space rule and default for the disconnected phrase.
		String titleDisconnected = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " +
				AppCore.getContext().getString(R.string.speech_tag_disconnected) : param.getTitle();

		etSpeechTagDisconnected.setText(titleDisconnected);
	}

	//--------------------------------------------------------------------------

	private void setVisibilityForAllSpeechElements(int visibility) {

		// Works on container ids only, so it can run before the phrase EditTexts are bound; the
		// explanation text is hidden with them.
		findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
		findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

		findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

		findViewById(R.id.params_leakage130_out1_speech_tag_open_container).setVisibility(visibility);
		findViewById(R.id.params_leakage130_out1_speech_tag_opening_container).setVisibility(visibility);

		findViewById(R.id.params_leakage130_out1_speech_tag_close_container).setVisibility(visibility);
		findViewById(R.id.params_leakage130_out1_speech_tag_closing_container).setVisibility(visibility);

		findViewById(R.id.params_leakage130_leakage_wire_speech_tag_active_container).setVisibility(visibility);
		findViewById(R.id.params_leakage130_leakage_wire_speech_tag_inactive_container).setVisibility(visibility);

		findViewById(R.id.params_leakage130_leakage_rf_speech_tag_active_container).setVisibility(visibility);
		findViewById(R.id.params_leakage130_leakage_rf_speech_tag_inactive_container).setVisibility(visibility);
	}

	//--------------------------------------------------------------------------

	private void initButCalibrateOut1() {

		// The calibration flow below is started only from this button.
		View but = mainView.findViewById(R.id.but_params_leakage130_out1_calibrate);

		//----------

		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCalibrate();
			}
		});
	}

	//--------------------------------------------------------------------------

	private void onClickCalibrate() {

		// Runs on the UI thread: it shows the waiting dialog and leaves the waiting and sending to
		// a daemon thread so the UI is not blocked.
		VibrateHelper.vibrateIfNecessary();

		showCircleDialog(AppCore.getContext().getString(R.string.wait_done_task));

		new DaemonThread(new Runnable() {

			@Override
			public void run() {

				//waiting for showing dialog
				waitingForDialogShown();

				//----------

				calibratingTap1 = true;

				// Raised before the command goes out, so applying parameters is banned from the
				// moment of sending.
				sentCommandCalibrate = true;

				// Deadline is six seconds from now: started at 10000 ms, the timer clears the flag
				// at 16000 ms unless onParamsChanged clears it earlier.
				timeForSetFalseSentCommandCalibrate = System.currentTimeMillis() + 6*1000/*6 sec timeout*/;

				// The timer starts before sending, so the deadline holds even if sending blocks or
				// throws.
				setFalseSentCommandCalibrateWithDelay();

				sendCommandCalibrate();
			}
		}).start();
	}

	//--------------------------------------------------------------------------

	private void sendCommandCalibrate() {

		if (controllerActionListener == null) {
			return;
		}

		//----------------

		ControllerIdentifier controllerId = controller.getIdentifier();

		// The calibrate command travels as a channel-value change with byte id 3 and value 0
		// through the listener.
		int byteId = 3;
		int val = 0;

		controllerActionListener.onChangeChannelValueFromUser(controllerId, byteId, val);
	}

	//--------------------------------------------------------------------------

	private void initTvLastCalibrationDateOut1() {

		ControllersParameter param = controller.getParam(5);

		// Parameter 5 carries both the last calibration date and the periodic flag; a missing
		// parameter or an empty date shows a dash.
		String date = param == null ? "" : Leakage100Helper.getLastAutoCalibrationDate(param.getValue());

		date = date.equals("") ? "-" : date;

		String text = AppCore.getContext().getString(R.string.last_calibration_date, date);

		TextView tv = mainView.findViewById(R.id.tv_params_leakage130_out1_last_calibration_date);

		tv.setText(text);
	}

	//--------------------------------------------------------------------------

	private void initChbPeriodicalAutoCalibrateOut1() {

		ControllersParameter param = controller.getParam(5);

		// Left unchecked when parameter 5 is missing.
		boolean periodical = param != null && Leakage100Helper.isPeriodicalAutoCalibration(param.getValue());

		CheckBox chb = mainView.findViewById(R.id.chb_params_leakage130_periodical_auto_calibrate_out1);

		chb.setChecked(periodical);
    }

	//--------------------------------------------------------------------------

	private void waitingForDialogShown() {

		//wait max 2000 msec for show circle dialog
		long waitTimeout = System.currentTimeMillis() + 2000;

		// Polls every 50 ms for at most 2000 ms; after the timeout calibration goes ahead even if
		// the dialog never appeared.
		long dt = System.currentTimeMillis();

		while (!circleDialogShown && waitTimeout > dt) {
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

			//----------

			dt = System.currentTimeMillis();
		}
	}

	//--------------------------------------------------------------------------

	private void setFalseSentCommandCalibrateWithDelay() {

		new DaemonThread(new Runnable() {
			@Override
			public void run() {

				long dt = System.currentTimeMillis();

				// Sleeps in 50 ms steps until the shared deadline, reading it on every pass, so a
				// second calibrate tap that moves the deadline later also extends this wait.
				while (dt < timeForSetFalseSentCommandCalibrate) {
					try {
						Thread.sleep(50);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}

					//----------

					dt = System.currentTimeMillis();
				}

				// Cleared at the deadline whether or not onParamsChanged already cleared it.
				sentCommandCalibrate = false;
			}
		}).start();
	}
	
	//--------------------------------------------------------------------------
	
	private void initEditTextSpeechTagOut1Open() {

		etSpeechTagOut1Open = mainView.findViewById(R.id.et_params_leakage130_out1_speech_tag_open);

		// Phrase parameter numbers must match the keys written in getSpeechTagsOfChannels: -101
		// open, -111 opening, -102 close and -103 closing.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

		// The default joins controller alias, current output name and state word, for example Home
		// Tap open; an empty stored title is then turned into a single space.
		String text = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " +
				getOut1Name() + " " + speechTagOpen : param.getTitle();

		//----------

		text = text.equals("") ? " " : text;

		//----------

		etSpeechTagOut1Open.setText(text);

		//----------

		etSpeechTagOut1Open.setOnFocusChangeListener(etFocusChangeListener);
	}

	//--------------------------------------------------------------------------
	
	private void initEditTextSpeechTagOut1Opening() {

		etSpeechTagOut1Opening = mainView.findViewById(R.id.et_params_leakage130_out1_speech_tag_opening);

		// Same rule with parameter -111 and the opening word.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());

		String text = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " +
				getOut1Name() + " " + speechTagOpening : param.getTitle();

		//----------

		text = text.equals("") ? " " : text;

		//----------

		etSpeechTagOut1Opening.setText(text);

		//----------

		etSpeechTagOut1Opening.setOnFocusChangeListener(etFocusChangeListener);
	}

	//--------------------------------------------------------------------------
	
	private void initEditTextSpeechTagOut1Close() {

		etSpeechTagOut1Close = mainView.findViewById(R.id.et_params_leakage130_out1_speech_tag_close);

		// Same rule with parameter -102 and the close word.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());

		String text = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " +
				getOut1Name() + " " + speechTagClose : param.getTitle();

		//----------

		text = text.equals("") ? " " : text;

		//----------

		etSpeechTagOut1Close.setText(text);

		//----------

		etSpeechTagOut1Close.setOnFocusChangeListener(etFocusChangeListener);
	}

	//--------------------------------------------------------------------------
	
	private void initEditTextSpeechTagOut1Closing() {

		etSpeechTagOut1Closing = mainView.findViewById(R.id.et_params_leakage130_out1_speech_tag_closing);

		// Same rule with parameter -103 and the closing word.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());

		String text = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " +
				getOut1Name() + " " + speechTagClosing : param.getTitle();

		//----------

		text = text.equals("") ? " " : text;

		//----------

		etSpeechTagOut1Closing.setText(text);

		//----------

		etSpeechTagOut1Closing.setOnFocusChangeListener(etFocusChangeListener);
	}

	//--------------------------------------------------------------------------

	private void initEditTextSpeechTagLeakageWireActive() {

		etSpeechTagLeakageWireActive = mainView.findViewById(R.id.et_params_leakage130_leakage_wire_speech_tag_active);

		// Parameters -104 and -105 belong to the wired leakage phrases, -106 and -107 to the
		// etNameChLeakageRf ones; each default uses that channel's current name.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());

		String text = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " +
				getNameLeakageWire() + " " + speechTagLeakageOn : param.getTitle();

		//----------

		text = text.equals("") ? " " : text;

		//----------

		etSpeechTagLeakageWireActive.setText(text);

		//----------

		etSpeechTagLeakageWireActive.setOnFocusChangeListener(etFocusChangeListener);
	}

	//--------------------------------------------------------------------------

	private void initEditTextSpeechTagLeakageWireInactive() {

		etSpeechTagLeakageWireInactive = mainView.findViewById(R.id.et_params_leakage130_leakage_wire_speech_tag_inactive);

		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

		String text = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " +
				getNameLeakageWire() + " " + speechTagLeakageOff : param.getTitle();

		//----------

		text = text.equals("") ? " " : text;

		//----------

		etSpeechTagLeakageWireInactive.setText(text);

		//----------

		etSpeechTagLeakageWireInactive.setOnFocusChangeListener(etFocusChangeListener);
	}

	//--------------------------------------------------------------------------

	private void initEditTextSpeechTagLeakageRfActive() {

		etSpeechTagLeakageRfActive = mainView.findViewById(R.id.et_params_leakage130_leakage_rf_speech_tag_active);

		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

		String text = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " +
				getNameLeakageRf() + " " + speechTagLeakageOn : param.getTitle();

		//----------

		text = text.equals("") ? " " : text;

		//----------

		etSpeechTagLeakageRfActive.setText(text);

		//----------

		etSpeechTagLeakageRfActive.setOnFocusChangeListener(etFocusChangeListener);
	}

	//--------------------------------------------------------------------------

	private void initEditTextSpeechTagLeakageRfInactive() {

		etSpeechTagLeakageRfInactive = mainView.findViewById(R.id.et_params_leakage130_leakage_rf_speech_tag_inactive);

		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

		String text = param == null || param.getTitle().equals("     ") ? controller.getAlias() + " " +
				getNameLeakageRf() + " " + speechTagLeakageOff : param.getTitle();

		//----------

		text = text.equals("") ? " " : text;

		//----------

		etSpeechTagLeakageRfInactive.setText(text);

		//----------

		etSpeechTagLeakageRfInactive.setOnFocusChangeListener(etFocusChangeListener);
	}

	//==========================================================================
    
	@Override
	public Map<Integer, Integer> getAllControllerParameters() {

		// With hardware parameters disabled nothing is written, and the unbound checkboxes are
		// never read.
		if (hardwareParamsDisable) {
			return new HashMap<>();
		}

		//--------------------------------------------------------

		Map<Integer, Integer> modeAndParams = new HashMap<>();

		int modeCodeAndSensorType = getModeFlagsAndSensorType();

		// The result holds the mode parameter, parameter 4 from the counter field and parameter 5
		// with the periodic calibration flag.
		modeAndParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeCodeAndSensorType);

		Map<Integer, Integer> otherParams = getParamsByMode();

		modeAndParams.putAll(otherParams);

		// Parameter 5 is put last and built from the freshest controller state rather than the
		// copy this view was built with.
		modeAndParams.put(5, getCalibrationParam());

		return modeAndParams;
	}

	//--------------------------------------------------------------------------

	private int getModeFlagsAndSensorType() {

		// The mode byte uses mode code 0, the same value getControllerModeCode reports.
		byte modeByte = ControllersParametersHelper.getModeByte(0);

		byte flagsByte = getFlagsByte();

		byte[] bytes = new byte[]{modeByte, flagsByte};

		int val = Converter.byteArrayToInt(bytes, false);

		//set sensor type
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

		int valForSet = param == null ? 0 : param.getValue();

		// Bit 15 is copied from the stored mode value, so the sensor-type bit survives whatever
		// the two bytes put there; with no stored mode parameter it becomes 0.
		val = HexHelper.setBitValue(val, 15, HexHelper.getBit(15, valForSet));

		return val;
	}

	//--------------------------------------------------------------------------

	private byte getFlagsByte() {

		// The internet and scenario checkboxes are negated because their flags record disabling,
		// while the ModBus checkbox is passed as is to the diode flag.
		byte flags = 0;

		//-------
		flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags,
				!chbInternetControl.isChecked());
		//-------
		flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
		//-------
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());
        //-------
        
		return flags;
	}

	//--------------------------------------------------------------------------

	private LinkedHashMap<Integer, Integer> getParamsByMode() {

		// Only one mode is handled, so this always returns the counter parameters.
		return getParamsModeLeakageCounter();
	}

	//--------------------------------------------------------------------------

	private LinkedHashMap<Integer, Integer> getParamsModeLeakageCounter() {

		LinkedHashMap<Integer, Integer> params = new LinkedHashMap<>();

		params.put(4, getValuePerPulseCounter1());

		return params;
	}

	//--------------------------------------------------------------------------

	private int getValuePerPulseCounter1() {

		int value = 0;

		try {
			// Empty or non-numeric text, or a number outside int range, throws; the value then
			// stays 0, the error is logged, and 0 is sent.
			value = Integer.parseInt(etValuePerPulseCounter1.getText().toString());
		}
		catch (Exception e) {

			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValuePerPulseCounter1() Exception = " + e);
		}

		//----------

		return value;
	}

	//--------------------------------------------------------------------------

	private int getCalibrationParam() {

		// Re-read from the manager so the stored bits of parameter 5 are as recent as possible;
		// the view's own controller is used when the manager has none.
		Controller controller =
				ControllersManager.getInstance().getControllerByIdentifier(this.controller.getIdentifier());

		if (controller == null) {
			controller = this.controller;
		}

		ControllersParameter param = controller.getParam(5);

		if (param == null) {
			// Without a stored parameter 5 the result is 0 and the checkbox is ignored.
			return 0;
		}

		boolean periodicalAutoCalibrate = ((CheckBox) mainView.
				findViewById(R.id.chb_params_leakage130_periodical_auto_calibrate_out1)).isChecked();

		// The helper merges the checkbox state into the stored value, so the rest of the parameter
		// comes from the controller.
		return Leakage100Helper.setPeriodicalAutoCalibrationToParamValue(param.getValue(), periodicalAutoCalibrate);
	}

	//==========================================================================
    
	@Override
	public Map<Integer, String> getAllUiParameters() {

		// Keys -1 to -4 carry the four channel names; the negative phrase numbers added below
		// match those read during setup.
		Map<Integer, String> params = new HashMap<>();

		//--------------------------------

		params.put(-1, getOut1Name());
		params.put(-2, getNameLeakageWire());
		params.put(-3, getNameLeakageRf());
		params.put(-4, getNameCounter());

		// Speech status is sent as the literal strings speech_enable or speech_disable.
		params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

		//----------

		params.putAll(getSpeechTagsOfConnection());

		//----------

		params.putAll(getSpeechTagsOfChannels());

		return params;
	}

	//--------------------------------------------------------------------------

	private Map<Integer, String> getSpeechTagsOfChannels() {

		Map<Integer, String> tags = new HashMap<>();

		//----------

		tags.put(-101, getSpeechTagOut1Open());
		// Each key is the same parameter number its field was filled from, so a phrase saved here
		// is read back into the same field.
		tags.put(-111, getSpeechTagOut1Opening());
		tags.put(-102, getSpeechTagOut1Close());
		tags.put(-103, getSpeechTagOut1Closing());
		tags.put(-104, getSpeechTagLeakageWireActive());
		tags.put(-105, getSpeechTagLeakageWireInactive());
		tags.put(-106, getSpeechTagLeakageRfActive());
		tags.put(-107, getSpeechTagLeakageRfInactive());

		return tags;
	}

	//--------------------------------------------------------------------------

	private String getSpeechTagOut1Open() {
		return etSpeechTagOut1Open.getText().toString();
	}

	//--------------------------------------------------------------------------

	private String getSpeechTagOut1Opening() {
		return etSpeechTagOut1Opening.getText().toString();
	}

	//--------------------------------------------------------------------------

	private String getSpeechTagOut1Close() {
		return etSpeechTagOut1Close.getText().toString();
	}

	//--------------------------------------------------------------------------

	private String getSpeechTagOut1Closing() {
		return etSpeechTagOut1Closing.getText().toString();
	}

	//--------------------------------------------------------------------------

	private String getSpeechTagLeakageWireActive() {
		return etSpeechTagLeakageWireActive.getText().toString();
	}

	//--------------------------------------------------------------------------

	private String getSpeechTagLeakageWireInactive() {
		return etSpeechTagLeakageWireInactive.getText().toString();
	}

	//--------------------------------------------------------------------------

	private String getSpeechTagLeakageRfActive() {
		return etSpeechTagLeakageRfActive.getText().toString();
	}

	//--------------------------------------------------------------------------

	private String getSpeechTagLeakageRfInactive() {
		return etSpeechTagLeakageRfInactive.getText().toString();
	}

	//--------------------------------------------------------------------------

	private String getParamValueSpeechEnable() {
		return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
	}

	//--------------------------------------------------------------------------

	private Map<Integer, String> getSpeechTagsOfConnection() {

		Map<Integer, String> tagsOfConnection = new HashMap<>();

		// Uses the same parameter numbers the connection phrases were read from.
		tagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
		tagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

		return tagsOfConnection;
	}

	//---------------------------------------------------------------------------

	private String getSpeechTagConnected() {
		return etSpeechTagConnected.getText().toString();
	}

	//---------------------------------------------------------------------------

	private String getSpeechTagDisconnected() {
		return etSpeechTagDisconnected.getText().toString();
	}

	//---------------------------------------------------------------------------
    
	private String getOut1Name() {
		
		String text = etNameChOut1.getText().toString();
		
		return text;
	}
	
	//--------------------------------------------------------------------------
    
	private String getNameLeakageWire() {
		
		String text = etNameChLeakageWire.getText().toString();
		
		return text;
	}
	
	//--------------------------------------------------------------------------

	private String getNameLeakageRf() {

		String text = etNameChLeakageRf.getText().toString();

		return text;
	}

	//--------------------------------------------------------------------------

	private String getNameCounter() {

		return etNameChCounter.getText().toString();
	}

	//==========================================================================

	@Override
	public Map<Integer, ArrayList<String>> getAllCommandsTitles() {

		// Keys are channel numbers 0, 1 and 2, each with the on or open title first and the off or
		// close title second; a channel whose fields were never bound is left out.
		HashMap<Integer, ArrayList<String>> commandsTitles = new HashMap<>();

		if (etChOut1CommandOpen != null) {
			commandsTitles.put(0, getChOut1CommandsTitles());
		}
		// Only the first field of each pair is checked because both fields of a pair are bound
		// together after the same channel check.
		if (etChLeakageWireCommandActive != null) {
			commandsTitles.put(1, getChLeakageWireCommandsTitles());
		}
		if (etChLeakageRfCommandActive != null) {
			commandsTitles.put(2, getChLeakageRfCommandsTitles());
		}

		return commandsTitles;
	}

	// -------------------------------------------------------------------------

	private ArrayList<String> getChOut1CommandsTitles() {

		ArrayList<String> commands = new ArrayList<>();

		commands.add(etChOut1CommandOpen.getText().toString());
		commands.add(etChOut1CommandClose.getText().toString());

		return commands;
	}

	//--------------------------------------------------------------------------

	private ArrayList<String> getChLeakageWireCommandsTitles() {

		ArrayList<String> commands = new ArrayList<>();

		commands.add(etChLeakageWireCommandActive.getText().toString());
		commands.add(etChLeakageWireCommandInactive.getText().toString());

		return commands;
	}

	//--------------------------------------------------------------------------

	private ArrayList<String> getChLeakageRfCommandsTitles() {

		ArrayList<String> commands = new ArrayList<>();

		commands.add(etChLeakageRfCommandActive.getText().toString());
		commands.add(etChLeakageRfCommandInactive.getText().toString());

		return commands;
	}

	// =========================================================================

    @Override
	public void addChannelsGroups(Collection<String> channelsGroups) {

    }

    //--------------------------------------------------------------------------

	@Override
	public void removeChannelsGroups(Collection<String> channelsGroups) {

	}

	// =========================================================================

	@Override
	public void onControllerAliasChanged(String prevAlias, String newAlias) {

		// Updated first so the channel-name watchers insert names next to the new alias from now
		// on.
		controllerAlias = newAlias;

		// An empty previous alias cannot be matched, so the new alias is prefixed to every phrase
		// instead.
		if (prevAlias.equals("")) {
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
		}
		else {
			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
		}
	}

	//--------------------------------------------------------------------------

	private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String alias) {

		// Covers the two connection phrases and all eight channel phrases; one exception stops the
		// remaining fields and is only logged.
		try {
			//connect/disconnect
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, alias);
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, alias);

			//----------

			//out1
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Open, alias);
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Opening, alias);
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Close, alias);
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Closing, alias);

			//----------

			//leakage wire
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageWireActive, alias);
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageWireInactive, alias);

			//----------

			//leakage rf
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageRfActive, alias);
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageRfInactive, alias);
		}
		catch (Exception e) {

			MivoLinLogWriter.getInstance().
					addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
		}
	}

	//--------------------------------------------------------------------------

	private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText et, String alias) {

		// Prefixes without checking the text: open with alias Home becomes Home open.
		String strForWork = et.getText().toString();

		//-----

		strForWork = alias + " " + strForWork;

		//-----

		et.setText(strForWork);
	}

	//--------------------------------------------------------------------------

	private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {

		try {
			// Trimmed once here for every field, before the per-field replacement.
			prevAlias = prevAlias.trim();
			newAlias = newAlias.trim();

			//connect/disconnect
			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected,
					prevAlias, newAlias);

			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected,
					prevAlias, newAlias);

			//----------

			//out1
			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Open,
					prevAlias, newAlias);

			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Opening,
					prevAlias, newAlias);

			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Close,
					prevAlias, newAlias);

			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Closing,
					prevAlias, newAlias);

			//----------

			//leakage wire
			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageWireActive,
					prevAlias, newAlias);

			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageWireInactive,
					prevAlias, newAlias);

			//----------

			//leakage rf
			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageRfActive,
					prevAlias, newAlias);

			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagLeakageRfInactive,
					prevAlias, newAlias);
		}
		catch (Exception e) {

			MivoLinLogWriter.getInstance().
					addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
		}
	}

	//--------------------------------------------------------------------------

	private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(
			EditText et, String prevAlias, String newAlias)
	{
		// Word-bounded replace: with Home renamed Cottage, Home connected becomes Cottage
		// connected, while Homes stays untouched because it is not followed by a space.
		String strForWork = et.getText().toString();

		//-----

		strForWork = " " + strForWork + " ";

		//-----

		strForWork = strForWork.replace(" " + prevAlias + " ", " " + newAlias + " ");

		//-----

		strForWork = strForWork.trim();

		//-----

		et.setText(strForWork);
	}

	//==========================================================================

	@Override
	public boolean isWaitingForReceiveParams() {

		// True while the command is pending or the controller reports calibrating.
		return waitForCalibrating || sentCommandCalibrate;
	}

	//--------------------------------------------------------------------------

	@Override
	public String whyBanApplyParams() {

		// An empty string means applying is allowed; otherwise the calibrating message explains
		// the ban.
		return !sentCommandCalibrate && !waitForCalibrating ? "" :
				resources.getString(R.string.calibrating_ban_set_channels_and_params);
	}

	//--------------------------------------------------------------------------

	@Override
	public int getControllerModeCode() {

		// Matches the mode code passed to getModeByte in getModeFlagsAndSensorType.
		return 0;
	}

	//--------------------------------------------------------------------------

	@Override
	public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> eventInfo) {

	}

	//--------------------------------------------------------------------------

	@Override
	public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> eventInfo) {

		// Events for other controllers, or with no parameters, are ignored.
		ArrayList<ControllersParameter> params = eventInfo.get(controller.getIdentifier());

		if (params == null || params.size() == 0) {
			return;
		}

		//----------

		if (Leakage100Helper.isCalibratingAnyTap(params)) {
			// Any update showing calibration in progress swaps the dialog text; any other
			// non-empty update for this controller is handled as the end of calibration, even when
			// none was started.
			onStartCalibrate();
		}
		else {
			onStopCalibrate(params);
		}
	}

	//--------------------------------------------------------------------------

	private void onStartCalibrate() {

		waitForCalibrating = true;
		// The command is now acknowledged, so the pending flag gives way to waitForCalibrating.
		sentCommandCalibrate = false;

		showCircleDialog(AppCore.getContext().getString(R.string.calibrating));
	}

	//--------------------------------------------------------------------------

	private void onStopCalibrate(ArrayList<ControllersParameter> params) {

		waitForCalibrating = false;
		sentCommandCalibrate = false;

		// Returns at once when no circle dialog exists, as for an ordinary update.
		stopDialog();

		String newDelaysOn;
		String newAmperages;

		ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, params);

		// A parameter missing from this update keeps the text already shown; the delay is in
		// tenths, as in showDelayOnOfTap1.
		newDelaysOn = param == null ? tvOut1DelayOn.getText().toString() :
				String.valueOf(param.getValue() / 10.0f);

		//----------

		param = ControllersParametersHelper.getParamByNumber(2, params);

		newAmperages = param == null ? tvOut1Amperage.getText().toString() :
				String.valueOf(param.getValue());

		//----------

		updateDelayOnAndAmperage(newDelaysOn, newAmperages);

		// The message is built while calibratingTap1 is still set and the flag is cleared only
		// afterwards, so an update not caused by this screen's button yields an empty message and
		// no dialog.
		showDialogNewDelayOnAndAmperage(newDelaysOn, newAmperages);

		//--------------------------------------------------

		calibratingTap1 = false;
	}

	//--------------------------------------------------------------------------

	private void updateDelayOnAndAmperage(String delaysOn, String amperages) {

		tvOut1DelayOn.setText(delaysOn);

		tvOut1Amperage.setText(amperages);
	}

	//--------------------------------------------------------------------------

	private void showDialogNewDelayOnAndAmperage(String delaysOn, String amperages) {

		// An empty message, meaning no calibration from this screen, shows nothing.
		String msg = getTextForDialogNewDelayOnAndAmperage(delaysOn, amperages);

		//----------

		if (msg.length() == 0) {
			return;
		}

		//----------

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				ThemeHelper.getIdInResourceAlertDialogTheme());

		//-----------------------------------------------------------

		String title = resources.getString(R.string.param_leakage_dialog_after_calibrating_title);

		builder.setCustomTitle(createDialogTitle(title));

		//-----------------------------------------------------------

		builder.setMessage(msg);

		//-----------------------------------------------------------

		String but_close = resources.getString(R.string.but_close);

		builder.setPositiveButton(but_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				VibrateHelper.vibrateIfNecessary();

				//-----

				dialog.dismiss();
			}
		});

		//-----------------------------------------------------------

		builder.setCancelable(true);

		//------------------------------------------------

		try {
			// The builder is prepared on the calling thread, which may be a worker, while creating
			// and showing the dialog are posted to the UI thread.
			postOnUiThread(new Runnable() {
				@Override
				public void run() {

					final AlertDialog alertDialog = builder.create();

					alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {

							// Buttons are styled in the show listener, because an AlertDialog
							// creates its buttons only when it is shown.
							ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
						}
					});

					alertDialog.show();
				}
			});
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogNewDelayOnAndAmperage() Exception = " + e);
		}
	}

	//--------------------------------------------------------------------------

	private String getTextForDialogNewDelayOnAndAmperage(String delaysOn, String amperages) {

		String res = "";

		//------

		if (calibratingTap1) {

			String out1Name = getOut1Name();

			// The format string receives the output name, delay and amperage in that order.
			res = resources.getString(R.string.param_leakage_dialog_after_calibrating_text,
					out1Name, delaysOn, amperages);
		}

		//------

		return res;
	}

	//--------------------------------------------------------------------------

	@Override
	public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> eventInfo) {

	}

	//--------------------------------------------------------------------------

	private void showCircleDialog(final String dialogText) {

		try {
			postOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Already on the UI thread, so the direct dismiss drops any earlier circle
					// dialog before the field is replaced.
					stopDialog_CurrentThread();

					dialog = new CircleServiceDialog(activity, dialogText);

					// Touching outside does not close it; cancelling through back still can, and
					// that clears circleDialogShown.
					dialog.setCanceledOnTouchOutside(false);

					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

							VibrateHelper.vibrateIfNecessary();

							//----------

							circleDialogShown = false;
						}
					});

					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							// This is the signal waitingForDialogShown polls for.
							circleDialogShown = true;
						}
					});

					//----------

					try {
						// A failed show is only logged; the flag then stays false and the waiting
						// thread gives up after its timeout.
						dialog.show();
					}
					catch (Exception e) {
						MivoLinLogWriter.getInstance().
								addLog(TAG_LOG + "showCircleDialog() dialog.show() Exception = " + e);
					}
				}
			});
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showCircleDialog() Exception = " + e);
		}
	}

	//---------------------------------------------------------------------------

	private void stopDialog() {

		// The null check runs on the calling thread; the posted block checks again because the
		// field may change before it runs.
		if (dialog == null) {
			return;
		}

		//-------------------------------------------

		try {
			postOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (dialog != null && dialog.isShowing()) {

						try {
							dialog.dismiss();
						}
						catch (Exception e) {
							MivoLinLogWriter.getInstance().
									addLog(TAG_LOG + "stopDialog() 1 Exception = " + e);
						}
					}

					//----------

					dialog = null;
					// Clearing the flag keeps a later calibrate tap waiting for its own new
					// dialog.
					circleDialogShown = false;
				}
			});
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog() 2 Exception = " + e);
		}
	}

	//---------------------------------------------------------------------------

	private void stopDialog_CurrentThread() {

		// Must be called on the UI thread, since it dismisses directly instead of posting.
		if (dialog == null) {
			return;
		}

		//-------------------------------------------

		try {
			if (dialog.isShowing()) {

				try {
					dialog.dismiss();
				}
				catch (Exception e) {
					MivoLinLogWriter.getInstance().
							addLog(TAG_LOG + "stopDialog_CurrentThread() 1 Exception = " + e);
				}
			}

			//----------

			dialog = null;
			circleDialogShown = false;
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog_CurrentThread() 2 Exception = " + e);
		}
	}

	//---------------------------------------------------------------------------

	@Override
	public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {

		// Always an empty map, so this view supplies no allowable channel values.
		return new LinkedHashMap<>();
	}

	//---------------------------------------------------------------------------
}
