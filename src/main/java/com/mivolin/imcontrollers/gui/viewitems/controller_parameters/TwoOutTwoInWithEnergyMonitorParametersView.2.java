package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

/**
 * Parameters screen for a controller with two outputs and two inputs, with a collapsible section
 * per relay mode. Each section header is a TextView whose right-hand arrow shows whether its
 * LinearLayout container is open. It also receives the rollet delay wizard callback.
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase
        implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    // Expand / collapse indicators of the section headers
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Root view that the relay mode spinner is looked up in.
     */
    private View mainView;

    // Usual
    private TextView tvChOut2UsualMode;
    private TextView tvChIn1UsualMode;
    private TextView tvChIn2UsualMode;

    // Rollet
    private TextView tvRolletParams;
    private TextView tvChIn1RolletMode;
    private TextView tvChIn2RolletMode;

    // Jalousie
    private TextView tvJalousieParams;
    private TextView tvChIn1JalousieMode;
    private TextView tvChIn2JalousieMode;

    // Curtain
    private TextView tvCurtainParams;
    private TextView tvChIn1CurtainMode;
    private TextView tvChIn2CurtainMode;

    private Spinner relayMode;
    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;

    /**
     * Mode code of the current spinner selection. It stays 0 until the spinner reports a
     * selection.
     */
    private int mMode = 0;

    /**
     * When false, the relay mode picker is hidden and the usual mode sections are shown.
     */
    private boolean mNeedMode;
    /**
     * When false, the input channel headers of the usual, rollet and curtain sections are hidden.
     */
    private boolean mNeedInChannels;

    /**
     * Header for output 2 in usual mode, and the pattern every section below follows. The header
     * starts with arrowDown. Each tap reads the container's current visibility instead of a stored
     * flag, so the arrow still matches if the container is shown or hidden elsewhere.
     */
    private void initLlChOut2UsualMode() {
        tvChOut2UsualMode = (TextView) findViewById(R.id.tv_relay_param_out2_container_usual_mode);
        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open container collapses to GONE, which frees its space in the layout. A
                // container in any other state opens.
                if (findViewById(R.id.ll_relay_param_out2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_out2_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_out2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChIn1UsualMode() {
        tvChIn1UsualMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_usual_mode);
        tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in1_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });

        // Only the header is hidden. The container keeps whatever visibility it already has, and
        // with no header the user cannot toggle it.
        if (!mNeedInChannels) tvChIn1UsualMode.setVisibility(View.GONE);
    }

    private void initLlChIn2UsualMode() {
        tvChIn2UsualMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_usual_mode);
        tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (!mNeedInChannels) tvChIn2UsualMode.setVisibility(View.GONE);
    }

    /**
     * Header of the rollet parameters block. It is not tied to mNeedInChannels, so it stays
     * visible when inputs are hidden.
     */
    private void initLlParamsRolletMode() {
        tvRolletParams = (TextView) findViewById(R.id.tv_relay_param_params_container_rollet_mode);
        tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvRolletParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private void initLlChIn1RolletMode() {
        tvChIn1RolletMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_rollet_mode);
        tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in1_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (!mNeedInChannels) tvChIn1RolletMode.setVisibility(View.GONE);
    }

    private void initLlChIn2RolletMode() {
        tvChIn2RolletMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_rollet_mode);
        tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in2_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (!mNeedInChannels) tvChIn2RolletMode.setVisibility(View.GONE);
    }

    /**
     * Input 1 in jalousie mode is not hidden by mNeedInChannels.
     */
    private void initLlChIn1JalousieMode() {
        tvChIn1JalousieMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_jalousie_mode);
        tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in1_container_jalousie_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_jalousie_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_jalousie_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Input 2 in jalousie mode is not hidden by mNeedInChannels.
     */
    private void initLlChIn2JalousieMode() {
        tvChIn2JalousieMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_jalousie_mode);
        tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in2_container_jalousie_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_jalousie_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_jalousie_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Curtain sections are bound to the gate1 layout ids.
     */
    private void initLlChIn1CurtainMode() {
        tvChIn1CurtainMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_gate1_mode);
        tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1CurtainMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in1_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (!mNeedInChannels) tvChIn1CurtainMode.setVisibility(View.GONE);
    }

    private void initLlChIn2CurtainMode() {
        tvChIn2CurtainMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_gate1_mode);
        tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2CurtainMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in2_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (!mNeedInChannels) tvChIn2CurtainMode.setVisibility(View.GONE);
    }

    // Jalousie-specific initializations
    private void initLlParamsJalousieMode() {
        tvJalousieParams = (TextView) findViewById(R.id.tv_relay_param_params_container_jalousie_mode);
        tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvJalousieParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    // Curtain or gate mode-specific initializations
    private void initLlParamsCurtainMode() {
        // The curtain parameters header and container also use the gate1 ids.
        tvCurtainParams = (TextView) findViewById(R.id.tv_relay_param_params_container_gate1_mode);
        tvCurtainParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvCurtainParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_params_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvCurtainParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_params_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvCurtainParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_params_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Relay mode spinner

    private void initSpinnerRelayMode() {
        relayMode = (Spinner) mainView.findViewById(R.id.params_relay122_relay_mode);
        // The relay mode comes from the mode bits of parameter number 0 in the controller's list.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        // Without parameter 0 the method returns here, so no selection listener is attached. The
        // mode container also stays visible even when mNeedMode is false.
        if (parameter == null) return;
        byte value = ControllersParametersHelper.getModeBits(parameter.getValue());
        // The stored value is preselected before the listener is attached, so preselecting does
        // not call it directly. Android can still deliver onItemSelected for the current item once
        // the spinner is laid out.
        initSpinner(relayMode, spinnerArrayAdapterRelayMode, value);
        relayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mMode is refreshed on every selection, before the mode sections and the speech
                // check box are rebuilt.
                mMode = getModeCodeBySpinnerMode();

                // Positions follow the adapter order: 0 usual, 1 rollet, 2 jalousie, 3 curtain.
                // Any other position switches no section but still reaches initCheckBoxSpeech.
                switch (position) {
                    case 0: // Usual mode
                        showUsualMode();
                        break;
                    case 1: // Rollet mode
                        showRolletMode();
                        break;
                    case 2: // Jalousie mode
                        showJalousieMode();
                        break;
                    case 3: // Curtain mode
                        showCurtainMode();
                        break;
                }
                initCheckBoxSpeech();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // This runs after the listener is attached and forces the usual mode views, whatever mode
        // the stored parameter holds.
        if (!mNeedMode) {
            findViewById(R.id.params_relay122_relay_mode_container).setVisibility(View.GONE);
            showUsualMode();
        }
    }

}
