package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

/**
 * Editor for a controller's three output names, two input names, timing parameters and speech-tag
 * strings. Renaming a channel rewrites that channel's on/off speech tags as the user types.
 */
public class ThreeOutThreeInParametersView extends ControllerParametersViewBase {
	
	private View mainView;
	private Resources r;
	
	private EditText chOut1Name;
	private EditText chOut2Name;
	private EditText chOut3Name;
	private EditText chIn1Name;
	private EditText chIn2Name;
	
	private EditText etLiftBlockTime;
	private EditText etRotationMaxTime;
	private EditText etRotationBlockTime;
	private EditText etComfortLowerPercentage;
	private EditText etComfortRotationStepsCount;
	
	private EditText etSpeechTagOut1OnUsual;
	private EditText etSpeechTagOut1OffUsual;
	
	private EditText etSpeechTagOut2OnUsual;
	private EditText etSpeechTagOut2OffUsual;
	
	private EditText etSpeechTagOut3OnUsual;
	private EditText etSpeechTagOut3OffUsual;
	
	private EditText etSpeechTagIn1On;
	private EditText etSpeechTagIn1Off;
	
	private EditText etSpeechTagIn3On;
	private EditText etSpeechTagIn3Off;
	
	/**
	 * The speech-tag watchers look for this alias as a whole word and insert a newly typed channel
	 * name right after it.
	 */
	private String controllerAlias;
	
	
	/**
	 * When hardwareParamsDisable is set, the whole row is hidden and etLiftBlockTime stays null,
	 * so later readers of this field must allow for null.
	 */
	private void initEditTextLiftBlockTime() {
		
		
		if (hardwareParamsDisable) {
			mainView.findViewById(R.id.params_relay133_lift_block_time_container).setVisibility(View.GONE);
			return;
		}
		
		etLiftBlockTime = (EditText) 
				mainView.findViewById(R.id.params_relay133_lift_block_time);
		
		// The stored value of parameter 3 is shown divided by 10.
		initEditTextOfParamWithNotZeroValue(etLiftBlockTime, 3);
		
		etLiftBlockTime.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
		 // The watcher is added after the text is filled, so the initial value does not pass
		 // through it; setText fires any attached TextWatcher.
		 etLiftBlockTime.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
		 
	}
	
