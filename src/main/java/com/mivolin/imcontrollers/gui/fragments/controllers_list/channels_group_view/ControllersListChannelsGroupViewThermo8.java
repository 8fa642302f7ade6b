/*
 * Shows the eight channels numbered 0 to 7 of one controller as a four-column grid of cells, each
 * with a name and a value. The constructor fixes the channel list, the colours and the adapter.
 * After that, callers push data through updateChannelsState or disableAllItems. Each push maps a
 * channel number to its adapter position, then to the view holder that last bound that position.
 * When no bound holder claims the position the push is dropped, and binding rereads the channel
 * from ControllersManager so that cell catches up when it is bound again.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo8Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllersListChannelsGroupViewThermo8 extends ControllersListChannelsGroupViewBase {

    private static final String TAG = "1m_cControllersListChannelsGroupViewThermo8";

    private static final String           TAG_LOG             = "cControllersListChannelsGroupViewThermo8 ";
    private static final int              GRID_COLUMNS_MAX    = 4;
    /**
     * Channel numbers in display order, so a number's index in this list is its adapter position;
     * initChannelsNumbers fills it once and the adapter takes a copy.
     */
    private final        ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<Integer>();

    // region local objects

    private ControllerIdentifier mControllerIdentifier;
    /**
     * Applied to the value text while the controller is active (see getTextColor).
     */
    private int                  mTextColorInactive;
    private int                  mTextColorDisable;
    private ItemsAdapter mItemsAdapter;

    // endregion local objects

    // region constructors

    public ControllersListChannelsGroupViewThermo8(Context context) {
        super(context);
    }


    /**
     * Order matters: the channel list must be filled before initAdapter copies it, and
     * mControllerIdentifier must be set before any binding looks up the controller.
     */
    public ControllersListChannelsGroupViewThermo8(Context context, ControllerIdentifier ci) {
        super(context);
        setLayoutManager(createRvLayoutManager_Grid());
        initChannelsNumbers();
        mControllerIdentifier = ci;
        initObjects();
        initAdapter();
    }

    // endregion constructors

    // region init methods

    private void initChannelsNumbers() {
        CHANNELS_NUMBERS.add(0);
        CHANNELS_NUMBERS.add(1);
        CHANNELS_NUMBERS.add(2);
        CHANNELS_NUMBERS.add(3);
        CHANNELS_NUMBERS.add(4);
        CHANNELS_NUMBERS.add(5);
        CHANNELS_NUMBERS.add(6);
        CHANNELS_NUMBERS.add(7);
    }


    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
        // Eight channels in four columns give two rows.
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

    // endregion init methods


    @Override
    public void disableAllItems() {
        // Each channel gets isActive false and value 0, so unless 0 is one of the hide markers the
        // cell shows the undefined-value string in the disabled colour.
        mItemsAdapter.disableChannels();
    }

    // region update UI data

    @Override
    public void updateChannelsState(Collection<Channel> channels) {
        for (Channel channel : channels) {
            // Channels outside 0 to 7 are skipped, and every update that passes is marked active,
            // so values use the active colour.
            if (CHANNELS_NUMBERS.contains(channel.getNumber())) {
                updateChannelState(channel);
            }
        }
    }


    private void updateChannelState(Channel channel) {
        final int channelStateValue = ChannelsHelper.getChannelValueAsInteger(channel);
        mItemsAdapter.updateChannelState(channel.getNumber(), true, channelStateValue);
    }


    @Override
    public void updateParamsState(Collection<ControllersParameter> items) {
        // nothing
    }


    @Override
    public void updateTime(long time) {
        // nothing
    }

    // endregion update UI data

    // region ItemsAdapter

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        private static final int NUMBER_UNDEFINED = -1;
        /**
         * Holders created or bound so far, searched by the position each last bound so pushed
         * updates reach the right cell; a holder added in onCreateViewHolder reports position 0
         * until it is bound.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
        private final ArrayList<Integer>            ITEMS             = new ArrayList<Integer>();

        // region constructors

        ItemsAdapter(ArrayList<Integer> channelsParameters) {
            // Copies the numbers, so later changes to the caller's list do not reach the adapter.
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(channelsParameters);
            }
        }

        // endregion constructors

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_channels_group_sensors, parent, false);
            final ItemViewHolder itemViewHolder = new ItemViewHolder(v);
            // add to view holders collection
            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(itemViewHolder);
            }
            return itemViewHolder;
        }


        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {

            // remove other view holders bound to this position, except this holder
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

            // add holder to view holders collection
            synchronized (ITEM_VIEW_HOLDERS) {
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }

            // The position must be stored before reading channel data, because getChannelNumber
            // indexes ITEMS by itemPosition.
            holder.updatePositionAndSetItemDataByPosition(position);
        }


        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position,
                                                                         ItemViewHolder holder) {
            final Set<ItemViewHolder> foundViewHolders = new HashSet<>();
            synchronized (ITEM_VIEW_HOLDERS) {
                // A recycled holder rebound elsewhere already carries its new position, so only
                // stale holders still claiming this position are dropped, leaving
                // getViewHolderByPosition one answer.
                for (ItemViewHolder h : ITEM_VIEW_HOLDERS) {
                    if (h.itemPosition == position &&
                            !h.equals(holder)) {
                        foundViewHolders.add(h);
                    }
                }
                // Removal happens after the loop, because removing from the set while iterating it
                // would throw ConcurrentModificationException.
                ITEM_VIEW_HOLDERS.removeAll(foundViewHolders);
            }
        }


        @Override
        public int getItemCount() {
            return ITEMS.size();
        }


        void disableChannels() {
            synchronized (ITEMS) {
                for (Integer channelNumber : ITEMS) {
                    updateChannelState(channelNumber, false, 0);
                }
            }
        }


        void updateChannelState(int channelNumber, boolean isActive, int value) {
            // Example: channel 5 maps to position 5 because ITEMS holds 0 to 7 in order; a number
            // such as 9 gives -1 and only a log line.
            final int position = getItemPosition(channelNumber);
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position + ", channelNumber = " + channelNumber);
                return;
            }

            // Null when no holder claims the position; the update is lost and the cell is refilled
            // from ControllersManager on its next bind.
            final ItemViewHolder vh = getViewHolderByPosition(position);
            if (vh == null) {
                return;
            }
            vh.updateChannelState(isActive, value);
        }


        private ItemViewHolder getViewHolderByPosition(int position) {
            ItemViewHolder result = null;
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder h : ITEM_VIEW_HOLDERS) {
                    // The first match in insertion order wins.
                    if (h.itemPosition == position) {
                        result = h;
                        break;
                    }
                }
            }

            return result;
        }


        private int getItemPosition(int channelNumber) {
            for (int i = 0; i < ITEMS.size(); i++) {
                // equals compares the Integer against the autoboxed int, so values are compared,
                // not references.
                if (ITEMS.get(i).equals(channelNumber)) {
                    return i;
                }
            }
            return NUMBER_UNDEFINED;
        }

        // region ItemViewHolder

        class ItemViewHolder extends RecyclerView.ViewHolder {

            // region local objects

            final TextView tvChannelName;
            final TextView tvChannelValue;
            final View     itemView;

            volatile int itemPosition;

            // endregion local objects

            ItemViewHolder(View itemView) {
                super(itemView);
                tvChannelName = (TextView) itemView.findViewById(R.id.channels_group_sensor_channel_name);
                tvChannelValue = (TextView) itemView.findViewById(R.id.channels_group_sensor_channel_value);
                this.itemView = itemView;
            }


            void updateChannelState(boolean isActive, int channelStateValue) {
                // Either marker hides both the name and the value; any other value shows both.
                if (channelStateValue == -10000 ||
                        channelStateValue == ChannelsHelper.VALUE_UNDEFINED) {
                    tvChannelName.setVisibility(View.GONE);

                    tvChannelValue.setVisibility(View.GONE);
                } else {
                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.VISIBLE);
                    tvChannelValue.setTextColor(getTextColor(isActive));
                    tvChannelValue.setText(mapChannelValue(isActive, channelStateValue));
                }
            }


            private int getTextColor(boolean isActive) {
                if (!isActive) {
                    return mTextColorDisable;
                }
                return mTextColorInactive;
            }


            private String mapChannelValue(boolean isControllerActive, int channelValue) {
                // An inactive controller or an undefined value both yield the undefined string,
                // before any unit is added.
                if (!isControllerActive ||
                        channelValue == ChannelsHelper.VALUE_UNDEFINED) {
                    return AppCore.getContext().getString(R.string.in_channel_value_undefined);
                }

                // Without a controller the raw number is shown with no unit.
                if (ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier) == null) {
                    return String.valueOf(channelValue);
                }

                String result = "";
                String unit = "";

                // The channel number comes from ITEMS at itemPosition, not from the pushed
                // channel; 0 to 7 get the temperature conversion plus its unit, and any other
                // number prints raw.
                switch (getChannelNumber()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        result = ModeSensorHelper.convertTemperatureForUi(channelValue);
                        unit = ModeSensorHelper.MEA_TEMPERATURE;
                        break;

                    default:
                        result = String.valueOf(channelValue);
                }

                return result + unit;
            }


            private int getChannelNumber() {
                // An itemPosition outside ITEMS throws here; the exception is logged and
                // CHANNEL_NUMBER_UNDEFINED is returned instead.
                try {
                    synchronized (ITEMS) {
                        return ITEMS.get(itemPosition);
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNumber() Exception = " + e + ", itemPosition = " + itemPosition + ", ITEMS = " + Arrays.toString(ITEMS.toArray()));
                    return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
                }
            }


            void updatePositionAndSetItemDataByPosition(int position) {
                itemPosition = position;
                // Exceptions while filling the views are logged and swallowed, so one failing cell
                // does not abort binding.
                try {
                    initViews();

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }


            private void initViews() {
                final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                // With no controller the cell keeps whatever it showed from an earlier bind.
                if (controller == null) {
                    return;
                }

                initChannelName();
                initChannelValue(controller);
            }


            private void initChannelName() {
                final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }

                final int channelNumber = getChannelNumber();
                // The name stays unchanged when the position has no channel number.
                if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    return;
                }

                final Channel channel = controller.getChannel(channelNumber);
                // Falls back to the helper's default name when the controller has no such channel.
                final String channelName = channel == null ? Thermo8Helper.getDefaultChannelName(channelNumber) : channel.getName();
                tvChannelName.setText(channelName);
            }


            private void initChannelValue(final Controller controller) {
                final Channel channel = controller.getChannel(getChannelNumber());
                // A missing channel maps to VALUE_UNDEFINED, which hides both views.
                final int value = channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
                // Unlike pushed updates, activity here is read from ControllersManager.
                updateChannelState(ControllersManager.getInstance().isControllerActive(mControllerIdentifier), value);
            }
        }

        // endregion ItemViewHolder
    }

    // endregion ItemsAdapter
}
