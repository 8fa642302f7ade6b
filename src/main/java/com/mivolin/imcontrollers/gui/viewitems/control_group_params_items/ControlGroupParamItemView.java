/*
 * Row view for one selectable parameter of a control group: a controller channel, a relay in
 * rollet or jalousie mode, or a channels group. The constructor copies the channel keys. initViews
 * then computes the title, type label and summary, either from the channels group when one is
 * given or from the controller, and writes them into the inflated layout. Checking or unchecking,
 * by the box or by tapping the row, reports the system key and channel keys to the listener.
 * Callers find rows by those keys with isEqualsSystemIdAndChannelsIds.
 */
package com.mivolin.imcontrollers.gui.viewitems.control_group_params_items;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;

public class ControlGroupParamItemView extends RelativeLayout {

    private static final String TAG = "1m_" + "ControlGroupParamItemViews";
    private static final String TAG_LOG = "ControlGroupParamItemViews ";

    private LayoutInflater inflater;
    private View mainView;
    private ViewGroup parentViewGroup;
    private ControlGroupParamItemViewListener listener;
    private CheckBox chb;
    /**
     * These three fields default to empty strings and stay empty when no naming branch applies.
     */
    private String itemName = "";
    private String itemTypeLabel = "";
    private String itemSummary = "";
    private String systemKey;
    private Controller controller;
    private ArrayList<String> channelsKeys;
    private ChannelsGroup channelsGroup;

    private Resources r;

    public ControlGroupParamItemView(Context context, LayoutInflater inflater,
                                     ViewGroup parentViewGroup, String systemId,
                                     Controller controller, ArrayList<String> channelsIds, ControlGroupParamItemViewListener listener,
                                     boolean checked, ChannelsGroup channelsGroup) {
        super(context);
        this.inflater = inflater;
        this.parentViewGroup = parentViewGroup;
        this.listener = listener;
        this.systemKey = systemId;
        this.controller = controller;

        // This is a private copy, so later changes to the caller's list do not affect this row.
        // getChannelsIds, however, hands out this copy itself.
        channelsKeys = new ArrayList<>();
        channelsKeys.addAll(channelsIds);

        this.channelsGroup = channelsGroup;

        r = context.getResources();

        initViews(checked);
    }


    private void initViews(boolean withCheckedState) {

        addView(mainView = inflater.inflate(R.layout.item_control_group_param, parentViewGroup, false));

        // Naming must run before the TextViews are filled, because initTvItemName and
        // initTvItemSummary read the fields it sets.
        if(channelsGroup == null){
            createItemNameByControllerTypeAndChannelsIds();
        }
        else{
            createItemNameByChannelsGroupName();
        }

        initTvItemName();
        initTvItemSummary();
        initChb(withCheckedState);
        initMainLayout();
        decorItemView();
        // Fonts are replaced after all text is set, across the whole inflated tree.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

    }

    private void initTvItemName() {
        ((TextView) mainView.findViewById(R.id.tv_title_control_group_param_item)).setText(itemName);
    }

    private void createItemNameByChannelsGroupName(){

        // item name
        itemName = (channelsGroup.name == null || channelsGroup.name.equals("")) ? channelsGroup.type.getDefaultName() : channelsGroup.name;

        // item summary
        ControllerIdentifier identifier = channelsGroup.channels.size() < 1 ?
                ControllerIdentifierUtils.createUndefined() :
                channelsGroup.channels.iterator().next().controllerIdentifier;

        // This local variable shadows the controller field, which is left unchanged.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        itemSummary = controller != null ? controller.getAlias() : "";


        // item type label
        itemTypeLabel = channelsGroup.type.getTitle();
    }

    private void createItemNameByControllerTypeAndChannelsIds(){

        // The single-channel branch needs exactly one key and a controller with at least one
        // independent output trigger or impulse channel. Otherwise the relay mode decides. If no
        // branch matches, name, label and summary stay empty.
        if(channelsKeys.size() == 1 &&
                (ControllersHelper.getKeysOfIndependenceOutTriggerChannels(controller).size() != 0 ||
                        ControllersHelper.getKeysOfIndependenceOutImpulseChannels(controller).size() != 0)) {

            createItemNameByControllerTypeAndChannelsIds_Channel();

        } else if (ControllersParametersHelper.isRelayInRolletMode(controller)) {

            createItemNameByControllerTypeAndChannelsIds_Rollet();

        } else if (ControllersParametersHelper.isRelayInJalousieMode(controller)) {

            createItemNameByControllerTypeAndChannelsIds_Jalousie();
        }

    }


    private void createItemNameByControllerTypeAndChannelsIds_Channel() {

        // check if channel exist
        Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelsKeys.iterator().next());

