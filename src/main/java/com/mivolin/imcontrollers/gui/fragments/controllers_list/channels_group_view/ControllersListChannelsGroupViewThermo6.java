/*
 * Shows a Thermo-6 controller's sensor channels as a four-column grid of cells, each with a
 * channel name and a formatted value. The constructor fixes a display order of channel numbers,
 * including placeholder slots, and hands a copy to the inner adapter. updateChannelsState and
 * disableAllItems push values straight into whichever view holder currently shows the channel's
 * position. They don't go through adapter notify calls, so the adapter keeps its own set of live
 * holders keyed by the position each last bound. Values are formatted as temperature, pressure,
 * humidity or luminosity, chosen by channel number.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo6Helper;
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

/**
 * View группы каналов для контроллера "Термо-6".
 * Показывает каналы сенсоров.
 */

public class ControllersListChannelsGroupViewThermo6 extends ControllersListChannelsGroupViewBase {

    private static final String TAG = "1m_cControllersListChannelsGroupViewThermo6";
    /**
     * Prefix for every log line this class writes.
     */
    private static final String TAG_LOG = "cControllersListChannelsGroupViewThermo6 ";

    /**
     * With the twelve entries of CHANNELS_NUMBERS, four columns give exactly three rows.
     */
    private static final int GRID_COLUMNS_MAX = 4;

    /**
     * Display order: the index is the adapter position and the value is the channel number shown
     * there. It also serves as the filter in updateChannelsState.
     */
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();

    /**
     * Used to look the controller up again each time a cell is filled or formatted, rather than
     * holding a Controller reference.
     */
    private ControllerIdentifier mControllerIdentifier;
    /**
     * Only the two-argument constructor creates the adapter; the one-argument constructor leaves
     * this null.
     */
    private ItemsAdapter mItemsAdapter;

    /**
     * Despite its name, this is the colour used when the controller is active (see getTextColor).
     */
    private int mTextColorInactive;
    private int mTextColorDisable;

    public ControllersListChannelsGroupViewThermo6(Context context) {
        super(context);
    }

    /**
     * Order matters: the channel list must be filled before initAdapter, because the adapter
     * copies it at construction. The identifier must also be set before any cell binds, since
     * binding looks the controller up through it.
     */
    public ControllersListChannelsGroupViewThermo6(Context context, ControllerIdentifier controllerIdentifier) {
        super(context);
        setLayoutManager(createRvLayoutManager_Grid());
        initChannelsNumbers();
        mControllerIdentifier = controllerIdentifier;
        initObjects();
        initAdapter();
    }

