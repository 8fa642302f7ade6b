/*
 * Shows one row per sensor (a channel of a controller) inside a guard zone. The row shows an
 * alias, made from the channel name plus the channel group's name in parentheses, and a delete
 * button. The button reports the controller identifier and channel number to the listener. The
 * last known channel name is kept so that a zone rename can rebuild the alias without looking the
 * channel up again.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.R;

public class GuardZoneParamsSensorView extends LinearLayout {

    private static final String TAG_LOG = "cGuardZoneParamsSensorView ";
    private static final String TAG = "1m_cGuardZoneParamsSensorView";

    public GuardZoneParamsSensorView(Context context) {
        super(context);
    }
    public GuardZoneParamsSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewGroup mMainContainer;
    private LayoutInflater mLayoutInflater;
    private ControllerIdentifier mControllerIdentifier;
    private int mChannelNumber;

    private GuardZoneParamsSensorViewListener mListener;

    private String mChannelName;

    interface GuardZoneParamsSensorViewListener {
        void onClickDeleteSensor(ControllerIdentifier controllerIdentifier, int channelNumber);
    }

    /**
     * The fields must be assigned before initViews, because the title lookup reads
     * mControllerIdentifier and mChannelNumber.
     */
    public GuardZoneParamsSensorView(Context context, LayoutInflater layoutInflater, ControllerIdentifier controllerIdentifier, int channelNumber, GuardZoneParamsSensorViewListener listener) {

        super(context);
        mLayoutInflater = layoutInflater;
        mControllerIdentifier = controllerIdentifier;
        mChannelNumber = channelNumber;
        mListener = listener;

        initViews();
    }

    private void initViews() {
        ViewGroup viewSwitch =
                (ViewGroup) mLayoutInflater.inflate(R.layout.guard_zone_params_sensor_view,this, true);

        // Both the alias text view and the delete button are looked up inside this container, so
        // the layout must nest them in it.
        mMainContainer = (ViewGroup) viewSwitch.findViewById(R.id.guard_zone_sensor_parameters_container);

        initSensorTitle();
        initButDelete();
    }

    private void initSensorTitle() {
        setChannelAlias(createSensorAliasByStoredChannelName());
    }

    private void setChannelAlias(String channelAlias) {
        TextView tvChannelAlias = (TextView) mMainContainer.findViewById(R.id.tv_guard_zone_params_sensor_alias);
        tvChannelAlias.setText(channelAlias);
    }

    /**
     * The fetched name is cached in mChannelName; onChangeZoneName later reuses it.
     */
    private String createSensorAliasByStoredChannelName() {

        String channelName = getStoredNameOfChannel();
        mChannelName = channelName;
        return createSensorAliasByChannelName(channelName);
    }

    private String createSensorAliasByChannelName(String channelName) {
        String groupChannelName = getNameOfChannelsGroup();
        return createSensorAliasByNamesOfChannelAndChannelsGroup(channelName, groupChannelName);
    }

    /**
     * получить сохраненное в объекте Channel имя канала
     */
    private String getStoredNameOfChannel() {

        // Each missing piece (identifier, controller or channel) gives an empty name, so the alias
        // can become "" or just "(group)".
        if (mControllerIdentifier == null)
            return "";

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
            return "";

        Channel channel = controller.getChannel(mChannelNumber);
        return channel != null ?
                channel.getName() :
                "";
    }

    /**
     * получить имя группы, в которой находится данный канал
     */
    private String getNameOfChannelsGroup() {

        if (mControllerIdentifier == null)
            return "";

        ChannelsGroup channelsGroup =
                ChannelsGroupsManager.getInstance().getChannelsGroupOfChannel(mControllerIdentifier, mChannelNumber);

        if (channelsGroup == null)
            return "";

        // A group name is returned only when the group does not hold exactly one channel. For
        // example, channel "Door" in group "Hall" with 3 channels gives "Door(Hall)", while a
        // single-channel group gives "Door".
        return channelsGroup.channels.size() != 1 ?
                channelsGroup.name : "";
    }

    private String createSensorAliasByNamesOfChannelAndChannelsGroup(String channelName, String groupChannelName) {

        String alias = channelName;

        // The suffix is added with no space; an empty group name leaves the bare channel name.
        if (!groupChannelName.equals(""))
            alias = alias + "(" + groupChannelName + ")";

        return alias;
    }

    private void initButDelete() {
        View butSensorDelete = mMainContainer.findViewById(R.id.but_guard_zone_params_sensor_delete);
        butSensorDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the click does nothing; the view does not remove itself.
                if (mListener != null)
                    mListener.onClickDeleteSensor(mControllerIdentifier, mChannelNumber);
            }
        });
    }

    public int getChannelNumber() {
        return mChannelNumber;
    }

    /**
     * The cache is updated and the group part is looked up again from ChannelsGroupsManager.
     */
    public void onChangeChannelName(String newName) {
        mChannelName = newName;
        setChannelAlias(createSensorAliasByChannelName(newName));
    }

    /**
     * The new name goes straight into the parentheses, with no group-size check; an empty name
     * removes the suffix.
     */
    public void onChangeZoneName(String newZoneName) {
        setChannelAlias(createSensorAliasByNamesOfChannelAndChannelsGroup(mChannelName, newZoneName));
    }
}