        // If the channel is not found, the row falls back to the controller alias with an
        // undefined label and no summary.
        if (channel == null) {
            itemName = controller.getAlias();
            itemTypeLabel = r.getString(R.string.undefined);
            itemSummary = "";
            return;
        }

        // ime channel-a input/output
        itemName = (channel.getName() == null || channel.getName().equals("")) ? r.getString(R.string.controllers_channel_out) : channel.getName();

        // label podsetchika nezavisimosti/zavisimosti
        itemSummary = ControllersLabelsHelper.createSummaryForChannelLabel(controller, channel);

        // tip triggernye
        itemTypeLabel = ChannelsHelper.isImpulseByType(channel.getChannelType()) ? r.getString(R.string.control_group_impulse) : r.getString(R.string.control_group_trigger);
    }

    private void createItemNameByControllerTypeAndChannelsIds_Rollet() {

        itemName = controller.getAlias();
        itemTypeLabel = r.getString(R.string.control_group_rollet);
        itemSummary = "";
    }

    private void createItemNameByControllerTypeAndChannelsIds_Jalousie() {

        itemName = controller.getAlias();
        itemTypeLabel = r.getString(R.string.control_group_jalousie);
        itemSummary = "";

    }

    private void initTvItemSummary() {
        ((TextView) mainView.findViewById(R.id.tv_summary_control_group_param_item)).setText(itemSummary);

        // An empty summary hides the line entirely instead of leaving a blank row.
        boolean isVisible = !itemSummary.equals("");
        mainView.findViewById(R.id.tv_summary_control_group_param_item).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void initChb(boolean withCheckedState) {
        chb = (CheckBox) mainView.findViewById(R.id.chb_control_group_param_item);
        // The initial state is set before the listener is attached, so construction reports
        // nothing to the listener.
        onItemStateChanged(withCheckedState);

        chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {

                    if (isChecked) {
                        // The listener receives this row's own key list, not a copy.
                        listener.onChecked(systemKey, channelsKeys);
                    } else {
                        listener.onUnchecked(systemKey, channelsKeys);
                    }
                }
            }
        });

    }

    private void initMainLayout() {

        // The lookup goes through this view rather than mainView; it still finds the row because
        // mainView is a child. Toggling the box fires the checkbox listener, so a row tap reports
        // the same way a box tap does.
        findViewById(R.id.ll_mainLayout_control_group_param_item).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chb.setChecked(!chb.isChecked());
            }
        });

    }



    private void decorItemView() {


        // The cast truncates the pixel size. The same value is used for the left, right and bottom
        // margins.
        int marginDim = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_m);


        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        llp.setMargins(marginDim, 0, marginDim, marginDim);

        mainView.setLayoutParams(llp);
    }

    /**
     * Sets the box unconditionally. After construction, a change made here reaches the listener.
     */
    public void onItemStateChanged(boolean checked) {
        chb.setChecked(checked);
    }


    /**
     * A match requires the same system key and equal list sizes, then every given key must occur
     * in this row's list. Order does not matter, so [a, b] matches [b, a]. Keys are tested only
     * for membership: given [a, a] against this row's [a, b], the method returns true.
     */
    public boolean isEqualsSystemIdAndChannelsIds(String systemIdForCompare, ArrayList<String> channelsIdsForCompare) {
        if (!systemKey.equals(systemIdForCompare)) {
            return false;
        }

        if (channelsKeys.size() != channelsIdsForCompare.size()) {
            return false;
        }

        boolean isEqualsCurrentChannelIdAndChannelIdToCompare;

        for (String channelIdToCompare : channelsIdsForCompare) {
            isEqualsCurrentChannelIdAndChannelIdToCompare = false;

            for (String currentChannelId : channelsKeys) {
                if (channelIdToCompare.equals(currentChannelId)) {
                    isEqualsCurrentChannelIdAndChannelIdToCompare = true;
                    break;
                }
            }

            if (!isEqualsCurrentChannelIdAndChannelIdToCompare) {
                return false;
            }
        }

        return true;
    }


    public boolean isChecked() {
        return chb.isChecked();
    }

    /**
     * The type is resolved from the label string, so it depends on that label matching a
     * ControlGroupType title.
     */
    public ControlGroupType getType() {
        return ControlGroupType.getTypeByTitle(itemTypeLabel);
    }

    /**
     * The box is changed only when the value differs.
     */
    public void setChecked(boolean checked) {
        if (chb.isChecked() != checked)
            chb.setChecked(checked);
    }

    public ArrayList<String> getChannelsIds() {
        return channelsKeys;
    }

    public String getSystemId(){
        return systemKey;
    }

}
