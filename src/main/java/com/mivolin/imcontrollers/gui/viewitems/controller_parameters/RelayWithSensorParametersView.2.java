package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.SensorParamsHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;

/**
 * Parameter screen for a relay with sensor inputs. It holds output type and initial state, input
 * type and links, and port spinners in relay or regulator mode. Parameter numbers used: 1 is
 * output type, 4 is initial state, 5 is the in1 link, 6 is the input type, and 7 is the in2 link.
 */
public class RelayWithSensorParametersView extends ControllerParametersViewBase {

    private View mainView;

    // spinner for channel mode: impulse or trigger
    private Spinner spChOutType;

    // spinner for initial value
    private Spinner spChOutInitValue;

    // spinner for ports
    private Spinner spPortIn1;
    private Spinner spPortIn2;
    // adapter for spinners with ports
    private ArrayAdapter<String> spArrayAdapterPorts;
    // ports
    private ControllerPort mPortIn1;
    private ControllerPort mPortIn2;

    private ArrayList<ControllersParameter> controllerParams;

    private TextView tvChOutUsualMode;
    private Drawable arrowDown;
    private Drawable arrowUp;

    private void initTextViewContainerTitleChOutUsualMode() {

        tvChOutUsualMode = (TextView) findViewById(R.id.tv_relay_sonoff_param_out_container_usual_mode);

        // The header starts with the down arrow. Each click reads the container's actual
        // visibility and shows the up arrow when expanded and the down arrow when collapsed. If
        // arrowDown is still null here, no arrow is drawn.
        tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOutUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contWithParameters = findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode);
                if (contWithParameters.getVisibility() == View.VISIBLE) {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    contWithParameters.setVisibility(View.GONE);
                } else {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    contWithParameters.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private TextView tvChInButtonUsualMode;

    private void initContainerTitleChInButtonUsualMode() {
        tvChInButtonUsualMode = (TextView)findViewById(R.id.tv_relay_sonoff_param_in1_container_usual_mode);

        tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChInButtonUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View contWithParameters = findViewById(R.id.ll_relay_sonoff_param_in1_container_usual_mode);
                if (contWithParameters.getVisibility() == View.VISIBLE){
                    tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    contWithParameters.setVisibility(View.GONE);
                } else {
                    tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    contWithParameters.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private TextView tvChInUsualMode;

    private void initContainerTitleChIn1UsualMode() {
        initButInfoContainerTitleChIn1UsualMode();
        initTextViewContainerTitleChIn1UsualMode();
    }

    private void initButInfoContainerTitleChIn1UsualMode() {
        View button = findViewById(R.id.iv_one_out_two_in_ch_in2_info_usual_mode);
        // The in1 header uses the in2 view ids and channel 2's help info; the ids run one ahead of
        // the input numbering.
        final HelpInfo channelHelpInfo = ControllersHelper.getHelpInfoOfChannel(controller, 2);
        // With no help info the button stays INVISIBLE, keeping its space, and gets no click
        // listener.
        int buttonVisibility = channelHelpInfo.isEmpty() ? View.INVISIBLE : View.VISIBLE;
        button.setVisibility(buttonVisibility);
        if (channelHelpInfo.isEmpty() == false) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelpInfo(channelHelpInfo);
                }
            });
        }
    }

    private void initTextViewContainerTitleChIn1UsualMode() {
        tvChInUsualMode = (TextView)findViewById(R.id.tv_relay_sonoff_param_in2_container_usual_mode);

        // Esp01 controllers get the plain "in" title instead of "in1".
        String text = ControllersHelper.isEsp01(controller) ?
                AppCore.getContext().getString(R.string.controllers_channel_in) :
                AppCore.getContext().getString(R.string.controllers_channel_in1);
        tvChInUsualMode.setText(text);
        tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChInUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contWithParameters = findViewById(R.id.ll_relay_sonoff_param_in2_container_usual_mode);
                if (contWithParameters.getVisibility() == View.VISIBLE) {
                    tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    contWithParameters.setVisibility(View.GONE);
                } else {
                    tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    contWithParameters.setVisibility(View.VISIBLE);
                }
            }
        });

        // This runs after the header is set up. On Esp01 it can hide the whole in1 block when the
        // energy monitor is used.
        setVisibilityContainerIn1UsualModeByEnergyMonitorUsed();
    }

    private void initContainerTitleChIn2UsualMode() {
        setVisibilityContainerIn2UsualMode();
        initButInfoContainerTitleChIn2UsualMode();
        initTextViewContainerTitleChIn2UsualMode();
    }

    private void setVisibilityContainerIn2UsualMode() {
        // R2Power always hides input 2. Otherwise it is shown on Esp01, or when the energy monitor
        // is not used.
        if (ControllersHelper.isRelaySonoffR2Power(controller)) {
            hideContainerIn2UsualMode();
        } else {
            setVisibilityContainerIn2UsualModeByEnergyMonitorUsed();
        }
    }

    private void initButInfoContainerTitleChIn2UsualMode() {
        View button = findViewById(R.id.iv_one_out_two_in_ch_in3_info_usual_mode);
        // Unlike input 1, the channel number here is not fixed.
        final HelpInfo channelHelpInfo = ControllersHelper.getHelpInfoOfChannel(controller, getNumberOfChannelIn2());
        int buttonVisibility = channelHelpInfo.isEmpty() ? View.INVISIBLE : View.VISIBLE;
        button.setVisibility(buttonVisibility);
        if (channelHelpInfo.isEmpty() == false) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelpInfo(channelHelpInfo);
                }
            });
        }
    }

    private void hideContainerIn2UsualMode() {
        findViewById(R.id.relay_sonoff_param_in3_container_usual_mode).setVisibility(View.GONE);
    }

    private void setVisibilityContainerIn2UsualModeByEnergyMonitorUsed() {
        boolean visibility = ControllersHelper.isEsp01(controller) || isEnergyMonitorUsed() == false;
        findViewById(R.id.relay_sonoff_param_in3_container_usual_mode).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Only Esp01 changes this container; on other controllers it keeps its layout visibility.
     */
    private void setVisibilityContainerIn1UsualModeByEnergyMonitorUsed() {
        if (ControllersHelper.isEsp01(controller)) {
            boolean visibility = isEnergyMonitorUsed();
            findViewById(R.id.relay_sonoff_param_in2_container_usual_mode).setVisibility(visibility ? View.GONE : View.VISIBLE);
        }
    }

    private TextView tvChIn2UsualMode;
    private void initTextViewContainerTitleChIn2UsualMode() {
        tvChIn2UsualMode = (TextView)findViewById(R.id.tv_relay_sonoff_param_in3_container_usual_mode);
        tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contWithParameters = findViewById(R.id.ll_relay_sonoff_param_in3_container_usual_mode);
                if (contWithParameters.getVisibility() == View.VISIBLE) {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    contWithParameters.setVisibility(View.GONE);
                } else {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    contWithParameters.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // spinner for input channel type
    private Spinner spChInType;

    /**
     * set init value for second channel button type.
     */
    private void initSpinnerTypeChIn() {

        // The container is hidden and spChInType stays unassigned, so other code must not assume
        // it is set when hardware parameters are disabled.
        if (hardwareParamsDisable) {
            View cont = mainView.findViewById(R.id.params_sonoff_in2_type_container);
            cont.setVisibility(View.GONE);
            return;
        }

        spChInType = (Spinner) mainView.findViewById(R.id.params_sonoff_in2_type);

        ControllersParameter currentParameter = ControllersParametersHelper.getParamByNumber(6, controllerParams);

        // If parameter 6 is missing, the spinner keeps its layout default.
        if (currentParameter == null) return;

        // A non-impulse type is a normally opened button at position 1; impulse is position 0.
        boolean isNormallyOpenedButton = !ChannelsHelper.isImpulseByType(currentParameter.getValue());

        initSpinnerType(spChInType, isNormallyOpenedButton ? 1 : 0);
    }

    /**
     * set init value for channel type.
     */
    private void initSpinnerTypeChOut() {

        // The container is hidden and spChOutType stays unassigned.
        if (hardwareParamsDisable) {
            View cont = mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_type_container);
            cont.setVisibility(View.GONE);
            return;
        }

        spChOutType = (Spinner) mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_type);

        ControllersParameter currentParameter = ControllersParametersHelper.getParamByNumber(1, controllerParams);

        // If parameter 1 is missing, the spinner keeps its default and gets no listener, so the
        // Off container and delay titles are never switched by it.
        if (currentParameter == null) return;

        // Any non-impulse type maps to position 1 (trigger); impulse maps to 0.
        boolean isTrigger = !ChannelsHelper.isImpulseByType(currentParameter.getValue());

        initSpinnerType(spChOutType, isTrigger ? 1 : 0);

        spChOutType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                // Position 1 is trigger mode, which needs an Off command and the trigger wording
                // on the delay titles. Position 0 is impulse mode.
                if (position == 1) {
                    showOffTitleOut();
                    setDelayOnOffTitlesForTriggerMode();
                } else {
                    hideOffTitleOut();
                    setDelayOnOffTitlesForImpulseMode();
                }
                spChOutType.requestFocus();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void hideOffTitleOut() {
        View containerCommandOff = mainView.findViewById(R.id.params_relay_sonoff_ch1_command_off_container);
        containerCommandOff.setVisibility(View.GONE);
    }

    private void showOffTitleOut() {
        View containerCommandOff = mainView.findViewById(R.id.params_relay_sonoff_ch1_command_off_container);
        containerCommandOff.setVisibility(View.VISIBLE);
    }

    /**
     * These titles swap the delay captions by output mode. They must be set before the type
     * listener fires.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    private void setDelayOnOffTitlesForTriggerMode() {
        TextView tvDelayOnTitle = ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_on_title));
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);

        TextView tvDelayOffTitle = ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_off_title));
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseMode() {
        TextView tvDelayOnTitle = ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_on_title));
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);

        TextView tvDelayOffTitle = ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_off_title));
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * set initial values.
     */
    private void initSpinnerInitValueChOut() {

        // The container is hidden and spChOutInitValue stays unassigned.
        if (hardwareParamsDisable) {
            View cont = mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_initial_state_container);
            cont.setVisibility(View.GONE);
            return;
        }

        spChOutInitValue = (Spinner) mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_initial_state);

        ControllersParameter currentParameter = ControllersParametersHelper.getParamByNumber(4, controllerParams);

        if (currentParameter == null) return;

        int currentPosition = ControllersParametersHelper.getPositionByInitValue(currentParameter.getValue());

        initSpinnerInitValues(spChOutInitValue, currentPosition);
    }

    /**
     * This adapter is shared by both link spinners.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInLink;
    private Spinner spInChannelLink;

    private void initSpinnerLinkInButtonChannelRelayMode() {

        if (hardwareParamsDisable) {
            View cont = mainView.findViewById(R.id.params_sonoff_in1_link_container);
            cont.setVisibility(View.GONE);
            return;
        }

        // This spinner is kept only locally, unlike spInChannelLink.
        final Spinner spInButtonLink = (Spinner) mainView.findViewById(R.id.params_sonoff_in1_link);
        ControllersParameter currentParameter = ControllersParametersHelper.getParamByNumber(5, controllerParams);

        if (currentParameter == null) return;
        // Any positive value means linked (position 1). Zero or a negative value means position 0,
        // so a value of 3 selects 1 and -1 selects 0.
        int currentPosition = currentParameter.getValue() > 0 ? 1 : 0;
        initSpinner(spInButtonLink, spinnerArrayAdapterInLink, currentPosition);
    }

    private void initSpinnerLinkInChannelRelayMode() {

        if (hardwareParamsDisable) {
            View cont = mainView.findViewById(R.id.params_sonoff_in2_link_container);
            cont.setVisibility(View.GONE);
            return;
        }

        spInChannelLink = (Spinner) mainView.findViewById(R.id.params_sonoff_in2_link);
        ControllersParameter currentParameter = ControllersParametersHelper.getParamByNumber(7, controllerParams);

        if (currentParameter == null) return;

        // Same mapping as the input 1 link: a positive value selects 1, anything else 0.
        int currentPosition = currentParameter.getValue() > 0 ? 1 : 0;

        initSpinner(spInChannelLink, spinnerArrayAdapterInLink, currentPosition);
    }

    /**
     * set ports that connected with input channels.
     */
    private void initSpinnerPortIn1ChannelRelayMode() {
        spPortIn1 = (Spinner) mainView.findViewById(R.id.params_port1);

        final PortHelper portHelper = controller.getHelper().getPortHelper();

        int currentPortPosition;

        // With no port chosen yet, the position comes from the controller's stored parameters
        // (index 0 for this input). Once the user has picked a port, its code is used instead, so
        // a re-init keeps that choice. The position lookup and the listener below must use the
        // same list (CompatEnergyMonitor or AllPorts), or a position would point at a different
        // port.
        if (mPortIn1 == null) {

            currentPortPosition =
            portHelper == null ? 0 :
            isEnergyMonitorUsed() ?  portHelper.getPositionOfCurrentPort_CompatEnergyMonitor(controller.getParameters(), 0) :
            portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 0);

        } else {

            currentPortPosition =
            portHelper == null ? 0 :
            isEnergyMonitorUsed() ? portHelper.getPortPositionByPortCode_CompatEnergyMonitor(mPortIn1.getCode()) :
            portHelper.getPortPositionByPortCode_AllPorts(mPortIn1.getCode());
        }

        initSpinner(spPortIn1, spArrayAdapterPorts, currentPortPosition);

        spPortIn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null port here makes the next init fall back to the stored parameters.
                mPortIn1 =
                portHelper == null ? null :
                isEnergyMonitorUsed() ? portHelper.getPortByPosition_CompatEnergyMonitor(position) :
                portHelper.getPortByPosition_AllPorts(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Relay mode only hides the container, while regulator mode sets it both ways. The
        // listener above is attached even when the container ends up hidden.
        boolean visibility = !hardwareParamsDisable && isPortsEnable() && portHelper != null && portHelper.isPortsPresent();
        if (!visibility) {
            mainView.findViewById(R.id.params_port1_container).setVisibility(View.GONE);
        }
    }

    private void initSpinnerPortIn2ChannelRelayMode() {

        spPortIn2 = (Spinner) mainView.findViewById(R.id.params_port2);

        final PortHelper portHelper = controller.getHelper().getPortHelper();
        int currentPortPosition;

        // Same rule as input 1, with index 1 for the second input.
        if (mPortIn2 == null) {
            currentPortPosition = portHelper == null ? 0 :
                    isEnergyMonitorUsed() ? portHelper.getPositionOfCurrentPort_CompatEnergyMonitor(controller.getParameters(), 1) :
                            portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 1);
        } else {

            currentPortPosition = portHelper == null ? 0 :
                    isEnergyMonitorUsed() ? portHelper.getPortPositionByPortCode_CompatEnergyMonitor(mPortIn2.getCode()) :
                            portHelper.getPortPositionByPortCode_AllPorts(mPortIn2.getCode());
        }

        initSpinner(spPortIn2, spArrayAdapterPorts, currentPortPosition);

        spPortIn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPortIn2 = portHelper == null ? null :
                        isEnergyMonitorUsed() ? portHelper.getPortByPosition_CompatEnergyMonitor(position) :
                                portHelper.getPortByPosition_AllPorts(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        boolean visibility = !hardwareParamsDisable && isPortsEnable() && portHelper != null && portHelper.isPortsPresent();
        if (!visibility) {
            mainView.findViewById(R.id.params_port2_container).setVisibility(View.GONE);
        }
    }

    /**
     * @return true if controller has ports.
     */
    private boolean isPortsEnable() {
        // spArrayAdapterPorts must be assigned before this runs, since getCount is called on it.
        // An empty adapter counts as no ports.
        return isPortsEnableByFirmwareVersion() && spArrayAdapterPorts.getCount() > 0;
    }

    /**
     * Regulator mode always reads the stored parameters, ignores mPortIn1 and sets no selection
     * listener, so mPortIn1 is not updated from this spinner.
     */
    private void initSpinnerPortIn1ChannelRegulatorMode() {

        spPortIn1 = (Spinner) mainView.findViewById(R.id.params_port1);

        final PortHelper portHelper = controller.getHelper().getPortHelper();
        int currentPortPosition = portHelper == null ? 0 :
                isEnergyMonitorUsed() ? portHelper.getPositionOfCurrentPort_CompatEnergyMonitor(controller.getParameters(), 0) :
                        portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 0);
        initSpinner(spPortIn1, spArrayAdapterPorts, currentPortPosition);

        // The port captions and visibility depend on the sensor type currently selected in the
        // spinner, so the sensor spinner must be initialised first.
        byte sensorType = getSelectedSensorTypeFromSpinner();
        String portCaption = SensorParamsHelper.getLabelConnectionIn1(sensorType);

        TextView titlePortView = (TextView) mainView.findViewById(R.id.params_port1_title);
        titlePortView.setText(portCaption);

        // The container is shown only if the selected sensor type needs a port on input 1. Unlike
        // relay mode, the adapter count is not checked.
        boolean visibility = !hardwareParamsDisable && isPortsEnableByFirmwareVersion() && portHelper != null &&
                portHelper.isPortsPresent() && SensorParamsHelper.needPortOfIn1(sensorType);
        mainView.findViewById(R.id.params_port1_container).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void initSpinnerPortIn2ChannelRegulatorMode() {

        spPortIn2 = (Spinner) mainView.findViewById(R.id.params_port2);

        final PortHelper portHelper = controller.getHelper().getPortHelper();
        int currentPortPosition = portHelper == null ? 0 :
                isEnergyMonitorUsed() ? portHelper.getPositionOfCurrentPort_CompatEnergyMonitor(controller.getParameters(), 1) :
                        portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 1);
        initSpinner(spPortIn2, spArrayAdapterPorts, currentPortPosition);

        byte sensorType = getSelectedSensorTypeFromSpinner();
        String portCaption = SensorParamsHelper.getLabelConnectionIn2(sensorType);
        TextView titlePortView = (TextView) mainView.findViewById(R.id.params_port2_title);
        titlePortView.setText(portCaption);

        // The container is shown only if the selected sensor type needs a port on input 2.
        boolean visibility = !hardwareParamsDisable && isPortsEnableByFirmwareVersion() && portHelper != null &&
                portHelper.isPortsPresent() && SensorParamsHelper.needPortOfIn2(sensorType);
        mainView.findViewById(R.id.params_port2_container).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
