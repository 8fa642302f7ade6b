package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameter view for a controller with two outputs and two inputs. Each mode (usual, rollet,
 * jalousie, curtain) has its own set of speech-tag fields. The controller alias is kept at the
 * front of these tags as the user edits it.
 */
public class TwoOutTwoInParametersView
    extends ControllerParametersViewBase
    implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

  private EditText etSpeechTagConnected;
  private EditText etSpeechTagDisconnected;


    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;

    private EditText etSpeechTagIn1OnUsual;
    private EditText etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn2OnUsual;
    private EditText etSpeechTagIn2OffUsual;

    private EditText etSpeechTagOpenRollet;
    private EditText etSpeechTagCloseRollet;
    private EditText etSpeechTagIn1OnRollet;
    private EditText etSpeechTagIn1OffRollet;
    private EditText etSpeechTagIn2OnRollet;
    private EditText etSpeechTagIn2OffRollet;

    private EditText etSpeechTagOpenCurtain;
    private EditText etSpeechTagCloseCurtain;
    private EditText etSpeechTagPartOpenCurtain;
    private EditText etSpeechTagIn1OnCurtain;
    private EditText etSpeechTagIn1OffCurtain;
    private EditText etSpeechTagIn2OnCurtain;
    private EditText etSpeechTagIn2OffCurtain;

    private EditText etSpeechTagLift;
    private EditText etSpeechTagLower;
    private EditText etSpeechTagTurnUp;
    private EditText etSpeechTagTurnDown;
    private EditText etSpeechTagComfort;
    private EditText etSpeechTagIn1OnJalousie;
    private EditText etSpeechTagIn1OffJalousie;
    private EditText etSpeechTagIn2OnJalousie;
    private EditText etSpeechTagIn2OffJalousie;

    /**
     * Only the mode bits of this value choose which tag set is used. The full value is returned by
     * getControllerModeCode.
     */
    private int mMode = 0;

    private String controllerAlias;


    /**
     * These getters read the field text at the moment they are called, so a result reflects the
     * latest edit.
     */
    private String getSpeechTagOpenRollet() {
        return etSpeechTagOpenRollet.getText().toString();
    }

    private String getSpeechTagCloseRollet() {
        return etSpeechTagCloseRollet.getText().toString();
    }

    private String getSpeechTagIn1OnRollet() {
        return etSpeechTagIn1OnRollet.getText().toString();
    }

    private String getSpeechTagIn1OffRollet() {
        return etSpeechTagIn1OffRollet.getText().toString();
    }

    private String getSpeechTagIn2OnRollet() {
        return etSpeechTagIn2OnRollet.getText().toString();
    }

    private String getSpeechTagIn2OffRollet() {
        return etSpeechTagIn2OffRollet.getText().toString();
    }


    // keys are channel ids
    private Map<Integer, String> getSpeechTagsOfChannelsCurtain(){
        Map<Integer, String> result = new HashMap<>();
        result.put(-116, getSpeechTagOpenCurtain());
        result.put(-117, getSpeechTagCloseCurtain());
        result.put(-118, getSpeechTagPartOpenCurtain());

        result.put(-105, getSpeechTagIn1OnCurtain());
        result.put(-106, getSpeechTagIn1OffCurtain());
        result.put(-107, getSpeechTagIn2OnCurtain());
        result.put(-108, getSpeechTagIn2OffCurtain());

        return result;
    }


    private String getSpeechTagOpenCurtain() {
        return etSpeechTagOpenCurtain.getText().toString();
    }

    private String getSpeechTagCloseCurtain() {
        return etSpeechTagCloseCurtain.getText().toString();
    }

    private String getSpeechTagPartOpenCurtain() {
        return etSpeechTagPartOpenCurtain.getText().toString();
    }

    private String getSpeechTagIn1OnCurtain() {
        return etSpeechTagIn1OnCurtain.getText().toString();
    }

    private String getSpeechTagIn1OffCurtain() {
        return etSpeechTagIn1OffCurtain.getText().toString();
    }

    private String getSpeechTagIn2OnCurtain() {
        return etSpeechTagIn2OnCurtain.getText().toString();
    }

    private String getSpeechTagIn2OffCurtain() {
        return etSpeechTagIn2OffCurtain.getText().toString();
    }


    // keys are channel ids
    private Map<Integer, String> getSpeechTagsOfChannelsJalousie(){
        Map<Integer, String> result = new HashMap<>();
        result.put(-111, getSpeechTagLift());
        result.put(-112, getSpeechTagLower());
        result.put(-113, getSpeechTagTurnUp());
        result.put(-114, getSpeechTagTurnDown());
        result.put(-115, getSpeechTagComfort());

        result.put(-105, getSpeechTagIn1OnJalousie());
        result.put(-106, getSpeechTagIn1OffJalousie());
        result.put(-107, getSpeechTagIn2OnJalousie());
        result.put(-108, getSpeechTagIn2OffJalousie());

        return result;
    }

    private String getSpeechTagLift() {
        return etSpeechTagLift.getText().toString();
    }

    private String getSpeechTagLower() {
        return etSpeechTagLower.getText().toString();
    }

    private String getSpeechTagTurnUp() {
        return etSpeechTagTurnUp.getText().toString();
    }

    private String getSpeechTagTurnDown() {
        return etSpeechTagTurnDown.getText().toString();
    }

    private String getSpeechTagComfort() {
        return etSpeechTagComfort.getText().toString();
    }

    private String getSpeechTagIn1OnJalousie() {
        return etSpeechTagIn1OnJalousie.getText().toString();
    }

    private String getSpeechTagIn1OffJalousie() {
        return etSpeechTagIn1OffJalousie.getText().toString();
    }

    private String getSpeechTagIn2OnJalousie() {
        return etSpeechTagIn2OnJalousie.getText().toString();
    }

    private String getSpeechTagIn2OffJalousie() {
        return etSpeechTagIn2OffJalousie.getText().toString();
    }





  /**
   * The choice is made on the mode bits of mMode, not on the whole code. Any value outside 0 to 3
   * gives an empty map.
   */
  @Override
  public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
     // mode bits: 0 usual, 1 rollet, 2 jalousie, 3 curtain
     switch(ControllersParametersHelper.getModeBits(mMode)){
         case 0:
        return getAllCommandsTitlesForUsualMode();
         case 1:
         return getAllCommandsTitlesForRolletMode();
         case 2:
             return getAllCommandsTitlesForJalousieMode();
         case 3:
             return getAllCommandsTitlesForCurtainMode();
         default:
             return new HashMap<>();
     }
  }

    /**
     * Returns the full mode code, not just the mode bits used to pick the tag set.
     */
    @Override
    public int getControllerModeCode() {
        return mMode;
    }

    /**
     * An empty prevAlias means no alias is in the tags yet, so the new alias is put in front.
     * Otherwise the old alias is replaced word by word. prevAlias must not be null, because equals
     * is called on it.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String currentAlias) {
        // Stored before the tags are edited, so the field holds the new alias even if the edit
        // throws.
        controllerAlias = currentAlias;

        if(prevAlias.equals("")){
            addNewAliasToSpeechTags(controllerAlias);
            }
        else{
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, currentAlias);
        }
    }

    /**
     * Always returns a new empty map, so this view gives no allowable values per channel.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Puts the alias and one space in front of each tag. An empty tag becomes "Hall " with a
     * trailing space. The Connected and Disconnected tags are changed whatever the mode.
     */
    private void addNewAliasToSpeechTags(String newAlias){
        try {
            etSpeechTagConnected.setText( newAlias + " " + etSpeechTagConnected.getText().toString());
            etSpeechTagDisconnected.setText( newAlias + " " + etSpeechTagDisconnected.getText().toString());


            // Only the fields of the active mode get the alias. Fields of the other modes are left
            // as they were, so they will not contain it if the mode changes later.
            addNewAliasToSpeechTagsByRelayMode(newAlias);

        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTags() Exception = " + e);
        }

    }

    /**
     * A mode value outside 0 to 3 matches no case, so no mode-specific tag is changed.
     */
    private void addNewAliasToSpeechTagsByRelayMode(String newAlias){
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                addNewAliasToSpeechTagsByRelayMode_Usual(newAlias);
                break;
            case 1:
                addNewAliasToSpeechTagsByRelayMode_Rollet(newAlias);
                break;
            case 2:
                addNewAliasToSpeechTagsByRelayMode_Jalousie(newAlias);
                break;
            case 3:
                addNewAliasToSpeechTagsByRelayMode_Curtain(newAlias);
                break;
        }
    }


    /**
     * The four output tags and the four input tags all get the same prefix. The order does not
     * matter, because each field is handled on its own.
     */
    private void addNewAliasToSpeechTagsByRelayMode_Usual(String newAlias){
        try {
            etSpeechTagOut1OnUsual.setText( newAlias + " " + etSpeechTagOut1OnUsual.getText().toString());
            etSpeechTagOut1OffUsual.setText( newAlias + " " + etSpeechTagOut1OffUsual.getText().toString());
            etSpeechTagOut2OnUsual.setText( newAlias + " " + etSpeechTagOut2OnUsual.getText().toString());
            etSpeechTagOut2OffUsual.setText( newAlias + " " + etSpeechTagOut2OffUsual.getText().toString());

            etSpeechTagIn1OnUsual.setText( newAlias + " " + etSpeechTagIn1OnUsual.getText().toString());
            etSpeechTagIn1OffUsual.setText( newAlias + " " + etSpeechTagIn1OffUsual.getText().toString());
            etSpeechTagIn2OnUsual.setText( newAlias + " " + etSpeechTagIn2OnUsual.getText().toString());
            etSpeechTagIn2OffUsual.setText( newAlias + " " + etSpeechTagIn2OffUsual.getText().toString());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTagsByRelayMode_Usual() Exceptin = " + e);
        }
    }

    private void addNewAliasToSpeechTagsByRelayMode_Rollet(String newAlias){
        try {
            etSpeechTagOpenRollet.setText( newAlias + " " + etSpeechTagOpenRollet.getText().toString());
            etSpeechTagCloseRollet.setText( newAlias + " " + etSpeechTagCloseRollet.getText().toString());
            etSpeechTagIn1OnRollet.setText( newAlias + " " + etSpeechTagIn1OnRollet.getText().toString());
            etSpeechTagIn1OffRollet.setText( newAlias + " " + etSpeechTagIn1OffRollet.getText().toString());
            etSpeechTagIn2OnRollet.setText( newAlias + " " + etSpeechTagIn2OnRollet.getText().toString());
            etSpeechTagIn2OffRollet.setText( newAlias + " " + etSpeechTagIn2OffRollet.getText().toString());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTagsByRelayMode_Rollet() Exception = " + e);
        }
    }

    private void addNewAliasToSpeechTagsByRelayMode_Jalousie(String newAlias){
        try {
            etSpeechTagLift.setText( newAlias + " " + etSpeechTagLift.getText().toString());
            etSpeechTagLower.setText( newAlias + " " + etSpeechTagLower.getText().toString());
            etSpeechTagTurnUp.setText( newAlias + " " + etSpeechTagTurnUp.getText().toString());
            etSpeechTagTurnDown.setText( newAlias + " " + etSpeechTagTurnDown.getText().toString());
            etSpeechTagComfort.setText( newAlias + " " + etSpeechTagComfort.getText().toString());
            etSpeechTagIn1OnJalousie.setText( newAlias + " " + etSpeechTagIn1OnJalousie.getText().toString());
            etSpeechTagIn1OffJalousie.setText( newAlias + " " + etSpeechTagIn1OffJalousie.getText().toString());
            etSpeechTagIn2OnJalousie.setText( newAlias + " " + etSpeechTagIn2OnJalousie.getText().toString());
            etSpeechTagIn2OffJalousie.setText( newAlias + " " + etSpeechTagIn2OffJalousie.getText().toString());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTagsByRelayMode_Jalousie() Exception =" + e);
        }
    }

    private void addNewAliasToSpeechTagsByRelayMode_Curtain(String newAlias){
        try {
            etSpeechTagOpenCurtain.setText( newAlias + " " + etSpeechTagOpenCurtain.getText().toString());
            etSpeechTagCloseCurtain.setText( newAlias + " " + etSpeechTagCloseCurtain.getText().toString());
            etSpeechTagPartOpenCurtain.setText( newAlias + " " + etSpeechTagPartOpenCurtain.getText().toString());
            etSpeechTagIn1OnCurtain.setText( newAlias + " " + etSpeechTagIn1OnCurtain.getText().toString());
            etSpeechTagIn1OffCurtain.setText( newAlias + " " + etSpeechTagIn1OffCurtain.getText().toString());
            etSpeechTagIn2OnCurtain.setText( newAlias + " " + etSpeechTagIn2OnCurtain.getText().toString());
            etSpeechTagIn2OffCurtain.setText( newAlias + " " + etSpeechTagIn2OffCurtain.getText().toString());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTagsByRelayMode_Curtain() Exception = " + e);
        }
    }

    /**
     * The Connected and Disconnected tags are matched with trimmed aliases, so a space typed
     * around the alias still matches the word inside the text.
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias){
        try {
            String prevAliasTrimmed = prevAlias.trim();
            String newAliasTrimmed = newAlias.trim();

            // Both the text and the alias are padded with spaces so that only a whole word is
            // replaced, including one at the very start or end, and never part of a longer word.
            // For example, text "Kitchen light on", prev "Kitchen", new "Hall" gives " Kitchen
            // light on ", then " Hall light on ", then "Hall light on" after trim. String.replace
            // changes every non-overlapping match. With "Kitchen Kitchen", the shared middle space
            // is used by the first match, so only the first word is replaced.
            etSpeechTagConnected.setText( (" " + etSpeechTagConnected.getText().toString()  + " ").
                    replace(" " + prevAliasTrimmed + " ", " " + newAliasTrimmed + " ").trim());
            etSpeechTagDisconnected.setText( (" " + etSpeechTagDisconnected.getText().toString()  + " ").
                    replace(" " + prevAliasTrimmed + " ", " " + newAliasTrimmed + " ").trim());

            replacePrevAliasByNewAliasInSpeechTagsByRelayMode(prevAlias, newAlias);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    /**
     * As with adding, only the active mode's fields are edited, and an unknown mode changes
     * nothing.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode(String prevAlias, String newAlias){
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual(prevAlias, newAlias);
                break;
            case 1:
                replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(prevAlias, newAlias);
                break;
            case 2:
                replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie(prevAlias, newAlias);
                break;
            case 3:
                replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain(prevAlias, newAlias);
                break;
        }
    }


    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual(String prevAlias, String newAlias){
        try {
            // Same whole-word replacement as the Connected tag, but the aliases are used exactly
            // as passed here and are not trimmed.
            etSpeechTagOut1OnUsual.setText( (" " + etSpeechTagOut1OnUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagOut1OffUsual.setText( (" " + etSpeechTagOut1OffUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagOut2OnUsual.setText( (" " + etSpeechTagOut2OnUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagOut2OffUsual.setText( (" " + etSpeechTagOut2OffUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());

            etSpeechTagIn1OnUsual.setText( (" " + etSpeechTagIn1OnUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn1OffUsual.setText( (" " + etSpeechTagIn1OffUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OnUsual.setText( (" " + etSpeechTagIn2OnUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OffUsual.setText( (" " + etSpeechTagIn2OffUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(String prevAlias, String newAlias){
        try {
            etSpeechTagOpenRollet.setText( (" " + etSpeechTagOpenRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagCloseRollet.setText( (" " + etSpeechTagCloseRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn1OnRollet.setText( (" " + etSpeechTagIn1OnRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn1OffRollet.setText( (" " + etSpeechTagIn1OffRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OnRollet.setText( (" " + etSpeechTagIn2OnRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OffRollet.setText( (" " + etSpeechTagIn2OffRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie(String prevAlias, String newAlias){
        try {
            etSpeechTagLift.setText( (" " + etSpeechTagLift.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagLower.setText( (" " + etSpeechTagLower.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagTurnUp.setText( (" " + etSpeechTagTurnUp.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagTurnDown.setText( (" " + etSpeechTagTurnDown.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagComfort.setText( (" " + etSpeechTagComfort.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn1OnJalousie.setText( (" " + etSpeechTagIn1OnJalousie.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn1OffJalousie.setText( (" " + etSpeechTagIn1OffJalousie.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OnJalousie.setText( (" " + etSpeechTagIn2OnJalousie.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OffJalousie.setText( (" " + etSpeechTagIn2OffJalousie.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie() Exception = " + e);
        }
    }

}
