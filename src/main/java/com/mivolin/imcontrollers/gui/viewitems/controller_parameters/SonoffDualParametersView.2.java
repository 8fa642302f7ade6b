package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;

/**
 * Settings view for a two-channel controller. The relay mode spinner picks one of three layouts:
 * usual, rollet or jalousie. Each layout has collapsible sections, and both outputs have a type
 * spinner and an initial-state spinner filled from numbered controller parameters.
 */
public class SonoffDualParametersView extends ControllerParametersViewBase {

    private View mainView;

    private TextView tvRolletParams;
    private TextView tvJalousieParams;

    private TextView tvChIn1RolletMode;
    private TextView tvChIn2RolletMode;
    private TextView tvChInButtonRolletMode;

    private TextView tvChIn1JalousieMode;
    private TextView tvChIn2JalousieMode;
    private TextView tvChInButtonJalousieMode;

    private Drawable arrowDown;
    private Drawable arrowUp;

    private Spinner relayMode;
    private Spinner chOut1Type;
    private Spinner chOut2Type;

    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;
    /**
     * This one adapter backs both output type spinners, so its item order must stay: position 0 is
     * impulse, position 1 is trigger.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    /**
     * Mode code for the current relay mode spinner selection. It is rewritten on every selection,
     * so it follows the spinner rather than the stored parameter.
     */
    private int mMode = 0;

