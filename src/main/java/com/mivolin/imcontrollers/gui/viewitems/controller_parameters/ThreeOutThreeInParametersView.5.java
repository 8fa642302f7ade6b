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

import java.util.List;

/**
 * Parameters view for a controller with three outputs and three inputs. Outputs 1 to 3 are channel
 * numbers 0, 1 and 2, and inputs 1 to 3 are channel numbers 3, 4 and 5.
 */
public class ThreeOutThreeInParametersView  extends ControllerParametersViewBase {

    private View mainView;

    private Resources r;

    private String controllerAlias;

    private EditText chOut1CommandOpenGate1;

    private EditText chOut1CommandPartOpenGate1;

    private EditText chOut1CommandOpenRollet;

    private EditText chOut1CommandOn;

    private EditText chOut1CommandOff;

    private EditText chOut1CommandComfort;

    private EditText chOut2CommandCloseGate1;

    private EditText chOut2CommandCloseRollet;

    private EditText chOut2CommandOn;

    private EditText chOut2CommandOff;

    private EditText chOut3CommandOn;

    private EditText chOut3CommandOff;

    private EditText chIn1CommandActive;

    private EditText chIn1CommandInactiveUsualMode;

    private EditText chIn2CommandActiveUsualMode;

    private EditText chIn2CommandInactiveUsualMode;

    private EditText chIn3CommandActiveUsualMode;

    private EditText chIn3CommandInactiveUsualMode;

    private EditText chIn3Name;

    private EditText etSpeechTagIn2On;

    private EditText etSpeechTagIn2Off;

  private void initEditTextIn3Name(){
    chIn3Name = (EditText) mainView.findViewById(R.id.params_relay133_in3_name);
    // Channel number 5 is input 3, the same number initCommandsViewsOfChIn3 uses. If the channel
    // is missing, the localized default name is shown instead.
    Channel c3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);

    String name;
    if(c3 == null){
        name = r.getString(R.string.controllers_channel_in3);
    }else{
        name = c3.getName();
    }

    chIn3Name.setText(name);
    chIn3Name.setOnFocusChangeListener(etFocusChangeListener);
    // The watcher is attached only after setText. Filling in the stored name therefore does not
    // itself count as an edit.
    chIn3Name.addTextChangedListener(createTextWatcherForIn3Name());
}

/**
 * This watcher writes to etSpeechTagIn2On and etSpeechTagIn2Off, so both fields must already be
 * bound when its EditText first changes text.
 */
