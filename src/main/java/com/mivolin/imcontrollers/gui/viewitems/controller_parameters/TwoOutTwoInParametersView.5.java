package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

/**
 * Parameter view for a two-output, two-input controller. Each input channel's name is shown in
 * several mode-specific fields, and edits to a name are copied into the matching speech-tag
 * fields.
 */
public class TwoOutTwoInParametersView extends ControllerParametersViewBase
        implements  DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

	/**
	 * Anchor for inserting a new name into a speech-tag field: the name goes right after this
	 * alias if the tags contain it as a whole word, otherwise at the start.
	 */
	private String controllerAlias;
	private Resources r;
	private View mainView;

    /**
     * All In1 name fields below show the name of channel index 2. Their watchers edit only the In1
     * speech-tag fields.
     */
    private EditText chIn1NameRolletMode;
    private EditText chIn1NameJalousieMode;
    private EditText chIn1NameCurtainMode;
    private EditText etSpeechTagIn1OnUsual;
    private EditText etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn1OnRollet;
    private EditText etSpeechTagIn1OffRollet;
    private EditText etSpeechTagIn1OnJalousie;
    private EditText etSpeechTagIn1OffJalousie;
    private EditText etSpeechTagIn1OffCurtain;
    private EditText etSpeechTagIn1OnCurtain;

    /**
     * All In2 name fields show the name of channel index 3.
     */
    private EditText chIn2NameCurtainMode;
    private EditText chIn2Name;
    private EditText chIn2NameRolletMode;
    private EditText chIn2NameJalousieMode;
    private EditText etSpeechTagIn2OnUsual;
    private EditText etSpeechTagIn2OffUsual;


	/**
	 * Order matters: the text is set before the watcher is attached. If the watcher came first,
	 * this setText would see an empty previous value and insert the channel name into the speech
	 * tags on every load.
	 */
	private void initEditTextIn1Name_Rollet() {
		chIn1NameRolletMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_rollet_mode);
		try {
			// An empty stored name falls back to the localized default. Any exception while
			// reading the channel is logged and leaves the field empty.
			String value = controller.getChannel(2).getName().equals("") ?
					r.getString(R.string.controllers_channel_in1) :
					controller.getChannel(2).getName();
			chIn1NameRolletMode.setText(value);
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn1Name_Rollet()" + " Exception = " + e);
			chIn1NameRolletMode.setText("");
		}
		chIn1NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
		// Each call creates a new watcher with its own previous-name state, so the mode fields do
		// not share it.
		chIn1NameRolletMode.addTextChangedListener(createTextWatcherForIn1NameRollet());
	}

    private void initEditTextIn1Name_Jalousie() {
        chIn1NameJalousieMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_jalousie_mode);
        try {
            String value = controller.getChannel(2).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in1) :
                    controller.getChannel(2).getName();
            chIn1NameJalousieMode.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn1Name_Jalousie()" + " Exception = " + e);
            chIn1NameJalousieMode.setText("");
        }
        chIn1NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameJalousieMode.addTextChangedListener(createTextWatcherForIn1NameJalousie());
    }

    private void initEditTextIn1Name_Curtain() {
        chIn1NameCurtainMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_gate1_mode);
        try {
            String value = controller.getChannel(2).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in1) :
                    controller.getChannel(2).getName();
            chIn1NameCurtainMode.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn1Name_Curtain()" + " Exception = " + e);
            chIn1NameCurtainMode.setText("");
        }
        chIn1NameCurtainMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameCurtainMode.addTextChangedListener(createTextWatcherForIn1NameCurtain());
    }

	/**
	 * Builds a watcher that keeps the In1 "usual" on/off speech tags in step with the edited name,
	 * one edit at a time.
	 */
	private TextWatcher createTextWatcherForIn1NameUsual() {
		return new TextWatcher() {
			// Holds the whole field text as it was just before the current edit. It starts empty,
			// so the first edit into an empty field takes the insert path.
			String _prevAlias = "";
			
			public void afterTextChanged(Editable arg0) {
				String newAlias = arg0.toString();
				// An empty previous text means the name is new, so it is inserted rather than
				// substituted. Clearing the field uses the replace path, which removes the old
				// name from the tags. The next character typed then inserts again. For example,
				// typing "ab" into an empty field first inserts "a", then replaces "a" with "ab".
				if (_prevAlias.equals("")) {
					// первоначальное назначение синоними
					addNewAliasToSpeechTagsOfOut1(newAlias);
				} else {
					// переименование синонима
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(_prevAlias, newAlias);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every edit, including programmatic setText, so the value in
				// afterTextChanged is always the text from immediately before that single change.
				_prevAlias = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			// Updates both the on and off tag fields the same way. It writes only to tag fields,
			// never to the field this watcher listens to, so these setText calls do not re-enter
			// it.
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				// Padding with spaces lets an alias at the very start or end match the " alias "
				// whole-word pattern.
				String curSpeechTagsText = " " + etSpeechTagIn1OnUsual.getText().toString() + " ";
				// The offset skips the leading pad space, the alias and its trailing space. For "
				// Home Lamp " with alias "Home": indexOf = 0, 0 + 4 + 2 = 6, the index of "L".
				// When the alias is absent, the offset is 0.
				int beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				// The surrounding trim drops the padding added above, so the stored tags never
				// start or end with a space.
				String newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn1OnUsual.setText(newSpeechTagsText);
				
				curSpeechTagsText = " " + etSpeechTagIn1OffUsual.getText().toString() + " ";
				beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn1OffUsual.setText(newSpeechTagsText);
			}
			
			// Both names are trimmed first so they match the space-separated words in the tags.
			// String.replace substitutes every whole-word occurrence, not just the first.
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				// в SpeechTags текущий сосновимый alias представлен как " prevAlias ". 
				// И соответственно новыйй alias должен аналогично быть представлен как " newAlias ".
				// Тогда будет заменено только именно alias в теге, а не часть другого alias.
				// Например, если есть alias 1.Мой, то при замене alias Мой на alias Мой1.Мой не произойдет
				// замена внутри 1.Мой.
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();
				
				String curTagText = " " + etSpeechTagIn1OnUsual.getText().toString() + " ";
				// If the new name is empty, the old word becomes a double space inside the tags.
				// Only the outer spaces are trimmed.
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn1OnUsual.setText(curTagText);
				
				curTagText = " " + etSpeechTagIn1OffUsual.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn1OffUsual.setText(curTagText);
			}
		};
	};

	/**
	 * Same logic as the "usual" watcher, but it targets the In1 rollet on/off speech tags.
	 */
	private TextWatcher createTextWatcherForIn1NameRollet() {
		return new TextWatcher() {
			String _prevAlias = "";

			public void afterTextChanged(Editable arg0) {
				String newAlias = arg0.toString();
				if (_prevAlias.equals("")) {
					// первоначальное назначение синоними
					addNewAliasToSpeechTagsOfOut1(newAlias);
				} else {
					// переименование синонима
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(_prevAlias, newAlias);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				_prevAlias = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				String curSpeechTagsText = " " + etSpeechTagIn1OnRollet.getText().toString() + " ";
				int beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				String newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn1OnRollet.setText(newSpeechTagsText);

				curSpeechTagsText = " " + etSpeechTagIn1OffRollet.getText().toString() + " ";
				beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn1OffRollet.setText(newSpeechTagsText);
			}

			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				// в SpeechTags текущий сосновимый alias представлен как " prevAlias ".
				// И соответственно новыйй alias должен аналогично быть представлен как " newAlias ".
				// Тогда будет заменено только именно alias в теге, а не часть другого alias.
				// Например, если есть alias 1.Мой, то при замене alias Мой на alias Мой1.Мой не произойдет
				// замена внутри 1.Мой.
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();

				String curTagText = " " + etSpeechTagIn1OnRollet.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn1OnRollet.setText(curTagText);

				curTagText = " " + etSpeechTagIn1OffRollet.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn1OffRollet.setText(curTagText);
			}
		};
	};

    /**
     * Same logic, targeting the In1 jalousie on/off speech tags.
     */
    private TextWatcher createTextWatcherForIn1NameJalousie() {
        return new TextWatcher() {
            String _prevAlias = "";

            public void afterTextChanged(Editable arg0) {
                String newAlias = arg0.toString();
                if (_prevAlias.equals("")) {
                    // первоначальное назначение синоними
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    // переименование синонима
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(_prevAlias, newAlias);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                _prevAlias = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String curSpeechTagsText = " " + etSpeechTagIn1OnJalousie.getText().toString() + " ";
                int beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
                        curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                String newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
                        " " + newAlias + " ", beginIndex).trim();
                etSpeechTagIn1OnJalousie.setText(newSpeechTagsText);

                curSpeechTagsText = " " + etSpeechTagIn1OffJalousie.getText().toString() + " ";
                beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
                        curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
                        " " + newAlias + " ", beginIndex).trim();
                etSpeechTagIn1OffJalousie.setText(newSpeechTagsText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                // в SpeechTags текущий сосновимый alias представлен как " prevAlias ".
                // И соответственно новыйй alias должен аналогично быть представлен как " newAlias ".
                // Тогда будет заменено только именно alias в теге, а не часть другого alias.
                // Например, если есть alias 1.Мой, то при замене alias Мой на alias Мой1.Мой не произойдет
                // замена внутри 1.Мой.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String curTagText = " " + etSpeechTagIn1OnJalousie.getText().toString() + " ";
                curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OnJalousie.setText(curTagText);

                curTagText = " " + etSpeechTagIn1OffJalousie.getText().toString() + " ";
                curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OffJalousie.setText(curTagText);
            }
        };
    };

    /**
     * Same logic, targeting the In1 curtain on/off speech tags.
     */
    private TextWatcher createTextWatcherForIn1NameCurtain() {
        return new TextWatcher() {
            String _prevAlias = "";

            public void afterTextChanged(Editable arg0) {
                String newAlias = arg0.toString();
                if (_prevAlias.equals("")) {
                    // первоначальное назначение синоними
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    // переименование синонима
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(_prevAlias, newAlias);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                _prevAlias = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String curSpeechTagsText = " " + etSpeechTagIn1OnCurtain.getText().toString() + " ";
                int beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
                        curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                String newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
                        " " + newAlias + " ", beginIndex).trim();
                etSpeechTagIn1OnCurtain.setText(newSpeechTagsText);

                curSpeechTagsText = " " + etSpeechTagIn1OffCurtain.getText().toString() + " ";
                beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
                        curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
                        " " + newAlias + " ", beginIndex).trim();
                etSpeechTagIn1OffCurtain.setText(newSpeechTagsText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                // в SpeechTags текущий сосновимый alias представлен как " prevAlias ".
                // И соответственно новыйй alias должен аналогично быть представлен как " newAlias ".
                // Тогда будет заменено только именно alias в теге, а не часть другого alias.
                // Например, если есть alias 1.Мой, то при замене alias Мой на alias Мой1.Мой не произойдет
                // замена внутри 1.Мой.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String curTagText = " " + etSpeechTagIn1OnCurtain.getText().toString() + " ";
                curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OnCurtain.setText(curTagText);

                curTagText = " " + etSpeechTagIn1OffCurtain.getText().toString() + " ";
                curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OffCurtain.setText(curTagText);
            }
        };
    };

	/**
	 * Same load-then-attach order as the In1 fields. The In2 fields read channel index 3 and fall
	 * back to the In2 default string.
	 */
	private void initEditTextIn2Name_Usual() {
		chIn2Name = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name);
        try {
            // An empty stored name shows the localized default. On an exception the error is
            // logged and the field is cleared.
            String value = controller.getChannel(3).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in2) :
                    controller.getChannel(3).getName();
            chIn2Name.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn2Name_Usual()" + " Exception = " + e);
            chIn2Name.setText("");
        }
        chIn2Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn2Name.addTextChangedListener(createTextWatcherForIn2NameUsual());
    }

    private void initEditTextIn2Name_Rollet() {
        chIn2NameRolletMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_rollet_mode);
        try {
            String value = controller.getChannel(3).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in2) :
                    controller.getChannel(3).getName();
            chIn2NameRolletMode.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn2Name_Rollet()" + " Exception = " + e);
            chIn2NameRolletMode.setText("");
        }
        chIn2NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameRolletMode.addTextChangedListener(createTextWatcherForIn2NameRollet());
    }

    private void initEditTextIn2Name_Jalousie() {
        chIn2NameJalousieMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_jalousie_mode);
        try {
            String value = controller.getChannel(3).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in2) :
                    controller.getChannel(3).getName();
            chIn2NameJalousieMode.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn2Name_Jalousie()" + " Exception = " + e);
            chIn2NameJalousieMode.setText("");
        }
        chIn2NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameJalousieMode.addTextChangedListener(createTextWatcherForIn2NameJalousie());
    }

    private void initEditTextIn2Name_Curtain() {
        chIn2NameCurtainMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_gate1_mode);
        try {
            String value = controller.getChannel(3).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in2) :
                    controller.getChannel(3).getName();
            chIn2NameCurtainMode.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn2Name_Curtain()" + " Exception = " + e);
            chIn2NameCurtainMode.setText("");
        }
        chIn2NameCurtainMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameCurtainMode.addTextChangedListener(createTextWatcherForIn2NameCurtain());
    }

    /**
     * Watcher for the In2 "usual" name. Despite the Out1 method names, it edits only the In2
     * on/off speech tags.
     */
    private TextWatcher createTextWatcherForIn2NameUsual() {
		return new TextWatcher() {
			String _prevAlias = "";
			
			public void afterTextChanged(Editable arg0) {
				String newAlias = arg0.toString();
				if (_prevAlias.equals("")) {
					// первоначальное назначение синоними
					addNewAliasToSpeechTagsOfOut1(newAlias);
				} else {
					// переименование синонима
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(_prevAlias, newAlias);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				_prevAlias = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			// The insertion offset is computed separately for the on and off fields, because the
			// alias may sit at a different position in each.
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				String curSpeechTagsText = " " + etSpeechTagIn2OnUsual.getText().toString() + " ";
				int beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				String newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn2OnUsual.setText(newSpeechTagsText);
				
				curSpeechTagsText = " " + etSpeechTagIn2OffUsual.getText().toString() + " ";
				beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn2OffUsual.setText(newSpeechTagsText);
			}
			
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				// в SpeechTags текущий сосновимый alias представлен как " prevAlias ". 
				// И соответственно новыйй alias должен аналогично быть представлен как " newAlias ".
				// Тогда будет заменено только именно alias в теге, а не часть другого alias.
				// Например, если есть alias 1.Мой, то при замене alias Мой на alias Мой1.Мой не произойдет
				// замена внутри 1.Мой.
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();
				
				String curTagText = " " + etSpeechTagIn2OnUsual.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn2OnUsual.setText(curTagText);
				
				curTagText = " " + etSpeechTagIn2OffUsual.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn2OffUsual.setText(curTagText);
			}
		};
	}

}
