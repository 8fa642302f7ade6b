package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22EHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

/**
 * Parameter editor for a controller with two outputs and two inputs. It has speech-tag fields and
 * visibility checkboxes for the usual, rollet, curtain and jalousie modes. It also takes callbacks
 * from DialogWizardDelayOnRollet through its interface.
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet
{
    /**
     * Every EditText init below looks its field up through mainView. mainView must be assigned
     * before any of them runs, or they throw a NullPointerException.
     */
    private View mainView;

    /*	Usual mode params */
    private CheckBox chbVisibilityOut1_Usual;
    private CheckBox chbVisibilityOut2_Usual;
    private CheckBox chbVisibilityIn1_Usual;
    private CheckBox chbVisibilityIn2_Usual;

    /**
     * These checkboxes read channel indices 2 and 3, the same ones the usual In1 and In2
     * checkboxes read. All three modes therefore open showing the same stored visibility for each
     * input.
     */
    private CheckBox chbVisibilityIn1_Rollet;
    private CheckBox chbVisibilityIn2_Rollet;

    private CheckBox chbVisibilityIn1_Jalousie;
    private CheckBox chbVisibilityIn2_Jalousie;

    /**
     * This field is filled from parameter -108. The rollet, curtain and jalousie In2 off fields
     * read the same parameter, so all four open with the same text.
     */
    private EditText etSpeechTagIn2OffUsual;


    /*	Rollet params */
    private EditText etSpeechTagOpenRollet;
    private EditText etSpeechTagCloseRollet;
    private EditText etSpeechTagIn1OnRollet;
    private EditText etSpeechTagIn1OffRollet;
    private EditText etSpeechTagIn2OnRollet;
    private EditText etSpeechTagIn2OffRollet;

    /* Curtain params */
    private EditText etSpeechTagOpenCurtain;
    private EditText etSpeechTagCloseCurtain;
    private EditText etSpeechTagPartOpenCurtain;
    private EditText etSpeechTagIn1OnCurtain;
    private EditText etSpeechTagIn1OffCurtain;
    private EditText etSpeechTagIn2OnCurtain;
    private EditText etSpeechTagIn2OffCurtain;

    /* Jalousie params */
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
     * These words are appended to the controller alias when no usable title is stored. They must
     * be assigned before the init methods run. If one is still null, string concatenation writes
     * the literal text "null" into the default.
     */
    private String speechTagOpen;
    private String speechTagClose;
    private String speechTagOn;
    private String speechTagOff;
    private String speechTagLift;
    private String speechTagLower;
    private String speechTagTurnUp;
    private String speechTagTurnDown;
    private String speechTagComfort;
    private String speechTagPartOpen;

    /**
     * Fills the In2 off field for the usual mode. A stored title is used as it is. If parameter
     * -108 is missing, or its title is exactly five spaces, the field gets "alias In2name off"
     * instead. For example, alias "Hall", input name "Lamp" and off word "off" give "Hall Lamp
     * off".
     */
    private void initEditTextSpeechTagIn2OffUsual()
    {
        etSpeechTagIn2OffUsual			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off);
        String Str						= " ";
        // A null result means no parameter -108 exists for this controller. That case takes the
        // generated default, not an empty field.
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null)
        {
            // Only a title of exactly five spaces counts as unset. Four or six spaces, or any
            // other text, are shown unchanged.
            if (!param.getTitle().equals("     "))
            {
                Str				= param.getTitle();

                // An empty stored title is replaced by one space, so the field never gets empty
                // text.
                if (!Str.equals(""))
                {
                }
                else
                {
                    Str		= " ";
                }
            }
            else
            {
                // Java string concatenation turns a null alias or a null input name into "null".
                // The result therefore always holds at least the two separating spaces.
                Str				= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str		= " ";
                }
            }
        }
        else
        {
            Str					= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str				= " ";
            }
        }
        // Every branch above leaves Str non-empty, so the field always receives at least one
        // character.
        etSpeechTagIn2OffUsual.setText(Str);
    }

    /**
     * Fills the six rollet speech-tag fields. Each call sets only its own field, so their order
     * does not affect the result.
     */
    private void initEditTextOfSpeechTagsRollet()
    {
        initEditTextSpeechTagOpenRollet();
        initEditTextSpeechTagCloseRollet();
        initEditTextSpeechTagIn1OnRollet();
        initEditTextSpeechTagIn1OffRollet();
        initEditTextSpeechTagIn2OnRollet();
        initEditTextSpeechTagIn2OffRollet();
    }

    /**
     * The rollet open field reads parameter -109. Its default is "alias open", for example "Hall
     * open".
     */
    private void initEditTextSpeechTagOpenRollet()
    {
        etSpeechTagOpenRollet				= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_open_rollet);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (param != null)
        {
            // A five-space title is treated like a missing parameter and gets the generated
            // default.
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    speechTagOpen;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                speechTagOpen;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagOpenRollet.setText(Str);
    }

    /**
     * The rollet close field reads parameter -110. Its default is "alias close".
     */
    private void initEditTextSpeechTagCloseRollet()
    {
        etSpeechTagCloseRollet			= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_close_rollet);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    speechTagClose;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                speechTagClose;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagCloseRollet.setText(Str);
    }

    /**
     * The rollet In1 on field reads parameter -105. The curtain and jalousie In1 on fields read
     * the same parameter.
     */
    private void initEditTextSpeechTagIn1OnRollet()
    {
        etSpeechTagIn1OnRollet			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_rollet);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                // Default is alias, In1 name and the on word, joined by single spaces.
                Str					= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                getIn1Name() + " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagIn1OnRollet.setText(Str);
    }

    /**
     * The rollet In1 off field reads parameter -106, which the curtain and jalousie In1 off fields
     * share.
     */
    private void initEditTextSpeechTagIn1OffRollet()
    {
        etSpeechTagIn1OffRollet			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_rollet);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                getIn1Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagIn1OffRollet.setText(Str);
    }

    /**
     * The rollet In2 on field reads parameter -107, which the curtain and jalousie In2 on fields
     * share.
     */
    private void initEditTextSpeechTagIn2OnRollet()
    {
        etSpeechTagIn2OnRollet			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_rollet);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagIn2OnRollet.setText(Str);
    }

    /**
     * The rollet In2 off field reads parameter -108, the same one as the usual, curtain and
     * jalousie In2 off fields.
     */
    private void initEditTextSpeechTagIn2OffRollet()
    {
        etSpeechTagIn2OffRollet			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_rollet);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagIn2OffRollet.setText(Str);
    }

    /**
     * Fills the seven curtain speech-tag fields. The calls are independent of each other.
     */
    private void initEditTextOfSpeechTagsCurtain()
    {
        initEditTextSpeechTagOpenCurtain();
        initEditTextSpeechTagCloseCurtain();
        initEditTextSpeechTagPartOpenCurtain();
        initEditTextSpeechTagIn1OnCurtain();
        initEditTextSpeechTagIn1OffCurtain();
        initEditTextSpeechTagIn2OnCurtain();
        initEditTextSpeechTagIn2OffCurtain();
    }

    /**
     * The curtain open field reads parameter -116, not the rollet's -109, so these two open tags
     * are loaded separately. Its view id uses the gate1 name.
     */
    private void initEditTextSpeechTagOpenCurtain()
    {
        etSpeechTagOpenCurtain				= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_open_gate1);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    speechTagOpen;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                speechTagOpen;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagOpenCurtain.setText(Str);
    }

    /**
     * The curtain close field reads parameter -117, kept apart from the rollet close parameter
     * -110.
     */
    private void initEditTextSpeechTagCloseCurtain()
    {
        etSpeechTagCloseCurtain			= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_close_gate1);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    speechTagClose;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                speechTagClose;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagCloseCurtain.setText(Str);
    }

    /**
     * The curtain part-open field reads parameter -118. Its default is "alias" followed by the
     * part-open word.
     */
    private void initEditTextSpeechTagPartOpenCurtain()
    {
        etSpeechTagPartOpenCurtain				= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_part_open_gate1);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-118, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagPartOpen;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagPartOpen;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagPartOpenCurtain.setText(Str);
    }

    /**
     * The curtain In1 on field reads parameter -105, which it shares with the rollet and jalousie
     * In1 on fields.
     */
    private void initEditTextSpeechTagIn1OnCurtain()
    {
        etSpeechTagIn1OnCurtain				= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_gate1);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " + getIn1Name() +
                " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn1OnCurtain.setText(Str);
    }

    /**
     * The curtain In1 off field reads parameter -106, which it shares with the other In1 off
     * fields.
     */
    private void initEditTextSpeechTagIn1OffCurtain()
    {
        etSpeechTagIn1OffCurtain			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_gate1);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn1Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn1OffCurtain.setText(Str);
    }

    /**
     * The curtain In2 on field reads parameter -107, which it shares with the other In2 on fields.
     */
    private void initEditTextSpeechTagIn2OnCurtain()
    {
        etSpeechTagIn2OnCurtain				= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_gate1);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn2OnCurtain.setText(Str);
    }

    /**
     * The curtain In2 off field reads parameter -108, which it shares with the usual, rollet and
     * jalousie In2 off fields.
     */
    private void initEditTextSpeechTagIn2OffCurtain()
    {
        etSpeechTagIn2OffCurtain			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_gate1);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn2OffCurtain.setText(Str);
    }

    /**
     * Fills the nine jalousie speech-tag fields. Each call sets only its own field.
     */
    private void initEditTextOfSpeechTagsJalousie()
    {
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
     * The lift field reads parameter -111. Its default is "alias" followed by the lift word.
     */
    private void initEditTextSpeechTagLift()
    {
        etSpeechTagLift						= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_lift);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagLift;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagLift;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagLift.setText(Str);
    }

    /**
     * The lower field reads parameter -112.
     */
    private void initEditTextSpeechTagLower()
    {
        etSpeechTagLower					= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_lower);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagLower;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagLower;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagLower.setText(Str);
    }

    /**
     * The turn-up field reads parameter -113.
     */
    private void initEditTextSpeechTagTurnUp()
    {
        etSpeechTagTurnUp					= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_turn_up);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagTurnUp;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagTurnUp;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagTurnUp.setText(Str);
    }

    /**
     * The turn-down field reads parameter -114.
     */
    private void initEditTextSpeechTagTurnDown()
    {
        etSpeechTagTurnDown					= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_turn_down);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagTurnDown;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagTurnDown;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagTurnDown.setText(Str);
    }

    /**
     * The comfort field reads parameter -115.
     */
    private void initEditTextSpeechTagComfort()
    {
        etSpeechTagComfort					= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_comfort);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagComfort;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagComfort;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagComfort.setText(Str);
    }

    /**
     * The jalousie In1 on field reads parameter -105, which it shares with the rollet and curtain
     * In1 on fields.
     */
    private void initEditTextSpeechTagIn1OnJalousie()
    {
        etSpeechTagIn1OnJalousie			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_jalousie);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn1Name() + " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn1OnJalousie.setText(Str);
    }

    /**
     * The jalousie In1 off field reads parameter -106, which it shares with the other In1 off
     * fields.
     */
    private void initEditTextSpeechTagIn1OffJalousie()
    {
        etSpeechTagIn1OffJalousie			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_jalousie);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " + getIn1Name() +
                " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn1OffJalousie.setText(Str);
    }

    /**
     * The jalousie In2 on field reads parameter -107, which it shares with the other In2 on
     * fields.
     */
    private void initEditTextSpeechTagIn2OnJalousie()
    {
        etSpeechTagIn2OnJalousie			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_jalousie);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn2OnJalousie.setText(Str);
    }

    /**
     * The jalousie In2 off field reads parameter -108, which it shares with the other In2 off
     * fields.
     */
    private void initEditTextSpeechTagIn2OffJalousie()
    {
        etSpeechTagIn2OffJalousie			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_jalousie);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn2OffJalousie.setText(Str);
    }

    /**
     * Out1 is channel index 0. The checkboxes are looked up through the inherited findViewById,
     * not through mainView.
     */
    private void initChbVisibilityOut1_Usual()
    {
        chbVisibilityOut1_Usual				= (CheckBox) findViewById(R.id.chb_params_relay122_ch1_visibility_usual);
        // The checkbox shows whatever Relay22EHelper reports for this channel in the controller's
        // parameter list.
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        chbVisibilityOut1_Usual.setChecked(Visibility);
    }

    /**
     * Out2 is channel index 1.
     */
    private void initChbVisibilityOut2_Usual()
    {
        chbVisibilityOut2_Usual				= (CheckBox) findViewById(R.id.chb_params_relay122_ch2_visibility_usual);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 1);
        chbVisibilityOut2_Usual.setChecked(Visibility);
    }

    /**
     * In1 is channel index 2. The rollet and jalousie In1 checkboxes use the same index.
     */
    private void initChbVisibilityIn1_Usual()
    {
        chbVisibilityIn1_Usual				= (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_usual);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Usual.setChecked(Visibility);
    }

    /**
     * In2 is channel index 3. The rollet and jalousie In2 checkboxes use the same index.
     */
    private void initChbVisibilityIn2_Usual()
    {
        chbVisibilityIn2_Usual				= (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_usual);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Usual.setChecked(Visibility);
    }

    /**
     * The rollet In1 checkbox reads channel 2, so it opens in the same state as the usual In1
     * checkbox.
     */
    private void initChbVisibilityIn1_Rollet()
    {
        chbVisibilityIn1_Rollet				= (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_rollet);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Rollet.setChecked(Visibility);
    }

    /**
     * The rollet In2 checkbox reads channel 3, so it matches the usual In2 checkbox when the view
     * opens.
     */
    private void initChbVisibilityIn2_Rollet()
    {
        chbVisibilityIn2_Rollet				= (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_rollet);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Rollet.setChecked(Visibility);
    }

    /**
     * The jalousie In1 checkbox reads channel 2, the same channel as the usual and rollet In1
     * checkboxes.
     */
    private void initChbVisibilityIn1_Jalousie()
    {
        chbVisibilityIn1_Jalousie			= (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_jalousie);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Jalousie.setChecked(Visibility);
    }

    /**
     * The jalousie In2 checkbox reads channel 3, the same channel as the usual and rollet In2
     * checkboxes.
     */
    private void initChbVisibilityIn2_Jalousie()
    {
        chbVisibilityIn2_Jalousie			= (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_jalousie);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Jalousie.setChecked(Visibility);
    }

}
