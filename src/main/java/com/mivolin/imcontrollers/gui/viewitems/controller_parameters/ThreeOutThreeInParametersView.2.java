package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;

/**
 * Parameter screen for a controller with three outputs and three inputs. Parameter numbers read
 * here: 0 mode, 1/5/9 output types, 4/8 initial states of outputs 1 and 2, 13/15/17 input types.
 */
public class ThreeOutThreeInParametersView extends ControllerParametersViewBase{

    private View mainView;
    private Drawable arrowUp;
    private Drawable arrowDown;

    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;

    private Spinner relayMode;
    private TextView tvChIn3;
    private Spinner chOut1Type;
    private Spinner chOut1InitValue;
    private Spinner chOut2Type;
    private Spinner chOut2InitValue;
    private Spinner chOut3Type;
    private Spinner chIn1Type;
    private Spinner chIn2Type;
    private Spinner chIn3Type;

    private TextView tvRolletParams;
    private TextView tvJalousieParams;
    private TextView tvGate1Params;

    /**
     * Mode code taken from the mode spinner on each selection. It stays 0 until a selection
     * arrives.
     */
    private int mMode = 0;

    /**
     * Delay titles for outputs: the impulse pair is used while an output's type is impulse, the
     * trigger pair otherwise.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Header toggles its body. The arrow is down while the body is gone and up while it is
     * visible. The arrow starts down whatever the body's initial state.
     */
    private void initLlChIn3() {
        tvChIn3 = (TextView)findViewById(R.id.tv_relay_param_in3_container);
        tvChIn3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_in3_container).getVisibility() == View.VISIBLE) {
                    tvChIn3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in3_container).setVisibility(View.GONE);
                } else {
                    tvChIn3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in3_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }



    /**
     * Same toggle as input 3's header, for the rollet section. setVisibilityParamsRollet may hide
     * the body without changing this arrow.
     */
    private void initLlParamsRolletMode() {
        tvRolletParams = (TextView)findViewById(R.id.tv_relay_param_params_container_rollet_mode);
        tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvRolletParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_params_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_params_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_params_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle for the jalousie section. setVisibilityParamsJalousie may hide the body without
     * changing the arrow.
     */
    private void initLlParamsJalousieMode() {
        tvJalousieParams = (TextView)findViewById(R.id.tv_relay_param_params_container_jalousie_mode);
        tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvJalousieParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_params_container_jalousie_mode).getVisibility() == View.VISIBLE) {
                    tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_params_container_jalousie_mode).setVisibility(View.GONE);
                } else {
                    tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_params_container_jalousie_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle for the gate1 section. setVisibilityParamsGate1 may hide the body without
     * changing the arrow.
     */
    private void initLlParamsGate1Mode() {
        tvGate1Params = (TextView)findViewById(R.id.tv_relay_param_params_container_gate1_mode);
        tvGate1Params.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvGate1Params.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_params_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvGate1Params.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_params_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvGate1Params.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_params_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initSpinnerRelayMode() {
        relayMode = (Spinner)mainView.findViewById(R.id.params_relay133_relay_mode);

        // If parameter 0 is missing, no listener is attached. The mode sections are then never
        // switched by this spinner, and mMode keeps its previous value.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (param == null) {
            return;
        }

        // Only the mode byte extracted from parameter 0 drives the initial selection.
        byte _mode = ControllersParametersHelper.getModeByte(param.getValue());
        initSpinner(relayMode, spinnerArrayAdapterRelayMode, _mode);

        relayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // mMode is refreshed on every selection, before the sections switch. Positions
                // above 3 only update mMode.
                mMode = getModeCodeBySpinnerMode();

                // Position order must match the adapter: 0 usual, 1 rollet, 2 jalousie, 3 gate1.
                switch (position) {
                    case 0:
                        showUsualMode();
                        break;
                    case 1:
                        showRolletMode();
                        break;
                    case 2:
                        showJalousieMode();
                        break;
                    case 3:
                        showGate1Mode();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * The header follows the given visibility, but its body is only ever hidden here. Showing a
     * section leaves the body collapsed until its header is clicked.
     */
    private void setVisibilityParamsOut3(int visibility) {
        mainView.findViewById(R.id.tv_relay_param_out3_container_usual_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_out3_container_usual_mode).setVisibility(visibility);
        }
    }

    /**
     * Covers outputs 1 and 2 together. Output 3 has its own method because every mode keeps it
     * visible.
     */
    private void setVisibilityParamsUsual(int visibility) {
        mainView.findViewById(R.id.tv_relay_param_out1_container_usual_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_out1_container_usual_mode).setVisibility(visibility);
        }

        mainView.findViewById(R.id.tv_relay_param_out2_container_usual_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_out2_container_usual_mode).setVisibility(visibility);
        }
    }

    private void setVisibilityParamsRollet(int visibility) {
        mainView.findViewById(R.id.tv_relay_param_params_container_rollet_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_params_container_rollet_mode).setVisibility(visibility);
        }
    }

    private void setVisibilityParamsJalousie(int visibility) {
        mainView.findViewById(R.id.tv_relay_param_params_container_jalousie_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_params_container_jalousie_mode).setVisibility(visibility);
        }
    }

    private void setVisibilityParamsGate1(int visibility) {
        mainView.findViewById(R.id.tv_relay_param_params_container_gate1_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_params_container_gate1_mode).setVisibility(visibility);
        }
    }

    /**
     * Sections are switched before the fields are initialised. Each init runs again on every
     * selection of this mode.
     */
    private void showUsualMode() {
        setVisibilityParamsUsual(View.VISIBLE);
        setVisibilityParamsRollet(View.GONE);
        setVisibilityParamsJalousie(View.GONE);
        setVisibilityParamsGate1(View.GONE);
        setVisibilityParamsOut3(View.VISIBLE);

        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();

        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();

        initSpinnerLinkChIn1();
        initSpinnerLinkChIn2();
        // Input 3's link spinner is initialised here, but only inputs 1 and 2 have show calls for
        // their type and link spinners.
        initSpinnerLinkChIn3();

        showSpinnerTypeChIn1();
        showSpinnerTypeChIn2();

        showSpinnerLinkChIn1();
        showSpinnerLinkChIn2();
    }

    /**
     * Rollet, jalousie and gate1 all hide the type and link spinners of inputs 1 and 2. Input 3's
     * are left as they were.
     */
    private void showRolletMode() {
        setVisibilityParamsUsual(View.GONE);
        setVisibilityParamsRollet(View.VISIBLE);
        setVisibilityParamsJalousie(View.GONE);
        setVisibilityParamsGate1(View.GONE);
        // Output 3's header is visible in every mode.
        setVisibilityParamsOut3(View.VISIBLE);

        initEditTextImpulseTime();

        initEditTextBlockTimeout();

        initSpinnerLinkInChannelsRolletMode();

        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();

        hideSpinnerTypeChIn1();
        hideSpinnerTypeChIn2();

        hideSpinnerLinkChIn1();
        hideSpinnerLinkChIn2();
    }

    private void showJalousieMode() {
        setVisibilityParamsUsual(View.GONE);
        setVisibilityParamsRollet(View.GONE);
        setVisibilityParamsJalousie(View.VISIBLE);
        setVisibilityParamsGate1(View.GONE);
        setVisibilityParamsOut3(View.VISIBLE);

        initEditTextLiftMaxTime();
        initEditTextLiftBlockTime();

        initEditTextRotationMaxTime();
        initEditTextRotationBlockTime();

        initEditTextComfortLowerPercentage();
        initEditTextComfortRotationStepsCount();

        initSpinnerLinkInChannelsJalousieMode();

        hideSpinnerTypeChIn1();
        hideSpinnerTypeChIn2();

        hideSpinnerLinkChIn1();
        hideSpinnerLinkChIn2();
    }

    private void showGate1Mode() {
        setVisibilityParamsUsual(View.GONE);
        setVisibilityParamsRollet(View.GONE);
        setVisibilityParamsJalousie(View.GONE);
        setVisibilityParamsGate1(View.VISIBLE);
        setVisibilityParamsOut3(View.VISIBLE);

        initEditTextTimeOfCommandImpulse_Gate1();
        initEditTextTimeOfPartOpen_Gate1();

        hideSpinnerTypeChIn1();
        hideSpinnerTypeChIn2();

        hideSpinnerLinkChIn1();
        hideSpinnerLinkChIn2();
    }

    private void initSpinnerTypeChOut1() {
        // When hardware parameters are disabled the container is hidden and chOut1Type stays
        // unassigned. Later code must not assume it is set.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_out1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut1Type = (Spinner)mainView.findViewById(R.id.params_relay133_out1_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        // With no parameter 1 the spinner is found but gets no selection or listener, so its "off"
        // title and delay titles are never switched.
        if (param == null) {
            return;
        }

        // 0 selects the impulse entry. Any value ChannelsHelper does not report as impulse selects
        // entry 1.
        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(param.getValue()) == false) {
            typeMode = 1;
        }

        initSpinnerType(chOut1Type, typeMode);

        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Vibration runs on every selection, including ones that do not change the type.
                VibrateHelper.vibrateIfNecessary();

                // Position 1 is the non-impulse type (see typeMode in initSpinnerTypeChOut1). Only
                // that type has an "off" command and trigger delay titles.
                if (position == 1) { // show "off" title
                    showOffTitleOut1();
                    setDelayOnOffTitlesForTriggerMode(1);
                } else { // hide "off" title
                    hideOffTitleOut1();
                    setDelayOnOffTitlesForImpulseMode(1);
                }

                // Focus goes back to the spinner after the titles and containers have changed.
                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    private void hideOffTitleOut1() {
        mainView.findViewById(R.id.params_relay133_out1_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut1() {
        mainView.findViewById(R.id.params_relay133_out1_command_off_container).setVisibility(View.VISIBLE);
    }

    private void hideOffTitleOut2() {
        mainView.findViewById(R.id.params_relay133_out2_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut2() {
        mainView.findViewById(R.id.params_relay133_out2_command_off_container).setVisibility(View.VISIBLE);
    }

    private void hideOffTitleOut3() {
        mainView.findViewById(R.id.params_relay133_out3_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut3() {
        mainView.findViewById(R.id.params_relay133_out3_command_off_container).setVisibility(View.VISIBLE);
    }

    private void initSpinnerTypeChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_out2_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut2Type = (Spinner)mainView.findViewById(R.id.params_relay133_out2_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(param.getValue()) == false) {
            typeMode = 1;
        }

        initSpinnerType(chOut2Type, typeMode);

        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();

                // Same position rule as output 1. Channel 5 selects output 2's titles in the title
                // setters.
                if (position == 1) { // show "off" title
                    showOffTitleOut2();
                    setDelayOnOffTitlesForTriggerMode(5);
                } else { // hide "off" title
                    hideOffTitleOut2();
                    setDelayOnOffTitlesForImpulseMode(5);
                }

                chOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    private void initSpinnerTypeChOut3() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_out3_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut3Type = (Spinner)mainView.findViewById(R.id.params_relay133_out3_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(9, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(param.getValue()) == false) {
            typeMode = 1;
        }

        initSpinnerType(chOut3Type, typeMode);

        chOut3Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();

                // Same position rule as output 1. Channel 9 selects output 3's titles in the title
                // setters.
                if (position == 1) { // show "off" title
                    showOffTitleOut3();
                    setDelayOnOffTitlesForTriggerMode(9);
                } else { // hide "off" title
                    hideOffTitleOut3();
                    setDelayOnOffTitlesForImpulseMode(9);
                }

                chOut3Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * The channel argument is the parameter number of the output's type (1, 5 or 9), not the
     * output's index. Any other value falls to default and changes no title.
     */
    private void setDelayOnOffTitlesForTriggerMode(int channel) {
        switch (channel) {
            case 1:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out1_delay_on_title)).setText(delayOnTitleTriggerTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out1_delay_off_title)).setText(delayOffTitleTriggerTitle);
                break;
            case 5:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out2_delay_on_title)).setText(delayOnTitleTriggerTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out2_delay_off_title)).setText(delayOffTitleTriggerTitle);
                break;
            case 9:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out3_delay_on_title)).setText(delayOnTitleTriggerTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out3_delay_off_title)).setText(delayOffTitleTriggerTitle);
                break;
            default:
                break;
        }

    }

    /**
     * Same channel numbering as the trigger variant: 1, 5 or 9. Any other value is ignored.
     */
    private void setDelayOnOffTitlesForImpulseMode(int channel) {
        switch (channel) {
            case 1:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out1_delay_on_title)).setText(delayOnTitleImpulseTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out1_delay_off_title)).setText(delayOffTitleImpulseTitle);
                break;
            case 5:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out2_delay_on_title)).setText(delayOnTitleImpulseTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out2_delay_off_title)).setText(delayOffTitleImpulseTitle);
                break;
            case 9:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out3_delay_on_title)).setText(delayOnTitleImpulseTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out3_delay_off_title)).setText(delayOffTitleImpulseTitle);
                break;
            default:
                break;
        }
    }

    /**
     * Input type spinners only show the stored type. No listener is attached, so selecting an
     * entry changes no other view here.
     */
    private void initSpinnerTypeChIn1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_in1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chIn1Type = (Spinner) mainView.findViewById(R.id.params_relay133_in1_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(13, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(param.getValue()) == false) {
            typeMode = 1;
        }

        initSpinnerType(chIn1Type, typeMode);
    }

    private void initSpinnerTypeChIn2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_in2_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chIn2Type = (Spinner) mainView.findViewById(R.id.params_relay133_in2_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(15, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(param.getValue()) == false) {
            typeMode = 1;
        }

        initSpinnerType(chIn2Type, typeMode);
    }

    private void initSpinnerTypeChIn3() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_in3_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chIn3Type = (Spinner)mainView.findViewById(R.id.params_relay133_in3_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(17, controller.getParameters());
        if (param == null) {
            return;
        }

        // Unlike inputs 1 and 2, which test the whole value, input 3's type is read from the first
        // element of the array Converter.intToByteArray_2 returns.
        byte[] _v = Converter.intToByteArray_2(param.getValue(), true);

        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(_v[0]) == false) {
            typeMode = 1;
        }

        initSpinnerType(chIn3Type, typeMode);
    }

    /**
     * Output 3 has no initial-state spinner in this view. Only outputs 1 and 2 (parameters 4 and
     * 8) do.
     */
    private void initSpinnerInitValueChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_out1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = (Spinner)mainView.findViewById(R.id.params_relay133_out1_relay_initial_state);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if (param == null) {
            return;
        }

        // The stored initial value is mapped to a spinner position by the helper, not used as an
        // index directly.
        int typeMode = ControllersParametersHelper.getPositionByInitValue(param.getValue());

        initSpinnerInitValues(chOut1InitValue, typeMode);
    }

    private void initSpinnerInitValueChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_out2_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut2InitValue = (Spinner)mainView.findViewById(R.id.params_relay133_out2_relay_initial_state);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = ControllersParametersHelper.getPositionByInitValue(param.getValue());

        initSpinnerInitValues(chOut2InitValue, typeMode);
    }
}
