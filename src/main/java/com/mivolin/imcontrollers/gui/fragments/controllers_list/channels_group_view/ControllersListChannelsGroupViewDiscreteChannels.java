/*
 * Shows one controller's discrete channels as a grid of cells. Each cell has a relay icon chosen
 * from the channel's integer value, and it can also show countdown text. The channel numbers
 * passed to the constructor fix the cell order. The adapter turns a channel number into a grid
 * position, and that position into the view holder bound there. Live values come in through
 * updateChannelsState, which pushes each shown channel to its holder as active. disableAllItems
 * pushes every real channel as inactive with value zero. The adapter keeps its own set of bound
 * holders and prunes it on every bind, so each position is answered by a single holder.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllersListChannelsGroupViewDiscreteChannels extends ControllersListChannelsGroupViewBase {

    private static final String TAG = "1m_cControllersListChannelsGroupViewDiscreteChannels";
    private static final String TAG_LOG = "cControllersListChannelsGroupViewDiscreteChannels ";

    /**
     * Channel numbers in display order: grid position i shows the channel at index i. The list is
     * also used to filter incoming updates by membership.
     */
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();

    private ControllerIdentifier mControllerIdentifier;

    private Drawable mDrActive;
    private Drawable mDrInactive;
    private Drawable mDrDisable;

    private ItemsAdapter mItemsAdapter;

    public ControllersListChannelsGroupViewDiscreteChannels(Context context) {super(context);}

    /**
     * Order matters here. The channel list and identifier must be set before initAdapter, because
     * the adapter copies the list. The drawables must exist before any bind, because
     * getValueDrawable returns them.
     */
    public ControllersListChannelsGroupViewDiscreteChannels(Context context, ControllerIdentifier controllerIdentifier, Collection<Integer> channelsNumbers,
                                                            int columnsCount) {
        super(context);
        setLayoutManager(createRvLayoutManager_Grid(columnsCount));
        CHANNELS_NUMBERS.addAll(channelsNumbers);
        mControllerIdentifier = controllerIdentifier;
        initObjects();
        initAdapter();
    }

    private static final int GRID_COLUMNS_MAX = 4;

    /**
     * The grid is built with the application context. columnsCount is passed through unchecked,
     * and GridLayoutManager throws for a span count below one.
     */
    private RecyclerView.LayoutManager createRvLayoutManager_Grid(int gridColumnsCount) {
        return new GridLayoutManager(AppCore.getContext(), gridColumnsCount);
    }

    private void initObjects() {
        initDrawables();
    }

    /**
     * Three vector drawables are created once and reused by every cell, one for each of the
     * disabled, inactive and active states.
     */
    private void initDrawables() {
        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }

    private void initAdapter() {
        mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS);
        setAdapter(mItemsAdapter);
    }

    // ControllersListChannelsGroupViewBase ===========================================================================================

    @Override
    public void disableAllItems() {
        // Every bound cell for a real channel ends up with the disabled icon and hidden countdown
        // text, because the adapter sends active false with value 0.
        mItemsAdapter.disableChannels();
    }

    @Override
    public void updateChannelsState(Collection<Channel> channels) {
        // Channels not listed are ignored; with numbers [0, 1], an update for channel 5 does
        // nothing. If the collection holds the same channel twice, both are applied in order and
        // the last one wins.
        for (Channel channel : channels) {
            if (CHANNELS_NUMBERS.contains(channel.getNumber())) updateChannelState(channel);
        }
    }

    /**
     * Every pushed update is treated as coming from an active channel. ChannelsHelper reduces the
     * channel's value to an int before it reaches the adapter.
     */
    private void updateChannelState(Channel updatedChannelData) {
        int channelValue = ChannelsHelper.getChannelValueAsInteger(updatedChannelData);
        mItemsAdapter.updateChannelState(updatedChannelData.getNumber(), true, channelValue);
    }

    @Override
    public void updateParamsState(Collection<ControllersParameter> updatedParamsData) {
        // Этот класс не отображает параметры, поэтому не обрабатывает и этот методом
    }

    @Override
    public void updateTime(long timeMs) {
        // эта view не отображает время исполнения
    }

    /**
     * RecyclerView adapter over a copy of the channel numbers. Besides normal binding, it keeps
     * ITEM_VIEW_HOLDERS, the holders tagged with their last bound position, so a pushed value can
     * reach a visible cell without a rebind.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        private final ArrayList<Integer> ITEMS = new ArrayList<>();
        /**
         * Insertion-ordered, so getViewHolderByPosition returns the earliest added holder if two
         * ever share a position.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        ItemsAdapter(ArrayList<Integer> channelsNumbers) {
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(channelsNumbers);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_discrete, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);

            // A new holder is registered before its first bind, while itemPosition still holds the
            // int default 0.
            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(itemViewHolder);
            }

            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            // Pruning first keeps at most one other holder per position. The add below
            // re-registers a recycled holder that an earlier prune had dropped.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

            synchronized (ITEM_VIEW_HOLDERS) {
                if (!ITEM_VIEW_HOLDERS.contains(holder)) ITEM_VIEW_HOLDERS.add(holder);
            }

            // itemPosition is set before the channel is read, so updateChannelState can find this
            // holder by position from here on.
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        // Если из адаптера удаляются viewholder'ы и добавляются аналогичные, но для других каналов или другие контроллеры, то
        // предыдущий viewholder c этой позицией нужно удалять из адаптера, чтобы не возникали ошибки при изменении состояния канала, потому что адаптер будет
        // считать что обновить этот канал может много viewHolder'ов с разными данными.
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int itemPosition, ItemViewHolder viewHolderExceptThis) {
            // Matches are collected first and removed after the loop, because removing from the
            // LinkedHashSet while iterating it would throw ConcurrentModificationException.
            Set<ItemViewHolder> itemViewHoldersToRemove = new HashSet<>();
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder itemHolder: ITEM_VIEW_HOLDERS) {
                    if (itemHolder.itemPosition == itemPosition && !itemHolder.equals(viewHolderExceptThis))
                        itemViewHoldersToRemove.add(itemHolder);
                }
                ITEM_VIEW_HOLDERS.removeAll(itemViewHoldersToRemove);
            }
        }

        @Override
        public int getItemCount() {
            return ITEMS.size();
        }

        /**
         * Each real channel goes through the same path as a live update but with active false and
         * value 0, so its cell gets mDrDisable and its countdown text is hidden.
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
         * Channel number goes to position, and position goes to holder. A number that is not shown
         * is logged and dropped. If no holder is registered at that position, nothing is drawn,
         * and the next bind reads the value from the controller instead.
         */
        void updateChannelState(int channelNumber, boolean channelActive, int channelValue) {
            int position;
            ItemViewHolder itemViewHolder;
            position = getItemPosition(channelNumber);
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position + ", channelNumber = " + channelNumber);
                return;
            }
            itemViewHolder = getViewHolderByPosition(position);
            if (itemViewHolder != null) {
                itemViewHolder.updateChannelState(channelActive, channelValue);
            }
        }

        private ItemViewHolder getViewHolderByPosition(int position) {
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder itemViewHolder : ITEM_VIEW_HOLDERS) {
                    if (itemViewHolder.itemPosition == position) return itemViewHolder;
                }
            }

            return null;
        }

        /**
         * Linear search that returns the first match, so if a number appears twice only the first
         * cell is found. Returns -1 when the number is absent; the int argument is boxed and
         * compared by value.
         */
        private int getItemPosition(int channelNumber) {
            for (int i = 0; i < ITEMS.size(); i++) {
                if (ITEMS.get(i).equals(channelNumber)) return i;
            }

            return -1;
        }

        private static final int NUMBER_UNDEFINED = -1;

        class ItemViewHolder extends RecyclerView.ViewHolder {

            final View itemView;
            final TextView tvChannelName;
            final ImageView ivChannelValue;
            final TextView tvChannelValue;
            /**
             * Position from the last onBindViewHolder. It is volatile so that a write on bind is
             * seen by a reader on another thread.
             */
            volatile int itemPosition;

            ItemViewHolder(View itemView) {
                super(itemView);
                this.tvChannelName = itemView.findViewById(R.id.channels_group_discrete_channel_name);
                this.ivChannelValue = itemView.findViewById(R.id.channels_group_discrete_channel_value);
                this.tvChannelValue = itemView.findViewById(R.id.channels_group_discrete_channel_text_value);
                this.itemView = itemView;
            }

            void updateChannelState(boolean channelActive, int channelValue) {
                updateChannelState_Image(channelActive, channelValue);
                updateChannelState_TextView(channelActive, channelValue);
            }

            private void updateChannelState_Image(boolean channelActive, int channelValue) {
                Drawable drawableImageView = getValueDrawable(channelActive, channelValue);
                ivChannelValue.setImageDrawable(drawableImageView);
            }

            /**
             * Worked cases: an inactive channel gives the disabled icon. With bit 0x8000 set,
             * 0x8000 gives active and 0xC000 gives inactive. Without that bit, 0 gives inactive
             * and any other value, such as 1 or -1, gives active.
             */
            private Drawable getValueDrawable(boolean channelActive, int channelValue) {
                if (!channelActive) return mDrDisable;
                // Bit 0x8000 marks a compared value, bit 0x4000 holds the comparison result
                if ((channelValue & 0x8000) != 0) {
                    if ((channelValue & 0x4000) != 0) return mDrInactive;
                    return mDrActive;
                }
                if (channelValue == 0) return mDrInactive;
                return mDrActive;
            }

            private void updateChannelState_TextView(boolean channelActive, int channelValue) {

                // The controller is looked up on each call. The text is shown only when the
                // channel is active, the controller is known, its firmware supports countdown
                // timers and ChannelsHelper reads the value as a countdown. Otherwise it is GONE
                // and takes no space.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (channelActive && controller != null && FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())
                        && ChannelsHelper.isChannelValueCountdownTimer(channelValue)) {
                    tvChannelValue.setVisibility(View.VISIBLE);
                    String formattedText = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
                    tvChannelValue.setText(formattedText);
                } else {
                    tvChannelValue.setVisibility(View.GONE);
                }
            }

            /**
             * A position outside ITEMS throws IndexOutOfBoundsException, which reaches
             * updatePositionAndSetItemDataByPosition and is logged there.
             */
            private int getChannelNumber() {
                synchronized (ITEMS) {
                    return ITEMS.get(itemPosition);
                }
            }

            /**
             * Exceptions from initViews are logged, not rethrown, so one failing cell does not
             * abort the bind. That cell keeps whatever its views showed before.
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
             * If the controller is unknown, the cell's views are left as they were.
             */
            private void initViews() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;
                int channelNumber = getChannelNumber();
                initChannelName(controller, channelNumber);
                initChannelValue(controller, channelNumber);
            }

            /**
             * Placeholder numbers and channels the controller does not have get an empty name.
             */
            private void initChannelName(Controller controller, int channelNumber) {
                String channelName;
                Channel channel = controller.getChannel(channelNumber);
                if (channel == null) {
                    channelName = "";
                } else {
                    channelName = channel.getName();
                }
                tvChannelName.setText(channelName);
            }

            /**
             * A missing channel clears the icon and returns, without touching the countdown text.
             * Otherwise the controller's current active state decides the icon, so a bind while
             * the controller is inactive shows the disabled icon.
             */
            private void initChannelValue(Controller controller, int channelNumber) {
                int channelValue;
                Channel channel = controller.getChannel(channelNumber);
                if (channel == null) {
                    ivChannelValue.setImageDrawable(null);
                    return;
                } else {
                    channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
                }

                boolean active = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
                updateChannelState(active, channelValue);
            }
        }

    }
}