	private void initEditTextRotationMaxTime() {
		
		if (hardwareParamsDisable) {
			mainView.findViewById(R.id.params_relay133_rotation_timeout_container).setVisibility(View.GONE);
			return;
		}
		
		etRotationMaxTime = (EditText) 
				mainView.findViewById(R.id.params_relay133_rotation_timeout);
		
		
		initEditTextOfParamWithNotZeroValue(etRotationMaxTime, 6);
		
		etRotationMaxTime.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
		
		etRotationMaxTime.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
		
	}
	
	
	private void initEditTextRotationBlockTime() {

		
		if (hardwareParamsDisable) {
			mainView.findViewById(R.id.params_relay133_rotation_block_timeout_container).setVisibility(View.GONE);
			return;
		}
		
		etRotationBlockTime = (EditText) 
				mainView.findViewById(R.id.params_relay133_rotation_block_timeout);
		
		// Unlike the two timing fields above, a missing parameter here still puts "0.0" in the
		// field.
		initEditTextOfParam(etRotationBlockTime, 7);
		
		etRotationBlockTime.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
		
		etRotationBlockTime.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
		
	}
	
	
	private void initEditTextComfortLowerPercentage() {
		
		if (hardwareParamsDisable) {
			mainView.findViewById(R.id.params_relay133_comfort_lower_percentage_container).setVisibility(View.GONE);
			return;
		}
		
		etComfortLowerPercentage = (EditText) 
				mainView.findViewById(R.id.params_relay133_comfort_lower_percentage);
		
		// Integer parameters are shown as stored, without the divide-by-10 scaling.
		initEditTextOfIntegerParam(etComfortLowerPercentage, 18);
		
		// Bounds passed for the percentage are 0 to 100.
		etComfortLowerPercentage.addTextChangedListener(createIntegerTextWatcher(0, 100));
		
	}
	
	
	private void initEditTextComfortRotationStepsCount() {
		
		if (hardwareParamsDisable) {
			mainView.findViewById(R.id.params_relay133_comfort_rotation_count_container).setVisibility(View.GONE);
			return;
		}
		
		etComfortRotationStepsCount = (EditText) 
				mainView.findViewById(R.id.params_relay133_comfort_rotation_count);
		
		initEditTextOfIntegerParam(etComfortRotationStepsCount, 19);
		
		// Bounds passed for the step count are 0 to 10.
		etComfortRotationStepsCount.addTextChangedListener(createIntegerTextWatcher(0, 10));
		
	}	
	
	
	/**
	 * Заполняет editText для параметра, значение которого должно быть ненулевым
	 */
	private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber) {
		
		ControllersParameter param = 
				ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
		
		// With no such parameter, the field keeps its layout text and gets no focus listener.
		if (param == null) return;
		
		// The double cast keeps the fraction, e.g. a stored 35 is shown as "3.5".
		et.setText(String.valueOf(((double)param.getValue())/10));		
		et.setOnFocusChangeListener(etFocusChangeListener);
		
	}	
	
	
	
	
	/**
	 * Заполняет editText для параметра
	 */
	private void initEditTextOfParam(EditText et, int paramNumber) {
		
		ControllersParameter param = 
				ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
		
		// A missing parameter shows "0.0" and, as above, gets no focus listener.
		if (param == null) {
			et.setText("0.0");
			return;
		}
		
		String paramValue = String.valueOf(param.getValue()/10);		
		
		// A zero value is written as "0.0" so it matches the decimal form of the other timing
		// fields.
		et.setText((paramValue.equals("") || paramValue.equals("0"))? "0.0" : paramValue);		
		et.setOnFocusChangeListener(etFocusChangeListener);		
	}
	
	
	
	
	/**
	 * Заполняет editText для параметра, который имеет целочисленный тип
	 */
	private void initEditTextOfIntegerParam(EditText et, int paramNumber) {
		
		ControllersParameter param = 
				ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
		
		if (param == null) {
			et.setText("0");
			return;
		}
		
		String paramValue = String.valueOf(param.getValue());
		
		// A zero value is written as "0".
		et.setText((paramValue.equals("") || paramValue.equals("0"))? "0" : paramValue);
		et.setOnFocusChangeListener(etFocusChangeListener);
		
	}	
	
	
	
	
	
	private void initEditTextOut1Name() {
		
		chOut1Name = (EditText) mainView.findViewById(R.id.params_relay133_out1_name);
		
		try {
			
			// Channel numbers start at 0. Output 1 is channel 0, then outputs 2 and 3 are channels
			// 1 and 2, and inputs 1 and 2 are channels 3 and 4.
			Channel ch0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
			// If the channel is missing, the default name from resources is shown.
			String channelName = (ch0 == null)? 
					r.getString(R.string.controllers_channel_out1) :
						ch0.getName();		
			
			chOut1Name.setText(channelName);
										
			
		} catch (Exception e) {
			
			e.printStackTrace();
			MivoLinLogWriter.getInstance().addLog
			("cTwoOutTwoInParametersView initEditTextOut1Name() Exception = " + e);			
			// If the lookup fails, the field is left empty. The listeners below are still
			// attached.
			chOut1Name.setText("");	
			
		}
		
		chOut1Name.setOnFocusChangeListener(etFocusChangeListener);	
		 
		// This is attached after setText, so loading the stored name does not rewrite the speech
		// tags.
		chOut1Name.addTextChangedListener(createTextWatcherForOut1Name());
		
	}
	
	
	
	
	
	/**
	 * This watcher keeps the output 1 on/off speech strings in step with the name field, one edit
	 * at a time.
	 */
	private TextWatcher createTextWatcherForOut1Name() {
		
		return new TextWatcher() {
			
			String prevAlias = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// This captures the whole text before each edit, not just the changed span.
				prevAlias = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newAlias = s.toString();
				
				// An empty previous name means there is nothing to replace, so the name is
				// inserted instead. For example, typing "ab" into an empty field first inserts
				// "a", then replaces "a" with "ab". Clearing the field sends later typing through
				// this insert path again.
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTagsOfOut1(newAlias);					
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);					
				}
			}
			
			
			/**
			 * добавляет новый алиас в строки вкл/выкл для речевых сообщений выхода 1
			 */
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				
				
				// вставляем новый алиас после наименования контроллера во включенном состоянии выхода
				String onUsualSpeech = " " + etSpeechTagOut1OnUsual.getText() + " ";
				// Both sides are padded with spaces so the alias matches only as a whole word,
				// even at the start or end. For example, with alias "hall" in " turn hall on ",
				// indexOf gives 5, and 5 + 4 + 2 = 11 points just past the space after "hall".
				// Without the alias, insertion goes at position 0.
				int startPosition = (onUsualSpeech.contains(" " + controllerAlias + " "))? 
										(onUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
											0; // вставка в начало списка
				// Trimming removes the padding added above.
				onUsualSpeech = StringHelper.insertSubstring(onUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagOut1OnUsual.setText(onUsualSpeech);

				
				
				// вставляем новый алиас после наименования контроллера в выключенном состоянии выхода
				String offUsualSpeech = " " + etSpeechTagOut1OffUsual.getText() + " ";
				// The off string uses the same rule as the on string.
				startPosition = offUsualSpeech.contains(" " + controllerAlias + " ")? 
						(offUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
								0;
				offUsualSpeech = StringHelper.insertSubstring(offUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagOut1OffUsual.setText(offUsualSpeech);				
			}

			
			
			
			/**
			 * заменяет предыдущий на новый алиас в строках вкл/выкл для речевых сообщений выхода 1
			 */
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				
				// Both names are trimmed so that spaces typed around a name do not stop the
				// whole-word match.
				String trimPrevAlias = prevAlias.trim();
				String trimNewAlias = newAlias.trim();
				
				// The padding lets the first and last words match. Every whole-word occurrence is
				// replaced, and "hall" does not match inside "halls".
				String onUsualSpeech = " " + etSpeechTagOut1OnUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				onUsualSpeech = onUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();								
				etSpeechTagOut1OnUsual.setText(onUsualSpeech);
				
				
				String offUsualSpeech = " " + etSpeechTagOut1OffUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				offUsualSpeech = offUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();
				etSpeechTagOut1OffUsual.setText(offUsualSpeech);
				
			}
			
		};
		
	}
	
	
	
	
	
	/**
	 * Output 2 is built the same way as output 1, using channel 1 and the output 2 speech fields.
	 */
	private void initEditTextOut2Name() {
		
		chOut2Name = (EditText) mainView.findViewById(R.id.params_relay133_out2_name);
		
		try {
			
			Channel ch1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
			String channelName = (ch1 == null)? 
					r.getString(R.string.controllers_channel_out2) :
						ch1.getName();		
			
			chOut2Name.setText(channelName);
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			MivoLinLogWriter.getInstance().addLog
			("cTwoOutTwoInParametersView initEditTextOut2Name() Exception = " + e);			
			chOut2Name.setText("");	
			
		}
		
		
		chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
		
		chOut2Name.addTextChangedListener(createTextWatcherForOut2Name());
		
	}
	
	

	
	
	/**
	 * This has the same insert-or-replace logic as the output 1 watcher, applied to the output 2
	 * on/off strings.
	 */
	private TextWatcher createTextWatcherForOut2Name() {
		
		return new TextWatcher() {
			
			String prevAlias = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newAlias = s.toString();
				
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTagsOfOut2(newAlias);					
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut2(prevAlias, newAlias);					
				}
			}
			
			
			/**
			 * добавляет новый алиас в строки вкл/выкл для речевых сообщений выхода 2
			 */
			private void addNewAliasToSpeechTagsOfOut2(String newAlias) {
				
				
				// вставляем новый алиас после наименования контроллера во включенном состоянии выхода
				String onUsualSpeech = " " + etSpeechTagOut2OnUsual.getText() + " ";
				
				
				// The insertion point is just past the space that follows the controller alias, or
				// 0 if the alias is absent.
				int startPosition = (onUsualSpeech.contains(" " + controllerAlias + " "))? 
										(onUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
											0; // вставка в начало списка
				onUsualSpeech = StringHelper.insertSubstring(onUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagOut2OnUsual.setText(onUsualSpeech);

				
				
				// вставляем новый алиас после наименования контроллера в выключенном состоянии выхода
				String offUsualSpeech = " " + etSpeechTagOut2OffUsual.getText() + " ";
				startPosition = offUsualSpeech.contains(" " + controllerAlias + " ")? 
						(offUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
								0;
				offUsualSpeech = StringHelper.insertSubstring(offUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagOut2OffUsual.setText(offUsualSpeech);				
			}

			
			
			
			/**
			 * заменяет предыдущий на новый алиас в строках вкл/выкл для речевых сообщений выхода 2
			 */
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut2(String prevAlias, String newAlias) {
				
				// Both names are trimmed before the whole-word replacement in the padded strings.
				String trimPrevAlias = prevAlias.trim();
				String trimNewAlias = newAlias.trim();
				
				String onUsualSpeech = " " + etSpeechTagOut2OnUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				onUsualSpeech = onUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();								
				etSpeechTagOut2OnUsual.setText(onUsualSpeech);
				
				
				String offUsualSpeech = " " + etSpeechTagOut2OffUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				offUsualSpeech = offUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();
				etSpeechTagOut2OffUsual.setText(offUsualSpeech);
				
			}
			
		};
		
	}	
	
	
	
	
	/**
	 * Output 3 is built the same way and reads channel 2.
	 */
	private void initEditTextOut3Name() {
		
		chOut3Name = (EditText) mainView.findViewById(R.id.params_relay133_out3_name);
		
		try {
			
			Channel ch1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
			String channelName = (ch1 == null)? 
					r.getString(R.string.controllers_channel_out3) :
						ch1.getName();		
			
			chOut3Name.setText(channelName);
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			MivoLinLogWriter.getInstance().addLog
			("cTwoOutTwoInParametersView initEditTextOut3Name() Exception = " + e);			
			chOut3Name.setText("");	
			
		}
		
		
		chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
		
		chOut3Name.addTextChangedListener(createTextWatcherForOut3Name());
		
	}	
	
	
	
	
	/**
	 * This has the same insert-or-replace logic, applied to the output 3 on/off strings.
	 */
	private TextWatcher createTextWatcherForOut3Name() {
		
		return new TextWatcher() {
			
			String prevAlias = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newAlias = s.toString();
				
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTagsOfOut3(newAlias);					
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut3(prevAlias, newAlias);					
				}
			}
			
			
			/**
			 * добавляет новый алиас в строки вкл/выкл для речевых сообщений выхода 3
			 */
			private void addNewAliasToSpeechTagsOfOut3(String newAlias) {
				
				
				// вставляем новый алиас после наименования контроллера во включенном состоянии выхода
				String onUsualSpeech = " " + etSpeechTagOut3OnUsual.getText() + " ";
				// The insertion point is just past the space that follows the controller alias, or
				// 0 if the alias is absent.
				int startPosition = (onUsualSpeech.contains(" " + controllerAlias + " "))? 
										(onUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
											0; // вставка в начало списка
				onUsualSpeech = StringHelper.insertSubstring(onUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagOut3OnUsual.setText(onUsualSpeech);

				
				
				// вставляем новый алиас после наименования контроллера в выключенном состоянии выхода
				String offUsualSpeech = " " + etSpeechTagOut3OffUsual.getText() + " ";
				startPosition = offUsualSpeech.contains(" " + controllerAlias + " ")? 
						(offUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
							0;
						offUsualSpeech = StringHelper.insertSubstring(offUsualSpeech, " " + newAlias + " ", startPosition).trim();								
						
						etSpeechTagOut3OffUsual.setText(offUsualSpeech);				
			}
			
			
						
			
			/**
			 * заменяет предыдущий на новый алиас в строках вкл/выкл для речевых сообщений выхода 3
			 */
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut3(String prevAlias, String newAlias) {
				
				// Both names are trimmed before the whole-word replacement in the padded strings.
				String trimPrevAlias = prevAlias.trim();
				String trimNewAlias = newAlias.trim();
				
				String onUsualSpeech = " " + etSpeechTagOut3OnUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				onUsualSpeech = onUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();								
				etSpeechTagOut3OnUsual.setText(onUsualSpeech);
				
				
				String offUsualSpeech = " " + etSpeechTagOut3OffUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				offUsualSpeech = offUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();
				etSpeechTagOut3OffUsual.setText(offUsualSpeech);				
			}
			
		};
		
	}	
	
		
	
	
		
	
	/**
	 * Input 1 reads channel 3. Unlike the output names there is no catch here, so an exception
	 * from the lookup reaches the caller.
	 */
	private void initEditTextIn1Name() {
		
		chIn1Name = (EditText) mainView.findViewById(R.id.params_relay133_in1_name);
		
		Channel ch1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);		
		
		String channelName = (ch1 == null)? 
				r.getString(R.string.controllers_channel_in1) :
					ch1.getName();		
		
		chIn1Name.setText(channelName);
		chIn1Name.setOnFocusChangeListener(etFocusChangeListener);
		
		// This is attached after setText, so loading the name leaves the speech tags unchanged.
		chIn1Name.addTextChangedListener(createTextWatcherForIn1Name());
		
		
	}
	
	
	
	
	/**
	 * This has the same insert-or-replace logic, applied to etSpeechTagIn1On and
	 * etSpeechTagIn1Off.
	 */
	private TextWatcher createTextWatcherForIn1Name() {
		
		return new TextWatcher() {
			
			String prevAlias = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newAlias = s.toString();
				
				if (prevAlias.equals("")) {
					// Despite the Out1 in their names, these helpers edit the input 1 speech
					// fields.
					addNewAliasToSpeechTagsOfOut1(newAlias);					
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);					
				}
			}
			
			
			/**
			 * добавляет новый алиас в строки вкл/выкл для речевых сообщений входа 1
			 */
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				
				
				// вставляем новый алиас после наименования контроллера во включенном состоянии входа
				String onUsualSpeech = " " + etSpeechTagIn1On.getText() + " ";
				// The insertion point is just past the space that follows the controller alias, or
				// 0 if the alias is absent.
				int startPosition = (onUsualSpeech.contains(" " + controllerAlias + " "))? 
										(onUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
											0; // вставка в начало списка
				onUsualSpeech = StringHelper.insertSubstring(onUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagIn1On.setText(onUsualSpeech);

				
				
				// вставляем новый алиас после наименования контроллера в выключенном состоянии входа
				String offUsualSpeech = " " + etSpeechTagIn1Off.getText() + " ";
				startPosition = offUsualSpeech.contains(" " + controllerAlias + " ")? 
						(offUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
								0;
				offUsualSpeech = StringHelper.insertSubstring(offUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagIn1Off.setText(offUsualSpeech);				
			}

			
			
			
			/**
			 * заменяет предыдущий на новый алиас в строках вкл/выкл для речевых сообщений входа 1
			 */
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				
				// Both names are trimmed before the whole-word replacement in the padded strings.
				String trimPrevAlias = prevAlias.trim();
				String trimNewAlias = newAlias.trim();
				
				String onUsualSpeech = " " + etSpeechTagIn1On.getText().toString() + " ";
				
				// меняем старый алиас на новый
				onUsualSpeech = onUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();								
				etSpeechTagIn1On.setText(onUsualSpeech);
				
				
				String offUsualSpeech = " " + etSpeechTagIn1Off.getText().toString() + " ";
				
				// меняем старый алиас на новый
				offUsualSpeech = offUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();
				etSpeechTagIn1Off.setText(offUsualSpeech);
				
			}			
		};
		
	}
	
	
	
	
	/**
	 * Input 2 reads channel 4. As with input 1, there is no catch around the lookup.
	 */
	private void initEditTextIn2Name() {
		
		chIn2Name = (EditText) mainView.findViewById(R.id.params_relay133_in2_name);
		
		Channel ch1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);		
		
		String channelName = (ch1 == null)? 
				r.getString(R.string.controllers_channel_in2) :
					ch1.getName();		
		
		chIn2Name.setText(channelName);
		chIn2Name.setOnFocusChangeListener(etFocusChangeListener);
		
		// This is attached after setText, so loading the name leaves the speech tags unchanged.
		chIn2Name.addTextChangedListener(createTextWatcherForIn2Name());
		
	}

	
	
	/**
	 * This has the same insert-or-replace logic, applied to etSpeechTagIn3On and
	 * etSpeechTagIn3Off.
	 */
	private TextWatcher createTextWatcherForIn3Name() {
		
		return new TextWatcher() {
			
			String prevAlias = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newAlias = s.toString();
				
				if (prevAlias.equals("")) {
					// Despite the Out1 in their names, these helpers edit the input 3 speech
					// fields.
					addNewAliasToSpeechTagsOfOut1(newAlias);					
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);					
				}
			}
			
			
			/**
			 * добавляет новый алиас в строки вкл/выкл для речевых сообщений входа 3
			 */
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				
				
				// вставляем новый алиас после наименования контроллера во включенном состоянии входа
				String onUsualSpeech = " " + etSpeechTagIn3On.getText() + " ";
				// The insertion point is just past the space that follows the controller alias, or
				// 0 if the alias is absent.
				int startPosition = (onUsualSpeech.contains(" " + controllerAlias + " "))? 
										(onUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
											0; // вставка в начало списка
				onUsualSpeech = StringHelper.insertSubstring(onUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagIn3On.setText(onUsualSpeech);

				
				
				// вставляем новый алиас после наименования контроллера в выключенном состоянии входа
				String offUsualSpeech = " " + etSpeechTagIn3Off.getText() + " ";
				startPosition = offUsualSpeech.contains(" " + controllerAlias + " ")? 
						(offUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
							0;
						offUsualSpeech = StringHelper.insertSubstring(offUsualSpeech, " " + newAlias + " ", startPosition).trim();								
						
						etSpeechTagIn3Off.setText(offUsualSpeech);				
			}
			
			
						
			
			/**
			 * заменяет предыдущий на новый алиас в строках вкл/выкл для речевых сообщений входа 3
			 */
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				
				// Both names are trimmed before the whole-word replacement in the padded strings.
				String trimPrevAlias = prevAlias.trim();
				String trimNewAlias = newAlias.trim();
				
				String onUsualSpeech = " " + etSpeechTagIn3On.getText().toString() + " ";
				
				// меняем старый алиас на новый
				onUsualSpeech = onUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();								
				etSpeechTagIn3On.setText(onUsualSpeech);
				
				
				String offUsualSpeech = " " + etSpeechTagIn3Off.getText().toString() + " ";
				
				// меняем старый алиас на новый
				offUsualSpeech = offUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();
				etSpeechTagIn3Off.setText(offUsualSpeech);				
			}
			
		};
		
	}	
	
	
	

}
