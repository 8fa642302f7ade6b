/*
 * Shows one controller's sensor-related channels as a five-column grid of cells and keeps those
 * cells current as channel updates arrive. The constructor builds an ordered list of channel
 * numbers and hands it to an inner adapter. The list holds the discrete channel, then the ADC
 * channel, then fixed channels picked by controller type, then the sensor channels kept by the
 * current mode. Because of this order, a cell's position decides its role. When a holder is bound,
 * it reads its channel's name and value from the controller it fetches through ControllersManager.
 * Later, updateChannelsState and disableAllItems find the bound holder by position and redraw it
 * in place, using a holder registry the adapter keeps under its own lock.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Grid view for one controller's channels. It inherits setLayoutManager and setAdapter from the
 * base class, and overrides the base class's update hooks to feed the inner adapter.
 */
public class ControllersListChannelsGroupViewSensorsChannels extends ControllersListChannelsGroupViewBase {

    private static final String TAG_LOG = "cControllersListChannelsGroupViewSensorsChannels ";
    private static final String TAG = "1m_cControllersListChannelsGroupViewSensorsChannels";

    /**
     * Fixed column count. createRvLayoutManager_Grid uses it whatever the number of cells, so a
     * long list simply wraps onto more rows.
     */
    private static final int GRID_COLUMNS_MAX = 5;

    /**
     * One entry per grid cell, in display order. The adapter copies it at construction, and
     * updateChannelsState uses it to ignore channels without a cell. It can hold
     * CHANNEL_NUMBER_UNDEFINED more than once as placeholder entries.
     */
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList();

    private ItemsAdapter mItemsAdapter;
    private ControllerIdentifier mControllerIdentifier;
    /**
     * Maps channel number to sensor index. It holds only the channels kept by
     * leftChannelsBySensorType, in sensor-index order, and getChannelIndex reads it to choose the
     * conversion, unit and default name of a cell.
     */
    private LinkedHashMap<Integer, Integer> mSensorsIndexesByChannelsNumbers;
    /**
     * Either may be CHANNEL_NUMBER_UNDEFINED. When defined, the discrete channel owns cell 0 and
     * the ADC channel owns the next cell, and the holder's role checks depend on exactly that
     * layout.
     */
    private int mNumberOfDiscreteChannel;
    private int mNumberOfADCChannel;
    /**
     * Resolved once in initObjects, before any holder binds, so cells reuse the same colors and
     * drawables instead of loading resources per bind.
     */
    private int mTextColorInactive;
    private int mTextColorDisable;
    private Drawable mDrActive;
    private Drawable mDrInactive;
    private Drawable mDrDisable;

    //===========================================================================
    // constructors
    public ControllersListChannelsGroupViewSensorsChannels(Context context) { super(context); }

