package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

/**
 * Editor for channel names and speech tags of a dual-output controller. Each name field has its
 * own watcher that keeps the matching on and off speech tag fields in step with the name. Input 1
 * and input 2 each have three name fields, for the usual, rollet and jalousie modes.
 */
public class SonoffDualParametersView extends ControllerParametersViewBase {

    private View mainView;
    private Resources r;

    private String controllerAlias;

    private EditText chOut2Name;
    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;


    private EditText chIn1Name;
    private EditText chIn1NameRolletMode;
    private EditText chIn1NameJalousieMode;

    private EditText etSpeechTagIn1OnUsual;
    private EditText etSpeechTagIn1OffUsual;

    private EditText etSpeechTagIn1OnRollet;
    private EditText etSpeechTagIn1OffRollet;

    private EditText etSpeechTagIn1OnJalousie;
    private EditText etSpeechTagIn1OffJalousie;


    private EditText chIn2Name;
    private EditText chIn2NameRolletMode;
    private EditText chIn2NameJalousieMode;


    private EditText chInButtonNameUsual;
    private EditText chInButtonNameRollet;
    private EditText chInButtonNameJalousie;


    //===========================================================================
    // Keeps the speech tags in sync with the channel name: a first name is inserted after the
    // controller alias, a changed name replaces the previous one.
    private TextWatcher createTextWatcherForOut1Name(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // prevAlias holds the whole text before each edit, not just the changed part.
                // Every keystroke therefore swaps the whole old name for the whole new one in the
                // tags: typing "b" after "a" replaces " a " with " ab ".
                prevAlias = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                // An empty previous text means no name is in the tags yet, so it is inserted
                // rather than replaced. Clearing the field replaces the old name with an empty
                // word. The next character typed sees an empty previous text and inserts the name
                // again.
                if(prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }
            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                //processing string for SpeechTagOut1On
                String tStr = " " + etSpeechTagOut1OnUsual.getText() + " ";
                int pos = 0;
                // Tags are padded with spaces so the alias matches only as a whole word, even at
                // the start or end. pos lands just past the space after the controller alias: with
                // " lamp on " and alias "lamp", indexOf is 0, plus 4 plus 2 gives 6. If the alias
                // is absent, pos stays 0 and the channel name goes in front.
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                // The trim drops the padding added above, so the stored tag has no leading or
                // trailing spaces.
                final String originalControllerAlias = tStr.trim();
                etSpeechTagOut1OnUsual.setText(originalControllerAlias);

                //processing string for SpeechTagOut1Off
                tStr = " " + etSpeechTagOut1OffUsual.getText() + " ";
                // The off tag is processed independently of the on tag. The alias position is
                // searched again in this string.
                pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAliasOff = tStr.trim();
                etSpeechTagOut1OffUsual.setText(originalControllerAliasOff);
            }
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                // Both names are trimmed so that the padded search word has exactly one space on
                // each side, matching how words sit in the trimmed tags.
                prevAlias = prevAlias.trim();
                newAlias  = newAlias.trim();
                //processing string for SpeechTagOut1On
                String tStr = " " + etSpeechTagOut1OnUsual.getText().toString() + " ";
                // String.replace changes every occurrence of the padded old name, not only the
                // first. If the old name is no longer in a tag, for example because the tag was
                // edited by hand, the tag stays unchanged and the new name is not added.
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagOut1OnUsual.setText(tStr);

