/*
 * Shows one controller's sensor channels as a five-column grid of name/value cells. A fixed table
 * maps each grid position to a channel number, and CHANNEL_NUMBER_UNDEFINED entries are blank
 * cells. The adapter keeps a set of live view holders tagged with the position each last bound, so
 * pushed channel values can reach the holder on screen without notifying the adapter. On bind, a
 * holder reads the controller from ControllersManager and fills its name and value;
 * updateChannelsState and disableAllItems later redraw only cells that are currently bound. Only
 * the two-argument constructor builds the grid and adapter.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.AnaviThermoHelper;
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

public class ControllersListChannelsGroupViewAnaviThermo extends ControllersListChannelsGroupViewBase {

    private final static String TAG                   = "1m_cControllersListChannelsGroupViewDiscreteChannels";
    private final static String TAG_LOG      = "cControllersListChannelsGroupViewDiscreteChannels ";
    /**
     * With the 16 table entries this gives four rows, and the last row holds only channel 11.
     */
    private static final int    GRID_COLUMNS_MAX      = 5;
    /**
     * Filled once in the constructor and copied into the adapter; updateChannelsState also uses it
     * as a filter for incoming channels.
     */
    private final        ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();

    private ControllerIdentifier mControllerIdentifier;
    private ItemsAdapter         mItemsAdapter;
    private int                  mTextColorInactive, mTextColorDisable;

    public ControllersListChannelsGroupViewAnaviThermo(Context context) {
        super(context);
    }

    public ControllersListChannelsGroupViewAnaviThermo(Context context, ControllerIdentifier controllerIdentifier) {
        super(context);
        final LayoutManager mLayoutManager = createRvLayoutManager_Grid();
        setLayoutManager(mLayoutManager);

        // Must run before initAdapter, because the adapter copies this list when it is built;
        // called later, it would leave the grid empty.
        initChannelsNumbers();

        // Set before the adapter exists, because every bind looks the controller up by this
        // identifier.
        mControllerIdentifier = controllerIdentifier;
        initObjects();
        initAdapter();
    }

    // Order of the grid cells; CHANNEL_NUMBER_UNDEFINED entries are empty cells
    private void initChannelsNumbers() {
        // Read in rows of five: 0, 1, 2 and two blanks; 3, 4, 5 and two blanks; 6 to 10; then 11
        // alone, so for example channel 3 sits at position 5.
        CHANNELS_NUMBERS.add(0);
        CHANNELS_NUMBERS.add(1);
        CHANNELS_NUMBERS.add(2);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(3);
        CHANNELS_NUMBERS.add(4);
        CHANNELS_NUMBERS.add(5);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        CHANNELS_NUMBERS.add(6);
        CHANNELS_NUMBERS.add(7);
        CHANNELS_NUMBERS.add(8);
        CHANNELS_NUMBERS.add(9);
        CHANNELS_NUMBERS.add(10);
        CHANNELS_NUMBERS.add(11);
    }

    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }

    private void initObjects() {
        initColors();
    }

    private void initColors() {
        // getTextColor returns mTextColorInactive when a channel is active and mTextColorDisable
        // when it is not.
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    private void initAdapter() {
        mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS);
        setAdapter(mItemsAdapter);
    }

    @Override
    public void disableAllItems() {
        // Each non-blank cell is redrawn as inactive with value 0, so any cell still shown gets
        // the undefined-value text in the disable colour.
        mItemsAdapter.disableChannels();
    }

    @Override
    public void updateChannelsState(Collection<Channel> channels) {
        for (Channel channel : channels) {
            // Channels whose number is not in the table are skipped.
            if (CHANNELS_NUMBERS.contains(channel.getNumber())) {
                updateChannelState(channel);
            }
        }
    }

    @Override
    public void updateParamsState(Collection<ControllersParameter> controllersParameters) {
        // do nothing
    }

    @Override
    public void updateTime(long time) {
        // do nothing
    }

    private void updateChannelState(Channel channel) {
        final int value = ChannelsHelper.getChannelValueAsInteger(channel);
       // Always passes active as true; the value appears only if a holder is currently bound to
       // that channel's position.
       mItemsAdapter.updateChannelState(channel.getNumber(), true, value);
    }

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        /**
         * Returned by getItemPosition when a channel number is not in ITEMS.
         */
        private static final int                      NUMBER_UNDEFINED = -1;
        private final        ArrayList<Integer>       ITEMS            = new ArrayList<>();
        /**
         * Holds every holder created or bound; the LinkedHashSet keeps insertion order, so
         * getViewHolderByPosition returns the earliest added holder for a position.
         */
        private final        LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        ItemsAdapter(ArrayList<Integer> items) {
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(items);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.item_channels_group_sensors, parent, false);
            final ItemViewHolder viewHolder = new ItemViewHolder(view);
            synchronized (ITEM_VIEW_HOLDERS) {
                // Registered before its first bind, while itemPosition still holds the int default
                // 0.
                ITEM_VIEW_HOLDERS.add(viewHolder);
                return viewHolder;
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Drops other holders still tagged with this position, so each position has one holder
            // and updates go to the one just bound; for example, if holder A showed position 5 and
            // holder B now binds 5, A is removed and B receives channel 3 values.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
            synchronized (ITEM_VIEW_HOLDERS) {
                // Re-adds this holder if an earlier bind of another holder to its old position
                // removed it.
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }

            // Sets the position before filling the views, because getChannelNumber reads
            // itemPosition.
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder holder) {
            final Set<ItemViewHolder> thisViewHolders = new HashSet<>();

            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder currentVH : ITEM_VIEW_HOLDERS) {
                    if ((currentVH.itemPosition == position) && !currentVH.equals(holder)) {
                        thisViewHolders.add(currentVH);
                    }
                }
                ITEM_VIEW_HOLDERS.removeAll(thisViewHolders);
            }
        }

        @Override
        public int getItemCount() {
            return ITEMS.size();
        }

        void disableChannels() {
            synchronized (ITEMS) {
                for (Integer channelNumber : ITEMS) {
                    // The CHANNEL_NUMBER_UNDEFINED entries are empty cells and stay blank.
                    if (channelNumber.equals(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)) continue;
                    // Inactive makes mapChannelValue return the undefined-value string whatever
                    // the value.
                    final boolean channelIsActive = false;
                    final int value = 0;
                    updateChannelState(channelNumber, channelIsActive, value);
                }
            }
        }

        void updateChannelState(int channelNumber, boolean channelIsActive, int channelValue) {
            // For example, channel 7 maps to position 11; a number not in the table gives -1,
            // which is logged and the update dropped.
            final int itemPosition = getItemPosition(channelNumber);
            if (itemPosition < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + itemPosition + ", channelNumber = " + channelNumber);
                return;
            }
            // Null when no holder is tagged with that position, for example a cell scrolled away;
            // the update is then lost, and the next bind rereads the value from the controller.
            final ItemViewHolder viewHolder = getViewHolderByPosition(itemPosition);
            if (viewHolder != null) {
                viewHolder.updateChannelState(channelIsActive, channelValue);
            }
        }

        private ItemViewHolder getViewHolderByPosition(int position) {
            synchronized (ITEM_VIEW_HOLDERS) {
                ItemViewHolder result = null;
                for (ItemViewHolder currentVH : ITEM_VIEW_HOLDERS) {
                    if (currentVH.itemPosition == position) {
                        result = currentVH;
                        break;
                    }
                }
                return result;
            }
        }

        private int getItemPosition(int channelNumber) {
            int position = NUMBER_UNDEFINED;
            // Linear scan that returns the first match, so a repeated number always resolves to
            // its lowest position.
            for (int i = 0; i < ITEMS.size(); i++) {
                if (ITEMS.get(i).equals(channelNumber)) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            final View     itemView;
            final TextView tvChannelName, tvChannelValue;
            /**
             * Position from the last bind; volatile so a bind's write is seen by any thread that
             * reads it during lookups.
             */
            volatile int itemPosition;

            ItemViewHolder(View itemView) {
                super(itemView);
                tvChannelName  = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                tvChannelValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);
                this.itemView = itemView;
            }

            void updateChannelState(boolean isActive, int channelValue) {
                // Either sentinel hides both texts and leaves the cell blank; any other value
                // makes both visible again, since holders are reused.
                if (channelValue == -10000 || channelValue == ChannelsHelper.VALUE_UNDEFINED) {
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                } else {
                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.VISIBLE);
                    final int textColor = getTextColor(isActive);
                    tvChannelValue.setTextColor(textColor);
                    final String channelValueString = mapChannelValue(isActive, channelValue);
                    tvChannelValue.setText(channelValueString);
                }
            }

            private int getTextColor(boolean isActive) {
                if (!isActive) {
                    return mTextColorDisable;
                } else {
                    return mTextColorInactive;
                }
            }

            private String mapChannelValue(boolean channelIsActive, int channelValue) {
                final String channelValueString;
                // The undefined-value string is returned without a unit.
                if (!channelIsActive || channelValue == ChannelsHelper.VALUE_UNDEFINED) {
                    channelValueString = AppCore.getContext().getString(R.string.in_channel_value_undefined);
                } else {
                    final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) {
                        // Without a controller the raw integer is shown with no unit.
                        return String.valueOf(channelValue);
                    }
                    // The channel comes from the bound position, not from a parameter; for
                    // example, position 11 gives channel 7, formatted as CO2.
                    final int channelNumber = getChannelNumber();
                    String unitSymbol = "";
                    switch (channelNumber) {
                        case 0:
                        case 2:
                        case 3:
                            channelValueString = ModeSensorHelper.convertTemperatureForUi(channelValue);
                            unitSymbol = ModeSensorHelper.MEA_TEMPERATURE;
                            break;
                        case 1:
                        case 4:
                            channelValueString = ModeSensorHelper.convertHumidityForUi(channelValue);
                            unitSymbol = ModeSensorHelper.MEA_HUMIDITY;
                            break;
                        case 5:
                            channelValueString = ModeSensorHelper.convertPressureForUi(channelValue);
                            unitSymbol = ModeSensorHelper.MEA_PRESSURE;
                            break;
                        case 6:
                            channelValueString = ModeSensorHelper.convertLuminosityForUi(channelValue);
                            unitSymbol = ModeSensorHelper.MEA_LUMINOSITY;
                            break;
                        case 7:
                            channelValueString = ModeSensorHelper.convertCO2ForUi(channelValue);
                            unitSymbol = ModeSensorHelper.MEA_CO2;
                            break;
                        case 8:
                        case 9:
                            channelValueString = ModeSensorHelper.convertDustForUi(channelValue);
                            unitSymbol = ModeSensorHelper.MEA_DUST;
                            break;
                        case 10:
                            // No unit symbol is set here, so unitSymbol stays empty.
                            channelValueString = ModeSensorHelper.convertDustForUi_AqiChannel(channelValue);
                            break;
                        case 11:
                            channelValueString = ModeSensorHelper.convertADCForUi_Channel(channelValue);
                            unitSymbol = ModeSensorHelper.MEA_ADC;
                            break;
                        default:
                            // Also covers CHANNEL_NUMBER_UNDEFINED returned by getChannelNumber
                            // after a failed lookup.
                            channelValueString = String.valueOf(channelValue);
                            break;
                    }
                    // For example, channel 5 gives the converted pressure string followed by
                    // MEA_PRESSURE.
                    return channelValueString + unitSymbol;
                }
                return channelValueString;
            }

            private int getChannelNumber() {
                try {
                    synchronized (ITEMS) {
                        // A position outside ITEMS makes get throw; the catch logs the position
                        // and table and returns CHANNEL_NUMBER_UNDEFINED.
                        return ITEMS.get(itemPosition);
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNumber() Exception = " + e + ", itemPosition = " + itemPosition + ", ITEMS = " + Arrays.toString(ITEMS.toArray()));
                    return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
                }
            }

            void updatePositionAndSetItemDataByPosition(int position) {
                try {
                    itemPosition = position;
                    // Exceptions from filling the views are logged, so a bind never throws.
                    initViews();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            private void initViews() {
                final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    // Without a controller the views keep whatever a recycled holder last showed.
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
                // Blank cells get no name and keep their existing text.
                if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    return;
                }

                String name = "";
                final String defaultCo2Name = "I2C";
                final String defaultDht22Name = "DHT22";
                final String defaultDs18Name = "DS18";
                // Starts from the sensor title derived from the controller parameters, or "I2C"
                // when that title equals the undefined string; only channels 3 to 5 without a
                // channel object keep this value, and every other case overwrites it.
                name = ModeSensorHelper.getSensorTitleBySensorType(AnaviThermoHelper.getSensorTypeTempHumPressure(controller.getParameters()));
                if (name.equals(AppCore.getContext().getString(R.string.undefined))) {
                    name = defaultCo2Name;
                }
                final Channel channel = controller.getChannel(channelNumber);
                switch (channelNumber) {
                    case 0:
                    case 1:
                        // Channels 0 and 1 default to "DHT22" and channel 2 to "DS18" when the
                        // controller has no such channel.
                        name = channel == null ? defaultDht22Name : channel.getName();
                        break;
                    case 2:
                        name = channel == null ? defaultDs18Name : channel.getName();
                        break;
                    case 3:
                    case 4:
                    case 5:
                        // without a channel the sensor title stays
                        if (channel != null) {
                            name = channel.getName();
                        }
                        break;
                    default:
                        // Channels 6 to 11 without a channel object take their default name from
                        // AnaviThermoHelper.
                        name = channel == null ? AnaviThermoHelper.getDefaultChannelName(channelNumber) : channel.getName();
                        break;
                }
                tvChannelName.setText(name);
            }

            private void initChannelValue(Controller controller) {
                Channel channel = controller.getChannel(getChannelNumber());
                // A missing channel is shown as VALUE_UNDEFINED, which hides the cell's texts.
                final int value = channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
                // The active flag comes from ControllersManager, whereas values pushed through
                // updateChannelsState always pass true.
                updateChannelState(ControllersManager.getInstance().isControllerActive(mControllerIdentifier), value);
            }
        }
    }

}