    /**
     * The order of steps matters. The sensor map is filtered first, so dropped channels never
     * reach the cell list. The list is then complete before initAdapter copies it, and colors and
     * drawables load before any holder can bind. Example: discrete 1, ADC 3, type Relay8R and kept
     * sensor channels 10 then 11 give the cells [1, 3, U, U, 8, 10, 11], where U is
     * CHANNEL_NUMBER_UNDEFINED. That puts channel 8 in the fifth column of the first row.
     */
    public ControllersListChannelsGroupViewSensorsChannels(Context context, ControllerIdentifier controllerIdentifier,
                                                           LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers,
                                                           int discreteChannelNumber, int aDCChannelNumber) {
        super(context);

        sensorsIndexesByChannelsNumbers = leftChannelsBySensorType(controllerIdentifier, sensorsIndexesByChannelsNumbers);
        // The count passed here does not change the layout. The grid always has GRID_COLUMNS_MAX
        // columns.
        RecyclerView.LayoutManager layoutManager = createRvLayoutManager_Grid(sensorsIndexesByChannelsNumbers.keySet().size());
        setLayoutManager(layoutManager);

        mNumberOfDiscreteChannel = discreteChannelNumber;
        mNumberOfADCChannel = aDCChannelNumber;
        // Discrete goes in before ADC, so the discrete channel, when present, sits at index 0 and
        // the ADC channel at index 0 or 1. The holder's position checks assume exactly this.
        if (discreteChannelNumber != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) CHANNELS_NUMBERS.add(discreteChannelNumber);
        if (mNumberOfADCChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) CHANNELS_NUMBERS.add(aDCChannelNumber);

        // Types with a case here get fixed channel numbers appended after the discrete and ADC
        // entries; other types get only their sensor channels. mapChannelValue and
        // initChannelName_SensorChannel switch on the same types and numbers. A number added here
        // without a matching case there shows the absent string and falls back to the default name
        // path.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        switch (controller.getType()) {
            // Relay4B gets the five consecutive channels 4 to 8, which mapChannelValue renders as
            // two temperatures, humidity, pressure and luminosity in that order.
            case Relay4B:
                CHANNELS_NUMBERS.add(4);
                CHANNELS_NUMBERS.add(5);
                CHANNELS_NUMBERS.add(6);
                CHANNELS_NUMBERS.add(7);
                CHANNELS_NUMBERS.add(8);
                break;

            case Relay8B:
                CHANNELS_NUMBERS.add(8);
                CHANNELS_NUMBERS.add(9);
                CHANNELS_NUMBERS.add(10);
                CHANNELS_NUMBERS.add(11);
                CHANNELS_NUMBERS.add(12);
                break;

            case Relay16B:
                CHANNELS_NUMBERS.add(16);
                CHANNELS_NUMBERS.add(17);
                CHANNELS_NUMBERS.add(18);
                CHANNELS_NUMBERS.add(19);
                CHANNELS_NUMBERS.add(20);
                break;

            case Power100_1M:
                CHANNELS_NUMBERS.add(7);
                break;

            case MILLSW10:
                CHANNELS_NUMBERS.add(2);
                break;

            case Leakage101:
            case Leakage102:
                CHANNELS_NUMBERS.add(2);
                break;

            case Relay16R:
                // Two placeholder entries go in before the real channel. disableChannels skips
                // them, and they take grid cells ahead of channel 16.
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(16);
                break;

            case Relay32R:
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(32);
                break;

            case Relay8R:
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(8);
                break;

            case Relay8BIR:
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(9);

                break;

            case Relay16BRF:
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(16);
                break;

            // Both types share one layout: two placeholders, then channel 5, which mapChannelValue
            // shows as a temperature.
            case SmartStrip5Ch:
            case CtrlGSM100:
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
                CHANNELS_NUMBERS.add(5);
                break;

            // PZEM3_1M adds only channel 22. mapChannelValue also formats channel 2 as a
            // temperature for this type, if a kept sensor channel has that number.
            case PZEM3_1M:
                CHANNELS_NUMBERS.add(22);
                break;
        }
        // The keys come in sensor-index order, because leftChannelsBySensorType rebuilt the map in
        // that order.
        CHANNELS_NUMBERS.addAll(sensorsIndexesByChannelsNumbers.keySet());
        mControllerIdentifier = controllerIdentifier;
        // Copied into a new map, so the view never shares the caller's map, even when
        // leftChannelsBySensorType returned it unchanged.
        mSensorsIndexesByChannelsNumbers = new LinkedHashMap(sensorsIndexesByChannelsNumbers);

        initObjects();

