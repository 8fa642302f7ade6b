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
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

/**
 * Parameter view for a controller whose layout uses relay122 ids. It shows editable command names
 * for channels 0, 1 and 2, and keeps the In2 speech-tag fields in step with the In2 name fields.
 */
public class TwoOutTwoInParametersView extends ControllerParametersViewBase implements
        DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private View mainView;
    private Resources r;
    private String controllerAlias;

    private EditText etSpeechTagIn2OnRollet, etSpeechTagIn2OffRollet,
            etSpeechTagIn2OnJalousie, etSpeechTagIn2OffJalousie,
            etSpeechTagIn2OnCurtain, etSpeechTagIn2OffCurtain;

    private EditText chIn1CommandActiveUsualMode;
    private EditText chOut1CommandOn, chOut1CommandOff, chOut1CommandOpenRollet,
            chOut1CommandComfort, chOut1CommandOpenCurtain,
            chOut1CommandPartOpenCurtain;
    private EditText chOut2CommandOn, chOut2CommandOff, chOut2CommandCloseRollet,
            chOut2CommandCloseCurtain;

    /**
     * Builds a watcher for the In2 name field in rollet mode. Each change to that field is
     * mirrored into both the rollet on-tags and off-tags fields. The watcher fires on every change
     * of the field it is attached to, including a programmatic setText.
     */
    private TextWatcher createTextWatcherForIn2NameRollet() {

        return new TextWatcher() {

            // This holds the whole text of the name field before the current edit, not a single
            // token. Every keystroke is treated as a rename from that text to the new text.
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

                // This takes a snapshot before the Editable changes. By the time afterTextChanged
                // runs, s already holds the new text.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                // An empty previous text means there is no name in the tags to replace yet, so the
                // name is inserted instead. This also happens on the first keystroke after the
                // field has been cleared.
                if (prevAlias.equals("")) {

                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                            prevAlias, newAlias
                    );
                }
            }

            /**
             * Добавляет новый алиас в speech tag'и канала In2
             */
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnRollet.getText() + " ";

                // If the controller alias is not among the tags, position 0 is passed to
                // insertSubstring.
                int currPos = 0;
                // Padding the tag string and the alias with spaces makes the search match only a
                // whole space-separated token, including the first and last one. Without the
                // padding, the alias "on" would also match inside "mon".
                if (onTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            onTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    // This gives the position just past the controller alias and its trailing
                    // space. For example, with tags " open shutter " and controllerAlias
                    // "shutter", the index is 5 and currPos is 5 + 7 + 2 = 14.
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                // The trim drops the padding added above, so the stored tags never begin or end
                // with a space.
                String updOnTagsOfOut1 = StringHelper.insertSubstring(
                        onTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OnRollet.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffRollet.getText() + " ";

                // currPos must be reset here because it still holds the position found in the
                // on-tags string.
                currPos = 0;
                if (offTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            offTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOffTagsOfOut1 = StringHelper.insertSubstring(
                        offTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OffRollet.setText(updOffTagsOfOut1);
            }

            /**
             * Заменяет старый алиас на новый в speech tag'ах канала In2
             */
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                    String prevAlias, String newAlias) {

                // Trimming both names means an edit that only adds or removes surrounding spaces
                // still matches the padded token.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnRollet.getText().toString() + " ";
                // String.replace rewrites every whole-token occurrence of the previous name. If
                // the user has already removed that name from the tags by hand, nothing changes
                // and the new name is not added.
                String updOnTagsOfOut1 = onTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOnTagsOfOut1 = updOnTagsOfOut1.trim();
                etSpeechTagIn2OnRollet.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffRollet.getText().toString() + " ";
                // The off-tags are updated independently. A name present in only one of the two
                // strings is renamed only there.
                String updOffTagsOfOut1 = offTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOffTagsOfOut1 = updOffTagsOfOut1.trim();
                etSpeechTagIn2OffRollet.setText(updOffTagsOfOut1);
            }
        };
    }

    /**
     * Same behaviour as the rollet watcher, but for the jalousie on/off tag fields.
     */
    private TextWatcher createTextWatcherForIn2NameJalousie() {

        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                if (prevAlias.equals("")) {

                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                            prevAlias, newAlias
                    );
                }
            }

            /**
             * Добавляет новый алиас в speech tag'и канала In2
             */
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnJalousie.getText() + " ";

                int currPos = 0;
                // The anchor is still controllerAlias, exactly as in the rollet watcher.
                if (onTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            onTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOnTagsOfOut1 = StringHelper.insertSubstring(
                        onTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OnJalousie.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffJalousie.getText() + " ";

                currPos = 0;
                if (offTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            offTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOffTagsOfOut1 = StringHelper.insertSubstring(
                        offTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OffJalousie.setText(updOffTagsOfOut1);
            }

            /**
             * Заменяет старый алиас на новый в speech tag'ах канала In2
             */
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                    String prevAlias, String newAlias) {

                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnJalousie.getText().toString() + " ";
                String updOnTagsOfOut1 = onTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOnTagsOfOut1 = updOnTagsOfOut1.trim();
                etSpeechTagIn2OnJalousie.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffJalousie.getText().toString() + " ";
                String updOffTagsOfOut1 = offTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOffTagsOfOut1 = updOffTagsOfOut1.trim();
                etSpeechTagIn2OffJalousie.setText(updOffTagsOfOut1);
            }
        };
    }

    /**
     * Same behaviour as the rollet watcher, but for the curtain on/off tag fields.
     */
    private TextWatcher createTextWatcherForIn2NameCurtain() {

        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                if (prevAlias.equals("")) {

                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                            prevAlias, newAlias
                    );
                }
            }

            /**
             * Добавляет новый алиас в speech tag'и канала In2
             */
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnCurtain.getText() + " ";

                int currPos = 0;
                if (onTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            onTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOnTagsOfOut1 = StringHelper.insertSubstring(
                        onTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OnCurtain.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffCurtain.getText() + " ";

                currPos = 0;
                if (offTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            offTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOffTagsOfOut1 = StringHelper.insertSubstring(
                        offTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OffCurtain.setText(updOffTagsOfOut1);
            }

            /**
             * Заменяет старый алиас на новый в speech tag'ах канала In2
             */
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                    String prevAlias, String newAlias) {

                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnCurtain.getText().toString() + " ";
                String updOnTagsOfOut1 = onTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOnTagsOfOut1 = updOnTagsOfOut1.trim();
                etSpeechTagIn2OnCurtain.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffCurtain.getText().toString() + " ";
                String updOffTagsOfOut1 = offTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOffTagsOfOut1 = updOffTagsOfOut1.trim();
                etSpeechTagIn2OffCurtain.setText(updOffTagsOfOut1);
            }
        };
    }

    /**
     * Fills the command-name fields from the commands stored for the active system.
     */
    private void initCommandsViews() {

        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // With no active system no command can be looked up. Every field assignment is then
        // skipped and the command EditText fields stay null.
        if (systemKey.equals("")) return;

        // Each step looks up its own channel and returns on its own if that channel is missing. A
        // missing Out1 therefore does not stop Out2 or In1 from being filled.
        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
        initCommandsViewsOfChIn1(systemKey);
        initCommandsViewsOfChIn2(systemKey);
    }

    private void initCommandsViewsOfChOut1(String systemKey) {

        // Channel number 0 backs the Out1 fields, 1 backs Out2, and 2 backs In1.
        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 0);
        if (channel == null) return;

        initEditTextChOut1CommandOn(systemKey, channel);
        initEditTextChOut1CommandOff(systemKey, channel);
        initEditTextChOut1CommandOpenRollet(systemKey, channel);
        initEditTextChOut1CommandComfort(systemKey, channel);
        initEditTextChOut1CommandOpenCurtain(systemKey, channel);
        initEditTextChOut1CommandPartOpenCurtain(systemKey, channel);
    }

    private void initEditTextChOut1CommandOn(String systemKey, Channel channel) {

        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_on);
        // findViewById returns null when the inflated layout has no such view, and the field is
        // then skipped. Not every layout variant contains every command field.
        if (chOut1CommandOn == null) return;

        // The channel key together with the system key selects which stored commands belong to
        // this channel.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOn);

        String alias = "";
        // If no command of this type is stored, or its alias is empty, the localized default label
        // is shown instead. In that case a blank field never appears.
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_on);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandOn.setText(alias);
    }

    private void initEditTextChOut1CommandOff(String systemKey, Channel channel) {

        chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_off);
        if (chOut1CommandOff == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOff);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_off);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandOff.setText(alias);
    }

    private void initEditTextChOut1CommandOpenRollet(String systemKey, Channel channel) {

        chOut1CommandOpenRollet = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch1_command_open_rollet);
        if (chOut1CommandOpenRollet == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOpen);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_open);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandOpenRollet.setText(alias);
    }

    private void initEditTextChOut1CommandComfort(String systemKey, Channel channel) {

        chOut1CommandComfort = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch1_command_comfort);
        if (chOut1CommandComfort == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutComfort);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_comfort);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandComfort.setText(alias);
    }

    private void initEditTextChOut1CommandOpenCurtain(String systemKey, Channel channel) {

        // The layout id says gate1, but the field is treated as the curtain open command.
        chOut1CommandOpenCurtain = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch1_command_open_gate1);
        if (chOut1CommandOpenCurtain == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        // This field reads the same OutOpen command as the rollet open field, so both show the
        // same stored alias. The curtain and rollet fields therefore cannot hold different saved
        // names for that command.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOpen);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_open);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandOpenCurtain.setText(alias);
    }

    private void initEditTextChOut1CommandPartOpenCurtain(String systemKey, Channel channel) {

        chOut1CommandPartOpenCurtain = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch1_command_part_open_gate1);
        if (chOut1CommandPartOpenCurtain == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        // Part-open has its own command type, so it is looked up separately from OutOpen.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutPartOpen);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_part_open);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandPartOpenCurtain.setText(alias);
    }

    private void initCommandsViewsOfChOut2(String systemKey) {

        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 1);
        if (channel == null) return;

        initEditTextChOut2CommandOn(systemKey, channel);
        initEditTextChOut2CommandOff(systemKey, channel);
        initEditTextChOut2CommandCloseRollet(systemKey, channel);
        initEditTextChOut2CommandCloseCurtain(systemKey, channel);
    }

    private void initEditTextChOut2CommandOn(String systemKey, Channel channel) {

        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_on);
        if (chOut2CommandOn == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOn);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_on);
        } else {
            alias = command.getAlias();
        }

        chOut2CommandOn.setText(alias);
    }

    private void initEditTextChOut2CommandOff(String systemKey, Channel channel) {

        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_off);
        if (chOut2CommandOff == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOff);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_off);
        } else {
            alias = command.getAlias();
        }

        chOut2CommandOff.setText(alias);
    }

    private void initEditTextChOut2CommandCloseRollet(String systemKey, Channel channel) {

        chOut2CommandCloseRollet = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch2_command_close_rollet);
        if (chOut2CommandCloseRollet == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutClose);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_close);
        } else {
            alias = command.getAlias();
        }

        chOut2CommandCloseRollet.setText(alias);
    }

    private void initEditTextChOut2CommandCloseCurtain(String systemKey, Channel channel) {

        // The layout id says gate1, but the field is treated as the curtain close command.
        chOut2CommandCloseCurtain = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch2_command_close_gate1);
        if (chOut2CommandCloseCurtain == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        // This field shares OutClose with the rollet close field on the same channel, so both
        // start with the same alias.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutClose);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_close);
        } else {
            alias = command.getAlias();
        }

        chOut2CommandCloseCurtain.setText(alias);
    }

    private void initCommandsViewsOfChIn1(String systemKey) {

        // The In1 input is channel number 2 in the controller's channel list.
        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 2);
        if (channel == null) return;

        // The eight In1 fields cover the active and inactive states for each of the usual, rollet,
        // jalousie and curtain modes.
        initEditTextChIn1CommandOnActiveUsualMode(systemKey, channel);
        initEditTextChIn1CommandOnInactiveUsualMode(systemKey, channel);
        initEditTextChIn1CommandOnActiveRolletMode(systemKey, channel);
        initEditTextChIn1CommandOnInactiveRolletMode(systemKey, channel);
        initEditTextChIn1CommandOnActiveJalousieMode(systemKey, channel);
        initEditTextChIn1CommandOnInactiveJalousieMode(systemKey, channel);
        initEditTextChIn1CommandOnActiveCurtainMode(systemKey, channel);
        initEditTextChIn1CommandOnInactiveCurtainMode(systemKey, channel);
    }

    private void initEditTextChIn1CommandOnActiveUsualMode(String systemKey, Channel channel) {

        chIn1CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_usual_mode);
        if (chIn1CommandActiveUsualMode == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        // The usual-mode active field is filled from the InActive command, with the localized
        // active-state label as the fallback.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.InActive);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_state_active);
        } else {
            alias = command.getAlias();
        }

        chIn1CommandActiveUsualMode.setText(alias);
    }
}
