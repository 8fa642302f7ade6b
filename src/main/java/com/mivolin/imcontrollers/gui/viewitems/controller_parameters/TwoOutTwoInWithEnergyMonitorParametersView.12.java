package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameter view for a controller with two outputs and two inputs. It keeps separate command
 * titles, speech tags and visibility checkboxes for each of four modes: usual, roller, jalousie
 * and curtain. As the DialogWizardDelayOnRollet listener, it writes the roller calibration result
 * into the impulse-time field.
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase
		implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

	//Общие нужные переменные
	private Resources r;
	/**
	 * Checks pass this through ControllersParametersHelper.getModeBits first, and that result,
	 * 0..3, picks the mode.
	 */
	private int mMode = 0;

	//Первый выход - кнопка первого выхода и его статус
	private EditText chOut1CommandOn, chOut1CommandOff;
	//Второй выход - кнопка второго выхода и его статус
	private EditText chOut2CommandOn, chOut2CommandOff;
	//первый вход
	private EditText chIn1CommandActiveUsualMode, chIn1CommandInactiveUsualMode;
	//второй вход
	private EditText chIn2CommandActiveUsualMode, chIn2CommandInactiveUsualMode;

	//Общие переменные для всех режимов
	private EditText etSpeechTagLift, etSpeechTagLower, etSpeechTagComfort, etSpeechTagTurnUp, etSpeechTagTurnDown;
	private EditText etSpeechTagIn1OnJalousie, etSpeechTagIn1OffJalousie;
	private EditText etSpeechTagIn2OnJalousie, etSpeechTagIn2OffJalousie;
	private EditText etSpeechTagOpenCurtain, etSpeechTagPartOpenCurtain, etSpeechTagCloseCurtain;
	private EditText etSpeechTagIn1OnCurtain, etSpeechTagIn1OffCurtain;
	private EditText etSpeechTagIn2OnCurtain, etSpeechTagIn2OffCurtain;
	/**
	 * Holds the roller impulse time in seconds, as written by onCalibratedRollet.
	 */
	private EditText etImpulseTime_Rollet;

	//переменные для режима ролет
	private EditText chOut1CommandOpenRollet, chOut2CommandCloseRollet;
	private EditText chIn1CommandActiveRolletMode, chIn1CommandInactiveRolletMode;
	private EditText chIn2CommandActiveRolletMode, chIn2CommandInactiveRolletMode;

	//переменные для режима жалюзи
	private EditText chOut1CommandComfort;
	private EditText chIn1CommandActiveJalousieMode, chIn1CommandInactiveJalousieMode;
	private EditText chIn2CommandActiveJalousieMode, chIn2CommandInactiveJalousieMode;

	//переменные для режима штора
	private EditText chOut1CommandOpenCurtain, chOut1CommandPartOpenCurtain, chOut2CommandCloseCurtain;
	private EditText chIn1CommandActiveCurtainMode, chIn1CommandInactiveCurtainMode;
	private EditText chIn2CommandActiveCurtainMode, chIn2CommandInactiveCurtainMode;

	private CheckBox chbVisibilityIn1_Usual, chbVisibilityIn1_Rollet, chbVisibilityIn1_Jalousie, chbVisibilityIn1_Curtain;
	private CheckBox chbVisibilityIn2_Usual, chbVisibilityIn2_Rollet, chbVisibilityIn2_Jalousie, chbVisibilityIn2_Curtain;
	private CheckBox chbVisibilityOut1_Usual, chbVisibilityOut2_Usual;

	private EditText etNameADC;

	//метод заменяет все найденные префиксы старого имени канала в речевых тэгах, на новое имя канала по данным из $relayMode_Jalousie
	private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie(String Prev, String New) {
		// All nine tag fields share one try block. If one of them throws, the fields before it
		// already hold the new alias and the fields after it keep the old one. The error is only
		// logged.
		try {
			// Padding both ends with a space lets the search for " Prev " match the alias only as
			// a whole word, even at the very start or end of the tag. trim() then drops the
			// padding again. For example, tag "lamp hall" with Prev "lamp" and New "light" goes "
			// lamp hall " to " light hall " to "light hall", while "lamphall" is left unchanged.
			String str = " " + etSpeechTagLift.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagLift.setText(str);

			str = " " + etSpeechTagLower.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagLower.setText(str);

			str = " " + etSpeechTagTurnUp.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagTurnUp.setText(str);

			str = " " + etSpeechTagTurnDown.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagTurnDown.setText(str);

			str = " " + etSpeechTagComfort.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagComfort.setText(str);

			str = " " + etSpeechTagIn1OnJalousie.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn1OnJalousie.setText(str);

			str = " " + etSpeechTagIn1OffJalousie.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn1OffJalousie.setText(str);

			str = " " + etSpeechTagIn2OnJalousie.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn2OnJalousie.setText(str);

			str = " " + etSpeechTagIn2OffJalousie.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn2OffJalousie.setText(str);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie() "
					+ "Exception = " + e);
		}
	}

	//метод заменяет все найденные префиксы старого имени канала в речевых тэгах, на новое имя канала по данным из $relayMode_Curtain
	private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain(String Prev, String New) {
		// This is the same whole-word replacement as the jalousie variant, applied only to the
		// seven curtain tags. Jalousie tags are left as they are. An exception again leaves the
		// earlier fields updated and the later ones untouched.
		try {
			String str = " " + etSpeechTagOpenCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagOpenCurtain.setText(str);

			str = " " + etSpeechTagCloseCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagCloseCurtain.setText(str);

			str = " " + etSpeechTagPartOpenCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagPartOpenCurtain.setText(str);

			str = " " + etSpeechTagIn1OnCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn1OnCurtain.setText(str);

			str = " " + etSpeechTagIn1OffCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn1OffCurtain.setText(str);

			str = " " + etSpeechTagIn2OnCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn2OnCurtain.setText(str);

			str = " " + etSpeechTagIn2OffCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn2OffCurtain.setText(str);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain() "
					+ "Exception = " + e);
		}
	}

	//получить сопоставление всех названий команд всех каналов для РЕЖИМА РАБОТЫ "ОБЫЧНЫЙ"
	private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
		// Keys are channel indices: 0 is output 1, 1 is output 2, 2 is input 1 and 3 is input 2.
		// All four keys are always present, though a list may be empty if reading it failed.
		Map<Integer, ArrayList<String>> mapChannelCommandsTitles = new HashMap<>();

		mapChannelCommandsTitles.put(0, getChOut1CommandsTitlesUsualMode());
		mapChannelCommandsTitles.put(1, getChOut2CommandsTitlesUsualMode());
		mapChannelCommandsTitles.put(2, getChIn1CommandsTitlesUsualMode());
		mapChannelCommandsTitles.put(3, getChIn2CommandsTitlesUsualMode());

		return mapChannelCommandsTitles;
	}

	private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
		ArrayList<String> chOut1CommandsTitlesUsualMode = new ArrayList<>();

		// Order matters here: the on title is index 0 and the off title is index 1. If either read
		// fails the list is cleared, so a caller gets both titles or none, never just one.
		try {
			chOut1CommandsTitlesUsualMode.add(chOut1CommandOn.getText().toString());
			chOut1CommandsTitlesUsualMode.add(chOut1CommandOff.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut1CommandsTitlesUsualMode() Exception = " + e);
			chOut1CommandsTitlesUsualMode.clear();
		}

		return chOut1CommandsTitlesUsualMode;
	}

	private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
		ArrayList<String> chOut2CommandsTitlesUsualMode = new ArrayList<>();

		try {
			chOut2CommandsTitlesUsualMode.add(chOut2CommandOn.getText().toString());
			chOut2CommandsTitlesUsualMode.add(chOut2CommandOff.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut2CommandsTitlesUsualMode() Exception = " + e);
			chOut2CommandsTitlesUsualMode.clear();
		}

		return chOut2CommandsTitlesUsualMode;
	}

	private ArrayList<String> getChIn1CommandsTitlesUsualMode() {
		ArrayList<String> chIn1CommandsTitlesUsualMode = new ArrayList<>();

		// The active title is index 0 and the inactive title is index 1. A failure empties the
		// list rather than leaving one title.
		try {
			chIn1CommandsTitlesUsualMode.add(chIn1CommandActiveUsualMode.getText().toString());
			chIn1CommandsTitlesUsualMode.add(chIn1CommandInactiveUsualMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn1CommandsTitlesUsualMode() Exception = " + e);
			chIn1CommandsTitlesUsualMode.clear();
		}

		return chIn1CommandsTitlesUsualMode;
	}

	private ArrayList<String> getChIn2CommandsTitlesUsualMode() {
		ArrayList<String> chIn2CommandsTitlesUsualMode = new ArrayList<>();

		try {
			chIn2CommandsTitlesUsualMode.add(chIn2CommandActiveUsualMode.getText().toString());
			chIn2CommandsTitlesUsualMode.add(chIn2CommandInactiveUsualMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn2CommandsTitlesUsualMode() Exception = " + e);
			chIn2CommandsTitlesUsualMode.clear();
		}

		return chIn2CommandsTitlesUsualMode;
	}

	//получить сопоставление всех названий команд всех каналов для РЕЖИМА РАБОТЫ "РОЛЕТ"
	private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode() {
		// In roller mode each output carries one title, open on output 1 and close on output 2,
		// and each input carries two. The list sizes are therefore 1, 1, 2, 2.
		Map<Integer, ArrayList<String>> mapChannelCommandsTitles = new HashMap<>();

		mapChannelCommandsTitles.put(0, getChOut1CommandsTitlesRolletMode());
		mapChannelCommandsTitles.put(1, getChOut2CommandsTitlesRolletMode());
		mapChannelCommandsTitles.put(2, getChIn1CommandsTitlesRolletMode());
		mapChannelCommandsTitles.put(3, getChIn2CommandsTitlesRolletMode());

		return mapChannelCommandsTitles;
	}

	private ArrayList<String> getChOut1CommandsTitlesRolletMode() {
		ArrayList<String> chOut1CommandsTitlesRolletMode = new ArrayList<>();

		try {
			chOut1CommandsTitlesRolletMode.add(chOut1CommandOpenRollet.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut1CommandsTitlesRolletMode() Exception = " + e);
			chOut1CommandsTitlesRolletMode.clear();
		}

		return chOut1CommandsTitlesRolletMode;
	}

	private ArrayList<String> getChOut2CommandsTitlesRolletMode() {
		ArrayList<String> chOut2CommandsTitlesRolletMode = new ArrayList<>();

		try {
			chOut2CommandsTitlesRolletMode.add(chOut2CommandCloseRollet.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut2CommandsTitlesRolletMode() Exception = " + e);
			chOut2CommandsTitlesRolletMode.clear();
		}

		return chOut2CommandsTitlesRolletMode;
	}

	private ArrayList<String> getChIn1CommandsTitlesRolletMode() {
		ArrayList<String> chIn1CommandsTitlesRolletMode = new ArrayList<>();

		try {
			chIn1CommandsTitlesRolletMode.add(chIn1CommandActiveRolletMode.getText().toString());
			chIn1CommandsTitlesRolletMode.add(chIn1CommandInactiveRolletMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn1CommandsTitlesRolletMode() Exception = " + e);
			chIn1CommandsTitlesRolletMode.clear();
		}

		return chIn1CommandsTitlesRolletMode;
	}

	private ArrayList<String> getChIn2CommandsTitlesRolletMode() {
		ArrayList<String> chIn2CommandsTitlesRolletMode = new ArrayList<>();

		try {
			chIn2CommandsTitlesRolletMode.add(chIn2CommandActiveRolletMode.getText().toString());
			chIn2CommandsTitlesRolletMode.add(chIn2CommandInactiveRolletMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn2CommandsTitlesRolletMode() Exception = " + e);
			chIn2CommandsTitlesRolletMode.clear();
		}

		return chIn2CommandsTitlesRolletMode;
	}

	//получить сопоставление всех названий команд всех каналов для РЕЖИМА РАБОТЫ "ЖАЛЮЗИ"
	private Map<Integer, ArrayList<String>> getAllCommandsTitlesForJalousieMode() {
		// In jalousie mode the list sizes are 3, 2, 2, 2.
		Map<Integer, ArrayList<String>> mapChannelCommandsTitles = new HashMap<>();

		mapChannelCommandsTitles.put(0, getChOut1CommandsTitlesJalousieMode());
		mapChannelCommandsTitles.put(1, getChOut2CommandsTitlesJalousieMode());
		mapChannelCommandsTitles.put(2, getChIn1CommandsTitlesJalousieMode());
		mapChannelCommandsTitles.put(3, getChIn2CommandsTitlesJalousieMode());

		return mapChannelCommandsTitles;
	}

	private ArrayList<String> getChOut1CommandsTitlesJalousieMode() {
		ArrayList<String> chOut1CommandsTitlesJalousieMode = new ArrayList<>();

		try {
			// Lift and turn-up titles come from string resources, not from user input. Only the
			// comfort title is editable, and it is always third.
			chOut1CommandsTitlesJalousieMode.add(r.getString(R.string.controllers_but_lift));
			chOut1CommandsTitlesJalousieMode.add(r.getString(R.string.controllers_but_turn_up));
			chOut1CommandsTitlesJalousieMode.add(chOut1CommandComfort.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut1CommandsTitlesJalousieMode() Exception = " + e);
			chOut1CommandsTitlesJalousieMode.clear();
		}

		return chOut1CommandsTitlesJalousieMode;
	}

	private ArrayList<String> getChOut2CommandsTitlesJalousieMode() {
		ArrayList<String> chOut2CommandsTitlesJalousieMode = new ArrayList<>();

		try {
			// Output 2 in jalousie mode has only fixed resource titles, lower and then turn down,
			// so no text field can change them.
			chOut2CommandsTitlesJalousieMode.add(r.getString(R.string.controllers_but_lower));
			chOut2CommandsTitlesJalousieMode.add(r.getString(R.string.controllers_but_turn_down));
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut2CommandsTitlesJalousieMode() Exception = " + e);
			chOut2CommandsTitlesJalousieMode.clear();
		}

		return chOut2CommandsTitlesJalousieMode;
	}

	private ArrayList<String> getChIn1CommandsTitlesJalousieMode() {
		ArrayList<String> chIn1CommandsTitlesJalousieMode = new ArrayList<>();

		try {
			chIn1CommandsTitlesJalousieMode.add(chIn1CommandActiveJalousieMode.getText().toString());
			chIn1CommandsTitlesJalousieMode.add(chIn1CommandInactiveJalousieMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn1CommandsTitlesJalousieMode() Exception = " + e);
			chIn1CommandsTitlesJalousieMode.clear();
		}

		return chIn1CommandsTitlesJalousieMode;
	}

	private ArrayList<String> getChIn2CommandsTitlesJalousieMode() {
		ArrayList<String> chIn2CommandsTitlesJalousieMode = new ArrayList<>();

		try {
			chIn2CommandsTitlesJalousieMode.add(chIn2CommandActiveJalousieMode.getText().toString());
			chIn2CommandsTitlesJalousieMode.add(chIn2CommandInactiveJalousieMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn2CommandsTitlesJalousieMode() Exception = " + e);
			chIn2CommandsTitlesJalousieMode.clear();
		}

		return chIn2CommandsTitlesJalousieMode;
	}

	//получить сопоставление всех названий команд всех каналов для РЕЖИМА РАБОТЫ "ШТОРА"
	private Map<Integer, ArrayList<String>> getAllCommandsTitlesForCurtainMode() {

		// In curtain mode the list sizes are 2, 1, 2, 2: open and partly open on output 1, close
		// on output 2.
		Map<Integer, ArrayList<String>> mapChannelCommandsTitles = new HashMap<>();

		mapChannelCommandsTitles.put(0, getChOut1CommandsTitlesCurtainMode());
		mapChannelCommandsTitles.put(1, getChOut2CommandsTitlesCurtainMode());
		mapChannelCommandsTitles.put(2, getChIn1CommandsTitlesCurtainMode());
		mapChannelCommandsTitles.put(3, getChIn2CommandsTitlesCurtainMode());

		return mapChannelCommandsTitles;
	}

	private ArrayList<String> getChOut1CommandsTitlesCurtainMode() {
		ArrayList<String> chOut1CommandsTitlesCurtainMode = new ArrayList<>();

		try {
			chOut1CommandsTitlesCurtainMode.add(chOut1CommandOpenCurtain.getText().toString());
			chOut1CommandsTitlesCurtainMode.add(chOut1CommandPartOpenCurtain.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut1CommandsTitlesCurtainMode() Exception = " + e);
			chOut1CommandsTitlesCurtainMode.clear();
		}

		return chOut1CommandsTitlesCurtainMode;
	}

	private ArrayList<String> getChOut2CommandsTitlesCurtainMode() {
		ArrayList<String> chOut2CommandsTitlesCurtainMode = new ArrayList<>();

		try {
			chOut2CommandsTitlesCurtainMode.add(chOut2CommandCloseCurtain.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut2CommandsTitlesCurtainMode() Exception = " + e);
			chOut2CommandsTitlesCurtainMode.clear();
		}

		return chOut2CommandsTitlesCurtainMode;
	}

	private ArrayList<String> getChIn1CommandsTitlesCurtainMode() {
		ArrayList<String> chIn1CommandsTitlesCurtainMode = new ArrayList<>();

		try {
			chIn1CommandsTitlesCurtainMode.add(chIn1CommandActiveCurtainMode.getText().toString());
			chIn1CommandsTitlesCurtainMode.add(chIn1CommandInactiveCurtainMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn1CommandsTitlesCurtainMode() Exception = " + e);
			chIn1CommandsTitlesCurtainMode.clear();
		}

		return chIn1CommandsTitlesCurtainMode;
	}

	private ArrayList<String> getChIn2CommandsTitlesCurtainMode() {
		ArrayList<String> chIn2CommandsTitlesCurtainMode = new ArrayList<>();

		try {
			chIn2CommandsTitlesCurtainMode.add(chIn2CommandActiveCurtainMode.getText().toString());
			chIn2CommandsTitlesCurtainMode.add(chIn2CommandInactiveCurtainMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn2CommandsTitlesCurtainMode() Exception = " + e);
			chIn2CommandsTitlesCurtainMode.clear();
		}

		return chIn2CommandsTitlesCurtainMode;
	}

	// Получить - Visibility для каждого канала
	private String getVisibilityOut1() {
		return getVisibilityOfOutChannel(chbVisibilityOut1_Usual);
	}

	private String getVisibilityOut2() {
		return getVisibilityOfOutChannel(chbVisibilityOut2_Usual);
	}

	//режимы: 0 - обычный, 1 - ролет, 2 - жалюзи, 3 - штора
	private String getVisibilityIn1() {
		CheckBox cb = null;

		// Only the checkbox of the current mode is read, and the other three checkboxes of input 1
		// are ignored. A mode value outside 0..3 leaves cb null, which yields "visible".
		switch (ControllersParametersHelper.getModeBits(mMode)) {
			case 0:
				cb = chbVisibilityIn1_Usual;
				break;

			case 2:
				cb = chbVisibilityIn1_Jalousie;
				break;

			case 3:
				cb = chbVisibilityIn1_Curtain;
				break;
			case 1:
				cb = chbVisibilityIn1_Rollet;
				break;
		}

		//если не нашли компоненту - по умолчанию выставим
		return (cb == null ? "visible" : getVisibilityOfInChannel(cb));
	}

	//режимы: 0 - обычный, 1 - ролет, 2 - жалюзи, 3 - штора
	private String getVisibilityIn2() {
		CheckBox cb = null;

		// Only the checkbox of the current mode is read for input 2. Any other mode value falls
		// through to "visible".
		switch (ControllersParametersHelper.getModeBits(mMode)) {
			case 0:
				cb = chbVisibilityIn2_Usual;
				break;

			case 2:
				cb = chbVisibilityIn2_Jalousie;
				break;

			case 3:
				cb = chbVisibilityIn2_Curtain;
				break;
			case 1:
				cb = chbVisibilityIn2_Rollet;
				break;
		}

		//если не нашли компоненту чб - по умолчанию выставим
		return (cb == null ? "visible" : getVisibilityOfInChannel(cb));
	}

	//Получить NamesChanel
	private String getADCName() {
		// If reading the field fails, the name comes back as an empty string rather than null.
		return getChannelNameFromEditText(12, etNameADC);
	}

	private String getChannelNameFromEditText(int channelId, EditText et) {
		String res = "";

		try {
			res = et.getText().toString();
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChannelNameFromEditText() Exception = " + e);
		}

		return res;
	}

	private String getVisibilityOfOutChannel(CheckBox cb) {
		String result = "visible";

		// A missing checkbox counts as visible.
		if (cb == null)
			return result;

		//если это не обычный режим - то все выходные каналы всегда видимы
		//в обычном же режиме, тот канал который помечен невидмым - таким и будет
		if (ControllersParametersHelper.getModeBits(mMode) == 0 && !cb.isChecked())
			result = "gone";

		return result;
	}

	private String getVisibilityOfInChannel(CheckBox cb) {
		String result = "visible";

		if (cb == null)
			return result;

		// Unlike outputs, input channels follow their checkbox in every mode: unchecked always
		// means "gone".
		if (!cb.isChecked())
			result = "gone";

		return result;
	}

	@Override
	public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeMap) {

	}

	@Override
	public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> errors) {

	}

	@Override
	public boolean isWaitingForReceiveParams() {
		// This always returns false, whatever state the view is in.
		return false;
	}

	@Override
	public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> result) {

	}

	@Override
	public String whyBanApplyParams() {
		return "";
	}

	@Override
	public void onCalibratedRollet(int newImpulseTime) {
		// The log keeps the raw value in deciseconds, before conversion.
		MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView onCalibratedRollet() "
				+ "deciSec = " + newImpulseTime);
		// newImpulseTime comes in deciseconds and the field holds seconds, so it is divided by
		// 10.0 before display. For example, 37 becomes 3.7.
		etImpulseTime_Rollet.setText(String.valueOf(NumberHelper.round(((double)newImpulseTime) / 10.0, 1)));
	}

	@Override
	public void onCancelCalibrateRollet() {
		MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView onCancelCalibrateRollet() ");
	}

	@Override
	public void addChannelsGroups(Collection<String> addedItems) {

	}

	@Override
	public void removeChannelsGroups(Collection<String> deletedItems) {

	}

	//бит 1 - не основной вход, бит 4 - значение спиннера равно 0
	private int getTypeValueBySpinnerValue(boolean primary, int valueSpinner)
	{
		// The result ORs the flags 1 and 4, so it is always 0, 1, 4 or 5. Primary with spinner 3
		// gives 0, non-primary with spinner 3 gives 1, primary with spinner 0 gives 4, and
		// non-primary with spinner 0 gives 5. Any nonzero spinner value, negatives included,
		// counts the same as 3.
		int res = 0;

		if (!primary)
			res |= 1;

		if (valueSpinner == 0)
			res |= 4;

		return res;
	}
}
