package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.widget.EditText;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings view holding one speech-tag field per command for each relay mode (usual, rollet,
 * jalousie, curtain), plus connected/disconnected tags shared by all modes.
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet{

	/**
	 * Raw mode code, returned unchanged by getControllerModeCode(); only the bits taken by
	 * ControllersParametersHelper.getModeBits() choose which field set is read or edited.
	 */
	private int mMode = 0;
	private EditText etSpeechTagConnected;
	private EditText etSpeechTagDisconnected;
	private EditText etSpeechTagOut1OnUsual;
	private EditText etSpeechTagOut2OnUsual;
	private EditText etSpeechTagOut1OffUsual;
	private EditText etSpeechTagOut2OffUsual;
	private EditText etSpeechTagIn1OnUsual;
	private EditText etSpeechTagIn2OnUsual;
	private EditText etSpeechTagIn1OffUsual;
	private EditText etSpeechTagIn2OffUsual;
	private EditText etSpeechTagOpenRollet;
	private EditText etSpeechTagCloseRollet;
	private EditText etSpeechTagIn1OnRollet;
	private EditText etSpeechTagIn2OnRollet;
	private EditText etSpeechTagIn1OffRollet;
	private EditText etSpeechTagIn2OffRollet;
	private EditText etSpeechTagOpenCurtain;
	private EditText etSpeechTagCloseCurtain;
	private EditText etSpeechTagPartOpenCurtain;
	private EditText etSpeechTagIn1OnCurtain;
	private EditText etSpeechTagIn2OnCurtain;
	private EditText etSpeechTagIn1OffCurtain;
	private EditText etSpeechTagIn2OffCurtain;
	private EditText etSpeechTagLift;
	private EditText etSpeechTagLower;
	private EditText etSpeechTagTurnUp;
	private EditText etSpeechTagTurnDown;
	private EditText etSpeechTagComfort;
	private EditText etSpeechTagIn1OnJalousie;
	private EditText etSpeechTagIn2OnJalousie;
	private EditText etSpeechTagIn1OffJalousie;
	private EditText etSpeechTagIn2OffJalousie;
	private String controllerAlias;


	/**
	 * Returns the field text as typed, with no trimming, so it may be empty or carry spaces.
	 */
	private String getSpeechTagIn1OnUsual(){
		return etSpeechTagIn1OnUsual.getText().toString();
	}

	private String getSpeechTagIn1OffUsual(){
		return etSpeechTagIn1OffUsual.getText().toString();
	}

	private String getSpeechTagIn2OnUsual(){
		return etSpeechTagIn2OnUsual.getText().toString();
	}

	private String getSpeechTagIn2OffUsual(){
		return etSpeechTagIn2OffUsual.getText().toString();
	}

	/**
	 * Keys -105 to -108 hold the input 1 and 2 on/off tags and are reused with the same meaning in
	 * the curtain and jalousie maps. -109 and -110 are used only by rollet mode. HashMap keeps no
	 * key order.
	 */
	private Map<Integer, String> getSpeechTagsOfChannelsRollet(){
		Map<Integer, String> result = new  HashMap<Integer, String>();

		result.put(-109, getSpeechTagOpenRollet());
		result.put(-110, getSpeechTagCloseRollet());

		result.put(-105, getSpeechTagIn1OnRollet());
		result.put(-106, getSpeechTagIn1OffRollet());
		result.put(-107, getSpeechTagIn2OnRollet());
		result.put(-108, getSpeechTagIn2OffRollet());

		return result;

	}

	private String getSpeechTagOpenRollet(){
		return etSpeechTagOpenRollet.getText().toString();
	}

	private String getSpeechTagCloseRollet(){
		return etSpeechTagCloseRollet.getText().toString();
	}

	private String getSpeechTagIn1OnRollet(){
		return etSpeechTagIn1OnRollet.getText().toString();
	}

	private String getSpeechTagIn1OffRollet(){
		return etSpeechTagIn1OffRollet.getText().toString();
	}

	private String getSpeechTagIn2OnRollet(){
		return etSpeechTagIn2OnRollet.getText().toString();
	}

	private String getSpeechTagIn2OffRollet(){
		return etSpeechTagIn2OffRollet.getText().toString();
	}

	/**
	 * Curtain mode uses -116 to -118 for its own commands and shares -105 to -108 for the inputs.
	 */
	private Map<Integer, String> getSpeechTagsOfChannelsCurtain(){
		Map<Integer, String> result = new  HashMap<Integer, String>();

		result.put(-116, getSpeechTagOpenCurtain());
		result.put(-117, getSpeechTagCloseCurtain());
		result.put(-118, getSpeechTagPartOpenCurtain());

		result.put(-105, getSpeechTagIn1OnCurtain());
		result.put(-106, getSpeechTagIn1OffCurtain());
		result.put(-107, getSpeechTagIn2OnCurtain());
		result.put(-108, getSpeechTagIn2OffCurtain());

		return result;

	}

	private String getSpeechTagOpenCurtain(){
		return etSpeechTagOpenCurtain.getText().toString();
	}

	private String getSpeechTagCloseCurtain(){
		return etSpeechTagCloseCurtain.getText().toString();
	}

	private String getSpeechTagPartOpenCurtain(){
		return etSpeechTagPartOpenCurtain.getText().toString();
	}

	private String getSpeechTagIn1OnCurtain(){
		return etSpeechTagIn1OnCurtain.getText().toString();
	}

	private String getSpeechTagIn1OffCurtain(){
		return etSpeechTagIn1OffCurtain.getText().toString();
	}

	private String getSpeechTagIn2OnCurtain(){
		return etSpeechTagIn2OnCurtain.getText().toString();
	}

	private String getSpeechTagIn2OffCurtain(){
		return etSpeechTagIn2OffCurtain.getText().toString();
	}

	/**
	 * Jalousie mode uses -111 to -115 for its own commands and shares -105 to -108 for the inputs.
	 */
	private Map<Integer, String> getSpeechTagsOfChannelsJalousie(){
		Map<Integer, String> result = new  HashMap<Integer, String>();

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

	private String getSpeechTagLift(){
		return etSpeechTagLift.getText().toString();
	}

	private String getSpeechTagLower(){
		return etSpeechTagLower.getText().toString();
	}

	private String getSpeechTagTurnUp(){
		return etSpeechTagTurnUp.getText().toString();
	}

	private String getSpeechTagTurnDown(){
		return etSpeechTagTurnDown.getText().toString();
	}

	private String getSpeechTagComfort(){
		return etSpeechTagComfort.getText().toString();
	}

	private String getSpeechTagIn1OnJalousie(){
		return etSpeechTagIn1OnJalousie.getText().toString();
	}

	private String getSpeechTagIn1OffJalousie(){
		return etSpeechTagIn1OffJalousie.getText().toString();
	}

	private String getSpeechTagIn2OnJalousie(){
		return etSpeechTagIn2OnJalousie.getText().toString();
	}

	private String getSpeechTagIn2OffJalousie(){
		return etSpeechTagIn2OffJalousie.getText().toString();
	}

	/**
	 * Default name for the given channel of sensor 1. getSensor2Name and getSensor3Name differ
	 * only in the sensor number passed.
	 */
	private String getSensor1Name(byte channel){
		return ModeSensorHelper.getDefaultChannelName((byte)1, channel);
	}

	private String getSensor2Name(byte channel){
		return ModeSensorHelper.getDefaultChannelName((byte)2, channel);
	}

	private String getSensor3Name(byte channel){
		return ModeSensorHelper.getDefaultChannelName((byte)3, channel);
	}

	/**
	 * Name comes from app resources through the global AppCore context, so it follows the device
	 * locale.
	 */
	private String getPowerDefaultName(){
		return AppCore.getContext().getString(R.string.controllers_channel_power);
	}

	private String getVoltagerDefaultName(){
		return AppCore.getContext().getString(R.string.controllers_channel_voltage);
	}

	private String getAmperageDefaultName(){
		return AppCore.getContext().getString(R.string.controllers_channel_amperage);
	}
	
	
	@Override
	public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
		byte mode;
		// Per the case comments, mode bits 0 to 3 are usual, rollet, jalousie and curtain. Any
		// other value yields an empty map instead of an exception.
		mode = ControllersParametersHelper.getModeBits(mMode);
		switch(mode){
		case 0: // usual

			return getAllCommandsTitlesForUsualMode();

		case 1: // rollet

			return getAllCommandsTitlesForRolletMode();

		case 2: // jalousie

			return getAllCommandsTitlesForJalousieMode();
			
			
		case 3: // curtain

			return getAllCommandsTitlesForCurtainMode();
			
			
		default:
			// A new empty map on each call, so callers can change it without affecting this view.
			return new HashMap<Integer, ArrayList<String>>();
			
		}
	}


	@Override
	public int getControllerModeCode() {
		return mMode;
	}
	
	@Override
	public void onControllerAliasChanged(String oldAlias, String newAlias){
		// The alias is stored before any tag is edited, so it is updated even if a later edit
		// throws.
		controllerAlias=newAlias;
		// An empty old alias means the tags carry no alias yet, so the new one is prefixed instead
		// of substituted. oldAlias must not be null, because the call here sits outside any try
		// block.
		if(oldAlias.equals(""))
			addNewAliasToSpeechTags(newAlias);
		else
			replacePrevAliasByNewAliasInSpeechTags(oldAlias, newAlias);		
	}

	@Override
	public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
		// Always returns a new empty map. LinkedHashMap would keep insertion order if entries were
		// added.
		LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> result = new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>();

		return result;

	}
	
	private void addNewAliasToSpeechTags(String newAlias){
		try{
			
			// Prefix is the alias plus one space, so alias "Hall" and text "connected" give "Hall
			// connected". An empty field becomes "Hall " with a trailing space.
			String strResult = newAlias+" "+etSpeechTagConnected.getText().toString();
			etSpeechTagConnected.setText(strResult);
			strResult = newAlias+" "+etSpeechTagDisconnected.getText().toString();
			etSpeechTagDisconnected.setText(strResult);
			
			// Only the fields of the current mode get the alias. Fields of the other modes keep
			// their old text, even if the mode changes later.
			addNewAliasToSpeechTagsByRelayMode(newAlias);
			
		}catch (Exception e) {
			// Errors are logged and swallowed. Fields already rewritten keep the new text and
			// later ones are left as they were. Failures inside the mode-specific method are
			// caught there, so the connected/disconnected changes stay.
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView addNewAliasToSpeechTags() Exception = "+e);
		}
	}
	
	/**
	 * Same mode dispatch as getAllCommandsTitles(). An unknown mode changes nothing.
	 */
	private void addNewAliasToSpeechTagsByRelayMode(String newAlias){
		byte mode;
		mode = ControllersParametersHelper.getModeBits(mMode);
		switch(mode){
		case 0: // usual

			addNewAliasToSpeechTagsByRelayMode_Usual(newAlias);
			break;

		case 1: // rollet

			addNewAliasToSpeechTagsByRelayMode_Rollet(newAlias);
			break;

		case 2: // jalousie

			addNewAliasToSpeechTagsByRelayMode_Jalousie(newAlias);
			break;
			
		case 3: // curtain

			addNewAliasToSpeechTagsByRelayMode_Curtain(newAlias);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every usual-mode tag, both outputs and both inputs, gets the same prefix. A failure part-way
	 * leaves earlier fields prefixed and later ones untouched.
	 */
	private void addNewAliasToSpeechTagsByRelayMode_Usual(String newAlias){
		try{

			String strResult = newAlias+" "+etSpeechTagOut1OnUsual.getText().toString();
			etSpeechTagOut1OnUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagOut1OffUsual.getText().toString();
			etSpeechTagOut1OffUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagOut2OnUsual.getText().toString();
			etSpeechTagOut2OnUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagOut2OffUsual.getText().toString();
			etSpeechTagOut2OffUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OnUsual.getText().toString();
			etSpeechTagIn1OnUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OffUsual.getText().toString();
			etSpeechTagIn1OffUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OnUsual.getText().toString();
			etSpeechTagIn2OnUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OffUsual.getText().toString();
			etSpeechTagIn2OffUsual.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView addNewAliasToSpeechTagsByRelayMode_Usual() Exceptin = "+e);

		}
	}
	
	private void addNewAliasToSpeechTagsByRelayMode_Rollet(String newAlias){
		try{

			String strResult = newAlias+" "+etSpeechTagOpenRollet.getText().toString();
			etSpeechTagOpenRollet.setText(strResult);
			strResult = newAlias+" "+etSpeechTagCloseRollet.getText().toString();
			etSpeechTagCloseRollet.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OnRollet.getText().toString();
			etSpeechTagIn1OnRollet.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OffRollet.getText().toString();
			etSpeechTagIn1OffRollet.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OnRollet.getText().toString();
			etSpeechTagIn2OnRollet.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OffRollet.getText().toString();
			etSpeechTagIn2OffRollet.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView addNewAliasToSpeechTagsByRelayMode_Rollet() Exception = "+e);

		}
	}
	
	private void addNewAliasToSpeechTagsByRelayMode_Jalousie(String newAlias){
		try{

			String strResult = newAlias+" "+etSpeechTagLift.getText().toString();
			etSpeechTagLift.setText(strResult);
			strResult = newAlias+" "+etSpeechTagLower.getText().toString();
			etSpeechTagLower.setText(strResult);
			strResult = newAlias+" "+etSpeechTagTurnUp.getText().toString();
			etSpeechTagTurnUp.setText(strResult);
			strResult = newAlias+" "+etSpeechTagTurnDown.getText().toString();
			etSpeechTagTurnDown.setText(strResult);
			strResult = newAlias+" "+etSpeechTagComfort.getText().toString();
			etSpeechTagComfort.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OnJalousie.getText().toString();
			etSpeechTagIn1OnJalousie.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OffJalousie.getText().toString();
			etSpeechTagIn1OffJalousie.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OnJalousie.getText().toString();
			etSpeechTagIn2OnJalousie.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OffJalousie.getText().toString();
			etSpeechTagIn2OffJalousie.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView addNewAliasToSpeechTagsByRelayMode_Jalousie() Exception ="+e);

		}
	}
	
	private void addNewAliasToSpeechTagsByRelayMode_Curtain(String newAlias){
		try{

			String strResult = newAlias+" "+etSpeechTagOpenCurtain.getText().toString();
			etSpeechTagOpenCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagCloseCurtain.getText().toString();
			etSpeechTagCloseCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagPartOpenCurtain.getText().toString();
			etSpeechTagPartOpenCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OnCurtain.getText().toString();
			etSpeechTagIn1OnCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OffCurtain.getText().toString();
			etSpeechTagIn1OffCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OnCurtain.getText().toString();
			etSpeechTagIn2OnCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OffCurtain.getText().toString();
			etSpeechTagIn2OffCurtain.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView addNewAliasToSpeechTagsByRelayMode_Curtain() Exception = "+e);

		}
	}
	
	private void replacePrevAliasByNewAliasInSpeechTags(String oldAlias, String newAlias){
		try{
			
			// Trimming keeps stray spaces in either alias from breaking the space-delimited match
			// on the connected and disconnected tags.
			String trimmedOldAlias=oldAlias.trim();
			String trimmedNewAlias=newAlias.trim();
			// Padding both ends with a space lets the alias match only as a whole word, including
			// at the start or end of the text. With "Hall connected", old "Hall" and new
			// "Kitchen", " Hall connected " becomes " Kitchen connected ", then trims to "Kitchen
			// connected"; "Hallway connected" is left alone. String.replace swaps every
			// occurrence, not just the first.
			String strResult = (" "+etSpeechTagConnected.getText().toString()+" ").replace(" "+trimmedOldAlias+" ", " "+trimmedNewAlias+" ").trim();
			etSpeechTagConnected.setText(strResult);
			strResult = (" "+etSpeechTagDisconnected.getText().toString()+" ").replace(" "+trimmedOldAlias+" ", " "+trimmedNewAlias+" ").trim();
			etSpeechTagDisconnected.setText(strResult);
			
			replacePrevAliasByNewAliasInSpeechTagsByRelayMode(oldAlias, newAlias);
			
		}catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView replacePrevAliasByNewAliasInSpeechTags() Exception = "+e);
		}
	}
	
	/**
	 * Edits only the current mode's fields, and passes the aliases on untrimmed.
	 */
	private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode(String oldAlias, String newAlias){
		byte mode;
		mode = ControllersParametersHelper.getModeBits(mMode);
		switch(mode){
		case 0: // usual

			replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual(oldAlias, newAlias);
			break;

		case 1: // rollet

			replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(oldAlias, newAlias);
			break;

		case 2: // jalousie

			replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie(oldAlias, newAlias);
			break;
			
		case 3: // curtain

			replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain(oldAlias, newAlias);
			break;
		default:
			break;
		}
	}
	
	private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual(String oldAlias, String newAlias){
		try{

			// Same whole-word replace as for the connected tag, but here the aliases are used
			// exactly as passed to this method.
			String strResult = (" "+etSpeechTagOut1OnUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagOut1OnUsual.setText(strResult);
			strResult = (" "+etSpeechTagOut1OffUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagOut1OffUsual.setText(strResult);
			strResult = (" "+etSpeechTagOut2OnUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagOut2OnUsual.setText(strResult);
			strResult = (" "+etSpeechTagOut2OffUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagOut2OffUsual.setText(strResult);
			strResult = (" "+etSpeechTagIn1OnUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn1OnUsual.setText(strResult);
			strResult = (" "+etSpeechTagIn1OffUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn1OffUsual.setText(strResult);
			strResult = (" "+etSpeechTagIn2OnUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn2OnUsual.setText(strResult);
			strResult = (" "+etSpeechTagIn2OffUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn2OffUsual.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual() Exception = "+e);

		}
	}
	
	private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(String oldAlias, String newAlias){
		try{

			String strResult = (" "+etSpeechTagOpenRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagOpenRollet.setText(strResult);
			strResult = (" "+etSpeechTagCloseRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagCloseRollet.setText(strResult);
			strResult = (" "+etSpeechTagIn1OnRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn1OnRollet.setText(strResult);
			strResult = (" "+etSpeechTagIn1OffRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn1OffRollet.setText(strResult);
			strResult = (" "+etSpeechTagIn2OnRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn2OnRollet.setText(strResult);
			strResult = (" "+etSpeechTagIn2OffRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn2OffRollet.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet() Exception = "+e);

		}
	}

}
