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
 * Parameter screen for this controller. Every channel-name field has a TextWatcher that keeps the
 * matching on and off speech tags in step with the name as it is typed.
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private View mainView;
    private Resources r;

    private EditText etSpeechTagIn2OnUsual;
    private EditText etSpeechTagIn2OffUsual;

    private EditText chIn2Name;
    private EditText chIn2NameJalousieMode;
    private EditText chIn2NameCurtainMode;
    private EditText chIn2NameRolletMode;

    private EditText etSpeechTagIn1OnJalousie;
    private EditText etSpeechTagIn1OnCurtain;
    private EditText etSpeechTagIn2OnRollet;
    private EditText etSpeechTagIn2OnJalousie;
    private EditText etSpeechTagIn1OffJalousie;
    private EditText etSpeechTagIn1OffCurtain;
    private EditText etSpeechTagIn2OffRollet;
    private EditText etSpeechTagIn2OffJalousie;

    private String controllerAlias;

    private TextWatcher createTextWatcherForIn1NameJalousie() {
        return new TextWatcher() {

            // It starts empty, so the first edit after the watcher is attached takes the insert
            // path.
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This holds the whole field text as it was before this edit. afterTextChanged
                // needs it to find the old name inside the speech tags.
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                // An empty previous name means there is nothing to replace, so the name is
                // inserted instead. Clearing the field replaces the old name with an empty one.
                // The next keystroke then starts from an empty previous text and inserts again.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Inserts the new alias right after the controller alias, or at the start if it is absent
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                // Padding both ends with a space lets an alias at the very start or end match "
                // alias " the same way as one in the middle, so only whole words are found.
                String strSpeechTag = " " + etSpeechTagIn1OnJalousie.getText() + " ";

                // With no controller alias in the tag, the new alias goes at index 0 of the padded
                // string.
                int start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    // Index just past the space after the controller alias. For " lamp hall " with
                    // alias "lamp": indexOf(" lamp ") = 0, so start = 0 + 4 + 2 = 6, the position
                    // of 'h'.
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);

                // Trimming removes the padding added above before the tag is written back.
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OnJalousie.setText(strSpeechTag);

                // The off tag gets the same insert, with its own search for the controller alias,
                // because its word order can differ from the on tag.
                strSpeechTag = " " + etSpeechTagIn1OffJalousie.getText() + " ";

                start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OffJalousie.setText(strSpeechTag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                // Both aliases are trimmed, so spaces typed around a name do not stop the match
                // against the space-bounded words in the tag.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTag = " " + etSpeechTagIn1OnJalousie.getText().toString() + " ";
                // String.replace swaps every space-bounded occurrence, so a name that is only part
                // of a longer word is left untouched.
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OnJalousie.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn1OffJalousie.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OffJalousie.setText(strSpeechTag);
            }
        };
    }

    /**
     * Same scheme as the In1 jalousie watcher, applied to the In1 curtain on and off speech tags.
     */
    private TextWatcher createTextWatcherForIn1NameCurtain() {
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Inserts the new alias right after the controller alias, or at the start if it is absent
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String strSpeechTag = " " + etSpeechTagIn1OnCurtain.getText() + " ";

                int start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OnCurtain.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn1OffCurtain.getText() + " ";

                start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OffCurtain.setText(strSpeechTag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTag = " " + etSpeechTagIn1OnCurtain.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OnCurtain.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn1OffCurtain.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OffCurtain.setText(strSpeechTag);
            }
        };
    }

    /**
     * In2 maps to channel index 3 in all four mode fields. Each field gets its own watcher, so
     * each mode's speech tags follow only its own name field.
     */
    private void initEditTextIn2Name_Usual() {
        chIn2Name = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name);

        try {
            // An empty stored channel name falls back to the default In2 label from resources.
            String chName = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2Name.setText(chName);
        }
        catch (Exception ex) {
            // Any failure reading the channel is logged and leaves the field blank, and the screen
            // still opens.
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn2Name_Usual() Exception = " + ex);

            chIn2Name.setText("");
        }

        // The shared focus listener is set here as on the other parameter fields.
        chIn2Name.setOnFocusChangeListener(etFocusChangeListener);

        // The watcher is attached only after the initial setText. Otherwise loading the stored
        // name would run the insert path and add it to the speech tags again.
        chIn2Name.addTextChangedListener(createTextWatcherForIn2NameUsual());
    }

    /**
     * Same setup as the usual In2 name, for the roller-shutter mode field and its speech tags.
     */
    private void initEditTextIn2Name_Rollet() {
        chIn2NameRolletMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_rollet_mode);

        try {
            String chName = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameRolletMode.setText(chName);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn2Name_Rollet() Exception = " + ex);

            chIn2NameRolletMode.setText("");
        }

        chIn2NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);

        chIn2NameRolletMode.addTextChangedListener(createTextWatcherForIn2NameRollet());
    }

    /**
     * Same setup as the usual In2 name, for the jalousie mode field and its speech tags.
     */
    private void initEditTextIn2Name_Jalousie() {
        chIn2NameJalousieMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_jalousie_mode);

        try {
            String chName = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameJalousieMode.setText(chName);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn2Name_Jalousie() Exception = " + ex);

            chIn2NameJalousieMode.setText("");
        }

        chIn2NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);

        chIn2NameJalousieMode.addTextChangedListener(createTextWatcherForIn2NameJalousie());
    }

    /**
     * Same setup as the usual In2 name, for the curtain mode field. The field is looked up by the
     * gate1 view id.
     */
    private void initEditTextIn2Name_Curtain() {
        chIn2NameCurtainMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_gate1_mode);

        try {
            String chName = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameCurtainMode.setText(chName);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn2Name_Curtain() Exception = " + ex);

            chIn2NameCurtainMode.setText("");
        }

        chIn2NameCurtainMode.setOnFocusChangeListener(etFocusChangeListener);

        chIn2NameCurtainMode.addTextChangedListener(createTextWatcherForIn2NameCurtain());
    }

    /**
     * Keeps the usual-mode In2 on and off speech tags in step with the In2 name field.
     */
    private TextWatcher createTextWatcherForIn2NameUsual() {
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                // Same insert-or-replace choice as the In1 watchers. It only acts on the
                // usual-mode In2 speech tags.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Inserts the new alias right after the controller alias, or at the start if it is absent
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String strSpeechTag = " " + etSpeechTagIn2OnUsual.getText() + " ";

                int start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnUsual.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffUsual.getText() + " ";

                start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffUsual.setText(strSpeechTag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTag = " " + etSpeechTagIn2OnUsual.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnUsual.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffUsual.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffUsual.setText(strSpeechTag);
            }
        };
    }

    /**
     * Keeps the roller-shutter In2 on and off speech tags in step with the roller-shutter name
     * field.
     */
    private TextWatcher createTextWatcherForIn2NameRollet() {
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Inserts the new alias right after the controller alias, or at the start if it is absent
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String strSpeechTag = " " + etSpeechTagIn2OnRollet.getText() + " ";

                int start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnRollet.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffRollet.getText() + " ";

                start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffRollet.setText(strSpeechTag);
            }

            // Only the roller-shutter tags change here. The other mode fields for In2 keep their
            // own copies of the name.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTag = " " + etSpeechTagIn2OnRollet.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnRollet.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffRollet.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffRollet.setText(strSpeechTag);
            }
        };
    }

    /**
     * Keeps the jalousie In2 on and off speech tags in step with the jalousie name field.
     */
    private TextWatcher createTextWatcherForIn2NameJalousie() {
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Inserts the new alias right after the controller alias, or at the start if it is absent
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String strSpeechTag = " " + etSpeechTagIn2OnJalousie.getText() + " ";

                int start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnJalousie.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffJalousie.getText() + " ";

                start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffJalousie.setText(strSpeechTag);
            }

            // Only the jalousie In2 tags change here. The other modes are updated by their own
            // watchers.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTag = " " + etSpeechTagIn2OnJalousie.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnJalousie.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffJalousie.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffJalousie.setText(strSpeechTag);
            }
        };
    }

}