        initAdapter();
    }

    //===========================================================================
    // methods
    private LinkedHashMap<Integer, Integer> leftChannelsBySensorType(ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers) {
        // Keeps only the channels whose sensor index lies between 1 and the count allowed by the
        // controller's mode parameter, ordered by that index. Example: {10→2, 11→1, 12→3} with a
        // count of 2 gives {11→1, 10→2}, and channel 12 is dropped. If the controller is not
        // found, the input map is returned unchanged and unordered.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return sensorsIndexesByChannelsNumbers;

        // An index with no channel is skipped, so the result can be shorter than the count.
        ArrayList<Integer> leftChannelsNumbers = getNumbersOfChannelsBySensorType(controller, sensorsIndexesByChannelsNumbers);

        LinkedHashMap<Integer, Integer> leftChannelsIndexes = new LinkedHashMap<>();
        for (Integer channelNumber : leftChannelsNumbers) {
            // The null check keeps only numbers actually present in the input map.
            Integer channelIndex = sensorsIndexesByChannelsNumbers.get(channelNumber);
            if (channelIndex != null) {
                leftChannelsIndexes.put(channelNumber, channelIndex);
            }
        }
        return leftChannelsIndexes;
    }

    /**
     * Walks the indexes 1 to countOfChannels and resolves each to the channel holding it. A count
     * of zero or less gives an empty list, which empties the grid's sensor section.
     */
    private ArrayList<Integer> getNumbersOfChannelsBySensorType(Controller controller, LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers) {
        int modeParameter = ControllersParametersHelper.getValueOfModeParam(controller);
        // The count comes from the mode parameter through ModeSensorHelper, so changing the
        // controller's mode changes how many sensor cells appear the next time a view is built.
        int countOfChannels = ModeSensorHelper.getCountOdChannelsBySensorType(modeParameter);
        ArrayList<Integer> leftChannelsNumbers = new ArrayList<>();
        for (int leftChannelIndex = 1; leftChannelIndex <= countOfChannels; leftChannelIndex++) {
            int channelNumber = getChannelNumberByIndex(sensorsIndexesByChannelsNumbers, leftChannelIndex);
            if (channelNumber != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                leftChannelsNumbers.add(channelNumber);
            }
        }
        return leftChannelsNumbers;
    }

    /**
     * Linear scan in the map's insertion order. If two channels share an index, the earlier one
     * wins; if no channel holds the index, the result is CHANNEL_NUMBER_UNDEFINED.
     */
    private static int getChannelNumberByIndex(LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers, int channelIndex) {
        Set<Integer> channelsNumbers = sensorsIndexesByChannelsNumbers.keySet();
        for (int channelNumber : channelsNumbers) {
            Integer sensorIndex = sensorsIndexesByChannelsNumbers.get(channelNumber);
            // The null check comes first because comparing a null Integer with an int would throw
            // a NullPointerException on unboxing.
            if (sensorIndex != null && sensorIndex == channelIndex) return channelNumber;
        }
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    /**
     * Returns a grid with GRID_COLUMNS_MAX columns; itemsCount is not read.
     */
    private RecyclerView.LayoutManager createRvLayoutManager_Grid(int itemsCount) {
        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }

    private void initObjects() {
        initColors();
        initDrawables();
    }

    private void initColors() {
        // Uses the application context from AppCore rather than this view's context, so the colors
        // do not follow a theme set on the view.
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    private void initDrawables() {
        // No theme is passed, so the vector drawables resolve against the resources alone.
        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }

    /**
     * Must run after CHANNELS_NUMBERS is complete. The adapter copies the list, so numbers added
     * afterwards would not become cells.
     */
    private void initAdapter() {
        mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS);
        setAdapter(mItemsAdapter);
    }

    @Override
    public void disableAllItems() {
        // Turns every real channel cell inactive with value 0. Placeholder cells are left
        // untouched.
        mItemsAdapter.disableChannels();
    }

    @Override
    public void updateChannelsState(Collection<com.mivolin.core_1msmartphone.model.channels.Channel> channels) {
        // Channels without a cell are ignored; each of the others is redrawn through its holder.
        for (com.mivolin.core_1msmartphone.model.channels.Channel channel : channels) {
            if (CHANNELS_NUMBERS.contains(channel.getNumber())) {
                updateChannelState(channel);
            }
        }
    }

    private void updateChannelState(com.mivolin.core_1msmartphone.model.channels.Channel channel) {
        // Every update that comes through here is shown as active. Inactive rendering comes only
        // from disableAllItems or from the controller state read when a cell binds.
        int value = ChannelsHelper.getChannelValueAsInteger(channel);
        mItemsAdapter.updateChannelState(channel.getNumber(), true, value);
    }

    /**
     * Parameter and time updates leave these cells unchanged.
     */
    @Override
    public void updateParamsState(Collection<ControllersParameter> params) {

    }

    @Override
    public void updateTime(long time) {

    }

    //===========================================================================
    // inner classes
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        /**
         * Returned by getItemPosition when a channel number has no cell, and caught there by the
         * negative check in updateChannelState.
         */
        private final static int NUMBER_UNDEFINED = -1;

        /**
         * Holders created or bound so far, searched by itemPosition to redraw a single cell
         * without rebinding. Access is guarded by this set's own monitor.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
        /**
         * The adapter's copy of the cell list. A holder's itemPosition indexes into it to find the
         * holder's channel number.
         */
        private final ArrayList<Integer> ITEMS = new ArrayList<>();

        ItemsAdapter(ArrayList<Integer> channelsNumbers) {
            // Copied under the ITEMS lock, the same lock that disableChannels and getChannelNumber
            // take.
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(channelsNumbers);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder result;
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            int layoutId = R.layout.item_channels_group_sensors;
            boolean attachToRoot = false;
            // attachToRoot is false because RecyclerView attaches item views itself, and attaching
            // here would throw.
            View view = inflater.inflate(layoutId, parent, attachToRoot);

            ItemViewHolder viewHolder = new ItemViewHolder(view);
            result = viewHolder;

            synchronized (ITEM_VIEW_HOLDERS) {
                // Registered at creation so the holder is already searchable once onBindViewHolder
                // gives it a position.
                ITEM_VIEW_HOLDERS.add(viewHolder);
            }
            return result;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // A recycled holder keeps its old itemPosition until it is rebound, so a stale holder
            // can still claim this position. Dropping those holders first ensures
            // getViewHolderByPosition returns the holder now showing the cell.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

            synchronized (ITEM_VIEW_HOLDERS) {
                // A holder dropped earlier by another bind is registered again when it is reused.
                if (!ITEM_VIEW_HOLDERS.contains(holder)) ITEM_VIEW_HOLDERS.add(holder);
            }

            // The position must be stored before the views are filled, because every channel
            // lookup in the holder reads itemPosition.
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder currentHolder) {
            // Matches are collected first and removed after the loop, because removing from the
            // set while iterating it would throw ConcurrentModificationException.
            Set<ItemViewHolder> viewHoldersToRemove = new HashSet<>();
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS) {
                    int viewHolderPosition = viewHolder.itemPosition;
                    if (viewHolderPosition == position && !viewHolder.equals(currentHolder)) viewHoldersToRemove.add(viewHolder);
                }
                ITEM_VIEW_HOLDERS.removeAll(viewHoldersToRemove);
            }
        }

        @Override
        public int getItemCount() {
            // One cell per entry, placeholders included.
            return ITEMS.size();
        }

        void disableChannels() {
            synchronized (ITEMS) {
                // Holds the ITEMS lock for the whole loop. Each real channel goes through
                // updateChannelState, so a cell with no bound holder is just skipped.
                for (int channelNumber : ITEMS) {
                    // Placeholder cells stay blank.
                    if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) continue;
                    updateChannelState(channelNumber, false, 0);
                }
            }
        }

        /**
         * Resolves the channel number to a position and then to the bound holder. An unknown
         * channel is logged and ignored. A cell with no registered holder gets nothing now; it
         * reads its value from the controller again the next time it binds.
         */
        void updateChannelState(int channelNumber, boolean active, int value) {
            int position = getItemPosition(channelNumber);
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN"
                        + ", position = " + position
                        + ", channelNumber = " + channelNumber);
                return;
            }
            ItemViewHolder holder = getViewHolderByPosition(position);
            if (holder != null) {
                holder.updateChannelState(active, value);
            }
        }

        /**
         * Returns the first registered holder whose itemPosition equals the position, or null when
         * none is registered for it.
         */
        private ItemViewHolder getViewHolderByPosition(int position) {
            ItemViewHolder viewHolder = null;
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder viewHolder0 : ITEM_VIEW_HOLDERS) {
                    if (viewHolder0.itemPosition == position) {
                        viewHolder = viewHolder0;
                        break;
                    }
                }
            }
            return viewHolder;
        }

        /**
         * Returns the first match, so a number that appears twice in ITEMS always resolves to its
         * earlier cell.
         */
        private int getItemPosition(int channelNumber) {
            for (int itemIndex = 0; itemIndex < ITEMS.size(); itemIndex++) {
                if (ITEMS.get(itemIndex).equals(channelNumber)) {
                    return itemIndex;
                }
            }
            return NUMBER_UNDEFINED;
        }

        //===========================================================================
        // inner classes
        class ItemViewHolder extends RecyclerView.ViewHolder {

            final TextView tvChannelName;
            final TextView tvChannelValue;
            final ImageView ivChannelValue;
            final TextView tvItemCountDownValue;
            final View itemView;
            /**
             * Index into ITEMS, set on every bind. It is volatile, so a write during binding is
             * visible to any thread that later reads it in an update call.
             */
            volatile int itemPosition;

            /**
             * All four child views are looked up once here. The layout item_channels_group_sensors
             * must contain these ids, or the fields are null and later updates throw.
             */
            ItemViewHolder(View itemView) {
                super(itemView);
                tvChannelName = (TextView) itemView.findViewById(R.id.channels_group_sensor_channel_name);
                tvChannelValue = (TextView) itemView.findViewById(R.id.channels_group_sensor_channel_value);
                ivChannelValue = (ImageView) itemView.findViewById(R.id.iv_channels_group_sensor_channel_value);
                tvItemCountDownValue = (TextView) itemView.findViewById(R.id.iv_channels_group_sensor_channel_text_value);
                this.itemView = itemView;
            }

            void updateChannelState(boolean active, int value) {
                // Cell 0 gets the image rendering when a discrete channel is defined. Every other
                // cell, including the ADC cell, takes the text path.
                if (itemPosition == 0 && mNumberOfDiscreteChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    updateChannelState_DiscreteChannel(active, value);
                }
                else {
                    updateChannelState_SensorChannel(active, value);
                }
            }

            private void updateChannelState_SensorChannel(boolean active, int value) {
                // A value of -10000 or VALUE_UNDEFINED hides the name, value and image, leaving
                // the cell blank.
                if (value == -10000 || value == ChannelsHelper.VALUE_UNDEFINED) {
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                    ivChannelValue.setVisibility(View.GONE);
                }
                else {
                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.VISIBLE);
                    // The image is hidden on this path in both branches, so a sensor cell only
                    // ever shows text.
                    ivChannelValue.setVisibility(View.GONE);
                    // The text color is text_main_light when active and colorDisable when not; the
                    // value text itself comes from mapChannelValue.
                    int color = getTextColor(active);
                    tvChannelValue.setTextColor(color);
                    String strValue = mapChannelValue(active, value);
                    tvChannelValue.setText(strValue);
                }
            }

            private void updateChannelState_DiscreteChannel(boolean active, int value) {
                // An inactive discrete cell hides all three views. An active one shows its name,
                // the state image and, where it applies, the countdown text.
                if (!active) {
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                    ivChannelValue.setVisibility(View.GONE);
                }
                else {
                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.GONE);
                    ivChannelValue.setVisibility(View.VISIBLE);
                    updateChannelState_DiscreteChannel_Image(active, value);
                    updateChannelState_DiscreteChannel_TextView(active, value);
                }
            }

            private void updateChannelState_DiscreteChannel_Image(boolean active, int value) {
                Drawable dr = getValueDrawable(active, value);
                ivChannelValue.setImageDrawable(dr);
            }

            private void updateChannelState_DiscreteChannel_TextView(boolean active, int value) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                // The countdown text shows only when the cell is active, the controller is found,
                // its firmware supports countdown timers and the value is a countdown timer.
                // Otherwise it is hidden, so stale countdown text never stays on a rebound holder.
                if (active && controller != null
                        && FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())
                        && ChannelsHelper.isChannelValueCountdownTimer(value)) {
                    tvItemCountDownValue.setVisibility(View.VISIBLE);
                    String strVal = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value);
                    tvItemCountDownValue.setText(strVal);
                }
                else {
                    tvItemCountDownValue.setVisibility(View.GONE);
                }
            }

            /**
             * Inactive gives the disable drawable whatever the value. Active with value 0 gives
             * the inactive drawable, and active with any non-zero value gives the active drawable.
             * Example: active with value 1 shows relay_in_channel_active.
             */
            private Drawable getValueDrawable(boolean active, int value) {
                Drawable result;
                // valueInt is true for any non-zero value, negatives included.
                boolean valueInt = value != 0;
                if (!active) {
                    result = mDrDisable;
                }
                else {
                    if (!valueInt) {
                        result = mDrInactive;
                    }
                    else {
                        result = mDrActive;
                    }
                }
                return result;
            }

            private int getTextColor(boolean active) {
                return active ? mTextColorInactive : mTextColorDisable;
            }

            /**
             * Builds the cell's text from the controller type and the channel number at this cell.
             * Example: Relay4B with channel 6 gives convertHumidityForUi(value) plus MEA_HUMIDITY,
             * and channel 7 gives pressure with MEA_PRESSURE_SHORT. A number the type's case does
             * not list gives the absent string.
             */
            private String mapChannelValue(boolean active, int value) {
                String result = "";
                // Inactive or undefined values short-circuit to the absent string before the
                // controller is looked up.
                if (!active || value == ChannelsHelper.VALUE_UNDEFINED) {
                    result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                    return result;
                }
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                // Without the controller the type is unknown, so the raw integer is shown as is.
                if (controller == null) {
                    result = String.valueOf(value);
                    return result;
                }
                switch (controller.getType()) {
                    case SmartStrip5Ch:
                    case CtrlGSM100:
                        // getChannelNumber reads ITEMS at itemPosition, so this branch depends on
                        // the holder's current binding.
                        if (getChannelNumber() == 5) {
                            result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                        }
                        else {
                            result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                        }
                        break;

                    // These types format every channel that reaches here as a temperature, with no
                    // check on the channel number.
                    case Power100_1M:
                    case MILLSW10:
                        result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                        break;

                    case Leakage101:
                    case Leakage102:
                        if (getChannelNumber() == 2) {
                            result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                        }
                        else {
                            result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                        }
                        break;

                    case Relay8R:
                        if (getChannelNumber() == 8) {
                            result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                        }
                        else {
                            result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                        }
                        break;

                    case Relay8BIR:
                        if (getChannelNumber() == 9) {
                            result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                        }
                        else {
                            result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                        }
                        break;

                    case Relay16R:
                        if (getChannelNumber() == 16) {
                            result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                        }
                        else {
                            result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                        }
                        break;

                    case Relay32R:
                        if (getChannelNumber() == 32) {
                            result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                        }
                        else {
                            result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                        }
                        break;

                    case Relay16BRF:
                        if (getChannelNumber() == 16) {
                            result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                        }
                        else {
                            result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                        }
                        break;

                    case PZEM3_1M:
                        // Channels 22 and 2 are both formatted as temperatures for this type.
                        if (getChannelNumber() == 22) {
                            result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                        }
                        else if (getChannelNumber() == 2) {
                            result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                        }
                        else {
                            result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                        }
                        break;

                    case Relay4B:
                        switch (getChannelNumber()) {
                            case 4:
                                result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                                break;

                            case 5:
                                result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                                break;

                            case 6:
                                result = ModeSensorHelper.convertHumidityForUi(value) + ModeSensorHelper.MEA_HUMIDITY;
                                break;

                            case 7:
                                result = ModeSensorHelper.convertPressureForUi(value) + ModeSensorHelper.MEA_PRESSURE_SHORT;
                                break;

                            case 8:
                                result = ModeSensorHelper.convertLuminosityForUi(value) + ModeSensorHelper.MEA_LUMINOSITY;
                                break;

                            default:
                                result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                                break;
                        }
                        break;

                    case Relay8B:
                        switch (getChannelNumber()) {
                            case 8:
                                result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                                break;

                            case 9:
                                result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                                break;

                            case 10:
                                result = ModeSensorHelper.convertHumidityForUi(value) + ModeSensorHelper.MEA_HUMIDITY;
                                break;

                            case 11:
                                result = ModeSensorHelper.convertPressureForUi(value) + ModeSensorHelper.MEA_PRESSURE_SHORT;
                                break;

                            case 12:
                                result = ModeSensorHelper.convertLuminosityForUi(value) + ModeSensorHelper.MEA_LUMINOSITY;
                                break;

                            default:
                                result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                                break;
                        }
                        break;

                    case Relay16B:
                        switch (getChannelNumber()) {
                            case 16:
                                result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                                break;

                            case 17:
                                result = ModeSensorHelper.convertTemperatureForUi(value) + ModeSensorHelper.MEA_TEMPERATURE;
                                break;

                            case 18:
                                result = ModeSensorHelper.convertHumidityForUi(value) + ModeSensorHelper.MEA_HUMIDITY;
                                break;

                            case 19:
                                result = ModeSensorHelper.convertPressureForUi(value) + ModeSensorHelper.MEA_PRESSURE_SHORT;
                                break;

                            case 20:
                                result = ModeSensorHelper.convertLuminosityForUi(value) + ModeSensorHelper.MEA_LUMINOSITY;
                                break;

                            default:
                                result = AppCore.getContext().getString(R.string.in_channel_value_absent);
                                break;
                        }
                        break;

                    default:
                        // Types without a case: the ADC channel uses the ADC conversion and unit.
                        // Any other channel is converted by its sensor index and the mode
                        // parameter, and a channel missing from the sensor map shows its raw
                        // value.
                        if (getChannelNumber() == mNumberOfADCChannel) {
                            result = ModeSensorHelper.convertADCForUi(value) + ModeSensorHelper.MEA_ADC;
                        }
                        else {
                            int channelIndex = getChannelIndex();
                            if (channelIndex == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                                result = String.valueOf(value);
                                // This break leaves the outer switch with the raw value already in
                                // result.
                                break;
                            }
                            int paramMode = ControllersParametersHelper.getValueOfModeParam(controller);
                            // Both the conversion and the unit depend on the sensor index and on
                            // the mode, with the unit reading the mode byte taken from the
                            // parameter value.
                            result = ModeSensorHelper.convertValueForUi(paramMode, channelIndex, value)
                                    + ModeSensorHelper.getMeaByChannelIndex((byte) channelIndex, ControllersParametersHelper.getModeByte(paramMode));
                        }
                        break;
                }
                return result;
            }

            /**
             * Returns the cell's sensor index, or CHANNEL_NUMBER_UNDEFINED when the channel is not
             * in the filtered sensor map. Callers treat that value as "no index".
             */
            private int getChannelIndex() {
                int result;
                int channelNumber = getChannelNumber();
                Integer indInteger = mSensorsIndexesByChannelsNumbers.get(channelNumber);
                result = (indInteger == null) ? ChannelsHelper.CHANNEL_NUMBER_UNDEFINED : indInteger;
                return result;
            }

            /**
             * Throws IndexOutOfBoundsException if itemPosition is outside ITEMS. During binding,
             * updatePositionAndSetItemDataByPosition catches and logs it.
             */
            private int getChannelNumber() {
                int channelNumber;
                synchronized (ITEMS) {
                    channelNumber = ITEMS.get(itemPosition);
                }
                return channelNumber;
            }

            void updatePositionAndSetItemDataByPosition(int p) {
                itemPosition = p;

                try {
                    // Any exception while filling the views is logged and swallowed, so the bind
                    // completes and the cell keeps whatever its views already showed.
                    initViews();
                }
                catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            private void initViews() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                // With no controller found, neither the name nor the value is touched.
                if (controller == null) return;
                initChannelName();
                initChannelValue(controller);
            }

            /**
             * Each of the three methods checks the cell's role itself, and the roles exclude one
             * another, so at most one of them sets the name.
             */
            private void initChannelName() {
                initChannelName_DiscreteChannel();
                initChannelName_ADCChannel();
                initChannelName_SensorChannel();
            }

            private void initChannelName_DiscreteChannel() {
                // Cell 0 is named after the controller's discrete channel. A missing controller or
                // channel leaves the name unchanged.
                if (itemPosition == 0 && mNumberOfDiscreteChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) return;

                    com.mivolin.core_1msmartphone.model.channels.Channel discreteChannel = controller.getChannel(mNumberOfDiscreteChannel);
                    if (discreteChannel == null) return;

                    tvChannelName.setText(discreteChannel.getName());
                }
            }

            private void initChannelName_ADCChannel() {
                // The ADC cell is 0 when there is no discrete channel and 1 otherwise. Example:
                // with the discrete channel undefined and ADC channel 3, cell 0 takes the name of
                // channel 3.
                if (itemPosition == (mNumberOfDiscreteChannel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ? 0 : 1)
                        && mNumberOfADCChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) return;

                    com.mivolin.core_1msmartphone.model.channels.Channel discreteChannel = controller.getChannel(mNumberOfADCChannel);
                    if (discreteChannel == null) return;

                    tvChannelName.setText(discreteChannel.getName());
                }
            }

            private void initChannelName_SensorChannel() {
                // Discrete and ADC cells are left to the two methods above.
                if (itemPosition == 0 && mNumberOfDiscreteChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return;
                if (itemPosition == (mNumberOfDiscreteChannel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ? 0 : 1)
                        && mNumberOfADCChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return;
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;
                int channelNumber = getChannelNumber();
                // For types with fixed channels, the cell takes the name the controller holds for
                // that channel. Any other number, or any other type, falls through to the default
                // name.
                switch (controller.getType()) {
                    case SmartStrip5Ch:
                    case CtrlGSM100:
                        if (channelNumber == 5) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case MILLSW10:
                        if (channelNumber == 2) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case PZEM3_1M:
                        if (channelNumber == 22) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case Leakage101:
                    case Leakage102:
                        if (channelNumber == 2) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case Relay8R:
                        if (channelNumber == 8) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case Relay8BIR:
                        if (channelNumber == 9) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case Relay16R:
                        if (channelNumber == 16) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case Relay32R:
                        if (channelNumber == 32) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case Relay16BRF:
                        if (channelNumber == 16) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case Relay4B:
                        if (channelNumber == 4 || channelNumber == 5 || channelNumber == 6 || channelNumber == 7 || channelNumber == 8) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case Relay8B:
                        if (channelNumber == 8 || channelNumber == 9 || channelNumber == 10 || channelNumber == 11 || channelNumber == 12) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    case Relay16B:
                        if (channelNumber == 16 || channelNumber == 17 || channelNumber == 18 || channelNumber == 19 || channelNumber == 20) {
                            CharSequence name = controller.getChannel(channelNumber).getName();
                            tvChannelName.setText(name);
                            return;
                        }
                        break;

                    default:
                        break;
                }
                // channels not named by the controller type get the default name of their sensor index
                int channelIndex = getChannelIndex();
                // A channel outside the filtered sensor map gets no default name, and its name
                // view keeps its previous text.
                if (channelIndex == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return;

                int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controller);
                // The default name depends on the sensor index and on the sensor type derived from
                // the mode parameter.
                String channelDefName = ModeSensorHelper.getDefaultChannelName((byte) channelIndex,
                        ModeSensorHelper.getSensorTypeByValueOfModeParam(valueOfModeParam));
                tvChannelName.setText(channelDefName);
            }

            /**
             * The same role split as initChannelName. Each method reads the channel's current
             * value from the controller and whether the controller is active, then draws through
             * updateChannelState.
             */
            private void initChannelValue(Controller controller) {
                initChannelValue_DiscreteChannel(controller);
                initChannelValue_ADCChannel(controller);
                initChannelValue_SensorChannel(controller);
            }

            private void initChannelValue_DiscreteChannel(Controller controller) {
                if (itemPosition == 0 && mNumberOfDiscreteChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    // These visibilities are set again by updateChannelState according to the
                    // branch it takes.
                    ivChannelValue.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.GONE);
                    com.mivolin.core_1msmartphone.model.channels.Channel discreteChannel = controller.getChannel(mNumberOfDiscreteChannel);
                    // A channel missing from the controller is treated as VALUE_UNDEFINED rather
                    // than read.
                    int value = discreteChannel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(discreteChannel);
                    boolean active = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
                    updateChannelState(active, value);
                }
            }

            private void initChannelValue_ADCChannel(Controller controller) {
                if (itemPosition == (mNumberOfDiscreteChannel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ? 0 : 1)
                        && mNumberOfADCChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    // updateChannelState takes the text path for this cell, because it is never
                    // cell 0 with a discrete channel defined. That path hides the image again and
                    // shows the value as text.
                    ivChannelValue.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.GONE);
                    com.mivolin.core_1msmartphone.model.channels.Channel discreteChannel = controller.getChannel(mNumberOfADCChannel);
                    int value = discreteChannel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(discreteChannel);
                    boolean active = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
                    updateChannelState(active, value);
                }
            }

            private void initChannelValue_SensorChannel(Controller controller) {
                // Both role checks mirror initChannelName_SensorChannel, so discrete and ADC cells
                // are never drawn twice.
                if (itemPosition == 0 && mNumberOfDiscreteChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return;
                if (itemPosition == (mNumberOfDiscreteChannel == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ? 0 : 1)
                        && mNumberOfADCChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return;
                com.mivolin.core_1msmartphone.model.channels.Channel channel = controller.getChannel(getChannelNumber());
                int value = channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
                // Activity is taken from the controller as a whole, so every cell of one
                // controller shows the same active state when it binds.
                boolean active = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
                updateChannelState(active, value);
            }
        }
    }

}
