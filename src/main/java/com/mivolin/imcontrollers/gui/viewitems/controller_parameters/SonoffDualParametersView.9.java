package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.content.res.Resources;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// Parameters view for the Sonoff dual controller: holds the view fields, rewrites speech tags
// when the alias changes, collects command titles for each mode and converts spinner values
// to type bits.
public class SonoffDualParametersView extends ControllerParametersViewBase   {

    /**
     * Output command titles: on and off for usual mode, open for output 1 and close for output 2
     * in rollet mode, comfort for output 1 in jalousie mode.
     */
    private EditText chOut1CommandOn, chOut1CommandOff, chOut1CommandOpen, chOut1CommandComfort;
    private EditText chOut2CommandOn, chOut2CommandOff, chOut2CommandClose;

    /**
     * Active and inactive titles for each input, kept separately for each of the three modes.
     */
    private EditText chIn1CommandActiveUsualMode, chIn1CommandInactiveUsualMode;
    private EditText chIn2CommandActiveUsualMode, chIn2CommandInactiveUsualMode;
    private EditText chInButtonCommandActiveUsualMode, chInButtonCommandInactiveUsualMode;

    private EditText chIn1CommandActiveRolletMode, chIn1CommandInactiveRolletMode;
    private EditText chIn2CommandActiveRolletMode, chIn2CommandInactiveRolletMode;
    private EditText chInButtonCommandActiveRolletMode, chInButtonCommandInactiveRolletMode;

    private EditText chIn1CommandActiveJalousieMode, chIn1CommandInactiveJalousieMode;
    private EditText chIn2CommandActiveJalousieMode, chIn2CommandInactiveJalousieMode;
    private EditText chInButtonCommandActiveJalousieMode, chInButtonCommandInactiveJalousieMode;

    /**
     * Every speech-tag field below receives the alias prefix or substitution when the alias
     * changes.
     */
    private EditText etSpeechTagConnected, etSpeechTagDisconnected;
    private EditText etSpeechTagOut1OnUsual, etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual, etSpeechTagOut2OffUsual;
    private EditText etSpeechTagIn1OnUsual, etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn2OnUsual, etSpeechTagIn2OffUsual;
    private EditText etSpeechTagInButtonOnUsual, etSpeechTagInButtonOffUsual;
    private EditText etSpeechTagIn1OnRollet, etSpeechTagIn1OffRollet;
    private EditText etSpeechTagIn2OnRollet, etSpeechTagIn2OffRollet;
    private EditText etSpeechTagInButtonOnRollet, etSpeechTagInButtonOffRollet;
    private EditText etSpeechTagIn1OnJalousie, etSpeechTagIn1OffJalousie;
    private EditText etSpeechTagIn2OnJalousie, etSpeechTagIn2OffJalousie;
    private EditText etSpeechTagInButtonOnJalousie, etSpeechTagInButtonOffJalousie;

    private EditText etSpeechTagOpen, etSpeechTagClose, etSpeechTagLift, etSpeechTagLower;
    private EditText etSpeechTagTurnUp, etSpeechTagTurnDown, etSpeechTagComfort;

    private String controllerAlias;
    /**
     * Mode index passed to ControllersParametersHelper.getModeBits; starts at 0.
     */
    private int mMode = 0;
    /**
     * Used to read the fixed jalousie output titles.
     */
    private Resources r;

    /**
     * No-op: incoming parameters are ignored by this view.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {
    }

    /**
     * No-op: channel state updates are ignored by this view.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {
    }

    /**
     * No-op: the controller time is ignored by this view.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) {
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        // Always false, so callers never wait on this view for parameters.
        return false;
    }

    @Override
    public String whyBanApplyParams() {
        // Always an empty string, never null.
        return "";
    }

    @Override
    public int getControllerModeCode() {
        // mMode starts at 0, so until it changes the mode code is whatever the helper returns for
        // 0.
        return ControllersParametersHelper.getModeBits(mMode);
    }

    @Override
    public void onControllerAliasChanged(String prevControllerAlias, String controllerAlias) {
        // The alias is stored before the tags are touched, so it holds the new value even if the
        // rewrite below fails partway.
        this.controllerAlias = controllerAlias;
        // With no previous alias there is nothing to substitute, so the new alias is prepended
        // instead. A null previous alias throws NullPointerException here, since this check is
        // outside any try.
        if(prevControllerAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(controllerAlias);
        }else{
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevControllerAlias,
                    controllerAlias);
        }

    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
       // A new empty map is returned on every call, so a caller may modify it without affecting
       // later calls.
       return new LinkedHashMap<>();
    }

    /**
     * No-op: channel groups are not kept by this view.
     */
    @Override
    public void addChannelsGroups(Collection<String> collection) {

    }

