/*
 * Shows a single ADC channel of one controller as a one-column list row with the channel's name
 * and converted value. The full constructor stores the controller identifier and channel number,
 * puts that number into CHANNELS_NUMBERS and hands it to ItemsAdapter. The adapter keeps bound
 * view holders in ITEM_VIEW_HOLDERS, tagged with the position each was last bound to, so pushed
 * updates can find the holder showing a channel. updateChannelsState passes matching channels with
 * the controller marked active, disableAllItems marks every channel inactive, and parameter and
 * time updates are ignored.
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

public class ControllersListChannelsGroupViewADC extends ControllersListChannelsGroupViewBase {

    @SuppressWarnings("unused")
    private static final String TAG_LOG = "cControllersListChannelsGroupViewADC";
    @SuppressWarnings("unused")
    private static final String TAG = "1m_cControllersListChannelsGroupViewADC";


    /**
     * Channel numbers this group shows; the full constructor adds exactly one. The adapter copies
     * this list into its own, so later changes here do not reach the adapter, but
     * updateChannelsState still filters against this list.
     */
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();

    private ControllerIdentifier mControllerIdentifier;
    private int mChNum;
    private ItemsAdapter mItemsAdapter;

    /**
     * With one column, the grid lays rows out as a plain vertical list.
     */
    private static final int GRID_COLUMNS_MAX = 1;
    /**
     * getTextColor uses this color when the controller is active and mTextColorDisable when it is
     * not.
     */
    private int mTextColorInactive;
    private int mTextColorDisable;

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        private static final int NUMBER_UNDEFINED = -1;

        private final ArrayList<Integer> ITEMS = new ArrayList<>();

        /**
         * Holders created or bound so far, each tagged by itemPosition. Insertion order decides
         * which holder getViewHolderByPosition returns if two carry the same position.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        ItemsAdapter(ArrayList<Integer> items) {
            updateItems(items);
        }

        /**
         * Replaces the adapter's list with the given items under the ITEMS lock; a null list would
         * make addAll throw.
         */
        private void updateItems(ArrayList<Integer> items) {
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(items);
            }
        }

        @SuppressWarnings("UnnecessaryLocalVariable")
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_sensors, parent, false);

            final ItemViewHolder vh = new ItemViewHolder(view);

            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(vh);
            }

            return vh;
        }

        /**
         * Stale holders still tagged with this position are dropped first, so a later
         * getViewHolderByPosition finds only this holder. This holder is re-added in case an
         * earlier bind dropped it, and only then does it take the new position and load its data.
         */
        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {

            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

            synchronized (ITEM_VIEW_HOLDERS) {
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }

            holder.updatePositionAndSetItemDataByPosition(position);
        }

        /**
         * Matches are collected into a separate set and removed afterwards, because removing from
         * ITEM_VIEW_HOLDERS while iterating it would throw ConcurrentModificationException.
         */
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder holder) {
            Set<ItemViewHolder> itemViewHoldersToRemove = new HashSet<>();
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder item : ITEM_VIEW_HOLDERS) {
                    if (item.itemPosition == position && !item.equals(holder)) {
                        itemViewHoldersToRemove.add(item);
                    }
                }

                ITEM_VIEW_HOLDERS.removeAll(itemViewHoldersToRemove);
            }
        }

        @Override
        public int getItemCount() {
            return ITEMS.size();
        }


        /**
         * Marks each listed channel inactive with value 0. Unless the row is hidden, it then shows
         * the undefined-value string in the disable color, since an inactive controller never gets
         * its value formatted.
         */
        void disableChannels() {
            synchronized (ITEMS) {
                for (Integer chNum : ITEMS) {
                    updateChannelState(chNum, false, 0);
                }
            }
        }


        /**
         * Translates a channel number to a list position, and that position to a bound holder. A
         * number not in the list is logged and skipped; a position with no holder yet, for example
         * before the first bind, is skipped silently.
         */
        void updateChannelState(int channelNumber, boolean isControllerActive, int channelValue) {
            int position = getItemPosition(channelNumber);
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position + ", channelNumber = " + channelNumber);
                return;
            }

            ItemViewHolder holder = getViewHolderByPosition(position);
            if (null == holder) {
                return;
            }

            holder.updateChannelState(isControllerActive, channelValue);
        }

        @SuppressWarnings("WeakerAccess")
        private ItemViewHolder getViewHolderByPosition(int position) {
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder item : ITEM_VIEW_HOLDERS) {
                    if (item.itemPosition == position) {
                        return item;
                    }
                }
            }

            return null;
        }

        /**
         * Linear search comparing by value. With ITEMS [5], channel 5 gives 0 and channel 7 gives
         * NUMBER_UNDEFINED (-1).
         */
        private int getItemPosition(int channelNumber) {

            for (int i = 0; i < ITEMS.size(); i++) {
                Integer existItem = ITEMS.get(i);
                if (existItem.equals(channelNumber)) {
                    return i;
                }
            }

            return NUMBER_UNDEFINED;
        }


        class ItemViewHolder extends RecyclerView.ViewHolder {

            final View itemView;
            final TextView tvChannelName;
            final TextView tvChannelValue;

            /**
             * Last bound position. It is volatile so a value written during binding is visible to
             * lookups made on another thread.
             */
            volatile int itemPosition;

            ItemViewHolder(View itemView) {
                super(itemView);

                tvChannelName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                tvChannelValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);

                this.itemView = itemView;

            }

            /**
             * Both text views are hidden for -10000 or VALUE_UNDEFINED and shown again for any
             * other value, since a recycled holder may have been hidden before.
             */
            void updateChannelState(boolean isControllerActive, int channelValue) {

                if (channelValue == -10000 || channelValue == ChannelsHelper.VALUE_UNDEFINED) {
                    tvChannelName.setVisibility(GONE);
                    tvChannelValue.setVisibility(GONE);
                    return;
                }

                tvChannelName.setVisibility(VISIBLE);
                tvChannelValue.setVisibility(VISIBLE);

                int color = getTextColor(isControllerActive);

                tvChannelValue.setTextColor(color);

                String channelValueText = mapChannelValue(isControllerActive, channelValue);
                tvChannelValue.setText(channelValueText);
            }

            private int getTextColor(boolean isControllerActive) {
                return !isControllerActive ? mTextColorDisable : mTextColorInactive;
            }

            /**
             * An inactive controller or an undefined value gives the undefined string, and an
             * unknown controller gives the raw integer. Otherwise the value is converted by
             * ModeSensorHelper and suffixed with its ADC unit string.
             */
            private String mapChannelValue(boolean isControllerActive, int channelValue) {
                if (!isControllerActive || channelValue == ChannelsHelper.VALUE_UNDEFINED) {
                    return AppCore.getContext().getString(R.string.in_channel_value_undefined);
                }

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (null == controller) {
                    return String.valueOf(channelValue);
                }

                String valueStr;
                valueStr = String.valueOf(ModeSensorHelper.convertADCForUi(channelValue));
                return valueStr + ModeSensorHelper.MEA_ADC;

            }

            /**
             * Reads ITEMS at the stored position. An out-of-range position throws inside the try;
             * the handler logs the position and the list and returns CHANNEL_NUMBER_UNDEFINED
             * instead.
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
             * The position is stored before initViews because getChannelNumber reads it. Any
             * exception while filling the views is logged, so binding does not fail.
             */
            void updatePositionAndSetItemDataByPosition(int itemPosition) {
                this.itemPosition = itemPosition;

                try {
                    initViews();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }

            }

            private void initViews() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (null == controller) {
                    return;
                }

                initChannelName();

                initChannelValue(controller);
            }

            private void initChannelName() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (null == controller) {
                    return;
                }

                int chNum = getChannelNumber();
                if (chNum == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    return;
                }

                Channel channel = controller.getChannel(chNum);

                // A channel missing from the controller falls back to Thermo6Helper's default name
                // for that number.
                String channelName = (null == channel) ? Thermo6Helper.getDefaultChannelName(chNum) : channel.getName();

                tvChannelName.setText(channelName);
            }

            /**
             * A missing channel becomes VALUE_UNDEFINED, which updateChannelState turns into
             * hidden views. The active flag comes from ControllersManager at bind time, unlike
             * updateChannelsState, which always passes true.
             */
            private void initChannelValue(Controller controller) {
                Channel channel = controller.getChannel(getChannelNumber());

                int channelValue = (null == channel) ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);

                updateChannelState(ControllersManager.getInstance().isControllerActive(mControllerIdentifier), channelValue);
            }
        }


    }

    public ControllersListChannelsGroupViewADC(Context context) {
        super(context);
    }

    /**
     * Order matters here. The channel number must be in CHANNELS_NUMBERS before initAdapter copies
     * it, and the colors are loaded before the adapter is set so bound rows already have them.
     */
    public ControllersListChannelsGroupViewADC(Context context, ControllerIdentifier controllerIdentifier, int chNum) {
        super(context);

        setLayoutManager(createRvLayoutManager_Grid());

        mControllerIdentifier = controllerIdentifier;
        mChNum = chNum;

        initChannelsNumbers();
        initObjects();
        initAdapter();
    }

    private void initChannelsNumbers() {
        CHANNELS_NUMBERS.add(mChNum);
    }


    private LayoutManager createRvLayoutManager_Grid() {
        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }


    private void initObjects() {
        initColors();
    }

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
     * Channels whose number is not in CHANNELS_NUMBERS are ignored; each match is shown as coming
     * from an active controller.
     */
    @Override
    public void updateChannelsState(Collection<Channel> channels) {
        for (Channel channel : channels) {
            if (CHANNELS_NUMBERS.contains(channel.getNumber())) {
                updateChannelState(channel);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    private void updateChannelState(Channel channel) {
        int state = ChannelsHelper.getChannelValueAsInteger(channel);

        mItemsAdapter.updateChannelState(channel.getNumber(), true, state);
    }

    @Override
    public void updateParamsState(Collection<ControllersParameter> items) {
        //Do nothing;
    }

    @Override
    public void updateTime(long time) {
        //Do nothing;
    }

}
