package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Parameters screen for a relay with a sensor input. It covers the names of the output, button and
 * two input channels, the spoken phrases for the output and button, the regulator mode spinner and
 * the output off-delay.
 */
public class RelayWithSensorParametersView extends ControllerParametersViewBase {

    private void decorViewsTemperature() {
        setMeasureForParamTitles(ModeSensorHelper.MEA_TEMPERATURE);
    }

	private View mainView;

	private ArrayList<ControllersParameter> controllerParams;

	private String controllerAlias;

	private boolean canUseDecimalTimeoutAndZeroTimeout;
	
	private TextView tvRegulatorChOut;
	
	private EditText etChOutDelayOff;

	private EditText etRelayChOutName;

	private EditText etRelayChInButtonName;

	private EditText etRelayChInName;

	private EditText etRelayChIn2Name;

	private EditText etSpeechTagOutOnRelay;

	private EditText etSpeechTagOutOffRelay;

	private EditText etSpeechTagInButtonOnRelay;

	private EditText etSpeechTagInButtonOffRelay;
	
	private Drawable arrowDown;

	private Drawable arrowUp;

	private Resources r;
	
	private Spinner spRegulatorMode;
	
	/**
	 * Insertion order matters here. values() is passed together with a spinner position, so its
	 * order must match the order of the spinner items.
	 */
	private LinkedHashMap<String, Byte> sensorsTypesByTitles;

	private ArrayAdapter<String> spArrayAdapterRegulatorMode;

	/**
	 * MIN_VALUE means no regulator mode has been applied yet. The deviation and min/max watchers
	 * validate against this field, so it should hold the mode currently shown.
	 */
	private int prevVisualMode = Integer.MIN_VALUE;

	/**
	 * -128 marks that no sensor type has been chosen. In that case getCurrentSensorType derives
	 * the type from the mode parameter value.
	 */
	private byte prevSelectedSensorType = -128;
	
	private void initEditTextRelayChOutName() {
		etRelayChOutName = (EditText) mainView.findViewById(R.id.params_relay_sonoff_ch1_name);

		try {
			Channel chOut = controller.getChannel(0);
			String tempName = "";
			if (chOut != null)
				tempName = chOut.getName();
			if (tempName == null || tempName.equals(""))
				tempName = r.getString(R.string.controllers_channel_out);
			else
				tempName = controller.getChannel(0).getName();
			// The text is set before the watcher is attached. Because of that, loading the stored
			// name does not insert it into the speech tags.
			etRelayChOutName.setText(tempName);
		} catch (Exception e) {
            // Any failure while reading the channel leaves the field blank. The listeners below
            // are still attached.
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView initEditTextRelayChOutName() Exception = " + e);
			etRelayChOutName.setText("");
		}

		etRelayChOutName.setOnFocusChangeListener(etFocusChangeListener);
		etRelayChOutName.addTextChangedListener(createTextWatcherForOutNameRelay());
	}

	private TextWatcher createTextWatcherForOutNameRelay() {
		return new TextWatcher() {
			// Holds the whole field text as it was before the latest edit.
			String prevAlias = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String newAlias = s.toString();
				// If the field was empty, the new name is inserted into both phrases. Otherwise
				// every whole-word occurrence of the old name is replaced.
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTags(newAlias);
				} else {
					replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
				}
			}

			private void addNewAliasToSpeechTags(String alias) {
				// Padding with spaces lets the controller alias match as a whole word, even at the
				// start or end of the phrase. The insert position is just past the space that
				// follows the first match. If the alias is absent, the position is 0, the start of
				// the phrase.
				String speechText = " " + etSpeechTagOutOnRelay.getText() + " ";
				int position = 0;
				if (speechText.contains(" " + controllerAlias + " ")) {
					position = speechText.indexOf(" " + controllerAlias + " ");
					position = position + controllerAlias.length() + 2;
				}
				String seechTextNew = StringHelper.insertSubstring(speechText, " " + alias + " ", position);
				seechTextNew = seechTextNew.trim();
				etSpeechTagOutOnRelay.setText(seechTextNew);

				speechText = " " + etSpeechTagOutOffRelay.getText() + " ";
				position = 0;
				if (speechText.contains(" " + controllerAlias + " ")) {
					position = speechText.indexOf(" " + controllerAlias + " ");
					position = position + controllerAlias.length() + 2;
				}
				seechTextNew = StringHelper.insertSubstring(speechText, " " + alias + " ", position);
				seechTextNew = seechTextNew.trim();
				etSpeechTagOutOffRelay.setText(seechTextNew);
			}