    /**
     * Builds twelve slots; with four columns, row one is channels 0-3. Row two is placeholder, 4,
     * 5, placeholder. Row three is 6, 8, 7, 9, so channel 8 sits at position 9 and channel 7 at
     * position 10.
     */
    private void initChannelsNumbers() {

        CHANNELS_NUMBERS.add(0);
        CHANNELS_NUMBERS.add(1);
        CHANNELS_NUMBERS.add(2);
        CHANNELS_NUMBERS.add(3);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(4);
        CHANNELS_NUMBERS.add(5);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(6);
        CHANNELS_NUMBERS.add(8);
        CHANNELS_NUMBERS.add(7);
        CHANNELS_NUMBERS.add(9);
    }

    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
        int columns;
        columns = GRID_COLUMNS_MAX;
        return new GridLayoutManager(AppCore.getContext(), columns);
    }

    private void initObjects() {
        initColors();
    }

    /**
     * Colours are resolved once here and reused by every view holder.
     */
    private void initColors() {
        Context context = AppCore.getContext();
        mTextColorInactive = ContextCompat.getColor(context, R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(context, R.color.colorDisable);
    }

    private void initAdapter() {
        setAdapter(mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS));
    }

    @Override
    public void updateTime(long timeSeconds) {
        // update nothing now
    }

    @Override
    public void disableAllItems() {
        // Every real channel is shown as inactive with value 0, which mapChannelValue renders as
        // the undefined-value string.
        mItemsAdapter.disableChannels();
    }

    @Override
    public void updateChannelsState(Collection<Channel> channels) {

        // Not all channels in list; they need to be skipped from updating

        for (Channel channel : channels) {
            if (CHANNELS_NUMBERS.contains(channel.getNumber())) {
                updateChannelState(channel);
            }
        }
    }

    private void updateChannelState(Channel channel) {
        boolean active = true; // now they all are considered always as 'active'
        // The adapter works only with integer values; formatting happens later, per channel, in
        // mapChannelValue.
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
        mItemsAdapter.updateChannelState(channel.getNumber(), active, channelValue);
    }

    @Override
    public void updateParamsState(Collection<ControllersParameter> params) {
        // update nothing now
    }

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        /**
         * Returned by getItemPosition when the channel number is not in ITEMS.
         */
        private static final int NUMBER_UNDEFINED = -1;

        /**
         * Adapter's own copy of the display order, so later changes to the outer list do not shift
         * positions.
         */
        private final ArrayList<Integer> ITEMS = new ArrayList<>();

        /**
         * Holders in creation or bind order. getViewHolderByPosition returns the first holder
         * whose stored position matches, so stale holders must be pruned on bind.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        ItemsAdapter(ArrayList<Integer> items) {
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(items);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every new holder is registered here so direct channel updates can reach it.
            View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_channels_group_sensors, viewGroup, false);
            ItemViewHolder viewHolder = new ItemViewHolder(contactView);

            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(viewHolder);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int position) {

            // Drop stale view holders that still claim this position
            removeExistViewHoldersWithThisPositionExceptThisOne(position, viewHolder);

            // A holder can have been pruned earlier and now be rebinding. For example, holder A
            // shows position 2 and is recycled; holder B binds to 2, removing A; A later binds to
            // 5 and must be re-added.
            synchronized (ITEM_VIEW_HOLDERS) {
                if (!ITEM_VIEW_HOLDERS.contains(viewHolder))
                    ITEM_VIEW_HOLDERS.add(viewHolder);
            }

            // The position is stored before the views are filled, because getChannelNumber reads
            // it.
            viewHolder.updatePositionAndSetItemDataByPosition(position);
        }

        /**
         * After this runs, the only registered holder claiming the position is the one being
         * bound, so updates for that channel go to the visible cell.
         */
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder exceptThisViewHolder) {

            Set<ItemViewHolder> viewHoldersToRemove = new HashSet<>();

            synchronized (ITEM_VIEW_HOLDERS) {

                for (ItemViewHolder vh : ITEM_VIEW_HOLDERS)
                    if (vh.itemPosition == position) if (!vh.equals(exceptThisViewHolder))
                        viewHoldersToRemove.add(vh);

                ITEM_VIEW_HOLDERS.removeAll(viewHoldersToRemove);
            }
        }

        @Override
        public int getItemCount() {
            return ITEMS.size();
        }

        /**
         * ITEMS stays locked for the whole pass, so the list cannot be swapped mid-iteration.
         */
        void disableChannels() {
            synchronized (ITEMS) {
                for (Integer channelNumber : ITEMS) {
                    // Placeholder cells stay blank.
                    if (channelNumber.equals(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)) continue;
                    updateChannelState(channelNumber, false, 0);
                }
            }
        }

        /**
         * Translates a channel number to a grid position and then to the holder showing it. If no
         * holder currently has that position, the update is dropped. The cell then reads the
         * current value from the controller the next time it binds.
         */
        void updateChannelState(int channelNumber, boolean active, int channelValue) {
            int itemPosition = getItemPosition(channelNumber);
            if (itemPosition < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + itemPosition + ", channelNumber = " + channelNumber);
                return;
            }
            ItemViewHolder itemViewHolder = getViewHolderByPosition(itemPosition);
            if (itemViewHolder != null)
                itemViewHolder.updateChannelState(active, channelValue);
        }

        /**
         * Linear scan under the lock; null means no cell is currently bound at this position.
         */
        private ItemViewHolder getViewHolderByPosition(int position) {
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder vh : ITEM_VIEW_HOLDERS)
                    if (vh.itemPosition == position)
                        return vh;
            }

            return null;
        }

        /**
         * Linear search for the first match, e.g. channel 7 gives position 10 and channel 9 gives
         * 11. A number not in ITEMS gives NUMBER_UNDEFINED (-1).
         */
        private int getItemPosition(int channelNumber) {
            int position;
            for (position = 0; position < ITEMS.size(); position++) {
                if (ITEMS.get(position).equals(channelNumber))
                    return position;
            }
            return NUMBER_UNDEFINED;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            /**
             * Written on bind and read by channel updates. Volatile makes the latest bind visible
             * to reads from other threads.
             */
            volatile int itemPosition;

            final View itemView;
            final TextView tvChannelName;
            final TextView tvChannelValue;

            ItemViewHolder(View itemView) {
                super(itemView);
                tvChannelName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                tvChannelValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);
                this.itemView = itemView;
            }

            /**
             * Both labels are hidden for an overflowed or undefined value. Otherwise they are
             * shown, coloured by active state and given the formatted value.
             */
            void updateChannelState(boolean active, int channelValue) {
                // -10000 marks an overflowed value
                if (channelValue == -10000 || channelValue == ChannelsHelper.VALUE_UNDEFINED) {
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                } else {
                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.VISIBLE);
                    int textColor = getTextColor(active);
                    tvChannelValue.setTextColor(textColor);
                    String channelValueMapped = mapChannelValue(active, channelValue);
                    tvChannelValue.setText(channelValueMapped);
                }
            }

            /**
             * Inactive means the disabled colour; active means mTextColorInactive.
             */
            private int getTextColor(boolean active) {
                return !active ? mTextColorDisable : mTextColorInactive;
            }

            /**
             * An inactive state or undefined value gives the undefined-value string. A controller
             * that is no longer registered gives the bare number. Otherwise the unit is picked by
             * channel number, e.g. channel 8 gives the humidity conversion with MEA_HUMIDITY
             * appended directly, with no separator.
             */
            private String mapChannelValue(boolean active, int channelValue) {
                if (!active || channelValue == ChannelsHelper.VALUE_UNDEFINED)
                    return AppCore.getContext().getString(R.string.in_channel_value_undefined);

                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                    return String.valueOf(channelValue);

                String channelValueMapped;
                String channelValueMeasure;
                int channelNumber = getChannelNumber();

                // Channels 0-6 are temperature, 7 pressure and 8 humidity. Any other number,
                // including CHANNEL_NUMBER_UNDEFINED from a failed lookup, falls to the raw
                // integer with no unit.
                switch (channelNumber) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        channelValueMapped = ModeSensorHelper.convertTemperatureForUi(channelValue);
                        channelValueMeasure = ModeSensorHelper.MEA_TEMPERATURE;
                        break;
                    case 7:
                        channelValueMapped = ModeSensorHelper.convertPressureForUi(channelValue);
                        channelValueMeasure = ModeSensorHelper.MEA_PRESSURE_SHORT;
                        break;
                    case 8:
                        channelValueMapped = ModeSensorHelper.convertHumidityForUi(channelValue);
                        channelValueMeasure = ModeSensorHelper.MEA_HUMIDITY;
                        break;
                    case 9:
                        channelValueMapped = ModeSensorHelper.convertLuminosityForUi(channelValue);
                        channelValueMeasure = ModeSensorHelper.MEA_LUMINOSITY;
                        break;
                    default:
                        channelValueMapped = String.valueOf(channelValue);
                        channelValueMeasure = "";
                        break;
                }

                return channelValueMapped + channelValueMeasure;
            }

            /**
             * Maps the stored position back to a channel number. An out-of-range position or any
             * other exception is logged with the list contents and yields
             * CHANNEL_NUMBER_UNDEFINED.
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
             * Failures while filling views are logged and swallowed, so one bad cell does not
             * abort the RecyclerView bind.
             */
            void updatePositionAndSetItemDataByPosition(int position) {

                this.itemPosition = position;
                try {
                    initViews();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            /**
             * If the controller is no longer known, the recycled holder keeps whatever text it
             * showed before.
             */
            private void initViews() {
                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                    return;

                initChannelName();
                initChannelValue(controller);
            }

            /**
             * The channel's own name is used when the controller has a Channel object, else
             * Thermo6Helper's default for that number. Placeholder slots return early without
             * touching the name.
             */
            private void initChannelName() {
                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                    return;

                int channelNumber = getChannelNumber();
                if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
                    return;

                Channel channel = controller.getChannel(channelNumber);

                String channelName = channel == null ? Thermo6Helper.getDefaultChannelName(channelNumber) : channel.getName();
                tvChannelName.setText(channelName);
            }

            /**
             * The active flag comes from the controllers manager, so an inactive controller shows
             * every cell as the undefined-value string in the disabled colour.
             */
            private void initChannelValue(Controller controller) {
                Channel channel = controller.getChannel(getChannelNumber());
                int channelValue = channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
                ControllersManager controllersManager = ControllersManager.getInstance();
                updateChannelState(controllersManager.isControllerActive(mControllerIdentifier), channelValue);
            }
        }
    }
}
