/*
 * Shows one Hover100 controller as a fixed five-column grid of sixteen cells. Eight cells hold
 * channels 0 to 7 in a set arrangement, and the rest hold the placeholder number. Each real cell
 * shows a channel name and its integer value as text. Live values come in through
 * updateChannelsState and are routed by the adapter from channel number to position to the holder
 * bound there. disableAllItems pushes every real channel as inactive with value zero. The adapter
 * prunes its set of bound holders on each bind, so each position is answered by a single holder.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Hover100Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllersListChannelsGroupViewHover100 extends ControllersListChannelsGroupViewBase {

    private static final String TAG = "1m_cControllersListChannelsGroupViewThermo6";
    private static final String TAG_LOG = "cControllersListChannelsGroupViewThermo6 ";

    /**
     * Cell order for the grid. The list is also the membership filter for incoming updates, which
     * is why it holds several copies of the placeholder number.
     */
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();

    private ControllerIdentifier mControllerIdentifier;

    private int mTextColorInactive;
    private int mTextColorDisable;

    private ItemsAdapter mItemsAdapter;

    public ControllersListChannelsGroupViewHover100(Context context) {super(context);}

    /**
     * initChannelsNumbers must run before initAdapter, because the adapter copies the list when it
     * is built. The colors must exist before any bind reads them.
     */
    public ControllersListChannelsGroupViewHover100(Context context, ControllerIdentifier controllerIdentifier) {
        super(context);
        setLayoutManager(createRvLayoutManager_Grid());
        initChannelsNumbers();
        mControllerIdentifier = controllerIdentifier;
        initObjects();
        initAdapter();
    }

    /**
     * With five columns, row one has channels 0 and 1 in columns two and four, and row two has 5
     * and 4 in the same columns. Row three has 2, 3, 6 and 7 in columns one, two, four and five.
     * The sixteenth entry, a placeholder, starts a fourth row.
     */
    private void initChannelsNumbers() {
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(0);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(1);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(5);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(4);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(2);
        CHANNELS_NUMBERS.add(3);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(6);
        CHANNELS_NUMBERS.add(7);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
    }

    /**
     * Span count of the grid: five cells per row, which fixes the arrangement set up in
     * initChannelsNumbers.
     */
    private static final int GRID_COLUMNS_MAX = 5;

    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }

    private void initObjects() {
        initColors();
    }

    /**
     * Resolved once against the application context. Active cells use the main light text color
     * and disabled cells the disable color.
     */
    private void initColors() {
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    private void initAdapter() {
        mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS);
        setAdapter(mItemsAdapter);
    }

    // ControllersListChannelsGroupViewBase ===========================================================================================

    @Override
    public void disableAllItems() {
        // Real channels are sent active false with value 0, so any cell left visible shows the
        // disable color and the undefined-value string.
        mItemsAdapter.disableChannels();
    }

    @Override
    public void updateChannelsState(Collection<Channel> channels) {
        // Only numbers present in the grid list are forwarded; any other channel number is dropped
        // here.
        for (Channel channel : channels) {
            if (CHANNELS_NUMBERS.contains(channel.getNumber())) updateChannelState(channel);
        }
    }

    /**
     * Every pushed update is treated as active; ChannelsHelper reduces the channel to an int
     * first.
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
     * Same adapter scheme as the discrete view, but each holder has only name and value text
     * views, inflated from the sensors item layout.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        private final ArrayList<Integer> ITEMS = new ArrayList<>();
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        ItemsAdapter(ArrayList<Integer> channelsNumbers) {
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(channelsNumbers);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_sensors, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);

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

            holder.updatePositionAndSetItemDataByPosition(position);
        }

        // Если из адаптера удаляются viewholder'ы и добавляются аналогичные, но для других каналов или другие Hover100, то
        // предыдущий viewholder c этой позицией нужно удалять из адаптера, чтобы не возникали ошибки при изменении состояния канала, потому что адаптер будет
        // считать что обновить этот канал может много viewHolder'ов с разными данными.
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int itemPosition, ItemViewHolder viewHolderExceptThis) {
            // Matches are gathered and removed after the loop, so the set is never changed while
            // it is being iterated.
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

        void disableChannels() {

            synchronized (ITEMS) {
                for (Integer channelNumber : ITEMS) {
                    // Placeholder entries are skipped, so placeholder cells are not touched by
                    // this loop.
                    if (channelNumber.equals(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)) continue;
                    updateChannelState(channelNumber, false, 0);
                }
            }
        }

        /**
         * Channel number goes to position, and position goes to holder. An unknown number is
         * logged and dropped, and a position with no registered holder is skipped.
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
         * Linear search returning the first match, or -1. Searching for the placeholder number
         * would stop at index 0, the first placeholder.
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
            final TextView tvChannelValue;

            /**
             * Position from the last bind. It is volatile so that a write on bind is seen by a
             * reader on another thread.
             */
            volatile int itemPosition;

            ItemViewHolder(View itemView) {
                super(itemView);
                this.tvChannelName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                this.tvChannelValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);
                this.itemView = itemView;
            }

            /**
             * A value of exactly -10000 or VALUE_UNDEFINED hides both the name and the value.
             * Otherwise both are shown: active with 235 gives the main light color and "235", and
             * inactive gives the disable color and the undefined-value string.
             */
            void updateChannelState(boolean channelActive, int channelValue) {
                if (channelValue == -10000 || channelValue == ChannelsHelper.VALUE_UNDEFINED) {
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                } else {
                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.VISIBLE);
                    int textColor = getTextColor(channelActive);
                    tvChannelValue.setTextColor(textColor);
                    String text = mapChannelValue(channelActive, channelValue);
                    tvChannelValue.setText(text);
                }
            }

            /**
             * Active channels get mTextColorInactive, the main light text color; only disabled
             * ones get the disable color.
             */
            private int getTextColor(boolean channelActive) {
                if (!channelActive) return mTextColorDisable;
                return mTextColorInactive;
            }

            /**
             * An inactive controller or an undefined value yields the undefined-value string.
             * Every other path returns the plain decimal value, so 42 becomes "42" whether or not
             * the controller is found.
             */
            private String mapChannelValue(boolean controllerActive, int channelValue) {
                if (!controllerActive || channelValue == ChannelsHelper.VALUE_UNDEFINED) return AppCore.getContext().getString(R.string.in_channel_value_undefined);
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return String.valueOf(channelValue);

                getChannelNumber();
                return String.valueOf(channelValue);
            }

            /**
             * A position outside ITEMS is caught here, logged together with the list contents, and
             * returned as CHANNEL_NUMBER_UNDEFINED. Callers then treat the cell like a
             * placeholder.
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
             * Exceptions from initViews are logged, not rethrown, so a failing cell keeps its
             * previous content and the bind goes on.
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
             * If the controller is unknown, the cell is left unchanged.
             */
            private void initViews() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;
                initChannelName();
                initChannelValue(controller);
            }

            /**
             * Placeholder cells return before setting any text, so they keep what the layout or an
             * earlier bind left. A real channel the controller lacks gets Hover100Helper's default
             * name.
             */
            private void initChannelName() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;

                int channelNumber = getChannelNumber();
                if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return;

                String channelName;
                Channel channel = controller.getChannel(channelNumber);
                if (channel == null) {
                    channelName = Hover100Helper.getDefaultChannelName(channelNumber);
                } else {
                    channelName = channel.getName();
                }
                tvChannelName.setText(channelName);
            }

            /**
             * A channel the controller lacks becomes VALUE_UNDEFINED, which updateChannelState
             * hides. Otherwise the value and the controller's current active state decide the
             * color and text.
             */
            private void initChannelValue(Controller controller) {
                int channelValue;
                Channel channel = controller.getChannel(getChannelNumber());
                if (channel == null) {
                    channelValue = ChannelsHelper.VALUE_UNDEFINED;
                } else {
                    channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
                }

                boolean active = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
                updateChannelState(active, channelValue);
            }
        }

    }
}
