package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

/**
 * Parameters view for a two-output, two-input relay controller. It fills speech-tag text fields
 * for the rollet, curtain and jalousie layouts and for the plain layout, plus channel visibility
 * checkboxes, from the controller's parameter list. Parameter numbers are negative, and the
 * trailing comment on each field names the one it reads.
 */
public class TwoOutTwoInParametersView extends ControllerParametersViewBase
    implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

  /**
   * This field and the others marked this way are only used inside their own init method. The
   * annotation keeps lint from asking for a local.
   */
  @SuppressWarnings("FieldCanBeLocal")
  private EditText etSpeechTagOpenRollet;      // -109
  @SuppressWarnings("FieldCanBeLocal")
  private EditText etSpeechTagCloseRollet;     // -110

  private EditText etSpeechTagLift;            // -111
  private EditText etSpeechTagLower;           // -112

  private EditText etSpeechTagTurnUp;          // -113
  private EditText etSpeechTagTurnDown;        // -114

  private EditText etSpeechTagComfort;         // -115

  private EditText etSpeechTagOpenCurtain;         // -116
  private EditText etSpeechTagCloseCurtain;        // -117
  private EditText etSpeechTagPartOpenCurtain;     // -118

  @SuppressWarnings("FieldCanBeLocal")
  private EditText etSpeechTagIn1OnRollet;     // -105
  @SuppressWarnings("FieldCanBeLocal")
  private EditText etSpeechTagIn1OffRollet;    // -106

  @SuppressWarnings("FieldCanBeLocal")
  private EditText etSpeechTagIn2OnRollet;     // -107
  @SuppressWarnings("FieldCanBeLocal")
  private EditText etSpeechTagIn2OffRollet;    // -108


  /**
   * Fields of different layouts share parameter numbers. -105 to -108 back the rollet, curtain and
   * jalousie input fields alike, and -106 appears three times here. Fields with the same number
   * always load the same stored title.
   */
  private EditText etSpeechTagIn1OffJalousie;   // -106
  private EditText etSpeechTagIn1OffCurtain;    // -106

  private EditText etSpeechTagIn1OnJalousie;    // -105
  private EditText etSpeechTagIn1OnCurtain;     // -105

  private EditText etSpeechTagIn2OffUsual;      // -108
  private EditText etSpeechTagIn2OffJalousie;   // -108
  private EditText etSpeechTagIn2OffCurtain;    // -108

  private EditText etSpeechTagIn2OnJalousie;    // -107
  private EditText etSpeechTagIn2OnCurtain;     // -107

  /**
   * The rollet layout has only input checkboxes. The plain layout has all four channels.
   */
  private CheckBox chbVisibilityIn1_Rollet;
  private CheckBox chbVisibilityIn2_Rollet;

  private CheckBox chbVisibilityOut1_Usual;
  private CheckBox chbVisibilityOut2_Usual;

  private CheckBox chbVisibilityIn1_Usual;
  private CheckBox chbVisibilityIn2_Usual;

  private View mainView;

  /**
   * Default words joined to the alias when a parameter has no usable title. They must be assigned
   * before any init method falls back, since Java concatenates a null here as the text "null".
   */
  private String speechTagOpen;
  private String speechTagClose;

  private String speechTagLift;
  private String speechTagLower;

  private String speechTagTurnUp;
  private String speechTagTurnDown;

  private String speechTagComfort;

  private String speechTagPartOpen;

  private String speechTagOn;
  private String speechTagOff;

  /**
   * Plain-layout In2 off tag, read from -108 like its rollet, curtain and jalousie counterparts,
   * with the same five-space fallback rule.
   */
  private void initEditTextSpeechTagIn2OffUsual() {
    etSpeechTagIn2OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());

    String paramVal = " ";
    // A title of exactly five spaces counts as unset, and so does a missing parameter. Both fall
    // back to a generated tag. Any other title, including a single space, is shown unchanged. The
    // generated tag always contains spaces, so only a stored title can end up empty below.
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      // With alias "Hall", getIn2Name() "Gate" and speechTagOff "off", this gives "Hall Gate off".
      paramVal = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramVal.equals(""))
      paramVal = " ";

    etSpeechTagIn2OffUsual.setText(paramVal);
  }

  /**
   * Each call finds its own field and reads its own parameter, and none writes anything another
   * reads, so the order of these calls changes nothing.
   */
  private void initEditTextOfSpeechTagsRollet() {
    initEditTextSpeechTagOpenRollet();
    initEditTextSpeechTagCloseRollet();
    initEditTextSpeechTagIn1OnRollet();
    initEditTextSpeechTagIn1OffRollet();
    initEditTextSpeechTagIn2OnRollet();
    initEditTextSpeechTagIn2OffRollet();
  }

  /**
   * Rollet open tag from -109. The fallback has no input name, only alias and speechTagOpen, e.g.
   * "Hall open".
   */
  private void initEditTextSpeechTagOpenRollet() {
    etSpeechTagOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_open_rollet);

    ControllersParameter paramOpenRollet =
      ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());

    String paramValOpen = " ";
    // The fallback is used whenever the parameter is missing or its title is the five-space value.
    if (paramOpenRollet != null && !paramOpenRollet.getTitle().equals("     ")) {
      paramValOpen = paramOpenRollet.getTitle();
    } else {
      paramValOpen = controller.getAlias() + " " + speechTagOpen;
    }

    // An empty title is shown as a single space
    if (paramValOpen.equals("")) {
      paramValOpen = " ";
    }

    etSpeechTagOpenRollet.setText(paramValOpen);
  }

  private void initEditTextSpeechTagCloseRollet() {
    etSpeechTagCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_close_rollet);

    ControllersParameter paramCloseRollet =
      ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());

    String paramValClose = " ";
    if (paramCloseRollet != null && !paramCloseRollet.getTitle().equals("     ")) {
      paramValClose = paramCloseRollet.getTitle();
    } else {
      paramValClose = controller.getAlias() + " " + speechTagClose;
    }

    // An empty title is shown as a single space
    if (paramValClose.equals("")) {
      paramValClose = " ";
    }

    etSpeechTagCloseRollet.setText(paramValClose);
  }

  /**
   * Input tags put the input name between the alias and the word. With alias "Hall", getIn1Name()
   * "Door" and speechTagOn "on", the fallback is "Hall Door on".
   */
  private void initEditTextSpeechTagIn1OnRollet() {
    etSpeechTagIn1OnRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_rollet);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn1OnRollet.setText(paramValOn);
  }

  /**
   * Same rule as the In1 on tag, with -106 and speechTagOff.
   */
  private void initEditTextSpeechTagIn1OffRollet() {
    etSpeechTagIn1OffRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_rollet);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

    String paramValOff = " ";
    if (paramOff != null  && !paramOff.getTitle().equals("     ")) {
      paramValOff = paramOff.getTitle();
    } else {
      paramValOff = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOff.equals("")) {
      paramValOff = " ";
    }

    etSpeechTagIn1OffRollet.setText(paramValOff);
  }

  /**
   * In2 tags use getIn2Name() and parameters -107 and -108.
   */
  private void initEditTextSpeechTagIn2OnRollet() {
    etSpeechTagIn2OnRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_rollet);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn2OnRollet.setText(paramValOn);
  }

  private void initEditTextSpeechTagIn2OffRollet() {
    etSpeechTagIn2OffRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_rollet);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());

    String paramValOff = " ";
    if (paramOff != null && !paramOff.getTitle().equals("     ")) {
      paramValOff = paramOff.getTitle();
    } else {
      paramValOff = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOff.equals("")) {
      paramValOff = " ";
    }

    etSpeechTagIn2OffRollet.setText(paramValOff);
  }


  /**
   * In the curtain group, open, close and partial open have their own numbers (-116 to -118). The
   * four input tags reuse -105 to -108 from the rollet group.
   */
  private void initEditTextOfSpeechTagsCurtain() {
    initEditTextSpeechTagOpenCurtain();
    initEditTextSpeechTagCloseCurtain();
    initEditTextSpeechTagPartOpenCurtain();
    initEditTextSpeechTagIn1OnCurtain();
    initEditTextSpeechTagIn1OffCurtain();
    initEditTextSpeechTagIn2OnCurtain();
    initEditTextSpeechTagIn2OffCurtain();
  }

  /**
   * Uses speechTagOpen like the rollet open tag but reads -116, so the two open tags come from
   * separate parameters.
   */
  private void initEditTextSpeechTagOpenCurtain() {
    etSpeechTagOpenCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_open_gate1);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagOpen;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagOpenCurtain.setText(paramVal);
  }

  /**
   * Uses speechTagClose like the rollet close tag but reads -117 instead of -110.
   */
  private void initEditTextSpeechTagCloseCurtain() {
    etSpeechTagCloseCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_close_gate1);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());

    String paramVal = " ";
    if (param != null  && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagClose;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagCloseCurtain.setText(paramVal);
  }

  /**
   * Partial open falls back to alias plus speechTagPartOpen. With alias "Hall" and word "ajar"
   * that is "Hall ajar".
   */
  private void initEditTextSpeechTagPartOpenCurtain() {
    etSpeechTagPartOpenCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_part_open_gate1);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-118, controller.getParameters());

    String paramVal = " ";
    if (param != null  && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagPartOpen;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagPartOpenCurtain.setText(paramVal);
  }

  /**
   * Same parameter and fallback as the rollet In1 on tag, so both fields start with the same text.
   */
  private void initEditTextSpeechTagIn1OnCurtain() {
    etSpeechTagIn1OnCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_gate1);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn1OnCurtain.setText(paramValOn);
  }

  private void initEditTextSpeechTagIn1OffCurtain() {
    etSpeechTagIn1OffCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_gate1);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

    String paramValOff = " ";
    if (paramOff != null && !paramOff.getTitle().equals("     ")) {
      paramValOff = paramOff.getTitle();
    } else {
      paramValOff = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOff.equals("")) {
      paramValOff = " ";
    }

    etSpeechTagIn1OffCurtain.setText(paramValOff);
  }

  private void initEditTextSpeechTagIn2OnCurtain() {
    etSpeechTagIn2OnCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_gate1);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn2OnCurtain.setText(paramValOn);
  }

  private void initEditTextSpeechTagIn2OffCurtain() {
    etSpeechTagIn2OffCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_gate1);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());

    String paramValOff = " ";
    if (paramOff != null && !paramOff.getTitle().equals("     ")) {
      paramValOff = paramOff.getTitle();
    } else {
      paramValOff = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOff.equals("")) {
      paramValOff = " ";
    }

    etSpeechTagIn2OffCurtain.setText(paramValOff);
  }


  /**
   * In the jalousie group, lift, lower, turn up, turn down and comfort use -111 to -115. The input
   * tags again reuse -105 to -108.
   */
  private void initEditTextOfSpeechTagsJalousie() {
    initEditTextSpeechTagLift();
    initEditTextSpeechTagLower();
    initEditTextSpeechTagTurnUp();
    initEditTextSpeechTagTurnDown();
    initEditTextSpeechTagComfort();
    initEditTextSpeechTagIn1OnJalousie();
    initEditTextSpeechTagIn1OffJalousie();
    initEditTextSpeechTagIn2OnJalousie();
    initEditTextSpeechTagIn2OffJalousie();
  }

  /**
   * Jalousie movement tags carry no input name: alias plus speechTagLift, e.g. "Hall lift".
   */
  private void initEditTextSpeechTagLift() {
    etSpeechTagLift = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_lift);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagLift;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagLift.setText(paramVal);
  }

  private void initEditTextSpeechTagLower() {
    etSpeechTagLower = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_lower);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagLower;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagLower.setText(paramVal);
  }

  private void initEditTextSpeechTagTurnUp() {
    etSpeechTagTurnUp = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_turn_up);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagTurnUp;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagTurnUp.setText(paramVal);
  }

  private void initEditTextSpeechTagTurnDown() {
    etSpeechTagTurnDown = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_turn_down);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagTurnDown;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagTurnDown.setText(paramVal);
  }

  /**
   * Comfort tag from -115. It falls back to alias plus speechTagComfort.
   */
  private void initEditTextSpeechTagComfort() {
    etSpeechTagComfort = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_comfort);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagComfort;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagComfort.setText(paramVal);
  }

  /**
   * Same parameter and fallback as the rollet and curtain In1 on tags.
   */
  private void initEditTextSpeechTagIn1OnJalousie() {
    etSpeechTagIn1OnJalousie = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_jalousie);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn1OnJalousie.setText(paramValOn);
  }

  private void initEditTextSpeechTagIn1OffJalousie() {
    etSpeechTagIn1OffJalousie = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_jalousie);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

    String paramValOff = " ";
    if (paramOff != null && !paramOff.getTitle().equals("     ")) {
      paramValOff = paramOff.getTitle();
    } else {
      paramValOff = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOff.equals("")) {
      paramValOff = " ";
    }

    etSpeechTagIn1OffJalousie.setText(paramValOff);
  }

  private void initEditTextSpeechTagIn2OnJalousie() {
    etSpeechTagIn2OnJalousie = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_jalousie);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn2OnJalousie.setText(paramValOn);
  }

  private void initEditTextSpeechTagIn2OffJalousie() {
    etSpeechTagIn2OffJalousie = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_jalousie);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());

    String paramValOn = " ";
    if (paramOff != null && !paramOff.getTitle().equals("     ")) {
      paramValOn = paramOff.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn2OffJalousie.setText(paramValOn);
  }

