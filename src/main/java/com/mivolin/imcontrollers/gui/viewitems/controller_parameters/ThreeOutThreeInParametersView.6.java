package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay33Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameter screen for a controller with three outputs and three inputs. Each text field is filled
 * from a stored controller parameter with a negative number. When that parameter is absent or
 * holds the placeholder title, a phrase is built from the controller alias, sometimes a channel
 * name, and a shared word such as speechTagOn.
 */
public class ThreeOutThreeInParametersView extends ControllerParametersViewBase {

	private View mainView;
	
	// свойства общие для всех режимов работы
	private EditText etSpeechTagIn1On;
	private EditText etSpeechTagIn1Off;
	private EditText etSpeechTagIn2On;
	private EditText etSpeechTagIn2Off;
	private EditText etSpeechTagIn3On;
	private EditText etSpeechTagIn3Off;
	
	private String speechTagOn;
	private String speechTagOff;
	private String speechTagOpen;
	private String speechTagClose;
	private String speechTagPartOpen;
	private String speechTagLift;
	private String speechTagLower;
	private String speechTagTurnUp;
	private String speechTagTurnDown;
	private String speechTagComfort;
	
	////////////////////////////////////////////////////////////////////////
	
	private Spinner relayMode;
	private EditText etSpeechTagOut1OnUsual;
	private EditText etSpeechTagOut1OffUsual;
	private EditText etSpeechTagOut2OnUsual;
	private EditText etSpeechTagOut2OffUsual;
	private EditText etSpeechTagOut3OnUsual;
	private EditText etSpeechTagOut3OffUsual;
	
	/**
	 * Mode read by getAllControllerParameters. It starts at 0, which selects the usual mode there.
	 */
	private int mMode = 0;

	
	// Получаем ссылку на вью с настраиваемыми параметрами
	private void initEditTextSpeechTagIn1On() {
		// Parameters -107 to -112 hold the on and off phrases of inputs 1..3, in that order: on,
		// then off, for each input.
		etSpeechTagIn1On = (EditText) mainView.findViewById(R.id.et_params_relay133_in1_speech_tag_on);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		String speechTag = "";
		// A title of exactly five spaces is treated the same as a missing parameter, so the built
		// phrase is shown instead. Whitespace of any other length is shown as stored.
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			// Example: alias "Hall", getIn1Name() returning "Door" and speechTagOn "on" give "Hall
			// Door on". Parts are joined with single spaces, so an empty part leaves a double
			// space.
			speechTag = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
		}
		// A stored empty title becomes a single space, so the field never starts with empty text.
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn1On.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagIn1Off() {
		etSpeechTagIn1Off = (EditText) mainView.findViewById(R.id.et_params_relay133_in1_speech_tag_off);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn1Off.setText(speechTag);	
	}
	
	private void initEditTextSpeechTagIn2On() {
		etSpeechTagIn2On = (EditText) mainView.findViewById(R.id.et_params_relay133_in2_speech_tag_on);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn2On.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagIn2Off() {
		etSpeechTagIn2Off = (EditText) mainView.findViewById(R.id.et_params_relay133_in2_speech_tag_off);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn2Off.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagIn3On() {
		etSpeechTagIn3On = (EditText) mainView.findViewById(R.id.et_params_relay133_in3_speech_tag_on);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn3Name() + " " + speechTagOn;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn3On.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagIn3Off() {
		etSpeechTagIn3Off = (EditText) mainView.findViewById(R.id.et_params_relay133_in3_speech_tag_off);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn3Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn3Off.setText(speechTag);		
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	private void initEditTextOfSpeechTagsUsual() {
		initEditTextSpeechTagOut1OnUsual();
		initEditTextSpeechTagOut1OffUsual();
		initEditTextSpeechTagOut2OnUsual();
		initEditTextSpeechTagOut2OffUsual();
		initEditTextSpeechTagOut3OnUsual();
		initEditTextSpeechTagOut3OffUsual();
	}

	/**
	 * Parameters -101 to -106 hold the on and off phrases of outputs 1..3 in the usual mode: on,
	 * then off, for each output.
	 */
	private void initEditTextSpeechTagOut1OnUsual() {
		etSpeechTagOut1OnUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_speech_tag_on);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut1OnUsual.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagOut1OffUsual() {
		etSpeechTagOut1OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_speech_tag_off);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut1OffUsual.setText(speechTag);
	}
	
	private void initEditTextSpeechTagOut2OnUsual() {
		etSpeechTagOut2OnUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out2_speech_tag_on);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut2OnUsual.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagOut2OffUsual() {
		etSpeechTagOut2OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out2_speech_tag_off);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());		
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut2OffUsual.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagOut3OnUsual() {
		etSpeechTagOut3OnUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out3_speech_tag_on);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut3Name() + " " + speechTagOn;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut3OnUsual.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagOut3OffUsual() {
		etSpeechTagOut3OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out3_speech_tag_off);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut3Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut3OffUsual.setText(speechTag);		
	}
	

	/////////////////////////////////////////////////////////////////

	private EditText etSpeechTagOpenRollet;
	private EditText etSpeechTagCloseRollet;

	// для роллет
	private void initEditTextOfSpeechTagsRollet() {
		initEditTextSpeechTagOpenRollet();
		initEditTextSpeechTagCloseRollet();
	}

	private void initEditTextSpeechTagOpenRollet() {
		etSpeechTagOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_open_rollet);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagOpen;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOpenRollet.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagCloseRollet() {
		etSpeechTagCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_close_rollet);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagClose;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagCloseRollet.setText(speechTag);		
	}
	
	
	private EditText etSpeechTagOpenGate1;
	private EditText etSpeechTagCloseGate1;
	private EditText etSpeechTagPartOpenGate1;
	