    private Spinner chOut1InitValue;
    private Spinner chOut2InitValue;

    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;

    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Makes the rollet parameters header a collapse toggle. The arrow shows the next action: down
     * while the section is hidden, up while it is shown. The arrow drawables must already be set,
     * or the header gets no arrow. The other section initializers below follow the same pattern.
     */
    private void initLlParamsRolletMode() {
        final int childLlId = R.id.ll_sonoff_dual_param_params_container_rollet_mode;
        tvRolletParams = findViewById(R.id.tv_sonoff_dual_param_params_container_rollet_mode);
        tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvRolletParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The container is looked up again on each click, so the toggle reads its current
                // visibility and needs no stored flag.
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChIn1RolletMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in1_container_rollet_mode;
        tvChIn1RolletMode = findViewById(R.id.tv_sonoff_dual_param_in1_container_rollet_mode);
        tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChIn1RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChIn2RolletMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in2_container_rollet_mode;
        tvChIn2RolletMode = findViewById(R.id.tv_sonoff_dual_param_in2_container_rollet_mode);
        tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChIn2RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChInButtonRolletMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in_button_container_rollet_mode;
        tvChInButtonRolletMode = findViewById(R.id.tv_sonoff_dual_param_in_button_container_rollet_mode);
        tvChInButtonRolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChInButtonRolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChInButtonRolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChInButtonRolletMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChIn1JalousieMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in1_container_jalousie_mode;
        tvChIn1JalousieMode = findViewById(R.id.tv_sonoff_dual_param_in1_container_jalousie_mode);
        tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChIn1JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChIn2JalousieMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in2_container_jalousie_mode;
        tvChIn2JalousieMode = findViewById(R.id.tv_sonoff_dual_param_in2_container_jalousie_mode);
        tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChIn2JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChInButtonJalousieMode() {
        int childLlId = R.id.ll_sonoff_dual_param_in_button_container_jalousie_mode;
        tvChInButtonJalousieMode = findViewById(R.id.tv_sonoff_dual_param_in_button_container_jalousie_mode);
        tvChInButtonJalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvChInButtonJalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvChInButtonJalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvChInButtonJalousieMode.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlParamsJalousieMode() {
        int childLlId = R.id.ll_sonoff_dual_param_params_container_jalousie_mode;
        tvJalousieParams = findViewById(R.id.tv_sonoff_dual_param_params_container_jalousie_mode);
        tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
        tvJalousieParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(childLlId).getVisibility() == View.VISIBLE){
                    tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(childLlId).setVisibility(GONE);
                }else{
                    tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(childLlId).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * With no parameter 0 this returns before an adapter or listener is set. The spinner then
     * stays empty and no mode layout is chosen here.
     */
    private void initSpinnerRelayMode() {
        relayMode = mainView.findViewById(R.id.params_sonoff_dual_sonoff_dual_mode);
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (modeParam == null) {
            return;
        }
        byte mode = ControllersParametersHelper.getModeByte(modeParam.getValue());
        // The selection is set before the listener is attached. The mode layout is filled only
        // when the spinner reports a selection.
        initSpinner(relayMode, spinnerArrayAdapterRelayMode, mode);
        relayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The mode code is updated before the layout switch, for every position. Positions
                // other than 0 to 2 change the code but leave the layouts as they were.
                mMode = getModeCodeBySpinnerMode();
                switch (i) {
                    case 0:
                        showUsualMode();
                        break;
                    case 1:
                        showRolletMode();
                        break;
                    case 2:
                        showJalousieMode();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Each show method leaves exactly one of the three mode containers visible. Its field
     * initializers run again every time that mode is selected, not only the first time.
     */
    private void showUsualMode() {
        findViewById(R.id.params_sonoff_dual_usual_mode).setVisibility(VISIBLE);
        findViewById(R.id.params_sonoff_dual_rollet_mode).setVisibility(GONE);
        findViewById(R.id.params_sonoff_dual_jalousie_mode).setVisibility(GONE);
        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();
    }

    private void showRolletMode() {
        findViewById(R.id.params_sonoff_dual_usual_mode).setVisibility(GONE);
        findViewById(R.id.params_sonoff_dual_rollet_mode).setVisibility(VISIBLE);
        findViewById(R.id.params_sonoff_dual_jalousie_mode).setVisibility(GONE);
        initEditTextImpulseTime();
        initEditTextBlockTimeout();
        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();
    }

    private void showJalousieMode() {
        findViewById(R.id.params_sonoff_dual_usual_mode).setVisibility(GONE);
        findViewById(R.id.params_sonoff_dual_rollet_mode).setVisibility(GONE);
        findViewById(R.id.params_sonoff_dual_jalousie_mode).setVisibility(VISIBLE);
        initEditTextLiftMaxTime();
        initEditTextLiftBlockTime();
        initEditTextRotationMaxTime();
        initEditTextRotationBlockTime();
        initEditTextComfortLowerPercentage();
        initEditTextComfortRotationStepsCount();
    }

    private void initSpinnerTypeChOut1() {
        // When hardware parameters are disabled, the whole type row is hidden and chOut1Type stays
        // unassigned, so code using it must allow for null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch1_sonoff_dual_type_container)
                    .setVisibility(GONE);
            return;
        }
        chOut1Type = mainView.findViewById(R.id.params_sonoff_dual_ch1_sonoff_dual_type);
        // Parameter 1 holds the output 1 type and parameter 5 the output 2 type. The initial
        // states are in parameters 4 and 8.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if (param == null) {
            return;
        }
        // An impulse type maps to position 0; every other value maps to trigger, position 1.
        int pos = (ChannelsHelper.isImpulseByType(param.getValue())) ? 0 : 1;
        initSpinnerType(chOut1Type, pos);
        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VibrateHelper.vibrateIfNecessary();
                // Trigger (position 1) shows the separate off-command row and the trigger delay
                // titles. Any other position hides that row and uses the impulse titles.
                if (i == 1) {
                    showOffTitleOut1();
                    setDelayOnOffTitlesForTriggerMode(1);
                } else {
                    hideOffTitleOut1();
                    setDelayOnOffTitlesForImpulseMode(1);
                }
                // Focus moves back to the spinner after each choice.
                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void hideOffTitleOut1() {
        mainView.findViewById(R.id.params_sonoff_dual_ch1_command_off_container).setVisibility(GONE);
    }

    private void showOffTitleOut1() {
        mainView.findViewById(R.id.params_sonoff_dual_ch1_command_off_container).setVisibility(VISIBLE);
    }

    private void hideOffTitleOut2() {
        mainView.findViewById(R.id.params_sonoff_dual_ch2_command_off_container).setVisibility(GONE);
    }

    private void showOffTitleOut2() {
        mainView.findViewById(R.id.params_sonoff_dual_ch2_command_off_container).setVisibility(VISIBLE);
    }

    private void initSpinnerTypeChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch2_sonoff_dual_type_container)
                    .setVisibility(GONE);
            return;
        }
        chOut2Type = mainView.findViewById(R.id.params_sonoff_dual_ch2_sonoff_dual_type);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if (param == null) {
            return;
        }
        int pos = (ChannelsHelper.isImpulseByType(param.getValue())) ? 0 : 1;
        initSpinnerType(chOut2Type, pos);
        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VibrateHelper.vibrateIfNecessary();
                if (i == 1) {
                    showOffTitleOut2();
                    setDelayOnOffTitlesForTriggerMode(2);
                } else {
                    hideOffTitleOut2();
                    setDelayOnOffTitlesForImpulseMode(2);
                }
                chOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Output 1 updates the channel 1 titles; any other number updates channel 2. The title strings
     * must be loaded before this runs, or the labels get no text.
     */
    private void setDelayOnOffTitlesForTriggerMode(int out) {
        if (out == 1) {
            TextView tvDelayOnOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch1_delay_on_title);
            tvDelayOnOut1.setText(delayOnTitleTriggerTitle);
            TextView tvDelayOffOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch1_delay_off_title);
            tvDelayOffOut1.setText(delayOffTitleTriggerTitle);
        } else {
            TextView tvDelayOnOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch2_delay_on_title);
            tvDelayOnOut1.setText(delayOnTitleTriggerTitle);
            TextView tvDelayOffOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch2_delay_off_title);
            tvDelayOffOut1.setText(delayOffTitleTriggerTitle);
        }
    }

    /**
     * Same channel rule as the trigger version: only 1 means channel 1.
     */
    private void setDelayOnOffTitlesForImpulseMode(int out) {
        if (out == 1) {
            TextView tvDelayOnOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch1_delay_on_title);
            tvDelayOnOut1.setText(delayOnTitleImpulseTitle);
            TextView tvDelayOffOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch1_delay_off_title);
            tvDelayOffOut1.setText(delayOffTitleImpulseTitle);
        } else {
            TextView tvDelayOnOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch2_delay_on_title);
            tvDelayOnOut1.setText(delayOnTitleImpulseTitle);
            TextView tvDelayOffOut1 = mainView.findViewById(R.id.tv_params_sonoff_dual_ch2_delay_off_title);
            tvDelayOffOut1.setText(delayOffTitleImpulseTitle);
        }
    }

    private void initSpinnerInitValueChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch1_sonoff_dual_initial_state_container)
                    .setVisibility(GONE);
            return;
        }
        chOut1InitValue = mainView.findViewById(R.id.params_sonoff_dual_ch1_sonoff_dual_initial_state);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if (param == null) {
            return;
        }
        // The stored initial value is turned into a list position. An out-of-range result is
        // handled by initSpinner.
        int position = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(chOut1InitValue, position);
    }

    private void initSpinnerInitValueChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch2_sonoff_dual_initial_state_container)
                    .setVisibility(GONE);
            return;
        }
        chOut2InitValue = mainView.findViewById(R.id.params_sonoff_dual_ch2_sonoff_dual_initial_state);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if (param == null) {
            return;
        }
        int position = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(chOut2InitValue, position);
    }

    private void initSpinnerType(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterTypes, position);
    }

    private void initSpinnerInitValues(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, position);
    }

    /**
     * A position at or past the adapter size falls back to the first item. For example, a position
     * of 3 with 3 items selects item 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position) {
        spinner.setAdapter(adapter);
        spinner.setSelection((position >= adapter.getCount()) ? 0 : position);
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_sonoff_dual_internet_control);
        // Both checkboxes read the same mode parameter value through the helper, not parameter 0
        // directly. So they are set even when the relay mode spinner returned early.
        boolean isChecked = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(isChecked);
    }

    private void initCheckBoxModbusControl() {
        chbModBusControl = mainView.findViewById(R.id.params_sonoff_dual_modbus_control);
        boolean isChecked = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(isChecked);
    }

    private void initTextViewIp() {
        // Java string concatenation turns a null address into the text "IP null".
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        ((TextView) mainView.findViewById(R.id.params_sonoff_dual_ip)).setText(ip);
    }

}
