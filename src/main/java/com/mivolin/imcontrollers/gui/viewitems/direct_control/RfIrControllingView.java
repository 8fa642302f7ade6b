/*
 * Builds a direct-control panel for an RF/IR controller. It inflates a layout, shows an optional
 * temperature readout and an optional alarm button, and places a nested RfIrView inside the
 * layout's ll_rf_ir group. Controller-state, channel and parameter callbacks update these widgets,
 * and all but the parameter callback are also passed on to the nested view. The constructor's
 * order matters: colors are read first, the nested view must exist before initViews attaches it,
 * and the initial state is pushed only after the widgets are found. The widget references, the two
 * colors and the mCurStateEnable cache are shared by every callback.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.rf_ir.RfIrView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RfIrControllingView extends ControllingView {

    private static final String TAG = "1m_cRfControllingView";
    private static final String TAG_LOG = "cRfControllingView ";

    private static final int GRID_COLUMNS = 4;

    private RfIrView dRfIr;

    private TextView mTvTemperature;

    private TextView mButAlarm;

    private View mMainView;

    private int mTextColorMain;
    private int mTextColorDisable;
    /**
     * Null means no enable state has been applied yet, so the first onControllerStateChanged call
     * always runs in full.
     */
    private Boolean mCurStateEnable = null;

    public RfIrControllingView(Context context,
                               MainActivity mainActivity,
                               LayoutInflater inflater,
                               ViewGroup parentViewGroup,
                               Controller controller,
                               IDirectControlListener outListener,
                               boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
        initObjects();

        // Must be created before initViews, which calls dRfIr.addToParentView.
        dRfIr = new RfIrView(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        initViews();

        // The initial state goes through the same callbacks as live updates; when active, a
        // one-entry map holding this controller's channels is fed to onChannelStateChanged.
        boolean isUsedAndActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isUsedAndActive);
        if (isUsedAndActive) {
            Map<ControllerIdentifier, ArrayList<Channel>> channels = new HashMap<>();
            channels.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channels);
        }
    }

    @Override
    public void onControllerStateChanged(boolean isUsedAndActive) {
        // Repeated states are ignored, including the call to dRfIr: after true, a second true
        // returns here.
        if (mCurStateEnable!=null && mCurStateEnable==isUsedAndActive) return;
        mCurStateEnable = isUsedAndActive;
        // Disabled state greys the temperature text; setChannelState_Temperature switches it back
        // to the main color when a reading arrives.
        mTvTemperature.setTextColor(isUsedAndActive ? mTextColorMain : mTextColorDisable);
        mButAlarm.setEnabled(isUsedAndActive);

        dRfIr.onControllerStateChanged(isUsedAndActive);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> lastCycleTime) {

    }

    private void initObjects() {
        initTextColors();
    }

    private void initTextColors() {
        mTextColorMain = ThemeHelper.getMainTextColor();
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    private void initViews() {
        // With attachToRoot false, parentViewGroup only supplies layout parameters; the view is
        // attached by addView below.
        mMainView = inflater.inflate(R.layout.controlling_view_rf_ir, parentViewGroup, false);
        ViewGroup trunkViewGroup = mMainView.findViewById(R.id.ll_rf_ir);

        addView(mMainView);
        initViewTemperature();
        // Must follow addView's inflation step, since both init methods look up widgets in
        // mMainView.
        initButAlarm();

        dRfIr.addToParentView(trunkViewGroup);
    }

    private void initViewTemperature() {
        mTvTemperature = mMainView.findViewById(R.id.control_view_rf_temperature);
        setVisibilityViewTemperature();
    }

    private void setVisibilityViewTemperature() {
        // Two lookups: the controller with actual data supplies the helper and parameters, and the
        // manager's copy supplies the firmware version.
        Controller controller = getControllerWithActualData();
        ControllerHelperRfIrBase rfIrHelper = controller==null ? null : controller.getRfIrHelper();
        Controller controllerNoData = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        int visibilityViewTemperature;
        // A non-null rfIrHelper implies a non-null controller, so controller.getParam below cannot
        // be reached with a null controller.
        if (controllerNoData != null && rfIrHelper != null) {

            ControllersParameter paramVisibilityTemperature = controller.getParam(rfIrHelper.getParamNumberTemperatureVisibility());
            // each check runs only when the previous one passed
            boolean isUseTemperature = rfIrHelper.hasTemperatureChannel();
            boolean isSupportedByFirmware = isUseTemperature && FirmwareHelper.isFirmwareWithTemperature_RfIr1m(controllerNoData.getFirmwareVersion());
            boolean isTemperatureVisible = isSupportedByFirmware && paramVisibilityTemperature != null && ControllersParametersHelper.isChannelVisible(paramVisibilityTemperature);
            boolean isTemperatureActiveAtFirmware = isTemperatureVisible && rfIrHelper.getRfIrHelper().isTemperatureChannelActive(controller.getParameters());

            // Visible only when all four checks pass, e.g. a temperature channel on firmware
            // without temperature support stays GONE.
            boolean isEnableViewTemperature = isTemperatureActiveAtFirmware;

            visibilityViewTemperature = isEnableViewTemperature ? View.VISIBLE : View.GONE;
        } else {
            visibilityViewTemperature = View.GONE;
        }
        // This visibility also gates setChannelState: a GONE readout makes its channel number
        // unmatchable.
        mTvTemperature.setVisibility(visibilityViewTemperature);
    }

    private void initButAlarm() {
        mButAlarm = mMainView.findViewById(R.id.control_view_rf_alarm);
        // Alarm visibility is set only here; onParamsChanged does not recompute it.
        setVisibilityButAlarm();

        // A hidden button keeps the layout's label and gets no click listener.
        if (mButAlarm.getVisibility() == View.VISIBLE) {
            initLabelButAlarm();
            setOnClickListenerButAlarm();
        }
    }

    private void setVisibilityButAlarm() {
        Controller controller = getControllerWithActualData();
        ControllerHelperRfIrBase rfIrHelper = controller==null ? null : controller.getRfIrHelper();

        int visibilityButAlarm;
        if (rfIrHelper != null) {
            boolean isUseAlarm = rfIrHelper.hasAlarmChannel();

            visibilityButAlarm = isUseAlarm ? View.VISIBLE : View.GONE;
        }  else {
            visibilityButAlarm = View.GONE;
        }
        mButAlarm.setVisibility(visibilityButAlarm);
    }

    private void initLabelButAlarm() {
        Controller controller = getControllerWithActualData();
        ControllerHelperRfIrBase rfIrHelper = controller==null ? null : controller.getRfIrHelper();
        if (rfIrHelper == null) return;

        int channelNumber = rfIrHelper.getChannelNumberAlarm();
        Channel channel = controller.getChannel(channelNumber);
        // When the alarm channel is not found, the button keeps its layout text.
        if (channel == null) return;

        String label = channel.getName();

        mButAlarm.setText(label);
    }

    public void setOnClickListenerButAlarm() {
        mButAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is looked up at click time, so the channel number reflects current
                // controller data.
                if (outListener == null) return;

                Controller controller = getControllerWithActualData();
                ControllerHelperRfIrBase rfIrHelper = controller==null ? null : controller.getRfIrHelper();
                if (rfIrHelper == null) return;

                int numberChannel = rfIrHelper.getChannelNumberAlarm();
                // The button always sends 1; its pressed look comes from later channel updates
                // through setChannelState_Alarm.
                int value = 1;

                outListener.onChannelValueChanged(mControllerIdentifier, numberChannel, value);
            }
        });
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {
        // Updates for an inactive controller, and maps with no or an empty channel list for it,
        // are dropped.
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;
        ArrayList<Channel> rfIrChannels = channels.get(mControllerIdentifier);
        if(rfIrChannels == null || rfIrChannels.size() == 0) return;

        // A non-empty channel list for an active controller forces the enabled state before values
        // are shown.
        onControllerStateChanged(true);

        dRfIr.onChannelStateChanged(channels);

        setChannelsState(rfIrChannels);
    }

    private void setChannelsState(ArrayList<Channel> channels) {
        for (Channel channel : channels)
            setChannelState(channel);
    }

    private void setChannelState(Channel channel) {

        Controller controller = getControllerWithActualData();
        if (controller==null) return;
        // getHelper() is used without a null check, unlike getRfIrHelper() on the next lines.
        int numberChannelVirtualComplex = controller.getHelper().getNumberOfComplexVirtualChannel();
        // Integer.MIN_VALUE is a sentinel that no channel number is expected to match, so a hidden
        // widget receives no updates: with the readout GONE, the temperature channel falls through
        // to the alarm comparison.
        int numberChannelTemperature = mTvTemperature.getVisibility() == View.GONE || controller.getRfIrHelper() == null ? Integer.MIN_VALUE : controller.getRfIrHelper().getChannelNumberTemperature();
        int numberChannelAlarm = mButAlarm.getVisibility() == View.GONE || controller.getRfIrHelper() == null ? Integer.MIN_VALUE : controller.getRfIrHelper().getChannelNumberAlarm();

        // Branch order decides ties: if the complex virtual channel shares a number with
        // temperature or alarm, only the virtual branch runs.
        if (channel.getNumber().intValue() == numberChannelVirtualComplex) {
            setChannelState_Virtual(ChannelsHelper.getChannelValueAsInteger(channel));
        } else if (channel.getNumber().intValue() == numberChannelTemperature) {
            setChannelState_Temperature(ChannelsHelper.getChannelValueAsInteger(channel));
        } else if (channel.getNumber().intValue() == numberChannelAlarm) {
            setChannelState_Alarm(ChannelsHelper.getChannelValueAsInteger(channel));
        }
    }

    private void setChannelState_Virtual(int value) {

    }

    private void setChannelState_Temperature(int value) {
        String textTemperature;
        // -10000 marks an absent sensor
        if (value == -10000) {
            textTemperature = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;
        } else {
            textTemperature = ModeSensorHelper.convertTemperatureForUi(value);
            // The plus sign is added only for raw values above zero, so zero and negative readings
            // get none; the unit is appended after the sign is settled.
            textTemperature = value > 0 ? "+" + textTemperature : textTemperature;
            textTemperature = textTemperature + ModeSensorHelper.MEA_TEMPERATURE;
        }

        mTvTemperature.setText(textTemperature);
        // Restores the main color in case the disabled state had greyed the text.
        mTvTemperature.setTextColor(mTextColorMain);
    }

    private void setChannelState_Alarm(int value) {
        // Any alarm channel value re-enables the button, whatever the cached enable state.
        mButAlarm.setEnabled(true);
        // Activated for any positive value, so 0 and negative values both show the inactive look.
        mButAlarm.setActivated(value > 0);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsOfControllers) {
        // Only temperature visibility depends on parameters here, so it is the only thing
        // recomputed; the displayed value stays until the next channel update.
        setVisibilityViewTemperature();
    }

    @Override
    public void removeChannelsGroups(Collection<String> removeIdChannelsGroups) {
        // Channel groups belong to the nested RfIrView, so removal and addition are delegated to
        // it unchanged.
        dRfIr.removeChannelsGroups(removeIdChannelsGroups);
    }

    @Override
    public void addChannelsGroups(Collection<String> addIdChannelsGroups) {
        dRfIr.addChannelsGroups(addIdChannelsGroups);
    }
}