	// для шлагбаома
	private void initEditTextOfSpeechTagsGate1() {
		initEditTextSpeechTagOpenGate1();
		initEditTextSpeechTagCloseGate1();
		initEditTextSpeechTagPartOpenGate1();
	}

	private void initEditTextSpeechTagOpenGate1() {
		etSpeechTagOpenGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_open_gate1);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-120, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagOpen;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOpenGate1.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagCloseGate1() {
		etSpeechTagCloseGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_close_gate1);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-121, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagClose;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagCloseGate1.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagPartOpenGate1() {
		etSpeechTagPartOpenGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_part_open_gate1);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-122, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagPartOpen;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagPartOpenGate1.setText(speechTag);		
	}

	private EditText etSpeechTagLift;
	private EditText etSpeechTagLower;
	private EditText etSpeechTagTurnUp;
	private EditText etSpeechTagTurnDown;	
	private EditText etSpeechTagComfort;
	
	
	// для жалюзи
	private void initEditTextOfSpeechTagsJalousie() {
		initEditTextSpeechTagLift();
		initEditTextSpeechTagLower();
		initEditTextSpeechTagTurnUp();
		initEditTextSpeechTagTurnDown();	
		initEditTextSpeechTagComfort();
	}

	private void initEditTextSpeechTagLift() {
		etSpeechTagLift = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_lift);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagLift;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagLift.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagLower() {
		etSpeechTagLower = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_lower);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagLower;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagLower.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagTurnUp() {
		etSpeechTagTurnUp = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_turn_up);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagTurnUp;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagTurnUp.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagTurnDown() {
		etSpeechTagTurnDown = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_turn_down);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-118, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagTurnDown;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagTurnDown.setText(speechTag);		
	}
	
	private void initEditTextSpeechTagComfort() {
		etSpeechTagComfort = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_comfort);
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-119, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagComfort;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagComfort.setText(speechTag);		
	}
	
	private CheckBox chbVisibilityOut1_Usual;
	private CheckBox chbVisibilityOut2_Usual;
	private CheckBox chbVisibilityOut3_Usual;
	private CheckBox chbVisibilityIn1;
	private CheckBox chbVisibilityIn2;
	private CheckBox chbVisibilityIn3;
	
	private void initChbVisibility() {
		initChbVisibilityOut1_Usual();
		initChbVisibilityOut2_Usual();
		initChbVisibilityOut3_Usual();
		initChbVisibilityIn1();
		initChbVisibilityIn2();
		initChbVisibilityIn3();
	}
	
	// номера каналов: 0..2 - выходы 1..3, 3..5 - входы 1..3
	private void initChbVisibilityOut1_Usual() {
		chbVisibilityOut1_Usual = (CheckBox) findViewById(R.id.chb_params_relay133_out1_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 0);
		chbVisibilityOut1_Usual.setChecked(visible);	
	}
	
	private void initChbVisibilityOut2_Usual() {
		chbVisibilityOut2_Usual = (CheckBox) findViewById(R.id.chb_params_relay133_out2_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 1);
		chbVisibilityOut2_Usual.setChecked(visible);
	}	
	
	private void initChbVisibilityOut3_Usual() {
		chbVisibilityOut3_Usual = (CheckBox) findViewById(R.id.chb_params_relay133_out3_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 2);
		chbVisibilityOut3_Usual.setChecked(visible);
	}
	
	private void initChbVisibilityIn1() {
		chbVisibilityIn1 = (CheckBox) findViewById(R.id.chb_params_relay133_in1_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 3);
		chbVisibilityIn1.setChecked(visible);
	}
	
	private void initChbVisibilityIn2() {
		chbVisibilityIn2 = (CheckBox) findViewById(R.id.chb_params_relay133_in2_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 4);
		chbVisibilityIn2.setChecked(visible);
	}	
	
	private void initChbVisibilityIn3() {
		chbVisibilityIn3 = (CheckBox) findViewById(R.id.chb_params_relay133_in3_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 5);
		chbVisibilityIn3.setChecked(visible);
	}
	////////////////////////////////////////////////////////////////////////
		
	@Override
	public Map<Integer, Integer> getAllControllerParameters() {
		// With hardware parameters disabled, an empty map is returned, so not even the mode entry
		// under key 0 is reported.
		if (hardwareParamsDisable)
			return new HashMap<Integer, Integer>();
		
		Map<Integer, Integer> data = new HashMap<>();
		
		// получение настроечных параметров в зависимости от режима работы контроллера
		// (Стандарт, Роллета, Жалюзи, Шлагбаум)
		int modeAndFlags = getModeAndFlags(mMode);
		// Key 0 carries the combined mode and flags value. It is written before the mode-specific
		// entries are added.
		data.put(0, modeAndFlags);
		// Only the mode bits choose which entries are added. A value outside 0..3 matches no case,
		// and the map then holds key 0 alone.
		byte modeBits = ControllersParametersHelper.getModeBits(mMode);
		switch (modeBits) {
		case 0:
			setParamsForUsualMode(data);
			break;
		case 1:
			setParamsForRolletMode(data);
			break;
		case 2:
			setParamsForJalousieMode(data);
			break;
		case 3:
			setParamsForGate1Mode(data);	
			break;
		}	
		
		return data;
	}
	
	// код типа режима работы, соответственно, значению в спиннере
	private int getModeCodeBySpinnerMode() {
		// Spinner positions 1..3 give the same mode code. Position 0, and any other value, falls
		// back to 0, the usual mode.
		int spinnerPosition = getValueOfSpinnerItem(relayMode);
		switch (spinnerPosition) {
		case 1:
			return 1;
		case 2: 
			return 2;
		case 3: 
			return 3;			
		default:
			return 0;
		}
	}
	
}
