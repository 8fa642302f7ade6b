/*
 * Shows one control group item whose three channels act as up, stop and down commands, with the
 * group name, the controller alias and a colored title for each command. The constructor finds the
 * channels group from the first channel key. initObjects then resolves the controller, its helper,
 * the three channel numbers, the colors and the titles, and initViews builds the layout from them,
 * so this order must be kept. Within this class, setChannelsStates recomputes the enable flag and
 * recolors the titles, and the three state callbacks feed it fresh channels and parameters.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling_items;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

public class GroupControllingItemViewSunnyT25D extends GroupControllingItemView {

    private static final String TAG = "1m_cGroupControllingItemViewSunnyT25D";
    private static final String TAG_LOG = "cGroupControllingItemViewSunnyT25D ";

    private TextView mTvChannelUp;
    private TextView mTvChannelStop;
    private TextView mTvChannelDown;
    /**
     * Channel numbers of the group's first, second and third channel, in that order; each is -1
     * when the group is missing or too short.
     */
    private int mNumberOfChannelUp;
    private int mNumberOfChannelStop;
    private int mNumberOfChannelDown;

    private int mTextColorActive;
    private int mTextColorInactive;
    private int mTextColorDisable;
    private Resources resources;
    private String mTitleChannelUp;
    private String mTitleChannelStop;
    private String mTitleChannelDown;
    private ChannelsGroup mChannelsGroup;
    private ControllerHelperRfIrBase controllerHelper;
    private View mMainView;
    /**
     * The three numbers used to ask whether any of them is activated; missing channels collapse
     * into a single -1.
     */
    private LinkedHashSet<Integer> mChannelsNumbers;
    private Controller mController;

    public GroupControllingItemViewSunnyT25D(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                             ArrayList<String> channelsIds,
                                             ControllerIdentifier controllerIdentifier) {
        super(context, inflater, parentViewGroup, channelsIds, controllerIdentifier);
        // An empty key list gives channel number -1, which is still passed to the group lookup;
        // the init steps below handle a null group.
        String channelKeyToSearchGroup = (channelsIds.size() < 1) ? "" : channelsIds.get(0);
        int channelNumber = channelKeyToSearchGroup.equals("") ? -1 :
                UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKeyToSearchGroup);
        mChannelsGroup = ChannelsGroupsManager.getInstance()
                .getChannelsGroupOfChannel(controllerIdentifier, channelNumber);
        // mChannelsGroup must be set before initObjects, since initChannelsNumbers reads it, and
        // initObjects must run before initViews, which uses the helper, numbers, colors and
        // titles.
        initObjects();
        initViews();
    }

    private void initObjects() {
        resources = getContext().getResources();
        mController = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        // The helper is requested even without a controller, with a null type, and
        // setChannelsStates calls it without a null check.
        controllerHelper = ControllersHelpersFactory.getRfIrHelper((mController == null) ? null : mController.getType());
        // Channel numbers are set before the titles, because initCommandsTitles looks up channels
        // by these numbers.
        initChannelsNumbers();
        initTextColors();
        initCommandsTitles();
    }

    private void initChannelsNumbers() {
        mNumberOfChannelUp = (mChannelsGroup == null ||
                mChannelsGroup.channels.size() < 1) ? -1 : mChannelsGroup.channels.get(0).channelNumber;
        mNumberOfChannelStop = (mChannelsGroup == null ||
                mChannelsGroup.channels.size() < 2) ? -1 : mChannelsGroup.channels.get(1).channelNumber;
        mNumberOfChannelDown = (mChannelsGroup == null ||
                mChannelsGroup.channels.size() < 3) ? -1 : mChannelsGroup.channels.get(2).channelNumber;

        // For example, a group with channels 4 and 5 gives up 4, stop 5, down -1 and the set {4,
        // 5, -1}; with no group the set is just {-1}.
        mChannelsNumbers = new LinkedHashSet<>();
        mChannelsNumbers.add(mNumberOfChannelUp);
        mChannelsNumbers.add(mNumberOfChannelStop);
        mChannelsNumbers.add(mNumberOfChannelDown);
    }

    private void initTextColors() {
        mTextColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    private void initCommandsTitles() {
        mTitleChannelUp = resources.getString(R.string.command_up);
        mTitleChannelStop = resources.getString(R.string.command_stop);
        mTitleChannelDown = resources.getString(R.string.command_down);
        // The default command strings stay unless a system is active, the controller exists and
        // the channel has a non-empty name. An exception is logged, and titles replaced before it
        // keep their channel names.
        try {
            if (ControllersSystemsManager.getInstance().getActiveSystemKey().equals(""))
                return;
            if (mController == null)
                return;
            Channel chUp = mController.getChannel(mNumberOfChannelUp);
            if (chUp != null && !chUp.getName().equals(""))
                mTitleChannelUp = chUp.getName();
            Channel chStop = mController.getChannel(mNumberOfChannelStop);
            if (chStop != null && !chStop.getName().equals(""))
                mTitleChannelStop = chStop.getName();
            Channel chDown = mController.getChannel(mNumberOfChannelDown);
            if (chDown != null && !chDown.getName().equals(""))
                mTitleChannelDown = chDown.getName();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initCommandsTitles() Exception = " + e);
        }

    }

    private void initViews() {
        mMainView = inflater.inflate(R.layout.item_group_control_sunnyt25d, parentViewGroup, false);
        addView(mMainView);
        initItemName();
        initSummary();
        // Starts as EnableUnchecked only when the controller exists and the manager reports it
        // active with channels; otherwise every title starts in the disabled color.
        initChannelsView((mController != null &&
                        ControllersManager.getInstance().isControllerActiveAndGotChannels(mController.getIdentifier())) ?
                NetworkDevice.State.EnableUnchecked : NetworkDevice.State.Disable);
    }

    private void initItemName() {
        String name = "";
        if (mChannelsGroup != null) {
            // A null or empty group name falls back to the group type's default name, and no group
            // gives an empty name.
            name = (mChannelsGroup.name == null || mChannelsGroup.name.equals("")) ? mChannelsGroup.type.getDefaultName() :
                    mChannelsGroup.name;
        }
        TextView tvName = mMainView.findViewById(R.id.tv_group_control_item_sunnyt25d_group_name);
        tvName.setText(name);
    }

    private void initSummary() {
        String summary = mController == null ? "" : mController.getAlias();
        TextView tvSummary = mMainView.findViewById(R.id.tv_group_control_item_sunnyt25d_summary);
        tvSummary.setText(summary);
    }

    private void initChannelsView(NetworkDevice.State systemState) {
        initTvChannelUp();
        initTvChannelStop();
        initTvChannelDown();
        // Without a controller, empty channels and parameters are passed, together with the
        // Disable state chosen in initViews, so every title gets the disabled color.
        setChannelsStates(systemState == NetworkDevice.State.EnableUnchecked,
                (mController == null) ? new ArrayList<Channel>() : mController.getChannels(),
                (mController == null) ? new HashSet<ControllersParameter>() : mController.getParameters());
    }

    private void initTvChannelUp() {
        mTvChannelUp = mMainView.findViewById(R.id.tv_group_control_item_sunnyt25d_up_name);
        mTvChannelUp.setText(mTitleChannelUp);
    }

    private void initTvChannelStop() {
        mTvChannelStop = mMainView.findViewById(R.id.tv_group_control_item_sunnyt25d_stop_name);
        mTvChannelStop.setText(mTitleChannelStop);
    }

    private void initTvChannelDown() {
        mTvChannelDown = mMainView.findViewById(R.id.tv_group_control_item_sunnyt25d_down_name);
        mTvChannelDown.setText(mTitleChannelDown);
    }

    private void setChannelsStates(boolean enableByControllerState, ArrayList<Channel> channels,
                                   Collection<ControllersParameter> parameters){
        // Enabled only when the controller state allows it and the helper finds at least one of
        // the three channels activated; setChannelsEnable stores the result, and
        // onControllerStateChanged compares against it.
        boolean isSomeChannelActivated =
                controllerHelper.isAnyChannelActivated(parameters, mChannelsNumbers);
        boolean enable = (enableByControllerState && isSomeChannelActivated);

        this.setChannelsEnable(enable);

        setStateOfChannelUp(enable, channels, parameters);
        setStateOfChannelStop(enable, channels, parameters);
        setStateOfChannelDown(enable, channels, parameters);
    }

    private void setStateOfChannelUp(boolean enableByControllerState, Collection<Channel> channels,
                                     Collection<ControllersParameter> parameters) {
        setStateOfChannel(enableByControllerState, channels, mNumberOfChannelUp,
                mTvChannelUp, parameters);
    }

    private void setStateOfChannelStop(boolean enableByControllerState, Collection<Channel> channels,
                                       Collection<ControllersParameter> parameters) {
        setStateOfChannel(enableByControllerState, channels, mNumberOfChannelStop,
                mTvChannelStop, parameters);
    }

    private void setStateOfChannelDown(boolean enableByControllerState, Collection<Channel> channels,
                                       Collection<ControllersParameter> parameters) {
        setStateOfChannel(enableByControllerState, channels, mNumberOfChannelDown,
                mTvChannelDown, parameters);
    }

    /**
     * Picks the title color. It is the disabled color when the item is disabled, the channel
     * number is not among the given channels, or the helper says the channel is not activated.
     * Otherwise it is the accent color for a value above 0 and the inactive color for 0 or less;
     * e.g. a value of 1 gives colorAccent.
     */
    private void setStateOfChannel(boolean enableByControllerState, Collection<Channel> channels,
                                   int channelNumb, TextView tv,
                                   Collection<ControllersParameter> parameters) {
        int textColor = mTextColorDisable;
        if (enableByControllerState){
            Channel ch = ChannelsHelper.getChannelByNumb(channels, channelNumb);
            if (ch != null) {
                boolean enableByActivationStatus =
                        controllerHelper.isChannelActivated(parameters, ch.getNumber());
                if (!enableByActivationStatus)
                    textColor = mTextColorDisable;
                else {
                    int value = ChannelsHelper.getChannelValueAsInteger(ch);
                    if (value > 0) {
                        textColor = mTextColorActive;
                    } else {
                        textColor = mTextColorInactive;
                    }
                }
            }
        }
        tv.setTextColor(textColor);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {
        ArrayList<Channel> resultChannels = ChannelsHelper.getChannelsFromMap(channels);
        // The controller state counts as allowing control here, so only activation decides the
        // enable flag; parameters come from the manager's current controller, or are empty if it
        // is no longer found.
        Controller ctrl = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        setChannelsStates(true, resultChannels,
                (ctrl == null) ? new HashSet<ControllersParameter>() : ctrl.getParameters());
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> ctrlIdentAndParametersMap) {
        // Parameters are this controller's entry in the map, and channels come from the manager's
        // controller, or an empty list if it is no longer found.
        Collection<ControllersParameter> parameters = (mController == null) ? new ArrayList<ControllersParameter>() :
                ctrlIdentAndParametersMap.get(mController.getIdentifier());

        Controller ctrl = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
        setChannelsStates(true, (ctrl == null) ? new ArrayList<Channel>() : ctrl.getChannels(),
                parameters);
    }

    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State state) {
        boolean newChannelsEnabledValue =
              isChannelsEnableByControllerStateAndActivationStatus(controller, state);
        // Redraws only when the computed enable value differs from the stored flag, so color
        // changes from channel values are left to the other two callbacks.
        boolean changeEnableNeeded = !(isChannelsEnable == newChannelsEnabledValue);
        if (changeEnableNeeded)
            setChannelsStates(newChannelsEnabledValue, controller.getChannels(), controller.getParameters());
    }

    private boolean isChannelsEnableByControllerStateAndActivationStatus(Controller controller,
                                                                         NetworkDevice.State state){
        // Only EnableUnchecked counts as enabled; every other state disables the item.
        boolean enabledByControllerState = (state == NetworkDevice.State.EnableUnchecked);
        boolean isSomeChannelActivated =
                controllerHelper.isAnyChannelActivated(controller.getParameters(), mChannelsNumbers);
        boolean newChannelsEnabledValue = (enabledByControllerState && isSomeChannelActivated);
        return newChannelsEnabledValue;
    }

    /**
     * This item view ignores the channels group, controller time and scan callbacks.
     */
    @Override
    public void addChannelsGroups(Collection<String> controllerIdentifiers) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroupsIds) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> ctrlIdentAndTimeSetMap) {

    }

    @Override
    public void onControllersScanned(LinkedHashSet<Controller> foundControllers) {

    }
}
