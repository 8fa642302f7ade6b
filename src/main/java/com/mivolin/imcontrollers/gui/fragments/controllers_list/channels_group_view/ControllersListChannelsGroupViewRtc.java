/*
 * Shows one controller's RTC state, clock time, temperature and mode-dependent sensor channels as
 * cells of a five-column RecyclerView grid. The constructor builds one ordered list of channel
 * numbers and hands it to an inner adapter. That list puts the RTC channel first when it is
 * defined, then channel 4, then the sensor channels the current mode uses, and each adapter item
 * stands for one of these channels. Updates for channels, time or disabling go to the adapter. The
 * adapter finds the item position of a channel number, then the registered view holder bound at
 * that position, and redraws only that holder. Holders read the controller afresh from
 * ControllersManager on every bind, so a bind shows whatever the manager holds at that moment.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.MainThread;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateSys1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllersListChannelsGroupViewRtc extends ControllersListChannelsGroupViewBase
{
    /**
     * Prefix put before every message this class writes to the app log, so its entries can be told
     * apart.
     */
    private static final String TAG_LOG = "c" + ControllersListChannelsGroupViewRtc.class.getSimpleName() + " ";
    private static final String TAG = "1m_cControllersListChannelsGroupViewRtc";
    /**
     * Column count of the grid; items fill cells left to right and wrap after five.
     */
    private static final int GRID_COLUMNS_MAX = 5;

    /**
     * Channel numbers in display order, where the list index is the adapter position; filled once
     * in the constructor and also used by updateChannelsState to ignore channels not shown here.
     */
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();

    /**
     * Filtered map from channel number to sensor index, kept for naming and value conversion; it
     * holds only channels the current mode uses, unless the controller was missing at
     * construction.
     */
    private LinkedHashMap<Integer, Integer> mSensorsIndexesByChannelsNumbers;
    /**
     * Channel number of the RTC item, or CHANNEL_NUMBER_UNDEFINED, which drops the RTC item and
     * moves every other item one position up.
     */
    private int mNumberOfRtcChannel;
    private ControllerIdentifier mControllerIdentifier;
    private int mTextColorInactive;
    private int mTextColorDisable;
    private ItemsAdapter mItemsAdapter;

    /**
     * Leaves channels, identifier and adapter unset; only the other constructor sets them up.
     */
    public ControllersListChannelsGroupViewRtc(Context context)
    {
        super(context);
    }

    public ControllersListChannelsGroupViewRtc(Context context,
                                               @NonNull ControllerIdentifier controllerIdentifier,
                                               int numberOfRtcChannel,
                                               @NonNull LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers)
    {
        super(context);

        // Filtering runs first so that both CHANNELS_NUMBERS and the stored map see the same
        // reduced set of channels.
        LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbersLeft =
                leftChannelsBySensorType(controllerIdentifier,
                                         sensorsIndexesByChannelsNumbers);

        RecyclerView.LayoutManager layoutManager = createRvLayoutManager_Grid();
        setLayoutManager(layoutManager);

        // Must be set before isPresentRtcChannel is called, since that check reads this field.
        mNumberOfRtcChannel = numberOfRtcChannel;
        if (isPresentRtcChannel())
        {
            CHANNELS_NUMBERS.add(numberOfRtcChannel);
        }
        // temperature channel
        CHANNELS_NUMBERS.add(4);
        // Sensor channels follow in sensor-index order. Example: RTC channel 5, map {1=2, 2=1,
        // 3=3} and a mode using two channels give the list [5, 4, 2, 1].
        CHANNELS_NUMBERS.addAll(sensorsIndexesByChannelsNumbersLeft.keySet());

        mControllerIdentifier = controllerIdentifier;
        // A new map is stored, so later changes to the caller's map, which is what gets returned
        // unfiltered when the controller is missing, do not reach this view.
        mSensorsIndexesByChannelsNumbers = new LinkedHashMap<>(sensorsIndexesByChannelsNumbersLeft);

        // Colors are loaded before the adapter is attached, so holders bound afterwards find them
        // set.
        initObjects();
        initAdapter();
    }

    /**
     * Keeps only channels whose sensor index is in 1..N, where N is the channel count of the
     * controller's current mode, ordered by sensor index. When ControllersManager knows no such
     * controller, the given map is returned unchanged and every channel stays.
     */
    private LinkedHashMap<Integer, Integer> leftChannelsBySensorType(@NonNull ControllerIdentifier controllerIdentifier,
                                                                     @NonNull LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers)
    {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null)
        {
            return sensorsIndexesByChannelsNumbers;
        }

        ArrayList<Integer> numbersOfChannelsBySensorType =
                getNumbersOfChannelsBySensorType(controller, sensorsIndexesByChannelsNumbers);

        LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbersLeft = new LinkedHashMap<>();

        for (Integer channelNumber : numbersOfChannelsBySensorType)
        {
            Integer sensorIndex = sensorsIndexesByChannelsNumbers.get(channelNumber);
            if (sensorIndex != null)
            {
                sensorsIndexesByChannelsNumbersLeft.put(channelNumber, sensorIndex);
            }
        }

        return sensorsIndexesByChannelsNumbersLeft;
    }

    /**
     * For sensor index 1, 2 and so on up to the mode's channel count, adds the channel number
     * carrying that index; an index with no channel is skipped, so the list can be shorter than
     * the count, and it is empty when the count is zero or below.
     */
    private ArrayList<Integer> getNumbersOfChannelsBySensorType(@NonNull Controller controller,
                                                                @NonNull LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers)
    {
        int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controller);

        int countOdChannelsBySensorType = ModeSensorHelper
                .getCountOdChannelsBySensorType(valueOfModeParam);

        ArrayList<Integer> numbersOfChannel = new ArrayList<>();

        for (int sensorIndex = 1; sensorIndex <= countOdChannelsBySensorType; sensorIndex++)
        {
            int channelNumber = getChannelNumberByIndex(sensorsIndexesByChannelsNumbers, sensorIndex);
            if (channelNumber != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
            {
                numbersOfChannel.add(channelNumber);
            }
        }

        return numbersOfChannel;
    }

    /**
     * Reverse lookup by a linear scan: returns the first channel number, in insertion order, whose
     * sensor index equals the given one, or CHANNEL_NUMBER_UNDEFINED; null values never match.
     */
    private static final int getChannelNumberByIndex(@NonNull LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers,
                                                     int sensorIndex)
    {
        for (int channelNumber : sensorsIndexesByChannelsNumbers.keySet())
        {
            Integer _sensorIndex = sensorsIndexesByChannelsNumbers.get(channelNumber);
            if (_sensorIndex != null && _sensorIndex == sensorIndex)
            {
                return channelNumber;
            }
        }

        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    /**
     * Uses the application context, with one grid cell per item.
     */
    private RecyclerView.LayoutManager createRvLayoutManager_Grid()
    {
        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }

    @Override
    @MainThread
    public void disableAllItems()
    {
        // Sends each channel an inactive state with value 0, so mapChannelValue yields the
        // undefined text, and any item that stays visible is drawn in the disabled color.
        mItemsAdapter.disableChannels();
    }

    @Override
    @MainThread
    public void updateParamsState(Collection<ControllersParameter> controllersParameters)
    {

    }

    @Override
    @MainThread
    public void updateChannelsState(Collection<Channel> channels)
    {
        // Channels not in this grid are skipped; each shown channel is redrawn as coming from an
        // active controller, because updateChannelState below fixes that flag to true.
        for (Channel channel : channels)
        {
            if (CHANNELS_NUMBERS.contains(channel.getNumber()))
            {
                updateChannelState(channel);
            }
        }
    }

    @Override
    @MainThread
    public void updateTime(long timeForUi)
    {
        // Activity is read once and passed along, so the time text and its color use the same
        // flag; the adapter redraws only the RTC item.
        boolean isControllerActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
        mItemsAdapter.updateTime(isControllerActive, timeForUi);
    }

    private void initObjects()
    {
        initColors();
    }

    private void initColors()
    {
        mTextColorInactive = ContextCompat
                .getColor(AppCore.getContext(), R.color.text_main_light);

        mTextColorDisable = ContextCompat
                .getColor(AppCore.getContext(), R.color.colorDisable);
    }

    private void initAdapter()
    {
        mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS);
        setAdapter(mItemsAdapter);
    }

    private boolean isPresentRtcChannel()
    {
        return mNumberOfRtcChannel != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    private void updateChannelState(Channel channel)
    {
        // The raw value is turned into an integer here and the controller is always marked active;
        // greying out goes through disableAllItems instead.
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        mItemsAdapter.updateChannelState(channel.getNumber(), true, value);
    }

    /**
     * Items are channel numbers, and the adapter keeps its own set of created holders, because
     * updates arrive by channel number and must reach the holder now showing that position. Both
     * collections are locked whenever they are changed or scanned, apart from the unlocked reads
     * in getItemCount and getItemPosition.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder>
    {
        /**
         * Returned by getItemPosition for a channel number that is not in ITEMS.
         */
        private static final int NUMBER_UNDEFINED = -1;

        /**
         * Holders in creation order. A new holder has itemPosition 0 until it is first bound.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
        private final ArrayList<Integer> ITEMS = new ArrayList<>();

        ItemsAdapter(@NonNull ArrayList<Integer> channelsNumbers)
        {
            synchronized (ITEMS)
            {
                ITEMS.clear();
                // The channel numbers are copied into ITEMS, so later changes to the passed list
                // do not alter the adapter.
                ITEMS.addAll(channelsNumbers);
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_sensors, parent, false);

            ItemViewHolder viewHolder = new ItemViewHolder(view);

            // Every created holder is registered so that later updates can find it.
            synchronized (ITEM_VIEW_HOLDERS)
            {
                ITEM_VIEW_HOLDERS.add(viewHolder);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int position)
        {
            // A recycled holder keeps its old itemPosition until rebound, so any other holder
            // claiming this position is dropped first; getViewHolderByPosition then finds this one
            // and not a holder now showing another item.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, itemViewHolder);

            synchronized (ITEM_VIEW_HOLDERS)
            {
                // A holder dropped earlier for sharing a position is registered again once it is
                // bound.
                if (!ITEM_VIEW_HOLDERS.contains(itemViewHolder))
                {
                    ITEM_VIEW_HOLDERS.add(itemViewHolder);
                }
            }

            // The position is recorded before drawing because every draw step reads itemPosition.
            itemViewHolder.updatePositionAndSetItemDataByPosition(position);
        }

        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position,
                                                                         ItemViewHolder itemViewHolder)
        {
            // Matches are collected during the loop and removed after it, since removing from the
            // set while iterating it would break the iteration.
            Set<ItemViewHolder> viewHoldersWithThisPosition = new HashSet<>();

            synchronized (ITEM_VIEW_HOLDERS)
            {
                for (ItemViewHolder _itemViewHolder : ITEM_VIEW_HOLDERS)
                {
                    if (_itemViewHolder.itemPosition == position &&
                            !_itemViewHolder.equals(itemViewHolder))
                    {
                        viewHoldersWithThisPosition.add(_itemViewHolder);
                    }
                }

                ITEM_VIEW_HOLDERS.removeAll(viewHoldersWithThisPosition);
            }
        }

        @Override
        public int getItemCount()
        {
            return ITEMS.size();
        }

        void disableChannels()
        {
            // The ITEMS lock is held for the whole loop; each channel goes through the same
            // position and holder lookup as a single update.
            synchronized (ITEMS)
            {
                for (int channelNumber : ITEMS)
                {
                    updateChannelState(channelNumber, false, 0);
                }
            }
        }

        void updateChannelState(int channelNumber,
                                boolean isControllerActive,
                                int value)
        {
            // Finds the channel's position, then the holder registered there. When no holder is
            // registered at that position, the update is dropped, and the next bind draws from the
            // controller instead.
            int position = getItemPosition(channelNumber);
            if (position < 0)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() " +
                        "RETURN, position = " + position + ", channelNumber = " + channelNumber);
                return;
            }

            ItemViewHolder viewHolder = getViewHolderByPosition(position);
            if (viewHolder != null)
            {
                viewHolder.updateChannelState(isControllerActive, value);
            }
        }

        void updateTime(boolean isControllerActive, long timeForUi)
        {
            // Same lookup as updateChannelState, keyed by the RTC channel number; when that number
            // is not in ITEMS, it logs and returns.
            int position = getItemPosition(mNumberOfRtcChannel);
            if (position < 0)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTime() " +
                        "RETURN, position = " + position + ", mNumberOfRtcChannel = " + mNumberOfRtcChannel);
                return;
            }

            ItemViewHolder viewHolder = getViewHolderByPosition(position);
            if (viewHolder != null)
            {
                viewHolder.updateTime(isControllerActive, timeForUi);
            }
        }

        /**
         * Returns the first registered holder, in creation order, whose itemPosition matches, or
         * null.
         */
        private ItemViewHolder getViewHolderByPosition(int position)
        {
            synchronized (ITEM_VIEW_HOLDERS)
            {
                Iterator<ItemViewHolder> iterator = ITEM_VIEW_HOLDERS.iterator();

                while (iterator.hasNext())
                {
                    ItemViewHolder viewHolder = iterator.next();
                    if (viewHolder.itemPosition == position)
                    {
                        return viewHolder;
                    }
                }
            }

            return null;
        }

        private int getItemPosition(int channelNumber)
        {
            // Linear scan comparing boxed values with equals; the first match wins, so a channel
            // number listed twice always resolves to its first position.
            for (int i = 0; i < ITEMS.size(); i++)
            {
                if (ITEMS.get(i).equals(channelNumber))
                {
                    return i;
                }
            }

            return NUMBER_UNDEFINED;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * Written on bind and read by every draw and lookup; volatile makes the latest written
             * position visible to any thread that reads it.
             */
            volatile int itemPosition;

            final TextView tvChannelName;
            final TextView tvChannelValue;
            final View itemView;

            ItemViewHolder(@NonNull View view)
            {
                super(view);

                tvChannelName = view.findViewById(R.id.channels_group_sensor_channel_name);
                tvChannelValue = view.findViewById(R.id.channels_group_sensor_channel_value);
                // The image slot of the shared item layout is not used in this grid, so it is
                // hidden once when the holder is made.
                view.findViewById(R.id.iv_channels_group_sensor_channel_text_value).setVisibility(View.GONE);

                itemView = view;
            }

            void updatePositionAndSetItemDataByPosition(int position)
            {
                itemPosition = position;

                // Any exception while drawing, such as a position past the end of ITEMS, is caught
                // and logged instead of ending the bind.
                try
                {
                    initViews();
                }
                catch (Exception e)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "" +
                            "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            private void initViews()
            {
                Controller controller = ControllersManager.getInstance()
                        .getControllerByIdentifier(mControllerIdentifier);
                // Without a controller the views keep whatever they showed before.
                if (controller == null)
                {
                    return;
                }

                // When an RTC channel is present, the item at position 0 is drawn as the RTC item:
                // the state title goes into the name view and the time into the value view.
                if (itemPosition == 0 && isPresentRtcChannel())
                {
                    initRtcView(controller);
                    initTimeView(controller);
                }
                else
                {
                    initChannelName();
                    initChannelValue(controller);
                }
            }

            private void initRtcView(@NonNull Controller controller)
            {
                Channel channel = controller.getChannel(mNumberOfRtcChannel);
                // A missing channel yields VALUE_UNDEFINED; for an inactive controller,
                // mapChannelValue shows the undefined text whatever the value.
                int value = channel == null ?
                        ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);

                updateChannelState(ControllersManager.getInstance().isControllerActive(mControllerIdentifier),
                        value);
            }

            private void initTimeView(@NonNull Controller controller)
            {
                // Draws the last time stored in the controller; later ticks arrive through the
                // outer updateTime.
                updateTime(ControllersManager.getInstance().isControllerActive(mControllerIdentifier),
                        controller.getLastTimeInController());
            }

            /**
             * Prefers the channel's own name; otherwise builds a default name from the sensor
             * index and the sensor type taken from the mode parameter. A channel with no entry in
             * the filtered map keeps whatever name text the view already had.
             */
            private void initChannelName()
            {
                Controller controller = ControllersManager.getInstance()
                        .getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                {
                    return;
                }

                Channel channel = controller.getChannel(getChannelNumber());
                String channelName;

                if (channel == null || channel.getName() == null)
                {
                    int sensorIndex = getChannelIndex();
                    if (sensorIndex == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
                    {
                        return;
                    }

                    channelName = ModeSensorHelper.getDefaultChannelName((byte) sensorIndex,
                            ModeSensorHelper.getSensorTypeByValueOfModeParam(
                                    ControllersParametersHelper.getValueOfModeParam(controller)));
                }
                else
                {
                    channelName = channel.getName();
                }

                tvChannelName.setText(channelName);
            }

            private void initChannelValue(@NonNull Controller controller)
            {
                Channel channel = controller.getChannel(getChannelNumber());
                int value = channel == null ?
                        ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
                updateChannelState(ControllersManager.getInstance().isControllerActive(mControllerIdentifier),
                        value);
            }

            /**
             * The branch is chosen by position, not channel number: with an RTC channel, position
             * 0 is the RTC item because the constructor puts it first.
             */
            void updateChannelState(boolean isControllerActive, int value)
            {
                if (itemPosition == 0 && isPresentRtcChannel())
                {
                    updateChannelState_RTC(isControllerActive, value);
                }
                else
                {
                    updateChannelState_SensorChannel(isControllerActive, value);
                }
            }

            private void updateChannelState_RTC(boolean isControllerActive, int value)
            {
                int textColor = getTextColor(isControllerActive);
                // The RTC state title goes into the name view, leaving the value view for the
                // time.
                tvChannelName.setTextColor(textColor);

                String valueStr = mapChannelValue(isControllerActive, value);
                tvChannelName.setText(valueStr);
            }

            private void updateChannelState_SensorChannel(boolean isControllerActive, int value)
            {
                // Either marker value hides both texts, leaving an empty cell.
                if (value == -10000 || value == ChannelsHelper.VALUE_UNDEFINED)
                {
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                    return;
                }

                // Visibility is restored on each call because holders are reused and may have been
                // hidden while showing another item.
                tvChannelName.setVisibility(View.VISIBLE);
                tvChannelValue.setVisibility(View.VISIBLE);

                int textColor = getTextColor(isControllerActive);
                tvChannelValue.setTextColor(textColor);

                String valueStr = mapChannelValue(isControllerActive, value);
                tvChannelValue.setText(valueStr);
                // An active controller gives an empty text for channels outside 1..4, so those
                // cells are hidden as well.
                if (valueStr.equals(""))
                {
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                }
            }

            void updateTime(boolean isControllerActive, long timeForUi)
            {
                int textColor = getTextColor(isControllerActive);
                tvChannelValue.setTextColor(textColor);

                // Each space becomes a line break so the time wraps inside a narrow cell; the text
                // "a b" shows as "a" above "b".
                String str = ImTimeHelper.mapTimeForUi(AppCore.getContext(), timeForUi)
                        .replace(" ", "\n");

                tvChannelValue.setLines(2);
                tvChannelValue.setSingleLine(false);
                tvChannelValue.setText(str);
            }

            private int getTextColor(boolean isControllerActive)
            {
                // An inactive controller gets the disabled color; an active one gets the color
                // stored in mTextColorInactive.
                return !isControllerActive ? mTextColorDisable : mTextColorInactive;
            }

            /**
             * Rules: an inactive controller always shows the undefined text; position 0 shows the
             * RTC title when an RTC channel is present; channel 4 shows temperature plus its unit;
             * channels 1..3 are converted by
             * mode and sensor index, with a unit taken from the mode byte; any other channel shows
             * an empty string.
             */
            private String mapChannelValue(boolean isControllerActive, int value)
            {
                String valueStr;
                if (!isControllerActive)
                {
                    valueStr = AppCore.getContext().getString(R.string.in_channel_value_undefined);
                }
                else if (itemPosition == 0 && isPresentRtcChannel())
                {
                    valueStr = GateSys1mHelper.getRtcChannelTitle(value);
                }
                else
                {
                    Controller controller = ControllersManager.getInstance()
                            .getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null)
                    {
                        // Without a controller, the raw integer is shown with no unit.
                        return String.valueOf(value);
                    }

                    String measurement = "";
                    if (getChannelNumber() == 4)
                    {
                        // Channel 4 is treated as temperature by its number alone, whatever its
                        // sensor index.
                        valueStr = ModeSensorHelper.convertTemperatureForUi(value);
                        measurement = ModeSensorHelper.MEA_TEMPERATURE;
                    }
                    else if (getChannelNumber() >= 1 &&
                            getChannelNumber() <= 3)
                    {
                        // Example: channel 2 with sensor index 1 is converted as index 1 of the
                        // current mode and gets the unit for index 1; a channel missing from the
                        // filtered map shows its raw integer.
                        int channelIndex = getChannelIndex();
                        if (channelIndex == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
                        {
                            return String.valueOf(value);
                        }

                        int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controller);

                        valueStr = ModeSensorHelper.convertValueForUi(valueOfModeParam, channelIndex, value);

                        measurement = ModeSensorHelper.getMeaByChannelIndex((byte) channelIndex,
                                ControllersParametersHelper.getModeByte(valueOfModeParam));
                    }
                    else
                    {
                        valueStr = "";
                    }

                    // The unit stays empty in the last branch, so those channels end up as an
                    // empty string.
                    valueStr += measurement;
                }

                return valueStr;
            }

            /**
             * Sensor index of this item's channel from the filtered map, or
             * CHANNEL_NUMBER_UNDEFINED when the channel has no entry.
             */
            private int getChannelIndex()
            {
                int channelNumber = getChannelNumber();

                Integer sensorIndex = mSensorsIndexesByChannelsNumbers.get(channelNumber);
                return sensorIndex == null ?
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED : sensorIndex;
            }

            /**
             * Maps the holder's position back to a channel number; a position past the end of
             * ITEMS throws IndexOutOfBoundsException.
             */
            private int getChannelNumber()
            {
                synchronized (ITEMS)
                {
                    return ITEMS.get(itemPosition);
                }
            }
        }
    }
}
