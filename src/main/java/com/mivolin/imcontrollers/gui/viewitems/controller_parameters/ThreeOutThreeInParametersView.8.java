package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.content.res.Resources;
import android.widget.CheckBox;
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

/**
 * Parameter view holding the speech tag and command title fields for three outputs and three
 * inputs. Outputs 1 and 2 have separate titles for the usual, rollet, jalousie and gate1 modes.
 * Every alias change is written into the speech tags.
 */
public class ThreeOutThreeInParametersView extends ControllerParametersViewBase {

    /**
     * These resources are used only for the jalousie-mode titles, and they must be assigned before
     * those getters run.
     */
    private Resources r;

    /**
     * The mode starts at 0 and is read only by getVisibilityOfOutChannel, through getModeBits, to
     * decide whether outputs 1 and 2 may be hidden.
     */
    private int mMode = 0;

    /**
     * Holds the latest alias passed to onControllerAliasChanged.
     */
    private String controllerAlias;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private CheckBox chbVisibilityOut1_Usual;

    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;

    private CheckBox chbVisibilityOut2_Usual;

    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;
    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;

    private CheckBox chbVisibilityOut3_Usual;

    private EditText chOut3CommandOn;
    private EditText chOut3CommandOff;

    private CheckBox chbVisibilityIn1;

    private EditText etSpeechTagIn1On;
    private EditText etSpeechTagIn1Off;
    private EditText chIn1CommandActive;
    private EditText chIn1CommandInactiveUsualMode;

    private CheckBox chbVisibilityIn2;

    private EditText etSpeechTagIn2On;
    private EditText etSpeechTagIn2Off;
    private EditText chIn2CommandActiveUsualMode;
    private EditText chIn2CommandInactiveUsualMode;

    private CheckBox chbVisibilityIn3;

    private EditText etSpeechTagIn3On;
    private EditText etSpeechTagIn3Off;
    private EditText chIn3CommandActiveUsualMode;
    private EditText chIn3CommandInactiveUsualMode;

    ////// fixed edit fields /////////////////////////

    private EditText etSpeechTagOpenRollet;
    private EditText etSpeechTagCloseRollet;

    private EditText chOut1CommandOpenRollet;
    private EditText chOut2CommandCloseRollet;

    private EditText etSpeechTagLift;
    private EditText etSpeechTagLower;
    private EditText etSpeechTagTurnUp;
    private EditText etSpeechTagTurnDown;
    private EditText etSpeechTagComfort;

    private EditText etSpeechTagOpenGate1;
    private EditText etSpeechTagCloseGate1;
    private EditText etSpeechTagPartOpenGate1;
    private EditText chOut1CommandOpenGate1;
    private EditText chOut2CommandCloseGate1;
    private EditText chOut1CommandPartOpenGate1;

    private EditText chOut1CommandComfort;

