package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

/**
 * Parameters screen for a two-output controller. Speech-tag fields hold space-separated words, and
 * the name watchers below keep a typed alias in step inside those words.
 */
public class SonoffDualParametersView extends ControllerParametersViewBase{
    private View mainView;
    private Resources r;
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;
    private EditText chOut1CommandOpen;
    private EditText chOut1CommandComfort;

    private EditText etSpeechTagIn2OnUsual;
    private EditText etSpeechTagIn2OnRollet;
    private EditText etSpeechTagIn2OnJalousie;
    private EditText etSpeechTagIn2OffUsual;
    private EditText etSpeechTagIn2OffRollet;
    private EditText etSpeechTagIn2OffJalousie;

    private EditText etSpeechTagInButtonOnUsual;
    private EditText etSpeechTagInButtonOnRollet;
    private EditText etSpeechTagInButtonOnJalousie;
    private EditText etSpeechTagInButtonOffUsual;
    private EditText etSpeechTagInButtonOffRollet;
    private EditText etSpeechTagInButtonOffJalousie;

    private String controllerAlias;

    /**
     * Watcher whose edits go to the In2 Usual ON and OFF speech-tag fields. Each keystroke is one
     * change, so typing "ab" into an empty name first inserts "a", then replaces "a" with "ab".
     */
    private TextWatcher createTextWatcherForIn2NameUsual(){
        return new TextWatcher() {
            // Starts empty, so the first change on a field that was blank takes the insert path,
            // not the replace path.
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Holds the text as it was before this single change; afterTextChanged compares
                // against it.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                // Only an exactly empty previous text counts as "no alias yet". A previous text of
                // spaces alone goes to the replace path, where it trims to an empty alias.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                }
                else {
                    // Every whole-word occurrence of the old alias is replaced, not only the
                    // first.
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            // Places the alias right after the controller alias when that word is present,
            // otherwise at the front. Both the ON and the OFF field get the same treatment.
            private void addNewAliasToSpeechTagsOfOut1(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnUsual.getText() + " ";
                // The text is padded with a space on each side, so this test matches the
                // controller alias as a whole word even when it is first or last in the field.
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    // Index just past the space that follows the controller alias. For " Lamp
                    // Kitchen " and alias "Lamp": 0 + 4 + 2 = 6, which is the position of "K".
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                // Trim drops the padding added above, so the stored text has no leading or
                // trailing space.
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OnUsual.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffUsual.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OffUsual.setText(newSpeechTagText);
            }

            // Swaps the old alias for the new one in both fields. The spaces around the pattern
            // keep a word that only contains the old alias from being touched.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                // Both aliases are trimmed so spaces in the name field do not break the whole-word
                // match.
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnUsual.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OnUsual.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffUsual.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OffUsual.setText(newSpeechTagText);
            }
        };
    }