private TextWatcher createTextWatcherForIn2Name() {
    return new TextWatcher() {

        String prevAlias = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text is captured before each edit. For the same edit, afterTextChanged then
            // compares it with the result, so the initial "" only matters for the first edit.
            prevAlias = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newAlias = s.toString();

            // An empty previous text means there is nothing to replace, so the alias is inserted.
            // Once the field has been fully cleared, the next keystroke therefore inserts a new
            // word instead of renaming the old one.
            if(prevAlias.equals("")){
                addNewAliasToSpeechTagsOfOut1(newAlias);
            }else{
                replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }

        }

        private void addNewAliasToSpeechTagsOfOut1(String newAlias){

            // Padding with spaces lets a word at the very start or end of the tag match the "
            // alias " pattern like any word in the middle.
            String speechTagOn = " " + etSpeechTagIn2On.getText() + " ";

            // If controllerAlias is not found as a whole word, the index stays 0 and the new alias
            // is put in front of the whole tag.
            int totalInsertIndex = 0;
            int controllerNamePartInsertIndex = 0;

            if(speechTagOn.contains(" " + controllerAlias + " ")) {
                // The insert point lies just past the space that follows the alias. For example,
                // controllerAlias "lamp" in " turn lamp on " is found at 5, so 5 + 4 + 2 = 11, the
                // first character after "lamp ". The +2 covers the leading and trailing spaces of
                // the search pattern.
                controllerNamePartInsertIndex = speechTagOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                totalInsertIndex = controllerNamePartInsertIndex;
            }

            String newAliasForInsertion = " " + newAlias + " ";
            // The trim removes the padding spaces added above, so the field never gains a leading
            // or trailing space from them.
            String newSpeechTagOn = StringHelper.insertSubstring(speechTagOn, newAliasForInsertion, totalInsertIndex).trim();
            etSpeechTagIn2On.setText(newSpeechTagOn);


            String speechTagOff = " " + etSpeechTagIn2Off.getText() + " ";

            // Both indices are reset so that a position found in the On tag is never used for the
            // Off tag.
            controllerNamePartInsertIndex = 0;
            totalInsertIndex = controllerNamePartInsertIndex;

            if(speechTagOff.contains(" " + controllerAlias + " ")) {
                controllerNamePartInsertIndex = speechTagOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                totalInsertIndex = controllerNamePartInsertIndex;
            }

            String newSpeechTagOff = StringHelper.insertSubstring(speechTagOff, newAliasForInsertion, totalInsertIndex).trim();
            etSpeechTagIn2Off.setText(newSpeechTagOff);
        }

        // Matching " prev " with spaces on both sides replaces only whole words, never part of a
        // longer word. String.replace changes every such occurrence, not just the first.
        private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
            // Both aliases are trimmed so that stray spaces typed into the name field do not stop
            // the padded pattern from matching.
            String prevAliasTrimmed = prevAlias.trim();
            String newAliasTrimmed = newAlias.trim();

            String speechTagOn = " " + etSpeechTagIn2On.getText().toString() + " ";
            // The padding is trimmed off again after the replace.
            String newSpeechTagOn = speechTagOn.replace(" " + prevAliasTrimmed + " ", " " + newAliasTrimmed + " ").trim();
            etSpeechTagIn2On.setText(newSpeechTagOn);

            String speechTagOff = " " + etSpeechTagIn2Off.getText().toString() + " ";
            String newSpeechTagOff = speechTagOff.replace(" " + prevAliasTrimmed + " ", " " + newAliasTrimmed + " ").trim();
            etSpeechTagIn2Off.setText(newSpeechTagOff);
        }

    };
}

  /**
   * Each channel group is handled separately, so a missing channel only leaves its own fields
   * unset.
   */
  private void initCommandsViews(){
    String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

    // With no active system there are no commands to look up, so none of the command EditText
    // fields are bound here.
    if(systemKey.equals(""))return;

    initCommandsViewsOfChOut1(systemKey);
    initCommandsViewsOfChOut2(systemKey);
    initCommandsViewsOfChOut3(systemKey);

    initCommandsViewsOfChIn1(systemKey);
    initCommandsViewsOfChIn2(systemKey);
    initCommandsViewsOfChIn3(systemKey);
  }

  // OUT 1

  private void initCommandsViewsOfChOut1(String systemKey){
    Channel c1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
    // If channel 0 is missing, none of the output 1 command fields are assigned by this method,
    // and they stay null.
    if(c1 == null)return;

    initEditTextChOut1CommandOn(systemKey, c1);
    initEditTextChOut1CommandOff(systemKey, c1);
    initEditTextChOut1CommandOpenRollet(systemKey, c1);
    initEditTextChOut1CommandComfort(systemKey, c1);
    initEditTextChOut1CommandOpenGate1(systemKey, c1);
    initEditTextChOut1CommandPartOpenGate1(systemKey, c1);
  }

  private void initEditTextChOut1CommandOn(String systemKey, Channel channel){
    chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_command_on);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOn);

    String value;
    // An absent command and a command with an empty alias are treated the same, and both show the
    // localized default. Clearing an alias therefore brings the default label back.
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_on);
    }else{
      value = c.getAlias();
    }

    chOut1CommandOn.setText(value);
  }

  private void initEditTextChOut1CommandOff(String systemKey, Channel channel){
    chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_command_off);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOff);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_off);
    }else{
      value = c.getAlias();
    }

    chOut1CommandOff.setText(value);
  }

  private void initEditTextChOut1CommandOpenRollet(String systemKey, Channel channel){
    chOut1CommandOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_command_open_rollet);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOpen);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_open);
    }else{
      value = c.getAlias();
    }

    chOut1CommandOpenRollet.setText(value);
  }

  private void initEditTextChOut1CommandComfort(String systemKey, Channel channel){
    chOut1CommandComfort = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_command_comfort);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutComfort);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_comfort);
    }else{
      value = c.getAlias();
    }

    chOut1CommandComfort.setText(value);
  }

  private void initEditTextChOut1CommandOpenGate1(String systemKey, Channel channel){
    chOut1CommandOpenGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_command_open_gate1_gate1);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    // This reads the same OutOpen command of channel 0 as the open-rollet field, so both fields
    // start with the same alias.
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOpen);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_open);
    }else{
      value = c.getAlias();
    }

    chOut1CommandOpenGate1.setText(value);
  }

  private void initEditTextChOut1CommandPartOpenGate1(String systemKey, Channel channel){
    chOut1CommandPartOpenGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_command_part_open_gate1);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutPartOpen);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_part_open);
    }else{
      value = c.getAlias();
    }

    chOut1CommandPartOpenGate1.setText(value);
  }


  // OUT 2
  private void initCommandsViewsOfChOut2(String systemKey){
    Channel c2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
    // If channel 1 is missing, none of the output 2 command fields are assigned by this method.
    if(c2 == null)return;

    initEditTextChOut2CommandOn(systemKey, c2);
    initEditTextChOut2CommandOff(systemKey, c2);
    initEditTextChOut2CommandCloseRollet(systemKey, c2);
    initEditTextChOut2CommandCloseGate1(systemKey, c2);
  }

  // OUT 3
  private void initCommandsViewsOfChOut3(String systemKey){
    Channel c3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
    // Output 3 has only On and Off commands. If channel 2 is missing, both of its fields stay
    // unset.
    if(c3 == null)return;

    initEditTextChOut3CommandOn(systemKey, c3);
    initEditTextChOut3CommandOff(systemKey, c3);
  }


  private void initEditTextChOut2CommandOn(String systemKey, Channel channel){
    chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay133_out2_command_on);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOn);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_on);
    }else{
      value = c.getAlias();
    }

    chOut2CommandOn.setText(value);
  }

  private void initEditTextChOut2CommandOff(String systemKey, Channel channel){
    chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay133_out2_command_off);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOff);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_off);
    }else{
      value = c.getAlias();
    }

    chOut2CommandOff.setText(value);
  }


  private void initEditTextChOut3CommandOn(String systemKey, Channel channel){
    chOut3CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay133_out3_command_on);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOn);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_on);
    }else{
      value = c.getAlias();
    }

    chOut3CommandOn.setText(value);
  }

  private void initEditTextChOut3CommandOff(String systemKey, Channel channel){
    chOut3CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay133_out3_command_off);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOff);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_off);
    }else{
      value = c.getAlias();
    }

    chOut3CommandOff.setText(value);
  }



  private void initEditTextChOut2CommandCloseRollet(String systemKey, Channel channel){
    chOut2CommandCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay133_out2_command_close_rollet);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    // This reads the same OutClose command of channel 1 as the close-gate field, so both fields
    // start with the same alias.
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutClose);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_close);
    }else{
      value = c.getAlias();
    }

    chOut2CommandCloseRollet.setText(value);
  }

  private void initEditTextChOut2CommandCloseGate1(String systemKey, Channel channel){
    chOut2CommandCloseGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_command_close_gate1);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    // Same OutClose command of channel 1 as the close-rollet field above.
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutClose);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_close);
    }else{
      value = c.getAlias();
    }

    chOut2CommandCloseGate1.setText(value);
  }


  private void initCommandsViewsOfChIn1(String systemKey){
      Channel c1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
      // Channel number 3 is input 1. If it is missing, neither input 1 command field is assigned.
      if(c1 == null)return;

      initEditTextChIn1CommandOnActive(systemKey, c1);
      initEditTextChIn1CommandOnInactive(systemKey, c1);
  }

  private void initEditTextChIn1CommandOnActive(String systemKey, Channel channel){
    chIn1CommandActive = (EditText) mainView.findViewById(R.id.et_params_relay133_in1_command_active);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    // An input command uses InActive or InInactive, not the Out types used by the outputs.
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InActive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_active);
    }else{
      value = c.getAlias();
    }

    chIn1CommandActive.setText(value);
  }

  private void initEditTextChIn1CommandOnInactive(String systemKey, Channel channel){
    chIn1CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay133_in1_command_inactive);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InInactive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_inactive);
    }else{
      value = c.getAlias();
    }

    chIn1CommandInactiveUsualMode.setText(value);
  }

  private void initCommandsViewsOfChIn2(String systemKey){
    Channel c2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
    if(c2 == null)return;

    initEditTextChIn2CommandOnActive(systemKey, c2);
    initEditTextChIn2CommandOnInactive(systemKey, c2);
  }

  private void initEditTextChIn2CommandOnActive(String systemKey, Channel channel){
    chIn2CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay133_in2_command_active_usual_mode);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InActive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_active);
    }else{
      value = c.getAlias();
    }

    chIn2CommandActiveUsualMode.setText(value);
  }


  private void initEditTextChIn2CommandOnInactive(String systemKey, Channel channel){
    chIn2CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay133_in2_command_inactive_usual_mode);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InInactive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_inactive);
    }else{
      value = c.getAlias();
    }

    chIn2CommandInactiveUsualMode.setText(value);
  }


  private void initCommandsViewsOfChIn3(String systemKey){
    Channel c3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
    if(c3 == null)return;

    initEditTextChIn3CommandOnActive(systemKey, c3);
    initEditTextChIn3CommandOnInactive(systemKey, c3);
  }

  private void initEditTextChIn3CommandOnActive(String systemKey, Channel channel){
    chIn3CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay133_in3_command_active_usual_mode);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InActive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_active);
    }else{
      value = c.getAlias();
    }

    chIn3CommandActiveUsualMode.setText(value);
  }


  private void initEditTextChIn3CommandOnInactive(String systemKey, Channel channel){
    chIn3CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay133_in3_command_inactive_usual_mode);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    List<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InInactive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_inactive);
    }else{
      value = c.getAlias();
    }

    chIn3CommandInactiveUsualMode.setText(value);
  }

  /**
   * The In2 speech tag fields are bound here. The In2 name watcher writes to them, so they must
   * exist before that name field is edited.
   */
  private void initEditTextOfSpeechTagsInChannels(){
    initEditTextSpeechTagIn1On();
    initEditTextSpeechTagIn1Off();
    initEditTextSpeechTagIn2On();
    initEditTextSpeechTagIn2Off();
    initEditTextSpeechTagIn3On();
    initEditTextSpeechTagIn3Off();
  }
}
