package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.features.FeaturesVisual;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

/**
 * Parameter screen whose lower block is rebuilt from a mode-specific layout each time the relay
 * mode changes. It also serves as the callback for the rollet delay wizard dialog.
 */
public class TwoOutTwoInParametersView extends ControllerParametersViewBase
        implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    // Иконки-стрелки раскрытия/скрытия блоков параметров
    private Drawable arrowUp = null;
    /**
     * Both arrows start as null, and a null drawable shows no icon. They must be loaded before the
     * collapse toggles are set up, or the headers show no arrow.
     */
    private Drawable arrowDown = null;

    private View mainView;
    private ViewGroup paramsByModeContainer;
    private Spinner chOut1Type;

    // Под-режим по типу функционирования
    private Spinner relayMode;   // Режим работы релейных выходов контроллера
    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;
    private Spinner spDisplayMode;   // Режим дисплейного табло
    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;
    /**
     * Holds the relay mode after the Roller shift is undone: 0 usual, 1 rollet, 2 jalousie, 3
     * gate. Unknown positions fall back to 0.
     */
    private int mMode = 0;  // 0 - обычный режим(не рольставни)
    private TextView tvRolletParams;
    private TextView tvJalousieParams;
    private TextView tvCurtainParams;
    private TextView tvChIn1RolletMode;
    private TextView tvChIn2RolletMode;
    private TextView tvChIn1JalousieMode;
    private TextView tvChIn2JalousieMode;
    private TextView tvChIn1CurtainMode;
    private TextView tvChIn2CurtainMode;

    /**
     * Collapsible section. The open or closed state is not stored; each click reads it from the
     * container's visibility. The layout should therefore start the container GONE to match the
     * initial down arrow.
     */
    private void initLlParamsRolletMode() {
        tvRolletParams = (TextView) findViewById(R.id.tv_relay_param_params_container_rollet_mode);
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
     * Same collapse toggle for the input 1 block in rollet mode.
     */
    private void initLlChIn1RolletMode() {
        tvChIn1RolletMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_rollet_mode);
        tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn1RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_in1_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same collapse toggle for the input 2 block in rollet mode.
     */
    private void initLlChIn2RolletMode() {
        tvChIn2RolletMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_rollet_mode);
        tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn2RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_in2_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same collapse toggle for the input 1 block in jalousie mode.
     */
    private void initLlChIn1JalousieMode() {
        tvChIn1JalousieMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_jalousie_mode);
        tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn1JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Same collapse toggle for the input 2 block in jalousie mode.
     */
    private void initLlChIn2JalousieMode() {
        tvChIn2JalousieMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_jalousie_mode);
        tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn2JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Same collapse toggle for the input 1 block of the gate1 layout.
     */
    private void initLlChIn1CurtainMode() {
        tvChIn1CurtainMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_gate1_mode);
        tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn1CurtainMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_in1_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same collapse toggle for the input 2 block of the gate1 layout.
     */
    private void initLlChIn2CurtainMode() {
        tvChIn2CurtainMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_gate1_mode);
        tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn2CurtainMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_in2_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same collapse toggle for the parameters block in jalousie mode.
     */
    private void initLlParamsJalousieMode() {
        tvJalousieParams = (TextView) findViewById(R.id.tv_relay_param_params_container_jalousie_mode);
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
     * Same collapse toggle for the parameters block of the gate1 layout.
     */
    private void initLlParamsCurtainMode() {
        tvCurtainParams = (TextView) findViewById(R.id.tv_relay_param_params_container_gate1_mode);
        tvCurtainParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvCurtainParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    private void initSpinnerDisplayMode() {
        spDisplayMode = (Spinner) mainView.findViewById(R.id.params_relay122_display_mode);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-9, controller.getParameters());
        // If parameter -9 is missing, no selection is set here for the display mode spinner.
        if(parameter == null)
            return;
        byte mode = ControllersParametersHelper.getModeByte(parameter.getValue());

        // The mode byte is used directly as the spinner position, so the adapter order must match
        // the stored values.
        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, mode);
    }

    // Спиннер режима работы каналов
    private void initSpinnerRelayMode() {
        relayMode = (Spinner) mainView.findViewById(R.id.params_relay122_relay_mode);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        // If parameter 0 is missing, the listener is never attached, so this spinner never
        // inflates any mode block.
        if(parameter == null)
            return;
        // For Roller100_1M and Roller110_1M the spinner index is the mode minus 1, so mode 2 is
        // shown at position 1. The mode > 0 guard keeps mode 0 at position 0 instead of -1, but
        // the listener below reads position 0 back as mode 1.
        int mode = ControllersParametersHelper.getModeByte(parameter.getValue());

        // Для контроллеров Roller100_1M и Roller110_1M позиции спиннера сдвинуты на 1 относительно режима
        if((controller.getType() == ControllerType.Roller100_1M || controller.getType() == ControllerType.Roller110_1M)
                && mode > 0)
            mode--;
        initSpinner(relayMode, spinnerArrayAdapterRelayMode, mode);

        relayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Для контроллеров Roller100_1M и Roller110_1M позиции спиннера сдвинуты на 1 относительно режима
                if(controller.getType() == ControllerType.Roller100_1M || controller.getType() == ControllerType.Roller110_1M)
                    position++;

                // After the shift, Roller positions 0, 1 and 2 become modes 1, 2 and 3, so those
                // types never reach the usual mode through a listed position. Any value past 3,
                // such as Roller position 3 becoming 4, falls into default and shows the usual
                // layout.
                switch (position) {
                    case 0: {   // обычный режим
                        mMode = 0;
                        showUsualMode();
                        break;
                    }
                    case 1: {   // режим "Рольставни"
                        mMode = 1;
                        showRolletMode();
                        break;
                    }
                    case 2: {   // режим "Жалюзи"
                        mMode = 2;
                        showJalousieMode();
                        break;
                    }
                    case 3: {   // режим "Ворота"
                        mMode = 3;
                        showCurtainMode();
                        break;
                    }
                    default: {
                        mMode = 0;
                        showUsualMode();
                        break;
                    }
                }

                // Runs on every branch, including default, after mMode is set and the new layout
                // is inflated.
                initCheckBoxSpeech();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showUsualMode() {
        paramsByModeContainer.setVisibility(View.VISIBLE);
        // Clearing first keeps views of the previous mode from piling up. Inflating with
        // attachToRoot true adds the new layout straight into the container.
        paramsByModeContainer.removeAllViews();
        inflater.inflate(R.layout.params_relay22_standard, paramsByModeContainer, true);
        // Fonts are replaced only after inflation because the new views do not exist before it.
        // The init calls below must also follow inflation, since they look up views of this
        // layout.
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(View.GONE);
        initLlChOut1UsualMode();
        initLlChOut2UsualMode();
        initLlChIn1UsualMode();
        initLlChIn2UsualMode();
        initSpinnerTypeChOut1();
        initSpinnerTypeChOut2();
        initSpinnerTypeChIn1();
        initSpinnerTypeChIn2();
        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();
        initSpinnerInitValueChOut1();
        initSpinnerInitValueChOut2();
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextIn1Name_Usual();
        initEditTextIn2Name_Usual();
        initCommandsViews();
        initEditTextOfSpeechTagsUsual();
        initSpinnerLinkChIn1();
        initSpinnerLinkChIn2();
        initChbVisibilityOut1_Usual();
        initChbVisibilityOut2_Usual();
        initChbVisibilityIn1_Usual();
        initChbVisibilityIn2_Usual();
    }

    /**
     * Rollet layout, rebuilt in the same order as the usual mode.
     */
    private void showRolletMode() {
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();
        inflater.inflate(R.layout.params_relay22_rollet, paramsByModeContainer, true);
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);
        // The visual block is shown only in rollet mode, and only when the controller supports
        // rollet animation. Every other mode hides it.
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(FeaturesVisual.isAnimation_RolletMode(controller) ? View.VISIBLE : View.GONE);
        initLlParamsRolletMode();
        initLlChIn1RolletMode();
        initLlChIn2RolletMode();
        initEditTextIn1Name_Rollet();
        initEditTextIn2Name_Rollet();
        initCommandsViews();
        initEditTextOfSpeechTagsRollet();
        initButWizardDelayOn();
        initEditTextImpulseTimeRollet();
        initEditTextBlockTimeout_Rollet();
        initSpinnerLinkInChannelsRolletMode();
        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();
        initChbVisibilityIn1_Rollet();
        initChbVisibilityIn2_Rollet();
    }

    /**
     * Jalousie layout, rebuilt in the same order as the usual mode.
     */
    private void showJalousieMode() {
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();
        inflater.inflate(R.layout.params_relay22_jalousie, paramsByModeContainer, true);
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(View.GONE);
        initLlParamsJalousieMode();
        initLlChIn1JalousieMode();
        initLlChIn2JalousieMode();
        initEditTextIn1Name_Jalousie();
        initEditTextIn2Name_Jalousie();
        initCommandsViews();
        initEditTextOfSpeechTagsJalousie();
        initEditTextLiftMaxTime();
        initEditTextLiftBlockTime();
        initEditTextRotationMaxTime();
        initEditTextRotationBlockTime();
        initEditTextComfortLowerPercentage();
        initEditTextComfortRotationStepsCount();
        initSpinnerLinkInChannelsJalousieMode();
        initChbVisibilityIn1_Jalousie();
        initChbVisibilityIn2_Jalousie();
    }

    /**
     * Gate layout. Its views use gate1 ids, which the Curtain init methods read.
     */
    private void showCurtainMode() {
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();
        inflater.inflate(R.layout.params_relay22_gate1, paramsByModeContainer, true);
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(View.GONE);
        initLlParamsCurtainMode();
        initLlChIn1CurtainMode();
        initLlChIn2CurtainMode();
        initEditTextIn1Name_Curtain();
        initEditTextIn2Name_Curtain();
        initCommandsViews();
        initEditTextOfSpeechTagsCurtain();
        initEditTextTimeOfCommandImpulse_Curtain();
        initEditTextTimeOfPartOpen_Curtain();
        initChbVisibilityIn1_Curtain();
        initChbVisibilityIn2_Curtain();
    }

    private void initSpinnerTypeChOut1() {
        // This returns before chOut1Type is assigned, so the field stays null while hardware
        // parameters are disabled.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_relay_type_container).setVisibility(View.GONE); // GONE - View не занимает на экране место
            return;
        }

        chOut1Type = (Spinner) mainView.findViewById(R.id.params_relay122_ch1_relay_type);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        // With parameter 1 missing, no selection is set and no listener is attached, so the off
        // title and delay titles are never switched.
        if(parameter == null)
            return;
        // Impulse types map to position 0 and all other types to 1, the same positions the
        // listener below handles.
        int mode = ChannelsHelper.isImpulseByType(parameter.getValue()) ? 0 : 1;

        initSpinnerType(chOut1Type, mode);

        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                if (position == 1) {    // режим "Реле с фиксацией"
                    showOffTitleOut1();

                    // Position 1 shows the off command block and switches the delay titles to
                    // trigger wording.
                    setDelayOnOffTitlesForTriggerMode(1);
                } else {   // режим "Импульс"
                    hideOffTitleOut1();

                    setDelayOnOffTitlesForImpulseMode(1);
                }

                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Impulse mode has no separate off command, so its block is hidden for output 1.
     */
    private void hideOffTitleOut1() {
        mainView.findViewById(R.id.params_relay122_ch1_command_off_container).setVisibility(View.GONE);
    }

}