			private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {
				// Both names are trimmed before matching. Surrounding spaces typed into the name
				// field therefore do not stop a replacement.
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();

				String speechText = " " + etSpeechTagOutOnRelay.getText().toString() + " ";
				// String.replace swaps every whole-word occurrence, not just the first.
				speechText = speechText.replace(" " + prevAlias + " ", " " + newAlias + " ");
				speechText = speechText.trim();
				etSpeechTagOutOnRelay.setText(speechText);

				speechText = " " + etSpeechTagOutOffRelay.getText().toString() + " ";
				speechText = speechText.replace(" " + prevAlias + " ", " " + newAlias + " ");
				speechText = speechText.trim();
				etSpeechTagOutOffRelay.setText(speechText);
			}
		};
	}

	private void initEditTextRelayChInButtonName() {
		etRelayChInButtonName = (EditText) mainView.findViewById(R.id.params_relay_sonoff_in1_name);

		try {
			Channel chInButton = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
			String tempName = "";
			if (chInButton != null)
				tempName = chInButton.getName();
			if (tempName == null || tempName.equals(""))
				tempName = r.getString(R.string.controllers_channel_button);
			etRelayChInButtonName.setText(tempName);
		} catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView initEditTextRelayChInButtonName() Exception = " + e);
			etRelayChInButtonName.setText("");
		}

		etRelayChInButtonName.setOnFocusChangeListener(etFocusChangeListener);
		etRelayChInButtonName.addTextChangedListener(createTextWatcherForInButtonNameRelay());
	}

	private TextWatcher createTextWatcherForInButtonNameRelay() {
		return new TextWatcher() {
			String prevAlias = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String newAlias = s.toString();
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTags(newAlias);
				} else {
					replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
				}
			}

			private void addNewAliasToSpeechTags(String alias) {
				String speechText = " " + etSpeechTagInButtonOnRelay.getText() + " ";
				int position = 0;
				if (speechText.contains(" " + controllerAlias + " ")) {
					position = speechText.indexOf(" " + controllerAlias + " ");
					position = position + controllerAlias.length() + 2;
				}
				String seechTextNew = StringHelper.insertSubstring(speechText, " " + alias + " ", position);
				seechTextNew = seechTextNew.trim();
				etSpeechTagInButtonOnRelay.setText(seechTextNew);

				speechText = " " + etSpeechTagInButtonOffRelay.getText() + " ";
				position = 0;
				if (speechText.contains(" " + controllerAlias + " ")) {
					position = speechText.indexOf(" " + controllerAlias + " ");
					position = position + controllerAlias.length() + 2;
				}
				seechTextNew = StringHelper.insertSubstring(speechText, " " + alias + " ", position);
				seechTextNew = seechTextNew.trim();
				etSpeechTagInButtonOffRelay.setText(seechTextNew);
			}

			private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();

				String speechText = " " + etSpeechTagInButtonOnRelay.getText().toString() + " ";
				speechText = speechText.replace(" " + prevAlias + " ", " " + newAlias + " ");
				speechText = speechText.trim();
				etSpeechTagInButtonOnRelay.setText(speechText);

				speechText = " " + etSpeechTagInButtonOffRelay.getText().toString() + " ";
				speechText = speechText.replace(" " + prevAlias + " ", " " + newAlias + " ");
				speechText = speechText.trim();
				etSpeechTagInButtonOffRelay.setText(speechText);
			}
		};
	}

	private void initEditTextRelayChInName() {
		etRelayChInName = (EditText) mainView.findViewById(R.id.params_relay_sonoff_in2_name);

		try {
			Channel chIn = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

			String tempName = "";
			if (chIn != null) {
				tempName = chIn.getName();
			}
			// A stored name equal to the temperature title counts as unnamed and gets the generic
			// input title. The humidity title is handled the same way for the second input.
			if (tempName == null || tempName.equals("") || tempName.equals(r.getString(R.string.controllers_channel_temperature)))
				tempName = r.getString(R.string.controllers_channel_in1);
			etRelayChInName.setText(tempName);
		} catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView initEditTextRelayChInName() Exception = " + e);
			etRelayChInName.setText("");
		}

		etRelayChInName.setOnFocusChangeListener(etFocusChangeListener);
	}

	private void initEditTextRelayChIn2Name() {
		etRelayChIn2Name = (EditText) mainView.findViewById(R.id.params_relay_sonoff_in3_name);

		try {
			Channel chIn = ChannelsHelper.getChannelByNumb(controller.getChannels(), getNumberOfChannelIn2());

			String tempName = "";
			if (chIn != null) {
				tempName = chIn.getName();
			}
			if (tempName == null || tempName.equals("") || tempName.equals(r.getString(R.string.controllers_channel_humidity)))
				tempName = r.getString(R.string.controllers_channel_in2);
			etRelayChIn2Name.setText(tempName);
		} catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView initEditTextRelayChInName() Exception = " + e);
			etRelayChIn2Name.setText("");
		}

		etRelayChIn2Name.setOnFocusChangeListener(etFocusChangeListener);
	}	
	
	private int getNumberOfChannelIn2() {
		// ESP-01 and other relays use the same channel number here
		ControllersHelper.isEsp01(controller);
		return 3;
	}

	private void initLlRegulatorChOut() {
		tvRegulatorChOut = (TextView) findViewById(R.id.tv_relay_temp_hum_param_out_container);
		// The arrow shows the container state: down means collapsed and up means expanded. The
		// click handler keeps the two in step.
		tvRegulatorChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
		tvRegulatorChOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (findViewById(R.id.ll_relay_temp_hum_param_out_container).getVisibility() == View.VISIBLE) {
					tvRegulatorChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
					findViewById(R.id.ll_relay_temp_hum_param_out_container).setVisibility(View.GONE);
				} else {
					tvRegulatorChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
					findViewById(R.id.ll_relay_temp_hum_param_out_container).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initSpinnerRegulatorMode() {
		// With hardware parameters disabled, the mode row is hidden and spRegulatorMode stays
		// unassigned here.
		if(hardwareParamsDisable) {
			mainView.findViewById( R.id.params_relay_temp_hum_relay_mode_container).setVisibility(View.GONE);
			return;
		}
		
		spRegulatorMode = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_relay_mode);

		ControllersParameter param = ControllersParametersHelper.getParamByNumber(0, controllerParams);

		// Without parameter 0, the spinner gets no items from initSpinner and no selection
		// listener.
		if(param==null) {
			return;
		}
		int index = getIndexForSpinnerRegulatorMode(param.getValue());

		// A stored mode outside the adapter range falls back to the first item.
		if (index >= spArrayAdapterRegulatorMode.getCount()) {
			index = 0;
		}
		
		initSpinner(spRegulatorMode, spArrayAdapterRegulatorMode, index);
		spRegulatorMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VibrateHelper.vibrateIfNecessary();

				int mode = getVisualModeOfRegulator();

				initSpinnerRegulatorSensorType(mode);
				initButSensorTypeInfo();
				// needSetDefaultValuesOfParamsRegulator still sees the previous mode at this
				// point. prevVisualMode is updated before the defaults are written because the
				// deviation and min/max watchers validate new text against it.
				if (needSetDefaultValuesOfParamsRegulator(mode)) {
					prevVisualMode = mode;
					initDefaultValuesOfParamsRegulator(mode);
				}

				// Views are decorated by spinner position, not by the visual mode code.
				decorRegulatorViewsByMode(position);
				prevVisualMode = mode;
				spRegulatorMode.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}	

	private int getVisualModeOfRegulator() {
		return ModeSensorHelper.getVisualModeCodeByNumber(spRegulatorMode.getSelectedItemPosition(), sensorsTypesByTitles.values());
	}

	private int getIndexForSpinnerRegulatorMode(int param) {
		getCurrentSensorType(param);
		RelaySonoff100Helper.getInstance().getModeCode(param);
		int numbInModeSensor = ModeSensorHelper.getModeNumberFromModeParamValue(param, sensorsTypesByTitles.values());
		return numbInModeSensor;
	}

	private byte getCurrentSensorType(int value) {
		return prevSelectedSensorType == -128 ? ModeSensorHelper.getSensorTypeByValueOfModeParam(value) : prevSelectedSensorType;
	}

	private void decorRegulatorViewsByMode(int viewPosition) {
		try {
			// Positions come in pairs per quantity. CO2 and dust have one position each. Any
			// position above 9 leaves the views unchanged, and exceptions are only logged.
			switch (viewPosition) {
			case 0:
			case 1:
				// Temperature
				decorViewsTemperature();
				break;
			case 2:
			case 3:
				// Humidity
				decorViewsHumidity();
				break;
			case 4:
			case 5:
				// Pressure
				decorViewsPressure();
				break;
			case 6:
			case 7:
				// Luminous_flux
				decorViewsLuminosity();
				break;
			case 8:
				// CO2
				decorViewsCO2Mode();
				break;
			case 9:
				// Dust
				decorViewsDustMode();
				break;
			}
		} catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView decorRegulatorViewsByMode() Exception = " + e);
		}
	}

	private TextWatcher createNewDelayOnOffTextWatcher() {
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is allowed and also forgets the last accepted text.
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                // A lone "0" clears the remembered text. If the check below rejects it, the field
                // is emptied rather than restored.
                if (editable.toString().equals("0")) {
                    previousText = "";  // not allow 0
                }

                if (ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else
                	editable.replace(0, editable.length(), previousText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
	}

    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() == 0){
                    previousText = "";
                    return;
                }

                // Here "0" may still pass the check below, in which case it becomes the remembered
                // text.
                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                // The value must be a valid delay and have at most one digit after the decimal
                // point.
                if (ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) &&
                        StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else
                    editable.replace(0, editable.length(), previousText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
	}

    private TextWatcher createTextWatcherForRegulatorDeviations() {
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                // Validity and format depend on prevVisualMode, so the same text can be accepted
                // in one mode and rejected in another.
                if (ModeSensorHelper.isValueCorrect(prevVisualMode, editable.toString()) &&
                        ModeSensorHelper.isCorrectFormatOfValue(prevVisualMode, editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else
                    editable.replace(0, editable.length(), previousText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
	}

    private TextWatcher createTextWatcherForRegulatorMinMaxValue() {
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                if (ModeSensorHelper.isValueCorrect(prevVisualMode, editable.toString()) &&
                        ModeSensorHelper.isCorrectFormatOfValue(prevVisualMode, editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else
                    editable.replace(0, editable.length(), previousText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
	}

	private void initEditTextDelayOffChOut() {
		if(hardwareParamsDisable) {
			mainView.findViewById( R.id.params_relay_sonoff_ch1_delay_off_container).setVisibility(View.GONE);			
			return;
		}
		
		etChOutDelayOff = (EditText) mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_off);
		// Parameter 3 holds the output channel's off delay.
		initEditTextOfParamWithNotZeroValue(etChOutDelayOff, 3);
		// Decimal input and the zero-allowing watcher are used only together. Otherwise the
		// keyboard is integer-only and zero is rejected.
		etChOutDelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
				: InputType.TYPE_CLASS_NUMBER);
		etChOutDelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createNewDelayOnOffTextWatcher());
	}

	/**
	 * Fills a field from the given parameter number. If the parameter is missing, the field stays
	 * empty and no focus listener is attached.
	 */
	private void initEditTextOfParamWithNotZeroValue(EditText et, int numberOfParam) {
		ControllersParameter paramDelayOnOffChOut = ControllersParametersHelper.getParamByNumber(numberOfParam, controllerParams);

		if(paramDelayOnOffChOut==null) {
			return;
		}
		int value = paramDelayOnOffChOut.getValue();
		// Zero is raised to 1 only for the integer display. The decimal branch reads the raw value
		// in tenths, so 25 shows as "2.5" and 0 shows as "0.0".
		if (value == 0){
			value = 1;
		}

		// decimal timeouts are stored in tenths of a second
		String resultValueOfParam = canUseDecimalTimeoutAndZeroTimeout ? String.valueOf(((double) paramDelayOnOffChOut.getValue() / 10)) : String
				.valueOf(value);
		et.setText(resultValueOfParam);

		et.setOnFocusChangeListener(etFocusChangeListener);
	}
}
