/*
 * Shows a fixed grid of channel cells for one controller in a three-column RecyclerView and pushes
 * live channel values into those cells. The outer view builds the ordered channel-number list, the
 * colors and the icons, then hands the list to an inner adapter. Incoming channel collections are
 * filtered against that list and routed to the adapter, which finds the holder last bound to the
 * channel's position and redraws it directly. The first cell is drawn as an on/off icon with an
 * optional countdown, and the others as a name plus a formatted value. Controller data is looked
 * up by the stored identifier each time it is needed, so cells are only filled once that
 * controller is known.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllersListChannelsGroupViewCounter110 extends ControllersListChannelsGroupViewBase {

    private static final String TAG_LOG = "cControllersListChannelsGroupViewCounter110 ";

    private static final String TAG = "1m_cControllersListChannelsGroupViewCounter110";

    /**
     * Index in this list is the grid position, and position 0 is always drawn as the discrete
     * cell. It is filled only by the two-argument constructor.
     */
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();
    private static final int GRID_COLUMNS_MAX = 3;

    //sensor icons
    private Drawable mDrActive,
            mDrInactive,
            mDrDisable;

    //sensor colors
    private int mTextColorInactive,
            mTextColorDisable;

    private ItemsAdapter mItemsAdapter;

    private ControllerIdentifier mControllerIdentifier;


    public ControllersListChannelsGroupViewCounter110(Context context) {
        super(context);

    }

    /**
     * Order matters: the channel numbers must exist before initAdapter, because the adapter copies
     * the list when it is built. The identifier is stored before any holder can bind, since
     * binding reads it.
     */
    public ControllersListChannelsGroupViewCounter110(Context context, ControllerIdentifier controllerIdentifier) {
        super(context);

        setLayoutManager(createRvLayoutManager_Grid());

        initChannelsNumbers();

        mControllerIdentifier = controllerIdentifier;

        initObjects();

        initAdapter();
    }

    /**
     * Five cells: positions 0 to 4 hold channels 0, 1, a placeholder, 2 and 4. With three columns
     * the first row shows channel 0, channel 1 and a blank cell, and the second row shows channels
     * 2 and 4. The placeholder is skipped by disableChannels and by initChannelName.
     */
    private void initChannelsNumbers() {

        CHANNELS_NUMBERS.add(0);
        CHANNELS_NUMBERS.add(1);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(2);
        CHANNELS_NUMBERS.add(4);

    }

    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {

        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }

    private void initObjects() {

        initColors();

        initDrawables();
    }

    private void initColors() {

        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable );

    }

    private void initDrawables() {

        // These three icons are shared by every holder. getValueDrawable picks one of them for the
        // discrete cell.
        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }

    private void initAdapter() {

        mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS);

        setAdapter(mItemsAdapter);
    }


    @Override
    public void disableAllItems() {

        // Each real cell gets active false and value 0. The discrete cell hides all of its views.
        // A sensor cell that stays visible gets the disabled color and the undefined-value string,
        // because mapChannelValue ignores the value when the cell is inactive.
        mItemsAdapter.disableChannels();
    }

    @Override
    public void updateChannelsState(Collection<Channel> collectionOfChannels) {

        for (Channel channel : collectionOfChannels) {

            // Channels whose numbers are not in the grid list are dropped here, before any adapter
            // lookup.
            if (CHANNELS_NUMBERS.contains(channel.getNumber())) {

                updateChannelState(channel);
            }
        }
    }

    /**
     * Parameters are not shown in this grid, so the hook does nothing.
     */
    @Override
    public void updateParamsState(Collection<ControllersParameter> collectionOfParameters) {

    }

    private void updateChannelState(Channel channel) {

        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // Live updates always pass active as true. The controller's own active flag is read only
        // when a cell is bound, in initChannelValue.
        mItemsAdapter.updateChannelState(channel.getNumber(), true, channelValue);
    }

    /**
     * This grid shows no time, so the hook does nothing.
     */
    @Override
    public void updateTime(long timeSec) {

    }

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        /**
         * ITEMS is the adapter's own copy of the channel numbers. ITEM_VIEW_HOLDERS keeps every
         * holder in insertion order, and updates find their target by each holder's itemPosition.
         */
        private final ArrayList<Integer> ITEMS = new ArrayList<>();
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        /**
         * getItemPosition returns this when a channel number is not in ITEMS. updateChannelState
         * treats any negative position as a cell that is not shown.
         */
        private static final int NUMBER_UNDEFINED = -1;

        ItemsAdapter(ArrayList<Integer> items) {

            synchronized (ITEMS) {

                ITEMS.clear();
                ITEMS.addAll(items);
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View item = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.item_channels_group_sensors, viewGroup, false);

            ItemViewHolder itemViewHolder = new ItemViewHolder(item);

            synchronized (ITEM_VIEW_HOLDERS) {

                // Holders are registered when created. Until they are bound, their itemPosition
                // keeps its default of 0.
                ITEM_VIEW_HOLDERS.add(itemViewHolder);

                return itemViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int i) {

            // getViewHolderByPosition returns the first match in insertion order. Other holders
            // still claiming position i are therefore dropped before binding. Example: holder A
            // last bound to 3 is recycled and holder B binds to 3, so A leaves the set and updates
            // for position 3 reach only B.
            removeExistViewHoldersWithThisPositionExceptThisOne(i, itemViewHolder);

            synchronized (ITEM_VIEW_HOLDERS) {

                // A holder removed by an earlier purge is added back when it is bound again.
                if (ITEM_VIEW_HOLDERS.contains(itemViewHolder) == false) {

                    ITEM_VIEW_HOLDERS.add(itemViewHolder);
                }
            }

            //set position and item data
            itemViewHolder.updatePositionAndSetItemDataByPosition(i);
        }

        private void removeExistViewHoldersWithThisPositionExceptThisOne(int i, ItemViewHolder itemViewHolder) {

            // Matches are gathered first and removed after the loop. Removing from the
            // LinkedHashSet while iterating over it would throw ConcurrentModificationException.
            Set<ItemViewHolder> oldHolders = new HashSet<>();

            synchronized (ITEM_VIEW_HOLDERS) {

                for (ItemViewHolder holder : ITEM_VIEW_HOLDERS) {

                    if (holder.itemPosition == i && holder.equals(itemViewHolder) == false) {

                        oldHolders.add(holder);
                    }
                }

                ITEM_VIEW_HOLDERS.removeAll(oldHolders);
            }
        }

        @Override
        public int getItemCount() {

            return ITEMS.size();
        }


        void disableChannels() {

            synchronized (ITEMS) {

                for (Integer channelNumber : ITEMS) {

                    // Placeholder cells stay blank.
                    if (channelNumber.equals(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)) continue;
                    updateChannelState(channelNumber, false, 0);
                }
            }
        }

        void updateChannelState(int channelNumber, boolean active, int value) {

            // Example: channel 4 maps to position 4. Channel 3 is not in ITEMS, so it gets -1 and
            // the update is logged and dropped.
            int position = getItemPosition(channelNumber);

            if (position < 0) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position + ", channelNumber = " + channelNumber);

                return;
            }

            ItemViewHolder viewHolder = getViewHolderByPosition(position);

            // The result is null when no holder is bound to that position yet. The update is then
            // skipped, and the cell reads its current value from the controller when it is later
            // bound.
            if (viewHolder != null) {

                viewHolder.updateChannelState(active, value);
            }
        }

        private ItemViewHolder getViewHolderByPosition(int position) {

            synchronized (ITEM_VIEW_HOLDERS) {

                for (ItemViewHolder holder : ITEM_VIEW_HOLDERS) {

                    if (holder.itemPosition == position) {

                        return holder;
                    }
                }
            }

            return null;
        }

        private int getItemPosition(int channelNumber) {

            // Linear search without taking the ITEMS lock, and the first equal entry wins. equals
            // compares the boxed Integer with the autoboxed argument.
            for (int i = 0; i < ITEMS.size(); i++) {

                if (ITEMS.get(i).equals(channelNumber)) {

                    return i;
                }
            }

            return NUMBER_UNDEFINED;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            final TextView tvChannelName, tvChannelValue, tvChannelCountDownValue;
            final ImageView ivItemValue;
            final View itemView;
            /**
             * Volatile, so a position written while binding is seen by update calls made on other
             * threads.
             */
            volatile int itemPosition;

            ItemViewHolder(View itemView) {

                super(itemView);

                /**
                 * ivItemValue - display sensor symbol
                 */
                tvChannelName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                tvChannelValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);
                ivItemValue = itemView.findViewById(R.id.iv_channels_group_sensor_channel_value);
                tvChannelCountDownValue = itemView.findViewById(R.id.iv_channels_group_sensor_channel_text_value);

                this.itemView = itemView;
            }

            void updateChannelState(boolean active, int value) {

                // The choice is made by position, not channel number. Position 0, which holds
                // channel 0, gets the icon layout, and every other position gets the text layout.
                if (itemPosition == 0) {

                    updateChannelState_DiscreteChannel(active, value);

                } else {

                    updateItemState_SensorChannel(active, value);
                }

            }

            private void updateItemState_SensorChannel(boolean active, int value) {

                // The literal -10000 and VALUE_UNDEFINED both hide the name and the value text.
                // The icon and the countdown view are not changed on this path.
                if (value == -10000
                            || value == ChannelsHelper.VALUE_UNDEFINED) {

                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);

                } else {

                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.VISIBLE);

                    //update text color and text
                    int colorForTextTemperature = getTextColor(active);
                    tvChannelValue.setTextColor(colorForTextTemperature);

                    String channelValueStr = mapChannelValue(active, value);
                    tvChannelValue.setText(channelValueStr);
                }
            }

            private void updateChannelState_DiscreteChannel(boolean active, int value) {

                // An inactive discrete cell hides all four views, so nothing of it is visible.
                if (active == false) {

                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                    ivItemValue.setVisibility(View.GONE);
                    tvChannelCountDownValue.setVisibility(View.GONE);

                } else {

                    ivItemValue.setVisibility(View.VISIBLE);
                    tvChannelName.setVisibility(View.VISIBLE);
                    // The value text is hidden for the discrete cell. Its state is shown only by
                    // the icon and, when it applies, the countdown text.
                    tvChannelValue.setVisibility(View.GONE);

                    //update image
                    updateChannelState_DiscreteChannel_Image(active, value);

                    //update text view
                    updateChannelState_DiscreteChannel_TextView(active, value);
                }
            }

            private void updateChannelState_DiscreteChannel_Image(boolean active, int value) {

                Drawable drawable = getValueDrawable(active, value);

                ivItemValue.setImageDrawable(drawable);
            }

            private void updateChannelState_DiscreteChannel_TextView(boolean active, int value) {

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                // The countdown shows only when all four conditions hold: the cell is active, the
                // controller is known, its firmware version supports the timer, and the value is
                // classed as a countdown by ChannelsHelper. Otherwise the countdown view is
                // hidden.
                if (active && controller != null
                        && FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())
                        && ChannelsHelper.isChannelValueCountdownTimer(value)) {

                    tvChannelCountDownValue.setVisibility(View.VISIBLE);

                    tvChannelCountDownValue.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));

                } else {

                    tvChannelCountDownValue.setVisibility(View.GONE);
                }
            }

            private Drawable getValueDrawable(boolean active, int value) {

                Drawable resultValue;

                if (active == false) {

                    resultValue = mDrDisable;

                } else {

                    // When active, value 0 picks the inactive icon and any other value, negatives
                    // included, picks the active icon.
                    resultValue = (value == 0) ? mDrInactive : mDrActive;
                }

                return resultValue;
            }

            private int getTextColor(boolean active) {

                // Active cells use mTextColorInactive, which is text_main_light, and inactive
                // cells use mTextColorDisable.
                return active == false ? mTextColorDisable : mTextColorInactive;
            }

            private String mapChannelValue(boolean active, int value) {

                String result;
                //default value is undefined
                String channelValueStr = AppCore.getContext().getString(R.string.in_channel_value_undefined);

                // An inactive cell or an undefined value yields the undefined-value string. When
                // the controller is unknown, the raw number is shown. Otherwise the format follows
                // the channel number: channel 1 gets the temperature conversion plus its unit,
                // channels 2 and 4 get the analog conversion with 1000f and 3, and any other
                // channel gets the raw number.
                if (active && value != ChannelsHelper.VALUE_UNDEFINED) {

                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                    //without controller the raw value is shown
                    if (controller == null) {

                        result = String.valueOf(value);

                    } else {

                        // The channel number comes from this holder's bound position, not from the
                        // caller. Example: position 3 resolves to channel 2 and takes the analog
                        // branch.
                        int channelNumber = getChannelNumber();

                        switch (channelNumber) {

                            case 0:

                                channelValueStr = String.valueOf(value);

                                break;

                            case 1:

                                channelValueStr = ModeSensorHelper.convertTemperatureForUi(value)
                                        + ModeSensorHelper.MEA_TEMPERATURE;

                                break;

                            case 2:
                            case 4:

                                channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1000f, 3);

                                break;

                            default:

                                channelValueStr = String.valueOf(value);

                                break;
                        }

                        result = channelValueStr;
                    }
                }else{
                    result = channelValueStr;
                }
                return result;
            }

            private int getChannelNumber() {

                // An itemPosition outside ITEMS throws here. The exception is logged together with
                // the list, and the placeholder number is returned instead.
                try {

                    synchronized (ITEMS) {

                        return ITEMS.get(itemPosition);
                    }

                } catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNumber() Exception = " + e + ", itemPosition = " + itemPosition + ", ITEMS = " + Arrays.toString(ITEMS.toArray()));
                }

                return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
            }

            void updatePositionAndSetItemDataByPosition(int position) {

                // The position is stored before drawing so that getChannelNumber resolves the new
                // cell. Any exception while drawing is logged and swallowed, so binding still
                // completes.
                this.itemPosition = position;

                try {

                    initViews();

                } catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            private void initViews() {

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                // With no known controller nothing is redrawn, and the recycled views keep their
                // previous content.
                if (controller == null) {

                    return;
                }

                initChannelName();

                initChannelValue(controller);
            }

            private void initChannelName() {

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                if (controller == null) {

                    return;
                }

                int channelNumber = getChannelNumber();

                if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {

                    return;
                }

                Channel channel = controller.getChannel(channelNumber);
                String name = "";

                switch (channelNumber) {

                    case 0:
                        name = channel == null ? "" : channel.getName();
                        break;

                    case 1:

                        // Channel 1 falls back to "Temp" when the controller has no such channel.
                        // The other channels fall back to an empty name.
                        name = channel == null ? "Temp" : channel.getName();
                        break;

                    case 2:
                    case 4:

                        name = channel == null ? "" : channel.getName();
                        break;

                    default:

                        name = channel == null ? "" : channel.getName();
                        break;
                }

                tvChannelName.setText(name);
            }

            private void initChannelValue(Controller controller) {

                Channel channel = controller.getChannel(getChannelNumber());

                // A missing channel becomes VALUE_UNDEFINED, which hides a sensor cell's text.
                // Unlike live updates, the active flag here comes from the controller's own state.
                int value = channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);

                updateChannelState(ControllersManager.getInstance().isControllerActive(mControllerIdentifier),
                        value
                );
            }
        }
    }


}