                //processing string for SpeechTagOut1Off
                tStr = " " + etSpeechTagOut1OffUsual.getText().toString() + " ";
                // The off tag gets the same whole-word replacement as the on tag, so both stay
                // consistent when the old name was present in each.
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagOut1OffUsual.setText(tStr);
            }
        };
    }

    //===========================================================================
    private void initEditTextOut2Name() {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch2_name);
        try {
            // Channel index 1 feeds output 2. An empty stored name falls back to the localized
            // default label, which is what the watcher later sees as the previous name.
            String r_name = controller.getChannel(1).getName().equals("") ? r.getString(R.string.controllers_channel_out2) : controller.getChannel(1).getName();
            chOut2Name.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextOut2Name() Exception = " + e);
            // On any failure while reading the channel, the field is left empty. The first text
            // typed then goes through the insert path of the watcher.
            chOut2Name.setText("");
        }
        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        // The listener is attached only after the initial setText, so filling the field from the
        // channel does not touch the speech tags. Any later setText on this field runs the watcher
        // and edits the tags.
        chOut2Name.addTextChangedListener(createTextWatcherForOut2Name());
    }

    /**
     * Same scheme as the output 1 watcher, applied to the output 2 on and off tags.
     */
    private TextWatcher createTextWatcherForOut2Name(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                if(prevAlias.equals("")) addNewAliasToSpeechTagsOfOut2(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut2(prevAlias, newAlias);
            }
            private void addNewAliasToSpeechTagsOfOut2(String newAlias){
                //processing string for SpeechTagOut2On
                String tStr = " " + etSpeechTagOut2OnUsual.getText() + " ";
                int pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAlias = tStr.trim();
                etSpeechTagOut2OnUsual.setText(originalControllerAlias);

                //processing string for SpeechTagOut2Off
                tStr = " " + etSpeechTagOut2OffUsual.getText() + " ";
                pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAliasOff = tStr.trim();
                etSpeechTagOut2OffUsual.setText(originalControllerAliasOff);
            }
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut2(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias  = newAlias.trim();
                //processing string for SpeechTagOut2On
                String tStr = " " + etSpeechTagOut2OnUsual.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagOut2OnUsual.setText(tStr);

                //processing string for SpeechTagOut2Off
                tStr = " " + etSpeechTagOut2OffUsual.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagOut2OffUsual.setText(tStr);
            }
        };
    }

    //===========================================================================
    private void initEditTextIn1Name() {
        chIn1Name = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch3_name);
        try {
            // Channel index 2 feeds input 1.
            String r_name = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1Name.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn1Name() Exception = " + e);
            chIn1Name.setText("");
        }
        // Text is set before the watcher is added, so loading the channel name leaves the input 1
        // tags as they are.
        chIn1Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn1Name.addTextChangedListener(createTextWatcherForIn1NameUsual());



        // The rollet and jalousie fields start from the same channel 2 name as the usual field.
        // Each field has its own watcher, and each watcher edits only the tag pair of its mode.
        chIn1NameRolletMode = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch3_name_rollet_mode);
        try {
            String r_name = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameRolletMode.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn1Name() Exception = " + e);
            chIn1NameRolletMode.setText("");
        }
        chIn1NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameRolletMode.addTextChangedListener(createTextWatcherForIn1NameRollet());



        chIn1NameJalousieMode = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch3_name_jalousie_mode);
        try {
            String r_name = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameJalousieMode.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn1Name() Exception = " + e);
            chIn1NameJalousieMode.setText("");
        }
        chIn1NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameJalousieMode.addTextChangedListener(createTextWatcherForIn1NameJalousie());
    }

    /**
     * Same scheme as the output 1 watcher. Despite the inner method names, it edits the input 1
     * usual-mode tags.
     */
    private TextWatcher createTextWatcherForIn1NameUsual(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                if(prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }
            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnUsual.getText() + " ";
                int pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAlias = tStr.trim();
                etSpeechTagIn1OnUsual.setText(originalControllerAlias);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffUsual.getText() + " ";
                pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAliasOff = tStr.trim();
                etSpeechTagIn1OffUsual.setText(originalControllerAliasOff);
            }
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias  = newAlias.trim();
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnUsual.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OnUsual.setText(tStr);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffUsual.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OffUsual.setText(tStr);
            }
        };
    }

    /**
     * Same scheme, editing only the input 1 rollet-mode tags.
     */
    private TextWatcher createTextWatcherForIn1NameRollet(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                if(prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }
            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnRollet.getText() + " ";
                int pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAlias = tStr.trim();
                etSpeechTagIn1OnRollet.setText(originalControllerAlias);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffRollet.getText() + " ";
                pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAliasOff = tStr.trim();
                etSpeechTagIn1OffRollet.setText(originalControllerAliasOff);
            }
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias  = newAlias.trim();
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnRollet.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OnRollet.setText(tStr);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffRollet.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OffRollet.setText(tStr);
            }
        };
    }

    /**
     * Same scheme, editing only the input 1 jalousie-mode tags.
     */
    private TextWatcher createTextWatcherForIn1NameJalousie(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                if(prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }
            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnJalousie.getText() + " ";
                int pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAlias = tStr.trim();
                etSpeechTagIn1OnJalousie.setText(originalControllerAlias);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffJalousie.getText() + " ";
                pos = 0;
                if(tStr.contains(" " + controllerAlias + " ")) pos = tStr.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                tStr = StringHelper.insertSubstring(tStr, " " + newAlias + " ", pos);
                final String originalControllerAliasOff = tStr.trim();
                etSpeechTagIn1OffJalousie.setText(originalControllerAliasOff);
            }
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias  = newAlias.trim();
                //processing string for SpeechTagIn1On
                String tStr = " " + etSpeechTagIn1OnJalousie.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OnJalousie.setText(tStr);

                //processing string for SpeechTagIn1Off
                tStr = " " + etSpeechTagIn1OffJalousie.getText().toString() + " ";
                tStr = tStr.replace(" " + prevAlias + " ", " " + newAlias + " ");
                tStr = tStr.trim();
                etSpeechTagIn1OffJalousie.setText(tStr);
            }
        };
    }

    //===========================================================================
    private void initEditTextIn2Name() {
        chIn2Name = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch4_name);
        try {
            // Channel index 3 feeds input 2. Its three mode fields start from this same name.
            String r_name = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2Name.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn2Name() Exception = " + e);
            chIn2Name.setText("");
        }
        // Text is set before the watcher is added, so the initial input 2 name is not pushed into
        // the tags.
        chIn2Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn2Name.addTextChangedListener(createTextWatcherForIn2NameUsual());


        chIn2NameRolletMode = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch4_name_rollet_mode);
        try {
            String r_name = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameRolletMode.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn2Name() Exception = " + e);
            chIn2NameRolletMode.setText("");
        }
        chIn2NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameRolletMode.addTextChangedListener(createTextWatcherForIn2NameRollet());



        chIn2NameJalousieMode = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch4_name_jalousie_mode);
        try {
            String r_name = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameJalousieMode.setText(r_name);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextIn2Name() Exception = " + e);
            chIn2NameJalousieMode.setText("");
        }
        chIn2NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameJalousieMode.addTextChangedListener(createTextWatcherForIn2NameJalousie());
    }

    //===========================================================================
    private void initEditTextInButtonName(){
        // One name is read once and shared by all three mode fields of the input button.
        final String r_name = getNameForInButton();

        chInButtonNameUsual = (EditText) mainView.findViewById(R.id.params_sonoff_dual_in_button_name_usual_mode);
        chInButtonNameUsual.setText(r_name);
        chInButtonNameUsual.setOnFocusChangeListener(etFocusChangeListener);
        // As with the channel names, the text is set before the watcher is attached, so this
        // initial value does not change any tags.
        chInButtonNameUsual.addTextChangedListener(createTextWatcherForInButtonNameUsual());

        chInButtonNameRollet = (EditText) mainView.findViewById(R.id.params_sonoff_dual_in_button_name_rollet_mode);
        chInButtonNameRollet.setText(r_name);
        chInButtonNameRollet.setOnFocusChangeListener(etFocusChangeListener);
        chInButtonNameRollet.addTextChangedListener(createTextWatcherForInButtonNameRollet());

        chInButtonNameJalousie = (EditText) mainView.findViewById(R.id.params_sonoff_dual_in_button_name_jalousie_mode);
        chInButtonNameJalousie.setText(r_name);
        chInButtonNameJalousie.setOnFocusChangeListener(etFocusChangeListener);
        chInButtonNameJalousie.addTextChangedListener(createTextWatcherForInButtonNameJalousie());
    }

}
