package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.view.View;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;

// Fills the speech tag text fields for the outputs, inputs and input button of the dual Sonoff
// controller in the usual, roller shutter and jalousie modes.
public class SonoffDualParametersView extends ControllerParametersViewBase {
	
	/**
	 * Root for every findViewById lookup in this class. It must be set before any init method is
	 * called.
	 */
	private View mainView;
	
	/**
	 * These tag words go into every generated default title. They must be assigned before any init
	 * method runs, or the defaults contain "null".
	 */
	private String speechTagOn;
	private String speechTagOff;
	private String speechTagPressed;
	private String speechTagUnpressed;
	
	private String speechTagOpen;
	private String speechTagClose;
	
	private String speechTagLift;
	private String speechTagLower;
	private String speechTagTurnUp;
	private String speechTagTurnDown;
	private String speechTagComfort;
	
	private EditText etSpeechTagOut1OffUsual;
	private EditText etSpeechTagOut2OnUsual;
	private EditText etSpeechTagOut2OffUsual;
	
	private EditText etSpeechTagIn1OnUsual;
	private EditText etSpeechTagIn1OffUsual;
	private EditText etSpeechTagIn2OnUsual;
	private EditText etSpeechTagIn2OffUsual;
	
	private EditText etSpeechTagInButtonOnUsual;
	private EditText etSpeechTagInButtonOffUsual;
	
	private EditText etSpeechTagOpen;
	private EditText etSpeechTagClose;
	
	private EditText etSpeechTagIn1OnRollet;
	private EditText etSpeechTagIn1OffRollet;
	private EditText etSpeechTagIn2OnRollet;
	private EditText etSpeechTagIn2OffRollet;
	
	private EditText etSpeechTagInButtonOnRollet;
	private EditText etSpeechTagInButtonOffRollet;
	
	private EditText etSpeechTagLift;
	private EditText etSpeechTagLower;
	private EditText etSpeechTagTurnUp;
	private EditText etSpeechTagTurnDown;
	private EditText etSpeechTagComfort;
	
	private EditText etSpeechTagIn1OnJalousie;
	private EditText etSpeechTagIn1OffJalousie;
	private EditText etSpeechTagIn2OnJalousie;
	private EditText etSpeechTagIn2OffJalousie;	
	
	private EditText etSpeechTagInButtonOnJalousie;
	private EditText etSpeechTagInButtonOffJalousie;
	
