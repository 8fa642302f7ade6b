/*
 * Shows one controller's sensor channels 0 to 7 as cells in a five-column grid, each with a
 * channel name and a formatted value. The two-argument constructor fills the channel list, loads
 * colours and builds the adapter. The adapter keeps its own set of created view holders and finds
 * the holder bound to a channel's index to redraw it. Channel updates are filtered to the eight
 * numbers and routed through the adapter to that holder. When a cell is bound, it reads the
 * controller from ControllersManager and draws its name and value from it. Parameter and time
 * updates are ignored.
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

public class ControllersListChannelsGroupViewMeteo100_1M extends ControllersListChannelsGroupViewBase {
    private final static String TAG_LOG = "cControllersListChannelsGroupViewDiscreteChannels ";
    private final static String TAG = "1m_cControllersListChannelsGroupViewDiscreteChannels";
    private int mTextColorInactive;
    private int mTextColorActive;
    private int mTextColorDisable;
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();
    private ItemsAdapter mItemsAdapter;
    private ControllerIdentifier mControllerIdentifier;
    private final static int GRID_COLUMNS_MAX = 5;

    /**
     * Only sets up the base view: it creates no layout manager, channel list or adapter, so only
     * the two-argument constructor produces a working grid.
     */
    public ControllersListChannelsGroupViewMeteo100_1M(Context context) {
        super(context);
    }

    public ControllersListChannelsGroupViewMeteo100_1M(Context context, ControllerIdentifier controllerIdentifier) {
        super(context);
        setLayoutManager(createRvLayoutManager_Grid());
        // Must run before initAdapter, because the adapter copies CHANNELS_NUMBERS when it is
        // built; in the other order the grid would have zero items.
        initChannelsNumbers();
        mControllerIdentifier = controllerIdentifier;

        initObjects();
        initAdapter();
    }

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
        // Eight channels in five columns give one row of five cells and one row of three.
        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }

    private void initObjects() {
        initColors();
    }

    private void initColors() {
        // Colours are read once here, before the adapter exists, so every later binding can use
        // them.
        mTextColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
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

    @Override
    public void updateChannelsState(Collection<Channel> channels) {
        // Numbers outside 0 to 7 are skipped; a channel numbered 9, for example, changes nothing.
        for (Channel channel: channels) {
            if (CHANNELS_NUMBERS.contains(channel.getNumber())) {
                updateChannelState(channel);
            }
        }
    }

    private void updateChannelState(Channel channel) {
        int value = ChannelsHelper.getChannelValueAsInteger(channel);
        // Updates arriving here are always drawn as coming from an active controller.
        mItemsAdapter.updateChannelState(channel.getNumber(), true, value);
    }

    @Override
    public void updateParamsState(Collection<ControllersParameter> params) {

    }

    @Override
    public void updateTime(long time) {

    }

    //=============================================================================================


    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {
        /**
         * Returned by getItemPosition when a channel number is not in ITEMS.
         */
        private static final int NUMBER_UNDEFINED = -1;
        /**
         * Tracks created and bound holders in insertion order, so a position lookup returns the
         * first matching holder that is still registered.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
        /**
         * Private copy of the channel numbers, so a channel's index in this list is its adapter
         * position.
         */
        private final ArrayList<Integer> ITEMS = new ArrayList<>();

        ItemsAdapter(ArrayList<Integer> itemsTMP){
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(itemsTMP);
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_sensors, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(view);
            synchronized (ITEM_VIEW_HOLDERS) {
                // A new holder's itemPosition is still 0 until onBindViewHolder sets it.
                ITEM_VIEW_HOLDERS.add(viewHolder);
                return viewHolder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
            // Unregisters any other holder still recorded at this position, so
            // getViewHolderByPosition finds the one now showing it.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
            synchronized (ITEM_VIEW_HOLDERS) {
                // Re-adds a holder that was removed earlier. For example, holder A is dropped when
                // holder B is bound to position 2; if A is later bound to 5, it is registered
                // again.
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder notRemoveThisHolder) {
            // Matches are collected first and removed afterwards, because removing from the set
            // while iterating it would throw ConcurrentModificationException.
            Set<ItemViewHolder> holdersTmp = new HashSet<>();
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder holderTmp : ITEM_VIEW_HOLDERS) {
                    if (holderTmp.itemPosition == position) {
                        if (!holderTmp.equals(notRemoveThisHolder)) {
                            holdersTmp.add(holderTmp);
                        }
                    }
                }
                ITEM_VIEW_HOLDERS.removeAll(holdersTmp);
            }

        }

        @Override
        public int getItemCount() {
            return ITEMS.size();
        }

        void disableChannels() {
            synchronized (ITEMS) {
                for (Integer channelNumber : ITEMS) {
                    // Each cell gets active false and value 0, so a cell that stays visible shows
                    // the disabled colour and the undefined-value text.
                    updateChannelState(channelNumber, false, 0);
                }
            }
        }

        void updateChannelState(int channelNumber, boolean controllerActive, int value) {
            int itemPosition = getItemPosition(channelNumber);
            // Unknown channel numbers are logged and ignored.
            if (itemPosition < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + itemPosition +
                        ", channelNumber = " + channelNumber);
                return;
            }

            ItemViewHolder itemViewHolder = getViewHolderByPosition(itemPosition);

            // If no holder is registered for the position, the update is dropped; the value is
            // read from the controller again when the cell is next bound.
            if (itemViewHolder != null) {
                itemViewHolder.updateChannelState(controllerActive, value);
            }
        }

        private ItemViewHolder getViewHolderByPosition(int findItemPosition) {
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder holder : ITEM_VIEW_HOLDERS) {
                    if (holder.itemPosition == findItemPosition) {
                        return holder;
                    }
                }
            }
            return null;
        }

        private int getItemPosition(int channelNumber) {
            // Linear search over ITEMS: channel 3 gives index 3, and a number not in the list
            // gives NUMBER_UNDEFINED.
            for (int i = 0; i < ITEMS.size(); i++) {
                Integer number = ITEMS.get(i);
                if (number.equals(channelNumber)) {
                    return i;
                }
            }
            return NUMBER_UNDEFINED;
        }

        //---------------------------------------------------------------------------------------------

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final View itemView;
            final TextView tvChannelName;
            final TextView tvChannelValue;
            /**
             * Written on each bind and read by adapter lookups on the update path.
             */
            volatile int itemPosition;

            ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                tvChannelName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                tvChannelValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);

                this.itemView = itemView;
            }

            void updateChannelState(boolean controllerActive, int value) {
                // Visibility is decided first. Both -10000 and VALUE_UNDEFINED hide the name and
                // the value and leave the colour and text untouched.
                if ((value != -10000) && (value != ChannelsHelper.VALUE_UNDEFINED)) {
                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.VISIBLE);

                } else {
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                    return;
                }

                //цвет
                int textColor = getTextColor(controllerActive);
                tvChannelValue.setTextColor(textColor);

                //текст
                String valueStr = mapChannelValue(controllerActive, value);
                tvChannelValue.setText(valueStr);
            }

            private int getTextColor(boolean controllerActive) {
                // An inactive controller gives the disabled colour; an active one gives
                // mTextColorInactive. The accent colour is not used here.
                if ( ! controllerActive) {
                    return mTextColorDisable;
                }

                return mTextColorInactive;
            }

            private String mapChannelValue(boolean controllerActive, int value) {
                String mappedValue;

                // Any value from an inactive controller is shown as the undefined-value string
                // instead of a number.
                if ((!controllerActive) || (value == ChannelsHelper.VALUE_UNDEFINED)) {
                    Context context = AppCore.getContext();
                    mappedValue = context.getString(R.string.in_channel_value_undefined);
                    return mappedValue;
                }

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                // Without a controller the raw integer is shown with no unit.
                if (controller == null) {
                    mappedValue = String.valueOf(value);
                    return mappedValue;
                }

                String measure = "";

                // The channel number comes from the holder's bound position, not from the caller.
                // For example, a holder at position 1 formats its value with convertHumidityForUi
                // and appends MEA_HUMIDITY.
                int channelNumber = getChannelNumber();
                switch (channelNumber) {
                case 0:
                    mappedValue = ModeSensorHelper.convertTemperatureForUi(value);
                    measure = ModeSensorHelper.MEA_TEMPERATURE;
                    break;
                case 1:
                    mappedValue = ModeSensorHelper.convertHumidityForUi(value);
                    measure = ModeSensorHelper.MEA_HUMIDITY;
                    break;
                case 2:
                    mappedValue = ModeSensorHelper.convertPressureForUi(value);
                    measure = ModeSensorHelper.MEA_PRESSURE;
                    break;
                case 3:
                    mappedValue = ModeSensorHelper.convertLuminosityForUi(value);
                    measure = ModeSensorHelper.MEA_LUMINOSITY;
                    break;
                case 4:
                    mappedValue = ModeSensorHelper.convertCO2ForUi(value);
                    measure = ModeSensorHelper.MEA_CO2;
                    break;
                case 5:
                    mappedValue = ModeSensorHelper.convertDustForUi(value);
                    measure = ModeSensorHelper.MEA_DUST;
                    break;
                // Channels 5 and 6 share the same dust conversion and unit.
                case 6:
                    mappedValue = ModeSensorHelper.convertDustForUi(value);
                    measure = ModeSensorHelper.MEA_DUST;
                    break;
                case 7:
                    // Channel 7 gets its own conversion and, since measure stays empty, no unit
                    // suffix.
                    mappedValue = ModeSensorHelper.convertDustForUi_AqiChannel(value);
                    break;
                default:// default, for undefined
                    // Any number outside 0 to 7, including the undefined number from
                    // getChannelNumber, is shown raw.
                    mappedValue = String.valueOf(value);
                    break;
                }

                return mappedValue + measure;
            }

            private int getChannelNumber() {
                try {
                    synchronized (ITEMS) {
                        // Maps the bound position back to its channel number; with the fixed list,
                        // position 4 gives channel 4.
                        return ITEMS.get(itemPosition);
                    }
                } catch (Exception e) {
                    // A position outside ITEMS throws; it is logged here and
                    // CHANNEL_NUMBER_UNDEFINED is returned instead.
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNumber() Exception = "+e +", itemPosition = "+itemPosition+", ITEMS = "+Arrays.toString(ITEMS.toArray()));
                }

                return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
            }

            void updatePositionAndSetItemDataByPosition(int position) {
                // The position must be stored before initViews, because the name and value lookups
                // derive the channel number from it.
                itemPosition = position;

                try {
                    initViews();

                } catch (Exception e) {
                    // Failures while drawing are logged so that binding does not crash the list.
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = "+e);
                }
            }

            private void initViews() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                // With no controller, a recycled holder keeps whatever name and value text its
                // previous binding left.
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
                // A failed position lookup leaves the name unchanged.
                if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    return;
                }

                String name = getChannelName(channelNumber);

                tvChannelName.setText(name);
            }

            @NonNull
            private String getChannelName(int channelNumber) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return getChannelName_Default(channelNumber);
                }

                Channel channel = controller.getChannel(channelNumber);
                if (channel == null) {
                    return getChannelName_Default(channelNumber);
                }

                // A channel known to the controller uses its own name; otherwise the built-in name
                // for that number is used.
                return channel.getName();
            }

            @NonNull
            private String getChannelName_Default(int channelNumber) {
                switch (channelNumber) {
                    case 0:
                        return ModeSensorHelper.getDefaultChannelNameTemperature();
                    case 1:
                        return ModeSensorHelper.getDefaultChannelNameHumidity();
                    case 2:
                        return ModeSensorHelper.getDefaultChannelNamePressure();
                    case 3:
                        return ModeSensorHelper.getDefaultChannelNameLuminosity();
                    case 4:
                        return ModeSensorHelper.getDefaultChannelNameCO2();
                    case 5:
                        return ModeSensorHelper.getDefaultChannelNameDust_1_0();
                    case 6:
                        return ModeSensorHelper.getDefaultChannelNameDust_2_5();
                    case 7:
                        return ModeSensorHelper.getDefaultChannelNameDustAqi();
                    default: // default, for undefined
                        // Numbers without a built-in name get an empty label.
                        return "";
                }
            }

            private void initChannelValue(Controller controller) {
                int value;
                Channel channel = controller.getChannel(getChannelNumber());
                if (channel == null) {
                    // A channel missing from the controller takes VALUE_UNDEFINED, which hides the
                    // cell's name and value.
                    value = ChannelsHelper.VALUE_UNDEFINED;
                }
                else {
                    value = ChannelsHelper.getChannelValueAsInteger(channel);
                }
                // Unlike updates that arrive through updateChannelsState, a bind asks the manager
                // whether the controller is active.
                updateChannelState(
                        ControllersManager.getInstance().isControllerActive(mControllerIdentifier),
                        value
                );
            }
        }
    }
}