    /**
     * This view takes no action on channel-group, controller time, channel state or parameter
     * updates.
     */
    @Override
    public void addChannelsGroups(Collection<String> scannedChGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> selectedChannelGroupsToRemove) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> hashMapIdControllerAndTicksLast) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> hashMapIdControllerAndChannelsList) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> hashMapIdControllerAndParametersList) {

    }

    /**
     * Always reports that no parameters are being awaited.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * prevAlias must not be null, since equals is called on it outside any try block. Only an
     * exactly empty prevAlias takes the prepend path. The new alias is stored before the fields
     * are edited, even if editing them fails.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String controllerAlias) {
        this.controllerAlias = controllerAlias;
        if (prevAlias.equals("")) { // no previous alias: prepend the new one
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(controllerAlias);
        } else { // replace the previous alias with the new one
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, controllerAlias);
        }
    }

    /**
     * Returns a fresh empty map on each call, so a caller that fills it does not affect later
     * calls.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {

        return new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>();
    }

    /**
     * Prepends the alias to every speech tag field: connected and disconnected, output 1 and 2 and
     * input commands, and the rollet, jalousie and gate1 commands. Output 3 has no speech tag
     * fields, so it is not touched.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String controllerAlias) {
        try {
            // The separating space keeps the alias a word of its own, which the whole-word match
            // in the replace method relies on later. Example: alias "Hall" and tag "light on" give
            // "Hall light on". An empty tag gives "Hall " with a trailing space. The alias is
            // prepended even if the tag already starts with it.
            String strSpeechTagOfConnected = controllerAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(strSpeechTagOfConnected);

            String strSpeechTagOfDisonnected = controllerAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(strSpeechTagOfDisonnected);

            ////////////////////////// add controllerAlias to TagSpeech of commands ///////////////////////////////

            String strSpeechTagOfCommandAsOut1On = controllerAlias + " " + etSpeechTagOut1OnUsual.getText().toString();
            etSpeechTagOut1OnUsual.setText(strSpeechTagOfCommandAsOut1On);

            String strSpeechTagOfCommandAsOut1Off = controllerAlias + " " + etSpeechTagOut1OffUsual.getText().toString();
            etSpeechTagOut1OffUsual.setText(strSpeechTagOfCommandAsOut1Off);

            String strSpeechTagOfCommandAsOut2On = controllerAlias + " " + etSpeechTagOut2OnUsual.getText().toString();
            etSpeechTagOut2OnUsual.setText(strSpeechTagOfCommandAsOut2On);

            String strSpeechTagOfCommandAsOut2Off = controllerAlias + " " + etSpeechTagOut2OffUsual.getText().toString();
            etSpeechTagOut2OffUsual.setText(strSpeechTagOfCommandAsOut2Off);

            String strSpeechTagOfCommandAsIn1On = controllerAlias + " " + etSpeechTagIn1On.getText().toString();
            etSpeechTagIn1On.setText(strSpeechTagOfCommandAsIn1On);

            String strSpeechTagOfCommandAsIn1Off = controllerAlias + " " + etSpeechTagIn1Off.getText().toString();
            etSpeechTagIn1Off.setText(strSpeechTagOfCommandAsIn1Off);

            String strSpeechTagOfCommandAsIn2On = controllerAlias + " " + etSpeechTagIn2On.getText().toString();
            etSpeechTagIn2On.setText(strSpeechTagOfCommandAsIn2On);

            String strSpeechTagOfCommandAsIn2Off = controllerAlias + " " + etSpeechTagIn2Off.getText().toString();
            etSpeechTagIn2Off.setText(strSpeechTagOfCommandAsIn2Off);

            String strSpeechTagOfCommandAsIn3On = controllerAlias + " " + etSpeechTagIn3On.getText().toString();
            etSpeechTagIn3On.setText(strSpeechTagOfCommandAsIn3On);

            String strSpeechTagOfCommandAsIn3Off = controllerAlias + " " + etSpeechTagIn3Off.getText().toString();
            etSpeechTagIn3Off.setText(strSpeechTagOfCommandAsIn3Off);

            String strSpeechTagOfCommandOpenRollet = controllerAlias + " " + etSpeechTagOpenRollet.getText().toString();
            etSpeechTagOpenRollet.setText(strSpeechTagOfCommandOpenRollet);

            String strSpeechTagOfCommandCloseRollet = controllerAlias + " " + etSpeechTagCloseRollet.getText().toString();
            etSpeechTagCloseRollet.setText(strSpeechTagOfCommandCloseRollet);

            ////////////////////////// add controllerAlias to TagSpeech of COMMAND ///////////////////////////////

            String strSpeechTagOfCommandLift = controllerAlias + " " + etSpeechTagLift.getText().toString();
            etSpeechTagLift.setText(strSpeechTagOfCommandLift);

            String strSpeechTagOfCommandLower = controllerAlias + " " + etSpeechTagLower.getText().toString();
            etSpeechTagLower.setText(strSpeechTagOfCommandLower);

            String strSpeechTagOfCommandTurnUp = controllerAlias + " " + etSpeechTagTurnUp.getText().toString();
            etSpeechTagTurnUp.setText(strSpeechTagOfCommandTurnUp);

            String strSpeechTagOfCommandTurnDown = controllerAlias + " " + etSpeechTagTurnDown.getText().toString();
            etSpeechTagTurnDown.setText(strSpeechTagOfCommandTurnDown);

            String strSpeechTagOfCommandComfort = controllerAlias + " " + etSpeechTagComfort.getText().toString();
            etSpeechTagComfort.setText(strSpeechTagOfCommandComfort);

            ////////////////////////// add controllerAlias to TagSpeech of COMMAND ///////////////////////////////

            String strSpeechTagOfCommandOpenGate1 = controllerAlias + " " + etSpeechTagOpenGate1.getText().toString();
            etSpeechTagOpenGate1.setText(strSpeechTagOfCommandOpenGate1);

            String strSpeechTagOfCommandCloseGate1 = controllerAlias + " " + etSpeechTagCloseGate1.getText().toString();
            etSpeechTagCloseGate1.setText(strSpeechTagOfCommandCloseGate1);

            String strSpeechTagOfCommandPartOpenGate1 = controllerAlias + " " + etSpeechTagPartOpenGate1.getText().toString();
            etSpeechTagPartOpenGate1.setText(strSpeechTagOfCommandPartOpenGate1);

        } catch (Exception e) {
            // An exception from any field stops the remaining updates. Fields set before it keep
            // the new text and the rest keep the old, so the tags can end up partly changed.
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevControllerAlias, String controllerAlias) {
        try {
            // Both aliases are trimmed so that spaces around them cannot break the whole-word
            // match built below.
            prevControllerAlias = prevControllerAlias.trim();
            controllerAlias = controllerAlias.trim();

            // Padding both ends with a space lets the alias match only as a whole word, even at
            // the very start or end of the tag. Example: prev "Hall", new "Kitchen" and tag "Hall
            // light on" give " Hall light on ", then " Kitchen light on ", then "Kitchen light on"
            // after trim. A tag "Hallway light" stays unchanged because " Hall " does not occur in
            // it.
            String strSpeechTagOfConnected = " " + etSpeechTagConnected.getText().toString() + " ";
            // String.replace swaps every non-overlapping occurrence. The trim then drops the
            // padding along with any leading or trailing spaces typed into the field.
            strSpeechTagOfConnected = strSpeechTagOfConnected.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagConnected.setText(strSpeechTagOfConnected);

            String strSpeechTagOfDisonnected = " " + etSpeechTagDisconnected.getText().toString() + " ";
            strSpeechTagOfDisonnected = strSpeechTagOfDisonnected.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagDisconnected.setText(strSpeechTagOfDisonnected);

            ////////////////////////// replace controllerAlias in TagSpeech of commands ///////////////////////////////

            String strSpeechTagOfCommandAsOut1On = " " + etSpeechTagOut1OnUsual.getText().toString() + " ";
            strSpeechTagOfCommandAsOut1On = strSpeechTagOfCommandAsOut1On.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOut1OnUsual.setText(strSpeechTagOfCommandAsOut1On);

            String strSpeechTagOfCommandAsOut1Off = " " + etSpeechTagOut1OffUsual.getText().toString() + " ";
            strSpeechTagOfCommandAsOut1Off = strSpeechTagOfCommandAsOut1Off.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOut1OffUsual.setText(strSpeechTagOfCommandAsOut1Off);

            String strSpeechTagOfCommandAsOut2On = " " + etSpeechTagOut2OnUsual.getText().toString() + " ";
            strSpeechTagOfCommandAsOut2On = strSpeechTagOfCommandAsOut2On.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOut2OnUsual.setText(strSpeechTagOfCommandAsOut2On);

            String strSpeechTagOfCommandAsOut2Off = " " + etSpeechTagOut2OffUsual.getText().toString() + " ";
            strSpeechTagOfCommandAsOut2Off = strSpeechTagOfCommandAsOut2Off.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOut2OffUsual.setText(strSpeechTagOfCommandAsOut2Off);

            String strSpeechTagOfCommandAsIn1On = " " + etSpeechTagIn1On.getText().toString() + " ";
            strSpeechTagOfCommandAsIn1On = strSpeechTagOfCommandAsIn1On.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn1On.setText(strSpeechTagOfCommandAsIn1On);

            String strSpeechTagOfCommandAsIn1Off = " " + etSpeechTagIn1Off.getText().toString() + " ";
            strSpeechTagOfCommandAsIn1Off = strSpeechTagOfCommandAsIn1Off.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn1Off.setText(strSpeechTagOfCommandAsIn1Off);

            String strSpeechTagOfCommandAsIn2On = " " + etSpeechTagIn2On.getText().toString() + " ";
            strSpeechTagOfCommandAsIn2On = strSpeechTagOfCommandAsIn2On.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn2On.setText(strSpeechTagOfCommandAsIn2On);

            String strSpeechTagOfCommandAsIn2Off = " " + etSpeechTagIn2Off.getText().toString() + " ";
            strSpeechTagOfCommandAsIn2Off = strSpeechTagOfCommandAsIn2Off.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn2Off.setText(strSpeechTagOfCommandAsIn2Off);

            String strSpeechTagOfCommandAsIn3On = " " + etSpeechTagIn3On.getText().toString() + " ";
            strSpeechTagOfCommandAsIn3On = strSpeechTagOfCommandAsIn3On.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn3On.setText(strSpeechTagOfCommandAsIn3On);

            String strSpeechTagOfCommandAsIn3Off = " " + etSpeechTagIn3Off.getText().toString() + " ";
            strSpeechTagOfCommandAsIn3Off = strSpeechTagOfCommandAsIn3Off.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn3Off.setText(strSpeechTagOfCommandAsIn3Off);

            String strSpeechTagOfCommandOpenRollet = " " + etSpeechTagOpenRollet.getText().toString() + " ";
            strSpeechTagOfCommandOpenRollet = strSpeechTagOfCommandOpenRollet.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOpenRollet.setText(strSpeechTagOfCommandOpenRollet);

            String strSpeechTagOfCommandCloseRollet = " " + etSpeechTagCloseRollet.getText().toString() + " ";
            strSpeechTagOfCommandCloseRollet = strSpeechTagOfCommandCloseRollet.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagCloseRollet.setText(strSpeechTagOfCommandCloseRollet);

            ////////////////////////// replace controllerAlias in TagSpeech of COMMAND ///////////////////////////////

            String strSpeechTagOfCommandLift = " " + etSpeechTagLift.getText().toString() + " ";
            strSpeechTagOfCommandLift = strSpeechTagOfCommandLift.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagLift.setText(strSpeechTagOfCommandLift);

            String strSpeechTagOfCommandLower = " " + etSpeechTagLower.getText().toString() + " ";
            strSpeechTagOfCommandLower = strSpeechTagOfCommandLower.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagLower.setText(strSpeechTagOfCommandLower);

            String strSpeechTagOfCommandTurnUp = " " + etSpeechTagTurnUp.getText().toString() + " ";
            strSpeechTagOfCommandTurnUp = strSpeechTagOfCommandTurnUp.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagTurnUp.setText(strSpeechTagOfCommandTurnUp);

            String strSpeechTagOfCommandTurnDown = " " + etSpeechTagTurnDown.getText().toString() + " ";
            strSpeechTagOfCommandTurnDown = strSpeechTagOfCommandTurnDown.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagTurnDown.setText(strSpeechTagOfCommandTurnDown);

            String strSpeechTagOfCommandComfort = " " + etSpeechTagComfort.getText().toString() + " ";
            strSpeechTagOfCommandComfort = strSpeechTagOfCommandComfort.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagComfort.setText(strSpeechTagOfCommandComfort);

            ////////////////////////// replace controllerAlias in TagSpeech of COMMAND ///////////////////////////////

            String strSpeechTagOfCommand_OpenGate1 = " " + etSpeechTagOpenGate1.getText().toString() + " ";
            strSpeechTagOfCommand_OpenGate1 = strSpeechTagOfCommand_OpenGate1.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOpenGate1.setText(strSpeechTagOfCommand_OpenGate1);

            String strSpeechTagOfCommand_CloseGate1 = " " + etSpeechTagCloseGate1.getText().toString() + " ";
            strSpeechTagOfCommand_CloseGate1 = strSpeechTagOfCommand_CloseGate1.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagCloseGate1.setText(strSpeechTagOfCommand_CloseGate1);

            String strSpeechTagOfCommand_PartOpenGate1 = " " + etSpeechTagPartOpenGate1.getText().toString() + " ";
            strSpeechTagOfCommand_PartOpenGate1 = strSpeechTagOfCommand_PartOpenGate1.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagPartOpenGate1.setText(strSpeechTagOfCommand_PartOpenGate1);
        } catch (Exception e) {
            // The same partial-update rule applies here: tags replaced before the exception stay
            // replaced.
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    // keys 0-2 are the outputs, keys 3-5 the inputs
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        // A new HashMap is built on each call, so every caller gets its own map. Its iteration
        // order is not guaranteed, so callers should look titles up by key.
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(0, getChOut1CommandsTitlesUsualMode());
        commandsTitles.put(1, getChOut2CommandsTitlesUsualMode());
        commandsTitles.put(2, getChOut3CommandsTitles());
        commandsTitles.put(3, getChIn1CommandsTitles());
        commandsTitles.put(4, getChIn2CommandsTitles());
        commandsTitles.put(5, getChIn3CommandsTitles());
        return commandsTitles;
    }

    /**
     * Each title getter returns either all of its titles or, when reading a field throws, an empty
     * list. clear() makes sure a list never holds only part of them. For the usual-mode outputs
     * the on title comes first and the off title second.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
        ArrayList<String> out_1_commandsTitles = new ArrayList<>();
        try {
            out_1_commandsTitles.add(chOut1CommandOn.getText().toString());
            out_1_commandsTitles.add(chOut1CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesUsualMode() Exception = " + e);
            out_1_commandsTitles.clear();
        }
        return out_1_commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
        ArrayList<String> out_2_commandsTitles = new ArrayList<>();
        try {
            out_2_commandsTitles.add(chOut2CommandOn.getText().toString());
            out_2_commandsTitles.add(chOut2CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesUsualMode() Exception = " + e);
            out_2_commandsTitles.clear();
        }
        return out_2_commandsTitles;
    }

    private ArrayList<String> getChOut3CommandsTitles() {
        ArrayList<String> out_3_commandsTitles = new ArrayList<>();
        try {
            out_3_commandsTitles.add(chOut3CommandOn.getText().toString());
            out_3_commandsTitles.add(chOut3CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut3CommandsTitlesUsualMode() Exception = " + e);
            out_3_commandsTitles.clear();
        }
        return out_3_commandsTitles;
    }

    /**
     * For inputs the active title comes first and the inactive title second. The same list is used
     * in every mode.
     */
    private ArrayList<String> getChIn1CommandsTitles() {
        ArrayList<String> in_1_commandsTitles = new ArrayList<>();
        try {
            in_1_commandsTitles.add(chIn1CommandActive.getText().toString());
            in_1_commandsTitles.add(chIn1CommandInactiveUsualMode.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn1CommandsTitles() Exception = " + e);
            in_1_commandsTitles.clear();
        }
        return in_1_commandsTitles;
    }

    private ArrayList<String> getChIn2CommandsTitles() {
        ArrayList<String> in_2_commandsTitles = new ArrayList<>();
        try {
            in_2_commandsTitles.add(chIn2CommandActiveUsualMode.getText().toString());
            in_2_commandsTitles.add(chIn2CommandInactiveUsualMode.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn2CommandsTitles() Exception = " + e);
            in_2_commandsTitles.clear();
        }
        return in_2_commandsTitles;
    }

    private ArrayList<String> getChIn3CommandsTitles() {
        ArrayList<String> in_3_commandsTitles = new ArrayList<>();
        try {
            in_3_commandsTitles.add(chIn3CommandActiveUsualMode.getText().toString());
            in_3_commandsTitles.add(chIn3CommandInactiveUsualMode.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn3CommandsTitles() Exception = " + e);
            in_3_commandsTitles.clear();
        }
        return in_3_commandsTitles;
    }

    /**
     * In rollet mode output 1 holds only the open title and output 2 only the close title, each as
     * a one-element list. Keys 2 to 5 are the same as in usual mode.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode() {
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(0, getChOut1CommandsTitlesRolletMode());
        commandsTitles.put(1, getChOut2CommandsTitlesRolletMode());
        commandsTitles.put(2, getChOut3CommandsTitles());
        commandsTitles.put(3, getChIn1CommandsTitles());
        commandsTitles.put(4, getChIn2CommandsTitles());
        commandsTitles.put(5, getChIn3CommandsTitles());
        return commandsTitles;
    }

    private ArrayList<String> getChOut1CommandsTitlesRolletMode() {
        ArrayList<String> out_1_commandsTitles = new ArrayList<>();
        try {
            out_1_commandsTitles.add(chOut1CommandOpenRollet.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesRolletMode() Exception = " + e);
            out_1_commandsTitles.clear();
        }
        return out_1_commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitlesRolletMode() {
        ArrayList<String> out_2_commandsTitles = new ArrayList<>();
        try {
            out_2_commandsTitles.add(chOut2CommandCloseRollet.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesRolletMode() Exception = " + e);
            out_2_commandsTitles.clear();
        }
        return out_2_commandsTitles;
    }

    /**
     * In jalousie mode output 1 has three titles and output 2 has two. Keys 2 to 5 are the same as
     * in usual mode.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForJalousieMode() {
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(0, getChOut1CommandsTitlesJalousieMode());
        commandsTitles.put(1, getChOut2CommandsTitlesJalousieMode());
        commandsTitles.put(2, getChOut3CommandsTitles());
        commandsTitles.put(3, getChIn1CommandsTitles());
        commandsTitles.put(4, getChIn2CommandsTitles());
        commandsTitles.put(5, getChIn3CommandsTitles());
        return commandsTitles;
    }

    private ArrayList<String> getChOut1CommandsTitlesJalousieMode() {
        ArrayList<String> out_1_commandsTitles = new ArrayList<>();
        try {
            // The lift and turn-up titles come from string resources, not from fields, so r must
            // be assigned before this runs. Otherwise the exception empties the whole list, the
            // comfort title included.
            out_1_commandsTitles.add(r.getString(R.string.controllers_but_lift));
            out_1_commandsTitles.add(r.getString(R.string.controllers_but_turn_up));
            out_1_commandsTitles.add(chOut1CommandComfort.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesJalousieMode() Exception = " + e);
            out_1_commandsTitles.clear();
        }
        return out_1_commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitlesJalousieMode() {
        ArrayList<String> out_2_commandsTitles = new ArrayList<>();
        try {
            // This relies on r in the same way, and an unassigned r yields an empty list.
            out_2_commandsTitles.add(r.getString(R.string.controllers_but_lower));
            out_2_commandsTitles.add(r.getString(R.string.controllers_but_turn_down));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesJalousieMode() Exception = " + e);
            out_2_commandsTitles.clear();
        }
        return out_2_commandsTitles;
    }

    /**
     * In gate1 mode output 1 holds open and then partial open, and output 2 only close. Keys 2 to
     * 5 are the same as in usual mode.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForGate1Mode(){
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(0, getChOut1CommandsTitlesGate1Mode());
        commandsTitles.put(1, getChOut2CommandsTitlesGate1Mode());
        commandsTitles.put(2, getChOut3CommandsTitles());
        commandsTitles.put(3, getChIn1CommandsTitles());
        commandsTitles.put(4, getChIn2CommandsTitles());
        commandsTitles.put(5, getChIn3CommandsTitles());
        return commandsTitles;
    }

    private ArrayList<String> getChOut1CommandsTitlesGate1Mode(){
        ArrayList<String> out_1_commandsTitles = new ArrayList<>();
        try {
            out_1_commandsTitles.add(chOut1CommandOpenGate1.getText().toString());
            out_1_commandsTitles.add(chOut1CommandPartOpenGate1.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesGate1Mode() Exception = " + e);
            out_1_commandsTitles.clear();
        }
        return out_1_commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitlesGate1Mode(){
        ArrayList<String> out_2_commandsTitles = new ArrayList<>();
        try {
            out_2_commandsTitles.add(chOut2CommandCloseGate1.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesGate1Mode() Exception = " + e);
            out_2_commandsTitles.clear();
        }
        return out_2_commandsTitles;
    }

    /**
     * Visibility is always reported as one of the two strings "visible" or "gone".
     */
    private String getVisibilityOut1() {
        return getVisibilityOfOutChannel(chbVisibilityOut1_Usual);
    }

    private String getVisibilityOut2() {
        return getVisibilityOfOutChannel(chbVisibilityOut2_Usual);
    }

    /**
     * Unlike outputs 1 and 2, output 3 ignores the mode and follows only its check box.
     */
    private String getVisibilityOut3() {
        if (chbVisibilityOut3_Usual == null)
            return "visible";
        return (chbVisibilityOut3_Usual.isChecked())? "visible":"gone";
    }

    private String getVisibilityIn1() {
        if (chbVisibilityIn1 == null)
            return "visible";
        return getVisibilityOfInChannel(chbVisibilityIn1);
    }

    private String getVisibilityIn2() {
        if (chbVisibilityIn2 == null)
            return "visible";
        return getVisibilityOfInChannel(chbVisibilityIn2);
    }

    private String getVisibilityIn3() {
        if (chbVisibilityIn3 == null)
            return "visible";
        return getVisibilityOfInChannel(chbVisibilityIn3);
    }

    // an output is hidden only in mode 0 and when its check box is unchecked
    private String getVisibilityOfOutChannel(CheckBox chbVisibilityOutChannel){
        // A missing check box counts as visible, so a channel without one is never hidden.
        if (chbVisibilityOutChannel == null)
            return "visible";
        return (ControllersParametersHelper.getModeBits(mMode) != 0
                || chbVisibilityOutChannel.isChecked())? "visible":"gone";
    }

    private String getVisibilityOfInChannel(CheckBox chbVisibilityInChannel){
        if (chbVisibilityInChannel == null)
            return "visible";
        return (chbVisibilityInChannel.isChecked())? "visible":"gone";
    }

    /**
     * Builds a type value from two flags. Bit 1 (value 2) is never set here. Examples: (false, 0)
     * gives 1 | 4 = 5, (true, 0) gives 4, (false, 1) gives 1, and (true, any nonzero) gives 0.
     */
    private int getTypeValueBySpinnerValue(boolean isOutsideClicked, int inOutByUDSpinner) {
        int typeValue = 0;

        // Bit 0 is set when isOutsideClicked is false.
        typeValue |= (isOutsideClicked ? 0 : 1);
        // Bit 2 is set only for spinner value 0. Every other value, negative ones included, leaves
        // it clear.
        typeValue |= (inOutByUDSpinner == 0 ? 4 : 0);

        return typeValue;
    }
}