	/**
	 * Binds the out1 "off" field of the usual mode and fills it from parameter -102, or from a
	 * default built from the out1 name and the off word.
	 */
	private void initEditTextSpeechTagOut1OffUsual () {
		etSpeechTagOut1OffUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch1_speech_tag_off);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
		// A title of exactly five spaces counts as unset, just like a missing parameter. Any other
		// stored title is shown as is, even an empty one. Every init method in this class applies
		// the same test.
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			// The default joins the alias, the channel name and the tag word with single spaces.
			// For example, alias "Hall", channel "Lamp" and tag "off" give "Hall Lamp off". A null
			// part is concatenated as the text "null".
			param_title = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;
		}
		
		// Only an empty stored title can fail the check below. A built default always contains
		// spaces, so it is never empty. An empty stored title is therefore shown as a single
		// space.
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagOut1OffUsual.setText(strText);
	}
	
	/**
	 * Binds the out2 "on" field of the usual mode and fills it from parameter -103, or from a
	 * default built from the out2 name and the on word.
	 */
	private void initEditTextSpeechTagOut2OnUsual () {
		etSpeechTagOut2OnUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch2_speech_tag_on);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagOut2OnUsual.setText(strText);
	}
	
	/**
	 * Same pattern for the out2 "off" field, using parameter -104.
	 */
	private void initEditTextSpeechTagOut2OffUsual () {
		etSpeechTagOut2OffUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch2_speech_tag_off);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagOut2OffUsual.setText(strText);
	}
	
	/**
	 * Usual-mode in1 "on" field, from parameter -105.
	 */
	private void initEditTextSpeechTagIn1OnUsual () {
		etSpeechTagIn1OnUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_on);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		// Parameter -105 is also read by the roller shutter and jalousie in1 "on" fields, so all
		// three modes show the same stored title. Changing the number here alone would make them
		// differ.
		param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OnUsual.setText(strText);
	}
	
	private void initEditTextSpeechTagIn1OffUsual () {
		etSpeechTagIn1OffUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_off);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		// Parameter -106 is shared the same way with the in1 "off" fields of the other two modes.
		param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OffUsual.setText(strText);
	}
	
	private void initEditTextSpeechTagIn2OnUsual () {
		etSpeechTagIn2OnUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_on);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		// Parameter -107 is shared with the in2 "on" fields of the other two modes.
		param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OnUsual.setText(strText);
	}
	
	private void initEditTextSpeechTagIn2OffUsual () {
		etSpeechTagIn2OffUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_off);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		// Parameter -108 is shared with the in2 "off" fields of the other two modes.
		param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OffUsual.setText(strText);
	}
	
	/**
	 * Usual-mode button "pressed" field, from parameter -116.
	 */
	private void initEditTextSpeechTagInButtonOnUsual () {
		etSpeechTagInButtonOnUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_speech_tag_on_usual_mode);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		// Parameter -116 is also read by the button "on" fields of the roller shutter and jalousie
		// modes.
		param = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			// Button defaults use the pressed and unpressed words rather than on and off.
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagPressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOnUsual.setText(strText);
	}
	
	private void initEditTextSpeechTagInButtonOffUsual () {
		etSpeechTagInButtonOffUsual = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_in_button_speech_tag_off_usual_mode);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		// Parameter -117 is shared with the button "off" fields of the other two modes.
		param = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagUnpressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOffUsual.setText(strText);
	}	
	
	/**
	 * Fills the roller shutter fields. Only open and close have their own parameters, -109 and
	 * -110. The input and button fields read the same numbers as the usual mode.
	 */
	private void initEditTextOfSpeechTagsRollet (){
				
		initEditTextSpeechTagOpen();
		initEditTextSpeechTagClose();
		
		initEditTextSpeechTagIn1OnRollet();
		initEditTextSpeechTagIn1OffRollet();
		initEditTextSpeechTagIn2OnRollet();
		initEditTextSpeechTagIn2OffRollet();
		
		initEditTextSpeechTagInButtonOnRollet();
		initEditTextSpeechTagInButtonOffRollet();
	}
	
	/**
	 * Roller shutter "open" field, from parameter -109.
	 */
	private void initEditTextSpeechTagOpen () {
		etSpeechTagOpen = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_open);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			// Open and close defaults carry no channel name, only the alias and the tag word, for
			// example "Hall open".
			param_title = controller.getAlias() + " " + speechTagOpen;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagOpen.setText(strText);
	}
	
	/**
	 * Roller shutter "close" field, from parameter -110.
	 */
	private void initEditTextSpeechTagClose () {
		etSpeechTagClose = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_close);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagClose;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagClose.setText(strText);
	}
	
	/**
	 * Roller shutter in1 "on" field. It reads -105, so it starts with the same text as the
	 * usual-mode field.
	 */
	private void initEditTextSpeechTagIn1OnRollet () {
		etSpeechTagIn1OnRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_on_rollet);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OnRollet.setText(strText);
	}
	
	/**
	 * Roller shutter in1 "off" field, from the shared parameter -106.
	 */
	private void initEditTextSpeechTagIn1OffRollet () {
		etSpeechTagIn1OffRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_off_rollet);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OffRollet.setText(strText);
	}
	
	/**
	 * Roller shutter in2 "on" field, from the shared parameter -107.
	 */
	private void initEditTextSpeechTagIn2OnRollet () {
		etSpeechTagIn2OnRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_on_rollet);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OnRollet.setText(strText);
	}
	
	/**
	 * Roller shutter in2 "off" field, from the shared parameter -108.
	 */
	private void initEditTextSpeechTagIn2OffRollet () {
		etSpeechTagIn2OffRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_off_rollet);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OffRollet.setText(strText);
	}
	
	/**
	 * Roller shutter button "pressed" text, from the shared parameter -116.
	 */
	private void initEditTextSpeechTagInButtonOnRollet () {
		etSpeechTagInButtonOnRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_on_rollet);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagPressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOnRollet.setText(strText);
	}
	
	/**
	 * Roller shutter button "unpressed" text, from the shared parameter -117.
	 */
	private void initEditTextSpeechTagInButtonOffRollet () {
		etSpeechTagInButtonOffRollet = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_off_rollet);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagUnpressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOffRollet.setText(strText);
	}	
	
	/**
	 * Fills the jalousie fields. The five motion tags use parameters -111 to -115. The inputs and
	 * button reuse -105 to -108, -116 and -117.
	 */
	private void initEditTextOfSpeechTagsJalousie (){
				
		initEditTextSpeechTagLift();
		initEditTextSpeechTagLower();
		initEditTextSpeechTagTurnUp();
		initEditTextSpeechTagTurnDown();
		initEditTextSpeechTagComfort();
		
		initEditTextSpeechTagIn1OnJalousie();
		initEditTextSpeechTagIn1OffJalousie();
		initEditTextSpeechTagIn2OnJalousie();
		initEditTextSpeechTagIn2OffJalousie();
		
		initEditTextSpeechTagInButtonOnJalousie();
		initEditTextSpeechTagInButtonOffJalousie();
	}
	
	/**
	 * Jalousie "lift" field, from parameter -111.
	 */
	private void initEditTextSpeechTagLift () {
		etSpeechTagLift = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_lift);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			// Like open and close, the motion defaults are only the alias plus the tag word.
			param_title = controller.getAlias() + " " + speechTagLift;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagLift.setText(strText);
	}
	
	/**
	 * Jalousie "lower" field, from parameter -112.
	 */
	private void initEditTextSpeechTagLower () {
		etSpeechTagLower = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_lower);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagLower;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagLower.setText(strText);
	}
	
	/**
	 * Jalousie "turn up" field, from parameter -113.
	 */
	private void initEditTextSpeechTagTurnUp () {
		etSpeechTagTurnUp = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_turn_up);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagTurnUp;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagTurnUp.setText(strText);
	}
	
	/**
	 * Jalousie "turn down" field, from parameter -114.
	 */
	private void initEditTextSpeechTagTurnDown () {
		etSpeechTagTurnDown = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_turn_down);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagTurnDown;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagTurnDown.setText(strText);
	}
	
	/**
	 * Jalousie "comfort" field, from parameter -115.
	 */
	private void initEditTextSpeechTagComfort () {
		etSpeechTagComfort = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_speech_tag_comfort);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + speechTagComfort;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		
		etSpeechTagComfort.setText(strText);
	}
	
	/**
	 * Jalousie in1 "on" field, from the shared parameter -105.
	 */
	private void initEditTextSpeechTagIn1OnJalousie () {
		etSpeechTagIn1OnJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_on_jalousie);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OnJalousie.setText(strText);
	}
	
	/**
	 * Jalousie in1 "off" field, from the shared parameter -106.
	 */
	private void initEditTextSpeechTagIn1OffJalousie () {
		etSpeechTagIn1OffJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch3_speech_tag_off_jalousie);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn1OffJalousie.setText(strText);
	}
	
	/**
	 * Jalousie in2 "on" field, from the shared parameter -107.
	 */
	private void initEditTextSpeechTagIn2OnJalousie () {
		etSpeechTagIn2OnJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_on_jalousie);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OnJalousie.setText(strText);
	}
	
	/**
	 * Jalousie in2 "off" field, from the shared parameter -108.
	 */
	private void initEditTextSpeechTagIn2OffJalousie () {
		etSpeechTagIn2OffJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_off_jalousie);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagIn2OffJalousie.setText(strText);
	}	
	
	/**
	 * Jalousie button "pressed" text, from the shared parameter -116.
	 */
	private void initEditTextSpeechTagInButtonOnJalousie () {
		etSpeechTagInButtonOnJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_on_jalousie);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagPressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOnJalousie.setText(strText);
	}
	
	/**
	 * Jalousie button "unpressed" text, from the shared parameter -117.
	 */
	private void initEditTextSpeechTagInButtonOffJalousie () {
		etSpeechTagInButtonOffJalousie = (EditText) mainView.findViewById(R.id.et_params_sonoff_dual_ch4_speech_tag_off_jalousie);
		
		String param_title;
		String strText;
		ControllersParameter param = null;
		
		param = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
		if (param!=null && !param.getTitle().equals("     ")) {
			param_title = param.getTitle();
		}
		else {
			param_title = controller.getAlias() + " " + getInButtonName() + " " + speechTagUnpressed;
		}
		
		strText = " ";
		if (!param_title.equals("")) {
			strText = param_title;
		}
		etSpeechTagInButtonOffJalousie.setText(strText);
	}		
}
