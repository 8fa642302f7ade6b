/*
 * Shows a fixed three-by-three grid of channel readings for one controller. Analog channels 0, 4,
 * 2 and 6 fill the first two rows, each row ending in a blank cell, and channels 8, 9 and 10 fill
 * the last row with temperature, humidity and pressure units. The view builds a channel-number
 * list and hands it to an inner RecyclerView adapter, which keeps a set of live view holders keyed
 * by their bound position. On bind, a holder pulls its channel and controller state from
 * ControllersManager. Later, updateChannelsState and disableAllItems push values to whichever
 * holder currently shows that channel.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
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

public class ControllersListChannelsGroupViewCounter120 extends ControllersListChannelsGroupViewBase {
    private static final String TAG = "1m_c" + ControllersListChannelsGroupViewCounter120.class.getSimpleName();
    private static final String TAG_LOG = "c" + ControllersListChannelsGroupViewCounter120.class.getSimpleName() + " ";

    /**
     * Three columns turn the nine-entry channel list into three rows of three cells.
     */
    private static final int GRID_COLUMNS_MAX = 3;
    /**
     * Cell order of the grid, where the index equals the adapter position and
     * CHANNEL_NUMBER_UNDEFINED entries are blank spacer cells. It is filled once by
     * initChannelsNumbers and copied into the adapter's own list, so later changes here would not
     * reach the adapter.
     */
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();

    private ControllerIdentifier mControllerIdentifier;
    private ItemsAdapter mItemsAdapter;
    private int mTextColorInactive;
    private int mTextColorDisable;

    public ControllersListChannelsGroupViewCounter120(Context context) {
        super(context);
    }

    /**
     * The order matters: the channel list must be filled before initAdapter copies it, and the
     * identifier and colors must be set before the adapter is attached, because binding a holder
     * reads them.
     */
    public ControllersListChannelsGroupViewCounter120(Context context, ControllerIdentifier controllerIdentifier) {
        super(context);
        setLayoutManager(createRvLayoutManager_Grid());
        initChannelsNumbers();
        mControllerIdentifier = controllerIdentifier;
        initObjects();
        initAdapter();
    }

    /**
     * Indices 2 and 5 stay empty, so with three columns the rows read 0 4 blank, 2 6 blank, 8 9
     * 10.
     */
    private void initChannelsNumbers() {
        CHANNELS_NUMBERS.add(0);
        CHANNELS_NUMBERS.add(4);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(2);
        CHANNELS_NUMBERS.add(6);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(8);
        CHANNELS_NUMBERS.add(9);
        CHANNELS_NUMBERS.add(10);
    }

    /**
     * Built with the application context from AppCore, not this view's context.
     */
    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }

    private void initObjects() {
        initColors();
    }

    /**
     * Text on an inactive controller uses colorDisable and text on an active one uses
     * text_main_light; getTextColor chooses between them.
     */
    private void initColors() {
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    private void initAdapter() {
        mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS);
        setAdapter(mItemsAdapter);
    }

    @Override
    public void disableAllItems() {
        mItemsAdapter.disableChannels();
    }

    /**
     * Channels not placed in the grid are ignored, and each matching channel is shown as coming
     * from an active controller, because updateChannelState passes true.
     */
    @Override
    public void updateChannelsState(Collection<Channel> channels) {
        for (Channel channel : channels) {
            if (CHANNELS_NUMBERS.contains(channel.getNumber())) {
                updateChannelState(channel);
            }
        }
    }

    @Override
    public void updateParamsState(Collection<ControllersParameter> controllersParameters) {

    }

    @Override
    public void updateTime(long time) {

    }

    /**
     * Converts the channel to an integer once here; the holder then formats it by the channel
     * number at its own position.
     */
    private void updateChannelState(Channel channel) {
        int value = ChannelsHelper.getChannelValueAsInteger(channel);
        mItemsAdapter.updateChannelState(channel.getNumber(), true, value);
    }

    /**
     * Owns a copy of the channel list in ITEMS and tracks the view holders it has created, so
     * values can be pushed to the on-screen cell for a channel without a rebind. Both collections
     * are guarded by synchronizing on the collection itself.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {
        /**
         * Returned by getItemPosition when a channel number is not in ITEMS; the caller tests for
         * any negative value.
         */
        private static final int NUMBER_UNDEFINED = -1;

        private final ArrayList<Integer> ITEMS = new ArrayList<>();
        /**
         * Every holder created or bound, kept in insertion order. After each bind, other holders
         * recording the same position are dropped, so a lookup by position finds the holder most
         * recently bound to it.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        ItemsAdapter(ArrayList<Integer> items) {
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(items);
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates the sensor cell layout without attaching it, since RecyclerView attaches
            // the item view itself.
            final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_sensors, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(rootView);
            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(itemViewHolder);
            }
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // A recycled holder can be rebound to a new position while an older holder still
            // records that position, so the older ones are removed first to keep
            // getViewHolderByPosition from returning a stale cell. The bound holder is then
            // re-added in case an earlier bind removed it.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
            synchronized (ITEM_VIEW_HOLDERS) {
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        /**
         * Matches are collected into a separate set before removal, because removing from
         * ITEM_VIEW_HOLDERS while iterating over it would throw ConcurrentModificationException.
         */
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder holder) {
            Set<ItemViewHolder> toRemoveItems = new HashSet<>();
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS) {
                    if (viewHolder.itemPosition == position && !viewHolder.equals(holder)) {
                        toRemoveItems.add(viewHolder);
                    }
                }
                ITEM_VIEW_HOLDERS.removeAll(toRemoveItems);
            }
        }


        @Override
        public int getItemCount() {
            return ITEMS.size();
        }

        /**
         * Passes value 0 with an inactive controller, so each real cell stays visible, turns the
         * disable color and shows the undefined-value string.
         */
        void disableChannels() {
            synchronized (ITEMS) {
                for (int channelNumber : ITEMS) {
                    // Placeholder cells stay blank.
                    if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) continue;
                    updateChannelState(channelNumber, false, 0);
                }
            }
        }

        /**
         * Maps the channel number to its adapter position, then to the holder bound there. For
         * example, channel 6 is at index 4, so the holder with itemPosition 4 is updated. A
         * channel that is absent from ITEMS is logged and ignored.
         */
        void updateChannelState(int channelNumber, boolean isControllerActive, int value) {
            int position = getItemPosition(channelNumber);
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position + ", channelNumber = " + channelNumber);
                return;
            }

            ItemViewHolder viewHolder = getViewHolderByPosition(position);
            // When no holder is bound to that position, the update is dropped, and the cell reads
            // current state from ControllersManager when it is next bound.
            if (viewHolder == null) return;
            viewHolder.updateChannelState(isControllerActive, value);
        }

        /**
         * Returns the first holder in insertion order whose itemPosition matches, or null.
         */
        private ItemViewHolder getViewHolderByPosition(int position) {
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS) {
                    if (viewHolder.itemPosition != position) continue;

                    return viewHolder;
                }
            }
            return null;
        }

        /**
         * Linear search in which the first matching index wins. equals is used because ITEMS holds
         * boxed Integers.
         */
        private int getItemPosition(int channelNumber) {
            for (int i = 0; i < ITEMS.size(); i++) {
                if (!ITEMS.get(i).equals(channelNumber)) continue;

                return i;
            }
            return NUMBER_UNDEFINED;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final TextView tvChannelName;
            final TextView tvChannelValue;
            final View itemView;
            /**
             * Adapter position last bound to this holder; it is volatile so a write made during a
             * bind is visible to reads on other threads.
             */
            volatile int itemPosition;

            ItemViewHolder(View itemView) {
                super(itemView);
                tvChannelName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                tvChannelValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);
                this.itemView = itemView;
            }

            /**
             * VALUE_UNDEFINED or -10000 hides both the name and the value. Any other value shows
             * both, colored by controller state and formatted by mapChannelValue.
             */
            void updateChannelState(boolean isControllerActive, int channelValue) {
                if (channelValue == ChannelsHelper.VALUE_UNDEFINED ||
                        channelValue == -10000) {
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                } else {
                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.VISIBLE);
                    int textColor = getTextColor(isControllerActive);
                    tvChannelValue.setTextColor(textColor);
                    String channelValueForView = mapChannelValue(isControllerActive, channelValue);
                    tvChannelValue.setText(channelValueForView);
                }
            }

            /**
             * An inactive controller gives mTextColorDisable and an active one gives
             * mTextColorInactive.
             */
            private int getTextColor(boolean isControllerActive) {
                return !isControllerActive ? mTextColorDisable : mTextColorInactive;
            }

            /**
             * An inactive controller shows the undefined-value string whatever the value is.
             */
            private String mapChannelValue(boolean isControllerActive, int value) {
                if (!isControllerActive || value == ChannelsHelper.VALUE_UNDEFINED) {
                    String channelValueForView = AppCore.getContext().getString(R.string.in_channel_value_undefined);
                    return channelValueForView;
                }

                Controller iController = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                // An unknown controller falls back to the raw integer with no unit.
                if (iController == null) return String.valueOf(value);

                String channelValueForView;
                String measUnit = "";
                // The format is chosen by the channel number at this holder's position. Channels
                // 0, 2, 4 and 6 go through the analog formatter with 1000.0F and 3, channels 8 to
                // 10 go through ModeSensorHelper with a unit suffix, and any other number prints
                // unchanged.
                switch (getChannelNumber()) {
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                        channelValueForView = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1000.0F, 3);
                        break;
                    case 8:
                        channelValueForView = ModeSensorHelper.convertTemperatureForUi(value);
                        measUnit = ModeSensorHelper.MEA_TEMPERATURE;
                        break;
                    case 9:
                        channelValueForView = ModeSensorHelper.convertHumidityForUi(value);
                        measUnit = ModeSensorHelper.MEA_HUMIDITY;
                        break;
                    case 10:
                        channelValueForView = ModeSensorHelper.convertPressureForUi(value);
                        measUnit = ModeSensorHelper.MEA_PRESSURE;
                        break;
                    default:
                        channelValueForView = String.valueOf(value);
                        break;
                }
                return channelValueForView + measUnit;
            }

            /**
             * Reads ITEMS at itemPosition under its lock. An out-of-range position is logged and
             * reported as CHANNEL_NUMBER_UNDEFINED instead of throwing.
             */
            private int getChannelNumber() {
                try {
                    synchronized (ITEMS) {
                        return ITEMS.get(itemPosition);
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNumber() Exception = " + e + ", itemPosition = " + itemPosition + ", ITEMS = " + Arrays.toString(ITEMS.toArray()));
                    return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
                }
            }

            /**
             * itemPosition must be set before initViews, because each lookup inside it reads the
             * channel number from that position. Failures while filling the views are logged, so a
             * bad cell does not abort the bind.
             */
            void updatePositionAndSetItemDataByPosition(int position) {
                itemPosition = position;
                try {
                    initViews();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            /**
             * If the controller is not known, the views are left untouched.
             */
            private void initViews() {
                Controller iController = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (iController == null) return;

                initChannelName();
                initChannelValue(iController);
            }

            private void initChannelName() {
                Controller iController = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (iController == null) return;

                int channelNumber = getChannelNumber();
                // Spacer positions get no name.
                if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return;

                Channel channel = iController.getChannel(channelNumber);
                String channelName;
                // A controller without this channel gets a short default name for 8, 9 and 10 and
                // an empty name otherwise.
                switch (channelNumber) {
                    case 8:
                        channelName = channel == null ? "Temp" : channel.getName();
                        break;
                    case 9:
                        channelName = channel == null ? "Hum" : channel.getName();
                        break;
                    case 10:
                        channelName = channel == null ? "Press" : channel.getName();
                        break;
                    default:
                        channelName = channel == null ? "" : channel.getName();
                        break;
                }
                tvChannelName.setText(channelName);
            }

            private void initChannelValue(Controller iController) {
                Channel channel = iController.getChannel(getChannelNumber());
                // A missing channel becomes VALUE_UNDEFINED, which hides both text views in
                // updateChannelState.
                int channelValue = channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
                boolean isControllerActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
                updateChannelState(isControllerActive, channelValue);
            }
        }
    }
}