    /**
     * Same rules as the Usual watcher, applied to the In2 Rollet ON and OFF fields.
     */
    private TextWatcher createTextWatcherForIn2NameRollet(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnRollet.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OnRollet.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffRollet.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OffRollet.setText(newSpeechTagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnRollet.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OnRollet.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffRollet.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OffRollet.setText(newSpeechTagText);
            }
        };
    }

    /**
     * Same rules as the Usual watcher, applied to the In2 Jalousie ON and OFF fields.
     */
    private TextWatcher createTextWatcherForIn2NameJalousie(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnJalousie.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OnJalousie.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffJalousie.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagIn2OffJalousie.setText(newSpeechTagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagIn2OnJalousie.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OnJalousie.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagIn2OffJalousie.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OffJalousie.setText(newSpeechTagText);
            }
        };
    }

    /**
     * Display name of channel 2. When the channel is missing or its name is empty, the resource
     * label is used instead. Any exception, including a null name, is logged and gives "".
     */
    private String getNameForInButton(){
        String result = "";

        try {
            // Channel number 2 is the button input here; 0 and 1 are the outputs.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            if ((channel == null) || (channel.getName().equals(""))){
                result = r.getString(R.string.controllers_channel_button);
            }
            else {
                result = channel.getName();
            }
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView" + " getNameForInButton()" + "Exception = " + e);
        }

        return result;
    }

    /**
     * Same rules as the In2 watchers, applied to the button Usual ON and OFF fields.
     */
    private TextWatcher createTextWatcherForInButtonNameUsual(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTags(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTags(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnUsual.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOnUsual.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffUsual.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOffUsual.setText(newSpeechTagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnUsual.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOnUsual.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffUsual.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOffUsual.setText(newSpeechTagText);
            }
        };
    }

    /**
     * Same rules, applied to the button Rollet ON and OFF fields.
     */
    private TextWatcher createTextWatcherForInButtonNameRollet(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnRollet.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOnRollet.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffRollet.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOffRollet.setText(newSpeechTagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnRollet.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOnRollet.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffRollet.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOffRollet.setText(newSpeechTagText);
            }
        };
    }

    /**
     * Same rules, applied to the button Jalousie ON and OFF fields.
     */
    private TextWatcher createTextWatcherForInButtonNameJalousie(){
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String alias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String alias){
                int insertIndex;

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnJalousie.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                String newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOnJalousie.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffJalousie.getText() + " ";
                if (!oldSpeechTagText.contains(" " + controllerAlias + " ")){
                    insertIndex = 0;
                }
                else {
                    insertIndex = oldSpeechTagText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                newSpeechTagText = StringHelper.insertSubstring(oldSpeechTagText, " " + alias + " ", insertIndex).trim();
                etSpeechTagInButtonOffJalousie.setText(newSpeechTagText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias){
                oldAlias = oldAlias.trim();
                newAlias = newAlias.trim();

                //----- ON ----- -----
                String oldSpeechTagText = " " + etSpeechTagInButtonOnJalousie.getText().toString() + " ";
                String newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOnJalousie.setText(newSpeechTagText);

                //----- OFF ----- -----
                oldSpeechTagText = " " + etSpeechTagInButtonOffJalousie.getText().toString() + " ";
                newSpeechTagText = oldSpeechTagText.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagInButtonOffJalousie.setText(newSpeechTagText);
            }
        };
    }

    // views of commands ----------------------------
    private void initCommandsViews(){
        // Command lookups are keyed by the active system. With no active system, nothing below
        // runs and every command EditText field stays null.
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals("")){
            return;
        }

        // Each channel group returns early on its own when its channel is absent, so one missing
        // channel does not stop the others.
        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);

        initCommandsViewsOfChIn1(systemKey);
        initCommandsViewsOfChIn2(systemKey);

        initCommandsViewsOfChInButton(systemKey);
    }

    private void initCommandsViewsOfChOut1(String systemKey){
        // Channel 0 is output 1. If it is absent, the four out1 command fields are never looked up
        // and stay null.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null){
            return;
        }

        initEditTextChOut1CommandOn(systemKey, channel);
        initEditTextChOut1CommandOff(systemKey, channel);
        initEditTextChOut1CommandOpen(systemKey, channel);
        initEditTextChOut1CommandComfort(systemKey, channel);
    }

    // commands of channel out1 -----------------------------------------------
    private void initEditTextChOut1CommandOn(String systemKey, Channel channel){
        // The field is bound here rather than at setup, so it is only non-null after this runs.
        chOut1CommandOn = mainView.findViewById(R.id.et_params_sonoff_dual_ch1_command_on);

        // The key ties the command list to both this controller and this channel. Together with
        // systemKey, it selects which commands are read.
        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 commandByType = ChannelCommandsHelper.getCommandByType_v2(commandsManager.getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOn);

        String commandName = "";
        // A missing command and a command with an empty alias both fall back to the localized
        // default label, so the field never shows as blank from stored data.
        if ((commandByType == null) || (commandByType.getAlias().equals(""))){
            commandName = r.getString(R.string.controllers_but_on);
        }
        else {
            commandName = commandByType.getAlias();
        }

        chOut1CommandOn.setText(commandName);
    }

    /**
     * Same pattern as ON, for the OutOff command with the "off" label as fallback.
     */
    private void initEditTextChOut1CommandOff(String systemKey, Channel channel){
        chOut1CommandOff = mainView.findViewById(R.id.et_params_sonoff_dual_ch1_command_off);

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 commandByType = ChannelCommandsHelper.getCommandByType_v2(commandsManager.getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOff);

        String commandName = "";
        if ((commandByType == null) || (commandByType.getAlias().equals(""))){
            commandName = r.getString(R.string.controllers_but_off);
        }
        else {
            commandName = commandByType.getAlias();
        }

        chOut1CommandOff.setText(commandName);
    }

    /**
     * Same pattern, for the OutOpen command with the "open" label as fallback.
     */
    private void initEditTextChOut1CommandOpen(String systemKey, Channel channel){
        chOut1CommandOpen = mainView.findViewById(R.id.et_params_sonoff_dual_ch1_command_open);

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 commandByType = ChannelCommandsHelper.getCommandByType_v2(commandsManager.getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOpen);

        String commandName = "";
        if ((commandByType == null) || (commandByType.getAlias().equals(""))){
            commandName = r.getString(R.string.controllers_but_open);
        }
        else {
            commandName = commandByType.getAlias();
        }

        chOut1CommandOpen.setText(commandName);
    }

    /**
     * Same pattern, for the OutComfort command with the "comfort" label as fallback.
     */
    private void initEditTextChOut1CommandComfort(String systemKey, Channel channel){
        chOut1CommandComfort = mainView.findViewById(R.id.et_params_sonoff_dual_ch1_command_comfort);

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 commandByType = ChannelCommandsHelper.getCommandByType_v2(commandsManager.getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutComfort);

        String commandName = "";
        if ((commandByType == null) || (commandByType.getAlias().equals(""))){
            commandName = r.getString(R.string.controllers_but_comfort);
        }
        else {
            commandName = commandByType.getAlias();
        }

        chOut1CommandComfort.setText(commandName);
    }

    private void initCommandsViewsOfChOut2(String systemKey){
        // Channel 1 is output 2. When it is absent, its command fields are not initialised.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null){
            return;
        }

        initEditTextChOut2CommandOn(systemKey, channel);
        initEditTextChOut2CommandOff(systemKey, channel);
        initEditTextChOut2CommandClose(systemKey, channel);
    }

}