// ----------------------------------------------------
// ---- Visible channel representation CheckBx functions
// ----------------------------------------------------

  private void initChbVisibilityOut1_Usual() {
    // Checkbox state comes from Relay22Helper by channel index. Out1 and Out2 read 0 and 1, In1
    // and In2 read 2 and 3. The result goes straight to the checkbox with no fallback.
    chbVisibilityOut1_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch1_visibility_usual);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 0);

    chbVisibilityOut1_Usual.setChecked(show);
  }

  /**
   * Index 1 is the second output channel.
   */
  private void initChbVisibilityOut2_Usual() {
    chbVisibilityOut2_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch2_visibility_usual);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 1);

    chbVisibilityOut2_Usual.setChecked(show);
  }

  /**
   * Index 2 is shared with the rollet In1 checkbox.
   */
  private void initChbVisibilityIn1_Usual() {
    chbVisibilityIn1_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_usual);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2);

    chbVisibilityIn1_Usual.setChecked(show);
  }

  /**
   * Index 3 is shared with the rollet In2 checkbox.
   */
  private void initChbVisibilityIn2_Usual() {
    chbVisibilityIn2_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_usual);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3);

    chbVisibilityIn2_Usual.setChecked(show);
  }

  private void initChbVisibilityIn1_Rollet() {
    chbVisibilityIn1_Rollet = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_rollet);
    // Reads index 2, the same as initChbVisibilityIn1_Usual, so both In1 checkboxes start with the
    // same state. The In2 pair below likewise both read index 3.
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2);

    chbVisibilityIn1_Rollet.setChecked(show);
  }

  private void initChbVisibilityIn2_Rollet() {
    chbVisibilityIn2_Rollet = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_rollet);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3);

    chbVisibilityIn2_Rollet.setChecked(show);
  }

}