    /**
     * No-op, matching addChannelsGroups.
     */
    @Override
    public void removeChannelsGroups(Collection<String> collection) {

    }

    /**
     * Despite the name, this prefixes every speech-tag field, not only connected and disconnected,
     * with the alias and one space. Example: alias "Hall" and tag "on" give "Hall on", and an
     * empty tag gives "Hall ". Each call adds another prefix, so two calls give "Hall Hall on".
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String new_controller_alias) {
        // If any field is null, the exception lands in the catch below and is only logged. Fields
        // before it keep the prefix, and later ones are left as they were.
        try {
            String newstr = new_controller_alias + " " +
                    etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newstr); // Подключился

            newstr = new_controller_alias + " " +
                    etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newstr); // Отключился
            newstr = new_controller_alias + " " +
                    etSpeechTagOut1OnUsual.getText().toString();
            etSpeechTagOut1OnUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagOut1OffUsual.getText().toString();
            etSpeechTagOut1OffUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagOut2OnUsual.getText().toString();
            etSpeechTagOut2OnUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagOut2OffUsual.getText().toString();
            etSpeechTagOut2OffUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OnUsual.getText().toString();
            etSpeechTagIn1OnUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OffUsual.getText().toString();
            etSpeechTagIn1OffUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OnUsual.getText().toString();
            etSpeechTagIn2OnUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OffUsual.getText().toString();
            etSpeechTagIn2OffUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOnUsual.getText().toString();
            etSpeechTagInButtonOnUsual.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOffUsual.getText().toString();
            etSpeechTagInButtonOffUsual.setText(newstr);

            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OnRollet.getText().toString();
            etSpeechTagIn1OnRollet.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OffRollet.getText().toString();
            etSpeechTagIn1OffRollet.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OnRollet.getText().toString();
            etSpeechTagIn2OnRollet.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OffRollet.getText().toString();
            etSpeechTagIn2OffRollet.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOnRollet.getText().toString();
            etSpeechTagInButtonOnRollet.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOffRollet.getText().toString();
            etSpeechTagInButtonOffRollet.setText(newstr);

            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OnJalousie.getText().toString();
            etSpeechTagIn1OnJalousie.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn1OffJalousie.getText().toString();
            etSpeechTagIn1OffJalousie.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OnJalousie.getText().toString();
            etSpeechTagIn2OnJalousie.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagIn2OffJalousie.getText().toString();
            etSpeechTagIn2OffJalousie.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOnJalousie.getText().toString();
            etSpeechTagInButtonOnJalousie.setText(newstr);
            newstr = new_controller_alias + " " +
                    etSpeechTagInButtonOffJalousie.getText().toString();
            etSpeechTagInButtonOffJalousie.setText(newstr);

            newstr = new_controller_alias + " " +
                    etSpeechTagOpen.getText().toString();
            etSpeechTagOpen.setText(newstr); // Открыть
            newstr = new_controller_alias + " " +
                    etSpeechTagClose.getText().toString();
            etSpeechTagClose.setText(newstr); // Закрыть
            newstr = new_controller_alias + " " +
                    etSpeechTagLift.getText().toString();
            etSpeechTagLift.setText(newstr); // Поднять
            newstr = new_controller_alias + " " +
                    etSpeechTagLower.getText().toString();
            etSpeechTagLower.setText(newstr); // Опустить
            newstr = new_controller_alias + " " +
                    etSpeechTagTurnUp.getText().toString();
            etSpeechTagTurnUp.setText(newstr); // Жалюзи вверх
            newstr = new_controller_alias + " " +
                    etSpeechTagTurnDown.getText().toString();
            etSpeechTagTurnDown.setText(newstr); // Жалюзи вниз
            newstr = new_controller_alias + " " +
                    etSpeechTagComfort.getText().toString();
            etSpeechTagComfort.setText(newstr); // Режим комфорт
        }catch(Exception ex){
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView " +
                    "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " +
                    ex);
        }
    }

    /**
     * Despite the name, this rewrites every speech-tag field, not only connected and disconnected.
     * Both aliases are trimmed before matching, so spaces around either one do not change which
     * words match.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prev_controller_alias,
                                                                                  String new_controller_alias) {
        // Every tag goes through the same pad, replace, trim sequence. An exception on any field
        // is logged and not rethrown; fields before it already hold the new alias, fields after it
        // keep the old one.
        try {
            // Padding both the text and the old alias with spaces makes the alias match only as a
            // whole word, including at the very start or end of the tag. Example: old "Hall", new
            // "Kitchen", tag "Hall connected" becomes " Hall connected ", then " Kitchen connected
            // ", then "Kitchen connected" after trim, while a tag "Hallway on" stays unchanged.
            String newstr = (" "+etSpeechTagConnected.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            // Trim removes the padding added above, and it also drops any leading or trailing
            // spaces the user typed in the tag.
            etSpeechTagConnected.setText(newstr.trim()); // Подключился

            newstr = (" "+etSpeechTagDisconnected.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagDisconnected.setText(newstr.trim()); // Отключился
            newstr = (" "+etSpeechTagOut1OnUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagOut1OnUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagOut1OffUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagOut1OffUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagOut2OnUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagOut2OnUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagOut2OffUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagOut2OffUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn1OnUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OnUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn1OffUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OffUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OnUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OnUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OffUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OffUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOnUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOnUsual.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOffUsual.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOffUsual.setText(newstr.trim());

            newstr = (" "+etSpeechTagIn1OnRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OnRollet.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn1OffRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OffRollet.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OnRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OnRollet.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OffRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OffRollet.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOnRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOnRollet.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOffRollet.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOffRollet.setText(newstr.trim());

            newstr = (" "+etSpeechTagIn1OnJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OnJalousie.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn1OffJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn1OffJalousie.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OnJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OnJalousie.setText(newstr.trim());
            newstr = (" "+etSpeechTagIn2OffJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagIn2OffJalousie.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOnJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOnJalousie.setText(newstr.trim());
            newstr = (" "+etSpeechTagInButtonOffJalousie.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagInButtonOffJalousie.setText(newstr.trim());

            newstr = (" "+etSpeechTagOpen.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagOpen.setText(newstr.trim()); // Открыть
            newstr = (" "+etSpeechTagClose.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagClose.setText(newstr.trim()); // Закрыть
            newstr = (" "+etSpeechTagLift.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagLift.setText(newstr.trim()); // Поднять
            newstr = (" "+etSpeechTagLower.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagLower.setText(newstr.trim()); // Опустить
            newstr = (" "+etSpeechTagTurnUp.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagTurnUp.setText(newstr.trim()); // Жалюзи вверх
            newstr = (" "+etSpeechTagTurnDown.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagTurnDown.setText(newstr.trim()); // Жалюзи вниз
            newstr = (" "+etSpeechTagComfort.getText().toString()+" ").
                    replace(" "+prev_controller_alias.trim()+" ", " "+
                            new_controller_alias.trim()+" ");
            etSpeechTagComfort.setText(newstr.trim()); // Режим комфорт
        }catch(Exception ex){
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView " +
                    "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " +
                    ex);
        }
    }

    // Keys: 0 - out 1, 1 - out 2, 2 - button input, 3 - input 1, 4 - input 2
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        // Keys are put in the order 0, 1, 3, 4, 2, but HashMap keeps no order. Callers must look
        // entries up by key, not rely on iteration order.
        Map<Integer, ArrayList<String>> allowable_values_str = new HashMap<>();
        allowable_values_str.put(0, getChOut1CommandsTitlesUsualMode());
        allowable_values_str.put(1, getChOut2CommandsTitlesUsualMode());
        allowable_values_str.put(3, getChIn1CommandsTitlesUsualMode());
        allowable_values_str.put(4, getChIn2CommandsTitlesUsualMode());
        allowable_values_str.put(2, getChInButtonCommandsTitlesUsualMode());
        return  allowable_values_str;
    }

    /**
     * Index 0 holds the on title and index 1 the off title. Every two-entry list below keeps the
     * same on/off or active/inactive order.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chOut1CommandOn.getText().toString()); //Включить
        allowable_values_str_of_channel.add(chOut1CommandOff.getText().toString()); //Выключить
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chOut2CommandOn.getText().toString()); //Включить
        allowable_values_str_of_channel.add(chOut2CommandOff.getText().toString()); //Выключить
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn1CommandsTitlesUsualMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chIn1CommandActiveUsualMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn1CommandInactiveUsualMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn2CommandsTitlesUsualMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chIn2CommandActiveUsualMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn2CommandInactiveUsualMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChInButtonCommandsTitlesUsualMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chInButtonCommandActiveUsualMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chInButtonCommandInactiveUsualMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    /**
     * Uses the same five keys as usual mode; only the output lists differ.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode() {
        Map<Integer, ArrayList<String>> allowable_values_str = new HashMap<>();
        allowable_values_str.put(0, getChOut1CommandsTitlesRolletMode());
        allowable_values_str.put(1, getChOut2CommandsTitlesRolletMode());
        allowable_values_str.put(3, getChIn1CommandsTitlesRolletMode());
        allowable_values_str.put(4, getChIn2CommandsTitlesRolletMode());
        allowable_values_str.put(2, getChInButtonCommandsTitlesRolletMode());
        return  allowable_values_str;
    }

    /**
     * In rollet mode each output has a single title: open for output 1, close for output 2.
     */
    private ArrayList<String> getChOut1CommandsTitlesRolletMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chOut1CommandOpen.getText().toString()); //Открыть
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChOut2CommandsTitlesRolletMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chOut2CommandClose.getText().toString()); //Закрыть
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn1CommandsTitlesRolletMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chIn1CommandActiveRolletMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn1CommandInactiveRolletMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn2CommandsTitlesRolletMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chIn2CommandActiveRolletMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn2CommandInactiveRolletMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChInButtonCommandsTitlesRolletMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chInButtonCommandActiveRolletMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chInButtonCommandInactiveRolletMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForJalousieMode() {
        Map<Integer, ArrayList<String>> allowable_values_str = new HashMap<>();
        allowable_values_str.put(0, getChOut1CommandsTitlesJalousieMode());
        allowable_values_str.put(1, getChOut2CommandsTitlesJalousieMode());
        allowable_values_str.put(3, getChIn1CommandsTitlesJalousieMode());
        allowable_values_str.put(4, getChIn2CommandsTitlesJalousieMode());
        allowable_values_str.put(2, getChInButtonCommandsTitlesJalousieMode());
        return  allowable_values_str;
    }

    /**
     * The first two titles come from string resources, not from fields, so only the comfort title
     * is editable here. r must be set before this runs, or the call throws NullPointerException,
     * which nothing here catches.
     */
    private ArrayList<String> getChOut1CommandsTitlesJalousieMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(r.getString(R.string.controllers_but_lift));
        allowable_values_str_of_channel.add(r.getString(R.string.controllers_but_turn_up));
        allowable_values_str_of_channel.add(chOut1CommandComfort.getText().toString());
        return allowable_values_str_of_channel;
    }

    /**
     * Output 2 gets two resource titles and no comfort entry, so it has one entry fewer than
     * output 1 in this mode.
     */
    private ArrayList<String> getChOut2CommandsTitlesJalousieMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(r.getString(R.string.controllers_but_lower));
        allowable_values_str_of_channel.add(r.getString(R.string.controllers_but_turn_down));
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn1CommandsTitlesJalousieMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chIn1CommandActiveJalousieMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn1CommandInactiveJalousieMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChIn2CommandsTitlesJalousieMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chIn2CommandActiveJalousieMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chIn2CommandInactiveJalousieMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    private ArrayList<String> getChInButtonCommandsTitlesJalousieMode() {
        ArrayList<String> allowable_values_str_of_channel = new ArrayList<>();
        allowable_values_str_of_channel.add(chInButtonCommandActiveJalousieMode.getText().toString()); //Активация
        allowable_values_str_of_channel.add(chInButtonCommandInactiveJalousieMode.getText().toString()); //Деактивация
        return allowable_values_str_of_channel;
    }

    // Bit 1 is set when the input is not normally closed, bit 4 when the spinner is at its first entry
    private int getTypeValueBySpinnerValue(boolean isNC, int spinnerValue) {
        // The result can only be 0, 1, 4 or 5. Examples: not NC with spinner 0 gives 1 | 4 = 5, NC
        // with spinner 2 gives 0, and NC with spinner 0 gives 4.
        int intTypeVal = 0;
        if(!isNC) {
            intTypeVal |= 1;
        }
        // Any spinner position other than 0, including a negative one, leaves bit 4 clear.
        if(spinnerValue==0) {
            intTypeVal |= 4;
        }
        return intTypeVal;
    }
}
